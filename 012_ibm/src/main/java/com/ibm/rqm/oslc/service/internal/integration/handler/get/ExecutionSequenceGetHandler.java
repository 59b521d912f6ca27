/*
 * Serves execution sequences through the integration GET interface: it finds one sequence from a
 * request URI, runs paged queries over sequences, and converts each sequence into an
 * Executionsequence XML-bound element. getItem and runPagedQuery produce handles or pages; marshal
 * then fills only the fields the caller selected, fetching the job scheduler, its schedule, the
 * build definition, test cell, channel, creator, steps and owner only when a selected field needs
 * them. A lazily built predicate binding map is shared by all instances through a static field.
 * Links to related resources use a stored external id when present and otherwise fall back to the
 * IRI prefix, a type name, a colon and the numeric id.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.model.Channel;
import com.ibm.rational.test.lm.common.model.ResourceCollectionHandle;
import com.ibm.rational.test.lm.common.util.ModeledItemTypes;
import com.ibm.rational.test.lm.sequencer.common.IBuildSchedule;
import com.ibm.rational.test.lm.sequencer.common.IExecutionSequence;
import com.ibm.rational.test.lm.sequencer.common.IJobScheduler;
import com.ibm.rational.test.lm.sequencer.common.IOneTimeSchedule;
import com.ibm.rational.test.lm.sequencer.common.ISchedule;
import com.ibm.rational.test.lm.sequencer.common.IScheduleHandle;
import com.ibm.rational.test.lm.sequencer.common.IStep;
import com.ibm.rational.test.lm.sequencer.common.model.query.BaseExecutionSequenceQueryModel;
import com.ibm.rational.test.lm.sequencer.service.IExecutionSequenceService;
import com.ibm.rational.test.lm.sequencer.service.IJobSchedulerService;
import com.ibm.rational.test.lm.sequencer.service.extension.SequenceStepSaveRegistryReader;
import com.ibm.rqm.buildintegration.common.model.BuildDefinition;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Executionsequence;
import com.ibm.rqm.xml.bind.Sequencestep;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public class ExecutionSequenceGetHandler extends AbstractGetHandler<Executionsequence> {	
	private static final String BUILD_DEFINITION = "builddefinition";
	private static final String JOBSCHEDULER = "jobscheduler";
	private static final String TEST_CELL = "testcell";
	/**
	 * Shared by every instance and created once on first use; volatile lets threads that skip the
	 * lock see the reference another thread assigned.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;


	/**
	 * Maps the query field name "updated" to a date-time binding on the sequence's modified
	 * attribute, which is the only entry, so only that field gets a typed binding here.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		// Double-checked locking: the outer check avoids taking the class lock on every call, and
		// the inner check stops two threads that both saw null from building the map twice.
		if (predicateBindingMap == null) {
			synchronized (ExecutionSequenceGetHandler.class) {
				if (predicateBindingMap == null) {
					BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel executionSequenceQueryModel = BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();

					predicateBindingMap.put("updated", new DateTimePredicateBinding(executionSequenceQueryModel.modified()));
				}
			}
		}
		return predicateBindingMap;
	}

	/**
	 * Uses the sequence's internal id when it is non-blank; otherwise it builds prefix + resource
	 * type + ":" + id, so a sequence with id 42 and resource type "executionsequence" gets
	 * getIRIPrefix() followed by "executionsequence:42", which is then resolved against the URI.
	 */
	protected String resolveIdentifierProperty(
		IIntegrationServiceURI uri, IItem item)
		throws TeamRepositoryException {
		IExecutionSequence executionSequence = (IExecutionSequence)item;
		String resourceId = executionSequence.getInternalId();
		if(resourceId == null || resourceId.trim().isEmpty()) {
			resourceId = getIRIPrefix()+uri.getResourceType()+":"+executionSequence.getId();
		}
		return uri.resolve(uri.getResourceType(), resourceId).toString(true);
	}
			
	/**
	 * A null fields object selects every field, and abbreviate limits output to identifier, title
	 * and description, skipping every repository fetch beyond the sequence itself.
	 */
	@Override
	protected Executionsequence marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
		throws TeamRepositoryException {
		Executionsequence jaxbSequence = new Executionsequence();
		IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IExecutionSequence sequence = (IExecutionSequence)item;
		// Linked elements carry the target item's UUID next to their href only when the URI
		// metadata is exactly "UUID".
		boolean includeVegaId = "UUID".equals(uri.getMetadata());

		if (fields == null || fields.select("identifier")) {
			jaxbSequence.setIdentifier(resolveIdentifierProperty(uri, sequence));
		}
		if (fields == null || fields.select("title")) {
			jaxbSequence.setTitle(sequence.getName());
		}
		if (fields == null || fields.select("description")) {
			jaxbSequence.setDescription(sequence.getDescription());
		}
			
		// short circuit some stuff if we don't need it
		if (!abbreviate) {
			IScheduleHandle scheduleH = null;
			// The job scheduler is looked up only when at least one scheduler-dependent field is
			// selected; webId is also in this group, so a sequence without a scheduler gets no
			// webId.
			if (fields == null || fields.select("webId") || fields.select("isBvt") || fields.select("runOnFailedBuild") 
					|| fields.select("associatedBuildDefinition") || fields.select("scheduleStart") || fields.select("jobscheduler")) {
				IJobSchedulerService jobSvc = (IJobSchedulerService) getService(IJobSchedulerService.class);
				
				IJobScheduler jobScheduler = jobSvc.findJobSchedulerByJob(
					sequence.getProjectArea(), false, sequence.getItemId());
				
				// With no scheduler none of webId, isBvt, runOnFailedBuild,
				// associatedBuildDefinition, scheduleStart or jobscheduler is set.
				if (jobScheduler != null) {
					if (fields == null || fields.select("webId")) {
						jaxbSequence.setWebId(sequence.getId());
					}

					if (fields == null || fields.select("isBvt") || fields.select("runOnFailedBuild") 
							|| fields.select("associatedBuildDefinition") || fields.select("scheduleStart") || fields.select("jobscheduler")) {

						scheduleH = jobScheduler.getSchedule();
						ISchedule schedule = (ISchedule)RepositoryUtils.fetchItem(rSvc, scheduleH);
						
						// A build schedule sets isBvt to true, and a one-time schedule sets
						// scheduleStart instead; for any other schedule type neither branch runs,
						// and isBvt is never set to false here.
						if (schedule instanceof IBuildSchedule) {
							if (fields == null || fields.select("isBvt")) {
								jaxbSequence.setIsBvt(true);
							}
							if (fields == null || fields.select("runOnFailedBuild")) {
								jaxbSequence.setRunOnFailedBuild(((IBuildSchedule)schedule).isRunOnFailedBuild());
							}
							if (fields == null || fields.select("associatedBuildDefinition")) {
								// The build definition is fetched and linked by its external id,
								// or, when that is empty, by prefix + "builddefinition:" + its
								// numeric id.
								BuildDefinition bDefinition = (BuildDefinition)RepositoryUtils.fetchItem(rSvc, ((IBuildSchedule)schedule).getAssociatedBuildDef(), null);
								String bDefId = bDefinition.getExternalId();
								if (bDefId == null || bDefId.length() == 0) {
									bDefId = getIRIPrefix()+BUILD_DEFINITION+":"+bDefinition.getId();
								}
								
								IIntegrationServiceURI bDefUri = uri.resolve(BUILD_DEFINITION, bDefId);
								Executionsequence.AssociatedBuildDefinition associatedBDef =
									new Executionsequence.AssociatedBuildDefinition();
								associatedBDef.setHref(bDefUri.toString());
								if (includeVegaId) {
									associatedBDef.setId(bDefinition.getItemId().getUuidValue());
								}
								jaxbSequence.setAssociatedBuildDefinition(associatedBDef);
							}
						} else if (schedule instanceof IOneTimeSchedule) {
							if (fields == null || fields.select("scheduleStart")) {
								jaxbSequence.setScheduleStart(Util.getGregorianCalendar(schedule.getActivationDate(), uri.isEtlMode()));
							}
						}
						// This sits outside the schedule-type branches, so the scheduler link is
						// written for whatever kind of schedule the scheduler holds, falling back
						// to prefix + "jobscheduler:" + id when the external id is blank.
						if (fields == null || fields.select("jobscheduler")) {
							String schedulerExternalId = jobScheduler.getExternalId();
							if (schedulerExternalId == null
									|| schedulerExternalId.trim().length() == 0) {
								schedulerExternalId = getIRIPrefix()+JOBSCHEDULER+ ":" + jobScheduler.getId();
							}
												
							IIntegrationServiceURI jobSchedulerURI = uri.resolve(JOBSCHEDULER, schedulerExternalId);											
										
							com.ibm.rqm.xml.bind.Executionsequence.Jobscheduler jaxbJobScheduler = 
								new com.ibm.rqm.xml.bind.Executionsequence.Jobscheduler();
							jaxbJobScheduler.setHref(jobSchedulerURI.toString());
							if (includeVegaId) {
								jaxbJobScheduler.setId(jobScheduler.getItemId().getUuidValue());
							}
							jaxbSequence.setJobscheduler(jaxbJobScheduler);
						}
					}
				}
			}

			// add linked test cell
			if ((fields == null || fields.select("testcell")) && sequence.getTestCellId() != null) {
				ResourceCollectionHandle testcellHandle = (ResourceCollectionHandle)ModeledItemTypes.COLLECTION_ITEM_TYPE.createItemHandle(sequence.getTestCellId(),null);
				IItem testCell = RepositoryUtils.fetchItem(rSvc, testcellHandle);
				String testCellId = map2TestCellId(testCell);
				if (testCellId != null) {
					IIntegrationServiceURI testcellUri = uri.resolveHref(TEST_CELL + "/" + testCellId);
					Executionsequence.Testcell linkTestCell =
						new Executionsequence.Testcell();
					linkTestCell.setHref(testcellUri.toString());
					if (includeVegaId) {
						linkTestCell.setId(testCell.getItemId().getUuidValue());
					}
					
					jaxbSequence.setTestcell(linkTestCell);	
				} else {
					log.error(Messages.getClientString("ExecutionSequenceGetHandler.FAILED_TO_GET_TESTCELL_LINK")+sequence.getName());
				}
			}
			
			// add linked channel
			if ((fields == null || fields.select("channel")) && sequence.getChannelId() != null) {
				// The channel link uses the channel's external id, or its internal id converted to
				// a string when the external id is null or empty.
				Channel channel = (Channel)rSvc.fetchItem(ModeledItemTypes.CHANNEL_ITEM_TYPE.createItemHandle(sequence.getChannelId(), null), null);
				
				String id = channel.getExternalId();
				if(id==null || id.length()==0){
					 id = (channel.getInternalId())+"";
				}
				IIntegrationServiceURI href = uri.resolveHref("channel/"+
					id);
				
				com.ibm.rqm.xml.bind.Executionsequence.Channel linkChannel =
					new com.ibm.rqm.xml.bind.Executionsequence.Channel();
				linkChannel.setHref(href.toString());
				if (includeVegaId) {
					linkChannel.setId(channel.getItemId().getUuidValue());
				}
				jaxbSequence.setChannel(linkChannel);					
			}
			
			// The creator comes from the sequence's originator; nothing is written when there is
			// no originator or it cannot be fetched.
			if (fields == null || fields.select("creator")) {
				IContributorHandle originator = sequence.getOriginator();
				if (originator != null) {
					IContributor originatorContributor = 
						(IContributor) RepositoryUtils.fetchItem(rSvc, originator);

					if (originatorContributor != null) {
						Creator creator = new Creator();			
						creator.setResource(getContributorURI(originatorContributor));														
						creator.setContent(originatorContributor.getUserId());
						jaxbSequence.setCreator(creator);							
					}
				}
			}

			// The modified date is converted through Util with the URI's ETL mode flag, the same
			// conversion used for scheduleStart.
			if (fields == null || fields.select("updated")) {
				Date modified = sequence.modified();
				if (modified != null) {
					XMLGregorianCalendar calendar = 
						Util.getGregorianCalendar(modified, uri.isEtlMode());
					jaxbSequence.setUpdated(calendar);
				}
			}

			if (fields == null || fields.select("sequencestep")) {
				List<IStep> sequenceSteps = sequence.getSteps();
							
				SequenceStepSaveRegistryReader stepSaveReader = SequenceStepSaveRegistryReader.getInstance();
					
				// Each step is rendered by the saver registered for its step type, and the
				// external step id is then set on the returned element, keeping the steps in the
				// order the sequence returns them.
				for (IStep step : sequenceSteps) {
					String stepId = step.getExternalStepId();
					Sequencestep jaxbSeq =
						(Sequencestep)stepSaveReader.getStepSaver(step.getStepType()).setStepInJaxbElement(stepId, uri);
					jaxbSeq.setExternalstepid(stepId);
					jaxbSequence.getSequencestep().add(jaxbSeq);
				}
			}
			if (fields == null || fields.select("owner")) {
				jaxbSequence.setOwner(utilGetJazzUser(uri, rSvc, sequence.getOwner()));
			}		
		}
		return jaxbSequence;
	}

	/**
	 * With an internal id the value is parsed as an integer and looked up by numeric id; otherwise
	 * the URI id is looked up as the sequence's internal id. A non-numeric value is swallowed, so
	 * the method returns null rather than throwing.
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri)
			throws TeamRepositoryException {
		IItemHandle sequenceHandle = null;
		IExecutionSequenceService esSvc = (IExecutionSequenceService) getService(IExecutionSequenceService.class);
		IProjectArea projectArea = iuri.getProjectArea();
		if (iuri.hasInternalId()) {
			try {
				sequenceHandle = esSvc.getExecutionSequenceById(projectArea,
					true, Integer.parseInt(iuri.getInternalId()));
			}
			catch (NumberFormatException e) {
				// ignore this exception. that means the passed identifier isn't valid
			}
		}
		else {
			sequenceHandle = esSvc.getExecutionSequenceByInternalId(
				projectArea, true, iuri.getId());
		}

		return sequenceHandle;
	}

	/**
	 * Reports the sequence's own archived flag.
	 */
	public boolean isArchived(IItem item) {
		IExecutionSequence es = (IExecutionSequence)item;
		return es.isArchived();
	}

	/**
	 * Execution sequences are always reported as not purged.
	 */
	public boolean isPurged(IItem item) {
		return false;
	}
	
	/**
	 * Reads the ids by reflection because the item is only typed as IItem here: a non-blank
	 * external id is used as is; otherwise the internal id goes through parseInt and becomes
	 * prefix + "testcell:" + number. Any exception, including a missing method, yields null, which
	 * the caller logs.
	 */
	private String map2TestCellId(IItem testCell) {
		String testCellId = null; 
		try {
			Method mGetExternalId = testCell.getClass().getMethod("getExternalId");
			
			Object externalId = mGetExternalId.invoke(testCell);
			testCellId = externalId != null ? externalId.toString() : null;
			if (testCellId == null || testCellId.trim().length() == 0) {
				Method mGetInternalId = testCell.getClass().getMethod("getInternalId");
				Object internalId = mGetInternalId.invoke(testCell);
				String id = internalId != null ? internalId.toString() : null;
				
				if (id != null) {
					testCellId = getIRIPrefix()+TEST_CELL+ ":" + parseInt(id);
				}
			}
			
		}  catch (Exception eee) {
			eee.printStackTrace();
			testCellId = null;
		}
		
		return testCellId;
	}

	public IItemType getItemType() {
		return IExecutionSequence.ITEM_TYPE;
	}

	/**
	 * Parameters are appended in the same order as the argument placeholders are added to the
	 * predicate: the project-area filter first, then the modifiedSince date, then the fields
	 * filter, and the array passed to queryItems must keep that order.
	 */
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri,
			Map<String, String> requestHeaders, int maxPageSize,
			boolean includeArchived, boolean includeSnapshot, IFields fields)
			throws TeamRepositoryException {
		IQueryService qSvc = (IQueryService) getService(IQueryService.class);
		BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel queryModel =
			BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel.ROOT;
		IItemQuery query =
			(IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters = new ArrayList<Object>();

		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters,
			queryModel.projectArea());

		// When no project area filter can be built, an empty page is returned without running a
		// query.
		if (predicate == null) {
			return IItemQueryPage.EMPTY_RESULT;
		}

		if (!includeArchived) {
			// Archived sequences are excluded unless the caller asks for them.
			predicate = predicate._and(queryModel.archived()._eq(false));
		}

		// The modifiedSince header matches only sequences modified strictly after the given time;
		// an unparsable value is logged as a warning and the exception is rethrown to the caller.
		String dateString = requestHeaders.get("modifiedSince");
		if (dateString != null) {
			try {
				Timestamp modifiedDate =
					new Timestamp(Util.parseDate(dateString).getTime());

				predicate = predicate._and(
					queryModel.modified()._gt(query.newDateTimeArg()));
				parameters.add(modifiedDate);
			} catch (IllegalArgumentException e) {
				logger.warning(ExecutionSequenceGetHandler.class, "runPagedQuery",
				Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(),
				new Object[] { dateString, e });
				throw e;
			}
		}		

		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

		query.filter(predicate);
			
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		// distinct keeps each sequence on the page only once.
		query.distinct();
		IItemQueryPage page = qSvc.queryItems(query,
			parameters.toArray(new Object[parameters.size()]), maxPageSize);
		return page;
	}
	
	/**
	 * Uses the handle's full state when it is already loaded and fetches the item otherwise; a
	 * sequence with id 7 yields "&subAction=viewSequence&sequenceId=7".
	 */
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException{
		IExecutionSequence executionSequence = (IExecutionSequence)itemHandle.getFullState();
		if(executionSequence==null){
			executionSequence = (IExecutionSequence) RepositoryUtils.fetchItem((IRepositoryItemService) getService(IRepositoryItemService.class), itemHandle);
		}
		StringBuffer subAction = new StringBuffer();
		subAction.append("&subAction=");
		subAction.append("viewSequence");
		subAction.append("&sequenceId=");
		subAction.append(executionSequence.getId());
		return subAction.toString();
	}
	
	/**
	 * Creator queries go through the sequence's originator; for any other query model null is
	 * returned.
	 */
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		if (model instanceof BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel) {
			BaseContributorQueryModel.ContributorQueryModel contributorModel = 
				((BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel) model).originator();
			return super.getCreatorSelectionElements(contributorModel);
		}

		return null;
	}

	/**
	 * Owner queries go through the sequence's owner attribute; for any other query model null is
	 * returned.
	 */
	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		if (model instanceof BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel) {
			BaseContributorQueryModel.ContributorQueryModel contributorModel = 
				((BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel) model).owner();
			return super.getOwnerSelectionElements(contributorModel);
		}

		return null;
	}
}
