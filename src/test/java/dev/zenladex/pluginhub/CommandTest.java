/*
 * Drives a test server through console commands, player commands, clicks and chat, and checks the
 * text it prints and the menus it shows. The tests cover the main menu, list, reload, help,
 * permission refusals, tab completion, the chat search prompt, and the version rules that decide
 * what counts as an update.
 */
package dev.zenladex.pluginhub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The commands and the chat prompt (jobs 3, 8's prompt, 9, 12 and 13) and the version rules. */
class CommandTest {

    @Test
    void menuOpensAndIsRedrawnWithTheLatestVersions(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.english(dir)) {
            // The wait gives the background fetch of latest versions time to finish and redraw the
            // open menu.
            server.run("join Alex pluginhub.use", "as Alex pluginhub", "wait 10");
            String menu = server.run("inv Alex");
            assertTrue(menu.contains("Inventory \"PluginHub\""), menu);
            // The Latest lines come from the version cache that the wait let fill.
            assertTrue(menu.contains("10: BOOK:0 LuckPerms") && menu.contains("Latest: 5.4.102"), menu);
            assertTrue(menu.contains("Latest: 2.4.2-b690"), menu);
        }
    }

    @Test
    void listAnswersTheConsoleAndPlayers(@TempDir Path dir) throws Exception {
        // Found by its match name, ignoring case, spaces, dashes and underscores.
        TestServer.installedJar(dir, "luck_Perms", "5.3.0");
        try (TestServer server = TestServer.english(dir)) {
            // From the console, the list answers with every catalog entry, installed or not.
            String console = server.run("pluginhub list");
            assertTrue(console.contains("[PluginHub] Catalog: 10 plug-ins"), console);
            assertTrue(console.contains("- Enabled LuckPerms (version 5.3.0)"), console);
            assertTrue(console.contains("- Not installed Vault (not installed)"), console);
            // A player gets the same list, each line shown under their name.
            String player = server.run("join Alex pluginhub.use", "as Alex pluginhub list");
            assertTrue(player.contains("[Alex] - Not installed WorldEdit (not installed)"), player);
        }
    }

    @Test
    void reloadClosesOpenMenus(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.english(dir)) {
            server.run("join Steve op", "as Steve pluginhub");
            String reload = server.run("pluginhub reload", "wait 5", "inv Steve");
            assertTrue(reload.contains("Config, language and catalog reloaded."), reload);
            assertTrue(reload.contains("Steve has no open inventory"), reload);
        }
    }

    @Test
    void helpRefusalsAndTabCompletion(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.english(dir)) {
            server.run("join Steve op", "join Alex pluginhub.use", "join Bob");
            // Bob holds no permission, yet help still answers him.
            assertTrue(server.run("as Bob pluginhub help").contains("[Bob] /pluginhub search [query] - search Modrinth"));
            assertTrue(server.run("as Steve pluginhub foo").contains("Unknown subcommand. See /pluginhub help."));
            assertTrue(server.run("as Bob pluginhub").contains("[Bob] [PluginHub] You do not have permission to do that."));
            assertTrue(server.run("as Alex pluginhub check").contains("You do not have permission"));
            assertTrue(server.run("pluginhub gui").contains("Only a player can do that."));
            assertTrue(server.run("pluginhub settings").contains("Only a player can do that."));
            // Completions depend on permission: Steve, an operator, sees the admin subcommands,
            // Alex only the user ones, and Bob only help.
            assertTrue(server.run("tab Steve pluginhub se").contains("Tab completions: search, settings"));
            assertTrue(server.run("tab Alex pluginhub ").contains("Tab completions: gui, search, list, help"));
            assertTrue(server.run("tab Bob pluginhub ").contains("Tab completions: help\n"));
        }
    }

    @Test
    void chatPromptTakesTheQueryOrTheCancelWordAndEndsOnQuit(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.english(dir)) {
            server.run("join Steve op");
            assertTrue(server.run("as Steve pluginhub search").contains("Type your search in chat, or cancel to cancel."));
            String query = server.run("chat Steve chunk", "wait 5");
            assertTrue(query.contains("Searching for chunk...") && query.contains("Found 4 plug-ins."), query);
            // The answer's chat event is cancelled, so the line never reaches chat as <Steve>.
            assertFalse(query.contains("<Steve>"), query);
            assertTrue(server.run("inv Steve").contains("Inventory \"Search: chunk\""));

            server.run("as Steve pluginhub search");
            String cancel = server.run("chat Steve cancel", "wait 2");
            // The cancel word reaches the callback as null, which ends the search.
            assertTrue(cancel.contains("Search cancelled.") && !cancel.contains("<Steve>"), cancel);

            // Quitting drops the waiting prompt, so after rejoining the same text is ordinary
            // chat.
            server.run("as Steve pluginhub search", "quit Steve", "join Steve op");
            String chat = server.run("chat Steve chunk", "wait 2");
            assertTrue(chat.contains("<Steve> chunk") && !chat.contains("Searching"), chat);
        }
    }

    @Test
    void versionRulesDecideWhatCountsAsAnUpdate(@TempDir Path dir) throws Exception {
        // Every entry's latest version for 1.12.2 is LuckPerms' 5.4.102.
        String[][] installed = {{"Older", "5.4.99"}, {"Same", "5.4.102"}, {"Prefixed", "V5.4.102 "},
                {"Newer", "5.10.0"}, {"Lettered", "dev"}};
        // Each installed plug-in gets a three-line catalog entry: id, name and the Modrinth
        // project.
        String[] catalog = new String[installed.length * 3];
        for (int i = 0; i < installed.length; i++) {
            TestServer.installedJar(dir, installed[i][0], installed[i][1]);
            catalog[3 * i] = "  " + installed[i][0].toLowerCase() + ":";
            catalog[3 * i + 1] = "    name: " + installed[i][0];
            catalog[3 * i + 2] = "    modrinth: luckperms";
        }
        TestServer.userCatalog(dir, catalog);
        try (TestServer server = TestServer.english(dir)) {
            String check = server.run("pluginhub check", "wait 10");
            // 5.4.102 against 5.4.99: the first two parts match and 102 beats 99.
            assertTrue(check.contains("Older: 5.4.99 -> 5.4.102"), check);
            // dev has no digits, so any difference from 5.4.102 counts as newer.
            assertTrue(check.contains("Lettered: dev -> 5.4.102"), check);
            // Prefixed trims, lowercases and drops its v to equal 5.4.102; Newer's 10 beats 4 in
            // the second part, so neither is an update.
            for (String upToDate : new String[]{"Same:", "Prefixed:", "Newer:"}) assertFalse(check.contains(upToDate), check);
            // The versions menu tags the installed version; Prefixed is the twelfth entry, in slot 24.
            String versions = server.run("join Steve op", "as Steve pluginhub", "wait 10", "click Steve 24 right", "wait 2",
                    "click Steve 16", "wait 5", "inv Steve");
            // The glowing tag shows that sameVersion matched "V5.4.102 " to 5.4.102.
            assertTrue(versions.contains("1: PAPER:0 5.4.102 (glowing)") && versions.contains("Installed"), versions);
        }
    }
}
