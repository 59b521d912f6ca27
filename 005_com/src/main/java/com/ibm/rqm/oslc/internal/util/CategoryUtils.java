/*
 * Resolves term/value pairs read from caller-supplied objects into repository categories, creating
 * category types and categories through REST services when no usable one exists. processCategories
 * drives the flow: for each input it calls getCategoryCreateIfNecessary, asks
 * updateCategoryTypeAsMultiSelectable to update a type when its term recurs, and groups the
 * category UUIDs by category type in a MultiValuedMap. It then passes that map to
 * createNeededCategoryValueSets. Lookups try the REST query first, then items created in the
 * current transaction, and only then post new items. Every method is static and all services come
 * in as parameters, so the class keeps no state of its own.
 */
package com.ibm.rqm.oslc.internal.util;

import com.ibm.rqm.common.service.util.MultiValuedMap;
import com.ibm.rqm.oslc.IOslcConstants;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICategoryTypeHandle;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService.ParamsGetCategories;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService.ParamsPostCategory;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService.ParamsGetCategoryTypes;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService.ParamsPostCategoryType;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService.ParamsPostCategoryValueSet;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

@SuppressWarnings("restriction")
public final class CategoryUtils implements IOslcConstants{

    /**
     * Update the category type as multiSelectable, returns the latest category type
     * 
     * @param categoryTypeHandle
     * @return
     * @throws TeamRepositoryException
     */
    public static ICategoryType updateCategoryTypeAsMultiSelectable(ICategoryTypeHandle categoryTypeHandle, 
            IRepositoryItemService repositoryItemService, ICategoryTypeRestService categoryTypeRestService) throws TeamRepositoryException{

        // When the handle carries no loaded state, fetch the complete item so the flag and
        // references read below are available.
        ICategoryType categoryType = (ICategoryType) categoryTypeHandle.getFullState();
        if ( categoryType == null ) categoryType = (ICategoryType) repositoryItemService.fetchItem(categoryTypeHandle, IRepositoryItemService.COMPLETE);
        // A REST post happens only when the flag is off; an already multi-selectable type is
        // returned as is, so repeated calls cost only the fetch.
        if (!categoryType.isMultiSelectable()){
            ParamsPostCategoryType paramsPostCategoryType = new ParamsPostCategoryType();
            paramsPostCategoryType.multiSelectable = true;
            paramsPostCategoryType.itemId = categoryType.getItemId().getUuidValue();
            // The parent type is copied only when present. Unlike the create path in
            // getCategoryCreateIfNecessary, newCategoryType is left unset here and itemId names
            // the existing type.
            if (categoryType.getDependsOn()!=null) paramsPostCategoryType.dependsOn = categoryType.getDependsOn().getItemId().getUuidValue();
            paramsPostCategoryType.processArea = categoryType.getProjectArea().getItemId().getUuidValue();
            // Returns the type the service hands back rather than the local copy, which still has
            // the old flag.
            return categoryTypeRestService.postCategoryType(paramsPostCategoryType);
        }
        return categoryType;
    }
    
