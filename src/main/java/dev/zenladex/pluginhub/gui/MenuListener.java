package dev.zenladex.pluginhub.gui;

import dev.zenladex.pluginhub.PluginHub;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Routes inventory events into the plugin's own menus (and cancels stray drags). */
public final class MenuListener implements Listener {

    private final PluginHub plugin;

    public MenuListener(PluginHub plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getInventory();
        // Only the plugin's own menus are handled. Every other inventory passes through untouched.
        if (top == null || !(top.getHolder() instanceof AbstractMenu)) return;
        // No item may be moved in either inventory.
        event.setCancelled(true);
        // Cancellation above comes first, so even clicks this method ignores, including ones in
        // the player's own inventory, cannot move items into or out of the menu.
        if (!(event.getWhoClicked() instanceof Player)) return;
        if (event.getClickedInventory() != top) return; // clicks in the player's own inventory
        AbstractMenu menu = (AbstractMenu) top.getHolder();
        // Only the player the menu was built for can trigger actions.
        if (menu.viewer() != event.getWhoClicked()) return;
        menu.onClick(event.getSlot(), event.getClick());
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory top = event.getInventory();
        // Every drag touching one of these menus is cancelled, since drags never reach onClick.
        if (top != null && top.getHolder() instanceof AbstractMenu) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Inventory inv = event.getInventory();
        if (inv == null) return;
        InventoryHolder holder = inv.getHolder();
        if (!(holder instanceof AbstractMenu)) return;
        UUID id = event.getPlayer().getUniqueId();
        // Only forget the menu if it actually belonged to this inventory (not a reopened one).
        if (plugin.openMenus().get(id) == holder) plugin.openMenus().remove(id);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropped unconditionally on quit, whichever menu was open.
        plugin.openMenus().remove(event.getPlayer().getUniqueId());
    }
}
