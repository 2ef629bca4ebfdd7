// Stand-in for Bukkit's PluginDescriptionFile.
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile extends Configuration {
	/**
	 * No required-field checks; Bukkit throws InvalidDescriptionException.
	 */
	public PluginDescriptionFile(InputStream stream) {
		super(new Yaml().load(stream));
	}

	public String getName() {
		return get("name").toString();
	}

	public String getVersion() {
		return get("version").toString();
	}
}
