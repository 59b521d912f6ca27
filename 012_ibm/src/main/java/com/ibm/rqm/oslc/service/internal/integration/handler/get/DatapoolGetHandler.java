/*
 * Serves datapool items to the integration service. It looks up one datapool by id, runs paged
 * repository queries over datapools, and converts a repository datapool into the XML-bound
 * Datapool form. runPagedQuery builds its filter from project areas, archive state, a
 * modifiedSince header and the requested fields. The field filters use predicate bindings from
 * getPredicateBindingMap, which is built once and shared by all instances through a static field.
 * marshal copies only the fields the IFields selection asks for, fetching variables, categories
 * and category types from the repository one item at a time.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.datapool.common.IDatapoolVariable;
import com.ibm.rqm.datapool.common.model.query.BaseDatapoolQueryModel;
import com.ibm.rqm.datapool.common.service.rest.IDatapoolRestService;
import com.ibm.rqm.datapool.service.rest.internal.Util;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsCompoundPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsFilterPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.IDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringsCompoundDeserializer;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.xml.bind.Datapool;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * represents a Get Handler for Datapool.
 * 
 */
public class DatapoolGetHandler extends AbstractGetHandler<Datapool> 
{
    private static final ITracer logger = RlmTracer.getTracer("com.ibm.rqm.oslc.service");
    private static final Class<DatapoolGetHandler> CLAZZ = DatapoolGetHandler.class;
    /**
     * Built lazily by the first call to getPredicateBindingMap and then reused by every instance;
     * volatile so the double-checked read outside the lock sees the assignment made inside it.
     */
    private static volatile HashMap<String,IPredicateBinding> predicateBindingMap = null;
    
    /**
     * Returns a mapping of predicates to repository query safe bindings.
     * 
     * @return the predicateBindingMap.
     */
    @Override
    protected HashMap<String, IPredicateBinding> getPredicateBindingMap()
    {
        // Double-checked locking: the unsynchronized check avoids locking once the map exists, and
        // the second check inside the lock stops a second thread from rebuilding it.
        if (predicateBindingMap == null) {
            synchronized(DatapoolGetHandler.class) {
                if (predicateBindingMap == null) {
                    BaseDatapoolQueryModel.DatapoolQueryModel datapoolQueryModel = BaseDatapoolQueryModel.DatapoolQueryModel.ROOT;
                    // The query service obtained here is kept inside the deserializers for as long
                    // as the shared map lives.
                    IQueryService queryService = (IQueryService) getService(IQueryService.class);
                    
                    BaseCategoryQueryModel.CategoryQueryModel categoryQueryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;
                    // Finds categories whose category type has the name given as the single string
                    // argument, limited to types scoped to the datapool item type name.
                    IItemQuery categoryTypeItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel);
                    categoryTypeItemQuery.filter(categoryQueryModel.categoryType().name()._eq(categoryTypeItemQuery.newStringArg())._and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
                    categoryTypeItemQuery.distinct();

                    IItemQuery categoryItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel);
                    // Finds categories by their own name, with the same item-type scope, using one
                    // string argument.
                    categoryItemQuery.filter(categoryQueryModel.name()._eq(categoryItemQuery.newStringArg())._and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
                    categoryItemQuery.distinct();

                    IItemQuery compoundCategoryItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel);
                    // Takes two string arguments in this order: the category name first, then the
                    // category type name, again scoped to the datapool item type.
                    compoundCategoryItemQuery.filter(categoryQueryModel.name()._eq(compoundCategoryItemQuery.newStringArg())._and(categoryQueryModel.categoryType().name()._eq(compoundCategoryItemQuery.newStringArg()))._and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
                    compoundCategoryItemQuery.distinct();
                    
                    predicateBindingMap = new HashMap<String, IPredicateBinding>();
                    // The "updated" query field maps onto the datapool's modified timestamp.
                    predicateBindingMap.put("updated", new DateTimePredicateBinding(datapoolQueryModel.modified()));
                    // "category/@term" filters on the datapool's collections, using the query that
                    // resolves a category type name.
                    predicateBindingMap.put("category/@term", new ManyItemsFilterPredicateBinding(datapoolQueryModel.collections(), (IDeserializer) new QueriedStringDeserializer(queryService, categoryTypeItemQuery)));
                    // "category/@value" also filters on collections, but its deserializer is given
                    // both the name-only query and the name-plus-type query.
                    predicateBindingMap.put("category/@value", new ManyItemsCompoundPredicateBinding(datapoolQueryModel.collections(),new QueriedStringsCompoundDeserializer(queryService, categoryItemQuery, compoundCategoryItemQuery)));
                    
                }
            }
        }
        return predicateBindingMap;
    }
    
