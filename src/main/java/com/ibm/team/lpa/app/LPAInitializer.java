/*
 * Reads the LPA settings and uses them to pick where task status is stored and whether the
 * configuration state is ready or uninitialized. Properties come from the shared configuration
 * when present, otherwise from the application's teamserver.properties file. When a storage area
 * name is found, the label and name are stored in LpaConfiguration, tasks use the JFS-backed
 * status storage, and the state becomes ready for business. A separate static helper writes
 * key/value pairs into the service configuration of LifecycleProjectAdminInitService as one
 * batched update.
 */
package com.ibm.team.lpa.app;

import com.ibm.team.jfs.app.ConfigUtil;
import com.ibm.team.jfs.app.IAppInitializer;
import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.lpa.app.services.LifecycleProjectAdminInitService;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.taskstorage.TaskStatusStorage;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.jfs.resources.JfsTaskStatusStorage;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.params.HttpParams;

/**
 * Initialize the LPA request by reading settings from the shared configuration
 * properties or, failing that, from teamserver.properties
 */
public class LPAInitializer implements IAppInitializer {

	protected static final Log logger = LogFactory.getLog(LPAInitializer.class);

	protected static final String LPA_PROPERTIES_FILENAME = "teamserver.properties"; //$NON-NLS-1$

	public LPAInitializer() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.app.IAppInitializer#init(org.apache.http.params.HttpParams, com.ibm.team.jfs.app.IAppStaticContext)
	 */
	public void init(HttpParams params, IAppStaticContext context) throws InitializationException, IOException {
		// Props may be null when neither source supplies properties; both values then stay null
		// and the else branch runs.
		Properties props = getLpaProperties(context);

		String storageAreaLabel = null;
		String storageAreaName = null;

		if (props != null) {
			storageAreaLabel = props.getProperty("com.ibm.team.lpa.storage.area.label"); //$NON-NLS-1$
			storageAreaName = props.getProperty("com.ibm.team.lpa.storage.area.name"); //$NON-NLS-1$
		}
		// Only the name decides the branch: an empty name counts as unset, and the label is not
		// checked, so a null label can be stored alongside a valid name.
		if (storageAreaName != null && !storageAreaName.isEmpty()) {
			LpaConfiguration.setStorageAreaLabel(storageAreaLabel);
			LpaConfiguration.setStorageAreaName(storageAreaName);
			CompositeTask.setStore(JfsTaskStatusStorage.getInstance());
			ConfigurationState.INSTANCE.setReadyForBusiness();
		} else {
			// No LPA storage area is configured: keep jobs in the file system store and
			// use the default label with a newly generated storage area name.
			CompositeTask.setStore(TaskStatusStorage.STORE);
			LpaConfiguration.setStorageAreaLabel("Jazz Lifecycle Project Administration"); //$NON-NLS-1$
			// A fresh UUID is appended each time this branch runs, so each start without
			// configuration gets a different name, for example "com.ibm.team.lpa." followed by a
			// 36-character UUID.
			LpaConfiguration.setStorageAreaName("com.ibm.team.lpa." + UUID.randomUUID()); //$NON-NLS-1$
			ConfigurationState.INSTANCE.setUninitialized();
		}
	}

	/**
	 * Every entry is added to the same ServiceConfigurationUpdate and nothing takes effect until
	 * apply() runs after the loop; keys are processed in the map's iteration order.
	 */
	public static void updateConfigurationProperties(Map<String, String> properties) throws TeamRepositoryException {
		ServiceConfigurationUpdate configUpdate = OsgiServicesManager.INSTANCE.createConfigurationUpdate(true);
		ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(LifecycleProjectAdminInitService.class.getName());
		for (String key : properties.keySet()) {
			String value = properties.get(key);
			config.addUpdate(configUpdate, key, value);
		}
		configUpdate.apply();
	}

	/**
	 * Shared configuration wins; the application file is read only when the shared properties are
	 * null, so its keys are ignored whenever shared properties exist.
	 */
	public Properties getLpaProperties(IAppStaticContext context) throws FileNotFoundException, IOException {
		Properties props = ConfigUtil.getSharedConfigProps();
		if (props == null) {
			props = ConfigUtil.getAppConfigProps(context, LPA_PROPERTIES_FILENAME);
		}
		return props;
	}
}
