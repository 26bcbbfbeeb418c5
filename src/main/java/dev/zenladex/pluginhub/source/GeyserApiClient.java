/*
 * Resolves the newest GeyserMC build of a catalog entry with one GET to the project's
 * latest-version, latest-build endpoint. That JSON gives the version label, and appending the
 * spigot download path to the same endpoint gives the jar URL, so the result is always a
 * single-element list with no game versions or publish date.
 */
package dev.zenladex.pluginhub.source;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zenladex.pluginhub.catalog.CatalogEntry;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class GeyserApiClient implements SourceClient {

    private static final String API = "https://download.geysermc.org/v2/projects";

    public String name() {
        return "GeyserMC";
    }

    public boolean supports(CatalogEntry entry) {
        return entry.hasGeyserMc();
    }

    public List<RemoteVersion> fetchVersions(CatalogEntry entry) throws IOException {
        String project = entry.getGeyserMc();
        String url = API + "/" + project + "/versions/latest/builds/latest";
        JsonObject body = new JsonParser().parse(HttpUtil.getString(url)).getAsJsonObject();
        // A body with version "2.4.0" and build 600 yields the label "2.4.0-b600". With no version
        // field the label starts as "latest", and with no build field the suffix is left off.
        String version = body.has("version") ? body.get("version").getAsString() : "latest";
        if (body.has("build")) {
            version = version + "-b" + body.get("build").getAsLong();
        }
        String download = url + "/downloads/spigot";
        return Collections.singletonList(
                new RemoteVersion(name(), version, download, project + "-spigot.jar", null, "", false, null));
    }
}
