/*
 * Finds and loads the server's properties file and log4j settings from directories named by two
 * system properties. buildLQEConfiguration and configureLogging both try lqe.config.location first
 * and JAZZ_HOME second. Each value is parsed as a URL and turned into a directory by
 * getFileFromLocation. In each directory the file is looked for directly, then in a subdirectory
 * named after the context root. A found properties file is parsed by loadConfig and returned
 * inside a ThreadSafeFileConfiguration, while a found log4j file is applied through
 * PropertyConfigurator; failures are logged and give null or leave logging as it was.
 */
package com.ibm.team.jis.lqe.config.utils;

import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.LogManager;

public class LQEFileConfigurationBuilder {

	private static final Log _logger = LogFactory.getLog(LQEFileConfigurationBuilder.class.getName());

	/**
	 * Its value, like JAZZ_HOME's, is parsed with new URL, so it needs a scheme such as file:, or
	 * the location is skipped after a MalformedURLException is logged.
	 */
	public static final String LQE_CONFIG_LOC_PROP_NAME = "lqe.config.location";
	public static final String JAZZ_HOME = "JAZZ_HOME";

	private static final String CONFIG_DESCRIPTOR_FILENAME = "lqe.properties";
	private static final String LOG4J_FILENAME = "log4j.properties";

	/**
	 * Shared monitor held while loadConfig parses a file, so concurrent builders never parse at
	 * the same time.
	 */
	private static Object configLock = new Object();

    /**
     * A null or empty filename means lqe.properties, and one leading slash is stripped from
     * contextpath, so "/lqe" becomes the subdirectory name "lqe". Returns the first configuration
     * that loads, or null.
     */
    public static FileConfiguration buildLQEConfiguration(String contextpath, String filename) {
        String name = filename;
        if (name == null || name.length() == 0)
        	name = CONFIG_DESCRIPTOR_FILENAME;
        
        String contextroot = contextpath;
        if (contextroot != null && contextroot.length() > 0 && contextroot.startsWith("/"))
        	contextroot = contextroot.substring(1);
        
        FileConfiguration config = null;
        
        // first try search for config file under -Dlqe.config.location

    	String lqeconfig = System.getProperty(LQE_CONFIG_LOC_PROP_NAME);
    	// A location that is set but yields nothing only logs a warning and falls through to
    	// JAZZ_HOME.
    	if (lqeconfig != null && lqeconfig.length() > 0) {
    		config = loadConfigFromPath(lqeconfig, contextroot, name);
    		if (config != null)
    			return config;
    		_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFromLocationFailed"), lqeconfig)); //$NON-NLS-1$
    	}

    	// next: try search for config file under -DJAZZ_HOME
    	String jazzconfig = System.getProperty(JAZZ_HOME);
    	if (jazzconfig != null && jazzconfig.length() > 0) {
    		config = loadConfigFromPath(jazzconfig, contextroot, name);
    		if (config != null)
    			return config;
    		_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFromLocationFailed"), jazzconfig)); //$NON-NLS-1$
    	}
    	
    	// The error is logged only when neither property is set; if either was set, its failure
    	// was already warned about above.
    	if ((lqeconfig == null || lqeconfig.length() == 0) && (jazzconfig == null || jazzconfig.length() == 0))
			_logger.error(MessageFormat.format("System properties {0} or {1} not found", LQE_CONFIG_LOC_PROP_NAME, JAZZ_HOME)); //$NON-NLS-1$
    	
    	return null;
    }

