// Stand-in for an economy plugin: an in-memory bank that the stand-in server registers as Vault's
// Economy provider. It prints each deposit with the new balance.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class MemoryBank implements Economy {
	private final Map<String, Double> balances = new HashMap<>();

	public boolean hasAccount(String playerName) {
		return balances.containsKey(playerName);
	}

	public boolean createPlayerAccount(String playerName) {
		return balances.putIfAbsent(playerName, 0d) == null;
	}

	/** Returns the new balance. */
	public double depositPlayer(String playerName, double amount) {
		double balance = balances.merge(playerName, amount, Double::sum);
		System.out.println("[bank] " + playerName + " +" + amount + " = " + balance);
		return balance;
	}
}
