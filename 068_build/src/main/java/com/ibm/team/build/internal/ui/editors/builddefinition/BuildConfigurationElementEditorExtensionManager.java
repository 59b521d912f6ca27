/*
 * Finds the editors contributed to the buildConfigurationElementEditors extension point and holds
 * them in a lazily created singleton. The first getInstance call builds the manager. Its
 * constructor reads the extension registry once and skips any contribution whose activityId names
 * a missing or disabled workbench activity. It wraps the rest in
 * BuildConfigurationElementEditorExtension and logs, rather than keeps, duplicate ids and
 * contributions that the wrapper rejects with IllegalArgumentException. Later lookups only scan
 * that fixed array, so registry or activity changes made after loading are not reflected.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;

import java.util.LinkedList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

/**
 * Manager for the {@value #EXTENSION_POINT_ID_BUILD_CONFIGURATION_ELEMENT_EDITORS} extension point
 */
public class BuildConfigurationElementEditorExtensionManager {

	public static final String EXTENSION_POINT_ID_BUILD_CONFIGURATION_ELEMENT_EDITORS    = "com.ibm.team.build.ui.buildConfigurationElementEditors";  //$NON-NLS-1$

	/**
	 * Null until the first getInstance call; getInstance reads and writes it only while holding
	 * the class lock.
	 */
	protected static BuildConfigurationElementEditorExtensionManager fManager = null;

	private BuildConfigurationElementEditorExtension[] fExtensions;
	
	/**
	 * Constructor
	 */
	protected BuildConfigurationElementEditorExtensionManager() {
		fExtensions = loadBuildConfigurationElementEditorExtensions();
	}

	/**
	 * Gets the singleton instance
	 */
	public static BuildConfigurationElementEditorExtensionManager getInstance() {
		
		// Locking on the class object ensures only one manager is ever built when threads call at
		// the same time; the lock is held while extensions load, so concurrent callers wait for
		// loading to finish.
		synchronized (BuildConfigurationElementEditorExtensionManager.class) {
			if (fManager == null) {
				fManager = new BuildConfigurationElementEditorExtensionManager();
			}
			return fManager;
		}
		
	}
	
	/**
	 * Gets the array of build configuration element editors for this extension point
	 */
	public BuildConfigurationElementEditorExtension[] getBuildConfigurationElementEditors() {
		// Returns the internal array itself, so any change a caller makes to its entries is seen
		// by later lookups.
		return fExtensions;
	}
	
	/**
	 * Linear scan by configurationElementId that returns the first match, or null when nothing
	 * matches, including when elementId is null.
	 */
	public BuildConfigurationElementEditorExtension getBuildConfigurationElementEditor(String elementId) {
		
		for (BuildConfigurationElementEditorExtension extension : fExtensions) {
			if (extension.getElementIdAttribute().equals(elementId)) {
				return extension;
			}
		}
		
		return null;
	}
	
	/**
	 * Gets the configuration elements for the given extension point
	 * @param extensionPoint the extension point
	 */
	protected IConfigurationElement[] getConfigurationElements(IExtensionPoint extensionPoint) {
		// Protected so a subclass can supply configuration elements from somewhere other than the
		// extension point.
		return extensionPoint.getConfigurationElements();
	}
	
	private BuildConfigurationElementEditorExtension[] loadBuildConfigurationElementEditorExtensions() {
		
		LinkedList<BuildConfigurationElementEditorExtension> extensions = new LinkedList<BuildConfigurationElementEditorExtension>();
		
		// PlatformUI.getWorkbench throws IllegalStateException when no workbench is running, so
		// the first getInstance call needs a running workbench.
		IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI.getWorkbench().getActivitySupport();
		IActivityManager activityManager = workbenchActivitySupport.getActivityManager();

		IExtensionPoint extensionPoint = RegistryFactory.getRegistry().getExtensionPoint(EXTENSION_POINT_ID_BUILD_CONFIGURATION_ELEMENT_EDITORS);
		
		// If the extension point is not registered, the result is an empty array, not null.
		if (extensionPoint != null) {
		
			final IConfigurationElement[] configElements = getConfigurationElements(extensionPoint);

			for (int i = 0; i < configElements.length; i++) {

				IConfigurationElement configElement = configElements[i];

				String activityId = configElement.getAttribute(BuildConfigurationElementEditorExtension.ACTIVITYID_ATTRIBUTE);
				// A contribution with no activityId is always loaded; one that names an activity
				// loads only when that activity exists and is enabled.
				if (activityId != null) {

					IActivity activity = activityManager.getActivity(activityId);

					if (activity == null || !activity.isEnabled())
						continue;
				}
				
				try {
					BuildConfigurationElementEditorExtension extension = new BuildConfigurationElementEditorExtension(configElement);
					// contains relies on equals, which compares only configurationElementId, so
					// the first contribution with a given id in registry order is kept and each
					// later one is logged and dropped.
					if (!extensions.contains(extension)) {
						extensions.add(extension);
					}
					else {
						handleDuplicateExtensions(configElement);
					}
				}
				catch (IllegalArgumentException exception) {
					// An invalid contribution is logged and skipped, so one bad contribution does
					// not stop the others from loading.
					handleIllegalArgumentException(exception, configElement);
				}
			}
		}
		
		return extensions.toArray(new BuildConfigurationElementEditorExtension[extensions.size()]);
		
	}

	/**
	 * Handles duplicate extensions
	 * @param configElement the configuration element
	 */
	private void handleDuplicateExtensions(IConfigurationElement configElement) {
		
		String[] params = new String[] {getExtensionFQN(configElement), 
				configElement.getAttribute(BuildConfigurationElementEditorExtension.ID_ATTRIBUTE),
				configElement.getContributor().getName()};

		String message = NLS.bind(BuildResultEditorMessages.BuildContributionManager_DUPLICATE_EXTENSION_POINT, params);

		BuildUIPlugin.log(message);
		
	}
	
	private void handleIllegalArgumentException(IllegalArgumentException exception, IConfigurationElement configElement) {
		
		String[] params = new String[] {getExtensionFQN(configElement), 
				configElement.getContributor().getName()};
		
		String message = NLS.bind(BuildResultEditorMessages.BuildContributionManager_MISSING_OR_INVALID, params); 
		
		BuildUIPlugin.log(message);
		
	}

	/**
	 * Gets the fully qualified name of the extension.
	 * @param configElement the configuration element
	 */
	private String getExtensionFQN(IConfigurationElement configElement) {
		// For example, namespace "org.example.plugin" and element name "editor" give
		// "org.example.plugin.editor"; String.valueOf turns a null namespace into "null" instead
		// of throwing.
		return new StringBuilder(String.valueOf(configElement.getNamespaceIdentifier())).append(".").append(configElement.getName()).toString(); //$NON-NLS-1$
	}

}
