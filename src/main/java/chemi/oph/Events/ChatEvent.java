/*
 * Consumes the chat message of a player with a pending entry in Main.guiEnter and cancels it. On
 * the main thread, the message becomes the argument of an "oph request", "oph requests" or "oph
 * read" command. For "Mark", it is read as a request number that opens a one-row inventory with
 * Solved and Unsolved buttons. The pending entry is cleared after that single message.
 */
package chemi.oph.Events;

import chemi.oph.Main;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatEvent implements Listener {

	/**
	 * Copied from Main.prefix when the listener is constructed, so later changes to Main.prefix
	 * are not seen here.
	 */
	public String prefix = Main.prefix;
	
	@EventHandler
	public void playerChatEvent(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		// A player awaiting GUI input has the chat message consumed as that input
		if (Main.guiEnter.containsKey(p.getUniqueId())) {
			e.setCancelled(true);
			String s = Main.guiEnter.get(p.getUniqueId());
			// The chat event comes off the main thread, so the command or inventory is handed to it.
			Bukkit.getScheduler().runTask(JavaPlugin.getPlugin(Main.class), () -> {
				// Keys match ignoring case; any other stored value silently drops the cancelled
				// message.
				if (s.equalsIgnoreCase("Request")) {
					Bukkit.dispatchCommand(p, "oph request " + e.getMessage());
				} else if (s.equalsIgnoreCase("Requests")) {
					Bukkit.dispatchCommand(p, "oph requests " + e.getMessage());
				} else if (s.equalsIgnoreCase("Read")) {
					Bukkit.dispatchCommand(p, "oph read " + e.getMessage());
				} else if (s.equalsIgnoreCase("Mark")) {
					try {
						openGUI(p, Integer.parseInt(e.getMessage()));
					} catch (NumberFormatException ex) {
						p.sendMessage(prefix + ChatColor.RED + "Request ID must be a number!");
					}
				}
			});
			// Removed at once on the chat thread, before the task runs, so the player's next
			// message is ordinary chat again.
			Main.guiEnter.remove(p.getUniqueId());
		}
	}
	
	public void openGUI(Player p, int reqId) {
		Inventory inv = Bukkit.createInventory(p, 9, prefix + ChatColor.RED + ChatColor.BOLD + "Request " + reqId);
		
		// Slots 3 and 5 sit either side of the centre slot 4 of the nine.
		inv.setItem(3, newItem(ChatColor.GREEN + "Solved", "Mark this request as solved.", Material.WOOL, (byte) 5));
		inv.setItem(5, newItem(ChatColor.RED + "Unsolved", "Mark this request as unsolved.", Material.WOOL, (byte) 14));
		
		p.openInventory(inv);
	}
	
	/**
	 * Builds a one-item stack with damage value b, a display name and a single-line lore.
	 */
	public static ItemStack newItem(String name, String lore, Material m, Byte b) {
		ItemStack is = new ItemStack(m, 1, b);
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(name);
		im.setLore(Arrays.asList(lore));
		is.setItemMeta(im);
		return is;
	}
	
}
