/*
 * Checks the main menu's category filter and paging over a user catalog, and the settings menu's
 * switches and how they are saved to config.yml.
 */
package dev.zenladex.pluginhub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main menu's filter and pages (job 4) and the settings menu (job 10). */
class MenuTest {

    @Test
    void filterAndPagesOverAUserCatalog(@TempDir Path dir) throws Exception {
        // The user's luckperms entry shows under the name MyPerms, and LuckPerms is not listed.
        List<String> catalog = new ArrayList<>(Arrays.asList("  luckperms:", "    name: MyPerms", "    category: admin"));
        for (int i = 1; i <= 30; i++) {
            catalog.addAll(Arrays.asList("  extra" + i + ":", "    name: Extra" + i, "    category: test"));
        }
        TestServer.userCatalog(dir, catalog.toArray(new String[0]));
        try (TestServer server = TestServer.english(dir)) {
            server.run("join Steve op", "as Steve pluginhub");
            String first = server.run("inv Steve");
            assertTrue(first.contains("10: CHEST:0 MyPerms") && !first.contains("LuckPerms"), first);
            assertTrue(first.contains("Page 1/2") && first.contains("53: ARROW:0 Next page"), first);
            String second = server.run("click Steve 53", "inv Steve");
            // The last page has no next-page arrow in slot 53.
            assertTrue(second.contains("Page 2/2") && second.contains("Extra30") && !second.contains("53: ARROW"), second);

            // Each click on slot 2 moves the filter to the next category.
            String admin = server.run("click Steve 2", "inv Steve");
            assertTrue(admin.contains("> Administration") && admin.contains("Page 1/1"), admin);
            assertTrue(admin.contains("MyPerms") && !admin.contains("Extra1"), admin);
            // admin, utility, economy, world, protection, crossplay, then the user's test category.
            String test = server.run("click Steve 2", "click Steve 2", "click Steve 2", "click Steve 2",
                    "click Steve 2", "click Steve 2", "inv Steve");
            // The test category's 30 extras still fill two pages.
            assertTrue(test.contains("> test") && test.contains("Page 1/2") && !test.contains("MyPerms"), test);
            assertTrue(server.run("click Steve 2", "inv Steve").contains("> All"));
        }
    }

    @Test
    void settingsSwitchAndAreSaved(@TempDir Path dir) throws Exception {
        // check-updates is set to true so that its switch can be seen flipping to false.
        try (TestServer server = TestServer.english(dir, "check-updates: true")) {
            server.run("join Steve op", "as Steve pluginhub settings");
            assertTrue(server.run("inv Steve").contains("Inventory \"PluginHub: settings\""));
            String language = server.run("click Steve 10", "wait 2", "inv Steve");
            // Slot 10 switches the language, and the menu redraws in Russian at once.
            assertTrue(language.contains("Язык: Русский") && language.contains("PluginHub: настройки"), language);
            for (int slot : new int[]{12, 14, 19, 21, 23, 29, 31}) server.run("click Steve " + slot);
            // Slots 31 and 29 have turned off two search sources, leaving spigot alone, so this
            // click is refused because at least one search source must stay on.
            String last = server.run("click Steve 33");
            assertTrue(last.contains("Хотя бы один источник поиска должен остаться включённым."), last);

            YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(dir.toFile(), "plugins/PluginHub/config.yml"));
            assertEquals("ru", config.getString("language"));
            // Each switched setting is saved as false; the true default here catches a key that
            // was never written.
            for (String key : new String[]{"search.enabled", "featured-catalog", "dynamic-load", "check-updates", "notify-admins"}) {
                assertFalse(config.getBoolean(key, true), key);
            }
            assertEquals(Arrays.asList("spigot"), config.getStringList("search.sources"));
            // Turning Modrinth back on shows it glowing again, while the other switches still read
            // off.
            String menu = server.run("click Steve 29", "inv Steve");
            assertTrue(menu.contains("Выкл.") && menu.contains("29: SLIME_BALL:0 Modrinth (glowing)"), menu);
        }
    }
}
