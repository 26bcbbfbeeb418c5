// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.inventory;

public interface Inventory {

    InventoryHolder getHolder();

    void setContents(ItemStack[] items);
}
