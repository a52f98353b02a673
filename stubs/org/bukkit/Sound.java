// Stand-in for Bukkit's Sound: the one sound the plugin plays.
package org.bukkit;

public enum Sound {
	BURP
}
