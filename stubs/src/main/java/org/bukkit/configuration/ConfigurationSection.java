// Stand-in for the Bukkit API (see README.md): a section of a YAML configuration, backed by the map
// SnakeYAML reads and writes. Paths are dotted; an empty part names the section itself.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	private final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	/** Keys read from a file, such as 1:, become the strings the plug-in builds its paths from. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> stringKeys(Map<?, ?> read) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : read.entrySet()) {
			Object value = entry.getValue();
			map.put(String.valueOf(entry.getKey()), value instanceof Map ? stringKeys((Map<?, ?>) value) : value);
		}
		return map;
	}

	public Map<String, Object> getValues() {
		return map;
	}

	public Object get(String path) {
		Object value = map;
		for (String part : path.split("\\.")) {
			if (part.isEmpty()) {
				continue;
			}
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(part);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = map;
		String last = null;
		for (String part : path.split("\\.")) {
			if (part.isEmpty()) {
				continue;
			}
			if (last != null) {
				if (!(section.get(last) instanceof Map)) {
					section.put(last, new LinkedHashMap<String, Object>());
				}
				section = (Map<String, Object>) section.get(last);
			}
			last = part;
		}
		section.put(last, value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof Map;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/**
	 * deep is ignored, so only top keys are returned, unlike Bukkit.
	 */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(map.keySet());
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : String.valueOf(value);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
