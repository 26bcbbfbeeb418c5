/*
 * Builds a 27-slot menu for one catalog entry that shows its status and offers install/update,
 * enable/disable, reinstall, a version list and a way back. render reads the current state from
 * plugin.state() each time it runs, so it can be called again after a toggle to refresh the
 * buttons. Enable/disable runs on the global scheduler and the version lookup runs async; both
 * report back through the viewer's entity scheduler, which first checks that the player is still
 * online. Install, toggle and reinstall go through checkAdmin first, while the versions and back
 * buttons do not.
 */
package dev.zenladex.pluginhub.gui;

import dev.zenladex.pluginhub.Lang;
import dev.zenladex.pluginhub.PluginHub;
import dev.zenladex.pluginhub.catalog.CatalogEntry;
import dev.zenladex.pluginhub.source.RemoteVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Per-plugin actions: install / update / enable-disable / reinstall / version picker.
 */
public final class ActionsMenu extends AbstractMenu {

    /**
     * Indexes into a 3x9 grid: the icon sits at the top centre, the four actions are spread across
     * the middle row at 10, 12, 14 and 16, and Back sits at the bottom centre.
     */
    private static final int SLOT_ICON = 4;
    private static final int SLOT_INSTALL = 10;
    private static final int SLOT_TOGGLE = 12;
    private static final int SLOT_REINSTALL = 14;
    private static final int SLOT_VERSIONS = 16;
    private static final int SLOT_BACK = 22;
    private static final int SIZE = 27;

    private final CatalogEntry entry;
    /**
     * Menu reopened by Back; when it is null a fresh MainMenu is opened instead.
     */
    private final AbstractMenu parent;