    /**
     * Retrieve a category by term and value, creating it if it doesn't exist
     * 
     * @param projectArea
     * @param categoryTerm
     * @param categoryValue
     * @param parentCategories not used
     * @param applicableTo
     *            item type that a category should be applicable to if it needs to be created
     * @return the category or null if it's archived
     * @throws TeamRepositoryException
     */
    public static ICategory getCategoryCreateIfNecessary(
            IProjectArea projectArea, String categoryTerm, String categoryValue, Map<String, String> parentCategories, IItemType applicableTo,
            ICategoryRestService categoryRestService, ICategoryTypeRestService categoryTypeRestService, 
            IRepositoryItemService repositoryItemService, ITransactionService transactionService) throws TeamRepositoryException
    {
        // The query is narrowed by type name, category name, project area UUID and the applicable
        // item type name.
        ParamsGetCategories paramsGetCategories = new ParamsGetCategories();
        paramsGetCategories.typeName = categoryTerm;
        paramsGetCategories.name = categoryValue;
        paramsGetCategories.processAreaUUID = projectArea.getItemId().getUuidValue();
        paramsGetCategories.typeItemType = applicableTo.getName();
        ICategory[] findCategories = categoryRestService.getCategories(paramsGetCategories);
        // Use the first non-archived category from the results
        if (findCategories.length==1){
            if (findCategories[0].isArchived()) return null;
            return findCategories[0];
        }
        else if (findCategories.length>1){
            // With several matches the first non-archived one in array order wins, e.g. [archived,
            // live1, live2] returns live1; if all are archived the result is null.
            for (int i=0;i<findCategories.length;i++){
                if (!findCategories[i].isArchived()) return findCategories[i];
            }
            return null;
        }
        // Check if the category was created in the current transaction
        int transactionType = transactionService.currentTransactionType();
        if (transactionType==2 || transactionType==4){
            final List<IItemHandle> newlyCreatedItemHandles = new ArrayList<IItemHandle>();
            final List<IItemHandle> modifiedItemHandles = new ArrayList<IItemHandle>();
            // Both lists are filled, but only the newly created handles are examined below;
            // modified items are ignored.
            repositoryItemService.itemsModifiedInTxn(ICategory.ITEM_TYPE, newlyCreatedItemHandles, modifiedItemHandles);
            // Look for a matching category among the items saved in the transaction
            for (IItemHandle createdCategoryHandle:newlyCreatedItemHandles){
                final ICategory category = (ICategory) repositoryItemService.fetchItem(createdCategoryHandle, IRepositoryItemService.COMPLETE);
                if (category.isArchived()) continue;
                // Name, scope and term are all compared case-insensitively in this scan.
                if (!category.getName().equalsIgnoreCase(categoryValue)) continue;
                // is in the same project area test
                if ( !category.getProjectArea().sameItemId(projectArea)) continue;
                // validate the category type
                ICategoryType categoryType = (ICategoryType) repositoryItemService.fetchItem(category.getCategoryType(), IRepositoryItemService.COMPLETE);
                // Each candidate's type must also be live, scoped to the applicable item type,
                // carry the requested term and belong to the same project area.
                if (categoryType.isArchived()) continue;
                // Validate the category type / category its scope
                if (!categoryType.getScope().equalsIgnoreCase(applicableTo.getName())) continue;
                // validate the category its name
                if (!categoryType.getName().equalsIgnoreCase(categoryTerm)) continue;
                // is in the same project area test
                if (!categoryType.getProjectArea().sameItemId(projectArea)) continue;
                // The first candidate that passes every check is returned without any REST post.
                return category;
            }
        }
        // See if a category type already exists
        ICategoryType category_type = null;
        ParamsGetCategoryTypes paramsGetCategoryTypes = new ParamsGetCategoryTypes();
        paramsGetCategoryTypes.name = categoryTerm;
        paramsGetCategoryTypes.itemType = applicableTo.getName();
        paramsGetCategoryTypes.processAreaUUID = projectArea.getItemId().getUuidValue();
        ICategoryType[] findCategoryTypes = categoryTypeRestService.getCategoryTypes(paramsGetCategoryTypes);
        // A single match is used directly.
        if (findCategoryTypes.length==1){
            category_type = findCategoryTypes[0];
        }
        else if (findCategoryTypes.length>1){
            for (int i=0;i<findCategoryTypes.length;i++){
                // With several matches the first non-archived type is used; if every one is
                // archived the method returns null and no category is created.
                if (!findCategoryTypes[i].isArchived()) {category_type = findCategoryTypes[i]; break;}
            }
            if (category_type==null) return null;
        }
        else{
            // Check if the category type was created in the current transaction
            transactionType = transactionService.currentTransactionType();
            // Same transaction type gate as for categories, this time scanning newly created
            // category types with the same checks.
            if (transactionType==2 || transactionType==4){
                final List<IItemHandle> newlyCreatedItemHandles = new ArrayList<IItemHandle>();
                final List<IItemHandle> modifiedItemHandles = new ArrayList<IItemHandle>();
                repositoryItemService.itemsModifiedInTxn(ICategoryType.ITEM_TYPE, newlyCreatedItemHandles, modifiedItemHandles);
                // Look for a matching category type among the items saved in the transaction
                for (IItemHandle category_typeHandle:newlyCreatedItemHandles){
                    final ICategoryType categoryType = (ICategoryType) repositoryItemService.fetchItem(category_typeHandle, IRepositoryItemService.COMPLETE);
                    if (categoryType.isArchived()) continue;
                    if (!categoryType.getScope().equalsIgnoreCase(applicableTo.getName())) continue;
                    if (!categoryType.getName().equalsIgnoreCase(categoryTerm)) continue;
                    if (!categoryType.getProjectArea().sameItemId(projectArea)) continue;
                    category_type = categoryType;
                    break;
                }
            }
            // Only when neither the query nor the transaction scan supplied a type is a new type
            // posted, with newCategoryType set.
            if (category_type==null){
                ParamsPostCategoryType paramsPostCategoryType = new ParamsPostCategoryType();
                paramsPostCategoryType.newCategoryType = true;
                paramsPostCategoryType.name = categoryTerm;
                paramsPostCategoryType.itemType = applicableTo.getName();
                paramsPostCategoryType.processArea = projectArea.getItemId().getUuidValue();
                category_type = categoryTypeRestService.postCategoryType(paramsPostCategoryType);
            }
        }
        
        // Reached whenever no existing category was found. The new category is tied to the chosen
        // type through typeItemId; parentCategories plays no part.
        ParamsPostCategory paramsPostCategory = new ParamsPostCategory();
        paramsPostCategory.newCategory = true;
        paramsPostCategory.typeName = categoryTerm;
        paramsPostCategory.typeItemType = applicableTo.getName(); 
        paramsPostCategory.typeItemId = category_type.getItemId().getUuidValue();
        paramsPostCategory.name = categoryValue;
        paramsPostCategory.processArea = projectArea.getItemId().getUuidValue();
        return categoryRestService.postCategory(paramsPostCategory);
    }

