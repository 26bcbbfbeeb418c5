package dev.zenladex.pluginhub.gui;

import dev.zenladex.pluginhub.PluginHub;
import dev.zenladex.pluginhub.service.ChatInputService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Common base for every PluginHub menu. Every menu is an {@link InventoryHolder} and registers
 * itself in the plugin's open-menu map when opened.
 */
public abstract class AbstractMenu implements InventoryHolder {

    protected final PluginHub plugin;
    protected final Player player;
    protected Inventory inventory;

    protected AbstractMenu(PluginHub plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    /** Creates the inventory and renders contents. Registered so InventoryClick can route to it. */
    public final void open() {
        String title = title();
        if (title.length() > 32) title = title.substring(0, 32); // titles are capped at 32 chars
        // The holder is this menu, so click handling can get back to it from the inventory's
        // holder.
        inventory = Bukkit.createInventory(this, size(), title);
        // The inventory must be assigned before render() runs, because subclasses draw into it.
        render();
        // The menu is registered before the window opens, so clicks always find the newest menu
        // for this viewer.
        plugin.openMenus().put(player.getUniqueId(), this);
        player.openInventory(inventory);
    }

    @Override
    public final Inventory getInventory() {
        return inventory;
    }

    public final Player viewer() {
        return player;
    }

    /** Draws the menu items into {@link #inventory}. */
    public abstract void render();

    protected abstract int size();

    protected abstract String title();

    /** Handles a click on a top-inventory slot. */
    public abstract void onClick(int slot, ClickType click);

    /** Opens another menu through the viewer's entity scheduler, if the viewer is still online. */
    protected final void openLater(final AbstractMenu next) {
        plugin.scheduler().runAtEntity(player, new Runnable() {
            @Override
            public void run() {
                // The viewer may have logged out before the task ran, and opening a menu then is
                // skipped.
                if (player.isOnline()) next.open();
            }
        });
    }

    /** A grey "filler" pane used to tidy up empty slots. */
    protected final ItemStack pane() {
        return new ItemBuilder(Material.STAINED_GLASS_PANE, 7).name("&r").build();
    }

    /** Returns true when the viewer may manage plugins; otherwise sends a message and returns false. */
    protected final boolean checkAdmin() {
        if (player.hasPermission("pluginhub.admin")) return true;
        plugin.lang().send(player, "general.no-permission");
        return false;
    }

    /** Closes the menu and asks the player to type an online search; results open a new menu. */
    protected final void promptSearch() {
        // Closing goes through the entity scheduler, but the chat prompt is registered right away
        // without waiting for the close.
        plugin.scheduler().runAtEntity(player, new Runnable() {
            @Override
            public void run() {
                player.closeInventory();
            }
        });
        plugin.chatInput().prompt(player, new ChatInputService.Callback() {
            @Override
            public void onInput(String input) {
                // A null input means the prompt was cancelled.
                if (input == null) {
                    plugin.lang().send(player, "search.cancelled");
                    return;
                }
                plugin.openSearch(player, input);
            }
        });
    }

    /** Localizes a category name ({@code category.<key>}), falling back to the raw value. */
    protected final String categoryName(String key) {
        if (key == null || key.isEmpty()) return plugin.lang().msg("category.other");
        String full = "category." + key;
        String out = plugin.lang().msg(full);
        // A missing key comes back unchanged, so the raw key is shown instead. For example,
        // "economy" looks up "category.economy", and if that text is returned as is, "economy" is
        // displayed.
        return out.equals(full) ? key : out;
    }

    /** Word-wraps plain text into lines no longer than {@code width} characters. */
    protected static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<String>();
        if (text == null || text.isEmpty()) return lines;
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // A word longer than width is never split and gets a line of its own. For example, at
            // width 10, "alpha beta gamma" becomes "alpha beta" and "gamma".
            if (line.length() > 0 && line.length() + word.length() + 1 > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    /** Compact download count, e.g. {@code 1300000} -> {@code 1.3M}. */
    protected static String formatCount(long n) {
        // Negative counts also return unchanged here.
        if (n < 1000) return Long.toString(n);
        double v = n / 1000.0;
        // The bound is 999.95, not 1000, because "%.1f" would round 999.95 up to "1000.0K". For
        // example, 999950 gives "1M" and 1500 gives "1.5K".
        if (v < 999.95) return trimZero(v) + "K";
        v = n / 1000000.0;
        if (v < 999.95) return trimZero(v) + "M";
        v = n / 1000000000.0;
        return trimZero(v) + "B";
    }

    private static String trimZero(double v) {
        // Locale.US forces a dot as the decimal separator, which the ".0" check depends on.
        String s = String.format(Locale.US, "%.1f", v);
        if (s.endsWith(".0")) s = s.substring(0, s.length() - 2);
        return s;
    }
}
