/*
 * A lazily created singleton that reads, once, every contribution to the build engine
 * configuration element editors extension point and keeps them in an array. While loading, it
 * skips contributions whose activity is unknown or disabled. It logs and drops contributions that
 * fail validation, and logs and drops later duplicates of an id it has already kept, so the first
 * one in registry order wins. Lookups just scan that array. Because loading happens only in the
 * constructor, later changes to activities or to the registry are not seen by the shared instance.
 */
package com.ibm.team.build.internal.ui.editors.buildengine;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;

import java.util.LinkedList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

public class BuildEngineConfigurationElementEditorExtensionManager {

    public static final String EXTENSION_POINT_ID_BUILD_ENGINE_CONFIGURATION_ELEMENT_EDITORS = "com.ibm.team.build.ui.buildEngineConfigurationElementEditors"; //$NON-NLS-1$
    /**
     * The shared instance, created on first use inside getInstance under the class lock.
     */
    protected static BuildEngineConfigurationElementEditorExtensionManager fManager = null;
    
    private BuildEngineConfigurationElementEditorExtension[] fExtensions;
    
    protected BuildEngineConfigurationElementEditorExtensionManager() {
        fExtensions = loadBuildEngineConfigurationElementEditorExtensions();
    }
    
    public static BuildEngineConfigurationElementEditorExtensionManager getInstance() {
        // Locking on the class means concurrent first callers create only one manager and run only
        // one registry load.
        synchronized(BuildEngineConfigurationElementEditorExtensionManager.class) {
            if (fManager == null) 
            {
                fManager = new BuildEngineConfigurationElementEditorExtensionManager();
            }
        }
        return fManager;
    }
    
    public BuildEngineConfigurationElementEditorExtension[] getBuildConfigurationElementEditors() {
        // Returns the cached array itself rather than a copy.
        return fExtensions;
    }
    
    public BuildEngineConfigurationElementEditorExtension getBuildConfigurationElementEditor(String id) {
        for (BuildEngineConfigurationElementEditorExtension extension : fExtensions) {
            // The first exact match is returned. Since duplicate ids are dropped while loading, at
            // most one can match. A null id finds nothing and returns null.
            if (extension.getElementIdAttribute().equals(id)) {
                return extension;
            }
        }
        return null;
    }
    
    /**
     * Kept as its own protected method so that a subclass can supply the elements instead of
     * reading them from the extension point.
     */
    protected IConfigurationElement[] getConfigurationElements(IExtensionPoint extensionPoint) {
        return extensionPoint.getConfigurationElements();
    }
    
    private BuildEngineConfigurationElementEditorExtension[] loadBuildEngineConfigurationElementEditorExtensions() {
        LinkedList<BuildEngineConfigurationElementEditorExtension> extensions = new LinkedList<BuildEngineConfigurationElementEditorExtension>();
        
        // Needs a running workbench, because activity filtering uses the workbench activity
        // manager.
        IWorkbenchActivitySupport activitySupport = PlatformUI.getWorkbench().getActivitySupport();
        IActivityManager activityManager = activitySupport.getActivityManager();
        
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT_ID_BUILD_ENGINE_CONFIGURATION_ELEMENT_EDITORS);
        // If the extension point is not registered, the result is an empty array.
        if (extensionPoint != null) {
            IConfigurationElement[] configElements = getConfigurationElements(extensionPoint);
            for (int i = 0; i < configElements.length; i++) {
                IConfigurationElement configElement = configElements[i];
                // Workbench activities.
                String activityId = configElement.getAttribute(BuildEngineConfigurationElementEditorExtension.ACTIVITYID_ATTRIBUTE);
                // A contribution with no activityId is always kept. One with an activityId is kept
                // only when that activity exists and is enabled.
                if (activityId != null) {
                    IActivity activity = activityManager.getActivity(activityId);
                    if (activity == null || !activity.isEnabled()) {
                        // activity is unknown or not enabled; skip this extension
                        continue;
                    }
                }

                try {
                    BuildEngineConfigurationElementEditorExtension extension = new BuildEngineConfigurationElementEditorExtension(configElement);
                    // contains relies on the id-only equals. For example, a second contribution
                    // with id "x" is logged as a duplicate even if it names a different class.
                    if (!extensions.contains(extension)) {
                        extensions.add(extension);
                    } else {
                        handleDuplicateExtensions(configElement);
                    }
                } catch(IllegalArgumentException iae) {
                    // Only this one contribution is skipped, and loading goes on with the rest.
                    handleIllegalArgumentException(iae, configElement);
                }
            }
        }
       
        // The array follows registry order, minus the skipped contributions.
        return (BuildEngineConfigurationElementEditorExtension[])extensions.toArray(new BuildEngineConfigurationElementEditorExtension[extensions.size()]);
    }
    
    private void handleDuplicateExtensions(IConfigurationElement configElement) {
        // The message arguments are the qualified element name, the repeated id and the
        // contributing bundle name.
        String[] arguments = new String[3];
        arguments[0] = getExtensionFQN(configElement);
        arguments[1] = configElement.getAttribute(BuildEngineConfigurationElementEditorExtension.ID_ATTRIBUTE);
        arguments[2] = configElement.getContributor().getName();
        String logMsg = NLS.bind(BuildResultEditorMessages.BuildContributionManager_DUPLICATE_EXTENSION_POINT, arguments);
        BuildUIPlugin.log(logMsg);
    }
    
    private void handleIllegalArgumentException(IllegalArgumentException iae, IConfigurationElement configElement) {
        String[] arguments = new String[2];
        arguments[0] = getExtensionFQN(configElement);
        arguments[1] = configElement.getContributor().getName();
        String logMsg = NLS.bind(BuildResultEditorMessages.BuildContributionManager_MISSING_OR_INVALID, arguments);
        BuildUIPlugin.log(logMsg);
    }
    
    private String getExtensionFQN(IConfigurationElement configElement) {
        StringBuilder builder = new StringBuilder();
        // Joins the contributor namespace and the element name with a dot, so "a.b" and "c" give
        // "a.b.c".
        builder.append(configElement.getNamespaceIdentifier());
        builder.append("."); //$NON-NLS-1$
        builder.append(configElement.getName());
        return builder.toString();
    }
}
