/*
 * Loads every build result contribution declared against the build contribution provider extension
 * point and exposes them as an array. A single shared instance is created lazily; its constructor
 * reads the extension registry once, wraps each configuration element in a
 * BuildResultContributionExtension and keeps the first one for each id. Elements with invalid
 * attributes or duplicate ids are not kept but logged with the contributing bundle's name.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.internal.ui.BuildUIPlugin;

import java.util.LinkedList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;

public class BuildResultContributionExtensionManager {

    public static final String EXTENSION_POINT_ID_BUILD_CONTRIBUTION_PROVIDERS = "com.ibm.team.build.ui.buildContributionProviders"; //$NON-NLS-1$
    
    /**
     * Holds the shared instance; set once by getInstance and reused afterwards.
     */
    protected static BuildResultContributionExtensionManager fManager = null;
    
    /**
     * Filled only during construction, in registry order, so later registry changes are not
     * reflected.
     */
    private LinkedList<BuildResultContributionExtension> fExtensions = new LinkedList<BuildResultContributionExtension>();
    
    protected BuildResultContributionExtensionManager() {
        loadBuildContributionExtensions();
    }
    
    /**
     * The class lock makes concurrent first calls create only one instance, which loads the
     * extensions in its constructor.
     */
    public static BuildResultContributionExtensionManager getInstance() {
        synchronized (BuildResultContributionExtensionManager.class) {
            if(fManager==null)
                fManager = new BuildResultContributionExtensionManager();
        }
        return fManager;
    }
  
    public BuildResultContributionExtension[] getContributionExtensions() {
        // Returns a new array each call, so callers cannot alter the stored list through it.
        return fExtensions.toArray(new BuildResultContributionExtension[fExtensions.size()]);
    }
    
    /**
     * Overridable hook supplying the elements to load; the default returns all elements
     * contributed to the extension point.
     */
    protected IConfigurationElement [] getConfigurationElements(IExtensionPoint extensionPoint) {
    	return extensionPoint.getConfigurationElements();    	
    }
    
    private void loadBuildContributionExtensions() {
        
    	IExtensionRegistry registry = RegistryFactory.getRegistry();
    	
        // process the team->buildcontributionproviders extensions
        IExtensionPoint extensionPoint =
        	registry.getExtensionPoint(EXTENSION_POINT_ID_BUILD_CONTRIBUTION_PROVIDERS);
        
        // If the extension point is not registered, no extensions are loaded and the list stays
        // empty.
        if (extensionPoint != null) {
        	
          IConfigurationElement[] configurationElements = getConfigurationElements(extensionPoint);
            
            for (int i = 0; i < configurationElements.length; i++) {
                IConfigurationElement configElement = configurationElements[i];
                try {
                    BuildResultContributionExtension extension = new BuildResultContributionExtension(configElement);
                    // contains compares by id through equals, so the first element with a given id
                    // wins and later ones are only logged.
                    if(!fExtensions.contains(extension))
                        fExtensions.add(extension); 
                    else
                        handleDuplicateExtensions(configElement);
                }
                catch(IllegalArgumentException exception) {
                    // An element whose construction throws IllegalArgumentException is skipped, so
                    // one bad contribution does not stop the others from loading.
                    handleIllegalArgumentException(exception, configElement);
                }
            }
        }
    }
    
    private void handleDuplicateExtensions(IConfigurationElement configElement) {
        // Message arguments are the element's qualified name, the duplicated id and the
        // contributing bundle's name.
        String[] params = { getExtensionFQN(configElement), 
                configElement.getAttribute(BuildResultContributionExtension.ID_ATTRIBUTE), 
                configElement.getContributor().getName() };
        String message = NLS.bind(BuildResultEditorMessages.BuildContributionManager_DUPLICATE_EXTENSION_POINT, params);
        BuildUIPlugin.log(message);
    }
    
    private void handleIllegalArgumentException(IllegalArgumentException exception, IConfigurationElement configElement) {
        // an extension's attributes or children elements (or part) are invalid
        // this should never be a user's fault, so write a message to the error log
        String [] params = new String [] {
                getExtensionFQN(configElement),
                configElement.getContributor().getName()
        };
        String message = NLS.bind(BuildResultEditorMessages.BuildContributionManager_MISSING_OR_INVALID, params);
        BuildUIPlugin.log(message);
    }
    
    /**
     * Joins namespace and element name with a dot, e.g. namespace "a.b" and element "provider"
     * give "a.b.provider".
     */
    private String getExtensionFQN(IConfigurationElement configElement) {
        return new StringBuilder(String.valueOf(configElement.getNamespaceIdentifier())).append('.').append(configElement.getName()).toString();
    }
}
