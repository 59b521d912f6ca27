package com.ibm.team.jfs.app.util.registry;

/**
 * Is told by an {@link ExtensionRegistryReader} of the descriptors it adds and removes, and of the
 * contributing bundles that start and stop: the repository's
 * {@link com.ibm.team.repository.common.util.ExtensionRegistryReaderListener} under the name the
 * application framework's readers use.
 *
 * @param <T> the type of the descriptors
 */
public interface ExtensionRegistryReaderListener<T> extends com.ibm.team.repository.common.util.ExtensionRegistryReaderListener<T> {
	// the events are those of the repository's listener
}
