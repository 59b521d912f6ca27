/*
 * Models a deployment as an auditable repository item that also acts as a packaging descriptor. It
 * holds a list of deploy infos and a list of load infos, plus the build agent, the deployment and
 * package definitions, and the rollback result, location and info. Entries are removed from the
 * two lists by different keys, and load infos can be found by package result UUID.
 */
package com.ibm.team.enterprise.deployment.common.deploymentModel;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelPackage;
import com.ibm.team.enterprise.packaging.common.model.IDescriptor;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.util.List;

public interface IDeployment extends IDeploymentHandle,
        IAuditable, IDescriptor {
	

	IItemType ITEM_TYPE  = IItemType.IRegistry.INSTANCE.getItemType(DeploymentModelPackage.eINSTANCE.getDeployment().getName(), "com.ibm.team.enterprise.deployment");
	/**
	 * Marker handle built on a UUID generated when the interface initializes, with a null state
	 * ID, so its identity differs between runs and is not stored data.
	 */
	public static final IBuildResultHandle NOT_AVAILABLE_PACKAGE_RESULT  = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.generate(), null);
	
	
    List<IDeployInfo> getDeployInfos();
	List<ILoadInfo> getLoadInfos();

	void setBuildAgent(IBuildEngineHandle buildEngine);
	IBuildEngineHandle getBuildAgent();
	/**
	 * Rollback result and rollback info are both build result handles with separate accessors.
	 */
	void setRollbackDeployResult(IBuildResultHandle buildResult);

	IBuildResultHandle getRollbackDeployResult();

	String getRollbackLocation();
	void setRollbackLocation(String rollbackLabel);
	
	void setRollbackDeployInfo(IBuildResultHandle rollbackDeployInfo);
	
	IBuildResultHandle getRollbackDeployInfo();

	/**
	 * Removes a load info by its string ID.
	 */
	void deleteLoadInfo(String loadInfoId);
	
	/**
	 * Removes deploy infos by matching their package result handle rather than by an ID string.
	 */
	void deleteDeployInfoWithPackageResult(IBuildResultHandle buildResult);

	/**
	 * Finds a load info by the raw UUID of its package result, not by a handle.
	 */
	ILoadInfo getLoadInfoByPackageResult(UUID packageUUID);
	
	void setDeploymentDefinition(IBuildDefinitionHandle buildDef);
	
	void setPackageDefinition(IBuildDefinitionHandle packageDef);
	
	void setPackageResult(IBuildResultHandle packageResult);

	IBuildDefinitionHandle getPackageDefinition();
	IBuildDefinitionHandle getDeploymentDefinition();

}
