/*
 * Wires the plugin together on enable. It checks the server version, builds the scheduler,
 * language, catalog, source and service objects that other classes reach through the accessors,
 * and registers listeners and the pluginhub command. It then optionally starts update checks and
 * metrics. It also owns the openMenus map of each viewer's open menu, which reloadAll,
 * refreshMenu, refreshAllMenus and onDisable walk to close or re-render inventories through the
 * scheduler. openSearch runs a source search on a worker thread and returns to the player's thread
 * to show the results.
 */
package dev.zenladex.pluginhub;

import dev.zenladex.pluginhub.catalog.CatalogEntry;
import dev.zenladex.pluginhub.catalog.CatalogManager;
import dev.zenladex.pluginhub.command.PluginHubCommand;
import dev.zenladex.pluginhub.gui.AbstractMenu;
import dev.zenladex.pluginhub.gui.MenuListener;
import dev.zenladex.pluginhub.gui.SearchResultsMenu;
import dev.zenladex.pluginhub.service.ChatInputService;
import dev.zenladex.pluginhub.service.DownloadService;
import dev.zenladex.pluginhub.service.PluginStateService;
import dev.zenladex.pluginhub.service.UpdateCheckService;
import dev.zenladex.pluginhub.source.SourceRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point.
 *
 * <p>Requires Minecraft 1.12.2 or newer. The Folia-specific scheduler classes are
 * only loaded on Folia (see {@link SchedulerAdapter}); everything else uses the
 * Bukkit API.
 */
public final class PluginHub extends JavaPlugin {

    private ServerEnvironment environment;
    private SchedulerAdapter scheduler;
    private Lang lang;
    private CatalogManager catalog;
    private SourceRouter sources;
    private PluginStateService state;
    private DownloadService downloads;
    private UpdateCheckService updates;
    private ChatInputService chatInput;

    /** Viewer -> the menu they currently have open, for live refresh. */
    private final Map<UUID, AbstractMenu> openMenus = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        environment = new ServerEnvironment();

        // Version gate: refuse to run on anything below Minecraft 1.12.2.
        if (!environment.isAtLeast(1, 12, 2)) {
            // This branch runs before lang exists, so printUnsupported uses hard-coded text rather
            // than language keys.
            printUnsupported();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // The default config must be on disk before Lang and the services are built, since
        // Lang.reload reads the language setting from it.
        saveDefaultConfig();

        // The scheduler is created first with the Folia flag; openSearch and the refresh methods
        // rely on it for every thread hop.
        scheduler = new SchedulerAdapter(this, environment.isFolia());
        lang = new Lang(this);
        catalog = new CatalogManager(this);
        sources = new SourceRouter(this);
        state = new PluginStateService(this);
        downloads = new DownloadService(this);
        updates = new UpdateCheckService(this);
        chatInput = new ChatInputService(this);

        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(updates, this);
        getServer().getPluginManager().registerEvents(chatInput, this);

        PluginHubCommand executor = new PluginHubCommand(this);
        PluginCommand command = getCommand("pluginhub");
        // getCommand returns null when pluginhub is not declared for this plugin, in which case
        // the command simply gets no executor.
        if (command != null) {
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }

        // The banner reports catalog.size(), so it must run after the catalog is constructed.
        printBanner();

        if (getConfig().getBoolean("check-updates", true)) {
            updates.startupCheck();
        }

        // Usage statistics via bStats. Set metrics: false to opt out.
        setupMetrics();
    }

    /**
     * Starts bStats. Never breaks the plugin.
     */
    private void setupMetrics() {
        // Turning metrics off in config skips bStats entirely.
        if (!getConfig().getBoolean("metrics", true)) return;
        try {
            Metrics metrics = new Metrics(this, 31963);
            metrics.addCustomChart(new SimplePie(
                    "platform", () -> environment.getPlatformName()));
            metrics.addCustomChart(new SimplePie(
                    "language", () -> langCode()));
            metrics.addCustomChart(new SimplePie(
                    "search_enabled",
                    () -> getConfig().getBoolean("search.enabled", true) ? "enabled" : "disabled"));
            metrics.addCustomChart(new SimplePie(
                    "featured_catalog",
                    () -> getConfig().getBoolean("featured-catalog", true) ? "enabled" : "disabled"));
        } catch (Throwable t) {
            // Any Throwable from bStats is logged at FINE level only, so a setup failure never
            // stops the plugin.
            getLogger().fine("bStats metrics could not start: " + t.getMessage());
        }
    }

    @Override
    public void onDisable() {
        // Close any open menus so inventories are not left dangling.
        for (UUID id : new ArrayList<>(openMenus.keySet())) {
            Player player = getServer().getPlayer(id);
            if (player != null) {
                // An error from closing one player's inventory is swallowed so the remaining
                // players still get closed during shutdown.
                try { player.closeInventory(); } catch (Throwable ignored) { }
            }
        }
        openMenus.clear();
    }

