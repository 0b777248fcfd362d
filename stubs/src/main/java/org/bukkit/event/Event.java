// Stand-in for Bukkit's Event (not the real API): something the server hands to the listeners.
package org.bukkit.event;

public abstract class Event {
}
