/*
 * Describes the metadata of a reporting model built on the EMF Ecore API: report, query, folder
 * and storage-node descriptors, their handles and facades, content and parameter entries, and data
 * sets. Each model class gets an int classifier ID, and each of its features gets an int feature
 * ID. The getter methods return the matching EClass, EAttribute or EReference objects from the
 * single package instance held in eINSTANCE. The nested Literals interface caches those same
 * objects as constants. Literals reads eINSTANCE, so the package instance is always created before
 * any literal is used.
 */
package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.internal.impl.ReportsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extends EPackage, so callers can use the instance either through these typed getters or through
 * the generic Ecore package API.
 */
public interface ReportsPackage extends EPackage {
    /**
     * Name, namespace URI and prefix for the package; each carries a NON-NLS marker so string
     * externalization tools treat it as an identifier and skip it.
     */
    String eNAME = "reports"; //$NON-NLS-1$

    /**
     * Namespace URI that identifies this package; it is written as a plain dotted name rather than
     * an http-style URI.
     */
    String eNS_URI = "com.ibm.team.reports"; //$NON-NLS-1$

    String eNS_PREFIX = "reports"; //$NON-NLS-1$

    /**
     * Interface fields are static and final, so init() runs only once, when ReportsPackage is
     * first initialized, and every later reference sees that same object.
     */
    ReportsPackage eINSTANCE = ReportsPackageImpl.init();

    /**
     * Classifier ID of the core descriptor class; classifier IDs in this interface run without
     * gaps from 0 to 27, one per class.
     */
    int CORE_DESCRIPTOR = 0;

    /**
     * Feature IDs are positions within one class, not globally, which is why STATE_ID is 0 in
     * every item class below; a number is only meaningful together with its class.
     */
    int CORE_DESCRIPTOR__STATE_ID = 0;

    int CORE_DESCRIPTOR__ITEM_ID = 1;

    int CORE_DESCRIPTOR__ORIGIN = 2;

    int CORE_DESCRIPTOR__IMMUTABLE = 3;

    int CORE_DESCRIPTOR__CONTEXT_ID = 4;

    int CORE_DESCRIPTOR__MODIFIED = 5;

    int CORE_DESCRIPTOR__MODIFIED_BY = 6;

    int CORE_DESCRIPTOR__WORKING_COPY = 7;

    /**
     * Indices 8 to 15 hold the typed extension features, one per value kind: string, int, boolean,
     * timestamp, long, large string, medium string and big decimal.
     */
    int CORE_DESCRIPTOR__STRING_EXTENSIONS = 8;

    int CORE_DESCRIPTOR__INT_EXTENSIONS = 9;

    int CORE_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;

    int CORE_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;

    int CORE_DESCRIPTOR__LONG_EXTENSIONS = 12;

    int CORE_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;

    int CORE_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;

    int CORE_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * Indices 0 to 16 repeat with identical numbering in every descriptor and storage-node class
     * below; a new shared feature would shift every later index in all of those classes.
     */
    int CORE_DESCRIPTOR__PREDECESSOR = 16;

    /**
     * Name and description sit at 17 and 18 only in descriptor classes; the storage node puts its
     * type at 17 instead.
     */
    int CORE_DESCRIPTOR__NAME = 17;

    int CORE_DESCRIPTOR__DESCRIPTION = 18;

    /**
     * Feature count is one past the last feature ID, here 18 + 1 = 19; subclasses start their own
     * features at this number.
     */
    int CORE_DESCRIPTOR_FEATURE_COUNT = 19;

    /**
     * Handle classes expose only the first four item features, 0 to 3, so a handle's feature count
     * is 4.
     */
    int CORE_DESCRIPTOR_HANDLE = 1;

    int CORE_DESCRIPTOR_HANDLE__STATE_ID = 0;

    int CORE_DESCRIPTOR_HANDLE__ITEM_ID = 1;

    int CORE_DESCRIPTOR_HANDLE__ORIGIN = 2;

    int CORE_DESCRIPTOR_HANDLE__IMMUTABLE = 3;

    int CORE_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;

