/*
 * Looks up, lists and converts test-planning category items into the JAXB Category form for the
 * integration service. getItem resolves one category in a project area, and runPagedQuery builds a
 * filtered, sorted and distinct page of categories. marshal turns each handle into XML properties:
 * it reads a prefetched CatInfo from the URI's cache when handlePrefetch filled one, or else
 * fetches the category and its category type. The static predicate binding map is built once and
 * shared by all instances.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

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
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.service.integration.jaxb.CategoryJaxbUtils;
import com.ibm.rqm.xml.bind.Category;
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

public class CategoryGetHandler extends AbstractGetHandler<Category> {

    /**
     * lazy initialized
     */
    private volatile static HashMap<String, IPredicateBinding> predicateBindingMap = null;

    protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
        // Double-checked locking: the unsynchronized read avoids taking the class lock once the
        // map exists, and the second check inside the lock stops two threads from both building
        // it.
        if (predicateBindingMap == null) {
            synchronized (CategoryGetHandler.class) {
                if (predicateBindingMap == null) {

                    BaseCategoryQueryModel.CategoryQueryModel categoryQueryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;
                    predicateBindingMap = new HashMap<>();
                    predicateBindingMap.put("updated", new DateTimePredicateBinding(categoryQueryModel.modified()));
                    predicateBindingMap.put("title", new StringPredicateBinding(categoryQueryModel.name()));
                }
            }
        }

        return predicateBindingMap;
    }

    public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
        ICategoryRestService.ParamsGetCategories params = new ICategoryRestService.ParamsGetCategories();
        // Scopes the lookup to the project area named in the URI.
        params.processAreaUUID = iuri.getProjectAreaHandle().getItemId().getUuidValue();
        // An internal id takes precedence, and the external id from the URI is used only when no
        // internal id is present.
        if (iuri.hasInternalId())
        {
            params.itemId = iuri.getInternalId();
        }
        else
        {
            params.externalId = iuri.getId();
        }
        ICategory category = ((ICategoryRestService) getService(ICategoryRestService.class)).getCategory(params);
        // An archived category is reported as not found, just like a missing one; otherwise the
        // category itself serves as the returned handle.
        if (category == null || category.isArchived())
        {
            return null;
        }
        return category;
    }

    protected Map<IItemType, Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate)
            throws TeamRepositoryException {
        // Only full (non-abbreviated) output prefetches; the cache is keyed by getItemType(), so
        // marshal can find the entries through uri.getCachedItem.
        if (!abbreviate) {
            Map<IItemType, Map<UUID, ItemInfo>> cacheMap = new HashMap<>();
            cacheMap.put(getItemType(), prefetch(handles, BaseCategoryQueryModel.CategoryQueryModel.ROOT, "Category"));
            return cacheMap;
        }
        // When abbreviated, nothing is cached, so marshal fetches each category individually.
        return Collections.emptyMap();
    }

    protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
        return CategoryJaxbUtils.resolveCategory((ICategory) item, uri, getIRIPrefix()).toString(true);
    }

    @Override
    protected Category marshal(IItemHandle itemHandle, IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
            throws TeamRepositoryException {
        if (itemHandle == null) {
            return null;
        }
        // A cache hit from handlePrefetch skips both repository fetches below.
        CatInfo cat = (CatInfo) uri.getCachedItem(itemHandle);
        if (cat == null) {
            ICategory category = null;
            // Uses the handle's full state when it already carries it, and otherwise loads the
            // complete item from the repository.
            if (itemHandle.hasFullState()) {
                category = (ICategory) itemHandle.getFullState();
            } else {
                category = (ICategory) RepositoryUtils.fetchItem((IRepositoryItemService) getService(IRepositoryItemService.class),
                        itemHandle, IRepositoryItemService.COMPLETE);
            }

            // A second fetch is needed because the category holds only a handle to its type, while
            // the type's item id and external id are needed to build the category type link.
            ICategoryType categoryType = (ICategoryType) RepositoryUtils.fetchItem(
                    (IRepositoryItemService) getService(IRepositoryItemService.class), category.getCategoryType(),
                    IRepositoryItemService.COMPLETE);
            cat = new CatInfo(this, category.getName(), category.getExternalId(), categoryType.getItemId().getUuidValue(),
                    categoryType.getExternalId(), category.modified());

            // The item id is set after construction because the CatInfo constructor does not take
            // it.
            cat.itemId = itemHandle.getItemId();
        }

        Category jaxbCategory = new Category();

        // A null fields object means every property is emitted; otherwise each property is written
        // only if the selection names it.
        if (fields == null || fields.select("identifier")) {
            IIntegrationServiceURI identifierUri = CategoryJaxbUtils.resolveCategory(cat, uri, getIRIPrefix());
            jaxbCategory.setIdentifier(identifierUri.toString(true));
        }

        if (fields == null || fields.select("title")) {
            jaxbCategory.setTitle(cat.name);
        }

        if (fields == null || fields.select("updated")) {
            // The ETL-mode flag from the URI is passed through to the date-to-calendar conversion.
            jaxbCategory.setUpdated(Util.getGregorianCalendar(cat.modified, uri.isEtlMode()));
        }

        if (fields == null || fields.select("categoryType")) {
            IIntegrationServiceURI identifierUri = CategoryJaxbUtils.resolveCategoryType(cat, uri, getIRIPrefix());
            Category.CategoryType categoryTypeRef = new Category.CategoryType();
            // The href uses toString() without the true flag that the identifier at the top of
            // this method passes.
            categoryTypeRef.setHref(identifierUri.toString());
            jaxbCategory.setCategoryType(categoryTypeRef);
        }

        return jaxbCategory;
    }

    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,
            boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
        BaseCategoryQueryModel.CategoryQueryModel queryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;

        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        List<Object> parameters = new ArrayList<>();

        // A null predicate means no project area matched the URI, so an empty page is returned
        // without querying.
        IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
        if (predicate == null) {
            return IItemQueryPage.EMPTY_RESULT;
        }

        // Archived categories are excluded unless the caller asks for them.
        if (!includeArchived) {
            predicate = predicate._and(queryModel.archived()._isFalse());
        }
        // A "modifiedSince" header limits results to categories modified strictly after the parsed
        // date.
        String date_str = requestHeaders.get("modifiedSince");
        if (date_str != null) {
            try {
                Date date = Util.parseDate(date_str);
                predicate = predicate._and(queryModel.modified()._gt(date));
            } catch (IllegalArgumentException e) {
                // An unparseable date is logged and rethrown, so the request fails instead of
                // silently ignoring the filter.
                log.warn("Cannot parse modifiedSince request parameter: " + date_str, e);
                throw e;
            }
        }

        // Field filters may add to both the predicate and the parameter list, which is why both
        // are passed in.
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

        query.filter(predicate);

        sortQueryResults(iuri, query, queryModel, queryModel.projectArea());

        // distinct() prevents the same category from appearing more than once in the page.
        query.distinct();

        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        // Parameters are passed in the order they were collected, matching their placeholders in
        // the predicate; maxPageSize caps the first page.
        IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
        return queryPage;
    }

    public boolean isArchived(IItem item) {
        return ((ICategory) item).isArchived();
    }

    public IItemType getItemType() {
        return ICategory.ITEM_TYPE;
    }

    @Override
    protected ISelectionElement[] getCategorySelectionElements(IQueryModel model) {
        // For a category model, the columns are item id, name, external id, category type id,
        // category type external id and modified, in that order; any other model gets null.
        if (model instanceof BaseCategoryQueryModel.CategoryQueryModel) {
            BaseCategoryQueryModel.CategoryQueryModel catModel = (BaseCategoryQueryModel.CategoryQueryModel) model;
            return new ISelectionElement[] { catModel.itemId(), catModel.name(), catModel.externalId(),
                    catModel.categoryType().itemId(), catModel.categoryType().externalId(), catModel.modified() };
        }
        return null;
    }

    public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
        // The same sub-action fragment is returned for every handle.
        return "&subAction=viewSystemProperties"; //$NON-NLS-1$
    }

    /**
     * Both creator and owner overrides only delegate to the superclass, so behaviour is unchanged.
     */
    @Override
    protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
        return super.getCreatorSelectionElements(model);
    }

    @Override
    protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
        return super.getOwnerSelectionElements(model);
    }

}