    public ActionsMenu(PluginHub plugin, Player player, CatalogEntry entry, AbstractMenu parent) {
        super(plugin, player);
        this.entry = entry;
        this.parent = parent;
    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected String title() {
        return plugin.lang().msg("gui.title-actions", "{plugin}", entry.getName());
    }

    @Override
    public void render() {
        // Skips drawing until open has created the inventory; toggle's callback also calls render
        // later, after the action finishes.
        if (inventory == null) return;
        Lang lang = plugin.lang();
        ItemStack[] contents = new ItemStack[SIZE];
        ItemStack filler = pane();
        // Every slot starts as the same filler pane, and the slots used below overwrite it.
        for (int i = 0; i < SIZE; i++) contents[i] = filler;

        // These four values are read once per render and drive every button below, so the menu
        // reflects the state only as of this call.
        Plugin installed = plugin.state().findInstalled(entry);
        boolean pending = plugin.state().isPending(entry.getId());
        boolean updateAvailable = plugin.state().updateAvailable(entry, installed);
        RemoteVersion cached = plugin.state().cachedLatest(entry.getId());

        List<String> lore = new ArrayList<String>();
        lore.add(lang.msg("entry.category", "{category}", categoryName(entry.getCategory())));
        // Source and download lines appear only for search-origin entries, and the download line
        // only when the count is positive.
        if (entry.fromSearch()) {
            lore.add(lang.msg("entry.source", "{source}", entry.getSearchSource()));
            if (entry.getDownloads() > 0) {
                lore.add(lang.msg("entry.downloads", "{downloads}", formatCount(entry.getDownloads())));
            }
        }
        String desc = entry.description(plugin.langCode());
        if (desc != null && !desc.isEmpty()) {
            lore.add("");
            // Wrapped to 38 characters per line, each line grey-coloured; for example, a
            // 60-character description becomes two or more lore lines.
            for (String ln : wrap(desc, 38)) lore.add(Lang.color("&7" + ln));
        }
        lore.add("");
        // A pending change takes precedence over the installed or enabled state.
        if (pending) lore.add(lang.msg("status.pending"));
        else if (installed == null) lore.add(lang.msg("status.not-installed"));
        else lore.add(installed.isEnabled() ? lang.msg("status.enabled") : lang.msg("status.disabled"));
        if (installed != null) {
            lore.add(lang.msg("entry.installed-version", "{version}", installed.getDescription().getVersion()));
        }
        if (cached != null) {
            lore.add(lang.msg("entry.latest-version", "{version}", cached.version));
        } else {
            lore.add(lang.msg("entry.latest-unknown"));
        }
        contents[SLOT_ICON] = ItemBuilder.of(entry.getIcon(), entry.getIconData(), Material.CHEST)
                .name("&b&l" + entry.getName()).lore(lore).hideAttributes().build();

        // Install / update / pending.
        if (pending) {
            // Branch order matters: pending first, then not installed, then update. An update
            // button appears only when the cached latest version is known, because its name shows
            // cached.version. For example, an installed plugin with updateAvailable true but no
            // cached version falls through to the up-to-date pane.
            contents[SLOT_INSTALL] = new ItemBuilder(Material.STAINED_GLASS_PANE, 1)
                    .name(lang.msg("actions.pending")).build();
        } else if (installed == null) {
            contents[SLOT_INSTALL] = new ItemBuilder(Material.EMERALD, 0)
                    .name(lang.msg("actions.install"))
                    .lore(lang.lore("actions.install-lore")).build();
        } else if (updateAvailable && cached != null) {
            contents[SLOT_INSTALL] = new ItemBuilder(Material.DIAMOND, 0)
                    .name(lang.msg("actions.update", "{version}", cached.version))
                    .lore(lang.lore("actions.update-lore"))
                    .glow().build();
        } else {
            contents[SLOT_INSTALL] = new ItemBuilder(Material.STAINED_GLASS_PANE, 5)
                    .name(lang.msg("actions.uptodate")).build();
        }

        if (installed != null) {
            contents[SLOT_TOGGLE] = new ItemBuilder(Material.LEVER, 0)
                    .name(lang.msg(installed.isEnabled() ? "actions.disable" : "actions.enable"))
                    .lore(lang.lore("actions.toggle-lore")).build();
            contents[SLOT_REINSTALL] = new ItemBuilder(Material.ANVIL, 0)
                    .name(lang.msg("actions.reinstall"))
                    .lore(lang.lore("actions.reinstall-lore")).build();
        } else {
            // One pane instance fills both the toggle and reinstall slots while nothing is
            // installed.
            ItemStack dead = new ItemBuilder(Material.STAINED_GLASS_PANE, 14)
                    .name(lang.msg("actions.not-installed")).build();
            contents[SLOT_TOGGLE] = dead;
            contents[SLOT_REINSTALL] = dead;
        }

        contents[SLOT_VERSIONS] = new ItemBuilder(Material.BOOKSHELF, 0)
                .name(lang.msg("actions.versions"))
                .lore(lang.lore("actions.versions-lore")).build();

        contents[SLOT_BACK] = new ItemBuilder(Material.ARROW, 0)
                .name(lang.msg("gui.back")).build();

        inventory.setContents(contents);
    }

    @Override
    public void onClick(int slot, ClickType click) {
        // Clicks on the icon, on filler slots or on any slot not listed here fall to default and
        // do nothing.
        switch (slot) {
            case SLOT_INSTALL:
                if (checkAdmin()) handleInstall();
                break;
            case SLOT_TOGGLE:
                if (checkAdmin()) toggle();
                break;
            case SLOT_REINSTALL:
                // Installation is re-checked at click time because the menu may be stale; this
                // call differs from the install path only in its final argument.
                if (checkAdmin() && plugin.state().findInstalled(entry) != null) {
                    plugin.downloads().install(player, entry, null, true);
                }
                break;
            case SLOT_VERSIONS:
                openVersions();
                break;
            case SLOT_BACK:
                openLater(parent != null ? parent : new MainMenu(plugin, player));
                break;
            default:
                break;
        }
    }

    /**
     * State is re-read at click time instead of trusting the rendered button, so a stale menu
     * reports pending or already-latest rather than starting another download.
     */
    private void handleInstall() {
        Plugin installed = plugin.state().findInstalled(entry);
        if (plugin.state().isPending(entry.getId())) {
            plugin.lang().send(player, "msg.pending-restart", "{plugin}", entry.getName());
            return;
        }
        if (installed != null && !plugin.state().updateAvailable(entry, installed)) {
            plugin.lang().send(player, "msg.already-latest",
                    "{plugin}", entry.getName(), "{version}", installed.getDescription().getVersion());
            return;
        }
        plugin.downloads().install(player, entry, null, false);
    }

    private void toggle() {
        final Plugin installed = plugin.state().findInstalled(entry);
        if (installed == null) return;
        // Refuses to enable or disable PluginHub itself.
        if (installed == plugin) {
            plugin.lang().send(player, "msg.toggle-self");
            return;
        }
        plugin.scheduler().runGlobal(new Runnable() {
            @Override
            public void run() {
                // A final array lets the task set values that the later callback reads: index 0 is
                // the message key and index 1 is the error text, which stays empty unless the
                // toggle fails.
                final String[] result = new String[]{"", ""};
                try {
                    if (installed.isEnabled()) {
                        Bukkit.getPluginManager().disablePlugin(installed);
                        result[0] = "msg.plugin-disabled";
                    } else {
                        Bukkit.getPluginManager().enablePlugin(installed);
                        // Bukkit logs a failed enable instead of throwing it, so the state is read back.
                        if (!installed.isEnabled()) throw new IllegalStateException(installed.getName() + " stayed disabled");
                        result[0] = "msg.plugin-enabled";
                    }
                } catch (Throwable t) {
                    // Catching Throwable makes any failure, including the IllegalStateException
                    // above, produce a toggle-failed message; String.valueOf turns a null message
                    // into "null".
                    plugin.getLogger().log(Level.WARNING, "Failed to toggle " + installed.getName(), t);
                    result[0] = "msg.toggle-failed";
                    result[1] = String.valueOf(t.getMessage());
                }
                // The message and the redraw run on the player's entity scheduler once the toggle
                // has finished, so render sees the new enabled state.
                plugin.scheduler().runAtEntity(player, new Runnable() {
                    @Override
                    public void run() {
                        if (!player.isOnline()) return;
                        plugin.lang().send(player, result[0], "{plugin}", entry.getName(), "{error}", result[1]);
                        render();
                    }
                });
            }
        });
    }

    /**
     * Sends a loading message right away, then looks up versions off the calling thread and opens
     * VersionsMenu only when at least one version exists.
     */
    private void openVersions() {
        plugin.lang().send(player, "msg.loading-versions", "{plugin}", entry.getName());
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<RemoteVersion> versions = plugin.state().versions(entry);
                    if (versions.isEmpty()) {
                        tellLater("msg.no-versions", "{plugin}", entry.getName());
                        return;
                    }
                    plugin.scheduler().runAtEntity(player, new Runnable() {
                        @Override
                        public void run() {
                            if (!player.isOnline()) return;
                            // This menu is passed as parent, so Back in the versions list returns
                            // here.
                            new VersionsMenu(plugin, player, entry, versions, ActionsMenu.this).open();
                        }
                    });
                } catch (Exception ex) {
                    // Any exception from the lookup becomes a versions-failed message carrying its
                    // text.
                    tellLater("msg.versions-failed",
                            "{plugin}", entry.getName(), "{error}", String.valueOf(ex.getMessage()));
                }
            }
        });
    }

    /**
     * Hops back to the player's entity scheduler to send a message; kv holds placeholder and value
     * pairs passed unchanged to send.
     */
    private void tellLater(final String key, final String... kv) {
        plugin.scheduler().runAtEntity(player, new Runnable() {
            @Override
            public void run() {
                if (player.isOnline()) plugin.lang().send(player, key, kv);
            }
        });
    }
}