    /**
     * Facade classes declare no features of their own; their feature count is 0.
     */
    int CORE_DESCRIPTOR_HANDLE_FACADE = 2;

    int CORE_DESCRIPTOR_HANDLE_FACADE_FEATURE_COUNT = 0;

    int CORE_DESCRIPTOR_FACADE = 3;

    int CORE_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;

    /**
     * The sharable descriptor keeps the 19 core features at indices 0 to 18 and appends four of
     * its own.
     */
    int SHARABLE_DESCRIPTOR = 4;

    int SHARABLE_DESCRIPTOR__STATE_ID = 0;

    int SHARABLE_DESCRIPTOR__ITEM_ID = 1;

    int SHARABLE_DESCRIPTOR__ORIGIN = 2;

    int SHARABLE_DESCRIPTOR__IMMUTABLE = 3;

    int SHARABLE_DESCRIPTOR__CONTEXT_ID = 4;

    int SHARABLE_DESCRIPTOR__MODIFIED = 5;

    int SHARABLE_DESCRIPTOR__MODIFIED_BY = 6;

    int SHARABLE_DESCRIPTOR__WORKING_COPY = 7;

    int SHARABLE_DESCRIPTOR__STRING_EXTENSIONS = 8;

    int SHARABLE_DESCRIPTOR__INT_EXTENSIONS = 9;

    int SHARABLE_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;

    int SHARABLE_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;

    int SHARABLE_DESCRIPTOR__LONG_EXTENSIONS = 12;

    int SHARABLE_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;

    int SHARABLE_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;

    int SHARABLE_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;

    int SHARABLE_DESCRIPTOR__PREDECESSOR = 16;

    int SHARABLE_DESCRIPTOR__NAME = 17;

    int SHARABLE_DESCRIPTOR__DESCRIPTION = 18;

    /**
     * Owner, project area, process area and shared occupy 19 to 22, giving a feature count of 23.
     */
    int SHARABLE_DESCRIPTOR__OWNER = 19;

    int SHARABLE_DESCRIPTOR__PROJECT_AREA = 20;

    int SHARABLE_DESCRIPTOR__PROCESS_AREA = 21;

    int SHARABLE_DESCRIPTOR__SHARED = 22;

    int SHARABLE_DESCRIPTOR_FEATURE_COUNT = 23;

    /**
     * Classifier IDs 4 to 7 follow the same group of four as the core descriptor: class, handle,
     * handle facade, facade.
     */
    int SHARABLE_DESCRIPTOR_HANDLE = 5;

    int SHARABLE_DESCRIPTOR_HANDLE__STATE_ID = 0;

    int SHARABLE_DESCRIPTOR_HANDLE__ITEM_ID = 1;

    int SHARABLE_DESCRIPTOR_HANDLE__ORIGIN = 2;

    int SHARABLE_DESCRIPTOR_HANDLE__IMMUTABLE = 3;

    int SHARABLE_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;

    int SHARABLE_DESCRIPTOR_HANDLE_FACADE = 6;

    int SHARABLE_DESCRIPTOR_HANDLE_FACADE_FEATURE_COUNT = 0;

    int SHARABLE_DESCRIPTOR_FACADE = 7;

    int SHARABLE_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier IDs for report and query descriptors are declared here, ahead of their feature
     * IDs. The full groups are report 8 to 11, folder 12 to 15, query 16 to 19 and storage node 20
     * to 23.
     */
    int REPORT_DESCRIPTOR = 8;

    int REPORT_DESCRIPTOR_HANDLE = 9;

    int REPORT_QUERY_DESCRIPTOR = 16;

    int REPORT_QUERY_DESCRIPTOR_HANDLE = 17;

    /**
     * Parameter entry takes the last classifier ID, 27, after content entry at 24 and data set at
     * 25 to 26.
     */
    int PARAMETER_ENTRY = 27;

    int REPORT_DESCRIPTOR__STATE_ID = 0;

    int REPORT_DESCRIPTOR__ITEM_ID = 1;

    int REPORT_DESCRIPTOR__ORIGIN = 2;

    int REPORT_DESCRIPTOR__IMMUTABLE = 3;

