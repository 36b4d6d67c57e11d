// Stand-in for the Minecraft server (see README.md): it loads a plug-in from its plugin.yml, keeps
// the online players, and turns their commands, chat lines and clicks into the plug-in's calls.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File pluginsFolder;
	private final PrintStream console;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	/** A server whose plug-ins keep their data under pluginsFolder; console may be null. */
	public Server(File pluginsFolder, PrintStream console) {
		this.pluginsFolder = pluginsFolder;
		this.console = console;
		Bukkit.server = this;
	}

	public File getPluginsFolder() {
		return pluginsFolder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public void print(String line) {
		if (console != null) {
			console.println(line);
		}
	}

	/** Creates the main class named by the plugin.yml that loader holds, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).newInstance();
		for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
			commands.put(command.getKey().toLowerCase(), plugin);
			Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
			if (aliases != null) {
				for (String alias : (List<String>) aliases) {
					commands.put(alias.toLowerCase(), plugin);
				}
			}
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void disable() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
		commands.clear();
	}

	public Player join(String name, String... permissions) {
		Player player = new Player(this, name, permissions);
		players.put(name, player);
		return player;
	}

	/** Runs a command line typed without its slash: its first word is the label. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		String[] args = new String[words.length - 1];
		System.arraycopy(words, 1, args, 0, args.length);
		return plugin.onCommand(sender, new Command(words[0]), words[0], args);
	}

	/** The player says message: every online player sees it, unless a listener cancels it. */
	public void chat(Player player, String message) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			for (Player online : players.values()) {
				online.sendMessage("<" + player.getName() + "> " + message);
			}
		}
	}

	/** The player clicks a slot of the inventory open on their screen, if there is one. */
	public void click(Player player, int slot) {
		if (player.getOpenInventory() != null) {
			pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), slot));
		}
	}
}
