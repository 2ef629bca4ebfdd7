// Stand-in for Bukkit's BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	long wait;
	long period;

	/**
	 * Returns nothing; Bukkit returns a BukkitTask.
	 */
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		this.wait = delay;
		this.period = period;
		Bukkit.getScheduler().tasks.add(this);
	}
}