    int REPORT_DESCRIPTOR__CONTEXT_ID = 4;

    int REPORT_DESCRIPTOR__MODIFIED = 5;

    int REPORT_DESCRIPTOR__MODIFIED_BY = 6;

    int REPORT_DESCRIPTOR__WORKING_COPY = 7;

    int REPORT_DESCRIPTOR__STRING_EXTENSIONS = 8;

    int REPORT_DESCRIPTOR__INT_EXTENSIONS = 9;

    int REPORT_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;

    int REPORT_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;

    int REPORT_DESCRIPTOR__LONG_EXTENSIONS = 12;

    int REPORT_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;

    int REPORT_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;

    int REPORT_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;

    int REPORT_DESCRIPTOR__PREDECESSOR = 16;

    int REPORT_DESCRIPTOR__NAME = 17;

    int REPORT_DESCRIPTOR__DESCRIPTION = 18;

    /**
     * Report descriptors reuse the sharable layout, 0 to 22, unchanged.
     */
    int REPORT_DESCRIPTOR__OWNER = 19;

    int REPORT_DESCRIPTOR__PROJECT_AREA = 20;

    int REPORT_DESCRIPTOR__PROCESS_AREA = 21;

    int REPORT_DESCRIPTOR__SHARED = 22;

    /**
     * Report-specific features continue at 23: id, contents, parent project area, data cachable
     * and data sets at 27, so the count is 27 + 1 = 28.
     */
    int REPORT_DESCRIPTOR__ID = 23;

    int REPORT_DESCRIPTOR__CONTENTS = 24;

    int REPORT_DESCRIPTOR__PARENT_PROJECT_AREA = 25;

    int REPORT_DESCRIPTOR__DATA_CACHABLE = 26;

    int REPORT_DESCRIPTOR__DATA_SETS = 27;

    int REPORT_DESCRIPTOR_FEATURE_COUNT = 28;

    int REPORT_DESCRIPTOR_HANDLE__STATE_ID = 0;

    int REPORT_DESCRIPTOR_HANDLE__ITEM_ID = 1;

    int REPORT_DESCRIPTOR_HANDLE__ORIGIN = 2;

    int REPORT_DESCRIPTOR_HANDLE__IMMUTABLE = 3;

    int REPORT_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;

    /**
     * Report handle facade and facade take classifier IDs 10 and 11, completing the report group
     * that starts at 8.
     */
    int REPORT_DESCRIPTOR_HANDLE_FACADE = 10;

    int REPORT_DESCRIPTOR_HANDLE_FACADE_FEATURE_COUNT = 0;

    int REPORT_DESCRIPTOR_FACADE = 11;

    int REPORT_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;

    /**
     * The query handle facade and facade IDs, 18 and 19, are declared here among the report
     * constants; only their feature counts appear later, at 370 to 372.
     */
    int REPORT_QUERY_DESCRIPTOR_HANDLE_FACADE = 18;

    int REPORT_QUERY_DESCRIPTOR_FACADE = 19;

    /**
     * Folder descriptors also follow the sharable layout, 0 to 22, adding only the parent
     * reference.
     */
    int FOLDER_DESCRIPTOR = 12;

    int FOLDER_DESCRIPTOR__STATE_ID = 0;

    int FOLDER_DESCRIPTOR__ITEM_ID = 1;

    int FOLDER_DESCRIPTOR__ORIGIN = 2;

    int FOLDER_DESCRIPTOR__IMMUTABLE = 3;

    int FOLDER_DESCRIPTOR__CONTEXT_ID = 4;

    int FOLDER_DESCRIPTOR__MODIFIED = 5;

    int FOLDER_DESCRIPTOR__MODIFIED_BY = 6;

    int FOLDER_DESCRIPTOR__WORKING_COPY = 7;

    int FOLDER_DESCRIPTOR__STRING_EXTENSIONS = 8;

    int FOLDER_DESCRIPTOR__INT_EXTENSIONS = 9;

    int FOLDER_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;

    int FOLDER_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;

    int FOLDER_DESCRIPTOR__LONG_EXTENSIONS = 12;

