/*
 * Records what one load step refers to: a build result, a package definition and result, a summary
 * work item and a package location. Unlike IDeployInfo it holds no containers, and its location is
 * a plain string rather than a handle.
 */
package com.ibm.team.enterprise.deployment.common.deploymentModel;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelPackage;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public interface ILoadInfo {
	void setBuildResult(IBuildResultHandle buildResult);
	void setSummaryWorkItem(IWorkItemHandle summaryWorkItem);
	void setPackageLocation(String packageLocation);
	
	IBuildResultHandle getBuildResult();
	void setPackageDefinition(IBuildDefinitionHandle packageDefinitionHandle);
	IWorkItemHandle getSummaryWorkItem();
	void setPackageResult(IBuildResultHandle packageBuildResult);
	String getPackageLocation();
	IBuildResultHandle getPackageResult();
	/**
	 * Resolved when the interface initializes, from the model's LoadInfo class name within the
	 * deployment namespace.
	 */
	IItemType ITEM_TYPE  = IItemType.IRegistry.INSTANCE.getItemType(DeploymentModelPackage.eINSTANCE.getLoadInfo().getName(), "com.ibm.team.enterprise.deployment");
	
}
