/*
 * Defines the EMF metamodel for packaging: package, handle, facade, container, resource and
 * string-map-entry classes plus one enum, each with a fixed classifier ID and per-class feature
 * IDs. Code that reads or writes model objects reflectively gets the meta objects in one of two
 * ways: through the accessor methods on the singleton eINSTANCE, or through the Literals
 * constants, which are filled from those same accessors. In EMF such feature IDs are positions in
 * a class's full feature list, so renumbering one means changing the metamodel to match. New
 * instances are made through the factory returned by getModelFactory.
 */
package com.ibm.team.enterprise.packaging.common.internal.model;

import com.ibm.team.enterprise.packaging.common.internal.model.impl.ModelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extending EPackage lets this interface be registered and looked up under eNS_URI like any other
 * Ecore package.
 */
public interface ModelPackage extends EPackage {

    // Package meta data
    public static final String eNAME = "model";
    /**
     * This is the namespace URI used to find the package in an EPackage registry and written into
     * serialized models. Data stored under one value is therefore not matched to this package
     * under another.
     */
    public static final String eNS_URI = "com.ibm.team.enterprise.packaging";
    /**
     * This is the prefix paired with eNS_URI in serialized XML. All three metadata fields are
     * compile-time constants, so reading them does not run ModelPackageImpl.init(); the first use
     * of eINSTANCE or of Literals does.
     */
    public static final String eNS_PREFIX = "packaging";

    // Singleton instance of the package
    public static final ModelPackage eINSTANCE = ModelPackageImpl.init();

    // Features
    public static final int PACKAGE = 0;
    /**
     * IDs 0 to 3 equal PACKAGE_HANDLE's, because Package extends PackageHandle, and in EMF
     * inherited features keep their positions ahead of a subclass's own.
     */
    public static final int PACKAGE__STATE_ID = 0;
    public static final int PACKAGE__ITEM_ID = 1;
    public static final int PACKAGE__ORIGIN = 2;
    public static final int PACKAGE__IMMUTABLE = 3;
    public static final int PACKAGE__CONTEXT_ID = 4;
    public static final int PACKAGE__MODIFIED = 5;
    public static final int PACKAGE__MODIFIED_BY = 6;
    public static final int PACKAGE__WORKING_COPY = 7;
    /**
     * IDs 8 to 15 are the typed extension maps (string, int, boolean, timestamp, long, large
     * string, medium string, big decimal). None of IDs 0 to 20 gets an accessor method below.
     */
    public static final int PACKAGE__STRING_EXTENSIONS = 8;
    public static final int PACKAGE__INT_EXTENSIONS = 9;
    public static final int PACKAGE__BOOLEAN_EXTENSIONS = 10;
    public static final int PACKAGE__TIMESTAMP_EXTENSIONS = 11;
    public static final int PACKAGE__LONG_EXTENSIONS = 12;
    public static final int PACKAGE__LARGE_STRING_EXTENSIONS = 13;
    public static final int PACKAGE__MEDIUM_STRING_EXTENSIONS = 14;
    public static final int PACKAGE__BIG_DECIMAL_EXTENSIONS = 15;
    /**
     * IDs 17 to 20 hold the merge and working-copy predecessor links and, like the ones above, are
     * reached only by ID.
     */
    public static final int PACKAGE__MERGE_PREDECESSOR = 17;
    public static final int PACKAGE__WORKING_COPY_PREDECESSOR = 18;
    public static final int PACKAGE__WORKING_COPY_MERGE_PREDECESSOR = 19;
    public static final int PACKAGE__PREDECESSOR = 20;
    /**
     * Package's own features start here at 21 and run to 28 (build definition). They follow the
     * same order as the accessors, the Literals entries and the getters in Package.
     */
    public static final int PACKAGE__LABEL = 21;
    public static final int PACKAGE__TIMESTAMP = 22;
    public static final int PACKAGE__MARKED_FOR_DELETION = 23;
    public static final int PACKAGE__LOCATION = 24;
    public static final int PACKAGE__CONTAINERS = 25;
    public static final int PACKAGE__SUMMARY_WORK_ITEM = 26;
    public static final int PACKAGE__BUILD_RESULT = 27;
    public static final int PACKAGE__BUILD_DEFINITION = 28;
    /**
     * The count is one past the highest feature ID: 28 + 1 = 29.
     */
    public static final int PACKAGE_FEATURE_COUNT = 29;

