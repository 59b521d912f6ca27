/*
 * Lets a build run outside the build server record itself in the team repository and tie itself to
 * work items. Build methods look up a build definition and an active engine that supports it,
 * request a build, then label, link, relate and finally complete the resulting build result. The
 * UUID that createBuild returns is the key that addJenkinsUrl2Build, addWorkItemTraceLinks and
 * completeBuild take. Work item methods parse numeric IDs, load items through the work item
 * server, and save comments or related-artifact references. Each collaborating service is looked
 * up on every call; the only shared state is the static logger and link endpoint.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildItemHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildRequestService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.IGitBuildLinkService;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.HTTPUtil;
import com.ibm.team.git.service.internal.util.ItemUtils;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.ILinkFactory;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * API to add information to Build Result when Build is run externally (!)
 * 
 * 
 */
@SuppressWarnings("restriction")
public class GitBuildLinkService  extends AbstractService implements IGitBuildLinkService {

	// logger
	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	/**
	 * Target endpoint of the related-artifact link type, resolved once when the class loads;
	 * addBuildLink adds the build URL reference to a work item under this endpoint.
	 */
	private static final IEndPointDescriptor RELATED_ARTIFACT = ILinkTypeRegistry.INSTANCE
			.getLinkType("com.ibm.team.workitem.linktype.relatedartifact") //$NON-NLS-1$
			.getTargetEndPointDescriptor();
	/**
	 * Separator between work item UUIDs in the stored contribution text, so two items become
	 * "uuidA" newline "uuidB".
	 */
	private static final char EXTENDED_DATA_DELIMITER = '\n';

	/**
	 * Returns one "id:summary" entry per ID that parses and is found, and null for a null array.
	 * IDs that fail to parse or throw are logged and skipped, and duplicates are kept, so
	 * {"12","x","12"} with item 12 found gives two "12:..." entries.
	 */
	@Override
	public String[] getWorkItemDetails(String[] wi) {
		if (wi == null) {
			return null;
		}
		// Sized to the input, but the list can end shorter because of skipped IDs.
		List<String> wiSummaries = new ArrayList<String>(wi.length);
		for (String wiId : wi) {
			try {
				int wId = Integer.parseInt(wiId);
				IWorkItem workItem = getWorkItemServer().findWorkItemById(wId, IWorkItem.SMALL_PROFILE,
						new NullProgressMonitor());
				// A lookup that returns null is skipped without any log entry.
				if (workItem != null)
					wiSummaries.add(String.format("%s:%s", workItem.getId(), workItem.getHTMLSummary().getPlainText())); //$NON-NLS-1$
			} catch (Exception e) {
				_trace.error(String.format("GitBuildLinkService.getWorkItemDetails(): exception fetching details of workitem: %s", wiId), e); //$NON-NLS-1$
			}
		}
		return wiSummaries.toArray(new String[0]);
	}

