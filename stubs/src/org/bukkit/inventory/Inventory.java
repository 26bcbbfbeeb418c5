// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, String title) {
        if (size % 9 != 0 || size <= 0 || size > 54) throw new IllegalArgumentException("Size must be a multiple of 9 up to 54");
        if (title.length() > 32) throw new IllegalArgumentException("Title must be at most 32 characters");
        this.holder = holder;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setContents(ItemStack[] items) {
        if (items.length > contents.length) throw new IllegalArgumentException("Too many items for the inventory");
        Arrays.fill(contents, null);
        System.arraycopy(items, 0, contents, 0, items.length);
    }
}