    /**
     * Create all needed CategoryValueSets for the given CategoryType, Value and parent CategoryValue collection
     * 
     * @param categoryUuids
     * @throws TeamRepositoryException 
     */
    public static void createNeededCategoryValueSets(MultiValuedMap<UUID, String> categoryUuids, 
            IRepositoryItemService repositoryItemService, ICategoryValueSetRestService categoryValueSetRestService) throws TeamRepositoryException{
        // Keys are category type ids, each mapped to the category UUIDs collected for that type.
        final Set<UUID> typeIds = categoryUuids.keySet();
        for(final UUID typeId : typeIds) {
            ICategoryTypeHandle typeHandle = (ICategoryTypeHandle) ICategoryType.ITEM_TYPE.createItemHandle(typeId, null);
            // Passes null as the fetch profile, unlike the COMPLETE profile used elsewhere in this
            // class.
            ICategoryType type = (ICategoryType) repositoryItemService.fetchItem(typeHandle, null);
                // Only types that depend on another type get a value set; independent types are
                // skipped.
                if (type.getDependsOn()!=null){
                final Collection<String> parentValues = categoryUuids.getCollection(type.getDependsOn().getItemId());
                // The parent type must also have values in the map; otherwise this type is
                // skipped.
                if (parentValues==null || parentValues.isEmpty()) continue;
                ParamsPostCategoryValueSet paramsPostCategoryValueSet = new ParamsPostCategoryValueSet();
                paramsPostCategoryValueSet.categoryType = type.getItemId().getUuidValue();
                // Only the first parent value in collection order becomes the key, e.g. parent
                // values [p1, p2] give key p1, and all of this type's values are added under it.
                paramsPostCategoryValueSet.key = parentValues.toArray(new String[parentValues.size()])[0];
                final Collection<String> values = categoryUuids.getCollection(type.getItemId());
                // This type's own collection comes from a key taken from keySet, so it is read
                // without a null check.
                paramsPostCategoryValueSet.valuesAdded = values.toArray(new String[values.size()]);
                categoryValueSetRestService.postCategoryValueSet(paramsPostCategoryValueSet);
            }
        }
    }

