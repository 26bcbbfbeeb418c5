// Stand-in, not Bukkit itself: the host's menu inventory, implementing Bukkit's Inventory interface.
package standin;

import java.util.Arrays;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class HostInventory implements Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] contents;

    public HostInventory(InventoryHolder holder, int size, String title) {
        if (size % 9 != 0 || size <= 0 || size > 54) throw new IllegalArgumentException("Size must be a multiple of 9 up to 54");
        if (title.length() > 32) throw new IllegalArgumentException("Title must be at most 32 characters");
        this.holder = holder;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    @Override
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

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > contents.length) throw new IllegalArgumentException("Too many items for the inventory");
        Arrays.fill(contents, null);
        System.arraycopy(items, 0, contents, 0, items.length);
    }
}
