package com.ibm.team.enterprise.automation.buildagent.service;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.automation.buildagent.service.util.QuotedStringTokenizer;
import com.ibm.team.enterprise.automation.common.util.PropertyParser;
import com.ibm.team.enterprise.packaging.common.IPackagingService;
import com.ibm.team.enterprise.packaging.common.util.CreateShiplistUtil;
import com.ibm.team.enterprise.packaging.common.util.Output;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * This is the Ant based BuildAgent participant. It provides a way to run Ant based build scripts through the BuildAgent.
 */
public class EnterpriseAutomationAntBuildParticipant extends AbstractEnterpriseBuildAgentParticipant {
	
	private static final String TARGET_SEPARATOR = ","; //$NON-NLS-1$
	
	public static final String WI_SHIPLIST_FILE_NAME = "wiShiplist-"; //$NON-NLS-1$
	public static final String FILE_SEPARATOR_ZOS = "/"; //$NON-NLS-1$	

    /**
	 * {@inheritDoc}
	 * @throws Exception 
	 */
	@Override
	public List<BuildAgentCmdBlock> generateCmds() throws Exception {
		String buildActivityId = null;
		List<BuildAgentCmdBlock> cmdBlocks = new ArrayList<BuildAgentCmdBlock>();
		String shiplistPath = null;
		IBuildRequest buildRequest = getBuildRequest();
		IBuildDefinitionInstance buildDef = buildRequest.getBuildDefinitionInstance();
		IBuildProperty workItemOption = buildDef.getProperty("team.package.common.workitem.option"); //$NON-NLS-1$
		IBuildProperty workItemPackagingProperty = buildDef.getProperty("team.package.common.workItemPackaging"); //$NON-NLS-1$
		IBuildProperty generateEmptyShiplist = buildDef.getProperty("team.package.common.generate.empty.workitem.shiplist"); //$NON-NLS-1$
		IBuildProperty scheduleProperty = buildDef.getProperty("scheduledBuild");
		
		// determine whether the shiplist is generated from work items
		boolean isWIPackaging = false;
		if ((generateEmptyShiplist != null && generateEmptyShiplist.getValue().equals("false")) || //$NON-NLS-1$
			(scheduleProperty != null && workItemPackagingProperty != null && workItemPackagingProperty.getValue().equals("true"))){ //$NON-NLS-1$
			isWIPackaging = true;
		}
		
		if (isWIPackaging) {
			buildActivityId = startActivity(Messages.GENERATING_WORKITEM_SHIPLIST_ACTIVITY, null);
		}

		String template = buildDef.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$
		IBuildProperty customShiplistProperty = buildDef.getProperty("team.package.manual.shiplist"); //$NON-NLS-1$
		
		if (customShiplistProperty != null){ //use customer shiplist file
			shiplistPath = customShiplistProperty.getValue();
		} else if ((template.equals("com.ibm.team.enterprise.packaging.zos") && workItemOption != null //$NON-NLS-1$
				&& workItemOption.getValue().equals("true")) //$NON-NLS-1$
				|| template.equals("com.ibm.team.enterprise.packaging.nonseq.zos") //$NON-NLS-1$
				|| template.equals("com.ibm.team.enterprise.packaging.nonseq.ibmi")) { //$NON-NLS-1$

			IBuildProperty packageDefUUIDproperty = buildDef.getProperty("team.deploy.packageDefinitionUUID"); //$NON-NLS-1$
			if (packageDefUUIDproperty == null){
				// The package definition UUID is required; it is not set when the build is started from the Builds view.
				throw new Exception(Messages.BUILD_INVOCATION_FROM_BUILDS_VIEW);
			}

			//get package definition by using packageDefUUID
			String packageDefUUID = packageDefUUIDproperty.getValue();
			
			//construct location and filename of generated work item shiplist file
			String wiShipListPath = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			// check for trailing file separator in path
			if (!wiShipListPath.endsWith("/") && !wiShipListPath.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
				wiShipListPath += "/"; //$NON-NLS-1$
			}
			wiShipListPath += WI_SHIPLIST_FILE_NAME + packageDefUUID + ".xml"; //$NON-NLS-1$

			// create root directory on z/OS system if it doesn't exist yet (because it only
			// gets created when the file transfer block is run later)
			String packageRootDir = buildDef.getProperty("team.package.common.packageRoot.dir").getValue(); //$NON-NLS-1$
			BuildAgentCmdBlock cmdBlockCheckPackageRootDirectory = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS, true);
			cmdBlockCheckPackageRootDirectory.addCmdLine("if [ ! -d '" + packageRootDir + "' ]; then "); //$NON-NLS-1$ //$NON-NLS-2$
			cmdBlockCheckPackageRootDirectory.addCmdLine("  mkdir -p '" + packageRootDir + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			cmdBlockCheckPackageRootDirectory.addCmdLine("fi"); //$NON-NLS-1$
			cmdBlockCheckPackageRootDirectory.setWorkingDir(FILE_SEPARATOR_ZOS);
			cmdBlocks.add(cmdBlockCheckPackageRootDirectory);

			//generate work item shiplist for packaging 
			BuildAgentCmdBlock cmdBlockPackaging = new BuildAgentCmdBlock(BFACmdBlockType.FILE,true);	
			cmdBlockPackaging.setWorkingDir(FILE_SEPARATOR_ZOS); 
			cmdBlockPackaging.setFilePath(wiShipListPath);
			cmdBlockPackaging.setNeedDeleteFile(true);	
			
			shiplistPath = packageRootDir + FILE_SEPARATOR_ZOS  + WI_SHIPLIST_FILE_NAME + packageDefUUID + ".xml"; //$NON-NLS-1$
			
			if (isWIPackaging) {
				generateWorkItemShiplist();
			} else {
				generateEmptyWorkItemShiplist();
			}
			
			cmdBlockPackaging.setDestinationPath(shiplistPath);
			if (isWIPackaging) {
				cmdBlockPackaging.setActivity(Messages.TRANSFERING_WORKITEM_SHIPLIST_ACTIVITY);
			}
			cmdBlocks.add(cmdBlockPackaging);
			
			if (isWIPackaging) {
				completeActivity(buildActivityId);
			}
		}

    	IBuildConfigurationElement configurationElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$
	
    	// create build command
    	BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.EXECCOMMANDS,true);
    	boolean debug = buildDef.getProperty("REMOTE_DEBUG") != null; //$NON-NLS-1$
    	
