/*
 * Copies a project area's category types, their non-archived categories and the value sets that
 * link a parent type's categories to a dependent type's categories into template bytes, and
 * recreates them in another project area. Export reads the types through the REST service and
 * builds CategoryTypeSerializable objects. It then attaches each dependent type's value sets to
 * the parent type's categories before serializing. Import first creates every type and its
 * categories while recording old-to-new ids in two maps. A second pass then sets dependencies and
 * value sets through those maps, so the two passes must run in this order.
 */
package com.ibm.rqm.planning.service.templatization;

import com.ibm.rqm.common.service.util.ExceptionUtil;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICategoryTypeHandle;
import com.ibm.rqm.planning.common.ICategoryValueSet;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService.ParamsPostCategory;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService.ParamsGetCategoryTypes;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService.ParamsPostCategoryType;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService.ParamsGetCategoryValueSet;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService.ParamsPostCategoryValueSet;
import com.ibm.rqm.planning.common.web.rest.dto.CategoryDTO;
import com.ibm.rqm.planning.common.web.rest.dto.CategoryTypeDTO;
import com.ibm.rqm.planning.common.web.rest.dto.CategoryValueSetDTO;
import com.ibm.rqm.planning.service.internal.rest.TestArtifactRestCommon;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.ITemplatizationParticipant;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CategoryTypeTemplatization extends TestArtifactRestCommon
    implements ITemplatizationParticipant {

  private static Logger log = Logger.getLogger(CategoryTypeTemplatization.class);

  /**
   * Maps each exported category type's auxId to the item UUID of the type created on import. It is
   * rebuilt at the start of every createCategoryTypes call and filled by postCategoryType.
   */
  private Map<String, String> referenceIDs;

  /**
   * Maps each exported category's auxId to the UUID of the category created on import. Categories
   * of all types are merged into this one map, so an auxId repeated across types keeps only the
   * last created category.
   */
  private Map<String, String> categoryReferenceIDs;

  ICategoryTypeRestService getCategoryTypeRestSrv() {
    return getService(ICategoryTypeRestService.class);
  }

  ICategoryRestService getCategoryRestSrv() {
    return getService(ICategoryRestService.class);
  }

  ICategoryValueSetRestService getCategoryValueSetRestSrv() {
    return getService(ICategoryValueSetRestService.class);
  }

  private CategoryTypeSerializer serializer = new CategoryTypeSerializer();

  @Override
  public byte[] getDataToBeSavedInTemplate(IProjectAreaHandle projectAreaHandle)
      throws TeamRepositoryException {
    try {
      CategoryTypeDTO[] categoryTypes = getCategoryTypesDTO(projectAreaHandle);
      // A project with no category types produces no template data rather than an empty array.
      if (categoryTypes == null || categoryTypes.length == 0) {
        return null;
      }

      CategoryTypeSerializable[] serializableCategoryTypes = toCategoryTypeSerializable(categoryTypes);
      return serializer.serialize(serializableCategoryTypes);
    } catch (Throwable e) {
      log.error(LogUtils.getMessage("com.ibm.rqm.planning.service", "PROCESS_ATTACHMENT_EXPORT_ERROR",
          new Object[0]), e);
      throw ExceptionUtil.wrapAsTeamRepositoryException(e);
    }
  }

  @Override
  public void restoreDataFromTemplate(IProjectAreaHandle projectAreaHandle, byte[] data)
      throws TeamRepositoryException {
    try {
      CategoryTypeSerializable[] categoryTypeSerializable = deserialize(data);
      // Null or empty data leaves the target project area unchanged.
      if (categoryTypeSerializable == null || categoryTypeSerializable.length == 0) {
        return;
      }

      createCategoryTypes(categoryTypeSerializable, projectAreaHandle.getItemId());

    } catch (Throwable e) {
      log.error(LogUtils.getMessage("com.ibm.rqm.planning.service", "PROCESS_ATTACHMENT_IMPORT_ERROR",
          new Object[0]), e);
      throw ExceptionUtil.wrapAsTeamRepositoryException(e);
    }
  }

  /**
   * One serializable is built per type first, so a dependent type finds its parent's serializable
   * whatever the array order. Then, for each type with dependsOn, that type's value sets are
   * copied onto the parent's categories. Example: if B depends on A, and B's value set keyed by
   * A's category c1 lists d1, then c1 receives a ValueSetSerializable with categoryType B and
   * values [d1].
   */
  protected CategoryTypeSerializable[] toCategoryTypeSerializable(CategoryTypeDTO[] categoryTypes)
      throws TeamRepositoryException {
    List<CategoryTypeSerializable> categoryTypeSerializables = getCategoryTypeSerializables(categoryTypes);
    for (CategoryTypeDTO categoryType : categoryTypes) {
      if (categoryType.getDependsOn() != null) {
        String categoryTypeIdDependsOn = categoryType.getDependsOn().getUuidValue();
        // This is null when the parent type is not among the exported types; getCategories then
        // returns null and processValueSets does nothing.
        CategoryTypeSerializable categoryTypeSerializableDependsOn = findCategoryType(
            categoryTypeSerializables, categoryTypeIdDependsOn);

        processValueSets(categoryType, getCategories(categoryTypeSerializableDependsOn));
      }
    }
    return categoryTypeSerializables
        .toArray(new CategoryTypeSerializable[categoryTypeSerializables.size()]);
  }

  /**
   * Fetches all value sets of the dependent type once, then attaches to each parent category the
   * value set whose key is that category. A category without a matching value set gets nothing.
   */
  protected void processValueSets(CategoryTypeDTO categoryType,
      CategorySerializable[] categorySerializables) throws TeamRepositoryException {
    // When there are no categories there is no need to look up the value sets of the
    // category type
    if (categorySerializables != null) {
      ICategoryValueSet[] valueSets = getCategoriesFromCategoryType(categoryType);
      if (valueSets != null) {
        for (CategorySerializable categorySerializable : categorySerializables) {
          ICategoryValueSet valueSet = findValueSetForCategory(categorySerializable, valueSets);
          if (valueSet != null) {
            ValueSetSerializable serializable = new ValueSetSerializable();
            setCategoryValueSets(serializable, valueSet);
            // The dependent type's item id is stored so that import can translate it through
            // referenceIDs to the new type.
            serializable.setCategoryType(categoryType.getItemId());
            categorySerializable.addValueSetSerializables(serializable);
          }
        }
      }
    }
  }

  /**
   * Stores the UUID strings of the value set's categories in the order the value set returns them.
   */
  protected void setCategoryValueSets(ValueSetSerializable valueSetSerializable,
      ICategoryValueSet valueSet) {
    List<String> values = new ArrayList<String>();
    for (ICategoryHandle categoryValue : valueSet.getValues()) {
      values.add(categoryValue.getItemId().getUuidValue());
    }
    valueSetSerializable.setValues(values.toArray(new String[values.size()]));
  }

  /**
   * Same conversion as the overload above, but it writes the category's valueSets field, which
   * setValueSets reads as the older format.
   */
  protected void setCategoryValueSets(CategorySerializable categorySerializable,
      ICategoryValueSet valueSet) {
    List<String> values = new ArrayList<String>();
    for (ICategoryHandle categoryValue : valueSet.getValues()) {
      values.add(categoryValue.getItemId().getUuidValue());
    }
    categorySerializable.setValueSets(values.toArray(new String[values.size()]));
  }

  protected ICategoryValueSet findValueSetForCategory(CategorySerializable categorySerializable,
      ICategoryValueSet[] valueSets) {
    for (ICategoryValueSet valueSet : valueSets) {
      // A match requires the category's auxId to equal the UUID string of the value set's key
      // category; the first match wins.
      if (categorySerializable.auxId
          .equals(valueSet.getKey().getItemId().getUuidValue())) {
        return valueSet;
      }
    }
    return null;
  }

  private CategorySerializable[] getCategories(CategoryTypeSerializable categoryTypeSerializableDependsOn) {
    return categoryTypeSerializableDependsOn != null
        ? categoryTypeSerializableDependsOn.categories
        : null;
  }

  protected ICategoryValueSet[] getCategoriesFromCategoryType(CategoryTypeDTO categoryType)
      throws TeamRepositoryException {
    if (categoryType == null) {
      return null;
    }

    // The handle is built from the DTO's item id alone, with null as the second argument, only to
    // identify the type to the category service.
    ICategoryTypeHandle typeHandle = (ICategoryTypeHandle) ICategoryType.ITEM_TYPE.createItemHandle(
        UUID.valueOf(categoryType.getItemId()), null);
    ICategoryValueSet[] valueSets = getCategoryRestSrv().getCategoryValueSets(typeHandle);
    return valueSets;
  }

  /**
   * Linear search by auxId; returns null when no exported type has that id, and the first match if
   * ids repeat.
   */
  private CategoryTypeSerializable findCategoryType(
      List<CategoryTypeSerializable> categoryTypeSerializables, String categoryTypeId) {
    for (CategoryTypeSerializable serializable : categoryTypeSerializables) {
      if (serializable.auxId.equals(categoryTypeId)) {
        return serializable;
      }
    }
    return null;
  }

  /**
   * Returns an empty list for a null array; each type carries its categories but no value sets
   * yet.
   */
  protected List<CategoryTypeSerializable> getCategoryTypeSerializables(
      CategoryTypeDTO[] categoryTypes) throws TeamRepositoryException {
    List<CategoryTypeSerializable> serializables = new ArrayList<CategoryTypeSerializable>();
    if (categoryTypes != null) {
      for (CategoryTypeDTO categoryType : categoryTypes) {
        CategoryTypeSerializable serializable = new CategoryTypeSerializable();
        serializable.setFromCategoryTypeDTO(categoryType);
        serializable.setCategories(getCategorySerializablesFromCategoryType(categoryType));
        serializables.add(serializable);
      }
      return serializables;
    }
    return serializables;
  }

  protected CategoryTypeDTO[] getCategoryTypesDTO(IProjectAreaHandle projectAreaHandle)
      throws TeamRepositoryException {
    ParamsGetCategoryTypes params = new ParamsGetCategoryTypes();
    params.processAreaUUID = projectAreaHandle.getItemId().getUuidValue();
    // Set because getCategorySerializablesFromCategoryType reads each returned DTO's categories.
    params.resolveCategories = true;
    return getCategoryTypeRestSrv().getCategoryTypesDTO(params);
  }

  protected CategorySerializable[] getCategorySerializablesFromCategoryType(CategoryTypeDTO categoryType)
      throws TeamRepositoryException {

    List<CategorySerializable> categorySerializables = new ArrayList<CategorySerializable>();
    // Elements arrive untyped and are cast to CategoryDTO, so any other element type throws
    // ClassCastException, which the export then wraps.
    for (Object obj : categoryType.getCategories()) {
      CategoryDTO category = (CategoryDTO) obj;

      // Don't export archived categories
      if (!category.isArchived()) {

        // The default flag is stored per category because the recreated categories get new ids, so
        // the type's default id cannot be carried over directly.
        boolean isDefault = category.getItemId().equals(categoryType.getDefaultCategoryId());

        CategorySerializable serializable = new CategorySerializable();
        serializable.setFromCategoryDTO(category, isDefault);

        categorySerializables.add(serializable);
      }
    }
    return categorySerializables.toArray(new CategorySerializable[categorySerializables.size()]);
  }

  private String[] getCategoryValues(String categoryId, String categoryTypeId)
      throws TeamRepositoryException {
    ParamsGetCategoryValueSet params = new ParamsGetCategoryValueSet();
    params.key = categoryId;
    params.categoryType = categoryTypeId;
    CategoryValueSetDTO valueSet = getCategoryValueSetRestSrv().getCategoryValueSetDTO(params);

    if (valueSet == null) {
      return null;
    }

    List<String> values = valueSet.getValues();
    return values.toArray(new String[values.size()]);
  }

  protected CategoryTypeSerializable[] deserialize(byte[] data) throws TeamRepositoryException {
    return (CategoryTypeSerializable[]) serializer.deserialize(data);
  }

  protected ICategoryType[] createCategoryTypes(
      CategoryTypeSerializable[] categoryTypeSerializables, UUID projectArea)
      throws TeamRepositoryException {
    List<ICategoryType> categoryTypes = new ArrayList<ICategoryType>();
    // Both maps are replaced here, so they describe only the current import, and every toParams
    // method that reads them must run after they are filled.
    referenceIDs = new HashMap<String, String>();
    categoryReferenceIDs = new HashMap<String, String>();
    // First pass: creates every type without dependsOn, together with all its categories, because
    // a dependency or value set may refer to a type or category that appears later in the array.
    for (CategoryTypeSerializable categoryTypeSerializable : categoryTypeSerializables) {
      ParamsPostCategoryType params = toParamsPostCategoryType(categoryTypeSerializable,
          projectArea);
      postCategoryTypeImpersonation(params, categoryTypeSerializable, categoryTypes);
    }

    // Second pass: each dependency is set by updating the already created type, with both ids
    // translated from auxIds through referenceIDs.
    for (CategoryTypeSerializable categoryTypeSerializable : categoryTypeSerializables) {
      if (categoryTypeSerializable.dependsOn != null) {
        String categoryTypeId = referenceIDs.get(categoryTypeSerializable.auxId);
        String categoryTypeIdDependsOn = referenceIDs.get(categoryTypeSerializable.dependsOn);
        ParamsPostCategoryType params = toParamsForDependsOn(categoryTypeId,
            categoryTypeIdDependsOn, projectArea, categoryTypeSerializable);
        // The null serializable and list tell postCategoryType not to record ids, not to create
        // categories and not to add this type to the result a second time.
        postCategoryTypeImpersonation(params, null, null);
      }
      // New categories can now be set to the category type
      if (categoryTypeSerializable.categories != null) {
        setValueSets(categoryTypeSerializable.categories, projectArea);
      }
    }

    // The result holds only the types created in the first pass, in array order.
    return categoryTypes.toArray(new ICategoryType[categoryTypes.size()]);
  }

  /**
   * Posts each category's value sets, reading both formats a template may contain; a category may
   * carry neither format, one or both.
   */
  protected void setValueSets(CategorySerializable[] categories, UUID projectArea)
      throws TeamRepositoryException {

    for (CategorySerializable categorySerializable : categories) {
      // old version of export
      if (categorySerializable.valueSets != null) {
        // The old format names the dependent type through getValueSetCategoryType, which is
        // translated to the new type id.
        String categoryTypeValueSet = referenceIDs
            .get(categorySerializable.getValueSetCategoryType());
        ParamsPostCategoryValueSet params = toParamsPostCategoryValueSet(categorySerializable,
            categoryTypeValueSet, projectArea);
        postCategoryValueSetImpersonation(params);
      }

      // new version of export
      if (categorySerializable.valueCategoryTypeSets != null) {
        for (ValueSetSerializable serializable : categorySerializable.valueCategoryTypeSets) {
          if (serializable.getValues() != null) {
            // Here the key comes from the category's own auxId and the type comes from the value
            // set itself.
            ParamsPostCategoryValueSet params = toParamsPostCategoryValueSet(serializable,
                categorySerializable.auxId, projectArea);
            postCategoryValueSetImpersonation(params);
          }
        }
      }
    }

  }

  /**
   * Overridable hook around postCategoryType; in this class it only delegates.
   */
  protected void postCategoryTypeImpersonation(ParamsPostCategoryType params,
      CategoryTypeSerializable serializable, List<ICategoryType> categoryTypes)
      throws TeamRepositoryException {
    postCategoryType(params, serializable, categoryTypes);
  }

  /**
   * Overridable hook; in this class it posts the value set directly.
   */
  protected void postCategoryValueSetImpersonation(ParamsPostCategoryValueSet params)
      throws TeamRepositoryException {
    getCategoryValueSetRestSrv().postCategoryValueSet(params);
  }

  /**
   * Posts the type and, only when a serializable is given, records its new id, creates its
   * categories and adds it to the caller's list. categoryTypes must be non-null in that case.
   */
  protected void postCategoryType(ParamsPostCategoryType params,
      CategoryTypeSerializable serializable, List<ICategoryType> categoryTypes)
      throws TeamRepositoryException {
    ICategoryType categoryType = getCategoryTypeRestSrv().postCategoryType(params);
    if (serializable != null) {
      referenceIDs.put(serializable.auxId, categoryType.getItemId().getUuidValue());
      categoryReferenceIDs.putAll(createCategories(categoryType, serializable.categories));
      categoryTypes.add(categoryType);
    }
  }

  /**
   * Creates each category under the new type and returns pairs of auxId and new UUID. The local
   * map shadows the field, so the caller merges the result into categoryReferenceIDs. Null input
   * yields an empty map.
   */
  private Map<String, String> createCategories(ICategoryType categoryType,
      CategorySerializable[] categorySerializables) throws TeamRepositoryException {
    Map<String, String> referenceIDs = new HashMap<String, String>();
    if (categorySerializables != null) {
      for (CategorySerializable categorySerializable : categorySerializables) {
        ParamsPostCategory params = toParamsPostCategory(categoryType, categorySerializable);
        ICategory category = getCategoryRestSrv().postCategory(params);
        referenceIDs.put(categorySerializable.auxId, category.getItemId().getUuidValue());
      }
      return referenceIDs;
    }
    return referenceIDs;
  }

  protected ParamsPostCategoryType toParamsPostCategoryType(CategoryTypeSerializable serializable,
      UUID projectArea) {
    ParamsPostCategoryType params = new ParamsPostCategoryType();
    // The type is created as new without dependsOn; the dependency is set in the second pass, once
    // the parent type exists.
    params.newCategoryType = true;
    params.processArea = projectArea.getUuidValue();
    params.name = serializable.name;
    params.required = serializable.required;
    params.itemType = serializable.itemType;
    params.multiSelectable = serializable.multiSelectable;
    params.externalURI = serializable.externalURI;
    return params;
  }

  protected ParamsPostCategoryType toParamsForDependsOn(String categoryTypeId,
      String dependsOnId, UUID projectArea, CategoryTypeSerializable serializable) {
    ParamsPostCategoryType params = new ParamsPostCategoryType();
    // Updates the type identified by itemId; multiSelectable, required and externalURI are sent
    // again alongside dependsOn.
    params.newCategoryType = false;
    params.processArea = projectArea.getUuidValue();
    params.itemId = categoryTypeId;
    params.dependsOn = dependsOnId;
    params.multiSelectable = serializable.multiSelectable;
    params.required = serializable.required;
    params.externalURI = serializable.externalURI;
    return params;
  }

  protected ParamsPostCategory toParamsPostCategory(ICategoryType categoryType,
      CategorySerializable categorySerializable) {

    ParamsPostCategory params = new ParamsPostCategory();
    params.newCategory = true;
    // The category's process area is taken from the created type rather than passed in.
    UUID projectAreaId = categoryType.getProjectArea().getItemId();
    params.processArea = projectAreaId.getUuidValue();
    params.name = categorySerializable.name;
    params.setDefault = categorySerializable.isDefault;
    params.typeItemId = categoryType.getItemId().getUuidValue();
    params.typeItemType = categoryType.getItemType().getName();
    params.typeName = categoryType.getName();
    params.externalURI = categorySerializable.externalURI;
    return params;
  }

  protected ParamsPostCategoryValueSet toParamsPostCategoryValueSet(
      CategorySerializable categorySerializable, String categoryTypeId, UUID projectArea) {
    ParamsPostCategoryValueSet params = new ParamsPostCategoryValueSet();
    params.processArea = projectArea.getUuidValue();
    // The key and the values are translated from exported auxIds to new category UUIDs, and an id
    // with no entry in categoryReferenceIDs becomes null. Example: exported c1 with values [d1]
    // becomes key c1' with values [d1'] when both were created in the first pass.
    params.key = categoryReferenceIDs.get(categorySerializable.auxId);
    params.categoryType = categoryTypeId;
    List<String> realValues = new ArrayList<String>();
    for (String value : categorySerializable.getValueSets()) {
      realValues.add(categoryReferenceIDs.get(value));
    }
    params.valuesAdded = realValues.toArray(new String[realValues.size()]);

    return params;
  }

  protected ParamsPostCategoryValueSet toParamsPostCategoryValueSet(ValueSetSerializable serializable,
      String categoryId, UUID projectArea) {
    ParamsPostCategoryValueSet params = new ParamsPostCategoryValueSet();
    params.processArea = projectArea.getUuidValue();
    // Unlike the overload above, the type id is translated here from the value set's own
    // categoryType.
    params.key = categoryReferenceIDs.get(categoryId);
    params.categoryType = referenceIDs.get(serializable.getCategoryType());
    List<String> realValues = new ArrayList<String>();
    for (String value : serializable.getValues()) {
      realValues.add(categoryReferenceIDs.get(value));
    }
    params.valuesAdded = realValues.toArray(new String[realValues.size()]);

    return params;
  }
}
