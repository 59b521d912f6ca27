package com.ibm.team.collaboration.internal.core.uri;

import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for collaboration URI handlers.
 * 
 * Not API class. Used internally only.
 * 
 */
public final class CollaborationUriHandlerRegistry extends ExtensionRegistryReader<CollaborationUriHandlerProxy> {

	private static final String EXTENSION_POINT_ID = "collaborationUriHandlers"; //$NON-NLS-1$

	private static CollaborationUriHandlerRegistry fgInstance = null;

	/**
	 * Returns the singleton instance of the registry.
	 * 
	 * @return The singleton instance.
	 */
	public static CollaborationUriHandlerRegistry getInstance() {
		// Created on the first call, and the constructor starts reading extensions.
		if (fgInstance == null) {
			fgInstance = new CollaborationUriHandlerRegistry();
		}
		return fgInstance;
	}

	/**
	 * Constructs a registry for collaboration URI handlers.
	 */
	private CollaborationUriHandlerRegistry() {
		super("com.ibm.team.collaboration.rcp.core", EXTENSION_POINT_ID); //$NON-NLS-1$
		start();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Called when reading extension entries from the extension registry.
	 * </p>
	 * 
	 * @param extension
	 *            The extension configuration element.
	 * @return A proxy representing the handler.
	 */
	@Override
	protected CollaborationUriHandlerProxy handleExtensionAdded(IConfigurationElement extension) throws Exception {
		Assert.isNotNull(extension);
		// Only "handler" elements are taken. Other element names return null without logging.
		if (CollaborationUriHandlerProxy.ELEMENT_HANDLER.equals(extension.getName())) {
			final String id = extension.getAttribute(CollaborationUriHandlerProxy.ATTRIBUTE_ID);
			final String pattern = extension.getAttribute(CollaborationUriHandlerProxy.ATTRIBUTE_PATTERN);
			final String clazz = extension.getAttribute(CollaborationUriHandlerProxy.ATTRIBUTE_CLASS);

			// The id, pattern and class must each be present and non-empty. They are checked in
			// that order, only the first missing one is logged, and no proxy is returned.
			if (id != null && !"".equals(id))//$NON-NLS-1$
			{
				if (pattern != null && !"".equals(pattern))//$NON-NLS-1$
				{
					if (clazz != null && !"".equals(clazz))//$NON-NLS-1$
					{
						// The class attribute is only checked for presence here. The handler class
						// is not instantiated until a URI is opened through the proxy.
						return new CollaborationUriHandlerProxy(id, pattern, extension);
					}
					CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationUrlHandlerRegistry_3);
				} else {
					CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationUrlHandlerRegistry_1);
				}
			} else {
				CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationUrlHandlerRegistry_0);
			}
		}
		return null;
	}
}
