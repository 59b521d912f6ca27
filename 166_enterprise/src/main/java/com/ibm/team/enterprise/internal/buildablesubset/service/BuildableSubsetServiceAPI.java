/*
 * Creates, reads, renames, deletes and checks buildable subsets, and saves, reads and expires
 * transitory file lists, for a build definition. A subset is keyed by a slug made from its name
 * plus the build definition's UUID, so the same name under two definitions gives two separate
 * records. Creates and deletes go through the process server's adviseAndExecute, which runs an
 * AdvisableOperation whose run method hands the revision id back through report data. Storage and
 * lookups use a JfsBuildableSubsetClient built on each call, while rename, delete and query calls
 * go to a cached internal service. Before a subset is returned, fields that the calling client's
 * version cannot read are stripped from it.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.BuildableSubsetQuery;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.Visibility;
import com.ibm.team.enterprise.buildablesubset.common.impl.WorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.process.ProcessConstants;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetSerializer;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.audit.IAuditService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.SimpleTimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Service entry point. Each public method checks its arguments for null and throws
 * IllegalArgumentException naming the bad argument before it does any repository work.
 */
public class BuildableSubsetServiceAPI extends AbstractService implements IBuildableSubsetServiceAPI {

	/**
	 * Cached internal service, looked up lazily by getInternalService and reset by deactivate. It
	 * is volatile so that a value set by one request thread is seen by the others.
	 */
	private volatile IBuildableSubsetService internalService;

	private static final Log logger = LogFactory.getLog(BuildableSubsetServiceAPI.class);

	/**
	 * Create a buildable subset from a list of work items.
	 * Create buildable file descriptions, criteria and rules.
	 * Criteria consist of elements that can be evaluated by SPARQL.
	 * @throws TeamRepositoryException
	 */
	@Override
	public IBuildableSubset2 createBuildableSubsetFromWorkItems(String name, IContributorHandle owner, Visibility visibility,
			IBuildDefinitionHandle buildDefinitionHandle, IWorkItemHandle[] workItemHandles, boolean includeWorkItemChildren,
			boolean includeImpacts) throws TeamRepositoryException {
		// Delegates with an empty dynamic array, so every given work item goes into the static
		// rule only and no dynamic criteria are created through this entry point.
		return createBuildableSubsetFromWorkItems2(name, owner, visibility, buildDefinitionHandle, workItemHandles, new IWorkItemHandle[0],
				includeWorkItemChildren, includeImpacts);
	}

