/*
 * Loads property namespaces from the extension registry and sends each property-name operation to
 * the namespace whose prefix the name starts with. getInstance creates the single shared manager
 * and calls loadNamespaces at once, because the lookup methods read the namespaces map. Each
 * lookup goes through getNamespace, which falls back to a built-in default namespace when no
 * registered prefix matches. Labels, editing, display values and page ids are then delegated to
 * the chosen namespace's provider.
 */
package com.ibm.team.filesystem.rcp.ui.internal.properties;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.rcp.ui.IPropertyEntry;
import com.ibm.team.filesystem.rcp.ui.PropertyNamespaceProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Shell;

public class PropertyNamespaceManager {

	
	/**
	 * Shared manager, created lazily under the class lock in getInstance.
	 */
	private static PropertyNamespaceManager instance;
	/**
	 * Maps each prefix to its namespace; it is null until loadNamespaces runs.
	 */
	private Map<String, PropertyNamespace> namespaces;
	private PropertyNamespace defaultNamespace = new PropertyNamespace(new PropertyNamespaceProvider() {
		@Override
		public String getName() {
			return "default";  //$NON-NLS-1$
		}
		
	}, ""); //$NON-NLS-1$
	
	public static synchronized PropertyNamespaceManager getInstance() {
		if (instance == null) {
			instance = new PropertyNamespaceManager();
			instance.loadNamespaces();
			
		}
		return instance;
	}
	
	public void loadNamespaces() {
		// Loading happens at most once; later calls keep the first map.
		if (namespaces != null) {
			return;
		}
		namespaces = new HashMap<String, PropertyNamespace>();
		IConfigurationElement[] configs = RegistryFactory.getRegistry().getConfigurationElementsFor("com.ibm.team.filesystem.rcp.ui", "propertyNamespace");  //$NON-NLS-1$//$NON-NLS-2$
		for (IConfigurationElement config : configs) {
			PropertyNamespace namespace = createFor(config);
			if (namespace != null) {
				// Two extensions with the same prefix overwrite each other, and the one read later
				// is kept.
				namespaces.put(namespace.getPrefix(), namespace);
			}
		}
	}
	
	private PropertyNamespace createFor(IConfigurationElement config) {
		return extractNamespace(config);
	}

	private PropertyNamespace extractNamespace(IConfigurationElement config) {
		Object extension;
		try {
			// Instantiates the class named by the element's provider attribute. A wrong type or a
			// CoreException yields null, so loadNamespaces skips that element.
			extension = config.createExecutableExtension("provider");  //$NON-NLS-1$
			if (!(extension instanceof PropertyNamespaceProvider)) {
				return null;
			}
			String prefix = config.getAttribute("prefix"); //$NON-NLS-1$
			return new PropertyNamespace((PropertyNamespaceProvider)extension, prefix);
		} catch (CoreException e) {
			StatusUtil.log(this, e);
		}
		return null;
	}

	public String getDisplayLabel(String name) {
		PropertyNamespace namespace = getNamespace(name);
		return namespace.getDisplayLabel(name);
	}

	private PropertyNamespace getNamespace(String name) {
		// The first prefix that matches wins. If several prefixes match, the choice follows
		// HashMap iteration order.
		for (Map.Entry<String, PropertyNamespace> entry : namespaces.entrySet()) {
			if (name.startsWith(entry.getKey())) {
				return entry.getValue();
			}
		}
		return defaultNamespace;
	}

	public IPropertyEntry editProperty(Shell shell, IShareable shareable,
			IPropertyEntry entry) {
		PropertyNamespace namespace = getNamespace(entry.getName());
		return namespace.editProperty(shell, shareable, entry);
	}

	public String[] getClientPageIds() {
		List<String> pages = new ArrayList<String>();
		// The versionable-properties page always comes first, followed by each namespace's ids in
		// map order. Duplicates are kept.
		pages.add("com.ibm.team.filesystem.ui.versionablePropertiesPropertyPage"); //$NON-NLS-1$
		for (PropertyNamespace ns : namespaces.values()) {
			pages.addAll(ns.getPropertyPageIds());
		}
		return pages.toArray(new String[pages.size()]);
	}
	
	public boolean hasDisplayValue(String name) {
		PropertyNamespace namespace = getNamespace(name);
		// The answer depends only on whether the provider implements DisplayValueProvider, not on
		// the name.
		return namespace.hasDisplayValue(name);
	}
	
	public String getDisplayValue(String name, String value, ITeamRepository repo, IProgressMonitor monitor) {
		PropertyNamespace namespace = getNamespace(name);
		return namespace.getDisplayValue(name, value, repo, monitor);
	}

}
