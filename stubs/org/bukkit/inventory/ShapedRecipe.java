// Stand-in for Bukkit's ShapedRecipe: rows of ingredient keys, each key a material.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe {
	private final ItemStack result;
	private final Map<Character, Material> ingredients = new HashMap<>();
	private String[] rows = {};

	public ShapedRecipe(ItemStack result) {
		this.result = result;
	}

	public ShapedRecipe shape(String... rows) {
		this.rows = rows;
		return this;
	}

	public ShapedRecipe setIngredient(char key, Material ingredient) {
		ingredients.put(key, ingredient);
		return this;
	}

	public ItemStack getResult() {
		return result;
	}

	/** Whether a 3×3 crafting grid, row by row, holds this shape; a blank or missing cell wants AIR. */
	public boolean matches(Material[] grid) {
		for (int i = 0; i < 9; i++) {
			String row = i / 3 < rows.length ? rows[i / 3] : "";
			Material wanted = i % 3 < row.length() ? ingredients.get(row.charAt(i % 3)) : null;
			if (grid[i] != (wanted != null ? wanted : Material.AIR)) {
				return false;
			}
		}
		return true;
	}
}
