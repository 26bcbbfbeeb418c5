/*
 * Shows the catalog as a paged 54-slot chest menu, marking each entry with its install, pending
 * and update status and letting the viewer cycle a category filter, open search or settings, or
 * refresh cached versions. render() rebuilds the whole content array from filtered() and the
 * current page. onClick() maps a slot back through the same filtered() list and page arithmetic,
 * so both must see the same entry order for a click to hit the entry that was drawn. page and
 * catIndex are the only per-viewer state, and each change to them is followed by render().
 */
package dev.zenladex.pluginhub.gui;

import dev.zenladex.pluginhub.Lang;
import dev.zenladex.pluginhub.PluginHub;
import dev.zenladex.pluginhub.catalog.CatalogEntry;
import dev.zenladex.pluginhub.source.RemoteVersion;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Main menu: lists the catalog with status, filter by category, and search.
 */
public final class MainMenu extends AbstractMenu {

    /** Slots for catalog entries: rows 1 to 4, columns 1 to 7, counted from 0. */
    private static final int[] ENTRY_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };
    /**
     * Columns 0 and 8 of rows 1 to 4, filled with the border pane so the 28 entry slots are framed
     * on both sides.
     */
    private static final int[] BORDER_EXTRA = {9, 17, 18, 26, 27, 35, 36, 44};

    // Controls in the top row (0 = left, 8 = right).
    private static final int SLOT_FILTER = 2;
    private static final int SLOT_SEARCH = 3;
    private static final int SLOT_INFO = 4;
    private static final int SLOT_SETTINGS = 5;
    private static final int SLOT_REFRESH = 6;

    // Navigation in the bottom row.
    private static final int SLOT_PREV = 45;
    private static final int SLOT_PAGE = 49;
    private static final int SLOT_NEXT = 53;

    /**
     * Zero-based page index; a click on the next slot can push it past the last page, and render()
     * clamps it back into range.
     */
    private int page;

    /** 0 = all; 1..n = categories. */
    private int catIndex;

    public MainMenu(PluginHub plugin, Player viewer) {
        super(plugin, viewer);
    }

    @Override protected int size() { return 54; }

    @Override protected String title() { return plugin.lang().msg("gui.title-main"); }

    /**
     * Returns a fresh list on each call. It is empty when featured-catalog is off, holds only
     * entries whose category equals the selected one when catIndex is 1..n, and otherwise holds
     * the whole catalog in its original order.
     */
    private List<CatalogEntry> filtered() {
        if (!plugin.getConfig().getBoolean("featured-catalog", true)) return new ArrayList<CatalogEntry>();
        List<String> categories = plugin.catalog().categories();
        if (catIndex > 0 && catIndex <= categories.size()) {
            String cat = categories.get(catIndex - 1);
            List<CatalogEntry> out = new ArrayList<CatalogEntry>();
            for (CatalogEntry e : plugin.catalog().all()) if (e.getCategory().equals(cat)) out.add(e);
            return out;
        }
        return new ArrayList<CatalogEntry>(plugin.catalog().all());
    }

    @Override
    public void render() {
        if (inventory == null) return;
        Lang lang = plugin.lang();
        ItemStack[] c = new ItemStack[size()];

        ItemStack pane = pane();
        for (int i = 0; i < 9; i++) c[i] = pane;
        for (int i = 45; i < 54; i++) c[i] = pane;
        for (int s : BORDER_EXTRA) c[s] = pane;

        List<CatalogEntry> entries = filtered();
        int perPage = ENTRY_SLOTS.length;
        // Ceiling division with at least one page: 0 entries give 1 page, 28 give 1, and 30 give
        // (30 + 27) / 28 = 2.
        int maxPage = Math.max(1, (entries.size() + perPage - 1) / perPage);
        // Clamping here covers a list that shrank since the last render, for example after a
        // filter change, and a page pushed too far by next.
        if (page >= maxPage) page = maxPage - 1;
        if (page < 0) page = 0;

        // Counted over the full catalog, not the filtered list, so the info item's totals do not
        // change with the filter.
        int installed = 0;
        for (CatalogEntry e : plugin.catalog().all()) {
            if (plugin.state().findInstalled(e) != null) installed++;
        }

        // ---- top row ----
        c[SLOT_INFO] = new ItemBuilder(Material.BOOK, 0).name(lang.msg("gui.info-name"))
                .lore(lang.lore("gui.info-lore",
                        "{version}", plugin.getDescription().getVersion(),
                        "{platform}", plugin.environment().getPlatformName(),
                        "{mc}", plugin.environment().getMcVersion(),
                        "{installed}", String.valueOf(installed),
                        "{total}", String.valueOf(plugin.catalog().size()),
                        "{updates}", String.valueOf(plugin.state().updatesCount()))).hideAttributes().build();

        List<String> filterLore = new ArrayList<String>();
        List<String> categories = plugin.catalog().categories();
        // Runs from 0 to n inclusive, giving one line for all plus one per category, and marks the
        // line whose index equals catIndex, matching the cycle order used by clicks on the filter
        // slot.
        for (int f = 0; f <= categories.size(); f++) {
            String label = f == 0 ? lang.msg("gui.filter-all") : categoryName(categories.get(f - 1));
            filterLore.add(lang.msg(f == catIndex ? "gui.filter-current" : "gui.filter-other", "{category}", label));
        }
        filterLore.add("");
        filterLore.add(lang.msg("gui.filter-hint"));
        c[SLOT_FILTER] = new ItemBuilder(Material.HOPPER, 0).name(lang.msg("gui.filter-name"))
                .lore(filterLore).build();

        c[SLOT_REFRESH] = new ItemBuilder(Material.WATCH, 0).name(lang.msg("gui.refresh-name"))
                .lore(lang.lore("gui.refresh-lore")).build();

        boolean searchEnabled = plugin.getConfig().getBoolean("search.enabled", true);
        c[SLOT_SEARCH] = new ItemBuilder(Material.COMPASS, 0)
                .name(lang.msg(searchEnabled ? "gui.search-name" : "gui.search-name-off"))
                .lore(lang.lore("gui.search-lore", "{sources}", searchSourcesLabel()))
                .glow().build();

        c[SLOT_SETTINGS] = new ItemBuilder(Material.REDSTONE_COMPARATOR, 0)
                .name(lang.msg("gui.settings-name")).lore(lang.lore("gui.settings-lore")).build();

        // ---- catalog entries ----
        for (int slot = 0; slot < perPage; slot++) {
            // Entry index on this page: page 1, slot 3 gives 1 * 28 + 3 = 31; the loop stops at
            // the first index past the list, so the last page may be partly empty.
            int idx = page * perPage + slot;
            if (idx >= entries.size()) break;
            c[ENTRY_SLOTS[slot]] = entryItem(entries.get(idx));
        }

        // Slot 22 is the centre of the entry grid; it is free here because no entry items were
        // placed.
        if (entries.isEmpty()) {
            c[22] = new ItemBuilder(Material.COMPASS, 0).name(lang.msg("gui.empty-name"))
                    .lore(lang.lore("gui.empty-lore")).glow().build();
        }

        // ---- navigation ----
        if (page > 0) c[SLOT_PREV] = new ItemBuilder(Material.ARROW, 0).name(lang.msg("gui.prev")).build();
        if (page < maxPage - 1) c[SLOT_NEXT] = new ItemBuilder(Material.ARROW, 0).name(lang.msg("gui.next")).build();
        c[SLOT_PAGE] = new ItemBuilder(Material.PAPER, 0).name(lang.msg("gui.page",
                "{page}", String.valueOf(page + 1), "{pages}", String.valueOf(maxPage))).build();

        inventory.setContents(c);
    }

    /** Builds the display item for one catalog entry with its install status. */
    private ItemStack entryItem(CatalogEntry e) {
        Lang lang = plugin.lang();
        // All status comes from plugin.state(): the installed plugin if found, a pending flag, the
        // cached latest remote version, which may be null and then yields the latest-unknown line,
        // and whether an update applies.
        Plugin installed = plugin.state().findInstalled(e);
        boolean pending = plugin.state().isPending(e.getId());
        RemoteVersion remote = plugin.state().cachedLatest(e.getId());
        boolean update = plugin.state().updateAvailable(e, installed);

        String statusKey;
        String nameColor;
        // Pending is checked first, so a pending entry shows as pending even when findInstalled
        // also returns a plugin.
        if (pending) { statusKey = "status.pending"; nameColor = "&6"; }
        else if (installed == null) { statusKey = "status.not-installed"; nameColor = "&7"; }
        else if (installed.isEnabled()) { statusKey = "status.enabled"; nameColor = "&a"; }
        else { statusKey = "status.disabled"; nameColor = "&e"; }

        List<String> lore = new ArrayList<String>();
        lore.add(lang.msg("entry.category", "{category}", categoryName(e.getCategory())));
        lore.add("");
        for (String line : wrap(e.description(plugin.langCode()), 38)) lore.add(Lang.color("&7" + line));
        lore.add("");
        lore.add(lang.msg(statusKey));
        if (installed != null) {
            lore.add(lang.msg("entry.installed-version", "{version}", installed.getDescription().getVersion()));
        }
        if (remote != null) {
            lore.add(lang.msg("entry.latest-version", "{version}", remote.version));
        } else {
            lore.add(lang.msg("entry.latest-unknown"));
        }
        // The upgrade line needs both versions, so it is skipped when update is true but either
        // the installed plugin or the cached remote version is missing.
        if (update && installed != null && remote != null) {
            lore.add("");
            lore.add(lang.msg("entry.update",
                    "{old}", installed.getDescription().getVersion(), "{new}", remote.version));
        }
        lore.add("");
        if (pending) lore.add(lang.msg("entry.hint-pending"));
        else if (installed == null) lore.add(lang.msg("entry.hint-install"));
        else if (update) lore.add(lang.msg("entry.hint-update"));
        else lore.add(lang.msg("entry.hint-uptodate"));
        lore.add(lang.msg("entry.hint-actions"));

        ItemBuilder b = ItemBuilder.of(e.getIcon(), e.getIconData(), Material.CHEST)
                .name(nameColor + "&l" + e.getName()).lore(lore).hideAttributes();
        if (update) b.glow();
        return b.build();
    }

    @Override
    public void onClick(int slot, ClickType click) {
        if (slot == SLOT_SEARCH) {
            if (!plugin.getConfig().getBoolean("search.enabled", true)) {
                plugin.lang().send(player, "search.disabled");
                return;
            }
            promptSearch();
            return;
        }
        if (slot == SLOT_SETTINGS) {
            // Settings and left-click installs require checkAdmin(); the filter, search, refresh,
            // paging and right-click actions do not.
            if (!checkAdmin()) return;
            openLater(new SettingsMenu(plugin, player, this));
            return;
        }
        if (slot == SLOT_FILTER) {
            // Cycles through 0 to n and back to 0: with three categories the order is 0, 1, 2, 3,
            // 0. The page resets so the new list starts at its first page.
            catIndex = (catIndex + 1) % (plugin.catalog().categories().size() + 1);
            page = 0;
            render();
            return;
        }
        if (slot == SLOT_REFRESH) {
            plugin.lang().send(player, "msg.refreshing");
            // Cached state is dropped and the menu redrawn at once, so entries show their uncached
            // state until the callback given to prefetchAll calls refreshAllMenus.
            plugin.state().invalidate();
            render();
            plugin.state().prefetchAll(new Runnable() {
                @Override public void run() { plugin.refreshAllMenus(); }
            });
            return;
        }
        if (slot == SLOT_PREV) {
            if (page > 0) { page--; render(); }
            return;
        }
        // There is no upper bound here; render() clamps page to the last one, so a click on this
        // slot on the last page redraws the same page.
        if (slot == SLOT_NEXT) { page++; render(); return; }

        int slotIndex = -1;
        for (int i = 0; i < ENTRY_SLOTS.length; i++) {
            if (ENTRY_SLOTS[i] == slot) { slotIndex = i; break; }
        }
        if (slotIndex < 0) return;

        // Recomputed rather than kept, so the click resolves against the current catalog; an index
        // past its end, such as an empty slot on the last page, is ignored.
        List<CatalogEntry> entries = filtered();
        int idx = page * ENTRY_SLOTS.length + slotIndex;
        if (idx >= entries.size()) return;
        CatalogEntry e = entries.get(idx);

        if (click.isRightClick()) {
            openLater(new ActionsMenu(plugin, player, e, this));
        } else if (click.isLeftClick()) {
            if (!checkAdmin()) return;
            handleInstall(e);
        }
    }

    /**
     * Handles a left click. A pending entry only gets a message, and an installed entry without an
     * available update gets the already-latest message. Everything else, either not installed or
     * updatable, goes to the download installer.
     */
    private void handleInstall(CatalogEntry e) {
        Plugin installed = plugin.state().findInstalled(e);
        if (plugin.state().isPending(e.getId())) {
            plugin.lang().send(player, "msg.pending-restart", "{plugin}", e.getName());
            return;
        }
        if (installed != null && !plugin.state().updateAvailable(e, installed)) {
            plugin.lang().send(player, "msg.already-latest",
                    "{plugin}", e.getName(), "{version}", installed.getDescription().getVersion());
            return;
        }
        plugin.downloads().install(player, e, null, false);
    }

    /**
     * Joins the display names of enabled search sources, with gray comma and aqua colour codes
     * between them; when none are enabled the label is a dash.
     */
    private String searchSourcesLabel() {
        StringBuilder sb = new StringBuilder();
        for (String id : plugin.sources().enabledSearchSources()) {
            if (sb.length() > 0) sb.append("&7, &b");
            sb.append(plugin.sources().searchSourceName(id));
        }
        return sb.length() == 0 ? "—" : sb.toString();
    }
}
