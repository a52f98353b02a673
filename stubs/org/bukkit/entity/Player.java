// Stand-in for Bukkit's Player: prints each message as [<name>] <text>; an op has every
// permission and any other player none.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender {
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean op;

	public Player(String name) {
		super(name, EntityType.PLAYER);
	}

	public void sendMessage(String message) {
		System.out.println("[" + getName() + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return op;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean performCommand(String command) {
		return Bukkit.getServer().dispatchCommand(this, command);
	}

	public Location getLocation() {
		return new Location();
	}

	/** No client listens to the stand-in server, so no sound is heard. */
	public void playSound(Location location, Sound sound, float volume, float pitch) {
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** The armour slots, which the stand-in keeps in the inventory. */
	public PlayerInventory getEquipment() {
		return inventory;
	}
}
