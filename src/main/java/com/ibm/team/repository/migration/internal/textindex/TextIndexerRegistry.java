package com.ibm.team.repository.migration.internal.textindex;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The registry of the text indexers that bundles contribute to the repository service's
 * textIndexers extension point: it holds the configuration element of each, from the time the
 * server's bundle activator starts it.
 */
public class TextIndexerRegistry extends ExtensionRegistryReader<IConfigurationElement> {

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static final String EXTENSION_POINT_ID = "textIndexers"; //$NON-NLS-1$

	public static final TextIndexerRegistry INSTANCE = new TextIndexerRegistry();

	private TextIndexerRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	@Override
	protected IConfigurationElement handleExtensionAdded(IConfigurationElement element) {
		return element;
	}
}
