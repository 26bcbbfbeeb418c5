/*
 * Drives target/PluginHub.jar through TestServer's console script against the mirrored web APIs,
 * one scenario per test, each in a fresh temporary server folder. A test may seed plugins/ or a
 * user catalog before the server starts. It then joins a player, opens menus and clicks slots, and
 * asserts on the text that run returns, which holds only what was printed during those lines. Slot
 * numbers and menu titles are the ones the asserted output shows, so a change to a menu's layout
 * or to a message's wording breaks these tests too. Every server is English, claims Minecraft
 * 1.12.2 and skips the update check at start unless a test turns it on.
 */
package dev.zenladex.pluginhub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs that reach the platforms, here the replacement: jobs 5, 6, 7, 8, 11 and 14. */
class WebJobsTest {

    @Test
    void actionsToggleReinstallAndNeverSwitchPluginHubOff(@TempDir Path dir) throws Exception {
        // LuckPerms at this version counts as up to date against the mirror data, as the Up to
        // date pane at slot 10 of its action menu asserts.
        TestServer.installedJar(dir, "LuckPerms", "5.4.102");
        // Vault's main class switches itself off in onEnable, so any attempt to enable it fails;
        // the last assertion depends on that.
        TestServer.installedJar(dir, "Vault", "1.7.3", SelfDisabling.class);
        // Adds PluginHub itself to the catalog so that it has a menu entry whose toggle can be
        // tried.
        TestServer.userCatalog(dir, "  pluginhub:", "    name: PluginHub");
        try (TestServer server = TestServer.english(dir)) {
            // Right-clicking LuckPerms' slot opens its action menu; the later clicks on 12 and 14
            // hit that menu's toggle and reinstall buttons.
            server.run("join Steve op", "as Steve pluginhub", "wait 10", "click Steve 10 right", "wait 2");
            String actions = server.run("inv Steve");
            assertTrue(actions.contains("Inventory \"PluginHub: LuckPerms\"") && actions.contains("10: STAINED_GLASS_PANE:5 Up to date"), actions);
            // The first toggle disables LuckPerms, and the lever then offers Enable; the second
            // toggle brings it back.
            String disabled = server.run("click Steve 12", "wait 2", "plugins");
            assertTrue(disabled.contains("LuckPerms disabled.") && disabled.contains("LuckPerms 5.4.102 (disabled)"), disabled);
            assertTrue(server.run("inv Steve").contains("12: LEVER:0 Enable"));
            assertTrue(server.run("click Steve 12", "wait 2", "plugins").contains("LuckPerms 5.4.102 (enabled)"));
            // Reinstalling a loaded plug-in does not replace it at once: the jar waits for a
            // restart.
            String reinstall = server.run("click Steve 14", "wait 5", "inv Steve");
            assertTrue(reinstall.contains("LuckPerms 5.4.102 is downloaded and replaces the old one at the next restart."), reinstall);
            assertTrue(reinstall.contains("Waiting for a restart"), reinstall);

            // These clicks reach PluginHub's own action menu, where the toggle must be refused.
            String self = server.run("click Steve 22", "wait 2", "click Steve 22 right", "wait 2", "click Steve 12", "wait 2");
            assertTrue(self.contains("PluginHub cannot switch itself off."), self);
            // Here the toggle reaches Vault, which SelfDisabling switches off again as soon as it
            // is enabled, so PluginHub reports that it stayed disabled.
            String failed = server.run("click Steve 22", "wait 2", "click Steve 12 right", "wait 2", "click Steve 12", "wait 2");
            assertTrue(failed.contains("Could not switch Vault: Vault stayed disabled"), failed);
        }
    }

