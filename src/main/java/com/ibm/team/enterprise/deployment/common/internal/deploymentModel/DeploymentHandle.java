/*
 * Combines AuditableHandle and IDeploymentHandle into one type, declaring no members of its own;
 * Deployment extends it.
 */
package com.ibm.team.enterprise.deployment.common.internal.deploymentModel;

import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeploymentHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

public interface DeploymentHandle extends AuditableHandle, IDeploymentHandle {

}
