// Stand-in for a Minecraft server running one plugin, driven by console lines.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	final Map<String, Player> players = new LinkedHashMap<>();
	final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();
	private final JavaPlugin plugin;

	/**
	 * Loads exactly one plugin, named by plugin.yml on the given class loader; Bukkit loads every
	 * plugin jar in its plugins folder.
	 */
	public Server(ClassLoader loader, File pluginsFolder) throws Exception {
		Bukkit.server = this;
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugin.onEnable();
	}

	/**
	 * Returns the server itself; Bukkit returns a separate PluginManager.
	 */
	public Server getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.put(method, listener);
			}
		}
	}

	/**
	 * Handlers run in registration order whatever their priority, and exceptions are printed;
	 * Bukkit orders handlers by EventPriority.
	 */
	void callEvent(Object event) {
		handlers.forEach((method, listener) -> {
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(listener, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void run(String line) {
		String[] words = line.split(" ");
		switch (words[0]) {
		case "join":
			players.put(words[1], new Player(words[1]));
			break;
		case "sleep":
			callEvent(new PlayerBedEnterEvent(players.get(words[1]), PlayerBedEnterEvent.BedEnterResult
					.valueOf(words.length > 2 ? words[2] : "OK")));
			break;
		case "wake":
			callEvent(new PlayerBedLeaveEvent());
			break;
		case "stop":
			plugin.onDisable();
			break;
		default:
			String label = words[words.length - 1].replace("/", "");
			plugin.onCommand(words.length > 1 ? players.get(words[0]) : Bukkit.getConsoleSender(), new Command(label),
					label, new String[0]);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() },
				Server.class.getClassLoader()), new File("plugins"));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		new Thread(() -> {
			Scanner scanner = new Scanner(System.in);
			while (scanner.hasNextLine()) {
				lines.add(scanner.nextLine());
			}
			lines.add("stop");
		}).start();
		for (String line = ""; !line.equals("stop");) {
			line = lines.poll(50, TimeUnit.MILLISECONDS);
			if (line == null) {
				server.scheduler.tick();
				line = "";
			} else {
				server.run(line);
			}
		}
		System.exit(0);
	}
}
