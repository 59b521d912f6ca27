/*
 * Converts the parameter preference of statistics viewlets from short attribute names to full work
 * item attribute identifiers when a viewlet is saved. Its three public static constants are also
 * read by WorkItemStatisticsProcessMigrationHandler, which applies the same mapping to viewlets
 * stored in process specification XML, so a change here affects both paths.
 */
package com.ibm.team.workitem.viewlets.web.internal;

import com.ibm.team.dashboard.common.IPreference;
import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.service.AbstractViewletMigrationHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class WorkItemStatisticsViewletMigrationHandler extends AbstractViewletMigrationHandler {

    /**
     * Maps each old short parameter value to its scoped attribute id; no value is itself a key, so
     * applying the map to an already migrated value does nothing.
     */
    public static final HashMap<String, String> F_PREFERENCE_MAP = new HashMap<String, String>();
    /**
     * Definition ids of the statistics viewlets whose parameter preference is migrated; viewlets
     * with any other id pass through untouched.
     */
    public static final HashSet<String> F_DEFINITION_ID_SET = new HashSet<String>();
    public static final String F_PARAMETER_PREFERENCE_ID = "parameter"; //$NON-NLS-1$
   
    static {
        F_PREFERENCE_MAP.put("category", "com.ibm.team.workitem.attribute.category");       //$NON-NLS-1$ //$NON-NLS-2$
        F_PREFERENCE_MAP.put("createdby", "com.ibm.team.workitem.attribute.creator");       //$NON-NLS-1$ //$NON-NLS-2$
        F_PREFERENCE_MAP.put("ownedby", "com.ibm.team.workitem.attribute.owner");       //$NON-NLS-1$ //$NON-NLS-2$
        F_PREFERENCE_MAP.put("priority", "com.ibm.team.workitem.attribute.priority");       //$NON-NLS-1$ //$NON-NLS-2$
        F_PREFERENCE_MAP.put("resolution", "com.ibm.team.workitem.attribute.resolution");       //$NON-NLS-1$ //$NON-NLS-2$
        F_PREFERENCE_MAP.put("severity", "com.ibm.team.workitem.attribute.severity");       //$NON-NLS-1$ //$NON-NLS-2$
        F_PREFERENCE_MAP.put("state", "com.ibm.team.workitem.attribute.state");       //$NON-NLS-1$ //$NON-NLS-2$
        F_PREFERENCE_MAP.put("tags", "com.ibm.team.workitem.attribute.tags");       //$NON-NLS-1$ //$NON-NLS-2$
        F_PREFERENCE_MAP.put("type", "com.ibm.team.workitem.attribute.workitemtype");       //$NON-NLS-1$ //$NON-NLS-2$
        
        F_DEFINITION_ID_SET.add("com.ibm.team.workitem.viewlet.statistics"); //$NON-NLS-1$
        F_DEFINITION_ID_SET.add("com.ibm.team.dashboard.viewlets.web.statistics");    //$NON-NLS-1$
        
    }
    
    public IViewlet preSave(IViewlet viewlet) {        
        
        // No version check is made here, so every save of a matching viewlet runs the mapping
        // again.
        if (F_DEFINITION_ID_SET.contains(viewlet.getDefinitionId()))
        {
            List<IPreference> prefs = viewlet.getPreferences();
            // A null preference list is allowed and leaves the viewlet unchanged.
            if (prefs != null) {
                Iterator<IPreference> iter = prefs.iterator();
                while (iter.hasNext())
                {
                    IPreference pref = iter.next();
                    // Only the first parameter preference is examined; the loop stops there even
                    // when its value is not in the map, so a value that is already
                    // com.ibm.team.workitem.attribute.state is kept as it is.
                    if (pref.getId().equals(F_PARAMETER_PREFERENCE_ID))
                    {
                        String oldValue = pref.getValue();
                        if (F_PREFERENCE_MAP.containsKey(oldValue)) {
                            String newValue = F_PREFERENCE_MAP.get(oldValue);
                            pref.setValue(newValue);
                        }
                        break;
                    }
                }
            }
        }
        return viewlet;        
    }
        
}
