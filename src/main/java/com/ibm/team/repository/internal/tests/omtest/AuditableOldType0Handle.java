/*
 * Handle type for AuditableOldType0, adding no members to AuditableHandle.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface AuditableOldType0Handle extends AuditableHandle {
	
} // AuditableOldType0Handle
