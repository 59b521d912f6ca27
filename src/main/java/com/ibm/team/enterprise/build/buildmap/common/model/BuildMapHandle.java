/*
 * Empty interface combining the model AuditableHandle with IBuildMapHandle.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface BuildMapHandle extends AuditableHandle, IBuildMapHandle {

}
