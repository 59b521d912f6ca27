/*
 * Prepares and records package deployments on a build agent in two phases that share state through
 * a static map. generateCmds runs first for a build result: it picks the package result to deploy,
 * either from an explicit label or, for scheduled builds, by querying the package index for the
 * newest package that this deployment definition and engine have not yet deployed. It then stores
 * that choice under the build result UUID and emits command blocks that create the local package
 * root and transfer the restore mapping file. buildCompleted runs later for the same result. It
 * takes the stored values back through getBuildProperties(IBuildRequest), updates and saves the
 * deployment RDF record, appends a summary to a work item and runs deployment follow-ups.
 */
package com.ibm.team.enterprise.internal.deployment.service.build;

import com.ibm.rational.brinonix.buildagent.service.AbstractBuildAgentParticipant;
import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.automation.common.helper.RestoreMappingParser;
import com.ibm.team.enterprise.automation.common.jfs.IJFSResource;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.deployment.common.IDeploymentService;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployInfo;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployment;
import com.ibm.team.enterprise.deployment.common.jfs.IDeploymentJFSService;
import com.ibm.team.enterprise.deployment.common.jfs.ILoadInfo;
import com.ibm.team.enterprise.internal.deployment.common.jfs.DeployInfo;
import com.ibm.team.enterprise.internal.deployment.common.jfs.Deployment;
import com.ibm.team.enterprise.internal.deployment.common.jfs.DeploymentJFSParser;
import com.ibm.team.enterprise.internal.deployment.common.jfs.LoadInfo;
import com.ibm.team.enterprise.internal.packaging.common.jfs.PackageJFSParser;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import org.eclipse.osgi.util.NLS;

/**
 * Build agent participant that prepares and records package deployments
 * using the <b>non-sequential</b> build engine.
 * 
 */
