package com.ibm.team.integration.reporting.common.configs;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Singleton class. The settings of the runtime configuration file, which may change while the
 * application runs and is then loaded again.
 */
public class RunTimeConfiguration {

	private static RunTimeConfiguration instance = null;
	private static final Object _lock = new Object();

	private Properties configProps = new Properties();

	private RunTimeConfiguration() {
	}

	public static RunTimeConfiguration getInstance() {
		synchronized (_lock) {
			if (instance == null) {
				instance = new RunTimeConfiguration();
			}
		}
		return instance;
	}

	/**
	 * Loads the properties of the file in place of those loaded before, so that a setting removed
	 * from the file is dropped. On a read error the properties loaded before stay.
	 */
	public void loadProperties(String configFile) throws IOException {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(configFile);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		synchronized (_lock) {
			this.configProps = props;
		}
	}
}
