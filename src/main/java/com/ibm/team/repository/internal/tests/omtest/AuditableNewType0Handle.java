/*
 * Handle type for AuditableNewType0, adding no members to AuditableHandle.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface AuditableNewType0Handle extends AuditableHandle {

} // AuditableNewType0Handle
