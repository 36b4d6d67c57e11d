// Stand-in for the Bukkit API (see README.md): the base class of a plug-in. Its description is read
// from the plugin.yml beside its class, so it is there while the plug-in's fields are set, and its
// config.yml lives in plugins/<name>/ of the running server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private final Server server = Bukkit.getServer();
	private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
	private final File configFile = new File(new File(server.getPluginsFolder(), description.getName()), "config.yml");
	private ConfigurationSection config;

	/** The running server's plug-in of that class. */
	public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
		for (JavaPlugin plugin : Bukkit.getServer().getPlugins()) {
			if (type.isInstance(plugin)) {
				return type.cast(plugin);
			}
		}
		throw new IllegalArgumentException(type.getName() + " is not enabled");
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Server getServer() {
		return server;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public ConfigurationSection getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		Map<?, ?> read = null;
		if (configFile.exists()) {
			try (InputStream in = new FileInputStream(configFile)) {
				read = new Yaml().load(in);
			} catch (IOException e) {
				// Bukkit logs a failed read rather than throwing.
				throw new UncheckedIOException(e);
			}
		}
		// Unlike Bukkit, missing keys get no defaults from the bundled config.yml here.
		config = new ConfigurationSection(read == null ? new LinkedHashMap<String, Object>() : ConfigurationSection.stringKeys(read));
	}

	/** Writes the config.yml bundled with the plug-in, unless the data folder has one already. */
	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				configFile.getParentFile().mkdirs();
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void saveConfig() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		configFile.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(configFile.toPath()), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(getConfig().getValues(), out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
