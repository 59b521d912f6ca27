/*
 * Applies a posted XML test plan to the repository, either updating the versioned test plan that
 * the request URI names or creating a new one when that URI resolves to nothing. unmarshal first
 * records the stored links of an existing plan (child plans, test cases, test suites,
 * configurations). It then walks the posted hrefs and sorts each resolved target into added or
 * remaining; anything stored but not remaining is sent as removed. Everything collects in one
 * ParamsPostTestPlan plus a separate ParamsPostConfiguration. Inside a single transaction the plan
 * is saved first, because configurations, work item links, requirement links, key dates,
 * estimation and approvals all attach to the saved versioned plan that postTestPlan returns.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.post;

import com.ibm.rqm.common.service.IInternalOslcService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.common.InvalidPropertyException;
import com.ibm.rqm.integration.common.MissingRequiredPropertyException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.oslc.service.internal.integration.build.SizingRecordMutator;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ICatalogType;
import com.ibm.rqm.planning.common.IObjectiveHandle;
import com.ibm.rqm.planning.common.IObjectiveStatus;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.ITestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestSuiteHandle;
import com.ibm.rqm.planning.common.editor.EditorExtensionRegistry;
import com.ibm.rqm.planning.common.editor.SectionJSONUtil;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.model.PlanningFactory;
import com.ibm.rqm.planning.common.service.IObjectiveEvaluator;
import com.ibm.rqm.planning.common.service.rest.IArtifactPriorityConfigRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.ITestPlanRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.editor.dto.Section;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.process.common.ISizingRecord;
import com.ibm.rqm.process.common.ITestPhase;
import com.ibm.rqm.process.common.service.ISizingService;
import com.ibm.rqm.process.common.service.ITestPhaseService;
import com.ibm.rqm.process.deployment.ICatalogTypeLookupService;
import com.ibm.rqm.process.deployment.IPermissionService;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.IExternalRequirement;
import com.ibm.rqm.requirement.common.IReqProRequirement;
import com.ibm.rqm.requirement.common.IReqProRequirementHandle;
import com.ibm.rqm.requirement.common.RequirementUtils;
import com.ibm.rqm.requirement.common.service.IReqProRequirementService;
import com.ibm.rqm.requirement.common.service.IRequirementService;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnablePostHandler;
import com.ibm.rqm.requirement.service.rmproxy.QmCollectionItem;
import com.ibm.rqm.requirement.service.rmproxy.RmProxyConnectionInfo;
import com.ibm.rqm.requirement.service.rmproxy.RmProxyFacade;
import com.ibm.rqm.requirement.service.rmproxy.RmProxyFacadeManager;
import com.ibm.rqm.requirement.service.rmproxy.RmProxyUtils;
import com.ibm.rqm.risk.common.IRisk;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.rqm.risk.common.integration.IRiskRestHandler;
import com.ibm.rqm.template.common.ITemplate;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Estimation;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Priority;
import com.ibm.rqm.xml.bind.Risk;
import com.ibm.rqm.xml.bind.Testplan;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Post handler for the versioned test plan item type. Methods used here without a local
 * definition, such as getService, userId2UUID, getTeamArea, getDefaultOwner and
 * createArtifactApprovals, and the log field, come from the superclass chain, since the file has
 * no static imports.
 */
public class TestplanPostHandler extends AbstractProcessEnablePostHandler<Testplan> {

	/**
	 * Builds the save parameters in plain code, then does all repository writes inside one
	 * runInTransaction call at the end. A non-null stateID from the caller takes precedence over
	 * the stored state id. The response status is set only inside the transaction: 201 for a new
	 * plan, 200 for an update.
	 */
	@Override
	protected void unmarshal(Testplan testplan, IIntegrationServiceURI uri, UUID stateID, HttpServletResponse response) throws TeamRepositoryException {

		ITestPlanRestService testPlanRestService = (ITestPlanRestService) getService(ITestPlanRestService.class);
		
		IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);

		IContentService contentService = (IContentService) getService(IContentService.class);

		IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

		IProcessServerService processServerService = (IProcessServerService) getService(IProcessServerService.class);

		// Each handler resolves an integration URI of its resource kind to an item handle. A null
		// result from getItem is treated below as "target not found" and logged, not thrown.
		IURIHandler testplanGetHandler = integrationService.getHandler("testplan", "GET");
		IURIHandler testcaseGetHandler = integrationService.getHandler("testcase", "GET");
		IURIHandler<?> testsuiteGetHandler = integrationService
				.getHandler("testsuite", "GET");
		IURIHandler workitemGetHandler = integrationService.getHandler("workitem", "GET");
		IURIHandler templateGetHandler = integrationService.getHandler("template", "GET");
		IURIHandler configurationGetHandler = integrationService.getHandler("configuration", "GET");
		IURIHandler teamAreaGetHandler = integrationService.getHandler("teamarea", "GET");

		// These lists hold the UUID strings already linked to the stored plan. They stay empty for
		// a new plan, so every posted link is counted as added and nothing can be counted as
		// removed.
		List<String> existingChildrenLinks = new ArrayList<String>();
		List<String> existingTestcaseLinks = new ArrayList<String>();
		List<String> existingTestsuiteLinks = new ArrayList<String>();
		List<String> existingConfLinks = new ArrayList<String>();
		
		ITestPlanRestService.ParamsPostTestPlan postParams = new ITestPlanRestService.ParamsPostTestPlan();

		// The project area UUID comes from the request URI, not from the posted document, so the
		// plan is always saved into the project area that the URI addresses.
		postParams.projectArea = uri.getProjectAreaHandle().getItemId().getUuidValue();

		// A non-null handle means the URI names an existing plan and this request is an update;
		// null selects creation in the else branch.
		IVersionedTestPlanHandle vTestPlanHandle = (IVersionedTestPlanHandle) testplanGetHandler.getItem(uri);

		ITestPlan tp = null;
		IVersionedTestPlan vTestPlan = null;
		if (vTestPlanHandle != null) {
			// update existing test plan

			// find all the existing testcase links
			
			
			if(vTestPlanHandle.hasFullState()) vTestPlan = (IVersionedTestPlan) vTestPlanHandle.getFullState();
			else vTestPlan = (IVersionedTestPlan) RepositoryUtils.fetchItem(itemSvc, vTestPlanHandle, IRepositoryItemService.COMPLETE);
			
			// The unversioned ITestPlan carries sections, objectives and the process area. It is
			// used later to compute removed sections, objective remove commands and the fallback
			// team area; it stays null for a new plan.
			tp = (ITestPlan) RepositoryUtils.fetchItem(itemSvc, vTestPlan.getTestPlan(), IRepositoryItemService.COMPLETE);

			postParams.newTestPlan = false;
			postParams.itemId = vTestPlan.getItemId().getUuidValue();
			// The state id is passed through to postTestPlan; without a caller-supplied one, the
			// stored plan's current state id is resolved from the repository.
			if (stateID != null)
				postParams.stateId = stateID.getUuidValue();
			else
				postParams.stateId = CommonUtils.resolveStateIdValue(vTestPlan, itemSvc);

			// The children, test case and test suite lists are raw, so each element is cast to its
			// handle type and only its item UUID string is kept for the later contains checks.
			List<?> children = vTestPlan.getChildren();
			Iterator<?> childrenIter = children.iterator();
			while (childrenIter.hasNext()) {
				IVersionedTestPlanHandle handle = (IVersionedTestPlanHandle) childrenIter.next();

				existingChildrenLinks.add(handle.getItemId().getUuidValue());
			}

			List<?> testcases = vTestPlan.getTestCases();

			Iterator<?> testcasesIter = testcases.iterator();
			while (testcasesIter.hasNext()) {
				IVersionedTestCaseHandle handle = (IVersionedTestCaseHandle) testcasesIter.next();

				existingTestcaseLinks.add(handle.getItemId().getUuidValue());
			}
			
			for (IVersionedTestSuiteHandle handle : vTestPlan.getTestSuites()) {
				existingTestsuiteLinks.add(handle.getItemId().getUuidValue());
			}

			// Configurations are not on the versioned plan object, so they are fetched as UUID
			// strings through the REST service and compared later with the UUIDs of the posted
			// configuration hrefs.
			ITestPlanRestService.ParamsGetConfiguration confParam = new ITestPlanRestService.ParamsGetConfiguration();
			confParam.testsPlanUUID = vTestPlan.getItemId().getUuidValue();
			String[] configurations = testPlanRestService.getConfigurations(confParam);
			for (String config : configurations) {
				existingConfLinks.add(config);
			}

		} else {
			// create a new test plan
			postParams.newTestPlan = true;
		}

