// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event implements Cancellable {

    private final HumanEntity who;
    private final Inventory top;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;
    private boolean cancelled;

    /**
     * This stub takes both inventories and one slot directly, whereas Bukkit builds the event from
     * an InventoryView, a slot type, a raw slot and an action.
     */
    public InventoryClickEvent(HumanEntity who, Inventory top, Inventory clicked, int slot, ClickType click) {
        this.who = who;
        this.top = top;
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
    }

    public Inventory getInventory() {
        return top;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
