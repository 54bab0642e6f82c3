package ibase.system.config;

import ibase.utility.BaseLogger;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens connections to the databases named in settings.properties and reads its other settings.
 */
public class ConnDriver
{

	private static final Properties SETTINGS = new Properties();

	static {
		// A missing settings file makes the stream null, so load fails, is logged, and every
		// setting then reads as null.
		try (InputStream in = ConnDriver.class.getResourceAsStream("/settings.properties")) {
			SETTINGS.load(in);
		} catch (Exception ex) {
			BaseLogger.log("3", null, null, "Exception in ConnDriver :: loading settings.properties : " + ex);
		}
	}

	// Returns an open connection to transDB, from its url, user and password settings.
	public Connection getConnectDB(String transDB) throws Exception {
		// A transDB with no url, user or password setting passes null for it, so naming the
		// database must match the settings keys exactly.
		return DriverManager.getConnection(getSetting(transDB + ".url"), getSetting(transDB + ".user"), getSetting(transDB + ".password"));
	}

	public static String getSetting(String key) {
		// Gives null for an absent key.
		return SETTINGS.getProperty(key);
	}
}
