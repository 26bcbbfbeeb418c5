/*
 * Turns a repository's recent GitHub releases into downloadable versions, newest first in API
 * order. Each release is filtered, its jar asset is chosen by pickAsset, and the tag and publish
 * date are normalised into a RemoteVersion. The entry's optional asset pattern is compiled once
 * per call and passed to pickAsset for every release.
 */
package dev.zenladex.pluginhub.source;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zenladex.pluginhub.catalog.CatalogEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class GitHubClient implements SourceClient {

    // Default filter: skip sources/javadoc jars and obvious non-plugin build artifacts.
    private static final Pattern DEFAULT_EXCLUDE = Pattern.compile(
            "(?i)(sources|javadoc|original|-cli|fabric|forge|neoforge|sponge|velocity|bungee)");

    public String name() {
        return "GitHub";
    }

    public boolean supports(CatalogEntry entry) {
        return entry.hasGithub();
    }

    public List<RemoteVersion> fetchVersions(CatalogEntry entry) throws IOException {
        // Only the first 20 releases are requested, so older releases never appear in the list.
        String url = "https://api.github.com/repos/" + entry.getGithub() + "/releases?per_page=20";
        JsonArray releases = new JsonParser().parse(HttpUtil.getString(url)).getAsJsonArray();

        Pattern pinned = null;
        // A null, empty or uncompilable asset pattern leaves pinned null, so the default exclusion
        // filter applies instead.
        if (entry.getGithubAsset() != null && !entry.getGithubAsset().isEmpty()) {
            try {
                pinned = Pattern.compile(entry.getGithubAsset());
            } catch (Exception ignored) {
                pinned = null;
            }
        }

        List<RemoteVersion> out = new ArrayList<RemoteVersion>();
        for (JsonElement e : releases) {
            JsonObject release = e.getAsJsonObject();
            boolean draft = release.has("draft") && release.get("draft").getAsBoolean();
            boolean prerelease = release.has("prerelease") && release.get("prerelease").getAsBoolean();
            // A release with no suitable jar is also skipped, so the result can be shorter than
            // the number of releases, or empty.
            if (draft || prerelease) {
                continue;
            }
            JsonObject asset = pickAsset(release.getAsJsonArray("assets"), pinned);
            if (asset == null) {
                continue;
            }
            String tag = release.has("tag_name") ? release.get("tag_name").getAsString() : "?";
            // Strip a leading 'v'/'V' from tags like "v1.2.3".
            if (tag.length() > 1 && (tag.charAt(0) == 'v' || tag.charAt(0) == 'V') && Character.isDigit(tag.charAt(1))) {
                tag = tag.substring(1);
            }
            String published = "";
            if (release.has("published_at") && !release.get("published_at").isJsonNull()) {
                String date = release.get("published_at").getAsString();
                // The ISO timestamp is cut to its yyyy-MM-dd part; a shorter string is kept whole.
                published = date.length() >= 10 ? date.substring(0, 10) : date;
            }
            out.add(new RemoteVersion(
                    name(), tag,
                    asset.get("browser_download_url").getAsString(),
                    asset.get("name").getAsString(),
                    null, published, false, null));
        }
        return out;
    }

    /**
     * Returns the first asset, in API order, whose name ends in .jar in any letter case. A pinned
     * pattern fully replaces DEFAULT_EXCLUDE and matches anywhere in the name through find(), so
     * "Paper" picks "MyPlugin-Paper-1.0.jar". Without a pin, "MyPlugin-1.0-sources.jar" is skipped
     * because "sources" occurs in it. Returns null when nothing qualifies.
     */
    private JsonObject pickAsset(JsonArray assets, Pattern pinned) {
        if (assets == null) {
            return null;
        }
        for (JsonElement e : assets) {
            JsonObject asset = e.getAsJsonObject();
            String name = asset.get("name").getAsString();
            if (!name.toLowerCase(Locale.ROOT).endsWith(".jar")) {
                continue;
            }
            if (pinned != null) {
                if (pinned.matcher(name).find()) {
                    return asset;
                }
            } else if (!DEFAULT_EXCLUDE.matcher(name).find()) {
                return asset;
            }
        }
        return null;
    }
}
