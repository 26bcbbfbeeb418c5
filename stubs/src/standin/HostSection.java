// Stand-in, not Bukkit itself: the host's configuration section, implementing Bukkit's ConfigurationSection.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** A section of a configuration: its values under dotted paths ("search.limit"). */
public class HostSection implements ConfigurationSection {

    protected final Map<String, Object> values;

    protected HostSection(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Ignores deep and gives only top-level keys, where Bukkit with deep true also lists
        // nested paths.
        return new LinkedHashSet<>(values.keySet());
    }

    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Map<String, Object> map = values;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = map.get(parts[i]);
            if (!(child instanceof Map)) return null;
            map = (Map<String, Object>) child;
        }
        return map.get(parts[parts.length - 1]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = values;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = map.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                map.put(parts[i], child);
            }
            map = (Map<String, Object>) child;
        }
        if (value == null) map.remove(parts[parts.length - 1]);
        else map.put(parts[parts.length - 1], value);
    }

    @Override
    public boolean isSet(String path) {
        return get(path) != null;
    }

    /** Sets the value unless the path already holds one, so defaults never replace what was read. */
    @Override
    public void addDefault(String path, Object value) {
        // The default goes into the values themselves, so isSet and getKeys then see it; Bukkit
        // keeps defaults apart and isSet ignores them.
        if (!isSet(path)) set(path, value);
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null && !(value instanceof Map) ? value.toString() : def;
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null && !(item instanceof Map) && !(item instanceof List)) out.add(item.toString());
            }
        }
        return out;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new HostSection((Map<String, Object>) value) : null;
    }
}
