package dev.zenladex.pluginhub.source;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zenladex.pluginhub.catalog.CatalogEntry;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Spiget adapter. Spiget is a read-mostly proxy over SpigotMC resources. It supports
 * full-text {@link #search} so plugins that live only on SpigotMC can be found, and resolves
 * id {@code "spigot:<resourceId>"} to that resource's version list via the Spiget API.
 */
public final class SpigetClient implements SourceClient, SearchSource {

    private static final String API = "https://api.spiget.org/v2";

    @Override public String key() { return "spigot"; }
    @Override public String name() { return "SpigotMC"; }

    /**
     * Full-text search across SpigotMC resources via Spiget. Queries
     * {@code /v2/search/resources/{q}?field=name} sorted by downloads (descending), drops
     * premium/external resources (not publicly downloadable), de-formats the §-colour-coded
     * names/taglines, and maps each to a {@code spigot:<id>} {@link CatalogEntry}.
     *
     * @param query free-text terms
     * @param limit maximum entries to return (capped at 50)
     * @return matching entries in downloads-desc order, or empty if nothing matched
     * @throws IOException if Spiget could not be queried
     */
    @Override
    public List<CatalogEntry> search(String query, int limit) throws IOException {
        // Clamped to 1..50: limit 45 gives 45, 0 gives 1, 100 gives 50.
        int size = Math.max(1, Math.min(limit, 50));
        // The query is encoded because it becomes a path segment, not a query parameter.
        String url = API + "/search/resources/" + HttpUtil.urlEncode(query)
                + "?field=name&size=" + size + "&sort=-downloads"
                + "&fields=id,name,tag,downloads,premium,external";
        // A non-array response throws a RuntimeException, which SourceRouter.search catches and
        // skips.
        JsonArray hits = new JsonParser().parse(HttpUtil.getString(url)).getAsJsonArray();

        List<CatalogEntry> entries = new ArrayList<>();
        for (JsonElement el : hits) {
            JsonObject r = el.getAsJsonObject();
            // The id forms both the catalog id and the spigot reference, so hits without one are
            // unusable.
            if (!r.has("id")) continue;
            // Premium/external resources can't be downloaded → not installable; skip.
            if (r.has("premium") && !r.get("premium").isJsonNull()
                    && r.get("premium").getAsBoolean()) continue;
            if (r.has("external") && !r.get("external").isJsonNull()
                    && r.get("external").getAsBoolean()) continue;

            int id = r.get("id").getAsInt();
            // The fallback also passes through clean, giving e.g. "Resource 1234".
            String displayName = clean(r.has("name") && !r.get("name").isJsonNull()
                    ? r.get("name").getAsString() : "Resource " + id);
            String tagline = r.has("tag") && !r.get("tag").isJsonNull()
                    ? clean(r.get("tag").getAsString()) : "";
            long downloads = r.has("downloads") && !r.get("downloads").isJsonNull()
                    ? r.get("downloads").getAsLong() : 0;

            entries.add(new CatalogEntry.Builder()
                    .id("spigot:" + id)
                    .name(displayName)
                    .spigot(id)
                    .descEn(tagline)
                    .icon(SearchIcons.forCategories(
                            Arrays.asList(displayName, tagline)))
                    .match(Arrays.asList(displayName))
                    .downloads(downloads)
                    .searchSource(name())
                    .build());
        }
        return entries;
    }

    /**
     * Strips Minecraft §-colour/format codes (e.g. {@code §6}, {@code §lbold§r}) from a
     * Spiget name/tagline and collapses the whitespace the removed codes leave behind.
     */
    private static String clean(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A trailing § or one followed by a non-code character is kept as is. "§6My  §r
            // Plugin" becomes "My   Plugin", then "My Plugin" after collapsing.
            if (c == '§' && i + 1 < text.length() && isColorCode(text.charAt(i + 1))) {
                i++; // drop the section sign and its code char
                continue;
            }
            out.append(c);
        }
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    /** {@code §} codes are {@code 0-9a-fk-or} (legacy colour/format codes). */
    private static boolean isColorCode(char code) {
        // Case-insensitive, so §A and §a are both stripped.
        char lower = Character.toLowerCase(code);
        return (lower >= '0' && lower <= '9') || (lower >= 'a' && lower <= 'f')
                || "klmnor".indexOf(lower) >= 0;
    }

    @Override
    public boolean supports(CatalogEntry entry) {
        return entry.hasSpigot();
    }

    @Override
    public List<RemoteVersion> fetchVersions(CatalogEntry entry) throws IOException {
        int resourceId = entry.getSpigot();
        String base = API + "/resources/" + resourceId;

        // External resources (not hosted by Spiget) have no downloadable binary via Spiget.
        // Return a single external version pointing at the SpigotMC resource page.
        JsonObject resource = new JsonParser().parse(HttpUtil.getString(base)).getAsJsonObject();
        boolean external = resource.has("external") && resource.get("external").getAsBoolean();
        if (external) {
            String downloadUrl = "https://www.spigotmc.org/resources/" + resourceId + "/";
            // Try to get a friendly version name from the /versions/latest endpoint.
            String verName = "?";
            try {
                JsonObject latest = new JsonParser().parse(
                        HttpUtil.getString(base + "/versions/latest")).getAsJsonObject();
                // A missing name keeps "?". Only IOException is caught, so a malformed
                // latest-version payload still propagates.
                if (latest.has("name")) verName = latest.get("name").getAsString();
            } catch (IOException ignored) {
                // Version check failed — keep "?" as the name.
            }
            return Collections.singletonList(new RemoteVersion(
                    name(), verName, null, null, null, "", true, downloadUrl));
        }

        JsonArray versions = new JsonParser().parse(
                HttpUtil.getString(base + "/versions?size=30&sort=-releaseDate")).getAsJsonArray();

        List<RemoteVersion> out = new ArrayList<>();
        // Created per call since SimpleDateFormat is not thread-safe. Dates are formatted in the
        // JVM default time zone.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
        for (JsonElement el : versions) {
            JsonObject v = el.getAsJsonObject();
            long versionId = v.get("id").getAsLong();
            String versionName = v.has("name") ? v.get("name").getAsString() : String.valueOf(versionId);

            String releaseDate = "";
            if (v.has("releaseDate")) {
                // Spiget gives seconds since the epoch; Date expects milliseconds.
                releaseDate = dateFmt.format(new Date(v.get("releaseDate").getAsLong() * 1000L));
            }

            // The list is newest first: the first entry uses the resource-level /download URL,
            // older entries use the per-version /versions/{versionId}/download path.
            String downloadUrl;
            // Each iteration adds exactly one version, so an empty list means this is the first,
            // newest element.
            if (out.isEmpty()) {
                downloadUrl = API + "/resources/" + resourceId + "/download";
            } else {
                downloadUrl = API + "/resources/" + resourceId
                        + "/versions/" + versionId + "/download";
            }

            out.add(new RemoteVersion(name(), versionName, downloadUrl,
                    null, null, releaseDate, false, null));
        }
        return out;
    }
}
