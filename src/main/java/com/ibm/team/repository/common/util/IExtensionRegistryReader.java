package com.ibm.team.repository.common.util;

/**
 * A reader of the extensions of an extension point, which makes a descriptor of each.
 *
 * @param <T> the type of the descriptors
 */
public interface IExtensionRegistryReader<T> {

	/**
	 * Reads the extensions of the extension point and follows later changes.
	 */
	void start();

	/**
	 * Stops following the extension point and lets go of the descriptors.
	 */
	void stop();

	void addListener(ExtensionRegistryReaderListener<T> listener);

	void removeListener(ExtensionRegistryReaderListener<T> listener);
}
