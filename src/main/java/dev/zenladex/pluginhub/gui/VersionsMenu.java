/*
 * Lists the versions of one catalog entry, 45 per page over six rows, and keeps the bottom row for
 * previous, back and next. render marks each version against the server's Minecraft version and
 * the installed plugin's version. onClick either installs the clicked version through the download
 * manager or, for an externally hosted version, sends its link in chat. The page field is the only
 * mutable state; navigation changes it and re-renders, and render clamps it into range. The list
 * is used in the order given, which decides paging and which version is recommended.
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

/** Paginated list of available versions of a catalog plugin. */
public final class VersionsMenu extends AbstractMenu {

    /**
     * Equals the first five rows, so a slot number is also the position on the page: slot 7 on
     * page index 1 is version 52.
     */
    private static final int PER_PAGE = 45;

    private static final int SLOT_PREV = 45;
    private static final int SLOT_BACK = 49;
    private static final int SLOT_NEXT = 53;

    private final CatalogEntry entry;
    private final List<RemoteVersion> versions;
    /**
     * May be null; the back button then builds a new ActionsMenu.
     */
    private final ActionsMenu parent;
    private int page;

    public VersionsMenu(PluginHub plugin, Player player, CatalogEntry entry,
                        List<RemoteVersion> versions, ActionsMenu parent) {
        super(plugin, player);
        this.entry = entry;
        this.versions = versions;
        this.parent = parent;
    }

    @Override
    protected int size() {
        return 9 * 6;
    }

    @Override
    protected String title() {
        return plugin.lang().msg("gui.title-versions", "{plugin}", entry.getName());
    }

    @Override
    public void render() {
        if (inventory == null) {
            return;
        }
        Lang lang = plugin.lang();
        ItemStack[] contents = new ItemStack[size()];
        ItemStack filler = pane();
        // Only the bottom row gets filler panes; version slots past the end of the list stay
        // empty.
        for (int i = SLOT_PREV; i <= SLOT_NEXT; i++) {
            contents[i] = filler;
        }

        // Ceiling division with at least one page: 45 versions give 1 page, 46 give 2, and an
        // empty list still gives 1.
        int maxPage = Math.max(1, (versions.size() + PER_PAGE - 1) / PER_PAGE);
        // This clamp also absorbs the unchecked page++ in onClick.
        if (page >= maxPage) {
            page = maxPage - 1;
        }
        if (page < 0) {
            page = 0;
        }

        String mc = plugin.environment().getMcVersion();
        Plugin installed = plugin.state().findInstalled(entry);
        // Null when the plugin isn't installed, so no version gets the installed tag.
        String installedVer = installed != null ? installed.getDescription().getVersion() : null;
        // Recommended pick: the first version that supports the server's Minecraft version;
        // stays -1 (no badge) if none does.
        int recommendedIdx = -1;
        // Scans the whole list, not just this page, so at most one version across all pages is
        // recommended.
        for (int i = 0; i < versions.size(); i++) {
            if (versions.get(i).supports(mc)) {
                recommendedIdx = i;
                break;
            }
        }

        int start = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE && start + i < versions.size(); i++) {
            int idx = start + i;
            RemoteVersion rv = versions.get(idx);
            boolean compatible = rv.supports(mc);
            // A version with no listed game versions is neither compatible nor incompatible, so it
            // gets neither tag and the plain name key.
            boolean incompatible = !rv.gameVersions.isEmpty() && !compatible;
            boolean itemInstalled = installedVer != null && plugin.state().sameVersion(rv.version, installedVer);

            List<String> lore = new ArrayList<>();
            if (!rv.published.isEmpty()) {
                lore.add(lang.msg("versions.date", "{date}", rv.published));
            }
            if (rv.gameVersions.isEmpty()) {
                lore.add(lang.msg("versions.mc-unknown"));
            } else {
                lore.add(lang.msg("versions.mc", "{mc}", joinMc(rv.gameVersions)));
            }
            lore.add(lang.msg("versions.source", "{source}", rv.source));
            // The recommended tag replaces the compatible tag; the recommended version always
            // supports mc, so it never gets the incompatible tag.
            if (idx == recommendedIdx) {              // the one recommended version
                lore.add(lang.msg("versions.recommended-tag"));
            } else if (compatible) {
                lore.add(lang.msg("versions.compatible-tag"));
            }
            if (incompatible) {
                lore.add(lang.msg("versions.incompatible-tag", "{mc}", mc));
            }
            if (itemInstalled) {
                lore.add(lang.msg("versions.installed-tag"));
            }
            lore.add("");
            // External versions get a different hint because clicking them sends a link instead of
            // installing.
            lore.add(lang.msg(rv.external ? "versions.external-hint" : "versions.hint"));

            String nameKey = compatible ? "versions.name-compatible"
                    : incompatible ? "versions.name-incompatible" : "versions.name";
            ItemBuilder b = new ItemBuilder(Material.PAPER, 0)
                    .name(lang.msg(nameKey, "{version}", rv.version))
                    .lore(lore);
            // Glows when installed or recommended, so either state stands out on the page.
            if (itemInstalled || idx == recommendedIdx) {   // installed or recommended → glow
                b.glow();
            }
            contents[i] = b.build();
        }

        if (page > 0) {
            contents[SLOT_PREV] = new ItemBuilder(Material.ARROW, 0).name(lang.msg("gui.prev")).build();
        }
        // Next shows only before the last page and previous only after the first; otherwise the
        // filler pane stays.
        if (page < maxPage - 1) {
            contents[SLOT_NEXT] = new ItemBuilder(Material.ARROW, 0).name(lang.msg("gui.next")).build();
        }
        contents[SLOT_BACK] = new ItemBuilder(Material.ARROW, 0).name(lang.msg("gui.back")).build();

        inventory.setContents(contents);
    }

    private String joinMc(List<String> gameVersions) {
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (String v : gameVersions) {
            // Shows at most six versions, then the count of the rest: eight versions a to h give
            // "a, b, c, d, e, f +2".
            if (shown >= 6) {
                sb.append(" +").append(gameVersions.size() - shown);
                break;
            }
            if (shown > 0) {
                sb.append(", ");
            }
            sb.append(v);
            shown++;
        }
        return sb.toString();
    }

    @Override
    public void onClick(int slot, ClickType click) {
        // Any slot below 45 is a version position, and its list index comes from the current page.
        if (slot < PER_PAGE) {
            int idx = page * PER_PAGE + slot;
            // Empty positions on the last page are ignored before the admin check, so they send no
            // message.
            if (idx >= versions.size()) {
                return;
            }
            if (!checkAdmin()) {
                return;
            }
            RemoteVersion rv = versions.get(idx);
            if (rv.external) {
                // External download: send the player the link.
                plugin.lang().send(player, "msg.external-only", "{plugin}", entry.getName(),
                        "{url}", rv.externalUrl != null ? rv.externalUrl : "");
                return;
            }
            plugin.downloads().install(player, entry, rv, true);
            return;
        }
        if (slot == SLOT_PREV) {
            if (page > 0) {
                page--;
                render();
            }
            return;
        }
        if (slot == SLOT_NEXT) {
            // No upper bound here: render pulls page back to the last page, so a click on slot 53
            // on the last page just redraws it.
            page++;
            render();
            return;
        }
        if (slot == SLOT_BACK) {
            // Without a parent, a new ActionsMenu for this entry is built with null as its last
            // argument.
            openLater(parent != null ? parent : new ActionsMenu(plugin, player, entry, null));
        }
    }
}
