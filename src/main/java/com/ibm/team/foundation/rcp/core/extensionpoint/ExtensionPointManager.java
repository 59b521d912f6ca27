package com.ibm.team.foundation.rcp.core.extensionpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Tells {@link IExtensionPointMonitor}s about the extensions of the extension points a
 * bundle declares: of those present when a monitor is added, and of those added or
 * removed later.
 */
public class ExtensionPointManager {

	private final String fNamespace;
	private final Map<String, List<IExtensionPointMonitor>> fMonitors = new HashMap<String, List<IExtensionPointMonitor>>();
	private final Map<String, IRegistryEventListener> fListeners = new HashMap<String, IRegistryEventListener>();

	/**
	 * @param bundle the bundle whose extension points are monitored
	 */
	public ExtensionPointManager(Bundle bundle) {
		fNamespace = bundle.getSymbolicName();
	}

	private String getExtensionPointId(String extensionPointName) {
		return fNamespace + '.' + extensionPointName;
	}

	/**
	 * Adds a monitor of the extension point with the given (simple) name; it is told at
	 * once about the extensions present.
	 */
	public void addMonitor(String extensionPointName, IExtensionPointMonitor monitor) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		String id = getExtensionPointId(extensionPointName);
		synchronized (fMonitors) {
			List<IExtensionPointMonitor> monitors = fMonitors.get(id);
			if (monitors == null) {
				monitors = new ArrayList<IExtensionPointMonitor>();
				fMonitors.put(id, monitors);
				if (registry != null) {
					IRegistryEventListener listener = createListener(id);
					fListeners.put(id, listener);
					registry.addListener(listener, id);
				}
			}
			monitors.add(monitor);
		}
		if (registry != null) {
			IExtensionPoint point = registry.getExtensionPoint(id);
			if (point != null) {
				for (IExtension extension : point.getExtensions()) {
					monitor.added(extension);
				}
			}
		}
	}

	public void removeMonitor(String extensionPointName, IExtensionPointMonitor monitor) {
		String id = getExtensionPointId(extensionPointName);
		synchronized (fMonitors) {
			List<IExtensionPointMonitor> monitors = fMonitors.get(id);
			if (monitors == null) {
				return;
			}
			monitors.remove(monitor);
			if (monitors.isEmpty()) {
				fMonitors.remove(id);
				removeListener(id);
			}
		}
	}

	private void removeListener(String id) {
		IRegistryEventListener listener = fListeners.remove(id);
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (listener != null && registry != null) {
			registry.removeListener(listener);
		}
	}

	private IExtensionPointMonitor[] getMonitors(String id) {
		synchronized (fMonitors) {
			List<IExtensionPointMonitor> monitors = fMonitors.get(id);
			if (monitors == null) {
				return new IExtensionPointMonitor[0];
			}
			return monitors.toArray(new IExtensionPointMonitor[monitors.size()]);
		}
	}

	private IRegistryEventListener createListener(final String id) {
		return new IRegistryEventListener() {
			public void added(IExtension[] extensions) {
				for (IExtension extension : extensions) {
					for (IExtensionPointMonitor monitor : getMonitors(id)) {
						monitor.added(extension);
					}
				}
			}

			public void removed(IExtension[] extensions) {
				for (IExtension extension : extensions) {
					for (IExtensionPointMonitor monitor : getMonitors(id)) {
						monitor.removed(extension);
					}
				}
			}

			public void added(IExtensionPoint[] extensionPoints) {
				// only the extensions of the points are monitored
			}

			public void removed(IExtensionPoint[] extensionPoints) {
				// only the extensions of the points are monitored
			}
		};
	}

	/**
	 * Stops monitoring all extension points.
	 */
	public void dispose() {
		synchronized (fMonitors) {
			for (String id : new ArrayList<String>(fListeners.keySet())) {
				removeListener(id);
			}
			fMonitors.clear();
		}
	}
}
