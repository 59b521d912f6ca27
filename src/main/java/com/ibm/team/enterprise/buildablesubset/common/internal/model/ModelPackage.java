/*
 * Describes the model's metadata in two parallel forms: integer ids that number each classifier
 * and each class's features, and getters that return the matching EClass, EAttribute, EReference
 * and EEnum objects. One shared package is reached through eINSTANCE, and the nested Literals
 * interface copies the getters' results into constants for direct use. Each classifier id is
 * followed by its feature ids and a FEATURE_COUNT that is one past the highest feature id. For
 * example, Subset's ids end at 29 and its count is 30, so an added feature means updating the id,
 * the count, a getter and a Literals entry together.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.ModelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/* ==========================================================================
 * 
 * ModelPackage
 * 
 * ========================================================================== */

public interface ModelPackage extends EPackage
{
    // statics ----------------------------------------------------------------

    String eNAME = "model";

    /**
     * The prefix below reuses this same string, and the NON-NLS markers tell Eclipse string
     * externalization tooling not to flag either literal.
     */
    String eNS_URI = "com.ibm.team.enterprise.buildablesubset.common"; //$NON-NLS-1$

    String eNS_PREFIX = "com.ibm.team.enterprise.buildablesubset.common"; //$NON-NLS-1$

    /**
     * Shared package instance, assigned once by the implementation's init method when this
     * interface is initialized; every Literals constant reads its value through it.
     */
    ModelPackage eINSTANCE = ModelPackageImpl.init();

    // ids --------------------------------------------------------------------

    int SUBSET = 0;

    /**
     * Classifier ids run from 0 for Subset to 15 for Visibility, while feature ids restart at 0
     * within each class, as these Subset ones do.
     */
    int SUBSET__STATE_ID = 0;

    int SUBSET__ITEM_ID = 1;

    int SUBSET__ORIGIN = 2;

    int SUBSET__IMMUTABLE = 3;

    int SUBSET__CONTEXT_ID = 4;

    int SUBSET__MODIFIED = 5;

    int SUBSET__MODIFIED_BY = 6;

    int SUBSET__WORKING_COPY = 7;

    int SUBSET__STRING_EXTENSIONS = 8;

    int SUBSET__INT_EXTENSIONS = 9;

    int SUBSET__BOOLEAN_EXTENSIONS = 10;

    int SUBSET__TIMESTAMP_EXTENSIONS = 11;

    int SUBSET__LONG_EXTENSIONS = 12;

    int SUBSET__LARGE_STRING_EXTENSIONS = 13;

    int SUBSET__MEDIUM_STRING_EXTENSIONS = 14;

    int SUBSET__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * No Subset id takes the value 16, yet SUBSET_FEATURE_COUNT is still 30, one past the highest
     * id 29.
     */
    int SUBSET__MERGE_PREDECESSOR = 17;

    int SUBSET__WORKING_COPY_PREDECESSOR = 18;

    int SUBSET__WORKING_COPY_MERGE_PREDECESSOR = 19;

    int SUBSET__PREDECESSOR = 20;

    /**
     * Ids 21 to 29 are the nine Subset features that have a getSubset_ getter further down; ids 0
     * to 20 have no getter in this interface.
     */
    int SUBSET__LABEL = 21;

    int SUBSET__DESCRIPTION = 22;

    int SUBSET__BUILD_DEFINITION = 23;

    int SUBSET__OWNER = 24;

    int SUBSET__VISIBILITY = 25;

    int SUBSET__TRANSIENT_SUBSET = 26;

    int SUBSET__CRITERIA = 27;

    int SUBSET__FILE_DESCS = 28;

    int SUBSET__PROPERTIES = 29;

    int SUBSET_FEATURE_COUNT = 30;

    int SUBSET_HANDLE = 1;

    /**
     * These four ids equal Subset's ids 0 to 3, so the same index picks the same-named feature in
     * either class.
     */
    int SUBSET_HANDLE__STATE_ID = 0;

    int SUBSET_HANDLE__ITEM_ID = 1;

    int SUBSET_HANDLE__ORIGIN = 2;

    int SUBSET_HANDLE__IMMUTABLE = 3;

    int SUBSET_HANDLE_FEATURE_COUNT = 4;

    /**
     * Facade classifiers have a feature count of 0 and therefore no feature ids of their own.
     */
    int SUBSET_HANDLE_FACADE = 2;

