/*
 * Declares typed accessors for a deployment item, which through Auditable and DeploymentHandle is
 * also a repository item. It holds a rollback location string, references to a package build
 * definition, a deployment build definition and a build agent, rollback and package results, and
 * two lists of deploy and load records. Single-valued features come with get, set, unset and
 * isSet, while the two lists declare only get, unset and isSet.
 */
package com.ibm.team.enterprise.deployment.common.internal.deploymentModel;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeployment;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;

/**
 * Because Deployment extends DeploymentHandle, a full deployment can be passed wherever only a
 * handle is expected.
 */
public interface Deployment extends Auditable, DeploymentHandle, IDeployment {
    
    String getRollbackLocation();
    
    void setRollbackLocation(String value);
    
    void unsetRollbackLocation();
    
    boolean isSetRollbackLocation();
    
    IBuildDefinitionHandle getPackageDefinition();
    
    void setPackageDefinition(IBuildDefinitionHandle value);
    
    void unsetPackageDefinition();
    
    boolean isSetPackageDefinition();
    
    IBuildEngineHandle getBuildAgent();
    
    void setBuildAgent(IBuildEngineHandle value);
    
    void unsetBuildAgent();
    
    boolean isSetBuildAgent();
    
    IBuildDefinitionHandle getDeploymentDefinition();
    
    void setDeploymentDefinition(IBuildDefinitionHandle value);
    
    void unsetDeploymentDefinition();
    
    boolean isSetDeploymentDefinition();
    
    /**
     * This feature and rollbackDeployInfo are both typed as build result handles, so
     * rollbackDeployInfo points at a build result, not at a deploy record.
     */
    IBuildResultHandle getRollbackDeployResult();
    
    void setRollbackDeployResult(IBuildResultHandle value);
    
    void unsetRollbackDeployResult();
    
    boolean isSetRollbackDeployResult();
    
    /**
     * The raw List type leaves the element type out of the signature, and the same holds for
     * getLoadInfos.
     */
    List getDeployInfos();
    
    void unsetDeployInfos();
    
    boolean isSetDeployInfos();
    
    List getLoadInfos();
    
    void unsetLoadInfos();
    
    boolean isSetLoadInfos();
    
    IBuildResultHandle getRollbackDeployInfo();
    
    void setRollbackDeployInfo(IBuildResultHandle value);
    
    void unsetRollbackDeployInfo();
    
    boolean isSetRollbackDeployInfo();
    
    IBuildResultHandle getPackageResult();
    
    void setPackageResult(IBuildResultHandle value);
    
    void unsetPackageResult();
    
    boolean isSetPackageResult();

}
