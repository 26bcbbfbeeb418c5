// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private String header;
    private boolean copyDefaults;

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    public String header() {
        return header;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
