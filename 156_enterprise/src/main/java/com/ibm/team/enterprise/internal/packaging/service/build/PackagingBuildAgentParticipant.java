/*
 * Runs as a build agent participant for packaging builds: before the build it rejects source build
 * definitions that use an old dependency-build template, and after a successful build it runs
 * work-item follow-ups. The follow-up path fetches the build result and its first request, copies
 * the request's definition-instance properties into a Properties object, and, only when work-item
 * packaging is switched on, passes the packaged work items, the build definition and the
 * requesting user to the packaging service. Two private helpers turn packaging result
 * contributions into a package with containers and resources, then save it as RDF/XML.
 */
package com.ibm.team.enterprise.internal.packaging.service.build;

import com.ibm.rational.brinonix.buildagent.service.AbstractBuildAgentParticipant;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.automation.common.helper.DataTypeConverter;
import com.ibm.team.enterprise.automation.common.jfs.IJFSResource;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.common.util.PropertyParser;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.internal.packaging.common.jfs.PackageJFSParser;
import com.ibm.team.enterprise.packaging.common.IPackagingService;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.enterprise.packaging.common.jfs.IPackageJFSService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PackagingBuildAgentParticipant extends AbstractBuildAgentParticipant {

	/*
	 * @see
	 * com.ibm.rational.brinonix.buildagent.service.AbstractBuildAgentParticipant#generateCmds
	 * ()
	 */
	@Override
	public List<BuildAgentCmdBlock> generateCmds() throws Exception {
		
		// Runs before the empty command list is built, so a deprecated template makes generateCmds
		// throw instead of returning commands.
		checkForDeprecatedTemplate();

		// No pre-build commands to execute
		List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
		return cmds;
	}
	
	/**
	 * Looks up the source build definition named by a UUID build property and flags it if
	 * IBuildUtility reports it as an old dependency build.
	 */
	private void checkForDeprecatedTemplate() throws TeamBuildException {
		IBuildRequest buildRequest;
		boolean foundDeprecated = false;
		
		try {
			buildRequest = getBuildRequest();
			IBuildDefinitionInstance buildDef = buildRequest.getBuildDefinitionInstance();
			// The z/OS key is read first, and the common key is read only when that property is
			// entirely absent, not when its value is empty.
			IBuildProperty buildUUID = buildDef.getProperty("team.package.zos.buildDefinition.uuid");
			if (buildUUID == null)
				buildUUID = buildDef.getProperty("team.package.common.buildDefinition.uuid");
			// A missing or empty UUID value skips the check, so foundDeprecated stays false and
			// nothing is thrown.
			if (buildUUID != null && buildUUID.getValue() != null && !buildUUID.getValue().isEmpty())
			{
				IBuildDefinitionHandle sourceBuildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildUUID.getValue()), null);
				// Only the configuration elements are fetched, which is what isOldDependencyBuild
				// is given to inspect.
				IBuildDefinition sourceBuildDefinition = (IBuildDefinition) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(sourceBuildDefinitionHandle,
						new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS });
				// A null fetch result counts as not deprecated.
				foundDeprecated = sourceBuildDefinition != null && IBuildUtility.isOldDependencyBuild(sourceBuildDefinition);
			}
		} catch (TeamRepositoryException e) {
			// Ignore
		}
		
		// Repository errors above are swallowed, so the exception is raised only when the
		// definition was fetched and identified as old.
		if (foundDeprecated)
			throw new TeamBuildException(com.ibm.team.enterprise.build.common.Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
	}
	
	@Override
	public void buildCompleted(IBuildResultHandle resultHandle) {
		
		try {
			// The complete result is fetched so that both the status and the list of request
			// handles are available.
			final IBuildResult buildResult = (IBuildResult) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(resultHandle, IBuildResult.PROPERTIES_COMPLETE);
			
			//get the submitting Request
			List<IBuildRequestHandle> requestHandles = buildResult.getBuildRequests();
			// A result with no request has no properties to read, so no follow-up runs.
			if(requestHandles.isEmpty()){
				return;
			}
			
			// Follow-ups run only for OK results; any other status ends the method silently.
			if (buildResult.getStatus().equals(BuildStatus.OK)) {
				// Only the first request is used, even if the result lists several.
				final IBuildRequestHandle requestHandle = requestHandles.get(0);
				
				//fetch the Request fully to get all its properties, including those from the buildDefInstance
				IBuildRequest buildRequest = (IBuildRequest) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(requestHandle, IBuildRequest.PROPERTIES_COMPLETE);
	
				//put the properties into a Java Properties object for easy processing. 
				final List<IBuildProperty> propertyList = buildRequest.getBuildDefinitionInstance().getProperties();
			
				final Properties buildProperties = new Properties();
				for(IBuildProperty p : propertyList){
					// A later property with the same name overwrites an earlier one. A null name
					// or value makes Hashtable.put throw NullPointerException, which the catch at
					// the end logs.
					buildProperties.put(p.getName(), p.getValue());
				}

				//Check if something was done this build to make it eligible for a followUp
				Boolean isWorkItemBasedPackaging = Boolean.valueOf(buildProperties.getProperty("team.enterprise.packaging.packageWorkitems.option"));
				
				if(isWorkItemBasedPackaging != null && isWorkItemBasedPackaging.booleanValue()){
					runFollowUps(buildResult, buildProperties);
				}
			}
			
		} catch (Exception e) {
			// Every failure is logged and not rethrown, so completion handling never passes an
			// error back to the caller.
			getLog().error(e);
		}
	}
	
	/**
	 * Logic that does the 'follow up'...
	 * @param buildProperties - the build request properties
	 * @throws TeamRepositoryException 
	 */
	protected void runFollowUps(IBuildResult buildResult, Properties buildProperties) throws TeamRepositoryException {		
		// The work items, build definition and contributor are gathered first and then handed to
		// the packaging service in a single call. A null contributor is passed through unchanged.
		final IPackagingService packagingService  = (IPackagingService) getService(IPackagingService.class);
		
		//get the list of workItems packaged
		final IWorkItemHandle[] packagedWorkItems = parsePackagedWorkItems(buildProperties);
		final IBuildDefinition buildDefinition = buildResult.getBuildDefinition();
		IContributorHandle authenticatedContributor = getAuthenticatedContributor(buildProperties);
		
		//run the followup logic
		packagingService.runWorkItemPackagingFollowUps(packagedWorkItems, buildDefinition, authenticatedContributor);
	}

	/**
	 * Parse what workItems were found to have packageable contents
	 * @param buildProperties
	 * @return IWorkItemHandle[]  Empty if there are no build properties
	 */
	protected IWorkItemHandle[] parsePackagedWorkItems(Properties buildProperties) {
		// A null Properties gives an empty array rather than an exception.
		if (buildProperties == null){
			return new IWorkItemHandle[0];
		}
		// The raw value of the packagedWorkitems property goes to PropertyParser, which decides
		// its format.
		return PropertyParser.toWorkItemHandles(buildProperties.getProperty("team.enterprise.packaging.packagedWorkitems"));
	}
	
	/**
	 * Parse who initiated this build.
	 * @param buildProperties
	 * @return the contributor handle, or null if the user UUID is missing or invalid
	 */
	protected IContributorHandle getAuthenticatedContributor(Properties buildProperties) {
		// Unlike parsePackagedWorkItems, this method does not guard against a null
		// buildProperties, so callers must supply a non-null object.
		final String buildUserId = buildProperties.getProperty("team.enterprise.packaging.userUUID"); 

		try {
			// If creating the handle throws for any reason, null is returned instead of an error.
			return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(buildUserId), null);
		}catch(Exception e){
			//Missing or invalid UUID: leave the authenticated contributor unset.
			return null;
		}
	}
	
	/**
	 * Create the RTCJFS Object model for the package object (and containers)
	 * @throws TeamRepositoryException
	 */
	private IPackage createJFSPackage(IBuildResult buildResult, Properties buildProperties) throws TeamRepositoryException {
		// The package is keyed by the build result's item ID and its build definition's item ID.
		IPackage pkg = new com.ibm.team.enterprise.internal.packaging.common.jfs.Package(buildResult.getItemId(),buildResult.getBuildDefinition().getItemId());
		
		ITeamBuildService teamBuildService = (ITeamBuildService)getService(ITeamBuildService.class);
		IBuildResultContribution[] summaryConts = teamBuildService.getBuildResultContributions(buildResult, new String[] {AutomationResultContribution.PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID});

		// Without a packaging-overview contribution, the method returns null before anything is
		// saved.
		if(summaryConts.length ==0){
			return null;
		}
		// Only the first overview contribution is used.
		IBuildResultContribution summaryCont = summaryConts[0];
		
		pkg.setLabel(buildResult.getLabel());
		pkg.setLocation(summaryCont.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR));
		// Long.valueOf throws NumberFormatException if the timestamp property is absent or not
		// numeric, and that exception leaves the method.
		pkg.setTimestamp(Long.valueOf(summaryCont.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP)));
		// The summary work item ID and UUID come from the build properties, not from the
		// contribution, and are converted by DataTypeConverter.
		pkg.setSummaryWorkItemId(DataTypeConverter.toWorkItemId(buildProperties.getProperty("team.enterprise.packaging.summaryWorkItemId")));
		pkg.setSummaryWorkItemUUID(DataTypeConverter.toUUID(buildProperties.getProperty("team.enterprise.packaging.summaryWorkItemUUID")));
		
		//go through all the contributions for resources, and get them
		//to expose the extended contribution properties
		createJFSContainers(buildResult,pkg);
		
		//store the package details. 
		IPackageJFSService packageService = (IPackageJFSService)getService(IPackageJFSService.class);
		// The containers are filled in before serialization so that they appear in the saved
		// RDF/XML.
		packageService.saveNewPackage(new PackageJFSParser().toRDFXML((IJFSResource) pkg));
		
		return pkg;
	}
	
	
	/**
	 * Groups each packaged-object contribution into a container of the package, keyed by container
	 * name, with one resource per contribution.
	 */
	private void createJFSContainers(IBuildResult buildResult, IPackage pkg) throws TeamRepositoryException {

		ITeamBuildService teamBuildService = (ITeamBuildService) getService(ITeamBuildService.class);
		IBuildResultContribution[] contributions = teamBuildService.getBuildResultContributions(buildResult,
				new String[] { AutomationResultContribution.PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID });
			
		for(IBuildResultContribution contribution: contributions){
			String containerName = contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER);
			// A contribution without a container name adds nothing.
			if(containerName != null){
				//get the existing Container, or create
				com.ibm.team.enterprise.automation.manifest.Container container = pkg.getContainer(containerName);
				// Containers are reused by name. For example, contributions naming containers A, A
				// and B give two containers, with A holding two resources.
				if(container ==null){
					container = new Container();
					container.setName(containerName);
					// The container type is taken from the first contribution that names the
					// container; later contributions for that container do not change it.
					container.setType(contribution.getExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER_TYPE));
					pkg.addContainer(container);
				}
				// Resources are not checked for duplicates, so two contributions with the same
				// label become two resources.
				String resourceName = contribution.getLabel();
				
				Resource resource= new Resource();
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

	}

}
