package com.ibm.team.enterprise.internal.deployment.common.jfs;

import com.ibm.team.enterprise.deployment.common.jfs.DeploymentJFSConstants;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployInfo;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployment;
import com.ibm.team.enterprise.deployment.common.jfs.ILoadInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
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
public class Deployment implements IDeployment {
	
	/**
	 * Constructor which sets the defining variables
	 * @param packageDefinitionUUID
	 * @param deploymentDefinitionUUID
	 * @param buildAgentUUID
	 */
	public Deployment(UUID packageDefinitionUUID, UUID deploymentDefinitionUUID, UUID buildAgentUUID) {
		// These three UUIDs are the deployment's identity. getSlug needs all of them non-null.
		this.packageDefinitionUUID = packageDefinitionUUID;
		this.deploymentDefinitionUUID = deploymentDefinitionUUID;
		this.buildAgentUUID = buildAgentUUID;
		loadInfos = new ArrayList<ILoadInfo>();
		deployInfos = new ArrayList<IDeployInfo>();
	}

	/**
	 * @return the UUID of the packageDefinition for this deployment
	 */
	public UUID getPackageDefinitionUUID() {
		return packageDefinitionUUID;
	}

	public void setPackageDefinitionUUID(UUID packageDefinitionUUID) {
		this.packageDefinitionUUID = packageDefinitionUUID;
	}
	
	/**
	 * @return the UUID of the deploymentDefinition for this deployment
	 */
	public UUID getDeploymentDefinitionUUID() {
		return deploymentDefinitionUUID;
	}
	
	public void setDeploymentDefinitionUUID(UUID uuid) {
		this.deploymentDefinitionUUID = uuid;
	}
	
	/**
	 * @return the UUID of the buildAgent for this deployment
	 */
	public UUID getBuildAgentUUID() {
		return buildAgentUUID;
	}
	
	public void setBuildAgentUUID(UUID buildAgentUUID) {
		this.buildAgentUUID = buildAgentUUID;
	}

	/**
	 * @return the list of loadInfos for this deployment
	 */
	public List<ILoadInfo> getLoadInfo() {
		// Returns the live list, so changes made by callers are stored with this deployment.
		return loadInfos;
	}

	/**
	 * Adds a loadInfo to this deployment
	 */
	public void addLoadInfo(ILoadInfo loadInfo) {
		loadInfos.add(loadInfo);
	}

	/**
	 * Returns the first loadInfo found for the build result.  There should only be one,
	 * but if multiple then it is undefined which one you will get
	 * @param buildResultUUID
	 * @return the first matching LoadInfo or null if none was found
	 */
	public ILoadInfo getLoadInfo(UUID buildResultUUID) {
		for(ILoadInfo loadInfo : loadInfos) {
			// An entry with a null build result UUID throws here. A null argument matches nothing
			// and returns null.
			if(loadInfo.getBuildResultUUID().equals(buildResultUUID))
				return loadInfo;
		}
		return null;
	}

	/**
	 * Returns the first loadInfo found for the packageResultUUID. There should only be one,
	 * but if multiple then it is undefined which one you will get.
	 * @param packageResultUUID
	 * @return the first matching LoadInfo or null if none was found
	 */
	public ILoadInfo getLoadInfoByPackageResultUUID(UUID packageResultUUID) {
		for(ILoadInfo loadInfo : loadInfos) {
			if(loadInfo.getPackageResultUUID().equals(packageResultUUID))
				return loadInfo;
		}
		return null;
	}

	
	/**
	 * Returns a loadInfo based on the package location provided
	 * 
	 * @param packageLocation
	 * @return the first matching LoadInfo
	 */
	public ILoadInfo getLoadInfo(String packageLocation) {
		// A null location returns null without searching. Entries with a null location are
		// skipped, because equals is called on the argument.
		if (packageLocation != null) {
			for(ILoadInfo loadInfo : loadInfos) {
				if(packageLocation.equals(loadInfo.getPackageLocation()))
					return loadInfo;
			}
		}
		return null;
	}
	
	/**
	 * Removes loadInfo for the specified package location
	 * 
	 * @param packageLocation
	 */
	public void deleteLoadInfo(String packageLocation) {
		if (packageLocation != null) {
			// Only the first matching entry is removed. Removal waits until after the loop so the
			// list is not changed while it is scanned. The int index selects List.remove(int), not
			// remove(Object).
			int index=0;
			boolean found = false;
			while (!found && index < loadInfos.size()) {
				ILoadInfo loadInfo = loadInfos.get(index);
				if(packageLocation.equals(loadInfo.getPackageLocation())) {
					found = true;
				} else 
					index++;
			}
			if(found)
				loadInfos.remove(index);
		}
	}
	
	/**
	 * Removes any loadInfo for the build result
	 * @param buildResultUUID
	 */
	public void deleteLoadInfo(UUID buildResultUUID) {
		// Only the first entry with this build result is removed. Any later duplicates stay.
		int index=0;
		boolean found = false;
		while(!found && index < loadInfos.size()) {
			ILoadInfo loadInfo = loadInfos.get(index);
			if(loadInfo.getBuildResultUUID().equals(buildResultUUID)) {
				found = true;
			} else 
				index++;
		}
		if(found)
			loadInfos.remove(index);
	}