    	StringBuffer command = new StringBuffer();
    	command.append(getJavaCommand(buildRequest));
    	if (debug){
    		command.append(" -Xdebug -Xnoagent -Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=9126 -Djava.compiler=NONE"); //$NON-NLS-1$
    	}
    	command.append(" "); //$NON-NLS-1$
    	command.append("-classpath"); //$NON-NLS-1$
    	command.append(" "); //$NON-NLS-1$
    	command.append(getClassPath(buildRequest));
    	command.append(" "); //$NON-NLS-1$
    	command.append(getVmArgs(buildRequest));
    	command.append(" "); //$NON-NLS-1$
    	command.append("org.apache.tools.ant.launch.Launcher"); //$NON-NLS-1$
    	List<String> antArgs = getAntArgs(buildRequest);
    	for (int i=0; i<antArgs.size(); i++) {
        	command.append(" "); //$NON-NLS-1$
        	command.append(antArgs.get(i));
		}

    	if (buildDef.getProperty("team.deploy.common.action") != null) {
        	command.append(" "); //$NON-NLS-1$
        	command.append(buildDef.getProperty("team.deploy.common.action").getValue());
		}

    	if (shiplistPath != null){
    		command.append(" \"-D"); //$NON-NLS-1$
    		command.append("team.package.common.shiplistFilePath="); //$NON-NLS-1$
    		command.append(shiplistPath);
        	command.append("\""); //$NON-NLS-1$
    	}
    	