	/**
	 * Builds a subset from two kinds of work item rule. Static handles are evaluated once, here;
	 * dynamic handles add criteria marked dynamic. Each rule runs through a processor from
	 * BuildSubsetRuleProcessorFactory, and its criteria and file descriptions are appended to one
	 * new subset, which is then labelled, saved and returned with its revision.
	 */
	@Override
	public IBuildableSubset2 createBuildableSubsetFromWorkItems2(String name, IContributorHandle owner, Visibility visibility,
			IBuildDefinitionHandle buildDefinitionHandle, IWorkItemHandle[] workItemHandles, IWorkItemHandle[] dynamicWorkItemHandles,
			boolean includeWorkItemChildren, boolean includeImpacts)
					throws TeamRepositoryException {

		// Both work item arrays may be empty but not null; the length checks below dereference
		// them.
		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$
		if (workItemHandles == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "workItemHandles")); //$NON-NLS-1$
		}
		if (dynamicWorkItemHandles == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "dynamicWorkItemHandles")); //$NON-NLS-1$
		}

		// Visibility is resolved before the owner check. If the process configuration defaults to
		// private, a call with a null owner and null visibility therefore fails below.
		if (visibility == null) {
			// use the configured default value
			visibility = getDefaultVisibility(getProcessArea(buildDefinitionHandle));
		}

		// A private subset needs an owner. A null owner is allowed only for public (team) subsets.
		if (owner == null && Visibility.PRIVATE_LITERAL.equals(visibility)) {
			throw new IllegalArgumentException(Messages.BuildableSubsetServiceAPI_ERROR_VISIBILITY_TEAMSUBSETS);
		}

		// Starts empty. Only the static and dynamic branches below add criteria and file
		// descriptions to it.
		IBuildableSubset2 buildableSubset2 = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();

		// With no work items at all, a static rule holding no work items is still applied against
		// the build definition, using the same processor path as the branches below.
		if ((workItemHandles.length == 0) && (dynamicWorkItemHandles.length == 0)) {
			// No work items given: apply a static rule without work items

			IWorkItemBuildSubsetRule allChangesRule = new WorkItemBuildSubsetRule();
			allChangesRule.setDynamic(false);
			allChangesRule.setIncludeChildren(includeWorkItemChildren);
			// The factory receives every server service a processor may need. It picks the
			// processor type from the rule passed to getRuleProcessor.
			BuildSubsetRuleProcessorFactory factory =
					BuildSubsetRuleProcessorFactory.getInstance((IServerSideSystemDefinitionService)getService(IServerSideSystemDefinitionService.class),
							(IScmService)getService(IScmService.class), (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class),
							(IRepositoryItemService)getService(IRepositoryItemService.class), (ILinkService)getService(ILinkService.class),
							(IQueryService)getService(IQueryService.class), (IWorkItemServer)getService(IWorkItemServer.class),
							(IInternalBuildableSubsetService)getService(IInternalBuildableSubsetService.class));
			IBuildSubsetRuleProcessor	builderSubsetRuleProcessor = factory.getRuleProcessor(allChangesRule);
			builderSubsetRuleProcessor.applyRule2(allChangesRule, buildDefinitionHandle, includeImpacts);
		}


		// Static branch: the work items are fixed now, and the resulting criteria and files are
		// copied into the new subset.
		if (workItemHandles.length > 0) {
			// Create a static build subset rule that will pick up all changes only on evaluation

			IWorkItemBuildSubsetRule allChangesRule = new WorkItemBuildSubsetRule();
			for(final IWorkItemHandle workItemHandle : workItemHandles) {
				allChangesRule.addWorkItem(workItemHandle);
			}
			allChangesRule.setDynamic(false);
			allChangesRule.setIncludeChildren(includeWorkItemChildren);
			BuildSubsetRuleProcessorFactory factory =
		BuildSubsetRuleProcessorFactory.getInstance((IServerSideSystemDefinitionService)getService(IServerSideSystemDefinitionService.class),
		(IScmService)getService(IScmService.class), (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class),
		(IRepositoryItemService)getService(IRepositoryItemService.class), (ILinkService)getService(ILinkService.class),
		(IQueryService)getService(IQueryService.class), (IWorkItemServer)getService(IWorkItemServer.class),
		(IInternalBuildableSubsetService)getService(IInternalBuildableSubsetService.class));
			IBuildSubsetRuleProcessor	builderSubsetRuleProcessor = factory.getRuleProcessor(allChangesRule);
			IBuildableSubset2 staticSubset = builderSubsetRuleProcessor.applyRule2(allChangesRule, buildDefinitionHandle, includeImpacts);
			// Appending rather than replacing lets the static and dynamic results both accumulate
			// when both arrays are non-empty.
			buildableSubset2.getCriteria().addAll(staticSubset.getCriteria());
			buildableSubset2.getBuildableFileDescs().addAll(staticSubset.getBuildableFileDescs());
		}
		// Dynamic branch, the same as the static one except that setDynamic(true) marks the rule.
		// That flag later makes internalSaveSubset choose the dynamic-create actions.
		if (dynamicWorkItemHandles.length > 0) {
			// Create a dynamic build subset rule that will pick up all changes on
			// every build

			IWorkItemBuildSubsetRule allChangesRule = new WorkItemBuildSubsetRule();
			for(final IWorkItemHandle workItemHandle : dynamicWorkItemHandles) {
				allChangesRule.addWorkItem(workItemHandle);
			}
			// Any criterion produced from this rule that reports isDynamic makes
			// containsDynamicCriteria true at save time.
			allChangesRule.setDynamic(true);
			allChangesRule.setIncludeChildren(includeWorkItemChildren);
			BuildSubsetRuleProcessorFactory factory =
		BuildSubsetRuleProcessorFactory.getInstance((IServerSideSystemDefinitionService)getService(IServerSideSystemDefinitionService.class),
		(IScmService)getService(IScmService.class), (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class),
		(IRepositoryItemService)getService(IRepositoryItemService.class), (ILinkService)getService(ILinkService.class),
		(IQueryService)getService(IQueryService.class), (IWorkItemServer)getService(IWorkItemServer.class),
		(IInternalBuildableSubsetService)getService(IInternalBuildableSubsetService.class));
			IBuildSubsetRuleProcessor	builderSubsetRuleProcessor = factory.getRuleProcessor(allChangesRule);
			IBuildableSubset2 dynamicSubset = builderSubsetRuleProcessor.applyRule2(allChangesRule, buildDefinitionHandle, includeImpacts);
			buildableSubset2.getCriteria().addAll(dynamicSubset.getCriteria());
			buildableSubset2.getBuildableFileDescs().addAll(dynamicSubset.getBuildableFileDescs());
		}

		// associate all the buildable file descs with the criteria in the build subset, if any were created
		BuildableSubsetUtil.associateFilesWithCriteria(buildableSubset2);

		// These fields are set after the rule results are merged. The slug used for storage comes
		// from the label and build definition set here.
		buildableSubset2.setBuildDefinition(buildDefinitionHandle);
		buildableSubset2.setLabel(name);
		buildableSubset2.setOwner(owner);
		buildableSubset2.setVisibility(visibility);

		// Saves under process advice. The returned revision id, or null if the operation reported
		// none, is stored as the modified timestamp.
		String buildSubsetRevision = internalSaveSubset(buildableSubset2, getProcessArea(buildDefinitionHandle));
		buildableSubset2.setModifiedTimestamp(buildSubsetRevision);

		// Stripping happens after the save, so the stored record keeps all fields and only the
		// returned copy is trimmed.
		removeUnsupportedClientAttributes(buildableSubset2);
		return buildableSubset2;
	}

	/**
	 * Reads the default visibility for new subsets from the project's build subset process
	 * configuration, falling back to public.
	 */
	private Visibility getDefaultVisibility(IProcessArea processArea) {
		// Public is the result when the process area is null, when the configuration data is
		// absent, when no "newSubsets" element exists, or when its visibility attribute holds
		// anything other than "private".
		Visibility visibility = Visibility.PUBLIC_LITERAL;
		try {
			if (processArea != null) {
				final IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
				final IServerProcess serverProcess = processService.getServerProcess(processArea);
				String configurationId = "com.ibm.team.enterprise.process.configuration.build.subsets"; //$NON-NLS-1$
				// Project-level configuration is read, so a setting made only on a team area below
				// the project is not consulted here.
				IProcessConfigurationData configData = serverProcess.getProjectConfigurationData(configurationId);
				if (configData != null) {
					IProcessConfigurationElement[] configElements = configData.getElements();
					for (int i = 0; i < configElements.length; i++) {
						IProcessConfigurationElement configElement = configElements[i];
						// Only the first element named "newSubsets" counts. The break stops the
						// loop at it, whatever value its attribute has.
						if ("newSubsets".equals(configElement.getName())) { //$NON-NLS-1$
							String attributeValue = configElement.getAttribute("visibility"); //$NON-NLS-1$
							if ("private".equals(attributeValue)) { //$NON-NLS-1$
								visibility = Visibility.PRIVATE_LITERAL;
							}
							break;
						}
					}
				}
			}
		} catch (TeamRepositoryException e) {
			// A failure reading process data is logged and the public default is kept, so callers
			// never see this exception.
			logger.error(e);
		}
		return visibility;
	}

	/**
	 * Create a new buildable subset.
	 * @throws TeamRepositoryException
	 */
	@Override
	public IBuildableSubset2 createBuildableSubset(String name, IContributorHandle owner, Visibility visibility,
			IBuildDefinitionHandle buildDefinitionHandle, IBuildableFileDesc2[] buildableFileDescs)
					throws TeamRepositoryException {

		// Unlike the work item variant, an explicit file list is required. An empty array is
		// rejected as well as null.
		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$
		if (buildableFileDescs == null || buildableFileDescs.length == 0) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildableFileDescs")); //$NON-NLS-1$
		}

		if (visibility == null) {
			// use the configured default value
			visibility = getDefaultVisibility(getProcessArea(buildDefinitionHandle));
		}

		// Checked after the default visibility is applied, for the same reason as in the work item
		// variant.
		if (owner == null && Visibility.PRIVATE_LITERAL.equals(visibility)) {
			throw new IllegalArgumentException(Messages.BuildableSubsetServiceAPI_ERROR_VISIBILITY_TEAMSUBSETS);
		}

		IBuildableSubset2 buildableSubset2 = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();

		buildableSubset2.setBuildDefinition(buildDefinitionHandle);
		buildableSubset2.setLabel(name);
		buildableSubset2.setOwner(owner);
		buildableSubset2.setVisibility(visibility);
		// The caller's descriptors are added as they are. Duplicates are merged by the collapse
		// step right after this loop.
		for(IBuildableFileDesc2 buildableFileDesc : buildableFileDescs) {
			buildableSubset2.getBuildableFileDescs().add(buildableFileDesc);
		}

		// collapse the file descriptions in the subset
		collapseBuildableFileDescs(buildableSubset2);

		// The process area is fetched a second time here, because getProcessArea above ran only
		// when visibility was null.
		String buildSubsetRevision = internalSaveSubset(buildableSubset2, getProcessArea(buildDefinitionHandle));

		buildableSubset2.setModifiedTimestamp(buildSubsetRevision);
		// The timestamp is set from the save before stripping, so the revision survives for any
		// client version.
		removeUnsupportedClientAttributes(buildableSubset2);
		return buildableSubset2;
	}

	@Override
	public IBuildableSubset2 getBuildableSubset(String name, IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		return getBuildableSubset2(name, buildDefinitionHandle, false);
	}

	/**
	 * Reads a subset by name and build definition. evaluateDynamicCriteria is passed through to
	 * the internal service, which decides how dynamic criteria are resolved. The single-argument
	 * form above passes false.
	 */
	@Override
	public IBuildableSubset2 getBuildableSubset2(String name, IBuildDefinitionHandle buildDefinitionHandle, boolean evaluateDynamicCriteria) throws TeamRepositoryException {
		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$

		// The same slug formula as the save path, so a lookup finds only a subset stored under
		// this exact name and build definition.
		String buildableSubsetSlug = BuildableSubsetUtil.getSlug(name, buildDefinitionHandle.getItemId().getUuidValue());

		IBuildableSubset2 subset = ((IInternalBuildableSubsetService) getService(IInternalBuildableSubsetService.class)).getBuildableSubset2(buildableSubsetSlug, evaluateDynamicCriteria);
		// removeUnsupportedClientAttributes returns at once for null, so a missing subset comes
		// back as null.
		removeUnsupportedClientAttributes(subset);
		return subset;
	}

	/**
	 * Delete a buildable subset based on the name of the buildable subset and its build definition
	 * @throws TeamRepositoryException
	 */
	@Override
	public String deleteBuildableSubset(final String name, final IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {

		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$

		// The slug is computed outside the operation because the anonymous class can read only
		// final locals.
		final String slug = BuildableSubsetUtil.getSlug(name, buildDefinitionHandle.getItemId().getUuidValue());

		IProcessArea processArea = getProcessArea(buildDefinitionHandle);
		final IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		// Process advice runs in the build definition's process area, so preconditions set up
		// there can block the delete before run is called.
		IServerProcess serverProcess = processService.getServerProcess(processArea);

		// adviseAndExecute, with internal callback to user-defined advice
		AdvisableOperation op = new AdvisableOperation("com.ibm.teamz.langdef.buildablesubset.deleteSubset", null, processArea) { //$NON-NLS-1$

			// Action ids that advisors configured for the delete operation match against.
			@Override
			public String[] getActions() throws TeamRepositoryException {
				return ProcessConstants.DELETE_BUILDABLE_SUBSET_OPERATION_DELETE_ACTION;
			}

			// Runs only after advice passes. It enforces ownership itself, then deletes without
			// another process round-trip.
			@Override
			public IOperationReport run(IBehaviorConfiguration actual, IProgressMonitor monitor) throws TeamRepositoryException {
				// Uses the public getter, so the subset passed to the owner check has already had
				// client-specific fields stripped.
				IBuildableSubset2 existingSubset = getBuildableSubset(name, buildDefinitionHandle);
				// Subsets with no owner skip this check, so any user who passes advice may delete
				// them. Owned ones need the owner or an admin, and the admin check runs last
				// because it may audit-log.
				if (existingSubset != null
						&& existingSubset.getOwner() != null
								&& !getAuthenticatedContributor().sameItemId(existingSubset.getOwner())
								&& !isUserJazzAdmin()) {
					// only owner & admin can delete
					IContributor c = (IContributor) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(getAuthenticatedContributor(), IRepositoryItemService.COMPLETE);
					throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetServiceAPI_UPDATE_ERROR_INVALID_OWNER, c.getName(), name));
				}

				// The internal service's delete is the "WithoutProcess" variant, because advice
				// was already applied by the enclosing adviseAndExecute.
				String buildSubsetRevisionId = getInternalService().deleteBuildableSubsetWithoutProcess(slug);

				// A null revision leaves report data unset, so the caller below returns null.
				if (buildSubsetRevisionId != null) {
					setReportData(new String[] {buildSubsetRevisionId });
				}
				return null;
			}
		};

		// Blocks until advice and run finish. Exceptions thrown from run propagate out of this
		// call.
		serverProcess.adviseAndExecute(op);

		// Report data is how run hands its result back, since run must return an IOperationReport.
		String[] reportData = (String[]) op.getReportData();
		if (reportData != null && reportData.length != 0) {
			return reportData[0].toString();
		}
		return null;
	}

	/**
	 * Decides whether the current user counts as an admin for deleting another user's subset. The
	 * branch depends on whether the call came in over HTTP.
	 */
	private boolean isUserJazzAdmin() {
		String userId = null;

		/**
		 * If it is accessed from web then use the permission service
		 * else this condition is applicable for commands
		 */
		if (getTeamServiceContext().getHttpServletRequest() == null){
			// Non-HTTP path: resolves the user id from the full contributor record and asks the
			// external user registry about the admins group.
			try {
				IContributor c = (IContributor) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(getAuthenticatedContributor(), IRepositoryItemService.COMPLETE);
				userId = c.getUserId();
				boolean isJazzAdmin;
				try {
					// Membership is audit-logged with the outcome whether it is true or false. A
					// failure in either the lookup or the log yields false.
					isJazzAdmin = ((IExternalUserRegistryService)getService(IExternalUserRegistryService.class)).isMember(userId, "JazzAdmins"); //$NON-NLS-1$
					((IAuditService)getService(IAuditService.class)).log(this.getClass().getSimpleName(), isJazzAdmin, "Modify build subset", new Object[0]); //$NON-NLS-1$
					return isJazzAdmin;
				}
				catch (Exception e) {
					logger.debug(e.getMessage(), e);
					// Returns false here, so the outer catch only sees failures from the
					// contributor fetch, and those reach the final false.
					return false;
				} 
			}
			catch (Exception e) {
				logger.debug(e.getMessage(), e);
			}
		} else {

			// HTTP path: the permission service both checks and audits in one call. It signals
			// "not admin" by throwing PermissionDeniedException.
			IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
			try {
				// Reaching the next line means the check passed without an exception.
				permissionService.auditJazzAdmins(
						this.getClass().getSimpleName(), "Modify build subset", new Object[0]) ; //$NON-NLS-1$
				return true;
			} catch (PermissionDeniedException e) {
				// A denial is an expected answer, so it is not logged, unlike the other exceptions
				// below.
				return false;
			}catch (Exception e) {
				logger.debug(e.getMessage(), e);
			}

		}

		// Reached only when an unexpected exception was logged, so errors never grant admin
		// rights.
		return false;
	}

	/**
	 * Check if the subset contains any dynamic criteria.
	 *
	 * @param subset buildable subset
	 * @throws TeamRepositoryException
	 */
	private boolean containsDynamicCriteria(IBuildableSubset2 subset) throws TeamRepositoryException {

		// Null or criteria-free subsets count as static. The first dynamic criterion found ends
		// the scan.
		if (subset != null) {
			for(IBuildableSubsetCriteria2 criteria :  subset.getCriteria()) {
				if(criteria.isDynamic()){
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Check if a buildable subset exists
	 * @throws TeamRepositoryException
	 */
	@Override
	public boolean exists(String name, IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {

		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$

		// Existence is checked against the stored record by slug, so it does not depend on process
		// permissions.
		String buildableSubsetSlug = BuildableSubsetUtil.getSlug(name, buildDefinitionHandle.getItemId().getUuidValue());

		// Any failure, including client construction, surfaces as TeamRepositoryException with the
		// cause's message.
		try {
			final JfsBuildableSubsetClient client = makeJfsClient();
			return client.exists(buildableSubsetSlug);
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_EXISTS, e.getMessage()), e);
		}
	}

	/**
	 * Modify a buildable subset. The buildable subset is referred to by name and buildDefinitionHandle.
	 * @throws TeamRepositoryException
	 */
	@Override
	public String modifyBuildableSubset(final IBuildableSubset2 subset, final String previousName, final IBuildDefinitionHandle previousBuildDefinitionHandle)
			throws TeamRepositoryException {

		// Validates the new state carried in subset. The previous name and build definition
		// identify the record being replaced.
		if (subset == null || subset.getLabel() == null || subset.getLabel().isEmpty() || subset.getBuildDefinition() == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "subset")); //$NON-NLS-1$
		if (previousName == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "previousName")); //$NON-NLS-1$
		}
		if (previousBuildDefinitionHandle == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "previousBuildDefinitionHandle")); //$NON-NLS-1$
		}

		// The private-needs-owner rule is checked against the new state, matching the create
		// paths.
		if (subset.getOwner() == null && Visibility.PRIVATE_LITERAL.equals(subset.getVisibility())) {
			throw new IllegalArgumentException(Messages.BuildableSubsetServiceAPI_ERROR_VISIBILITY_TEAMSUBSETS);
		}

		// Determine if new subset already exists before even trying to rename. We don't want to overwrite any files.
		if (!previousName.equals(subset.getLabel()) || !subset.getBuildDefinition().sameItemId(previousBuildDefinitionHandle)) {
			// Runs only on a rename or a move to another build definition. An unchanged key skips
			// the check and simply overwrites the record.
			try {
				final JfsBuildableSubsetClient client = makeJfsClient();
				// check for existing buildable subset and prevent overwriting. They must delete first.
				String newSlug = BuildableSubsetUtil.getSlug(subset.getLabel(), subset.getBuildDefinition().getItemId().getUuidValue());
				if (client.exists(newSlug)) {
					throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_CONFLICT, subset.getLabel()));
				}
			} catch (Exception e) {
				// The conflict exception thrown just above is also caught here and rethrown
				// wrapped, so callers see it as the cause of a new TeamRepositoryException.
				throw new TeamRepositoryException(e);
			}
		}

		// send the whole serialized subset to the internal service under its previous slug
		String previousSlug = BuildableSubsetUtil.getSlug(previousName, previousBuildDefinitionHandle.getItemId().getUuidValue());
		// The subset is serialized with the public repository URL and sent under the old slug.
		// Example: renaming "A" to "B" on the same definition sends the slug of "A" with a body
		// labelled "B".
		return getInternalService().modifyBuildableSubset(previousSlug,
				BuildableSubsetSerializer.serializeSubset(subset, getPublicRepositoryURL(), true, true));


	}

	/**
	 * Save a buildable subset. The buildable subset is referred to by name and buildDefinitionHandle.
	 * @throws TeamRepositoryException
	 */
	private String internalSaveSubset(final IBuildableSubset2 subset, IProcessArea processArea) throws TeamRepositoryException {

		// The caller's process area determines which advice applies to the save.
		final IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		final IServerProcess serverProcess = processService.getServerProcess(processArea);

		// Subsets with at least one dynamic criterion use the dynamic-create action ids, so
		// advisors can treat dynamic subsets on their own.
		final String[] actions = containsDynamicCriteria(subset) ?
				ProcessConstants.SAVE_BUILDABLE_SUBSET_OPERATION_CREATE_DYNAMIC_ACTIONS :
					ProcessConstants.SAVE_BUILDABLE_SUBSET_OPERATION_CREATE_ACTION;

				// adviseAndExecute, with internal callback to user-defined advice
				AdvisableOperation op = new AdvisableOperation("com.ibm.teamz.langdef.buildablesubset.saveBuildableSubset", null, processArea) { //$NON-NLS-1$

					// Returns the actions captured from the enclosing method, chosen before the
					// operation was built.
					@Override
					public String[] getActions() throws TeamRepositoryException {
						return actions;
					}

					// Stores the subset through a fresh client. Any client error is wrapped, so
					// advice callers see only TeamRepositoryException.
					@Override
					public IOperationReport run(IBehaviorConfiguration actual, IProgressMonitor monitor) throws TeamRepositoryException {
						try {
							final JfsBuildableSubsetClient client = makeJfsClient();
							// The revision id returned here becomes the subset's modified
							// timestamp in the create methods.
							String buildSubsetRevisionId = client.createNewBuildableSubset2(subset);
							if (buildSubsetRevisionId != null) {
								setReportData(new String[] {buildSubsetRevisionId });
							}
						} catch (Exception e) {
							throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_DEFAULT, e.getMessage()), e);
						}
						return null;
					}
				};

				// If an advisor blocks the operation, run never executes and the exception
				// propagates to the create method.
				serverProcess.adviseAndExecute(op);

				// Returns the first report element, or null when run stored nothing.
				String[] reportData = (String[]) op.getReportData();
				if (reportData != null && reportData.length != 0) {
					return reportData[0];
				}
				return null;
	}

	/**
	 * Dropping the cached reference makes a reactivated service look up a fresh internal service
	 * instead of reusing one from the old lifecycle.
	 */
	@Override
	protected void deactivate() {
		internalService = null;
		super.deactivate();
	}

	/**
	 * Lazy lookup. Concurrent first calls may each fetch the service, and each stores the same
	 * lookup result.
	 */
	protected IBuildableSubsetService getInternalService() {
		if (internalService == null) {
			internalService = (IBuildableSubsetService)getService(IBuildableSubsetService.class);
		}
		return internalService;
	}

	/**
	 * @param buildDefinitionHandle the build definition
	 * @return the process area of the build definition
	 * @throws TeamRepositoryException
	 */
	private IProcessArea getProcessArea(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		// Two full fetches: the build definition to find its process area handle, then the process
		// area itself.
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IBuildDefinition buildDef = (IBuildDefinition) itemService.fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);
		IProcessAreaHandle pah = buildDef.getProcessArea();
		IProcessArea procarea = (IProcessArea) itemService.fetchItem(pah, IRepositoryItemService.COMPLETE);
		return procarea;
	}

	/**
	 * Builds a new client on every call, configured with the subset indexing rules resource.
	 */
	private JfsBuildableSubsetClient makeJfsClient() throws Exception {
		return new JfsBuildableSubsetClient(getPublicRepositoryURL(),
				JfsClientUtil.makeDefaultClient(this, "com.ibm.teamz.buildablesubset", false, 1,
						BuildableSubsetServiceAPI.class.getResourceAsStream("/com/ibm/team/enterprise/internal/buildablesubset/service/indexing_rules.rdf"))); //$NON-NLS-1$
	}

	/**
	 * Identical to makeJfsClient except for the indexing rules resource, which is the one for
	 * transitory file lists.
	 */
	private JfsBuildableSubsetClient makeJfsClientForTransitoryFileList() throws Exception {
		return new JfsBuildableSubsetClient(getPublicRepositoryURL(),
				JfsClientUtil.makeDefaultClient(this, "com.ibm.teamz.buildablesubset", false, 1,
						BuildableSubsetServiceAPI.class.getResourceAsStream("/com/ibm/team/enterprise/internal/buildablesubset/service/transitory_file_list_indexing_rules.rdf"))); //$NON-NLS-1$
	}

	/**
	 * Remove the attributes that are not supported by older client.
	 * Support is based upon the requesting client's configuration version.
	 * 
	 * @param subset subset
	 */
	private void removeUnsupportedClientAttributes(IBuildableSubset2 subset) {

		// Without requesting version data, for example on calls not made by a versioned client,
		// the subset is returned untouched.
		if (subset == null || super.getRequestingConfigurationVersions() == null) {
			return;
		}

		// Example: a requester at 6.0.1 or later makes this false, and the method returns at once
		// with nothing stripped.
		boolean removeProperties = !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] { 6, 0, 1 });

		// Everything after this branch runs only for requesters older than 6.0.1.
		if (removeProperties) {
			// clients before 6.0.1 do not support subset properties
			subset.getProperties().clear();
		} else {
			return;
		}

		// Example: a 6.0.0 requester loses properties and always-build values but keeps criteria,
		// while a 5.x requester loses criteria and their references too.
		boolean removeCriteriaAndCriteriaReferences = !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] { 6, 0, 0 });
		for(IBuildableFileDesc2 buildableFileDesc : subset.getBuildableFileDescs()) {

			if (removeCriteriaAndCriteriaReferences) {
				// clients before 6.0.0 do not support criteria references
				buildableFileDesc.getCriteriaReferences().clear();
			}

			// older clients expect the always-build value to be unset
			if (buildableFileDesc instanceof BuildableFileDesc) {
				((BuildableFileDesc) buildableFileDesc).unsetAlwaysBuild();
			}
		}

		// Criteria are cleared after the loop has cleared every file's references to them.
		if (removeCriteriaAndCriteriaReferences) {
			// clients before 6.0.0 do not support criteria
			subset.getCriteria().clear();
		}
	}

	/**
	 * Collapse buildable file descriptions so that each path within a file system appears once in the snapshot. This is a
	 * simple-minded list based collapse.
	 * @param subset - a created or modified subset
	 */
	public static void collapseBuildableFileDescs(IBuildableSubset2 subset) {

		// Modifies the subset's own list in place; nothing is returned.
		if (subset == null) {
			return;
		}

		List<IBuildableFileDesc2> fileDescs = subset.getBuildableFileDescs();

		// With zero or one description there is nothing to merge. A null list is left as it is.
		if (fileDescs == null || fileDescs.size() < 2) {
			// Too small to collapse. So skip it.
			return;
		}

		// Copy the file descriptions, then merge them back into the emptied list.
		List<IBuildableFileDesc2> previous = new ArrayList<IBuildableFileDesc2>(fileDescs);

		// The copy is taken first because the same list is emptied here and is the target that
		// merge2 fills.
		fileDescs.clear();
		// merge2 rebuilds the list from the copy. The false flag is passed through to
		// BuildableSubsetUtil unchanged.
		BuildableSubsetUtil.merge2(fileDescs, previous, false);
	}

	@Override
	public String saveTransitoryFileList(final IBuildableSubset2 subset, final String id) throws TeamRepositoryException {

		// Stores a temporary file list under the caller's id, without process advice or ownership
		// checks.
		if (subset == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "subset")); //$NON-NLS-1$
		if (id == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "id")); //$NON-NLS-1$

		// save the transitory file list

		// collapse the file descriptions in the subset
		collapseBuildableFileDescs(subset);

		// The caller's subset has already been collapsed in place before this save.
		try {
			final JfsBuildableSubsetClient client = makeJfsClientForTransitoryFileList();
			return client.saveTransitoryFileList(subset, id);
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_DEFAULT, e.getMessage()), e);
		}

	}

	/**
	 * Deletes by id through the transitory-list client. Any failure, including client
	 * construction, is wrapped with the delete message.
	 */
	@Override
	public String deleteTransitoryFileList(final String id) throws TeamRepositoryException {

		if (id == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "id")); //$NON-NLS-1$

		try {
			return makeJfsClientForTransitoryFileList().deleteTransitoryFileList(id);

		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_DELETE, e.getMessage()), e);
		}
	}

	/**
	 * Reads a transitory list by id and trims it for the requesting client, as getBuildableSubset2
	 * does.
	 */
	@Override
	public IBuildableSubset2 getTransitoryFileList(String id) throws TeamRepositoryException {

		if (id == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "id")); //$NON-NLS-1$

		try {
			IBuildableSubset2 fileList = makeJfsClientForTransitoryFileList().getTransitoryFileList(id);
			// A null result passes through, since the strip method ignores null.
			removeUnsupportedClientAttributes(fileList);
			return fileList;
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_RETRIEVE, e.getMessage()), e);
		}

	}

	/**
	 * Returns a transitory list as XML, either evaluated or exactly as stored.
	 */
	@Override
	public String getTransitoryFileListXML(String id, boolean evaluateDynamicCriteria) throws TeamRepositoryException {
		if (id == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "id")); //$NON-NLS-1$

		try {
			// Evaluation needs the parsed model, so this path reads the object, resolves it with
			// the internal service and serializes it again.
			if (evaluateDynamicCriteria) {
				IBuildableSubset2 fileList = makeJfsClientForTransitoryFileList().getTransitoryFileList(id);
				if (fileList == null) {
					return null;
				}

				// The evaluated list replaces the stored one only in this response; nothing is
				// saved back.
				fileList = ((IInternalBuildableSubsetService) getService(IInternalBuildableSubsetService.class)).evaluateBuildableSubset2(fileList);
				return BuildableSubsetSerializer.serializeSubset(fileList, getPublicRepositoryURL(), false, false);
			} else {
				// Without evaluation the stored XML is returned directly, with no client-version
				// stripping.
				return makeJfsClientForTransitoryFileList().getTransitoryFileListXML(id);
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_RETRIEVE, e.getMessage()), e);
		}
	}

	/**
	 * Deletes every transitory list whose record is older than the configured number of days,
	 * found through a SPARQL query on the internal service.
	 */
	@Override
	public void deleteExpiredTransitoryFileLists() throws TeamRepositoryException {
		/** Gets the configured number of days that transitory file lists are kept before they expire */
		int numDays = getIntegerConfigProperty("BuildableSubsetServiceAPI.NumDaysToKeepTransitoryFileList");

		// Determine the date that is NUM days before today
		Calendar today = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		// Computes the cutoff in GMT. Example: numDays 7 gives the current instant minus 7 days,
		// and Calendar rolls back across month ends.
		today.add(Calendar.DAY_OF_MONTH, (-1)*numDays);
		// Get all the resources which are older than that date
		String sparqlQuery = BuildableSubsetQuery.getAllTransitoryFileListsPriorToThisDateQuery(getRequestRepositoryURL(), today.getTime());
		// The query is built for the request repository URL, so it asks for lists older than the
		// cutoff in this repository.
		IQueryResults queryResults = getInternalService().runQuery(sparqlQuery);
		List<SelectResult> results = queryResults.getResults();
		// An empty result ends the sweep early, after a debug log.
		if (results.size() == 0) {
			// No results? We're done!
			logger.debug("No expired transitory file lists found to be deleted");
			return;
		} else {
			logger.debug("Found " + results.size() + " transitory file lists potentially to be deleted since they have not changed for " +
					numDays + " days since " + today.getTime());
		}

		// Evaluates to 35 + 1 + 22 = 58, the length of the marker searched for below, so the
		// substring starts just past it.
		int searchingStringLength = "team_enterprise_transitory_filelist".length() + 1 + "_transitoryFileListId=".length(); //$NON-NLS-1$ //$NON-NLS-2$
		for (SelectResult result : results) {
			String resourceLocation = null;
			for (Binding binding : result.getBindings()) {
				if (binding.getName().equals("resourceLocation")) { //$NON-NLS-1$
					resourceLocation = binding.getValue();
					// lastIndexOf picks the final marker. Example: a location ending in
					// ".../team_enterprise_transitory_filelist/_transitoryFileListId=abc" yields
					// the id "abc".
					int subsetIdStartingIndex = resourceLocation.lastIndexOf("team_enterprise_transitory_filelist/_transitoryFileListId="); //$NON-NLS-1$
					// Locations without the marker are skipped. Each match is deleted at once, and
					// a failed delete throws and stops the rest of the sweep.
					if (subsetIdStartingIndex > -1 )  {
						// Okay...there was a match for the subset slug. We'll get the id here.
						String subsetId = resourceLocation.substring(subsetIdStartingIndex + searchingStringLength);
						logger.debug("Deleting expired transitory file list with this ID: " + subsetId);
						/** Make the call to delete the file list */
						deleteTransitoryFileList(subsetId);
					}
				}
			}
		}
	}

	/**
	 * Looks up the revision of the subset stored under the slug passed in, through a new client.
	 * Errors are wrapped with the revision message.
	 */
	@Override
	public String getBuildableSubsetRevision(String buildableSubsetSlug) throws TeamRepositoryException {
		try {
			final JfsBuildableSubsetClient client = makeJfsClient();
			return client.retrieveBuildableSubsetRevision(buildableSubsetSlug);
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_REVISION, e.getMessage()), e);
		}
	}

}
