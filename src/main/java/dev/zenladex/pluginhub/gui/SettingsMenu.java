/*
 * Shows a five-row admin settings screen and writes each change straight back to the plugin
 * config. render builds every slot from the current config and search-source state. onClick sends
 * a slot to a config boolean flip, the language switch, a search-source toggle or the back button.
 * Each change is saved and then redrawn, so the items reflect what is stored; the language switch
 * instead reloads the language texts and opens a fresh menu. Every click must first pass
 * checkAdmin.
 */
package dev.zenladex.pluginhub.gui;

import dev.zenladex.pluginhub.Lang;
import dev.zenladex.pluginhub.PluginHub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/** Plugin settings: language, global feature toggles and catalog search sources. */
public final class SettingsMenu extends AbstractMenu {

    /**
     * Slots count row by row across nine columns, so 4 is the middle of the top row and 40 the
     * middle of the bottom row.
     */
    private static final int SLOT_INFO = 4;

    // Utility toggles.
    private static final int SLOT_LANGUAGE = 10;
    private static final int SLOT_SEARCH = 12;
    private static final int SLOT_FEATURED = 14;
    /**
     * Slots 19, 21 and 23 sit one row below 10, 12 and 14, so the six controls form a two-by-three
     * block.
     */
    private static final int SLOT_DYNAMIC = 19;
    private static final int SLOT_CHECK = 21;
    private static final int SLOT_NOTIFY = 23;

    // Search sources (one row).
    private static final int SLOT_SRC_HEADER = 27;
    /**
     * Buttons are matched to searchSourceKeys by position in both render and onClick, so only the
     * first three keys get a button.
     */
    private static final int[] SOURCE_SLOTS = {29, 31, 33};

    private static final int SLOT_BACK = 40;

    /**
     * May be null; the back button then opens a new MainMenu instead.
     */
    private final AbstractMenu parent;

    public SettingsMenu(PluginHub plugin, Player player, AbstractMenu parent) {
        super(plugin, player);
        this.parent = parent;
    }

    @Override
    protected int size() {
        // Five rows of nine give slots 0 to 44, enough for the highest slot used here, 40.
        return 9 * 5;
    }

    @Override
    protected String title() {
        return plugin.lang().msg("gui.title-settings");
    }

    @Override
    public void render() {
        // Draws nothing while no inventory is set; flip and toggleSource also end in render, so
        // the guard covers them too.
        if (inventory == null) {
            return;
        }
        Lang lang = plugin.lang();
        ItemStack[] contents = new ItemStack[size()];
        ItemStack filler = pane();
        // Every slot starts as the filler pane, so unused slots, and any source slot left without
        // a key, are never empty.
        for (int i = 0; i < contents.length; i++) {
            contents[i] = filler;
        }

        contents[SLOT_INFO] = new ItemBuilder(Material.REDSTONE_COMPARATOR, 0)
                .name(lang.msg("settings.title-name"))
                .lore(lang.lore("settings.title-lore"))
                .hideAttributes().build();

        // Language selector.
        contents[SLOT_LANGUAGE] = new ItemBuilder(Material.BOOK, 0)
                .name(lang.msg("settings.language-name"))
                .lore(lang.lore("settings.language-lore", "{lang}", currentLanguageLabel()))
                .build();

        // Utility toggles.
        contents[SLOT_SEARCH] = toggle(Material.COMPASS, 0, "settings.search-name",
                "settings.search-lore", plugin.getConfig().getBoolean("search.enabled", true));
        // Each toggle reads its path with default true, the same default flip uses, so a missing
        // key shows as on and the first click stores false.
        contents[SLOT_FEATURED] = toggle(Material.CHEST, 0, "settings.featured-name",
                "settings.featured-lore", plugin.getConfig().getBoolean("featured-catalog", true));
        contents[SLOT_DYNAMIC] = toggle(Material.PISTON_BASE, 0, "settings.dynamic-name",
                "settings.dynamic-lore", plugin.getConfig().getBoolean("dynamic-load", true));
        contents[SLOT_CHECK] = toggle(Material.WATCH, 0, "settings.check-name",
                "settings.check-lore", plugin.getConfig().getBoolean("check-updates", true));
        contents[SLOT_NOTIFY] = toggle(Material.PAPER, 0, "settings.notify-name",
                "settings.notify-lore", plugin.getConfig().getBoolean("notify-admins", true));

        // Search sources.
        contents[SLOT_SRC_HEADER] = new ItemBuilder(Material.ITEM_FRAME, 0)
                .name(lang.msg("settings.sources-name"))
                .lore(lang.lore("settings.sources-lore"))
                .hideAttributes().build();
        // onClick uses the same key list, so the order returned here decides which source each of
        // slots 29, 31 and 33 controls.
        List<String> keys = plugin.sources().searchSourceKeys();
        for (int i = 0; i < SOURCE_SLOTS.length && i < keys.size(); i++) {
            String key = keys.get(i);
            boolean on = plugin.sources().isSearchSourceEnabled(key);
            List<String> lore = new ArrayList<>();
            lore.add(lang.msg(on ? "settings.state-on" : "settings.state-off"));
            lore.add(lang.msg("settings.toggle-hint"));
            ItemBuilder b = sourceIcon(key)
                    .name(lang.msg("settings.source-name", "{source}", plugin.sources().searchSourceName(key)))
                    .lore(lore);
            // Enabled sources glow, the same as enabled toggles.
            if (on) {
                b.glow();
            }
            contents[SOURCE_SLOTS[i]] = b.build();
        }

        contents[SLOT_BACK] = new ItemBuilder(Material.ARROW, 0).name(lang.msg("gui.back")).build();

        inventory.setContents(contents);
    }

