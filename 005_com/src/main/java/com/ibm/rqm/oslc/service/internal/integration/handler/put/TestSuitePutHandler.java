/*
 * Creates or updates a test suite from a JAXB Testsuite payload in a PUT request. unmarshal first
 * calls getTestSuite to decide between a new and an existing suite. It then copies the payload
 * into one ITestSuiteRestService.ParamsPostTestSuite: name, flags, weight, people, priority,
 * estimate, sections, steps, template, variables, categories, custom attributes, attachments,
 * risk, test cell and team area. It posts that in a single call, then creates approvals on the
 * returned suite, and sets the response status last. createJSONSuiteStepsCommands diffs the
 * current steps against the payload's suite elements and returns a JSON list of updateStep,
 * addStep and removeStep commands, built from the inner Command and ElementObj classes.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rqm.common.service.rest.IOptionRestService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IRestHandler;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.common.MissingRequiredPropertyException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.ITestSuite;
import com.ibm.rqm.planning.common.ITestSuiteHandle;
import com.ibm.rqm.planning.common.ITestSuiteStep;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestSuite;
import com.ibm.rqm.planning.common.editor.SectionJSONUtil;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.rest.IArtifactPriorityConfigRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.ITestSuiteRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.service.integration.PlanningRestPathConstants;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnablePostHandler;
import com.ibm.rqm.risk.common.IRisk;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.rqm.risk.common.integration.IRiskRestHandler;
import com.ibm.rqm.template.common.ITemplate;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Priority;
import com.ibm.rqm.xml.bind.Risk;
import com.ibm.rqm.xml.bind.Suiteelements;
import com.ibm.rqm.xml.bind.Testsuite;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * PUT handler whose type parameter is the JAXB Testsuite it unmarshals. It also implements
 * PlanningRestPathConstants, and the approval hooks below supply the artifact type and package
 * names.
 */
@SuppressWarnings("restriction")
public class TestSuitePutHandler extends AbstractProcessEnablePostHandler<Testsuite> implements PlanningRestPathConstants{

