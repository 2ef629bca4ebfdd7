// Stand-in for Bukkit's Configuration.
package org.bukkit.configuration;

import java.util.HashMap;
import java.util.Map;

public class Configuration extends HashMap<String, Object> {
	public Configuration(Map<String, Object> values) {
		super(values);
	}

	/**
	 * No dotted paths, unlike Bukkit.
	 */
	public boolean isSet(String path) {
		return containsKey(path);
	}
}
