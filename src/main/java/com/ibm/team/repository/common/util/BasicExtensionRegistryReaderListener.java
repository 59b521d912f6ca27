package com.ibm.team.repository.common.util;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A listener to an {@link ExtensionRegistryReader} that does nothing: subclasses override the
 * events they care for.
 *
 * @param <T> the type of the descriptors
 */
public class BasicExtensionRegistryReaderListener<T> implements ExtensionRegistryReaderListener<T> {

	public void handleExtensionAdded(IConfigurationElement element, T descriptor) throws Exception {
		// nothing to do
	}

	public void handleExtensionRemoved(IConfigurationElement element, T descriptor) throws Exception {
		// nothing to do
	}

	public void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception {
		// nothing to do
	}

	public void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<T> descriptors) throws Exception {
		// nothing to do
	}
}