    int FOLDER_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;

    int FOLDER_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;

    int FOLDER_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;

    int FOLDER_DESCRIPTOR__PREDECESSOR = 16;

    int FOLDER_DESCRIPTOR__NAME = 17;

    int FOLDER_DESCRIPTOR__DESCRIPTION = 18;

    int FOLDER_DESCRIPTOR__OWNER = 19;

    int FOLDER_DESCRIPTOR__PROJECT_AREA = 20;

    int FOLDER_DESCRIPTOR__PROCESS_AREA = 21;

    int FOLDER_DESCRIPTOR__SHARED = 22;

    /**
     * Parent is the single folder-specific feature, so the folder count is 23 + 1 = 24.
     */
    int FOLDER_DESCRIPTOR__PARENT = 23;

    int FOLDER_DESCRIPTOR_FEATURE_COUNT = 24;

    int FOLDER_DESCRIPTOR_HANDLE = 13;

    int FOLDER_DESCRIPTOR_HANDLE__STATE_ID = 0;

    int FOLDER_DESCRIPTOR_HANDLE__ITEM_ID = 1;

    int FOLDER_DESCRIPTOR_HANDLE__ORIGIN = 2;

    int FOLDER_DESCRIPTOR_HANDLE__IMMUTABLE = 3;

    int FOLDER_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;

    int FOLDER_DESCRIPTOR_HANDLE_FACADE = 14;

    int FOLDER_DESCRIPTOR_HANDLE_FACADE_FEATURE_COUNT = 0;

    int FOLDER_DESCRIPTOR_FACADE = 15;

    int FOLDER_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;

    /**
     * Query descriptors follow the core layout, not the sharable one. They have no owner, project
     * area, process area or shared feature, so their own features start right after description.
     */
    int REPORT_QUERY_DESCRIPTOR__STATE_ID = 0;

    int REPORT_QUERY_DESCRIPTOR__ITEM_ID = 1;

    int REPORT_QUERY_DESCRIPTOR__ORIGIN = 2;

    int REPORT_QUERY_DESCRIPTOR__IMMUTABLE = 3;

    int REPORT_QUERY_DESCRIPTOR__CONTEXT_ID = 4;

    int REPORT_QUERY_DESCRIPTOR__MODIFIED = 5;

    int REPORT_QUERY_DESCRIPTOR__MODIFIED_BY = 6;

    int REPORT_QUERY_DESCRIPTOR__WORKING_COPY = 7;

    int REPORT_QUERY_DESCRIPTOR__STRING_EXTENSIONS = 8;

    int REPORT_QUERY_DESCRIPTOR__INT_EXTENSIONS = 9;

    int REPORT_QUERY_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;

    int REPORT_QUERY_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;

    int REPORT_QUERY_DESCRIPTOR__LONG_EXTENSIONS = 12;

    int REPORT_QUERY_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;

    int REPORT_QUERY_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;

    int REPORT_QUERY_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;

    int REPORT_QUERY_DESCRIPTOR__PREDECESSOR = 16;

    int REPORT_QUERY_DESCRIPTOR__NAME = 17;

    int REPORT_QUERY_DESCRIPTOR__DESCRIPTION = 18;

    /**
     * Report, folder and parameters take 19, 20 and 21; index 19 means report here but owner in
     * sharable-based classes.
     */
    int REPORT_QUERY_DESCRIPTOR__REPORT = 19;

    int REPORT_QUERY_DESCRIPTOR__FOLDER = 20;

    int REPORT_QUERY_DESCRIPTOR__PARAMETERS = 21;

    /**
     * 21 + 1 = 22 features, which is fewer than the sharable-based classes hold.
     */
    int REPORT_QUERY_DESCRIPTOR_FEATURE_COUNT = 22;

    int REPORT_QUERY_DESCRIPTOR_HANDLE__STATE_ID = 0;

    int REPORT_QUERY_DESCRIPTOR_HANDLE__ITEM_ID = 1;

    int REPORT_QUERY_DESCRIPTOR_HANDLE__ORIGIN = 2;

