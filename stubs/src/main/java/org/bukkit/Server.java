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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File pluginsFolder;
	private final PrintStream console;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	/** The thread that made the server is its main thread, the only one that may act on the world. */
	private final Thread mainThread = Thread.currentThread();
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

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	/** Refuses what is done off the main thread, as a server does. */
	public void checkMainThread(String what) {
		if (Thread.currentThread() != mainThread) {
			throw new IllegalStateException("Asynchronous " + what + "!");
		}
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

	/**
	 * Listeners stay registered after disabling, unlike Bukkit, which unregisters a disabled
	 * plug-in's listeners.
	 */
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
		checkMainThread("command dispatch");
		String[] words = commandLine.trim().split("\\s+");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		String[] args = new String[words.length - 1];
		System.arraycopy(words, 1, args, 0, args.length);
		// The Command is named by the typed label, so an alias gives the alias, unlike Bukkit,
		// which passes the registered command.
		return plugin.onCommand(sender, new Command(words[0]), words[0], args);
	}

	/**
	 * The player says message: every online player sees it, unless a listener cancels it. As on a
	 * server, the chat event is called off the main thread; the tasks it hands on run after it.
	 */
	public void chat(Player player, String message) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		FutureTask<Void> chatEventCall = new FutureTask<Void>(() -> pluginManager.callEvent(event), null);
		new Thread(chatEventCall, "chat").start();
		try {
			chatEventCall.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException("Could not pass AsyncPlayerChatEvent", e.getCause());
		}
		if (!event.isCancelled()) {
			for (Player online : players.values()) {
				online.sendMessage("<" + player.getName() + "> " + message);
			}
		}
		// Tasks handed on during the chat event run right after it here; a server runs them on a
		// later tick.
		scheduler.tick();
	}

	/** The player clicks a slot of the inventory open on their screen, if there is one. */
	public void click(Player player, int slot) {
		if (player.getOpenInventory() != null) {
			pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), slot));
		}
	}
}
