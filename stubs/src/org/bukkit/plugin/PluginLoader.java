// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.plugin;

import java.io.File;

public interface PluginLoader {

    /** Reads a jar's plugin.yml without loading the jar. */
    PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException;
}
