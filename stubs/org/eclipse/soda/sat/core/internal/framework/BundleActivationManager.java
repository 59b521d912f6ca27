// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.internal.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner;
import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Tracks each service its owner imports with a ServiceTracker; activates the owner when every
 * required service is bound and deactivates it (withdrawing what it exported) when a bound
 * required service goes; tells the owner of optional services as they come and go.
 */
public class BundleActivationManager implements IBundleActivationManager {

	/**
	 * The logger of the toolkit; its level is set by the core bundle's activator.
	 */
	public static final Logger LOGGER = Logger.getLogger("org.eclipse.soda.sat"); //$NON-NLS-1$

	private static final Set<BundleActivationManager> STARTED = Collections
			.synchronizedSet(new LinkedHashSet<BundleActivationManager>());

	/**
	 * @return the managers that are started now
	 */
	public static List<BundleActivationManager> getStartedManagers() {
		synchronized (STARTED) {
			return new ArrayList<BundleActivationManager>(STARTED);
		}
	}

	private final String id;

	private final Map<String, Filter> requiredFilters = new HashMap<String, Filter>();

	private final Map<String, Filter> optionalFilters = new HashMap<String, Filter>();

	private final Map<String, ImportedService> requiredImports = new LinkedHashMap<String, ImportedService>();

	private final Map<String, ImportedService> optionalImports = new LinkedHashMap<String, ImportedService>();

	private final List<IExportServiceRecord> exports = new ArrayList<IExportServiceRecord>();

	private BundleContext context;

	private IBundleActivationManagerOwner owner;

	/**
	 * False while the required services are being opened or released, so the owner is activated
	 * once, when all of them have been looked for.
	 */
	private boolean activationAllowed;

	/**
	 * Whether the owner may be active: it has been told to activate, or has acted so (acquired
	 * its services, exported some), and has not been deactivated since.
	 */
	private boolean ownerActive;

