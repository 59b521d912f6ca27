/*
 * Serves execution variable values to the integration GET service. getItem looks up one value by
 * internal or external id. runPagedQuery builds a repository query limited by project area,
 * archived state, a modifiedSince header and field filters. marshal turns each handle into the
 * Executionvariablevalue XML binding. It first reuses ItemInfo entries cached on the URI, which
 * handlePrefetch fills when abbreviate is false, and otherwise fetches the value and its parent
 * variable from the repository. The predicate binding map is built lazily on first use and shared
 * by all instances.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.IExecutionVariable;
import com.ibm.rqm.common.IExecutionVariableHandle;
import com.ibm.rqm.common.IExecutionVariableValue;
import com.ibm.rqm.common.service.rest.IExecutionVariableValueRestService;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.deployment.model.query.BaseExecutionVariableQueryModel;
import com.ibm.rqm.deployment.model.query.BaseExecutionVariableValueQueryModel;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.planning.service.integration.jaxb.ExecutionVariableJaxbUtils;
import com.ibm.rqm.xml.bind.Executionvariablevalue;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionVariableValueGetHandler extends AbstractGetHandler<Executionvariablevalue> {

    /**
     * Shared by all instances and null until the first call of getPredicateBindingMap. It is
     * volatile so that other threads see the assignment.
     */
    private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

		
	@Override
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		// Double-checked locking on the class lets only one thread create the map. The map binds
		// the query field names "updated" and "title" to the modified date and name attributes of
		// the value query model.
		if (predicateBindingMap == null) {
			synchronized(ExecutionVariableValueGetHandler.class) {
				if (predicateBindingMap == null) {
					BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel evValueQueryModel = BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("updated", new DateTimePredicateBinding(evValueQueryModel.modified()));
					predicateBindingMap.put("title", new StringPredicateBinding(evValueQueryModel.name()));
				}
			}
		}
		return predicateBindingMap;
	}

	
	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		IExecutionVariableValueRestService.ParamsGetVariableValue params = new IExecutionVariableValueRestService.ParamsGetVariableValue();
		// The project area UUID string scopes the lookup. Only one id is set: an internal id in
		// the URI takes precedence over the external id.
		params.processArea = iuri.getProjectAreaHandle().getItemId().getUuidValue();
		if (iuri.hasInternalId())
			params.itemId = iuri.getInternalId();
		else
			params.externalId = iuri.getId();

		IExecutionVariableValue evValue = getService(IExecutionVariableValueRestService.class).getExecutionVariableValue(params);
		// An archived value is treated like a missing one, and null is returned in both cases.
		if (evValue == null || evValue.isArchived())
			return null;

		return evValue;
	}

	@Override
	protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate) throws TeamRepositoryException {
		// With abbreviate true nothing is prefetched, so marshal has to fetch items one by one.
		// Otherwise two caches keyed by item type are filled, one for the parent variables and one
		// for the values, both reached from the value query model root.
		if (!abbreviate) {
			Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID,ItemInfo>>();
			cacheMap.put(
					IExecutionVariable.ITEM_TYPE, 
					prefetch(handles, BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel.ROOT, "ExecutionVariable"));
			cacheMap.put(
					IExecutionVariableValue.ITEM_TYPE, 
					prefetch(handles, BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel.ROOT, "ExecutionVariableValue"));
			return cacheMap;
		}
		return Collections.emptyMap();
	}

	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		return (ExecutionVariableJaxbUtils.resolveExecutionVariableValue((IExecutionVariableValue) item, uri, getIRIPrefix()).toString(true));
	}

	@Override
	protected Executionvariablevalue marshal(IItemHandle itemHandle, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) 
			throws TeamRepositoryException {
		if (itemHandle == null)
			return null;

		IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
		// The cached info comes from handlePrefetch. When it is absent, the value is taken from
		// the handle's full state if the handle carries one, or else fetched completely.
		ExecutionVariableValueInfo evValueInfo = (ExecutionVariableValueInfo) uri.getCachedItem(itemHandle);
		ExecutionVariableInfo evInfo = null;

		if (evValueInfo == null) {
			IExecutionVariableValue evv = null;
			if (itemHandle.hasFullState())
				evv = (IExecutionVariableValue) itemHandle.getFullState();
			else
				evv = (IExecutionVariableValue) RepositoryUtils.fetchItem(rSvc, itemHandle, IRepositoryItemService.COMPLETE);

			IExecutionVariableHandle evh = evv.getExecutionVariable();
			// The parent variable is looked up in the cache before it is fetched. Setting evInfo
			// here lets the block below be skipped.
			evInfo = (ExecutionVariableInfo) uri.getCachedItem(evh);
			if (evInfo == null) {
				IExecutionVariable ev = (IExecutionVariable) RepositoryUtils.fetchItem(rSvc, evh, IRepositoryItemService.COMPLETE);
				evInfo = new ExecutionVariableInfo(this, ev.getName(), ev.getItemId(), ev.getExternalId(), ev.isArchived());
			}

			evValueInfo = new ExecutionVariableValueInfo(
					this, evv.getName(), evv.getItemId(), evv.getExternalId(), 
					evInfo.itemId, evInfo.externalId, evv.isArchived(), evv.modified());

		}
		// Reached only when the value info came from the cache. A variable handle is rebuilt from
		// the cached variableItemId with no state id, then looked up in the cache or fetched from
		// the repository.
		if (evInfo == null) {
			IExecutionVariableHandle evh = (IExecutionVariableHandle) 
					IExecutionVariable.ITEM_TYPE.createItemHandle(evValueInfo.variableItemId, null);

			evInfo = (ExecutionVariableInfo) uri.getCachedItem(evh);
			if (evInfo == null) {
				IExecutionVariable ev = (IExecutionVariable) RepositoryUtils.fetchItem(rSvc, evh, IRepositoryItemService.COMPLETE);
				evInfo = new ExecutionVariableInfo(this, ev.getName(), ev.getItemId(), ev.getExternalId(), ev.isArchived());
			}
		}
		Executionvariablevalue jaxbExVarValue = new Executionvariablevalue();
		
		// Each property is filled only when no field selection was given or the selection names
		// it. The identifier and the executionvariable href are both built by
		// ExecutionVariableJaxbUtils with the IRI prefix.
		if (fields == null || fields.select("identifier")) {
			IIntegrationServiceURI identifierUri = ExecutionVariableJaxbUtils.resolveExecutionVariableValue(evValueInfo, uri, getIRIPrefix());
			jaxbExVarValue.setIdentifier(identifierUri.toString(true));
		}
		if (fields == null || fields.select("title")) {
			jaxbExVarValue.setTitle(evValueInfo.name);
		}
		if (fields == null || fields.select("updated")) {
			// The modified date becomes an XML calendar; the URI's ETL mode flag is passed to the
			// conversion.
			jaxbExVarValue.setUpdated(com.ibm.rqm.integration.service.Util.getGregorianCalendar(evValueInfo.modified, uri.isEtlMode()));
		}
		if (fields == null || fields.select("executionvariable")) {
			IIntegrationServiceURI variableUri = ExecutionVariableJaxbUtils.resolveExecutionVariable(evInfo, uri, getIRIPrefix());
			Executionvariablevalue.Executionvariable exVarRef = new Executionvariablevalue.Executionvariable();
			exVarRef.setHref(variableUri.toString(true));
			jaxbExVarValue.setExecutionvariable(exVarRef);
		}

		return jaxbExVarValue;
	}
	
	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize, 
			boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
		
		BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel queryModel = BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		
		List<Object> parameters = new ArrayList<Object>();
		
		// A null predicate from the project-area filter means nothing can match, so an empty page
		// is returned without running a query.
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
		if(predicate == null) {
			return IItemQueryPage.EMPTY_RESULT;
		}
		
		// Archived values are left out unless the caller asks for them.
		if(!includeArchived) {
			predicate = predicate._and(queryModel.archived()._isFalse());;
		}
		
		// If the modifiedSince header is present, only values modified strictly after the parsed
		// date are kept. The date goes into the predicate directly rather than as a parameter. A
		// parse failure is logged and rethrown to the caller.
		String date_str = requestHeaders.get("modifiedSince");
		if (date_str != null) {
			try {
				Date date = com.ibm.rqm.integration.service.Util.parseDate(date_str);
				predicate = predicate._and(queryModel.modified()._gt(date));
			} catch (IllegalArgumentException e) {
				log.warn("Cannot parse modifiedSince request parameter: " + date_str, e); //$NON-NLS-1$
				throw e;
			}
		}
		
        // Field filters may extend both the predicate and the parameters list. The list order must
        // match the order in which argument placeholders are added to the query.
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

		query.filter(predicate);
		
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		query.distinct();
		
		IQueryService qSvc = getService(IQueryService.class);
		// maxPageSize bounds the returned page. The parameters are passed in the order they were
		// added.
		IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);

		return queryPage;
	}

	@Override
	public boolean isArchived(IItem item) {
		return ((IExecutionVariableValue) item).isArchived();
	}

	@Override
	public IItemType getItemType() {
		return IExecutionVariableValue.ITEM_TYPE;
	}

	@Override
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
		// The same sub-action is returned for every handle.
		return "&subAction=viewSystemProperties";
	}

	@Override
	protected ISelectionElement[] getExecutionVariableSelectionElements(IQueryModel model) {

		// For a value query model, the variable selection elements are taken from its
		// executionVariable path; any other model yields null.
		if (model instanceof BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel) {
			BaseExecutionVariableQueryModel.ExecutionVariableQueryModel variableModel = ((BaseExecutionVariableValueQueryModel.ExecutionVariableValueQueryModel)model).executionVariable();
			return super.getExecutionVariableSelectionElements(variableModel );
		} else {
			return null;
		}
	}

	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		return super.getCreatorSelectionElements(model);
	}

	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		return super.getOwnerSelectionElements(model);
	}
}
