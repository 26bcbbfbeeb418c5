package dev.zenladex.pluginhub.service;

import dev.zenladex.pluginhub.PluginHub;
import dev.zenladex.pluginhub.catalog.CatalogEntry;
import dev.zenladex.pluginhub.source.HttpUtil;
import dev.zenladex.pluginhub.source.RemoteVersion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;

/**
 * Downloads a catalog entry's jar and installs it: a new plug-in is loaded at once (dynamic-load) or
 * waits for a restart; an installed one is replaced through the server's update folder.
 */
public final class DownloadService {

    private final PluginHub plugin;

    public DownloadService(PluginHub plugin) {
        this.plugin = plugin;
    }

    /**
     * Installs {@code version}, or the latest one when it is null. Without {@code force}, a plug-in whose
     * download already waits for a restart is left alone.
     */
    public void install(final Player player, final CatalogEntry entry, final RemoteVersion version, final boolean force) {
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    download(player, entry, version, force);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Download of " + entry.getId() + " failed", e);
                    end(player, "msg.download-failed", "{plugin}", entry.getName(), "{error}", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void download(final Player player, final CatalogEntry entry, RemoteVersion version, boolean force)
            throws IOException {
        final RemoteVersion chosen = version != null ? version : plugin.sources().fetchLatest(entry);
        if (chosen.external) {
            tell(player, "msg.external-only", "{plugin}", entry.getName(),
                    "{url}", chosen.externalUrl != null ? chosen.externalUrl : "");
            return;
        }
        if (!force && plugin.state().isPending(entry.getId())) {
            tell(player, "msg.pending-restart", "{plugin}", entry.getName());
            return;
        }
        Plugin installed = plugin.state().findInstalled(entry);
        tell(player, "msg.download-start", "{plugin}", entry.getName(), "{version}", chosen.version);

        File plugins = plugin.getDataFolder().getParentFile();
        // Not a .jar, so a download cut short is never loaded at the next start.
        File part = new File(plugins, "pluginhub-" + entry.getId().replace(':', '-') + ".part");
        HttpUtil.Download result;
        try {
            result = HttpUtil.downloadToFile(chosen.downloadUrl, part);
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        String name = bareName(chosen.fileName, result.fileName, entry.getName() + "-" + chosen.version + ".jar");

        if (installed != null) {
            // The server swaps the update folder's jars in at its next start, matched by file name.
            File jar = jarOf(installed, plugins);
            File update = Bukkit.getUpdateFolderFile();
            update.mkdirs();
            move(part, new File(update, jar != null ? jar.getName() : name));
            waitForRestart(player, entry, chosen, "msg.update-restart");
            return;
        }
        final File target = new File(plugins, name);
        move(part, target);
        if (!plugin.getConfig().getBoolean("dynamic-load", true)) {
            waitForRestart(player, entry, chosen, "msg.installed-restart");
            return;
        }
        // Loading and enabling belong on the server thread, not on this download thread.
        plugin.scheduler().runGlobal(new Runnable() {
            @Override
            public void run() {
                try {
                    Plugin loaded = Bukkit.getPluginManager().loadPlugin(target);
                    loaded.onLoad();
                    Bukkit.getPluginManager().enablePlugin(loaded);
                    // Bukkit logs a failed enable instead of throwing it, so the state is read back.
                    if (!loaded.isEnabled()) throw new IllegalStateException(loaded.getName() + " stayed disabled");
                    end(player, "msg.installed-enabled", "{plugin}", entry.getName(), "{version}", chosen.version);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Could not load " + target.getName() + " now", e);
                    waitForRestart(player, entry, chosen, "msg.installed-restart");
                }
            }
        });
    }

    private void waitForRestart(Player player, CatalogEntry entry, RemoteVersion version, String key) {
        plugin.state().markPending(entry.getId());
        end(player, key, "{plugin}", entry.getName(), "{version}", version.version);
    }

    /** The jar in the plugins folder whose plugin.yml names the installed plug-in, or null. */
    private File jarOf(Plugin installed, File folder) {
        File[] jars = folder.listFiles();
        if (jars == null) return null;
        for (File jar : jars) {
            if (!jar.getName().toLowerCase(Locale.ROOT).endsWith(".jar")) continue;
            try {
                if (plugin.getPluginLoader().getPluginDescription(jar).getName().equals(installed.getName())) return jar;
            } catch (InvalidDescriptionException ignored) {
                // Not a plug-in jar.
            }
        }
        return null;
    }

    /** The first usable name, cut down to a bare file name so that no path can leave the folder. */
    private static String bareName(String... names) {
        for (String name : names) {
            if (name == null) continue;
            String bare = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
            if (!bare.isEmpty() && !bare.equals(".") && !bare.equals("..")) return bare;
        }
        return null;
    }

    private static void move(File from, File to) throws IOException {
        Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Tells the player how the download ended, then redraws the open menus. */
    private void end(Player player, String key, String... kv) {
        tell(player, key, kv);
        plugin.refreshAllMenus();
    }

    private void tell(final Player player, final String key, final String... kv) {
        plugin.scheduler().runAtEntity(player, new Runnable() {
            @Override
            public void run() {
                if (player.isOnline()) plugin.lang().send(player, key, kv);
            }
        });
    }
}