    private ItemStack toggle(Material material, int data, String nameKey, String loreKey, boolean on) {
        Lang lang = plugin.lang();
        // Copied into a new list because lines are appended: description lines, a blank line, the
        // on/off state, then the hint.
        List<String> lore = new ArrayList<>(lang.lore(loreKey));
        lore.add("");
        lore.add(lang.msg(on ? "settings.state-on" : "settings.state-off"));
        lore.add(lang.msg("settings.toggle-hint"));
        ItemBuilder b = new ItemBuilder(material, data)
                .name(lang.msg(nameKey))
                .lore(lore)
                .hideAttributes();
        if (on) {
            b.glow();
        }
        return b.build();
    }

    private ItemBuilder sourceIcon(String key) {
        if ("modrinth".equals(key)) {
            return new ItemBuilder(Material.SLIME_BALL, 0);
        }
        if ("hangar".equals(key)) {
            return new ItemBuilder(Material.PRISMARINE_SHARD, 0);
        }
        if ("spigot".equals(key)) {
            return new ItemBuilder(Material.GOLD_NUGGET, 0);
        }
        // Unknown keys fall back to paper, so every listed source still gets a button.
        return new ItemBuilder(Material.PAPER, 0);
    }

    /** Display label of the active interface language, or its upper-cased code if none is defined. */
    private String currentLanguageLabel() {
        String code = plugin.langCode();
        String key = "settings.lang-" + code;
        String label = plugin.lang().msg(key);
        // A result equal to the key counts as a missing entry; for example, code "de" with no
        // "settings.lang-de" text gives "DE".
        return label.equals(key) ? code.toUpperCase(Locale.ROOT) : label;
    }

    @Override
    public void onClick(int slot, ClickType type) {
        // The check comes before the switch, so a failed check blocks every action, the back
        // button included.
        if (!checkAdmin()) {
            return;
        }
        switch (slot) {
            case SLOT_LANGUAGE:
                cycleLanguage();
                return;
            case SLOT_SEARCH:
                flip("search.enabled", true);
                return;
            case SLOT_FEATURED:
                flip("featured-catalog", true);
                return;
            case SLOT_DYNAMIC:
                flip("dynamic-load", true);
                return;
            case SLOT_CHECK:
                flip("check-updates", true);
                return;
            case SLOT_NOTIFY:
                flip("notify-admins", true);
                return;
            case SLOT_BACK:
                openLater(parent != null ? parent : new MainMenu(plugin, player));
                return;
            default:
                break;
        }
        // Slots not handled above are matched against the source buttons with the same position
        // mapping as render; any other slot is ignored.
        List<String> keys = plugin.sources().searchSourceKeys();
        for (int i = 0; i < SOURCE_SLOTS.length && i < keys.size(); i++) {
            if (SOURCE_SLOTS[i] == slot) {
                toggleSource(keys.get(i));
                return;
            }
        }
    }

    private void flip(String path, boolean def) {
        // The default must match the one render uses, or the first click on a missing key would
        // store the value already shown.
        boolean value = plugin.getConfig().getBoolean(path, def);
        plugin.getConfig().set(path, !value);
        // Saved at once so the change persists; render then reads the new value from the in-memory
        // config.
        plugin.saveConfig();
        render();
    }

    /** Switches the interface language between Russian and English. */
    private void cycleLanguage() {
        String current = plugin.langCode();
        // "ru" moves to "en"; any other code, "en" included, moves to "ru".
        String next = "ru".equals(current) ? "en" : "ru";
        plugin.getConfig().set("language", next);
        plugin.saveConfig();
        // Reloaded before the chat message, so the confirmation and its label are resolved after
        // the change.
        plugin.lang().reload();
        // Confirm the new language in chat.
        plugin.lang().send(player, "settings.language-changed", "{lang}", currentLanguageLabel());
        // Opens a new SettingsMenu instead of calling render, so the title and every item are
        // built again after the reload; parent is passed on so back still works.
        openLater(new SettingsMenu(plugin, player, parent));
    }

    /** Toggles a search source on/off, keeping the canonical source order. */
    private void toggleSource(String key) {
        // The enabled set is rebuilt from each key's state, not read from search.sources directly.
        List<String> all = plugin.sources().searchSourceKeys();
        List<String> enabled = new ArrayList<>();
        for (String s : all) {
            if (plugin.sources().isSearchSourceEnabled(s)) {
                enabled.add(s);
            }
        }
        if (enabled.contains(key)) {
            // Refuses to disable the last enabled source: it sends need-source and leaves the
            // config unchanged.
            if (enabled.size() <= 1) {
                plugin.lang().send(player, "settings.need-source");
                return;
            }
            enabled.remove(key);
        } else {
            // Appended at the end here; the loop below puts it back in place.
            enabled.add(key);
        }
        // Preserve the canonical ordering.
        List<String> ordered = new ArrayList<>();
        // Example: with all = modrinth, hangar, spigot and modrinth, spigot enabled, enabling
        // hangar gives enabled [modrinth, spigot, hangar] but ordered [modrinth, hangar, spigot].
        for (String s : all) {
            if (enabled.contains(s)) {
                ordered.add(s);
            }
        }
        // The whole ordered list replaces the previous search.sources value.
        plugin.getConfig().set("search.sources", ordered);
        plugin.saveConfig();
        render();
    }
}
