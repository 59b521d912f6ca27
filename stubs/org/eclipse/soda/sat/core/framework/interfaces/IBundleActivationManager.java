// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.framework.interfaces;

import java.util.Dictionary;
import java.util.Map;

import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

/**
 * Imports the services its owner needs, tracking them in the OSGi service registry; activates the
 * owner when all of them are there and deactivates it when one goes; and registers the services
 * the owner exports.
 */
public interface IBundleActivationManager {

	/**
	 * Starts the owner, then tracks the services it imports. The owner is activated as soon as
	 * every service it requires is there.
	 */
	void start(BundleContext context, IBundleActivationManagerOwner owner) throws Exception;

	/**
	 * Withdraws the exported services, deactivates and stops the owner and releases the imported
	 * services.
	 */
	void stop() throws Exception;

	BundleContext getBundleContext();

	Bundle getBundle();

	/**
	 * Declares the filter, in the OSGi filter syntax, that a required service must match. To be
	 * called before or while the owner starts.
	 */
	void addImportedServiceFilter(String serviceName, String filter);

	/**
	 * Declares the filter that an optional service must match.
	 */
	void addOptionalImportedServiceFilter(String serviceName, String filter);

	/**
	 * @return the filter declared for the required service, or null
	 */
	Filter getImportedServiceFilter(String serviceName);

	String[] getUnacquiredImportedServiceNames();

	String[] getUnacquiredOptionalImportedServiceNames();

	/**
	 * Acquires the required service now if it is there.
	 *
	 * @return the service, or null if it is not there
	 */
	Object acquireImportedService(String serviceName);

	/**
	 * @return the required service acquired under the name, or null
	 */
	Object getImportedService(String serviceName);

	/**
	 * @return the optional service acquired under the name, or null
	 */
	Object getOptionalImportedService(String serviceName);

	/**
	 * Tracks the required services again after {@link #releaseImportedServices()}.
	 */
	void acquireImportedServices();

	/**
	 * Releases the required services: the owner is deactivated.
	 */
	void releaseImportedServices();

	void acquireOptionalImportedServices();

	void releaseOptionalImportedServices();

	/**
	 * Registers the services and keeps them until the owner is deactivated.
	 */
	void addExportServiceRecords(IExportServiceRecord[] records);

	/**
	 * @return the exported services by interface name
	 */
	Map<String, Object> getExportedServices();

	/**
	 * @return the service exported under the interface name, or null
	 */
	Object getExportedService(String serviceName);

	/**
	 * @return the properties of the service exported under the interface name, or null if there is
	 *         none
	 */
	Dictionary<String, ?> getExportedServiceProperties(String serviceName);

	/**
	 * Changes the properties of the service exported under the interface name.
	 */
	void setExportedServiceProperties(String serviceName, Dictionary<String, ?> properties);
}