	/**
	 * Looks for filename in root, then in root/context, so a file directly in root wins over one
	 * in the context subdirectory. Returns null on a malformed URL, a missing candidate, or a file
	 * that fails to parse.
	 */
	private static FileConfiguration loadConfigFromPath(String root, String context, String filename) {
		try {
			File file = getFileFromLocation(new URL(root));
			if (file == null) {
				_logger.warn(MessageFormat.format("Path {0} does not exist", root)); //$NON-NLS-1$
				return null;
			}

			_logger.info(MessageFormat.format("Searching path {0}", root)); //$NON-NLS-1$

			// look under root
			File location = new File(file, filename);
			_logger.info(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$
			if (location.exists()) {
				synchronized (configLock) {
					return loadConfig(location);
				}
			}

			// look under context
			location = new File(file, context);
			location = new File(location, filename);
			_logger.info(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$
			if (location.exists()) {
				synchronized (configLock) {
					return loadConfig(location);
				}
			}
		} catch (MalformedURLException e) {
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e); //$NON-NLS-1$
			return null;
		}
		// Reached only when neither candidate exists; a parse failure returns from loadConfig
		// before this warning.
		_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.noConfigFiles"), root)); //$NON-NLS-1$
		return null;
	}

	/**
	 * Uses the URL's path text first; if no such file exists, converts through toURI, which
	 * decodes escapes, so file:/opt/my%20conf resolves to /opt/my conf. Null is returned only on
	 * URISyntaxException, and the result may still not exist, so callers check each candidate with
	 * exists.
	 */
	public static File getFileFromLocation(URL location) {
		File file = new File(location.getFile());
		if (!file.exists()) {
			try {
				file = new File(location.toURI());
			} catch (URISyntaxException e) {
				_logger.error("Invalid URI string for the configuration file location", e);
				return null;
			}
		}
		return file;
	}

	// Load file configuration and wrap with thread safe version
	private static FileConfiguration loadConfig(File location) {
		FileConfiguration config = null;
		try {
			_logger.info(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loading"), //$NON-NLS-1$
					location.getAbsolutePath()));
			config = new PropertiesConfiguration(location);
		} catch (ConfigurationException e) {
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), //$NON-NLS-1$
					location.getAbsolutePath()), e);
			return null;
		}
		return new ThreadSafeFileConfiguration(config);
	}
	
	/**
	 * Same search order and URL handling as loadConfigFromPath, but returns the absolute path of
	 * the first existing candidate instead of parsing it.
	 */
	public static String getFileFromPath(String root, String context, String filename) {
		try {
			File file = getFileFromLocation(new URL(root));
			if (file == null) {
				_logger.warn(MessageFormat.format("Path {0} does not exist", root)); //$NON-NLS-1$
				return null;
			}

			_logger.info(MessageFormat.format("Searching path {0}", root)); //$NON-NLS-1$

			// look under root
			File location = new File(file, filename);
			_logger.info(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$
			if (location.exists()) {
				synchronized (configLock) {
					return location.getAbsolutePath();
				}
			}

			// look under context
			location = new File(file, context);
			location = new File(location, filename);
			_logger.info(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$
			if (location.exists()) {
				synchronized (configLock) {
					return location.getAbsolutePath();
				}
			}
		} catch (MalformedURLException e) {
			_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.loadConfigFailed"), root), e); //$NON-NLS-1$
			return null;
		}
		_logger.warn(MessageFormat.format(Messages.getServerString("LQEFileConfigBuilder.noConfigFiles"), root)); //$NON-NLS-1$
		return null;
	}

	/**
	 * PropertyConfigurator.configure(String) is found and called by reflection; any failure,
	 * including the class being absent from the classpath, is logged and gives false.
	 */
	private static boolean configureLog4j(String loggingPropFile) {

		// We have log4j config file. Try to use it
		try {
			Class loggingConfigClass = Class.forName("org.apache.log4j.PropertyConfigurator"); //$NON-NLS-1$

			Method m = loggingConfigClass.getDeclaredMethod("configure", //$NON-NLS-1$
					new Class[] { String.class });

			m.invoke(null, new Object[] { loggingPropFile });

			return true;

		} catch (Exception e) {
			_logger.error(MessageFormat.format(Messages.getServerString("LQEFileConfigurationBuilder.loadFailed"), //$NON-NLS-1$
					loggingPropFile), e);
		}
		return false;
	}

	/**
	 * If a log4j file under lqe.config.location is found and applied, JAZZ_HOME is not consulted;
	 * otherwise JAZZ_HOME's file is applied and its result ignored. When neither is found, log4j
	 * keeps its current configuration.
	 */
	public static void configureLogging(String contextpath) {

		String contextroot = contextpath;
		if (contextroot != null && contextroot.length() > 0 && contextroot.startsWith("/"))
			contextroot = contextroot.substring(1);

		String lqeconfig = System.getProperty(LQE_CONFIG_LOC_PROP_NAME);
		String jazzconfig = System.getProperty(JAZZ_HOME);

		// Prefer a log4j file under lqe.config.location; fall back to JAZZ_HOME
		if (lqeconfig != null && lqeconfig.length() > 0) {
			String log4j = getFileFromPath(lqeconfig, contextroot, LOG4J_FILENAME);
			if (log4j != null && configureLog4j(log4j))
				return;
		}
		
		if (jazzconfig != null && jazzconfig.length() > 0) {
			String log4j = getFileFromPath(jazzconfig, contextroot, LOG4J_FILENAME);
			if (log4j != null)
				configureLog4j(log4j);
		}
    }
    
	public static void shutdownLogging() {
		LogManager.shutdown();
    }
}
