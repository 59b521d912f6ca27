/*
 * Serves category types to integration GET requests, either one at a time or as paged queries, and
 * turns each into the JAXB CategoryType form. getItem looks up a single type by project area and
 * internal or external id, and runPagedQuery builds a filtered, sorted, distinct item query over
 * the requested project areas. marshal fills only the selected properties, and resolves the
 * default category, value sets and parent type into links. Related categories are gathered into
 * one prefetch query and fetched one by one only when the prefetch result lacks them. The model
 * hooks supply the selection elements and predicates that the inherited prefetch and sorting code
 * uses.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICategoryValueSet;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCategoryTypeQueryModel;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.service.integration.jaxb.CategoryJaxbUtils;
import com.ibm.rqm.xml.bind.CategoryType;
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

/**
 * Reads ICategoryType, builds the corresponding URI for it, and returns it as JAXB
 * representation.
 */
public class CategoryTypeGetHandler extends AbstractGetHandler<CategoryType> {

	// Map of field names to data query predicate bindings
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * Maps the filter field names "updated" and "title" to bindings on the category type model's
	 * modified date and name. The map is built once under the class lock and then shared by every
	 * instance and every call.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() { 
		
	    if (predicateBindingMap == null){
            synchronized(CategoryTypeGetHandler.class){
                if (predicateBindingMap == null){
                	final BaseCategoryTypeQueryModel.CategoryTypeQueryModel model = BaseCategoryTypeQueryModel.CategoryTypeQueryModel.ROOT;
                	predicateBindingMap = new HashMap<String,IPredicateBinding>();
                	predicateBindingMap.put("updated", new DateTimePredicateBinding(model.modified())); //$NON-NLS-1$
                	predicateBindingMap.put("title", new StringPredicateBinding(model.name())); //$NON-NLS-1$ 
                }
            }
        }
        return predicateBindingMap;
	}


	
	/**
	 * Returns null both when no category type matches and when the match is archived, so callers
	 * treat archived types as not found.
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		
		ICategoryTypeRestService.ParamsGetCategoryTypes params = new ICategoryTypeRestService.ParamsGetCategoryTypes();
		
		// Query data
		params.processAreaUUID = iuri.getProjectAreaHandle().getItemId().getUuidValue();

		//Params associated to iuri
		if (iuri.hasInternalId())
		{
			// An internal id takes precedence, so only one of itemId and externalId is ever set on
			// the parameters.
			params.itemId = iuri.getInternalId();
		}
		else
		{
			// Without an internal id, the URI's id is sent as the external id of the category
			// type.
			params.externalId = iuri.getId();
		}

		
		//Get the category type
		ICategoryTypeRestService svc = getService(ICategoryTypeRestService.class);
		ICategoryType ct = svc.getCategoryType(params);

		if (ct != null && !ct.isArchived()) {
			return ct;
		}
		
		return null;
	}

	
	/**
	 * When abbreviate is true, no prefetch query runs and an empty immutable map is returned.
	 * Otherwise the result has a single entry, keyed by the category type item type, that holds
	 * the per-UUID info from the inherited prefetch over the category type model.
	 */
	protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate)  throws TeamRepositoryException {
		// Return prefetched info if not abbreviated, else return empty map
		if (!abbreviate)
		{
			Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();
			cacheMap.put(ICategoryType.ITEM_TYPE,
					prefetch(handles,
							 BaseCategoryTypeQueryModel.CategoryTypeQueryModel.ROOT,
							 "CategoryType")); //$NON-NLS-1$
			return cacheMap;
		}
		else
		{
			return Collections.emptyMap();
		}
	}

	
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem repoItem) throws TeamRepositoryException {

		// The identifier URI is derived from the item, the request URI and the handler's IRI
		// prefix, and is serialized with toString(true).
		return CategoryJaxbUtils.resolveCategoryType((ICategoryType)repoItem, uri, getIRIPrefix()).toString(true);
	}
	
	
	/**
	 * Returns null for a null handle. A handle that already carries full state is used as is, to
	 * avoid a repository round trip; otherwise the complete item is fetched. A property is written
	 * only when fields is null, meaning every field, or when fields selects it.
	 */
	@Override
	protected /*JAXB*/ CategoryType marshal(IItemHandle handle, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {
		if (handle == null)
		{
			return null;
		}

		ICategoryType repoItem = null;

		if (handle.hasFullState())
		{
			repoItem = (ICategoryType)handle.getFullState();
		}
		else
		{
			IRepositoryItemService itemSvc = getService(IRepositoryItemService.class);
			repoItem = (ICategoryType)RepositoryUtils.fetchItem(itemSvc, handle, IRepositoryItemService.COMPLETE);
		}

		/*JAXB*/ CategoryType factory = new /*JAXB*/ CategoryType();

		// identifier
		if (fields == null || fields.select("identifier")) //$NON-NLS-1$
		{
			factory.setIdentifier(resolveIdentifierProperty(uri, repoItem));
		}
		
		// title aka name
		
		if (fields == null || fields.select("title")) //$NON-NLS-1$
		{
			factory.setTitle(repoItem.getName());
		}

		// updated
		if (fields == null || fields.select("updated")) //$NON-NLS-1$
		{
			factory.setUpdated(Util.getGregorianCalendar(repoItem.modified(), uri.isEtlMode()));
		}
		// multiSelectable
		if (fields == null || fields.select("multiSelectable")) //$NON-NLS-1$
		{
			factory.setMultiSelectable(repoItem.isMultiSelectable());
		}
		// required
		if (fields == null || fields.select("required")) //$NON-NLS-1$
		{
			factory.setRequired(repoItem.isRequired());
		}
		
		// scope
		if (fields == null || fields.select("scope")) //$NON-NLS-1$
		{
			factory.setScope(repoItem.getScope());
		}

		// Required for defaultCategory and valueset
		if (fields == null || fields.select("defaultCategory") //$NON-NLS-1$
				           || fields.select("valueset") //$NON-NLS-1$
		)
		{

			// Gathers the default category, each value set key and all of its values into one
			// list, so a single prefetch query covers them. For example, a default category plus
			// two value sets of three values each gives 1 + 2 × (1 + 3) = 9 handles. The value
			// sets are read whenever either defaultCategory or valueset is selected.
			List<IItemHandle> toLoad = new ArrayList<IItemHandle>();
			if (repoItem.getDefaultCategory() != null) {
				toLoad.add(repoItem.getDefaultCategory());
			}
			
			ICategoryRestService svc = getService(ICategoryRestService.class);
			ICategoryValueSet[] valSets = svc.getCategoryValueSets(repoItem);
			for (ICategoryValueSet valSet : valSets) {
				toLoad.add(valSet.getKey());
				toLoad.addAll(valSet.getValues());
			}
			
			// Prefetch info for all the handles
			if (toLoad != null && !toLoad.isEmpty())
			{
				// The prefetch result is keyed by item id, and its entries are cast to CatInfo
				// below. A handle missing from it is fetched individually at each lookup that
				// follows.
				Map<UUID,ItemInfo> infoMap = prefetch(toLoad, BaseCategoryQueryModel.CategoryQueryModel.ROOT, "Category"); //$NON-NLS-1$

				if ((fields == null || fields.select("defaultCategory")) && repoItem.getDefaultCategory() != null) { //$NON-NLS-1$
					// If the default category was not prefetched, its complete item is fetched and
					// a CatInfo is filled from it. The item id and external id are then set on the
					// CatInfo explicitly, because the link is resolved from that info.
					CatInfo info = (CatInfo)infoMap.get(repoItem.getDefaultCategory().getItemId());
					// Not prefetched, so fetch the category itself
					if (info == null)
					{
						ICategory rawCat = (ICategory)RepositoryUtils.fetchItem(getService(IRepositoryItemService.class), repoItem.getDefaultCategory(), IRepositoryItemService.COMPLETE);
						info = new CatInfo(this, rawCat.getName(), null, null, rawCat.isArchived(), rawCat.getExternalId(), rawCat.getExternalURI());
						info.externalId = rawCat.getExternalId();
						info.itemId = rawCat.getItemId();
					}

					IIntegrationServiceURI iru = CategoryJaxbUtils.resolveCategory(info, uri, getIRIPrefix());
					/*JAXB*/ CategoryType.DefaultCategory prop = new /*JAXB*/ CategoryType.DefaultCategory();
					prop.setHref(iru.toString());
					factory.setDefaultCategory(prop);
				}
				
				if (fields == null || fields.select("valueset")) { //$NON-NLS-1$
					for (ICategoryValueSet valSet : valSets) {
						/*JAXB*/ CategoryType.Valueset valueSet = new /*JAXB*/ CategoryType.Valueset();
						// The key's info decides the whole value set. If the key is archived, the
						// set is left out, values and all.
						CatInfo info = (CatInfo)infoMap.get(valSet.getKey().getItemId());
						if (info == null)
						{
							// Not prefetched, so fetch the key item itself
							ICategory rawCat = (ICategory)RepositoryUtils.fetchItem(getService(IRepositoryItemService.class), valSet.getKey(), IRepositoryItemService.COMPLETE);
							info = new CatInfo(this, rawCat.getName(), null, null, rawCat.isArchived(), rawCat.getExternalId(), rawCat.getExternalURI());
							info.externalId = rawCat.getExternalId();
							info.itemId = rawCat.getItemId();
						}
						// Skip value sets whose key is archived
						if (!info.isArchived)
						{
							IIntegrationServiceURI iru = CategoryJaxbUtils.resolveCategory(info, uri, getIRIPrefix());
							/*JAXB*/ CategoryType.Valueset.Key key = new /*JAXB*/ CategoryType.Valueset.Key();
							key.setHref(iru.toString());
							valueSet.setKey(key);
							// The values are copied into an array before the loop, and null
							// handles are skipped. The info variable is reused for each value, so
							// it no longer refers to the key after the first value.
							for (ICategoryHandle catHandle : valSet.getValues().toArray(new ICategoryHandle[valSet.getValues().size()])) {
								if (catHandle == null){
									continue;
								}
								info = (CatInfo)infoMap.get(catHandle.getItemId());
								// Not prefetched, so fetch the value itself
								if (info == null)
								{
									ICategory rawCat = (ICategory)RepositoryUtils.fetchItem(getService(IRepositoryItemService.class), catHandle, IRepositoryItemService.COMPLETE);
									info = new CatInfo(this, rawCat.getName(), null, null, rawCat.isArchived(), rawCat.getExternalId(), rawCat.getExternalURI());
									info.externalId = rawCat.getExternalId();
									info.itemId = rawCat.getItemId();
								}
								// Skip archived values
								if (!info.isArchived)
								{
									// Only non-archived values get a link. A set whose values are
									// all archived is still emitted, with just its key.
									iru = CategoryJaxbUtils.resolveCategory(info, uri, getIRIPrefix());
									/*JAXB*/ CategoryType.Valueset.Value value = new /*JAXB*/ CategoryType.Valueset.Value();
									value.setHref(iru.toString());
									valueSet.getValue().add(value);
								}
							}
							// The value set is added only after its key passed the archive check,
							// so the output never holds a set without a key.
							factory.getValueset().add(valueSet);
						}
					}
				}
			}
		}

		// dependsOn aka parent
		if ((fields == null || fields.select("dependsOn")) && repoItem.getDependsOn() != null) //$NON-NLS-1$
		{
			// The parent type is first looked up in the URI's item cache and cast to CatTypeInfo.
			// On a miss, it is fetched in full and its name, UUID, external id and external URI
			// fill a new info.
			CatTypeInfo ctInfo = (CatTypeInfo)uri.getCachedItem(repoItem.getDependsOn());
			if (ctInfo == null)
			{
				ICategoryType rawCT = (ICategoryType)RepositoryUtils.fetchItem(getService(IRepositoryItemService.class), repoItem.getDependsOn(), IRepositoryItemService.COMPLETE);
				ctInfo = new CatTypeInfo(this, rawCT.getName(), rawCT.getItemId().getUuidValue(), rawCT.getExternalId(), rawCT.getExternalURI());
			}
			IIntegrationServiceURI iru = CategoryJaxbUtils.resolveCategoryType(ctInfo, uri, getIRIPrefix());
			/*JAXB*/ CategoryType.DependsOn prop = new /*JAXB*/ CategoryType.DependsOn();
			prop.setHref(iru.toString());
			factory.setDependsOn(prop);
		}

		// externalURI 
		if (fields == null || fields.select("externalURI")) //$NON-NLS-1$
		{
			factory.setExternalURI(repoItem.getExternalURI());
		}

		return factory;
	}


	/**
	 * Runs a paged query for the category types of the requested project areas.
	 */
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields)
			throws TeamRepositoryException {

		// Predicates are combined with AND in a fixed order: project areas, then archived state,
		// then modifiedSince, then the fields filter. Each one may append its bound arguments to
		// queryArgs.
		final BaseCategoryTypeQueryModel.CategoryTypeQueryModel model = BaseCategoryTypeQueryModel.CategoryTypeQueryModel.ROOT;

		//Query by details of Category Type
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		List<Object> queryArgs = new ArrayList<Object>();

		//1st predicate: filter by project area to include in query
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, queryArgs, model.projectArea());
		// No resolvable project area filter means the query could match nothing, so a constant
		// empty page is returned without querying.
		if (predicate == null)
			return IItemQueryPage.EMPTY_RESULT;

		//2nd predicate: filter archived category types (if necessary)
		//Add this predicate to the result of predicate returned from resolveProjectAreasFilter method
		if(! includeArchived) {
			predicate = predicate._and(model.archived()._isFalse());
		}

		//3rd predicate: filter by modification date.
		String date_str = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
		if (date_str != null) {
			try
			{
				Timestamp modifiedDate = new Timestamp(Util.parseDate(date_str).getTime() );
				// The date is bound through a placeholder argument. Its value must be added to
				// queryArgs right here, after the project area arguments and before any fields
				// filter arguments, so that the arguments line up with the placeholders in order.
				predicate = predicate._and( model.modified()._gt(query.newDateTimeArg()) );
				queryArgs.add(new Timestamp(modifiedDate.getTime()));
			}
			catch (IllegalArgumentException e)
			{
				// A modifiedSince value that cannot be parsed is logged and rethrown, so the
				// request fails instead of silently dropping the date filter.
				log.warn("Cannot parse modifiedSince request parameter: "+date_str, e); //$NON-NLS-1$
				throw e;
			}
		}

		// Resolve fields filter using inherited method
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, queryArgs);

		// Set filter on query
		query.filter(predicate);
		//Sort the query if necessary
		sortQueryResults(iuri, query, model, model.projectArea());
		// Removes duplicate rows that the combined project area and fields predicates may produce.
		query.distinct(); //clean duplicate, if any

		// Add query to query service and return the result
		IQueryService qSvc = getService(IQueryService.class);
		// The arguments are passed in the order the placeholders were created, and the page holds
		// at most maxPageSize items.
		IItemQueryPage queryPage = qSvc.queryItems(query, queryArgs.toArray(new Object[queryArgs.size()]), maxPageSize); 
		return queryPage;
	}
	
	
	
	
	public boolean isArchived(IItem item) {
		return ((ICategoryType)item).isArchived();
	}
	
	/**
	 * For a category type model, selects the parent type's item id, name, external id and external
	 * URI, so a prefetch can build parent links without extra fetches. Any other model yields
	 * null.
	 */
	protected ISelectionElement[] getCategoryTypeSelectionElements(
			IQueryModel model) {
		if(model instanceof BaseCategoryTypeQueryModel.CategoryTypeQueryModel) {
			BaseCategoryTypeQueryModel.CategoryTypeQueryModel catTypeModel = (BaseCategoryTypeQueryModel.CategoryTypeQueryModel)model;
			return new ISelectionElement[] {
					catTypeModel.dependsOn().itemId(), //used to prefetch data on Category Types
					catTypeModel.dependsOn().name(),
					catTypeModel.dependsOn().externalId(),
					catTypeModel.dependsOn().externalURI()
			};
		}
		return null;
	}

	/**
	 * Passes the parent path of the category type model to the inherited predicate, so the handles
	 * are matched against dependsOn rather than the type itself. Any other model yields null.
	 */
	@Override
	protected IPredicate getCategoryTypePredicate(List<IItemHandle> itemHandles,
			IDataQuery query, IQueryModel model, List<Object> queryArgs) {
		if(model instanceof BaseCategoryTypeQueryModel.CategoryTypeQueryModel) {
			BaseCategoryTypeQueryModel.CategoryTypeQueryModel catTypeModel = (BaseCategoryTypeQueryModel.CategoryTypeQueryModel)model;
			return super.getCategoryTypePredicate(itemHandles,
					query, catTypeModel.dependsOn(), queryArgs);
		}
		return null;
	}

	/**
	 * For a category model, selects the id, name, archived flag, external id and URI, plus the
	 * owning type's name, id and archived flag. These columns are what prefetch needs to build the
	 * CatInfo entries read in marshal. Any other model yields null.
	 */
	protected ISelectionElement[] getCategorySelectionElements(IQueryModel model) {
		if(model instanceof com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel.CategoryQueryModel) {
			BaseCategoryQueryModel.CategoryQueryModel catModel = (BaseCategoryQueryModel.CategoryQueryModel)model;
			return new ISelectionElement[] {
					catModel.itemId(), //used to prefetch data on Category Type
					catModel.name(), //used to prefetch data on Category Type
					catModel.categoryType().name(),
					catModel.categoryType().itemId(),
					catModel.archived(), //used to prefetch data on Category Type
					catModel.categoryType().archived(),
					catModel.externalId(), //used to prefetch data on Category Type
					catModel.externalURI()
			};
		}
		return null;
	}

	public IItemType getItemType() {
		return ICategoryType.ITEM_TYPE;
	}

	public String getSubactionURLPart(IItemHandle itemHandle)
			throws TeamRepositoryException {
		// The same view-system-properties fragment is returned whatever the handle.
		return "&subAction=viewSystemProperties"; //$NON-NLS-1$
	} 

	/**
	 * Builds a data query that returns pairs of category type id and project area id. It is
	 * limited to the given handles through a bound in-list predicate, whose arguments are appended
	 * to queryArgs.
	 */
	protected IDataQuery buildProjectMapDataQuery(List<? extends IItemHandle> itemHandles, List<Object> queryArgs) throws TeamRepositoryException {
		
		final BaseCategoryTypeQueryModel.CategoryTypeQueryModel model = BaseCategoryTypeQueryModel.CategoryTypeQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

		//Handles to ProjectAreaHandles 
		query.select(model.itemId());
		query.select(model.projectArea().itemId());
		
		IPredicate predicate = CommonUtils.getBoundInListUUIDPredicate(model.itemId(), itemHandles, queryArgs, query);
		query.filter(predicate);
		
		return query;
	}

	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		return super.getCreatorSelectionElements(model);
	 }
	
	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		return super.getOwnerSelectionElements(model);
	 }

}//End CategoryTypeGetHandler
