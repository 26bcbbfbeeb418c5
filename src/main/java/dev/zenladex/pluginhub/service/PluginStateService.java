package dev.zenladex.pluginhub.service;

import dev.zenladex.pluginhub.PluginHub;
import dev.zenladex.pluginhub.catalog.CatalogEntry;
import dev.zenladex.pluginhub.source.RemoteVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * What the menus show of each catalog entry: the loaded plug-in, a download waiting for a restart,
 * and the latest version fetched from the sources.
 */
public final class PluginStateService {

    private static final Pattern NUMBER = Pattern.compile("\\d{1,18}");

    private final PluginHub plugin;
    /** Entry id -> latest version; filled by prefetchAll, emptied by invalidate. */
    private final Map<String, RemoteVersion> latest = new ConcurrentHashMap<>();
    /** Entry ids whose download waits for a restart. Only memory: the restart applies them. */
    private final Set<String> pending = ConcurrentHashMap.newKeySet();

    public PluginStateService(PluginHub plugin) {
        this.plugin = plugin;
    }

    /** The loaded plug-in, enabled or not, that one of the entry's match names names; else null. */
    public Plugin findInstalled(CatalogEntry entry) {
        Set<String> names = new HashSet<>();
        for (String match : entry.getMatch()) names.add(plainName(match));
        for (Plugin loaded : Bukkit.getPluginManager().getPlugins()) {
            if (names.contains(plainName(loaded.getName()))) return loaded;
        }
        return null;
    }

    /** "World Edit", "world-edit" and "World_Edit" all name WorldEdit. */
    private static String plainName(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[\\s_-]", "");
    }

    public boolean isPending(String id) {
        return pending.contains(id);
    }

    public void markPending(String id) {
        pending.add(id);
    }

    public RemoteVersion cachedLatest(String id) {
        return latest.get(id);
    }

    /** True when the entry is installed and the cached latest version is newer than the installed one. */
    public boolean updateAvailable(CatalogEntry entry, Plugin installed) {
        if (installed == null) return false;
        RemoteVersion remote = latest.get(entry.getId());
        return remote != null && isNewer(remote.version, installed.getDescription().getVersion());
    }

    /** Equal once trimmed, ignoring case and a leading v: "v1.2" is "1.2". */
    public boolean sameVersion(String a, String b) {
        return plainVersion(a).equals(plainVersion(b));
    }

    private static String plainVersion(String version) {
        String v = version == null ? "" : version.trim().toLowerCase(Locale.ROOT);
        return v.startsWith("v") ? v.substring(1) : v;
    }

    /** Numeric parts compared in order, so 1.10 is newer than 1.9; without digits any difference counts. */
    private boolean isNewer(String remote, String installed) {
        if (sameVersion(remote, installed)) return false;
        List<Long> a = numbers(remote);
        List<Long> b = numbers(installed);
        if (a.isEmpty() || b.isEmpty()) return true;
        for (int i = 0; i < Math.max(a.size(), b.size()); i++) {
            long x = i < a.size() ? a.get(i) : 0;
            long y = i < b.size() ? b.get(i) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static List<Long> numbers(String version) {
        List<Long> out = new ArrayList<>();
        Matcher m = NUMBER.matcher(version == null ? "" : version);
        while (m.find()) out.add(Long.parseLong(m.group()));
        return out;
    }

    /** Installed catalog entries with an update available. */
    public int updatesCount() {
        int count = 0;
        for (CatalogEntry entry : plugin.catalog().all()) {
            if (updateAvailable(entry, findInstalled(entry))) count++;
        }
        return count;
    }

    public List<RemoteVersion> versions(CatalogEntry entry) throws IOException {
        return plugin.sources().fetchVersions(entry);
    }

    /** Fetches the latest version of every catalog entry off the main thread, then runs done there too. */
    public void prefetchAll(final Runnable done) {
        // Copied first: a reload may change the catalog while the sources are asked.
        final List<CatalogEntry> entries = new ArrayList<>(plugin.catalog().all());
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                for (CatalogEntry entry : entries) {
                    try {
                        latest.put(entry.getId(), plugin.sources().fetchLatest(entry));
                    } catch (Exception e) {
                        plugin.getLogger().fine("Latest version of " + entry.getId() + " failed: " + e.getMessage());
                    }
                }
                done.run();
            }
        });
    }

    public void invalidate() {
        latest.clear();
    }
}
