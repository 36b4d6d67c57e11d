// Stand-in for the Bukkit API (see README.md): the colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
	LIGHT_PURPLE('d'), YELLOW('e'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

	/**
	 * Removes § with any character after it; Bukkit removes only valid codes.
	 */
	public static String stripColor(String text) {
		return text.replaceAll("\u00A7.", "");
	}
}
