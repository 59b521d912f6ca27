/*
 * Maps each category type of a project area and artifact type to a numbered column slot, stored as
 * a CategoryColumnMapping, and writes an item's chosen category for that type into the matching
 * slot through reflection. getSlot looks slots up. When a type has no slot, createSlot allocates
 * the next index after the highest used one inside a locked, retried transaction, bounded by the
 * artifact type's column count. The public update, replace and default methods rebuild an item's
 * category collection, group categories by type UUID, pick one category per type for the slot
 * column, and may check that required category types keep a value. Query-side methods turn a slot
 * number into a name or item id field of the query model, and getAllCategoryColumns reads back
 * every filled slot through accessors found by name (setS<n>, basicGetS<n>, s<n>).
 */
package com.ibm.rqm.planning.service.internal;

import com.ibm.rqm.common.service.IBucketLockService;
import com.ibm.rqm.planning.common.ICategorizedItem;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICategoryTypeHandle;
import com.ibm.rqm.planning.common.model.Category;
import com.ibm.rqm.planning.common.model.CategoryColumnMapping;
import com.ibm.rqm.planning.common.model.CategoryColumnMappingHandle;
import com.ibm.rqm.planning.common.model.CategoryHandle;
import com.ibm.rqm.planning.common.model.CategoryType;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.query.BaseCategoryColumnMappingQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCategoryTypeQueryModel;
import com.ibm.rqm.planning.common.model.query.impl.CategoryQueryModelImpl;
import com.ibm.rqm.planning.common.service.IColumnMappingService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ColumnMappingService extends AbstractService implements IColumnMappingService {
    /**
     * Prefix of the query model accessor for a slot; slot 2 resolves to the method s2().
     */
    private static final String COLUMN_PREFIX = "s";
    /**
     * Prefix of the item setter for a slot; slot 2 resolves to setS2(ICategoryHandle).
     */
    private static final String SET_COLUMN_PREFIX = "setS";
    /**
     * Prefix of the item getter read by getAllCategoryColumns; slot 2 resolves to basicGetS2().
     */
    private static final String GET_COLUMN_PREFIX = "basicGetS";
    /**
     * Exact, case-sensitive id string that manageCategoriesCollection treats the same as an empty
     * or blank list.
     */
    private static final String UNASSIGNED = "Unassigned";

    /**
     * Writes category into the slot column mapped to categoryType for this artifact type,
     * allocating a slot first when the type has none. A null category passes null to the slot
     * setter, which is how callers clear a column.
     */
    public void setCategoryColumn(IProjectAreaHandle paHandle, ArtifactType artifactType, CategoryType categoryType,
            Category category, ICategorizedItem destination) throws TeamRepositoryException {

        // get the slot for our category type (or create a new one in a free slot for our
        // artifact type)

        int slot = getSlot(artifactType, categoryType, paHandle);
        // A -1 from getSlot means no mapping exists yet; a -1 from createSlot means the next index
        // would reach the artifact type's column count.
        if (slot == -1) {
            slot = createSlot(artifactType, categoryType, paHandle);
            if (slot == -1) {
                // All available slots are filled!
                throw new TeamRepositoryException("All available slots are filled"); //$NON-NLS-1$
            }
        }
        // Reflection failures are rewrapped as TeamRepositoryException, including an item class
        // with no setS<n> method for this slot.
        try {
            setSlotValue(slot, destination, category);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Resolves the category type by case-insensitive name and returns the name field of that
     * slot's category query model, so results can be sorted by category name. Returns null when
     * the type exists but has no slot yet; an unknown name throws from getSlot.
     */
    @Override
    public IField getCategorySortField(IProjectAreaHandle paHandle, ArtifactType artifactType, ISingleItemQueryModel queryModel,
            String categoryTypeName) throws TeamRepositoryException {
        int slotNumber = getSlot(artifactType, categoryTypeName, paHandle);
        if (slotNumber == -1) {
            return null;
        }

        try {
            return getSlotQuery(slotNumber, queryModel);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Same as getCategorySortField but keyed by a category type handle, so no name lookup happens
     * and an unmapped type simply yields null.
     */
    @Override
    public IField getCategorySortFieldByType(IProjectAreaHandle paHandle, ArtifactType artifactType, ISingleItemQueryModel queryModel,
            ICategoryTypeHandle categoryType) throws TeamRepositoryException {
        int slotNumber = getSlot(artifactType, categoryType, paHandle);
        if (slotNumber == -1) {
            return null;
        }

        try {
            return getSlotQuery(slotNumber, queryModel);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Returns the item id field of the slot's category query model instead of the name field; null
     * when the type has no slot.
     */
    public IField getCategoryItemIdFieldByType(IProjectAreaHandle paHandle, ArtifactType artifactType, ISingleItemQueryModel queryModel,
            ICategoryTypeHandle categoryType) throws TeamRepositoryException {
        int slotNumber = getSlot(artifactType, categoryType, paHandle);
        if (slotNumber == -1) {
            return null;
        }

        try {
            return getItemIdFieldQuery(slotNumber, queryModel);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Builds the item's new category list from the given ids without storing it on the item, and
     * rewrites the slot column of every processed type as a side effect. For each type in
     * categoryTypeIds, the new categories of that type replace the old ones, or the old ones are
     * dropped when none are given; other types keep their old categories. Example: old {A1 of type
     * A, B1 of type B}, new ids {A2}, types [A] give {A2, B1}, and column A holds A2. The loop
     * over categoryTypeIds needs a non-null array unless doReplace rebuilds it.
     */
    private List<ICategoryHandle> createCategoriesCollection(ICategorizedItem destination, ArtifactType type,
            IProjectAreaHandle projectArea, UUID[] categoryTypeIds, String[] categoryIds, String[] sortableCategoryIds,
            boolean doReplace, boolean assertRequiredCategories) throws TeamRepositoryException {

        HashMap<String, List<ICategoryHandle>> categoryListsByType = null;
        HashMap<String, List<ICategoryHandle>> newCategoryListsByType = null;

        /* Read all previous categories of a given workitem */
        List<ICategoryHandle> oldCategories = destination.getCollections();

        // The category chosen explicitly for each type UUID's column; a later sortable id of the
        // same type overwrites an earlier one.
        HashMap<String, Category> sortableCategoriesByType = new HashMap<String, Category>();

        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        /* Split previous categories based on their category type */
        categoryListsByType = createCategoryListsByType(oldCategories);

        /* Create list of new categories */
        List<ICategoryHandle> newCategories = null;
        // Sortable ids are skipped here and added per type below, so an id listed in both arrays
        // is not added twice. If the id array is not set, newCategories stays null, which
        // createCategoryListsByType turns into an empty map.
        if (RestUtils.isParameterSet(categoryIds)) {
            newCategories = new ArrayList<ICategoryHandle>();
            for (String categoryId : categoryIds) {
                // Empty entries, such as those from a leading or doubled comma in the split
                // string, are ignored.
                if (!categoryId.equalsIgnoreCase("") && !isSortableCategory(categoryId, sortableCategoryIds)) { //$NON-NLS-1$
                    newCategories.add((ICategoryHandle) ICategory.ITEM_TYPE.createItemHandle(UUID.valueOf(categoryId), null));
                }
            }        
        }
    

        /* Transform the list of new categories into a map using category type as their keys */
        newCategoryListsByType = createCategoryListsByType(newCategories);

        /* Add sortable categories */
        if (RestUtils.isParameterSet(sortableCategoryIds)) {
            for (String sortableCategoryId : sortableCategoryIds) {
                if (!sortableCategoryId.equalsIgnoreCase("")) { //$NON-NLS-1$
                    // Sortable categories are fetched completely because their type is needed both
                    // as the map key and for the column. Each one is also appended to its type's
                    // list so it ends up in the collection.
                    ICategoryHandle sortableCategoryHandle = (ICategoryHandle) ICategory.ITEM_TYPE.createItemHandle(
                            UUID.valueOf(sortableCategoryId), null);
                    Category sortableCategory = (Category) repoService.fetchItem(sortableCategoryHandle,
                            IRepositoryItemService.COMPLETE);
                    String categoryTypeUuid = sortableCategory.getCategoryType().getItemId().getUuidValue();

                    sortableCategoriesByType.put(categoryTypeUuid, sortableCategory);

                    if (!newCategoryListsByType.containsKey(categoryTypeUuid)) {
                        newCategoryListsByType.put(categoryTypeUuid, new ArrayList<ICategoryHandle>());
                    }
                    newCategoryListsByType.get(categoryTypeUuid).add(sortableCategoryHandle);
                }
            }
        }


        // In replace mode the caller's type ids are discarded and every type found in either the
        // old or the new categories is processed. Old types with no new category are therefore
        // removed and their columns cleared.
        if (doReplace) {
            Set<String> uuidValuesSet = new HashSet<String>();
            uuidValuesSet.addAll(newCategoryListsByType.keySet());
            uuidValuesSet.addAll(categoryListsByType.keySet());
            categoryTypeIds = uuidValuesToUUIDs(uuidValuesSet.toArray());
        }

        /*
         * Iterate through categoy types, and set appropriate categories / items (might be the
         * same). The logic is as follows: if the new category list contains categories of a specific
         * category type, then we will use those. Otherwise, the categories of that category type
         * are removed. When doReplace is set, all category types of the old and the new categories
         * are processed.
         */

        for (UUID categoryTypeId : categoryTypeIds) {
            String categoryTypeUuid = categoryTypeId.getUuidValue();

            List<ICategoryHandle> newCategoryList = null;
            Category sortableCategory = null;

            if (newCategoryListsByType.containsKey(categoryTypeUuid)) {
                newCategoryList = newCategoryListsByType.get(categoryTypeUuid);

                // Column value rule: an explicit sortable category of the type wins; otherwise the
                // first new category of that type is fetched. A type with no new categories leaves
                // sortableCategory null, so its column is cleared.
                if (sortableCategoriesByType.containsKey(categoryTypeUuid)) {
                    sortableCategory = sortableCategoriesByType.get(categoryTypeUuid);
                } else if (newCategoryList != null && newCategoryList.size() > 0) {
                    ICategoryHandle sortableCategoryHandle = newCategoryList.get(0);
                    sortableCategory = (Category) repoService.fetchItem(sortableCategoryHandle, IRepositoryItemService.COMPLETE);
                }
            }

            // Putting the new list replaces every old category of the type; removing the key drops
            // all old categories of a type that received none.
            if (newCategoryList != null) {
                categoryListsByType.put(categoryTypeUuid, newCategoryList);
            } else {
                categoryListsByType.remove(categoryTypeUuid);
            }


            // get repo CategoryType
            ICategoryTypeHandle categoryTypeHandle = (ICategoryTypeHandle) ICategoryType.ITEM_TYPE.createItemHandle(categoryTypeId,
                    null);
            // The full CategoryType is fetched because setCategoryColumn and createSlot take a
            // CategoryType, not a handle.
            CategoryType categoryType = (CategoryType) repoService.fetchItem(categoryTypeHandle, IRepositoryItemService.COMPLETE);

            setCategoryColumn(projectArea, type, categoryType, sortableCategory, destination);
        }

        /* Build final collection */
        List<ICategoryHandle> finalCategoriesCollection = new ArrayList<ICategoryHandle>();
        // Flattened from the per-type HashMap, so the order follows map iteration, not the input
        // order.
        for (List<ICategoryHandle> auxCategoryList : categoryListsByType.values()) {
            finalCategoriesCollection.addAll(auxCategoryList);
        }

        // Checked against the final per-type map after the columns were already written. A failure
        // throws before the caller replaces the item's collection.
        if (assertRequiredCategories) {
            assertRequiredCategories(projectArea, type, categoryListsByType);
        }

        return finalCategoriesCollection;
    }

    /**
     * Case-insensitive membership test; a null sortable array means no id is sortable.
     */
    private boolean isSortableCategory(String categoryId, String[] sortableCategoryIds) {
        if (sortableCategoryIds != null) {
            for (String sortableCategoryId : sortableCategoryIds) {
                if (categoryId.equalsIgnoreCase(sortableCategoryId)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }


    /**
     * Converts the UUID strings collected as map keys back into UUID objects; a null array gives
     * an empty one.
     */
    private UUID[] uuidValuesToUUIDs(Object[] uuidValues) {
        if (uuidValues != null) {
            UUID[] UUIDs = new UUID[uuidValues.length];
            for (int x = 0; x < uuidValues.length; x++) {
                UUIDs[x] = UUID.valueOf(uuidValues[x].toString());
            }
            return UUIDs;
        }
        return new UUID[0];
    }

    /**
     * Groups handles by the UUID string of their category type, fetching each category to read its
     * type. Lists keep input order, and a null input yields an empty map.
     */
    private HashMap<String, List<ICategoryHandle>> createCategoryListsByType(List<ICategoryHandle> categories)
            throws TeamRepositoryException {
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        HashMap<String, List<ICategoryHandle>> categoryListsByType = new HashMap<String, List<ICategoryHandle>>();

        if (categories != null) {
            for (ICategoryHandle categoryHandle : categories) {
                Category category = (Category) repoService.fetchItem(categoryHandle, null);
                String categoryTypeUuid = category.getCategoryType().getItemId().getUuidValue();

                if (!categoryListsByType.containsKey(categoryTypeUuid)) {
                    categoryListsByType.put(categoryTypeUuid, new ArrayList<ICategoryHandle>());
                }

                categoryListsByType.get(categoryTypeUuid).add(categoryHandle);
            }
            return categoryListsByType;
        } else {
            return categoryListsByType;
        }
    }


    /**
     * Replaces the item's categories with the default category of each category type defined for
     * this artifact type in the project area. Replace mode is used, so types present on the item
     * but lacking a default lose their categories and columns. Required categories are not checked
     * here.
     */
    @Override
    public void setDefaultCategories(ICategorizedItem destination, ArtifactType type, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {

        ICategoryTypeRestService.ParamsGetCategoryTypes getParam = new ICategoryTypeRestService.ParamsGetCategoryTypes();
        getParam.processAreaUUID = projectArea.getItemId().getUuidValue();
        getParam.itemType = type.name();

        // get all the categoryTypes that should be set for our type
        ICategoryTypeRestService ctrs = (ICategoryTypeRestService) getService(ICategoryTypeRestService.class);
        ICategoryType[] categoryTypes = ctrs.getCategoryTypes(getParam);

        /* Collect the default categories and their category types */
        List<String> categoryIds = new ArrayList<String>();
        List<UUID> categoryTypeIds = new ArrayList<UUID>();

        // Types without a default category are left out of both lists, which stay index-aligned
        // for the call below.
        for (ICategoryType categoryType : categoryTypes) {
            if (categoryType.getDefaultCategory() != null) {
                categoryTypeIds.add(categoryType.getItemId());
                categoryIds.add(categoryType.getDefaultCategory().getItemId().getUuidValue());
            }
        }


        /* Create collection of new categories performing all the required checks */
        List<ICategoryHandle> newCategoriesCollection = createCategoriesCollection(destination, type, projectArea,
                categoryTypeIds.toArray(new UUID[categoryTypeIds.size()]), categoryIds.toArray(new String[categoryIds.size()]), null,
                true, false);

        /* Set collections with new categories */
        destination.getCollections().clear();
        // The item's collection is emptied and refilled in place rather than swapped for a new
        // list object.
        destination.getCollections().addAll(newCategoriesCollection);
    }

    /**
     * Splits the comma-separated id strings, delegates to createCategoriesCollection with the
     * required-category check on, then stores the result on the item. Example: "u1,u2" gives [u1,
     * u2]; null, blank or exactly "Unassigned" give a null array, meaning no new categories.
     */
    private List<ICategoryHandle> manageCategoriesCollection(ICategorizedItem destination, ArtifactType type,
            IProjectAreaHandle projectArea, UUID[] categoryTypeIds, String categories, String sortableCategories, boolean doReplace)
            throws TeamRepositoryException {

        String[] categoryIdsArray = (String[]) null;
        String[] sortableCategoryIdsArray = (String[]) null;
        if (categories != null && !categories.equals(UNASSIGNED) && categories.trim().length() > 0) {
            categoryIdsArray = categories.trim().split(","); //$NON-NLS-1$
        }

        if (sortableCategories != null && !sortableCategories.equals(UNASSIGNED) && sortableCategories.trim().length() > 0) {
            sortableCategoryIdsArray = sortableCategories.trim().split(","); //$NON-NLS-1$
        }
        
        /* Create collection of new categories performing all the required checks */
        List<ICategoryHandle> newCategoriesCollection = createCategoriesCollection(destination, type, projectArea, categoryTypeIds, categoryIdsArray, sortableCategoryIdsArray, doReplace, true);

        /* Set collections with new categories */
        destination.getCollections().clear();
        destination.getCollections().addAll(newCategoriesCollection);
        return newCategoriesCollection;
    }

    /**
     * Updates only the listed category types; types not in categoryTypeIds keep their old
     * categories and columns.
     */
    @Override
    public List<ICategoryHandle> updateCategoriesCollectionNEW(ICategorizedItem destination, ArtifactType type,
            IProjectAreaHandle projectArea, final UUID[] categoryTypeIds, String categoryIds, String sortableCategoryIds)
            throws TeamRepositoryException {

        return manageCategoriesCollection(destination, type, projectArea, categoryTypeIds, categoryIds, sortableCategoryIds, false);
    }

    /**
     * Uses replace mode, where every type found in the old or new categories is processed. A null
     * type id array is therefore accepted, and categories of types not given are removed.
     */
    @Override
    public List<ICategoryHandle> replaceCategoriesCollectionNEW(ICategorizedItem destination, ArtifactType type,
            IProjectAreaHandle projectArea, String categoryIds, String sortableCategoryIds) throws TeamRepositoryException {

        return manageCategoriesCollection(destination, type, projectArea, null, categoryIds, sortableCategoryIds, true);
    }

    /**
     * Sets one category type on the item's live collection. It removes the first category of that
     * type, adds the new one when categoryId is non-empty, and updates the type's column. An empty
     * categoryId leaves the type without a category and clears its column; an unset type id leaves
     * the collection untouched.
     */
    public List<ICategoryHandle> updateCategoriesCollection(ICategorizedItem destination, ArtifactType type,
            IProjectAreaHandle projectArea, UUID categoryTypeId, String categoryId) throws TeamRepositoryException {

        List<ICategoryHandle> categories = destination.getCollections();

        if (RestUtils.isParameterSet(categoryTypeId)) {

            IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

            Category newCategory = null;
            if (RestUtils.isParameterSet(categoryId) && categoryId.length() > 0) {
                ICategoryHandle newCategoryHandle = (ICategoryHandle) ICategory.ITEM_TYPE.createItemHandle(UUID.valueOf(categoryId),
                        null);
                newCategory = (Category) repoService.fetchItem(newCategoryHandle, IRepositoryItemService.COMPLETE);
            }

            // Only the first match is removed, and the loop breaks right after the removal, so
            // iteration never continues over the changed list.
            for (ICategoryHandle categoryHandle : categories) {
                Category category = (Category) repoService.fetchItem(categoryHandle, null);

                if (category.getCategoryType().getItemId().equals(categoryTypeId)) {
                    categories.remove(categoryHandle);
                    break;
                }
            }

            if (newCategory != null) {
                // The fetched Category object itself is added, not a new handle.
                categories.add(newCategory);
            }

            // get repo CategoryType
            ICategoryTypeHandle categoryTypeHandle = (ICategoryTypeHandle) ICategoryType.ITEM_TYPE.createItemHandle(categoryTypeId,
                    null);
            CategoryType categoryType = (CategoryType) repoService.fetchItem(categoryTypeHandle, IRepositoryItemService.COMPLETE);

            setCategoryColumn(projectArea, type, categoryType, newCategory, destination);
        }
        return categories;
    }

    /**
     * Replaces the item's live collection with newCategories and rewrites columns. Each new
     * category is written to its type's column, and every type that only the old categories had
     * gets its column cleared. Types are matched by name, so categoriesToClear holds one
     * CategoryType per distinct name.
     */
    public List<ICategoryHandle> replaceCategoriesCollection(ICategorizedItem destination, ArtifactType type,
            List<ICategoryHandle> newCategories, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        List<ICategoryHandle> categories = destination.getCollections();
        HashMap<String, CategoryType> categoriesToClear = new HashMap<String, CategoryType>(categories.size());

        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        for (ICategoryHandle categoryHandle : categories) {
            Category category = (Category) repoService.fetchItem(categoryHandle, null);
            CategoryType categoryType = (CategoryType) repoService.fetchItem(category.getCategoryType(), null);

            // Keyed by type name; several old categories of one type leave a single entry.
            categoriesToClear.put(categoryType.getName(), categoryType);
        }

        categories.clear();

        // When two new categories share a type, the later one's column write wins.
        for (ICategoryHandle categoryHandle : newCategories) {
            categories.add(categoryHandle);
            Category category = (Category) repoService.fetchItem(categoryHandle, null);
            CategoryType categoryType = (CategoryType) repoService.fetchItem(category.getCategoryType(), null);

            setCategoryColumn(projectArea, type, categoryType, category, destination);

            categoriesToClear.remove(categoryType.getName());
        }

        // categories left in the list (cleared), clear the custom columns
        for (CategoryType clearedCatType : categoriesToClear.values()) {
            // Runs after the new categories were applied, so only types absent from newCategories
            // are cleared.
            setCategoryColumn(projectArea, type, clearedCatType, null, destination);
        }

        return categories;
    }

    /**
     * Writes each given category into its type's column without changing the collection; types not
     * represented keep their column values. Null or empty input does nothing, and when several
     * categories share a type the last one fetched wins.
     */
    public void setAllCategoryColumns(ICategorizedItem destination, ArtifactType type, List<ICategoryHandle> categoryHandles,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        if (categoryHandles != null && categoryHandles.size() > 0) {
            IItem[] categories = repoService.fetchItems(categoryHandles.toArray(new IItemHandle[categoryHandles.size()]),
                    IRepositoryItemService.COMPLETE);
            for (IItem catItem : categories) {
                Category category = (Category) catItem;

                CategoryType catType = (CategoryType) repoService.fetchItem(category.getCategoryType(),
                        IRepositoryItemService.COMPLETE);

                setCategoryColumn(projectArea, type, catType, category, destination);
            }
        }
    }

    /**
     * Reads slots 0, 1, 2 and so on through basicGetS<n> until the item class has no getter for
     * the next index. Returns the UUIDs of filled slots, each followed by a comma. Example: slot 0
     * empty, slot 1 holding u1 and getters up to basicGetS1 give "u1,"; no filled slot gives an
     * empty string.
     */
    @Override
    public String getAllCategoryColumns(ICategorizedItem destination, ArtifactType type, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {

        IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
        String names = ""; //$NON-NLS-1$
        // walk the slots until the item has no more slot getters
        for (int x = 0;; x++) {
            try {
                String categoryUuid = getSlotCategory(x, destination);

                if (categoryUuid != null) {
                    names += getSlotCategory(x, destination) + ","; //$NON-NLS-1$
                }
                continue;
            } catch (NoSuchMethodException e) {
                break;
            } catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
        }

        return names;
    }

    /**
     * Finds, in this project area, the category type whose name matches case-insensitively and
     * whose upper-cased scope equals the artifact type's string form, then resolves its slot. Only
     * the first matching type is used; no match throws, unlike the handle overload, which returns
     * -1.
     */
    private int getSlot(ArtifactType type, String categoryTypeString, IProjectAreaHandle paHandle) throws TeamRepositoryException {
        final BaseCategoryTypeQueryModel.CategoryTypeQueryModel queryModel = BaseCategoryTypeQueryModel.CategoryTypeQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
        IPredicate predicate = queryModel.projectArea()._eq(paHandle);
        predicate = predicate._and(queryModel.scope()._upper()._eq(type.toString()));
        predicate = predicate._and(queryModel.name()._lower()._eq(categoryTypeString.toLowerCase()));
        query.filter(predicate);

        IItemQueryPage page = ((IQueryService) getService(IQueryService.class)).queryItems(query, IQueryService.EMPTY_PARAMETERS, 1);

        if (page.getResultSize() > 0) {
            ICategoryTypeHandle categoryType = (ICategoryTypeHandle) page.getItemHandles().get(0);
            return getSlot(type, categoryType, paHandle);
        }

        throw new TeamRepositoryException("Unknown CategoryType: " + categoryTypeString); //$NON-NLS-1$
    }

    /**
     * Returns the column index stored in the mapping for this project area, artifact type name and
     * category type, or -1 when no mapping exists. Only the first row is read.
     */
    private int getSlot(ArtifactType type, ICategoryTypeHandle categoryType, IProjectAreaHandle paHandle)
            throws TeamRepositoryException {
        int slotNumber = -1;

        final BaseCategoryColumnMappingQueryModel.CategoryColumnMappingQueryModel queryModel = BaseCategoryColumnMappingQueryModel.CategoryColumnMappingQueryModel.ROOT;
        IPredicate searchExistingPredicate = queryModel.projectArea()._eq(paHandle);
        searchExistingPredicate = searchExistingPredicate._and(queryModel.artifactType()._eq(type.name()));
        searchExistingPredicate = searchExistingPredicate._and(queryModel.categoryType()._eq(categoryType));

        IDataQuery query = IDataQuery.FACTORY.newInstance(queryModel);
        query.select(queryModel.columnIndex());
        query.filter(searchExistingPredicate);
        IDataQueryPage page = ((IQueryService) getService(IQueryService.class)).queryData(query, IQueryService.EMPTY_PARAMETERS, 1);
        if (page.getResultSize() > 0) {
            slotNumber = page.getRow(0).getInt(0);
        }

        return slotNumber;
    }

    /**
     * Allocates the next free column index for the category type and saves a new mapping inside
     * runInTransactionWithRetry of the bucket lock service, scoped to the project area. Returns
     * the existing index if a mapping is found at that point, or -1 when the artifact type has no
     * free column left.
     */
    private int createSlot(final ArtifactType type, final CategoryType categoryType, final IProjectAreaHandle paHandle)
            throws TeamRepositoryException {

        final IRepositoryItemService repositoryService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        final BaseCategoryColumnMappingQueryModel.CategoryColumnMappingQueryModel queryModel = BaseCategoryColumnMappingQueryModel.CategoryColumnMappingQueryModel.ROOT;
        final IPredicate searchExistingPredicate = queryModel.projectArea()._eq(paHandle)
                ._and(queryModel.artifactType()._eq(type.name()))
                ._and(queryModel.categoryType()._eq(categoryType.getItemHandle()));

        final IQueryService queryService = (IQueryService) getService(IQueryService.class);
        final IBucketLockService bucketLockService = (IBucketLockService) getService(IBucketLockService.class);

        int slotNumber = -1;

        slotNumber = (Integer) bucketLockService.runInTransactionWithRetry(new ITransactionRunnable<Integer>() {

            @Override
            public Integer run() throws TeamRepositoryException {
                // Make sure a CategoryColumnMapping for the given type and categoryType did
                // not get created in this transaction
                IDataQuery query = IDataQuery.FACTORY.newInstance(queryModel);
                query.select(queryModel.columnIndex());
                query.filter(searchExistingPredicate);

                // Repeats getSlot's lookup inside the transaction, so a mapping stored after the
                // earlier lookup outside it is reused instead of duplicated.
                IDataQueryPage page = queryService.queryData(query, IQueryService.EMPTY_PARAMETERS, 1);

                int slotNumber = -1;
                if (page.getResultSize() > 0) {
                    return page.getRow(0).getInt(0);
                }

                // run changes in the current transactions, then use the items modified
                // method
                // to get modified items

                List<IItemHandle> columnsSaved = new ArrayList<IItemHandle>();
                List<IItemHandle> columnsDeleted = new ArrayList<IItemHandle>();

                IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
                itemService.itemsModifiedInTxn(query, columnsSaved, columnsDeleted);

                // verify that this transactions did not create another slot for the
                // same
                // type/categoryType
                for (IItemHandle handle : columnsSaved) {
                    CategoryColumnMapping mapping = (CategoryColumnMapping) repositoryService.fetchItem(
                            (CategoryColumnMappingHandle) handle, null);
                    // A match needs the same category type item id and an artifact type name that
                    // is equal ignoring case.
                    if (mapping.getCategoryType().getItemId().equals(categoryType.getItemId())
                            && mapping.getArtifactType().equalsIgnoreCase(type.name())) {
                        // the column slot was already created in this transaction
                        return mapping.getColumnIndex();
                    }
                }
                // Mappings saved earlier in this transaction are counted into the new index so
                // each gets its own slot. The counter covers every handle in columnsSaved,
                // whatever type it maps.
                int columnMappinsCreatedInTxnCounter = columnsSaved.size();

                // search for the highest columnIndex for this type and projectArea
                IPredicate searchMaxPredicate = queryModel.projectArea()._eq(paHandle);
                searchMaxPredicate = searchMaxPredicate._and(queryModel.artifactType()._eq(type.name()));

                query = IDataQuery.FACTORY.newInstance(queryModel);
                query.select(query.max(queryModel.columnIndex()));
                query.filter(searchMaxPredicate);

                page = queryService.queryData(query, IQueryService.EMPTY_PARAMETERS, 1);

                // Example: a highest stored index of 4 and one mapping saved earlier in the
                // transaction give 4 + 1 + 1 = 6. No stored mapping and none in the transaction
                // give 0.
                if (page.getResultSize() == 0 || page.getRow(0).getObject(0) == null) {
                    // no results found - new slot is the first one (0)
                    slotNumber = 0 + columnMappinsCreatedInTxnCounter;
                } else {
                    // Get the max slot number we found for this project area/type
                    int maxSlot = page.getRow(0).getInt(0);
                    slotNumber = maxSlot + 1 + columnMappinsCreatedInTxnCounter; // new ones start after max
                }

                // Valid indexes run from 0 to getMaxColumnCount() - 1; with a count of 6, index 6
                // is rejected and -1 returned.
                if (slotNumber >= type.getMaxColumnCount()) {
                    // trying to assign a slot beyond the known columns available for this
                    // item type
                    slotNumber = -1;
                } else {
                    // found an available slot - save the new assignment
                    IItemType.IRegistry registry = IItemType.IRegistry.INSTANCE;
                    // The mapping item is created through the item type registry from its model
                    // class name and namespace, then saved within the running transaction.
                    CategoryColumnMapping newMapping = (CategoryColumnMapping) registry.getItemType(
                            PlanningPackage.eINSTANCE.getCategoryColumnMapping().getName(), "com.ibm.rqm.planning").createItem(); //$NON-NLS-1$

                    newMapping.setProjectArea(paHandle);
                    newMapping.setArtifactType(type.name());
                    newMapping.setCategoryType(categoryType);
                    newMapping.setColumnIndex(slotNumber);
                    repositoryService.saveItemInTxn(newMapping);
                }

                return slotNumber;

            }

        }, paHandle, "com.ibm.rqm.planning.category.columnMapping", 0); //$NON-NLS-1$

        return slotNumber;
    }

    /**
     * Calls setS<n>(ICategoryHandle) on the item, e.g. setS3 for slot 3; a null category stores
     * null. Throws NoSuchMethodException when the item class has no setter for that slot.
     */
    private void setSlotValue(int slotNumber, Object destination, CategoryHandle category) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        Method method = destination.getClass().getMethod(SET_COLUMN_PREFIX + Integer.toString(slotNumber), ICategoryHandle.class);
        method.invoke(destination, category);
    }

    /**
     * Calls s<n>() on the query model, e.g. s0 for slot 0, casts the result to
     * CategoryQueryModelImpl and returns its name field.
     */
    private IField getSlotQuery(int slotNumber, Object model) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        Method method = model.getClass().getMethod(COLUMN_PREFIX + Integer.toString(slotNumber));
        CategoryQueryModelImpl catQuery = (CategoryQueryModelImpl) method.invoke(model);
        return catQuery.name();
    }

    /**
     * Uses the same reflective lookup as getSlotQuery but returns the item id field instead of the
     * name.
     */
    private IField getItemIdFieldQuery(int slotNumber, Object model) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        Method method = model.getClass().getMethod(COLUMN_PREFIX + Integer.toString(slotNumber));
        CategoryQueryModelImpl catQuery = (CategoryQueryModelImpl) method.invoke(model);
        return catQuery.itemId();
    }

    /**
     * Calls basicGetS<n>() on the item and returns the held category's UUID string, or null when
     * the slot is empty.
     */
    private String getSlotCategory(int slotNumber, Object destination) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {

        Method method = destination.getClass().getMethod(GET_COLUMN_PREFIX + Integer.toString(slotNumber));
        ICategoryHandle categoryHandle = (ICategoryHandle) method.invoke(destination);

        if (categoryHandle != null) {
            return categoryHandle.getItemId().getUuidValue();
        }
        return null;
    }

    /**
     * Throws for the first required category type of this artifact type that has no entry, or an
     * empty list, in the per-type map. The message names that type.
     */
    private void assertRequiredCategories(IProjectAreaHandle projectArea, ArtifactType artifactType,
            HashMap<String, List<ICategoryHandle>> categoryListsByType) throws TeamRepositoryException {
        /* Check if all required category types have categories set */
        ICategoryTypeRestService.ParamsGetCategoryTypes params = new ICategoryTypeRestService.ParamsGetCategoryTypes();
        params.itemType = artifactType.name();
        params.processAreaUUID = projectArea.getItemId().getUuidValue();
        ICategoryType[] categoryTypes = ((ICategoryTypeRestService) getService(ICategoryTypeRestService.class))
                .getCategoryTypes(params);
        for (ICategoryType categoryType : categoryTypes) {
            if (categoryType.isRequired()) {
                List<ICategoryHandle> categoriesByType = categoryListsByType.get(categoryType.getItemId().getUuidValue());
                if (categoriesByType == null || categoriesByType.size() == 0) {
                    throw new TeamRepositoryException(Messages.getClientString("Planning_TestArtifactRestCommon_1", //$NON-NLS-1$
                            new Object[] { categoryType.getName() }));
                }
            }
        }
    }
    
    /**
     * Checks the item's stored collection: each required category type must match, by item id, the
     * type of at least one fetched category. Otherwise it throws, naming the first unmet type. An
     * empty collection fails as soon as any type is required.
     */
    @Override
    public void assertRequiredCategoriesAreSet(ICategorizedItem item, ArtifactType artifactType, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        ICategoryTypeRestService categoryTypeRestService =  (ICategoryTypeRestService) getService(ICategoryTypeRestService.class);
        List<ICategoryHandle> handles = item.getCollections();
        ICategory[] categories = fetchCategories(handles.toArray(new ICategoryHandle[handles.size()]));

        
        ICategoryTypeRestService.ParamsGetCategoryTypes params = new ICategoryTypeRestService.ParamsGetCategoryTypes();
        params.itemType = artifactType.toString();
        params.processAreaUUID = projectArea.getItemId().getUuidValue();
        ICategoryType[] categoryTypes = categoryTypeRestService.getCategoryTypes(params);
        
        for (ICategoryType categoryType : categoryTypes) {
            if (categoryType.isRequired()) {
                boolean hasValue = false;
                for (ICategory category : categories) {
                    if (category.getCategoryType().sameItemId(categoryType)) {
                        hasValue = true;
                        break;
                    }
                }
                
                if (!hasValue) {
                    throw new TeamRepositoryException(Messages.getClientString("Planning_TestArtifactRestCommon_1", //$NON-NLS-1$
                            new Object[] { categoryType.getName() }));
                }
            }
        }
        
 
    }

    /**
     * Fetches each handle one at a time and keeps input order. A missing item stops the loop and
     * is rethrown wrapped in TeamRepositoryException.
     */
    private ICategory[] fetchCategories(ICategoryHandle[] categoryHandles) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        
        List<ICategoryHandle> fetchedCategories = new ArrayList<ICategoryHandle>();
        
        for (ICategoryHandle handle : categoryHandles) {
            try {
                ICategory category = (ICategory)itemService.fetchItem(handle, null);
                fetchedCategories.add(category);
            } catch (ItemNotFoundException e) {
                throw new TeamRepositoryException(e);
            }
        }
        
        return fetchedCategories.toArray(new ICategory[fetchedCategories.size()]);
    }

}
