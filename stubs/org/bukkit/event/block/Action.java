// Stand-in for Bukkit's Action: the one click the stand-in server makes.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_AIR
}
