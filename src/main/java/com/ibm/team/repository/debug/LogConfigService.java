package com.ibm.team.repository.debug;

import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.service.rest.JazzDebugGuard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.PropertyConfigurator;
import org.osgi.framework.BundleContext;

/**
 * Provides REST interface for viewing and modifying log4j.properties file.
 */
@RestResource(
path="/config",
messages="nls/messages"
)
public class LogConfigService extends DebugRestServlet {

	private static final String NLS_log4jConfigurationNotSet = "log4jConfigurationNotSet";
	private static final String NLS_log4jConfigurationNotValid = "log4jConfigurationNotValid";
	private static final String NLS_cannotOverwriteFileWithZeroProperties = "cannotOverwriteFileWithZeroProperties";

	/**
	 * GET /log/config
	 *
	 * @return The contents of the log4j properties file as a TreeMap.
	 * @throws IOException
	 */
	@RestMethod(name="GET", path="/")
	public TreeMap<String,String> getLog4jProperties(RestRequest req) throws IOException {
		// The copy into a TreeMap sorts the response by key, because Properties keeps no order. The
		// raw cast is needed because Properties is a Map of Object to Object.
		return new TreeMap<String,String>((Map)readLog4jProperties(req));
	}

	/**
	 * GET /log/config/{key}
	 *
	 * @param key The property key.
	 * @return The value of the property.
	 * @throws IOException
	 */
	@RestMethod(name="GET", path="/{key}")
	public String getProperty(RestRequest req,
			@Attr String key
			) throws IOException {
		// Returns null when the key is not present in the file.
		return readLog4jProperties(req).getProperty(key);
	}

	/**
	 * PUT /log/config
	 *
	 * Override the contents of the log4j properties file.
	 *
	 * @param properties The new log4j properties.
	 * @return The same properties.
	 * @throws IOException
	 */
	@RestMethod(name="PUT", path="/", rc={200,400}, guards={JazzDebugGuard.class})
	public Properties setLog4jProperties(RestRequest req,
			@Content Properties properties
			) throws IOException {
		// An empty body is rejected with 400. Otherwise the file would be truncated to nothing and
		// log4j reconfigured with no properties.
		if (properties.isEmpty())
			throw new RestException(400, req.getMessage(NLS_cannotOverwriteFileWithZeroProperties));
		writeLog4jProperties(req, properties);
		return properties;
	}

	/**
	 * PUT /log/config/{key}
	 *
	 * Sets/overrides the property with the specified key to the specified value.
	 *
	 * @param key The log4j property key.
	 * @param value The new property value.
	 * @return The same property that was passed in.
	 * @throws IOException
	 */
	@RestMethod(name="PUT", path="/{key}", guards={JazzDebugGuard.class})
	public String setProperty(RestRequest req,
			@Attr String key,
			@Content String value
			) throws IOException {
		Properties p = readLog4jProperties(req);
		p.setProperty(key, value);
		writeLog4jProperties(req, p);
		return p.getProperty(key);
	}

	/**
	 * POST /log/config
	 *
	 * Adds the specified properties to the existing properties.
	 * Note that this service cannot remove properties.
	 * Use DELETE /{key} for that.
	 *
	 * @param properties The new properties to add.
	 * @return The new contents of the log4j.properties file.
	 * @throws IOException
	 */
	@RestMethod(name="POST", path="/", guards={JazzDebugGuard.class})
	public Properties addProperties(RestRequest req,
			@Content Properties properties
			) throws IOException {
		Properties p = readLog4jProperties(req);
		// Keys already in the file are overwritten by the request values. Keys not in the request
		// are kept.
		p.putAll(properties);
		writeLog4jProperties(req, p);
		return p;
	}

	/**
	 * DELETE /log/config/{key}
	 *
	 * Removes the property with the specified key.
	 * @param key
	 * @return The string "OK".
	 * @throws IOException
	 */
	@RestMethod(name="DELETE", path="/{key}", guards={JazzDebugGuard.class})
	public String deleteProperty(RestRequest req,
			@Attr String key
			) throws IOException {
		Properties p = readLog4jProperties(req);
		// Removing a key that is absent still rewrites the file and reconfigures log4j.
		p.remove(key);
		writeLog4jProperties(req, p);
		return "OK";
	}

	//----------------------------------------------------------------------------------------------------
	// Helper methods
	//----------------------------------------------------------------------------------------------------

	private synchronized Properties readLog4jProperties(RestRequest req) throws IOException {
		Properties log4jProperties = new Properties();
		final InputStream is = new BufferedInputStream(new FileInputStream(getLog4jPropertiesFile(req)));
		try {
			log4jProperties.load(is);
		} finally {
			is.close();
		}
		return log4jProperties;
	}

	private synchronized void writeLog4jProperties(RestRequest req, Properties log4jProperties) throws IOException {
		// Opening the stream truncates the file. Comments and line order from the old file are
		// lost. store() writes a header naming the context path, plus a date line.
		final OutputStream os = new BufferedOutputStream(new FileOutputStream(getLog4jPropertiesFile(req)));
		try {
			log4jProperties.store(os, String.format("log4j.properties for Jazz WAR '%s'", req.getContextPath()));
		} finally {
			os.close();
		}
		// Runs only after the file is closed. If store() throws, log4j keeps its current
		// configuration.
		PropertyConfigurator.configure(log4jProperties);
	}

	/**
	 * Returns the file system object for the log4j.properties file.
	 *
	 * @return The file system object for the log4j.properties file.
	 */
	private File getLog4jPropertiesFile(RestRequest req) {
		File f = null;
		// see if we can find the location in the bundle context data file
		BundleContext bundleContext = Activator.getBundleContext();
		if (bundleContext != null) {
			// The bundle's data file takes precedence, but only if it already exists on disk.
			f = bundleContext.getDataFile("log4j.configuration");
		}
		if (f == null || !f.exists()) {
			// but if that fails, fall back to the good old system property
			String p = System.getProperty("log4j.configuration");

			if (p == null)
				throw new RestException(500, req.getMessage(NLS_log4jConfigurationNotSet));

			URL url;
			try {
				// The system property must be a URL such as file:/path/log4j.properties. A URL
				// with a scheme other than file makes new File(URI) throw
				// IllegalArgumentException, which is not mapped to a 500.
				url = new URL(p);
				return new File(url.toURI());
			} catch (MalformedURLException e) {
				throw new RestException(500, req.getMessage(NLS_log4jConfigurationNotValid, p));
			} catch (URISyntaxException e) {
				throw new RestException(500, req.getMessage(NLS_log4jConfigurationNotValid, p));
			}
		}
		return f;
	}

}
