/*
 * Immutable value that each source client returns for one plugin version: where it came from, its
 * label, how to download it, and which game versions it declares. External versions from the
 * Hangar client carry an external URL instead of a download URL.
 */
package dev.zenladex.pluginhub.source;

import java.util.Collections;
import java.util.List;

/** A single plugin version as published by a source. */
public final class RemoteVersion {

    public final String source;
    public final String version;
    public final String downloadUrl;
    public final String fileName;
    public final List<String> gameVersions;
    public final String published;
    public final boolean external;
    public final String externalUrl;

    public RemoteVersion(String source, String version, String downloadUrl, String fileName,
                         List<String> gameVersions, String published, boolean external, String externalUrl) {
        this.source = source;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        // A null list becomes an empty list, so supports() never dereferences null.
        this.gameVersions = gameVersions == null ? Collections.<String>emptyList() : gameVersions;
        this.published = published == null ? "" : published;
        this.external = external;
        this.externalUrl = externalUrl;
    }

    /** Whether this version targets the given Minecraft version. */
    public boolean supports(String serverVersion) {
        // An exact string match: "1.20.4" matches only "1.20.4", not "1.20". An empty list, as
        // Geyser and GitHub versions always have, never matches.
        return gameVersions.contains(serverVersion);
    }
}
