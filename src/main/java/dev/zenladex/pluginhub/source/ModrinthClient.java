/*
 * Talks to the Modrinth v2 API in two ways. search asks for plugin projects tagged with a
 * Bukkit-family loader and maps each hit to a catalog entry keyed by its slug. fetchVersions lists
 * that project's versions, keeps those built for a Bukkit-family loader that have a usable file
 * URL, and stops after 50. The loader sets decide which versions qualify and which category tags
 * count as real categories.
 */
package dev.zenladex.pluginhub.source;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zenladex.pluginhub.catalog.CatalogEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class ModrinthClient implements SourceClient, SearchSource {

    private static final String API = "https://api.modrinth.com/v2";
    private static final int LIMIT = 50;

    /**
     * Loader names, in lower case, that count as Bukkit-compatible when filtering versions.
     */
    private static final Set<String> BUKKIT_LOADERS = new HashSet<String>(Arrays.asList(
            "bukkit", "spigot", "paper", "purpur", "folia"));

    // Build-target loader rows, not real plugin categories; stripped from search results.
    private static final Set<String> NON_CATEGORY = new HashSet<String>(Arrays.asList(
            "bukkit", "spigot", "paper", "purpur", "folia",
            "sponge", "bungeecord", "velocity", "waterfall",
            "fabric", "forge", "quilt", "neoforge"));

    // facets: plugins with any Bukkit/Spigot-ecosystem loader tag.
    private static final String FACETS = "[[\"project_type:plugin\"],"
            + "[\"categories:bukkit\",\"categories:spigot\",\"categories:paper\","
            + "\"categories:purpur\",\"categories:folia\"]]";

    public String key() {
        return "modrinth";
    }

    public String name() {
        return "Modrinth";
    }

    public List<CatalogEntry> search(String query, int limit) throws IOException {
        // Search allows up to 100 results, unlike the 50-version cap used by fetchVersions; the
        // limit is clamped to between 1 and 100.
        int cap = Math.max(1, Math.min(limit, 100));
        String url = API + "/search?index=relevance&limit=" + cap
                + "&query=" + HttpUtil.urlEncode(query)
                + "&facets=" + HttpUtil.urlEncode(FACETS);
        JsonObject root = new JsonParser().parse(HttpUtil.getString(url)).getAsJsonObject();

        List<CatalogEntry> out = new ArrayList<CatalogEntry>();
        if (!root.has("hits") || !root.get("hits").isJsonArray()) {
            return out;
        }

        for (JsonElement e : root.getAsJsonArray("hits")) {
            JsonObject hit = e.getAsJsonObject();
            String slug = hit.has("slug") && !hit.get("slug").isJsonNull() ? hit.get("slug").getAsString() : null;
            if (slug == null || slug.isEmpty()) {
                continue;
            }
            String title = hit.has("title") && !hit.get("title").isJsonNull() ? hit.get("title").getAsString() : slug;
            String description = hit.has("description") && !hit.get("description").isJsonNull()
                    ? hit.get("description").getAsString() : "";
            long downloads = hit.has("downloads") && !hit.get("downloads").isJsonNull()
                    ? hit.get("downloads").getAsLong() : 0L;

            List<String> cats = new ArrayList<String>();
            if (hit.has("categories") && hit.get("categories").isJsonArray()) {
                for (JsonElement c : hit.getAsJsonArray("categories")) {
                    if (c.isJsonNull()) {
                        continue;
                    }
                    String cat = c.getAsString();
                    // Tags are compared in lower case but kept in their original form. Categories
                    // ["paper", "economy", "utility"] leave ["economy", "utility"], and "economy"
                    // becomes the primary category.
                    if (!NON_CATEGORY.contains(cat.toLowerCase(Locale.ROOT))) {
                        cats.add(cat);
                    }
                }
            }
            String primaryCat = cats.isEmpty() ? "" : cats.get(0);

            // The icon is chosen from the real categories plus the title.
            List<String> iconSignals = new ArrayList<String>(cats);
            iconSignals.add(title);

            out.add(new CatalogEntry.Builder()
                    .id("modrinth:" + slug.toLowerCase(Locale.ROOT))
                    .name(title)
                    .modrinth(slug)
                    .descEn(description)
                    .category(primaryCat)
                    .icon(SearchIcons.forCategories(iconSignals))
                    .match(Arrays.asList(title, slug))
                    .downloads(downloads)
                    .searchSource(name())
                    .build());
        }
        return out;
    }

    public boolean supports(CatalogEntry entry) {
        return entry.hasModrinth();
    }

    public List<RemoteVersion> fetchVersions(CatalogEntry entry) throws IOException {
        // The whole version list is fetched in one request; the 50-entry cap applies only to what
        // is kept.
        String url = API + "/project/" + entry.getModrinth() + "/version";
        JsonArray versions = new JsonParser().parse(HttpUtil.getString(url)).getAsJsonArray();

        List<RemoteVersion> out = new ArrayList<RemoteVersion>();
        for (JsonElement e : versions) {
            // The check runs before each version is examined, so the result never holds more than
            // LIMIT entries.
            if (out.size() >= LIMIT) {
                break;
            }
            JsonObject version = e.getAsJsonObject();
            if (!matchesBukkit(version.getAsJsonArray("loaders"))) {
                continue;
            }
            JsonArray files = version.getAsJsonArray("files");
            if (files == null || files.size() == 0) {
                continue;
            }
            // The files array is known to be non-empty here, so pickFile always has a fallback.
            JsonObject file = pickFile(files);
            if (!file.has("url") || file.get("url").isJsonNull()) {
                continue;
            }

            String downloadUrl = file.get("url").getAsString();
            String fileName = file.has("filename") && !file.get("filename").isJsonNull()
                    ? file.get("filename").getAsString() : null;
            List<String> gameVersions = new ArrayList<String>();
            JsonArray gv = version.getAsJsonArray("game_versions");
            if (gv != null) {
                for (JsonElement g : gv) {
                    gameVersions.add(g.getAsString());
                }
            }
            String published = version.has("date_published")
                    ? first10(version.get("date_published").getAsString()) : "";
            String versionNumber = version.has("version_number")
                    ? version.get("version_number").getAsString() : "?";

            out.add(new RemoteVersion(name(), versionNumber, downloadUrl, fileName,
                    gameVersions, published, false, null));
        }
        return out;
    }

    /**
     * Returns true when the loader list is missing or empty, or when any loader matches
     * BUKKIT_LOADERS case-insensitively.
     */
    private boolean matchesBukkit(JsonArray loaders) {
        if (loaders == null || loaders.size() == 0) {
            return true; // no loader info — be permissive
        }
        for (JsonElement l : loaders) {
            if (BUKKIT_LOADERS.contains(l.getAsString().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the first file flagged as primary and otherwise falls back to the first file in the
     * array.
     */
    private JsonObject pickFile(JsonArray files) {
        for (JsonElement f : files) {
            JsonObject file = f.getAsJsonObject();
            if (file.has("primary") && file.get("primary").getAsBoolean()) {
                return file;
            }
        }
        return files.get(0).getAsJsonObject();
    }

    private String first10(String date) {
        return date != null && date.length() >= 10 ? date.substring(0, 10) : "";
    }
}
