/*
 * Tracks a combat power score for each player on a Bukkit server and uses it for titles, ranks,
 * daily money rewards and extra attack and defense. The score is built from player kills, deaths,
 * armor lore values, monster kills and a craftable fruit. Each handler that changes a value
 * rebuilds a stat from the YAML-backed stats file, writes it back through savePlayerStat and saves
 * the file at once, so the file is the lasting record. The static listStats cache maps each
 * lowercase name to a total and is the only input to ranking through sortList and getPlayerStat.
 * loadFiles must run before any handler fires, because the files, caches and reward table start
 * out null.
 */
package DalbeTia;

import DalbeTia.Handler.ByValueComparator;
import DalbeTia.Handler.FileLoader;
import DalbeTia.Handler.Reward;
import DalbeTia.Handler.Stat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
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
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin entry point and the only listener, registering itself on enable; all
 * shared state is static and reached through the instance field.
 */
public class DalbeTia_2 extends JavaPlugin implements Listener{
	/*****需要储存的数据*****/
	private static HashMap<String, Long> bodyStats; // 装备战斗力
	/**
	 * Keyed by lowercase name; savePlayerStat stores kill plus death here, while the load, join
	 * and quit paths store the stat's full score.
	 */
	private static HashMap<String, Long> killStats; // 击杀战斗力
	private static HashMap<String, Long> monsterStats; // 怪物战斗力
	private static HashMap<String, Long> fruitStats; // 果实战斗力
	/**
	 * Lowercase name to total; savePlayerStat sets it to kill + death + monster + body + fruit,
	 * and sortList ranks players by it, so a name missing here has no rank and getPlayerStat
	 * returns null for it.
	 */
	private static HashMap<String, Long> listStats; // 综合战斗力
	/**
	 * Per-player YAML data under lowercase-name keys, with kill, death, body, fruit,
	 * monsterAmount, title and reward entries.
	 */
	public static FileLoader stats;
	/**
	 * Holds the feature toggles, the kill, monster and fruit amounts, the fruit chance, the damage
	 * divisors and the score-threshold rewards.
	 */
	public static FileLoader conf;
	
	/*****战斗力属性*****/
	private static DalbeTia_2 instance;
	/**
	 * Maps each minimum score to its reward; being sorted lets getReward(long) take the highest
	 * threshold not above a given score.
	 */
	private static TreeMap<Long, Reward> rewardList;
	Double extraPower;
	Double chestplatePower;
	Double leggingsPower;
	Double bootsPower;
	Double helmetPower;
    public Hashtable Enchantmen; 
	
	public void onEnable() {
		// Set first: setupEconomy logs through it, and loadFiles builds its file paths from this
		// plugin's data folder.
		instance = this;

		// Vault经济插件前置
		setupEconomy();
		
		// 读取Config
		loadFiles();
		
		// 注册事件
		getServer().getPluginManager().registerEvents(this, this);
		
		// Console提示
		{
			System.out.println("***战斗力系统开启成功***");
			System.out.println("  ***作者:ExampleDev***");
			System.out.println("***作者QQ:10000***");
			System.out.println(" ***欢迎来定制插件***");
			System.out.println("  ***插件版本:2.2***");
			System.out.println("  ***感谢您的使用***");
		}
		
		// 是否开启了战斗力果实
		if (conf.getBoolean("FpFruitControl")) {
			// The recipe is added only when the fruit feature is on, but onConsume still
			// recognises any golden apple by its lore.
			customRecipe();
		}
	}

	/**
	 * resetRecipes returns the server to its default recipes, which removes the fruit recipe added
	 * on enable.
	 */
	public void onDisable() {
		// 取消注册所有合成表
		Bukkit.resetRecipes();
	}
	
	/**
	 * Rebuilds all state from disk. The reload command also calls it, so it throws away the
	 * in-memory caches and refills them from the stats file and the online players.
	 */
	public static void loadFiles() {
		// 刷新Config
		stats = new FileLoader(new File(instance.getDataFolder(),"stats.yml"));
		stats.load();
		
		conf = new FileLoader(new File(instance.getDataFolder(),"config.yml"));
		conf.setTemplateName("/config.yml");
		conf.load();
		
		killStats = new HashMap<String, Long>();
		listStats = new HashMap<String, Long>();
		bodyStats = new HashMap<String, Long>();
		monsterStats = new HashMap<String, Long>();
		fruitStats = new HashMap<String, Long>();
		
		// 填充战斗力HashMap
		for (String playerName : stats.getKeys(false)) {
			killStats.put(playerName, getPlayerStatWithoutRank(playerName).score);
			bodyStats.put(playerName, getPlayerStatWithoutRank(playerName).score);
			monsterStats.put(playerName, getPlayerStatWithoutRank(playerName).score);
			listStats.put(playerName, getPlayerStatWithoutRank(playerName).score);
		}
		// Online players are added again under their lowercased names, so they are cached even
		// before the stats file has an entry for them.
		for (Player player : Bukkit.getOnlinePlayers()) {
			killStats.put(player.getName().toLowerCase(), getPlayerStatWithoutRank(player).score);
			bodyStats.put(player.getName().toLowerCase(), getPlayerStatWithoutRank(player).score);
			monsterStats.put(player.getName().toLowerCase(), getPlayerStatWithoutRank(player).score);
			fruitStats.put(player.getName().toLowerCase(), getPlayerStatWithoutRank(player).score);
			listStats.put(player.getName().toLowerCase(), getPlayerStatWithoutRank(player.getName()).score);
		}

		// 读取配置文件称号
		rewardList = new TreeMap<Long, Reward>();
		// Each child key of score is a threshold holding a title and a daily money value; a key
		// that does not parse as a long throws and is skipped.
		ConfigurationSection con = conf.getConfigurationSection("score");
		
		if (con != null) {
			for (String key : con.getKeys(false)) {
				try {
					long score = Long.valueOf(key);
					rewardList.put(
							score,
							new Reward(
									con.getString(key + ".称号"), 
									con.getDouble(key + ".每日奖励金钱"))
							);
				} catch (Exception ex) {
					continue;
				}
			}
		}
	}
	
