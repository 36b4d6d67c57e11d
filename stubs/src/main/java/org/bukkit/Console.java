// Stand-in for the Minecraft server's console (see README.md). Given a plug-in jar, it loads and
// enables the plug-in with its data in plugins/<name>/, then each line of standard input acts:
//   join <player> [<permission> ...]   a player comes online holding those permissions
//   <player> /<command line>           the player types a command
//   <player> click <slot>              the player clicks a slot of the inventory on their screen
//   <player> <anything else>           the player says it in chat
// At the end of input the plug-in is disabled.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.entity.Player;

public final class Console {
	private Console() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar server.jar <plug-in jar>");
			System.exit(2);
		}
		Server server = new Server(new File("plugins"), System.out);
		URL jar = new File(args[0]).toURI().toURL();
		server.load(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] words = line.trim().split("\\s+", 2);
			if (words[0].equals("join") && words.length == 2) {
				String[] join = words[1].split("\\s+");
				server.join(join[0], Arrays.copyOfRange(join, 1, join.length));
				continue;
			}
			Player player = server.getPlayer(words[0]);
			if (player == null || words.length < 2) {
				if (!words[0].isEmpty()) {
					System.out.println("No player '" + words[0] + "' is online; type: join <player> [<permission> ...]");
				}
				continue;
			}
			try {
				if (words[1].startsWith("/")) {
					server.dispatchCommand(player, words[1].substring(1));
				} else if (words[1].matches("click \\d+")) {
					server.click(player, Integer.parseInt(words[1].substring(6)));
				} else {
					server.chat(player, words[1]);
				}
			} catch (RuntimeException e) {
				// As a server does, the console goes on after a command or listener that failed.
				e.printStackTrace();
			}
		}
		server.disable();
	}
}
