package com.ibm.team.repository.common.util;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads the extensions of an extension point and follows those added and removed later, handing
 * each configuration element to {@link #handleExtensionAdded(IConfigurationElement)} and, when its
 * extension goes or the reader stops, to {@link #handleExtensionRemoved(IConfigurationElement)}.
 * The subclass keeps what it makes of the elements. Every element read is handed on at its
 * removal, also one the subclass rejected when it was added.
 */
public abstract class ExtensionReader {

	private final ExtensionRegistryReader<IConfigurationElement> reader;

	/**
	 * @param pluginId the symbolic name of the bundle that declares the extension point
	 * @param extensionPointId the simple id of the extension point
	 */
	protected ExtensionReader(String pluginId, String extensionPointId) {
		reader = new ExtensionRegistryReader<IConfigurationElement>(pluginId, extensionPointId) {
			@Override
			protected IConfigurationElement handleExtensionAdded(IConfigurationElement element) {
				ExtensionReader.this.handleExtensionAdded(element);
				return element;
			}

			@Override
			protected void handleExtensionRemoved(IConfigurationElement element, IConfigurationElement descriptor) {
				ExtensionReader.this.handleExtensionRemoved(element);
			}
		};
	}

	/**
	 * An element of an extension of the extension point was read.
	 *
	 * @return whether the element was valid and taken
	 */
	protected abstract boolean handleExtensionAdded(IConfigurationElement element);

	/**
	 * The extension of the element was removed, or the reader stopped.
	 *
	 * @return whether the element had been taken and is now let go
	 */
	protected abstract boolean handleExtensionRemoved(IConfigurationElement element);

	/**
	 * Reads the extensions of the extension point and follows later changes. Calling it again
	 * while started does nothing.
	 */
	public void start() {
		reader.start();
	}

	/**
	 * Stops following the extension point and hands every element read to
	 * {@link #handleExtensionRemoved(IConfigurationElement)}. Calling it while stopped does
	 * nothing.
	 */
	public void stop() {
		reader.stop();
	}
}