    	// Get all of the build definition properties, and add them to the Ant commandline.
    	Map<String,String> properties = getBuildProperties();
    	Set<String> keys = properties.keySet();
    	for (String key : keys) {
    		// Wrap each property in double quotes in case there are any spaces.
			command.append( " \"-D"+key+"="+properties.get(key)+"\"" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
    	
    	cmdBlock.addCmdLine(command.toString());
    	cmdBlock.setWorkingDir(configurationElement.getConfigurationProperty("com.ibm.team.build.ant.workingDir").getValue()); //$NON-NLS-1$
    	cmdBlock.setTimeOut("50000"); //$NON-NLS-1$
    	cmdBlocks.add(cmdBlock);
    	
        return cmdBlocks;
    }
    
    /**
     * Generate a work item shiplist instance based on the output.
     * 
     * @throws TeamRepositoryException
     */
    protected void generateWorkItemShiplist() throws TeamRepositoryException {
		// Get the package definition UUID.
		String packageDefUUID = (String) getBuildRequest().getBuildDefinitionProperties().get("team.deploy.packageDefinitionUUID"); //$NON-NLS-1$

		// Determine whether impacted objects should be included.
		Boolean includeImpactedObjects = Boolean.parseBoolean((String) getBuildRequest().getBuildDefinitionProperties().get("team.enterprise.packaging.includeImpactedObjects")); //$NON-NLS-1$

		// Fetch the PackageDefinition associated with the PackageDefinition UUID.
        IBuildDefinitionHandle packageBuildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(packageDefUUID), null);
    	IBuildDefinition packageDefinition = ((IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(packageBuildDefinitionHandle, IRepositoryItemService.COMPLETE));

		// Resolve the build definition referenced by the package definition.
    	IBuildProperty buildUUIDProperty = packageDefinition.getProperty("team.package.zos.buildDefinition.uuid");
    	if (buildUUIDProperty == null) {
    		buildUUIDProperty = packageDefinition.getProperty("team.package.common.buildDefinition.uuid");
    	}
		String buildUUID = null;
		if (buildUUIDProperty != null) {
			buildUUID = buildUUIDProperty.getValue();
		}

		// Resolve the work items attached at the package/deployment level.
		String workItemsString = (String) getBuildRequest().getBuildDefinitionProperties().get("team.enterprise.packaging.packagedWorkitems"); //$NON-NLS-1$
		if (workItemsString != null && buildUUID != null && !"".equals(buildUUID.trim())) { //$NON-NLS-1$

			IWorkItemHandle[] allWorkItemHandles = PropertyParser.toWorkItemHandles(workItemsString);
			
			// Fetch the build definition.
			IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildUUID), null);
			IBuildDefinition buildDefinition = ((IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE));

			boolean isIBMiTemplate = isIBMiBuildTemplate(buildDefinition);
			boolean oldStyle = isOldZOSTemplate(buildDefinition);
			Map<String, List<Output>> outputs = new HashMap<String, List<Output>>();
		 
			// Call the service to generate an output for each dependency of the work items' check-ins.
			List<IWorkItem> workItems = ((IWorkItemServer)getService(IWorkItemServer.class)).getAuditableCommon().resolveAuditables(Arrays.asList(allWorkItemHandles),IWorkItem.SMALL_PROFILE, null);
			Set<Output> wiOutputs = ((IPackagingService)getService(IPackagingService.class)).getOutputs(workItems,buildUUID,oldStyle,isIBMiTemplate, includeImpactedObjects);
			updatePDSToOutputList(wiOutputs,outputs);
			
			// Call the service to generate an output for each buildable file in the workspace.
			String workspaceUUID;
			if (oldStyle) {
				workspaceUUID = buildDefinition.getProperty("teamz.scm.workspaceUUID").getValue();
			} else {
				workspaceUUID = buildDefinition.getProperty("team.enterprise.scm.workspaceUUID").getValue();
			}

			IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null);
			IWorkspace workspace = (IWorkspace)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
			outputs = ((IPackagingService)getService(IPackagingService.class)).collectBuildableFileOutputs(buildUUID, workspace, allWorkItemHandles, outputs);
		 