    int SUBSET_HANDLE_FACADE_FEATURE_COUNT = 0;

    int SUBSET_FACADE = 3;

    int SUBSET_FACADE_FEATURE_COUNT = 0;

    int CRITERIA = 4;

    /**
     * Criteria, SubsetFileDesc, CriteriaWorkItem, CriteriaSubset, StringHelper and the map entry
     * all put an internal id at 0, so their other features start at 1.
     */
    int CRITERIA__INTERNAL_ID = 0;

    int CRITERIA__REFERENCES = 1;

    int CRITERIA_FEATURE_COUNT = 2;

    int CRITERIA_FACADE = 5;

    int CRITERIA_FACADE_FEATURE_COUNT = 0;

    int SUBSET_FILE_DESC = 6;

    int SUBSET_FILE_DESC__INTERNAL_ID = 0;

    int SUBSET_FILE_DESC__COMPONENT = 1;

    int SUBSET_FILE_DESC__FILE_ITEM = 2;

    int SUBSET_FILE_DESC__ALWAYS_BUILD = 3;

    int SUBSET_FILE_DESC__CRITERIA_REFS = 4;

    int SUBSET_FILE_DESC_FEATURE_COUNT = 5;

    int SUBSET_FILE_DESC_FACADE = 7;

    int SUBSET_FILE_DESC_FACADE_FEATURE_COUNT = 0;

    int CRITERIA_WORK_ITEM = 8;

    int CRITERIA_WORK_ITEM__INTERNAL_ID = 0;

    /**
     * Both criteria subtypes put their dynamic flag at id 1, where plain Criteria has its
     * references instead.
     */
    int CRITERIA_WORK_ITEM__DYNAMIC = 1;

    int CRITERIA_WORK_ITEM__INCLUDE_CHILDREN = 2;

    int CRITERIA_WORK_ITEM__INCLUDE_IMPACTED = 3;

    int CRITERIA_WORK_ITEM__WORK_ITEMS = 4;

    int CRITERIA_WORK_ITEM__ADDITIONAL_WORK_ITEMS = 5;

    int CRITERIA_WORK_ITEM_FEATURE_COUNT = 6;

    int CRITERIA_WORK_ITEM_FACADE = 9;

    int CRITERIA_WORK_ITEM_FACADE_FEATURE_COUNT = 0;

    int CRITERIA_SUBSET = 10;

    int CRITERIA_SUBSET__INTERNAL_ID = 0;

    int CRITERIA_SUBSET__DYNAMIC = 1;

    int CRITERIA_SUBSET__LABEL = 2;

    int CRITERIA_SUBSET__SUBSET = 3;

    int CRITERIA_SUBSET__CHILD_CRITERIA = 4;

    int CRITERIA_SUBSET_FEATURE_COUNT = 5;

    int CRITERIA_SUBSET_FACADE = 11;

    int CRITERIA_SUBSET_FACADE_FEATURE_COUNT = 0;

    int STRING_HELPER = 12;

    int STRING_HELPER__INTERNAL_ID = 0;

    int STRING_HELPER__VALUE = 1;

    int STRING_HELPER_FEATURE_COUNT = 2;

    int STRING_HELPER_FACADE = 13;

    int STRING_HELPER_FACADE_FEATURE_COUNT = 0;

    /**
     * The key and value attributes, at ids 1 and 2, each have a getter below.
     */
    int STRING_TO_STRING_MAP_ENTRY = 14;

    int STRING_TO_STRING_MAP_ENTRY__INTERNAL_ID = 0;

    int STRING_TO_STRING_MAP_ENTRY__KEY = 1;

    int STRING_TO_STRING_MAP_ENTRY__VALUE = 2;

    int STRING_TO_STRING_MAP_ENTRY_FEATURE_COUNT = 3;

    /**
     * The last classifier id, and the only one whose getter returns an EEnum rather than an
     * EClass.
     */
    int VISIBILITY = 15;

    // interface --------------------------------------------------------------

    EClass getSubset();

    /**
     * Each EClass getter is followed by getters for that class's own features, named
     * Class_Feature, returning the metadata objects rather than the int ids above.
     */
    EAttribute getSubset_Label();

    EAttribute getSubset_Description();

