package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.sequencer.common.IBuildSchedule;
import com.ibm.rational.test.lm.sequencer.common.IDailySchedule;
import com.ibm.rational.test.lm.sequencer.common.IExecutionSequence;
import com.ibm.rational.test.lm.sequencer.common.IExecutionSequenceHandle;
import com.ibm.rational.test.lm.sequencer.common.IJob;
import com.ibm.rational.test.lm.sequencer.common.IJobScheduler;
import com.ibm.rational.test.lm.sequencer.common.IOneTimeSchedule;
import com.ibm.rational.test.lm.sequencer.common.ISchedule;
import com.ibm.rational.test.lm.sequencer.common.IScheduleHandle;
import com.ibm.rational.test.lm.sequencer.common.IWeekDay;
import com.ibm.rational.test.lm.sequencer.common.IWeeklySchedule;
import com.ibm.rational.test.lm.sequencer.common.model.query.BaseJobSchedulerQueryModel;
import com.ibm.rational.test.lm.sequencer.service.IJobSchedulerService;
import com.ibm.rqm.buildintegration.common.IBuildDefinition;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.xml.bind.Buildschedule;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Dailyschedule;
import com.ibm.rqm.xml.bind.Jobscheduler;
import com.ibm.rqm.xml.bind.Onetimeschedule;
import com.ibm.rqm.xml.bind.Scheduledjob;
import com.ibm.rqm.xml.bind.Weeklyschedule;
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

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Structured style integration handler to provide "GET" support for Job Scheduler items.
 */
@SuppressWarnings("boxing")
public class	JobSchedulerGetHandler extends AbstractGetHandler<Jobscheduler>
{
	/**
	 * Shared by every instance of this handler and built once on first use; volatile lets threads
	 * that skip the lock see the assigned map.
	 */
	private static volatile HashMap<String,IPredicateBinding> predicateBindingMap = null;
	
	/* (non-Javadoc)
	 * @see com.ibm.rqm.integration.handler.AbstractGetHandler#getPredicateBindingMap()
	 */
	protected HashMap<String,IPredicateBinding> getPredicateBindingMap()
	{
		// The outer check avoids taking the class lock on every call once the map exists.
		if( predicateBindingMap == null )
		{
			synchronized(JobSchedulerGetHandler.class)
			{
				// The second check stops a thread that waited on the lock from building the map
				// again.
				if( predicateBindingMap == null )
				{
					BaseJobSchedulerQueryModel.JobSchedulerQueryModel jobSchedulerQueryModel = 
							BaseJobSchedulerQueryModel.JobSchedulerQueryModel.ROOT;
					predicateBindingMap = new HashMap<String,IPredicateBinding>();
					// Only "updated" can be used as a filter; it binds to the modified() column,
					// and no other field name gets a binding here.
					predicateBindingMap.put("updated",new DateTimePredicateBinding(jobSchedulerQueryModel.modified()));
				
					//Do not support filtering on custom attributes
				}
			}
		}
		return predicateBindingMap;
	}

	//
	// The following routines are common to single instance and query results:
	//
	
