/*
 * Holds one immutable plugin-catalog record. It is built either from a YAML configuration section
 * or through the nested Builder used for search results. Both constructors fill the same final
 * fields and apply the same fallback that replaces an empty match list with the entry's name. Each
 * source getter pairs with a has-check that treats an empty string, or a non-positive Spigot id,
 * as no source. The YAML path always leaves searchSource empty, so only Builder-made entries can
 * report fromSearch().
 */
package dev.zenladex.pluginhub.catalog;

import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Одна запись курируемого каталога (из catalog.yml). Несёт только данные
 * отображения, источники и локализованное описание; состояние поставки
 * (установлен/включен/ожидает) здесь не хранится.
 */
public final class CatalogEntry {

    private final String id;
    private final String name;
    private final String category;
    private final String icon;
    private final int iconData;
    private final String descRu;
    private final String descEn;
    private final List<String> match;
    private final String modrinth;
    private final int spigot;
    private final String github;
    private final String githubAsset;
    private final String hangar;
    private final String geysermc;
    /** Число загрузок. */
    private final long downloads;
    /** Источник (label) из поиска; пусто для курируемого каталога. */
    private final String searchSource;

    /**
     * Every key is read with a default, so a section with no keys still yields an entry named
     * after its id, in category "utility", with a CHEST icon and no sources; s must not be null.
     */
    public CatalogEntry(String id, ConfigurationSection s) {
        this.id = id;
        this.name = s.getString("name", id);
        this.category = s.getString("category", "utility");
        this.icon = s.getString("icon", "CHEST");
        this.iconData = s.getInt("icon-data", 0);
        this.descRu = s.getString("description-ru", "");
        this.descEn = s.getString("description-en", "");
        List<String> m = s.getStringList("match");
        // With no match list and name "Foo", match becomes the one-element list ["Foo"], which
        // cannot be modified.
        this.match = (m != null && !m.isEmpty()) ? m : Collections.singletonList(name);
        this.modrinth = s.getString("modrinth", "");
        this.spigot = s.getInt("spigot", 0);
        this.github = s.getString("github", "");
        this.githubAsset = s.getString("github-asset", "");
        this.hangar = s.getString("hangar", "");
        this.geysermc = s.getString("geysermc", "");
        this.downloads = s.getLong("downloads", 0);
        // YAML-loaded entries are never search results, so fromSearch() is false for them.
        this.searchSource = "";
    }

    /**
     * build() has already checked id and replaced an empty name with it, so the match fallback
     * here always gets a non-empty name; the builder's list itself is stored, not a copy.
     */
    private CatalogEntry(Builder b) {
        this.id = b.id;
        this.name = b.name;
        this.category = b.category;
        this.icon = b.icon;
        this.iconData = b.iconData;
        this.descRu = b.descRu;
        this.descEn = b.descEn;
        this.match = (b.match != null && !b.match.isEmpty()) ? b.match : Collections.singletonList(b.name);
        this.modrinth = b.modrinth;
        this.spigot = b.spigot;
        this.github = b.github;
        this.githubAsset = b.githubAsset;
        this.hangar = b.hangar;
        this.geysermc = b.geysermc;
        this.downloads = b.downloads;
        this.searchSource = b.searchSource;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public String getIcon() { return icon; }
    public int getIconData() { return iconData; }

    /**
     * A locale of "ru" in any case prefers the Russian text, and any other locale, including null,
     * prefers English; each falls back to the other language and yields an empty string when both
     * are empty.
     */
    public String description(String locale) {
        if ("ru".equalsIgnoreCase(locale)) {
            return !descRu.isEmpty() ? descRu : descEn;
        }
        return !descEn.isEmpty() ? descEn : descRu;
    }

    public List<String> getMatch() { return match; }

    public String getModrinth() { return modrinth; }
    public int getSpigot() { return spigot; }
    public String getGithub() { return github; }
    public String getGithubAsset() { return githubAsset; }
    public String getHangar() { return hangar; }

    /**
     * Empty strings mean "no source", which is what the YAML defaults and the Builder's
     * null-to-empty setters produce.
     */
    public boolean hasModrinth() { return modrinth != null && !modrinth.isEmpty(); }
    /**
     * A Spigot resource id counts only when positive, so the default 0 means absent.
     */
    public boolean hasSpigot() { return spigot > 0; }
    public boolean hasGithub() { return github != null && !github.isEmpty(); }
    public boolean hasHangar() { return hangar != null && !hangar.isEmpty(); }

    public String getGeyserMc() { return geysermc; }
    public boolean hasGeyserMc() { return geysermc != null && !geysermc.isEmpty(); }

    public long getDownloads() { return downloads; }
    public String getSearchSource() { return searchSource; }
    public boolean fromSearch() { return searchSource != null && !searchSource.isEmpty(); }

    /** Конструктор записи из результатов поиска (не только из catalog.yml). */
    public static final class Builder {
        private String id;
        private String name;
        /**
         * Builder defaults differ from the YAML path: a missing icon becomes PAPER here but CHEST
         * there.
         */
        private String category = "utility";
        private String icon = "PAPER";
        private int iconData = 0;
        private String descRu = "";
        private String descEn = "";
        private List<String> match;
        private String modrinth = "";
        private int spigot = 0;
        private String github = "";
        private String githubAsset = "";
        private String hangar = "";
        private String geysermc = "";
        private long downloads = 0;
        private String searchSource = "";

        public Builder id(String v) { this.id = v; return this; }
        public Builder name(String v) { this.name = v; return this; }
        /**
         * Null or empty category and icon values are ignored and the current value is kept, unlike
         * the source setters, which turn null into an empty string.
         */
        public Builder category(String v) { if (v != null && !v.isEmpty()) this.category = v; return this; }
        public Builder icon(String v) { if (v != null && !v.isEmpty()) this.icon = v; return this; }
        public Builder iconData(int v) { this.iconData = v; return this; }
        public Builder descRu(String v) { this.descRu = v == null ? "" : v; return this; }
        public Builder descEn(String v) { this.descEn = v == null ? "" : v; return this; }
        /**
         * A null or empty list is allowed here and is replaced by the name in the constructor.
         */
        public Builder match(List<String> v) { this.match = v; return this; }
        public Builder modrinth(String v) { this.modrinth = v == null ? "" : v; return this; }
        public Builder spigot(int v) { this.spigot = v; return this; }
        public Builder github(String v) { this.github = v == null ? "" : v; return this; }
        public Builder githubAsset(String v) { this.githubAsset = v == null ? "" : v; return this; }
        public Builder hangar(String v) { this.hangar = v == null ? "" : v; return this; }
        public Builder geysermc(String v) { this.geysermc = v == null ? "" : v; return this; }
        /**
         * Negative counts are clamped, so downloads(-5) stores 0.
         */
        public Builder downloads(long v) { this.downloads = Math.max(0, v); return this; }
        public Builder searchSource(String v) { this.searchSource = v == null ? "" : v; return this; }

        /**
         * Throws IllegalStateException without an id; the name default is written back into the
         * builder, so later build() calls keep it.
         */
        public CatalogEntry build() {
            if (id == null || id.isEmpty()) {
                throw new IllegalStateException("CatalogEntry id is required");
            }
            if (name == null || name.isEmpty()) {
                name = id;
            }
            return new CatalogEntry(this);
        }
    }
}