    int REPORT_QUERY_DESCRIPTOR_HANDLE__IMMUTABLE = 3;

    int REPORT_QUERY_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;

    int REPORT_QUERY_DESCRIPTOR_HANDLE_FACADE_FEATURE_COUNT = 0;

    int REPORT_QUERY_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;

    /**
     * Storage nodes share indices 0 to 16 with descriptors but have no name or description.
     */
    int STORAGE_NODE = 20;

    int STORAGE_NODE__STATE_ID = 0;

    int STORAGE_NODE__ITEM_ID = 1;

    int STORAGE_NODE__ORIGIN = 2;

    int STORAGE_NODE__IMMUTABLE = 3;

    int STORAGE_NODE__CONTEXT_ID = 4;

    int STORAGE_NODE__MODIFIED = 5;

    int STORAGE_NODE__MODIFIED_BY = 6;

    int STORAGE_NODE__WORKING_COPY = 7;

    int STORAGE_NODE__STRING_EXTENSIONS = 8;

    int STORAGE_NODE__INT_EXTENSIONS = 9;

    int STORAGE_NODE__BOOLEAN_EXTENSIONS = 10;

    int STORAGE_NODE__TIMESTAMP_EXTENSIONS = 11;

    int STORAGE_NODE__LONG_EXTENSIONS = 12;

    int STORAGE_NODE__LARGE_STRING_EXTENSIONS = 13;

    int STORAGE_NODE__MEDIUM_STRING_EXTENSIONS = 14;

    int STORAGE_NODE__BIG_DECIMAL_EXTENSIONS = 15;

    int STORAGE_NODE__PREDECESSOR = 16;

    /**
     * Type, key, sub key and content follow at 17 to 20, giving a count of 21.
     */
    int STORAGE_NODE__TYPE = 17;

    int STORAGE_NODE__KEY = 18;

    int STORAGE_NODE__SUB_KEY = 19;

    int STORAGE_NODE__CONTENT = 20;

    int STORAGE_NODE_FEATURE_COUNT = 21;

    /**
     * Handle numbering matches every other item handle: 0 to 3, count 4.
     */
    int STORAGE_NODE_HANDLE = 21;

    int STORAGE_NODE_HANDLE__STATE_ID = 0;

    int STORAGE_NODE_HANDLE__ITEM_ID = 1;

    int STORAGE_NODE_HANDLE__ORIGIN = 2;

    int STORAGE_NODE_HANDLE__IMMUTABLE = 3;

    int STORAGE_NODE_HANDLE_FEATURE_COUNT = 4;

    int STORAGE_NODE_HANDLE_FACADE = 22;

    int STORAGE_NODE_HANDLE_FACADE_FEATURE_COUNT = 0;

    int STORAGE_NODE_FACADE = 23;

    int STORAGE_NODE_FACADE_FEATURE_COUNT = 0;

    /**
     * Content entries do not reuse the item layout; their numbering restarts at 0 with an internal
     * id, then key and value.
     */
    int CONTENT_ENTRY = 24;

    int CONTENT_ENTRY__INTERNAL_ID = 0;

    int CONTENT_ENTRY__KEY = 1;

    int CONTENT_ENTRY__VALUE = 2;

    int CONTENT_ENTRY_FEATURE_COUNT = 3;

    int DATA_SET = 25;

    int DATA_SET__INTERNAL_ID = 0;

    /**
     * Snapshot and table follow internal id, giving a data set 3 features; its facade at 26 adds
     * none.
     */
    int DATA_SET__SNAPSHOT = 1;

    int DATA_SET__TABLE = 2;

    int DATA_SET_FEATURE_COUNT = 3;

    int DATA_SET_FACADE = 26;

    int DATA_SET_FACADE_FEATURE_COUNT = 0;

    /**
     * Parameter-entry feature IDs are defined through the content-entry constants. Each value
     * therefore equals its content-entry counterpart, with internal id 0, key 1, value 2 and count
     * 3, and changing a content-entry ID also moves the parameter-entry ID.
     */
    int PARAMETER_ENTRY__INTERNAL_ID = CONTENT_ENTRY__INTERNAL_ID;

