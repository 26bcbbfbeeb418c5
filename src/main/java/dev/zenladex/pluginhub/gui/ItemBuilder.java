package dev.zenladex.pluginhub.gui;

import dev.zenladex.pluginhub.Lang;

import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Small fluent builder for inventory items, optionally resolving materials by name.
 */
public final class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material, int data) {
        // Data is narrowed to a short item damage value, such as 7 for the filler pane.
        this.item = new ItemStack(material, 1, (short) data);
        // getItemMeta can be null, for example for AIR, so every setter checks meta first.
        this.meta = item.getItemMeta();
    }

    /** Builds from an icon-name string, falling back to {@code fallback} if it is unknown. */
    public static ItemBuilder of(String iconName, int data, Material fallback) {
        Material mat = null;
        if (iconName != null && !iconName.isEmpty()) {
            // Input is normalized to enum style before lookup. For example, " ender chest" becomes
            // "ENDER_CHEST".
            mat = Material.matchMaterial(iconName.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        }
        if (mat == null) mat = fallback;
        return new ItemBuilder(mat, data);
    }

    public ItemBuilder name(String name) {
        if (meta != null) meta.setDisplayName(Lang.color(name));
        return this;
    }

    public ItemBuilder lore(List<String> lines) {
        if (meta != null) meta.setLore(lines);
        return this;
    }

    /** Best-effort enchant glow; any failure is ignored. */
    public ItemBuilder glow() {
        if (meta != null) {
            try {
                // true ignores the level restriction. The enchant is hidden by the flag, so only
                // the glint shows.
                meta.addEnchant(Enchantment.DURABILITY, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            } catch (Throwable ignored) {
                // Cosmetic only.
            }
        }
        return this;
    }

    /** Hides all item flags (attributes, enchants, ...); any failure is ignored. */
    public ItemBuilder hideAttributes() {
        if (meta != null) {
            try {
                meta.addItemFlags(ItemFlag.values());
            } catch (Throwable ignored) {
            }
        }
        return this;
    }

    public ItemStack build() {
        // Meta edits take effect only once they are written back here, so build() must be called
        // last.
        if (meta != null) item.setItemMeta(meta);
        return item;
    }
}
