// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** A section of a configuration: its values under dotted paths ("search.limit"). */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    void set(String path, Object value);

    boolean isSet(String path);

    void addDefault(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    long getLong(String path, long def);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);
}
