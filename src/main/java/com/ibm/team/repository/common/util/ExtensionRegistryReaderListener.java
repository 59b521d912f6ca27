package com.ibm.team.repository.common.util;

import java.util.List;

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

	/**
	 * A bundle that contributes extensions to the reader's extension point has started.
	 *
	 * @param bundleSymbolicName the symbolic name of the bundle
	 * @param elements the configuration elements of the bundle that the reader holds descriptors of
	 * @param descriptors their descriptors, in the same order
	 */
	void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception;

	/**
	 * A bundle that contributes extensions to the reader's extension point is stopping.
	 *
	 * @param bundleSymbolicName the symbolic name of the bundle
	 * @param elements the configuration elements of the bundle that the reader holds descriptors of
	 * @param descriptors their descriptors, in the same order
	 */
	void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception;
}