public class NonseqDeploymentBuildAgentParticipant
    extends AbstractBuildAgentParticipant
{

	/**
	 * Serves as both the path separator in joined directory strings and the working directory of
	 * every command block built here.
	 */
	public static final String FILE_SEPARATOR_ZOS = "/";
	
	//Constants for resolving property names
	private static final String VARIABLE_START = "${";
    /**
     * VARIABLE_START and VARIABLE_END wrap a property name, so a reference looks like ${name} and
     * is resolved by the two substitute methods.
     */
    private static final String VARIABLE_END = "}";
    /**
     * One map is shared by every instance of this participant in the JVM. generateCmds puts the
     * package result UUID, remote package dir and action under the build result UUID, and
     * getBuildProperties(IBuildRequest) reads and removes that entry during buildCompleted. The
     * concurrent map lets separate builds add and remove their own keys at the same time.
     */
    private static final ConcurrentHashMap<String, HashMap<String, String>> resultUUIDToPackageUUID = new ConcurrentHashMap<String, HashMap<String, String>>();

    /**
     * Picks the package result through one of three paths. With no package label, a scheduled
     * build queries for a package. With a label on a scheduled build, it looks up that label's
     * result UUID. With a label on any other build, it keeps the packageResultUUID property it was
     * given. Whatever was chosen, together with the remote package dir and the action, is then
     * stashed for buildCompleted before command blocks and directory properties are produced.
     */
    public List<BuildAgentCmdBlock> generateCmds()
        throws Exception
    {	
    	// Runs before any property is changed, so a rejected template leaves the build properties
    	// untouched.
    	checkForDeprecatedTemplate();
    	List<BuildAgentCmdBlock> cmdBlocks = new ArrayList<BuildAgentCmdBlock>();
        Map<String, String> buildProperties = this.getBuildProperties();      
        String scheduleProperty = buildProperties.get("scheduledBuild");
        // With no package label only a scheduled build can pick a package on its own; a request
        // without the scheduledBuild property is rejected.
        if (buildProperties.get("team.deploy.common.packageLabel") ==  null)
        {
        	if (scheduleProperty == null)
        	{
	        	throw new TeamRepositoryException(Messages.NonseqDeploymentBuildAgentParticipant_40_CLIENT_REQUIRED_MESSAGE);
        	}
        	     	
        	// The schedule's action replaces team.deploy.common.action both in the local property
        	// map and on the definition instance, so later reads from either source see the same
        	// value.
        	if (buildProperties.get("com.ibm.team.enterprise.deployment.schedule.action") != null) {
        		String action = buildProperties.get("com.ibm.team.enterprise.deployment.schedule.action");
        		buildProperties.put("team.deploy.common.action", action);
        		IBuildProperty actionProp = this.getBuildRequest().getBuildDefinitionInstance().getProperty("team.deploy.common.action");
        		actionProp.setValue(action);
        	}
        	String packageDefinitionUUID = buildProperties.get("team.deploy.common.packagedefinitionUUID");
        	
        	List<SelectResult> selectResults = null;

        	// If the list is null, then we expect the deployer to figure out what package to deploy - ie the most recent
        	if (buildProperties.get("com.ibm.team.enterprise.deployment.schedule.packages") == null)
        	{
            	// A null label leaves the label unconstrained, so the query's descending label
            	// order and LIMIT 1 yield the single package of this definition with the highest
            	// label.
            	selectResults = this.getResultsQueryingForPackage(null, packageDefinitionUUID);
                // An empty result means the package definition has no package that is not marked
                // for deletion.
                if (selectResults.size() == 0)
                {
                	throw new TeamRepositoryException(Messages.NonseqDeploymentBuildAgentParticipant_NO_PACKAGE_FOUND_TO_DEPLOY_DURING_SCHEDULING);
                }
                String label = null;
                String packageResultUUID = null;
                // Takes label and packageResultUUID from the bindings; with LIMIT 1 there is at
                // most one row, so the values come from that row.
                for (SelectResult result : selectResults)
                {
                	for (Binding binding : result.getBindings())
                	{
                		String bindingName = binding.getName();
                		if (bindingName.equals("label"))
                		{
                			label = binding.getValue();
                		}
                		else if (bindingName.equals("packageResultUUID"))
                		{
                			packageResultUUID = binding.getValue();
                		}
                	}
                }
                
                // The deployment definition is the definition of the current build result, read
                // through its record with the required properties.
                IBuildResultRecord buildResultRecord = getService(ITeamBuildService.class).getBuildResultRecord(getBuildRequest().getBuildResult(), IBuildResult.PROPERTIES_REQUIRED);
                String deploymentDefinitionUUID = buildResultRecord.getBuildDefinition().getItemId().getUuidValue();
                IDeploymentJFSService deploymentJFSService = (IDeploymentJFSService) getService(IDeploymentJFSService.class);
                // The deployment record is keyed by the triple of package definition, deployment
                // definition and this build engine, so each agent keeps its own deploy history.
                String deploymentRDF = deploymentJFSService.getDeployment(packageDefinitionUUID, deploymentDefinitionUUID, this.getBuildEngine().getItemId().getUuidValue());

                // if null then no deployment rdf exists for this deployment which means we can just deploy the package.
                if (deploymentRDF != null && !"".equals(deploymentRDF)) {
                	DeploymentJFSParser deploymentJFSParser = new DeploymentJFSParser();
                	IDeployment deployment = (IDeployment) deploymentJFSParser.toJFSResource(deploymentRDF);
                	List<IDeployInfo> deployInfos = deployment.getDeployInfos();
                	// UUID.valueOf runs on the queried value, so the comparison below uses the
                	// same UUID type that the deploy infos return.
                	UUID packageRUUID = UUID.valueOf(packageResultUUID);
                	// If the newest package already appears in a deploy info for this engine, the
                	// scheduled run fails instead of deploying it again.
                	for (IDeployInfo infoD : deployInfos) {
                		if (packageRUUID.equals(infoD.getPackageResultUUID())) {
                			throw new TeamRepositoryException(Messages.NonseqDeploymentBuildAgentParticipant_LATEST_PACKAGE_ALREADY_BEEN_DEPLOYED);             		       			
                		}
                	}
                }
                
    			// Set the properties for the deployment
    			setPropertiesRequiredByScheduledDeployment(buildProperties, label, packageResultUUID);	
        	}
        	else
        	{
                // Need to break out the potentialPackageDeploys from the string
                String potentialPackageDeploys = buildProperties.get("com.ibm.team.enterprise.deployment.schedule.packages");
                // The list is comma separated and each token is trimmed. For "pkgA, pkgB" the
                // labels "pkgA" and "pkgB" are tried in that order, and the first one that exists
                // and is not yet deployed wins.
                StringTokenizer st = new StringTokenizer(potentialPackageDeploys, ",");
                boolean foundPackageToDeploy = false;
                // Find out the actual package
                while (st.hasMoreElements())
                {
                	String packageLabel = ((String) st.nextToken()).trim();
                    selectResults  = this.getResultsQueryingForPackage(packageLabel, packageDefinitionUUID);
                    // A label with no package (unknown, or marked for deletion) is skipped, not
                    // treated as an error.
                    if (selectResults.size() == 0)
                    {
                    	continue;
                    }
                    String label = null;
                    String packageResultUUID = null;
                    for (SelectResult result : selectResults)
                    {
                    	for (Binding binding : result.getBindings())
                    	{
                    		String bindingName = binding.getName();
                    		if (bindingName.equals("label"))
                    		{
                    			label = binding.getValue();
                    		}
                    		else if (bindingName.equals("packageResultUUID"))
                    		{
                    			packageResultUUID = binding.getValue();
                    		}
                    	}
                    }

                    // Built per label with the same lookups as the unscheduled-list branch above,
                    // because each candidate is checked against the same deployment record.
                    IBuildResultRecord buildResultRecord = getService(ITeamBuildService.class).getBuildResultRecord(getBuildRequest().getBuildResult(), IBuildResult.PROPERTIES_REQUIRED);
                    String deploymentDefinitionUUID = buildResultRecord.getBuildDefinition().getItemId().getUuidValue();
                    IDeploymentJFSService deploymentJFSService = (IDeploymentJFSService) getService(IDeploymentJFSService.class);
                    String deploymentRDF = deploymentJFSService.getDeployment(packageDefinitionUUID, deploymentDefinitionUUID, this.getBuildEngine().getItemId().getUuidValue());
                    // Parsed outside the RDF check, so a label whose row has no packageResultUUID
                    // binding fails here even when no deployment record exists.
                    UUID packageRUUID = UUID.valueOf(packageResultUUID);
                    
                    // This is how we determine if the package as already been deployed to this deployment defn and agent
                    if (deploymentRDF != null && !"".equals(deploymentRDF)) {
                    	DeploymentJFSParser deploymentJFSParser = new DeploymentJFSParser();
                    	IDeployment deployment = (IDeployment) deploymentJFSParser.toJFSResource(deploymentRDF);
                    	List<IDeployInfo> deployInfos = deployment.getDeployInfos();
                    	boolean packageFound = false;
                    	for (IDeployInfo infoD : deployInfos) {
                    		if (packageRUUID.equals(infoD.getPackageResultUUID())) {
                    			packageFound = true;
                    			break;
                    		}             		       			
                    	}
                    	// A package already recorded for this engine is passed over and the next
                    	// label is tried.
                    	if (packageFound) {
                    		continue;
                    	}
                    }
                    
        			// Set the properties for the deployment
        			setPropertiesRequiredByScheduledDeployment(buildProperties, label, packageResultUUID);	
        			// Marks success and leaves the loop, so at most one package from the list is
        			// deployed per run.
        			foundPackageToDeploy = true;
                    break;
                }
                // Reached when every label was either missing or already deployed.
                if (!foundPackageToDeploy) {
                	throw new TeamRepositoryException(
                			Messages.NonseqDeploymentBuildAgentParticipant_ALL_SCHEDULED_PACKAGES_HAVE_BEEN_DEPLOYED);
                }
        	}
        	
        }
        else
        {
            // this is a deployment of a given package
            // If we are a scheduled build, look up the package result UUID for the given label.
            if (scheduleProperty != null)
            {
            	// A scheduled build with an explicit label only knows the label, so the result
            	// UUID must be found by querying.
            	String packageLabel = buildProperties.get("team.deploy.common.packageLabel");
            	String packageResultUUID = null;
            	String packageDefinitionUUID = buildProperties.get("team.deploy.common.packagedefinitionUUID");
            	List<SelectResult> selectResults = this.getResultsQueryingForPackage(packageLabel, packageDefinitionUUID);
            	if (selectResults.size() == 0)
            	{
            		// The label was given but no package of this definition carries it.
            		throw new Exception(Messages.NonseqDeploymentBuildAgentParticipant_SCHEDULE_PACKAGE_NOT_FOUND);
            	}
                // As above, the query returns at most one row, so the last packageResultUUID
                // binding seen is that row's.
                for (SelectResult result : selectResults)
                {
                	for (Binding binding : result.getBindings())
                	{
          				String bindingName = binding.getName();
          				if (bindingName.equals("packageResultUUID"))
          				{
          					packageResultUUID = binding.getValue();
          				}
                	}
                }
            	// Update the build properties so that they get saved on this engine
                setPropertiesRequiredByScheduledDeployment(buildProperties, packageLabel, packageResultUUID);
            }
        }
		// Stashes the values that buildCompleted needs, because they were chosen at run time and
		// may not be among the request's saved properties.
		HashMap<String, String> savedProps = new HashMap<String, String>();
		String packageResultUUID = buildProperties.get("team.deploy.common.packageResultUUID");
		savedProps.put("team.deploy.common.packageResultUUID", packageResultUUID);	
		savedProps.put("team.deploy.common.remotePackage.dir", buildProperties.get("team.deploy.common.remotePackage.dir"));
		savedProps.put("team.deploy.common.action", buildProperties.get("team.deploy.common.action"));
		// Keyed by the build result UUID; getBuildProperties(IBuildRequest) looks up the same key
		// and deletes the entry after reading it.
		resultUUIDToPackageUUID.put(getBuildRequest().getBuildResult().getItemId().getUuidValue(), savedProps);
		
		// The version is compared as a plain string, so for example "4.0.1" sorts before "5.0.2"
		// and takes the branch below.
		String runtimeVersionProp = buildProperties.get("team.deploy.common.runtime.version");
		// If the runtime version is undefined or older than 5.0.2 then check if we need to change it to 5.0.2 for compatibility of deletions
		if (runtimeVersionProp == null || (runtimeVersionProp != null && runtimeVersionProp.compareTo("5.0.2") < 0))
		{
			// Without a package result UUID there is nothing to inspect, so the version stays as
			// it is.
			if (packageResultUUID != null && !packageResultUUID.isEmpty()) {
				  try
				  {
					  // Set the runtime version to 5.0.2 if the package contains deletions
					  UUID packageRUUID = UUID.valueOf(packageResultUUID);
					  // Checks the package build's packaged-object contributions for any change
					  // type of Deleted.
					  if (packageContainsDeletions(packageRUUID))
					  {
						  buildProperties.put("team.deploy.common.runtime.version", "5.0.2");
					  }
				  }
				  catch (Exception e)
				  {
					  // Any failure while checking is only printed, and the runtime version keeps
					  // its previous value.
					  e.printStackTrace();
				  }	
			}
		}

        // create local copy dir
        String localPackageRootDir = buildProperties.get("team.deploy.common.localPackageRoot.dir");
        // The shell block creates the local package root only when it is missing, running from the
        // root directory.
        BuildAgentCmdBlock cmdCreateDirectory = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);            
        // The escaped value goes inside single quotes, so a path such as /u/my'dir becomes
        // '/u/my'\''dir' and stays one shell word.
        String quotedLocalPackageRootDir = escapeSingleQuoted(localPackageRootDir);
        cmdCreateDirectory.addCmdLine("if [ ! -d '" + quotedLocalPackageRootDir + "' ]; then ");
        cmdCreateDirectory.addCmdLine("  mkdir -p '" + quotedLocalPackageRootDir + "'");
        cmdCreateDirectory.addCmdLine("fi");            
        cmdCreateDirectory.setWorkingDir(FILE_SEPARATOR_ZOS);            
        cmdBlocks.add(cmdCreateDirectory);

        // take the z/OS script from the package definition if none is set
        if (buildProperties.get("team.deploy.zos.script") == null){      	
		    // When the deployment sets no z/OS script, the script is read from the package
		    // definition named by packagedefinitionUUID.
		    String packageDefinitionUUID = buildProperties.get("team.deploy.common.packagedefinitionUUID");
		    IBuildDefinitionHandle packageDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(packageDefinitionUUID), null);
		    IBuildDefinition packageDefinition = (IBuildDefinition) getService(IRepositoryItemService.class).fetchItem(packageDefinitionHandle, IBuildDefinition.PROPERTIES_COMPLETE);
		    String zosScript = packageDefinition.getProperty("team.package.zos.script").getValue();
		    // Replaces one ${name} reference using the current build properties before the value
		    // is stored.
		    zosScript = substitutePropertyVariables(zosScript);
		    this.getBuildProperties().put("team.deploy.zos.script", zosScript);
        }
        
        String action = buildProperties.get("team.deploy.common.action");
		// The restore mapping file is produced only for deploy actions, that is an empty action or
		// deployMain, and only when the mapping list is not blank.
		String restoreMappingList = buildProperties.get("team.deploy.common.restoreMappingList");
		if (restoreMappingList != null && restoreMappingList.trim().length() > 0 && action != null && (action.equals("") || action.equals("deployMain"))){
			// Wraps mapping generation in a build activity so it shows up in the build result; the
			// activity is completed after the transfer block is queued.
			String buildActivityId = startActivity(Messages.GENERATING_RESTORE_MAPPING_FILE_ACTIVITY);
			
			RestoreMappingParser parser;
			
			// pick whether to deploy to a dataset or a library based on the build template id
			String template = buildProperties.get("com.ibm.team.build.internal.template.id");
			// The template id decides the mapping type: any id containing "ibmi" maps to IBMi
			// libraries, every other id maps to partitioned data sets.
			if (template != null && template.contains("ibmi")){
				parser = new RestoreMappingParser(restoreMappingList, RestoreMappingParser.MapType.IBMiLibrary); 
			}else{
				parser = new RestoreMappingParser(restoreMappingList, RestoreMappingParser.MapType.PDS); 
			}
			// write the restore mapping to a temporary XML file
			File file = File.createTempFile("restoreMapping", ".xml");
			// Writes the mapping as XML to a local temporary file whose generated name is reused
			// as the remote file name.
			parser.save(file);
			
			// destination of the XML file in the local package root dir
			String restoreMappingPath = localPackageRootDir + FILE_SEPARATOR_ZOS + file.getName();
						
			// copy from workspace to zos
			BuildAgentCmdBlock cmdCreateMappingFile = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
			// A FILE block copies the local temp file to the agent at restoreMappingPath inside
			// the local package root.
			cmdCreateMappingFile.setWorkingDir(FILE_SEPARATOR_ZOS);
			cmdCreateMappingFile.setFilePath(file.getAbsolutePath());
			cmdCreateMappingFile.setNeedDeleteFile(true);
			cmdCreateMappingFile.setDestinationPath(restoreMappingPath);
			cmdCreateMappingFile.setActivity(Messages.TRANSFERING_RESTORE_MAPPING_FILE_ACTIVITY);
			cmdBlocks.add(cmdCreateMappingFile);
			
			// set property to point to the restoreMappingList file in the package dir
			getBuildProperties().put("team.deploy.common.restoreMappingPath", restoreMappingPath);
			// Called only after the mapping file block is queued and the restoreMappingPath
			// property is set, so the activity covers the whole step.
			completeActivity(buildActivityId);
		}
        
        String remotePackageRootDir = buildProperties.get("team.deploy.common.remotePackageRoot.dir");
        String remotePackageLocation = buildProperties.get("team.deploy.common.remotePackage.dir");
        
        
        // Maps the remote package location into the local root. For local root "/u/deploy", remote
        // root "/u/pkg" and location "/u/pkg/def/123" the result is "/u/deploy/def/123".
        String deployLocalDirPath = getLocalPackageDir(localPackageRootDir, remotePackageRootDir, remotePackageLocation);
        // For deployMain, a directory recorded by an earlier loadMain of the same package on this
        // engine replaces the computed path.
        if (action.equals("deployMain")) {
        	// A null result handle makes getLoadDirectory use the current request's build result.
        	String tempLoadDir = getLoadDirectory(buildProperties.get("team.deploy.common.packagedefinitionUUID"), buildProperties.get("team.deploy.common.packageResultUUID"), this.getBuildEngine().getItemId().getUuidValue(), null);
        	if (tempLoadDir != null && tempLoadDir.length() > 0) {
        		deployLocalDirPath = tempLoadDir;
        	}
        }  
        // localPackage.dir and deployPackage.dir always get the same value here.
        getBuildProperties().put("team.deploy.common.localPackage.dir", deployLocalDirPath);
        getBuildProperties().put("team.deploy.common.deployPackage.dir", deployLocalDirPath);
        if (action.equals("") || action.equals("deployMain")) {       	
        	// Deploy actions keep their rollback archive in a rollbackArchive folder under the
        	// package definition's folder in the local root.
        	getBuildProperties().put("team.deploy.common.rollback.dir", localPackageRootDir  + "/" + buildProperties.get("team.deploy.common.packagedefinitionUUID") + "/" + "rollbackArchive" + "/");
        }
        else
        {
        	// rollbackMain reuses the rollback location saved in the deployment record by an
        	// earlier deploy's buildCompleted.
        	if (action.equals("rollbackMain"))
        	{
	        	IBuildResult buildResult = (IBuildResult) getService(IRepositoryItemService.class).fetchItem(this.getBuildRequest().getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
	    		UUID deploymentDefinitionUUID = buildResult.getBuildDefinition().getItemId();
	    		UUID buildAgentUUID = this.getBuildEngine().getItemId();
	    		IDeploymentJFSService deploymentJFSService = (IDeploymentJFSService) getService(IDeploymentJFSService.class);
	    		String rdfXml = deploymentJFSService.getDeployment(buildProperties.get("team.deploy.common.packagedefinitionUUID"), deploymentDefinitionUUID.getUuidValue(), buildAgentUUID.getUuidValue());
	    		IDeployment deployment = null;
	    		if(rdfXml != null && !rdfXml.equals(""))
	    		{
	    			DeploymentJFSParser deploymentJFSParser = new DeploymentJFSParser();
	    			deployment = (IDeployment) deploymentJFSParser.toJFSResource(rdfXml);
	    		}
	    		getBuildProperties().put("team.deploy.common.rollback.dir", deployment.getRollbackLocation());
        	}
        }
        // Holds the directory-creation block and, for deploy actions with a mapping list, the
        // mapping file transfer block.
        return cmdBlocks;
    }
    

	/**
	 * Follows the package definition to its source build definition, using the z/OS build
	 * definition property and falling back to the common one, and rejects the run when that
	 * definition is an old dependency build. Lookup failures are treated as not deprecated.
	 */
	private void checkForDeprecatedTemplate() throws TeamBuildException {
		  boolean foundDeprecated = false;
		  try {
			  	IBuildRequest buildRequest = this.getBuildRequest();
				IBuildDefinitionInstance buildDef = buildRequest.getBuildDefinitionInstance();
				IBuildProperty packageDefinitionUUID = buildDef.getProperty("team.deploy.common.packagedefinitionUUID");
				if (packageDefinitionUUID != null && packageDefinitionUUID.getValue() != null && !packageDefinitionUUID.getValue().isEmpty()) {
					IBuildDefinitionHandle packageDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(packageDefinitionUUID.getValue()), null);
					// Only the properties of the package definition are needed, so only they are
					// fetched.
					IBuildDefinition packageDefinition = (IBuildDefinition) getService(IRepositoryItemService.class).fetchItem(packageDefinitionHandle, new String[]{IBuildDefinition.PROPERTY_PROPERTIES});
					    if (packageDefinition != null) {
					    	IBuildProperty buildUUID = packageDefinition.getProperty("team.package.zos.buildDefinition.uuid");
					    	if (buildUUID == null) {
					    		buildUUID = packageDefinition.getProperty("team.package.common.buildDefinition.uuid");
					    	}
					    	if (buildUUID != null && buildUUID.getValue() != null && !buildUUID.getValue().isEmpty()) {
								IBuildDefinitionHandle sourceBuildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildUUID.getValue()), null);
								// Only the configuration elements are fetched, which is what the
								// old dependency build test reads.
								IBuildDefinition sourceBuildDefinition = (IBuildDefinition) getService(IRepositoryItemService.class).fetchItem(sourceBuildDefinitionHandle, new String[]{IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS});
					    		foundDeprecated = (sourceBuildDefinition != null && IBuildUtility.isOldDependencyBuild(sourceBuildDefinition));
					    	}
					    }
				}
		  }catch (TeamRepositoryException tre) {
			  //if the definitions cannot be looked up, the template is not treated as deprecated
		  }
		  
		  // Thrown outside the try block so that this TeamBuildException is not swallowed by the
		  // catch above.
		  if (foundDeprecated) {
				throw new TeamBuildException(com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
		  }
		  return;
	}

	/**
	 * Records the chosen package in three places: the local property map, the definition
	 * instance's property list and the request's definition property map. It then reads the
	 * package's RDF to set the remote package dir from its location.
	 */
	private void setPropertiesRequiredByScheduledDeployment(Map<String, String> buildProperties, String label, String packageResultUUID) throws TeamRepositoryException
    {
        // Update the build properties so that they get saved on this engine
        buildProperties.put("team.deploy.common.packageLabel", label);
        buildProperties.put("team.deploy.common.packageResultUUID", packageResultUUID);
        
        // Add the buildProperty
        List blah = this.getBuildRequest().getBuildDefinitionInstance().getProperties();
        IBuildProperty prop = BuildItemFactory.createBuildProperty("team.deploy.common.packageResultUUID", packageResultUUID);
        blah.add(prop);
        Map<String, String> blah2 = this.getBuildRequest().getBuildDefinitionProperties();
        blah2.put("team.deploy.common.packageResultUUID", packageResultUUID);
        
        String packageDefinitionUUIDValue = (String) this.getBuildProperties().get("team.deploy.common.packagedefinitionUUID");
		IPackageJFSService packageJFSService = (IPackageJFSService) getService(IPackageJFSService.class);
		// Fetches the package RDF by package result UUID and package definition UUID.
		String rdfXml = packageJFSService.getPackage(packageResultUUID, packageDefinitionUUIDValue);
    	PackageJFSParser jfsParser = new PackageJFSParser();
    	IPackage pkg = (IPackage) jfsParser.toJFSResource(rdfXml);
    	// If no package is parsed, the remote package dir keeps any value it already had.
    	if (pkg != null) {
    		String packageLocation = pkg.getLocation();	
    		buildProperties.put("team.deploy.common.remotePackage.dir", packageLocation);
    	}

    }
    
    /**
     * Builds a SPARQL-style query over the package index. Results are always restricted to the
     * given package definition and to packages not marked for deletion, and to the label when one
     * is given. Sorting labels in descending order with LIMIT 1 returns at most the single highest
     * label.
     */
    private List<SelectResult> getResultsQueryingForPackage(String packageLabel, String packageDefinitionUUID) throws TeamRepositoryException
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("PREFIX package: <http://www.ibm.com/team/enterprise/package/>").append("\n");
    	buffer.append("SELECT  ?label ?packageResultUUID ?packageDefinitionUUID \n");
        buffer.append("WHERE\n");
        buffer.append("{\n");
        buffer.append("  ?index   package:label   ?label  .\n");
        if (packageLabel != null)
        {
        	// The label is escaped so that quotes or backslashes in it cannot end the literal
        	// early.
        	buffer.append("  ?index   package:label   \"" + escapeQueryLiteral(packageLabel) + "\"  .\n");
        }
        buffer.append("  ?index   package:packageResultUUID  ?packageResultUUID   .\n");
        buffer.append("  ?index   package:packageDefinitionUUID   ?packageDefinitionUUID  .\n");
        buffer.append("  ?index   package:packageDefinitionUUID   \"" + escapeQueryLiteral(packageDefinitionUUID) + "\"  .\n");
        buffer.append("  ?index   package:markedForDeletion   \"false\"  .\n");
        buffer.append("}\n");
        buffer.append("ORDER BY desc(?label)\n");
        buffer.append("LIMIT 1\n");
        String string = buffer.toString();
        
        IPackageJFSService packageJFSService = (IPackageJFSService) getService(IPackageJFSService.class);
        String results = packageJFSService.runQuery(string);
        
        try 
        {
	        SelectResultFeedParser parser = new SelectResultFeedParser();
			// The feed is parsed from the UTF-8 bytes of the result, and any parse failure is
			// rethrown as TeamRepositoryException.
			List<SelectResult> selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
			return selectResults;
		} 
        catch (Exception e) 
		{
        	throw new TeamRepositoryException(e);
		}
    }

    // Escapes backslashes and double quotes so a value stays inside a quoted query literal
    private static String escapeQueryLiteral(String value)
    {
    	// Null is returned unchanged. Otherwise backslashes are doubled first so the backslashes
    	// added for quotes are not doubled again, for example a"b\c becomes a\"b\\c.
    	if (value == null) {
    		return value;
    	}
    	return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // Closes and reopens the single-quoted shell string around each single quote so the value stays one word
    private static String escapeSingleQuoted(String value)
    {
    	// String.valueOf turns null into the text "null" instead of failing.
    	return String.valueOf(value).replace("'", "'\\''");
    }
	
	/**
	 * Resolves only one variable. It takes the first build property, in map iteration order, whose
	 * ${name} occurs in the value, replaces every occurrence of it and returns. For "${a}/${b}"
	 * with a=x, if a is met first the result is "x/${b}".
	 */
	private String substitutePropertyVariables(String property) throws Exception {
		String newValue;
		// Values without "${" are returned as they are, without scanning the properties.
		if (property.contains(VARIABLE_START)) {
			for (Map.Entry<String, String> nameEntry : this.getBuildProperties().entrySet()) {
				newValue = property.replace(VARIABLE_START + nameEntry.getKey()
						+ VARIABLE_END, nameEntry.getValue());
				if (!newValue.equals(property)) {
					property = newValue;
					return property;
				}
			}
		}
		return property;
	}
	
	/**
	 * Does the same single-variable substitution as substitutePropertyVariables, but against a
	 * Properties object, because during buildCompleted the agent's live property map is not the
	 * source.
	 */
	private String substitutePropertyVariablesDuringBuildCompletion(String property, Properties properties) throws Exception {
		String newValue;
		if (property.contains(VARIABLE_START)) {
			for (Map.Entry<Object, Object> nameEntry : properties.entrySet()) {
				newValue = property.replace(VARIABLE_START + (String) nameEntry.getKey()
						+ VARIABLE_END,(String) nameEntry.getValue());
				if (!newValue.equals(property)) {
					property = newValue;
					return property;
				}
			}
		}
		return property;
	}
	
    /**
     * Makes sure the local root ends with "/", then appends the remote location with the remote
     * root prefix removed. A null location yields just the root with its trailing slash.
     */
    private String getLocalPackageDir(String localPackageRootDir, String remotePackageRootDir, String remotePackageLocation) {
    	String directory = localPackageRootDir;
    	if (!directory.endsWith(FILE_SEPARATOR_ZOS)) {
    		directory += FILE_SEPARATOR_ZOS;
    	}
    	if (remotePackageLocation != null) {
        	// When the remote root has no trailing slash, one extra character is dropped. Root
        	// "/u/pkg" and location "/u/pkg/def" give "def", not "/def".
        	if (remotePackageRootDir.endsWith(FILE_SEPARATOR_ZOS)) {
        		directory += remotePackageLocation.substring(remotePackageRootDir.length());
        	}
        	else {
        		directory += remotePackageLocation.substring(remotePackageRootDir.length() + 1);
        	}
    	}
    	return directory;
    }
    
	/**
	 * Runs after the build and acts only on results with OK status. It merges stored and saved
	 * properties, records the deploy, load or rollback in the deployment RDF for this engine, and
	 * saves it. Any exception is logged and printed rather than passed to the caller.
	 */
	public void buildCompleted(IBuildResultHandle resultHandle)
    {
        
        try
        {
            IBuildResult buildResult = (IBuildResult) getService(
                    IRepositoryItemService.class).fetchItem(resultHandle,
                    IBuildResult.PROPERTIES_COMPLETE);

            if (!buildResult.getStatus().equals(
                    BuildStatus.OK))
            {
                return;
            }

            // Uses the first request of the result to rebuild the property set that generateCmds
            // worked with.
            IBuildRequest buildRequest = getBuildRequest(buildResult);
            // This read also removes the entry stashed by generateCmds, so it happens once per
            // build result.
            Properties buildProperties = getBuildProperties(buildRequest);
            
           	String action = buildProperties.getProperty("team.deploy.common.action");
        	// Without an action the deployment record is not touched, but follow-ups still run
        	// below.
        	if (action != null) {
        		UUID packageDefinitionUUID = UUID.valueOf(buildProperties.getProperty("team.deploy.common.packagedefinitionUUID"));
        		UUID deploymentDefinitionUUID = buildResult.getBuildDefinition().getItemId();
        		// The request's handler is the engine that ran the build; it is the same key
        		// generateCmds used through getBuildEngine.
        		UUID buildAgentUUID = buildRequest.getHandler().getItemId();
        		IDeployment deployment;
        		IDeploymentJFSService deploymentJFSService = (IDeploymentJFSService) getService(IDeploymentJFSService.class);
        		String rdfXml = deploymentJFSService.getDeployment(packageDefinitionUUID.getUuidValue(), deploymentDefinitionUUID.getUuidValue(), buildAgentUUID.getUuidValue());
        		// The first deploy for this key starts a new, empty deployment record.
        		if(rdfXml == null || rdfXml.equals("")) {
        			deployment = new Deployment(packageDefinitionUUID, deploymentDefinitionUUID, buildAgentUUID);
        		}
        		else {
        			DeploymentJFSParser deploymentJFSParser = new DeploymentJFSParser();
        			deployment = (IDeployment) deploymentJFSParser.toJFSResource(rdfXml);
	
        		}
        		
        		UUID packageResultUUID = UUID.valueOf(buildProperties.getProperty("team.deploy.common.packageResultUUID"));
        		UUID buildResultUUID = buildResult.getItemId();
        		// The root and package dirs may hold one ${name} reference, which is resolved
        		// against the merged properties.
        		String localPackageRootDir = substitutePropertyVariablesDuringBuildCompletion(buildProperties.getProperty("team.deploy.common.localPackageRoot.dir"), buildProperties);
        		String remotePackageRootDir = substitutePropertyVariablesDuringBuildCompletion(buildProperties.getProperty("team.deploy.common.remotePackageRoot.dir"), buildProperties);
        		String remotePackageLocation = substitutePropertyVariablesDuringBuildCompletion(buildProperties.getProperty("team.deploy.common.remotePackage.dir"), buildProperties);

		 	   	// A deploy adds a deploy info that lists the deployed containers and resources. It
		 	   	// records the rollback archive location and marks this result as the rollback
		 	   	// target.
		 	   	if (action.equals("") || action.equals("deployMain")) {
		 	   		IDeployInfo deployInfo = new DeployInfo(buildResultUUID, packageResultUUID, packageDefinitionUUID);
		 	   		createJFSContainers(buildResult, deployInfo);
		 	   		deployment.addDeployInfo(deployInfo);
		 	   		String localPackageDir = getLocalPackageDir(localPackageRootDir, remotePackageRootDir, remotePackageLocation);
		 	   		// The rollback location is the parent of the package dir plus rollbackArchive,
		 	   		// so "/u/deploy/def/123" gives "/u/deploy/def/rollbackArchive/".
		 	   		deployment.setRollbackLocation(localPackageDir.substring(0, localPackageDir.lastIndexOf(FILE_SEPARATOR_ZOS)) + FILE_SEPARATOR_ZOS + "rollbackArchive" + FILE_SEPARATOR_ZOS);
		 	   		deployment.setRollbackDeployInfoUUID(buildResultUUID);
					// Removes any load info for this package on this engine, located through the
					// directory that getLoadDirectory finds for this result.
					deployment.deleteLoadInfo(getLoadDirectory(buildProperties.getProperty("team.deploy.common.packagedefinitionUUID"), buildProperties.getProperty("team.deploy.common.packageResultUUID"), buildAgentUUID.getUuidValue(), resultHandle));
	   			}
	   			else if (action.equals("loadMain")) {
	   				// Any earlier load info at the same location is removed first, so each
	   				// directory keeps one load info.
	   				String packageLocation = getLocalPackageDir(localPackageRootDir, remotePackageRootDir, remotePackageLocation);
	   				deployment.deleteLoadInfo(packageLocation);
	   				ILoadInfo loadInfo = new LoadInfo(buildResultUUID, packageResultUUID, packageDefinitionUUID);
	   				loadInfo.setPackageLocation(packageLocation);
	   				deployment.addLoadInfo(loadInfo);
	   			}
	   			else if (action.equals("rollbackMain")) {
	   			   	//remove the related deployInfo node
	   				if (packageResultUUID != null && wasMultiRollbackUsed(buildResult)) {
	   					// A multi rollback removes the deploy info of the package named in the
	   					// properties.
	   					deployment.deleteDeployInfo(packageResultUUID.getUuidValue());
	   				}
	   				else {
	   					// Otherwise it removes the deploy info marked as the rollback target when
	   					// the last deploy completed.
	   					deployment.deleteDeployInfo(deployment.getRollbackDeployInfoUUID());
	   				}
					   			
	   			}
	   			
	   			// The updated record is serialized back to RDF/XML and saved for this deployment
	   			// key.
	   			rdfXml = new DeploymentJFSParser().toRDFXML((IJFSResource) deployment);
	   			deploymentJFSService.saveDeployment(rdfXml, true);	

				// Only deploy actions append to the summary work item; load and rollback runs skip
				// it.
				if (!action.equals("loadMain") && !action.equals("rollbackMain"))
				{
					updateSummaryWorkitem(buildResult, buildProperties);
				}
        	}
			
			// Follow-ups run for every OK result, whether or not an action was set.
			runFollowUps(buildResult, buildRequest);
			
        } catch (Exception e)
        {
            // just trace any exceptions and continue.
            getLog().error(e);
            // Completion failures are only logged and printed; the build result status is not
            // changed here.
            e.printStackTrace();
        }
    }

	/**
	 * Reads the first rollback overview contribution. Boolean.parseBoolean gives true only for
	 * "true" in any case, so a missing flag or missing contribution counts as a single rollback.
	 */
	private boolean wasMultiRollbackUsed(IBuildResult buildResult) throws TeamRepositoryException 
	{
		IBuildResultContribution[] contributions = getService(
				IInternalTeamBuildService.class).getBuildResultContributions(buildResult,
						new String[]{AutomationResultContribution.ROLLBACK_OVERVIEW_EXTENDED_CONTRIBUTION_ID});
		
		if (contributions != null && contributions.length > 0)
		{
			IBuildResultContribution overviewContribution = contributions[0];
			String multiFlag = overviewContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_MULTI_ROLLBACK);
			return Boolean.parseBoolean(multiFlag);
		}
		
		return false;
	}

  /**
   * Passes the definition instance's properties plus any engine property whose name none of them
   * uses, so definition values win on a name clash.
   */
  protected void runFollowUps(IBuildResult buildResult, IBuildRequest buildRequest) throws TeamRepositoryException
  {
    
        List<IBuildProperty> properties = new ArrayList<IBuildProperty>();
        List<IBuildProperty> bdProperties = buildRequest.getBuildDefinitionInstance().getProperties();
        properties.addAll(bdProperties);
        IBuildEngineHandle buildEngineHandle = buildRequest.getHandler();
        IBuildEngine buildEngine = (IBuildEngine) getService(IRepositoryItemService.class).fetchItem(buildEngineHandle,
                IBuildEngine.PROPERTIES_COMPLETE);
        List<IBuildProperty> engineProperties = buildEngine.getProperties();
        
        // Each engine property is compared by name with every definition property.
        for (IBuildProperty prop: engineProperties){
          boolean found  = false;
          for (IBuildProperty buildProp: bdProperties) {
            if (prop.getName().equals(buildProp.getName())){
              found = true;
              break;
            }
          }
          if (!found){
            properties.add(prop);
          }
        }
        IBuildProperty[] newAndModifiedProperties = properties.toArray(new IBuildProperty[0]);
        // The follow-ups are run for the deployment definition of the completed result.
        getService(IDeploymentService.class).runDeploymentFollowUps(buildResult.getBuildDefinition(), newAndModifiedProperties);
    }

	
	/**
	 * Appends a plain-text deployment summary to the summary work item's HTML description. The
	 * summary holds the host name, the package dir and one line per deployed object. It is saved
	 * while impersonating the contributor who started the build, and does nothing when no summary
	 * work item UUID is set.
	 */
	private void updateSummaryWorkitem(IBuildResult buildResult, Properties buildProperties) throws  Exception
	{
		String summaryWorkItemUUID = buildProperties.getProperty("team.enterprise.deployment.summaryWorkItemUUID");
		if (summaryWorkItemUUID == null) return;
        // Determine the target platform from the deployment file system
        boolean isZOS = buildProperties.getProperty("team.deploy.common.filesystem").equals("zos");
        boolean isIBMi = buildProperties.getProperty("team.deploy.common.filesystem").equals("ibmi");
        // Resolve the workitem handle
        IWorkItemHandle wiHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID
        		.valueOf(summaryWorkItemUUID), null);
        // Resolve the workitem
        final IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
        // Resolves the full work item profile; the working copy for the edit is taken inside the
        // impersonated block.
        IWorkItem fulfilled = (IWorkItem) workItemService.getAuditableCommon().resolveAuditable(
                wiHandle, IWorkItem.FULL_PROFILE, null);
        // The initiating contributor comes from the first build request of the result.
        IBuildRequestHandle reqHandle = (IBuildRequestHandle) buildResult.getBuildRequests().get(0);
        IBuildRequest req = (IBuildRequest) getService(IRepositoryItemService.class).fetchItem(reqHandle,
                new String[] { IBuildRequest.PROPERTY_INITIATING_CONTRIBUTOR });
        IContributorHandle contributorHandle = req.getInitiatingContributor();
        final IImpersonationService impersonationService = (IImpersonationService) getService(IImpersonationService.class);        
        String hostName = null;
        String packageDir = null;
        
        
        IBuildResultContribution[] contributions = getService(
				IInternalTeamBuildService.class).getBuildResultContributions(buildResult,
						new String[]{AutomationResultContribution.DEPLOYMENT_OVERVIEW_EXTENDED_CONTRIBUTION_ID});
		
        // Host name and package dir come from the first deployment overview contribution.
        IBuildResultContribution summaryContribution = contributions[0];
        
        // The variable is reused to hold the deployed-object contributions, one per summary line.
        contributions = getService(
				IInternalTeamBuildService.class).getBuildResultContributions(buildResult,
						new String[]{AutomationResultContribution.DEPLOYED_OBJECT_EXTENDED_CONTRIBUTION_ID});
        
        
        
	  	hostName = summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_HOST_NAME);
		packageDir = summaryContribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR);
        StringBuffer sb = new StringBuffer();
        sb.append(com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("HostnameLabel"));
        sb.append(" ");
        sb.append(hostName);
        sb.append("\n");
        sb.append(com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("PackageDirectoryLabel"));
        sb.append(" ");
        sb.append(packageDir);
        sb.append("\n\n");
        sb.append(com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("DeployedObjectsLabel"));
        sb.append("\n");
		
		for(IBuildResultContribution contribution : contributions)
        {		
        	String objectName = contribution.getLabel();
            String containerName = contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER);

            // Unknown change types are rendered as an empty string.
            String changeType = getTranslatedChangeType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE));
            
            String resourceString = "";
            // On z/OS an object with a name is written as container(member), for example
            // HLQ.LOAD(PGM1), and one without a name as the container alone. On IBMi it is
            // container/object; on any other filesystem the name stays empty.
            if (isZOS)
	            if (objectName != null && objectName.trim().length() > 0)
	            	resourceString = containerName.trim() + "(" + objectName.trim() + ")";
	            else resourceString = containerName.trim();
            else if (isIBMi)
                    resourceString = containerName.trim() + "/" + objectName.trim();
            
            // Each line is formatted from the resource label and the translated change type.
            resourceString = NLS.bind(Messages.NonseqDeploymentBuildAgentParticipant_RESOURCE_LABEL, resourceString, changeType);
            
          	sb.append(resourceString);
          	sb.append("\n");
        }
		final String xmlAddition = sb.toString();
		 try
	        {
	            // Runs as the initiating contributor, so the work item save is made under that
	            // contributor.
	            impersonationService.runAs(contributorHandle, new IImpersonationService.ImpersonationRunnable() {

	                public void run() throws Exception
	                {
	                    IWorkItem workingCopy = (IWorkItem) fulfilled.getWorkingCopy();
	                    XMLString xmlString = workingCopy.getHTMLDescription();
	                    // The summary is turned into XML-escaped text and added after the existing
	                    // description.
	                    xmlString = xmlString.concat(XMLString.createFromPlainText(xmlAddition));
	                    
	                	workingCopy.setHTMLDescription(xmlString);
	                    workItemService.saveWorkItem2(workingCopy, null, null);
	                }
	            });
	        } catch (ExecutionException e)
	        {
	            // Failures inside the impersonated block come back as ExecutionException and are
	            // rethrown as a plain Exception.
	            throw new Exception(e);
	        }

	}
   
	/**
	 * Matches Created, Updated, Deleted and Missing regardless of case and returns the localized
	 * label; any other value gives "".
	 */
	public String getTranslatedChangeType(String changeType)
	{
    	if (changeType.equalsIgnoreCase("Created"))
    		return com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("CreatedLabel");
    	else if (changeType.equalsIgnoreCase("Updated"))
    		return com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("UpdatedLabel");
    	else if (changeType.equalsIgnoreCase("Deleted"))
    		return com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("DeletedLabel");
    	else if (changeType.equalsIgnoreCase("Missing"))
    		return com.ibm.team.enterprise.automation.common.helper.Messages.getCommonString("MissingLabel");
    	else return "";
	}
    

	/**
	 * Returns the package location of the load info recorded for this package result in the
	 * deployment record of this definition and engine. It returns "" when no record or no matching
	 * load info exists.
	 */
	public String getLoadDirectory(String packageDefinitionUUID, String packageResultUUID,
			String buildAgentStringUUID, IBuildResultHandle resultHandle) throws TeamRepositoryException {
		String deployLocalDirPath = "";
		IBuildResult buildResult;
		// A null handle means the current request's result is used, which is only available while
		// generateCmds runs; buildCompleted passes its own handle.
		if (resultHandle == null) {
			buildResult = (IBuildResult) getService(IRepositoryItemService.class).fetchItem(this.getBuildRequest().getBuildResult(), IBuildResult.PROPERTIES_COMPLETE);
		}
		else {
			buildResult = (IBuildResult) getService(IRepositoryItemService.class).fetchItem(resultHandle, IBuildResult.PROPERTIES_COMPLETE);
		}
		UUID deploymentDefinitionUUID = buildResult.getBuildDefinition().getItemId();
		UUID buildAgentUUID = UUID.valueOf(buildAgentStringUUID);

		IDeploymentJFSService deploymentJFSService = (IDeploymentJFSService) getService(IDeploymentJFSService.class);
		String rdfXml = deploymentJFSService.getDeployment(packageDefinitionUUID, deploymentDefinitionUUID.getUuidValue(), buildAgentUUID.getUuidValue());
		IDeployment deployment = null;
		if(rdfXml != null && !rdfXml.equals(""))
		{
			DeploymentJFSParser deploymentJFSParser = new DeploymentJFSParser();
			deployment = (IDeployment) deploymentJFSParser.toJFSResource(rdfXml);
		}
		
		if(deployment != null) 
		{
			// Load infos are looked up by package result UUID, so each package has at most the one
			// location returned here.
			ILoadInfo loadInfo = deployment.getLoadInfoByPackageResultUUID(UUID.valueOf(packageResultUUID));
			if(loadInfo != null) 
			{
				deployLocalDirPath = loadInfo.getPackageLocation();
			}
		}
		return deployLocalDirPath;
	}

	/**
	 * Groups deployed-object contributions into containers on the deploy info, keyed by container
	 * name. The container type and change type come from the first contribution seen for that
	 * container, and contributions without a container name are skipped.
	 */
	private void createJFSContainers(IBuildResult buildResult, IDeployInfo deployInfo) throws TeamRepositoryException{
		ITeamBuildService buildService = getService(ITeamBuildService.class);			
		IBuildResultContribution[] contributions = buildService.getBuildResultContributions(buildResult,
				new String[]{AutomationResultContribution.DEPLOYED_OBJECT_EXTENDED_CONTRIBUTION_ID});
		
		for(IBuildResultContribution contribution : contributions){
			String containerName = contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER);
			if(containerName==null){
				continue;
			}
			// Reuses a container already on the deploy info, so resources with the same container
			// name end up together.
			Container container = deployInfo.getContainer(containerName);
			if(container==null){
				container = new Container();
				container.setName(containerName);
				container.setType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER_TYPE));
				container.setChangeType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE));
				deployInfo.addContainer(container);
			}
			// Each contribution becomes one resource named by its label and carrying its
			// timestamp, work item and type properties.
			String resourceName = contribution.getLabel();
			Resource resource = new Resource();
			resource.setName(resourceName);
			resource.setLastModifiedTimestamp(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED));
			resource.setWorkItemId(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM));
			resource.setWorkitemUUID(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID));
			resource.setIbmiType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTTYPE));
			resource.setIbmiAttrribute(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTSUBTYPE));
			resource.setType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_RESOURCE_TYPE));
			container.addResource(resource);
		}
	}

	
	/**
	 * Returns null when the result has no requests.
	 */
	private IBuildRequest getBuildRequest(IBuildResult buildResult) throws TeamRepositoryException
    {
    	// get the first request that was executed for this build result
        List<IBuildRequestHandle> requestHandles = buildResult.getBuildRequests();
        if (!requestHandles.isEmpty()) {
        	IBuildRequestHandle requestHandle = requestHandles.get(0);
        	return (IBuildRequest)
            		getService(IRepositoryItemService.class).
            			fetchItem(requestHandle, IBuildRequest.PROPERTIES_COMPLETE);
        }       
		return null;
    }
    
    /**
     * Merges engine properties, then definition properties, then the values stashed by
     * generateCmds, each layer overriding the one before. The stash therefore holds the final say
     * on packageResultUUID, remotePackage.dir and action.
     */
    private Properties getBuildProperties(IBuildRequest buildRequest) throws TeamRepositoryException
    {   
        Properties buildProperties = new Properties();
    	
		// build definition properties take precedence over engine properties
        List<IBuildProperty> propertyList = buildRequest.getBuildDefinitionInstance().getProperties();
        IBuildEngineHandle buildEngineHandle = buildRequest.getHandler();
        IBuildEngine buildEngine = (IBuildEngine) getService(IRepositoryItemService.class).fetchItem(buildEngineHandle,
                IBuildEngine.PROPERTIES_COMPLETE);
        List<IBuildProperty> propertyListFromEngine = buildEngine.getProperties();
        
        for (IBuildProperty p : propertyListFromEngine) {
        	buildProperties.put(p.getName(), p.getValue());
        }
        for (IBuildProperty p : propertyList) {
        	buildProperties.put(p.getName(), p.getValue());
        }
		String buildResultUUIDString = buildRequest.getBuildResult().getItemId().getUuidValue();
		HashMap<String, String> savedProps = resultUUIDToPackageUUID.get(buildResultUUIDString);
		// The stash entry is removed after reading, so only the first read for a result sees it.
		resultUUIDToPackageUUID.remove(buildResultUUIDString);
		for (String propName : savedProps.keySet()) {
			buildProperties.put(propName, savedProps.get(propName));
		}
		return buildProperties;
    }
	
	/**
	 * Returns true as soon as any packaged-object contribution of the package build has the change
	 * type Deleted, in any case; otherwise false.
	 */
	private boolean packageContainsDeletions(UUID pkgResultUUID) throws TeamRepositoryException
	{
		// The handle is built from the UUID alone, without fetching the package build result.
		IBuildResultHandle pkgResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(pkgResultUUID, null);
		
		IBuildResultContribution[] contributions = getService(
				IInternalTeamBuildService.class).getBuildResultContributions(pkgResultHandle, 
						new String[]{AutomationResultContribution.PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID});
		
		for(IBuildResultContribution contribution : contributions)
        {
            String changeType = contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE);
            
            if ("Deleted".equalsIgnoreCase(changeType)){
                return true;
              }
        }
		return false;
	}
	
    /**
     * Starts a top-level activity with no parent label.
     */
    protected final String startActivity(String label) throws IllegalArgumentException, TeamRepositoryException
    {
        return startActivity(label, null);
    }

    /**
     * Starts an activity on the current request's build result and returns its id. It returns null
     * when the internal build service is not available.
     */
    protected final String startActivity(String label, String parentLabel) throws IllegalArgumentException,
            TeamRepositoryException
    {
        String buildActivityId = null;
        IInternalTeamBuildService internalTeamBuildService = getService(IInternalTeamBuildService.class);

        if (internalTeamBuildService != null)
        {
            IBuildActivityId id = internalTeamBuildService.startBuildActivityWithoutProcess(
                    getBuildRequest().getBuildResult(), label, parentLabel, false);
            buildActivityId = id.getId();
        }
        return buildActivityId;
    }

    protected final void completeActivity(String buildActivityId) throws IllegalArgumentException,
            TeamRepositoryException
    {
        IInternalTeamBuildService internalTeamBuildService = getService(IInternalTeamBuildService.class);

        // A null id, as returned when no activity could be started, is ignored, so each
        // startActivity result can be passed here as is.
        if (internalTeamBuildService != null && buildActivityId != null)
        {
            internalTeamBuildService.completeBuildActivityWithoutProcess(getBuildRequest().getBuildResult(),
                    buildActivityId);
        }
    }
}
