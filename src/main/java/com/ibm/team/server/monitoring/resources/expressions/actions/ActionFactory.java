/*
 * Builds a registry of actions once, when the singleton INSTANCE is created. Each contribution to
 * the activeResourceAction extension point is instantiated from its "class" attribute and stored
 * under its lower-cased "name". Lookups lower-case the requested name as well, so matching ignores
 * case.
 */
package com.ibm.team.server.monitoring.resources.expressions.actions;

import com.ibm.team.server.monitoring.Activator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ActionFactory {

    public static final String PLUGIN_ID = "com.ibm.team.server.monitoring";

    public static final String ACTIVE_RESOURCE_ACTION_EXT_ID = PLUGIN_ID + ".activeResourceAction";

    /**
     * Keyed by lower-cased name; a later contribution with the same lower-cased name replaces an
     * earlier one.
     */
    private static Map<String, IAction> actionMap = new ConcurrentHashMap<String, IAction>();
    
    private static final Log LOGGER = Activator.getLog(ActionFactory.class);
    
    
    public static ActionFactory INSTANCE = new ActionFactory();

    private ActionFactory() {
        initialize();
    }


    private void initialize() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements =
            registry.getConfigurationElementsFor(ACTIVE_RESOURCE_ACTION_EXT_ID);
        for (IConfigurationElement element : elements) {
            String name = element.getAttribute("name");
            Object action;
            try {
                action = element.createExecutableExtension("class");
                // Contributions with no name, or whose class is not an IAction, are skipped;
                // creation failures are logged and the loop moves on.
                if (name != null && (action instanceof IAction)) {
                    actionMap.put(name.toLowerCase(), (IAction) action);
                }
            }
            catch (CoreException e) {
                LOGGER.error("Error creating active resource action", e);
                
            }
        }
    }

    public IAction getAction(String actionName) {
        // Returns null for an unknown name; a null actionName throws NullPointerException.
        return actionMap.get(actionName.toLowerCase());
    }
}
