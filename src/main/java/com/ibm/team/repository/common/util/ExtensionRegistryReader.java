package com.ibm.team.repository.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Reads the extensions of an extension point of the Eclipse extension registry, and follows the
 * extensions that are added and removed later. Each configuration element of an extension is
 * handed to {@link #handleExtensionAdded(IConfigurationElement)}, which makes a descriptor of it
 * (or null to pass it over); the descriptors are kept, in the order they were made, until their
 * extension is removed or the reader is stopped, when
 * {@link #handleExtensionRemoved(IConfigurationElement, Object)} is called for each. Listeners are
 * told of both. Run in an OSGi framework, the reader also follows the bundles that contribute the
 * extensions: when one starts or is stopping, {@link #handleBundleStarted(String, List, List)} or
 * {@link #handleBundleStopped(String, List, List)} is called with its elements and descriptors,
 * and the listeners are told.
 *
 * @param <T> the type of the descriptors
 */
public abstract class ExtensionRegistryReader<T> implements IExtensionRegistryReader<T> {

	/**
	 * Gives the readers the extension registry to read, in place of the default one.
	 */
	public interface IExtensionRegistryProvider {
		IExtensionRegistry getRegistry();
	}

	private static volatile IExtensionRegistryProvider extensionRegistryProvider;

	private static final Log LOG = LogFactory.getLog(ExtensionRegistryReader.class);

	private final String bundleId;

	private final String extensionPointId;

	private final Object lock = new Object();

	private final Map<IConfigurationElement, T> descriptors = new LinkedHashMap<IConfigurationElement, T>();

	private final List<ExtensionRegistryReaderListener<T>> listeners = new CopyOnWriteArrayList<ExtensionRegistryReaderListener<T>>();

	private IExtensionRegistry registry;

	private IRegistryEventListener registryListener;

	private BundleContext bundleContext;

	private SynchronousBundleListener bundleListener;

	private boolean started;

	/**
	 * The configuration elements passed over as orphans, by their orphan key, until
	 * {@link #processOrphans(Object)} is called with that key.
	 */
	private final Map<Object, List<IConfigurationElement>> orphans = new LinkedHashMap<Object, List<IConfigurationElement>>();

	/**
	 * @param bundleId the symbolic name of the bundle that declares the extension point
	 * @param extensionPointId the simple id of the extension point
	 */
	protected ExtensionRegistryReader(String bundleId, String extensionPointId) {
		this.bundleId = bundleId;
		this.extensionPointId = extensionPointId;
		initialize();
	}

	/**
	 * Sets the provider of the extension registry that readers started from now on read; null
	 * goes back to the default registry.
	 */
	public static void setExtensionRegistryProvider(IExtensionRegistryProvider provider) {
		extensionRegistryProvider = provider;
	}

	/**
	 * Called by the constructor, before the reader is started: subclasses set up their fields here.
	 */
	protected void initialize() {
		// nothing to do by default
	}

	/**
	 * Whether the element has to wait for something that is not there yet (e.g. its component);
	 * it is then kept under {@link #getOrphanKey(IConfigurationElement)} until
	 * {@link #processOrphans(Object)} is called with that key.
	 */
	protected boolean isOrphan(IConfigurationElement element) {
		return false;
	}

	/**
	 * @return the key under which an orphan element waits
	 */
	protected Object getOrphanKey(IConfigurationElement element) {
		return null;
	}

	/**
	 * Reads the orphan elements that waited under the key, now that what they waited for is there.
	 * Those that are still orphans wait on.
	 */
	protected void processOrphans(Object key) {
		List<IConfigurationElement> waiting;
		synchronized (lock) {
			waiting = orphans.remove(key);
		}
		if (waiting != null) {
			for (IConfigurationElement element : waiting) {
				add(element);
			}
		}
	}

	/**
	 * Makes the descriptor of a configuration element of an extension.
	 *
	 * @return the descriptor, or null to pass the element over
	 * @throws Exception if the element is not valid; it is logged and passed over
	 */
	protected abstract T handleExtensionAdded(IConfigurationElement element) throws Exception;

	/**
	 * The extension of the element that gave the descriptor was removed, or the reader stopped.
	 *
	 * @throws Exception logged
	 */
	protected void handleExtensionRemoved(IConfigurationElement element, T descriptor) throws Exception {
		// nothing to do by default
	}

	/**
	 * Called once the reader has read the extensions present when it started.
	 */
	protected void handleStarted() {
		// nothing to do by default
	}

	/**
	 * Called once the reader has stopped and let go of its descriptors.
	 */
	protected void handleStopped() {
		// nothing to do by default
	}

	/**
	 * A bundle that contributes extensions to the extension point has started.
	 *
	 * @param bundleSymbolicName the symbolic name of the bundle
	 * @param elements the bundle's configuration elements that have descriptors
	 * @param descriptors their descriptors, in the same order
	 * @throws Exception logged
	 */
	protected void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception {
		// nothing to do by default
	}

	/**
	 * A bundle that contributes extensions to the extension point is stopping.
	 *
	 * @param bundleSymbolicName the symbolic name of the bundle
	 * @param elements the bundle's configuration elements that have descriptors
	 * @param descriptors their descriptors, in the same order
	 * @throws Exception logged
	 */
	protected void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception {
		// nothing to do by default
	}

	/**
	 * Logs an exception met while reading or using an extension.
	 */
	protected void logException(Exception exception) {
		LOG.error(exception.getMessage(), exception);
	}

	/**
	 * Logs a problem met while reading or using an extension.
	 */
	protected void logError(String message) {
		LOG.error(message);
	}

	/**
	 * Logs a problem met while reading or using an extension, with its cause.
	 */
	protected void logError(String message, Throwable cause) {
		LOG.error(message, cause);
	}

	/**
	 * @return the symbolic name of the bundle that declares the extension point
	 */
	public String getBundleId() {
		return bundleId;
	}

	/**
	 * @return the simple id of the extension point
	 */
	public String getExtensionPointId() {
		return extensionPointId;
	}

	/**
	 * Writes the extension point the registry reads. Subclasses that override it add what they
	 * hold and call this.
	 */
	protected void printOn(StringBuffer buffer) {
		buffer.append(" of ").append(bundleId).append('.').append(extensionPointId); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(getClass().getSimpleName());
		printOn(buffer);
		return buffer.toString();
	}

	/**
	 * @return the capacity a hash map or set needs to hold the number of entries without growing
	 */
	protected static int estimateHashedCollectionSize(int entries) {
		return (int) (entries / 0.75f) + 1;
	}

	/**
	 * Reads the extensions of the extension point and follows later changes. Calling it again
	 * while started does nothing.
	 */
	public void start() {
		synchronized (lock) {
			if (started) {
				return;
			}
			started = true;
			IExtensionRegistryProvider provider = extensionRegistryProvider;
			registry = provider != null ? provider.getRegistry() : RegistryFactory.getRegistry();
			if (registry != null) {
				registryListener = new IRegistryEventListener() {
					public void added(IExtension[] extensions) {
						for (IExtension extension : extensions) {
							add(extension);
						}
					}

					public void removed(IExtension[] extensions) {
						for (IExtension extension : extensions) {
							remove(extension);
						}
					}

					public void added(IExtensionPoint[] extensionPoints) {
						// the reader follows the extensions of one extension point only
					}

					public void removed(IExtensionPoint[] extensionPoints) {
						// the reader follows the extensions of one extension point only
					}
				};
				String pointId = bundleId + '.' + extensionPointId;
				registry.addListener(registryListener, pointId);
				IExtensionPoint point = registry.getExtensionPoint(pointId);
				if (point != null) {
					for (IExtension extension : point.getExtensions()) {
						add(extension);
					}
				}
			}
			addBundleListener();
		}
		handleStarted();
	}

	/**
	 * Follows the bundles of the framework this class runs in; outside a framework there are none
	 * to follow.
	 */
	private void addBundleListener() {
		Bundle bundle = FrameworkUtil.getBundle(ExtensionRegistryReader.class);
		BundleContext context = bundle == null ? null : bundle.getBundleContext();
		if (context == null) {
			return;
		}
		bundleListener = new SynchronousBundleListener() {
			public void bundleChanged(BundleEvent event) {
				int type = event.getType();
				if (type == BundleEvent.STARTED) {
					contributorChanged(event.getBundle().getSymbolicName(), true);
				} else if (type == BundleEvent.STOPPING) {
					contributorChanged(event.getBundle().getSymbolicName(), false);
				}
			}
		};
		try {
			context.addBundleListener(bundleListener);
			bundleContext = context;
		} catch (IllegalStateException e) {
			// the bundle of this class is stopping: there is nothing more to follow
			bundleListener = null;
		}
	}

	private void removeBundleListener() {
		if (bundleContext != null && bundleListener != null) {
			try {
				bundleContext.removeBundleListener(bundleListener);
			} catch (IllegalStateException e) {
				// the bundle of this class has stopped, and its listeners with it
			}
		}
		bundleContext = null;
		bundleListener = null;
	}

	/**
	 * Tells of a contributing bundle that started or is stopping; a bundle that contributes no
	 * element with a descriptor is passed over.
	 */
	private void contributorChanged(String bundleSymbolicName, boolean starting) {
		if (bundleSymbolicName == null) {
			return;
		}
		List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
		List<T> bundleDescriptors = new ArrayList<T>();
		synchronized (lock) {
			if (!started) {
				return;
			}
			for (Map.Entry<IConfigurationElement, T> entry : descriptors.entrySet()) {
				IConfigurationElement element = entry.getKey();
				if (element.getContributor() != null && bundleSymbolicName.equals(element.getContributor().getName())) {
					elements.add(element);
					bundleDescriptors.add(entry.getValue());
				}
			}
		}
		if (elements.isEmpty()) {
			return;
		}
		try {
			if (starting) {
				handleBundleStarted(bundleSymbolicName, elements, bundleDescriptors);
			} else {
				handleBundleStopped(bundleSymbolicName, elements, bundleDescriptors);
			}
		} catch (Exception e) {
			logException(e);
		}
		for (ExtensionRegistryReaderListener<T> listener : listeners) {
			try {
				if (starting) {
					listener.handleBundleStarted(bundleSymbolicName, elements, bundleDescriptors);
				} else {
					listener.handleBundleStopped(bundleSymbolicName, elements, bundleDescriptors);
				}
			} catch (Exception e) {
				LOG.error("A listener failed on bundle " + bundleSymbolicName + " of " + bundleId + '.' + extensionPointId, e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Stops following the extension point and removes all descriptors. Calling it while stopped
	 * does nothing.
	 */
	public void stop() {
		List<Map.Entry<IConfigurationElement, T>> removed;
		synchronized (lock) {
			if (!started) {
				return;
			}
			started = false;
			if (registry != null && registryListener != null) {
				registry.removeListener(registryListener);
			}
			registry = null;
			registryListener = null;
			removeBundleListener();
			removed = new ArrayList<Map.Entry<IConfigurationElement, T>>(descriptors.entrySet());
			descriptors.clear();
			orphans.clear();
		}
		for (Map.Entry<IConfigurationElement, T> entry : removed) {
			removed(entry.getKey(), entry.getValue());
		}
		handleStopped();
	}

	/**
	 * @return whether the reader is started
	 */
	public boolean isStarted() {
		synchronized (lock) {
			return started;
		}
	}

	/**
	 * @return the descriptors, in the order they were made (a copy)
	 */
	public List<T> getDescriptors() {
		synchronized (lock) {
			return new ArrayList<T>(descriptors.values());
		}
	}

	public void addListener(ExtensionRegistryReaderListener<T> listener) {
		listeners.add(listener);
	}

	public void removeListener(ExtensionRegistryReaderListener<T> listener) {
		listeners.remove(listener);
	}

	private void add(IExtension extension) {
		for (IConfigurationElement element : extension.getConfigurationElements()) {
			add(element);
		}
	}

	private void add(IConfigurationElement element) {
		T descriptor;
		try {
			if (isOrphan(element)) {
				Object key = getOrphanKey(element);
				synchronized (lock) {
					List<IConfigurationElement> waiting = orphans.get(key);
					if (waiting == null) {
						waiting = new ArrayList<IConfigurationElement>();
						orphans.put(key, waiting);
					}
					waiting.add(element);
				}
				return;
			}
			descriptor = handleExtensionAdded(element);
		} catch (Exception e) {
			LOG.error("Could not read an extension of " + bundleId + '.' + extensionPointId + " from " + (element.getContributor() == null ? null : element.getContributor().getName()), e); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (descriptor == null) {
			return;
		}
		synchronized (lock) {
			descriptors.put(element, descriptor);
		}
		for (ExtensionRegistryReaderListener<T> listener : listeners) {
			try {
				listener.handleExtensionAdded(element, descriptor);
			} catch (Exception e) {
				LOG.error("A listener failed on an extension of " + bundleId + '.' + extensionPointId, e); //$NON-NLS-1$
			}
		}
	}

	private void remove(IExtension extension) {
		for (IConfigurationElement element : extension.getConfigurationElements()) {
			T descriptor;
			synchronized (lock) {
				descriptor = descriptors.remove(element);
				for (List<IConfigurationElement> waiting : orphans.values()) {
					waiting.remove(element);
				}
			}
			if (descriptor != null) {
				removed(element, descriptor);
			}
		}
	}

	private void removed(IConfigurationElement element, T descriptor) {
		try {
			handleExtensionRemoved(element, descriptor);
		} catch (Exception e) {
			LOG.error("Could not remove an extension of " + bundleId + '.' + extensionPointId, e); //$NON-NLS-1$
		}
		for (ExtensionRegistryReaderListener<T> listener : listeners) {
			try {
				listener.handleExtensionRemoved(element, descriptor);
			} catch (Exception e) {
				LOG.error("A listener failed on an extension of " + bundleId + '.' + extensionPointId, e); //$NON-NLS-1$
			}
		}
	}
}
