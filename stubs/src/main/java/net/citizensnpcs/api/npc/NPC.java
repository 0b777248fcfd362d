// Stand-in for Citizens' NPC (not the real API): a named player body that is spawned, given traits and moved by a navigator.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.ai.Navigator;
import net.citizensnpcs.api.event.NPCRemoveEvent;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class NPC {

    public enum Metadata {
        NAMEPLATE_VISIBLE, REMOVE_FROM_TABLIST
    }

    /** Settings kept with the NPC; the stand-in host keeps them but draws no nameplate or tab list. */
    public static class MetadataStore {
        private final Map<Object, Object> values = new HashMap<>();

        public void setPersistent(Object key, Object value) {
            values.put(key, value);
        }
    }

    private final int id;
    private String name;
    private final NPCRegistry registry;
    private final Map<Class<?>, Trait> traits = new LinkedHashMap<>();
    private final MetadataStore data = new MetadataStore();
    private final Navigator navigator = new Navigator(this);
    private boolean isProtected = true;
    private Player entity;

    public NPC(int id, String name, NPCRegistry registry) {
        this.id = id;
        this.name = name;
        this.registry = registry;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public MetadataStore data() { return data; }
    public Navigator getNavigator() { return navigator; }
    public Entity getEntity() { return entity; }
    public boolean isSpawned() { return entity != null; }
    public void setProtected(boolean isProtected) { this.isProtected = isProtected; }

    public void setName(String name) {
        this.name = name;
        if (entity != null) entity.setCustomName(name);
    }

    /** Puts a player body with metadata "NPC" into the world; a protected NPC takes no damage. */
    public boolean spawn(Location at) {
        if (isSpawned()) return false;
        // The body is always a player; Citizens would spawn the entity type the NPC was created
        // with.
        entity = new Player(name, UUID.randomUUID(), at, false, false);
        entity.setMetadata("NPC");
        entity.setInvulnerable(isProtected);
        for (Trait trait : new ArrayList<>(traits.values())) trait.onSpawn();
        return true;
    }

    public boolean despawn() {
        if (!isSpawned()) return false;
        navigator.cancelNavigation();
        for (Trait trait : new ArrayList<>(traits.values())) trait.onDespawn();
        entity.remove();
        entity = null;
        return true;
    }

    public void destroy() {
        despawn();
        registry.deregister(this);
        Bukkit.getPluginManager().callEvent(new NPCRemoveEvent(this));
    }

    public void faceLocation(Location target) {
        Location at = entity.getEyeLocation();
        double dx = target.getX() - at.getX(), dy = target.getY() - at.getY(), dz = target.getZ() - at.getZ();
        Location facing = entity.getLocation();
        facing.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
        facing.setPitch((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        entity.teleport(facing);
    }

    public boolean hasTrait(Class<? extends Trait> type) {
        return traits.containsKey(type);
    }

    public <T extends Trait> T getTraitNullable(Class<T> type) {
        return type.cast(traits.get(type));
    }

    public <T extends Trait> T getOrAddTrait(Class<T> type) {
        T trait = getTraitNullable(type);
        if (trait == null) {
            trait = CitizensAPI.getTraitFactory().getTrait(type);
            trait.linkToNPC(this);
            traits.put(type, trait);
            if (isSpawned()) trait.onSpawn();
        }
        return trait;
    }

    /** One tick: a dead body despawns, else every trait runs and then the navigator moves. */
    public void update() {
        if (entity != null && !entity.isValid()) despawn();
        if (!isSpawned()) return;
        for (Trait trait : new ArrayList<>(traits.values())) {
            if (isSpawned()) trait.run();
        }
        if (isSpawned()) navigator.update();
    }
}
