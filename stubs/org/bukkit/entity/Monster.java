// Stand-in for Bukkit's Monster: a hostile living entity, such as a zombie.
package org.bukkit.entity;

public class Monster extends LivingEntity {
	public Monster(String name, EntityType type) {
		super(name, type);
	}
}
