package com.ibm.team.jfs.app.util.registry;

/**
 * Reads the extensions of an extension point of the Eclipse extension registry and follows later
 * changes: the repository's {@link com.ibm.team.repository.common.util.ExtensionRegistryReader}
 * under the name the application framework's readers extend. Its listeners may be
 * {@link ExtensionRegistryReaderListener}s.
 *
 * @param <T> the type of the descriptors
 */
public abstract class ExtensionRegistryReader<T> extends com.ibm.team.repository.common.util.ExtensionRegistryReader<T> {

	/**
	 * @param bundleId the symbolic name of the bundle that declares the extension point
	 * @param extensionPointId the simple id of the extension point
	 */
	protected ExtensionRegistryReader(String bundleId, String extensionPointId) {
		super(bundleId, extensionPointId);
	}
}
