// Stand-in for the Bukkit API (see README.md): a command declared in a plugin.yml.
package org.bukkit.command;

/**
 * There is no getName here, unlike Bukkit's Command.
 */
public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}
}
