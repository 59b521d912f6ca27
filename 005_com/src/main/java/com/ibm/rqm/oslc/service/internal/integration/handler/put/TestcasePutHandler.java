/*
 * Turns an unmarshalled Testcase payload into a single ParamsPostTestCase and commits it, creating
 * a new test case or updating the one found by the URI's internal or external id. unmarshal first
 * reads the existing versioned test case, including its linked scripts, sections, attachments and
 * variables. It then fills the parameters from the payload, computing added and removed lists
 * against that existing state. Only after all parameters are set does it call postTestCase inside
 * one transaction. In that same transaction it creates work item links, rewrites requirement links
 * and validity in enhanceRequirement, and creates approvals in enhanceProcess.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rqm.common.service.IInternalOslcService;
import com.ibm.rqm.common.service.ISettingsService;
import com.ibm.rqm.common.service.rest.IOptionRestService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.datapool.common.IDatapoolVariable;
import com.ibm.rqm.datapool.common.service.rest.IDatapoolRestService;
import com.ibm.rqm.datapool.common.web.rest.dto.DatapoolDTO;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IRestHandler;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.common.MissingRequiredPropertyException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IRequirementLink;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.editor.SectionJSONUtil;
import com.ibm.rqm.planning.common.internal.registry.TestCaseActivityRegistry;
import com.ibm.rqm.planning.common.internal.registry.TestCaseTriggerRegistry;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.rest.IArtifactPriorityConfigRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.ITestCaseRestService;
import com.ibm.rqm.planning.common.service.rest.IValidityConfigurationService;
import com.ibm.rqm.planning.common.service.rest.IValidityRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.rest.dto.SimpleExtensionType;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.IExternalRequirement;
import com.ibm.rqm.requirement.common.IReqProRequirement;
import com.ibm.rqm.requirement.common.IReqProRequirementHandle;
import com.ibm.rqm.requirement.common.RequirementUtils;
import com.ibm.rqm.requirement.common.service.IReqProRequirementService;
import com.ibm.rqm.requirement.common.service.IRequirementService;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnablePostHandler;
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
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Priority;
import com.ibm.rqm.xml.bind.Recordselectioncriteria;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.bind.Risk;
import com.ibm.rqm.xml.bind.Testcase;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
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
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * POST a URI for a Testcase as returned from a GET Testcase or service document
 * to create or modify a Testcase artifact.
 * 
 */
@SuppressWarnings("restriction")
public class TestcasePutHandler extends AbstractProcessEnablePostHandler<Testcase> {

