/*
 * Serves execution sequence results through the integration REST layer by looking them up by UUID
 * or internal ID, turning them into the Executionsequenceresult XML binding, and running paged
 * queries over them. getItem resolves a request URI to a stored result. marshal writes the
 * selected properties one by one, fetching the linked build record and execution sequence from the
 * repository item service and emitting them as hrefs. runPagedQuery builds an item query scoped by
 * the parent sequence's project area, then filters and sorts it. The filter binding map from
 * getPredicateBindingMap is shared by all instances and built lazily on first use.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.sequencer.common.IExecutionSequence;
import com.ibm.rational.test.lm.sequencer.common.IExecutionSequenceResult;
import com.ibm.rational.test.lm.sequencer.common.IExecutionSequenceResultHandle;
import com.ibm.rational.test.lm.sequencer.common.IStepResult;
import com.ibm.rational.test.lm.sequencer.common.model.query.BaseExecutionSequenceResultQueryModel;
import com.ibm.rational.test.lm.sequencer.service.IExecutionSequenceService;
import com.ibm.rqm.buildintegration.common.IBuildRecord;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.common.service.util.RestUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.xml.bind.Executionsequenceresult;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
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
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public class ExecutionSequenceResultGetHandler extends
		AbstractGetHandler<Executionsequenceresult>
{
	private final static String EXECUTION_SEQUENCE_RESULT = "executionsequenceresult";
	/**
	 * Filter field names mapped to query bindings, shared across instances and created on first
	 * use by getPredicateBindingMap.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	public ExecutionSequenceResultGetHandler()
	{
		super();
	}
	
	@Override
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap()
	{
		if (predicateBindingMap == null)
		{
			synchronized (ExecutionSequenceResultGetHandler.class) {
				// Checked again under the class lock so that two threads passing the first check
				// together create the map only once.
				if (predicateBindingMap == null)
				{
					BaseExecutionSequenceResultQueryModel.ExecutionSequenceResultQueryModel executionSequenceResultQueryModel = BaseExecutionSequenceResultQueryModel.ExecutionSequenceResultQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					// Only 'updated' can be filtered on, and it binds to the result's modified
					// date.
					predicateBindingMap.put("updated", new DateTimePredicateBinding(executionSequenceResultQueryModel.modified()));
				}
			}
		}
		return predicateBindingMap;
	}

	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item)
			throws TeamRepositoryException
	{
		// The identifier is the request's resource type resolved with the external ID, which is
		// the internal ID when set and otherwise the item UUID.
		return uri.resolve(uri.getResourceType(), getExternalId(item, true)).toString(true);
	}

	@Override
	protected Executionsequenceresult marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
			throws TeamRepositoryException
	{
		Executionsequenceresult jaxbResult = new Executionsequenceresult();
		
		// IDs of linked build records and sequences are added only when the request metadata is
		// exactly "UUID".
		boolean includeVegaId = "UUID".equals(uri.getMetadata());
		
		IExecutionSequenceResult jazzResult = (IExecutionSequenceResult) item.getFullState();
		// Handles that carry no loaded state are fetched in full before any property is read.
		if(jazzResult == null){
			jazzResult = (IExecutionSequenceResult) RepositoryUtils.fetchItem(
					this.<IRepositoryItemService>getService(IRepositoryItemService.class), item, null);
		}
		
		// A null fields selection means every property; otherwise each property is written only
		// when selected.
		if (fields == null || fields.select("identifier"))
		{
			jaxbResult.setIdentifier(resolveIdentifierProperty(uri, jazzResult));
		}
		
		// Abbreviated output carries only the identifier.
		if (!abbreviate)
		{

			if (fields == null || fields.select("updated")) {
				Date modified = jazzResult.modified();
				// A null modified date leaves updated unset.
				if (modified != null) 
				{
					XMLGregorianCalendar calendar = Util.getGregorianCalendar(modified, uri.isEtlMode());

					jaxbResult.setUpdated(calendar);
				}
			}
			
			if (fields == null || fields.select("startTime"))
			{
				jaxbResult.setStartTime(Util.getGregorianCalendar(jazzResult.getStartTime(), uri.isEtlMode()));
			}
			if (fields == null || fields.select("endTime"))
			{
				jaxbResult.setEndTime(Util.getGregorianCalendar(jazzResult.getEndTime(), uri.isEtlMode()));
			}
			if (fields == null || fields.select("overallResult"))
			{
				jaxbResult.setOverallResult(jazzResult.getResult());
			}
			if (fields == null || fields.select("associatedBuildRecord"))
			{
				jaxbResult.setAssociatedBuildRecord(extractBuildRecord(jazzResult, uri, includeVegaId));
			}
			if (fields == null || fields.select("executionSequence"))
			{
				jaxbResult.setExecutionSequence(extractExecutionSequence(jazzResult, uri, includeVegaId));
				
			}
			// The step loop runs when either stepResult or isRunning is selected, because
			// isRunning is derived from the steps. For example, with only isRunning selected, each
			// step is still checked, but the continue skips building StepResult elements, so the
			// output has isRunning and no step list.
			if (fields == null || fields.select("stepResult") || fields.select("isRunning"))
			{
				boolean isRunning = false;
				if(jazzResult.getStepResults() != null){
					for(IStepResult stepResult : jazzResult.getStepResults())
					{
						// isRunning becomes true if any step's result string equals the
						// NOT_STARTED state name.
						if(stepResult.getResult().equals(IExecutionSequenceService.State.NOT_STARTED.toString())){
							isRunning = true;
						}
						if(fields!=null && !fields.select("stepResult")) {
							continue;
						}
						Executionsequenceresult.StepResult jaxbStepResult = new Executionsequenceresult.StepResult();
						jaxbStepResult.setResult(stepResult.getResult());
						jaxbStepResult.setType(stepResult.getStepType());
						jaxbStepResult.setMessage(stepResult.getResultMessage());
						jaxbResult.getStepResult().add(jaxbStepResult);
					}
				}
				// When the step list is null the loop is skipped and isRunning stays false.
				if(fields==null || fields.select("isRunning"))
				{
					jaxbResult.setIsRunning(isRunning);
				}
			}
		}
		
		return jaxbResult;
	}
	
	/**
	 * Returns the internal ID if RestUtils reports it as set, and otherwise the item's UUID
	 * string; the item is fetched first when the handle carries no full state.
	 */
	@Override
	public String getExternalId(IItemHandle itemHandle, boolean getIfArchived)
			throws TeamRepositoryException
	{
		IExecutionSequenceResult jazzResult = (IExecutionSequenceResult) itemHandle.getFullState();
		if(jazzResult == null){
			jazzResult = (IExecutionSequenceResult) RepositoryUtils.fetchItem(this.<IRepositoryItemService>getService(IRepositoryItemService.class), itemHandle, null);
		}
		String externalId = jazzResult.getInternalId();
		if(!RestUtils.isParameterSet(externalId)){
			externalId=jazzResult.getItemId().getUuidValue();
		}
		return externalId;
	}

	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException	
	{
		IItemHandle handle = null;		
		// Any exception, whether the ID is not a UUID or the fetch fails, falls back to a lookup
		// by internal ID within the URI's project area.
		try {
			//Try fetching by UUID first
			UUID uuid = UUID.valueOf(iuri.getId());
			IExecutionSequenceResultHandle itemHandle = (IExecutionSequenceResultHandle) IExecutionSequenceResult.ITEM_TYPE
				.createItemHandle(uuid, null);
			handle = (IExecutionSequenceResult) RepositoryUtils.fetchItem(this.<IRepositoryItemService>getService(IRepositoryItemService.class), itemHandle, null);
		}
		catch (Exception e) {
			//That didn't work, therefore fetch using internal ID
			IExecutionSequenceService esSvc = getService(IExecutionSequenceService.class);
			IProjectArea projectArea = iuri.getProjectArea();
			IExecutionSequenceResult result = esSvc.getExecutionSequenceResultByInternalId(projectArea, iuri.getId());
			handle = result;
		}
		return handle;
	}

	/**
	 * Execution sequence results are always reported as not archived, whatever the item.
	 */
	@Override
	public boolean isArchived(IItem item)
	{
		return false;
	}

	/**
	 * Likewise they are always reported as not purged.
	 */
	@Override
	public boolean isPurged(IItem item) {
		return false;
	}
	
	private final Executionsequenceresult.AssociatedBuildRecord extractBuildRecord(
			IExecutionSequenceResult jazzResult, IIntegrationServiceURI uri, boolean includeVegaId)
			throws TeamRepositoryException
	{
		// When no build record is linked the method returns null, so the binding property is set
		// to null.
		if (jazzResult.getAssociatedBuildRecord() != null)
		{
			Executionsequenceresult.AssociatedBuildRecord jaxbBRecord = new Executionsequenceresult.AssociatedBuildRecord();
			IBuildRecord bRecord = (IBuildRecord) RepositoryUtils.fetchItem(
					this.<IRepositoryItemService>getService(IRepositoryItemService.class), jazzResult.getAssociatedBuildRecord(), null);
			// The href is "buildrecord/" plus the record's external ID, resolved against the
			// request URI.
			jaxbBRecord.setHref(uri
							.resolveHref("buildrecord/" + bRecord.getExternalId())
							.toString());
			if (includeVegaId)
			{
				jaxbBRecord.setId(bRecord.getItemId().getUuidValue());
			}
			return jaxbBRecord;
		}
		else
		{
			return null;
		}
	}
	
	private final Executionsequenceresult.ExecutionSequence extractExecutionSequence(
			IExecutionSequenceResult jazzResult, IIntegrationServiceURI uri, boolean includeVegaId)
			throws TeamRepositoryException
	{
		if (jazzResult.getExecutionSequence() != null)
		{
			Executionsequenceresult.ExecutionSequence jaxbSequence = new Executionsequenceresult.ExecutionSequence();
			
			IExecutionSequence jazzSequence = (IExecutionSequence) RepositoryUtils.fetchItem(
					this.<IRepositoryItemService>getService(IRepositoryItemService.class), jazzResult.getExecutionSequence(), null);
			
			if (includeVegaId)
			{
				jaxbSequence.setId(jazzSequence.getItemId().getUuidValue());
			}
			
			// A non-empty internal ID gives an href of executionsequence/<internalId>; otherwise
			// the href is built from getIRIPrefix(), then "executionsequence:", then the
			// sequence's id.
			if(jazzSequence.getInternalId()!=null && !jazzSequence.getInternalId().equals(""))
			{
				jaxbSequence
					.setHref(uri.resolve("executionsequence", jazzSequence.getInternalId())
							.toString());
			}
			else
			{
				jaxbSequence
				.setHref(uri.resolve("executionsequence", getIRIPrefix() + "executionsequence:" + jazzSequence.getId())
						.toString());
			}
			
			
			return jaxbSequence;
		}
		else
		{
			return null;
		}
	}

	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri,
			Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException
	{
		IQueryService qSvc = getService(IQueryService.class);
		
		BaseExecutionSequenceResultQueryModel.ExecutionSequenceResultQueryModel queryModel = BaseExecutionSequenceResultQueryModel.ExecutionSequenceResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters = new ArrayList<Object>();

		// Restricts results to those whose execution sequence belongs to the requested project
		// areas; a null predicate means no area applies, so an empty page is returned without
		// querying.
		IPredicate predicate = resolveProjectAreasFilter(iuri, query,
				parameters, queryModel.executionSequence().projectArea());
		if (predicate == null)
		{
			return IItemQueryPage.EMPTY_RESULT;
		}
		
		// Archived results are excluded unless the caller asks for them.
		if (!includeArchived)
		{
			predicate = predicate._and(queryModel.archived()._eq(false));
		}
		
		// The optional modifiedSince header keeps only results modified after that date.
		String dateString = requestHeaders.get("modifiedSince");
		if (dateString != null)
		{
			try
			{
				Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
				// The timestamp is added to the parameters in the same step that creates its date
				// argument, which keeps the parameter list in the same order as the arguments
				// created on the query.
				predicate = predicate._and(queryModel.modified()
						._gt(query.newDateTimeArg()));
				parameters.add(modifiedDate);
			}
			catch (IllegalArgumentException e)
			{
				// An unparseable date is logged along with the raw string and then rethrown to the
				// caller.
				logger.warning(ExecutionSequenceResultGetHandler.class,
					"runPagedQuery", Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(), new Object[] { dateString, e });
				throw e;
			}
		}
		
		// Field filters are applied after the fixed clauses and may append further parameters.
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
		query.filter(predicate);
		
		sortQueryResults(iuri, query, queryModel, queryModel.executionSequence().projectArea());
		query.distinct();
		
		IItemQueryPage page = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
		
		return page;
	}		
	
	@Override
	protected IIntegrationServiceURI resolveResourceUri(IIntegrationServiceURI iuri, IItem item)
			throws TeamRepositoryException
	{
		// The resource URI is resolved through the result's executionSequence and then that
		// sequence's projectArea.
		return super.resolveResourceUri(iuri, item, new String[] { "executionSequence", "projectArea" });
	}
	
	@Override
	public IItemType getItemType()
	{
		return IExecutionSequenceResult.ITEM_TYPE;
	}
	
	@Override
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException
	{			
		// For example, an item with UUID U yields "&subAction=viewResult&resultItemId=U".
		String subActionPart = "&subAction=viewResult&resultItemId=";
		subActionPart = subActionPart + itemHandle.getItemId().getUuidValue();
		
		return subActionPart;
			
	}
	
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model)
	{
		return super.getCreatorSelectionElements(model);
	}

	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model)
	{
		return super.getOwnerSelectionElements(model);
	}

}
