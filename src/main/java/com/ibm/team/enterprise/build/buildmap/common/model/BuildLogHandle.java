/*
 * Joins the repository simple-item handle with the build log handle contract.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface BuildLogHandle extends SimpleItemHandle, IBuildLogHandle {

}