    /**
     * Callbacks that extract the term and value from input objects, which processCategories
     * otherwise treats as opaque.
     */
    public static abstract class JaxbCategoryHandler{
        public abstract String getTerm(Object category);
        public abstract String getValue(Object category);
    };
    
    /**
     * Resolve or create the given categories and make their category types multi-selectable when
     * a term occurs more than once.
     * 
     * @param categoriesCollection
     * @param projectArea
     * @return a comma-separated string of category UUIDs in their raw form (with no prefixes or uri
     *         encoding), or null if there are no categories
     * @throws TeamRepositoryException 
     */
    public static String processCategories(
            Object[] categoriesCollection, JaxbCategoryHandler jaxbCategoryHandler, IProjectArea projectArea, IItemType applicableToType, String applicableTo, Log log
            ,ICategoryRestService categoryRestService, ICategoryTypeRestService categoryTypeRestService, 
            ICategoryValueSetRestService categoryValueSetRestService ,
            IRepositoryItemService repositoryItemService, ITransactionService transactionService) throws TeamRepositoryException
    {
        // Null or empty input gives null rather than an empty string.
        if (categoriesCollection==null || categoriesCollection.length==0) return null;// No categories to process;
        
        // Terms seen so far; a term seen again means its category type must be multi-selectable
        final List<String> categoryTerms = new ArrayList<String>();
        
        // Groups category UUIDs by category type id; this map is the input to
        // createNeededCategoryValueSets.
        MultiValuedMap<UUID,String> categories = new MultiValuedMap<UUID,String>();
        // For non-null input the result is always a string, empty when every category was archived
        // and skipped.
        String rawOrderedUUIDs = "";
        for (Object category:categoriesCollection){
            // Extract category term and value
            final String categoryTerm = jaxbCategoryHandler.getTerm(category);
            final String categoryValue = jaxbCategoryHandler.getValue(category);
            final ICategory category_ = getCategoryCreateIfNecessary(projectArea, categoryTerm, categoryValue, null, applicableToType, 
                    categoryRestService, categoryTypeRestService, repositoryItemService, transactionService);
            // An archived match is logged at info level and skipped, so its term is not recorded
            // and its UUID is not added.
            if (category_==null) {
                log.info("Not able to create reference from " + applicableToType.getName() + " " + applicableTo + " to category " + categoryTerm + "/"+categoryValue+".  Referenced category is archived.");
                continue;
            }
            // The first occurrence of a term only records it; each later one calls the update,
            // e.g. terms [A, B, A] trigger it on the third item. The returned type is not used.
            if (categoryTerms.contains(categoryTerm)){
                updateCategoryTypeAsMultiSelectable(category_.getCategoryType(), repositoryItemService, categoryTypeRestService);
            }
            else{
                categoryTerms.add(categoryTerm);
            }
            categories.put(category_.getCategoryType().getItemId(), category_.getItemId().getUuidValue());
            final String categoryUuid = category_.getItemId().getUuidValue();
            // Duplicates are filtered with a substring test on the joined string, e.g. u1, u2, u1
            // yields "u1,u2", which keeps first-seen order.
            if (!rawOrderedUUIDs.contains(categoryUuid)) {
                // A comma is added only when the string already holds a UUID, so there is no
                // leading separator.
                if (!rawOrderedUUIDs.trim().isEmpty()) rawOrderedUUIDs += ",";
                rawOrderedUUIDs += categoryUuid;
            }
        }
        // Make sure the CategoryValueSets exist
        createNeededCategoryValueSets(categories, repositoryItemService, categoryValueSetRestService);
        return rawOrderedUUIDs;
    }
}
