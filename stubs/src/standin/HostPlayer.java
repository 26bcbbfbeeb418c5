// Stand-in, not a Minecraft client: a player on the console server, implementing Bukkit's Player interface.
package standin;

import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player on the console server: what it is told is printed as [NAME] text. */
public class HostPlayer implements Player {

    private final HostServer server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private final Set<String> permissions;
    private volatile InventoryView open;
    private volatile boolean online = true;

    public HostPlayer(HostServer server, String name, boolean op, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.op = op;
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || server.getPluginManager().permits(permissions, permission);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Opens the inventory, closing the one open before, as a client does. */
    @Override
    public InventoryView openInventory(final Inventory inventory) {
        closeInventory();
        open = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return inventory;
            }
        };
        return open;
    }

    @Override
    public void closeInventory() {
        InventoryView old = open;
        if (old == null) return;
        open = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, old.getTopInventory()));
    }

    /** The inventory the player has open, or null. */
    public HostInventory getTopInventory() {
        InventoryView view = open;
        return view == null ? null : (HostInventory) view.getTopInventory();
    }
}
