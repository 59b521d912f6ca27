// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.framework.interfaces;

/**
 * The owner of a bundle activation manager: it names the services it imports and is told when
 * they are all there (activate) and when one of them has gone (deactivate).
 */
public interface IBundleActivationManagerOwner {

	/**
	 * The names to give when no service is imported.
	 */
	String[] NO_SERVICES = new String[0];

	/**
	 * Called once every imported (required) service has been acquired.
	 */
	void activate();

	/**
	 * Called when an imported (required) service goes away, and when the manager stops.
	 */
	void deactivate();

	/**
	 * @return the names of the services that must be there before the owner is activated
	 */
	String[] getImportedServiceNames();

	/**
	 * @return the names of the services that are bound when they are there
	 */
	String[] getOptionalImportedServiceNames();

	void handleAcquiredOptionalImportedService(String serviceName, Object service);

	void handleReleasedOptionalImportedService(String serviceName, Object service);

	/**
	 * Called with an exception that a call on the owner threw while the manager handled a service
	 * event.
	 *
	 * @return true if the owner has dealt with it; false to have the manager log it
	 */
	boolean handleException(Exception exception);

	/**
	 * Called when the manager starts, before the imported services are looked for.
	 */
	void start() throws Exception;

	/**
	 * Called when the manager stops, after the owner is deactivated.
	 */
	void stop() throws Exception;
}
