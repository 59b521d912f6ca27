/*
 * Declares typed accessors for a deploy record: a summary work item, a package build definition, a
 * package location string, a build result, a package result, and a list of containers. Each
 * single-valued feature has get, set, unset and isSet methods, so callers can tell whether a
 * feature has been set, apart from what its value is.
 */
package com.ibm.team.enterprise.deployment.common.internal.deploymentModel;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeployInfo;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

public interface DeployInfo extends Helper, IDeployInfo {
    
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
    
    /**
     * The containers list has no setter; only get, unset and isSet are declared for it, and the
     * raw List type leaves its element type out of the signature.
     */
    List getContainers();
    
    void unsetContainers();
    
    boolean isSetContainers();

}
