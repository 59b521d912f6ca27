/*
 * Root handle type that the atom collection and atom entry handles extend.
 */
package com.ibm.team.jrs;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IResourceHandle extends IAuditableHandle {}
