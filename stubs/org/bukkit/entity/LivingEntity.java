// Stand-in for Bukkit's LivingEntity: an entity that can be killed by a player.
package org.bukkit.entity;

public class LivingEntity extends Entity {
	/** Set by the stand-in server when it kills the entity; null when no player killed it. */
	public Player killer;

	public LivingEntity(String name, EntityType type) {
		super(name, type);
	}

	public Player getKiller() {
		return killer;
	}
}
