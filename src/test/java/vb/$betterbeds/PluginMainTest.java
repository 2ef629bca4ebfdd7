/*
 * Runs the plugin inside the stub Server and checks what it prints, writes and logs. Before each
 * test a fresh TemporaryFolder becomes the plugins folder, System.out is redirected into a buffer,
 * and a new Server enables the plugin, so output() returns everything printed since then. Test
 * bodies drive the server with run lines such as join, sleep, wake, command lines and stop, and
 * read or edit files through dataFile. HTTPS connections are answered from the local file
 * latestVersion, so the update check needs no network.
 */
package vb.$betterbeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginMainTest {
	static final Path latestVersion = Paths.get("target", "latest-version");
	/**
	 * The stub JavaPlugin.getLogger returns Logger.getLogger for the name in plugin.yml, which is
	 * BetterBeds, so a filter set on this same instance sees the plugin's records.
	 */
	static final Logger logger = Logger.getLogger("BetterBeds");

	static {
		// SpigotMC answers with the file latestVersion, or fails while there is none
		URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				// The factory returns null for other protocols, which keeps the JDK's default
				// handler, so this file: URL opens normally.
				return latestVersion.toUri().toURL().openConnection();
			}
		} : null);
	}

	/**
	 * The root serves as the plugins folder, so the plugin's data folder is its BetterBeds
	 * subfolder.
	 */
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	/**
	 * Stub players, the console sender and World all print to System.out, so their lines land
	 * here.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	@Before
	public void start() throws Exception {
		// Autoflush makes each println reach the buffer at once.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// The constructor already calls onEnable, so the config file and the activation line exist
		// before a test body starts.
		server = new Server(getClass().getClassLoader(), plugins.getRoot());
	}

	String output() throws IOException {
		return out.toString("UTF-8");
	}

	Path dataFile(String name) {
		return plugins.getRoot().toPath().resolve("BetterBeds/" + name);
	}

	@Test
	public void enableWritesTheConfigAndGreets() throws Exception {
		// The key is spelled percentace, the same key the bed test overrides.
		assertTrue(new String(Files.readAllBytes(dataFile("config.yml"))).contains("percentace-to-skip: 50"));
		server.run("stop");
		assertEquals("§c[BB] §fPlugin activated\n§c[BB] §fPlugin Disabled\n", output());
	}

	@Test
	public void reloadReadsTheConfigAgain() throws Exception {
		server.run("join Alex");
		// Replaces the whole file, so the reloaded config holds only prefix.
		Files.write(dataFile("config.yml"), "prefix: 'New '".getBytes());
		// Two words make the stub pass player Alex as sender; the slash is stripped to form the
		// label.
		server.run("Alex /bb-reload");
		// A single word is sent by the console sender.
		server.run("bb-reload");
		server.run("stop");
		// The disable line must carry the prefix from the rewritten file.
		assertTrue(output().endsWith("[Alex ACTION_BAR] §c[BB] §fConfig Succesfully Reloaded\nNew Plugin Disabled\n"));
	}

	@Test
	public void bedsAreCountedOrRefusedAndSkipTheNight() throws Exception {
		// In the stub the config is a map, so put changes the live value without touching the
		// file.
		PluginMain.getInstance().getConfig().put("percentace-to-skip", 25);
		for (String name : new String[] { "A", "B", "C", "D" }) {
			server.run("join " + name);
		}
		// One tick runs any timer task the plugin registered with a delay of 0.
		Bukkit.getScheduler().tick();
		// NOT_SAFE is passed as the BedEnterResult; A is expected to be refused on the action bar.
		server.run("sleep A NOT_SAFE");
		server.run("sleep A");
		// The stub leave event carries no player.
		server.run("wake A");
		server.run("sleep B");
		assertFalse(output().contains("time set"));
		server.run("sleep C");
		assertTrue(output().contains("activated\n[A ACTION_BAR] §c[BB] §cYou can not sleep now\n[A] §f§eA §fis sleeping (1 in"));
		assertTrue(output().contains("needed)\n[A] §f§eB §fis sleeping (1 in"));
		assertTrue(output().endsWith("[D] §f§eC §fis sleeping (2 in bed, 1 more needed)\n[world] time set to 24000\n"));
		// With chat messages off, D's sleep should add only the time-set line.
		PluginMain.getInstance().getConfig().put("chat-message-enabled", false);
		server.run("sleep D");
		assertTrue(output().endsWith("24000\n[world] time set to 24000\n"));
	}

	@Test(timeout = 10000)
	public void updateCheckComparesTheVersion() throws Exception {
		// Vector is synchronized, because the waiting loop reads it while records may be added
		// from another thread.
		Vector<String> messages = new Vector<>();
		// Vector.add always returns true, so every record is still logged.
		logger.setFilter(record -> messages.add(record.getMessage()));
		for (String[] check : new String[][] { { "1.0", "There is not a new update available." },
				{ "1.1", "§c[BB] §fThere is a new update available." } }) {
			Files.write(latestVersion, check[0].getBytes());
			// A new Server runs onEnable again, which repeats the update check against the version
			// just written.
			new Server(getClass().getClassLoader(), plugins.getRoot());
			// Polls every 10 ms until the expected message appears; the 10 s timeout ends the test
			// if it never does.
			while (!messages.contains(check[1])) {
				Thread.sleep(10);
			}
		}
		Files.delete(latestVersion);
	}

	@Test
	public void createResourceFileKeepsAFileThatIsThere() throws Exception {
		Path file = dataFile("plugin.yml");
		PluginMain.createResourceFile("plugin.yml");
		assertTrue(new String(Files.readAllBytes(file)).contains("name: BetterBeds"));
		Files.write(file, "kept".getBytes());
		// A second call must leave the existing file's content as it is.
		PluginMain.createResourceFile("plugin.yml");
		assertEquals("kept", new String(Files.readAllBytes(file)));
	}
}
