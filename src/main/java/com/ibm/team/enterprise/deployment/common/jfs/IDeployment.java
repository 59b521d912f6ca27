package com.ibm.team.enterprise.deployment.common.jfs;

import com.ibm.team.enterprise.automation.common.jfs.IJFSResource;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/** 
 * A deployment is an abstraction of a deployment of artifacts.  A
 * deployment is a local representation of a remote installed collection of
 * software at some particular version level. The deployment is unique by the
 * packageDefinitionUUID, the deploymentDefinitionUUID and the buildAgentUUID.
 * The packageDefinition defines all the available releases of the software. A
 * deploymentDefinition defines a deployment script that can be executed to load
 * and/or deploy the particular release, and a buildAgent defines the machine
 * and the capabilities that have a specific resident dependency on the software
 */
public interface IDeployment extends IJFSResource {

    /**
     * @return the UUID of the packageDefinition for this deployment
     */
    public UUID getPackageDefinitionUUID();

    /**
     * set the UUID of the packageDefinition for this deployment
     */
    public void setPackageDefinitionUUID(UUID uuid);

    /**
     * @return the UUID of the deploymentDefinition for this deployment
     */
    public UUID getDeploymentDefinitionUUID();

    /**
     * Set the UUID of the deploymentDefinition for this deployment
     */
    public void setDeploymentDefinitionUUID(UUID uuid);

    /**
     * @return the UUID of the buildAgent for this deployment
     */
    public UUID getBuildAgentUUID();

    /**
     * Set the UUID of the buildAgent for this deployment
     */
    public void setBuildAgentUUID(UUID uuid);

    /**
     * Adds a loadInfo to this deployment
     */
    public void addLoadInfo(ILoadInfo loadInfo);

    /**
     * @return the list of loadInfos for this deployment
     */
    public List<ILoadInfo> getLoadInfo();

    /**
     * Returns the first loadInfo found for the build result.  There should only be one,
     * but if multiple then it is undefined which one you will get
     * @param buildResultUUID
     * @return the first matching LoadInfo or null if none was found
     */
    public ILoadInfo getLoadInfo(UUID buildResultUUID);
    
    /**
     * Returns the first loadInfo found for the packageResultUUID. There should only be one,
     * but if multiple then it is undefined which one you will get.
     * @param packageResultUUID
     * @return the first matching LoadInfo or null if none was found
     */
    public ILoadInfo getLoadInfoByPackageResultUUID(UUID packageResultUUID);    
    
    /**
     * Returns a loadInfo based on the package location provided
     * 
     * @param packageLocation
     * @return the first matching LoadInfo
     */
    public ILoadInfo getLoadInfo(String packageLocation);
    
    /**
     * Removes loadInfo for the specified package location
     * 
     * @param packageLocation
     */
    public void deleteLoadInfo(String packageLocation);

    /**
     * Removes any loadInfo for the build result
     * @param buildResultUUID
     */
    public void deleteLoadInfo(UUID buildResultUUID);
    
    /**
     * Adds a deployInfo to this deployment
     */
    public void addDeployInfo(IDeployInfo deployInfo);

    /**
     * @return the list of deployInfos for the deployment
     */
    public List<IDeployInfo> getDeployInfos();

    /**
     * @return the first deployInfo for the build result, there should only be one
     * but in some instances there may be several generated
     */
    public IDeployInfo getDeployInfo(UUID buildResultUUID);

    /**
     * Removes all the deployInfos from the deployment for the build result
     */
    public void deleteDeployInfo(UUID buildResultUUID);
    
    /**
     * Removes all the deployInfos from the deployment for the package result
     */
    public void deleteDeployInfo(String packageResultUUID);

    /**
     * Returns the rollback location
     * 
     * @return rollback location
     */
    public String getRollbackLocation();
    
    /**
     * Sets the rollback location. If null that means that the rollback location was saved.
     * @param rollbackLocation rollback location
     */
    public void setRollbackLocation(String rollbackLocation);
    
    /** 
     * Sets the build result UUID of a deploy operation which is copied as a rollback location
     * 
     * @param deployResultUUID build result UUID
     */
    public void setRollbackDeployInfoUUID(UUID deployResultUUID);
    
    /** 
     * Returns the build result UUID of a deploy operation which is copied as a rollback location
     * 
     * @return build result UUID
     */
    public UUID getRollbackDeployInfoUUID();
    
}