	/**
	 * Builds the post parameters field by field, then posts them once at the end. If a new suite
	 * has no title, MissingRequiredPropertyException is thrown before anything is saved. If the
	 * estimate is below -1, a 400 is sent and the method returns without posting. Otherwise the
	 * status is 201 for a created suite or 200 for an updated one, and it is set only after the
	 * post and the approvals succeed.
	 */
	@Override
	protected void unmarshal(Testsuite jaxbSuite, IIntegrationServiceURI iuri, UUID stateID, HttpServletResponse response) throws TeamRepositoryException {

		IIntegrationService integrationSvc = (IIntegrationService) getService(IIntegrationService.class);
		ITestSuiteRestService suiteRestSvc = (ITestSuiteRestService) getService(ITestSuiteRestService.class);
		IContributorService contributorSvc = (IContributorService) getService(IContributorService.class);
		IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
		// The three handlers are fetched up front. The template handler is used only when the
		// payload links a template, and the two variable handlers are passed to
		// processExecutionVariable.
		IURIHandler<?> templateGetHandler = integrationSvc.getHandler("template", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
		IURIHandler variableGetHandler = integrationSvc.getHandler("executionvariable", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
		IURIHandler variablevalueGetHandler = integrationSvc.getHandler("executionvariablevalue", "GET"); //$NON-NLS-1$ //$NON-NLS-2$

		ITestSuiteRestService.ParamsPostTestSuite postParams = new ITestSuiteRestService.ParamsPostTestSuite();

		String sId = iuri.getId();
		IProjectArea projectArea = iuri.getProjectArea();

		postParams.projectArea = projectArea.getItemId().getUuidValue();

		// null means a new suite is created. getTestSuite returns null for a missing id, for a
		// lookup that does not find exactly one suite, and for a lookup that throws.
		IVersionedTestSuite vTestSuite = getTestSuite(iuri, suiteRestSvc, sId);
		ITestSuite testSuite = null;

		int responseCode;
		if (vTestSuite == null) {
			// This is a new test suite.
			responseCode = HttpServletResponse.SC_CREATED;
			postParams.isNewItem = true;
			// An id that starts with the IRI prefix plus the URI prefix and a colon is an internal
			// numbered id. Any other non-null id is kept as the external id of the new suite.
			String iriPrefix = new StringBuilder(String.valueOf(getIRIPrefix())).append(getURIPrefix()).append(":").toString(); 
			// With a null sId, neither externalId nor id is set, so the new suite gets no
			// caller-chosen identifier.
			if ((sId != null) && !sId.startsWith(iriPrefix)) { // this is an external id.
				postParams.externalId = sId; 
			}
		}
		else {
			// Found an existing test suite.  Update it.
			responseCode = HttpServletResponse.SC_OK;
			postParams.isNewItem = false;

			// Prefer caller supplied state (etag).
			if (stateID != null)
				postParams.versionableStateId = stateID.getUuidValue();
			else {
				postParams.versionableStateId = CommonUtils.resolveStateIdValue(vTestSuite, rSvc);
			}

			postParams.versionableItemId = vTestSuite.getItemId().getUuidValue();

			// Fallback when the found suite yields no item id: identify the suite by external id
			// or by number instead. For example, an sId made of the prefix followed by 42 sets id
			// to 42.
			if (!RestUtils.isParameterSet(postParams.versionableItemId)) { //if for some reasons versionableItemId is not there.
				// try to set the external id.
				String iriPrefix = new StringBuilder(String.valueOf(getIRIPrefix())).append(getURIPrefix()).append(":").toString();
				if ((sId != null) && !sId.startsWith(iriPrefix)) { // this is an external id.
					postParams.externalId = sId;
				}
				else {
					postParams.id = Integer.valueOf(sId.substring(iriPrefix.length()));
				}
			}

			// The full suite is fetched only for updates. Its sections, execution variables and
			// process area are used further down, and testSuite stays null for a new suite.
			testSuite = (ITestSuite)RepositoryUtils.fetchItem(rSvc, vTestSuite.getTestSuite(), IRepositoryItemService.COMPLETE);
		}
		
		String name = Util.trimToSmallString(jaxbSuite.getTitle());
		// A title is required only on creation. An update with no title passes a null name on.
		if (postParams.isNewItem && (name == null || name.isEmpty())) {
			throw new MissingRequiredPropertyException(
					Messages.getClientString("Integration_OslcService_22", new Object[] { "name" })); //$NON-NLS-1$ //$NON-NLS-2$
		}
		postParams.name = name; 
		postParams.description = jaxbSuite.getDescription();
		if (jaxbSuite.getState() != null) {
			postParams.state = jaxbSuite.getState().getContent();
		}

		
		// If the payload omits sequential execution, it defaults to TRUE. The pass-variables and
		// halt-on-failure values are copied as given.
		Boolean isSequentialExecution = jaxbSuite.isSequentialExecution();
		if (isSequentialExecution != null){
			postParams.isSequentialExecution = isSequentialExecution; 
		}
		else{ 			
			postParams.isSequentialExecution = Boolean.TRUE;
		}
		postParams.isPassVariables = jaxbSuite.isPassVariables();
		postParams.isHaltOnFailure= jaxbSuite.isHaltOnFailure(); 
		
		// The project's default test suite template is the starting value. A resolvable template
		// link in the payload replaces it further down.
		String templateItemId = getDefaultTemplateId(iuri.getProjectArea(), ITestSuite.ITEM_TYPE);
		postParams.templateItemId = templateItemId!=null?UUID.valueOf(templateItemId):null;
		
		Integer weight = jaxbSuite.getWeight();
		// A weight of zero, a negative weight or no weight falls back to the project default read
		// through the option service. For example, a weight of 0 is not stored as 0.
		if (weight != null && weight.intValue() > 0) {
			postParams.weight = weight;
		}
		else {
			postParams.weight = PlanningRestUtil.resolveDefaultTestSuiteWeight((IOptionRestService)getService(IOptionRestService.class), iuri.getProjectAreaHandle().getItemId());
		}
		
		String ownerUserId = null;
		Owner owner = jaxbSuite.getOwner();
		if( owner!= null)
			ownerUserId = owner.getContent();

		// When the owner element is absent, a null user id is passed. The creator below is handled
		// the same way and stored as originator.
		postParams.owner = userId2UUID(ownerUserId, contributorSvc );
		
		String creatorUserId = null;
		Creator creator = jaxbSuite.getCreator();
		if( creator != null)
			creatorUserId = creator.getContent();

		postParams.originator = userId2UUID(creatorUserId, contributorSvc);
		
		Priority priority = jaxbSuite.getPriority();
		// Priority is set only when present. The payload text is turned into a key against this
		// project area's priority configuration.
		if (priority != null) {
			IArtifactPriorityConfigRestService pSvc = (IArtifactPriorityConfigRestService)getService(IArtifactPriorityConfigRestService.class);
			postParams.priority = JaxbUtils.computePriorityKey(priority.getContent(), projectArea.getItemId().getUuidValue(), pSvc);
		}
		
		Long estimate = jaxbSuite.getEstimate(); 
		if( estimate != null){
			// Values of -1 and above are accepted, so -1 is stored but -2 gets a 400. An
			// IOException while sending the error is rethrown as TeamRepositoryException.
			if(estimate > -2){
				postParams.estimate = estimate;
			}else{
				try {
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Estimate should be greater than -1");
					return;
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				} 
			}
		}
	
		// Any failure while building sections is only logged, and the post goes ahead. If the
		// failure happens before the assignment, sectionJsonString stays unset.
		try{ 
			IContentService contentSvc = (IContentService)getService(IContentService.class);
			List<ISection> sections = createCustomSections(contentSvc, jaxbSuite.getAny());
		
			String sectionsJson = SectionJSONUtil.createSectionsJSONString(sections);
			postParams.sectionJsonString = sectionsJson;
			
			if(testSuite != null){
				 // Removed sections are worked out only for an existing suite, by comparing its
				 // stored sections with the ones just built.
				 postParams.sectionsRemoved = resolveCustomSectionsRemovedParameter(testSuite.getSections(), sections);
			}
		}
		catch(Exception e){
			log.error(MessageFormat.format("Error occurred while creating sections for testsuite: {0}", postParams.name), e);
		}
		
		// An unresolvable or missing test case reference in a suite element throws out of this
		// call and aborts the whole PUT. The result is null when there are no steps at all.
		postParams.stepsJsonString = createJSONSuiteStepsCommands(vTestSuite, jaxbSuite.getSuiteelements(), iuri);
		
		if( jaxbSuite.getTemplate() != null) {
			String href = jaxbSuite.getTemplate().getHref();
			ITemplate template = null;
			try {
				// If the href cannot be resolved or points to another project area, the exception
				// is logged. In that case template stays null and the default template id from
				// above is kept.
				IIntegrationServiceURI templateUri = iuri.resolveHref(href);
				iuri.sameProjectArea(templateUri);
				template = (ITemplate) templateGetHandler.getItem(templateUri);
			} catch (IntegrationServiceURIException e) {
				log.warn(new StringBuilder("cannot create reference to template ") //$NON-NLS-1$
						.append(href).append(" from testsuite ").append(postParams.name).toString(), e); //$NON-NLS-1$
			}
			
			if (template != null) {
				postParams.templateItemId = template.getItemId();
			}
			else {
				log.warn(new StringBuilder("no template found for link ") //$NON-NLS-1$
					.append(href).append(" from test suite ").append(postParams.name).toString()); //$NON-NLS-1$
			}
		}
		
		// Existing variables for an update, or an empty list for a new suite, are passed with the
		// payload variables. processExecutionVariable fills the four arrays that are serialized
		// just below.
		List<IArtifactExecutionVariable> aevList = (testSuite!=null)? testSuite.getExecutionVariables():new ArrayList<IArtifactExecutionVariable>(); 
		Variables jaxbvariable = jaxbSuite.getVariables(); 

		
		JSONArray addedjsonArray = new JSONArray();
		JSONArray modifiedjsonArray = new JSONArray();
		JSONArray removedjsonArray = new JSONArray();
		JSONArray variablejsonArray = new JSONArray();; 
		
		processExecutionVariable(iuri, variableGetHandler, variablevalueGetHandler, aevList, jaxbvariable, addedjsonArray, modifiedjsonArray, removedjsonArray, variablejsonArray, name);
		
		postParams.addedProjectVariableJson = (addedjsonArray !=null) ? addedjsonArray.toString() : "";
		postParams.modifiededProjectVariableJson = (modifiedjsonArray != null) ? modifiedjsonArray.toString() : "";
		postParams.removedProjectVariableJson = (removedjsonArray != null) ? removedjsonArray.toString() : "";
		postParams.variableJson = (variablejsonArray != null) ? variablejsonArray.toString() : "";
		
		// Adapter that lets CategoryUtils read the term and value of each category. The casts
		// assume every element of getCategory() is a Testsuite.Category.
		CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler() {
			@Override
			public String getTerm(Object category) {
				return ((Testsuite.Category)category).getTerm();
			}
			@Override
			public String getValue(Object category) {
				return ((Testsuite.Category)category).getValue();
			}
		};
		postParams.categories = CategoryUtils.processCategories(
				jaxbSuite.getCategory().toArray(new Object[jaxbSuite.getCategory().size()]), 
				jaxbCategoryHandler, 
				iuri.getProjectArea(), 
				ITestSuite.ITEM_TYPE, 
				jaxbSuite.getTitle(), 
				log, 
				(ICategoryRestService)getService(ICategoryRestService.class), 
				(ICategoryTypeRestService)getService(ICategoryTypeRestService.class), 
				(ICategoryValueSetRestService)getService(ICategoryValueSetRestService.class), 
				(IRepositoryItemService)getService(IRepositoryItemService.class), 
				(ITransactionService)getService(ITransactionService.class));
		
		try {
			// A failure while building custom attributes is logged, and customAttributesJson stays
			// unset.
			postParams.customAttributesJson = JaxbUtils.getCustomAttributeJSON((ICustomAttributeRestService) 
				getService(ICustomAttributeRestService.class), iuri.getProjectArea(), ItemScope.TEST_SUITE_LITERAL, jaxbSuite.getCustomAttributes());
		} catch (Exception e) {
			log.warn(new StringBuilder("Error creating custom attributes for test suite ").append(postParams.name).toString(), e); //$NON-NLS-1$
		}
		
		IQueryService querySvc = (IQueryService)getService(IQueryService.class);
		IAttachmentRestService attachService = (IAttachmentRestService) getService(IAttachmentRestService.class);

		List<UUID> attachmentIds = new ArrayList<UUID>();
		List<Testsuite.Attachment> attachments = jaxbSuite.getAttachment();

		IAttachmentHandle attachmentH;
		String iriPrefix = getIRIPrefix();

		// Each href is resolved on its own. One that fails is logged (with the stack trace only at
		// debug level) and skipped, and hrefs that resolve to null are dropped silently.
		for( Testsuite.Attachment attachment : attachments) {
			String href = attachment.getHref();
			try {
				attachmentH = JaxbUtils.getAttachment(querySvc,
						attachService, attachment.getHref(), iriPrefix);

				if(attachmentH != null) {
					attachmentIds.add(attachmentH.getItemId());
				}
			} catch (Exception e) {
				log.warn(new StringBuilder("cannot associate attachment ") //$NON-NLS-1$
						.append(href).append(" to test suite ").append(postParams.name).toString()); //$NON-NLS-1$
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder("attachment href ").append(href).append(" did not resolve").toString(), //$NON-NLS-1$ //$NON-NLS-2$
							e);
				}
			}
		}

		// The attachment lists are set only when at least one payload attachment resolved. For
		// example, with stored {A,B} and payload {B,C}, A goes to attachmentsRemoved, B is dropped
		// as already linked, and attachmentsAdded is {C}.
		if (attachmentIds.size() > 0) {
			if (vTestSuite != null) { //modification of existing test suite
				List<UUID> attachmentsToRemove = new ArrayList<UUID>();

				ITestSuite suite = (ITestSuite) RepositoryUtils.fetchItem(rSvc,
						vTestSuite.getTestSuite(), IRepositoryItemService.COMPLETE);
				List<IAttachmentHandle> existingAttachments = suite
						.getAttachments();

				for (IAttachmentHandle attachmentH2 : existingAttachments) {
					UUID itemId = attachmentH2.getItemId();
					if (!attachmentIds.contains(itemId)) {
						attachmentsToRemove.add(itemId);
					} else { //remove the attachment already referred by the test suite.
						attachmentIds.remove(itemId);
					}
				}
				postParams.attachmentsAdded =  attachmentIds.toArray(new UUID[attachmentIds.size()]);
				postParams.attachmentsRemoved = attachmentsToRemove.toArray(new UUID[attachmentsToRemove.size()]);
			} else { //creation
				postParams.attachmentsAdded = attachmentIds.toArray(new UUID[attachmentIds.size()]);
			}
		}

		Risk jaxbRisk = jaxbSuite.getRisk();
		if (jaxbRisk != null) {
			IRiskHandle riskHandle = null;
			// For an update that already links a risk, a handle is built from the risk item id and
			// its stored state id. It is passed as the existing risk to the risk handler's doPUT.
			if (vTestSuite != null && vTestSuite.getRisk() != null) {
				riskHandle = (IRiskHandle) IRisk.ITEM_TYPE.createItemHandle(
						vTestSuite.getRisk().getItemId(), vTestSuite.getRiskStateId());
			}

			IRestHandler.RestHandlerPutParams riskPutParams = new IRestHandler.RestHandlerPutParams();
			// The risk handler receives the suite weight worked out above, including the project
			// default when the payload gave none.
			riskPutParams.artifactWeight = postParams.weight;
			IItemHandle risk = ((IRiskRestHandler) getService(IRiskRestHandler.class)).doPUT(
					iuri.getProjectAreaHandle(), jaxbRisk, riskHandle, riskPutParams);

			// A null result from the risk handler leaves the suite without a risk reference and is
			// only logged.
			if (risk != null) {
				postParams.riskItemId = risk.getItemId();
				postParams.riskStateId = CommonUtils.resolveStateId(risk, rSvc);
			}
			else {
				log.warn("No corresponding risk exists in the targeted project area. Reference to that risk will not be set in the test suite"); //$NON-NLS-1$
			}
		}

		// Unlike the template link, exceptions from resolveHref and sameProjectArea are not caught
		// here, so a bad test cell link leaves unmarshal before the post.
		if (jaxbSuite.getTestcell() != null) {
			IIntegrationServiceURI testCellUri = iuri.resolveHref(jaxbSuite
					.getTestcell().getHref());

			iuri.sameProjectArea(testCellUri);

			IURIHandler<?> testCellGetHandler = integrationSvc.getHandler(
					"testcell", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
			if (testCellGetHandler != null) {
				IItemHandle testCell = testCellGetHandler.getItem(testCellUri);
				if (testCell != null) {
					postParams.testCellItemId = testCell.getItemId();
				} else {
					log.debug("Failed to resolve link to Testcell from Test suite "
							+ jaxbSuite.getTitle());
				}
			} else {
				log.debug("Failed to get Testcell GET handler, to resolve link from TestSuite "
						+ jaxbSuite.getTitle());
			}
		}
		
		// An explicit team area link wins, and if it does not resolve, that is only logged.
		// Without a link, an update keeps its current process area when that is a team area. A new
		// suite without a link gets no team area.
		if( jaxbSuite.getTeamArea() != null ) {
			String href = jaxbSuite.getTeamArea().getUrl();
			ITeamAreaHandle teamAreaHandle = getTeamArea(href, iuri.getProjectAreaHandle(), rSvc);

			if (teamAreaHandle != null) {
				postParams.teamArea = teamAreaHandle.getItemId().getUuidValue();
			}
			else {
				log.warn(new StringBuilder("no teamarea found for link ") //$NON-NLS-1$
					.append(href).append(" from test suite ").append(postParams.name).toString()); //$NON-NLS-1$
			}

		}
		else if(testSuite != null && testSuite.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE){
			postParams.teamArea = testSuite.getProcessArea().getItemId().getUuidValue();
		}
		
		// Approvals need the suite returned by the post, so enhanceProcess must run after it. The
		// status is set only once both have completed.
		IVersionedTestSuite vSuite = suiteRestSvc.postTestSuite(postParams);
		enhanceProcess(iuri, jaxbSuite, vSuite);
		response.setStatus(responseCode);
	}

	/**
	 * Enhances the process elements (approvals) of the versioned test suite.
	 * 
	 * @param vSuite
	 */
	private void enhanceProcess(final IIntegrationServiceURI iuri, final Testsuite jaxbSuite, IVersionedTestSuite vSuite) throws TeamRepositoryException {
		// The saved suite is fetched again to read its owner. The owner, or the default owner if
		// none is set, becomes the default contributor for the payload's approvals.
		IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		ITestSuiteHandle suiteH = vSuite.getTestSuite();
		Approvals jaxbApprovals = jaxbSuite.getApprovals();

		ITestSuite suite = (ITestSuite)RepositoryUtils.fetchItem(rSvc, suiteH);
		IContributorHandle defaultContributor = suite.getOwner() == null ? getDefaultOwner() : suite.getOwner();
		createArtifactApprovals(vSuite, jaxbApprovals, defaultContributor, iuri);
	}

	/**
	 * Approval hook naming the versioned test suite model type, paired with the package URI below.
	 */
	protected String getApprovalArtifactItemTypeName() {
		return "VersionedTestSuite"; //$NON-NLS-1$
	}

	protected String getApprovalArtifactPackageUri() {
		return "com.ibm.rqm.planning"; //$NON-NLS-1$
	}
	
	/**
	 * Looks up one non-archived suite in the project area, by number when sId has the IRI prefix
	 * or by external id otherwise. It returns null for an unset sId, for zero or several matches,
	 * and for a TeamRepositoryException, which is logged. A non-numeric suffix after the prefix
	 * raises NumberFormatException from Integer.valueOf, which is not caught here.
	 */
	protected IVersionedTestSuite getTestSuite(IIntegrationServiceURI iuri, ITestSuiteRestService service, String sId)
			throws TeamRepositoryException {
		if (!RestUtils.isParameterSet(sId))
			return null;

		IVersionedTestSuite[] vTestSuites = null;
		ITestSuiteRestService.ParamsGetTestSuite getParams = new ITestSuiteRestService.ParamsGetTestSuite();
		getParams.processArea = iuri.getProjectArea().getItemId().getUuidValue();
		
		String iriPrefix = new StringBuilder(String.valueOf(getIRIPrefix())).append(getURIPrefix()).append(":").toString();
		if (sId.startsWith(iriPrefix)) {
			getParams.id = Integer.valueOf(sId.substring(iriPrefix.length()));
		} else {
			getParams.externalId = sId;
		}
		// Archived suites are excluded, so an id that matches only an archived suite resolves to
		// null and the PUT creates a new suite.
		getParams.includeArchived = false;

		try {
			vTestSuites = service.getTestSuites(getParams);
			if ((vTestSuites == null) || (vTestSuites.length != 1)) {
				return null;
			}
			return vTestSuites[0];
		} catch (TeamRepositoryException e) {
			getLog().warn(e);
			return null;
		}
	}
	
	/**
	 * Produces the step commands. Existing steps are first seeded as updateStep entries in their
	 * current order. Each payload element is then matched against the slice of existing steps not
	 * yet consumed, which turns it into an update, an insert or a swap. Any existing steps left
	 * over become removeStep. The result is null when there are no existing steps and no payload
	 * elements.
	 */
	private String createJSONSuiteStepsCommands(IVersionedTestSuite vTestSuite, Suiteelements suiteElements, IIntegrationServiceURI iuri) throws TeamRepositoryException {
		IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
		IContributorService contributorService = (IContributorService) getService(IContributorService.class);
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		
		List<Command> commands = new ArrayList<Command>();
		
		// Each existing step is seeded with its test case, script, configuration, owner and
		// internal id, with an index equal to its position.
		if (vTestSuite != null) {
			for (ITestSuiteStep testSuiteStep : vTestSuite.getSteps()) {
				ElementObj elementObj = new ElementObj();
				elementObj.setTestCaseItemHandle(testSuiteStep.getVTestCase());
				elementObj.setScriptItemHandle(testSuiteStep.getVScript());
				elementObj.setConfigurationItemHandle(testSuiteStep.getConfiguration());
				elementObj.setOwnerItemId(testSuiteStep.getOwner().getItemId());
				elementObj.setInternalId(testSuiteStep.getInternalId());
				elementObj.setIndex(commands.size());
		
				Command command = new Command();
				command.setElementObj(elementObj);
				command.setCmd("updateStep"); //$NON-NLS-1$
				commands.add(command);
			}
		}
		
		// Slots from existingCommandsIndex up to existingCommandsCount are existing steps not yet
		// matched. Both bounds move as elements are processed, and the count grows when an addStep
		// is inserted inside that slice.
		int existingCommandsIndex = 0;
		int existingCommandsCount = commands.size();
		
		if (suiteElements != null) {
			for (Suiteelements.Suiteelement suiteElement : suiteElements.getSuiteelement()) {
				ElementObj elementObj = new ElementObj();
				
				Suiteelements.Suiteelement.Testcase testCase = suiteElement.getTestcase();
				if (testCase != null) {
					String testCaseUrl = testCase.getHref();
					// A test case reference that cannot be resolved, or that belongs to another
					// project area, throws and fails the whole request.
					try {
						IIntegrationServiceURI testCaseUri = iuri.resolveHref(testCaseUrl);
						testCaseUri.sameProjectArea(iuri);
						IURIHandler<?> testCaseGetHandler = integrationService.getHandler(testCaseUri.getResourceType(), "GET"); //$NON-NLS-1$
						IItemHandle testCaseItemHandle = testCaseGetHandler.getItem(testCaseUri);
						
						if (testCaseItemHandle == null) {
							throw new TeamRepositoryException("Unable to resolve the referenced test case '" + testCaseUrl + "' required to create the test suite step."); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						elementObj.setTestCaseItemHandle(testCaseItemHandle);
					} catch (IntegrationServiceURIException i) {
						throw new TeamRepositoryException(i, "Invalid URI or different project area for the referenced test case '" + testCaseUrl + "' required to create the test suite step."); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					Suiteelements.Suiteelement.Testscript testScript = suiteElement.getTestscript();
					Suiteelements.Suiteelement.Remotescript remoteScript = suiteElement.getRemotescript();
					
					// When both a test script and a remote script are given, the test script is
					// used. A script that cannot be resolved is only logged, and the step is left
					// without a script.
					if (testScript != null || remoteScript != null) {
						String scriptUrl = null;
						if (testScript != null) {
							scriptUrl = testScript.getHref();
						} else {
							scriptUrl = remoteScript.getHref();
						}
						try {
							IIntegrationServiceURI scriptUri = iuri.resolveHref(scriptUrl);
							scriptUri.sameProjectArea(iuri);
							IURIHandler<?> scriptGetHandler = integrationService.getHandler(scriptUri.getResourceType(), "GET"); //$NON-NLS-1$
							IItemHandle scriptItemHandle = scriptGetHandler.getItem(scriptUri);
							
							if (scriptItemHandle != null) {
								elementObj.setScriptItemHandle(scriptItemHandle);
							}
							else {
								log.warn(new StringBuilder("Unable to resolve the referenced script '").append(scriptUrl).append("' when creating the test suite step.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
							}
						} catch (IntegrationServiceURIException i) {
							log.warn(new StringBuilder("Invalid URI or different project area for the referenced script '").append(scriptUrl).append("' when creating the test suite step.").toString(), i); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					else {
						// No script given: use the first script of the test case that is neither archived nor a snapshot.
						IVersionedTestCase versionedTestCase = (IVersionedTestCase) RepositoryUtils.fetchItem(repositoryItemService, elementObj.getTestCaseItemHandle(), new String[]{IVersionedTestCase.TEST_VSCRIPTS_PROPERTY});
						// If every script of the test case is archived or a snapshot, no script is
						// set on the step.
						for (IVersionedExecutionScriptHandle versionedExecutionScriptHandle : versionedTestCase.getVScripts()) {
							IVersionedExecutionScript versionedExecutionScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(repositoryItemService, versionedExecutionScriptHandle, new String[]{IVersionedExecutionScript.ARCHIVE_PROPERTY, IVersionedExecutionScript.SNAPSHOT_PROPERTY});
							if (!versionedExecutionScript.isArchived() && !versionedExecutionScript.isSnapshot()) {
								elementObj.setScriptItemHandle(versionedExecutionScriptHandle);
								break;
							}
						}
					}
					
					Suiteelements.Suiteelement.Configuration configuration = suiteElement.getConfiguration();
					if (configuration != null) {
						String configurationUrl = configuration.getHref();
						try {
							IIntegrationServiceURI configurationUri = iuri.resolveHref(configurationUrl);
							configurationUri.sameProjectArea(iuri);
							IURIHandler<?> configurationGetHandler = integrationService.getHandler(configurationUri.getResourceType(), "GET"); //$NON-NLS-1$
							IItemHandle configurationItemHandle = configurationGetHandler.getItem(configurationUri);
							
							if (configurationItemHandle != null) {
								elementObj.setConfigurationItemHandle(configurationItemHandle);
							}
							else {
								log.warn(new StringBuilder("Unable to resolve the referenced configuration '").append(configurationUrl).append("' when creating the test suite step.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
							}
						} catch (IntegrationServiceURIException i) {
							log.warn(new StringBuilder("Invalid URI or different project area for the referenced configuration '").append(configurationUrl).append("' when creating the test suite step.").toString(), i); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					
					String ownerUserId = null;
					Owner owner = suiteElement.getOwner();
					if (owner != null) {
						ownerUserId = owner.getContent();
					}
					// The owner is resolved with the flag set to true. A missing owner element
					// passes a null user id.
					elementObj.setOwnerItemId(userId2ItemID(ownerUserId, true, contributorService));
		
					Command command = new Command();
					command.setElementObj(elementObj);
					
					// Example with existing [A,B,C] and payload [B,A,D]. B is found at slot 1, so
					// A's command moves to slot 1 and slot 0 becomes an update of B. A then
					// matches slot 1 in place. D is not found, so it is inserted as addStep at
					// slot 2 and C shifts to slot 3. The loop at the end turns C into removeStep
					// with index 0.
					if (existingCommandsIndex < existingCommandsCount) {	
						//  We look for the same test case reference in the rest of the current test suite steps to determine if we are adding a new step or updating an existing step.
						// - In add step case, the changes in current test suite step are applied in "add" command before removing of the corresponding existing step,
						//   so a step having the same test case reference will be found after the current one,
						// - In update step case, there is no changing in existing steps, so only changed steps will to be updated.
						UUID testCaseItemId = elementObj.getTestCaseItemHandle().getItemId();
						
						int foundCommandIndex = -1;
						for (int commandIndex = existingCommandsIndex; commandIndex < existingCommandsCount; commandIndex++) {
							// Only the first matching test case in the remaining slice counts. A
							// payload that repeats a test case consumes a second matching existing
							// step, or becomes an add once none is left.
							if (testCaseItemId.equals(commands.get(commandIndex).getElementObj().getTestCaseItemHandle().getItemId())) {
								foundCommandIndex = commandIndex;
								break;
							}
						}
						
						if (foundCommandIndex == -1) {
							elementObj.setIndex(existingCommandsIndex);
							command.setCmd("addStep"); //$NON-NLS-1$
							commands.add(existingCommandsIndex, command);
							
							existingCommandsCount += 1;
							// After the insert, every later command in the slice is re-indexed so
							// that each index equals its list position.
							for (int commandIndex = existingCommandsIndex + 1; commandIndex < existingCommandsCount; commandIndex++) {
								commands.get(commandIndex).getElementObj().setIndex(commandIndex);
							}
						} else {
							// The found command is read before it is overwritten, so the update
							// takes the internal id of the step it replaces.
							Command foundCommand = commands.get(foundCommandIndex);
							
							if (foundCommandIndex != existingCommandsIndex) {
								Command existingCommand = commands.get(existingCommandsIndex);
								
								// The displaced existing command is moved into the found slot with
								// its index updated there, so that step can still be matched or
								// removed later.
								existingCommand.getElementObj().setIndex(foundCommandIndex);
								commands.set(foundCommandIndex, existingCommand);
							}
							
							elementObj.setIndex(existingCommandsIndex);
							elementObj.setInternalId(foundCommand.getElementObj().getInternalId());
							command.setCmd("updateStep"); //$NON-NLS-1$
							commands.set(existingCommandsIndex, command);
						}
											
						existingCommandsIndex++;
					}
					else {
						elementObj.setIndex(commands.size());
						command.setCmd("addStep"); //$NON-NLS-1$
						commands.add(command);
					}
				}
				else {
					// An element without a test case fails the request, since every step needs
					// one.
					throw new TeamRepositoryException(	"Missing testcase property required to create the test suite step.  Note: The executionworkitem property is no longer supported."); //$NON-NLS-1$
				}
			}
		}
		
		// Unmatched existing steps become removeStep. Their index counts from 0 among the
		// removals, for example slots 3 and 4 become indexes 0 and 1 when the cursor stopped at 3.
		for (int commandIndex = existingCommandsIndex; commandIndex < existingCommandsCount; commandIndex++) {
			Command command = commands.get(commandIndex);
			command.getElementObj().setIndex(commandIndex - existingCommandsIndex);
			command.setCmd("removeStep"); //$NON-NLS-1$
		}
		
		if (!commands.isEmpty()) {
			JSONArray jsonCommands = new JSONArray();
			
			for (Command command : commands) {
				jsonCommands.add(command.toJsonObject());
			}
			
			return jsonCommands.toString();
		}
		
		return null;
	}

	/**
	 * Payload of one step command. The handles are serialized as item id strings, and index stays
	 * -1 until set, although every path in createJSONSuiteStepsCommands sets it before
	 * serialization.
	 */
	private class ElementObj {
		private IItemHandle testCaseItemHandle = null;
		private IItemHandle scriptItemHandle = null;
		private IItemHandle configurationItemHandle = null;
		private UUID ownerItemId = null;
		private UUID internalId = null;
		private int index = -1;

		public ElementObj(){
		}

		public IItemHandle getTestCaseItemHandle() {
			return testCaseItemHandle;
		}

		public void setTestCaseItemHandle(IItemHandle testCaseItemHandle) {
			this.testCaseItemHandle = testCaseItemHandle;
		}

		public void setScriptItemHandle(IItemHandle scriptItemHandle) {
			this.scriptItemHandle = scriptItemHandle;
		}
		
		public void setConfigurationItemHandle(IItemHandle configurationItemHandle) {
			this.configurationItemHandle = configurationItemHandle;
		}

		public void setOwnerItemId(UUID ownerItemId) {
			this.ownerItemId = ownerItemId;
		}

		public UUID getInternalId() {
			return internalId;
		}

		public void setInternalId(UUID internalId) {
			this.internalId = internalId;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		/**
		 * Null fields are left out of the JSON. An addStep therefore carries no internalId, while
		 * an updateStep carries the internal id of the matched existing step.
		 */
		public JSONObject toJsonObject() {
			JSONObject jsonObject = new JSONObject();
		
			if (testCaseItemHandle != null) {
				jsonObject.put("testCaseItemId", testCaseItemHandle.getItemId().getUuidValue()); //$NON-NLS-1$
			}
			
			if (scriptItemHandle != null) {
				jsonObject.put("scriptItemId", scriptItemHandle.getItemId().getUuidValue()); //$NON-NLS-1$
			}
			
			if (configurationItemHandle != null) {
				jsonObject.put("configurationItemId", configurationItemHandle.getItemId().getUuidValue()); //$NON-NLS-1$
			}
			
			if (ownerItemId != null) {
				jsonObject.put("ownerItemId", ownerItemId.getUuidValue()); //$NON-NLS-1$
			}
			
			if (internalId != null) {
				jsonObject.put("internalId", internalId.getUuidValue()); //$NON-NLS-1$
			}
			
			jsonObject.put("index", index); //$NON-NLS-1$		
			return jsonObject;
		}
	}

	/**
	 * Pairs a command name with its step. toJsonObject requires elementObj to be set, which each
	 * command built above does before it is serialized.
	 */
	private class Command {
		private ElementObj elementObj = null;
		private String cmd = null;
		
		public Command(){			
		}
		
		public ElementObj getElementObj() {
			return elementObj;
		}

		public void setElementObj(ElementObj elementObj) {
			this.elementObj = elementObj;
		}

		public void setCmd(String cmd) {
			this.cmd = cmd;
		}

		public JSONObject toJsonObject() {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("cmd", cmd); //$NON-NLS-1$
			jsonObject.put("elementObj", elementObj.toJsonObject()); //$NON-NLS-1$
			return jsonObject;
		}
	}
	
	/**
	 * Reports the versioned test suite type, not ITestSuite, as the item type this handler works
	 * on.
	 */
	public IItemType getItemType() {
		return IVersionedTestSuite.ITEM_TYPE;
	}
}