			try {
				//construct location and filename of generated work item shiplist file
				String wiShipListPath = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
				// check for trailing file separator in path
				if (!wiShipListPath.endsWith("/") && !wiShipListPath.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
					wiShipListPath += "/"; //$NON-NLS-1$
				}
				wiShipListPath += WI_SHIPLIST_FILE_NAME + packageDefinition.getItemId().getUuidValue() + ".xml"; //$NON-NLS-1$

				// Create the work item shiplist instance
				File file = new File(wiShipListPath);
				if (isIBMiTemplate) {
					CreateShiplistUtil.createIBMiShiplistFromWorkItems(outputs, file);
				} else {
					CreateShiplistUtil.createZOSShiplistFromWorkItems(outputs, file);
				}
				
			} catch (Exception e) {
			}
		}
    }
    
    /**
     * Generate an empty work item shiplist instance.
     * 
     * @throws TeamRepositoryException
     */
    protected void generateEmptyWorkItemShiplist() throws TeamRepositoryException {
		// Get the package definition UUID.
		String packageDefUUID = (String) getBuildRequest().getBuildDefinitionProperties().get("team.deploy.packageDefinitionUUID"); //$NON-NLS-1$

		// Fetch the PackageDefinition associated with the PackageDefinition UUID.
        IBuildDefinitionHandle packageBuildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(packageDefUUID), null);
        IBuildDefinition packageDefinition = ((IBuildDefinition)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(packageBuildDefinitionHandle, IRepositoryItemService.COMPLETE));

        try {
			// construct location and filename of generated work item shiplist file
			String wiShipListPath = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			// check for trailing file separator in path
			if (!wiShipListPath.endsWith("/") && !wiShipListPath.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
				wiShipListPath += "/"; //$NON-NLS-1$
			}
			wiShipListPath += WI_SHIPLIST_FILE_NAME + packageDefinition.getItemId().getUuidValue() + ".xml"; //$NON-NLS-1$

			// Create the work item shiplist instance
			File file = new File(wiShipListPath);
			 
			Map<String, List<Output>> outputs = new HashMap<String, List<Output>>();
			
			// Check if the package definition uses an IBM i template
			
			IBuildProperty templateIdProp = packageDefinition.getProperty("com.ibm.team.build.internal.template.id");
			boolean isIBMiTemplate = false;
			if (templateIdProp != null) {
				if (templateIdProp.getValue().contains("ibmi"))  {
					isIBMiTemplate = true;
				}
			}
			
			if (isIBMiTemplate) {
				CreateShiplistUtil.createIBMiShiplistFromWorkItems(outputs, file);
			} else { // default to z/OS
				CreateShiplistUtil.createZOSShiplistFromWorkItems(outputs, file);
			}
			
        } catch (Exception e) {
        } 
    }
    
    public Map<String, List<Output>> updatePDSToOutputList(Set<Output> wiOutputs, Map<String, List<Output>> pdsOutputs){
    	List<Output> dsOutputs;
		boolean found;
		for (Output output : wiOutputs) {
			if(pdsOutputs.containsKey(output.getDataSetName())){
				dsOutputs = pdsOutputs.get(output.getDataSetName());
				found = false;
				Iterator<Output> iterator = dsOutputs.iterator();
				Output foundOutput;
				while (iterator.hasNext()) {
					foundOutput = iterator.next();
					if(foundOutput.getDataSetName().equals(output.getDataSetName()) && foundOutput.getMember().equals(output.getMember())){
						found = true;
					}
				}

				if(!found){
					dsOutputs.add(output);
				}
			} else {
				dsOutputs = new ArrayList<Output>();
				dsOutputs.add(output);
				pdsOutputs.put(output.getDataSetName(), dsOutputs);
			}
		}
		
		return pdsOutputs;
    }

    private boolean isIBMiBuildTemplate(IBuildDefinition definition){
		String template = definition.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$
		return template.equals("com.ibm.team.enterprise.ibmi.build.dependency.template"); //$NON-NLS-1$
	}
	
	private boolean isOldZOSTemplate(IBuildDefinition definition){
		String template = definition.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$
		return template.equals("com.ibm.teamz.build.dependency.template"); //$NON-NLS-1$
	}
    
    /**
     * Builds and returns the argument needed to run Ant against the specific build file
     * 
     * @param build request
     * @return list of command-line arguments
     */
    protected List<String> getAntArgs(IBuildRequest buildRequest) throws Exception {
    	List<String> antArgs = new ArrayList<String>();
		String buildFile = getBuildFile(buildRequest);
		antArgs.add("-f"); //$NON-NLS-1$
		antArgs.add("\"" + buildFile + "\""); //$NON-NLS-1$ //$NON-NLS-2$

		String userArgs = getAntProperty(buildRequest, "com.ibm.team.build.ant.antArgs"); //$NON-NLS-1$
		if (userArgs != null) {
			String[] tokens = QuotedStringTokenizer.getTokens(userArgs);
			for (int i=0; i<tokens.length; i++) {
				antArgs.add(tokens[i]);
			}
		}

		if (shouldIncludeToolkitInAntLib(buildRequest)) {
			String buildToolkitPath = getToolKitLocation();
			antArgs.add("-lib"); //$NON-NLS-1$
			antArgs.add(buildToolkitPath);
		}
		
		String targetsString = getAntProperty(buildRequest, "com.ibm.team.build.ant.targets"); //$NON-NLS-1$
		if (targetsString.trim().length() > 0) {
			String[] targets = targetsString.split(TARGET_SEPARATOR);
			for (String target : targets)
		    	antArgs.add(target.trim());
		}
		
		return antArgs;
    }
    

	/**
	 * Checks whether the build toolkit should be added to the Ant library path.
	 * 
	 * @param buildRequest
	 * @return true if the toolkit should be included
	 */
	private boolean shouldIncludeToolkitInAntLib(IBuildRequest buildRequest) {
		boolean includeToolkit = false;
		IBuildConfigurationElement element = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$
		IConfigurationProperty property = element.getConfigurationProperty("com.ibm.team.build.ant.includeToolkit"); //$NON-NLS-1$
		if(property != null){
			includeToolkit = Boolean.valueOf(property.getValue());
		}
		return includeToolkit;
	}

	private String getBuildFile(IBuildRequest buildRequest) throws InvalidPropertyValueException, MissingPropertyException, IOException {
		IBuildConfigurationElement element = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$
		IConfigurationProperty property = element.getConfigurationProperty("com.ibm.team.build.ant.buildFile"); //$NON-NLS-1$
		if(property == null){
			throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,"com.ibm.team.build.ant.buildFile","com.ibm.team.build.ant")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			String buildFile = property.getValue();
			if(buildFile.length() < 1){
				throw new InvalidPropertyValueException("com.ibm.team.build.ant.buildFile", buildFile, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()); //$NON-NLS-1$
			} else {
				return buildFile;
			}
		}
	}
    
    private String getAntProperty(IBuildRequest buildRequest, String propertyName) {
    	IBuildConfigurationElement element = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$
		IConfigurationProperty property = element.getConfigurationProperty(propertyName);
		if(property == null){
			return ""; //$NON-NLS-1$
		} else {
			return property.getValue();
		}
	}

	protected String getVmArgs(IBuildRequest buildRequest) {
    	return getAntProperty(buildRequest, "com.ibm.team.build.ant.javaVMArgs"); //$NON-NLS-1$
    }
    
    protected final String startActivity(final String label, final String parentLabel) throws IllegalArgumentException, TeamRepositoryException {
    	String buildActivityId = null;
    	// If successful, this service will be non-null, otherwise null.
    	IInternalTeamBuildService internalTeamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
		// Check if the service is null, if not start the activity.
    	if (internalTeamBuildService != null) {
			IBuildActivityId id = internalTeamBuildService.startBuildActivityWithoutProcess(getBuildRequest().getBuildResult(),label, parentLabel, false);
			buildActivityId = id.getId();
		}
		return buildActivityId;
	}

	protected final void completeActivity(final String buildActivityId) throws IllegalArgumentException, TeamRepositoryException {
		// If successful, this service will be non-null, otherwise null.
    	IInternalTeamBuildService internalTeamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
		// Check if the service is null and that buildActivityId is a non-null, if not complete the activity.
    	if (internalTeamBuildService != null && buildActivityId != null) {
    		internalTeamBuildService.completeBuildActivityWithoutProcess(getBuildRequest().getBuildResult(), buildActivityId);
		}
	}
}
