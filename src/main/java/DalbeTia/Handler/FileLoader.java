package DalbeTia.Handler;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file in the plugin's data folder. load() first copies the template resource from the
 * plugin's jar when the file does not exist yet; without a template a missing file reads empty.
 */
public class FileLoader extends YamlConfiguration {
	private final File file;
	private String templateName;

	public FileLoader(File file) {
		this.file = file;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void load() {
		try {
			if (!file.exists() && templateName != null) {
				file.getParentFile().mkdirs();
				try (InputStream in = FileLoader.class.getResourceAsStream(templateName)) {
					Files.copy(in, file.toPath());
				}
			}
			if (file.exists()) {
				load(file);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void forceSave() {
		try {
			file.getParentFile().mkdirs();
			save(file);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
