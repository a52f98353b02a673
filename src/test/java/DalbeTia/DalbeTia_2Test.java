package DalbeTia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DalbeTia_2Test {
	static final File FOLDER = new File("plugins/DalbeTia");
	static final String FRUIT = "craft Al EMERALD_BLOCK EMERALD_BLOCK EMERALD_BLOCK EMERALD_BLOCK EMERALD_BLOCK EMERALD_BLOCK BOOK EMERALD_BLOCK BOOK";

	/** Feeds the lines to the stand-in server, as its start command does, and returns what it prints. */
	static String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Server.start(new StringReader(String.join("\n", lines)));
		} finally {
			System.setOut(stdout);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static void write(String name, String text) throws Exception {
		FOLDER.mkdirs();
		Files.write(new File(FOLDER, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(FOLDER, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Writes config.yml from the plugin's template with one value changed. */
	static void config(String key, String value) throws Exception {
		String template = new String(Files.readAllBytes(Paths.get(DalbeTia_2.class.getResource("/config.yml").toURI())), StandardCharsets.UTF_8);
		write("config.yml", template.replaceFirst("(?m)^" + key + ": .*$", key + ": " + value));
	}

	@BeforeEach
	void freshDataFolder() {
		File[] files = FOLDER.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	@Test
	void viewShowsTheStoredStats() throws Exception {
		write("stats.yml", "al: {kill: 30, death: -10, body: 20, monsterAmount: 5, fruit: 100, title: 高手, reward: 1420113600000}\nbo: {kill: 500}\n");
		String out = run("join Al", "op Al", "cmd Al view");
		assertTrue(out.contains("[Al] §a当前战斗力: §c145\n[Al] §a全服战斗力排名: §c2\n[Al] §a击杀玩家次数: §c30\n"
				+ "[Al] §a个人死亡次数: §c10\n[Al] §a身上战斗力加成: §c20\n[Al] §a吃战斗力果实加成: §c100\n"
				+ "[Al] §a击杀怪物次数加成: §c5\n[Al] §a获得称号: §c高手\n[Al] §a上次签到: §c2015年01月01日"), out);
	}

	@Test
	void reloadKeepsAnOnlinePlayerOnceInTheRanking() throws Exception {
		String out = run("join Al", "op Al", "cmd Al reload", "cmd Al listtop");
		assertTrue(out.contains("[Al] 1. §eal  §d-  §60\n") && !out.contains("2. §e"), out);
	}

	@Test
	void fruitWorksWithFpFruitPercentChance() throws Exception {
		config("FpFruit", "0");
		assertFalse(run("join Al", "op Al", FRUIT, "eat Al").contains("你吃了战斗力果实"));
		config("FpFruit", "100");
		assertTrue(run("join Al", "op Al", FRUIT, "eat Al").contains("[Al] §d§l你吃了战斗力果实§e后增加了§4§l5§a点战斗力!"));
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
			stats.append("p" + (10 + i) + ": {body: " + i % 3 + "}\n");
		}
		write("stats.yml", stats.toString());
		assertTrue(run("join Al", "op Al", "cmd Al listtop").contains("[Al] 10. §ep"));
	}
}
