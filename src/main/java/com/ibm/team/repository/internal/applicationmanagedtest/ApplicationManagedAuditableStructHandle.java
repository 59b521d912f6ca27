package com.ibm.team.repository.internal.applicationmanagedtest;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The basis for the ApplicationManagedAuditableStruct test extension struct.
 * 
 */
public interface ApplicationManagedAuditableStructHandle extends AuditableHandle {
} // ApplicationManagedAuditableStructHandle
