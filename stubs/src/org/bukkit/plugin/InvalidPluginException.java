// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {

    public InvalidPluginException(Throwable cause) {
        super(cause);
    }
}
