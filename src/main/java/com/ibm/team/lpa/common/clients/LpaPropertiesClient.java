package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.ConfigUtil;
import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.lpa.common.http.params.AbstractParams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.http.params.HttpParams;

/**
 * Client to load properties for LPA application config.
 * 
 */
public class LpaPropertiesClient {

	private static final String JTS_DISCOVERY_URL = "com.ibm.team.lpa.app.jtsDiscoveryUrl";
	private static final String STORAGE_AREA_LABEL = "com.ibm.team.jfs.app.context.storage.area.label";
	private static final String STORAGE_AREA_NAME = "com.ibm.team.jfs.app.context.storage.area.name";
	private static final String JFS_ROOTSERVICES_URL = "com.ibm.team.jfs.app.context.jfs.rootservices.url";
	private static final String FRONTSIDE_URL = "com.ibm.team.jfs.app.context.frontside.url";
	private static final String MAPPING_EVENT_IDS = "com.ibm.team.jfs.app.util.serverRenameEventIds";

	public static final String LPA_PROPERTIES_FILENAME = "admin.properties";

	/**
	 * Singleton instance.
	 */
	private static LpaPropertiesClient instance;

	/**
	 * The {@link IAppStaticContext} that this application is running in
	 */
	private IAppStaticContext fContext;
	/**
	 * Filled in place by loadLpaProperties from the loaded properties.
	 */
	private HttpParams fParams;

	/**
	 * Get the instance of this client.
	 * 
	 * @return the singleton instance, or null if it has not been created yet
	 */
	public static LpaPropertiesClient instance() {
		return instance;
	}

	/**
	 * Get instance of this client. If not already instantiated then it sets up how the client will go get the properties
	 * for the application and gets ready to save to it.
	 * 
	 * @see AbstractParams for more info
	 */
	public static LpaPropertiesClient instance(IAppStaticContext context, HttpParams params) {
		// Only the first call's context and params are kept. Later arguments are ignored.
		if (instance == null) {
			instance = new LpaPropertiesClient(context, params);
		}
		return instance;
	}

	/**
	 * Simple constructor. When loading the properties it first tries for shared config properties then to app
	 * configuration properties.
	 * 
	 * @param context application context used to read and write the app configuration properties
	 * @param params parameters initialized from the loaded properties
	 */
	private LpaPropertiesClient(IAppStaticContext context, HttpParams params) {
		fContext = context;
		fParams = params;
	}

	/**
	 * Gets the LPA Properties, from the shared config properties or, if there are none, from the app configuration
	 * properties file.
	 * 
	 * @return the properties
	 * @throws FileNotFoundException if property file is missing
	 * @throws IOException if problems reading into the {@link Properties} object
	 */
	public Properties getLpaProperties() throws FileNotFoundException, IOException {
		// Shared config properties take precedence. admin.properties is read only when there are
		// no shared properties.
		Properties fProps = ConfigUtil.getSharedConfigProps();
		if (fProps == null) {
			fProps = ConfigUtil.getAppConfigProps(fContext, LPA_PROPERTIES_FILENAME);
		}
		return fProps;
	}

	/**
	 * Loads the LPA Properties and initializes the parameters from them.
	 * 
	 * @throws FileNotFoundException if property file is missing
	 * @throws IOException if problems reading into the {@link Properties} object
	 */
	public void loadLpaProperties() throws FileNotFoundException, IOException {
		Properties fProps = getLpaProperties();
		// When neither source yields properties, fParams is left as it was.
		if (fProps != null) {
			AbstractParams.initProperties(fParams, fProps);
		}
	}

	/**
	 * Write and overwrite the properties of the LPA application.
	 * 
	 * @param props properties to write
	 * @throws FileNotFoundException if problems finding the file
	 * @throws IOException if problems writing to the "admin.properties" file
	 */
	public void writeLpaProperties(Properties props) throws FileNotFoundException, IOException {
		try {
			// Properties go to both the shared config and admin.properties. A
			// ConfigurationPropertyException from the shared store is only printed, and the file
			// is still written. Other exceptions propagate.
			ConfigUtil.updateSharedConfigProps(props);
		} catch (ConfigurationPropertyException e) {
			e.printStackTrace();
		}
		ConfigUtil.writeAppConfigProps(fContext, props, LPA_PROPERTIES_FILENAME);
	}

	/**
	 * These setters change only the given Properties object. Nothing is stored until it is passed
	 * to writeLpaProperties.
	 */
	public void setFrontsideUrl(Properties props, String frontsideUrl) {
		props.setProperty(FRONTSIDE_URL, frontsideUrl);
	}

	public void setJfsRootServices(Properties props, String rootServicesUrl) {
		props.setProperty(JFS_ROOTSERVICES_URL, rootServicesUrl);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getJfsRootServices(Properties props) {
		return props.getProperty(JFS_ROOTSERVICES_URL);
	}

	public void setJtsDiscoveryUrl(Properties props, String discoveryUrl) {
		props.setProperty(JTS_DISCOVERY_URL, discoveryUrl);
	}

	public void setStorageAreaName(Properties props, String storageName) {
		props.setProperty(STORAGE_AREA_NAME, storageName);
	}

	public void setStorageAreaLabel(Properties props, String storageLabel) {
		props.setProperty(STORAGE_AREA_LABEL, storageLabel);
	}

	public void setMappingEventIds(Properties props, String mappingEventIds) {
		props.setProperty(MAPPING_EVENT_IDS, mappingEventIds);
	}

	/**
	 * Gets the front side (public) url.
	 * 
	 * @return frontside url or null
	 */
	public static String getFrontsideUrl() {
		String frontsideUrl = null;
		try {
			// Static so it can be called before setup. A missing instance, missing properties or
			// an IOException while reading all lead to a null result rather than an exception.
			Properties properties = instance() == null ? null : instance().getLpaProperties();
			if (properties != null) {
				frontsideUrl = properties.getProperty(FRONTSIDE_URL);
			}
		} catch (IOException e) {
		}
		// An empty URL is treated like a missing one, so "" yields null.
		if (frontsideUrl != null && frontsideUrl.length() > 0) {
			return frontsideUrl;
		}
		return null;
	}

}
