package com.ibm.team.jfs.app;

import com.ibm.team.jfs.app.config.ConfigurationPropertyChangeFactory;
import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.config.IConfigurationUpdate;
import com.ibm.team.jfs.app.config.internal.ConfigurationPropertyService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the configuration of an application of the framework: the configuration properties that
 * the server shares with its applications (held by the configuration properties service), and the
 * properties files in the application's own configuration directories.
 */
public final class ConfigUtil {

	/**
	 * Stands for the configuration properties service while none is registered: it holds no
	 * properties and has no file to store changes in.
	 */
	private static final IConfigurationPropertiesService UNREGISTERED_SERVICE = new ConfigurationPropertyService();

	private ConfigUtil() {
		// static methods only
	}

	/**
	 * @return the registered configuration properties service; while none is registered, a
	 *         service that holds no properties, so that readers fall back to their defaults and
	 *         persistent updates fail with a ConfigurationPropertyException
	 */
	public static IConfigurationPropertiesService getConfigurationPropertiesService() {
		try {
			IConfigurationPropertiesService service = OsgiServicesManager.INSTANCE.getServiceByClass(IConfigurationPropertiesService.class);
			if (service != null) {
				return service;
			}
		} catch (TeamServiceRegistryException e) {
			// not registered
		}
		return UNREGISTERED_SERVICE;
	}

	/**
	 * @return the shared configuration properties, or null when the configuration properties
	 *         service is not registered or holds no properties
	 */
	public static Properties getSharedConfigProps() {
		IConfigurationPropertiesService service;
		try {
			service = OsgiServicesManager.INSTANCE.getServiceByClass(IConfigurationPropertiesService.class);
		} catch (TeamServiceRegistryException e) {
			return null;
		}
		if (service == null) {
			return null;
		}
		Map<String, String> all = service.getAllProperties();
		if (all.isEmpty()) {
			return null;
		}
		Properties props = new Properties();
		props.putAll(all);
		return props;
	}

	/**
	 * Reads a properties file of the application from the first of its configuration directories
	 * ({@link IAppStaticContext#getAppDirs()}, the most specific first) that holds it.
	 * 
	 * @param context the application's context
	 * @param fileName the name of the properties file
	 * @return the properties read, or null when no configuration directory holds the file
	 * @throws FileNotFoundException if the file found cannot be opened
	 * @throws IOException if the file cannot be read
	 */
	public static Properties getAppConfigProps(IAppStaticContext context, String fileName) throws FileNotFoundException, IOException {
		for (File dir : context.getAppDirs()) {
			File file = new File(dir, fileName);
			if (file.isFile()) {
				Properties props = new Properties();
				InputStream in = new FileInputStream(file);
				try {
					props.load(in);
				} finally {
					in.close();
				}
				return props;
			}
		}
		return null;
	}

	/**
	 * Stores the properties in the shared configuration properties: each property that is not set
	 * to the same value yet is set, and the others are left as they are.
	 * 
	 * @param props the properties to store
	 * @throws ConfigurationPropertyException if the shared configuration properties cannot be read
	 *             or stored (as while no configuration properties service is registered)
	 */
	public static void updateSharedConfigProps(Properties props) throws ConfigurationPropertyException {
		IConfigurationPropertiesService service = getConfigurationPropertiesService();
		service.ensureUpToDate();
		Map<String, String> current = service.getAllProperties();
		IConfigurationUpdate update = null;
		for (String key : props.stringPropertyNames()) {
			String value = props.getProperty(key);
			if (value.equals(current.get(key))) {
				continue;
			}
			if (update == null) {
				update = service.createUpdate(true);
			}
			update.addUpdate(ConfigurationPropertyChangeFactory.createPropertyReplacement(key, value));
		}
		if (update != null) {
			update.apply(null);
		}
	}

	/**
	 * Writes a properties file of the application, in place of the one that
	 * {@link #getAppConfigProps(IAppStaticContext, String)} reads, or, when there is none yet, in
	 * the most specific of the application's configuration directories.
	 * 
	 * @param context the application's context
	 * @param props the properties to write
	 * @param fileName the name of the properties file
	 * @throws FileNotFoundException if the application has no configuration directory, or the file
	 *             cannot be opened for writing
	 * @throws IOException if the file cannot be written
	 */
	public static void writeAppConfigProps(IAppStaticContext context, Properties props, String fileName) throws FileNotFoundException, IOException {
		File[] dirs = context.getAppDirs();
		if (dirs.length == 0) {
			throw new FileNotFoundException("The application has no configuration directory to write " + fileName + " in."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		File file = new File(dirs[0], fileName);
		for (File dir : dirs) {
			File existing = new File(dir, fileName);
			if (existing.isFile()) {
				file = existing;
				break;
			}
		}
		OutputStream out = new FileOutputStream(file);
		try {
			props.store(out, null);
		} finally {
			out.close();
		}
	}
}
