// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and saved to YAML; SnakeYAML does the YAML work. */
public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A missing file silently gives an empty configuration here, while Bukkit logs a severe
        // "Cannot load" error for it.
        if (!file.isFile()) return config;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            config.load(reader);
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (RuntimeException e) {
            System.err.println("Cannot load configuration: " + e.getMessage());
        }
        return config;
    }

    private void load(Reader reader) {
        Object root = new Yaml().load(reader);
        values.clear();
        // A top level that is not a map is silently dropped here; Bukkit rejects it as an invalid
        // configuration.
        if (root instanceof Map) values.putAll(stringKeys((Map<?, ?>) root));
    }

    /** YAML keys may read as numbers or booleans; a configuration's paths are strings. */
    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put(String.valueOf(e.getKey()), plain(e.getValue()));
        return out;
    }

    private static Object plain(Object value) {
        if (value instanceof Map) return stringKeys((Map<?, ?>) value);
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) out.add(plain(item));
            return out;
        }
        return value;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        StringBuilder out = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n", -1)) out.append("# ").append(line).append('\n');
        }
        if (!values.isEmpty()) out.append(new Yaml(dump).dump(values));
        return out.toString();
    }
}
