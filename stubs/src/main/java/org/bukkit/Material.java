// Stand-in for the Bukkit API (see README.md): the pre-1.13 materials the plug-in uses.
package org.bukkit;

/**
 * Only these constants exist here; Bukkit's enum has every material.
 */
public enum Material {
	AIR, ARROW, BOOK_AND_QUILL, BOOKSHELF, INK_SACK, PAPER, WOOL
}
