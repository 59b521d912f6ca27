/*
 * Switches a test server's external user registry type by setting one configuration property on
 * the registry service implementation. updateRegistryType tries the remote path first. That path
 * sends a ConfigUpdate through CompatibilityHelper to the server URI reported by
 * IServerDescriptionService. If the remote path throws any exception, updateRegistryType uses the
 * local path instead, which applies the update through the in-process OsgiServicesManager. When
 * switching to LDAP, the local path hides one known log message, and it removes that filter
 * whether or not the update is applied.
 */
package com.ibm.team.repository.service.tests.utils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.CompatibilityHelper;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.common.tests.utils.EliminateExpectedLogs;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.service.IServerDescriptionService;

public class ExternalUserRegistryUtil {

	/*
	 * Constants used when configuring the user registry type
	 */
	public static final String TYPE_TEST = "TEST"; //$NON-NLS-1$
	public static final String TYPE_LDAP = "LDAP"; //$NON-NLS-1$
	public static final String TYPE_LIBERTY = "LIBERTY"; //$NON-NLS-1$
	public static final String TYPE_TOMCAT = "TOMCAT"; //$NON-NLS-1$
	public static final String TYPE_JETTY = "JETTY"; //$NON-NLS-1$
	public static final String TYPE_NOT_CONFIGURED = "NOT_CONFIGURED"; //$NON-NLS-1$
	
	/**
	 * Implementation name used to find the service configuration whose REGISTRY_TYPE_PROPERTY
	 * value is changed.
	 */
	public static final String EXTERNAL_USER_REGISTRY_SVC = "com.ibm.team.repository.service.jts.internal.userregistry.ExternalUserRegistryInternalService"; //$NON-NLS-1$
	public static final String REGISTRY_TYPE_PROPERTY = "user.registry.type";

	/**
	 * Holds a property name, value and implementation name; the constructor overwrites all three
	 * empty-string defaults, so a null argument leaves that field null.
	 */
	public static class Update {
		public String name = ""; //$NON-NLS-1$
		public String value = ""; //$NON-NLS-1$
		public String impl = ""; //$NON-NLS-1$

		public Update(String n, String v, String i) {
			name = n;
			value = v;
			impl = i;
		}
	}

	
	// Message ID filtered from the log while switching the registry type to LDAP.
	private static final String FILTERED_MESSAGE_ID = "CRJAZ0742I";

	/*
	 * Configure the server remotely, falling back to the local configuration
	 */
	public static void updateRegistryType(String registryType) throws TeamRepositoryException {
		// update config
		try {
			// Any exception, checked or unchecked, causes the local fallback, while exceptions
			// thrown by the local path reach the caller.
			updateRegistryTypeRemote(registryType);
		} catch (Exception e) {
			updateRegistryTypeLocal(registryType);
		}
	}

	public static void updateRegistryTypeLocal(String registryType) throws TeamRepositoryException {

		OsgiServicesManager osgiManager = OsgiServicesManager.INSTANCE;
		// get the handle
		ServiceConfigurationUpdate configUpdate = osgiManager.createConfigurationUpdate(false);

		// get the configuration for the service
		ServiceConfiguration config = osgiManager.getServiceConfigurationForImplementation(EXTERNAL_USER_REGISTRY_SVC);
		// register the update
		config.addUpdate(configUpdate, REGISTRY_TYPE_PROPERTY, registryType);

		// setup log message filter
		EliminateExpectedLogs.ILogFilter filter = null;
		// Only the LDAP type installs the log filter, and a null registryType throws here after
		// the update has been registered.
		if (registryType.equals(TYPE_LDAP)) {
			filter = EliminateExpectedLogs.filterIfMessageContains(FILTERED_MESSAGE_ID, null);
			EliminateExpectedLogs.installFilter(filter);
		}
		try {
			// apply the update
			configUpdate.apply();
		} finally {
			// uninstall filter
			if (filter != null) {
				// Running this in finally removes the filter even when apply throws, so later
				// tests still see that message.
				EliminateExpectedLogs.uninstallFilter(filter);
			}
		}
	}

	public static void updateRegistryTypeRemote(String registryType) throws Exception {

		// register the update
		ConfigUpdate config = new ConfigUpdate(REGISTRY_TYPE_PROPERTY, registryType, EXTERNAL_USER_REGISTRY_SVC);

		// apply the update
		CompatibilityHelper.updateConfig(getJazzServerUrl(), new ConfigUpdate[] { config });
	}

	protected static String getJazzServerUrl() throws TeamServiceRegistryException {
		return ((IServerDescriptionService) OsgiServicesManager.INSTANCE
				.getServiceByClass(IServerDescriptionService.class)).getJazzTeamServerURI();
	}

	protected static String getServerConfigUrl() throws TeamServiceRegistryException {
		StringBuilder urlBuffer = new StringBuilder();
		// Every "/secure" in the URI is removed and the service path is appended with no
		// separator, so a base ending in "/jts/secure/" becomes "/jts/service/…", and the base
		// must end with "/".
		urlBuffer.append(getJazzServerUrl().replace("/secure", ""));
		urlBuffer.append("service/com.ibm.team.repository.service.tests.IServerConfigurationTestRestService");
		return urlBuffer.toString();
	}

}
