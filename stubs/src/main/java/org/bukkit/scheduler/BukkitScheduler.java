// Stand-in for the Bukkit API (see README.md): tasks handed to the server's main thread, run in
// order at its next tick.
package org.bukkit.scheduler;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();

	public void runTask(JavaPlugin plugin, Runnable task) {
		// The plugin is ignored here; Bukkit rejects disabled plug-ins.
		tasks.add(task);
	}

	/** Runs the tasks handed on so far; the server calls it on its main thread. */
	public void tick() {
		for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
			task.run();
		}
	}
}
