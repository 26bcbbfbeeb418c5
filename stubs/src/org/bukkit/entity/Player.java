// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/** A player on the console server: what it is told is printed as [NAME] text. */
public class Player implements HumanEntity, CommandSender {

    private final Server server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private final Set<String> permissions;
    private volatile Inventory open;
    private volatile boolean online = true;

    public Player(Server server, String name, boolean op, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.op = op;
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || server.getPluginManager().permits(permissions, permission);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Opens the inventory, closing the one open before, as a client does. */
    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
    }

    public void closeInventory() {
        Inventory old = open;
        if (old == null) return;
        open = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, old));
    }

    /** The inventory the player has open, or null. */
    public Inventory getTopInventory() {
        return open;
    }
}
