// Stand-in for Bukkit's Effect (not the real API).
package org.bukkit;

public enum Effect {
    STEP_SOUND
}
