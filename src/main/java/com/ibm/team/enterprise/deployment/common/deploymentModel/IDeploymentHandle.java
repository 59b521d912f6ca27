/*
 * Empty marker interface that declares no members.
 */
package com.ibm.team.enterprise.deployment.common.deploymentModel;

public interface IDeploymentHandle {
	
}