		// externalId is only set when the URI carries an id; otherwise the parameter keeps its
		// default.
		if (uri.getId() != null)
			postParams.externalId = uri.getId();

		// The title is only required for a new plan; an update with an empty title passes the
		// check and name is set to whatever trimToSmallString returned.
		String name = Util.trimToSmallString(testplan.getTitle());

		// Name is required for a new test plan
		if (postParams.newTestPlan && (name == null || name.isEmpty())) {
			throw new MissingRequiredPropertyException(Messages.getClientString("Integration_OslcService_22", new Object[] { "name" }));
		}

		postParams.name = name;
		postParams.description = testplan.getDescription();

		// The state element is optional; when absent, postParams.state is set to null.
		String state = null;
		if (testplan.getState() != null)
			state = testplan.getState().getContent();

		// Makes sure no leading and trailing whitespaces are present
		if (state != null)
			state = state.trim();

		postParams.state = state;

		// Any failure while building sections is only logged, so the plan is still saved, keeping
		// whatever section fields had already been assigned before the failure.
		try {
			List<ISection> sections = createCustomSections(contentService, testplan.getAny());
			ISection childrenSection = findSection(sections, "com.ibm.rqm.planning.editor.section.planChildren");

			// When child plans are posted but the posted sections have no planChildren section, an
			// empty one is built from the registered editor definition and appended, so the saved
			// plan has a section for its children.
			if (childrenSection == null && testplan.getChildplan().size() > 0) {
				Section defn = EditorExtensionRegistry.getInstance().getSectionDTO("com.ibm.rqm.planning.editor.testplan", "com.ibm.rqm.planning.editor.section.planChildren");
				childrenSection = createCustomSection(contentService, defn.getId(), defn.getName(), defn.getDescription(), "none", null, null, null);
				sections.add(childrenSection);

			}

			String sectionsJson = SectionJSONUtil.createSectionsJSONString(sections);
			postParams.sectionJsonString = sectionsJson;
			// a new test plan has no existing sections to remove
			if (tp != null)
				postParams.sectionsRemoved = resolveCustomSectionsRemovedParameter(tp.getSections(), sections);
		} catch (Exception e) {
			log.warn("cannot create sections for test plan " + postParams.name, e);
		}

		// Adapter that lets CategoryUtils read the term and value of each posted Testplan.Category
		// without depending on the JAXB class.
		CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler() {

			public String getTerm(Object category) {
				return ((Testplan.Category) category).getTerm();
			}

			public String getValue(Object category) {
				return ((Testplan.Category) category).getValue();
			}
		};
		// Posted categories are copied to an Object array and resolved against the project area's
		// category types and values for the test plan item type; the resulting value is stored as
		// postParams.categories.
		postParams.categories = CategoryUtils.processCategories(testplan.getCategory().toArray(new Object[testplan.getCategory().size()]), jaxbCategoryHandler,
				uri.getProjectArea(), ITestPlan.ITEM_TYPE, testplan.getTitle(), log, (ICategoryRestService) getService(ICategoryRestService.class),
				(ICategoryTypeRestService) getService(ICategoryTypeRestService.class), (ICategoryValueSetRestService) getService(ICategoryValueSetRestService.class),
				(IRepositoryItemService) getService(IRepositoryItemService.class), (ITransactionService) getService(ITransactionService.class));

		IContributorService contributorService = (IContributorService) getService(IContributorService.class);

		String ownerUserId = null;
		Owner owner = testplan.getOwner();
		if (owner != null)
			ownerUserId = owner.getContent();
		// The owner and creator elements carry user ids; each is converted to a contributor UUID
		// by the inherited userId2UUID, with a null id when the element is missing.
		postParams.ownerId = userId2UUID(ownerUserId, contributorService);

		String creatorUserId = null;
		Creator creator = testplan.getCreator();
		if (creator != null)
			creatorUserId = creator.getContent();
		postParams.originatorId = userId2UUID(creatorUserId, contributorService);

		// The project's default test plan template is used unless a posted template href resolves
		// below, which overrides this value.
		postParams.templateItemId = getDefaultTemplateId(uri.getProjectArea(), ITestPlan.ITEM_TYPE);

		// The posted priority label is turned into a priority key through the project area's
		// artifact priority configuration; with no priority element the parameter is left unset.
		Priority priority = testplan.getPriority();
		if (priority != null) {
			IArtifactPriorityConfigRestService pSvc = (IArtifactPriorityConfigRestService) getService(IArtifactPriorityConfigRestService.class);
			postParams.priority = JaxbUtils.computePriorityKey(priority.getContent(), uri.getProjectArea().getItemId().getUuidValue(), pSvc);
		}

		// "Remaining" lists collect posted targets that were already linked; the removed lists are
		// computed later as existing links that never appear in the matching remaining list.
		ArrayList<String> testCasesAdded = new ArrayList<String>();
		ArrayList<String> testCasesRemaining = new ArrayList<String>();
		ArrayList<String> testSuitesAdded = new ArrayList<String>();
		ArrayList<String> testSuitesRemaining = new ArrayList<String>();
		ArrayList<String> confAdded = new ArrayList<String>();
		ArrayList<String> confRemaining = new ArrayList<String>();

