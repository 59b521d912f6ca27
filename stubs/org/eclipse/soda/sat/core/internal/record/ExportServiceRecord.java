// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.internal.record;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * A service object registered with the framework through a bundle context.
 */
public class ExportServiceRecord implements IExportServiceRecord {

	private final BundleContext context;

	private final String[] names;

	private final Object service;

	private Dictionary<String, ?> properties;

	private ServiceRegistration<?> registration;

	/**
	 * @param service the object to register; null if a subclass gives it through getService
	 */
	public ExportServiceRecord(BundleContext context, String[] names, Object service, Dictionary<String, ?> properties) {
		if (context == null) {
			throw new IllegalArgumentException("A bundle context must be given"); //$NON-NLS-1$
		}
		if (names == null || names.length == 0) {
			throw new IllegalArgumentException("At least one interface name must be given"); //$NON-NLS-1$
		}
		this.context = context;
		this.names = names.clone();
		this.service = service;
		this.properties = copy(properties);
	}

	private static Dictionary<String, Object> copy(Dictionary<String, ?> properties) {
		Hashtable<String, Object> copy = new Hashtable<String, Object>();
		if (properties != null) {
			for (Enumeration<String> keys = properties.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				copy.put(key, properties.get(key));
			}
		}
		return copy;
	}

	public String[] getNames() {
		return names.clone();
	}

	public Object getService() {
		return service;
	}

	public synchronized Dictionary<String, ?> getProperties() {
		return copy(properties);
	}

	public void setProperties(Dictionary<String, ?> properties) {
		ServiceRegistration<?> current;
		synchronized (this) {
			this.properties = copy(properties);
			current = registration;
		}
		if (current != null) {
			current.setProperties(copy(properties));
		}
	}

	public void register() {
		Dictionary<String, ?> toRegister;
		synchronized (this) {
			if (registration != null) {
				return;
			}
			toRegister = copy(properties);
		}
		// Registering tells the listeners at once, so it is done outside the lock.
		ServiceRegistration<?> created = context.registerService(names, getService(), toRegister);
		boolean extra;
		synchronized (this) {
			extra = registration != null;
			if (!extra) {
				registration = created;
			}
		}
		if (extra) {
			created.unregister();
		}
	}

	public void unregister() {
		ServiceRegistration<?> current;
		synchronized (this) {
			current = registration;
			registration = null;
		}
		if (current == null) {
			return;
		}
		try {
			current.unregister();
		} catch (IllegalStateException e) {
			// the framework has already withdrawn it (its bundle stopped)
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + java.util.Arrays.toString(names);
	}
}
