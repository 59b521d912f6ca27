/*
 * Handle interface extending AuditableHandle and declaring no members of its own.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface PartyDetailsHandle extends AuditableHandle {
}