	/**
	 * Sets the response status early: 200 for an update, 201 for a create. Two cases end without
	 * saving: a new test case with no title throws MissingRequiredPropertyException, and an
	 * estimate of -2 or lower sends 400 and returns. A link, section, attachment or custom
	 * attribute that fails to resolve is logged and skipped, and the save goes ahead without it.
	 */
	@Override
	protected void unmarshal(Testcase jaxbTestcase, IIntegrationServiceURI uri, UUID stateID, HttpServletResponse response) throws TeamRepositoryException {
		// Declared final because the transaction runnable at the end of this method calls
		// postTestCase on it.
		final ITestCaseRestService testCaseRestService = getService(ITestCaseRestService.class);
		
		IIntegrationService integrationService = getService(IIntegrationService.class);
		IContentService contentService = getService(IContentService.class);
		IRepositoryItemService itemSvc = getService(IRepositoryItemService.class);
		
		// GET handlers for each linked artifact kind are looked up once here. They turn payload
		// hrefs into repository items in the loops below and inside the transaction.
		IURIHandler testscriptGetHandler = integrationService.getHandler("testscript", //$NON-NLS-1$
				"GET"); //$NON-NLS-1$
		IURIHandler workitemGetHandler = integrationService.getHandler("workitem", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
		IURIHandler remotescriptGetHandler = integrationService.getHandler("remotescript", //$NON-NLS-1$
				"GET"); //$NON-NLS-1$
		IURIHandler templateGetHandler = integrationService.getHandler("template", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
        IURIHandler variableGetHandler = integrationService.getHandler("executionvariable", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
        IURIHandler variablevalueGetHandler = integrationService.getHandler("executionvariablevalue", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// postParams is final because the runnable reads it. getParams serves only the lookup that
		// decides between create and update. The template id starts from the project default and
		// is replaced only if a payload template resolves.
		final ITestCaseRestService.ParamsPostTestCase postParams = new ITestCaseRestService.ParamsPostTestCase();
		ITestCaseRestService.ParamsGetTestCases getParams = new ITestCaseRestService.ParamsGetTestCases();
		List<String> existingTestscriptLinks = new ArrayList<String>();
		
		//default
		postParams.templateItemId = getDefaultTemplateId(uri.getProjectArea(), ITestCase.ITEM_TYPE);
		// The lookup is scoped to the URI's project area, so a test case with the same id in
		// another project area is not treated as an update.
		getParams.processArea = uri.getProjectArea().getItemId().getUuidValue();
		
		// An internal id in the URI takes precedence; otherwise the URI id is matched as an
		// external id.
		if (uri.hasInternalId())
			getParams.id = uri.getInternalId();
		else
			getParams.externalId = uri.getId();
		
		IVersionedTestCase[] testcases = testCaseRestService.getTestCasesAsVersionable(getParams);
		IVersionedTestCase vTestCase = null;
		ITestCase testcase = null;
		// Any match makes this an update, and only the first returned test case is used; further
		// matches are ignored.
		if (testcases.length >= 1)
		{
			// indicates it is an update operation
			vTestCase = testcases[0];
			postParams.newTestCase = false;
			response.setStatus(HttpServletResponse.SC_OK);
			postParams.itemId = vTestCase.getItemId().getUuidValue();
			
			// The state id tells postTestCase which state of the existing item the change is based
			// on.
			if (stateID != null)
			{
				// If the state ID is specified, then we set the state ID on the test case.
				postParams.stateId = stateID.getUuidValue();
			}
			else
			{
				// If the state ID isn't specified, then we need to determine it so that the resulting moved object may be correctly added to the state manager.
				// If the object doesn't exist, then the by-pass of the state manager is OK.
				// If the object does exist, then it's in a current state. So we probe the existing object to determine which state it's in.
				postParams.stateId = CommonUtils.resolveStateIdValue(vTestCase, itemSvc); 
			}

			// Item ids of the versioned scripts linked before this request. The script loops below
			// compare against them to split the payload scripts into kept, added and removed.
			List<?> testscripts = testcases[0].getVScripts();
			Iterator<?> iter = testscripts.iterator();
			while (iter.hasNext()) {
				IVersionedExecutionScriptHandle vHandle = (IVersionedExecutionScriptHandle) iter.next();
				
				existingTestscriptLinks.add(vHandle.getItemId().getUuidValue());
			}

			// get the associated test case to work with
			testcase = (ITestCase) RepositoryUtils.fetchItem(itemSvc, vTestCase.getTestCase(), IRepositoryItemService.COMPLETE);
		}
		else
		{
			// This is a create operation.
			postParams.newTestCase = true;
			// On create, testcase and vTestCase stay null. Every later step that compares against
			// existing data therefore treats the existing set as empty.
			response.setStatus(HttpServletResponse.SC_CREATED);
		}

		// only set the external ID for this create/update operation if it's provided in the URI.
		if (uri.getId() != null)
			postParams.externalId = uri.getId();

		// The PLE flag gates whether the payload's suspect flags are applied, both here and in
		// enhanceRequirement.
		boolean isPLEEnabled = ((ISettingsService)getService(ISettingsService.class)).isPLEEnabledInProject(uri.getProjectAreaHandle());

		// A title is required only on create. On update a missing title is passed through as null
		// in postParams.name.
		String name = Util.trimToSmallString(jaxbTestcase.getTitle());
		if (postParams.newTestCase && (name == null || name.isEmpty())) {
			throw new MissingRequiredPropertyException(Messages.getClientString("Integration_OslcService_22", new Object[] { "name" })); //$NON-NLS-1$ //$NON-NLS-2$
		}
		postParams.name = name;
		
		postParams.description = jaxbTestcase.getDescription();
		
		if (jaxbTestcase.getState() != null)
			postParams.state = jaxbTestcase.getState().getContent();
		
		// The project area receiving the save is the same one the lookup was scoped to.
		postParams.processArea = uri.getProjectArea().getItemId().getUuidValue();
		
		//priorities
		Priority priority = jaxbTestcase.getPriority();
		// The priority text from the payload is converted to a key using the project area's
		// priority configuration.
		if (priority != null)
		{
			IArtifactPriorityConfigRestService pSvc = getService(IArtifactPriorityConfigRestService.class);
			postParams.priority = JaxbUtils.computePriorityKey(priority.getContent(), uri.getProjectArea().getItemId().getUuidValue(), pSvc);
		}
		
		Long estimate = jaxbTestcase.getEstimate();
		if (estimate != null) 
		{ 
			// -1 and above are accepted and -2 and below rejected; for example, an estimate of -1
			// is stored while -5 gets a 400. After sendError the method returns before the
			// transaction, so nothing is saved.
			if (estimate <= -2) 
			{
				try 
				{
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Estimate should be greater than -1"); //$NON-NLS-1$
				} 
				catch (IOException e) 
				{
					// sendError can fail with IOException, for example when the response is
					// already committed; it is wrapped so the caller sees a repository exception.
					throw new TeamRepositoryException(e);
				} 
				return;
			} 
			
			postParams.estimate = estimate;
		}

		//trigger
		if(RestUtils.isParameterSet(jaxbTestcase.getTrigger()))
		{
			// The trigger string is looked up in the registry's type map. An unknown value leaves
			// triggerId unset instead of failing.
			SimpleExtensionType type = TestCaseTriggerRegistry.getInstance().getTypes().get(jaxbTestcase.getTrigger());
			if (type != null) {
				postParams.triggerId = type.getId(); 
			}
		}

		//activity
		if(RestUtils.isParameterSet(jaxbTestcase.getActivity()))
		{
			// Same lookup as the trigger, using the activity registry; an unknown activity is
			// ignored.
			SimpleExtensionType type = TestCaseActivityRegistry.getInstance().getTypes().get(jaxbTestcase.getActivity());
			if (type != null) {
				postParams.activityId = type.getId();
			}
		}

		//sections
		try 
		{
			Richtext rtext;
			// The rich-text test case design is wrapped as a synthesized element and appended to
			// the payload's any list. createCustomSections then handles it together with the other
			// custom sections.
			if((rtext =  jaxbTestcase.getComIbmRqmPlanningEditorSectionTestCaseDesign() ) != null){
				// we found sections
				Document doc = getDocumentBuilder().newDocument();

				// Created without a namespace; its local name identifies the test case design
				// section.
				Element designElement = doc.createElementNS(null, "com.ibm.rqm.planning.editor.section.testCaseDesign");

				String textNode = ""; //$NON-NLS-1$
				for (Object ob : rtext.getContent()) {
					if (ob != null) {
						// Note: the extension display name and description are
						// not part of TCD XML
						// so there is no way for us to get these strings and
						// convert them to the NLS key.
						// Just use sensible values. If the users of the API
						// want to overwrite these values, they can use the UI.
						designElement.setAttribute("extensionDisplayName", "RQM-KEY-TC-DESIGN-TITLE");
						// These attributes are set once for each non-null content item, always
						// with the same values. If the rich text has no non-null content, the
						// element carries only an empty text node and no attributes.
						designElement.setAttribute("extensionDescription", "RQM-KEY-TC-DESIGN-DESC");
						// Element content is serialized without an XML declaration so that
						// fragments can be joined into one string. Other content is appended
						// through toString. For example, the content [element p holding "a",
						// string "b"] gives "<p>a</p>b".
						if (ob instanceof Element) 
						{
							DOMSource source = new DOMSource((Element) ob);

							StringWriter writer = new StringWriter();
							StreamResult result = new StreamResult(writer);
							TransformerFactory tfactory = TransformerFactory.newInstance();
							Transformer transformer = tfactory.newTransformer();
							transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");  //$NON-NLS-1$
							transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
							transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
							transformer.transform(source, result);
							textNode = textNode.concat(writer.toString());
						} 
						else 
						{
							textNode = textNode.concat(ob.toString());
						}
					}
				}

				// All serialized content goes into one text node, not into child elements.
				designElement.appendChild(doc.createTextNode(textNode));

				// This mutates the unmarshalled payload object itself. Any later reader of
				// getAny() on it will see the design element.
				jaxbTestcase.getAny().add(designElement);
			}
			
			// Sections are built from every element in the any list, including the design element
			// appended just above.
			List<ISection> sections = createCustomSections(contentService, jaxbTestcase.getAny());
			String sectionsJson = SectionJSONUtil.createSectionsJSONString(sections);
			postParams.sectionJsonString = sectionsJson;

			// Only on update: compares the stored sections with the new ones to tell postTestCase
			// which sections to drop.
			if (testcase != null)
				postParams.sectionsRemoved = resolveCustomSectionsRemovedParameter(testcase.getSections(), sections);
		} 
		catch (Exception e) 
		{
			// Any failure while building sections is only logged. The save then proceeds with
			// whichever section parameters had been set before the failure.
			log.warn("cannot create sections for test plan " + postParams.name, e); //$NON-NLS-1$
		}
		
		IContributorService contributorService = getService(IContributorService.class);
		String ownerUserId = null;
		Owner owner = jaxbTestcase.getOwner();
		if (owner != null)
			ownerUserId = owner.getContent();
		// A missing owner element passes null to userId2UUID; the resulting owner id is whatever
		// that helper returns for null.
		postParams.ownerId = userId2UUID(ownerUserId, contributorService);
		
		String creatorUserId = null;
		Creator creator = jaxbTestcase.getCreator();
		if (creator != null)
			creatorUserId = creator.getContent();

		postParams.originatorId = userId2UUID(creatorUserId, contributorService);
		
		// Only a positive weight from the payload is used. Zero, negative or missing falls back to
		// the project default; for example, weight 0 becomes the default.
		Integer weight = jaxbTestcase.getWeight();
		if ((weight != null) && (weight > 0))
			postParams.weight = weight;
		else
		{
			postParams.weight = PlanningRestUtil.resolveDefaultTestCaseWeight(getService(IOptionRestService.class), uri.getProjectAreaHandle().getItemId());
		}

		// With PLE enabled the payload's suspect flag is ignored and postParams.suspect keeps its
		// initial value.
		if (!isPLEEnabled)
			postParams.suspect = jaxbTestcase.isSuspect();
		
		//Data Set
		postParams.updatedRecordJsonString = getTestCaseRecordSelectionCriteriaJson(jaxbTestcase, uri, itemSvc, 
										testscriptGetHandler);
		
		//execution variables
		List<IArtifactExecutionVariable> aevList = testcase != null ? testcase.getExecutionVariables() : new ArrayList<IArtifactExecutionVariable>();
		
        // The payload variables are compared with the existing execution variables, an empty list
        // on create, to fill the four JSON arrays below.
        Variables jaxbvariable = jaxbTestcase.getVariables();
        JSONArray addedjsonArray = new JSONArray();
        JSONArray modifiedjsonArray = new JSONArray();
        JSONArray removedjsonArray = new JSONArray();
        JSONArray variablejsonArray = new JSONArray();
        // processExecutionVariable fills the four arrays in place, so their contents are read only
        // after it returns.
        processExecutionVariable(uri, variableGetHandler, variablevalueGetHandler, aevList, jaxbvariable, addedjsonArray, modifiedjsonArray,
                removedjsonArray, variablejsonArray, name);
        // The arrays were created just above, so each null check always takes the toString branch.
        postParams.addedProjectVariableJson = addedjsonArray != null ? addedjsonArray.toString() : "";
        postParams.modifiededProjectVariableJson = modifiedjsonArray != null ? modifiedjsonArray.toString() : "";
        postParams.removedProjectVariableJson = removedjsonArray != null ? removedjsonArray.toString() : "";
        postParams.variableJson = variablejsonArray != null ? variablejsonArray.toString() : "";

		//execution Scripts
		ArrayList<String> testScriptsAdded = new ArrayList<String>();
		// Example of the split: with existing scripts {A, B} and payload [A, C, C], remaining is
		// [A], added is [C] once, and removed is computed later as [B].
		ArrayList<String> testScriptsRemaining = new ArrayList<String>();
		// Each href is resolved to a versioned script in the same project area. An
		// IntegrationServiceURIException from these calls leaves vscript null and the link is
		// skipped with a warning.
		for (Testcase.Testscript testscript : jaxbTestcase.getTestscript()) {
			String href = testscript.getHref();
			IVersionedExecutionScript vscript = null;
			try {
				IIntegrationServiceURI testscriptUri = uri.resolveHref(href);
				uri.sameProjectArea(testscriptUri);
				vscript = (IVersionedExecutionScript) testscriptGetHandler.getItem(testscriptUri);
			} catch (IntegrationServiceURIException e) {
				log.warn(
						"cannot create reference to testscript " + href + " from testcase " + postParams.name, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			if (vscript != null)
			{
				String uuid = vscript.getItemId().getUuidValue();
				// Remaining may gain duplicates if the payload repeats a linked script. That is
				// harmless because it is only used for contains checks.
				if (existingTestscriptLinks.contains(uuid))
					// script was already in the list
					testScriptsRemaining.add(uuid);
				else
				{
					// script must be added. prevent dupes
					if (! testScriptsAdded.contains(uuid))
						testScriptsAdded.add(uuid);
				}
			}
			else
				log.warn("no target artifact found for link " + href + " from test plan " + postParams.name); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Remote scripts share the same existing set and result lists as test scripts. A linked
		// script counts as removed only if it appears under neither element type.
		for (Testcase.Remotescript remotescript : jaxbTestcase.getRemotescript()) {
			String href = remotescript.getHref();
			IVersionedExecutionScript vscript = null;
			try {
				IIntegrationServiceURI remotescriptUri = uri.resolveHref(href);
				uri.sameProjectArea(remotescriptUri);
				vscript = (IVersionedExecutionScript) remotescriptGetHandler.getItem(remotescriptUri);
			} catch (IntegrationServiceURIException e) {
				log.warn(
						"cannot create reference to remotescript " + href + " from testcase " + postParams.name, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			
			if (vscript != null)
			{
				String uuid = vscript.getItemId().getUuidValue();
				if (existingTestscriptLinks.contains(uuid))
					// script was already in the list
					testScriptsRemaining.add(uuid);
				else
				{
					// script must be added. prevent dupes
					if (! testScriptsAdded.contains(uuid))
						testScriptsAdded.add(uuid);
				}
			}
			else
				log.warn("no target artifact found for link " + href + " from test plan " + postParams.name); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Added ids are final once both loops are done; each uuid appears at most once.
		postParams.testCaseExecutionScriptsAdded = testScriptsAdded.toArray(new String[testScriptsAdded.size()]);
		
		// now, back to processing the rest of the removed scripts
		ArrayList<String> testScriptsRemoved = new ArrayList<String>();
		// Removal is computed only after both loops, so an existing script kept through either
		// element type is preserved.
		for (String existingTestscriptLink : existingTestscriptLinks) {
			if (! testScriptsRemaining.contains(existingTestscriptLink))
				testScriptsRemoved.add(existingTestscriptLink);
		}
		
		postParams.testCaseExecutionScriptsRemoved = testScriptsRemoved.toArray(new String[testScriptsRemoved.size()]);
		
		//template
		if (jaxbTestcase.getTemplate() != null)
		{
			// A payload template replaces the project default only if its href resolves in the
			// same project area. Otherwise a warning is logged and the default template id stays.
			String href = jaxbTestcase.getTemplate().getHref();
			ITemplate template = null;
			try
			{
				IIntegrationServiceURI templateUri = uri.resolveHref(href);
				uri.sameProjectArea(templateUri);
				template = (ITemplate)templateGetHandler.getItem(templateUri);
			}
			catch(IntegrationServiceURIException e)
			{
		      log.warn("cannot create reference to template " + href + " from testcase " + postParams.name, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    }
			
		    if (template != null) {
				postParams.templateItemId = template.getItemId().getUuidValue();
		    } else {
		       log.warn("no template found for link " + href + " from test case " + postParams.name); //$NON-NLS-1$ //$NON-NLS-2$
		    }
		}
		
    	// Adapter that lets the shared CategoryUtils read the term and value from this payload's
    	// Testcase.Category objects, which it receives as plain Objects.
    	CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler() 
		{
			@Override
			public String getTerm(Object category) 
			{
				return ((Testcase.Category)category).getTerm();
			}

			@Override
			public String getValue(Object category) 
			{
				return ((Testcase.Category)category).getValue();
			}
		};

		// Payload categories are resolved against the project area's category types and value sets
		// for test cases. The transaction service is passed along so CategoryUtils can do its own
		// repository work.
		postParams.categories = CategoryUtils.processCategories(jaxbTestcase.getCategory().toArray(
				new Object[jaxbTestcase.getCategory().size()]), 
				jaxbCategoryHandler, 
				uri.getProjectArea(), 
				ITestCase.ITEM_TYPE,
				jaxbTestcase.getTitle(), log, 
				getService(ICategoryRestService.class),
				getService(ICategoryTypeRestService.class),
				getService(ICategoryValueSetRestService.class),
				getService(IRepositoryItemService.class),
				getService(ITransactionService.class));
		
		IQueryService querySvc = getService(IQueryService.class);
		IAttachmentRestService attachService = getService(IAttachmentRestService.class);
		List<UUID> attachmentIds = new ArrayList<UUID>();
		List<Testcase.Attachment> attachments = jaxbTestcase.getAttachment();	 
		// Computed once and reused to resolve each attachment href.
		String iriPrefix = getIRIPrefix();
		for(Testcase.Attachment attachment : attachments)
		{
			//create attachment
			String href = attachment.getHref();
			try
			{
				// An href that resolves to null is dropped silently. An exception is logged with
				// the stack trace only at debug level, and the remaining attachments are still
				// processed.
				IAttachmentHandle attachmentH = JaxbUtils.getAttachment(querySvc, attachService, attachment.getHref(), iriPrefix);
				if(attachmentH != null) attachmentIds.add(attachmentH.getItemId());
			}
			catch(Exception e)
			{
				log.warn("cannot associate attachment " + href + " to test case " + postParams.name); //$NON-NLS-1$ //$NON-NLS-2$
				if(log.isDebugEnabled())
				{
					log.debug("attachment href " + href + " did not resolve", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		
		// Attachment parameters are set only when at least one href resolved. A payload with no
		// resolvable attachments therefore leaves the existing attachments untouched.
		if(attachmentIds.size() > 0)
		{
			if (vTestCase != null) {
				List<UUID> attachmentsToRemove = new ArrayList<UUID>();
				// The item is fetched again here even when testcase was already fetched above.
				// Example: existing {X, Y} and payload {Y, Z} give added {Z} and removed {X}.
				ITestCase tCase = (ITestCase) RepositoryUtils.fetchItem(itemSvc, vTestCase.getTestCase(), IRepositoryItemService.COMPLETE);
				List<IAttachmentHandle> existingAttachments = tCase.getAttachments();
				for (IAttachmentHandle attachmentH : existingAttachments) {
					UUID itemId = attachmentH.getItemId();
					if (!attachmentIds.contains(itemId)) {
						attachmentsToRemove.add(itemId);
					} else {
						// Shared ids are taken out of attachmentIds, so that list ends up holding
						// only newly added attachments.
						attachmentIds.remove(itemId);
					}
				}
				postParams.attachmentsAdded = attachmentIds.toArray(new UUID[attachmentIds.size()]);
				postParams.attachmentsRemoved = attachmentsToRemove.toArray(new UUID[attachmentsToRemove.size()]);
			} else {
				// On create there is nothing to compare against, so every resolved attachment is
				// added.
				postParams.attachmentsAdded = attachmentIds.toArray(new UUID[attachmentIds.size()]);
			}
		}
		
		try {
			// Custom attributes are converted to JSON against the project area's test case
			// attribute definitions. A failure is logged and leaves customAttributesJson unset.
			postParams.customAttributesJson = JaxbUtils
							.getCustomAttributeJSON(getService(ICustomAttributeRestService.class), uri
											.getProjectArea(), ItemScope.TEST_CASE_LITERAL, jaxbTestcase
											.getCustomAttributes());
		}
		catch (Exception e) {
			log.warn("Error creating custom attributes for test case " + postParams.name, e); //$NON-NLS-1$ 
		}
		
		if (log.isDebugEnabled()) 
		{
			log.debug("Saving test case " + postParams.name); //$NON-NLS-1$
		}

		//risk
		Risk jaxbRisk = jaxbTestcase.getRisk();
		if(jaxbRisk != null)
		{
			IRiskHandle riskHandle = null;
			// On update, the existing risk handle carries its state id so doPUT works against the
			// current risk. On create, or when no risk is linked, a null handle is passed.
			if (vTestCase != null && vTestCase.getRisk() != null) {
				riskHandle = (IRiskHandle) IRisk.ITEM_TYPE.createItemHandle(vTestCase.getRisk().getItemId(),
						vTestCase.getRiskStateId());
			}
			IRestHandler.RestHandlerPutParams riskPutParams = new IRestHandler.RestHandlerPutParams();
			// The risk receives the test case's final weight, which is either the payload weight
			// or the project default.
			riskPutParams.artifactWeight = postParams.weight;
			IItemHandle risk = getService(IRiskRestHandler.class).doPUT(uri.getProjectAreaHandle(), jaxbRisk, riskHandle, riskPutParams);
			if (risk != null) {
				postParams.riskItemId = risk.getItemId();
				// Both the risk item id and its current state id are stored so the test case
				// references this specific risk state.
				postParams.riskStateId = CommonUtils.resolveStateId(risk, itemSvc);
			} else {
				log.warn("No corresponding risk exists in the targeted project area. Reference to that risk will not be set in the test case"); //$NON-NLS-1$
			}
		}

		// Team area
		if (jaxbTestcase.getTeamArea() != null) {
			// An unresolved team area URL is only logged, and the test case is saved without a
			// team area parameter.
			String href = jaxbTestcase.getTeamArea().getUrl();
			ITeamAreaHandle teamAreaHandle = getTeamArea(href, uri.getProjectAreaHandle(), itemSvc);
			if (teamAreaHandle != null) {
				postParams.teamArea = teamAreaHandle.getItemId().getUuidValue();
			} else {
				log.warn("no teamarea found for link " + href + " from test case " + postParams.name); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			// With no team area in the payload, an update keeps its current team area, but only if
			// its process area is a team area and not the project area.
			if (testcase != null) {
				if (testcase.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE) {
					postParams.teamArea = testcase.getProcessArea().getItemId().getUuidValue();
				}
			}
		}

		//global config
		String gcUrl = uri.getGlobalConfigurationContext();
		// The global configuration context is forwarded only when the URI carries one.
		if (RestUtils.isParameterSet(gcUrl)) {
			postParams.gcConfigValue = gcUrl;
		}
		//done setting parameters, run the commit step
		
		ITransactionService txnSvc = getService(ITransactionService.class);
		// Everything from here on runs in one transaction: the save, the work item links, the
		// requirement links and the approvals. An exception in any of them propagates out of the
		// runnable.
		txnSvc.runInTransaction(false, new ITransactionRunnable<Object>() 
		{
			@Override
			public Object run() throws TeamRepositoryException 
			{
				// Returns the saved versioned test case; all links created below attach to it.
				IVersionedTestCase versionedTestCase = testCaseRestService.postTestCase(postParams);
				ITestCaseHandle savedTestcaseH = versionedTestCase.getTestCase();

				if (log.isDebugEnabled()) 
				{
					log.debug("Saved test case " + postParams.name); //$NON-NLS-1$
				}
				ILinkService linkService = getService(ILinkService.class);

				// Only the id and name are fetched, for a link comment such as "12: Login".
				ITestCase savedTestcase = (ITestCase) RepositoryUtils.fetchItem(itemSvc, savedTestcaseH, new String [] { ITestCase.ID_PROPERTY, ITestCase.NAME_PROPERTY });
				String linkComment = Integer.toString(savedTestcase.getId()) + ": " + savedTestcase.getName(); //$NON-NLS-1$

				// handle work item links
				IAuditEventService auditSvc = getService(IAuditEventService.class);
				for (Testcase.Workitem workitem : jaxbTestcase.getWorkitem()) {
					// Only work items without a rel attribute get a related change request link;
					// others are skipped.
					if (workitem.getRel() == null) {
						String href = workitem.getHref();
						IItemHandle workitemHandle = null;
						try {
							IIntegrationServiceURI workitemUri = uri.resolveHref(href);
							uri.sameProjectArea(workitemUri);
							workitemHandle = workitemGetHandler.getItem(workitemUri);
						} catch (IntegrationServiceURIException e) {
							log.warn("cannot create reference to workitem " + href + " from testcase " + postParams.name, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									e);
						}
						if (workitemHandle != null) 
						{
							String targetComment = null;
	
							// A target comment is built only when the handle had no full state and
							// the work item had to be fetched. Otherwise null is passed.
							IWorkItem wi = (IWorkItem) workitemHandle.getFullState();
							if (wi == null) {
								wi = (IWorkItem) RepositoryUtils.fetchItem(itemSvc, workitemHandle, new String[] { IWorkItem.ID_PROPERTY,
										IWorkItem.SUMMARY_PROPERTY });
								targetComment = Integer.toString(wi.getId()) + ": " + wi.getHTMLSummary().getPlainText(); //$NON-NLS-1$
							}
	
							Util.createLink("com.ibm.rqm.planning.linktype.testcase.relatedChangeRequest", //$NON-NLS-1$
									versionedTestCase, linkComment, workitemHandle, targetComment, linkService, auditSvc);
						} 
						else 
						{
							log.warn("no target artifact found for link " + href + " from test plan " + postParams.name); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}

				//requirements
				enhanceRequirement(uri, jaxbTestcase, versionedTestCase, savedTestcase, isPLEEnabled);
				
				//post processing
				enhanceProcess(uri, jaxbTestcase, versionedTestCase, savedTestcase);
				// The runnable has no result; its work is the repository changes it makes.
				return null;
			}
		});
	}
	
	/**
	 * Creates approvals from the payload, using the test case owner as the default contributor, or
	 * the handler's default owner when there is none.
	 */
	private void enhanceProcess(IIntegrationServiceURI iuri, Testcase jaxbTestcase, IVersionedTestCase vtestcase, ITestCase testcase) throws TeamRepositoryException
	{
		Approvals jaxbApprovals = jaxbTestcase.getApprovals();
		IContributorHandle defaultContributor = testcase.getOwner() == null ? getDefaultOwner() : testcase.getOwner();
		createArtifactApprovals(vtestcase, jaxbApprovals, defaultContributor, iuri);
	}

	/**
	 * Names the item type used by the approval logic in the parent handler.
	 */
	@Override
	protected String getApprovalArtifactItemTypeName() {
		return "VersionedTestCase"; //$NON-NLS-1$
	}

	/**
	 * Package URI paired with the item type above for approvals.
	 */
	@Override
	protected String getApprovalArtifactPackageUri() {
		return "com.ibm.rqm.planning"; //$NON-NLS-1$
	}
	

	/**
	 * Clears all test case requirement links first, then rebuilds them from the payload. An
	 * external requirement left out of the payload is therefore unlinked. Other requirement kinds
	 * go to separate paths: ReqPro through its service, CALM through the RM proxy diff. Link
	 * validity is posted last.
	 */
	private void enhanceRequirement(IIntegrationServiceURI iuri, Testcase jaxbTestcase, IVersionedTestCase vtestcase, ITestCase testcase, boolean isPLEEnabled) throws TeamRepositoryException {
		// handle requirement links
		IIntegrationService integrationSvc = getService(IIntegrationService.class);
		IRepositoryItemService itemSvc = getService(IRepositoryItemService.class);
		ILinkService linkSvc = getService(ILinkService.class);
		IAuditEventService auditSvc = getService(IAuditEventService.class);
		IURIHandler requirementGetHandler = integrationSvc.getHandler("requirement", //$NON-NLS-1$
				"GET"); //$NON-NLS-1$
		// Clearing before re-creating makes the payload the full list of links of this type.
		Util.clearLinks("com.ibm.rqm.requirement.linkType.testCase", vtestcase, linkSvc, auditSvc); //$NON-NLS-1$
		
		String testCaseName = testcase.getName();
		String linkComment = Integer.toString(testcase.getId()) + ": " + testCaseName; //$NON-NLS-1$
		
		// Both maps are keyed by CALM requirement item uuid so the posted and existing sets can be
		// compared by key.
		HashMap<String, ICalmRequirement> postedRestCalmReqIdToItem = new HashMap<String, ICalmRequirement>();
		HashMap<String, ICalmRequirement> existingLinkedCalmReqIdToItem = new HashMap<String, ICalmRequirement>();
		
		List<IReqProRequirementHandle> reqproReqHandles = new ArrayList<IReqProRequirementHandle>();
		
		for (Testcase.Requirement requirement : jaxbTestcase.getRequirement()) 
		{
			// Only requirements without a rel attribute are linked, but the validity loop at the
			// end looks at all of them.
			if(requirement.getRel() == null) 
			{
				String href = requirement.getHref();
				IItemHandle requirementHandle = null;
				try 
				{
					IIntegrationServiceURI requirementUri = iuri.resolveHref(href);
					iuri.sameProjectArea(requirementUri);
					requirementHandle = requirementGetHandler.getItem(requirementUri);

					if (requirementHandle != null ) 
					{
						// A suspect link is added only when PLE is off, the saved test case is
						// suspect and the payload marks this requirement as suspected.
						if (!isPLEEnabled && testcase.isSuspect() && requirement.isIsSuspected()) {
							IRequirementLink reqLink = (IRequirementLink) IRequirementLink.HELPER_TYPE.createHelper();
							reqLink.setSuspectedByRequirementLink(href);
							testcase.getSuspectedByCalmLinks().add(reqLink);
						}
					}
					else 
					{
						// A null handle is thrown as not found so the single catch below logs it
						// and moves on to the next requirement.
						throw new IntegrationServiceURIException("item not found"); //$NON-NLS-1$
					}
				} 
				catch (IntegrationServiceURIException e) 
				{
					log.warn(Messages.getClientString("Cannt_Create_Ref_Req_From_TestCase", new Object[] { href, testCaseName }), e); //$NON-NLS-1$
					continue;
				}
				IItemType requirementType = requirementHandle.getItemType();
				// Item types are compared by identity to route each requirement to its handling
				// path.
				if (requirementType == IReqProRequirement.ITEM_TYPE) {
					reqproReqHandles.add((IReqProRequirementHandle) requirementHandle);
				} 

				else if (requirementType == IExternalRequirement.ITEM_TYPE) {
					String targetComment = null;

					// When the handle lacks full state, the requirement is fetched complete and
					// its id and name form the target comment; otherwise the comment stays null.
					IExternalRequirement extRequirement = (IExternalRequirement) requirementHandle.getFullState();
					if (extRequirement == null) {
						extRequirement = (IExternalRequirement) RepositoryUtils.fetchItem(itemSvc, requirementHandle,
								IRepositoryItemService.COMPLETE);
						targetComment = Integer.toString(extRequirement.getId()) + ": " //$NON-NLS-1$
								+ extRequirement.getRequirementInfo().getName();
					}

					Util.createLink("com.ibm.rqm.requirement.linkType.testCase", vtestcase, linkComment, requirementHandle, targetComment, linkSvc, //$NON-NLS-1$
							auditSvc);
				}
				// CALM changes: 
				else if (requirementType == ICalmRequirement.ITEM_TYPE) 
				{
					// CALM posting requires that requirement API support be enabled
					boolean isRequirementApiEnabled = Boolean.getBoolean("com.ibm.rqm.requirement.api.enabled"); //$NON-NLS-1$
					// Boolean.getBoolean is true only when the system property equals "true",
					// ignoring case. Without it, CALM requirements in the payload are silently
					// skipped.
					if (isRequirementApiEnabled)
					{
						
						RequirementUtils.logRemovalWarning();
						
						// element is either fetch complete or ok to get COMPLETE
						ICalmRequirement calmRequirement = null;
						
						// Uses the full state when the handle already has it, avoiding a second
						// fetch.
						if (! requirementHandle.hasFullState())
						{
							calmRequirement = (ICalmRequirement) RepositoryUtils.fetchItem(itemSvc, requirementHandle, IRepositoryItemService.COMPLETE);
						}
						else
						{
							calmRequirement = (ICalmRequirement)requirementHandle.getFullState();
						}

						// and then we check for an accessible rest endpoint
						if (calmRequirement.isRestAccessible())
						{
							// if it's okay to access the requirements link for this requirement...
							postedRestCalmReqIdToItem.put(calmRequirement.getItemId().getUuidValue(), calmRequirement);
						}
						else
						{
							// we are unable to add links for this requirement. warn for this particular requirement
							log.warn(Messages.getClientString("Posted_TestCase_Req_Not_Rest_Accessible", new Object[] {href, testCaseName })); //$NON-NLS-1$
						}
					}
				}
				else
				{
					log.warn(Messages.getClientString("TestCase_Req_NotFound", new Object[] {href, testCaseName })); //$NON-NLS-1$
				}
			}
		}
		
		//Handle setting requirements for REQPRO elements
		{
			// ReqPro requirements are handed to the service in one call rather than linked one by
			// one.
			int numReqProHandles = reqproReqHandles.size();
			if(numReqProHandles > 0) {
				IReqProRequirementService reqproReqSvc = getService(IReqProRequirementService.class);
				IReqProRequirementHandle[] handles = reqproReqHandles.toArray(new IReqProRequirementHandle[numReqProHandles]);
				reqproReqSvc.setRequirementsForTestCase(vtestcase, handles);
			}
		}
		
		// Handle linking of CALM requirements: RTC and the corresponding RRC entity
		boolean isRequirementApiEnabled = Boolean.getBoolean("com.ibm.rqm.requirement.api.enabled"); //$NON-NLS-1$
		// The same system property is read again, so the CALM diff runs only under the same
		// condition as the collection above.
		if (isRequirementApiEnabled)
		{	
			RequirementUtils.logRemovalWarning();
			
			// build up the list of existing calm requirement items that are linked to this test case
			List<ILink> existingCalmReqLinks = Util.findLinksFrom("com.ibm.rqm.calmrequirement.linkType.testCase", vtestcase, linkSvc); //$NON-NLS-1$
			// Existing CALM links whose target is a URI reference are skipped, as are items that
			// are not REST accessible. Such links never appear in the remove list.
			for (ILink link : existingCalmReqLinks)
			{
				IReference target = link.getTargetRef();

				if ( ! target.isURIReference())
				{
					IItemHandle requirementHandle = (IItemHandle)link.getTargetRef().resolve();
					if (requirementHandle != null)
					{
						ICalmRequirement calmRequirement = (ICalmRequirement) RepositoryUtils.fetchItem(itemSvc, requirementHandle, IRepositoryItemService.COMPLETE);
						if (calmRequirement.isRestAccessible())
						{
							existingLinkedCalmReqIdToItem.put(calmRequirement.getItemId().getUuidValue(), calmRequirement);
						}
					}
				}			
			}
		
			// Example: posted {P, Q} and existing {Q, R} give add = calm links of {P} and remove =
			// calm links of {R}. A requirement whose calm link is unset is left out with a debug
			// message.
			ArrayList<String> reqUrlsToAdd = new ArrayList<String>();
			ArrayList<String> reqUrlsToRemove = new ArrayList<String>();
		
			// build up the list of URLs (ICalmRequirement.getCalmLink) to add to the RRC Test Case
			for (String key : postedRestCalmReqIdToItem.keySet())
			{
				// A posted requirement is added only if it is not already linked.
				if (! existingLinkedCalmReqIdToItem.containsKey(key))
				{
					// we need to add these
					ICalmRequirement calmRequirement = postedRestCalmReqIdToItem.get(key);
					String reqUrl = calmRequirement.getCalmLink();
					
					if (RestUtils.isParameterSet(reqUrl))
					{
						reqUrlsToAdd.add(reqUrl);
					}
					else
					{
						log.debug("Unable to add requirement because calmLink isn't set.  CalmRequirement itemId: " + key); //$NON-NLS-1$
					}
				}
			}
			
			// build up the list of URLs (ICalmRequirement.getCalmLink) to remove from the RRC Test Case
			for (String key : existingLinkedCalmReqIdToItem.keySet())
			{
				// An existing requirement is removed only if it was not posted.
				if (! postedRestCalmReqIdToItem.containsKey(key))
				{
					// we need to remove these
					ICalmRequirement calmRequirement = existingLinkedCalmReqIdToItem.get(key);
					String reqUrl = calmRequirement.getCalmLink();
					
					if (RestUtils.isParameterSet(reqUrl))
					{
						reqUrlsToRemove.add(reqUrl);
					}
					else
					{
						log.debug("Unable to remove requirement because calmLink isn't set.  CalmRequirement itemId: " + key); //$NON-NLS-1$
					}
				}
			}
			
			// add and/or remove the calm requirements from the RRC Test Case
			if (reqUrlsToAdd.size() > 0 || reqUrlsToRemove.size() > 0)
			{
				// The RM server is contacted only when there is something to add or remove.
				IQueryService querySvc = getService(IQueryService.class);
				IInternalOslcService oslcService = getService(IInternalOslcService.class);
				IServerDescriptionService serverDescSvc = getService(IServerDescriptionService.class);
				
				RmProxyConnectionInfo rmProxyConnectInfo = null;
				
				try {
					// A connection failure is only logged at debug level and shows up as a null
					// connection info below.
					rmProxyConnectInfo = RmProxyUtils.getRmConnectionInfo(iuri.getProjectArea(), itemSvc,
							querySvc, getService(IRequirementService.class), serverDescSvc);
				} catch (TeamRepositoryException e) {
					log.debug("Unable to establish communication with RM server.", e);  //$NON-NLS-1$
				}
				
				if (rmProxyConnectInfo == null)
				{
					// we weren't able to connect to RM server, so no RRC Test Case exists to perform posting
					log.warn("Proxying for RM server integration is not configured.  REST API put request is not processing linkage between Test Case and RM requirements.");  //$NON-NLS-1$
					// Returning here also skips the link validity posting at the end of this
					// method.
					return;
				}
				else
				{
					// connect to RM server
					RmProxyFacade facade = RmProxyFacadeManager.INSTANCE.getRmProxyFacade(rmProxyConnectInfo);
					// add requirements from the Test Case within the RRC Test Case
					facade.addRequirementsToTestCase(vtestcase, reqUrlsToAdd, oslcService, itemSvc);					
					// remove requirements from the Test Case within the RRC Test Case
					facade.removeRequirementsFromTestCase(vtestcase, reqUrlsToRemove, oslcService, itemSvc);
				}
			}
		}
		
		// Validity support for Linked Requirements
		boolean isValidityEnabled = false;
		// The validity check uses the project area together with the global configuration context.
		String gcUrl = iuri.getGlobalConfigurationContext();
		IOptionRestService optionalFeatureConfigService = getService(IOptionRestService.class) ;
		IValidityConfigurationService validityConfigService= getService(IValidityConfigurationService.class) ;
		// Validity is posted only when PlanningRestUtil reports it enabled for this project area
		// and configuration.
		if(PlanningRestUtil.isValidityEnabled(optionalFeatureConfigService, validityConfigService ,iuri.getProjectAreaHandle().getItemId(), gcUrl)) {
			isValidityEnabled=true;
		}
		if(isValidityEnabled) {
			// Each payload requirement that has linkvalidity gets one post, whether or not it has
			// rel set or resolved above. The post uses the raw href and the functional user.
			for (Testcase.Requirement requirement : jaxbTestcase.getRequirement()) {
				if(requirement.getLinkvalidity() != null) {
					IValidityRestService.ParamPostValidity params = new IValidityRestService.ParamPostValidity();
					params.testArtifactVersionableItemId = vtestcase.getItemId().getUuidValue();
					params.processArea = iuri.getProjectAreaHandle().getItemId().getUuidValue();
					params.requirementURLs = new String[] { requirement.getHref() };
					params.validity = requirement.getLinkvalidity();
					params.gcUrl = gcUrl;
					params.useFunctionalUser = true;
					getService(IValidityRestService.class).postTestCaseRequirementValidity(params);
				}
			}
		}
	}

	/**
	 * Builds the data set selection JSON. Returns null when the payload has no record selections,
	 * an empty string when none matched, and otherwise a JSON array string with one object per
	 * matched selection.
	 */
	private String getTestCaseRecordSelectionCriteriaJson(Testcase jaxbTestcase, IIntegrationServiceURI uri,
											IRepositoryItemService rsvc, IURIHandler testscriptGetHandler) throws TeamRepositoryException {
		List<Testcase.Testcaserecordselection> tcrsList = jaxbTestcase.getTestcaserecordselection();
		if (tcrsList==null || tcrsList.size()==0 ) {
			return null;
		}
		JSONArray jsonArray = new JSONArray();
		for (Testcase.Testcaserecordselection tcrs : tcrsList) {
			// The execution script element of each selection is dereferenced directly.
			String href = tcrs.getExecutionscript().getHref();
			IVersionedExecutionScript vscript = null;
			try {
				IIntegrationServiceURI testscriptUri = uri.resolveHref(href);
				uri.sameProjectArea(testscriptUri);
				vscript = (IVersionedExecutionScript) testscriptGetHandler.getItem(testscriptUri);
			} catch (IntegrationServiceURIException e) {
				// A selection whose script href fails to resolve is skipped without a warning.
				;
			}
			if (vscript != null) {
				UUID vscriptUUID = vscript.getItemId();
				String uuidtring = vscriptUUID.getUuidValue();
				IExecutionScriptHandle scriptHandle = vscript.getExecutionScript();
				IExecutionScript script = (IExecutionScript) RepositoryUtils.fetchItem(
						getService(IRepositoryItemService.class), scriptHandle, IRepositoryItemService.COMPLETE);
				if (script != null) {
					Recordselectioncriteria recordSelectionCriteria = tcrs.getRecordselectioncriteria();
					IDatapoolRestService.ParamsGetDatapool datapoolParam = new IDatapoolRestService.ParamsGetDatapool();
					datapoolParam.linkedTestScriptUUID = script.getItemId().getUuidValue();
					// Times the datapool lookup for the detail performance log.
					long startF = System.currentTimeMillis();
					IDatapool datapools[] = getService(IDatapoolRestService.class).getDatapools(datapoolParam);
					if (PerfLog.isDetailEnabled()) {
						PerfLog.logDetail(uri.getResourceType(), "TestscriptGetHandler.extractDatapool_fetch", //$NON-NLS-1$
								System.currentTimeMillis() - startF);
					}
					IDatapool datapool = null;
					// A selection is used only when the script has exactly one linked datapool;
					// zero or several skip it.
					if (!(datapools == null || datapools.length != 1)) {
						datapool = datapools[0];
						List<IDatapoolVariableHandle> dpColumns = datapool.getVariables();
						for (int i = 0; i < dpColumns.size(); i++) {
							// Each column is fetched and its name compared to the criteria's
							// column name, ignoring case.
							IDatapoolVariable var = (IDatapoolVariable) RepositoryUtils.fetchItem(rsvc, dpColumns.get(i), null);
							String columnName = recordSelectionCriteria.getColumnName();
							if (var.getName().equalsIgnoreCase(columnName)) {
								UUID variableItemId = var.getItemId();
								String variableValue = recordSelectionCriteria.getValue();
								// The same params object is reused, now narrowed to this datapool,
								// variable and value, to ask for matching records.
								datapoolParam.isDataRequired = true;
								datapoolParam.isIterationRequired = true;
								datapoolParam.includeArchived = false;
								datapoolParam.itemId = datapool.getItemId().getUuidValue();
								datapoolParam.variableItemId = variableItemId.getUuidValue();
								datapoolParam.variableValue = variableValue;
								IDatapoolRestService dpSvc = getService(IDatapoolRestService.class);
								DatapoolDTO[] datapooldtos = dpSvc.getDatapoolDTOs(datapoolParam);
								// Only the first returned DTO is checked. A selection is recorded
								// only when at least one record matches, and the break stops at
								// the first matching column.
								if (datapooldtos[0].getRecords().size() > 0) {
									JSONObject jsonTrsc = new JSONObject();
									jsonTrsc.put("executionScript", //$NON-NLS-1$
											script.getItemId().getUuidValue());
									jsonTrsc.put("variableItemId", //$NON-NLS-1$
											variableItemId.getUuidValue());
									jsonTrsc.put("datapoolItemId", //$NON-NLS-1$
											datapool.getItemId().getUuidValue());
									jsonTrsc.put("value", //$NON-NLS-1$
											variableValue);
									jsonArray.add(jsonTrsc);
									break;
								}
							}
						}
					}
				}
			}
		}
		// An empty string, not null, signals that selections were given but none matched.
		return jsonArray.size()>0?jsonArray.toString():"";
	}

    /**
     * The versioned test case item type, not the plain test case type.
     */
    public IItemType getItemType() {
        return IVersionedTestCase.ITEM_TYPE;
    }
}