    // Features
    public static final int PACKAGE_HANDLE = 1;
    /**
     * The handle carries only the four identity features, so its count is 4. These are the same
     * IDs the full Package uses for them.
     */
    public static final int PACKAGE_HANDLE__STATE_ID = 0;
    public static final int PACKAGE_HANDLE__ITEM_ID = 1;
    public static final int PACKAGE_HANDLE__ORIGIN = 2;
    public static final int PACKAGE_HANDLE__IMMUTABLE = 3;
    public static final int PACKAGE_HANDLE_FEATURE_COUNT = 4;

    // Features
    public static final int PACKAGE_HANDLE_FACADE = 2;
    /**
     * Facade classes declare no structural features, so each count is 0 and none has feature ID
     * constants or feature accessors.
     */
    public static final int PACKAGE_HANDLE_FACADE_FEATURE_COUNT = 0;

    // Features
    public static final int PACKAGE_FACADE = 3;
    public static final int PACKAGE_FACADE_FEATURE_COUNT = 0;

    // Features
    public static final int CONTAINER = 4;
    /**
     * The internal ID at 0 has no accessor below. The container's own features run from name at 1
     * to resources at 9, giving a count of 10.
     */
    public static final int CONTAINER__INTERNAL_ID = 0;
    public static final int CONTAINER__NAME = 1;
    public static final int CONTAINER__TYPE = 2;
    public static final int CONTAINER__CHANGE_TYPE = 3;
    public static final int CONTAINER__MISSING = 4;
    public static final int CONTAINER__ROOT_DIR = 5;
    public static final int CONTAINER__DEPLOY_TYPE = 6;
    public static final int CONTAINER__PROPERTIES = 7;
    public static final int CONTAINER__WORKITEM = 8;
    public static final int CONTAINER__RESOURCES = 9;
    public static final int CONTAINER_FEATURE_COUNT = 10;

    // Features
    public static final int CONTAINER_FACADE = 5;
    public static final int CONTAINER_FACADE_FEATURE_COUNT = 0;

    // Features
    public static final int RESOURCE = 6;
    /**
     * Resource uses the same layout as Container: internal ID at 0, then its own features from
     * name at 1 to package result at 16, so the count is 16 + 1 = 17.
     */
    public static final int RESOURCE__INTERNAL_ID = 0;
    public static final int RESOURCE__NAME = 1;
    public static final int RESOURCE__TYPE = 2;
    public static final int RESOURCE__CREATION_TIMESTAMP = 3;
    public static final int RESOURCE__LAST_MODIFIED_TIMESTAMP = 4;
    public static final int RESOURCE__IBMI_TYPE = 5;
    public static final int RESOURCE__IBMI_ATTRIBUTE = 6;
    public static final int RESOURCE__SIZE = 7;
    public static final int RESOURCE__TAG = 8;
    public static final int RESOURCE__PACKAGE_NAME = 9;
    public static final int RESOURCE__MISSING = 10;
    public static final int RESOURCE__DEPLOY_TYPE = 11;
    public static final int RESOURCE__VERSION_ID = 12;
    public static final int RESOURCE__PROPERTIES = 13;
    public static final int RESOURCE__WORKITEM = 14;
    public static final int RESOURCE__PACKAGE_DEFINITION = 15;
    public static final int RESOURCE__PACKAGE_RESULT = 16;
    public static final int RESOURCE_FEATURE_COUNT = 17;

    // Features
    public static final int RESOURCE_FACADE = 7;
    public static final int RESOURCE_FACADE_FEATURE_COUNT = 0;

    // Features
    public static final int STRING_TO_STRING_MAP_ENTRY = 8;
    /**
     * Key and value follow the internal ID, giving 3 features; only key and value get accessors.
     */
    public static final int STRING_TO_STRING_MAP_ENTRY__INTERNAL_ID = 0;
    public static final int STRING_TO_STRING_MAP_ENTRY__KEY = 1;
    public static final int STRING_TO_STRING_MAP_ENTRY__VALUE = 2;
    public static final int STRING_TO_STRING_MAP_ENTRY_FEATURE_COUNT = 3;

    // Enums
    public static final int CONTAINER_TYPE = 9;

    // Accessors
    public EClass getPackage();

