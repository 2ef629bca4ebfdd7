/*
 * Counts players who are in bed and skips the night in the world named by the config once that
 * count passes a configured percentage of online players. onEnable must run first, because it sets
 * the shared instance that the static helpers use to read the config. A one-second timer
 * recomputes the "needed" figure from the static sleepers count. Bed enter and leave events change
 * that count. Entering a bed also broadcasts a templated JSON chat message that uses both figures,
 * and may set the world time to morning.
 */
package vb.$betterbeds;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import net.md_5.bungee.api.ChatMessageType;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class PluginMain extends JavaPlugin implements Listener {
	/**
	 * Set in onEnable and read through getInstance by every static helper that touches the config.
	 */
	private static PluginMain instance;
	/**
	 * Held as an Object, so it starts as a Long 0 and becomes a Double after the first bed event;
	 * readers always go through Number.
	 */
	private static Object sleepers;
	/**
	 * Written only by the timer in onEnable and shown as the %needed% placeholder in the bed-enter
	 * message.
	 */
	private static Object needed;

	@Override
	public void onEnable() {
		// Assigned first because the config reads below go through getInstance.
		instance = this;

		getDataFolder().mkdir();
		getServer().getPluginManager().registerEvents(this, this);
		// Writes the bundled config only when none exists yet, so keys such as prefix and
		// percentace-to-skip can be read.
		this.saveDefaultConfig();

		try {

			((CommandSender) Bukkit.getConsoleSender()).sendMessage(
					String.valueOf(ChatColor.translateAlternateColorCodes('&',
							String.valueOf((Object) getInstance().getConfig().get("prefix")))) + "Plugin activated");
			// Gives the timer a Number to work with before any bed event has happened.
			sleepers = 0L;
			// Compare the installed version with the latest one published on SpigotMC
			Bukkit.getScheduler().runTaskAsynchronously(getInstance(), () -> {
				try (InputStream inputStream = new URL("https://api.spigotmc.org/legacy/update.php?resource=91414")
						.openStream(); Scanner scanner = new Scanner(inputStream)) {

					if (scanner.hasNext()) {

						// Only the first whitespace-separated token of the response is compared,
						// ignoring case.
						if (getInstance().getDescription().getVersion().equalsIgnoreCase(scanner.next())) {

							getInstance().getLogger().info("There is not a new update available.");

						} else {

							getInstance().getLogger().info("§c[BB] §fThere is a new update available.");

						}

					}

				} catch (IOException exception) {

					getInstance().getLogger().info("§cCannot look for updates: " + exception.getMessage());

				}
			});
			// Runs on the main thread every 20 ticks, first run with no delay.
			new BukkitRunnable() {
				@Override
				public void run() {
					try {
						// checkEquals compares numbers by value, so a Long 1 or a Double 1.0 both
						// match.
						if (checkEquals(sleepers, 1.0)) {
							needed = 1L;
						} else {
							// With 10 players online, a setting of 50 and 2 sleepers, needed is
							// floor(10 * 0.5 - 2) = 3.
							needed = (long) Math.floor((createList(Bukkit.getOnlinePlayers()).size()
									* (Double
											.parseDouble(String.valueOf((Object) getInstance().getConfig().get("percentace-to-skip")))
											/ 100))
									- ((Number) sleepers).doubleValue());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.runTaskTimer(getInstance(), 0, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisable() {
		try {

			((CommandSender) Bukkit.getConsoleSender()).sendMessage(
					String.valueOf(ChatColor.translateAlternateColorCodes('&',
							String.valueOf((Object) getInstance().getConfig().get("prefix")))) + "Plugin Disabled");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] commandArgs) {

		// Every command returns true, so Bukkit never prints a usage message.
		if (command.getName().equalsIgnoreCase("bb-reload")) {
			try {
				// The reply casts the sender to Player, so a console sender throws. The exception
				// is printed and the command still returns true.
				getInstance().reloadConfig();
				((Player) commandSender).spigot().sendMessage(ChatMessageType.ACTION_BAR,
						net.md_5.bungee.api.chat.TextComponent.fromLegacyText(
								ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&',
										"&c[BB] &fConfig Succesfully Reloaded"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;

		} else {
			return true;
		}

	}

	/**
	 * Entry point for named procedures; none are defined, so it does nothing.
	 */
	public static void procedure(String procedure, List procedureArgs) throws Exception {
	}

	/**
	 * Entry point for named functions; none are defined, so it always returns null.
	 */
	public static Object function(String function, List functionArgs) throws Exception {
		Object returnValue = null;
		return returnValue;
	}

	/**
	 * Converts an array, collection or iterator into a list; any other object
	 * becomes a single-element list.
	 */
	public static List createList(Object obj) {
		List list = new ArrayList<>();

		// obj must not be null, because getClass is called on it before any check.
		if (obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			for (int i = 0; i < length; i++) {
				list.add(Array.get(obj, i));
			}
		} else if (obj instanceof java.util.Collection<?>) {
			list.addAll((java.util.Collection<?>) obj);
		} else if (obj instanceof java.util.Iterator<?>) {
			((java.util.Iterator<?>) obj).forEachRemaining((Object o) -> list.add(o));
		} else {
			list.add(obj);
		}

		return list;
	}

	/**
	 * Copies a bundled resource into the data folder if it is not there yet.
	 */
	public static void createResourceFile(String path) {
		java.nio.file.Path file = getInstance().getDataFolder().toPath().resolve(path);
		if (java.nio.file.Files.notExists(file)) {
			// Only an IOException is caught and printed; the file is never overwritten once it
			// exists.
			try (java.io.InputStream inputStream = PluginMain.class.getResourceAsStream("/" + path)) {
				java.nio.file.Files.createDirectories(file.getParent());
				java.nio.file.Files.copy(inputStream, file);
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null until onEnable has run.
	 */
	public static PluginMain getInstance() {
		return instance;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerBedEnter(PlayerBedEnterEvent event) throws Exception {
		Object sleeperMessage = null;
		Object neededMessage = null;
		Object chatMessage = null;
		Object playerMessage = null;
		// Only an OK bed-enter result adds one; a refused entry leaves the count unchanged.
		sleepers = (sleepers instanceof Number ? ((Number) sleepers).doubleValue() : 0.0)
				+ (checkEquals(event.getBedEnterResult(), PlayerBedEnterEvent.BedEnterResult.OK) ? 1.0 : 0.0);

		// The placeholders are replaced in sequence with replaceAll, so each replacement is
		// treated as a regex replacement string.
		playerMessage = String.valueOf((Object) getInstance().getConfig().get("player-join-bed-event"))
				.replaceAll("%player%", event.getPlayer().getDisplayName());
		sleeperMessage = String.valueOf(playerMessage).replaceAll("%sleepers%",
				String.valueOf(Math.round(((Number) sleepers).doubleValue())));
		neededMessage = String.valueOf(sleeperMessage).replaceAll("%needed%", String.valueOf(needed));
		// The text is wrapped in a JSON text component with hover text, which ComponentSerializer
		// parses before it is sent.
		chatMessage = ChatColor.translateAlternateColorCodes('&',
				ChatColor.translateAlternateColorCodes('&',
						"{\"text\":\"%message%\",\"hoverEvent\":{\"action\":\"show_text\",\"contents\":\"&c&lBetterBeds Plugin :)\"}}"))
				.replaceAll("%message%", String.valueOf(neededMessage));
		if (checkEquals(event.getBedEnterResult(), PlayerBedEnterEvent.BedEnterResult.OK)) {
			// Matches only a Boolean true in the config, because checkEquals falls back to equals
			// for non-numbers.
			if (checkEquals(getInstance().getConfig().get("chat-message-enabled"), true)) {
				if (getInstance().getConfig().isSet("prefix-in-message")) {
					// The message goes to every online player.
					for (Object player : createList(Bukkit.getOnlinePlayers())) {
						((Player) player).spigot()
								.sendMessage(
										net.md_5.bungee.chat.ComponentSerializer
												.parse(ChatColor.translateAlternateColorCodes('&',
														String.valueOf(chatMessage))));
					}
				} else {
					for (Object player : createList(Bukkit.getOnlinePlayers())) {
						((Player) player).spigot()
								.sendMessage(
										net.md_5.bungee.chat.ComponentSerializer
												.parse(ChatColor.translateAlternateColorCodes('&',
														String.valueOf(chatMessage))));
					}
				}
			}
		} else {
			// A refused bed entry sends the prefix plus actionbar-error to that player's action
			// bar only.
			event.getPlayer().spigot()
					.sendMessage(ChatMessageType.ACTION_BAR,
							net.md_5.bungee.api.chat.TextComponent
									.fromLegacyText(String.valueOf(ChatColor.translateAlternateColorCodes('&',
											String.valueOf((Object) getInstance().getConfig().get("prefix"))))
											+ ChatColor.translateAlternateColorCodes('&',
													String.valueOf((Object) getInstance().getConfig().get("actionbar-error")))));
		}

		// With 10 players online and a setting of 50, floor(5.0) = 5, so the night is skipped once
		// sleepers reaches 6.
		if ((long) Math.floor((createList(Bukkit.getOnlinePlayers()).size()
				* (Double.parseDouble(String.valueOf((Object) getInstance().getConfig().get("percentace-to-skip"))) / 100))) < ((Number) sleepers)
				.doubleValue()) {
			// 24000 ticks is one full day cycle, so the world is set to the start of a new
			// morning.
			Bukkit.getWorld(String.valueOf((Object) getInstance().getConfig().get("world-name"))).setTime(24000);
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerBedLeave(PlayerBedLeaveEvent event) throws Exception {
		// Each bed leave subtracts one, whatever the result was when that player entered.
		sleepers = (sleepers instanceof Number ? ((Number) sleepers).doubleValue() : 0.0) - 1;
	}

	/**
	 * Null on either side gives false. Two numbers are compared by their double values, so 1L
	 * equals 1.0. Any other pair uses equals.
	 */
	public static boolean checkEquals(Object first, Object second) {
		if (first == null || second == null) {
			return false;
		} else {
			return (first instanceof Number && second instanceof Number)
					? ((Number) first).doubleValue() == ((Number) second).doubleValue()
					: first.equals(second);
		}
	}

}
