// Stand-in for com.brinonix.services.common.ssl.config.SSLConfigManager of the build server's client
// API, which no registry serves.
package com.brinonix.services.common.ssl.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the client's SSL configuration (the properties file that the system property
 * com.brinonix.client.config names, e.g. its bf_keystore_location) once and keeps it until
 * {@link #clearCachedObjects()}.
 */
public final class SSLConfigManager {

	private static final String CONFIG_PROPERTY = "com.brinonix.client.config"; //$NON-NLS-1$
	private static final SSLConfigManager INSTANCE = new SSLConfigManager();

	private Properties config;

	private SSLConfigManager() {
	}

	public static SSLConfigManager getInstance() {
		return INSTANCE;
	}

	/** The client configuration; empty where the property names no file or a file that is not there. */
	public synchronized Properties getConfig() throws IOException {
		if (config == null) {
			Properties p = new Properties();
			String file = System.getProperty(CONFIG_PROPERTY);
			if (file != null && new File(file).isFile()) {
				InputStream in = new FileInputStream(file);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
			config = p;
		}
		return config;
	}

	/** Forgets the configuration read, so the next connection reads it again. */
	public synchronized void clearCachedObjects() {
		config = null;
	}
}
