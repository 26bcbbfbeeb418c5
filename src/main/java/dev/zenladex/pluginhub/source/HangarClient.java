/*
 * Talks to the Hangar REST API for two jobs: search turns a project query into catalog entries
 * keyed by the project slug, and fetchVersions turns that slug back into versions that have a
 * Paper download. Both parse a JSON object whose "result" array holds the items and return an
 * empty list when that array is absent. Every optional field is checked for presence and JSON
 * null, so missing data falls back to defaults instead of throwing.
 */
package dev.zenladex.pluginhub.source;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zenladex.pluginhub.catalog.CatalogEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * PaperMC Hangar client: searches projects and resolves versions of a {@link CatalogEntry}.
 */
public final class HangarClient implements SourceClient, SearchSource {

    private static final String API = "https://hangar.papermc.io/api/v1";
    /**
     * Caps both the search page size and the number of versions requested per project.
     */
    private static final int LIMIT = 25;

    @Override
    public String key() {
        return "hangar";
    }

    @Override
    public String name() {
        return "Hangar";
    }

    @Override
    public boolean supports(CatalogEntry entry) {
        return entry.hasHangar();
    }

    @Override
    public List<CatalogEntry> search(String query, int limit) throws IOException {
        // The requested limit is clamped to between 1 and 25, so 0 becomes 1 and 100 becomes 25.
        int cap = Math.max(1, Math.min(limit, LIMIT));
        String url = API + "/projects?limit=" + cap + "&offset=0&q=" + HttpUtil.urlEncode(query);
        JsonObject root = new JsonParser().parse(HttpUtil.getString(url)).getAsJsonObject();

        List<CatalogEntry> out = new ArrayList<CatalogEntry>();
        if (!root.has("result") || !root.get("result").isJsonArray()) {
            return out;
        }

        for (JsonElement e : root.getAsJsonArray("result")) {
            JsonObject project = e.getAsJsonObject();
            String slug = null;
            if (project.has("namespace") && project.get("namespace").isJsonObject()) {
                JsonObject namespace = project.getAsJsonObject("namespace");
                if (namespace.has("slug") && !namespace.get("slug").isJsonNull()) {
                    slug = namespace.get("slug").getAsString();
                }
            }
            // A project is dropped only when both the namespace slug and the name are missing or
            // empty.
            if (slug == null || slug.isEmpty()) {
                // Fall back to the project name when no namespace slug is given.
                if (project.has("name") && !project.get("name").isJsonNull()) {
                    slug = project.get("name").getAsString();
                }
                if (slug == null || slug.isEmpty()) {
                    continue;
                }
            }
            String title = project.has("name") && !project.get("name").isJsonNull()
                    ? project.get("name").getAsString() : slug;
            String description = project.has("description") && !project.get("description").isJsonNull()
                    ? project.get("description").getAsString() : "";
            String category = project.has("category") && !project.get("category").isJsonNull()
                    ? project.get("category").getAsString() : "";
            long downloads = 0L;
            if (project.has("stats") && project.get("stats").isJsonObject()) {
                JsonObject stats = project.getAsJsonObject("stats");
                if (stats.has("downloads") && !stats.get("downloads").isJsonNull()) {
                    downloads = stats.get("downloads").getAsLong();
                }
            }

            // The id is the lower-cased slug with a "hangar:" prefix, while hangar() keeps the
            // slug's original case for later version lookups. The displayed category turns
            // underscores into spaces, so "admin_tools" becomes "admin tools", but the icon lookup
            // receives the raw category together with the title.
            out.add(new CatalogEntry.Builder()
                    .id("hangar:" + slug.toLowerCase(Locale.ROOT))
                    .name(title)
                    .hangar(slug)
                    .descEn(description)
                    .category(category.replace('_', ' '))
                    .icon(SearchIcons.forCategories(Arrays.asList(category, title)))
                    .match(Arrays.asList(title, slug))
                    .downloads(downloads)
                    .searchSource(name())
                    .build());
        }
        return out;
    }

