// Stand-in for Bukkit's Entity: a named thing of the world and its type.
package org.bukkit.entity;

public class Entity {
	private final String name;
	private final EntityType type;

	public Entity(String name, EntityType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public EntityType getType() {
		return type;
	}
}
