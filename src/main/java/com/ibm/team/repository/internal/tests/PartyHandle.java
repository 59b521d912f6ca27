package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.tests.common.IPartyHandle;

/**
 * Represents a party that can be added to interested parties for logproblem or can be owner of a comment in log.
 */
public interface PartyHandle extends AuditableHandle, IPartyHandle {
}
