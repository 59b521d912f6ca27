package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for webuiInitializer. Delegates to ElementDescriptor objects to do
 * all real work of starting and stopping an webuiInitializer. See {@link
 * com.ibm.team.repository.service.internal.webuiInitializer.WebUIInitializerElementDescriptor} for detailed documentation.
 * 
 * @see com.ibm.team.repository.service.internal.webuiInitializer.WebUIInitializerElementDescriptor
 */
public class WebUIInitializerRegistry extends ExtensionRegistryReader<IWebUIInitializerElementDescriptor> {
	/**
	 * Together with PLUGIN_ID, this names the extension point
	 * "com.ibm.team.repository.service.webuiInitializations" shown in the descriptor's example.
	 */
	private static final String EXTENSION_POINT_ID = "webuiInitializations"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	/**
	 * Construct a new registry using the default constructor.
	 */
	public WebUIInitializerRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	/**
	 * Creates and starts the webuiInitializer for the extension.
	 * 
	 * @param e
	 *            contains the webui initializer element description
	 * 
	 * @return WebUIInitializerElementDescriptor instance
	 */
	protected IWebUIInitializerElementDescriptor handleExtensionAdded(IConfigurationElement e) throws Exception {
		// The descriptor id is the declaring extension's unique identifier, not an attribute of
		// the element. An ill-formed element throws IllegalArgumentException here.
		IWebUIInitializerElementDescriptor descriptor = new WebUIInitializerElementDescriptor(e, e.getDeclaringExtension().getUniqueIdentifier());
		// The service is started before the descriptor is returned. If start throws, no descriptor
		// is returned for this extension.
		descriptor.getExtensionServiceElementDescriptor().start();
		return descriptor;
	}

	/**
	 * Removes and stops the webuiInitializer for the extension.
	 * 
	 * @param e
	 *            contains webuiInitializer element description
	 * 
	 * @param webuiInitializerElementDescriptor
	 *            instance to stop and remove
	 */
	protected void handleExtensionRemoved(IConfigurationElement e, IWebUIInitializerElementDescriptor webuiInitializerElementDescriptor) throws Exception {
		// Stops the service that handleExtensionAdded started.
		webuiInitializerElementDescriptor.getExtensionServiceElementDescriptor().stop();
	}

	/**
	 * Iterates over the descriptors held by the base reader.
	 */
	public Iterator<IWebUIInitializerElementDescriptor> iterator() {
		return getDescriptors().iterator();
	}
}
