// Stand-in console server, not a Minecraft server: it runs plug-in jars on the Bukkit API stand-in and
// plays the admin's and the players' part from lines of text.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Run as {@code java -jar standin-server.jar [--mc 1.12.2] [--dir run]}; reads lines until {@code stop}:
 * join NAME [op | PERMISSION...], as NAME COMMAND..., tab NAME ARGS..., chat NAME TEXT,
 * click NAME SLOT [left|right], close NAME, quit NAME, inv NAME, plugins, wait SECONDS,
 * and any other line as a console command.
 */
public final class ConsoleServer {

    private final HostServer server;

    public ConsoleServer(File dir, String mcVersion, PrintStream out) {
        server = new HostServer(mcVersion, new File(dir, "plugins"), out);
        Bukkit.setServer(server);
    }

    public static void main(String[] args) throws Exception {
        String mc = "1.12.2";
        File dir = new File("run");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--mc".equals(args[i])) mc = args[i + 1];
            else if ("--dir".equals(args[i])) dir = new File(args[i + 1]);
        }
        ConsoleServer console = new ConsoleServer(dir, mc,
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        console.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !"stop".equalsIgnoreCase(line.trim()); ) {
            try {
                console.handle(line);
            } catch (Exception e) {
                console.server.print("Error: " + e);
            }
        }
        console.stop();
        System.exit(0);
    }

    /** Swaps in each update folder jar that has a same-named jar, then loads and enables every plug-in jar. */
    public void start() throws Exception {
        final File plugins = server.getPluginsFolder();
        plugins.mkdirs();
        server.print("Starting the stand-in server for Minecraft " + server.getBukkitVersion());
        for (File update : jars(server.getUpdateFolderFile())) {
            File jar = new File(plugins, update.getName());
            if (!jar.isFile()) continue;
            Files.move(update.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            server.print("Updated " + update.getName() + " from the update folder");
        }
        server.runOnMain(() -> {
            HostPluginManager manager = server.getPluginManager();
            List<Plugin> loaded = new ArrayList<>();
            // Jars load in file-name order and plugin.yml dependencies are not used, where Bukkit
            // orders loading by depend, softdepend and loadbefore.
            for (File jar : jars(plugins)) {
                try {
                    loaded.add(manager.loadPlugin(jar));
                } catch (Exception e) {
                    server.print("Could not load " + jar.getName() + ": " + e);
                }
            }
            for (Plugin plugin : loaded) plugin.onLoad();
            for (Plugin plugin : loaded) manager.enablePlugin(plugin);
        });
        server.print("Done");
    }

    /** Disables every plug-in, newest first, and ends the scheduler. */
    public void stop() throws Exception {
        server.runOnMain(() -> {
            List<Plugin> all = new ArrayList<>(Arrays.asList(server.getPluginManager().getPlugins()));
            Collections.reverse(all);
            for (Plugin plugin : all) server.getPluginManager().disablePlugin(plugin);
        });
        server.shutdown();
    }

    public void handle(final String line) throws Exception {
        final String[] words = line.trim().split("\\s+");
        String verb = words[0].toLowerCase(Locale.ROOT);
        if (verb.isEmpty()) return;
        if ("wait".equals(verb)) {
            server.awaitIdle((long) (1000 * Double.parseDouble(words.length > 1 ? words[1] : "1")));
        } else if ("chat".equals(verb)) {
            chat(words, line);
        } else {
            server.runOnMain(() -> verb(verb, words, line));
        }
    }

    private void verb(String verb, String[] words, String line) {
        if ("plugins".equals(verb)) {
            for (Plugin plugin : server.getPluginManager().getPlugins()) {
                server.print("  " + plugin.getName() + " " + plugin.getDescription().getVersion()
                        + (plugin.isEnabled() ? " (enabled)" : " (disabled)"));
            }
            return;
        }
        if ("join".equals(verb) && words.length > 1) {
            Set<String> permissions = new HashSet<>(Arrays.asList(words).subList(2, words.length));
            HostPlayer player = server.addPlayer(words[1], permissions.remove("op"), permissions);
            server.print(player.getName() + " joined the game");
            server.getPluginManager().callEvent(new PlayerJoinEvent(player));
            return;
        }
        List<String> verbs = Arrays.asList("as", "tab", "click", "close", "quit", "inv");
        if (!verbs.contains(verb)) {
            dispatch(server.getConsoleSender(), line.trim());
            return;
        }
        HostPlayer player = words.length > 1 ? server.getPlayerExact(words[1]) : null;
        if (player == null) {
            server.print("No player named " + (words.length > 1 ? words[1] : "?") + " is online");
        } else if ("as".equals(verb)) {
            dispatch(player, rest(line, 2));
        } else if ("tab".equals(verb)) {
            String[] args = rest(line, 2).split(" ", -1);
            PluginCommand command = server.getPluginManager().getCommand(args[0]);
            List<String> found = command == null ? Collections.<String>emptyList()
                    : command.tabComplete(player, args[0], Arrays.copyOfRange(args, 1, args.length));
            server.print("Tab completions: " + String.join(", ", found));
        } else if ("close".equals(verb)) {
            player.closeInventory();
        } else if ("quit".equals(verb)) {
            player.closeInventory();
            server.getPluginManager().callEvent(new PlayerQuitEvent(player));
            server.removePlayer(player);
            server.print(player.getName() + " left the game");
        } else if (player.getTopInventory() == null) {
            server.print(player.getName() + " has no open inventory");
        } else if ("inv".equals(verb)) {
            printInventory(player.getTopInventory());
        } else {
            HostInventory top = player.getTopInventory();
            int slot = Integer.parseInt(words[2]);
            ClickType click = words.length > 3 && "right".equalsIgnoreCase(words[3]) ? ClickType.RIGHT : ClickType.LEFT;
            // A slot past the top inventory gets a null clicked inventory here, where Bukkit
            // reports the player's own inventory; and after the event no item moves, cancelled or
            // not, unlike Bukkit.
            server.getPluginManager().callEvent(new InventoryClickEvent(player, top,
                    slot < top.getSize() ? top : null, slot, click));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split("\\s+");
        PluginCommand command = server.getPluginManager().getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            command.getPlugin().getLogger().log(java.util.logging.Level.SEVERE, "Command " + commandLine + " failed", t);
        }
    }

    /** Fires the chat event off the main thread, as Bukkit does; a line not cancelled is shown to everyone. */
    private void chat(String[] words, String line) throws InterruptedException {
        final HostPlayer player = words.length > 1 ? server.getPlayerExact(words[1]) : null;
        if (player == null) {
            server.print("No player is online by that name");
            return;
        }
        final String text = rest(line, 2);
        Thread thread = new Thread(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
            // Only the original text is shown, to every online player. Changes listeners make to
            // the event's message, format or recipients are ignored here, while Bukkit sends the
            // event's message in its format to its recipients.
            server.print("<" + player.getName() + "> " + text);
            for (HostPlayer other : server.getOnlinePlayers()) other.sendMessage("<" + player.getName() + "> " + text);
        }, "Chat thread");
        thread.start();
        thread.join();
    }

    private void printInventory(HostInventory inventory) {
        StringBuilder out = new StringBuilder("Inventory \"" + inventory.getTitle() + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            HostItemMeta meta = (HostItemMeta) item.getItemMeta();
            out.append("\n  ").append(slot).append(": ").append(item.getType()).append(':').append(item.getDurability());
            if (meta == null) continue;
            out.append(' ').append(meta.getDisplayName() == null ? "" : meta.getDisplayName());
            if (meta.hasEnchants()) out.append(" (glowing)");
            if (meta.getLore() != null) {
                for (String lore : meta.getLore()) out.append("\n      ").append(lore);
            }
        }
        server.print(out.toString());
    }

    private static String rest(String line, int skip) {
        String[] parts = line.replaceFirst("^\\s+", "").split("\\s+", skip + 1);
        return parts.length > skip ? parts[skip] : "";
    }

    private static List<File> jars(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".jar"));
        List<File> out = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(out);
        return out;
    }
}
