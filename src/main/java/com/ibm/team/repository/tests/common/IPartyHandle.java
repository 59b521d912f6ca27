package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle referencing a <code>IParty</code>.
 */
public interface IPartyHandle extends IAuditableHandle {
}
