/*
 * Empty common parent of the input and output build file handles.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IBuildFileHandle extends IAuditableHandle {

}
