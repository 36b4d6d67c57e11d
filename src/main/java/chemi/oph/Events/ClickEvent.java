package chemi.oph.Events;

import chemi.oph.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ClickEvent implements Listener {

	public String prefix = Main.prefix;
	// The titles given by Main.openGUI (the menu) and ChatEvent.openGUI (followed by the request ID).
	public String menuTitle = prefix + ChatColor.RED + ChatColor.BOLD + "GUI";
	public String markTitle = prefix + ChatColor.RED + ChatColor.BOLD + "Request ";
	
	@EventHandler
	public void inventoryClickEvent(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		// Titles are matched exactly, colour codes included, so they must stay as the menus build
		// them.
		String title = e.getInventory().getTitle();
		ItemStack item = e.getCurrentItem();
		// Empty slots and other inventories are left alone.
		if (item == null || item.getType() == Material.AIR) {
			return;
		}
		// Raw slots number the top inventory first, so these buttons are the menu's own slots.
		int slot = e.getRawSlot();
		if (title.equals(menuTitle)) {
			// Cancelling keeps the buttons from being taken out of the menu.
			e.setCancelled(true);
			if (slot == 0) {
				awaitInput(p, "Request", "Type your request in chat. (at least 5 words)");
			} else if (slot == 2) {
				awaitInput(p, "Requests", "Type the page number of the request list in chat.");
			} else if (slot == 4) {
				awaitInput(p, "Read", "Type the ID of the request to read in chat.");
			} else if (slot == 6) {
				awaitInput(p, "Mark", "Type the ID of the request to mark in chat.");
			} else if (slot == 8) {
				Bukkit.dispatchCommand(p, "oph check");
			}
		} else if (title.startsWith(markTitle)) {
			e.setCancelled(true);
			// The ID is the title's tail as typed: a title ending "Request 12" gives "12", which
			// the mark command then checks.
			String reqId = title.substring(markTitle.length());
			// Other slots are only cancelled; slot 3 marks solved, slot 5 unsolved.
			if (slot == 3 || slot == 5) {
				p.closeInventory();
				Bukkit.dispatchCommand(p, "oph mark " + reqId + (slot == 3 ? " solved" : " unsolved"));
			}
		}
	}
	
	// ChatEvent takes the player's next chat line as the input of this mode.
	public void awaitInput(Player p, String mode, String prompt) {
		p.closeInventory();
		// Keyed by UUID, so a later button replaces a mode still waiting.
		Main.guiEnter.put(p.getUniqueId(), mode);
		p.sendMessage(prefix + ChatColor.GREEN + prompt);
	}
	
}
