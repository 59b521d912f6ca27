/*
 * Handles a PUT of a suite execution record body by creating a new record or updating the stored
 * one. It first looks the record up by its id, then fills one ParametersPostTSER from the JAXB
 * fields. Linked resources are turned into item ids through GET handlers fetched from the
 * integration service. A single post to the REST service then saves the record, and the response
 * gets 201 for a create or 200 for an update. A duplicate resource instead gives 303 with a
 * redirect, or 409.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.execution.common.IExecutionResultGroupHandle;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecord;
import com.ibm.rqm.execution.common.service.rest.ITestSuiteExecutionRecordRestService;
import com.ibm.rqm.integration.common.DuplicateResourceException;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestSuiteHandle;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.rest.IArtifactPriorityConfigRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.service.integration.jaxb.AbstractPlanningPostHandler;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Priority;
import com.ibm.rqm.xml.bind.Suiteexecutionrecord;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * Maps a Suiteexecutionrecord body onto the post parameters of the suite execution record REST
 * service; unmarshal does the mapping and the helpers do the id lookup and item type.
 */
public class TestSuiteExecutionRecordPutHandler extends AbstractPlanningPostHandler<Suiteexecutionrecord>
{

	/**
	 * Builds every parameter before the single post, so a rejected estimate or time spent returns
	 * early and nothing is saved; the final status is set only when the post path is reached.
	 */
	@Override
	protected void unmarshal(Suiteexecutionrecord jaxbTSER, IIntegrationServiceURI iuri, UUID stateID,
			HttpServletResponse response) throws TeamRepositoryException
	{
		ITestSuiteExecutionRecordRestService tserRestSvc = (ITestSuiteExecutionRecordRestService) getService(ITestSuiteExecutionRecordRestService.class);
		IIntegrationService integrationSvc = (IIntegrationService) getService(IIntegrationService.class);
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// Get some additional handlers
		IURIHandler<?> ergGETHandler = integrationSvc.getHandler("testsuitelog",
				"GET");
		// Each handler is looked up by resource name and HTTP method; their getItem calls later
		// turn a link href into an item handle.
		IURIHandler<?> testSuiteGETHandler = integrationSvc.getHandler("testsuite",
				"GET");
		IURIHandler<?> testPlanGETHandler = integrationSvc.getHandler("testplan",
				"GET");
		IURIHandler<?> testPhaseGETHandler = integrationSvc.getHandler("testphase",
				"GET");
		IURIHandler<?> configurationGetHandler = integrationSvc.getHandler("configuration",
				"GET");
		// Find if the test record already exists
		ITestSuiteExecutionRecordRestService.ParametersPostTSER postParams = new ITestSuiteExecutionRecordRestService.ParametersPostTSER();
		// A null or unset id makes getTestSuiteExecutionRecord return null, so the request becomes
		// a create.
		String sId = iuri.getId();
		IProjectArea projectArea = iuri.getProjectArea();
		postParams.projectArea = projectArea.getItemId().getUuidValue();
		ITestSuiteExecutionRecord tser = getTestSuiteExecutionRecord(iuri, tserRestSvc, sId);
		int responseCode;
		if (tser == null)
		{
			// the suiteexecutionrecord doesn't exist on the server
			responseCode = HttpServletResponse.SC_CREATED;
			postParams.newTestExecutionSuite = true;

			// Ids that start with "<IRI prefix><URI prefix>:" carry the server's numeric id; other
			// ids are client external ids, and only those are passed on when creating.
			String iriPrefix = getIRIPrefix() + getURIPrefix() + ":";
			if (sId != null && !sId.startsWith(iriPrefix))
			{
				postParams.externalId = sId;
			}
		}
		else
		{
			// The test suite execution record already exists on the server
			responseCode = HttpServletResponse.SC_OK;
			postParams.newTestExecutionSuite = false;

			String iriPrefix = getIRIPrefix() + getURIPrefix() + ":";
			if (sId != null)
			{
				if (!sId.startsWith(iriPrefix))
				{
					postParams.externalId = sId;
				}
				else
				{
					// For an id made of the prefix followed by "42", id becomes 42; a remainder
					// that is not a number makes Integer.valueOf throw NumberFormatException.
					postParams.id = Integer.valueOf(sId.substring(iriPrefix.length()));
				}
			}

			// A state id from the caller is passed through; otherwise the stored record's current
			// state id is resolved and sent.
			if (stateID != null)
			{
				postParams.stateId = stateID;
			}
			else
			{
				postParams.stateId = CommonUtils.resolveStateId(tser, repositoryItemService);
			}
		}
		// Set up remaining basic attributes on the test suite execution record
		postParams.name = jaxbTSER.getTitle();
		postParams.summary = jaxbTSER.getDescription();
		Integer weight = jaxbTSER.getWeight();
		// Zero or negative weights leave weight unset, so they never reach the post.
		if (weight != null && weight > 0)
		{
			postParams.weight = weight;
		}
		Long estimate = jaxbTSER.getEstimate();
		if (estimate != null)
		{
			// -1 is still accepted and passed through, while -2 or lower is rejected; for example
			// -1 reaches postParams but -5 gets a 400.
			if (estimate <= -2)
			{
				try
				{
					// The return after sendError skips the save and the final setStatus call.
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Estimate should be greater than -1");
				}
				catch (IOException e)
				{
					// IOException is wrapped so the method keeps its TeamRepositoryException
					// signature.
					throw new TeamRepositoryException(e);
				}
				return;
			}
			else
			{
				postParams.estimate = estimate;
			}
		}

		Long timeSpent = jaxbTSER.getTimeSpent();
		if (timeSpent != null)
		{
			// Same bounds as the estimate: -1 passes, -2 or lower gets a 400 and stops the
			// request.
			if (timeSpent <= -2)
			{
				try
				{
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Time Spent should be greater than -1");
				}
				catch (IOException e)
				{
					throw new TeamRepositoryException(e);
				}
				return;
			}
			else
			{
				postParams.timeSpent = timeSpent;
			}
		}

		Priority priority = jaxbTSER.getPriority();
		if (priority != null)
		{
			IArtifactPriorityConfigRestService pSvc = (IArtifactPriorityConfigRestService) this.getService(IArtifactPriorityConfigRestService.class);
			// The priority text is turned into the priority key of this project area through the
			// priority config service.
			postParams.executionPriority = JaxbUtils.computePriorityKey(priority.getContent(), iuri.getProjectArea()
					.getItemId().getUuidValue(), pSvc);
		}
		IContributorService contributorService = (IContributorService) getService(IContributorService.class);
		String ownerUserId = null;
		Owner owner = jaxbTSER.getOwner();
		if (owner != null)
		{
			ownerUserId = owner.getContent();
		}
		if (ownerUserId != null)
		{
			// The owner's user id from the body is converted to a contributor UUID; with no owner
			// element, owner stays unset.
			postParams.owner = userId2UUID(ownerUserId, contributorService);
		}
		String creatorUserId = null;
		Creator creator = jaxbTSER.getCreator();
		if (creator != null)
		{
			creatorUserId = creator.getContent();
		}
		if (creatorUserId != null)
		{
			// The creator maps to originator in the same way as the owner.
			postParams.originator = userId2UUID(creatorUserId, contributorService);
		}
		/*
		 * Categories
		 */
		CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler()
		{
			@Override
			public String getTerm(Object category)
			{
				// Every element of getCategory is cast to Suiteexecutionrecord.Category, so any
				// other element type raises ClassCastException.
				return ((Suiteexecutionrecord.Category) category).getTerm();
			}

			@Override
			public String getValue(Object category)
			{
				return ((Suiteexecutionrecord.Category) category).getValue();
			}
		};

		// CategoryUtils reads each category's term and value through the anonymous handler and
		// gets the project area, item type and title along with the category services.
		postParams.categories = CategoryUtils.processCategories(

		jaxbTSER.getCategory().toArray(new Object[jaxbTSER.getCategory().size()]),

		jaxbCategoryHandler,

		iuri.getProjectArea(), ITestSuiteExecutionRecord.ITEM_TYPE, jaxbTSER.getTitle(),

		this.log,

		(ICategoryRestService) this.getService(ICategoryRestService.class),

		(ICategoryTypeRestService) this.getService(ICategoryTypeRestService.class),

		(ICategoryValueSetRestService) this.getService(ICategoryValueSetRestService.class),

		(IRepositoryItemService) this.getService(IRepositoryItemService.class),

		(ITransactionService) this.getService(ITransactionService.class)

		);

		// Suite and plan links are only read on create; on update any such links in the body are
		// ignored.
		if (postParams.newTestExecutionSuite)
		{
			// Test suite and test plan are only set when the record is created
			Suiteexecutionrecord.Testsuite jaxbTestsuite = jaxbTSER.getTestsuite();
			if (jaxbTestsuite != null)
			{
				IIntegrationServiceURI testSuiteURI = iuri.resolveHref(jaxbTestsuite.getHref());
				IVersionedTestSuiteHandle vSuiteH = (IVersionedTestSuiteHandle) testSuiteGETHandler
						.getItem(testSuiteURI);
				// The versioned suite handle's item id, not a UUID value, goes into
				// suiteVersionableItemId.
				postParams.suiteVersionableItemId = vSuiteH.getItemId();
			}
			Suiteexecutionrecord.Testplan jaxbTestplan = jaxbTSER.getTestplan();
			if (jaxbTestplan != null)
			{
				IIntegrationServiceURI testplanURI = iuri.resolveHref(jaxbTestplan.getHref());
				IVersionedTestPlanHandle vPlanH = (IVersionedTestPlanHandle) testPlanGETHandler.getItem(testplanURI);
				postParams.versionedTestPlanItemId = vPlanH.getItemId();
			}

		}
		// Test phase and configuration links are applied on both create and update.
		Suiteexecutionrecord.Testphase jaxbTestphase = jaxbTSER.getTestphase();
		if (jaxbTestphase != null)
		{
			IIntegrationServiceURI testphaseURI = iuri.resolveHref(jaxbTestphase.getHref());
			ITestPhaseHandle phaseH = (ITestPhaseHandle) testPhaseGETHandler.getItem(testphaseURI);
			postParams.testPhaseItemId = phaseH.getItemId().getUuidValue();
		}
		Suiteexecutionrecord.Configuration jaxbConfiguration = jaxbTSER.getConfiguration();
		if (jaxbConfiguration != null)
		{
			IIntegrationServiceURI configurationURI = iuri.resolveHref(jaxbConfiguration.getHref());
			// Only the item id is needed, so the configuration is kept as a plain IItemHandle.
			IItemHandle confH = configurationGetHandler.getItem(configurationURI);
			postParams.envConfigItemId = confH.getItemId().getUuidValue();
		}
		Suiteexecutionrecord.Currenttestsuitelog jaxbCurrentResult = jaxbTSER.getCurrenttestsuitelog();
		if (jaxbCurrentResult != null)
		{
			IIntegrationServiceURI currentResultURI = iuri.resolveHref(jaxbCurrentResult.getHref());
			// A current result link whose target is missing, returned as null or thrown as
			// ItemNotFoundException, is only logged and leaves currentResultGroup unset; the
			// record is still saved.
			try {
				IExecutionResultGroupHandle ergHandle = (IExecutionResultGroupHandle) ergGETHandler
						.getItem(currentResultURI);
				
				if (ergHandle != null) {
					postParams.currentResultGroup = ergHandle.getItemId();
				} else {
					this.log.warn(MessageFormat
							.format("Current Result target artifact not found for link {0} from test suite {1}",
									jaxbCurrentResult.getHref(), postParams.name));
				}
			}
			catch (ItemNotFoundException e) {
				this.log.warn(MessageFormat
						.format("Current Result target artifact not found for link {0} from test suite {1}",
								jaxbCurrentResult.getHref(), postParams.name));
			}
		}

		/*
		 * We can't assume the custom attributes are defined in the project
		 */
		try
		{
			// Any exception while building the custom attribute JSON is caught, so
			// customAttributesJson may stay unset while the rest of the record is saved.
			postParams.customAttributesJson = JaxbUtils.getCustomAttributeJSON(
					(ICustomAttributeRestService) this.getService(ICustomAttributeRestService.class),
					iuri.getProjectArea(), ItemScope.TESTSUITE_EXECUTIONRECORD_LITERAL,
					jaxbTSER.getCustomAttributes());
		}
		catch (Exception e)
		{
			// failing custom attributes must not stop saving the record
			this.log.warn("Error creating custom attributes for test suite execution record " + postParams.name, e);
		}
		// The set drops repeats, so two links to the same suite log add its UUID once.
		Set<UUID> suiteLogsAddedSet = new HashSet<UUID>();
		for (Suiteexecutionrecord.Testsuitelog jaxbSuiteLogLink : jaxbTSER.getTestsuitelog())
		{
			try
			{
				IIntegrationServiceURI linkURI = iuri.resolveHref(jaxbSuiteLogLink.getHref());
				// A link that resolves to null or throws IntegrationServiceURIException is logged
				// and skipped, and the remaining links are still processed.
				IExecutionResultGroupHandle ergHandle = (IExecutionResultGroupHandle) ergGETHandler.getItem(linkURI);
				if (ergHandle == null)
				{
					log.warn("Could not resolve testsuitelog URI " + jaxbSuiteLogLink.getHref());
				}
				else
				{
					suiteLogsAddedSet.add(ergHandle.getItemId());
				}
			}
			catch (IntegrationServiceURIException e)
			{
				log.warn("Could not resolve testsuitelog URI " + jaxbSuiteLogLink.getHref(), e);
			}
		}
		postParams.addResultGroups = suiteLogsAddedSet.toArray(new UUID[suiteLogsAddedSet.size()]);
		// Team area
		if (jaxbTSER.getTeamArea() != null)
		{
			// The team area URL is resolved against the project area; when the body has no team
			// area, the else-if branch below resends the stored record's team area so an update
			// keeps it.
			String href = jaxbTSER.getTeamArea().getUrl();
			// Look up the team area.
			ITeamAreaHandle teamAreaHandle = getTeamArea(href, iuri.getProjectAreaHandle(), repositoryItemService);
			if (teamAreaHandle != null)
			{
				postParams.teamArea = teamAreaHandle.getItemId().getUuidValue();
			}
			else
			{
				log.warn("no teamarea found for link " + href + " from test suite execution record " + postParams.name);
			}
		}
		else if (tser != null && tser.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE)
		{
			// Don't remove team area if test suite execution record had one
			postParams.teamArea = tser.getProcessArea().getItemId().getUuidValue();
		}

		// Now create or save the test Suite Execution Record
		try
		{
			// The one call creates or updates, as chosen by newTestExecutionSuite.
			tserRestSvc.postTestSuiteExecutionRecordEx(postParams);
		}
		catch (DuplicateResourceException e)
		{
			try
			{
				// The exception may carry the existing record; when it does, the client is sent to
				// that record's location, otherwise a 409 is returned.
				ITestSuiteExecutionRecord dupTser = (ITestSuiteExecutionRecord) e.getItem();
				if (dupTser != null)
				{
					// The location is built from the prefix and the existing record's numeric id,
					// so id 17 gives the prefix followed by "17".
					IIntegrationServiceURI otherLocation = iuri.resolve("suiteexecutionrecord",
							getIRIPrefix() + getURIPrefix() + ":" + dupTser.getId());
					response.sendError(HttpServletResponse.SC_SEE_OTHER);
					responseCode = HttpServletResponse.SC_SEE_OTHER;
					response.sendRedirect(otherLocation.toString());
				}
				else
				{
					response.sendError(HttpServletResponse.SC_CONFLICT);
					responseCode = HttpServletResponse.SC_CONFLICT;
				}
			}
			catch (IOException e1)
			{
				throw new TeamRepositoryException(e1);
			}
		}

		// responseCode is 201 or 200 from the lookup, or 303 or 409 when the duplicate branch ran.
		response.setStatus(responseCode);
	}

