/*
 * Marker handle type accepted wherever a resource or auditable handle is expected.
 */
package com.ibm.team.jrs;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IAtomEntryHandle extends IResourceHandle, IAuditableHandle {}