	/**
	 * Adds a deployInfo to this deployment
	 */
	public void addDeployInfo(IDeployInfo deployInfo) {
		deployInfos.add(deployInfo);
	}

	/**
	 * @return the list of deployInfos for the deployment
	 */
	public List<IDeployInfo> getDeployInfos() {
		return deployInfos;
	}

	/**
	 * @return the first deployInfo for the build result, there should only be one
	 * but in some instances there may be several generated
	 */
	public IDeployInfo getDeployInfo(UUID buildResultUUID) {
		for(IDeployInfo deployInfo : deployInfos) {
			if(deployInfo.getBuildResultUUID().equals(buildResultUUID))
				return deployInfo;
		}
		return null;
	}
	
	/**
	 * Removes the first deployInfo from the deployment for the build result
	 */
	public void deleteDeployInfo(UUID buildResultUUID) {
		// Same first-match removal as deleteLoadInfo. An entry with a null build result UUID
		// throws a NullPointerException.
		int index=0;
		boolean found = false;
		while(!found && index < deployInfos.size()) {
			IDeployInfo deployInfo = deployInfos.get(index);
			if(deployInfo.getBuildResultUUID().equals(buildResultUUID)) {
				found = true;
			} else 
				index++;
		}
		if(found)
			deployInfos.remove(index);
	}
	
	/**
	 * Removes the first deployInfo from the deployment for the package result
	 */
	public void deleteDeployInfo(String packageResultUUID) {
		int index=0;
		boolean found = false;
		while(!found && index < deployInfos.size()) {
			IDeployInfo deployInfo = deployInfos.get(index);
			// Compares the string form of the stored UUID with the argument. An entry with a null
			// package result UUID throws here.
			if(deployInfo.getPackageResultUUID().getUuidValue().equals(packageResultUUID)) {
				found = true;
			} else 
				index++;
		}
		if(found)
			deployInfos.remove(index);
	}

	/** 
	 * Returns the rollback location
	 * 
	 * @return rollback location
	 */
	public String getRollbackLocation() {
		return rollbackLocation;
	}
	
	/**
	 * Sets the rollback location. If null that means that the rollback location was saved.
	 * @param rollbackDir rollback location
	 */
	public void setRollbackLocation(String rollbackDir) {
		// Per the interface, null here means the rollback location was saved.
		rollbackLocation = rollbackDir;
	}	
	
    /** 
     * Sets the build result UUID of a deploy operation which is copied as a rollback location
     * 
     * @param deployResultUUID build result UUID
     */
    public void setRollbackDeployInfoUUID(UUID deployResultUUID) {
        rollbackDeployResultUUID = deployResultUUID;
    }
	
    /** 
     * Returns the build result UUID of a deploy operation which is copied as a rollback location
     * 
     * @return build result UUID
     */
    public UUID getRollbackDeployInfoUUID() {
        return rollbackDeployResultUUID;
    }
	
	/**
	 * Worked example: ("p", "d", "a") gives
	 * "_packageDefinitionUUID=p_deploymentDefinitionUUID=d_buildAgentUUID=a". A null argument is
	 * appended as the text "null".
	 */
	public static final String generateSlug(String packageDefinitionUUID, String deploymentDefinitionUUID, String buildAgentUUID) {
		StringBuffer buffer = new StringBuffer(DeploymentJFSConstants.SLUG_PACKAGE_DEFINITION_UUID);
		buffer.append(packageDefinitionUUID)
		.append(DeploymentJFSConstants.SLUG_DEPLOYMENT_DEFINITION_UUID)
		.append(deploymentDefinitionUUID)
		.append(DeploymentJFSConstants.SLUG_BUILD_AGENT_UUID)
		.append(buildAgentUUID);
		return buffer.toString();
	}

	/**
	 * Generates a 'slug' used for the ID.
	 * It will be a combination of the package, deployment and buildAgent UUIDs
	 * @return the slug
	 */
	public String getSlug() {
		// Throws a NullPointerException if any of the three identity UUIDs is null.
		return generateSlug(packageDefinitionUUID.getUuidValue(), 
				deploymentDefinitionUUID.getUuidValue(), buildAgentUUID.getUuidValue());
	}

	/**
	 * A new parser is built on every call, and the result reflects the current lists.
	 */
	public String getStoragePresentation() throws TeamRepositoryException {
		DeploymentJFSParser parser = new DeploymentJFSParser();
		return parser.toRDFXML(this);
	}

	private UUID packageDefinitionUUID;
	private UUID deploymentDefinitionUUID;
	private UUID buildAgentUUID;
	private String rollbackLocation;
	private UUID rollbackDeployResultUUID;
	
	private List<ILoadInfo> loadInfos;
	private List<IDeployInfo> deployInfos;
}
