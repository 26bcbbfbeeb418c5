// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private String header;

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    public String header() {
        return header;
    }

    /** Nothing to switch: addDefault already writes a default into the configuration. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        return this;
    }
}
