/*
 * Serves execution variables through the integration REST layer. getItem looks one up through the
 * execution variable REST service, marshal converts it to the Executionvariable XML binding, and
 * runPagedQuery returns paged, filtered item queries. For non-abbreviated requests, handlePrefetch
 * caches item info for a batch of handles, keyed by item type. A variable's default value is
 * emitted as an href built from a separately fetched value item. The filter binding map is shared
 * by all instances and built lazily on first use.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.IExecutionVariable;
import com.ibm.rqm.common.IExecutionVariableValue;
import com.ibm.rqm.common.service.rest.IExecutionVariableRestService;
import com.ibm.rqm.common.service.rest.IExecutionVariableValueRestService;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.deployment.model.query.BaseExecutionVariableQueryModel;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.planning.service.integration.jaxb.ExecutionVariableJaxbUtils;
import com.ibm.rqm.xml.bind.Executionvariable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionVariableGetHandler extends AbstractGetHandler<Executionvariable>
{
	/**
	 * Maps the filter names 'updated' and 'title' to the variable's modified date and name.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;
	
	@Override
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap()
	{
		if (predicateBindingMap == null)
		{
			synchronized (ExecutionVariableGetHandler.class) {
				// Rechecked under the class lock so that concurrent first calls build the map only
				// once.
				if (predicateBindingMap == null)
				{
					BaseExecutionVariableQueryModel.ExecutionVariableQueryModel exVariableQueryModel = BaseExecutionVariableQueryModel.ExecutionVariableQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("updated", new DateTimePredicateBinding(exVariableQueryModel.modified()));
					predicateBindingMap.put("title", new StringPredicateBinding(exVariableQueryModel.name()));
				}
			}
		}
		return predicateBindingMap;
	}

	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException
	{		
		IExecutionVariableRestService.ParamsGetExecutionVariable params = new IExecutionVariableRestService.ParamsGetExecutionVariable();
		// The lookup is scoped by the project area's UUID string.
		params.processArea = iuri.getProjectAreaHandle().getItemId().getUuidValue();
		
		// A URI that has an internal ID is looked up by it; otherwise its id is passed as the
		// external ID.
		if (iuri.hasInternalId())
		{
			params.itemId = iuri.getInternalId();
		}
		else
		{
			params.externalId = iuri.getId();
		}
		
		IExecutionVariableRestService exVarService = getService(IExecutionVariableRestService.class);
		IExecutionVariable exVariable = exVarService.getExecutionVariable(params);
		
		// Missing and archived variables are both reported as not found by returning null.
		if (exVariable == null || exVariable.isArchived())
		{
			return null;
		}

		return exVariable;
	}

	/**
	 * For full output, item info for all handles is cached under the execution variable item type
	 * in a single prefetch. Abbreviated output needs no cache and gets an empty map that cannot be
	 * modified.
	 */
	protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate) throws TeamRepositoryException
	{
		if (!abbreviate)
		{
			Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();
			
			cacheMap.put(IExecutionVariable.ITEM_TYPE, prefetch(handles, BaseExecutionVariableQueryModel.ExecutionVariableQueryModel.ROOT, "ExecutionVariable"));
			
			return cacheMap;
		}
		else
		{
			return Collections.emptyMap();
		}
	}

	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item)
			throws TeamRepositoryException
	{
		// The identifier URI is built by ExecutionVariableJaxbUtils from the variable, the request
		// URI and the IRI prefix.
		return ExecutionVariableJaxbUtils.resolveExecutionVariable((IExecutionVariable) item, uri, getIRIPrefix()).toString(true);
	}

	@Override
	protected Executionvariable marshal(IItemHandle itemHandle, IIntegrationServiceURI uri,
			boolean abbreviate, IFields fields) throws TeamRepositoryException
	{
		// A null handle yields null rather than an empty binding.
		if (itemHandle == null) {
			return null;
		}
		
		IExecutionVariable executionVariable = null;
		// Handles without full state are fetched with the COMPLETE profile before any property is
		// read.
		if (itemHandle.hasFullState()) {
			executionVariable = (IExecutionVariable) itemHandle.getFullState();
		}
		else
		{
			executionVariable = (IExecutionVariable) RepositoryUtils.fetchItem(getService(IRepositoryItemService.class),
					itemHandle,	IRepositoryItemService.COMPLETE);
		}
		
		Executionvariable jaxbExecutionVariable = new Executionvariable();
						
		// A null fields selection means every property is written.
		if (fields == null || fields.select("identifier"))
		{			
			jaxbExecutionVariable.setIdentifier(resolveIdentifierProperty(uri, executionVariable));
		}	

		if (fields == null || fields.select("title"))
		{
			jaxbExecutionVariable.setTitle(executionVariable.getName());
		}
		
		if (fields == null || fields.select("updated"))
		{
			jaxbExecutionVariable.setUpdated(Util.getGregorianCalendar(executionVariable.modified(), uri.isEtlMode()));
		}
		
		if (fields == null || fields.select("defaultValue"))
		{

			IExecutionVariableValueRestService exVarValueService = getService(IExecutionVariableValueRestService.class);
			// With no default value the defaultValue element is left unset.
			if (executionVariable.getDefaultValue() != null)
			{				
				ExecutionVariableValueInfo executionVariableValueInfo = null;
				
				IExecutionVariableValue executionVariableValue;
				executionVariableValue = (IExecutionVariableValue) RepositoryUtils.fetchItem(getService(IRepositoryItemService.class),
								executionVariable.getDefaultValue(), IRepositoryItemService.COMPLETE);
				
				// The value info holds the value's name, IDs, archive flag and modified date, plus
				// the owning variable's IDs. externalId and itemId are then assigned directly on
				// the info object before it is used to resolve the href.
				executionVariableValueInfo = new ExecutionVariableValueInfo(this,
						executionVariableValue.getName(),
						executionVariableValue.getItemId(), executionVariableValue.getExternalId(),			
						executionVariable.getItemId(), executionVariable.getExternalId(),
						executionVariableValue.isArchived(), executionVariableValue.modified());
				
				executionVariableValueInfo.externalId = executionVariableValue.getExternalId();
				executionVariableValueInfo.itemId = executionVariableValue.getItemId();
				
				// The default value's href is resolved from that info against the request URI.
				IIntegrationServiceURI identifierUri = ExecutionVariableJaxbUtils.resolveExecutionVariableValue(executionVariableValueInfo, uri, getIRIPrefix());
				
				Executionvariable.DefaultValue defaultExecutionVariableValueref = new Executionvariable.DefaultValue();
				defaultExecutionVariableValueref.setHref(identifierUri.toString());
				jaxbExecutionVariable.setDefaultValue(defaultExecutionVariableValueref);
			}
		}
		
		return jaxbExecutionVariable;
	}

	/**
	 * Execute a query to return execution variables
	 */
	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri,
			Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException
	{	
		BaseExecutionVariableQueryModel.ExecutionVariableQueryModel queryModel = BaseExecutionVariableQueryModel.ExecutionVariableQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters = new ArrayList<Object>();

		// Limits variables to the requested project areas; a null predicate returns an empty page
		// without running a query.
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters,
				queryModel.projectArea());
		
		if (predicate == null)
		{
			return IItemQueryPage.EMPTY_RESULT;
		}
		
		if (!includeArchived)
		{
			// Archived variables are excluded unless the caller asks for them.
			predicate = predicate._and(queryModel.archived()._isFalse());
		}
		

		//MODIFIED SINCE
		String date_str = requestHeaders.get("modifiedSince");
		// The modifiedSince header keeps only variables modified after that date; a parse failure
		// is logged with the raw value and rethrown.
		if (date_str != null)
		{
			try
			{
				Timestamp modifiedDate = new Timestamp(Util.parseDate(date_str).getTime());
				predicate = predicate._and(queryModel.modified()
						._gt(query.newDateTimeArg()));
				// The bound value is a new Timestamp with the same millisecond time, appended
				// alongside the date argument just created.
				parameters.add(new Timestamp(modifiedDate.getTime()));
			}
			catch (IllegalArgumentException e)
			{
				log.warn("Cannot parse modifiedSince request parameter: " + date_str, e);
				throw e;
			}
		}
		
		
		// Field filters are applied after the fixed clauses and may add parameters of their own.
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);			
		query.filter(predicate);			
		// Sorting is resolved against the variable's project area.
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());

		//Distinct
		query.distinct();
		
		IQueryService qSvc = getService(IQueryService.class);
		IItemQueryPage queryPage = qSvc.queryItems(query,
				parameters.toArray(new Object[parameters.size()]), maxPageSize);
		
		return queryPage;
	}
	
	@Override
	public boolean isArchived(IItem item)
	{
		// Casts the item to IExecutionVariable and returns its own archived flag.
		return ((IExecutionVariable) item).isArchived();
	}
	
	@Override
	protected IPredicate getExecutionVariablePredicate(List<IItemHandle> handles,
			IDataQuery dQry, IQueryModel model, List<Object> queryParams)
	{	
		// Only an execution variable query model is passed to the base predicate builder; any
		// other model gets null.
		if(model instanceof BaseExecutionVariableQueryModel.ExecutionVariableQueryModel)
		{
			BaseExecutionVariableQueryModel.ExecutionVariableQueryModel evModel = (BaseExecutionVariableQueryModel.ExecutionVariableQueryModel)model;
			return super.getExecutionVariablePredicate(handles, dQry, evModel, queryParams);
		}
		return null;
	}
		
	@Override
	public IItemType getItemType()
	{
		return IExecutionVariable.ITEM_TYPE;
	}
	
	@Override
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException
	{
		// The same sub-action string is returned for every handle.
		return "&subAction=viewSystemProperties";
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
