package com.ibm.team.repository.internal.applicationmanagedtest;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Base handle interface for the ApplicationManagedTestStruct test extension struct.
 * 
 */
public interface ApplicationManagedTestStructHandle extends SimpleItemHandle {
} // ApplicationManagedTestStructHandle
