package ui;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Properties;

/**
 * The user's settings and the database of saved files: plain files in the folder .filamentsensor
 * of the user's home folder.
 */
public class Config
{
	private static File folder()
	{
		// Resolved again on each call from the user.home property.
		return new File(System.getProperty("user.home"), ".filamentsensor");
	}

	private static File settingsFile()
	{
		return new File(folder(), "settings.properties");
	}

	/** Get a stored setting.
	 @return the value, or "" if there is none.
	*/
	public static String get(String section, String key)
	{
		// Each call reads the file again. For example, section "window" and key "width" give the
		// property "window.width".
		String value = load().getProperty(section + "." + key);
		return (value == null) ? "" : value;
	}

	/** Store a setting.
	*/
	public static void set(String section, String key, String value)
	{
		// Loads first, so that storing the file keeps every other setting.
		Properties settings = load();
		settings.setProperty(section + "." + key, value);
		// FileWriter cannot create the file while its folder is missing.
		folder().mkdirs();
		try (FileWriter writer = new FileWriter(settingsFile())) {
			settings.store(writer, null);
		} catch (IOException e) {
			// A failure is only printed; the caller gets no sign of it.
			System.out.println("Could not save the settings: " + e.getMessage());
		}
	}

	private static Properties load()
	{
		Properties settings = new Properties();
		// Without a settings file, every setting reads as missing.
		if (settingsFile().exists()) {
			try (FileReader reader = new FileReader(settingsFile())) {
				settings.load(reader);
			} catch (IOException e) {
				System.out.println("Could not read the settings: " + e.getMessage());
			}
		}
		return settings;
	}

	/** Record a saved file in the database: a line with the time, the type and the path.
	 @param type 0 for a project file, 1 for an image data file.
	 @return true if the record was written.
	*/
	public static boolean saveToDatabase(String path, int type)
	{
		folder().mkdirs();
		// true appends, so each save adds one record after the earlier ones.
		try (FileWriter writer = new FileWriter(new File(folder(), "database.txt"), true)) {
			writer.write(LocalDateTime.now() + "\t" + type + "\t" + path + "\n");
			return true;
		} catch (IOException e) {
			System.out.println("Could not write to the database: " + e.getMessage());
			return false;
		}
	}
}
