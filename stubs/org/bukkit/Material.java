// Stand-in for Bukkit's Material: the items the plugin and the stand-in server name.
package org.bukkit;

public enum Material {
	AIR, STICK, GOLDEN_APPLE, EMERALD_BLOCK, BOOK, IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS
}