    @Override
    protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
        // The identifier is built from the resource type and the datapool's external id, not its
        // repository UUID.
        return uri.resolve(uri.getResourceType(), ((IDatapool)item).getExternalId()).toString(true);
    }
    
    @Override
    protected Datapool marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {
        // The same trace call is made again before returning, so entry and exit show identical
        // parameters.
        logger.trace(CLAZZ, "marshal", Util.paramsToString(item, uri));
        IDatapool datapoolJazz = (IDatapool) item;
        Datapool datapoolJaxb = new Datapool();

        // A null fields object means no selection was requested, so every field is written.
        if ((fields == null) || fields.select("identifier")) {
            datapoolJaxb.setIdentifier(resolveIdentifierProperty(uri, datapoolJazz));
        }
        if ((fields == null) || fields.select("title")) {
            datapoolJaxb.setTitle(datapoolJazz.getName());
        }
        if ((fields == null) || fields.select("description")) {
            datapoolJaxb.setDescription(datapoolJazz.getDescription());
        }

        if ((fields == null) || fields.select("updated")) {
            Date modified = datapoolJazz.modified();
            if (modified != null) {
                // The ETL-mode flag from the URI is passed into the calendar conversion.
                XMLGregorianCalendar calendar = com.ibm.rqm.integration.service.Util.getGregorianCalendar(modified, uri.isEtlMode());
                datapoolJaxb.setUpdated(calendar);
            }
        }

        // When abbreviate is true, attachment, variables and categories are all left out, even if
        // the field selection asks for them.
        if (!abbreviate) {
            if ((fields == null) || fields.select("attachment")) {
                IItemHandle attachmentHandle = datapoolJazz.getData();
                if (attachmentHandle != null) {
                    try{
                        IAttachment attachment = ((IAttachmentRestService) getService(IAttachmentRestService.class)).getAttachment(attachmentHandle.getItemId());
                        if (attachment != null){
                            String attachmentId = attachmentHandle.getItemId().getUuidValue();
                            Datapool.Attachment jaxbAttachment = new Datapool.Attachment();
                            // This href is replaced two lines later, so the serialized value is
                            // the resolved URI rather than the raw UUID.
                            jaxbAttachment.setHref(attachmentId);
                            // With an IRI prefix P and an attachment id 7, the resolved href is
                            // "attachment/Pattachment:7".
                            IIntegrationServiceURI attachmentUri = uri.resolveHref("attachment/" + getIRIPrefix() + "attachment:" + attachment.getId());
                            jaxbAttachment.setHref(attachmentUri.toString());
                            datapoolJaxb.setAttachment(jaxbAttachment);
                        }
                    }catch(ItemNotFoundException e){
                        logger.trace(CLAZZ, "marshal", "There is an issue with " + datapoolJazz.getName() + ". Among the possibilities: it may be missing or data within may be corrupt.", e);
                    }
                }
            }
            if ((fields == null) || fields.select("variables")) {
                // The Variables container is attached before the loop, so a datapool without
                // variables still gets an empty variables element.
                Datapool.Variables variables = new Datapool.Variables();
                datapoolJaxb.setVariables(variables);
                for (IDatapoolVariableHandle variableHandle : datapoolJazz.getVariables()) {
                    // Each variable is fetched separately, so a datapool with n variables makes n
                    // repository calls.
                    IDatapoolVariable variable = (IDatapoolVariable) RepositoryUtils.fetchItem(getItemService(), variableHandle, null);
                    Datapool.Variables.Variable variableJaxb = new Datapool.Variables.Variable();
                    variables.getVariable().add(variableJaxb);
                    variableJaxb.setId(variable.getExternalId());
                    variableJaxb.setName(variable.getName());
                    // The type is null when the variable has no suggested type; otherwise it is
                    // the string form of the suggested type's value.
                    variableJaxb.setType(variable.getSuggestedType()!=null?String.valueOf(variable.getSuggestedType().getSuggestedType()):null);
                    variableJaxb.setRole(variable.getRole());                    
                    Datapool.Variables.Variable.Description description = new Datapool.Variables.Variable.Description();
                    // Descriptions are always labelled as plain text, whatever the stored
                    // description contains.
                    description.setType("text/plain");
                    description.setValue(variable.getDescription());
                    variableJaxb.setDescription(description);
                }
            }
            if ((fields == null) || fields.select("category")) {
                List<ICategoryHandle> categoryList = datapoolJazz.getCollections();
                if (categoryList != null && categoryList.size() > 0){
                    IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
                    // Only when the URI metadata is exactly "UUID" are the type and category UUIDs
                    // added to each category element.
                    boolean includeVegaId = "UUID".equals(uri.getMetadata());
                    // The loop runs over an array copy of the collections list, not the list
                    // itself.
                    for (ICategoryHandle categoryHandle:categoryList.toArray(new ICategoryHandle[categoryList.size()])){
                        ICategory category = (ICategory)RepositoryUtils.fetchItem(itemService, categoryHandle);
                        // The category type is fetched with the COMPLETE profile because its name
                        // and archived flag are both read below.
                        ICategoryType type= (ICategoryType)RepositoryUtils.fetchItem(itemService, category.getCategoryType(),  IRepositoryItemService.COMPLETE);                        
                        
                        // A category is left out when either the category or its type is archived.
                        if (!category.isArchived() && !type.isArchived() ){
                            Datapool.Category jaxbCategory = new Datapool.Category();
                            jaxbCategory.setTerm(type.getName());
                            jaxbCategory.setValue(category.getName());
                            if (includeVegaId){
                                jaxbCategory.setTermUUID(type.getItemId().getUuidValue());
                                jaxbCategory.setValueUUID(category.getItemId().getUuidValue());
                            }
                            datapoolJaxb.getCategory().add(jaxbCategory);
                        }
                    }
                }
            }
        }

        logger.trace(CLAZZ, "marshal", Util.paramsToString(item, uri));
        return datapoolJaxb;
    }
    /**
     * Looks up a datapool by the id taken from the URI, limited to the URI's project area, and
     * returns the first match or null when nothing matches.
     */
    public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
        String id = iuri.getId();
        logger.trace(CLAZZ, "getItem", Util.paramsToString(id));
        
        IDatapoolRestService.ParamsGetDatapool paramsGetDatapool = new IDatapoolRestService.ParamsGetDatapool();
        paramsGetDatapool.id = id;
        // Passing the project area UUID as processArea keeps the lookup from returning datapools
        // of other project areas.
        paramsGetDatapool.processArea = iuri.getProjectArea().getItemId().getUuidValue();
        IDatapool[] datapools = ((IDatapoolRestService)getService(IDatapoolRestService.class)).getDatapools(paramsGetDatapool);
        if ((datapools != null) && (datapools.length > 0)) {
            logger.trace(CLAZZ, "getItem", Util.paramsToString(id));
            return datapools[0];
        }
        logger.trace(CLAZZ, "getItem", Util.paramsToString(id));
        return null;
    }
    public boolean isArchived(IItem item) {
        IDatapool dp = (IDatapool) item;
        return dp.isArchived();
    }

    /**
     * Fetches the repository item service from the handler's service lookup on each call.
     */
    private IRepositoryItemService getItemService() {
        IRepositoryItemService was = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return was;
    }

    @Override
    public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
        // For an item with UUID "_abc" this returns "&subAction=viewDatapool&itemId=_abc".
        return  "&subAction=viewDatapool&itemId=" + itemHandle.getItemId().getUuidValue();
    }

    @Override
    public IItemType getItemType() {
        // This item type's name also serves as the scope in the category queries that
        // getPredicateBindingMap builds.
        return IDatapool.ITEM_TYPE;
    }
    @Override
    protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model)
    {
      // Delegates to the superclass unchanged.
      return super.getCreatorSelectionElements(model);
    }

    @Override
    protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model)
    {
      // Delegates to the superclass unchanged.
      return super.getOwnerSelectionElements(model);
    }
    /**
     * Run a query over the repository, using the given uri, headers, query parameters and pagination controls.
     * 
     * @param iuri the integration services URI of the resource being queried.
     * @param requestHeaders the map of specific headers that may have been included as part of the request.
     * @param maxPageSize maximum number of results to return. Used for pagination.
     * @param includeArchived true if you want the results to include archived items.
     * @param includeSnapshot true if you want the results to include snapshots.
     * @param fields the fields used to select and filter the results.
     * @return an IQueryPage, which should contain the results of the query.
     * @throws TeamRepositoryException if there was an error running the query.
     */
    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException
    {
        BaseDatapoolQueryModel.DatapoolQueryModel queryModel = BaseDatapoolQueryModel.DatapoolQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        
        // Collects query argument values in the same order as the argument placeholders created
        // while the filter is built, because they are later passed positionally.
        List<Object> parameters = new ArrayList<Object>();
        
        IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
        if (predicate == null) {
            // A null project-area predicate ends the query early: no repository query runs and an
            // empty page is returned.
            return IItemQueryPage.EMPTY_RESULT;
        }
            
        // Every query also requires a non-null item id, in addition to the project-area filter.
        predicate = predicate._and(queryModel.itemId()._isNull()._not());
        if(!includeArchived) {
            predicate = predicate._and(queryModel.archived()._eq(false));
        }
        // modifiedSince is read from the request headers, not from the query string.
        String date_str = requestHeaders.get("modifiedSince");
        if (date_str != null) {
            try {
                Date date = com.ibm.rqm.integration.service.Util.parseDate(date_str);
                // The comparison is strictly greater-than, so a datapool modified exactly at the
                // given instant is not returned.
                predicate = predicate._and(queryModel.modified()._gt(date));
            }
            catch(IllegalArgumentException e) {
                log.warn("Cannot parse modifiedSince request parameter: " + date_str, e);
                // A date that cannot be parsed is logged as a warning and then rethrown, so the
                // request fails instead of ignoring the filter.
                throw e;
            }
        }
        
        // The field filters can add more placeholders, and so more values in parameters, while
        // they extend the predicate.
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
        
        query.filter(predicate);
        
        // Sorting is applied after the filter is set and before distinct, using the URI and the
        // project-area attribute.
        sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
        
        query.distinct();

        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        // The collected parameters are handed over as an array in insertion order, and maxPageSize
        // caps the number of results on the returned page.
        IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
        return queryPage;
    }
}
