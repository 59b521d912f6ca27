// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.record.interfaces;

import java.util.Dictionary;

/**
 * A service to be registered with the OSGi framework under one or more interface names.
 */
public interface IExportServiceRecord {

	/**
	 * @return the interface names the service is registered under
	 */
	String[] getNames();

	/**
	 * @return the object that is registered
	 */
	Object getService();

	/**
	 * @return the properties of the service; never null
	 */
	Dictionary<String, ?> getProperties();

	/**
	 * Changes the properties of the service, also of its registration if it is registered.
	 */
	void setProperties(Dictionary<String, ?> properties);

	/**
	 * Registers the service, unless it is registered.
	 */
	void register();

	/**
	 * Withdraws the registration of the service, if it is registered.
	 */
	void unregister();
}
