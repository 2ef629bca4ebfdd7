// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;

	public Player(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {
		public void sendMessage(BaseComponent... components) {
			sendMessage(ChatMessageType.CHAT, components);
		}

		/**
		 * Prints [name position] text to stdout; Bukkit sends components to the client.
		 */
		public void sendMessage(ChatMessageType position, BaseComponent... components) {
			System.out.println("[" + name + (position == ChatMessageType.CHAT ? "" : " " + position) + "] "
					+ BaseComponent.toLegacyText(components));
		}
	}
}
