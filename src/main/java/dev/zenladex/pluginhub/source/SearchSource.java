package dev.zenladex.pluginhub.source;

import dev.zenladex.pluginhub.catalog.CatalogEntry;

import java.io.IOException;
import java.util.List;

/**
 * A platform that can be <b>searched</b> for plugins. Kept separate from
 * {@link SourceClient} (which is about resolving versions / downloads) because not every
 * platform offers search.
 */
public interface SearchSource {

    /** Stable config key for this source, e.g. {@code "modrinth"}, {@code "hangar"}, {@code "spigot"}. */
    String key();

    /** Human-readable source name, e.g. {@code "Modrinth"}. */
    String name();

    /**
     * Searches this platform.
     *
     * @param query free-text search terms
     * @param limit maximum number of entries to return
     * @return matching entries, or an empty list if nothing matched
     * @throws IOException if the platform could not be queried
     */
    List<CatalogEntry> search(String query, int limit) throws IOException;
}
