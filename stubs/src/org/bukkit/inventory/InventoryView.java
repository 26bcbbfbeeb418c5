// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.inventory;

/** What a player has open: the menu on top. */
public abstract class InventoryView {

    public abstract Inventory getTopInventory();
}
