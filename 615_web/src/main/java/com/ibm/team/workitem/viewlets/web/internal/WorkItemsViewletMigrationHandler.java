/*
 * Upgrades query results viewlets of version 1 before they are saved, replacing the old short
 * names in the secondIcon preference with scoped work item attribute identifiers from ICON_MAP.
 * The viewlet's preference objects are changed in place, and the same viewlet object is returned
 * on every path.
 */
package com.ibm.team.workitem.viewlets.web.internal;

import com.ibm.team.dashboard.common.IPreference;
import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.service.AbstractViewletMigrationHandler;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This <code>IViewletMigrationHandler</code> will return any viewlets for migration of 
 * version 1 viewlets to version 2.
 */
public class WorkItemsViewletMigrationHandler extends AbstractViewletMigrationHandler {
    /**
     * Maps old second icon preference values to work item attribute identifiers.
     */
    public static final Map<String, String> ICON_MAP;
    
    static {
        ICON_MAP = new HashMap<String, String>();
        ICON_MAP.put("severity", WorkItemAttributes.SEVERITY.getScopedIdentifier()); //$NON-NLS-1$
        ICON_MAP.put("priority", WorkItemAttributes.PRIORITY.getScopedIdentifier()); //$NON-NLS-1$
        ICON_MAP.put("status", WorkItemAttributes.STATE.getScopedIdentifier()); //$NON-NLS-1$
        ICON_MAP.put("resolution", WorkItemAttributes.RESOLUTION.getScopedIdentifier()); //$NON-NLS-1$
    }
    
    public IViewlet preSave(IViewlet viewlet) {
        // Only handle query results
        if (!viewlet.getDefinitionId().equals("com.ibm.team.workitem.viewlet.queryresults")) { //$NON-NLS-1$
            return viewlet;
        }
        
        String version = viewlet.getVersion();
        // A missing version counts as version 1 and is migrated; a version string that is not an
        // integer makes Integer.parseInt throw NumberFormatException.
        if (version != null && Integer.parseInt(version) > 1) {
            return viewlet;
        }
        
        List<IPreference> prefs = viewlet.getPreferences();
        for (Iterator<IPreference> i = prefs.iterator(); i.hasNext();) {
            IPreference pref = i.next();
            // Every secondIcon preference is checked, not just the first; values that are not map
            // keys, including ones already converted, are left as they are.
            if (pref.getId().equals("secondIcon")) { //$NON-NLS-1$
                if (ICON_MAP.containsKey(pref.getValue())) {
                    pref.setValue(ICON_MAP.get(pref.getValue()));
                }
            }
        }
       
        return viewlet;
    }
}
