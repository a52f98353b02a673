/*
 * Drives the plugin through whole server sessions of typed lines and checks what it prints and
 * what it leaves in plugins/DalbeTia. Each test prepares config.yml or stats.yml with write and
 * config, then starts a session with run and reads the result from the captured output or with
 * stored. Sessions share System.out and the data folder, so freshDataFolder empties the folder
 * before each test, and each session starts from the template config and no stats. A few tests
 * call the plugin's helpers directly instead.
 */
package DalbeTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import DalbeTia.Handler.FileLoader;

class DalbeTia_2Test {
	static final File FOLDER = new File("plugins/DalbeTia");
	/**
	 * The leading space lets it be appended straight to "craft Al"; its nine names fill the grid
	 * that Server's craft reads from words 2 to 10.
	 */
	static final String FRUIT_GRID = " EMERALD_BLOCK EMERALD_BLOCK EMERALD_BLOCK EMERALD_BLOCK EMERALD_BLOCK EMERALD_BLOCK BOOK EMERALD_BLOCK BOOK";
	/**
	 * The \A delimiter matches only at the start of input, so next() returns the whole resource as
	 * one string.
	 */
	static final String TEMPLATE = new Scanner(DalbeTia_2.class.getResourceAsStream("/config.yml"), "UTF-8").useDelimiter("\\A").next();