	public static boolean hasPerm(CommandSender sender, String perm) {
		// The node is the plugin name, a dot and perm, for example <plugin name>.reward.
		if (sender.hasPermission(instance.getName() + '.' + perm)) {
			return true;
		}
		// The sender is told of the denial here, so callers only need to stop when false comes
		// back.
		sender.sendMessage("§c你没有权限这么做");
		return false;
	}
	
	/**
	 * Only players may run commands; the console gets a message and true. For a player, no
	 * arguments or an unknown first argument return false, which makes Bukkit show the command
	 * usage.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			if (args.length > 0) {
				if (args[0].equalsIgnoreCase("view")) {
					if (hasPerm(sender, "view")) {
						displayPlayerStat((Player) sender);
					}
					return true;
				} else if (args[0].equalsIgnoreCase("reward")) {
					if (hasPerm(sender, "reward")) {
						// 获取
						Reward reward = getReward(sender.getName());
						
						// The reward is chosen from the current stored score, so a score below
						// every threshold gives null and the "nothing to claim" message.
						if (reward != null) {
							// 判断日期
							if (!isSameDay(getPlayerStatWithoutRank(sender.getName()).rewardTime,System.currentTimeMillis())) {
								sender.sendMessage("§a成功领取每日战斗力奖励A.A");
								 // 奖励玩家金钱
								giveMoney((Player) sender, reward.money);
								
								// 刷新签到时间
								stats.set(sender.getName().toLowerCase() + ".reward", System.currentTimeMillis());
								stats.forceSave();
							} else {
								sender.sendMessage("§4你今天已经领取过每日战斗力奖励了！");
							}
						} else {
							sender.sendMessage("§4你没有可以领取的战斗力奖励哦~");
						}
					}
					return true;
				} else if (args[0].equalsIgnoreCase("reload")) {
					if (hasPerm(sender, "reload")) {
						// 重载配置
						loadFiles();
						sender.sendMessage("§a配置加载完毕");
					}
					return true;
				} else if (args[0].equalsIgnoreCase("count")) {
					// Needs no permission; it only prints the formula and the configured amounts
					// for each enabled feature.
					sender.sendMessage("§a战斗力计算方法:§dLore§c+§d杀玩家的战斗力§4-§d被玩家杀的死亡次数§c+§d吃果实的战斗力§c+§d杀怪物增加的战斗力");
					sender.sendMessage("§b装备战斗力加成根据Lore的数值定");
					if (conf.getBoolean("KillPlayerControl")) {
						sender.sendMessage("§6杀人§a增加的战斗力数值是:§d" + conf.getString("increaseAmount"));
						sender.sendMessage("§6杀人§4减少的战斗力数值是:§d" + conf.getString("decreaseAmount"));
					}
					if (conf.getBoolean("MonsterControl")) {
					    sender.sendMessage("击杀怪物增加的战斗力数值是:§d"+ conf.getString("AddMonsterAmount"));
					}
						    sender.sendMessage("§6吃战斗力果子§a增加的战斗力几率是:§c" + conf.getString("FpFruit") + "§a增加的战斗力点为:" + conf.getString("FpFruitMath"));
						if (conf.getBoolean("MonsterControl")) {
						    sender.sendMessage("§6杀怪物§a增加的战斗力数值是:§a" + conf.getString("AddMonsterAmount"));
						}
						if (conf.getBoolean("FpAddDamageControl")) {
							sender.sendMessage("§6战斗力§a增加的攻击力倍数是:§a" + conf.getString("FpAddDamage"));
							sender.sendMessage("§6算法：人物当前战斗力/攻击力倍数 = 真正增加的攻击力");
						}
						if (conf.getBoolean("FpAddDefenseControl")) {
							sender.sendMessage("§6战斗力§a增加的防御力倍数是:§a" + conf.getString("FpAddDefense"));
							sender.sendMessage("§6算法：人物当前战斗力/防御力倍数 = 真正增加的防御力");
						}
					return true;
				} else if (args[0].equalsIgnoreCase("about")) {
					sender.sendMessage("§6DalbeTia----战斗力系统");	
					sender.sendMessage("§6作者的话:§a这插件是我用来庆祝入坑Mc2周年的插件~");
					sender.sendMessage("§a2015-1-31[二周年纪念日] §cBy:§5ExampleDev ");
					sender.sendMessage("§b若觉得本作不错,不妨去回帖支持下? §c谢谢!");
					sender.sendMessage("§4§l你的支持就是我的动力!");
					return true;
				} else if (args[0].equalsIgnoreCase("listtop")) {
					if (hasPerm(sender, "listtop")) {
						 // ListTopAmount sets how many ranked lines are printed.
						 ListTop((Player)sender,conf.getInt("ListTopAmount"));
					}
					return true;
				} else if(args[0].equalsIgnoreCase("otherget")){
					
						if (hasPerm(sender, "otherget")) {
							Player player = ((Player)sender);
							player.playSound(player.getLocation(), Sound.BURP, 2.0F, 1.0F);
							// The first lore line of this stick is the text the entity-click
							// handler matches to recognise it.
							ItemStack GetStick = new ItemStack(Material.STICK);
										ItemMeta meta = GetStick.getItemMeta();
							List<String> lore = Arrays.asList("§e§l拿它右键玩家可以查询他的战斗力等信息哟!",
																			 "§6(§4此乃天降神器!§6)");
							meta.setLore(lore);
							meta.setDisplayName("§6§l他人战斗力查询木棒");
							GetStick.setItemMeta(meta);
							GetStick.setAmount(1);
							player.getInventory().addItem(GetStick);
						return true;
						}
				} else if(args[0].equalsIgnoreCase("meget")){
					
				if (hasPerm(sender, "meget")) {
					Player player = ((Player)sender);
					player.playSound(player.getLocation(), Sound.BURP, 2.0F, 1.0F);
					// The first lore line of this stick is the text the air-click handler matches
					// to recognise it.
					ItemStack GetStick = new ItemStack(Material.STICK);
								ItemMeta meta = GetStick.getItemMeta();
					List<String> lore = Arrays.asList("§d§l拿它右键空气可以查询自己的战斗力等信息哟!",
																	 "§6(§4此乃天降神器!§6)");
					meta.setLore(lore);
					meta.setDisplayName("§6§l自己战斗力查询木棒");
					GetStick.setItemMeta(meta);
					GetStick.setAmount(1);
					player.getInventory().addItem(GetStick);
				return true;
				}
				} 
			}
			return false;
		}
		sender.sendMessage("§c控制台无法执行此指令");
		return true;
	}
	
	// 合成表
	public void customRecipe() {
		// 创建战斗力果实
		ItemStack magicApple = new ItemStack(Material.GOLDEN_APPLE);
		ItemMeta meta = magicApple.getItemMeta();
		List<String> lore = Arrays.asList("§e§l食用有一定几率获得战斗力的提高!",
														 "§6(§9你的最爱,战斗力果实!§6)");
		meta.setLore(lore);
		meta.setDisplayName("§a§l战斗力果实");
		magicApple.setItemMeta(meta);
		// Shape rows run top to bottom: two rows of A, then B A B, so the recipe takes seven
		// emerald blocks and two books.
		ShapedRecipe recipe = new ShapedRecipe(magicApple);
		// 撑起横，竖空间
		recipe.shape("AAA", "AAA", "BAB");
		// 给出用料和符号
		recipe.setIngredient('A', Material.EMERALD_BLOCK);
		recipe.setIngredient('B', Material.BOOK);
		// 添加合成表
		Bukkit.addRecipe(recipe);
	}

	// 木棒的使用
    @EventHandler
    public void onClick(PlayerInteractEvent e) {
    // Reacts only to a stick whose first lore line, with colors stripped, matches the self-query
    // text, and only to a right click on air.
    if (e.getPlayer().getItemInHand().getType() == Material.STICK) {
		if(checkLore(e.getPlayer().getItemInHand(),0, "拿它右键空气可以查询自己的战斗力等信息哟!")){
		Action action = e.getAction();
		if (action.equals(Action.RIGHT_CLICK_AIR)) {
			
			final Player player = e.getPlayer();

		        // With no delay given, the task runs on the main thread on a later tick; if the
		        // player is not in listStats the stat is null and nothing is shown.
		        Bukkit.getScheduler().scheduleSyncDelayedTask(instance, new Runnable() {
		            @Override
		            public void run() {
		                Stat stat = getPlayerStat(player.getName());
		                
		                if (stat == null) {
		                	return;
		                }
		            	
		        		// 输出属性
		        		player.sendMessage("§3====== §b战斗力数据 §3======");
		        		player.sendMessage("§a玩家名称: §6" + player.getName());
		        		player.sendMessage("§a当前战斗力: §c" + stat.score);
		        		player.sendMessage("§a全服战斗力排名: §c" + stat.rank);
		        		player.sendMessage("§a击杀玩家次数: §c" + stat.kill);
		        		// Death is stored as a running total that is zero or negative, so negating
		        		// it shows a positive count.
		        		player.sendMessage("§a个人死亡次数: §c" + -stat.death);
		        		player.sendMessage("§a身上战斗力加成: §c" + stat.body);
		        		player.sendMessage("§a吃战斗力果实加成: §c" + stat.fruit);
		        		player.sendMessage("§a击杀怪物加成: §c" + stat.monster);
		        		player.sendMessage("§a获得称号: §c" + (stat.title != null ? stat.title : "无"));
		        		player.sendMessage("§a上次签到: §c" + 
		        				(stat.rewardTime > 0 ? 
		        						new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(stat.rewardTime) 
		        						: "无"));
		            }
		        });

			}
           }
		}
    }
    
    // 他人战斗力查询木棒
    @EventHandler
    public void onClick(PlayerInteractEntityEvent e) {
    	if (e.getPlayer().getItemInHand().getType() == Material.STICK) {
        	if(checkLore(e.getPlayer().getItemInHand(),0, "拿它右键玩家可以查询他的战斗力等信息哟!")){
        		// The stats shown belong to the clicked player, while every message goes to the
        		// player holding the stick.
        		if (e.getRightClicked().getType() == EntityType.PLAYER) {
        			final Player player = (Player)e.getRightClicked();
        			
        				Bukkit.getScheduler().scheduleSyncDelayedTask(instance, new Runnable() {
        					@Override
        					public void run() {
        						Stat stat = getPlayerStat(player.getName());
        						if (stat == null) {
        		                	return;
        		                }
        					 //输出属性
        					e.getPlayer().sendMessage("§3====== §b战斗力数据 §3======");
        					e.getPlayer().sendMessage("§a玩家名称: §6" + player.getName());
        					e.getPlayer().sendMessage("§a当前战斗力: §c" + stat.score);
        					e.getPlayer().sendMessage("§a全服战斗力排名: §c" + stat.rank);
        					e.getPlayer().sendMessage("§a击杀玩家次数: §c" + stat.kill);
        					e.getPlayer().sendMessage("§a个人死亡次数: §c" + -stat.death);
        					e.getPlayer().sendMessage("§a身上战斗力加成: §c" + stat.body);
        					e.getPlayer().sendMessage("§a吃战斗力果实加成: §c" + stat.fruit);
        					e.getPlayer().sendMessage("§a击杀怪物次数加成: §c" + stat.monster);
        					e.getPlayer().sendMessage("§a获得称号: §c" + (stat.title != null ? stat.title : "无"));
        					e.getPlayer().sendMessage("§a上次签到: §c" + 
        							(stat.rewardTime > 0 ? 
        									new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(stat.rewardTime) 
        									: "无"));
									}
								});
        		 }
        	 }
    	}
    }
	  
	// 吃果实加战斗力
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onConsume(PlayerItemConsumeEvent e) {
		if (e.getItem().getType() == Material.GOLDEN_APPLE) {
			if(checkLore(e.getItem(),0, "食用有一定几率获得战斗力的提高!")){
				// The permission check comes before the chance roll, so a player without
				// EatFpFruit gets the denial message, yet the apple is still eaten, since the
				// event is not cancelled.
				if (hasPerm(e.getPlayer(),"EatFpFruit")) {
                    		int chance = conf.getInt("FpFruit");

                    	// Math.random() * 100 lies in [0, 100), so FpFruit is a percent: 30
                    	// succeeds about 30 times in 100, 0 never succeeds, and 100 or more always
                    	// does.
                    	if(Math.random() * 100 < chance ){

                    		// Re-reads every stored value and raises only fruit by FpFruitMath;
                    		// the title is taken from the score before this gain.
                    		savePlayerStat(e.getPlayer().getName().toLowerCase(), new Stat(
									    stats.getLong(e.getPlayer().getName().toLowerCase() + ".kill"),
									    stats.getLong(e.getPlayer().getName().toLowerCase() + ".death"),
									    stats.getLong(e.getPlayer().getName().toLowerCase() + ".body"),
									    stats.getLong(e.getPlayer().getName().toLowerCase() + ".monsterAmount"),
										stats.getLong(e.getPlayer().getName().toLowerCase() + ".fruit") + conf.getInt("FpFruitMath"),
									    getRewardTitle(getReward(e.getPlayer().getName()))
									));
                    		e.getPlayer().sendMessage("§d§l你吃了战斗力果实§e后增加了§4§l"+conf.getInt("FpFruitMath")+"§a点战斗力!");
                    		getServer().broadcastMessage("§4恭喜玩家§6"+e.getPlayer().getName()+"§4吃§d§l战斗力果实后§4, 增加了§4§l"+conf.getInt("FpFruitMath")+"§a点战斗力!");
                    	}
            	}
         	}
      	}
                 
	}
	
	// 检测Lores
	// item 检测的物品
	// line Lore行
	// lore 要比较的内容
	public boolean checkLore(ItemStack item, int line, String lore) {
		// When meta, lore or the line is missing, getLore gives "", which matches no non-empty
		// text; color codes and letter case are ignored.
		return ChatColor.stripColor(getLore(item, line)).equalsIgnoreCase(lore);
	}
	
	// 获取Lores
	// item 获取的物品
	// line Lore行
	public String getLore(ItemStack item, int line) {
		if (item.hasItemMeta()) {
			ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				List<String> lores = meta.getLore();
				if (lores.size() > line) {
					return lores.get(line);
				}
			}
		}
		return "";
	}

	// 获取是否同天
	public static boolean isSameDay(long time1, long time2) {
		// Both times are formatted as year-month-day in the default time zone and compared as
		// strings, so the hour plays no part.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String day1 = sf.format(time1);
		String day2 = sf.format(time2);
		return day1.equals(day2);
	}
	
	// 当进入监听
	@EventHandler
	private void onJoin(PlayerJoinEvent e) {
		// 获取玩家基础属性
		Stat stat = getPlayerStatWithoutRank(e.getPlayer());

		// 挂钩战斗力到插件缓存中
		killStats.put(e.getPlayer().getName().toLowerCase(), getPlayerStatWithoutRank(e.getPlayer()).score);
		// Refreshes the cached totals, so the joining player has a rank by the time the deferred
		// join message calls getPlayerStat.
		bodyStats.put(e.getPlayer().getName().toLowerCase(), getPlayerStatWithoutRank(e.getPlayer()).score);
		monsterStats.put(e.getPlayer().getName().toLowerCase(), getPlayerStatWithoutRank(e.getPlayer()).score);
		listStats.put(e.getPlayer().getName().toLowerCase(), 
				getPlayerStatWithoutRank(e.getPlayer()).score
				);
		
		// 是否开启前缀
		if (conf.getBoolean("Prefix")) {
			// Sets the group prefix from the stored title, or removes it when no title is stored.
			applyPrefix(e.getPlayer(), stat);
		}
		
		getPlayerStat(e.getPlayer().getName());
		if (conf.getBoolean("JoinMessage")) {
			// Deferred to a later tick, and skipped if the player cannot be found in the ranking.
			Bukkit.getScheduler().scheduleSyncDelayedTask(instance, new Runnable() {
				@Override
				public void run() {
					Stat stat = getPlayerStat(e.getPlayer().getName());
					if (stat == null) {
        		    	return;
        		    }
        		    getServer().broadcastMessage("§a" + e.getPlayer().getName() + 
        		    		"§c(§a战斗力排名:" + stat.rank + "§c)" + "§b进入了§6服务器");
        		    }
        		});
		}
	}
	
	// 如果退出
	@EventHandler
	private void onQuit(PlayerQuitEvent e) {
		// 获取玩家基础属性
		Stat stat = getPlayerStatWithoutRank(e.getPlayer());

		killStats.put(e.getPlayer().getName().toLowerCase(), getPlayerStatWithoutRank(e.getPlayer()).score);
		// The cache is refreshed before the deferred quit broadcast, so the rank it shows counts
		// the latest stored values.
		bodyStats.put(e.getPlayer().getName().toLowerCase(), getPlayerStatWithoutRank(e.getPlayer()).score);
		monsterStats.put(e.getPlayer().getName().toLowerCase(), getPlayerStatWithoutRank(e.getPlayer()).score);
		listStats.put(e.getPlayer().getName().toLowerCase(), 
				getPlayerStatWithoutRank(e.getPlayer()).score
				);
		if (conf.getBoolean("Prefix")) {
			applyPrefix(e.getPlayer(), stat);
		}
		
		getPlayerStat(e.getPlayer().getName());
		if (conf.getBoolean("QuitMessage")) {
		Bukkit.getScheduler().scheduleSyncDelayedTask(instance, new Runnable() {
				@Override
			    public void run() {
				    Stat stat = getPlayerStat(e.getPlayer().getName());
				    if (stat == null) {
						return;
					}
					getServer().broadcastMessage("§a" + e.getPlayer().getName() + "§c(§a战斗力排名:" + stat.rank + "§c)" + "§b退出了§6服务器");
			     }
			 });
		 }
	}
	
	// 切换世界时刷新前缀
	@EventHandler
	private void onChangedWorld(PlayerChangedWorldEvent e) {
		// The prefix is set again on world change, using the stored title.
		if (conf.getBoolean("Prefix")) {
			applyPrefix(e.getPlayer(), getPlayerStatWithoutRank(e.getPlayer()));
		}
	}
	
	public static void applyPrefix(Player player, Stat stat) {
		applyPrefix(player, stat.title);
	}
	
	// 临时给予OP执行GroupManager前缀指令
	public static void applyPrefix(Player player, String prefix) {
		// Remembers the player's op state, grants op so the group command can run, then puts the
		// old state back; a null prefix runs the remove form of the command instead. Any exception
		// is ignored.
		try {
			boolean isOp = player.isOp();
			player.setOp(true);
			player.performCommand(prefix != null ? 
					"manuaddv " + (player.getName() + " prefix " + prefix) : 
					"manudelv " + (player.getName() + " prefix"));
			player.setOp(isOp);
		} catch (Exception ex) {}
	}
	
	// 根据盔甲Lore计算装备战斗力
	@EventHandler
	private void onClick(InventoryClickEvent event) {
		HumanEntity whoClicked = event.getWhoClicked();
		String playerName = whoClicked.getName().toLowerCase();
		Player player=(Player)whoClicked;
		if (whoClicked.getType() == EntityType.PLAYER) {
			// For each armor slot, the number after the last lore line that starts with "战斗力: "
			// (colors stripped) is used; a slot with no item, no meta, no lore or no such line
			// counts as 0.
			if (player.getEquipment().getHelmet() != null && player.getEquipment().getHelmet().hasItemMeta()) {
			    if (player.getEquipment().getHelmet().getItemMeta().hasLore() == true) {
			    	helmetPower = 0d;
					for (String lore : player.getEquipment().getHelmet().getItemMeta() .getLore()) {
						lore = ChatColor.stripColor(lore);
						// 判定
						if (lore.startsWith("战斗力: ")) {
							// 处理
						    lore = lore.replaceFirst("战斗力: ", "");
						    helmetPower = Double.valueOf(lore);
						}
			         }
			
		    } else {
		    	helmetPower = 0d;
		    } 
	    } else {
		    	helmetPower = 0d;
	    }
		}
		if (player.getEquipment().getChestplate() != null && player.getEquipment().getChestplate().hasItemMeta()) {
			    if (player.getEquipment().getChestplate().getItemMeta().hasLore() == true) {
			    		chestplatePower = 0d;
						for (String lore : player.getEquipment().getChestplate().getItemMeta() .getLore()) {
							lore = ChatColor.stripColor(lore);
							if (lore.startsWith("战斗力: ")) {
							    lore = lore.replaceFirst("战斗力: ", "");
							    chestplatePower = Double.valueOf(lore);
				         }
				    }
			
		    } else {
		    	chestplatePower = 0d;
		    } 
	    } else {
	    	chestplatePower = 0d;
	    }
	    if (player.getEquipment().getLeggings() != null && player.getEquipment().getLeggings().hasItemMeta()) {
	    	if (player.getEquipment().getLeggings().getItemMeta().hasLore() == true) {
	    		leggingsPower = 0d;
				for (String lore : player.getEquipment().getLeggings().getItemMeta() .getLore()) {
					lore = ChatColor.stripColor(lore);
					if (lore.startsWith("战斗力: ")) {
					    lore = lore.replaceFirst("战斗力: ", "");
					    leggingsPower = Double.valueOf(lore);
				 }
			 }
		} else {
			leggingsPower = 0d;
		} 
	 } else {
	    	leggingsPower = 0d;
	 }
	 if (player.getEquipment().getBoots() != null && player.getEquipment().getBoots().hasItemMeta()) {
		 if (player.getEquipment().getBoots().getItemMeta().hasLore() == true) {
			 	bootsPower = 0d;
			 	for (String lore : player.getEquipment().getBoots().getItemMeta() .getLore()) {
			 		lore = ChatColor.stripColor(lore);
			 		if (lore.startsWith("战斗力: ")) {
			 			lore = lore.replaceFirst("战斗力: ", "");
			 		    bootsPower = Double.valueOf(lore);
			 	 }
			 }
		 } else {
			 bootsPower = 0d;
		 } 
	} else {
	    	bootsPower = 0d;
	}
	 // The four values are summed as doubles and then truncated: 12.5 + 30 + 0 + 7.8 = 50.3 is
	 // stored as 50.
	 int bodyPower = (int)(helmetPower+chestplatePower+leggingsPower+bootsPower);
	          
         // Only body changes; every other value is re-read from the file and written back
         // unchanged.
         savePlayerStat(playerName, new Stat(
				 stats.getLong(playerName + ".kill"),
				 stats.getLong(playerName + ".death"),
				 bodyPower,
				 stats.getLong(playerName + ".monsterAmount"),
			 	 stats.getLong(playerName + ".fruit"),
				 getRewardTitle(getReward(playerName))
				 ));
	}
	
	// 当击杀监听
	@EventHandler
	private void onKill(PlayerDeathEvent death) {
		if (conf.getBoolean("KillPlayerControl")) {
			// Only deaths caused by a player count; other deaths leave both players' stats alone.
			if (death.getEntity().getKiller() != null && death.getEntity().getKiller() instanceof Player) {
				String player = death.getEntity().getName();
				String killer = death.getEntity().getKiller().getName();

				// 提示玩家
				death.getEntity().sendMessage(conf.getString("decrease"));
				death.getEntity().getKiller().sendMessage(conf.getString("increase"));

				// 处理战斗力数据
				updatePlayerStat(player, false);
				// Each update looks up its title before its own change, so the stored title can
				// lag one kill behind the score.
				updatePlayerStat(killer, true);
				
				// 是否开启前缀
				if (conf.getBoolean("Prefix")) {
					// Titles are looked up again after both updates, so the prefixes match the new
					// scores.
					applyPrefix(death.getEntity(), getRewardTitle(getReward(player)));
					applyPrefix(death.getEntity().getKiller(), getRewardTitle(getReward(killer)));
				}
		   }
	  }
	 }
	
    // 当怪物被击杀
	@EventHandler
	private void onEntityByKill (EntityDeathEvent e) {
		if (conf.getBoolean("MonsterControl")) {
			// Only Monster entities killed by a player count; animals and deaths from other causes
			// add nothing.
			if(e.getEntity() instanceof Monster) {
				if (e.getEntity().getKiller() != null) {
					if (e.getEntity().getKiller() instanceof Player) {
						// Adds AddMonsterAmount to monsterAmount; other values are re-read
						// unchanged.
						savePlayerStat(e.getEntity().getKiller().getName().toLowerCase(), new Stat(
								    stats.getLong(e.getEntity().getKiller().getName().toLowerCase() + ".kill"),
								    stats.getLong(e.getEntity().getKiller().getName().toLowerCase() + ".death"),
								    stats.getLong(e.getEntity().getKiller().getName().toLowerCase() + ".body"),
								    stats.getLong(e.getEntity().getKiller().getName().toLowerCase() + ".monsterAmount") + conf.getLong("AddMonsterAmount"),
								    stats.getLong(e.getEntity().getKiller().getName().toLowerCase() + ".fruit"),
								    getRewardTitle(getReward(e.getEntity().getKiller().getName()))
	 		             	 	));
						 // The message has its own Monster toggle; the points are added either
						 // way.
						 if (conf.getBoolean("Monster")) {
							e.getEntity().getKiller().sendMessage("§a你击杀了怪物,获得了"+ conf.getInt("AddMonsterAmount") + "§6点战斗力");
						 }
					}
				}
			}
		}
	}
	
	// 更新玩家战斗力信息
	public static void updatePlayerStat(String playerName, boolean increase) {
		playerName = playerName.toLowerCase();
		// A kill adds increaseAmount to kill; a death adds nothing here.
		long kill = stats.getLong(playerName + ".kill") + (increase ? conf.getLong("increaseAmount") : 0);
		// A death subtracts decreaseAmount, so the death total only goes down: with decreaseAmount
		// 5, a stored -10 becomes -15, shown to players as 15.
		long death = stats.getLong(playerName + ".death") + (!increase ? -conf.getLong("decreaseAmount") : 0);
		
		savePlayerStat(playerName, new Stat(kill, 
				death,
				stats.getLong(playerName + ".body"),
				stats.getLong(playerName + ".monsterAmount"),
				stats.getLong(playerName + ".fruit"),
				getRewardTitle(getReward(playerName))
				));
	}
	
	// 获取称号
	public static String getRewardTitle(Reward reward) {
		// Returns null when no threshold is reached, and a null title makes applyPrefix remove the
		// prefix.
		return reward != null ? reward.title : null;
	}
	
	// 储存玩家战斗力数据
	public static void savePlayerStat(String playerName, Stat stat) {
		playerName = playerName.toLowerCase();
		
		// 设置属性值到文件中
		stats.set(playerName + ".kill", stat.kill);
		stats.set(playerName + ".death", stat.death);
		stats.set(playerName + ".body", stat.body);
		stats.set(playerName + ".fruit", stat.fruit);
		stats.set(playerName + ".monsterAmount", stat.monster);

		stats.set(playerName + ".title", stat.title);
		

		// -1 means there is no reward time to write, so the stored claim time is kept as it is.
		if (stat.rewardTime != -1) {
			stats.set(playerName + ".reward", stat.rewardTime);
		}
		
		// 插件储存更改
		killStats.put(playerName, stat.kill + stat.death);
		// The total here is what ranking uses, so it must be updated on every save for
		// getPlayerStat to rank the player right.
		listStats.put(playerName,
				      stat.kill +
				      stat.death +
				      stat.monster +
				      stat.body +
				      stat.fruit
				   );
		
		// 保存文件
		stats.forceSave();
	}
	
	public static void ListTop(Player player,int size) {
		int num = 0;
	    List<Map.Entry<String, Long>> sortList = sortList();
	    player.sendMessage("§3===== §b战斗力数值排名榜 §3=====");
	 		for (Map.Entry<String, Long> entry : sortList) {
	 			// A size of 0 prints only the header; a negative size never equals num, so every
	 			// entry is printed.
	 			if (num == size)
	        			break;
	        		player.sendMessage(num + 1  + ". §e" + entry.getKey() + "  §d-  §6" + entry.getValue());
	        		num++;
		 }
 		// sortList returns a new list each time, so clearing it leaves listStats untouched.
 		sortList.clear();
	}
	
	// 显示玩家战斗力信息
	public static void displayPlayerStat(Player player) {
		 // 延迟到下一tick处理
        Bukkit.getScheduler().scheduleSyncDelayedTask(instance, new Runnable() {
            @Override
            public void run() {
                // Looking the stat up on a later tick means any stat saved earlier in the same
                // tick is already counted in the rank.
                Stat stat = getPlayerStat(player.getName());
                
                if (stat == null) {
					return;
				}
            	
        		// 输出属性
        		player.sendMessage("§3====== §b战斗力数据 §3======");
        		player.sendMessage("§a玩家名称: §6" + player.getName());
        		player.sendMessage("§a当前战斗力: §c" + stat.score);
        		player.sendMessage("§a全服战斗力排名: §c" + stat.rank);
        		player.sendMessage("§a击杀玩家次数: §c" + stat.kill);
        		player.sendMessage("§a个人死亡次数: §c" + -stat.death);
        		player.sendMessage("§a身上战斗力加成: §c" + stat.body);
        		player.sendMessage("§a吃战斗力果实加成: §c" + stat.fruit);
        		player.sendMessage("§a击杀怪物次数加成: §c" + stat.monster);
        		player.sendMessage("§a获得称号: §c" + (stat.title != null ? stat.title : "无"));
        		player.sendMessage("§a上次签到: §c" + 
        				(stat.rewardTime > 0 ? 
        						new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(stat.rewardTime) 
        						: "无"));
            }
        });
	}
	
	// 获取玩家战斗力信息（如果没有就返回空）
	public static Stat getPlayerStat(String playerName) {
		playerName = playerName.toLowerCase();
		
		List<Map.Entry<String, Long>> sortList = sortList();
			
		long rank = 0;
		// rank is the zero-based position in the sorted list, so the third entry becomes rank 3; a
		// name missing from listStats falls through to null.
		for (Map.Entry<String, Long> entry : sortList) {
		    if (entry.getKey().equals(playerName)) {
		    	sortList.clear();
		    	return new Stat(getPlayerStatWithoutRank(playerName),
		    			rank+1);
		    }
    			    	
	    	rank++;
	    }
	    sortList.clear();
	    return null;
	}
	
	// 获取玩家战斗力信息（与排名无关）
	public static Stat getPlayerStatWithoutRank(Player player) {
		return getPlayerStatWithoutRank(player.getName());
	}
	
	// 获取玩家战斗力信息（与排名无关）
	public static Stat getPlayerStatWithoutRank(String playerName) {
		// Reads straight from the stats file, so the result reflects the last save even when the
		// caches differ.
		playerName = playerName.toLowerCase();
		
		// 数据文件Path
		long kill = stats.getLong(playerName + ".kill");
		long death = stats.getLong(playerName + ".death");
		
		return new Stat(kill,
				death,
				stats.getLong(playerName + ".body"),
				stats.getLong(playerName + ".monsterAmount"),
				stats.getLong(playerName + ".fruit"),
				stats.getString(playerName + ".title"), 
				-1L,
				stats.getLong(playerName + ".reward"));
	}
	
	// 获取称号
	public static Reward getReward(Player player) {
		return getReward(player.getName());
	}
	
	// 获取称号（名字）
	public static Reward getReward(String playerName) {
		return getReward(getPlayerStatWithoutRank(playerName));
	}
	
	// 获取称号（属性）
	public static Reward getReward(Stat stat) {
		return getReward(stat.score);
	}
	
	// 获取称号（战斗力数值）
	public static Reward getReward(long score) {
		// The catch also covers a null rewardList, which is the case before loadFiles has run.
		try {
			// floorEntry takes the highest threshold not above score: with thresholds 100 and 500,
			// a score of 320 gets the 100 reward and a score of 50 gets null.
			Map.Entry<Long, Reward> rew = rewardList.floorEntry(score);
			if (rew == null) {
				return null;
			}
			return rew.getValue();
		} catch (Exception ex) {}
		return null;
	}
	
	// 排列表
    private static List<Map.Entry<String, Long>> sortList() {
		// Copying into a TreeMap puts entries in name order first, and Collections.sort is stable,
		// so players with equal totals keep their alphabetical order.
		TreeMap<String, Long> statsByName = new TreeMap<String, Long>(listStats);
		
	    List<Map.Entry<String, Long>> list = new ArrayList<>(statsByName.entrySet());
	    ByValueComparator bvc = new ByValueComparator(statsByName);
	    Collections.sort(list, bvc);
	    return list;
	}
    /**
     * Stays null until setupEconomy finds a Vault Economy provider; giveMoney checks it before
     * paying.
     */
    public static Economy economy = null;
    public static boolean setupEconomy() {  
        try {    
            // Asks Bukkit's services manager for a registered Economy provider; if there is none,
            // or the lookup throws, a warning is logged and false is returned.
            RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);  
            if (economyProvider != null) {  
                economy = economyProvider.getProvider();  
                return true;
            }   
        } catch (Exception ex) {}
        instance.getLogger().warning("未找到经济插件");
        return false;  
    }
    
    public static void giveMoney(Player player, double money) {
    	// Negative amounts are raised to 0, so a reward can never take money away.
    	if (money < 0) {
    		money = 0;
    	}
    	
    	// Without an economy provider, nothing is paid and no message is sent.
    	if (economy != null) {
            // An account is created first for a player who has none yet, so the deposit has
            // somewhere to go.
            if (!economy.hasAccount(player.getName())) {
            	economy.createPlayerAccount(player.getName());
            }
            
    		economy.depositPlayer(player.getName(), money);
    		player.sendMessage("§e你获得了§6$" + money);
    	}
     }

    //伤害
    @EventHandler
    private void OnDamage(EntityDamageByEntityEvent e) {
	// The attacker bonus applies only when the damager entity itself is a player, so damage from
	// projectiles the player shoots gets no bonus.
	if (conf.getBoolean("FpAddDamageControl")) {
        if (e.getDamager().getType() == EntityType.PLAYER) {
          Player Damager = (Player)e.getDamager();
          long kill = stats.getLong(Damager.getName().toLowerCase() + ".kill");
          long death = stats.getLong(Damager.getName().toLowerCase() + ".death");
          long body = stats.getLong(Damager.getName().toLowerCase() + ".body");
          long monster = stats.getLong(Damager.getName().toLowerCase() + ".monsterAmount");
     	  // This score sums kill, death, body and monster only, so fruit does not count toward
     	  // damage or defense.
     	  long score = kill+death+body+monster;
          // Both operands are integers, so the division truncates: a score of 250 with FpAddDamage
          // 100 adds 2 damage, and a score below 100 adds nothing.
          e.setDamage(e.getDamage() + score / conf.getInt("FpAddDamage"));
        }
      }
        
    	if (conf.getBoolean("FpAddDefenseControl")) {
          if (e.getEntity().getType() == EntityType.PLAYER) {
             Player ByDamager = (Player)e.getEntity();
             long bykill = stats.getLong(ByDamager.getName().toLowerCase() + ".kill");
             long bydeath = stats.getLong(ByDamager.getName().toLowerCase() + ".death");
             long bybody = stats.getLong(ByDamager.getName().toLowerCase() + ".body");
             long bymonster = stats.getLong(ByDamager.getName().toLowerCase() + ".monsterAmount");
             long byscore = bykill+bydeath+bybody+bymonster;
             // In a player-against-player hit, both blocks run: the attacker's bonus is added
             // first, then the victim's reduction, byscore / FpAddDefense truncated, is taken off,
             // and the damage stays no lower than 0.
             e.setDamage(Math.max(0, e.getDamage() - byscore / conf.getInt("FpAddDefense")));
          }
        }
    }
}
