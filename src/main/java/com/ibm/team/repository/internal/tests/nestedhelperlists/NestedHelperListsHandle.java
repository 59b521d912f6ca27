/*
 * Marker handle for the root item that adds nothing to AuditableHandle.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface NestedHelperListsHandle extends AuditableHandle {
}
