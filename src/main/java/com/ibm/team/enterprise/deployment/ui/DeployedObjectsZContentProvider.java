/*
 * Maps the change type of a deployed member in the "zos" tree to its translated label.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationZTreeContentProvider;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

public class DeployedObjectsZContentProvider extends AutomationZTreeContentProvider {

    /**
     * Uses the same case-insensitive mapping as the Unix provider, plus "Missing". Unknown values
     * return an empty string, and a null changeType throws.
     */
    public String getTranslatedChangeType(String changeType) {
	if (changeType.equalsIgnoreCase("Created")) {
	    return Messages.DeployedObjectsTable_CREATED;
	} else if (changeType.equalsIgnoreCase("Updated")) {
	    return Messages.DeployedObjectsTable_UPDATED;
	} else if (changeType.equalsIgnoreCase("Deleted")) {
	    return Messages.DeployedObjectsTable_DELETED;
	} else if (changeType.equalsIgnoreCase("Missing")) {
	    return Messages.DeployedObjectsTable_MISSING;
	} else {
	    return "";
	}
    }

}
