// Stand-in for the Bukkit API (see README.md): an online player. What the player is sent and the
// inventories opened on their screen are kept, and printed to the server's console if it has one.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	/**
	 * Each Player object gets a new random UUID, even for a name seen before, unlike a server.
	 */
	private final UUID uniqueId = UUID.randomUUID();
	private final Set<String> permissions;
	/** Every message this player was sent, with its colour codes. */
	public final List<String> messages = new ArrayList<String>();
	private Inventory openInventory;

	public Player(Server server, String name, String... permissions) {
		this.server = server;
		this.name = name;
		this.permissions = new HashSet<String>(Arrays.asList(permissions));
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		server.print("[" + name + "] " + ChatColor.stripColor(message));
	}

	public void openInventory(Inventory inventory) {
		server.checkMainThread("inventory open");
		openInventory = inventory;
		server.print("[" + name + "] opened: " + ChatColor.stripColor(inventory.getTitle()));
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if (item != null) {
				server.print("  slot " + slot + ": " + ChatColor.stripColor(item.getItemMeta().getDisplayName()));
			}
		}
	}

	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void closeInventory() {
		openInventory = null;
	}
}