    int PARAMETER_ENTRY__KEY = CONTENT_ENTRY__KEY;

    int PARAMETER_ENTRY__VALUE = CONTENT_ENTRY__VALUE;

    /**
     * These int constants are compile-time constants, so Java copies their values into any class
     * that uses them. Code compiled against old values keeps them until it is recompiled.
     */
    int PARAMETER_ENTRY_FEATURE_COUNT = CONTENT_ENTRY_FEATURE_COUNT;

    /**
     * Each getter returns the metadata object for one class or one of its features, all from the
     * same package instance.
     */
    EClass getCoreDescriptor();

    /**
     * Only the features a class declares itself get getters here; inherited features such as state
     * id are reached through the class's own EClass.
     */
    EAttribute getCoreDescriptor_Name();

    EAttribute getCoreDescriptor_Description();

    EClass getCoreDescriptorHandle();

    EClass getCoreDescriptorHandleFacade();

    EClass getCoreDescriptorFacade();

    EClass getSharableDescriptor();

    /**
     * Name and description have separate getters for the sharable descriptor and the core
     * descriptor, and both sit at feature ID 17 and 18 in their own class.
     */
    EAttribute getSharableDescriptor_Name();

    EAttribute getSharableDescriptor_Description();

    EReference getSharableDescriptor_Owner();

    EReference getSharableDescriptor_ProcessArea();

    EAttribute getSharableDescriptor_Shared();

    EReference getSharableDescriptor_ProjectArea();

    EClass getSharableDescriptorHandle();

    EClass getSharableDescriptorHandleFacade();

    EClass getSharableDescriptorFacade();

    /**
     * Getters for the report descriptor cover only its five own features, id through data sets.
     */
    EClass getReportDescriptor();

    EAttribute getReportDescriptor_Id();

    EReference getReportDescriptor_Contents();

    EReference getReportDescriptor_ParentProjectArea();

    EAttribute getReportDescriptor_DataCachable();

    EReference getReportDescriptor_DataSets();

    EClass getReportDescriptorHandle();

    EClass getReportDescriptorHandleFacade();

    EClass getReportDescriptorFacade();

    EClass getReportQueryDescriptor();

    /**
     * Parameters, report and folder are all returned as references, while the data set's snapshot
     * and table are attributes.
     */
    EReference getReportQueryDescriptor_Parameters();

    EReference getReportQueryDescriptor_Report();

    EReference getReportQueryDescriptor_Folder();

    EClass getReportQueryDescriptorHandle();

    EClass getReportQueryDescriptorHandleFacade();

    EClass getReportQueryDescriptorFacade();

    EClass getStorageNode();

    EAttribute getStorageNode_Type();

    EAttribute getStorageNode_Key();

    EAttribute getStorageNode_SubKey();

    EReference getStorageNode_Content();

    EClass getStorageNodeHandle();

    EClass getStorageNodeHandleFacade();

    EClass getStorageNodeFacade();

    EClass getContentEntry();

    EAttribute getContentEntry_Key();

    /**
     * The content-entry value is declared as a reference, but the parameter-entry value at 570 is
     * declared as an attribute, even though both sit at feature ID 2.
     */
    EReference getContentEntry_Value();

    EClass getDataSet();

    EAttribute getDataSet_Snapshot();

    EAttribute getDataSet_Table();

    EClass getDataSetFacade();

    EClass getParameterEntry();

    EAttribute getParameterEntry_Key();

    EAttribute getParameterEntry_Value();

    EClass getFolderDescriptor();

    EReference getFolderDescriptor_Parent();

    EClass getFolderDescriptorHandle();

    EClass getFolderDescriptorHandleFacade();

    EClass getFolderDescriptorFacade();

    /**
     * Returns the factory paired with this package, which is the entry point for creating
     * instances of these classes.
     */
    ReportsFactory getReportsFactory();