		// compute denormalized testcase order property
		List<String> testCasesOrder = new ArrayList<String>();
		// Walks the posted test cases in document order. Example: stored [A, B], posted [B, C]
		// gives remaining [B], added [C], order "B,C" and, later, removed [A].
		for (Iterator testcaseIter = testplan.getTestcase().iterator(); testcaseIter.hasNext();) {
			Testplan.Testcase testcase = (Testplan.Testcase) testcaseIter.next();

			String href = testcase.getHref();

			IVersionedTestCaseHandle vtc = null;
			try {
				IIntegrationServiceURI testcaseUri = uri.resolveHref(href);
				// Any IntegrationServiceURIException from resolving the href or from the project
				// area check is caught below, so that entry is skipped and the loop continues.
				uri.sameProjectArea(testcaseUri);
				vtc = (IVersionedTestCaseHandle) testcaseGetHandler.getItem(testcaseUri);
			} catch (IntegrationServiceURIException e) {
				log.warn("cannot create reference to testcase " + href + " from testplan " + postParams.name, e);
			}

			// An href that does not resolve is neither added nor remaining, so if it pointed at a
			// stored link that link ends up in the removed list.
			if (vtc != null) {
				String uuid = vtc.getItemId().getUuidValue();

				// The order list includes both new and already linked test cases, so the joined
				// string reflects the full posted sequence.
				testCasesOrder.add(uuid);

				if (existingTestcaseLinks.contains(uuid))
					testCasesRemaining.add(uuid);
				else
					testCasesAdded.add(uuid);
			} else {
				log.warn("no target artifact found for link " + href + " from test plan " + postParams.name);
			}
		}

		// compute denormalized testsuite order property
		List<String> testSuitesOrder = new ArrayList<String>();
		// Same diff as for test cases, with its own order list joined into testSuitesOrder.
		for (Iterator testsuiteIter = testplan.getTestsuite().iterator(); testsuiteIter.hasNext();) {
			Testplan.Testsuite testsuite = (Testplan.Testsuite) testsuiteIter.next();

			String href = testsuite.getHref();

			IVersionedTestSuiteHandle vts = null;
			try {
				IIntegrationServiceURI testsuiteUri = uri.resolveHref(href);
				uri.sameProjectArea(testsuiteUri);
				vts = (IVersionedTestSuiteHandle) testsuiteGetHandler.getItem(testsuiteUri);
			} catch (IntegrationServiceURIException e) {
				log.warn("cannot create reference to testsuite " + href + " from testplan " + postParams.name, e);
			}

			if (vts != null) {
				String uuid = vts.getItemId().getUuidValue();

				testSuitesOrder.add(uuid);

				if (existingTestsuiteLinks.contains(uuid))
					testSuitesRemaining.add(uuid);
				else
					testSuitesAdded.add(uuid);
			} else {
				log.warn("no target artifact found for link " + href + " from test plan " + postParams.name);
			}
		}

		// childrenAdded is a JSONArray of JSONObjects with 1 property, 'itemId'
		ArrayList<String> childrenAdded = new ArrayList<String>();
		ArrayList<String> childrenRemaining = new ArrayList<String>();
		// Child plans are diffed the same way but no order is recorded for them.
		for (Iterator childplanIter = testplan.getChildplan().iterator(); childplanIter.hasNext();) {
			Testplan.Childplan childPlan = (Testplan.Childplan) childplanIter.next();

			String href = childPlan.getHref();

			IVersionedTestPlanHandle childHandle = null;
			try {
				IIntegrationServiceURI childUri = uri.resolveHref(href);
				uri.sameProjectArea(childUri);
				childHandle = (IVersionedTestPlanHandle) testplanGetHandler.getItem(childUri);
			} catch (IntegrationServiceURIException e) {
				log.warn("cannot create reference to child test plan " + href + " from testplan " + postParams.name, e);
			}

			if (childHandle != null) {
				String uuid = childHandle.getItemId().getUuidValue();

				if (existingChildrenLinks.contains(uuid))
					childrenRemaining.add(uuid);
				else
					childrenAdded.add(uuid);
			} else {
				log.warn("no target artifact found for link " + href + " from test plan " + postParams.name);
			}
		}

		// Added children are serialized as objects, e.g. [{"itemId":"u1"}], while removed children
		// below are plain strings, e.g. ["u2"]; each list is sent in the shape built here.
		JSONArray childrenJSON = new JSONArray();
		for (Iterator childrenAddedIter = childrenAdded.iterator(); childrenAddedIter.hasNext();) {
			String uuid = (String) childrenAddedIter.next();

			JSONObject childJSON = new JSONObject();

			childJSON.put("itemId", uuid);

			childrenJSON.add(childJSON);
		}
		postParams.childrenAdded = childrenJSON.toString();
		

		// A template href that fails to resolve only logs a warning, leaving the default template
		// id chosen earlier.
		if (testplan.getTemplate() != null) {
			String href = testplan.getTemplate().getHref();

			ITemplate template = null;
			try {
				IIntegrationServiceURI templateUri = uri.resolveHref(href);
				uri.sameProjectArea(templateUri);
				template = (ITemplate) templateGetHandler.getItem(templateUri);
			} catch (IntegrationServiceURIException e) {
				log.warn("cannot create reference to template " + href + " from testplan " + postParams.name, e);
			}

			if (template != null) {
				postParams.templateItemId = template.getItemId().getUuidValue();
			} else {
				log.warn("no template found for link " + href + " from test plan " + postParams.name);
			}
		}

		// Configuration links are diffed into confAdded and confRemaining; they are saved through
		// paramsConf after the plan exists, since that call needs the saved plan's UUID.
		for (Iterator configurationIter = testplan.getConfiguration().iterator(); configurationIter.hasNext();) {
			Testplan.Configuration configuration = (Testplan.Configuration) configurationIter.next();

			String href = configuration.getHref();
			IItemHandle configurationHandle = null;
			try {
				IIntegrationServiceURI configurationUri = uri.resolveHref(href);
				uri.sameProjectArea(configurationUri);
				configurationHandle = configurationGetHandler.getItem(configurationUri);
			} catch (IntegrationServiceURIException e) {
				log.warn("cannot create reference to testcase " + href + " from configuration " + postParams.name, e);
			}

			if (configurationHandle != null) {
				String uuid = configurationHandle.getItemId().getUuidValue();

				if (existingConfLinks.contains(uuid)) {
					confRemaining.add(uuid);
				} else {
					confAdded.add(uuid);
				}
			} else {
				log.warn("no target configuration found for link " + href + " from test plan " + postParams.name);
			}
		}
		// The legacy team area is resolved like the other links, through the teamarea GET handler
		// and a same-project-area check.
		if (testplan.getLegacyTeamArea() != null) {
			String href = testplan.getLegacyTeamArea().getHref();
			ITeamAreaHandle teamAreaHandle = null;
			try {
				IIntegrationServiceURI teamAreaUri = uri.resolveHref(href);
				uri.sameProjectArea(teamAreaUri);
				teamAreaHandle = (ITeamAreaHandle) teamAreaGetHandler.getItem(teamAreaUri);
			} catch (IntegrationServiceURIException e) {
				log.warn("cannot create reference to team area " + href + " from testplan " + postParams.name, e);
			}

			if (teamAreaHandle != null) {
				postParams.legacyTeamAreaItemId = teamAreaHandle.getItemId().getUuidValue();

			} else {
				log.warn("no teamarea found for link " + href + " from test plan " + postParams.name);
			}
		}

		// The current team area element carries a URL resolved by the inherited getTeamArea within
		// the request's project area.
		if (testplan.getTeamArea() != null) {
			String href = testplan.getTeamArea().getUrl();

			ITeamAreaHandle teamAreaHandle = getTeamArea(href, uri.getProjectAreaHandle(), itemSvc);

			if (teamAreaHandle != null) {
				postParams.teamArea = teamAreaHandle.getItemId().getUuidValue();
			} else {
				log.warn("no teamarea found for link " + href + " from test plan " + postParams.name);
			}
		} else if (tp != null && tp.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE) {
			postParams.teamArea = tp.getProcessArea().getItemId().getUuidValue();

		}

