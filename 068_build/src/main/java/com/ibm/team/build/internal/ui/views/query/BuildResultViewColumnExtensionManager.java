package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;

import java.util.LinkedList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Loads build column viewer extensions
 */
public class BuildResultViewColumnExtensionManager {

	/**
	 * The extension point we are looking for
	 */
	public static final String EXTENSION_POINT_ID= "com.ibm.team.build.ui.buildResultViewColumnProviders"; //$NON-NLS-1$

	/**
	 * The singleton manager instance
	 */
	protected static BuildResultViewColumnExtensionManager fManager= null;

	/**
	 * The known and valid extensions
	 */
	private BuildResultViewColumnExtension[] fExtensions;

	/**
	 * Creates the extension manager
	 */
	protected BuildResultViewColumnExtensionManager() {
		// The registry is read once, when the singleton is created; later registry changes are not
		// reflected.
		fExtensions = loadExtensions();
	}

	/**
	 * Returns the singleton extension manager.
	 * 
	 * @return the extension manager
	 */
	public static BuildResultViewColumnExtensionManager getInstance() {
		// Creation is locked so that two threads calling at once build only one manager and load
		// the extensions once.
		synchronized (BuildResultViewColumnExtensionManager.class) {
			if (fManager == null) {
				fManager = new BuildResultViewColumnExtensionManager();
			}
		}
		return fManager;
	}
	
	/**
	 * Returns the extensions for this plugin.
	 * 
	 * @return an array of build result view column contributors
	 */
	public BuildResultViewColumnExtension[] getContributionExtensions() {
		return fExtensions;
	}
	
	/**
	 * Get the configuration elements for the specified extension point
	 * @param extensionPoint the extension point
	 * @return the configuration elements
	 */
	protected IConfigurationElement[] getConfigurationElements(IExtensionPoint extensionPoint) {
		// Kept overridable so the source of configuration elements can be replaced.
		return extensionPoint.getConfigurationElements();
	}

	/**
	 * Loads build result view column contributor extensions
	 * 
	 * @return an array of build result view column contributor extensions
	 */
	private BuildResultViewColumnExtension[] loadExtensions() {
		LinkedList<BuildResultViewColumnExtension> viewColumnExtensions = new LinkedList<BuildResultViewColumnExtension>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		IExtensionPoint extPt = registry.getExtensionPoint(EXTENSION_POINT_ID);
		// If the extension point is not registered, the result is an empty array.
		if (extPt != null) {
			IConfigurationElement[] configElements = getConfigurationElements(extPt);
			for (int i = 0; i < configElements.length; i++) {
				IConfigurationElement configElement = configElements[i];
				try {
					BuildResultViewColumnExtension contributionExtension = new BuildResultViewColumnExtension(configElement);

					// if this extension has not yet been seen then add it to the list
					if (!viewColumnExtensions.contains(contributionExtension)) {
						viewColumnExtensions.add(contributionExtension);
					}
					else {
						// a contributor has been added twice
						handleDuplicateExtensions(configElement);
					}
				} catch (IllegalArgumentException e) {
					// An invalid element is logged and skipped; the remaining elements are still
					// loaded.
					handleIllegalArgumentException(e, configElement);
				}

			}
		}
		int elementCount = viewColumnExtensions.size();
		return (BuildResultViewColumnExtension[]) viewColumnExtensions.toArray(new BuildResultViewColumnExtension[elementCount]);
	}

	/**
	 * Logs a duplicate extension
	 * @param configElement the duplicate configuration element
	 */
	private void handleDuplicateExtensions(IConfigurationElement configElement) {
		String pluginId = getExtensionFQN(configElement);
		String className = configElement.getAttribute(BuildResultViewColumnExtension.CLASS_ATTRIBUTE);
		String bundleName = configElement.getContributor().getName();
		String[] messageBindings = {pluginId, className, bundleName};
		String message = NLS.bind(BuildResultEditorMessages.BuildContributionManager_DUPLICATE_EXTENSION_POINT, messageBindings);
		BuildUIPlugin.log(message);
	}

	/**
	 * Logs a missing or invalid extension
	 * @param e the validation exception
	 * @param configElement the invalid configuration element
	 */
	private void handleIllegalArgumentException(IllegalArgumentException e, IConfigurationElement configElement) {
		String extensionName = getExtensionFQN(configElement);
		String bundleName = configElement.getContributor().getName();
		String[] messageBindings = {extensionName, bundleName};
		String message = NLS.bind(BuildResultEditorMessages.BuildContributionManager_MISSING_OR_INVALID, messageBindings);
		BuildUIPlugin.log(message);
	}

	private String getExtensionFQN(IConfigurationElement configElement) {
		// String.valueOf turns a null namespace into the text "null" instead of throwing. For
		// example, namespace "a.b" and element name "column" give "a.b.column".
		StringBuilder b = new StringBuilder(String.valueOf(configElement.getNamespaceIdentifier()));
		b.append("."); //$NON-NLS-1$
		b.append(configElement.getName());
		return b.toString();
	}
}
