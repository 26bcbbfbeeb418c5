/*
 * Shows a fixed list of search results in the same paged 54-slot layout as the main catalog, with
 * a back button, a new-search button and a status item for each result. The query and results come
 * from the constructor and never change, so only page varies. render() draws the current page, and
 * onClick() maps entry slots back through the same page * 28 + index arithmetic. Left clicks
 * install after the admin and pending checks, and right clicks open the actions menu.
 */
package dev.zenladex.pluginhub.gui;

import dev.zenladex.pluginhub.Lang;
import dev.zenladex.pluginhub.PluginHub;
import dev.zenladex.pluginhub.catalog.CatalogEntry;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Search results, shown for installing.
 */
public final class SearchResultsMenu extends AbstractMenu {

    private static final int[] ENTRY_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };
    private static final int[] BORDER_EXTRA = {9, 17, 18, 26, 27, 35, 36, 44};

    private static final int SLOT_BACK = 2;
    private static final int SLOT_INFO = 4;
    private static final int SLOT_NEW = 6;
    private static final int SLOT_PREV = 45;
    private static final int SLOT_PAGE = 49;
    private static final int SLOT_NEXT = 53;

    private final String query;
    /**
     * Held as passed; render and onClick both index into this list, so its order must stay the
     * same while the menu is open.
     */
    private final List<CatalogEntry> results;
    private int page;

    public SearchResultsMenu(PluginHub plugin, Player viewer, String query, List<CatalogEntry> results) {
        super(plugin, viewer);
        this.query = query;
        this.results = results;
    }

    @Override protected int size() { return 54; }

    @Override protected String title() {
        return plugin.lang().msg("gui.title-search", "{query}", query);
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

        int perPage = ENTRY_SLOTS.length;
        // Same ceiling division as the main menu: 0 results still give one page, and 57 give (57 +
        // 27) / 28 = 3.
        int maxPage = Math.max(1, (results.size() + perPage - 1) / perPage);
        // The clamp also absorbs page increments from clicks on the next slot past the last page.
        if (page >= maxPage) page = maxPage - 1;
        if (page < 0) page = 0;

        c[SLOT_BACK] = new ItemBuilder(Material.ARROW, 0).name(lang.msg("gui.back-catalog")).build();

        c[SLOT_INFO] = new ItemBuilder(Material.COMPASS, 0)
                .name(lang.msg("gui.search-results-name", "{query}", query))
                .lore(lang.lore("gui.search-results-lore", "{count}", String.valueOf(results.size())))
                .hideAttributes().build();

        c[SLOT_NEW] = new ItemBuilder(Material.NAME_TAG, 0).name(lang.msg("gui.search-again-name"))
                .lore(lang.lore("gui.search-again-lore")).build();

        for (int slot = 0; slot < perPage; slot++) {
            int idx = page * perPage + slot;
            if (idx >= results.size()) break;
            c[ENTRY_SLOTS[slot]] = resultItem(results.get(idx));
        }

        if (page > 0) c[SLOT_PREV] = new ItemBuilder(Material.ARROW, 0).name(lang.msg("gui.prev")).build();
        if (page < maxPage - 1) c[SLOT_NEXT] = new ItemBuilder(Material.ARROW, 0).name(lang.msg("gui.next")).build();
        c[SLOT_PAGE] = new ItemBuilder(Material.PAPER, 0).name(lang.msg("gui.page",
                "{page}", String.valueOf(page + 1), "{pages}", String.valueOf(maxPage))).build();

        inventory.setContents(c);
    }

    private ItemStack resultItem(CatalogEntry e) {
        Lang lang = plugin.lang();
        Plugin installed = plugin.state().findInstalled(e);
        boolean pending = plugin.state().isPending(e.getId());

        String statusKey;
        String nameColor;
        // Same status priority as the main menu, but a result that is not installed gets a white
        // name rather than gray.
        if (pending) { statusKey = "status.pending"; nameColor = "&6"; }
        else if (installed == null) { statusKey = "status.not-installed"; nameColor = "&f"; }
        else if (installed.isEnabled()) { statusKey = "status.enabled"; nameColor = "&a"; }
        else { statusKey = "status.disabled"; nameColor = "&e"; }

        List<String> lore = new ArrayList<String>();
        // The lines after the source appear only when their data exists: downloads above zero, a
        // non-empty category and a non-empty description.
        lore.add(lang.msg("entry.source", "{source}", e.getSearchSource()));
        if (e.getDownloads() > 0) {
            lore.add(lang.msg("entry.downloads", "{downloads}", formatCount(e.getDownloads())));
        }
        if (e.getCategory() != null && !e.getCategory().isEmpty()) {
            lore.add(lang.msg("entry.category", "{category}", categoryName(e.getCategory())));
        }
        String desc = e.description(plugin.langCode());
        if (desc != null && !desc.isEmpty()) {
            lore.add("");
            for (String line : wrap(desc, 38)) lore.add(Lang.color("&7" + line));
        }
        lore.add("");
        lore.add(lang.msg(statusKey));
        if (installed != null) {
            lore.add(lang.msg("entry.installed-version", "{version}",
                    installed.getDescription().getVersion()));
        }
        lore.add("");
        // No update check is made here, so an installed result always gets the reinstall hint
        // rather than update or up to date.
        if (pending) lore.add(lang.msg("entry.hint-pending"));
        else if (installed == null) lore.add(lang.msg("entry.hint-install"));
        else lore.add(lang.msg("entry.hint-reinstall"));
        lore.add(lang.msg("entry.hint-actions"));

        return ItemBuilder.of(e.getIcon(), e.getIconData(), Material.PAPER)
                .name(nameColor + "&l" + e.getName()).lore(lore).hideAttributes().build();
    }

    @Override
    public void onClick(int slot, ClickType click) {
        // Opens a fresh MainMenu, so the catalog returns to page 0 with the all filter, not to the
        // viewer's earlier page or category.
        if (slot == SLOT_BACK) { openLater(new MainMenu(plugin, player)); return; }
        if (slot == SLOT_NEW) {
            if (!plugin.getConfig().getBoolean("search.enabled", true)) {
                plugin.lang().send(player, "search.disabled");
                return;
            }
            promptSearch();
            return;
        }
        if (slot == SLOT_PREV) { if (page > 0) { page--; render(); } return; }
        if (slot == SLOT_NEXT) { page++; render(); return; }
        // The page indicator is ignored explicitly; other non-entry slots fall out at the slot
        // lookup below.
        if (slot == SLOT_PAGE) return;

        int slotIndex = -1;
        for (int i = 0; i < ENTRY_SLOTS.length; i++) {
            if (ENTRY_SLOTS[i] == slot) { slotIndex = i; break; }
        }
        if (slotIndex < 0) return;
        // Example: on page 2, slot 19, which is index 7 in ENTRY_SLOTS, resolves to 2 * 28 + 7 =
        // 63.
        int idx = page * ENTRY_SLOTS.length + slotIndex;
        if (idx >= results.size()) return;
        CatalogEntry e = results.get(idx);

        if (click.isRightClick()) {
            openLater(new ActionsMenu(plugin, player, e, this));
        } else if (click.isLeftClick()) {
            if (!checkAdmin()) return;
            // Unlike the main menu, an installed result is reinstalled without the already-latest
            // check; only a pending entry blocks the install.
            if (plugin.state().isPending(e.getId())) {
                plugin.lang().send(player, "msg.pending-restart", "{plugin}", e.getName());
                return;
            }
            plugin.downloads().install(player, e, null, false);
        }
    }
}