    /**
     * Literals fields are implicitly public, static and final. They are set when Literals is first
     * used, and each one calls a getter on eINSTANCE, so the package instance exists before the
     * first literal is computed.
     */
    interface Literals {
        /**
         * Each literal holds the result of the getter it wraps, so comparing a literal with the
         * getter's result gives the same object reference.
         */
        EClass CORE_DESCRIPTOR = ReportsPackage.eINSTANCE.getCoreDescriptor();

        EAttribute CORE_DESCRIPTOR__NAME = ReportsPackage.eINSTANCE.getCoreDescriptor_Name();

        EAttribute CORE_DESCRIPTOR__DESCRIPTION = ReportsPackage.eINSTANCE.getCoreDescriptor_Description();

        EClass CORE_DESCRIPTOR_HANDLE = ReportsPackage.eINSTANCE.getCoreDescriptorHandle();

        EClass CORE_DESCRIPTOR_HANDLE_FACADE = ReportsPackage.eINSTANCE.getCoreDescriptorHandleFacade();

        EClass CORE_DESCRIPTOR_FACADE = ReportsPackage.eINSTANCE.getCoreDescriptorFacade();

        EClass SHARABLE_DESCRIPTOR = ReportsPackage.eINSTANCE.getSharableDescriptor();

        EAttribute SHARABLE_DESCRIPTOR__NAME = ReportsPackage.eINSTANCE.getSharableDescriptor_Name();

        EAttribute SHARABLE_DESCRIPTOR__DESCRIPTION = ReportsPackage.eINSTANCE.getSharableDescriptor_Description();

        EReference SHARABLE_DESCRIPTOR__OWNER = ReportsPackage.eINSTANCE.getSharableDescriptor_Owner();

        EReference SHARABLE_DESCRIPTOR__PROCESS_AREA = ReportsPackage.eINSTANCE.getSharableDescriptor_ProcessArea();

        EAttribute SHARABLE_DESCRIPTOR__SHARED = ReportsPackage.eINSTANCE.getSharableDescriptor_Shared();

        EReference SHARABLE_DESCRIPTOR__PROJECT_AREA = ReportsPackage.eINSTANCE.getSharableDescriptor_ProjectArea();

        EClass SHARABLE_DESCRIPTOR_HANDLE = ReportsPackage.eINSTANCE.getSharableDescriptorHandle();

        EClass SHARABLE_DESCRIPTOR_HANDLE_FACADE = ReportsPackage.eINSTANCE.getSharableDescriptorHandleFacade();

        EClass SHARABLE_DESCRIPTOR_FACADE = ReportsPackage.eINSTANCE.getSharableDescriptorFacade();

        /**
         * Report literals cover the class, its five own features, its handle and both facades, in
         * the same order as the getters.
         */
        EClass REPORT_DESCRIPTOR = ReportsPackage.eINSTANCE.getReportDescriptor();

        EAttribute REPORT_DESCRIPTOR__ID = ReportsPackage.eINSTANCE.getReportDescriptor_Id();

        EReference REPORT_DESCRIPTOR__CONTENTS = ReportsPackage.eINSTANCE.getReportDescriptor_Contents();

        EReference REPORT_DESCRIPTOR__PARENT_PROJECT_AREA = ReportsPackage.eINSTANCE.getReportDescriptor_ParentProjectArea();

        EAttribute REPORT_DESCRIPTOR__DATA_CACHABLE = ReportsPackage.eINSTANCE.getReportDescriptor_DataCachable();

        EReference REPORT_DESCRIPTOR__DATA_SETS = ReportsPackage.eINSTANCE.getReportDescriptor_DataSets();

        EClass REPORT_DESCRIPTOR_HANDLE = ReportsPackage.eINSTANCE.getReportDescriptorHandle();

        EClass REPORT_DESCRIPTOR_HANDLE_FACADE = ReportsPackage.eINSTANCE.getReportDescriptorHandleFacade();

        EClass REPORT_DESCRIPTOR_FACADE = ReportsPackage.eINSTANCE.getReportDescriptorFacade();

        EClass REPORT_QUERY_DESCRIPTOR = ReportsPackage.eINSTANCE.getReportQueryDescriptor();

        EReference REPORT_QUERY_DESCRIPTOR__PARAMETERS = ReportsPackage.eINSTANCE.getReportQueryDescriptor_Parameters();

