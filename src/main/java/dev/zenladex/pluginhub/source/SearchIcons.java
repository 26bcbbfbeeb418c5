package dev.zenladex.pluginhub.source;

import java.util.Locale;

/**
 * Cosmetic icon choice for remote search results — picks a GUI icon from the plugin's
 * categories so results don't all show the generic 📄. Purely visual.
 */
public final class SearchIcons {

    private SearchIcons() {}

    /** Picks an icon name from category tokens; the first token that maps to an icon wins. */
    public static String forCategories(Iterable<String> categories) {
        if (categories != null) {
            for (String c : categories) {
                String icon = forToken(c);
                if (icon != null) return icon;
            }
        }
        // Fallback when categories is null, empty, or no token maps to an icon.
        return "PAPER";
    }

    /** Maps one category token to an icon, or null if unknown. */
    public static String forToken(String token) {
        if (token == null) return null;
        // Locale.ROOT keeps lowercasing the same under every default locale.
        String t = token.toLowerCase(Locale.ROOT);
        // Needles match as substrings and the lines are tried top to bottom, so the first matching
        // group wins. "economy-staff" gets GOLD_INGOT, and a short needle such as "api" also hits
        // inside "rapid".
        if (contains(t, "economy", "econ", "money", "shop", "store", "market")) return "GOLD_INGOT";
        if (contains(t, "admin", "management", "moderation", "staff")) return "COMMAND";
        if (contains(t, "permission", "rank", "role")) return "BOOK";
        if (contains(t, "world", "worldgen", "generation", "terrain", "biome")) return "GRASS";
        if (contains(t, "protection", "anti", "security", "claim", "guard")) return "SHIELD";
        if (contains(t, "minigame", "game", "pvp", "arena", "duel")) return "DIAMOND_SWORD";
        if (contains(t, "chat", "social", "discord")) return "NOTE_BLOCK";
        if (contains(t, "cosmetic", "decoration", "visual", "gui", "interface", "holograph")) return "ITEM_FRAME";
        if (contains(t, "magic", "enchant", "spell")) return "ENCHANTMENT_TABLE";
        if (contains(t, "mobs", "entities", "spawner", "pet")) return "MONSTER_EGG";
        if (contains(t, "utility", "tool", "misc", "library", "api")) return "REDSTONE_COMPARATOR";
        if (contains(t, "transport", "transportation", "teleport", "warp", "portal")) return "ENDER_PEARL";
        if (contains(t, "storage", "inventory", "chest", "backpack")) return "ENDER_CHEST";
        if (contains(t, "food", "farming", "cooking", "crop")) return "WHEAT";
        if (contains(t, "performance", "optimization", "profil")) return "REDSTONE";
        if (contains(t, "crossplay", "bedrock", "geyser")) return "DRAGON_EGG";
        return null;
    }

    private static boolean contains(String token, String... needles) {
        for (String n : needles) if (token.contains(n)) return true;
        return false;
    }
}
