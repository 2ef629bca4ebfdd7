// Stand-in for Bukkit's PlayerBedEnterEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerBedEnterEvent {
	/**
	 * Bukkit defines more results, such as TOO_FAR_AWAY.
	 */
	public enum BedEnterResult {
		OK, NOT_SAFE
	}

	private final Player player;
	private final BedEnterResult bedEnterResult;

	public PlayerBedEnterEvent(Player player, BedEnterResult bedEnterResult) {
		this.player = player;
		this.bedEnterResult = bedEnterResult;
	}

	public Player getPlayer() {
		return player;
	}

	public BedEnterResult getBedEnterResult() {
		return bedEnterResult;
	}
}
