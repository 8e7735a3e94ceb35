/*
 * Loads the properties file named by MyJobConstant.CONFIG_FILE from the classpath once, when the
 * class is initialised, and answers two lookups from it: the package to scan and the auto-run
 * switch.
 */
package org.galletec.helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.galletec.constant.MyJobConstant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads MyJobConstant.CONFIG_FILE from the classpath once; a missing file leaves every key unset.
 */
public class ConfigHelper {
	private static final Logger log = LoggerFactory.getLogger(ConfigHelper.class);
	/**
	 * Static fields initialise in declaration order, so log is already set when loadConfig runs
	 * and needs it on a read error.
	 */
	private static final Properties config = loadConfig();

	/**
	 * 扫描应用根路径
	 */
	public static String getAppBasePackage() {
		// Null when the key is absent.
		return config.getProperty(MyJobConstant.APP_PACKAGE);
	}

	/**
	 * 是否开启自动运行; false when the key is missing.
	 */
	public static boolean isAutoOn() {
		return Boolean.parseBoolean(config.getProperty(MyJobConstant.IS_AUTO_ON));
	}

	private static Properties loadConfig() {
		Properties properties = new Properties();
		try (InputStream in = ConfigHelper.class.getClassLoader().getResourceAsStream(MyJobConstant.CONFIG_FILE)) {
			// getResourceAsStream gives null when no such resource exists; skipping the load then
			// leaves an empty Properties instead of failing.
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			// A read failure is only logged, and whatever entries were read before it stay in the
			// returned Properties.
			log.error("read " + MyJobConstant.CONFIG_FILE + " error " + e.getMessage());
		}
		return properties;
	}
}
