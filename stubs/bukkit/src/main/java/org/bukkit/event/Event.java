// Stand-in for Bukkit's Event: handlers are picked by the event's class.
package org.bukkit.event;

/**
 * No getHandlers here; a Bukkit event must have it and a static getHandlerList.
 */
public abstract class Event {
}
