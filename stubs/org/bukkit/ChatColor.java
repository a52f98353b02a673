// Stand-in for Bukkit's ChatColor: only the colour stripping the plugin calls.
package org.bukkit;

public class ChatColor {
	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("(?i)§[0-9a-fk-or]", "");
	}
}
