/*
 * Starts and stops test servers to check what start writes and prints, the refusal of server
 * versions below 1.12.2, menus closing on disable, and the bStats config.
 */
package dev.zenladex.pluginhub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, the version gate, disable and bStats (jobs 1, 2, 15 and 16). */
class StartTest {

    @Test
    void startWritesItsFilesPrintsTheBannerAndRuns(@TempDir Path dir) throws Exception {
        // Without the english setup, the messages come out in Russian.
        try (TestServer server = new TestServer(dir, "1.12.2")) {
            String start = server.text();
            assertTrue(start.contains("Версия: 1.0.0"), start);
            assertTrue(start.contains("Платформа: StandIn (Minecraft 1.12.2)"), start);
            assertTrue(start.contains("Каталог: 10 плагинов"), start);
            for (String file : new String[]{"config.yml", "catalog.yml", "lang/ru.yml", "lang/en.yml"}) {
                assertTrue(Files.exists(dir.resolve("plugins/PluginHub/" + file)), file);
            }
            assertTrue(server.run("plugins").contains("PluginHub 1.0.0 (enabled)"));
            // check-updates is true in the bundled config: the check runs shortly after start.
            String check = server.run("wait 10");
            // With no catalog plug-in installed, the check finds nothing and ends with the
            // none-found message.
            assertTrue(check.contains("Проверяю обновления") && check.contains("Все установленные плагины обновлены"), check);
        }
    }

    @Test
    void olderThan1122IsRefused(@TempDir Path dir) throws Exception {
        try (TestServer server = new TestServer(dir, "1.12.1")) {
            String start = server.text();
            assertTrue(start.contains("unsupported server version") && start.contains("Detected: 1.12.1-R0.1-SNAPSHOT"), start);
            assertTrue(server.run("plugins").contains("PluginHub 1.0.0 (disabled)"));
            // The refused start writes none of its files.
            assertFalse(Files.exists(dir.resolve("plugins/PluginHub/config.yml")));
        }
    }

    @Test
    void disableClosesOpenMenus(@TempDir Path dir) throws Exception {
        TestServer server = TestServer.english(dir);
        server.run("join Steve op", "as Steve pluginhub");
        assertTrue(server.run("inv Steve").contains("Inventory \"PluginHub\""));
        // Closing disables the plug-in, which must close Steve's menu.
        server.close();
        assertTrue(server.run("inv Steve").contains("Steve has no open inventory"));
    }

    @Test
    void metricsWriteTheBStatsConfigUnlessTurnedOff(@TempDir Path on, @TempDir Path off) throws Exception {
        // Metrics are on unless the config turns them off, so this start writes the bStats config.
        new TestServer(on, "1.12.2").close();
        assertTrue(Files.exists(on.resolve("plugins/bStats/config.yml")));
        // metrics: false keeps the bStats folder from being made at all.
        TestServer.english(off, "metrics: false").close();
        assertFalse(Files.exists(off.resolve("plugins/bStats")));
    }
}
