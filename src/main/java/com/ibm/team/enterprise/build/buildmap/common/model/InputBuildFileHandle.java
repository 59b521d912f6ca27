/*
 * Empty interface merging the model AuditableHandle with IInputBuildFileHandle.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface InputBuildFileHandle extends AuditableHandle, IInputBuildFileHandle {

}
