/*
 * Resolves message keys to colored text for players and the console. reload reads the configured
 * language code and copies the bundled language files into the data folder if they are absent. It
 * then loads the on-disk file for that code as the primary source and a bundled copy as the
 * secondary one, and caches the colored prefix. msg, lore and send all use the same lookup and
 * placeholder substitution, so reload must run before any of them; the constructor makes sure it
 * does.
 */
package dev.zenladex.pluginhub;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Localization layer. All player/console-facing text comes from {@code lang/<code>.yml}.
 * Missing keys fall back to the bundled file of the same language (or the bundled
 * Russian file if that one is not bundled), and finally to the raw key.
 */
public final class Lang {

    private final PluginHub plugin;
    private YamlConfiguration messages;
    private YamlConfiguration fallback;
    private String prefix = "";

    public Lang(PluginHub plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        saveIfAbsent("lang/ru.yml");
        saveIfAbsent("lang/en.yml");
        String code = plugin.getConfig().getString("language", "ru").toLowerCase(Locale.ROOT).trim();
        File file = new File(plugin.getDataFolder(), "lang/" + code + ".yml");
        // If the configured code has no file, the on-disk ru file is used instead; if that is
        // missing too, an empty configuration sends every lookup to the fallback.
        if (!file.exists()) file = new File(plugin.getDataFolder(), "lang/ru.yml");
        messages = file.exists()
                ? YamlConfiguration.loadConfiguration(file)
                : new YamlConfiguration();
        fallback = loadBundled("lang/" + code + ".yml");
        if (fallback == null) fallback = loadBundled("lang/ru.yml");
        // Computed last because str needs messages and fallback to be set; callers get this cached
        // value until the next reload.
        prefix = color(str("prefix"));
    }

    private void saveIfAbsent(String path) {
        File out = new File(plugin.getDataFolder(), path);
        if (!out.exists()) {
            try {
                plugin.saveResource(path, false);
            } catch (IllegalArgumentException ignored) {
                // not bundled in this jar
            }
        }
    }

    private YamlConfiguration loadBundled(String path) {
        InputStream in = plugin.getResource(path);
        if (in == null) return null;
        return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private String str(String key) {
        String value = messages != null ? messages.getString(key) : null;
        if (value == null && fallback != null) value = fallback.getString(key);
        // Returning the key itself makes a missing entry visible in-game instead of throwing or
        // printing null.
        return value != null ? value : key;
    }

    /** Single-line message with {@code {placeholder}} args, colored. */
    public String msg(String key, String... repl) {
        String value = str(key);
        // Args are search/replace pairs applied in order, so msg(k, "{min}", "2") turns "at least
        // {min}" into "at least 2"; an unpaired trailing arg is ignored.
        for (int i = 0; i + 1 < repl.length; i += 2) value = value.replace(repl[i], repl[i + 1]);
        return color(value);
    }

    /** Multi-line (lore) message as a colored list. */
    public List<String> lore(String key, String... repl) {
        List<String> source = messages != null ? messages.getStringList(key) : null;
        // An empty list in the user file also triggers the fallback, so lore lines can't be
        // blanked by clearing the list.
        if ((source == null || source.isEmpty()) && fallback != null) {
            source = fallback.getStringList(key);
        }
        List<String> out = new ArrayList<>();
        if (source == null) return out;
        for (String line : source) {
            String value = line;
            for (int i = 0; i + 1 < repl.length; i += 2) value = value.replace(repl[i], repl[i + 1]);
            out.add(color(value));
        }
        return out;
    }

    public String prefix() {
        return prefix;
    }

    /** Sends a prefixed chat message to a sender. */
    public void send(CommandSender sender, String key, String... repl) {
        sender.sendMessage(prefix + msg(key, repl));
    }

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }
}