		// Removed test cases are the stored links missing from testCasesRemaining; unresolved
		// hrefs therefore also count as removed.
		postParams.testCasesAdded = testCasesAdded.toArray(new String[testCasesAdded.size()]);
		ArrayList<String> testCasesRemoved = new ArrayList<String>();
		for (Iterator existingTestcaseIter = existingTestcaseLinks.iterator(); existingTestcaseIter.hasNext();) {
			String existingTestcaseLink = (String) existingTestcaseIter.next();

			if (!testCasesRemaining.contains(existingTestcaseLink))
				testCasesRemoved.add(existingTestcaseLink);
		}
		postParams.testCasesRemoved = testCasesRemoved.toArray(new String[testCasesRemoved.size()]);
		postParams.testCasesOrder = StringUtils.join(testCasesOrder, ",");

		
		// add the testsuite link
		postParams.testSuitesAdded = testSuitesAdded.toArray(new String[testSuitesAdded.size()]);
		ArrayList<String> testSuitesRemoved = new ArrayList<String>();
		for (Iterator existingTestsuiteIter = existingTestsuiteLinks.iterator(); existingTestsuiteIter.hasNext();) {
			String existingTestsuiteLink = (String) existingTestsuiteIter.next();

			if (!testSuitesRemaining.contains(existingTestsuiteLink))
				testSuitesRemoved.add(existingTestsuiteLink);
		}
		postParams.testSuitesRemoved = testSuitesRemoved.toArray(new String[testSuitesRemoved.size()]);
		postParams.testSuitesOrder = StringUtils.join(testSuitesOrder, ",");		

		// Child plan removals follow the same rule; the result is a JSON array of bare UUID
		// strings.
		ArrayList<String> childrenRemoved = new ArrayList<String>();
		for (Iterator existingChildrenIter = existingChildrenLinks.iterator(); existingChildrenIter.hasNext();) {
			String existingChildLink = (String) existingChildrenIter.next();

			if (!childrenRemaining.contains(existingChildLink))
				childrenRemoved.add(existingChildLink);
		}
		JSONArray removedJSON = new JSONArray();
		removedJSON.addAll(childrenRemoved);
		postParams.childrenRemoved = removedJSON.toString();

		// Final because the transaction runnable reads it; its testsPlanUUID is only filled after
		// postTestPlan returns, which covers new plans whose UUID does not exist yet.
		final ITestPlanRestService.ParamsPostConfiguration paramsConf = new ITestPlanRestService.ParamsPostConfiguration();
		paramsConf.addedConfigurations = confAdded.toArray(new String[confAdded.size()]);
		ArrayList<String> confsRemoved = new ArrayList<String>();
		for (String existingConfLink : existingConfLinks) {
			if (!confRemaining.contains(existingConfLink))
				confsRemoved.add(existingConfLink);
		}
		paramsConf.deletedConfigurations = confsRemoved.toArray(new String[confsRemoved.size()]);

		// Produces create, update and remove commands for objective statuses, or null when there
		// are none.
		postParams.updateObjectivesJson = buildObjectivesJSON(integrationService, uri, testplan, tp);

		// A failure converting custom attributes is only logged; the plan is saved without the
		// customAttributesJson value.
		try {
			postParams.customAttributesJson = JaxbUtils.getCustomAttributeJSON((ICustomAttributeRestService) getService(ICustomAttributeRestService.class), uri
					.getProjectArea(), ItemScope.TEST_PLAN_LITERAL, testplan.getCustomAttributes());
		} catch (Exception e) {
			log.warn("Error creating custom attributes for test plan " + postParams.name, e);

		}

		if (log.isDebugEnabled())
			log.debug("Saving test plan " + postParams.name);

		// Platform coverage is rebuilt from the posted catalog types only when the element is
		// present; otherwise catalogTypes is not set.
		Testplan.Platformcoverage jaxbPlatformCoverage = testplan.getPlatformcoverage();
		IProjectAreaHandle projectArea = uri.getProjectAreaHandle();
		if (jaxbPlatformCoverage != null) {
			List<Testplan.Platformcoverage.CatalogType> jaxbCatalogTypes = jaxbPlatformCoverage.getCatalogType();
			List<ICatalogType> catTypes = new ArrayList<ICatalogType>();
			ICatalogTypeLookupService ctlSvc = (ICatalogTypeLookupService) getService(ICatalogTypeLookupService.class);
			for (Testplan.Platformcoverage.CatalogType jaxbCatType : jaxbCatalogTypes) {
				ICatalogType catType = PlanningFactory.eINSTANCE.createCatalogType();
				String id = jaxbCatType.getId();
				// Resolved value handles are appended straight into the list returned by
				// catType.getValues().
				List<IItemHandle> types = catType.getValues();

				// The catalog type's own item is looked up by the posted id, treated as a name
				// within the project area.
				IItemHandle whitchItem = ctlSvc.getWhitchItemByName(projectArea, id);
				catType.setWhitchItem(whitchItem);

				for (Testplan.Platformcoverage.CatalogType.Values value : jaxbCatType.getValues()) {
					// Unlike the link loops above, href resolution here is not inside a try, so a
					// failure propagates out of unmarshal instead of being logged. Ids with the
					// labresourceattribute prefix are looked up by href; all others by external
					// id.
					String typeId = uri.resolveHref(value.getHref()).getId();
					if (typeId.startsWith("urn:com.ibm.rqm:labresourceattribute:")) {
						types.add(ctlSvc.getTypeByHref(projectArea, value.getHref(), null));
					}
					else {
						types.add(ctlSvc.getTypeByExternalId(projectArea, uri.resolveHref(value.getHref()).getId()));
					}
				}

				catTypes.add(catType);
			}
			ICatalogType[] catTypeArray = catTypes.toArray(new ICatalogType[catTypes.size()]);
			postParams.catalogTypes = catTypeArray;
		}

		IQueryService querySvc = (IQueryService) getService(IQueryService.class);
		IAttachmentRestService attachService = (IAttachmentRestService) getService(IAttachmentRestService.class);

