package com.ibm.team.build.internal.engine;

import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Provides access to the {@link BuildEngineParticipantExtension}s registered with Team Build's <code>com.ibm.team.build.engine.buildEngineParticipants</code> extension point.
 *
 */
public class BuildEngineParticipantExtensionManager {

	/**
	 * Holds the single instance; it stays null until the first call to getInstance().
	 */
	protected static BuildEngineParticipantExtensionManager fManager = null;

	/**
	 * Protected so that only getInstance() or a subclass creates instances; construction reads the
	 * extension registry through the field initializer below.
	 */
	protected BuildEngineParticipantExtensionManager() {
		super();
	}

	/**
	 * Returns the singleton instance of the {@link BuildEngineParticipantExtensionManager}.
	 * 
	 * @return the singleton instance of the {@link BuildEngineParticipantExtensionManager}
	 */
	public static BuildEngineParticipantExtensionManager getInstance() {
		// Locking on the class means two threads racing on the first call cannot create two
		// managers or read the registry twice.
		synchronized (BuildEngineParticipantExtensionManager.class) {
			if (fManager == null) {
				fManager = new BuildEngineParticipantExtensionManager();
			}
		}
		return fManager;
	}

	/**
	 * This initializer runs during construction, so the registry is read once per manager. The
	 * same list object is then handed to every caller.
	 */
	private List<BuildEngineParticipantExtension> fExtentions = loadBuildEngineParticipantExtensions();

	/**
	 * Returns the {@link BuildEngineParticipantExtension}s registered with Team Build's <code>com.ibm.team.build.engine.buildEngineParticipants</code>
	 * extension point.
	 * 
	 * @return the {@link BuildEngineParticipantExtension}s registered with Team Build's <code>com.ibm.team.build.engine.buildEngineParticipants</code>
	 *         extension point.
	 */
	public List<BuildEngineParticipantExtension> getBuildEngineParticipantExtensions() {
		return fExtentions;
	}

	/**
	 * Returns an array of the {@link IConfigurationElement}s contained in the provided {@link IExtensionPoint}.
	 * 
	 * @param extensionPoint
	 *            the {@link IExtensionPoint} to read the configuration elements from
	 * @return an array of the {@link IConfigurationElement}s contained in the provided {@link IExtensionPoint}
	 */
	protected IConfigurationElement[] getConfigurationElements(IExtensionPoint extensionPoint) {
		// Protected hook so a subclass can supply the configuration elements itself.
		return extensionPoint.getConfigurationElements();
	}

	public static final String EXTENSION_POINT_ID_BUILD_ENGINE_PARTICIPANTS = "com.ibm.team.build.engine.buildEngineParticipants"; //$NON-NLS-1$

	/**
	 * Loads the {@link BuildEngineParticipantExtension}s from the {@link IExtensionRegistry}.
	 * 
	 * @return the {@link BuildEngineParticipantExtension}s loaded from the {@link IExtensionRegistry}
	 */
	private List<BuildEngineParticipantExtension> loadBuildEngineParticipantExtensions() {
		LinkedList<BuildEngineParticipantExtension> extensions = new LinkedList<BuildEngineParticipantExtension>();

		IExtensionPoint extensionPoint = RegistryFactory.getRegistry().getExtensionPoint(EXTENSION_POINT_ID_BUILD_ENGINE_PARTICIPANTS);
		// With no such extension point registered, the result is an empty list rather than null.
		if (extensionPoint != null) {
			IConfigurationElement[] configurationElements = getConfigurationElements(extensionPoint);

			for (int i = 0; i < configurationElements.length; i++) {
				IConfigurationElement configElement = configurationElements[i];
				try {
					BuildEngineParticipantExtension extension = new BuildEngineParticipantExtension(configElement);

					// Duplicates are detected through BuildEngineParticipantExtension.equals. The
					// first one in registry order is kept, and each later one is only reported.
					if (!extensions.contains(extension)) {
						extensions.add(extension);
					} else {
						handleDuplicateExtensions(configElement);
					}
				} catch (IllegalArgumentException exception) {
					// A malformed contribution is reported and skipped, and loading carries on
					// with the remaining elements.
					handleIllegalArgumentException(exception, configElement);
				}
			}
		}

		return extensions;
	}

	/**
	 * Handles the case where extensions have already been registered with a particular ID.
	 * 
	 * @param configElement
	 *            the {@link IConfigurationElement} for the extension that's already been registered
	 */
	private void handleDuplicateExtensions(IConfigurationElement configElement) {
		// The order here must match the message placeholders: qualified element name, then id,
		// then contributing bundle.
		String[] params = new String[] { getExtensionFQN(configElement), configElement.getAttribute("id"), //$NON-NLS-1$
				configElement.getContributor().getName() };
		String message = NLS.bind(Messages.BuildEngineParticipantExtensionManager_DUPLICATE_EXTENSION, params);
		printError(message);
	}

	/**
	 * Handles {@link IllegalArgumentException}s generated when trying to construct {@link BuildEngineParticipantExtension}s.
	 * 
	 * @param exception
	 *            the {@link IllegalArgumentException}
	 * @param configElement
	 *            the configElement where the {@link IllegalArgumentException} occurred
	 */
	private void handleIllegalArgumentException(IllegalArgumentException exception, IConfigurationElement configElement) {
		String[] params = new String[] { getExtensionFQN(configElement), configElement.getContributor().getName() };
		String message = NLS.bind(Messages.BuildEngineParticipantExtensionManager_ILLEGAL_OR_MISSING_ATTRIBUTE, params);
		// The exception text is appended after the bound message so the specific bad attribute is
		// visible.
		message += " " + exception.getLocalizedMessage(); //$NON-NLS-1$
		printError(message);
	}

	/**
	 * Returns the fully-qualified name of the {@link IConfigurationElement}
	 * 
	 * @param configElement
	 *            the {@link IConfigurationElement} to get the name of
	 * @return the fully-qualified name of the {@link IConfigurationElement}
	 */
	private String getExtensionFQN(IConfigurationElement configElement) {
		// For example, namespace "org.example" and element name "participant" give
		// "org.example.participant".
		return configElement.getNamespaceIdentifier() + "." + configElement.getName(); //$NON-NLS-1$
	}

	/**
	 * Prints the specified error message to the System standard error output stream.
	 * 
	 * @param error
	 *            the error message to print to System.err
	 */
	protected void printError(String error) {
		// Protected so a subclass can send these messages somewhere other than standard error.
		PrintStream ps = System.err;
		ps.println(error);
	}
}
