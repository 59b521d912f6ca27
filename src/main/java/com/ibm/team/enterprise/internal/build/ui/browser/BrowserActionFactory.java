/*
 * Builds and caches the list of browser actions contributed through the platform extension
 * registry. The first getInstance call creates the factory, whose constructor reads each
 * configuration element of the browserAction extension point, creates its "class", keeps only
 * IBrowserAction results and assigns each its "id"; callers then read that list through
 * getActions.
 */
package com.ibm.team.enterprise.internal.build.ui.browser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Generates instances of actions/handlers
 * 
 *
 */
public class BrowserActionFactory {

    public static BrowserActionFactory _instance;
    
    private List<IBrowserAction> actions;
    
    private BrowserActionFactory() {
        initActions();
    }
    
    public static BrowserActionFactory getInstance() {
        // Only the first call scans the registry; later calls reuse the same list.
        if(_instance==null) {
            _instance = new BrowserActionFactory();
        }
        return _instance;
    }

    public List<IBrowserAction> getActions() {
        // Returns the live list rather than a copy, so a caller's changes are seen by every later
        // caller.
        return actions;
    }
    
    private void initActions() {
        actions = new ArrayList<IBrowserAction>(5);
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.enterprise.build.ui.browserAction");//$NON-NLS-1$
        // An unregistered extension point leaves the list empty, not null.
        if (extensionPoint != null) {
            IConfigurationElement[] members = extensionPoint.getConfigurationElements();
            for (IConfigurationElement member : members) {
                IBrowserAction action = createAction(member);
                if(action!=null) {
                    actions.add(action);
                }
            }
        }
    }

    private IBrowserAction createAction(IConfigurationElement element) {
        try {
            Object obj = element.createExecutableExtension("class");//$NON-NLS-1$
            
            // Returning null here makes initActions skip the element.
            if(!(obj instanceof IBrowserAction)) {
                return null;
            }
            
            IBrowserAction action = (IBrowserAction) obj;
            
            String id = element.getAttribute("id");//$NON-NLS-1$
            
            action.setId(id);
            
            return action;
            
        } catch (Exception e) {
            // A failing contribution is printed and skipped, so the remaining elements still load.
            e.printStackTrace();
        }
        return null;
    }
}
