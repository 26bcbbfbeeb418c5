// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, ANVIL, ARROW, BOOK, BOOKSHELF, CHEST, COMMAND, COMPASS, DIAMOND, DIAMOND_SWORD, DRAGON_EGG,
    EMERALD, ENCHANTMENT_TABLE, ENDER_CHEST, ENDER_PEARL, GOLD_INGOT, GOLD_NUGGET, GRASS, HOPPER,
    ITEM_FRAME, LEVER, MONSTER_EGG, NAME_TAG, NOTE_BLOCK, PAPER, PISTON_BASE, PRISMARINE_SHARD,
    REDSTONE, REDSTONE_COMPARATOR, SHIELD, SLIME_BALL, STAINED_GLASS_PANE, WATCH, WHEAT;

    /** The material of that name, or null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replace("MINECRAFT:", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
