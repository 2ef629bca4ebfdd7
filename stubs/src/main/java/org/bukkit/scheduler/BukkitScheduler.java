// Stand-in for Bukkit's scheduler.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	final List<BukkitRunnable> tasks = new ArrayList<>();

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		new Thread(task).start();
	}

	/**
	 * Advances only when called, not every server tick.
	 */
	public void tick() {
		for (BukkitRunnable task : tasks) {
			if (task.wait-- == 0) {
				task.run();
				task.wait = task.period - 1;
			}
		}
	}
}
