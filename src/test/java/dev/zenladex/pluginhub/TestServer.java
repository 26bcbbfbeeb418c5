package dev.zenladex.pluginhub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ApiMirror;
import standin.ConsoleServer;
import standin.MirrorPlugin;

/**
 * The stand-in console server in a temporary folder with target/PluginHub.jar in its plugins folder,
 * run line by line as an admin runs it. The web APIs are the replacement on a free loopback port.
 */
final class TestServer implements AutoCloseable {

    static final ApiMirror MIRROR;

    static {
        try {
            MIRROR = new ApiMirror(0, new File("stubs/api-data.json"));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("pluginhub.api-mirror", "http://127.0.0.1:" + MIRROR.port());
    }

    final Path dir;
    private final String mc;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer console;

    /** Starts with the given config.yml lines; none leaves the bundled config. */
    TestServer(Path dir, String mc, String... config) throws Exception {
        this.dir = dir;
        this.mc = mc;
        Path data = Files.createDirectories(dir.resolve("plugins/PluginHub"));
        Files.copy(Paths.get("target/PluginHub.jar"), dir.resolve("plugins/PluginHub.jar"));
        if (config.length > 0) Files.write(data.resolve("config.yml"), Arrays.asList(config));
        start();
    }

    /** English, no update check at start, and the extra config lines. */
    static TestServer english(Path dir, String... config) throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList("language: en", "check-updates: false"));
        lines.addAll(Arrays.asList(config));
        return new TestServer(dir, "1.12.2", lines.toArray(new String[0]));
    }

    private void start() throws Exception {
        console = new ConsoleServer(dir.toFile(), mc, new PrintStream(out, true, "UTF-8"));
        console.start();
    }

    void restart() throws Exception {
        console.stop();
        start();
    }

    /** Runs the lines and answers what the server printed meanwhile. */
    String run(String... lines) throws Exception {
        int from = text().length();
        for (String line : lines) console.handle(line);
        return text().substring(from);
    }

    String text() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A plug-in jar in plugins/, as if installed before: a plugin.yml and the stand-in's main class. */
    static void installedJar(Path dir, String name, String version) throws IOException {
        installedJar(dir, name, version, MirrorPlugin.class);
    }

    /** The same with the given main class. */
    static void installedJar(Path dir, String name, String version, Class<?> main) throws IOException {
        Files.createDirectories(dir.resolve("plugins"));
        try (OutputStream file = Files.newOutputStream(dir.resolve("plugins/" + name + ".jar"));
             ZipOutputStream zip = new ZipOutputStream(file)) {
            zip.putNextEntry(new ZipEntry("plugin.yml"));
            zip.write(("name: " + name + "\nversion: '" + version + "'\nmain: " + main.getName() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A user catalog.yml in the data folder, written before the server starts. */
    static void userCatalog(Path dir, String... lines) throws IOException {
        Path data = Files.createDirectories(dir.resolve("plugins/PluginHub"));
        List<String> all = new ArrayList<>();
        all.add("plugins:");
        all.addAll(Arrays.asList(lines));
        Files.write(data.resolve("catalog.yml"), all);
    }

    @Override
    public void close() throws Exception {
        console.stop();
    }
}
