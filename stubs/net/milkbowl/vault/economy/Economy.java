// Stand-in for Vault's Economy: the accounts an economy plugin provides.
package net.milkbowl.vault.economy;

public interface Economy {
	boolean hasAccount(String playerName);

	boolean createPlayerAccount(String playerName);

	double depositPlayer(String playerName, double amount);
}