	public BundleActivationManager(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public synchronized IBundleActivationManagerOwner getOwner() {
		return owner;
	}

	public void start(BundleContext bundleContext, IBundleActivationManagerOwner activationOwner) throws Exception {
		if (bundleContext == null || activationOwner == null) {
			throw new IllegalArgumentException("A bundle context and an owner must be given"); //$NON-NLS-1$
		}
		synchronized (this) {
			if (this.owner != null) {
				return;
			}
			this.context = bundleContext;
			this.owner = activationOwner;
			this.activationAllowed = false;
		}
		try {
			activationOwner.start();
		} catch (Exception e) {
			synchronized (this) {
				this.context = null;
				this.owner = null;
			}
			throw e;
		}
		synchronized (this) {
			for (String name : activationOwner.getImportedServiceNames()) {
				requiredImports.put(name, new ImportedService(name, true));
			}
			for (String name : activationOwner.getOptionalImportedServiceNames()) {
				optionalImports.put(name, new ImportedService(name, false));
			}
		}
		STARTED.add(this);
		acquireImportedServices();
		acquireOptionalImportedServices();
	}

	public void stop() throws Exception {
		IBundleActivationManagerOwner stopping;
		synchronized (this) {
			stopping = owner;
			if (stopping == null) {
				return;
			}
			activationAllowed = false;
		}
		deactivateOwner();
		releaseOptionalImportedServices();
		releaseImportedServices();
		STARTED.remove(this);
		synchronized (this) {
			requiredImports.clear();
			optionalImports.clear();
			owner = null;
			context = null;
		}
		stopping.stop();
	}

	public synchronized BundleContext getBundleContext() {
		return context;
	}

	public synchronized Bundle getBundle() {
		return context == null ? null : context.getBundle();
	}

	public synchronized void addImportedServiceFilter(String serviceName, String filter) {
		requiredFilters.put(serviceName, createFilter(filter));
	}

	public synchronized void addOptionalImportedServiceFilter(String serviceName, String filter) {
		optionalFilters.put(serviceName, createFilter(filter));
	}

	private static Filter createFilter(String filter) {
		try {
			return FrameworkUtil.createFilter(filter);
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException("Not a valid service filter: " + filter, e); //$NON-NLS-1$
		}
	}

	public synchronized Filter getImportedServiceFilter(String serviceName) {
		return requiredFilters.get(serviceName);
	}

	public synchronized String[] getUnacquiredImportedServiceNames() {
		return unacquired(requiredImports.values());
	}

	public synchronized String[] getUnacquiredOptionalImportedServiceNames() {
		return unacquired(optionalImports.values());
	}

	private static String[] unacquired(Collection<ImportedService> imports) {
		List<String> names = new ArrayList<String>();
		for (ImportedService imported : imports) {
			if (imported.bound == null) {
				names.add(imported.name);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public Object acquireImportedService(String serviceName) {
		ImportedService imported;
		synchronized (this) {
			imported = requiredImports.get(serviceName);
		}
		if (imported == null) {
			return null;
		}
		imported.bindBest();
		synchronized (this) {
			ownerActive = true;
		}
		return imported.getBound();
	}

	public Object getImportedService(String serviceName) {
		ImportedService imported;
		synchronized (this) {
			imported = requiredImports.get(serviceName);
		}
		return imported == null ? null : imported.getBound();
	}

	public Object getOptionalImportedService(String serviceName) {
		ImportedService imported;
		synchronized (this) {
			imported = optionalImports.get(serviceName);
		}
		return imported == null ? null : imported.getBound();
	}

	public void acquireImportedServices() {
		synchronized (this) {
			if (owner == null) {
				return;
			}
			activationAllowed = false;
		}
		openOrClose(requiredImports, true);
		synchronized (this) {
			activationAllowed = true;
		}
		checkActivation();
	}

	public void releaseImportedServices() {
		synchronized (this) {
			activationAllowed = false;
		}
		openOrClose(requiredImports, false);
	}

	public void acquireOptionalImportedServices() {
		synchronized (this) {
			if (owner == null) {
				return;
			}
		}
		openOrClose(optionalImports, true);
	}

	public void releaseOptionalImportedServices() {
		openOrClose(optionalImports, false);
	}

	/**
	 * Opens or closes the trackers of the imports, outside the lock: the trackers call back.
	 */
	private void openOrClose(Map<String, ImportedService> imports, boolean open) {
		List<ImportedService> snapshot;
		synchronized (this) {
			snapshot = new ArrayList<ImportedService>(imports.values());
		}
		for (ImportedService imported : snapshot) {
			if (open) {
				imported.open();
			} else {
				imported.close();
			}
		}
	}

	public void addExportServiceRecords(IExportServiceRecord[] records) {
		for (IExportServiceRecord record : records) {
			synchronized (this) {
				if (owner == null) {
					throw new IllegalStateException("The activation manager " + id + " is not started"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				exports.add(record);
				ownerActive = true;
			}
			record.register();
		}
	}

	public synchronized Map<String, Object> getExportedServices() {
		Map<String, Object> services = new LinkedHashMap<String, Object>();
		for (IExportServiceRecord record : exports) {
			for (String name : record.getNames()) {
				services.put(name, record.getService());
			}
		}
		return services;
	}

	private synchronized IExportServiceRecord getExportRecord(String serviceName) {
		for (IExportServiceRecord record : exports) {
			for (String name : record.getNames()) {
				if (name.equals(serviceName)) {
					return record;
				}
			}
		}
		return null;
	}

	public Object getExportedService(String serviceName) {
		IExportServiceRecord record = getExportRecord(serviceName);
		return record == null ? null : record.getService();
	}

	public Dictionary<String, ?> getExportedServiceProperties(String serviceName) {
		IExportServiceRecord record = getExportRecord(serviceName);
		return record == null ? null : record.getProperties();
	}

	public void setExportedServiceProperties(String serviceName, Dictionary<String, ?> properties) {
		IExportServiceRecord record = getExportRecord(serviceName);
		if (record == null) {
			throw new IllegalArgumentException("No service is exported as " + serviceName + " by " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		record.setProperties(properties == null ? new Hashtable<String, Object>() : properties);
	}

	/**
	 * Withdraws what the owner exported; the owner makes new records when it is activated again.
	 */
	private void withdrawExports() {
		List<IExportServiceRecord> withdrawn;
		synchronized (this) {
			withdrawn = new ArrayList<IExportServiceRecord>(exports);
			exports.clear();
		}
		for (int i = withdrawn.size() - 1; i >= 0; i--) {
			withdrawn.get(i).unregister();
		}
	}

	private void checkActivation() {
		IBundleActivationManagerOwner current;
		synchronized (this) {
			if (!activationAllowed || owner == null) {
				return;
			}
			for (ImportedService imported : requiredImports.values()) {
				if (imported.bound == null) {
					return;
				}
			}
			current = owner;
			ownerActive = true;
		}
		callOwner(current, OwnerCall.ACTIVATE);
	}

	/**
	 * Withdraws what the owner exported and deactivates it, if it may be active.
	 */
	private void deactivateOwner() {
		IBundleActivationManagerOwner current;
		synchronized (this) {
			current = owner;
			if (current == null || !ownerActive) {
				return;
			}
			ownerActive = false;
		}
		withdrawExports();
		callOwner(current, OwnerCall.DEACTIVATE);
	}

	private enum OwnerCall {
		ACTIVATE, DEACTIVATE
	}

	private void callOwner(IBundleActivationManagerOwner current, OwnerCall call) {
		try {
			if (call == OwnerCall.ACTIVATE) {
				current.activate();
			} else {
				current.deactivate();
			}
		} catch (RuntimeException e) {
			handleOwnerException(current, e);
		}
	}

	private void handleOwnerException(IBundleActivationManagerOwner current, Exception e) {
		if (!current.handleException(e)) {
			LOGGER.log(Level.SEVERE, "The owner of the activation manager " + id + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String toString() {
		return "BundleActivationManager[" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A service the owner imports: the tracker that follows it in the registry and the one
	 * service bound to the owner.
	 */
	private final class ImportedService implements ServiceTrackerCustomizer<Object, Object> {

		final String name;

		final boolean required;

		private ServiceTracker<Object, Object> tracker;

		private boolean closing;

		Object bound;

		private ServiceReference<Object> boundReference;

		ImportedService(String name, boolean required) {
			this.name = name;
			this.required = required;
		}

		Object getBound() {
			synchronized (BundleActivationManager.this) {
				return bound;
			}
		}

		void open() {
			ServiceTracker<Object, Object> opened;
			synchronized (BundleActivationManager.this) {
				if (tracker != null || context == null) {
					return;
				}
				Filter declared = required ? requiredFilters.get(name) : optionalFilters.get(name);
				String filter = "(" + Constants.OBJECTCLASS + '=' + name + ')'; //$NON-NLS-1$
				if (declared != null) {
					filter = "(&" + filter + declared.toString() + ')'; //$NON-NLS-1$
				}
				try {
					tracker = new ServiceTracker<Object, Object>(context, context.createFilter(filter), this);
				} catch (InvalidSyntaxException e) {
					throw new IllegalArgumentException("Not a valid service filter: " + filter, e); //$NON-NLS-1$
				}
				closing = false;
				opened = tracker;
			}
			opened.open();
		}

		void close() {
			ServiceTracker<Object, Object> closed;
			synchronized (BundleActivationManager.this) {
				closed = tracker;
				if (closed == null) {
					return;
				}
				closing = true;
			}
			closed.close();
			synchronized (BundleActivationManager.this) {
				if (tracker == closed) {
					tracker = null;
				}
			}
		}

		/**
		 * Binds the best service the tracker follows, if none is bound.
		 */
		void bindBest() {
			ServiceTracker<Object, Object> current;
			synchronized (BundleActivationManager.this) {
				if (bound != null || tracker == null || closing) {
					return;
				}
				current = tracker;
			}
			ServiceReference<Object> reference = current.getServiceReference();
			if (reference == null) {
				return;
			}
			Object service = current.getService(reference);
			if (service != null) {
				bind(reference, service);
			}
		}

		private void bind(ServiceReference<Object> reference, Object service) {
			synchronized (BundleActivationManager.this) {
				if (bound != null || closing) {
					return;
				}
				bound = service;
				boundReference = reference;
			}
			if (required) {
				checkActivation();
			} else {
				tellOwnerOfOptional(service, true);
			}
		}

		private void tellOwnerOfOptional(Object service, boolean acquired) {
			IBundleActivationManagerOwner current = getOwner();
			if (current == null) {
				return;
			}
			try {
				if (acquired) {
					current.handleAcquiredOptionalImportedService(name, service);
				} else {
					current.handleReleasedOptionalImportedService(name, service);
				}
			} catch (RuntimeException e) {
				handleOwnerException(current, e);
			}
		}

		public Object addingService(ServiceReference<Object> reference) {
			BundleContext bundleContext = getBundleContext();
			if (bundleContext == null) {
				return null;
			}
			Object service = bundleContext.getService(reference);
			if (service != null) {
				bind(reference, service);
			}
			return service;
		}

		public void modifiedService(ServiceReference<Object> reference, Object service) {
			// a service that no longer matches the filter is removed by the tracker
		}

		public void removedService(ServiceReference<Object> reference, Object service) {
			boolean wasBound;
			BundleContext bundleContext;
			synchronized (BundleActivationManager.this) {
				wasBound = reference.equals(boundReference);
				if (wasBound) {
					bound = null;
					boundReference = null;
				}
				bundleContext = context;
			}
			if (wasBound) {
				if (required) {
					deactivateOwner();
				} else {
					tellOwnerOfOptional(service, false);
				}
			}
			if (bundleContext != null) {
				bundleContext.ungetService(reference);
			}
			if (wasBound) {
				// another service that matches takes its place
				bindBest();
			}
		}
	}
}
