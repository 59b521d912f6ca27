/*
 * Declares typed accessors for a load record: a summary work item, a package build definition, a
 * package location string, a build result and a package result. Each feature has get, set, unset
 * and isSet, so callers can tell whether a feature has been set, apart from what its value is.
 */
package com.ibm.team.enterprise.deployment.common.internal.deploymentModel;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.deployment.common.deploymentModel.ILoadInfo;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Declares the same five features as DeployInfo, without the containers list.
 */
public interface LoadInfo extends Helper, ILoadInfo {
    
    IWorkItemHandle getSummaryWorkItem();
    
    void setSummaryWorkItem(IWorkItemHandle value);
    
    void unsetSummaryWorkItem();
    
    boolean isSetSummaryWorkItem();
    
    IBuildDefinitionHandle getPackageDefinition();
    
    void setPackageDefinition(IBuildDefinitionHandle value);
    
    void unsetPackageDefinition();
    
    boolean isSetPackageDefinition();
    
    String getPackageLocation();
    
    void setPackageLocation(String value);
    
    void unsetPackageLocation();
    
    boolean isSetPackageLocation();
    
    IBuildResultHandle getBuildResult();
    
    void setBuildResult(IBuildResultHandle value);
    
    void unsetBuildResult();
    
    boolean isSetBuildResult();
    
    IBuildResultHandle getPackageResult();
    
    void setPackageResult(IBuildResultHandle value);
    
    void unsetPackageResult();
    
    boolean isSetPackageResult();

}
