/*
 * Ant task that records the output of a packaging run on a team build result. execute first builds
 * one overview contribution for the package: its label, the agent host name taken from the build
 * engine's configuration, the directory, and a timestamp derived from the label. It then reads
 * packageManifest.xml from the package directory and adds one contribution per resource of every
 * container. All contributions are attached to the build result in a single repository call, and
 * only when the manifest file exists. The engine and the result are fetched by the UUIDs given
 * through the Ant attribute setters, so those must be set before execute runs.
 */
package com.ibm.team.enterprise.packaging.ant;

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
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class RecordPackagedObjectsTask extends RepositoryTask{
    
    /**
     * Used as the label of the package overview contribution.
     */
    private String filesystemType;
    /**
     * UUID string of the build engine whose configuration supplies the agent host name; execute
     * fails with a BuildException while it is null.
     */
    private String buildEngineUUID;
    /**
     * UUID string of the build result that receives the contributions; it is checked only when a
     * manifest is found.
     */
    private String buildResultUUID;
    /**
     * Recorded as the package label property, and parsed by convert2Timestamp to produce the
     * timestamp property.
     */
    private String packageLabel;
    /**
     * Directory expected to hold packageManifest.xml; it is also recorded on the overview
     * contribution.
     */
    private String packageDir;
    
    
    /**
     * Executor method to store objects of the generated package(s) with this team build.
     */
    public void execute() throws BuildException
    {
         // create a set that stores all unique work item UUIDs
        HashSet<String> workItemUUIDs = new HashSet();
        // Holds the overview contribution first and then one entry per packaged resource, so that
        // all of them go to the repository in one call.
        List<IBuildResultContribution> contributions = new ArrayList<IBuildResultContribution>();

        IBuildResultContribution resultContribution = BuildItemFactory.createBuildResultContribution();
        // The engine is fetched before anything else, so a missing engine UUID or a failed fetch
        // stops the task before the manifest is read.
        IBuildEngine buildEngine = getBuildEngine();
        
        String buildAgentHostname;
        // The host name comes from the build agent configuration element of the engine and is
        // stored on the overview contribution.
        buildAgentHostname = buildEngine.getConfigurationElement("com.ibm.rational.brinonix.buildagent").getConfigurationProperty("com.ibm.rational.brinonix.buildagent.hostname").getValue();
                
        resultContribution.setLabel(filesystemType);
        resultContribution.setExtendedContributionTypeId(AutomationResultContribution.PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID);
        resultContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_LABEL, packageLabel);  
        resultContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_DESCRIPTION, "");   
        resultContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_HOST_NAME, buildAgentHostname);
        resultContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR, packageDir);  
        // This is an empty string when the label does not parse with the expected pattern.
        resultContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP, convert2Timestamp(packageLabel));   
        contributions.add(resultContribution);
        
        
        // With a null packageDir, java.io.File resolves the name against the working directory
        // alone.
        File manifestFile = new File(packageDir, "packageManifest.xml");
        // Without a manifest the method ends here and attaches no contribution at all, including
        // the overview.
        if (manifestFile.exists()) {
            
            Manifest packageManifest = getManifest(manifestFile);
            List<Container> packagedContainers = packageManifest.getContainers();
            for (Container packagedContainer : packagedContainers)
            {
                // Each resource becomes its own packaged-object contribution, tagged with the name
                // and type of its container.
                Iterator<Resource> resourceIterator = packagedContainer.getResourcesIterator();
                while (resourceIterator.hasNext()) {
                    
                    // create result contribution
                    IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
                    contribution.setExtendedContributionTypeId(AutomationResultContribution.PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID);
                    
                    Resource resource = resourceIterator.next();
                    contribution.setLabel(resource.getName());
                    contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER, packagedContainer.getName());
                    contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED, resource.getLastModifiedTimestamp());
                    contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM, resource.getWorkItemId());
                    contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID, resource.getWorkitemUUID());
                    contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTTYPE, resource.getIbmiType());
                    contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTSUBTYPE, resource.getIbmiAttrribute());
                    contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_RESOURCE_TYPE, resource.getType());
                    contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER_TYPE, packagedContainer.getType());
                    
                    if (resource.getWorkitemUUID() != null) {
                        workItemUUIDs.add(resource.getWorkitemUUID());
                    }
                    contributions.add(contribution);
                }
            }
            // The build result is fetched only inside this call, so buildResultUUID is checked
            // only when a manifest exists.
            addBuildResultContributions(contributions);
        } 
    }
    
    /**
     * Reads the package manifest and returns a corresponding data structure of Java objects
     * 
     * @param manifestFile
     *            the location of the package manifest as a <code>File</code> object.
     * @return the data structure
     * @throws BuildException
     */
    private Manifest getManifest(File manifestFile) throws BuildException {
        // Any failure from the manifest reader, checked or unchecked, is rethrown as a
        // BuildException so that Ant reports it as a task failure.
        Manifest packageManifest;
        try
        {
             packageManifest = ManifestReader.getInstance().getManifest(manifestFile);
        } 
        catch (Exception e)
        {
            throw new BuildException(e);
        }
        return packageManifest;
    }
    
    
    
    /**
     * Attach a list of result contributions to the build result
     * @param contributions
     * @throws BuildException
     */
    private void addBuildResultContributions(List<IBuildResultContribution> contributions) throws BuildException
    {
        try 
        {
            // Throws a BuildException itself if buildResultUUID is unset, before the team build
            // client is looked up.
            IBuildResult buildResult = getBuildResult();
            // get service interface for team build
            ClientFactory.getTeamBuildClient(getTeamRepository()) 
            // add contribution to build result
                .addBuildResultContributions(buildResult, 
                        // pass array of contributions to API call
                        contributions.toArray(new IBuildResultContribution[contributions.size()]), null);
        }
        catch (TeamRepositoryException e)
        {
            // Every listed failure from the repository call is wrapped as the cause of a
            // BuildException and is not handled further.
            throw new BuildException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw new BuildException(e);
        }
        catch (FileNotFoundException e)
        {
            throw new BuildException(e);
        }
        catch (IOException e)
        {
            throw new BuildException(e);
        }
    }
    
    
    /**
     * Return corresponding build engine instance for a defined UUID
     * @return the build engine
     * @throws BuildException
     */
    private IBuildEngine getBuildEngine() throws BuildException
    {
        // The check runs before any repository call, so a missing attribute yields the localized
        // message from Messages.
        if (buildEngineUUID == null){
            throw new BuildException(Messages.RecordPackagedObjectsTask_BUILD_ENGINE_UUID_IS_NULL_ERROR_MSG);
        }
        try 
        {
            // The handle carries only the UUID and no item state; fetchCompleteItem, called with 0
            // and a null progress monitor, then loads the full engine item.
            IBuildEngineHandle buildEngineHandle = ((IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItemHandle(UUID.valueOf(buildEngineUUID), null)); 
            return (IBuildEngine) getTeamRepository().itemManager().fetchCompleteItem(buildEngineHandle, 0, null);
        }
        catch (TeamRepositoryException e)
        {
            throw new BuildException(e);
        }
        catch (FileNotFoundException e)
        {
            throw new BuildException(e);
        }
        catch (IOException e)
        {
            throw new BuildException(e);
        }
    }
    
    
    /**
     * Return corresponding build result instance for a defined UUID
     * @return the build result
     * @throws BuildException
     */
    private IBuildResult getBuildResult() throws BuildException
    {
        // Same guard as for the engine, with the message for the build result.
        if (buildResultUUID == null){
            throw new BuildException(Messages.RecordPackagedObjectsTask_BUILD_RESULT_UUID_IS_NULL_ERROR_MSG);
        }
        try 
        {
            // Built the same way as the engine handle: a handle with only the UUID, then a full
            // fetch of the result item.
            IBuildResultHandle buildResultHandle = ((IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null)); 
            return (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 0, null);
        }
        catch (TeamRepositoryException e)
        {
            throw new BuildException(e);
        }
        catch (FileNotFoundException e)
        {
            throw new BuildException(e);
        }
        catch (IOException e)
        {
            throw new BuildException(e);
        }
    }
 
    /**
     * Setter method for the <code>Ant</code> <code>BuildEngineUUID</code> attribute
     * @param buildEngineUUID
     */
    public void setBuildEngineUUID(String buildEngineUUID)
    {
        this.buildEngineUUID = buildEngineUUID;
    }
    
    
    /**
     * Setter method for the <code>Ant</code> <code>buildResultUUID</code> attribute
     * @param buildResultUUID
     */
    public void setBuildResultUUID(String buildResultUUID)
    {
        this.buildResultUUID = buildResultUUID;
    }
    
    
    
    /**
     * Setter method for the <code>Ant</code> <code>packageLabel</code> attribute
     * @param packageLabel
     */
    public void setPackageLabel(String packageLabel)
    {
        this.packageLabel = packageLabel;
    }
    
    
    /**
     * Setter method for the <code>Ant</code> <code>packageDir</code> attribute
     * @param packageDir
     */
    public void setPackageDir(String packageDir)
    {
        this.packageDir = packageDir;
    }
    
    
    /**
     * Setter method for the <code>Ant</code> <code>Filesystem</code> attribute.
     * The value is used in the contribution label.
     * @param filesystemType
     */
    public void setFilesystemType(String filesystemType){
        this.filesystemType = filesystemType;
    }
    
    /**
     * Turns a package label into epoch milliseconds written as a decimal string, or an empty
     * string when the label cannot be parsed.
     */
    private String convert2Timestamp(String packageLabel){
        // package label is expected in the form yyyyMMdd-HHmmssSSSS
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmssSSSS");
        try {
            Date date = sdf.parse(packageLabel);
            // The label is read in the JVM default time zone, so the same label maps to different
            // millisecond values on hosts set to different zones.
            return new StringBuilder().append(date.getTime()).toString();
        }
        catch (Exception e1) {
            // Any parse failure is swallowed here, so the overview contribution still gets a value
            // for the timestamp property.
            return "";
        } 
    }
}