    /** A plug-in that switches itself off when enabled, as plug-ins do when something they need is missing. */
    public static final class SelfDisabling extends JavaPlugin {
        @Override
        public void onEnable() {
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Test
    void versionsAreTaggedAndInstallExactlyOrSendTheLink(@TempDir Path dir) throws Exception {
        TestServer.userCatalog(dir, "  loader:", "    name: ChunkLoader", "    spigot: 33000");
        try (TestServer server = TestServer.english(dir)) {
            server.run("join Steve op", "as Steve pluginhub", "wait 10", "click Steve 10 right", "wait 2", "click Steve 16", "wait 5");
            String versions = server.run("inv Steve");
            assertTrue(versions.contains("Inventory \"Versions: LuckPerms\""), versions);
            // The versions are listed newest first; 5.4.141 lists only newer Minecraft versions,
            // so against 1.12.2 it is marked as not fitting.
            assertTrue(versions.contains("0: PAPER:0 5.4.141\n      Released: 2024-09-01\n      Minecraft: 1.21.1, 1.20.6\n      Source: Modrinth\n      Not for 1.12.2"), versions);
            assertTrue(versions.contains("1: PAPER:0 5.4.102 (glowing)") && versions.contains("Recommended"), versions);
            assertTrue(versions.contains("2: PAPER:0 5.3.0\n") && versions.contains("      Compatible"), versions);
            // Clicking a version installs exactly that one, here an older compatible release
            // rather than the recommended one.
            String install = server.run("click Steve 2", "wait 5", "plugins");
            assertTrue(install.contains("LuckPerms 5.3.0 is installed and enabled.") && install.contains("LuckPerms 5.3.0 (enabled)"), install);
            // After the menu is left and reopened, the glow has moved to the installed 5.3.0,
            // which also gains an Installed line.
            String installed = server.run("click Steve 49", "wait 2", "click Steve 16", "wait 5", "inv Steve");
            assertTrue(installed.contains("2: PAPER:0 5.3.0 (glowing)\n      Released: 2021-02-01\n      Minecraft: 1.16.5, 1.12.2"
                    + "\n      Source: Modrinth\n      Compatible\n      Installed\n"), installed);

            // With ChunkMaster as the query, its versions open from slot 10, and their first entry
            // can only be downloaded from a website.
            server.run("as Steve pluginhub search ChunkMaster", "wait 5", "click Steve 10 right", "wait 2", "click Steve 16", "wait 5");
            String external = server.run("click Steve 0", "wait 2");
            assertTrue(external.contains("ChunkMaster is only available from its website: https://chunkmaster.example/download/3.0"), external);
            // The latest version of an external Spiget resource is its resource page.
            String latest = server.run("as Steve pluginhub", "wait 10", "click Steve 22", "wait 5");
            assertTrue(latest.contains("ChunkLoader is only available from its website: https://www.spigotmc.org/resources/33000/"), latest);
        }
    }

    @Test
    void installLoadsAtOnceOrWaitsAndUpdatesApplyAtRestart(@TempDir Path dir) throws Exception {
        // An older LuckPerms is installed so that slot 10 later offers it an update.
        TestServer.installedJar(dir, "LuckPerms", "5.3.0");
        try (TestServer server = TestServer.english(dir)) {
            server.run("join Steve op", "as Steve pluginhub", "wait 10");
            // With the default settings a newly installed plug-in is loaded and enabled at once.
            String now = server.run("click Steve 13", "wait 5", "plugins");
            assertTrue(now.contains("WorldEdit 6.1.9 is installed and enabled.") && now.contains("WorldEdit 6.1.9 (enabled)"), now);
            // EssentialsX's release also has a sources jar; its pinned asset pattern picks the plug-in's jar.
            assertTrue(server.run("click Steve 11", "wait 5").contains("EssentialsX 2.21.0 is installed and enabled."));
            assertTrue(Files.exists(dir.resolve("plugins/EssentialsX-2.21.0.jar")));

            // Slot 19 in the settings menu switches installs to waiting for a restart, as the
            // WorldGuard install then shows.
            server.run("as Steve pluginhub settings", "click Steve 19", "as Steve pluginhub", "wait 10");
            String later = server.run("click Steve 14", "wait 5", "plugins", "inv Steve");
            assertTrue(later.contains("WorldGuard 6.2.2 is installed and loads at the next restart."), later);
            // A plugins line would read "WorldGuard 6.2.2 (", so its absence shows the jar is on
            // disk but not loaded.
            assertFalse(later.contains("WorldGuard 6.2.2 ("), later);
            assertTrue(Files.exists(dir.resolve("plugins/WorldGuard-6.2.2.jar")));

            String update = server.run("click Steve 10", "wait 5");
            assertTrue(update.contains("LuckPerms 5.4.102 is downloaded and replaces the old one at the next restart."), update);
            // The update goes into the update folder under the installed jar's file name.
            assertTrue(Files.exists(dir.resolve("plugins/update/LuckPerms.jar")));
            // A second update click while one is waiting is refused.
            assertTrue(server.run("click Steve 10", "wait 2").contains("LuckPerms is waiting for a server restart."));

            // The restart moves the update into place and loads WorldGuard; both then show as
            // enabled.
            server.restart();
            String restarted = server.run("plugins");
            assertTrue(restarted.contains("LuckPerms 5.4.102 (enabled)") && restarted.contains("WorldGuard 6.2.2 (enabled)"), restarted);
        }
    }

    @Test
    void searchFindsAllThreeSourcesAndInstallsAResult(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.english(dir)) {
            server.run("join Steve op");
            // A one-character query is below the two-character minimum.
            assertTrue(server.run("as Steve pluginhub search c").contains("The query must be at least 2 characters long."));
            String found = server.run("as Steve pluginhub search chunk", "wait 5", "inv Steve");
            // Four results from Modrinth, Hangar and SpigotMC fill slots 10 to 13, each with its
            // own icon.
            assertTrue(found.contains("Found 4 plug-ins."), found);
            assertTrue(found.contains("10: COMMAND:0 Chunky\n      Source: Modrinth\n      Downloads: 350K"), found);
            assertTrue(found.contains("11: GRASS:0 ChunkyBorder") && found.contains("12: COMMAND:0 ChunkMaster\n      Source: Hangar"), found);
            assertTrue(found.contains("13: MONSTER_EGG:0 ChunkSpawnerLimiter\n      Source: SpigotMC"), found);
            // Fabric-only, premium and external projects are not offered.
            assertFalse(found.contains("ChunkyFabric") || found.contains("ChunkCollector") || found.contains("ChunkLoader"), found);

            String install = server.run("click Steve 13", "wait 5", "plugins");
            assertTrue(install.contains("ChunkSpawnerLimiter 4.3.9 is installed and enabled."), install);
            // An installed result installs again; then the download waits for a restart and is refused.
            String again = server.run("click Steve 13", "wait 5", "click Steve 13", "wait 2");
            assertTrue(again.contains("ChunkSpawnerLimiter 4.3.9 is downloaded and replaces the old one at the next restart.")
                    && again.contains("ChunkSpawnerLimiter is waiting for a server restart."), again);
            // Slot 6 of the results asks for a new query in chat, and the chat line then opens a
            // fresh search.
            assertTrue(server.run("click Steve 6").contains("Type your search in chat"));
            assertTrue(server.run("chat Steve border", "wait 5", "inv Steve").contains("Inventory \"Search: border\""));
        }
    }