	/**
	 * Appends the given text as a comment only when both arguments pass StringUtils.IsNullOrEmpty;
	 * otherwise it does nothing. Parse and repository errors are logged rather than thrown.
	 */
	@Override
	public void updateWorkItemWithBuildStatus(String workitemid, String comment) {
		if (!StringUtils.IsNullOrEmpty(workitemid) && !StringUtils.IsNullOrEmpty(comment)) {
			try {
				int wId = Integer.parseInt(workitemid);
				// The full profile is loaded because addComment saves the item.
				IWorkItem workItem = getWorkItemServer().findWorkItemById(wId, IWorkItem.FULL_PROFILE, new NullProgressMonitor());
				if (workItem != null) {
					addComment(workItem, comment);
				}
			} catch (NumberFormatException e) {
				_trace.error(
						String.format("GitBuildLinkService.updateWorkItemWithBuildStatus(): workitem: %s, comment %s", workitemid, comment), e); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				_trace.error(
						String.format("GitBuildLinkService.updateWorkItemWithBuildStatus(): workitem: %s, comment %s", workitemid, comment), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Builds "id:summary" from the caller's ID string as given, so "0042" yields "0042:...", while
	 * getWorkItemDetails prints the parsed ID. Returns null for a null or empty ID, a non-numeric
	 * ID, a missing item or a repository error.
	 */
	@Override
	public String fetchWorkItemSummary(String workitemid) {
		if (workitemid == null || workitemid.length() <= 0) {
			return null;
		}
		try {
			int wId = Integer.parseInt(workitemid);
			IWorkItem workItem = getWorkItemServer().findWorkItemById(wId, IWorkItem.SMALL_PROFILE,
					new NullProgressMonitor());
			if (workItem == null) {
				return null;
			}
			return String.format("%s:%s", workitemid, workItem.getHTMLSummary().getPlainText()); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			_trace.error(String.format("GitBuildLinkService.fetchWorkItemSummary(): workitem: %s", workitemid), e); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			_trace.error(String.format("GitBuildLinkService.fetchWorkItemSummary(): workitem: %s", workitemid), e); //$NON-NLS-1$
		}
		return null;
	} 
	  
	/**
	 * Runs three checks in order and stops at the first that fails, logging a warning and
	 * returning false. A missing definition also gives false, while exceptions from the build
	 * service propagate to the caller.
	 */
	@Override
	public boolean validateBuildDefinition(String buildDefId, String jenkinsURL) throws TeamRepositoryException {
		boolean validDefintion = true;
		ITeamBuildService bService = getTeamBuildService();
		IBuildDefinition defintion = bService.getBuildDefinition(buildDefId);
		if (defintion != null) {
			// The definition must carry the connector configuration element.
			if (!isHudsonDefinition(defintion)) {
				_trace.warn(String.format("GitBuildLinkService.validateBuildDefinition(): The build defintion %s is not valid as it is not a Jenkins Build defitnion", buildDefId)); //$NON-NLS-1$
				validDefintion = false;
			} else if (isJazzScm(defintion)) {
				_trace.warn(String.format("GitBuildLinkService.validateBuildDefinition(): The build defintion %s is not valid as it uses Jazz Scm", buildDefId)); //$NON-NLS-1$
				validDefintion = false;
			} else if (!hasHudsonBuildEngine(defintion, jenkinsURL)) {
				_trace.warn(String.format("GitBuildLinkService.validateBuildDefinition(): The build defintion %s is not valid as it is not use a valid Jenkins Build Engine", buildDefId)); //$NON-NLS-1$
				validDefintion = false;
			}

		} else {
			validDefintion = false;
			_trace.warn(String.format("GitBuildLinkService.validateBuildDefinition(): The build defintion %s does not exist", buildDefId)); //$NON-NLS-1$
		}

		return validDefintion;
	}
	  
	@SuppressWarnings("restriction")
	private boolean hasHudsonBuildEngine(IBuildDefinition defintion, String jenkinsURL) throws TeamRepositoryException {
		ITeamBuildService bService = getTeamBuildService();
		IBuildEngine buildEngine = null;
		if (defintion != null && bService != null) {
			IBuildEngine[] bEngines = bService.getBuildEngines();
			if (bEngines != null) {
				for (IBuildEngine iBuildEngine : bEngines) {
					if (isHudsonEngine(iBuildEngine) && iBuildEngine.supportsBuildDefinition(defintion) && iBuildEngine.isActive()) {
						if (jenkinsURL == null || jenkinsURL.length() <= 0
								|| jenkinsURL != null && supportsJenkinsInstance(iBuildEngine, jenkinsURL)) {
							buildEngine = iBuildEngine;
							break;
						}
					}
				}
			}
		}
		if (buildEngine != null) {
			return true;
		}
		return false;
	}
	  
	/**
	 * True only when the configuration element is present; a null definition gives false.
	 */
	private static boolean isHudsonDefinition(IBuildDefinition definition) {
		if (definition != null
				&& definition.getConfigurationElement("com.ibm.rational.connector.hudson") != null) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	  
	/**
	 * True only when the Jazz SCM configuration element is present; a null definition gives false.
	 */
	private static boolean isJazzScm(IBuildDefinition definition) {
		if (definition != null
				&& definition.getConfigurationElement("com.ibm.team.build.jazzscm") != null) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * The caller must pass a non-null engine, since the element is read straight from it.
	 */
	private static boolean isHudsonEngine(IBuildEngine engine) {
		if (engine.getConfigurationElement("com.ibm.rational.connector.hudson.engine") != null) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	  
	/**
	 * Reads the URL property of the engine's connector element; a missing or empty value never
	 * matches.
	 */
	private static boolean supportsJenkinsInstance(IBuildEngine buildEngine, String jenkinsURL) {
		if (jenkinsURL != null && buildEngine != null) {
			String url = buildEngine.getConfigurationPropertyValue(
					"com.ibm.rational.connector.hudson.engine", "com.ibm.rational.connector.hudson.url", null); //$NON-NLS-1$ //$NON-NLS-2$
			if (url != null && url.length() > 0 && url.equalsIgnoreCase(jenkinsURL)) {
				return true;
			}
		}
		return false;
	}
	  
	/**
	 * Adds a link contribution labelled with buildname and pointing at jenkinsbuildurl, then saves
	 * the result. A null UUID or a result that cannot be fetched does nothing. The URL is not
	 * checked here, whereas createBuild checks it.
	 */
	@Override
	public void addJenkinsUrl2Build(String buildResultUUID, String jenkinsbuildurl, String buildname) throws TeamRepositoryException, TeamServiceRegistryException {
		if (buildResultUUID != null) {
			IBuildResult buildResult = getBuildResult(buildResultUUID);
			if (buildResult != null) {
				@SuppressWarnings("restriction")
				ITeamBuildService bService = getTeamBuildService();
				@SuppressWarnings("deprecation")
				IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
				contribution.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
				contribution.setLabel(buildname);
				contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, jenkinsbuildurl);
				bService.addBuildResultContributions(buildResult, new IBuildResultContribution[] {contribution}, IBuildItemHandle.PROPERTIES_REQUIRED);
				// The contribution was added through the public build service, and the result is
				// then saved through the internal service.
				getInternalBuildService().saveWithoutProcess(buildResult);
			}
		}
	}

	/**
	 * Maps the integer status: 1 gives ERROR, 2 gives WARNING, and any other value, such as 0 or
	 * 99, gives OK.
	 */
	@Override
	public void completeBuild(String buildResultUUID, int status) throws TeamRepositoryException, TeamServiceRegistryException {
		if (buildResultUUID != null) {
			IBuildResult buildResult = getBuildResult(buildResultUUID);
			if (buildResult != null) {
				BuildStatus bStatus = BuildStatus.OK;
				switch (status) {
				case 1:
					bStatus = BuildStatus.ERROR;
					break;
				case 2:
					bStatus = BuildStatus.WARNING;
					break;
				default:
					break;
				}
				makeBuildComplete(buildResult, bStatus);
			}
		}
	}
	
	/**
	 * Chooses the first active engine that supports the definition, of any engine type, and
	 * requests a started, non-personal build on it. It then labels the new result, adds a link
	 * contribution when the URL is valid, and saves. Returns the result's UUID, or null when the
	 * definition or a usable engine is missing.
	 */
	@Override
	public String createBuild(String buildDefId, String jenkinsbuildurl, String buildname) throws TeamRepositoryException {
		String buildResultUUID = null;
		ITeamBuildService bService = getTeamBuildService();
		IBuildDefinition buildDef = bService.getBuildDefinition(buildDefId);
		IBuildEngine buildEngine = null;
		if (buildDef != null) {
			IBuildEngine[] bEngines = bService.getBuildEngines();
			if (bEngines != null) {
				for (IBuildEngine iBuildEngine : bEngines) {
				    if (iBuildEngine.supportsBuildDefinition(buildDef)) {
						//only handle active build engines
				    	if (iBuildEngine.isActive()) {
							//take first one
				    		buildEngine = iBuildEngine;
							break;
				    	}
				    }
				}
			}

			if (buildEngine != null) {
				IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
				params.setBuildDefinition(buildDef);
				params.getPotentialHandlers().add(buildEngine);
				params.setStartBuild(true);
				params.setPersonalBuild(false);
				params.setAllowDuplicateRequests(true);

				// send build request which looks up build result...
				@SuppressWarnings("restriction")
				IItemsResponse response = ((ITeamBuildRequestService) getService(ITeamBuildRequestService.class))
						.requestBuild2(params);
				// The first client item of the response is taken as the build request; its result
				// handle is then fetched with complete properties.
				IBuildRequest bReq = (IBuildRequest) response.getFirstClientItem();

				// get Full profile for build result
				IBuildResult bResult = (IBuildResult) getItemService().fetchItem(bReq.getBuildResult(),
						IBuildResult.PROPERTIES_COMPLETE);
				// The UUID is read from the fetched item; the label and contribution then go onto
				// its working copy, which is what the later save writes.
				buildResultUUID = bResult.getItemId().getUuidValue();
				bResult = (IBuildResult) bResult.getWorkingCopy();
				bResult.setLabel(buildname);

				// An invalid URL still leaves a labelled, saved build result, only without the
				// link contribution.
				if (HTTPUtil.isValidURL(jenkinsbuildurl)) {
					@SuppressWarnings("deprecation")
					IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
					contribution.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
					contribution.setLabel(buildname);
					contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL,
							jenkinsbuildurl);
					bService.addBuildResultContributions(bResult, new IBuildResultContribution[] { contribution },
							IBuildItemHandle.PROPERTIES_REQUIRED);
				} else {
					_trace.warn(String.format("GitBuildLinkService.createBuild(): The give Jenkins URL %s is not a valid url", jenkinsbuildurl)); //$NON-NLS-1$
				}
				getInternalBuildService().saveWithoutProcess(bResult);
			} else {
				_trace.warn(String.format("GitBuildLinkService.createBuild(): Skipping creating new build result for defintion %s, failed to find valid build engine", buildDefId)); //$NON-NLS-1$
			}
		}
		return buildResultUUID;
	}

	/**
	 * Links each distinct work item ID to the build result, then records all their UUIDs in one
	 * "fixedWorkItems" contribution. A null or empty array does nothing. Any exception is logged
	 * and ends the loop, so links saved before it remain while the contribution is not added.
	 */
	@Override
	public void addWorkItemTraceLinks(String buildResultUUID, String[] workItems) throws TeamRepositoryException {
		try {
			if (workItems != null && workItems.length > 0) {
				// Duplicate IDs collapse here, so {"5","5"} creates one link.
				Set<String> wiSet = new HashSet<String>();
				for (String workItemId : workItems) {
					wiSet.add(workItemId);
				}
				IBuildResult buildResult = getBuildResult(buildResultUUID);
				if (buildResult != null) {
					IInternalTeamBuildService fInternalBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
					IWorkItemServer wServer = getWorkItemServer();
					@SuppressWarnings("restriction")
					ILinkServiceLibrary linkService = (ILinkServiceLibrary) ((ILinkService) getService(ILinkService.class))
							.getServiceLibrary(ILinkServiceLibrary.class);
					// Filled in set order, which a HashSet does not define, so the UUID order in
					// the stored text is unspecified.
					String[] wiHandleIds = new String[wiSet.size()];
					int index = 0;
					for (String wi : wiSet) {
						// A non-numeric ID throws here, and the outer catch abandons the remaining
						// IDs.
						int wId = Integer.parseInt(wi);
						IWorkItem workItem = wServer.findWorkItemById(wId, IWorkItem.SMALL_PROFILE,
								new NullProgressMonitor());
						wiHandleIds[index++] = workItem.getItemId().getUuidValue();
						// create reference to build linked to workitem
						IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(buildResult,
								"sourceComment"); //$NON-NLS-1$
						IReference target = IReferenceFactory.INSTANCE.createReferenceToItem(workItem, "targetComment"); //$NON-NLS-1$
						ILink link = ILinkFactory.INSTANCE.createLink(
								"com.ibm.team.build.linktype.includedWorkItems", source, target); //$NON-NLS-1$
						// Each link is saved immediately, one at a time.
						linkService.saveLink(link);
					}
					// add Contribution
					@SuppressWarnings("deprecation")
					IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
					contribution.setExtendedContributionTypeId("fixedWorkItems"); //$NON-NLS-1$
					// The content becomes null if any UUID string is null or empty, as
					// stringArrayToContent returns null then.
					contribution.setExtendedContributionData(stringArrayToContent(wiHandleIds, EXTENDED_DATA_DELIMITER));
					fInternalBuildService.addBuildResultContributionsWithoutProcess(buildResult,
							new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);
				} else {
					_trace.warn(String.format(
							"GitBuildLinkService.addWorkItemTraceLinks(): Skipping addWorkItemTraceLinks for build result %s, failed to find build result", buildResultUUID)); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			_trace.error(String.format(
					"GitBuildLinkService.addWorkItemTraceLinks(): Exception in addWorkItemTraceLinks for build result %s, workitems: %s", buildResultUUID, Arrays.toString(workItems)), e); //$NON-NLS-1$
		}
	}

	/**
	 * Checks that the array is non-null and that the work item save licence is held, both before
	 * any lookup. Then, for each distinct ID, it loads the full work item and adds the build link
	 * and/or the comment. A failure on one ID is logged and the loop goes on.
	 */
	@Override
	public void createBuildLink(String[] workItemIds, String jBuildUrl, String jBuildLabel, boolean addLink,
			boolean addComment) throws TeamRepositoryException {
		GitServiceUtils.Assert(workItemIds != null, NLS.bind(Messages.getServerString("illegal.argument.method.message"), "createBuildLink()"), //$NON-NLS-1$ //$NON-NLS-2$
				IllegalArgumentException.class);
		// Require the license for saving work items.
		GitServiceUtils.assertLicenses(this, "com.ibm.team.workitem.operation.workItemSave"); //$NON-NLS-1$
		// An empty array passes the checks and then does nothing.
		if (workItemIds != null && workItemIds.length > 0) {
			Set<String> wiSet = new HashSet<String>();
			for (String workItemId : workItemIds) {
				wiSet.add(workItemId);
			}
			for (String workItemId : wiSet) {
				try {
					int wId = Integer.parseInt(workItemId);
					IWorkItem workItem = getWorkItemServer().findWorkItemById(wId, IWorkItem.FULL_PROFILE,
							new NullProgressMonitor());
					if (workItem != null) {
						if (addLink) {
							addBuildLink(workItem, jBuildUrl, jBuildLabel);
						}
						if (addComment) {
							addComment(workItem, jBuildUrl, jBuildLabel);
						}
					}
				} catch (Exception e) {
					_trace.error(String.format(
							"GitBuildLinkService.createBuildLink(): Exception in createBuildLink for workitem %s", workItemId), e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Starts a not-started build through its first request, then completes it with the given
	 * status unless it is abandoned (INCOMPLETE) or already COMPLETED. A not-started result with
	 * no requests goes straight to the completion call.
	 */
	private void makeBuildComplete(IBuildResultHandle resultHandle, BuildStatus buildStatus)
			throws TeamRepositoryException, TeamServiceRegistryException {
		IBuildResult result = (IBuildResult) getItemService().fetchItem(resultHandle, IBuildResult.PROPERTIES_COMPLETE);
		if (result.getState() == BuildState.NOT_STARTED) {
			// we need to start the build before it can be completed
			IBuildRequestHandle requestHandle = null;
			if (!result.getBuildRequests().isEmpty())
				requestHandle = (IBuildRequestHandle) result.getBuildRequests().get(0);

			if (requestHandle != null) {
				_trace.debug("GitBuildLinkService.makeBuildComplete(): starting build"); //$NON-NLS-1$
				@SuppressWarnings("restriction")
				IItem[] items = getRequestService().startBuildWithoutProcess(requestHandle, IBuildResult.PROPERTIES_COMPLETE, null);
				// The first returned item replaces the fetched result, so the state checks below
				// see the started build.
				result = (IBuildResult) items[0];
			}
		}
		// The state is read again after the optional start; an abandoned build keeps its state and
		// status.
		if (result.getState() == BuildState.INCOMPLETE) {
			_trace.debug("GitBuildLinkService.makeBuildComplete(): build adandoned, do nothing"); //$NON-NLS-1$
		} else if (result.getState() != BuildState.COMPLETED) {
			_trace.debug("GitBuildLinkService.makeBuildComplete(): marking build complete"); //$NON-NLS-1$
			getRequestService().makeBuildCompleteWithoutProcess(result, false, buildStatus,
					IBuildResult.PROPERTIES_COMPLETE);
		}
	}
	  
	/*
	 * Add a link to the build
	 */
	private void addBuildLink(IWorkItem workItem, String jBuildUrl, String jBuildLabel) {
		try {
			// An invalid URL saves nothing and logs nothing.
			if (HTTPUtil.isValidURL(jBuildUrl)) {
				IWorkItemReferences references = getWorkItemServer().resolveWorkItemReferences(workItem,
						new NullProgressMonitor());
				// URI.create throws on a malformed string; the catch below logs it.
				URI bURI = URI.create(jBuildUrl);
				IReference reference = IReferenceFactory.INSTANCE.createReferenceFromURI(bURI, jBuildLabel);
				reference.getComment();
				references.add(RELATED_ARTIFACT, reference);

				Set<String> additionalSaveParameters = new HashSet<String>();
				// A save parameter asking the work item save to ignore backlink problems is passed
				// along with the new reference.
				additionalSaveParameters.add("com.ibm.team.workitem.common.internal.ignoreBacklinkProblems"); //$NON-NLS-1$
				// Add Links
				getWorkItemServer().saveWorkItem3((IWorkItem) workItem.getWorkingCopy(), references, null,
						additionalSaveParameters);
			}
		} catch (Exception e) {
			_trace.error("GitBuildLinkService.addBuildLink(): Exception", e); //$NON-NLS-1$
		}
	}
	  
	/*
	 * Add a comment to the work item
	 */
	private void addComment(IWorkItem workItem, String jBuildUrl, String jBuildLabel) {
		// Builds the build-inclusion message and saves it as a comment; any exception is logged,
		// not thrown.
		try {
			String comment = getIncludedInJBuildCommentMessage(jBuildUrl, jBuildLabel);
			addComment(workItem, comment);
		} catch (Exception e) {
			_trace.error("GitBuildLinkService.addComment(): Exception", e); //$NON-NLS-1$
		}
	}

	/**
	 * A valid URL selects the "GitBuild.CommentMsg" template with the escaped URL and label bound
	 * in that order. Otherwise the plain template is used with only the label. Escaping matters
	 * because the text is later parsed as XML.
	 */
	public static String getIncludedInJBuildCommentMessage(String jBuildUrl, String jBuildLabel){
		String comment;
		if (HTTPUtil.isValidURL(jBuildUrl)) {
			comment = NLS.bind(Messages.getClientString("GitBuild.CommentMsg"), escapeXml(jBuildUrl), escapeXml(jBuildLabel)); //$NON-NLS-1$
		} else {
			comment = NLS.bind(Messages.getClientString("GitBuild.CommentMsg.Plain"), escapeXml(jBuildLabel)); //$NON-NLS-1$
		}
		return comment;
	}

	/**
	 * Replaces the five XML special characters and leaves all others alone, so "<a href='x'>"
	 * becomes "&lt;a href=&#39;x&#39;&gt;"; null returns null.
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The comment text is parsed as XML and authored by the authenticated contributor, then
	 * appended and saved. updateWorkItemWithBuildStatus passes its caller's text unchanged, so
	 * markup in it is read as XML.
	 */
	private void addComment(IWorkItem workItem, String comment) throws TeamRepositoryException {
		// Edits go to the working copy, and that copy is what gets saved.
		workItem = (IWorkItem) workItem.getWorkingCopy();
		IComment iComment = workItem.getComments().createComment(getAuthenticatedContributor(),
				XMLString.createFromXMLText(comment));
		workItem.getComments().append(iComment);
		getWorkItemServer().saveWorkItem2(workItem, null, null);
	}

	/**
	 * for friend access into internal api
	 */
	@SuppressWarnings("restriction")
	private IInternalTeamBuildRequestService getRequestService() {
		// Like the getters below, this looks the service up on every call; nothing is cached in
		// fields.
		return (IInternalTeamBuildRequestService) getService(IInternalTeamBuildRequestService.class);
	}

	/**
	 * for access into internal workitem-service api
	 */
	private IWorkItemServer getWorkItemServer() {
		return (IWorkItemServer) getService(IWorkItemServer.class);
	}

	/**
	 * for access into internal repository-item-service api
	 */
	private IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	
	/**
	 * for access into internal build-service api
	 */
	@SuppressWarnings("restriction")
	private IInternalTeamBuildService getInternalBuildService() {
		return (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
	}

	
	/**
	 * for access into build-service api
	 */
	private ITeamBuildService getTeamBuildService() {
		return (ITeamBuildService) getService(ITeamBuildService.class);
	}

	
	/**
	 * Resolves the UUID string to a build result. Any exception, such as a malformed UUID or a
	 * missing item, is logged and turned into null, which every caller treats as a reason to skip.
	 */
	private IBuildResult getBuildResult(String buildResultUUID) {
		IBuildResult buildResult = null;
		try {
			buildResult = (IBuildResult) ItemUtils.FetchItemFromItemId(this, buildResultUUID, IBuildResult.ITEM_TYPE);
		} catch (Exception e) {
			_trace.error(String.format("GitBuildLinkService.getBuildResult(): Exception; buildResultUUID = %s", buildResultUUID), e); //$NON-NLS-1$
			buildResult = null;
		}
		return buildResult;
	}

	/*
	 * Store all strings in the array to a content object, delimited by the given
	 * delimiter. Returns null if any string is null or empty.
	 */
	private IContent stringArrayToContent(String[] strings, char delimiter) throws TeamRepositoryException {
		// Joins with the delimiter between elements only, so {"a","b","c"} becomes "a", "b", "c"
		// separated by two newlines. An empty array stores empty text, and a null or empty element
		// returns null before anything is stored.
		StringBuffer stringContent = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			if (strings[i] == null || strings[i].equals("")) { //$NON-NLS-1$
				return null;
			}
			stringContent.append(strings[i]);
			if (i < strings.length - 1) {
				stringContent.append(delimiter);
			}
		}
		// The joined string is stored as text/plain through the content service, and that stored
		// content is returned.
		return ((IContentService) getService(IContentService.class)).storeText("text/plain", stringContent.toString(), //$NON-NLS-1$
				null);
	}
}
