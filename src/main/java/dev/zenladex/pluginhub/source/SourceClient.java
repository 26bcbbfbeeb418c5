package dev.zenladex.pluginhub.source;

import dev.zenladex.pluginhub.catalog.CatalogEntry;

import java.io.IOException;
import java.util.List;

/**
 * A platform plugins can be downloaded from (Modrinth, Hangar, GitHub, SpigotMC, ...).
 */
public interface SourceClient {

    /** Human-readable source name, e.g. {@code "Modrinth"}. */
    String name();

    /** Whether this source can provide versions for the given catalog entry. */
    boolean supports(CatalogEntry entry);

    /**
     * Fetches the available versions for the entry, newest first.
     *
     * @param entry the catalog entry to resolve
     * @return list of versions, newest first
     * @throws IOException if the source could not be queried
     */
    List<RemoteVersion> fetchVersions(CatalogEntry entry) throws IOException;
}
