package com.ibm.team.build.internal.ui.properties;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;

import java.util.LinkedList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Manager for the build property editor extensions.
 */
public class BuildPropertyEditorExtensionManager {

    /**
     * The EXTENSION_POINT ID .
     */
    public static final String EXTENSION_POINT_ID_BUILD_PROPERTY_EDITORS = "com.ibm.team.build.ui.buildPropertyEditors"; //$NON-NLS-1$

    /**
     * The singleton instance.
     */
    protected static BuildPropertyEditorExtensionManager fManager = null;

    /**
     * Filled once in the constructor and never reloaded, so extensions added to the registry later
     * are not seen.
     */
    private BuildPropertyEditorExtension[] fExtentions;

    /**
     * Constructor
     */
    protected BuildPropertyEditorExtensionManager() {
        fExtentions = loadBuildPropertyEditorExtensions();
    }

    /**
     * @return The instance.
     */
    public static BuildPropertyEditorExtensionManager getInstance() {
        // The lazy singleton is guarded by the class lock, so concurrent first calls load the
        // registry only once.
        synchronized (BuildPropertyEditorExtensionManager.class) {
            if (fManager == null) {
                fManager = new BuildPropertyEditorExtensionManager();
            }
            return fManager;
        }
    }

    /**
     * Get the list of build property editor extensions.
     * 
     * @return The build property editor extensions.
     */
    public BuildPropertyEditorExtension[] getBuildPropertyEditors() {
        // Returns the internal array itself, so changes made by callers alter the manager's state.
        return fExtentions;
    }

    /**
     * Get the build property editor for the specified ID.
     * 
     * @param id The ID of the property editor to retrieve.
     * @return The build property editor or <code>null</code> if a property editor
     *         was not found for the ID.
     */
    public BuildPropertyEditorExtension getBuildPropertyEditor(String id) {
        for (BuildPropertyEditorExtension extension : fExtentions) {
            // A null id never matches and yields null. IDs are unique after loading, so the first
            // match is the only one.
            if (extension.getIdAttribute().equals(id)) {
                return extension;
            }
        }
        return null;
    }

    /**
     * Get the configuration elements.
     * 
     * @param extensionPoint The extension point to fetch the elements for.
     * @return The array of configuration elements.
     */
    protected IConfigurationElement[] getConfigurationElements(IExtensionPoint extensionPoint) {
        // Overridable hook so subclasses can supply the configuration elements.
        return extensionPoint.getConfigurationElements();
    }

    /**
     * Load the extensions.
     * 
     * @return The loaded extensions.
     */
    private BuildPropertyEditorExtension[] loadBuildPropertyEditorExtensions() {
        LinkedList<BuildPropertyEditorExtension> extensions = new LinkedList<>();

        IExtensionPoint ep = RegistryFactory.getRegistry().getExtensionPoint(EXTENSION_POINT_ID_BUILD_PROPERTY_EDITORS);
        // A missing extension point leaves the result as an empty array, not null.
        if (ep != null) {
            IConfigurationElement[] configElements = getConfigurationElements(ep);
            for (int i = 0; i < configElements.length; ++i) {
                IConfigurationElement configElement = configElements[i];
                try {
                    BuildPropertyEditorExtension ext = new BuildPropertyEditorExtension(configElement);
                    // contains uses the ID-only equals, so the first element in registry order
                    // wins and later ones with the same ID are logged and dropped.
                    if (!extensions.contains(ext)) {
                        extensions.add(ext);
                    } else {
                        handleDuplicateExtensions(configElement);
                    }
                } catch (IllegalArgumentException iae) {
                    // An invalid element is logged and skipped, and loading continues. Only
                    // IllegalArgumentException is caught here; other exceptions propagate out of
                    // the constructor.
                    handleIllegalArgumentException(iae, configElement);
                }
            }
        }
        return extensions.toArray(new BuildPropertyEditorExtension[extensions.size()]);
    }

    /**
     * Log an error for a duplicate extension ID.
     * 
     * @param configElement The configuration element to log the error for.
     */
    private void handleDuplicateExtensions(IConfigurationElement configElement) {
        // Message arguments in order: element FQN, duplicate ID, contributor name.
        String msg = NLS.bind(BuildResultEditorMessages.BuildContributionManager_DUPLICATE_EXTENSION_POINT, new String[] { getExtensionFQN(configElement),
                configElement.getAttribute(BuildPropertyEditorExtension.ID_ATTRIBUTE), configElement.getContributor().getName() });
        BuildUIPlugin.log(msg);
    }

    /**
     * Log an invalid argument exception.
     * 
     * @param iae The exception to log.
     * @param configElement The extension that caused the exception to be thrown.
     */
    private void handleIllegalArgumentException(IllegalArgumentException iae, IConfigurationElement configElement) {
        String msg = NLS.bind(BuildResultEditorMessages.BuildContributionManager_MISSING_OR_INVALID, getExtensionFQN(configElement), configElement.getContributor().getName());
        BuildUIPlugin.log(msg);
    }

    /**
     * Get the FQN of the extension.
     * 
     * @param configElement The configuration element of the extension.
     * @return The FQN.
     */
    private String getExtensionFQN(IConfigurationElement configElement) {
        // For namespace "my.plugin" and element "editor" this gives "my.plugin.editor".
        // String.valueOf turns a null namespace into "null".
        return new StringBuilder(String.valueOf(configElement.getNamespaceIdentifier())).append(".").append(configElement.getName()).toString(); //$NON-NLS-1$
    }
}
