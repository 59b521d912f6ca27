/*
 * Finds and loads upgrade.properties and turns upgrade progress into JSON. loadUpgradeProperties
 * tries the lqe.config.location system property first and JAZZ_HOME second, passing each to
 * loadFromPath. loadFromPath treats the value as a URL, resolves it to a directory and looks for
 * the file there, then in a subdirectory named after the context root. getUpgradeStatus reads the
 * controller's monitor and reports its fields, or reports only started false.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpgradeUtil {

	private static final Log _logger = LogFactory.getLog(UpgradeUtil.class);
	private static final String CONFIG_DESCRIPTOR_FILENAME = "upgrade.properties";
	
	public static Properties loadUpgradeProperties(final String contextpath) throws FileNotFoundException, IOException {
		// Normalize incoming context path by stripping a leading "/"
		String contextroot = contextpath;
		// For example, "/lqe" becomes "lqe", which is used as the subdirectory name; null and
		// empty values pass through unchanged.
		if (contextroot != null && contextroot.length() > 0 && contextroot.startsWith("/")) {
			contextroot = contextroot.substring(1);
		}
		// Attempt to locate the config file via location
		String lqeconfig = System.getProperty("lqe.config.location");
		if (lqeconfig != null && lqeconfig.length() > 0) {
			Properties properties = loadFromPath(lqeconfig, contextroot, CONFIG_DESCRIPTOR_FILENAME);
			if (properties != null) {
				return properties;
			}
		}
		// Attempt to locate the config file via JAZZ_HOME
		String jazzconfig = System.getProperty("JAZZ_HOME");
		if (jazzconfig != null && jazzconfig.length() > 0) {
			Properties properties = loadFromPath(jazzconfig, contextroot, CONFIG_DESCRIPTOR_FILENAME);
			if (properties != null) {
				return properties;
			}
		}

		// The error is logged only when neither property is set; a property that is set but whose
		// lookup failed has already logged a warning in loadFromPath.
		if ((lqeconfig == null || lqeconfig.length() == 0) && (jazzconfig == null || jazzconfig.length() == 0)) {
			_logger.error(MessageFormat.format("System properties {0} or {1} not found", "lqe.config.location", "JAZZ_HOME"));
		}
		// Return empty properties if we were unable to resolve the properties file.
		return new Properties();
	}
	
	private static Properties loadFromPath(final String root, final String context, final String filename)
			throws FileNotFoundException, IOException {
		try {
			// The root must parse as a URL, so a plain path with no scheme throws
			// MalformedURLException and the method returns null.
			File file = LQEFileConfigurationBuilder.getFileFromLocation(new URL(root));
			if (file == null) {
				_logger.warn(MessageFormat.format("Path {0} does not exist", root));
				return null;
			}
			_logger.info(MessageFormat.format("Searching path {0}", root));
			// Attempt the file directly under the root first
			File location = new File(file, filename);
			_logger.info(MessageFormat.format("Trying {0}", location.getAbsolutePath()));
			// With a root that resolves to directory D and context lqe, D/upgrade.properties is
			// tried first and D/lqe/upgrade.properties second.
			if (location.exists()) {
				Properties properties = new Properties();
				// FileReader decodes with the platform default charset; try-with-resources closes
				// the reader even when load fails, and an IOException propagates to the caller.
				try (FileReader reader = new FileReader(location)) {
					properties.load(reader);
				}
				return properties;
			}
			// Failed to locate the config file via location, attempt to search using provided context path
			location = new File(file, context);
			location = new File(location, filename);
			_logger.info(MessageFormat.format("Trying {0}", location.getAbsolutePath()));
			if (location.exists()) {
				Properties properties = new Properties();
				try (FileReader reader = new FileReader(location)) {
					properties.load(reader);
				}
				return properties;
			}
		} catch (MalformedURLException e) {
			_logger.warn(MessageFormat.format(com.ibm.team.jis.lqe.nls.Messages.getServerString("UpgradeUtil.loadFailed"), root), e);
			return null;
		}
		// Null means nothing was found under this root, which lets the caller try the next one.
		_logger.warn(MessageFormat.format(com.ibm.team.jis.lqe.nls.Messages.getServerString("UpgradeUtil.noConfigFiles"), root));
		return null;
	}

	public static JSONObject getUpgradeStatus(UpgradeController upgrade) {
		JSONObject status = new JSONObject();
		// A controller that has not been started has no monitor, so both null cases give only
		// started false.
		if (upgrade != null) {
			IUpgradeMonitor monitor = upgrade.getStatus();
			if (monitor != null) {
				status.put("title", monitor.getTitle());
				status.put("message", monitor.getMessage());
				status.put("total", monitor.getTotal());
				status.put("worked", monitor.getWorked());
				Throwable error = monitor.getError();
				// Only the error's message string is reported, or null when there is no error.
				status.put("error", (error != null) ? error.getMessage() : null);
				status.put("started", true);
				return status;
			}
		}
		status.put("started", false);
		return status;
	}
}
