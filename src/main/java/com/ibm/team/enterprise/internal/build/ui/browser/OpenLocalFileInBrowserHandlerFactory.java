/*
 * Builds the list of local-file browser handlers contributed to an extension point and serves it
 * through a lazily created single instance. Each configuration element is instantiated from its
 * class attribute and kept only if it implements the handler interface. Each kept handler is given
 * the element's id, and the list keeps registry order.
 */
package com.ibm.team.enterprise.internal.build.ui.browser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * {@link IOpenLocalFileInBrowserHandler} extension factory  
 *
 */
public class OpenLocalFileInBrowserHandlerFactory {
	
	private List<IOpenLocalFileInBrowserHandler> handlers;
	
	private static OpenLocalFileInBrowserHandlerFactory _instance;
 	
	private OpenLocalFileInBrowserHandlerFactory() {
		initHandlers();
	}
	
	public static OpenLocalFileInBrowserHandlerFactory getInstance() {
		if (_instance == null) {
			_instance = new OpenLocalFileInBrowserHandlerFactory();
		}
		return _instance;
	}
	
	/**
	 * Returns the stored list itself rather than a copy, so every caller shares the same instance.
	 */
	public List<IOpenLocalFileInBrowserHandler> getAllHandlers() {
		return handlers;
	}
	
	private void initHandlers() {
		
		final String EXT_ID = "com.ibm.team.enterprise.build.ui.openLocalFileInBrowserHandler";  //$NON-NLS-1$
		
		handlers = new ArrayList<IOpenLocalFileInBrowserHandler>(5);
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(EXT_ID);
		// When the extension point is not registered, the list stays empty and callers find no
		// handler.
		if (extensionPoint!=null) {
            IConfigurationElement[] configElements = extensionPoint.getConfigurationElements();
			for (IConfigurationElement element : configElements) {
				IOpenLocalFileInBrowserHandler handler = createHandler(element);
				if (handler != null) {
					handlers.add(handler);
				}
			}
		}
	}
	
	private IOpenLocalFileInBrowserHandler createHandler(IConfigurationElement ce)
	{		
		final String ID_NAME = "id"; //$NON-NLS-1$
		
		try {
			Object handler = ce.createExecutableExtension("class"); //$NON-NLS-1$
			if ((!(handler instanceof IOpenLocalFileInBrowserHandler))) {
				return null;
			}
			IOpenLocalFileInBrowserHandler openLocalFileInBrowserHandler = (IOpenLocalFileInBrowserHandler)handler;
			String id = ce.getAttribute(ID_NAME);
			openLocalFileInBrowserHandler.setId(id);
			return openLocalFileInBrowserHandler;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
