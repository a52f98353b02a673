// Stand-in for Bukkit's HumanEntity: the living entity a player is.
package org.bukkit.entity;

public class HumanEntity extends LivingEntity {
	public HumanEntity(String name, EntityType type) {
		super(name, type);
	}
}
