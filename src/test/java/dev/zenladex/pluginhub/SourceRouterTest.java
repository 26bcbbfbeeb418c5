/*
 * Runs a test server against user catalog entries and search settings. It checks that versions
 * come from the next source when one fails or answers with nothing. It also checks that search
 * results from several sources are merged by name, in source order, up to the limit.
 */
package dev.zenladex.pluginhub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How SourceRouter picks a source for versions and merges the search sources. */
class SourceRouterTest {

    @Test
    void versionsFallThroughToTheNextSourceOnAFailureOrAnEmptyAnswer(@TempDir Path dir) throws Exception {
        // After the ten bundled entries these stand in slots 22, 23 and 24.
        TestServer.userCatalog(dir,
                "  failing:", "    name: Failing", "    modrinth: no-such-project", "    spigot: 28140",
                "  empty:", "    name: Empty", "    modrinth: chunkyfabric", "    spigot: 7610",
                "  none:", "    name: None", "    modrinth: no-such-project");
        try (TestServer server = TestServer.english(dir)) {
            server.run("join Steve op", "as Steve pluginhub", "wait 10");
            // Modrinth fails for this entry, so the versions come from its spigot id instead.
            String failing = server.run("click Steve 22 right", "wait 2", "click Steve 16", "wait 5", "inv Steve");
            assertTrue(failing.contains("0: PAPER:0 5.4.141") && failing.contains("Source: SpigotMC"), failing);
            server.run("click Steve 49", "wait 2", "click Steve 22", "wait 2");
            // Modrinth answers with no versions here, which also falls through to spigot.
            String empty = server.run("click Steve 23 right", "wait 2", "click Steve 16", "wait 5", "inv Steve");
            assertTrue(empty.contains("0: PAPER:0 4.3.9") && empty.contains("Source: SpigotMC"), empty);
            server.run("click Steve 49", "wait 2", "click Steve 22", "wait 2");
            String none = server.run("click Steve 24 right", "wait 2", "click Steve 16", "wait 5");
            // With no further source, the Modrinth error reaches the player.
            assertTrue(none.contains("Could not load the versions of None: HTTP 404 from api.modrinth.com"), none);
        }
    }

    @Test
    void searchDeduplicatesByNameInSourceOrderWithinTheLimit(@TempDir Path dir) throws Exception {
        // Hangar comes first, so a name found by both sources keeps its Hangar result.
        try (TestServer server = TestServer.english(dir, "search:", "  sources: [hangar, modrinth]")) {
            server.run("join Steve op");
            String found = server.run("as Steve pluginhub search chunk", "wait 5", "inv Steve");
            // Three, not the sum of both sources: duplicates by name were dropped.
            assertTrue(found.contains("Found 3 plug-ins."), found);
            assertTrue(found.contains("10: COMMAND:0 Chunky\n      Source: Hangar"), found);
            assertTrue(found.contains("11: COMMAND:0 ChunkMaster") && found.contains("12: GRASS:0 ChunkyBorder"), found);
        }
        // A fresh folder, so this server starts with its own config.
        try (TestServer server = TestServer.english(dir.resolve("limited"), "search:", "  limit: 2")) {
            server.run("join Steve op");
            String found = server.run("as Steve pluginhub search chunk", "wait 5");
            // The limit of 2 caps the merged list.
            assertTrue(found.contains("Found 2 plug-ins."), found);
        }
    }

    @Test
    void aFailingSearchSourceIsSkipped(@TempDir Path dir) throws Exception {
        // Spiget answers 404 to a search that finds nothing; Modrinth still answers after it.
        try (TestServer server = TestServer.english(dir, "search:", "  sources: [spigot, modrinth]")) {
            server.run("join Steve op");
            String found = server.run("as Steve pluginhub search border", "wait 5", "inv Steve");
            // The failing spigot search is skipped, and Modrinth's result remains.
            assertTrue(found.contains("Found 1 plug-ins.") && found.contains("ChunkyBorder"), found);
            assertFalse(found.contains("Nothing found"), found);
        }
    }
}