	/**
	 * AbstractGetHandler implementation of resolveIdentifierProperty.
	 * 
	 * @param uri the integration service URI
	 * @param aItem the item to resolve externalId for.
	 * @see com.ibm.rqm.integration.handler.AbstractGetHandler#resolveIdentifierProperty(com.ibm.rqm.integration.common.IIntegrationServiceURI, com.ibm.team.repository.common.IItem)
	 * 
	 * @throws TeamRepositoryException for errors
	 */
	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri,IItem aItem) throws TeamRepositoryException 
	{
		  IJobScheduler jobScheduler = (IJobScheduler)aItem;
		  String resourceId = jobScheduler.getExternalId();			//Get external ID which should have been assigned
		  // A null, empty or whitespace-only external id falls back to IRI prefix + URI prefix +
		  // ":" + numeric id; for id 42 the value ends in ":42".
		  if( (resourceId == null) || (resourceId.trim().isEmpty()) )
		  {
			  // This should never happen but just in case, if this is a JobScheduler that 
			  // does not have an ExternalID set yet, we will use the "webId" to construct a placeholder
			  // rather than returning "null".
			  resourceId = this.getIRIPrefix()+this.getURIPrefix()+":"+jobScheduler.getId();
		  }
		  
		  return uri.resolve(uri.getResourceType(),resourceId).toString(true); 
	}	

	
	/**
	 * This routine either "marshals" a complete JobScheduler or just a selected
	 * set of values based on the FIELD selection feature, specifically the "fields" query
	 * option. this routine will check for requested fields, and the value in 
	 * the JobScheduler will only be included if the field was included in
	 * this query.
	 */
	@Override
	protected Jobscheduler marshal(IItemHandle itemHandle,
			IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
					throws TeamRepositoryException 
	{	
		IRepositoryItemService	rSvc	=	(IRepositoryItemService)getService(IRepositoryItemService.class);
		
		// Must match "UUID" exactly, case included; only then do the nested elements carry the
		// repository UUID as their id.
		boolean includeVegaId = "UUID".equals(uri.getMetadata());	//Include internal ID if requested
			
		// The handle may carry no loaded state, in which case the item is fetched from the
		// repository.
		IJobScheduler jobScheduler = (IJobScheduler)itemHandle.getFullState();	//Fetch fully instantiated JobScheduler
		if( jobScheduler == null )
			jobScheduler = (IJobScheduler)RepositoryUtils.fetchItem(rSvc, itemHandle);
		
		Jobscheduler jaxbJobScheduler 	= new Jobscheduler();
		
		// A null fields argument means the full representation, so every field check below passes.
		if ( (fields == null)	|| 	fields.select("title")	)
		{
			jaxbJobScheduler.setTitle(jobScheduler.getName());
		}
		
		if ( (fields == null)	|| 	fields.select("description")	)
		{
			jaxbJobScheduler.setDescription(jobScheduler.getDescription());
		}
		
		if ( (fields == null)	|| 	fields.select("identifier")	)
		{
			jaxbJobScheduler.setIdentifier(this.resolveIdentifierProperty(uri,jobScheduler));
		}
		
		if ( (fields == null)	|| 	fields.select("webId")	)
		{
			jaxbJobScheduler.setWebId(jobScheduler.getId());
		}	
		

		if ( (fields == null)	|| 	fields.select("updated")	)
		{
			Date modified = jobScheduler.modified();
			if(modified != null)
			{
				XMLGregorianCalendar calendar = Util.getGregorianCalendar(modified, uri.isEtlMode()); 
				jaxbJobScheduler.setUpdated(calendar);
			}
		}
		
		// Abbreviated output stops after title, description, identifier, webId and updated;
		// creator, trigger date, job and schedule are never included in it.
		if(abbreviate)
		{
			//Finished for abbreviated representation
			return jaxbJobScheduler;
		}
		
		//Assemble more complex elements for "fully-loaded" representations:
		if ( (fields == null)	|| 	fields.select("creator")	)
		{
			IContributorHandle originatorH = jobScheduler.getOriginator();
			if(originatorH != null)
			{
				// Fetched because both the contributor URI and the user id need the full
				// contributor, not the handle.
				IContributor originator = (IContributor)RepositoryUtils.fetchItem(rSvc,originatorH);
			    Creator creator = new Creator();
			    creator.setResource(this.getContributorURI(originator));
			    creator.setContent(originator.getUserId());
			    jaxbJobScheduler.setCreator(creator);
			}
		}
		
		if ( (fields == null)	|| 	fields.select("nextTriggerDate")	)
		{
			Timestamp nextTrigger = jobScheduler.getNextScheduledTime();
			if(nextTrigger != null)	//This should never be null but...
			{
				XMLGregorianCalendar xmlNextTriggerDate = Util.getGregorianCalendar(nextTrigger, uri.isEtlMode());
				jaxbJobScheduler.setNextTriggerDate(xmlNextTriggerDate);
			}
		}
			
		if ( (fields == null)	|| 	fields.select("scheduledjob")	)
		{
			IJob job = jobScheduler.getJob();		//Get "job" that will be run when scheduled time occurs:
			Scheduledjob	jaxbJob = new Scheduledjob();
			// The job type is matched by suffix in this order: execution sequence type name, then
			// "TestSuiteExecutionRecord", then "TestcaseExecutionRecord".
			String jobType = job.getJobType();		//Type of job (e.g. {Execution Record Id} + ItemType.name
			
			jaxbJob.setOperation( job.getOperation() );

			if( jobType.endsWith(IExecutionSequence.ITEM_TYPE.getName()) )
			{
				Scheduledjob.ExecutionSequence jaxbSequence = new Scheduledjob.ExecutionSequence();
				IExecutionSequenceHandle sequenceH = (IExecutionSequenceHandle)IExecutionSequence.ITEM_TYPE.createItemHandle(job.getJobItemId(),null);
				IExecutionSequence sequence = (IExecutionSequence)RepositoryUtils.fetchItem(rSvc,sequenceH);
				
				if(includeVegaId)
					jaxbSequence.setId( sequence.getItemId().getUuidValue() );
				// The href uses the internal id when it is non-empty, otherwise IRI prefix +
				// "executionsequence:" + numeric id.
				if( sequence.getInternalId() != null && sequence.getInternalId().length() > 0 )
					jaxbSequence.setHref( uri.resolve("executionsequence",sequence.getInternalId()).toString() );
				else
					jaxbSequence.setHref( uri.resolve("executionsequence",super.getIRIPrefix()+"executionsequence:"+sequence.getId()).toString() );
				jaxbJob.setExecutionSequence(jaxbSequence);	//Add Execution Sequence job to Job Scheduler
			}
			else if( jobType.endsWith("TestSuiteExecutionRecord") )
			{
				Scheduledjob.Suiteexecutionrecord jaxbTSER = new Scheduledjob.Suiteexecutionrecord();
				
				IIntegrationService	intSvc		= (IIntegrationService) getService(IIntegrationService.class);
				IURIHandler<?>		tserGetHandler	= intSvc.getHandler("suiteexecutionrecord", "GET");
				IItemHandle 		tserH	= IExecutionSequence.ITEM_TYPE.createItemHandle(job.getJobItemId(),null);
				tserGetHandler.getExternalId(tserH, false);
				
				jaxbTSER.setHref( uri.resolve("suiteexecutionrecord",tserGetHandler.getExternalId(tserH, false)).toString() );
				if(includeVegaId)
					jaxbTSER.setId( job.getJobItemId().getUuidValue() ); 
				
				jaxbJob.setSuiteexecutionrecord(jaxbTSER);	//Add TSER job to Job Scheduler
			}
			else if( jobType.endsWith("TestcaseExecutionRecord") )
			{
				Scheduledjob.Executionworkitem jaxbTER = new Scheduledjob.Executionworkitem();
				IIntegrationService	intSvc		= (IIntegrationService) getService(IIntegrationService.class);
				IURIHandler<?>		terGetHandler	= intSvc.getHandler("executionworkitem", "GET");
				
				IItemHandle terH	= IExecutionSequence.ITEM_TYPE.createItemHandle(job.getJobItemId(),null);
				terGetHandler.getExternalId(terH, false);
				
				jaxbTER.setHref( uri.resolve("executionworkitem",terGetHandler.getExternalId(terH, false)).toString() );
				if(includeVegaId)
					jaxbTER.setId( job.getJobItemId().getUuidValue() ); 
				
				jaxbJob.setExecutionworkitem(jaxbTER);	//Add Execution Workitem job to Job Scheduler
			}
			else
			{
				// An unmatched type is only logged; the scheduled job is still set below, carrying
				// just the operation.
				getLog().error(jobType + " is not supported for scheduling");
			}			
			jaxbJobScheduler.setScheduledjob(jaxbJob);
		}
		
		// The schedule is fetched only when at least one of the four schedule fields is requested.
		if ( (fields == null)	|| 	fields.select("buildschedule") || 
			  fields.select("onetimeschedule") || fields.select("dailyschedule")	|| fields.select("weeklyschedule") )
		{
			IScheduleHandle scheduleH	=	jobScheduler.getSchedule();
			ISchedule schedule = (ISchedule)RepositoryUtils.fetchItem(rSvc,scheduleH);
			
			// A build schedule has no activation, expiry or trigger times, so it is handled apart
			// from the time-based kinds.
			if(schedule instanceof IBuildSchedule)	//If this is a build schedule, add that information
			{
				if ( (fields == null)	|| 	fields.select("buildschedule")	)
				{
					IBuildSchedule buildSchedule 	= (IBuildSchedule)schedule;
					Buildschedule jaxbBuildSchedule = new Buildschedule();
	
					IBuildDefinition buildDef = (IBuildDefinition)RepositoryUtils.fetchItem(rSvc,buildSchedule.getAssociatedBuildDef(), null);
					// An archived build definition is left out unless the URI asks for archived
					// items; runOnFailedBuild is still set, so the element can appear without a
					// builddefinition.
					if ( ! buildDef.isArchived() || uri.isIncludeArchived() )
					{
						String buildDefExternalId = buildDef.getExternalId();
						// A blank external id falls back to IRI prefix + "builddefinition:" +
						// numeric id.
						if ( (buildDefExternalId == null) || (buildDefExternalId.trim().length() == 0) )
						{
							//If an external id hasn't yet been created, then use internal id
							buildDefExternalId = super.getIRIPrefix()+"builddefinition:"+buildDef.getId();		
						}
						IIntegrationServiceURI bRecordUri=uri.resolveHref("builddefinition/"+buildDefExternalId); 
						Buildschedule.Builddefinition jaxbBuildDef = new Buildschedule.Builddefinition();	
						jaxbBuildDef.setHref(bRecordUri.toString());
						if(includeVegaId)
							jaxbBuildDef.setId( buildDef.getItemId().getUuidValue() ); 
						jaxbBuildSchedule.setBuilddefinition(jaxbBuildDef);
					}
	
					jaxbBuildSchedule.setRunOnFailedBuild( buildSchedule.isRunOnFailedBuild() );
					jaxbJobScheduler.setBuildschedule(jaxbBuildSchedule);
				}
			}
			else if ( (fields == null)	|| 	fields.select("onetimeschedule") || fields.select("dailyschedule")	|| fields.select("weeklyschedule") )
			{
				// All schedule times are rendered in the server JVM's default time zone, not the
				// client's.
				TimeZone	serverTimezone	=	TimeZone.getDefault();
				
				// Activation and expiry are converted once here and shared by whichever time-based
				// kind matches.
				Timestamp activation = schedule.getActivationDate();
				XMLGregorianCalendar xmlActivationDate = Util.getGregorianCalendar(activation, serverTimezone,uri.isEtlMode());
	
				Timestamp expiry = schedule.getExpiryDate();
				XMLGregorianCalendar xmlExpiryDate = Util.getGregorianCalendar(expiry, serverTimezone,uri.isEtlMode());
	
				if(schedule instanceof IOneTimeSchedule)
				{
					if ( (fields == null)	|| 	fields.select("onetimeschedule")	)
					{
						Onetimeschedule jaxbOtSchedule = new Onetimeschedule();
						jaxbOtSchedule.setActivationDate(xmlActivationDate);
						jaxbOtSchedule.setExpiryDate(xmlExpiryDate);
	
						Timestamp startTime = ((IOneTimeSchedule)schedule).getStartTime();
						XMLGregorianCalendar xmlStartTime = Util.getGregorianCalendar(startTime, serverTimezone,uri.isEtlMode());
					    jaxbOtSchedule.setTriggerTime(xmlStartTime);
					    jaxbJobScheduler.setOnetimeschedule(jaxbOtSchedule);
					}
				}
				else if(schedule instanceof IDailySchedule)
				{
					if ( (fields == null)	|| 	fields.select("dailyschedule")	)
					{
						Dailyschedule jaxbDailySchedule = new Dailyschedule();
	
						jaxbDailySchedule.setActivationDate(xmlActivationDate);
						jaxbDailySchedule.setExpiryDate(xmlExpiryDate);
	
						Timestamp startTime = ((IDailySchedule)schedule).getStartTime();
						XMLGregorianCalendar xmlStartTime = Util.getGregorianCalendar(startTime, serverTimezone,uri.isEtlMode());
					    jaxbDailySchedule.setTriggerTime(xmlStartTime);
					    jaxbJobScheduler.setDailyschedule(jaxbDailySchedule);
					}
				}
				else if(schedule instanceof IWeeklySchedule)	//Add schedule-specific information
				{
					if ( (fields == null)	|| 	fields.select("weeklyschedule")	)
					{
						Weeklyschedule jaxbWeeklySchedule = new Weeklyschedule();
	
						jaxbWeeklySchedule.setActivationDate(xmlActivationDate);
						jaxbWeeklySchedule.setExpiryDate(xmlExpiryDate);
	
						IWeeklySchedule weeklySchedule 	= (IWeeklySchedule)schedule;
	
						// Weekdays are listed in the order the schedule returns them; an empty
						// list gives no trigger time and no weekday entries.
						List<IWeekDay> weekDays 		= weeklySchedule.getSchedules();
						Iterator<IWeekDay> weekDayIter 	= weekDays.iterator();
						boolean first 					= true;
						while(weekDayIter.hasNext())
						{
							IWeekDay weekDay = weekDayIter.next();
							// Only the first weekday's start time becomes the trigger time; the
							// later ones are assumed to share it.
							if(first)
							{
								first = false;
			
								//Include the trigger time for all weeks:
								XMLGregorianCalendar xmlStartTime = Util.getGregorianCalendar(weekDay.getStartTime(), serverTimezone,uri.isEtlMode());
							    jaxbWeeklySchedule.setTriggerTime(xmlStartTime);
							}
							jaxbWeeklySchedule.getWeekday().add( weekDay.getWeekDay().getName() );				
						}
						jaxbJobScheduler.setWeeklyschedule(jaxbWeeklySchedule);
						
						// Same object as the final return, so this early exit changes nothing in
						// the output.
						return jaxbJobScheduler;		//Finished with returning JobScheduler representation
					}
				}
			}
			//Otherwise, return the JobScheduler representation that was constructed above
		}
			
		//Finished with returning JobScheduler representation
		return jaxbJobScheduler;
	}


	/**
	 * The method below checks whether a given IItem is archived.
	 * 
	 * @param aItem
	 *            the item to be checked.
	 * @return true if the given item is archived otherwise false.
	 */
	public boolean isArchived(IItem aItem)
	{
		// The caller must pass an IJobScheduler; any other item type fails the cast.
		return ((IJobScheduler)aItem).isArchived();		
	}	
	
	/**
	 * Method that checks whether a given IItem is permanently deleted. JobScheduler
	 * items are not deleted so always return false.
	 * 
	 * @param aItem
	 *            the item to be checked.
	 * @return always false.
	 */
	public boolean isPurged(IItem aItem)
	{
		// Always false, whatever item is passed.
		return false;		//JobScheduler items are not deleted	
	}	
	
	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri)
			throws TeamRepositoryException 
	{
		IJobSchedulerService jobSvc = (IJobSchedulerService)getService(IJobSchedulerService.class);

		IJobScheduler jobScheduler = null;
		
		try
		{
			IProjectArea area = iuri.getProjectArea();
	
			if(iuri.hasInternalId())		//Lookup by internal id
			{
				// A non-numeric internal id throws NumberFormatException, which the catch below
				// does not handle.
				int id = Integer.parseInt(iuri.getInternalId());
				// Exactly one of the numeric id and the external id is passed; the other is null.
				jobScheduler = jobSvc.findJobSchedulerByIdOrExternalId(area,iuri.isIncludeArchived(),id,null);
			}
			else
			{
				jobScheduler = jobSvc.findJobSchedulerByIdOrExternalId(area,iuri.isIncludeArchived(),null,iuri.getId());
			}
		}
		catch(IntegrationServiceURIException e)
		{
			// Callers get null both for an unresolvable URI and for an item that is not found.
			log.warn("invalid id"+e);			//If the URI cannot be resolved, then return null
		}
		return (jobScheduler);
	}


	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri,
			Map<String, String> requestHeaders, int maxPageSize,
			boolean includeArchived, boolean includeSnapshot, IFields fields)
			throws TeamRepositoryException
	{
		IQueryService qSvc = (IQueryService)getService(IQueryService.class);
		
		BaseJobSchedulerQueryModel.JobSchedulerQueryModel queryModel = BaseJobSchedulerQueryModel.JobSchedulerQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters  = new ArrayList<>();			//Query parameters, if required
		 
		/* This filter roughly corresponds to the following where clause:
		 *   ProjectAreaUUID IN (uri.getProjectArea) AND Archived = true or false
		 *   AND lastUpdated > parse(requestHeaders.get("modifiedSince"))
		 */
		IPredicate	predicate		=	this.resolveProjectAreasFilter(iuri, query, parameters,queryModel.projectArea());
		
		// With no project area to filter on, no query is run at all.
		if(predicate == null)		//No project area filter could be resolved, so return empty result
		{
			return(IItemQueryPage.EMPTY_RESULT);
		}
		// Archived job schedulers are dropped unless the caller asks for them.
		if(!includeArchived)		//If archived not requested, then exclude archived JobSchedulerS from results
		{
			predicate 	= predicate._and(queryModel.archived()._isFalse());
		}
		
		// Process the last modified request header:	
		String dateString = requestHeaders.get("modifiedSince");
		if(dateString != null)
		{
			try
			{
				Timestamp modifiedDate			= new Timestamp(Util.parseDate(dateString).getTime());
				// Date-time args bind by position, so the parameter must be added in the same
				// order its placeholder enters the predicate; resolveFieldsFilter appends its own
				// parameters after this one.
				predicate 	= predicate._and(queryModel.modified()._gt(query.newDateTimeArg()) );
				parameters.add(modifiedDate);
			}
			catch (IllegalArgumentException e)
			{
				//The Date header is an invalid format
				logger.warning( JobSchedulerGetHandler.class, "runPagedQuery", e, 
						Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(), new Object[]{dateString});
				// Rethrown after logging so a bad modifiedSince value reaches the caller instead
				// of being silently ignored.
				throw e;
			}	
		}	
		

		//Apply filters from the requested fields:
		predicate	=	resolveFieldsFilter(iuri,fields,query,predicate,parameters);
		// Must come after every predicate and its parameter have been added, since the filter is
		// fixed here.
		query.filter(predicate);		

		//Sort the query results
		this.sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		// Keeps each job scheduler once even if the project area or sort joins would repeat it.
		query.distinct();
		
		//Execute query and return query results page to caller:
		IItemQueryPage page = qSvc.queryItems(query,
				parameters.toArray(new Object[parameters.size()]), maxPageSize);
		return(page);
	}


	@Override
	/**
	 * Identifies the type of the IItem for which this handler is implemented.
	 * @return a IItemType object representing the IItem type for which this
	 * handler is implemented.
	 */
	public IItemType getItemType() 
	{
		return IJobScheduler.ITEM_TYPE;
	}


	/* (non-Javadoc)
	 * @see com.ibm.rqm.integration.handler.AbstractGetHandler#getCreatorSelectionElements(com.ibm.team.repository.common.query.ast.IQueryModel)
	 */
	@Override
	protected ISelectionElement[] getCreatorSelectionElements( IQueryModel model )
	{
		// Only a job scheduler model has an originator to select from; any other model yields
		// null.
		if( model instanceof BaseJobSchedulerQueryModel.JobSchedulerQueryModel )
		{
			BaseContributorQueryModel.ContributorQueryModel contributorModel = 
					((BaseJobSchedulerQueryModel.JobSchedulerQueryModel)model).originator();
			return super.getCreatorSelectionElements(contributorModel);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rqm.integration.handler.AbstractGetHandler#getOwnerSelectionElements(com.ibm.team.repository.common.query.ast.IQueryModel)
	 */
	@Override
	protected ISelectionElement[] getOwnerSelectionElements( IQueryModel model )
	{
		// Job Scheduler has no owner field 
		return super.getOwnerSelectionElements(model);
	}
	
}
