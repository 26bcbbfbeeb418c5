// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.event.Listener;

public interface PluginManager {

    Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException;

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);

    Plugin[] getPlugins();

    void registerEvents(Listener listener, Plugin plugin);
}
