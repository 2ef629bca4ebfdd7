// Stand-in for Bukkit's World.
package org.bukkit;

public class World {
	public void setTime(long time) {
		System.out.println("[world] time set to " + time);
	}
}
