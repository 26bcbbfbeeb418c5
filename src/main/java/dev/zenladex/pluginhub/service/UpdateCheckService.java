/*
 * Reports which installed catalog plug-ins have a newer version than the one loaded. A check
 * clears the cached latest versions and has the state service refetch them off the main thread. It
 * then reports on the sender's own thread: one line per update, or a single none-found message,
 * followed by a redraw of every open menu. The start-up check runs the same path for the console
 * after a delay. The join notice only counts what is already cached and fetches nothing.
 */
package dev.zenladex.pluginhub.service;

import dev.zenladex.pluginhub.PluginHub;
import dev.zenladex.pluginhub.catalog.CatalogEntry;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

/** Checks the installed catalog plug-ins for updates: on demand, after start-up, and for admins joining. */
public final class UpdateCheckService implements Listener {

    /** One second: the check waits until the server has finished starting. */
    private static final long STARTUP_DELAY_TICKS = 20L;

    private final PluginHub plugin;

    public UpdateCheckService(PluginHub plugin) {
        this.plugin = plugin;
    }

    /** Refetches every latest version, then tells the sender each update found. */
    public void check(final CommandSender sender) {
        plugin.lang().send(sender, "msg.check-start");
        // Cleared first, so an entry whose fetch fails this time drops out of the report instead
        // of being judged by an older answer.
        plugin.state().invalidate();
        plugin.state().prefetchAll(new Runnable() {
            @Override
            public void run() {
                // The prefetch calls back on its background thread, so the report is wrapped to be
                // handed to the sender's thread below.
                Runnable report = new Runnable() {
                    @Override
                    public void run() {
                        report(sender);
                        plugin.refreshAllMenus();
                    }
                };
                // A player is told on their own thread, the console on the global one.
                if (sender instanceof Player) plugin.scheduler().runAtEntity((Player) sender, report);
                else plugin.scheduler().runGlobal(report);
            }
        });
    }

    private void report(CommandSender sender) {
        int found = 0;
        for (CatalogEntry entry : plugin.catalog().all()) {
            Plugin installed = plugin.state().findInstalled(entry);
            // updateAvailable is false for a null plug-in or a missing cached version, so both are
            // non-null in the lines below.
            if (!plugin.state().updateAvailable(entry, installed)) continue;
            found++;
            plugin.lang().send(sender, "msg.update-line", "{plugin}", entry.getName(),
                    "{old}", installed.getDescription().getVersion(),
                    "{new}", plugin.state().cachedLatest(entry.getId()).version);
        }
        if (found == 0) plugin.lang().send(sender, "msg.check-none");
    }

    public void startupCheck() {
        plugin.scheduler().runGlobalDelayed(new Runnable() {
            @Override
            public void run() {
                check(plugin.getServer().getConsoleSender());
            }
        }, STARTUP_DELAY_TICKS);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getConfig().getBoolean("notify-admins", true) || !player.hasPermission("pluginhub.admin")) return;
        // Reads only the cache: before any check has finished it is empty and the count is 0.
        int updates = plugin.state().updatesCount();
        if (updates > 0) plugin.lang().send(player, "msg.join-updates", "{count}", String.valueOf(updates));
    }
}
