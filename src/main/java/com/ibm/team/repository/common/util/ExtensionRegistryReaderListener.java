package com.ibm.team.repository.common.util;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Is told by an {@link ExtensionRegistryReader} of the descriptors it adds and removes.
 *
 * @param <T> the type of the descriptors
 */
public interface ExtensionRegistryReaderListener<T> {

	/**
	 * A configuration element was read and gave the descriptor.
	 */
	void handleExtensionAdded(IConfigurationElement element, T descriptor) throws Exception;

	/**
	 * The configuration element that gave the descriptor is gone (or the reader stopped).
	 */
	void handleExtensionRemoved(IConfigurationElement element, T descriptor) throws Exception;
}
