/*
 * Loads the contributions to the system definition node actions extension point on first use,
 * keeping them both in one flat list and grouped by their actionFor attribute, and creates their
 * menu action objects on demand. Every public method triggers that one-time load through the
 * initialized flag. The lists returned are the registry's own, so changes made to them by a caller
 * alter shared state.
 */
package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ActionsContributionsRegistry {
    
    /**
     * Set at the start of initialize, so loading runs at most once per instance even if it throws
     * partway.
     */
    private boolean initialized;

    private final List<IConfigurationElement> contributions = new ArrayList<IConfigurationElement>();

    /**
     * Maps each actionFor value to its contributions in registry order; an element without the
     * attribute is keyed under null.
     */
    private final HashMap<String, List<IConfigurationElement>> actionsFor = new HashMap<String, List<IConfigurationElement>>();
    
    public static final ActionsContributionsRegistry singleton = new ActionsContributionsRegistry();

    private void initialize() {
        initialized = true;

        final IExtensionRegistry reg = Platform.getExtensionRegistry();

        final IConfigurationElement[] conf = reg.getConfigurationElementsFor("com.ibm.team.enterprise.systemdefinition.ui.systemDefinitionNodeActions"); //$NON-NLS-1$;
        for (int i = 0; i < conf.length; i++) {
            IConfigurationElement currentConf = conf[i];
            
            contributions.add(currentConf);

            String actionFor = currentConf.getAttribute("actionFor"); //$NON-NLS-1$;
         
            if (actionsFor.containsKey(actionFor)) {
                // This local list shadows the contributions field; the element already went into
                // the flat list above.
                List<IConfigurationElement> contributions = actionsFor.get(actionFor);
                contributions.add(currentConf);
            } else {
                List<IConfigurationElement> contributions = new ArrayList<IConfigurationElement>();
                contributions.add(currentConf);
                
                actionsFor.put(actionFor, contributions);
            }
        }
    }
    

    public List<IConfigurationElement> getContributions() {
        if (!initialized) {
            initialize();
        }
        
        return contributions;
    }

    public List<IConfigurationElement> getContributionsFor(String actionFor) {
        if (!initialized) {
            initialize();
        }
        
        if (actionsFor.containsKey(actionFor)) {
            return actionsFor.get(actionFor);
        } else {
            // For an unknown key this is a fresh empty list that is not stored, so adding to it
            // changes nothing.
            return new ArrayList<IConfigurationElement>();
        }
    }

     public IMenuAction getAction(IConfigurationElement contribution) {
        if (!initialized) {
            initialize();
        }
        
        IMenuAction result = null;
        try {
            // Builds a new instance on every call; any failure, including a class that is not an
            // IMenuAction, is logged and yields null.
            result = (IMenuAction) contribution.createExecutableExtension("class"); //$NON-NLS-1$;
        } catch (Exception e) {
            Activator.log(new InvocationTargetException(e, Messages.action_contribution_initialization_failure));
        }
        return result;
    }
}