		// Each posted attachment href is resolved against this server's IRI prefix; one that fails
		// is logged as a warning, with the cause only at debug level, and skipped.
		List<UUID> attachmentIds = new ArrayList<UUID>();
		List<Testplan.Attachment> attachments = testplan.getAttachment();
		String iriPrefix = getIRIPrefix();
		for (Testplan.Attachment attachment : attachments) {
			String href = attachment.getHref();
			try {
				IAttachmentHandle attachmentH = JaxbUtils.getAttachment(querySvc, attachService, attachment.getHref(), iriPrefix);
				if (attachmentH != null)
					attachmentIds.add(attachmentH.getItemId());
			} catch (Exception e) {
				log.warn("cannot associate attachment " + href + " to test plan " + postParams.name);
				if (log.isDebugEnabled())
					log.debug("attachment href " + href + " did not resolve", e);
			}
		}
		// Only runs when at least one attachment resolved, so a post with no resolvable
		// attachments leaves the stored ones untouched. Example: stored {X, Y}, posted {Y, Z}
		// gives removed [X] and added [Z].
		if (attachmentIds.size() > 0) {
			if (vTestPlan != null) {
				List<UUID> attachmentsToRemove = new ArrayList<UUID>();
				ITestPlan tPlan = (ITestPlan) RepositoryUtils.fetchItem(itemSvc, vTestPlan.getTestPlan(), IRepositoryItemService.COMPLETE);
				List<IAttachmentHandle> existingAttachments = tPlan.getAttachments();
				for (IAttachmentHandle attachmentH : existingAttachments) {
					UUID itemId = attachmentH.getItemId();
					if (!attachmentIds.contains(itemId)) {
						attachmentsToRemove.add(itemId);
					} else {
						// Posted attachments already on the plan are dropped from attachmentIds,
						// so attachmentsAdded holds only new ones.
						attachmentIds.remove(itemId);
					}
				}

				postParams.attachmentsAdded = attachmentIds.toArray(new UUID[attachmentIds.size()]);
				postParams.attachmentsRemoved = attachmentsToRemove.toArray(new UUID[attachmentsToRemove.size()]);
			} else {
				postParams.attachmentsAdded = attachmentIds.toArray(new UUID[attachmentIds.size()]);
			}
		}
		// Saving risk information associated to plan by posting it to the risk
		// resource
		Risk jaxbRisk = testplan.getRisk();
		// A posted risk is written through the risk REST handler. For a plan that already has a
		// risk, the handle built from its item id and recorded state id is passed so that risk is
		// the one written.
		if (jaxbRisk != null) {
			IRiskHandle riskHandle = null;
			if (vTestPlan != null && vTestPlan.getRisk() != null) {
				riskHandle = (IRiskHandle) IRisk.ITEM_TYPE.createItemHandle(vTestPlan.getRisk().getItemId(), vTestPlan.getRiskStateId());
			}
			IRiskRestHandler riskService = (IRiskRestHandler) getService(IRiskRestHandler.class);
			IItemHandle risk = riskService.doPUT(uri.getProjectAreaHandle(), jaxbRisk, riskHandle, null);

			// A null result leaves riskItemId unset, so the plan gets no new risk reference.
			if (risk != null) {
				postParams.riskItemId = risk.getItemId();
				postParams.riskStateId = CommonUtils.resolveStateId(risk, itemSvc);
			} else {
				log.warn("No corresponding risk exists in the targeted project area. Reference to that risk will not be set in the test plan");
			}
		}

		// Three cases: no element changes nothing; an element with a resource sets the iteration
		// only if it belongs to the project's development timeline; an element with no resource
		// sets removeIteration.
		Testplan.ParentIteration parentIteration = testplan.getParentIteration();
		if (parentIteration != null) {
			String parentIterationUri = parentIteration.getResource();

			if (parentIterationUri != null) {

				// The iteration is located from its resource URL by the process service rather
				// than through an integration handler.
				IIterationHandle parentIterationHandle = (IIterationHandle) processServerService.getProcessItemHandleForResourceURL(parentIterationUri, IIteration.ITEM_TYPE);

				if (isValidProjectDevelopmentTimelineIteration(uri.getProjectAreaHandle(), parentIterationHandle)) {
					postParams.parentIteration = parentIterationHandle.getItemId();
				} else {
					log.warn(new StringBuilder("Invalid parent iteration '").append(parentIterationUri).append("' for test plan '").append(uri.toString(false)).append(
							"'.").toString());
				}
			} else {
				// need to delete the iteration association since we do not have one in the file
				postParams.removeIteration = true;
				// we do not need to create a handle
			}
		}

