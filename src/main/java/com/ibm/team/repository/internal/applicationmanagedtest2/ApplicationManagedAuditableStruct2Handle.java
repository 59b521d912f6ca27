/*
 * Handle interface for the auditable struct, declaring no members.
 */
package com.ibm.team.repository.internal.applicationmanagedtest2;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface ApplicationManagedAuditableStruct2Handle extends AuditableHandle {

}
