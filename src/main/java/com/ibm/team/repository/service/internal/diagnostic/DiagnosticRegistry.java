package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This class registry reader loads the description of diagnostics from the
 * plug-in manifest and adds them to a map. It provides access to the
 * diagnostic descriptions and the plug-in configurations from which they
 * were loaded.
 */
public class DiagnosticRegistry extends ExtensionRegistryReader<DiagnosticDescriptor> {
	public static DiagnosticRegistry INSTANCE = new DiagnosticRegistry();
	
	private final static String REPO_PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private final static String EXTENSION_POINT_ID = "diagnostic"; //$NON-NLS-1$
	
	/**
	 * Guarded by synchronizing on the map itself. Every read and write below holds that lock.
	 */
	private final Map<String, DiagnosticDescriptor> descriptorMap;
	
	/**
	 * Constructor specifies the appropriate plug-in to scan as well as the
	 * extension point.
	 */
	private DiagnosticRegistry() {
		super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
		
        descriptorMap = new HashMap<String, DiagnosticDescriptor>(estimateHashedCollectionSize(10));
	}

	private Map<String, DiagnosticDescriptor> getAllActiveDiagnosticDescriptionsMap() {
		// A fresh copy is built under the lock, so callers can iterate it without holding the lock
		// and without seeing later changes.
		Map<String, DiagnosticDescriptor> activeDescriptorMap = new HashMap<String, DiagnosticDescriptor>();
		
        synchronized(descriptorMap) {
            for (Map.Entry<String, DiagnosticDescriptor> entry : descriptorMap.entrySet()) {
                String key = entry.getKey();
                DiagnosticDescriptor desc = entry.getValue();
    			if (desc.isActivated()) {
    				activeDescriptorMap.put(key, desc);
    			}
            }
    		return activeDescriptorMap;
        }
	}

	/**
	 * getAllDiagnosticDescriptions - returns descriptions for the all diagnostics
	 * that are available for execution.
	 */
	public DiagnosticDescriptor[] getAllDiagnosticDescriptions() throws TeamServiceRegistryException {
		return getAllActiveDiagnosticDescriptionsMap().values().toArray(new DiagnosticDescriptor[0]);
	}
	
	/**
	 * @param id
	 *            The diagnostic ID to look up.
	 * @return A diagnostic description for the diagnostic, or null if no
	 *         diagnostic is registered under that ID.
	 */
	public DiagnosticDescriptor getDescriptionForId(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
		}
		// A descriptor that is registered but not activated also gives null here, the same as an
		// unknown id.
		return getAllActiveDiagnosticDescriptionsMap().get(id);
	}
	
	/**
	 * @param id
	 *            The diagnostic ID to look up.
	 * @return A diagnostic, or null if no diagnostic is registered under that ID.
	 */	
	public IDiagnostic getDiagnosticForId(String id) throws TeamServiceRegistryException {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
		}

		DiagnosticDescriptor desc = getDescriptionForId(id);
		if (desc == null) {
			return null;
		}
		return (IDiagnostic)desc.getExtensionServiceElementDescriptor().getImplementation();
	}
	
	/**
	 * Called when a new diagnostic descriptor is found.
	 */
	@Override
	protected DiagnosticDescriptor handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
		DiagnosticDescriptor descriptor = new DiagnosticDescriptor(element);
		// The descriptor is started before it is added, so a lookup never finds one that has not
		// started.
		descriptor.getExtensionServiceElementDescriptor().start();
		addDiagnosticDescriptor(descriptor);
		return descriptor;
	}

	/**
	 * Called when a diagnostic description is removed.
	 */
	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, DiagnosticDescriptor descriptor) throws TeamServiceRegistryException {
		// The descriptor is removed before it is stopped, so lookups stop returning it before it
		// stops.
		removeDiagnosticDescriptor(descriptor);
		descriptor.getExtensionServiceElementDescriptor().stop();
	}

	private void addDiagnosticDescriptor(DiagnosticDescriptor descriptor) {
        synchronized(descriptorMap) {
            // A later descriptor with the same id replaces the earlier one.
            descriptorMap.put(descriptor.getId(), descriptor);
        }
	}

	private void removeDiagnosticDescriptor(DiagnosticDescriptor descriptor) {
        synchronized(descriptorMap) {
            descriptorMap.remove(descriptor.getId());
        }
	}
}
