// Stand-in for Bukkit's static entry point.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	static Server server;

	public static CommandSender getConsoleSender() {
		return message -> System.out.println(message);
	}

	public static BukkitScheduler getScheduler() {
		return server.scheduler;
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}

	/**
	 * Never null here; Bukkit gives null for unknown names.
	 */
	public static World getWorld(String name) {
		return new World();
	}
}