    /**
     * Build definition and owner are references while label, description, visibility and the
     * transient flag are attributes, so they come back as different metadata types.
     */
    EReference getSubset_BuildDefinition();

    EReference getSubset_Owner();

    EAttribute getSubset_Visibility();

    EAttribute getSubset_TransientSubset();

    EReference getSubset_Criteria();

    EReference getSubset_FileDescs();

    EReference getSubset_Properties();

    /**
     * No feature getters follow SubsetHandle; its four ids above have no metadata getter in this
     * interface.
     */
    EClass getSubsetHandle();

    EClass getSubsetHandleFacade();

    EClass getSubsetFacade();

    EClass getCriteria();

    /**
     * Only references gets a getter; the internal id at index 0 has none, as in every class here
     * that starts with an internal id.
     */
    EReference getCriteria_References();

    EClass getCriteriaFacade();

    EClass getSubsetFileDesc();

    EReference getSubsetFileDesc_Component();

    EReference getSubsetFileDesc_FileItem();

    EAttribute getSubsetFileDesc_AlwaysBuild();

    EReference getSubsetFileDesc_CriteriaRefs();

    EClass getSubsetFileDescFacade();

    EClass getCriteriaWorkItem();

    EAttribute getCriteriaWorkItem_Dynamic();

    EAttribute getCriteriaWorkItem_IncludeChildren();

    EAttribute getCriteriaWorkItem_IncludeImpacted();

    EReference getCriteriaWorkItem_WorkItems();

    EReference getCriteriaWorkItem_AdditionalWorkItems();

    EClass getCriteriaWorkItemFacade();

    EClass getCriteriaSubset();

    EAttribute getCriteriaSubset_Dynamic();

    EAttribute getCriteriaSubset_Label();

    EReference getCriteriaSubset_Subset();

    EReference getCriteriaSubset_ChildCriteria();

    EClass getCriteriaSubsetFacade();

    EClass getStringHelper();

    EAttribute getStringHelper_Value();

    EClass getStringHelperFacade();

    EClass getStringToStringMapEntry();

    EAttribute getStringToStringMapEntry_Key();

    EAttribute getStringToStringMapEntry_Value();

    /**
     * The Literals VISIBILITY constant holds the result of this same call.
     */
    EEnum getVisibility();

    // accessors --------------------------------------------------------------

    ModelFactory getModelFactory();

    // interface --------------------------------------------------------------

    public interface Literals
    {
        /**
         * Each constant is computed once, when Literals is first initialized, by calling the
         * matching getter on eINSTANCE, so it keeps the object that getter returned then.
         */
        public static final EClass SUBSET = ModelPackage.eINSTANCE.getSubset();

        /**
         * Feature constants are named CLASS__FEATURE like the int ids above, but they hold
         * metadata objects instead of indices.
         */
        public static final EAttribute SUBSET__LABEL = ModelPackage.eINSTANCE
                .getSubset_Label();

        public static final EAttribute SUBSET__DESCRIPTION = ModelPackage.eINSTANCE
                .getSubset_Description();

        public static final EReference SUBSET__BUILD_DEFINITION = ModelPackage.eINSTANCE
                .getSubset_BuildDefinition();

        public static final EReference SUBSET__OWNER = ModelPackage.eINSTANCE
                .getSubset_Owner();

        public static final EAttribute SUBSET__VISIBILITY = ModelPackage.eINSTANCE
                .getSubset_Visibility();

        public static final EAttribute SUBSET__TRANSIENT_SUBSET = ModelPackage.eINSTANCE
                .getSubset_TransientSubset();

        public static final EReference SUBSET__CRITERIA = ModelPackage.eINSTANCE
                .getSubset_Criteria();

        public static final EReference SUBSET__FILE_DESCS = ModelPackage.eINSTANCE
                .getSubset_FileDescs();

        public static final EReference SUBSET__PROPERTIES = ModelPackage.eINSTANCE
                .getSubset_Properties();

        public static final EClass SUBSET_HANDLE = ModelPackage.eINSTANCE
                .getSubsetHandle();

        public static final EClass SUBSET_HANDLE_FACADE = ModelPackage.eINSTANCE
                .getSubsetHandleFacade();

        public static final EClass SUBSET_FACADE = ModelPackage.eINSTANCE
                .getSubsetFacade();

        public static final EClass CRITERIA = ModelPackage.eINSTANCE
                .getCriteria();

