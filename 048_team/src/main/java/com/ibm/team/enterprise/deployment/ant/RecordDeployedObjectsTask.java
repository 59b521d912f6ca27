/*
 * Reads the deltaDeployed.xml manifest from a local package directory and records the deployment
 * as contributions on a build result. One summary contribution carries the filesystem type, the
 * package label, the build engine's host name, the package directory and a timestamp parsed from
 * the label. After it comes one deployed-object contribution for each resource in each created
 * container, then one for each resource in each updated container. The build engine and build
 * result are fetched from the repository by UUID, and all contributions are added in a single call
 * at the end. Any failure along the way surfaces as an Ant BuildException.
 */
package com.ibm.team.enterprise.deployment.ant;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.automation.ant.RepositoryTask;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * Ant task whose attributes are set through the setters below before execute runs. buildEngineUUID
 * and buildResultUUID are only needed once the manifest file exists; if it exists and either is
 * unset, execute fails.
 */
public class RecordDeployedObjectsTask extends RepositoryTask {

    /**
     * Directory expected to hold deltaDeployed.xml; its absolute path is also stored on the
     * summary contribution.
     */
    private File localPackageDir;
    /**
     * Used only as the label of the summary contribution.
     */
    private String filesystemType;
    private String buildEngineUUID;
    private String buildResultUUID;
    /**
     * Stored on the summary contribution exactly as given, and also parsed into a millisecond
     * timestamp by convert2Timestamp.
     */
    private String packageLabel;
    
    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    @Override
	public void execute() throws BuildException {
        // Every exception thrown below, including the BuildExceptions from the fetch helpers, is
        // wrapped again into a BuildException with the same message.
        try {
            File manifestFile = new File(localPackageDir, "deltaDeployed.xml");
            // When the manifest is absent the task does nothing and reports no error.
            if (manifestFile.exists()) {
	            Manifest manifest = ManifestReader.getInstance().getManifest(manifestFile);
	            HashSet<String> workitemHashSet = new HashSet<String>();
	            List<Container> createdContainers = manifest.getCreatedContainers();
	            List<Container> updatedContainers = manifest.getUpdatedContainers();
            
 	            // summary contribution describing the deployment
	            List<IBuildResultContribution> resultContributions = new ArrayList<IBuildResultContribution>();
	           	IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
	           	// The engine is fetched before any deployed-object contribution is built. A
	           	// missing or bad engine UUID therefore stops the task before anything is recorded.
	           	IBuildEngine engine = getBuildEngine();
	           	// obtain the machine name where this build has run
	           	String hostname = engine.getConfigurationElement("com.ibm.rational.brinonix.buildagent").
	           			getConfigurationProperty("com.ibm.rational.brinonix.buildagent.hostname").getValue();
	           	
	           	contribution.setLabel(filesystemType);
	           	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_LABEL, packageLabel);
	           	contribution.setExtendedContributionTypeId(AutomationResultContribution.DEPLOYMENT_OVERVIEW_EXTENDED_CONTRIBUTION_ID);	
	           	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_HOST_NAME,hostname);
	           	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR, localPackageDir.getAbsolutePath());
	            // A label that does not parse gives an empty string here instead of failing the
	            // task.
	            contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP, convert2Timestamp(packageLabel));
	            resultContributions.add(contribution);
	
	            // Created and updated containers go through the same steps, and only the
	            // change-type value differs. A change to one loop usually needs the same change in
	            // the other.
	            for (Container container : createdContainers) {
	            	Iterator<Resource> resources = container.getResourcesIterator();
	            	// Each resource gets a new contribution object, because every object stays in
	            	// the list until the single final call.
	            	while (resources.hasNext()) {
		               	// require a new result contribution for each deployed object
		            	 contribution = BuildItemFactory.createBuildResultContribution();
		            	// assign the extended content type to be a deployed object
		            	contribution.setExtendedContributionTypeId(AutomationResultContribution.DEPLOYED_OBJECT_EXTENDED_CONTRIBUTION_ID);
		            	Resource resource = resources.next();
		            	// Each deployed-object entry is labelled with the resource name and tied
		            	// to its container through the container property.
		            	contribution.setLabel(resource.getName());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER, container.getName());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED, resource.getLastModifiedTimestamp());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM, resource.getWorkItemId());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID, resource.getWorkitemUUID());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTTYPE, resource.getIbmiType());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTSUBTYPE, resource.getIbmiAttrribute());
		            	// This literal and "Updated" in the next loop are the only change-type
		            	// values ever written.
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE, "Created");
		            	if (resource.getWorkitemUUID() != null)
		            		workitemHashSet.add(resource.getWorkitemUUID());
		            	
		            	resultContributions.add(contribution);
	            	}
	            }
	            
	            // Updated resources are appended after all created ones, so the list runs summary
	            // first, then created, then updated.
	            for (Container container : updatedContainers) {
	            	Iterator<Resource> resources = container.getResourcesIterator();
	            	while (resources.hasNext()) {
		               	// require a new result contribution for each deployed object
		            	 contribution = BuildItemFactory.createBuildResultContribution();
		            	// assign the extended content type to be a deployed object
		            	contribution.setExtendedContributionTypeId(AutomationResultContribution.DEPLOYED_OBJECT_EXTENDED_CONTRIBUTION_ID);
		            	Resource resource = resources.next();
		            	contribution.setLabel(resource.getName());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER, container.getName());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED, resource.getLastModifiedTimestamp());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM, resource.getWorkItemId());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID, resource.getWorkitemUUID());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTTYPE, resource.getIbmiType());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTSUBTYPE, resource.getIbmiAttrribute());
		            	contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE, "Updated");
		            	if (resource.getWorkitemUUID() != null)
		            		workitemHashSet.add(resource.getWorkitemUUID());
		            	resultContributions.add(contribution);
	            	}
	            }
	            // add the result contributions to the build result
	            IBuildResult result = getBuildResult();
	            ITeamRepository repository = getTeamRepository();
	            // All contributions go to the repository in one call, in list order. Nothing is
	            // recorded unless every resource was processed without an exception.
	            ClientFactory.getTeamBuildClient(repository)
	            		.addBuildResultContributions(result, resultContributions.toArray(new IBuildResultContribution[resultContributions.size()]), null);
            }
        }catch(Exception e) {
            throw new BuildException(e.getMessage(),e);
        }
    }
    
    
    /**
     * Builds an item handle from buildEngineUUID and fetches the complete build engine; execute
     * reads the host-name configuration property from it.
     */
    private IBuildEngine getBuildEngine()
			throws BuildException {
		// This check comes first so that a missing attribute produces the localized message
		// instead of an error raised during UUID parsing.
		if (buildEngineUUID == null){
    		throw new BuildException(Messages.RecordDeployedObjectsTask_BUILD_ENGINE_UUID_NULL_ERROR);
    	}
		
    	try {
			IBuildEngineHandle engineHandle = (IBuildEngineHandle)IBuildEngine.ITEM_TYPE.createItemHandle(UUID.valueOf(buildEngineUUID), null);
			return (IBuildEngine) getTeamRepository().itemManager().fetchCompleteItem(engineHandle, 0, null);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		} catch (FileNotFoundException e) {
			throw new BuildException(e);
		} catch (IOException e) {
			throw new BuildException(e);
		}
	}


    /**
     * Same lookup as getBuildEngine but keyed by buildResultUUID. It yields the build result that
     * receives all the contributions.
     */
    private IBuildResult getBuildResult() throws BuildException {
    	// As in getBuildEngine, a missing UUID is reported with its own localized message.
    	if (buildResultUUID == null){
    		throw new BuildException(Messages.RecordDeployedObjectsTask_BUILD_RESULT_UUID_NULL_ERROR);
    	}
    	try {
			IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
			return (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 0, null);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		} catch (IllegalArgumentException e) {
			throw new BuildException(e);
		} catch (FileNotFoundException e) {
			throw new BuildException(e);
		} catch (IOException e) {
			throw new BuildException(e);
		}
    }


	/**
     * Parse a build label into a long timestamp
     */
    private String convert2Timestamp(String label) {
    	// Parses from the start of the label with the pattern yyyyMMdd-HHmmssSSSS in the default
    	// time zone. It returns epoch milliseconds as a decimal string.
    	try {
	    	// A new formatter is built on each call, so no mutable formatter state is shared
	    	// between calls.
	    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmssSSSS"); //$NON-NLS-1$

	    	return format.parse(label).getTime() + ""; //$NON-NLS-1$
		} catch (Exception e) {
			// A label that does not begin with the expected shape, or a null label, throws; the
			// empty string is then stored unchanged as the timestamp property.
			return ""; //$NON-NLS-1$
		}
    }

    /**
     * Set the local package directory for the deployed package.
     * @param packageDir The packages that are deployed.
     */
    public void setLocalPackageDir(File packageDir) {
        this.localPackageDir = packageDir;
    }
    
    /**
     * Set the filesystem type for the deployed package.
     * @param filesystemType The filesystem type of the deployed package.
     */
    public void setFilesystemType(String filesystemType) {
        this.filesystemType = filesystemType;
    }

	/**
	 * @param buildEngineUUID the buildEngineUUID to set
	 */
	public void setBuildEngineUUID(String buildEngineUUID) {
		this.buildEngineUUID = buildEngineUUID;
	}

	/**
	 * @param buildResultUUID the buildResultUUID to set
	 */
	public void setBuildResultUUID(String buildResultUUID) {
		this.buildResultUUID = buildResultUUID;
	}

	/**
	 * @param packageLabel the packageLabel to set
	 */
	public void setPackageLabel(String packageLabel) {
		this.packageLabel = packageLabel;
	}

}