		// From here every write runs in one transaction, so an exception thrown by postTestPlan,
		// the link work or the two enhance methods escapes runInTransaction.
		ITransactionService transactionSvc = (ITransactionService) getService(ITransactionService.class);
		transactionSvc.runInTransaction(false, new ITransactionRunnable<Object>() {
			public Object run() throws TeamRepositoryException {

				// postTestPlan must run first: its returned versioned plan supplies the UUID for
				// configurations and is the link source for everything after it.
				IVersionedTestPlan versionedTestPlan = testPlanRestService.postTestPlan(postParams);
				paramsConf.testsPlanUUID = versionedTestPlan.getItemId().getUuidValue();
				testPlanRestService.postConfigurations(paramsConf);

				// retrieve the saved test plan

				ITestPlanHandle savedTestplanH = versionedTestPlan.getTestPlan();
				ILinkService linkService = (ILinkService) getService(ILinkService.class);
				IAuditEventService auditSvc =  (IAuditEventService) getService(IAuditEventService.class);

				// Existing referencedplan links from the saved test plan are cleared before the
				// work item links are created.
				Util.clearLinks("com.ibm.rqm.planning.linktype.referencedplan", savedTestplanH, linkService, auditSvc);

				// Only the id and name are fetched, to build link comments such as "42: Release
				// plan".
				ITestPlan savedTestplan = (ITestPlan) RepositoryUtils.fetchItem(itemSvc, savedTestplanH, new String[] { ITestPlan.ID_PROPERTY, ITestPlan.NAME_PROPERTY });

				String linkComment = Integer.toString(savedTestplan.getId()) + ": " + savedTestplan.getName();

				// add back the workitem links
				for (Iterator workitemIter = testplan.getWorkitem().iterator(); workitemIter.hasNext();) {
					// Work item hrefs resolve like the other links; one that fails is logged and
					// skipped, without aborting the transaction.
					Testplan.Workitem workitem = (Testplan.Workitem) workitemIter.next();

					String href = workitem.getHref();

					IItemHandle workitemHandle = null;
					try {
						IIntegrationServiceURI workitemUri = uri.resolveHref(href);
						uri.sameProjectArea(workitemUri);
						workitemHandle = workitemGetHandler.getItem(workitemUri);
					} catch (IntegrationServiceURIException e) {
						log.warn("cannot create reference to work item " + href + " from testplan " + postParams.name, e);
					}

					if (workitemHandle != null) {
						String targetComment = null;
						// A target comment of "id: summary" is only built when the handle had no
						// full state and the work item had to be fetched; otherwise createLink
						// gets a null target comment.
						IWorkItem wi = (IWorkItem) workitemHandle.getFullState();
						if (wi == null) {
							wi = (IWorkItem) RepositoryUtils.fetchItem(itemSvc, workitemHandle, new String[] { IWorkItem.ID_PROPERTY, IWorkItem.SUMMARY_PROPERTY });
							targetComment = Integer.toString(wi.getId()) + ": " + wi.getHTMLSummary().getPlainText();
						}
						Util.createLink("com.ibm.rqm.planning.linktype.testplan.relatedChangeRequest", versionedTestPlan, linkComment, workitemHandle, targetComment, linkService, auditSvc);
					} else {
						log.warn("no target artifact found for link " + href + " from test plan " + postParams.name);
					}

				}

				if (postParams.newTestPlan)
					response.setStatus(HttpServletResponse.SC_CREATED);
				else
					response.setStatus(HttpServletResponse.SC_OK);

				if (log.isDebugEnabled())
					log.debug("Saved test plan " + postParams.name);

				// Requirements and process data are handled after the status is set, yet still
				// inside the transaction, so their failures propagate from it.
				enhanceRequirement(uri, testplan, versionedTestPlan, savedTestplan);
				enhanceProcess(uri, testplan, versionedTestPlan, savedTestplan);

				return null;
			}

		});
	}

	/**
	 * Replaces the plan's requirement links with the posted set. After clearing the testPlan
	 * links, each resolved requirement is handled by its type: RequisitePro ones are gathered and
	 * set in one call, external ones are linked directly, and ICalm ones, when the system property
	 * is on, are synced with a collection on the RM server through the proxy facade.
	 */
	private void enhanceRequirement(
			IIntegrationServiceURI iuri, 
			Testplan jaxbTestplan,
			IVersionedTestPlan vtestplan, 
			ITestPlan testplan) throws TeamRepositoryException {
		
		
		IIntegrationService integrationSvc = (IIntegrationService)
			getService(IIntegrationService.class);
		
		IRepositoryItemService itemSvc = (IRepositoryItemService)
		getService(IRepositoryItemService.class);

		ILinkService linkSvc = (ILinkService)
		getService(ILinkService.class);

		IQueryService querySvc = (IQueryService)
		getService(IQueryService.class);

		IAuditEventService auditSvc = (IAuditEventService)
		getService(IAuditEventService.class);

		
		IURIHandler requirementGetHandler = integrationSvc.getHandler(
				"requirement", 
				"GET");
		
		// Clearing first means the links created below mirror only the posted list; an
		// unresolvable posted requirement simply ends up unlinked.
		Util.clearLinks(
				"com.ibm.rqm.requirement.linkType.testPlan", 
				vtestplan, 
				linkSvc, 
				auditSvc);
		
		String testPlanName = testplan.getName();
		String linkComment = Integer.toString(testplan.getId()) + ": " + testPlanName;

		// REST API managed requirements
		HashMap<String, ICalmRequirement> postedRestCalmReqIdToItem = new HashMap<String, ICalmRequirement>(); // requirements from the PUT
		// Both maps are keyed by requirement item UUID strings, so the add/remove diff further
		// down is a key comparison.
		HashMap<String, ICalmRequirement> existingLinkedCalmReqIdToItem = new HashMap<String, ICalmRequirement>(); 
		List<IReqProRequirementHandle> reqproReqHandles = new ArrayList<IReqProRequirementHandle>(); 
		
		// add back the requirement links
		for (Iterator requirementIter = jaxbTestplan.getRequirement().iterator(); requirementIter.hasNext();) {
			
			Testplan.Requirement requirement = (Testplan.Requirement) requirementIter.next();

			String href = requirement.getHref();

			IItemHandle requirementHandle = null;
			try {
				IIntegrationServiceURI requirementUri = iuri.resolveHref(href);
				iuri.sameProjectArea(requirementUri);
				requirementHandle = requirementGetHandler.getItem(requirementUri);
				// A null handle is turned into the same exception as a failed resolution, so the
				// single catch logs it and continues with the next requirement.
				if (requirementHandle == null) {
					throw new IntegrationServiceURIException("item not found");
				}
			} catch (IntegrationServiceURIException e) {
				log.warn(Messages.getClientString("Cannt_Create_Ref_Req_From_TestPlan", new Object[]{href, testPlanName}), e);
				continue;
			}

			IItemType requirementType = requirementHandle.getItemType();
			if (requirementType == IReqProRequirement.ITEM_TYPE){
				IReqProRequirement reqproRqt = (IReqProRequirement)RepositoryUtils.fetchItem(itemSvc,
					requirementHandle,
					IRepositoryItemService.COMPLETE);
				// A RequisitePro requirement with the migrated extension set is logged as an error
				// and skipped, not linked.
				boolean migrated = reqproRqt.getBooleanExtension("migrated");
				if (migrated){
					// skip RequisitePro requirements that were already migrated
					log.error("The RequisitePro Requirement: "+reqproRqt.getName()
								+ " had already been migrated to Rational Requirement Composer, please use the corresponding Rational Requirement Composer requirement instead.");
					continue;
				}
				
				// RequisitePro requirements are linked together after the loop
				reqproReqHandles.add((IReqProRequirementHandle) requirementHandle);
				
			}
			else if (requirementType == IExternalRequirement.ITEM_TYPE){
				String targetComment = null;
				// As with work items, the "id: name" target comment is only built when the
				// external requirement had to be fetched.
				IExternalRequirement extRequirement = (IExternalRequirement)requirementHandle.getFullState();
				if (extRequirement == null) {
					extRequirement = (IExternalRequirement)RepositoryUtils.fetchItem(itemSvc,
							requirementHandle,
							IRepositoryItemService.COMPLETE);
					targetComment = Integer.toString(extRequirement.getId()) + ": "
					+ extRequirement.getRequirementInfo().getName();
				}

				Util.createLink(
						"com.ibm.rqm.requirement.linkType.testPlan", 
						vtestplan, 
						linkComment, 
						requirementHandle, 
						targetComment, 
						linkSvc, 
						auditSvc);

			}else if (requirementType == ICalmRequirement.ITEM_TYPE) {
				// Boolean.getBoolean reads a JVM system property and is true only if it equals
				// "true", ignoring case; otherwise ICalm requirements are ignored without a
				// warning.
				boolean isRequirementApiEnabled = Boolean.getBoolean("com.ibm.rqm.requirement.api.enabled");
				if (isRequirementApiEnabled) {	 
					RequirementUtils.logRemovalWarning();					
					
					ICalmRequirement calmRequirement = null;
					if (!requirementHandle.hasFullState())
						calmRequirement = (ICalmRequirement) RepositoryUtils.fetchItem(itemSvc, requirementHandle, IRepositoryItemService.COMPLETE);
					else
						calmRequirement = (ICalmRequirement) requirementHandle.getFullState();
					
					// Only REST-accessible requirements are kept for the RM sync; others are
					// logged and left out.
					if (calmRequirement.isRestAccessible())
						postedRestCalmReqIdToItem.put(calmRequirement.getItemId().getUuidValue(), calmRequirement);
					else 
						log.warn(Messages.getClientString("Posted_TestPlan_Req_Not_Rest_Accessible", new Object[]{href, testPlanName}));
				}
			}
			else {
				log.warn(Messages.getClientString("TestPlan_Req_NotFound", new Object[]{href, testPlanName}));
			}
			
		}
		
		// All RequisitePro requirements are set in one call with removeOlds true; when none were
		// posted the call is skipped.
		if (reqproReqHandles.size() > 0 ){
			IReqProRequirementService reqproReqSvc = (IReqProRequirementService) getService(IReqProRequirementService.class);

			int numReqProHandles = reqproReqHandles.size();
			IReqProRequirementHandle[] handles = reqproReqHandles.toArray(new IReqProRequirementHandle[numReqProHandles]);

			reqproReqSvc.setRequirementsForTestPlan(vtestplan, handles,
					true /*removeOlds*/);
		}
		
		// The RM collection sync only runs under the same system property checked in the loop.
		if (Boolean.getBoolean("com.ibm.rqm.requirement.api.enabled")){
			RequirementUtils.logRemovalWarning();
			
			// check if we have to early exit with no changes
			if (postedRestCalmReqIdToItem.size() == 0) {
				// With nothing posted and no validatesRequirementSet link on record, there is
				// nothing to add or remove on the RM side, so the method returns early.
				List<ILink> reqSetLinks = Util.findLinksFrom("com.ibm.rqm.planning.linktype.testplan.validatesRequirementSet", vtestplan, linkSvc);
				if (reqSetLinks.size() == 0) {
					return;
				}	
			}
		
			IRequirementService reqSvc = (IRequirementService)
			getService(IRequirementService.class);

			IServerDescriptionService serverDescSvc = (IServerDescriptionService)
				getService(IServerDescriptionService.class);
			
			// A failure getting RM connection info is logged at debug only; it leaves the info
			// null, which then logs a warning and returns without syncing.
			RmProxyConnectionInfo rmProxyConnectInfo = null;
			try {
				 rmProxyConnectInfo = RmProxyUtils.getRmConnectionInfo(iuri.getProjectArea(), itemSvc, querySvc, reqSvc, serverDescSvc);
			} catch (TeamRepositoryException e) {
				log.debug("Unable to establish communication with RM server.", e);
			}
			
			if (rmProxyConnectInfo == null) {
				log.warn("Proxying for RM server integration is not configured.  REST API put request is not processing linkage between Test Plan and RM requirements.");
				return;
			}

			RmProxyFacade facade = RmProxyFacadeManager.INSTANCE.getRmProxyFacade(rmProxyConnectInfo);

			// Looks up the RM collection that this plan manages, if one is on record.
			QmCollectionItem restManagedCollection = RmProxyUtils.getTestPlansManagedCollection(vtestplan, testPlanName, facade, linkSvc);
			try {

				// without a collection on record, one is created only if REST requirements were posted

				if (restManagedCollection == null) {
					// With no collection on record and no posted requirements, nothing is created
					// on the RM server.
					if (postedRestCalmReqIdToItem.size() > 0) {
						ArrayList<String> requirementUrls = new ArrayList<String>();
						for (ICalmRequirement calmRequirement : postedRestCalmReqIdToItem.values()) {
							requirementUrls.add(calmRequirement.getCalmLink());
						}

						restManagedCollection = new QmCollectionItem(testPlanName, requirementUrls);
						facade.addCollectionToTestPlan(vtestplan, facade.createCollection(restManagedCollection), 
								(com.ibm.rqm.common.service.IInternalOslcService)getService(com.ibm.rqm.common.service.IInternalOslcService.class),
								itemSvc);
					}
				}

				else { // a collection had been found.
					ArrayList<String> reqUrlsToAdd = new ArrayList<String>();
					ArrayList<String> reqUrlsToRemove = new ArrayList<String>();

					// build the stored set of requirements pointed to by the managed collection
					for (String reqUrl : restManagedCollection.getRequirementUrls()) {
						ICalmRequirement calmRequirement = null;
						List<IItemHandle> page = reqSvc.findRequirementsBasedonURI(reqUrl, iuri.getProjectAreaHandle());
						if (page!= null && page.size() > 0){
							IItemHandle handle = page.get(0);
							calmRequirement = (ICalmRequirement) RepositoryUtils.fetchItem(itemSvc, handle, IRepositoryItemService.COMPLETE);
						}

						// if for some reason we could not find the requirement or if it's not REST accessible, ignore it until we add it back
						if (calmRequirement != null && calmRequirement.isRestAccessible())
							existingLinkedCalmReqIdToItem.put(calmRequirement.getItemId().getUuidValue(), calmRequirement);
					}

					// find the adds 
					for (String key: postedRestCalmReqIdToItem.keySet()) {
						// Adds are posted keys missing from the stored set and removes are stored
						// keys missing from the posted set. Example: stored {r1, r2}, posted {r2,
						// r3} gives add url(r3) and remove url(r1); entries without a calmLink are
						// skipped at debug level.
						if (!existingLinkedCalmReqIdToItem.containsKey(key)) {
							ICalmRequirement calmRequirement = postedRestCalmReqIdToItem.get(key);
							String reqUrl = calmRequirement.getCalmLink();
							if (RestUtils.isParameterSet(reqUrl))
								reqUrlsToAdd.add(reqUrl);
							else 
								log.debug("Unable to add requirement because calmLink isn't set.  CalmRequirement itemId: " + key);
						}
					}

					// find the removes 
					for (String key: existingLinkedCalmReqIdToItem.keySet()) {
						if (!postedRestCalmReqIdToItem.containsKey(key)) {
							ICalmRequirement calmRequirement = existingLinkedCalmReqIdToItem.get(key);
							String reqUrl = calmRequirement.getCalmLink();
							if (RestUtils.isParameterSet(reqUrl))
								reqUrlsToRemove.add(reqUrl);
							else 
								log.debug("Unable to remove requirement because calmLink isn't set.  CalmRequirement itemId: " + key);
						}
					}

					// call rm to add / remove requirements from the remote collection.
					facade.addRequirementsToCollection(restManagedCollection.getRetrievedCollectionUrl(), reqUrlsToAdd);
					// Both remote calls are made even when their lists are empty.
					facade.removeRequirementsFromCollection(restManagedCollection.getRetrievedCollectionUrl(), reqUrlsToRemove);
				}
			} catch (TeamRepositoryException e) {
				// The error is logged and rethrown, so the enclosing transaction fails as well.
				log.error("Error while processing requirement linkage during testplan REST API request for Test Plan: " + testPlanName, e);
				throw e;
			}
		}
	}

	/**
	 * Replaces the plan's key dates with the posted ones, saves the estimation, then creates
	 * approvals. Old key dates are archived even when none are posted, so an empty or missing
	 * keydates element clears them.
	 */
	private void enhanceProcess(
			IIntegrationServiceURI iuri, 
			Testplan jaxbTestplan,
			IVersionedTestPlan vtestplan, 
			ITestPlan testplan) throws TeamRepositoryException {
		
		ITestPhaseService testphaseService = (ITestPhaseService)
			getService(ITestPhaseService.class);
		
		ISizingService sizingService = (ISizingService)
			getService(ISizingService.class);
		
		IContributorService contributorService = (IContributorService)
			getService(IContributorService.class);
		
		IWorkItemServer workItemServer = (IWorkItemServer)
			getService(IWorkItemServer.class);
		
		IPermissionService permissionService = (IPermissionService)
			getService(IPermissionService.class);
		
		
		// Old key dates are fetched before the new ones are created, so the archive loop below
		// only touches the previous set and never the key dates created here.
		ITestPhase[] previousKeydates = testphaseService.findAllKeyDateByPlan(iuri.getProjectArea(), false, vtestplan);
		
		//Posting those milestones received from the client.
		Testplan.Keydates jaxbKeydates = jaxbTestplan.getKeydates();
		if (jaxbKeydates != null && jaxbKeydates.getKeydate() != null && jaxbKeydates.getKeydate().size() > 0 ) {
			for (Testplan.Keydates.Keydate jaxbKeydate : jaxbKeydates.getKeydate()) {
				String name = jaxbKeydate.getName();
				String description = jaxbKeydate.getDescription();
				Timestamp ts_startDate;
				// A key date without a date gets the current time as its start date.
				if(jaxbKeydate.getDate() != null)
					ts_startDate = new Timestamp(jaxbKeydate.getDate().toGregorianCalendar().getTimeInMillis());
				else
					ts_startDate = new Timestamp(System.currentTimeMillis());
			// Each posted key date is created as a new "keydate" test phase with a fresh UUID and
			// the default owner; none are matched to existing ones.
			testphaseService.createTestPhase(iuri.getProjectArea(), "keydate", name, description, ts_startDate, null,
					vtestplan, getDefaultOwner(), UUID.generate().getUuidValue());
			}
		}
		
		//Deleting the old milestones.
		for ( ITestPhase keydate : previousKeydates ) {
			testphaseService.archive(keydate, true, false);
		}
		
		//Posting the estimation
		saveEstimation(sizingService, iuri.getProjectArea(), vtestplan, testplan, jaxbTestplan.getEstimation());

		// save approvals
		Approvals jaxbApprovals = jaxbTestplan.getApprovals();
		// Approvals fall back to the default owner when the saved plan has no owner.
		IContributorHandle defaultContributor = testplan.getOwner();
		if (defaultContributor == null)
			defaultContributor = getDefaultOwner();
		createArtifactApprovals(vtestplan, jaxbApprovals, defaultContributor, iuri);
	}
	
	
	
	/**
	 * Loads the sizing record attached to the plan, or builds one named after it (e.g. "Sizing:
	 * Release plan") when none exists. SizingRecordMutator then applies the posted estimation to
	 * that record and the result is saved.
	 */
	private void saveEstimation(ISizingService sizingService, IProjectArea projectArea, IVersionedTestPlanHandle itemHandle, ITestPlan testplan, Estimation estimation) throws TeamRepositoryException, InvalidPropertyException{
		
		ISizingRecord previousState = sizingService.findSizingRecordByArtifact(projectArea,  itemHandle);
		if (previousState == null) {
			previousState = ISizingRecord.Builder
				.create(projectArea, getAuthenticatedContributor())
				.setTargetArtifact(itemHandle)
				.setName("Sizing: " + testplan.getName())
				.build();
				
		}
		
		sizingService.save((new SizingRecordMutator(previousState, log)).apply(estimation));
	}
	
	/**
	 * Item type name of the artifact that approvals are attached to, returned to the inherited
	 * approval handling.
	 */
	@Override
	protected String getApprovalArtifactItemTypeName() {
		return "VersionedTestPlan";
	}

	/**
	 * Package URI paired with the item type name above.
	 */
	@Override
	protected String getApprovalArtifactPackageUri() {
		return "com.ibm.rqm.planning";
	}
	
	/**
	 * Builds a JSON array of objective status commands: "update" for a posted status whose id
	 * matches a stored one, "create" for any other posted status, and "remove" for each stored
	 * status with no posted match. Example: stored ids {1, 2}, posted {2, new} gives update 2,
	 * create new, remove 1. Returns null when the array is empty.
	 */
	@SuppressWarnings("unchecked")
	private String buildObjectivesJSON(IIntegrationService integrationSvc, IIntegrationServiceURI uri, Testplan jaxbPlan, ITestPlan testPlan)
			throws TeamRepositoryException {
		IURIHandler objectiveGetHandler = integrationSvc.getHandler(
				"objective",
				 "GET");
		
		JSONArray commands = new JSONArray();
		if (jaxbPlan.getObjectives() != null) {
			for (Testplan.Objectives.ObjectiveStatus objective : jaxbPlan.getObjectives()
					.getObjectiveStatus()) {
				IObjectiveStatus existing = findObjectiveStatus(testPlan, objective.getId());
				JSONObject command = new JSONObject();
				JSONObject objJSON = new JSONObject();
				if (existing != null) {
					command.put("cmd", "update");
					objJSON.put("id", objective.getId());
				} else {
					command.put("cmd", "create");
					objJSON.put("group", objective.getGroup());
					// A created status starts as NOT_STARTED; a recognized posted state replaces
					// that value below.
					objJSON.put("state", IObjectiveEvaluator.ObjectiveState.NOT_STARTED.getId());
				}
				objJSON.put("groupOrder", objective.getGroupOrder());
				objJSON.put("actualValue", objective.getActualValue());
				// The state is only written when fromId recognizes the trimmed posted value; for
				// an update with an unrecognized state, no state key is sent.
				if (objective.getState() != null) {
					IObjectiveEvaluator.ObjectiveState resolvedState = IObjectiveEvaluator.ObjectiveState.fromId(objective.getState().trim());
					if (resolvedState != null) {
						objJSON.put("state",
								resolvedState != null ? objective.getState() : IObjectiveEvaluator.ObjectiveState.UNRESOLVED.getId());
					}
				}
				objJSON.put("comment", objective.getComment());
				try {
					// A bad objective href is logged at debug and rethrown, which aborts unmarshal
					// before the transaction starts.
					IIntegrationServiceURI objectiveUri = uri.resolveHref(objective.getObjective().getHref());
					IObjectiveHandle objHandle = (IObjectiveHandle) objectiveGetHandler
							.getItem(objectiveUri);
					if (objHandle != null) {
						objJSON.put("objectiveItemId", objHandle.getItemId().getUuidValue());
						// A posted objective state id takes precedence; otherwise the state id of
						// the resolved objective handle is used.
						if (objective.getObjectiveStateId() != null) {
							objJSON.put("objectiveStateId", objective.getObjectiveStateId());
						} else {
							objJSON.put("objectiveStateId", objHandle.getStateId().getUuidValue());
						}
					}
				} catch (IntegrationServiceURIException e) {
					log.debug(e);
					throw e;
				}
				command.put("statusObj", objJSON);
				commands.add(command);
			}
		}
		// add the deletes
		if (testPlan != null) {
			for (IObjectiveStatus objStatus : testPlan.getObjectives()) {
				Testplan.Objectives.ObjectiveStatus update = findJaxbObjectiveStatus(jaxbPlan, objStatus);
				if (update == null) {
					JSONObject command = new JSONObject();
					JSONObject objJSON = new JSONObject();
					command.put("cmd", "remove");
					objJSON.put("id", objStatus.getId());
					command.put("statusObj", objJSON);
					commands.add(command);
				}
			}
		}
		return commands.size() > 0 ? commands.toString() : null;
	}
	
	/**
	 * Matches a stored status to a posted one by numeric id; null means the stored status was not
	 * posted.
	 */
	private Testplan.Objectives.ObjectiveStatus findJaxbObjectiveStatus(Testplan jaxbPlan, IObjectiveStatus objStatus) {
		if (jaxbPlan.getObjectives() != null) {
			for (Testplan.Objectives.ObjectiveStatus status : jaxbPlan.getObjectives()
					.getObjectiveStatus()) {
				if (status.getId().intValue() == objStatus.getId())
					return status;
			}
		}
		return null;
	}
	
	/**
	 * Returns null for a new plan, so every posted objective status becomes a create command.
	 */
	private IObjectiveStatus findObjectiveStatus(ITestPlan testPlan, int id) {
		if (testPlan == null)
			return null;
		for (IObjectiveStatus objStatus : testPlan.getObjectives()) {
			if (objStatus.getId() == id)
				return objStatus;
		}
		return null;
	}
	
	/**
	 * The item type this handler reports is the versioned test plan, not the plain ITestPlan.
	 */
	@Override
	public IItemType getItemType() {
		return IVersionedTestPlan.ITEM_TYPE;
	}

}
