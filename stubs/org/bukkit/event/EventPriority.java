// Stand-in for Bukkit's EventPriority; the stand-in server has one listener, so order never matters.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGHEST
}