	/**
	 * Feeds the steps to the stand-in server, as its start command does, and returns what it prints.
	 * A step is an input line, or a Runnable that runs once the server has taken every line before it.
	 */
	static String run(Object... steps) throws Exception {
		// Output is captured as UTF-8 so the colour codes and Chinese messages survive the trip
		// through bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Server.start(new Reader() {
				int next;

				public int read(char[] buffer, int offset, int length) {
					// Each call hands over at most one line, and BufferedReader asks again only
					// when the server wants its next line, which is after it has performed the
					// previous one. A Runnable therefore runs between two lines.
					for (; next < steps.length && steps[next] instanceof Runnable; next++) {
						((Runnable) steps[next]).run();
					}
					// Returning -1 makes readLine give null, which ends the session with
					// onDisable; Runnables at the end of the steps have already run.
					if (next == steps.length) {
						return -1;
					}
					// Without the newline, readLine would read on into the next step and run its
					// Runnables too early.
					String line = steps[next++] + "\n";
					line.getChars(0, line.length(), buffer, offset);
					return line.length();
				}

				public void close() {
				}
			});
		} finally {
			// Restored in finally so that a session that throws does not leave later tests
			// printing into this buffer.
			System.setOut(stdout);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static void write(String name, String text) {
		try {
			FOLDER.mkdirs();
			Files.write(new File(FOLDER, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** Writes config.yml: the plugin's template with the first value of each key changed. */
	static void config(String... keysAndValues) {
		String text = TEMPLATE;
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Only the first line whose key, after any indent, is followed by ": " is rewritten,
			// and group 1 keeps the indent; for example "  increaseAmount: x" becomes "
			// increaseAmount: 7".
			text = text.replaceFirst("(?m)^( *" + keysAndValues[i] + "): .*$", "$1: " + keysAndValues[i + 1]);
		}
		write("config.yml", text);
	}

	/** A number as stats.yml holds it. */
	static long stored(String path) {
		// No template is set, so a missing file or key reads as 0; the bo.fruit check relies on
		// this.
		FileLoader stats = new FileLoader(new File(FOLDER, "stats.yml"));
		stats.load();
		return stats.getLong(path);
	}

	@BeforeEach
	void freshDataFolder() {
		File[] files = FOLDER.listFiles();
		// listFiles gives null before the folder first exists; only files directly inside the
		// folder are deleted.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	@Test
	void startWritesTheConfigAndAddsTheFruitRecipeUntilStop() throws Exception {
		assertTrue(run("join Al", "craft Al" + FRUIT_GRID).contains("Al crafted GOLDEN_APPLE §a§l战斗力果实"));
		// The first session, starting from an empty folder, writes config.yml equal to the
		// template byte for byte.
		assertEquals(TEMPLATE, new String(Files.readAllBytes(new File(FOLDER, "config.yml").toPath()), StandardCharsets.UTF_8));
		// The server object outlives the session, so this shows that onDisable removed the fruit
		// recipe.
		assertTrue(Bukkit.getServer().recipes.isEmpty());
		config("FpFruitControl", "false");
		assertTrue(run("join Al", "craft Al" + FRUIT_GRID).contains("Al crafted nothing"));
	}

	@Test
	void viewShowsTheStoredStats() throws Exception {
		// The expected power 145 is the sum 30 - 10 + 20 + 100 + 5 of al's fields, the death count
		// shows as 10, and rank 2 puts al below bo's 500.
		write("stats.yml", "al: {kill: 30, death: -10, body: 20, monsterAmount: 5, fruit: 100, title: 高手, reward: 1420113600000}\nbo: {kill: 500}\n");
		String out = run("join Al", "op Al", "cmd Al view");
		assertTrue(out.contains("[Al] §a当前战斗力: §c145\n[Al] §a全服战斗力排名: §c2\n[Al] §a击杀玩家次数: §c30\n"
				+ "[Al] §a个人死亡次数: §c10\n[Al] §a身上战斗力加成: §c20\n[Al] §a吃战斗力果实加成: §c100\n"
				+ "[Al] §a击杀怪物次数加成: §c5\n[Al] §a获得称号: §c高手\n[Al] §a上次签到: §c2015年01月01日"), out);
	}

	@Test
	void rewardPaysTheTierOnceADay() throws Exception {
		write("stats.yml", "bo: {death: -5}\n");
		// Al's score of 0 falls in a tier paying 10, and the second claim on the same day is
		// refused. Bo's score of -5 is below every tier, as getReward(-1) is null further down.
		String out = run("join Al", "op Al", "join Bo", "op Bo", "cmd Al reward", "cmd Al reward", "cmd Bo reward");
		assertTrue(out.contains("[bank] Al +10.0 = 10.0\n[Al] §e你获得了§6$10.0\n[Al] §4你今天已经领取过每日战斗力奖励了！\n"
				+ "[Bo] §4你没有可以领取的战斗力奖励哦~"), out);
		assertTrue(stored("al.reward") > 0);
	}

	@Test
	void reloadReadsTheChangedConfig() throws Exception {
		// The Runnable rewrites config.yml mid-session, so only the reload command can explain the
		// 7 in the count output.
		String out = run("join Al", "op Al", (Runnable) () -> config("increaseAmount", "7"), "cmd Al reload", "cmd Al count");
		assertTrue(out.contains("[Al] §6杀人§a增加的战斗力数值是:§d7"), out);
	}

	@Test
	void countShowsOnlyTheBlocksSwitchedOn() throws Exception {
		config("KillPlayerControl", "false", "FpAddDefenseControl", "false");
		String out = run("join Al", "cmd Al count");
		assertTrue(out.contains("[Al] §a战斗力计算方法:") && out.contains("几率是:§c50§a增加的战斗力点为:5")
				&& out.contains("击杀怪物增加的战斗力数值是:§d1") && out.contains("攻击力倍数是:§a20"), out);
		// Switched-off blocks are left out of the count output rather than shown as zero.
		assertFalse(out.contains("杀人") || out.contains("防御力倍数"), out);
	}

	@Test
	void aboutNeedsNoPermission() throws Exception {
		assertTrue(run("join Bo", "cmd Bo about").contains("[Bo] §6DalbeTia----战斗力系统"));
	}

	@Test
	void listTopShowsTheTopPlayersHighestFirst() throws Exception {
		config("ListTopAmount", "2");
		write("stats.yml", "a: {body: 5}\nb: {body: 9}\nc: {body: 1}\n");
		String out = run("join Al", "op Al", "cmd Al listtop");
		// With a limit of 2, the ranking shows b (9) and a (5) and drops c and al.
		assertTrue(out.contains("[Al] 1. §eb  §d-  §69\n[Al] 2. §ea  §d-  §65\n") && !out.contains("3. §e"), out);
	}

	@Test
	void listTopOfSizeZeroShowsTheHeaderAndOfNegativeSizeAll() throws Exception {
		config("ListTopAmount", "0");
		// A limit of 0 prints the header but no entry lines.
		assertFalse(run("join Al", "op Al", "cmd Al listtop").contains("1. §e"));
		config("ListTopAmount", "-1");
		write("stats.yml", "a: {body: 5}\nb: {body: 9}\n");
		// A limit of -1 lists everyone, so al, with 0, comes third after b and a.
		assertTrue(run("join Al", "op Al", "cmd Al listtop").contains("[Al] 3. §eal  §d-  §60"));
	}

	@Test
	void selfStickShowsTheHoldersStats() throws Exception {
		String out = run("join Al", "op Al", "cmd Al meget", "click Al");
		assertTrue(out.contains("[Al] §a玩家名称: §6Al\n[Al] §a当前战斗力: §c0"), out);
	}

	@Test
	void otherStickShowsTheClickedPlayersStats() throws Exception {
		String out = run("join Al", "join Bo", "op Al", "cmd Al otherget", "clickplayer Al Bo");
		assertTrue(out.contains("[Al] §a玩家名称: §6Bo\n"), out);
	}

	@Test
	void fruitAddsPowerOnlyWithThePermission() throws Exception {
		config("FpFruit", "100");
		// FpFruit is the chance in percent, so 100 always succeeds. Only the op Al has the
		// permission to benefit from eating the fruit.
		String out = run("join Al", "op Al", "join Bo", "craft Al" + FRUIT_GRID, "eat Al", "craft Bo" + FRUIT_GRID, "eat Bo");
		assertTrue(out.contains("[broadcast] §4恭喜玩家§6Al§4吃§d§l战斗力果实后§4, 增加了§4§l5§a点战斗力!")
				&& out.contains("[Bo] §c你没有权限这么做"), out);
		assertEquals(5, stored("al.fruit"));
		assertEquals(0, stored("bo.fruit"));
	}

	@Test
	void fruitNeverWorksAtZeroPercent() throws Exception {
		config("FpFruit", "0");
		// At 0 percent, even a permitted player eating the fruit gets no power.
		assertFalse(run("join Al", "op Al", "craft Al" + FRUIT_GRID, "eat Al").contains("你吃了战斗力果实"));
	}

	@Test
	void armourLoreSetsBodyPowerToTheTruncatedSum() throws Exception {
		// 12.5 + 10 + 7.2 = 29.7 is truncated to 29. The colour codes before the label do not stop
		// a line from counting, while the boots' line, which has a different label, adds nothing.
		run("join Al", "armor Al helmet §a战斗力: 12.5", "armor Al chestplate §b战斗力: 10", "armor Al leggings §c战斗力: 7.2",
				"armor Al boots 攻击力: 99", "join Bo", "armor Bo leggings 战斗力: 3");
		assertEquals(Arrays.asList(29L, 3L), Arrays.asList(stored("al.body"), stored("bo.body")));
	}

	@Test
	void killMovesPowerFromVictimToKillerAndKeepsTheSignInTime() throws Exception {
		write("stats.yml", "al: {reward: 1420113600000}\n");
		// "kill - Al" is a death with no killer, so al.death stays 0. The rewrites of al's stats
		// must also keep its stored sign-in time.
		String out = run("join Al", "join Bo", "kill Al Bo", "kill - Al");
		assertTrue(out.contains("[Bo] §c你被玩家击杀, 战斗力减少了!\n[Al] §a你击杀了玩家, 战斗力增加了!\n"), out);
		assertEquals(Arrays.asList(2L, 0L, -1L, 1420113600000L),
				Arrays.asList(stored("al.kill"), stored("al.death"), stored("bo.death"), stored("al.reward")));
	}

	@Test
	void onlyMonsterKillsAddPower() throws Exception {
		// The zombie is made a Monster and the pig only a LivingEntity, so only the first kill
		// counts.
		String out = run("join Al", "killmob Al zombie", "killmob Al pig");
		assertTrue(out.contains("[Al] §a你击杀了怪物,获得了1§6点战斗力"), out);
		assertEquals(1, stored("al.monsterAmount"));
	}

	@Test
	void powerRaisesDamageDealtAndLowersDamageTaken() throws Exception {
		write("stats.yml", "al: {body: 100, fruit: 1000}\nbo: {body: 40}\n");
		// Each hit line prints the event's damage after the plugin has adjusted it.
		String out = run("join Al", "join Bo", "hit Al Bo 10", "hit Bo Al 1");
		assertTrue(out.contains("damage: 13.0\ndamage: 0.0\n"), out);
	}

	@Test
	void joinQuitKillAndWorldChangeSetThePrefix() throws Exception {
		write("stats.yml", "al: {body: 150, title: 高手}\n");
		// Prefix commands go through dispatchCommand, which only logs labels that are not the
		// plugin's, so they appear as "issued server command" lines.
		String out = run("join Al", "cmd Al view", "world Al", "join Bo", "kill Al Bo", "quit Bo");
		assertTrue(out.contains("Al issued server command: /manuaddv Al prefix 高手\n[broadcast] §aAl§c(§a战斗力排名:1§c)§b进入了§6服务器\n"
				+ "[Al] §c你没有权限这么做\nAl issued server command: /manuaddv Al prefix 高手\n"), out);
		// After the kill, Al's prefix is the tier title with its colour code, not the stored title
		// used at join.
		assertTrue(out.contains("/manudelv Bo prefix\nAl issued server command: /manuaddv Al prefix §a高手\n"
				+ "Bo issued server command: /manuaddv Bo prefix §7新手\n[broadcast] §aBo§c(§a战斗力排名:2§c)§b退出了§6服务器"), out);
	}

	@Test
	void commandErrors() throws Exception {
		String out = run("join Bo", "cmd console view", "cmd Bo view", "cmd Bo", "cmd Bo foo");
		assertTrue(out.contains("[CONSOLE] §c控制台无法执行此指令\n[Bo] §c你没有权限这么做\n[Bo] /fp view"), out);
		// Three pieces mean "/fp view - " occurs exactly twice: once for the bare command and once
		// for the unknown subcommand.
		assertEquals(3, out.split("/fp view - ").length);
	}

	@Test
	void reloadKeepsAnOnlinePlayerOnceInTheRanking() throws Exception {
		String out = run("join Al", "op Al", "cmd Al reload", "cmd Al listtop");
		// The reload must not add the online Al to the ranking a second time.
		assertTrue(out.contains("[Al] 1. §eal  §d-  §60\n") && !out.contains("2. §e"), out);
	}

	@Test
	void prefixOffIssuesNoGroupManagerCommand() throws Exception {
		config("Prefix", "false");
		String out = run("join Al", "join Bo", "kill Al Bo", "world Al", "quit Al");
		assertTrue(out.contains("[Al] §a你击杀了玩家") && !out.contains("manu"), out);
	}

	@Test
	void listTopSortsFortyPlayersWithTiedScores() throws Exception {
		StringBuilder stats = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			// Scores cycle 0, 1, 2 over p10 to p49, so 13 players tie at 2 and fill the top ten.
			stats.append("p" + (10 + i) + ": {body: " + i % 3 + "}\n");
		}
		write("stats.yml", stats.toString());
		assertTrue(run("join Al", "op Al", "cmd Al listtop").contains("[Al] 10. §ep"));
	}

	@Test
	void rewardTiersAreTheFloorOfTheScore() throws Exception {
		// An empty session enables and disables the plugin, leaving the tiers loaded for
		// getReward.
		run();
		assertEquals("§a高手", DalbeTia_2.getReward(100).title);
		assertEquals("§7新手", DalbeTia_2.getReward(99).title);
		assertNull(DalbeTia_2.getReward(-1));
	}

	@Test
	void sameDayIsTheLocalCalendarDay() {
		long morning = new GregorianCalendar(2015, 0, 31, 0, 0).getTimeInMillis();
		// The same local calendar day runs from midnight to 23:59; the minute before midnight
		// belongs to the day before.
		assertTrue(DalbeTia_2.isSameDay(morning, new GregorianCalendar(2015, 0, 31, 23, 59).getTimeInMillis()));
		assertFalse(DalbeTia_2.isSameDay(morning, new GregorianCalendar(2015, 0, 30, 23, 59).getTimeInMillis()));
	}

	@Test
	void loreCheckIsFalseWithoutTheLine() {
		String lore = "拿它右键空气可以查询自己的战斗力等信息哟!";
		ItemStack stick = new ItemStack(Material.STICK);
		assertFalse(new DalbeTia_2().checkLore(stick, 0, lore));
		ItemMeta meta = stick.getItemMeta();
		meta.setLore(Arrays.asList("§d§l" + lore));
		stick.setItemMeta(meta);
		assertTrue(new DalbeTia_2().checkLore(stick, 0, lore));
		// Index 1 is past the single lore line and gives false rather than an exception.
		assertFalse(new DalbeTia_2().checkLore(stick, 1, lore));
	}

	@Test
	void moneyIsNeverNegativeAndNeedsAnEconomy() throws Exception {
		config("每日奖励金钱", "-5");
		// A negative daily sum is paid as 0.0 rather than taken from the account.
		assertTrue(run("join Al", "op Al", "cmd Al reward").contains("[bank] Al +0.0 = 0.0\n[Al] §e你获得了§6$0.0"));
		// With no economy, the claim still succeeds but no deposit is made and no money message is
		// sent.
		String out = run("join Bo", "op Bo", (Runnable) () -> DalbeTia_2.economy = null, "cmd Bo reward");
		assertTrue(out.contains("[Bo] §a成功领取") && !out.contains("[bank]") && !out.contains("你获得了"), out);
	}
}
