package dev.zenladex.pluginhub.source;

import dev.zenladex.pluginhub.PluginHub;
import dev.zenladex.pluginhub.catalog.CatalogEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Resolves versions by consulting sources in the configured order and aggregates search results
 * across all enabled search sources.
 */
public final class SourceRouter {

    private final PluginHub plugin;
    private final Map<String, SourceClient> byName = new LinkedHashMap<>();
    /** Searchable platforms, keyed by their config key ("modrinth", "hangar", "spigot"). */
    private final Map<String, SearchSource> searchByKey = new LinkedHashMap<>();

    public SourceRouter(PluginHub plugin) {
        this.plugin = plugin;
        // One instance per platform is shared by both maps, so each platform has one client for
        // versions and search.
        ModrinthClient modrinth = new ModrinthClient();
        HangarClient hangar = new HangarClient();
        SpigetClient spiget = new SpigetClient();
        // Downloadable/version sources (used by `fetchVersions`).
        byName.put("modrinth", modrinth);
        byName.put("hangar", hangar);
        byName.put("github", new GitHubClient());
        byName.put("spigot", spiget);
        // GeyserMC is downloadable but not searchable.
        byName.put("geysermc", new GeyserApiClient());
        // Only searchable platforms are candidates for `search`.
        searchByKey.put("modrinth", modrinth);
        searchByKey.put("hangar", hangar);
        searchByKey.put("spigot", spiget);
    }

    /** Sources ordered per config {@code sources-order}; unknown names are ignored. */
    private List<SourceClient> ordered() {
        List<SourceClient> out = new ArrayList<>();
        List<String> order = plugin.getConfig().getStringList("sources-order");
        if (order != null) {
            for (String n : order) {
                // Config names are lowercased and trimmed, so " Modrinth" matches. A name listed
                // twice is added only once.
                SourceClient s = byName.get(n.toLowerCase(Locale.ROOT).trim());
                if (s != null && !out.contains(s)) out.add(s);
            }
        }
        // Append any registered source missing from the configured order, so it stays reachable.
        for (SourceClient s : byName.values()) {
            // The unlisted rest is appended in registration order. With sources-order [hangar],
            // the result is hangar, modrinth, github, spigot, geysermc.
            if (!out.contains(s)) out.add(s);
        }
        return out;
    }

    /**
     * Fetches versions from the first configured+supporting source that returns a non-empty,
     * non-errored list. Falls through to the next source only on failure or an empty result.
     */
    public List<RemoteVersion> fetchVersions(CatalogEntry entry) throws IOException {
        IOException lastError = null;
        for (SourceClient source : ordered()) {
            if (!source.supports(entry)) continue;
            try {
                List<RemoteVersion> versions = source.fetchVersions(entry);
                // An empty list falls through without setting lastError. If every supporting
                // source returns empty, the "no download sources" message is thrown.
                if (!versions.isEmpty()) {
                    return versions;
                }
            } catch (IOException e) {
                lastError = e;
                plugin.getLogger().fine("Source " + source.name() + " failed for "
                        + entry.getId() + ": " + e.getMessage());
            } catch (RuntimeException e) {
                // Defensive: a malformed/odd payload from one source must never abort the
                // remaining sources.
                lastError = new IOException(source.name() + ": " + e.getMessage());
                plugin.getLogger().fine("Source " + source.name() + " errored for "
                        + entry.getId() + ": " + e.getMessage());
            }
        }
        // Only the last failure is rethrown; earlier ones appear only in fine-level logs.
        if (lastError != null) throw lastError;
        throw new IOException("no download sources configured for " + entry.getId());
    }

    /**
     * The most recent version compatible with this server: the first {@linkplain
     * RemoteVersion#supports(String) compatible} one in {@link #fetchVersions} order (newest
     * first), or the first version if none is compatible with the server version.
     */
    public RemoteVersion fetchLatest(CatalogEntry entry) throws IOException {
        List<RemoteVersion> versions = fetchVersions(entry);
        String mc = plugin.environment().getMcVersion();
        for (RemoteVersion v : versions) {
            if (v.supports(mc)) return v;
        }
        // fetchVersions throws rather than return an empty list, so index 0 always exists here.
        return versions.get(0);
    }

    // ---------------------------------------------------------------------
    // Aggregated plugin search
    // ---------------------------------------------------------------------

    /** Stable keys of the searchable platforms the router knows about (enabled or not). */
    public List<String> searchSourceKeys() {
        return new ArrayList<>(searchByKey.keySet());
    }

    /** Human-readable name for a search-source config key, or the key itself if unknown. */
    public String searchSourceName(String key) {
        SearchSource s = searchByKey.get(key);
        return s != null ? s.name() : key;
    }

    /**
     * The enabled search sources, in {@code search.sources} config order. Unknown keys are
     * ignored. If the configured list resolves to NO source, every registered source is used as
     * a safety fallback (a misconfigured/empty list must never silently kill search).
     */
    public List<String> enabledSearchSources() {
        List<String> out = new ArrayList<>();
        List<String> configured = plugin.getConfig().getStringList("search.sources");
        if (configured != null && !configured.isEmpty()) {
            for (String n : configured) {
                String key = n.toLowerCase(Locale.ROOT).trim();
                if (searchByKey.containsKey(key) && !out.contains(key)) out.add(key);
            }
        }
        // Covers a missing or empty list and a list made only of unknown keys.
        if (out.isEmpty()) out.addAll(searchByKey.keySet());
        return out;
    }

    /** True if the given search-source key is enabled in {@code search.sources}. */
    public boolean isSearchSourceEnabled(String key) {
        // Normalised like config entries; the enabled list is rebuilt from config on every call.
        return enabledSearchSources().contains(key.toLowerCase(Locale.ROOT).trim());
    }

    /**
     * Searches the enabled search sources one after another, in {@link #enabledSearchSources()}
     * order, until {@code search.limit} results are collected. A source that errors is skipped
     * (never aborts the rest). Results are de-duplicated by normalised name.
     */
    public List<CatalogEntry> search(String query) {
        // The floor of 1 means a zero or negative search.limit still returns up to one result. The
        // default is 45.
        int limit = Math.max(1, plugin.getConfig().getInt("search.limit", 45));
        List<CatalogEntry> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (String key : enabledSearchSources()) {
            // Sources earlier in the order fill the list first, and later ones are not queried
            // once it is full.
            if (out.size() >= limit) break;
            SearchSource src = searchByKey.get(key);
            if (src == null) continue;
            try {
                // Each source is asked for the full limit because some of its hits may be dropped
                // as duplicates.
                for (CatalogEntry entry : src.search(query, limit)) {
                    if (out.size() >= limit) break;
                    String k = entry.getName() == null ? "" : entry.getName().toLowerCase(Locale.ROOT).trim();
                    // The first source to return a name keeps it. Modrinth "LuckPerms" and Spigot
                    // "luckperms " become one entry. Entries with a null or blank name are never
                    // de-duplicated.
                    if (!k.isEmpty() && !seen.add(k)) continue;
                    out.add(entry);
                }
            } catch (IOException e) {
                plugin.getLogger().fine("Search source " + src.name() + " failed: " + e.getMessage());
            } catch (RuntimeException e) {
                plugin.getLogger().fine("Search source " + src.name() + " errored: " + e.getMessage());
            }
        }
        return out;
    }

    /** All known downloadable source keys, regardless of enablement. */
    public List<String> allSourceKeys() {
        // Hard-coded, separate from byName; keep both in step when a source is added.
        return new ArrayList<>(Arrays.asList("modrinth", "hangar", "github", "spigot", "geysermc"));
    }
}
