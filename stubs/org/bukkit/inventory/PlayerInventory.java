// Stand-in for Bukkit's PlayerInventory and EntityEquipment: the items a player holds, the last
// one received in hand, and the four armour slots.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;

public class PlayerInventory {
	/** The armour slot names, in the order of armor. */
	public static final List<String> SLOTS = Arrays.asList("helmet", "chestplate", "leggings", "boots");
	/** Helmet, chestplate, leggings and boots; null where nothing is worn. */
	public final ItemStack[] armor = new ItemStack[4];
	private final List<ItemStack> items = new ArrayList<>();

	public void addItem(ItemStack... stacks) {
		items.addAll(Arrays.asList(stacks));
	}

	public void remove(ItemStack item) {
		items.remove(item);
	}

	public ItemStack getItemInHand() {
		return items.isEmpty() ? new ItemStack(Material.AIR) : items.get(items.size() - 1);
	}

	public ItemStack getHelmet() {
		return worn(0);
	}

	public ItemStack getChestplate() {
		return worn(1);
	}

	public ItemStack getLeggings() {
		return worn(2);
	}

	public ItemStack getBoots() {
		return worn(3);
	}

	/** As a server's equipment does, an empty slot gives air. */
	private ItemStack worn(int slot) {
		return armor[slot] != null ? armor[slot] : new ItemStack(Material.AIR);
	}
}
