/*
 * Maps the change type recorded for a deployed Unix file to its translated label.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationUnixTreeContentProvider;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

public class DeployedObjectsUnixContentProvider extends AutomationUnixTreeContentProvider {
    
    /**
     * Matching ignores case, so "created" and "CREATED" both return the created text. Any other
     * value returns an empty string, and a null changeType throws.
     */
    public String getTranslatedChangeType(String changeType) {
	if (changeType.equalsIgnoreCase("Created")) {
	    return Messages.DeployedObjectsTable_CREATED;
	} else if (changeType.equalsIgnoreCase("Updated")) {
	    return Messages.DeployedObjectsTable_UPDATED;
	} else if (changeType.equalsIgnoreCase("Deleted")) {
	    return Messages.DeployedObjectsTable_DELETED;
	} else {
	    return "";
	}
    }
   
}
