/*
 * Describes one packaging pass listed by a deployment: the build result and package definition it
 * started from, the package result it produced, a summary work item, and the containers it holds.
 * Containers can be read as a whole list or fetched one at a time by ID.
 */
package com.ibm.team.enterprise.deployment.common.deploymentModel;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelPackage;
import com.ibm.team.enterprise.packaging.common.model.IContainer;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

public interface IDeployInfo {
	
	/**
	 * Resolved once, when the interface initializes, from the model's DeployInfo class name within
	 * the deployment namespace.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(DeploymentModelPackage.eINSTANCE.getDeployInfo().getName(), "com.ibm.team.enterprise.deployment");
	IBuildResultHandle getBuildResult();
	List<IContainer> getContainers();
	IWorkItemHandle getSummaryWorkItem();
	IBuildDefinitionHandle getPackageDefinition();
	IBuildResultHandle getPackageResult();
	/**
	 * Single-container lookup by string ID, alongside the full list from getContainers.
	 */
	IContainer getContainer(String containerId);
	void setPackageDefinition(IBuildDefinitionHandle packageItem);
	void setSummaryWorkItem(IWorkItemHandle workItem);
	void setBuildResult(IBuildResultHandle buildResult);
	void setPackageResult(IBuildResultHandle packageResult);

}
