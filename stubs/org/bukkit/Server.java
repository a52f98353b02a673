// Stand-in for the Minecraft server that Bukkit fronts, and its start. It loads the plugin that
// plugin.yml names, with the data folder plugins/<name>/ and an in-memory bank as the economy,
// then plays the host from typed lines (see the README), a tick after each line, until "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryBank;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	/** The recipes that crafting matches, as Bukkit.addRecipe and resetRecipes leave them. */
	public final List<ShapedRecipe> recipes = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			System.out.println("[CONSOLE] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};
	private JavaPlugin plugin;
	private Command command;

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		start(new InputStreamReader(System.in, StandardCharsets.UTF_8));
	}

	/** Runs the plugin on the lines of input, until "stop" or their end. */
	@SuppressWarnings("unchecked")
	public static void start(Reader input) throws Exception {
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
		String label = commands.keySet().iterator().next();
		String name = (String) description.get("name");

		Server server = Bukkit.server = new Server();
		server.command = new Command(label, String.valueOf(commands.get(label).get("usage")));
		server.servicesManager.register(Economy.class, new MemoryBank());
		server.plugin = Class.forName((String) description.get("main")).asSubclass(JavaPlugin.class).newInstance();
		server.plugin.init(name, new File("plugins", name));
		server.plugin.onEnable();

		BufferedReader lines = new BufferedReader(input);
		for (String line; (line = lines.readLine()) != null && !line.trim().equals("stop"); server.scheduler.tick()) {
			if (!line.trim().isEmpty()) {
				try {
					server.perform(line.trim().split(" +"));
				} catch (Exception ex) {
					System.out.println("[error] " + line + ": " + ex);
				}
			}
		}
		server.plugin.onDisable();
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private void perform(String[] words) {
		switch (words[0]) {
		case "join":
			players.put(words[1], new Player(words[1]));
			pluginManager.callEvent(new PlayerJoinEvent(player(words[1])));
			break;
		case "quit":
			pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
			players.remove(words[1]);
			break;
		case "world":
			pluginManager.callEvent(new PlayerChangedWorldEvent(player(words[1])));
			break;
		case "op":
			player(words[1]).setOp(true);
			break;
		case "cmd":
			CommandSender sender = words[1].equals("console") ? console : player(words[1]);
			dispatchCommand(sender, (command.getName() + " " + String.join(" ", Arrays.copyOfRange(words, 2, words.length))).trim());
			break;
		case "craft":
			craft(player(words[1]), Arrays.copyOfRange(words, 2, 11));
			break;
		case "armor":
			ItemStack piece = new ItemStack(Material.valueOf("IRON_" + words[2].toUpperCase()));
			if (words.length > 3) {
				ItemMeta meta = piece.getItemMeta();
				meta.setLore(Arrays.asList(String.join(" ", Arrays.copyOfRange(words, 3, words.length))));
				piece.setItemMeta(meta);
			}
			player(words[1]).getEquipment().armor[PlayerInventory.SLOTS.indexOf(words[2])] = piece;
			pluginManager.callEvent(new InventoryClickEvent(player(words[1])));
			break;
		case "click":
			pluginManager.callEvent(new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_AIR));
			break;
		case "clickplayer":
			pluginManager.callEvent(new PlayerInteractEntityEvent(player(words[1]), player(words[2])));
			break;
		case "eat":
			ItemStack food = player(words[1]).getItemInHand();
			pluginManager.callEvent(new PlayerItemConsumeEvent(player(words[1]), food));
			player(words[1]).getInventory().remove(food);
			break;
		case "kill":
			player(words[2]).killer = words[1].equals("-") ? null : player(words[1]);
			pluginManager.callEvent(new PlayerDeathEvent(player(words[2])));
			break;
		case "killmob":
			LivingEntity mob = words[2].equals("zombie") ? new Monster("Zombie", EntityType.ZOMBIE) : new LivingEntity("Pig", EntityType.PIG);
			mob.killer = player(words[1]);
			pluginManager.callEvent(new EntityDeathEvent(mob));
			break;
		case "hit":
			EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player(words[1]), player(words[2]), Double.parseDouble(words[3]));
			pluginManager.callEvent(hit);
			System.out.println("damage: " + hit.getDamage());
			break;
		default:
			throw new IllegalArgumentException("unknown action");
		}
	}

	/** Gives the player the result of the first recipe the 3×3 grid matches. */
	private void craft(Player player, String[] grid) {
		Material[] materials = new Material[9];
		for (int i = 0; i < 9; i++) {
			materials[i] = Material.valueOf(grid[i]);
		}
		for (ShapedRecipe recipe : recipes) {
			if (recipe.matches(materials)) {
				player.getInventory().addItem(recipe.getResult());
				System.out.println(player.getName() + " crafted " + recipe.getResult().getType() + " " + recipe.getResult().getItemMeta().getDisplayName());
				return;
			}
		}
		System.out.println(player.getName() + " crafted nothing: no recipe matches");
	}

	/** Runs the plugin's command when the line starts with its label, else logs the command. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		// Bukkit runs commands registered under other labels; this stub only prints such a line
		// and returns false.
		if (!words[0].equalsIgnoreCase(command.getName())) {
			System.out.println(sender.getName() + " issued server command: /" + line);
			return false;
		}
		if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.getUsage().replace("<command>", words[0]));
		}
		return true;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	/**
	 * Bukkit sends a broadcast to every online player and to the console; this stub prints it
	 * once.
	 */
	public void broadcastMessage(String message) {
		System.out.println("[broadcast] " + message);
	}
}
