// Stand-in for the Bukkit API (see README.md): a stack of items with its display meta. Amount and
// legacy data value are taken and not kept: nothing here shows them.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type) {
		this.type = type;
	}

	public ItemStack(Material type, int amount, short data) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	/**
	 * The meta itself is returned, unlike Bukkit, which returns a copy to set back.
	 */
	public ItemMeta getItemMeta() {
		return meta;
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta;
	}
}
