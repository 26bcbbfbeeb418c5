package dev.zenladex.pluginhub;

import java.util.Locale;

import org.bukkit.Bukkit;

/**
 * Detects the running Minecraft version and server platform.
 *
 * <p>This class centralizes the platform checks so the rest of the code can stay
 * version-agnostic and only branch on Folia where it is actually required.
 */
public final class ServerEnvironment {

    private final String mcVersion;
    private final int major;
    private final int minor;
    private final int patch;
    private final boolean folia;
    private final boolean paper;

    public ServerEnvironment() {
        String raw = Bukkit.getBukkitVersion(); // e.g. "1.16.5-R0.1-SNAPSHOT"
        int dash = raw.indexOf('-');
        // For example, "1.16.5-R0.1-SNAPSHOT" becomes "1.16.5". With no dash, the whole string is
        // kept.
        this.mcVersion = dash > 0 ? raw.substring(0, dash) : raw;

        String[] parts = mcVersion.split("\\.");
        // Missing parts become 0, so "1.20" parses as 1, 20, 0.
        this.major = parseAt(parts, 0);
        this.minor = parseAt(parts, 1);
        this.patch = parseAt(parts, 2);

        this.folia = classExists("io.papermc.paper.threadedregions.RegionizedServer")
                || classExists("io.papermc.paper.threadedregions.RegionizedServerInitEvent");
        // Folia is counted as Paper.
        this.paper = folia
                || classExists("com.destroystokyo.paper.PaperConfig")
                || classExists("io.papermc.paper.configuration.Configuration");
    }

    private static int parseAt(String[] parts, int index) {
        if (index >= parts.length) return 0;
        // This cuts at the first non-digit, so "2rc" gives 2. Text with no leading digits, or
        // digits too large for an int, gives 0.
        String digits = parts[index].replaceAll("[^0-9].*$", "");
        if (digits.isEmpty()) return 0;
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** @return true when the running Minecraft version is {@code >= reqMajor.reqMinor.reqPatch}. */
    public boolean isAtLeast(int reqMajor, int reqMinor, int reqPatch) {
        // Parts are compared in order: 1.13.0 passes a 1.12.2 check, and 1.12.1 fails it.
        if (major != reqMajor) return major > reqMajor;
        if (minor != reqMinor) return minor > reqMinor;
        return patch >= reqPatch;
    }

    public String getMcVersion() {
        return mcVersion;
    }

    public boolean isFolia() {
        return folia;
    }

    public boolean isPaper() {
        return paper;
    }

    /** Human readable platform name. */
    public String getPlatformName() {
        if (folia) return "Folia";
        if (paper) return "Paper";
        String brand = Bukkit.getVersion().toLowerCase(Locale.ROOT);
        if (brand.contains("spigot")) return "Spigot";
        // This falls back to the server's own name for any other platform.
        return Bukkit.getName();
    }
}