    @Override
    public List<RemoteVersion> fetchVersions(CatalogEntry entry) throws IOException {
        String slug = entry.getHangar();
        // No request is made for an entry without a slug.
        if (slug == null || slug.isEmpty()) {
            return new ArrayList<RemoteVersion>();
        }
        String encoded = HttpUtil.urlEncode(slug);
        String projectUrl = API + "/projects/" + encoded;
        // Only the first 25 versions are read, so older versions are not listed.
        String url = projectUrl + "/versions?limit=" + LIMIT + "&offset=0";
        JsonObject root = new JsonParser().parse(HttpUtil.getString(url)).getAsJsonObject();

        List<RemoteVersion> out = new ArrayList<RemoteVersion>();
        if (!root.has("result") || !root.get("result").isJsonArray()) {
            return out;
        }

        for (JsonElement e : root.getAsJsonArray("result")) {
            JsonObject version = e.getAsJsonObject();
            String versionName = version.has("name") && !version.get("name").isJsonNull()
                    ? version.get("name").getAsString() : "?";

            // Minecraft versions declared for the PAPER platform.
            List<String> gameVersions = new ArrayList<String>();
            if (version.has("platformDependencies") && version.get("platformDependencies").isJsonObject()) {
                JsonObject deps = version.getAsJsonObject("platformDependencies");
                if (deps.has("PAPER") && deps.get("PAPER").isJsonArray()) {
                    for (JsonElement g : deps.getAsJsonArray("PAPER")) {
                        if (!g.isJsonNull()) {
                            gameVersions.add(g.getAsString());
                        }
                    }
                }
            }

            JsonObject paper = null;
            if (version.has("downloads") && version.get("downloads").isJsonObject()) {
                JsonObject downloads = version.getAsJsonObject("downloads");
                if (downloads.has("PAPER") && downloads.get("PAPER").isJsonObject()) {
                    paper = downloads.getAsJsonObject("PAPER");
                }
            }
            if (paper == null) {
                // No Paper download for this version.
                continue;
            }

            String published = "";
            if (version.has("createdAt") && !version.get("createdAt").isJsonNull()) {
                String date = version.get("createdAt").getAsString();
                // Keeps the yyyy-MM-dd part of the timestamp; a shorter string is kept whole.
                published = date.length() >= 10 ? date.substring(0, 10) : date;
            }

            // An external link wins over any direct download URL: such versions are marked
            // external and carry a null download URL.
            String externalUrl = paper.has("externalUrl") && !paper.get("externalUrl").isJsonNull()
                    ? paper.get("externalUrl").getAsString() : null;
            String fileName = null;
            if (paper.has("fileInfo") && paper.get("fileInfo").isJsonObject()) {
                JsonObject fileInfo = paper.getAsJsonObject("fileInfo");
                if (fileInfo.has("name") && !fileInfo.get("name").isJsonNull()) {
                    fileName = fileInfo.get("name").getAsString();
                }
            }

            if (externalUrl != null && !externalUrl.isEmpty()) {
                // Hosted off-Hangar: listed but not auto-downloadable.
                out.add(new RemoteVersion(name(), versionName, null, fileName, gameVersions, published, true, externalUrl));
                continue;
            }

            String downloadUrl = null;
            if (paper.has("downloadUrl") && !paper.get("downloadUrl").isJsonNull()) {
                downloadUrl = paper.get("downloadUrl").getAsString();
            }
            // When Hangar gives no download URL, one is built from the encoded slug and version
            // name, so version "1.0 beta" of project "MyPlugin" maps to
            // /projects/MyPlugin/versions/1.0%20beta/PAPER/download.
            if (downloadUrl == null || downloadUrl.isEmpty()) {
                downloadUrl = projectUrl + "/versions/" + HttpUtil.urlEncode(versionName) + "/PAPER/download";
            }
            out.add(new RemoteVersion(name(), versionName, downloadUrl, fileName, gameVersions, published, false, null));
        }
        return out;
    }
}
