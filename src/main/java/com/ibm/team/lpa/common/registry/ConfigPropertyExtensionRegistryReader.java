/*
 * Reads the "configProperties" extension point of plugin "com.ibm.team.lpa.common" through a
 * single shared reader. Each contributed element is turned into a ConfigPropertyElementDescriptor.
 * Removing an extension needs no cleanup.
 */
package com.ibm.team.lpa.common.registry;

import com.ibm.team.jfs.app.util.registry.ExtensionRegistryReader;

import org.eclipse.core.runtime.IConfigurationElement;

public class ConfigPropertyExtensionRegistryReader extends ExtensionRegistryReader<IConfigPropertyDescriptor> {

	private static final String EXTENSION_POINT_ID = "configProperties"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "com.ibm.team.lpa.common"; //$NON-NLS-1$

	/**
	 * The constructor is private, so this is the only instance.
	 */
	public static final ConfigPropertyExtensionRegistryReader INSTANCE = new ConfigPropertyExtensionRegistryReader();

	private ConfigPropertyExtensionRegistryReader() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.team.jfs.app.util.registry.ExtensionRegistryReader#
	 * handleExtensionAdded
	 * (org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected IConfigPropertyDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		IConfigPropertyDescriptor descriptor = null;
		// No attributes are checked here; the validator is built only when getValidator is first
		// called.
		descriptor = new ConfigPropertyElementDescriptor(element);
		return descriptor;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.team.jfs.app.util.registry.ExtensionRegistryReader#
	 * handleExtensionRemoved
	 * (org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
	 */
	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, IConfigPropertyDescriptor descriptor) throws Exception {
		/* do nothing */
	}

}