        public static final EReference CRITERIA__REFERENCES = ModelPackage.eINSTANCE
                .getCriteria_References();

        public static final EClass CRITERIA_FACADE = ModelPackage.eINSTANCE
                .getCriteriaFacade();

        public static final EClass SUBSET_FILE_DESC = ModelPackage.eINSTANCE
                .getSubsetFileDesc();

        public static final EReference SUBSET_FILE_DESC__COMPONENT = ModelPackage.eINSTANCE
                .getSubsetFileDesc_Component();

        public static final EReference SUBSET_FILE_DESC__FILE_ITEM = ModelPackage.eINSTANCE
                .getSubsetFileDesc_FileItem();

        public static final EAttribute SUBSET_FILE_DESC__ALWAYS_BUILD = ModelPackage.eINSTANCE
                .getSubsetFileDesc_AlwaysBuild();

        public static final EReference SUBSET_FILE_DESC__CRITERIA_REFS = ModelPackage.eINSTANCE
                .getSubsetFileDesc_CriteriaRefs();

        public static final EClass SUBSET_FILE_DESC_FACADE = ModelPackage.eINSTANCE
                .getSubsetFileDescFacade();

        public static final EClass CRITERIA_WORK_ITEM = ModelPackage.eINSTANCE
                .getCriteriaWorkItem();

        public static final EAttribute CRITERIA_WORK_ITEM__DYNAMIC = ModelPackage.eINSTANCE
                .getCriteriaWorkItem_Dynamic();

        public static final EAttribute CRITERIA_WORK_ITEM__INCLUDE_CHILDREN = ModelPackage.eINSTANCE
                .getCriteriaWorkItem_IncludeChildren();

        public static final EAttribute CRITERIA_WORK_ITEM__INCLUDE_IMPACTED = ModelPackage.eINSTANCE
                .getCriteriaWorkItem_IncludeImpacted();

        public static final EReference CRITERIA_WORK_ITEM__WORK_ITEMS = ModelPackage.eINSTANCE
                .getCriteriaWorkItem_WorkItems();

        public static final EReference CRITERIA_WORK_ITEM__ADDITIONAL_WORK_ITEMS = ModelPackage.eINSTANCE
                .getCriteriaWorkItem_AdditionalWorkItems();

        public static final EClass CRITERIA_WORK_ITEM_FACADE = ModelPackage.eINSTANCE
                .getCriteriaWorkItemFacade();

        public static final EClass CRITERIA_SUBSET = ModelPackage.eINSTANCE
                .getCriteriaSubset();

        public static final EAttribute CRITERIA_SUBSET__DYNAMIC = ModelPackage.eINSTANCE
                .getCriteriaSubset_Dynamic();

        public static final EAttribute CRITERIA_SUBSET__LABEL = ModelPackage.eINSTANCE
                .getCriteriaSubset_Label();

        public static final EReference CRITERIA_SUBSET__SUBSET = ModelPackage.eINSTANCE
                .getCriteriaSubset_Subset();

        public static final EReference CRITERIA_SUBSET__CHILD_CRITERIA = ModelPackage.eINSTANCE
                .getCriteriaSubset_ChildCriteria();

        public static final EClass CRITERIA_SUBSET_FACADE = ModelPackage.eINSTANCE
                .getCriteriaSubsetFacade();

        public static final EClass STRING_HELPER = ModelPackage.eINSTANCE
                .getStringHelper();

        public static final EAttribute STRING_HELPER__VALUE = ModelPackage.eINSTANCE
                .getStringHelper_Value();

        public static final EClass STRING_HELPER_FACADE = ModelPackage.eINSTANCE
                .getStringHelperFacade();

        public static final EClass STRING_TO_STRING_MAP_ENTRY = ModelPackage.eINSTANCE
                .getStringToStringMapEntry();

        public static final EAttribute STRING_TO_STRING_MAP_ENTRY__KEY = ModelPackage.eINSTANCE
                .getStringToStringMapEntry_Key();

        public static final EAttribute STRING_TO_STRING_MAP_ENTRY__VALUE = ModelPackage.eINSTANCE
                .getStringToStringMapEntry_Value();

        /**
         * Last constant, paired with the int VISIBILITY classifier id 15 above.
         */
        public static final EEnum VISIBILITY = ModelPackage.eINSTANCE
                .getVisibility();
    }
}
