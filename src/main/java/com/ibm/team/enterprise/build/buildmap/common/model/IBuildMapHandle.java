/*
 * Empty handle contract on IAuditableHandle, which BuildMapHandle also extends.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IBuildMapHandle extends IAuditableHandle {

}
