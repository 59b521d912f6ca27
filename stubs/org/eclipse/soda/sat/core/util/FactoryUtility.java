// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.util;

import java.util.Dictionary;

import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IProxyServiceHandler;
import org.eclipse.soda.sat.core.internal.framework.BundleActivationManager;
import org.eclipse.soda.sat.core.internal.record.ExportProxyServiceRecord;
import org.eclipse.soda.sat.core.internal.record.ExportServiceRecord;
import org.eclipse.soda.sat.core.record.interfaces.IExportProxyServiceRecord;
import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.osgi.framework.BundleContext;

/**
 * Makes the toolkit's activation managers and service records.
 */
public final class FactoryUtility {

	private static final FactoryUtility INSTANCE = new FactoryUtility();

	public static FactoryUtility getInstance() {
		return INSTANCE;
	}

	private FactoryUtility() {
		super();
	}

	/**
	 * @param id the name the manager is known by
	 */
	public IBundleActivationManager createBundleActivationManager(String id) {
		return new BundleActivationManager(id);
	}

	/**
	 * @return a record that registers the service object itself under the interface name
	 */
	public IExportServiceRecord createExportServiceRecord(BundleContext context, String name, Object service,
			Dictionary<String, ?> properties) {
		if (service == null) {
			throw new IllegalArgumentException("A service must be given for " + name); //$NON-NLS-1$
		}
		return new ExportServiceRecord(context, new String[] { name }, service, properties);
	}

	/**
	 * @return a record that registers a proxy of the interface, whose calls go through the
	 *         handler to the service it creates
	 */
	public IExportProxyServiceRecord createExportProxyServiceRecord(BundleContext context, Class<?> interfaceClass,
			IProxyServiceHandler handler, Dictionary<String, ?> properties) {
		return new ExportProxyServiceRecord(context, interfaceClass, handler, properties);
	}
}
