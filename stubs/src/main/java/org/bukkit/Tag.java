// Stand-in for Bukkit's Tag (not the real API): a named group of materials.
package org.bukkit;

public interface Tag<T> {

    Tag<Material> LOGS = m -> m.name().endsWith("_LOG");

    boolean isTagged(T item);
}
