package dev.zenladex.pluginhub.catalog;

import dev.zenladex.pluginhub.PluginHub;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Загружает и хранит курируемый каталог из catalog.yml. Каталог {@code catalog.yml}
 * из самого jar (bundled) берётся как база и ОБЪЕДИНЯЕТСЯ с пользовательским
 * {@code plugins/PluginHub/catalog.yml}: пользовательские записи переопределяют
 * одноимённые bundled, а bundled дополняют отсутствующие пользователем.
 */
public final class CatalogManager {

    private final PluginHub plugin;
    private final Map<String, CatalogEntry> entries = new LinkedHashMap<>();
    private final List<String> categories = new ArrayList<>();

    public CatalogManager(PluginHub plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Clears and rebuilds everything. Bundled ids come first in their file order, then ids that
     * exist only in the user file. The LinkedHashMap keeps this order for all().
     */
    public void reload() {
        entries.clear();
        categories.clear();

        // Пользовательский файл: создаём из bundled при первом запуске.
        File file = new File(plugin.getDataFolder(), "catalog.yml");
        if (!file.exists()) {
            // Bukkit throws IllegalArgumentException when the jar has no such resource. The user
            // config then stays empty.
            try { plugin.saveResource("catalog.yml", false); } catch (IllegalArgumentException ignored) { }
        }
        YamlConfiguration user = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();

        // Bundled — база; пользовательские переопределения поверх.
        YamlConfiguration bundled = loadBundled();
        ConfigurationSection userPlugins = user.getConfigurationSection("plugins");
        ConfigurationSection bundledPlugins = bundled != null ? bundled.getConfigurationSection("plugins") : null;

        if (bundledPlugins != null) {
            for (String id : bundledPlugins.getKeys(false)) {
                // A user section replaces the bundled one wholesale. Fields are not merged one by
                // one.
                ConfigurationSection s = (userPlugins != null && userPlugins.isConfigurationSection(id))
                        ? userPlugins.getConfigurationSection(id)   // переопределение пользователя
                        : bundledPlugins.getConfigurationSection(id);
                add(id, s);
            }
        }
        // Записи, существующие только у пользователя (свои).
        if (userPlugins != null) {
            for (String id : userPlugins.getKeys(false)) {
                // Stored ids are lowercased by add(), so the check must lowercase too.
                if (!entries.containsKey(id.toLowerCase(Locale.ROOT))) add(id, userPlugins.getConfigurationSection(id));
            }
        }
    }

    private void add(String id, ConfigurationSection s) {
        if (s == null) return;
        CatalogEntry e = new CatalogEntry(id.toLowerCase(Locale.ROOT), s);
        entries.put(e.getId(), e);
        // Categories keep first-seen order without duplicates.
        if (!categories.contains(e.getCategory())) categories.add(e.getCategory());
    }

    /** Читаем catalog.yml напрямую из jar (resource), чтобы merge шёл с актуальной базой. */
    private YamlConfiguration loadBundled() {
        InputStream in = plugin.getResource("catalog.yml");
        if (in == null) return null;
        return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public Collection<CatalogEntry> all() {
        // This is a live view of the map, so callers see the contents change after reload().
        return entries.values();
    }

    public CatalogEntry byId(String id) {
        // Lookups are case-insensitive because keys are stored lowercased. A null id throws.
        return entries.get(id.toLowerCase(Locale.ROOT));
    }

    public List<String> categories() {
        return categories;
    }

    public int size() {
        return entries.size();
    }
}
