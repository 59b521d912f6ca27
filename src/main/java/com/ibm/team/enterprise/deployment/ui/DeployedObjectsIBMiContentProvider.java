/*
 * Maps the raw change type of an IBM i deployed object to localized text for the inherited tree
 * content provider.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationIBMiTreeContentProvider;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

public class DeployedObjectsIBMiContentProvider extends AutomationIBMiTreeContentProvider {
	@Override
	public String getTranslatedChangeType(String value) {
		// Matching ignores case, so "CREATED" maps too; any other value yields an empty string,
		// and value must not be null.
		if(value.equalsIgnoreCase("Created")){ //$NON-NLS-1$
			return Messages.DeployedObjectsTable_CREATED;
		}
		else if(value.equalsIgnoreCase("Updated")){ //$NON-NLS-1$
			return Messages.DeployedObjectsTable_UPDATED;
		}
		else if(value.equalsIgnoreCase("Deleted")){ //$NON-NLS-1$
			return Messages.DeployedObjectsTable_DELETED;
		}
		else return ""; //$NON-NLS-1$
	}

}
