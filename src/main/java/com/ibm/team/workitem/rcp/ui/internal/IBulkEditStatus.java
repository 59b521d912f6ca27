package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.core.runtime.IStatus;

/**
 * A status object representing the success or failure of a bulk edit.
 * A bulk edit status has an associated severity.
 * 
 */

public interface IBulkEditStatus extends IStatus {
}