    @Test
    void checkReportsAvailableUpdates(@TempDir Path dir) throws Exception {
        TestServer.installedJar(dir, "LuckPerms", "5.3.0");
        TestServer.installedJar(dir, "Vault", "1.7.3");
        try (TestServer server = TestServer.english(dir)) {
            String check = server.run("join Steve op", "as Steve pluginhub check", "wait 10");
            // Messages sent to a player show up in the console output prefixed with [name], so
            // these lines are what Steve was told.
            assertTrue(check.contains("[Steve] [PluginHub] Checking for updates..."), check);
            assertTrue(check.contains("[Steve] [PluginHub] LuckPerms: 5.3.0 -> 5.4.102"), check);
            assertFalse(check.contains("Vault:"), check);
        }
    }

    @Test
    void adminsAreToldOfUpdatesOnJoin(@TempDir Path dir) throws Exception {
        TestServer.installedJar(dir, "LuckPerms", "5.3.0");
        try (TestServer server = TestServer.english(dir, "check-updates: true")) {
            // The wait lets the start-up check finish before anyone joins.
            server.run("wait 10");
            String join = server.run("join Steve op", "join Alex pluginhub.use");
            // Only Steve, an operator, gets the notice; Alex, who has only pluginhub.use, gets
            // nothing from PluginHub.
            assertTrue(join.contains("[Steve] [PluginHub] 1 plug-in updates are available. /pluginhub check lists them."), join);
            assertFalse(join.contains("[Alex] [PluginHub]"), join);
        }
    }
}