	/**
	 * Returns the record only when exactly one matches; no match, several matches or a logged
	 * TeamRepositoryException all return null, which the caller treats as a create.
	 */
	protected ITestSuiteExecutionRecord getTestSuiteExecutionRecord(IIntegrationServiceURI iuri,
			ITestSuiteExecutionRecordRestService service, String sId) throws TeamRepositoryException
	{
		if (!RestUtils.isParameterSet(sId))
		{
			return null;
		}

		ITestSuiteExecutionRecord[] tsers = (ITestSuiteExecutionRecord[]) null;
		ITestSuiteExecutionRecordRestService.ParametersGetTSER getParams = new ITestSuiteExecutionRecordRestService.ParametersGetTSER();
		getParams.projectArea = iuri.getProjectArea().getItemId().getUuidValue();
		String iriPrefix = getIRIPrefix() + getURIPrefix() + ":";
		if (sId.startsWith(iriPrefix))
		{
			// Prefixed ids query by numeric id, and all other ids query by external id within the
			// project area.
			getParams.id = Integer.valueOf(sId.substring(iriPrefix.length()));
		}
		else
		{
			getParams.externalId = sId;
		}

		try
		{
			tsers = service.getTestSuiteExecutionRecords(getParams);

			if (tsers != null && tsers.length == 1)
			{
				return tsers[0];
			}
		}
		catch (TeamRepositoryException e)
		{
			getLog().warn(e.getMessage(), e);
			return null;
		}

		return null;
	}

	/**
	 * @return the linkId stripped from the project alias if in Resources request
	 */
	protected String stripProjectAlias(IIntegrationServiceURI iuri, String linkId) throws TeamRepositoryException
	{
		// Only RESOURCES requests are changed: everything up to the last occurrence of the project
		// area name, plus one more character, is removed. With project "Proj" and linkId
		// "x/Proj/123", nameIndex is 2, so substring(2 + 4 + 1) gives "123".
		if (iuri.getRequestType() == IIntegrationServiceURI.RequestType.RESOURCES)
		{
			String projectAreaName = iuri.getProjectArea().getName();
			int nameIndex = linkId.lastIndexOf(projectAreaName);
			if (nameIndex != -1)
			{
				linkId = linkId.substring(nameIndex + projectAreaName.length() + 1);
			}
		}
		return linkId;
	}

	/**
	 * Reports the suite execution record item type as the type this handler serves.
	 */
	public IItemType getItemType()
	{
		return ITestSuiteExecutionRecord.ITEM_TYPE;
	}

}
