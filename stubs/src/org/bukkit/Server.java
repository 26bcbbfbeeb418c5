// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server a plug-in runs in; the console server's host implements it (standin.HostServer). */
public interface Server {

    String getName();

    String getVersion();

    String getBukkitVersion();

    Collection<? extends Player> getOnlinePlayers();

    boolean getOnlineMode();

    Player getPlayer(UUID id);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ConsoleCommandSender getConsoleSender();

    File getUpdateFolderFile();

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
