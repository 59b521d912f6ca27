/*
 * Content provider for the zos objects tree that reduces change types to two display messages.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationZTreeContentProvider;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

public class PackagedObjectsZContentProvider extends AutomationZTreeContentProvider {

	/**
	 * The match ignores case: "DELETED" gives the delete message, while any other value, null
	 * included, gives the create-or-update message.
	 */
	protected String getTranslatedChangeType(String changeType) {
		return "Deleted".equalsIgnoreCase(changeType) ? //$NON-NLS-1$
				Messages.PackagedObjectsTable_DELETE : Messages.PackagedObjectsTable_CREATE_OR_UPDATE;
	}
}
