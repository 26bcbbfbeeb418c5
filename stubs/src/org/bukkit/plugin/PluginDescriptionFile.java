// Stand-in for the Bukkit 1.12.2 API, not Bukkit itself: only what PluginHub and bStats call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml: name, version, main class, commands and permissions. */
public final class PluginDescriptionFile {

    private final Map<?, ?> yaml;

    public PluginDescriptionFile(InputStream in) throws InvalidDescriptionException {
        Object root;
        try {
            root = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException("plugin.yml is not valid YAML: " + e.getMessage());
        }
        if (!(root instanceof Map)) throw new InvalidDescriptionException("plugin.yml is empty");
        yaml = (Map<?, ?>) root;
        for (String key : new String[]{"name", "version", "main"}) {
            if (yaml.get(key) == null) throw new InvalidDescriptionException(key + " is not defined");
        }
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public Map<?, ?> getCommands() {
        return section("commands");
    }

    public Map<?, ?> getPermissions() {
        return section("permissions");
    }

    private Map<?, ?> section(String key) {
        Object value = yaml.get(key);
        return value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
    }
}