        EReference REPORT_QUERY_DESCRIPTOR__REPORT = ReportsPackage.eINSTANCE.getReportQueryDescriptor_Report();

        EReference REPORT_QUERY_DESCRIPTOR__FOLDER = ReportsPackage.eINSTANCE.getReportQueryDescriptor_Folder();

        EClass REPORT_QUERY_DESCRIPTOR_HANDLE = ReportsPackage.eINSTANCE.getReportQueryDescriptorHandle();

        EClass REPORT_QUERY_DESCRIPTOR_HANDLE_FACADE = ReportsPackage.eINSTANCE.getReportQueryDescriptorHandleFacade();

        EClass REPORT_QUERY_DESCRIPTOR_FACADE = ReportsPackage.eINSTANCE.getReportQueryDescriptorFacade();

        EClass STORAGE_NODE = ReportsPackage.eINSTANCE.getStorageNode();

        EAttribute STORAGE_NODE__TYPE = ReportsPackage.eINSTANCE.getStorageNode_Type();

        EAttribute STORAGE_NODE__KEY = ReportsPackage.eINSTANCE.getStorageNode_Key();

        EAttribute STORAGE_NODE__SUB_KEY = ReportsPackage.eINSTANCE.getStorageNode_SubKey();

        EReference STORAGE_NODE__CONTENT = ReportsPackage.eINSTANCE.getStorageNode_Content();

        EClass STORAGE_NODE_HANDLE = ReportsPackage.eINSTANCE.getStorageNodeHandle();

        EClass STORAGE_NODE_HANDLE_FACADE = ReportsPackage.eINSTANCE.getStorageNodeHandleFacade();

        EClass STORAGE_NODE_FACADE = ReportsPackage.eINSTANCE.getStorageNodeFacade();

        /**
         * Content-entry literals list key and value but no internal id, because the package
         * declares no getter for that feature.
         */
        EClass CONTENT_ENTRY = ReportsPackage.eINSTANCE.getContentEntry();

        EAttribute CONTENT_ENTRY__KEY = ReportsPackage.eINSTANCE.getContentEntry_Key();

        EReference CONTENT_ENTRY__VALUE = ReportsPackage.eINSTANCE.getContentEntry_Value();

        EClass DATA_SET = ReportsPackage.eINSTANCE.getDataSet();

        EAttribute DATA_SET__SNAPSHOT = ReportsPackage.eINSTANCE.getDataSet_Snapshot();

        EAttribute DATA_SET__TABLE = ReportsPackage.eINSTANCE.getDataSet_Table();

        EClass DATA_SET_FACADE = ReportsPackage.eINSTANCE.getDataSetFacade();

        /**
         * Parameter-entry literals are typed from their getters, so the value literal is an
         * EAttribute here, unlike the content-entry value literal.
         */
        EClass PARAMETER_ENTRY = ReportsPackage.eINSTANCE.getParameterEntry();

        EAttribute PARAMETER_ENTRY__KEY = ReportsPackage.eINSTANCE.getParameterEntry_Key();

        EAttribute PARAMETER_ENTRY__VALUE = ReportsPackage.eINSTANCE.getParameterEntry_Value();

        EClass FOLDER_DESCRIPTOR = ReportsPackage.eINSTANCE.getFolderDescriptor();

        EReference FOLDER_DESCRIPTOR__PARENT = ReportsPackage.eINSTANCE.getFolderDescriptor_Parent();

        EClass FOLDER_DESCRIPTOR_HANDLE = ReportsPackage.eINSTANCE.getFolderDescriptorHandle();

        EClass FOLDER_DESCRIPTOR_HANDLE_FACADE = ReportsPackage.eINSTANCE.getFolderDescriptorHandleFacade();

        /**
         * Folder facade is the last literal. A class or feature added to the package needs a
         * classifier ID or feature ID constant, a getter and a literal to be reachable in all
         * three ways.
         */
        EClass FOLDER_DESCRIPTOR_FACADE = ReportsPackage.eINSTANCE.getFolderDescriptorFacade();
    }
}
