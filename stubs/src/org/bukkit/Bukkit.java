// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit;

import java.io.File;
import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running server. */
public final class Bukkit {

    private static volatile Server server;

    private Bukkit() {
    }

    /**
     * This stub replaces any earlier server, unlike Bukkit, which throws
     * UnsupportedOperationException once a server is set.
     */
    public static void setServer(Server value) {
        server = value;
    }

    public static Server getServer() {
        return server;
    }

    public static String getBukkitVersion() {
        return server.getBukkitVersion();
    }

    public static String getVersion() {
        return server.getVersion();
    }

    public static String getName() {
        return server.getName();
    }

    public static boolean getOnlineMode() {
        return server.getOnlineMode();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static File getUpdateFolderFile() {
        return server.getUpdateFolderFile();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }
}