    /**
     * Each accessor returns the meta object for one feature. EMF's reflective eGet and eSet take
     * such an object to read or write that feature without the typed getter.
     */
    public EAttribute getPackage_Label();

    public EAttribute getPackage_Timestamp();

    public EAttribute getPackage_MarkedForDeletion();

    public EAttribute getPackage_Location();

    /**
     * Containers, summary work item, build result and build definition are references, so they
     * return EReference. Package types the last three as work item, build result and build
     * definition handles.
     */
    public EReference getPackage_Containers();

    public EReference getPackage_SummaryWorkItem();

    public EReference getPackage_BuildResult();

    public EReference getPackage_BuildDefinition();

    /**
     * The handle and both package facades come back as plain EClass. The handle's four features
     * are reached only through the integer IDs above.
     */
    public EClass getPackageHandle();

    public EClass getPackageHandleFacade();

    public EClass getPackageFacade();

    public EClass getContainer();

    /**
     * Container attributes run from name to deploy type; properties, workitem and resources after
     * them are references.
     */
    public EAttribute getContainer_Name();

    public EAttribute getContainer_Type();

    public EAttribute getContainer_ChangeType();

    public EAttribute getContainer_Missing();

    public EAttribute getContainer_RootDir();

    public EAttribute getContainer_DeployType();

    public EReference getContainer_Properties();

    public EReference getContainer_Workitem();

    public EReference getContainer_Resources();

    public EClass getContainerFacade();

    public EClass getResource();

    /**
     * Resource attributes run from name to version ID, matching IDs 1 to 12; the four references
     * after them match 13 to 16.
     */
    public EAttribute getResource_Name();

    public EAttribute getResource_Type();

    public EAttribute getResource_CreationTimestamp();

    public EAttribute getResource_LastModifiedTimestamp();

    public EAttribute getResource_IbmiType();

    public EAttribute getResource_IbmiAttribute();

    public EAttribute getResource_Size();

    public EAttribute getResource_Tag();

    public EAttribute getResource_PackageName();

    public EAttribute getResource_Missing();

    public EAttribute getResource_DeployType();

    public EAttribute getResource_VersionId();

    public EReference getResource_Properties();

    public EReference getResource_Workitem();

    public EReference getResource_PackageDefinition();

    public EReference getResource_PackageResult();

    public EClass getResourceFacade();

    /**
     * The map entry class backs the string-to-string entries; its key and value accessors follow.
     */
    public EClass getStringToStringMapEntry();

    public EAttribute getStringToStringMapEntry_Key();

    public EAttribute getStringToStringMapEntry_Value();

    /**
     * This is the only EEnum here; its classifier ID CONTAINER_TYPE is 9, right after the nine
     * classes numbered 0 to 8.
     */
    public EEnum getContainerType();

    // Factory
    public ModelFactory getModelFactory();

    // Literals
    public interface Literals {

