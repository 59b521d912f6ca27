package com.ibm.rqm.rqmprocess.common.model;

import com.ibm.rqm.process.common.IArchivedApprovalGroupHandle;

/**
 * A handle of an archived approval group, as the process model names it.
 */
public interface ArchivedApprovalGroupHandle extends IArchivedApprovalGroupHandle {
}
