/*
 * Collects the open handlers contributed to an extension point and finds one for a given URI. A
 * single instance is created on first use, and its constructor instantiates each contributed class
 * once; getOpenHandler then returns the first handler, in registry order, whose handles method
 * accepts the URI.
 */
package com.ibm.team.enterprise.common.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class HyperlinkOpenHandlerRegistery {
	
	private static final String ID= "com.ibm.team.enterprise.common.ui.enterpriseHyperlinkOpenHandler"; //$NON-NLS-1$ 
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	private static HyperlinkOpenHandlerRegistery instance;
	// Registered open handler extensions
	private final List<IEnterpriseOpenHandler> handlers= new ArrayList<IEnterpriseOpenHandler>();

	public static HyperlinkOpenHandlerRegistery getInstance() {
		// The list is filled only in the constructor, so contributions that appear after the first
		// call are not seen.
		if (instance == null)
			instance = new HyperlinkOpenHandlerRegistery();
		return instance;
	}

	//private constructor. get registry of extensions.
	private HyperlinkOpenHandlerRegistery() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without a registry or extension point the instance keeps an empty list, and every lookup
		// returns null.
		if (registry == null)
			return;

		IExtensionPoint extensionPoint = registry.getExtensionPoint(ID);
		if (extensionPoint == null)
			return;

		for (IExtension element : extensionPoint.getExtensions()) {
			for (IConfigurationElement ce : element.getConfigurationElements()) {
				String name = ce.getAttribute(NAME_ATTRIBUTE);
				try {
					// Classes that do not implement IEnterpriseOpenHandler are dropped without
					// logging; those that fail to instantiate are logged by name and skipped.
					Object handler = ce.createExecutableExtension(CLASS_ATTRIBUTE);
					if (handler instanceof IEnterpriseOpenHandler)
						add((IEnterpriseOpenHandler) handler);
				}
				catch (CoreException x) {
					Activator.getDefault().log("Errors on instantiating open link handler " + //$NON-NLS-1$
							name, x);
				}

			}
		}	
	}

	private void add(IEnterpriseOpenHandler handler) {
		handlers.add(handler);
	}

	public IEnterpriseOpenHandler getOpenHandler(URI uri) {
		for(IEnterpriseOpenHandler handler : handlers){
			if (handler.handles(uri))
				return handler;
		}
		// Null when no handler accepts the URI; EnterpriseHyperlinkHandler.open2 turns this into
		// an error status.
		return null;
	}
}