        /**
         * Fields in this nested interface are implicitly public static final. They are computed
         * once, when Literals is first used, by calling the accessors on eINSTANCE, which forces
         * ModelPackage and so ModelPackageImpl.init() to run first.
         */
        public final EClass PACKAGE = ModelPackage.eINSTANCE.getPackage();
        public final EAttribute PACKAGE__LABEL = ModelPackage.eINSTANCE.getPackage_Label();
        public final EAttribute PACKAGE__TIMESTAMP = ModelPackage.eINSTANCE.getPackage_Timestamp();
        public final EAttribute PACKAGE__MARKED_FOR_DELETION = ModelPackage.eINSTANCE.getPackage_MarkedForDeletion();
        public final EAttribute PACKAGE__LOCATION = ModelPackage.eINSTANCE.getPackage_Location();
        public final EReference PACKAGE__CONTAINERS = ModelPackage.eINSTANCE.getPackage_Containers();
        public final EReference PACKAGE__SUMMARY_WORK_ITEM = ModelPackage.eINSTANCE.getPackage_SummaryWorkItem();
        public final EReference PACKAGE__BUILD_RESULT = ModelPackage.eINSTANCE.getPackage_BuildResult();
        public final EReference PACKAGE__BUILD_DEFINITION = ModelPackage.eINSTANCE.getPackage_BuildDefinition();
        public final EClass PACKAGE_HANDLE = ModelPackage.eINSTANCE.getPackageHandle();
        public final EClass PACKAGE_HANDLE_FACADE = ModelPackage.eINSTANCE.getPackageHandleFacade();
        public final EClass PACKAGE_FACADE = ModelPackage.eINSTANCE.getPackageFacade();
        public final EClass CONTAINER = ModelPackage.eINSTANCE.getContainer();
        public final EAttribute CONTAINER__NAME = ModelPackage.eINSTANCE.getContainer_Name();
        public final EAttribute CONTAINER__TYPE = ModelPackage.eINSTANCE.getContainer_Type();
        public final EAttribute CONTAINER__CHANGE_TYPE = ModelPackage.eINSTANCE.getContainer_ChangeType();
        public final EAttribute CONTAINER__MISSING = ModelPackage.eINSTANCE.getContainer_Missing();
        public final EAttribute CONTAINER__ROOT_DIR = ModelPackage.eINSTANCE.getContainer_RootDir();
        public final EAttribute CONTAINER__DEPLOY_TYPE = ModelPackage.eINSTANCE.getContainer_DeployType();
        public final EReference CONTAINER__PROPERTIES = ModelPackage.eINSTANCE.getContainer_Properties();
        public final EReference CONTAINER__WORKITEM = ModelPackage.eINSTANCE.getContainer_Workitem();
        public final EReference CONTAINER__RESOURCES = ModelPackage.eINSTANCE.getContainer_Resources();
        public final EClass CONTAINER_FACADE = ModelPackage.eINSTANCE.getContainerFacade();
        public final EClass RESOURCE = ModelPackage.eINSTANCE.getResource();
        public final EAttribute RESOURCE__NAME = ModelPackage.eINSTANCE.getResource_Name();
        public final EAttribute RESOURCE__TYPE = ModelPackage.eINSTANCE.getResource_Type();
        public final EAttribute RESOURCE__CREATION_TIMESTAMP = ModelPackage.eINSTANCE.getResource_CreationTimestamp();
        public final EAttribute RESOURCE__LAST_MODIFIED_TIMESTAMP = ModelPackage.eINSTANCE.getResource_LastModifiedTimestamp();
        public final EAttribute RESOURCE__IBMI_TYPE = ModelPackage.eINSTANCE.getResource_IbmiType();
        public final EAttribute RESOURCE__IBMI_ATTRIBUTE = ModelPackage.eINSTANCE.getResource_IbmiAttribute();
        public final EAttribute RESOURCE__SIZE = ModelPackage.eINSTANCE.getResource_Size();
        public final EAttribute RESOURCE__TAG = ModelPackage.eINSTANCE.getResource_Tag();
        public final EAttribute RESOURCE__PACKAGE_NAME = ModelPackage.eINSTANCE.getResource_PackageName();
        public final EAttribute RESOURCE__MISSING = ModelPackage.eINSTANCE.getResource_Missing();
        public final EAttribute RESOURCE__DEPLOY_TYPE = ModelPackage.eINSTANCE.getResource_DeployType();
        public final EAttribute RESOURCE__VERSION_ID = ModelPackage.eINSTANCE.getResource_VersionId();
        public final EReference RESOURCE__PROPERTIES = ModelPackage.eINSTANCE.getResource_Properties();
        public final EReference RESOURCE__WORKITEM = ModelPackage.eINSTANCE.getResource_Workitem();
        public final EReference RESOURCE__PACKAGE_DEFINITION = ModelPackage.eINSTANCE.getResource_PackageDefinition();
        public final EReference RESOURCE__PACKAGE_RESULT = ModelPackage.eINSTANCE.getResource_PackageResult();
        public final EClass RESOURCE_FACADE = ModelPackage.eINSTANCE.getResourceFacade();
        public final EClass STRING_TO_STRING_MAP_ENTRY = ModelPackage.eINSTANCE.getStringToStringMapEntry();
        public final EAttribute STRING_TO_STRING_MAP_ENTRY__KEY = ModelPackage.eINSTANCE.getStringToStringMapEntry_Key();
        public final EAttribute STRING_TO_STRING_MAP_ENTRY__VALUE = ModelPackage.eINSTANCE.getStringToStringMapEntry_Value();
        /**
         * The enum constant completes the set. Only meta objects with an accessor above have a
         * constant here, so the inherited ID-only features have none.
         */
        public final EEnum CONTAINER_TYPE = ModelPackage.eINSTANCE.getContainerType();

    }

} ///ModelPackage