    /** Reloads config, language and catalog, then closes open menus. */
    public void reloadAll() {
        // Config is reloaded first because lang.reload reads the language setting from it.
        reloadConfig();
        lang.reload();
        catalog.reload();
        state.invalidate();
        for (UUID id : new ArrayList<>(openMenus.keySet())) {
            Player player = getServer().getPlayer(id);
            if (player != null) {
                // Closing is handed to the scheduler for that player, which on Folia runs on the
                // thread owning the entity and on classic servers on the next main-thread tick.
                scheduler.runAtEntity(player, new Runnable() {
                    @Override public void run() { player.closeInventory(); }
                });
            }
        }
    }

    /** Re-renders the menu a single player has open. */
    public void refreshMenu(Player player) {
        // The menu is looked up now, so the scheduled render draws the menu that was open at call
        // time, even if the player switches before the task runs.
        final AbstractMenu menu = openMenus.get(player.getUniqueId());
        if (menu != null) {
            scheduler.runAtEntity(player, new Runnable() {
                @Override public void run() { menu.render(); }
            });
        }
    }

    /** Re-renders every open menu. */
    public void refreshAllMenus() {
        // ConcurrentHashMap iteration tolerates concurrent changes, so no copy is taken here;
        // offline viewers are skipped.
        for (Map.Entry<UUID, AbstractMenu> entry : openMenus.entrySet()) {
            final Player player = getServer().getPlayer(entry.getKey());
            final AbstractMenu menu = entry.getValue();
            if (player != null) {
                scheduler.runAtEntity(player, new Runnable() {
                    @Override public void run() { menu.render(); }
                });
            }
        }
    }

    private void printUnsupported() {
        ConsoleCommandSender console = getServer().getConsoleSender();
        String detected = Bukkit.getBukkitVersion();
        console.sendMessage(ChatColor.RED + "==============================================================");
        console.sendMessage(ChatColor.RED + " OrjusPluginHub: версия сервера не поддерживается!");
        console.sendMessage(ChatColor.RED + " OrjusPluginHub: unsupported server version!");
        console.sendMessage(ChatColor.RED + "   Detected: " + ChatColor.WHITE + detected);
        console.sendMessage(ChatColor.RED + "   Required: " + ChatColor.WHITE + "1.12.2+");
        console.sendMessage(ChatColor.RED + " The plugin will now disable itself.");
        console.sendMessage(ChatColor.RED + "==============================================================");
    }

    private void printBanner() {
        ConsoleCommandSender console = getServer().getConsoleSender();
        List<String> banner = lang.lore("console.enabled",
                "{version}", getDescription().getVersion(),
                "{platform}", environment.getPlatformName(),
                "{mc}", environment.getMcVersion(),
                "{count}", String.valueOf(catalog.size()));
        for (String line : banner) console.sendMessage(line);
    }

    public String langCode() {
        // Parsed the same way as in Lang.reload, so the metrics chart reports the configured code
        // even when no file exists for it and ru text is shown.
        return getConfig().getString("language", "ru").toLowerCase(Locale.ROOT).trim();
    }

    // Accessors
    public ServerEnvironment environment() { return environment; }
    public SchedulerAdapter scheduler() { return scheduler; }
    public Lang lang() { return lang; }
    public CatalogManager catalog() { return catalog; }
    public SourceRouter sources() { return sources; }
    public PluginStateService state() { return state; }
    public DownloadService downloads() { return downloads; }
    public UpdateCheckService updates() { return updates; }
    public ChatInputService chatInput() { return chatInput; }

    /**
     * Searches the sources for {@code rawQuery} on a worker thread and, back on the
     * player's thread, opens the result menu. Reports the outcome to the player.
     */
    public void openSearch(final Player player, String rawQuery) {
        // Null becomes an empty query, which then fails the length check.
        final String q = rawQuery == null ? "" : rawQuery.trim();
        // The minimum is clamped to at least 1: a configured 0 becomes 1, and with the default 2 a
        // query of "a" is rejected while "ab" proceeds.
        int min = Math.max(1, getConfig().getInt("search.min-query", 2));
        if (q.length() < min) {
            lang.send(player, "search.too-short", "{min}", String.valueOf(min));
            return;
        }
        lang.send(player, "search.searching", "{query}", q);
        // The search runs off the server thread because it queries the search sources; the
        // finished result list is then handed back to the player's thread.
        scheduler.runAsync(new Runnable() {
            @Override
            public void run() {
                final List<CatalogEntry> results = sources.search(q);
                scheduler.runAtEntity(player, new Runnable() {
                    @Override
                    public void run() {
                        // The player may have logged out during the search, so nothing is sent or
                        // opened then.
                        if (!player.isOnline()) return;
                        if (results.isEmpty()) {
                            lang.send(player, "search.no-results", "{query}", q);
                            return;
                        }
                        lang.send(player, "search.found", "{count}", String.valueOf(results.size()));
                        // Opening the menu here, on the player's scheduled thread, keeps inventory
                        // work off the worker thread.
                        new SearchResultsMenu(PluginHub.this, player, q, results).open();
                    }
                });
            }
        });
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect what the refresh and
     * close loops see.
     */
    public Map<UUID, AbstractMenu> openMenus() { return openMenus; }
}
