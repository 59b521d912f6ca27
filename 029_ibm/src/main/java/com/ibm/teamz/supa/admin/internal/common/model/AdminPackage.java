/*
 * Defines the EMF metamodel for search administration as a single EPackage, exposed through the
 * eINSTANCE singleton. Its int constants give each classifier ID and, for each class, its feature
 * IDs and feature count. Its accessor methods return the matching EClass, EAttribute and
 * EReference objects. The nested Literals interface caches those objects as constants.
 * AdminPackageImpl.init() builds eINSTANCE when this interface is first initialized, and every
 * Literals constant reads through it. Every modeled class is followed by facade classes that
 * declare no features, and four item classes also have a handle class.
 */
package com.ibm.teamz.supa.admin.internal.common.model;

import com.ibm.teamz.supa.admin.internal.common.model.impl.AdminPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface AdminPackage extends EPackage {
    /**
     * Package name; eNS_PREFIX below holds the same text, so the two can be changed independently
     * only if both are updated where the package is registered.
     */
    public static final String eNAME = "admin";

    /**
     * EMF's package registry and its XML serialization identify the package by this namespace URI.
     * Changing it changes which package stored models and registry lookups resolve to.
     */
    public static final String eNS_URI = "com.ibm.teamz.supa.admin";

    /**
     * Prefix EMF uses when it writes a namespace declaration for this package into serialized XML.
     */
    public static final String eNS_PREFIX = "admin";

    /**
     * AdminPackageImpl.init() runs once, during static initialization of this interface, and its
     * result is kept here. Every accessor call and every Literals constant goes through this one
     * object.
     */
    public static final AdminPackage eINSTANCE = AdminPackageImpl.init();

    /**
     * Classifier IDs run without gaps from 0 (this class) to 43 (COUNTER_FACADE). In EMF they
     * index the package's classifier list, so inserting a class shifts every later ID and every
     * caller that compiled the old number.
     */
    public static final int SEARCH_ENGINE = 0;

    /**
     * IDs 0 to 15 form a shared header. It appears with identical names and numbers in
     * SEARCH_CONFIGURATION, COMPONENT_INDEXING_TABLE and SEARCH_STATISTICS, so code that switches
     * on these low IDs sees one layout for all four classes.
     */
    public static final int SEARCH_ENGINE__STATE_ID = 0;

    public static final int SEARCH_ENGINE__ITEM_ID = 1;

    public static final int SEARCH_ENGINE__ORIGIN = 2;

    public static final int SEARCH_ENGINE__IMMUTABLE = 3;

    public static final int SEARCH_ENGINE__CONTEXT_ID = 4;

    public static final int SEARCH_ENGINE__MODIFIED = 5;

    public static final int SEARCH_ENGINE__MODIFIED_BY = 6;

    public static final int SEARCH_ENGINE__WORKING_COPY = 7;

    public static final int SEARCH_ENGINE__STRING_EXTENSIONS = 8;

    public static final int SEARCH_ENGINE__INT_EXTENSIONS = 9;

    public static final int SEARCH_ENGINE__BOOLEAN_EXTENSIONS = 10;

    public static final int SEARCH_ENGINE__TIMESTAMP_EXTENSIONS = 11;

    public static final int SEARCH_ENGINE__LONG_EXTENSIONS = 12;

    public static final int SEARCH_ENGINE__LARGE_STRING_EXTENSIONS = 13;

    public static final int SEARCH_ENGINE__MEDIUM_STRING_EXTENSIONS = 14;

    public static final int SEARCH_ENGINE__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * This class's own features start at 17; no constant here is given ID 16. The same jump from
     * 15 to 17 appears in each of the other three classes that share the header.
     */
    public static final int SEARCH_ENGINE__PREDECESSOR = 17;

    public static final int SEARCH_ENGINE__ID = 18;

    public static final int SEARCH_ENGINE__AVAILABILITY = 19;

    public static final int SEARCH_ENGINE__PROJECT_AREA = 20;

    public static final int SEARCH_ENGINE__PROPERTIES = 21;

    public static final int SEARCH_ENGINE__SUPPORTED_SEARCH_CONFIGURATIONS = 22;

    /**
     * The count is the highest ID plus one: SEARCH_ENGINE__SUPPORTED_SEARCH_CONFIGURATIONS is 22,
     * so the count is 23. Only 22 constants are named above, because 16 has none.
     */
    public static final int SEARCH_ENGINE_FEATURE_COUNT = 23;

    /**
     * Handle class, classifier 1. Its feature IDs 0 to 3 carry the same names and numbers as the
     * first four header features of SEARCH_ENGINE.
     */
    public static final int SEARCH_ENGINE_HANDLE = 1;

    public static final int SEARCH_ENGINE_HANDLE__STATE_ID = 0;

    public static final int SEARCH_ENGINE_HANDLE__ITEM_ID = 1;

    public static final int SEARCH_ENGINE_HANDLE__ORIGIN = 2;

    public static final int SEARCH_ENGINE_HANDLE__IMMUTABLE = 3;

    /**
     * Four features, IDs 0 to 3. SEARCH_CONFIGURATION_HANDLE, COMPONENT_INDEXING_TABLE_HANDLE and
     * SEARCH_STATISTICS_HANDLE declare this same count of 4.
     */
    public static final int SEARCH_ENGINE_HANDLE_FEATURE_COUNT = 4;

    /**
     * Facade classes declare no features of their own, so they get a count of 0 and no feature-ID
     * constants. Every *_FACADE_FEATURE_COUNT in this interface is 0.
     */
    public static final int SEARCH_ENGINE_HANDLE_FACADE = 2;

    public static final int SEARCH_ENGINE_HANDLE_FACADE_FEATURE_COUNT = 0;

    /**
     * Each item type takes four consecutive classifier IDs: full class, handle, handle facade,
     * facade. Here that is 0, 1, 2, 3, and SEARCH_CONFIGURATION repeats it as 4 to 7.
     */
    public static final int SEARCH_ENGINE_FACADE = 3;

    public static final int SEARCH_ENGINE_FACADE_FEATURE_COUNT = 0;

    /**
     * Second item class, classifier 4. It reuses header IDs 0 to 15 and adds nine features of its
     * own, 17 to 25.
     */
    public static final int SEARCH_CONFIGURATION = 4;

    public static final int SEARCH_CONFIGURATION__STATE_ID = 0;

    public static final int SEARCH_CONFIGURATION__ITEM_ID = 1;

    public static final int SEARCH_CONFIGURATION__ORIGIN = 2;

    public static final int SEARCH_CONFIGURATION__IMMUTABLE = 3;

    public static final int SEARCH_CONFIGURATION__CONTEXT_ID = 4;

    public static final int SEARCH_CONFIGURATION__MODIFIED = 5;

    public static final int SEARCH_CONFIGURATION__MODIFIED_BY = 6;

    public static final int SEARCH_CONFIGURATION__WORKING_COPY = 7;

    public static final int SEARCH_CONFIGURATION__STRING_EXTENSIONS = 8;

    public static final int SEARCH_CONFIGURATION__INT_EXTENSIONS = 9;

    public static final int SEARCH_CONFIGURATION__BOOLEAN_EXTENSIONS = 10;

    public static final int SEARCH_CONFIGURATION__TIMESTAMP_EXTENSIONS = 11;

    public static final int SEARCH_CONFIGURATION__LONG_EXTENSIONS = 12;

    public static final int SEARCH_CONFIGURATION__LARGE_STRING_EXTENSIONS = 13;

    public static final int SEARCH_CONFIGURATION__MEDIUM_STRING_EXTENSIONS = 14;

    public static final int SEARCH_CONFIGURATION__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * As with the search engine, the class's own features begin at 17, with PREDECESSOR first and
     * ID second.
     */
    public static final int SEARCH_CONFIGURATION__PREDECESSOR = 17;

    public static final int SEARCH_CONFIGURATION__ID = 18;

    public static final int SEARCH_CONFIGURATION__DESCRIPTION = 19;

    public static final int SEARCH_CONFIGURATION__PROJECT_AREA = 20;

    public static final int SEARCH_CONFIGURATION__PROPERTIES = 21;

    /**
     * Indexing schedule, component configurations and synonym configuration are typed as
     * references by their accessors below, while COMPONENT_RUNNING_ID is an attribute.
     */
    public static final int SEARCH_CONFIGURATION__INDEXING_SCHEDULE = 22;

    public static final int SEARCH_CONFIGURATION__COMPONENT_CONFIGURATIONS = 23;

    public static final int SEARCH_CONFIGURATION__SYNONYM_CONFIGURATION = 24;

    public static final int SEARCH_CONFIGURATION__COMPONENT_RUNNING_ID = 25;

    /**
     * Highest ID 25 plus one gives 26; the named constants number 25 because 16 is absent.
     */
    public static final int SEARCH_CONFIGURATION_FEATURE_COUNT = 26;

    /**
     * Handle for the search configuration. It starts the second four-ID group, 5 to 7, with the
     * facades that follow.
     */
    public static final int SEARCH_CONFIGURATION_HANDLE = 5;

    public static final int SEARCH_CONFIGURATION_HANDLE__STATE_ID = 0;

    public static final int SEARCH_CONFIGURATION_HANDLE__ITEM_ID = 1;

    public static final int SEARCH_CONFIGURATION_HANDLE__ORIGIN = 2;

    public static final int SEARCH_CONFIGURATION_HANDLE__IMMUTABLE = 3;

    public static final int SEARCH_CONFIGURATION_HANDLE_FEATURE_COUNT = 4;

    public static final int SEARCH_CONFIGURATION_HANDLE_FACADE = 6;

    public static final int SEARCH_CONFIGURATION_HANDLE_FACADE_FEATURE_COUNT = 0;

    public static final int SEARCH_CONFIGURATION_FACADE = 7;

    public static final int SEARCH_CONFIGURATION_FACADE_FEATURE_COUNT = 0;

    /**
     * First class without the item header, classifier 8. Its IDs start at INTERNAL_ID 0 and run
     * densely to 6, so the count 7 equals the number of named features.
     */
    public static final int SEARCH_ADMIN_PROPERTY = 8;

    /**
     * No accessor below returns this internal ID; the getters for this class start at Name,
     * feature 1.
     */
    public static final int SEARCH_ADMIN_PROPERTY__INTERNAL_ID = 0;

    public static final int SEARCH_ADMIN_PROPERTY__NAME = 1;

    public static final int SEARCH_ADMIN_PROPERTY__VALUE = 2;

    public static final int SEARCH_ADMIN_PROPERTY__DESCRIPTION = 3;

    public static final int SEARCH_ADMIN_PROPERTY__KIND = 4;

    public static final int SEARCH_ADMIN_PROPERTY__REQUIRED = 5;

    public static final int SEARCH_ADMIN_PROPERTY__GENERIC_EDIT_ALLOWED = 6;

    /**
     * Dense numbering: last ID 6, count 7.
     */
    public static final int SEARCH_ADMIN_PROPERTY_FEATURE_COUNT = 7;

    public static final int SEARCH_ADMIN_PROPERTY_FACADE = 9;

    public static final int SEARCH_ADMIN_PROPERTY_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 10, with 13 dense feature IDs. The interval, hour and minute come first, then one
     * feature per weekday from Monday (4) to Sunday (10), then the schedule enable feature and the
     * source-change feature.
     */
    public static final int INDEXING_SCHEDULE = 10;

    public static final int INDEXING_SCHEDULE__INTERNAL_ID = 0;

    public static final int INDEXING_SCHEDULE__INDEXING_INTERVAL = 1;

    public static final int INDEXING_SCHEDULE__INDEX_REQUEST_HOUR = 2;

    public static final int INDEXING_SCHEDULE__INDEX_REQUEST_MINUTE = 3;

    /**
     * The weekday features follow calendar order starting from Monday, so day offset d (Monday 0)
     * maps to ID 4 + d. For example, Friday is 4 + 4 = 8.
     */
    public static final int INDEXING_SCHEDULE__INDEX_REQUEST_ON_MONDAY = 4;

    public static final int INDEXING_SCHEDULE__INDEX_REQUEST_ON_TUESDAY = 5;

    public static final int INDEXING_SCHEDULE__INDEX_REQUEST_ON_WEDNESDAY = 6;

    public static final int INDEXING_SCHEDULE__INDEX_REQUEST_ON_THURSDAY = 7;

    public static final int INDEXING_SCHEDULE__INDEX_REQUEST_ON_FRIDAY = 8;

    public static final int INDEXING_SCHEDULE__INDEX_REQUEST_ON_SATURDAY = 9;

    public static final int INDEXING_SCHEDULE__INDEX_REQUEST_ON_SUNDAY = 10;

    public static final int INDEXING_SCHEDULE__SCHEDULE_ENABLED = 11;

    /**
     * This ID, the accessor getIndexingSchedule_InexingOnSourceChange and the Literals constant
     * all use this exact spelling. Renaming one means renaming all three and every caller.
     */
    public static final int INDEXING_SCHEDULE__INEXING_ON_SOURCE_CHANGE = 12;

    /**
     * Last ID 12 plus one.
     */
    public static final int INDEXING_SCHEDULE_FEATURE_COUNT = 13;

    public static final int INDEXING_SCHEDULE_FACADE = 11;

    public static final int INDEXING_SCHEDULE_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 12, with only an internal ID and one entry feature, so the count is 2.
     */
    public static final int SYNONYM_ENTRY = 12;

    public static final int SYNONYM_ENTRY__INTERNAL_ID = 0;

    /**
     * Per its accessor, this entry feature is an EReference. The same-named feature of
     * SYNONYM_SUB_ENTRY below is an EAttribute instead.
     */
    public static final int SYNONYM_ENTRY__ENTRY = 1;

    public static final int SYNONYM_ENTRY_FEATURE_COUNT = 2;

    public static final int SYNONYM_ENTRY_FACADE = 13;

    public static final int SYNONYM_ENTRY_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 14. Its only modeled feature shares the class's name, so SYNONYM_SUB_ENTRY
     * (classifier 14) and SYNONYM_SUB_ENTRY__SYNONYM_SUB_ENTRY (feature 1) are easy to confuse.
     */
    public static final int SYNONYM_SUB_ENTRY = 14;

    public static final int SYNONYM_SUB_ENTRY__INTERNAL_ID = 0;

    public static final int SYNONYM_SUB_ENTRY__SYNONYM_SUB_ENTRY = 1;

    public static final int SYNONYM_SUB_ENTRY_FEATURE_COUNT = 2;

    public static final int SYNONYM_SUB_ENTRY_FACADE = 15;

    public static final int SYNONYM_SUB_ENTRY_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 16. Its accessors type features 1 to 4 as references (component, workspace,
     * synonym and indexing configuration) and 5 to 7 as attributes.
     */
    public static final int COMPONENT_CONFIGURATION = 16;

    public static final int COMPONENT_CONFIGURATION__INTERNAL_ID = 0;

    public static final int COMPONENT_CONFIGURATION__COMPONENT = 1;

    public static final int COMPONENT_CONFIGURATION__WORKSPACE = 2;

    public static final int COMPONENT_CONFIGURATION__SYNONYM_CONFIGURATION = 3;

    public static final int COMPONENT_CONFIGURATION__INDEXING_CONFIGURATION = 4;

    public static final int COMPONENT_CONFIGURATION__SEARCH_ENABLED = 5;

    /**
     * Context and item IDs sit at 6 and 7 here as ordinary attributes. Item classes hold them at
     * header positions 4 and 1, so the same name does not mean the same number across classes.
     */
    public static final int COMPONENT_CONFIGURATION__CONTEXT_ID = 6;

    public static final int COMPONENT_CONFIGURATION__ITEM_ID = 7;

    /**
     * Last ID 7 plus one.
     */
    public static final int COMPONENT_CONFIGURATION_FEATURE_COUNT = 8;

    public static final int COMPONENT_CONFIGURATION_FACADE = 17;

    public static final int COMPONENT_CONFIGURATION_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 18, with two features: the internal ID and a folder ID attribute.
     */
    public static final int FOLDER_UUID = 18;

    public static final int FOLDER_UUID__INTERNAL_ID = 0;

    public static final int FOLDER_UUID__FOLDER_ID = 1;

    public static final int FOLDER_UUID_FEATURE_COUNT = 2;

    public static final int FOLDER_UUID_FACADE = 19;

    public static final int FOLDER_UUID_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 20. Synonym entries is a reference, while synonym source and version are
     * attributes.
     */
    public static final int SYNONYM_CONFIGURATION = 20;

    public static final int SYNONYM_CONFIGURATION__INTERNAL_ID = 0;

    public static final int SYNONYM_CONFIGURATION__SYNONYM_ENTRIES = 1;

    public static final int SYNONYM_CONFIGURATION__SYNONYM_SOURCE = 2;

    public static final int SYNONYM_CONFIGURATION__VERSION = 3;

    public static final int SYNONYM_CONFIGURATION_FEATURE_COUNT = 4;

    public static final int SYNONYM_CONFIGURATION_FACADE = 21;

    public static final int SYNONYM_CONFIGURATION_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 22. The include and exclude file patterns are attributes, and the include and
     * exclude folders are references.
     */
    public static final int INDEXING_CONFIGURATION = 22;

    public static final int INDEXING_CONFIGURATION__INTERNAL_ID = 0;

    public static final int INDEXING_CONFIGURATION__INCLUDE_FILE_PATTERN = 1;

    public static final int INDEXING_CONFIGURATION__EXCLUDE_FILE_PATTERN = 2;

    public static final int INDEXING_CONFIGURATION__INCLUDE_FOLDERS = 3;

    public static final int INDEXING_CONFIGURATION__EXCLUDE_FOLDERS = 4;

    public static final int INDEXING_CONFIGURATION__VERSION = 5;

    /**
     * Last ID 5 plus one.
     */
    public static final int INDEXING_CONFIGURATION_FEATURE_COUNT = 6;

    public static final int INDEXING_CONFIGURATION_FACADE = 23;

    public static final int INDEXING_CONFIGURATION_FACADE_FEATURE_COUNT = 0;

    /**
     * Third item class, classifier 24. It carries the shared header 0 to 15 and its own features
     * 17 to 28.
     */
    public static final int COMPONENT_INDEXING_TABLE = 24;

    public static final int COMPONENT_INDEXING_TABLE__STATE_ID = 0;

    public static final int COMPONENT_INDEXING_TABLE__ITEM_ID = 1;

    public static final int COMPONENT_INDEXING_TABLE__ORIGIN = 2;

    public static final int COMPONENT_INDEXING_TABLE__IMMUTABLE = 3;

    public static final int COMPONENT_INDEXING_TABLE__CONTEXT_ID = 4;

    public static final int COMPONENT_INDEXING_TABLE__MODIFIED = 5;

    public static final int COMPONENT_INDEXING_TABLE__MODIFIED_BY = 6;

    public static final int COMPONENT_INDEXING_TABLE__WORKING_COPY = 7;

    public static final int COMPONENT_INDEXING_TABLE__STRING_EXTENSIONS = 8;

    public static final int COMPONENT_INDEXING_TABLE__INT_EXTENSIONS = 9;

    public static final int COMPONENT_INDEXING_TABLE__BOOLEAN_EXTENSIONS = 10;

    public static final int COMPONENT_INDEXING_TABLE__TIMESTAMP_EXTENSIONS = 11;

    public static final int COMPONENT_INDEXING_TABLE__LONG_EXTENSIONS = 12;

    public static final int COMPONENT_INDEXING_TABLE__LARGE_STRING_EXTENSIONS = 13;

    public static final int COMPONENT_INDEXING_TABLE__MEDIUM_STRING_EXTENSIONS = 14;

    public static final int COMPONENT_INDEXING_TABLE__BIG_DECIMAL_EXTENSIONS = 15;

    public static final int COMPONENT_INDEXING_TABLE__PREDECESSOR = 17;

    /**
     * RECENT_CS_ID and RECENT_CHANGE_SET_RECORD are separate features: per their accessors, 18 is
     * an attribute and 22 is a reference.
     */
    public static final int COMPONENT_INDEXING_TABLE__RECENT_CS_ID = 18;

    public static final int COMPONENT_INDEXING_TABLE__CHANGE_SET_RECORDS = 19;

    public static final int COMPONENT_INDEXING_TABLE__BASE = 20;

    public static final int COMPONENT_INDEXING_TABLE__ID = 21;

    public static final int COMPONENT_INDEXING_TABLE__RECENT_CHANGE_SET_RECORD = 22;

    /**
     * The component configuration is recorded by two attributes, context ID (23) and item ID (24),
     * rather than through an EReference.
     */
    public static final int COMPONENT_INDEXING_TABLE__COMPONENT_CONFIGURATION_CONTEXT_ID = 23;

    public static final int COMPONENT_INDEXING_TABLE__COMPONENT_CONFIGURATION_ITEM_ID = 24;

    public static final int COMPONENT_INDEXING_TABLE__AMOUNT_OF_CHANGE_SET_RECORDS = 25;

    public static final int COMPONENT_INDEXING_TABLE__LAST_BASE_EXECUTION_TIME = 26;

    public static final int COMPONENT_INDEXING_TABLE__INITIALIZED = 27;

    public static final int COMPONENT_INDEXING_TABLE__CURRENT_BASE_LINE_ID = 28;

    /**
     * Highest ID 28 plus one gives 29, although 28 constants are named because 16 has none.
     */
    public static final int COMPONENT_INDEXING_TABLE_FEATURE_COUNT = 29;

    /**
     * Handle for the indexing table, classifier 25. It is followed by its handle facade (26) and
     * the table facade (27).
     */
    public static final int COMPONENT_INDEXING_TABLE_HANDLE = 25;

    public static final int COMPONENT_INDEXING_TABLE_HANDLE__STATE_ID = 0;

    public static final int COMPONENT_INDEXING_TABLE_HANDLE__ITEM_ID = 1;

    public static final int COMPONENT_INDEXING_TABLE_HANDLE__ORIGIN = 2;

    public static final int COMPONENT_INDEXING_TABLE_HANDLE__IMMUTABLE = 3;

    public static final int COMPONENT_INDEXING_TABLE_HANDLE_FEATURE_COUNT = 4;

    public static final int COMPONENT_INDEXING_TABLE_HANDLE_FACADE = 26;

    public static final int COMPONENT_INDEXING_TABLE_HANDLE_FACADE_FEATURE_COUNT = 0;

    public static final int COMPONENT_INDEXING_TABLE_FACADE = 27;

    public static final int COMPONENT_INDEXING_TABLE_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 28, with five dense features. The change set ID and the previous change set ID
     * are attributes, and the distribution configuration is a reference.
     */
    public static final int CHANGE_SET_RECORD = 28;

    public static final int CHANGE_SET_RECORD__INTERNAL_ID = 0;

    public static final int CHANGE_SET_RECORD__CHANGE_SET_ID = 1;

    public static final int CHANGE_SET_RECORD__DISTRIBUTION_CONFIGURATION = 2;

    public static final int CHANGE_SET_RECORD__PREV_CHANGE_SET_ID = 3;

    public static final int CHANGE_SET_RECORD__INITIALIZED = 4;

    public static final int CHANGE_SET_RECORD_FEATURE_COUNT = 5;

    public static final int CHANGE_SET_RECORD_FACADE = 29;

    public static final int CHANGE_SET_RECORD_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 30, with seven dense features. The indexing and distribution configurations are
     * references; the change set ID, version, cause and initialized flag are attributes.
     */
    public static final int SYNCHRONIZATION_RECORD = 30;

    public static final int SYNCHRONIZATION_RECORD__INTERNAL_ID = 0;

    public static final int SYNCHRONIZATION_RECORD__INDEXING_CONFIGURATION = 1;

    public static final int SYNCHRONIZATION_RECORD__CHANGE_SET_ID = 2;

    public static final int SYNCHRONIZATION_RECORD__DISTRIBUTION_CONFIGURATION = 3;

    public static final int SYNCHRONIZATION_RECORD__VERSION = 4;

    public static final int SYNCHRONIZATION_RECORD__SYNCHRONIZATION_CAUSE = 5;

    public static final int SYNCHRONIZATION_RECORD__INITIALIZED = 6;

    /**
     * Last ID 6 plus one.
     */
    public static final int SYNCHRONIZATION_RECORD_FEATURE_COUNT = 7;

    public static final int SYNCHRONIZATION_RECORD_FACADE = 31;

    public static final int SYNCHRONIZATION_RECORD_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 32, whose only modeled feature is the reference at ID 1.
     */
    public static final int DISTRIBUTION_CONFIGURATION = 32;

    public static final int DISTRIBUTION_CONFIGURATION__INTERNAL_ID = 0;

    public static final int DISTRIBUTION_CONFIGURATION__SJX_CONFIGURATIONS = 1;

    public static final int DISTRIBUTION_CONFIGURATION_FEATURE_COUNT = 2;

    public static final int DISTRIBUTION_CONFIGURATION_FACADE = 33;

    public static final int DISTRIBUTION_CONFIGURATION_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 34. The index is an attribute and the performance profile is a reference.
     */
    public static final int SJX_DISTRIBUTION_CONFIGURATION = 34;

    public static final int SJX_DISTRIBUTION_CONFIGURATION__INTERNAL_ID = 0;

    public static final int SJX_DISTRIBUTION_CONFIGURATION__INDEX = 1;

    public static final int SJX_DISTRIBUTION_CONFIGURATION__PERFORMANCE_PROFILE = 2;

    public static final int SJX_DISTRIBUTION_CONFIGURATION_FEATURE_COUNT = 3;

    public static final int SJX_DISTRIBUTION_CONFIGURATION_FACADE = 35;

    public static final int SJX_DISTRIBUTION_CONFIGURATION_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 36, with four attributes after the internal ID, giving a count of 5.
     */
    public static final int PERFORMANCE_PROFILE = 36;

    public static final int PERFORMANCE_PROFILE__INTERNAL_ID = 0;

    public static final int PERFORMANCE_PROFILE__SJX_ID = 1;

    public static final int PERFORMANCE_PROFILE__SIGMA_LATENCY = 2;

    public static final int PERFORMANCE_PROFILE__AMOUNT_OF_QUERIES = 3;

    public static final int PERFORMANCE_PROFILE__THROUGHPUT = 4;

    public static final int PERFORMANCE_PROFILE_FEATURE_COUNT = 5;

    public static final int PERFORMANCE_PROFILE_FACADE = 37;

    public static final int PERFORMANCE_PROFILE_FACADE_FEATURE_COUNT = 0;

    /**
     * Fourth and last item class, classifier 38. It carries the shared header and its own features
     * 17 to 21.
     */
    public static final int SEARCH_STATISTICS = 38;

    public static final int SEARCH_STATISTICS__STATE_ID = 0;

    public static final int SEARCH_STATISTICS__ITEM_ID = 1;

    public static final int SEARCH_STATISTICS__ORIGIN = 2;

    public static final int SEARCH_STATISTICS__IMMUTABLE = 3;

    public static final int SEARCH_STATISTICS__CONTEXT_ID = 4;

    public static final int SEARCH_STATISTICS__MODIFIED = 5;

    public static final int SEARCH_STATISTICS__MODIFIED_BY = 6;

    public static final int SEARCH_STATISTICS__WORKING_COPY = 7;

    public static final int SEARCH_STATISTICS__STRING_EXTENSIONS = 8;

    public static final int SEARCH_STATISTICS__INT_EXTENSIONS = 9;

    public static final int SEARCH_STATISTICS__BOOLEAN_EXTENSIONS = 10;

    public static final int SEARCH_STATISTICS__TIMESTAMP_EXTENSIONS = 11;

    public static final int SEARCH_STATISTICS__LONG_EXTENSIONS = 12;

    public static final int SEARCH_STATISTICS__LARGE_STRING_EXTENSIONS = 13;

    public static final int SEARCH_STATISTICS__MEDIUM_STRING_EXTENSIONS = 14;

    public static final int SEARCH_STATISTICS__BIG_DECIMAL_EXTENSIONS = 15;

    public static final int SEARCH_STATISTICS__PREDECESSOR = 17;

    public static final int SEARCH_STATISTICS__ID = 18;

    /**
     * Performance profiles and the hour-based and day-based query statistics are all references,
     * at 19 to 21.
     */
    public static final int SEARCH_STATISTICS__PERFORMANCE_PROFILES = 19;

    public static final int SEARCH_STATISTICS__QUERY_STATISTICS_HOUR_BASED = 20;

    public static final int SEARCH_STATISTICS__QUERY_STATISTICS_DAY_BASED = 21;

    /**
     * Highest ID 21 plus one gives 22; 21 names exist because 16 is absent.
     */
    public static final int SEARCH_STATISTICS_FEATURE_COUNT = 22;

    public static final int SEARCH_STATISTICS_HANDLE = 39;

    public static final int SEARCH_STATISTICS_HANDLE__STATE_ID = 0;

    public static final int SEARCH_STATISTICS_HANDLE__ITEM_ID = 1;

    public static final int SEARCH_STATISTICS_HANDLE__ORIGIN = 2;

    public static final int SEARCH_STATISTICS_HANDLE__IMMUTABLE = 3;

    public static final int SEARCH_STATISTICS_HANDLE_FEATURE_COUNT = 4;

    public static final int SEARCH_STATISTICS_HANDLE_FACADE = 40;

    public static final int SEARCH_STATISTICS_HANDLE_FACADE_FEATURE_COUNT = 0;

    public static final int SEARCH_STATISTICS_FACADE = 41;

    public static final int SEARCH_STATISTICS_FACADE_FEATURE_COUNT = 0;

    /**
     * Classifier 42, the last modeled class, with an internal ID and a value attribute.
     */
    public static final int COUNTER = 42;

    public static final int COUNTER__INTERNAL_ID = 0;

    public static final int COUNTER__VALUE = 1;

    public static final int COUNTER_FEATURE_COUNT = 2;

    /**
     * COUNTER_FACADE holds 43, the highest classifier ID. A class appended to the model would take
     * IDs from 44 onward.
     */
    public static final int COUNTER_FACADE = 43;

    public static final int COUNTER_FACADE_FEATURE_COUNT = 0;

    /**
     * The int constants above give positions; these methods return the metamodel objects
     * themselves from the package instance. Feature getters are typed EAttribute for stored values
     * and EReference for links to other modeled objects.
     */
    public EClass getSearchEngine();

    /**
     * Item classes get accessors only for features from 18 on. The header features 0 to 15 and
     * PREDECESSOR (17) have no getter in this interface.
     */
    public EAttribute getSearchEngine_Id();

    public EAttribute getSearchEngine_Availability();

    public EReference getSearchEngine_ProjectArea();

    public EReference getSearchEngine_Properties();

    public EReference getSearchEngine_SupportedSearchConfigurations();

    /**
     * Handle and facade classes are reached only as EClasses; no feature accessor exists for them,
     * even for a handle's four header features.
     */
    public EClass getSearchEngineHandle();

    public EClass getSearchEngineHandleFacade();

    public EClass getSearchEngineFacade();

    /**
     * Accessors follow the feature-ID order of SEARCH_CONFIGURATION, from ID (18) through
     * COMPONENT_RUNNING_ID (25).
     */
    public EClass getSearchConfiguration();

    public EAttribute getSearchConfiguration_Id();

    public EAttribute getSearchConfiguration_Description();

    public EReference getSearchConfiguration_ProjectArea();

    public EReference getSearchConfiguration_Properties();

    public EReference getSearchConfiguration_IndexingSchedule();

    public EReference getSearchConfiguration_ComponentConfigurations();

    public EReference getSearchConfiguration_SynonymConfiguration();

    public EAttribute getSearchConfiguration_ComponentRunningId();

    public EClass getSearchConfigurationHandle();

    public EClass getSearchConfigurationHandleFacade();

    public EClass getSearchConfigurationFacade();

    /**
     * Classes with an internal ID get no accessor for feature 0, so the getters here cover
     * features 1 to 6.
     */
    public EClass getSearchAdminProperty();

    public EAttribute getSearchAdminProperty_Name();

    public EAttribute getSearchAdminProperty_Value();

    public EAttribute getSearchAdminProperty_Description();

    public EAttribute getSearchAdminProperty_Kind();

    public EAttribute getSearchAdminProperty_Required();

    public EAttribute getSearchAdminProperty_GenericEditAllowed();

    public EClass getSearchAdminPropertyFacade();

    /**
     * The twelve schedule accessors follow feature IDs 1 to 12 in order, weekdays included.
     */
    public EClass getIndexingSchedule();

    public EAttribute getIndexingSchedule_IndexingInterval();

    public EAttribute getIndexingSchedule_IndexRequestHour();

    public EAttribute getIndexingSchedule_IndexRequestMinute();

    public EAttribute getIndexingSchedule_IndexRequestOnMonday();

    public EAttribute getIndexingSchedule_IndexRequestOnTuesday();

    public EAttribute getIndexingSchedule_IndexRequestOnWednesday();

    public EAttribute getIndexingSchedule_IndexRequestOnThursday();

    public EAttribute getIndexingSchedule_IndexRequestOnFriday();

    public EAttribute getIndexingSchedule_IndexRequestOnSaturday();

    public EAttribute getIndexingSchedule_IndexRequestOnSunday();

    public EAttribute getIndexingSchedule_ScheduleEnabled();

    /**
     * Spelled to match INDEXING_SCHEDULE__INEXING_ON_SOURCE_CHANGE and its literal.
     */
    public EAttribute getIndexingSchedule_InexingOnSourceChange();

    public EClass getIndexingScheduleFacade();

    /**
     * SynonymEntry has a single accessor, for the entry reference, feature 1.
     */
    public EClass getSynonymEntry();

    public EReference getSynonymEntry_Entry();

    public EClass getSynonymEntryFacade();

    public EClass getSynonymSubEntry();

    public EAttribute getSynonymSubEntry_SynonymSubEntry();

    public EClass getSynonymSubEntryFacade();

    public EClass getComponentConfiguration();

    public EReference getComponentConfiguration_Component();

    public EReference getComponentConfiguration_Workspace();

    public EReference getComponentConfiguration_SynonymConfiguration();

    public EReference getComponentConfiguration_IndexingConfiguration();

    public EAttribute getComponentConfiguration_SearchEnabled();

    public EAttribute getComponentConfiguration_ContextId();

    public EAttribute getComponentConfiguration_ItemId();

    public EClass getComponentConfigurationFacade();

    /**
     * A single accessor, for the folder ID attribute, feature 1.
     */
    public EClass getFolderUUID();

    public EAttribute getFolderUUID_FolderId();

    public EClass getFolderUUIDFacade();

    public EClass getSynonymConfiguration();

    public EReference getSynonymConfiguration_SynonymEntries();

    public EAttribute getSynonymConfiguration_SynonymSource();

    public EAttribute getSynonymConfiguration_Version();

    public EClass getSynonymConfigurationFacade();

    /**
     * Accessors for features 1 to 5. The return types separate the pattern attributes from the
     * folder references.
     */
    public EClass getIndexingConfiguration();

    public EAttribute getIndexingConfiguration_IncludeFilePattern();

    public EAttribute getIndexingConfiguration_ExcludeFilePattern();

    public EReference getIndexingConfiguration_IncludeFolders();

    public EReference getIndexingConfiguration_ExcludeFolders();

    public EAttribute getIndexingConfiguration_Version();

    public EClass getIndexingConfigurationFacade();

    /**
     * Eleven accessors cover feature IDs 18 to 28 in order; none exists for PREDECESSOR (17) or
     * the header.
     */
    public EClass getComponentIndexingTable();

    public EAttribute getComponentIndexingTable_RecentCSId();

    public EReference getComponentIndexingTable_ChangeSetRecords();

    public EReference getComponentIndexingTable_Base();

    public EAttribute getComponentIndexingTable_Id();

    public EReference getComponentIndexingTable_RecentChangeSetRecord();

    public EAttribute getComponentIndexingTable_ComponentConfigurationContextId();

    public EAttribute getComponentIndexingTable_ComponentConfigurationItemId();

    public EAttribute getComponentIndexingTable_AmountOfChangeSetRecords();

    public EAttribute getComponentIndexingTable_LastBaseExecutionTime();

    public EAttribute getComponentIndexingTable_Initialized();

    public EAttribute getComponentIndexingTable_CurrentBaseLineId();

    public EClass getComponentIndexingTableHandle();

    public EClass getComponentIndexingTableHandleFacade();

    public EClass getComponentIndexingTableFacade();

    /**
     * Four accessors for features 1 to 4; only the distribution configuration is a reference.
     */
    public EClass getChangeSetRecord();

    public EAttribute getChangeSetRecord_ChangeSetId();

    public EReference getChangeSetRecord_DistributionConfiguration();

    public EAttribute getChangeSetRecord_PrevChangeSetId();

    public EAttribute getChangeSetRecord_Initialized();

    public EClass getChangeSetRecordFacade();

    /**
     * Six accessors for features 1 to 6 of the synchronization record.
     */
    public EClass getSynchronizationRecord();

    public EReference getSynchronizationRecord_IndexingConfiguration();

    public EAttribute getSynchronizationRecord_ChangeSetId();

    public EReference getSynchronizationRecord_DistributionConfiguration();

    public EAttribute getSynchronizationRecord_Version();

    public EAttribute getSynchronizationRecord_SynchronizationCause();

    public EAttribute getSynchronizationRecord_Initialized();

    public EClass getSynchronizationRecordFacade();

    /**
     * One reference accessor, for the SJX configurations, feature 1.
     */
    public EClass getDistributionConfiguration();

    public EReference getDistributionConfiguration_SjxConfigurations();

    public EClass getDistributionConfigurationFacade();

    /**
     * Accessors for the index attribute (1) and the performance profile reference (2).
     */
    public EClass getSJXDistributionConfiguration();

    public EAttribute getSJXDistributionConfiguration_Index();

    public EReference getSJXDistributionConfiguration_PerformanceProfile();

    public EClass getSJXDistributionConfigurationFacade();

    /**
     * Four attribute accessors, features 1 to 4.
     */
    public EClass getPerformanceProfile();

    public EAttribute getPerformanceProfile_SJXId();

    public EAttribute getPerformanceProfile_SigmaLatency();

    public EAttribute getPerformanceProfile_AmountOfQueries();

    public EAttribute getPerformanceProfile_Throughput();

    public EClass getPerformanceProfileFacade();

    /**
     * Accessors cover features 18 to 21; header features and PREDECESSOR have none.
     */
    public EClass getSearchStatistics();

    public EAttribute getSearchStatistics_Id();

    public EReference getSearchStatistics_PerformanceProfiles();

    public EReference getSearchStatistics_QueryStatisticsHourBased();

    public EReference getSearchStatistics_QueryStatisticsDayBased();

    public EClass getSearchStatisticsHandle();

    public EClass getSearchStatisticsHandleFacade();

    public EClass getSearchStatisticsFacade();

    /**
     * Counter class accessor and its single value attribute; the facade getter follows.
     */
    public EClass getCounter();

    public EAttribute getCounter_Value();

    public EClass getCounterFacade();

    /**
     * Returns the factory for this package's classes. AdminFactory lives in the same package, so
     * it needs no import.
     */
    public AdminFactory getAdminFactory();

    /**
     * Each constant is set once, when Literals is first initialized, by calling the matching
     * accessor on AdminPackage.eINSTANCE. Touching any literal therefore first initializes
     * AdminPackage, which runs AdminPackageImpl.init(). Callers can then write
     * AdminPackage.Literals.X instead of calling eINSTANCE.getX() each time.
     */
    public interface Literals {
        /**
         * Unlike the outer int constants, these are not compile-time constants. Callers read them
         * at run time rather than having values inlined, so they reflect the package as it stands
         * when Literals is initialized.
         */
        public static final EClass SEARCH_ENGINE = AdminPackage.eINSTANCE.getSearchEngine();

        public static final EAttribute SEARCH_ENGINE__ID = AdminPackage.eINSTANCE.getSearchEngine_Id();

        public static final EAttribute SEARCH_ENGINE__AVAILABILITY = AdminPackage.eINSTANCE.getSearchEngine_Availability();

        public static final EReference SEARCH_ENGINE__PROJECT_AREA = AdminPackage.eINSTANCE.getSearchEngine_ProjectArea();

        public static final EReference SEARCH_ENGINE__PROPERTIES = AdminPackage.eINSTANCE.getSearchEngine_Properties();

        public static final EReference SEARCH_ENGINE__SUPPORTED_SEARCH_CONFIGURATIONS = AdminPackage.eINSTANCE.getSearchEngine_SupportedSearchConfigurations();

        public static final EClass SEARCH_ENGINE_HANDLE = AdminPackage.eINSTANCE.getSearchEngineHandle();

        public static final EClass SEARCH_ENGINE_HANDLE_FACADE = AdminPackage.eINSTANCE.getSearchEngineHandleFacade();

        public static final EClass SEARCH_ENGINE_FACADE = AdminPackage.eINSTANCE.getSearchEngineFacade();

        public static final EClass SEARCH_CONFIGURATION = AdminPackage.eINSTANCE.getSearchConfiguration();

        public static final EAttribute SEARCH_CONFIGURATION__ID = AdminPackage.eINSTANCE.getSearchConfiguration_Id();

        public static final EAttribute SEARCH_CONFIGURATION__DESCRIPTION = AdminPackage.eINSTANCE.getSearchConfiguration_Description();

        public static final EReference SEARCH_CONFIGURATION__PROJECT_AREA = AdminPackage.eINSTANCE.getSearchConfiguration_ProjectArea();

        public static final EReference SEARCH_CONFIGURATION__PROPERTIES = AdminPackage.eINSTANCE.getSearchConfiguration_Properties();

        public static final EReference SEARCH_CONFIGURATION__INDEXING_SCHEDULE = AdminPackage.eINSTANCE.getSearchConfiguration_IndexingSchedule();

        public static final EReference SEARCH_CONFIGURATION__COMPONENT_CONFIGURATIONS = AdminPackage.eINSTANCE.getSearchConfiguration_ComponentConfigurations();

        public static final EReference SEARCH_CONFIGURATION__SYNONYM_CONFIGURATION = AdminPackage.eINSTANCE.getSearchConfiguration_SynonymConfiguration();

        public static final EAttribute SEARCH_CONFIGURATION__COMPONENT_RUNNING_ID = AdminPackage.eINSTANCE.getSearchConfiguration_ComponentRunningId();

        public static final EClass SEARCH_CONFIGURATION_HANDLE = AdminPackage.eINSTANCE.getSearchConfigurationHandle();

        public static final EClass SEARCH_CONFIGURATION_HANDLE_FACADE = AdminPackage.eINSTANCE.getSearchConfigurationHandleFacade();

        public static final EClass SEARCH_CONFIGURATION_FACADE = AdminPackage.eINSTANCE.getSearchConfigurationFacade();

        public static final EClass SEARCH_ADMIN_PROPERTY = AdminPackage.eINSTANCE.getSearchAdminProperty();

        public static final EAttribute SEARCH_ADMIN_PROPERTY__NAME = AdminPackage.eINSTANCE.getSearchAdminProperty_Name();

        public static final EAttribute SEARCH_ADMIN_PROPERTY__VALUE = AdminPackage.eINSTANCE.getSearchAdminProperty_Value();

        public static final EAttribute SEARCH_ADMIN_PROPERTY__DESCRIPTION = AdminPackage.eINSTANCE.getSearchAdminProperty_Description();

        public static final EAttribute SEARCH_ADMIN_PROPERTY__KIND = AdminPackage.eINSTANCE.getSearchAdminProperty_Kind();

        public static final EAttribute SEARCH_ADMIN_PROPERTY__REQUIRED = AdminPackage.eINSTANCE.getSearchAdminProperty_Required();

        public static final EAttribute SEARCH_ADMIN_PROPERTY__GENERIC_EDIT_ALLOWED = AdminPackage.eINSTANCE.getSearchAdminProperty_GenericEditAllowed();

        public static final EClass SEARCH_ADMIN_PROPERTY_FACADE = AdminPackage.eINSTANCE.getSearchAdminPropertyFacade();

        public static final EClass INDEXING_SCHEDULE = AdminPackage.eINSTANCE.getIndexingSchedule();

        public static final EAttribute INDEXING_SCHEDULE__INDEXING_INTERVAL = AdminPackage.eINSTANCE.getIndexingSchedule_IndexingInterval();

        public static final EAttribute INDEXING_SCHEDULE__INDEX_REQUEST_HOUR = AdminPackage.eINSTANCE.getIndexingSchedule_IndexRequestHour();

        public static final EAttribute INDEXING_SCHEDULE__INDEX_REQUEST_MINUTE = AdminPackage.eINSTANCE.getIndexingSchedule_IndexRequestMinute();

        public static final EAttribute INDEXING_SCHEDULE__INDEX_REQUEST_ON_MONDAY = AdminPackage.eINSTANCE.getIndexingSchedule_IndexRequestOnMonday();

        public static final EAttribute INDEXING_SCHEDULE__INDEX_REQUEST_ON_TUESDAY = AdminPackage.eINSTANCE.getIndexingSchedule_IndexRequestOnTuesday();

        public static final EAttribute INDEXING_SCHEDULE__INDEX_REQUEST_ON_WEDNESDAY = AdminPackage.eINSTANCE.getIndexingSchedule_IndexRequestOnWednesday();

        public static final EAttribute INDEXING_SCHEDULE__INDEX_REQUEST_ON_THURSDAY = AdminPackage.eINSTANCE.getIndexingSchedule_IndexRequestOnThursday();

        public static final EAttribute INDEXING_SCHEDULE__INDEX_REQUEST_ON_FRIDAY = AdminPackage.eINSTANCE.getIndexingSchedule_IndexRequestOnFriday();

        public static final EAttribute INDEXING_SCHEDULE__INDEX_REQUEST_ON_SATURDAY = AdminPackage.eINSTANCE.getIndexingSchedule_IndexRequestOnSaturday();

        public static final EAttribute INDEXING_SCHEDULE__INDEX_REQUEST_ON_SUNDAY = AdminPackage.eINSTANCE.getIndexingSchedule_IndexRequestOnSunday();

        public static final EAttribute INDEXING_SCHEDULE__SCHEDULE_ENABLED = AdminPackage.eINSTANCE.getIndexingSchedule_ScheduleEnabled();

        /**
         * Literal for feature 12 of INDEXING_SCHEDULE, using the same spelling as its ID and
         * accessor.
         */
        public static final EAttribute INDEXING_SCHEDULE__INEXING_ON_SOURCE_CHANGE = AdminPackage.eINSTANCE.getIndexingSchedule_InexingOnSourceChange();

        public static final EClass INDEXING_SCHEDULE_FACADE = AdminPackage.eINSTANCE.getIndexingScheduleFacade();

        public static final EClass SYNONYM_ENTRY = AdminPackage.eINSTANCE.getSynonymEntry();

        public static final EReference SYNONYM_ENTRY__ENTRY = AdminPackage.eINSTANCE.getSynonymEntry_Entry();

        public static final EClass SYNONYM_ENTRY_FACADE = AdminPackage.eINSTANCE.getSynonymEntryFacade();

        public static final EClass SYNONYM_SUB_ENTRY = AdminPackage.eINSTANCE.getSynonymSubEntry();

        public static final EAttribute SYNONYM_SUB_ENTRY__SYNONYM_SUB_ENTRY = AdminPackage.eINSTANCE.getSynonymSubEntry_SynonymSubEntry();

        public static final EClass SYNONYM_SUB_ENTRY_FACADE = AdminPackage.eINSTANCE.getSynonymSubEntryFacade();

        public static final EClass COMPONENT_CONFIGURATION = AdminPackage.eINSTANCE.getComponentConfiguration();

        public static final EReference COMPONENT_CONFIGURATION__COMPONENT = AdminPackage.eINSTANCE.getComponentConfiguration_Component();

        public static final EReference COMPONENT_CONFIGURATION__WORKSPACE = AdminPackage.eINSTANCE.getComponentConfiguration_Workspace();

        public static final EReference COMPONENT_CONFIGURATION__SYNONYM_CONFIGURATION = AdminPackage.eINSTANCE.getComponentConfiguration_SynonymConfiguration();

        public static final EReference COMPONENT_CONFIGURATION__INDEXING_CONFIGURATION = AdminPackage.eINSTANCE.getComponentConfiguration_IndexingConfiguration();

        public static final EAttribute COMPONENT_CONFIGURATION__SEARCH_ENABLED = AdminPackage.eINSTANCE.getComponentConfiguration_SearchEnabled();

        public static final EAttribute COMPONENT_CONFIGURATION__CONTEXT_ID = AdminPackage.eINSTANCE.getComponentConfiguration_ContextId();

        public static final EAttribute COMPONENT_CONFIGURATION__ITEM_ID = AdminPackage.eINSTANCE.getComponentConfiguration_ItemId();

        public static final EClass COMPONENT_CONFIGURATION_FACADE = AdminPackage.eINSTANCE.getComponentConfigurationFacade();

        public static final EClass FOLDER_UUID = AdminPackage.eINSTANCE.getFolderUUID();

        public static final EAttribute FOLDER_UUID__FOLDER_ID = AdminPackage.eINSTANCE.getFolderUUID_FolderId();

        public static final EClass FOLDER_UUID_FACADE = AdminPackage.eINSTANCE.getFolderUUIDFacade();

        public static final EClass SYNONYM_CONFIGURATION = AdminPackage.eINSTANCE.getSynonymConfiguration();

        public static final EReference SYNONYM_CONFIGURATION__SYNONYM_ENTRIES = AdminPackage.eINSTANCE.getSynonymConfiguration_SynonymEntries();

        public static final EAttribute SYNONYM_CONFIGURATION__SYNONYM_SOURCE = AdminPackage.eINSTANCE.getSynonymConfiguration_SynonymSource();

        public static final EAttribute SYNONYM_CONFIGURATION__VERSION = AdminPackage.eINSTANCE.getSynonymConfiguration_Version();

        public static final EClass SYNONYM_CONFIGURATION_FACADE = AdminPackage.eINSTANCE.getSynonymConfigurationFacade();

        public static final EClass INDEXING_CONFIGURATION = AdminPackage.eINSTANCE.getIndexingConfiguration();

        public static final EAttribute INDEXING_CONFIGURATION__INCLUDE_FILE_PATTERN = AdminPackage.eINSTANCE.getIndexingConfiguration_IncludeFilePattern();

        public static final EAttribute INDEXING_CONFIGURATION__EXCLUDE_FILE_PATTERN = AdminPackage.eINSTANCE.getIndexingConfiguration_ExcludeFilePattern();

        public static final EReference INDEXING_CONFIGURATION__INCLUDE_FOLDERS = AdminPackage.eINSTANCE.getIndexingConfiguration_IncludeFolders();

        public static final EReference INDEXING_CONFIGURATION__EXCLUDE_FOLDERS = AdminPackage.eINSTANCE.getIndexingConfiguration_ExcludeFolders();

        public static final EAttribute INDEXING_CONFIGURATION__VERSION = AdminPackage.eINSTANCE.getIndexingConfiguration_Version();

        public static final EClass INDEXING_CONFIGURATION_FACADE = AdminPackage.eINSTANCE.getIndexingConfigurationFacade();

        /**
         * Literals exist only for features with accessors, so the table's header features and
         * PREDECESSOR have no constant here.
         */
        public static final EClass COMPONENT_INDEXING_TABLE = AdminPackage.eINSTANCE.getComponentIndexingTable();

        public static final EAttribute COMPONENT_INDEXING_TABLE__RECENT_CS_ID = AdminPackage.eINSTANCE.getComponentIndexingTable_RecentCSId();

        public static final EReference COMPONENT_INDEXING_TABLE__CHANGE_SET_RECORDS = AdminPackage.eINSTANCE.getComponentIndexingTable_ChangeSetRecords();

        public static final EReference COMPONENT_INDEXING_TABLE__BASE = AdminPackage.eINSTANCE.getComponentIndexingTable_Base();

        public static final EAttribute COMPONENT_INDEXING_TABLE__ID = AdminPackage.eINSTANCE.getComponentIndexingTable_Id();

        public static final EReference COMPONENT_INDEXING_TABLE__RECENT_CHANGE_SET_RECORD = AdminPackage.eINSTANCE.getComponentIndexingTable_RecentChangeSetRecord();

        public static final EAttribute COMPONENT_INDEXING_TABLE__COMPONENT_CONFIGURATION_CONTEXT_ID = AdminPackage.eINSTANCE.getComponentIndexingTable_ComponentConfigurationContextId();

        public static final EAttribute COMPONENT_INDEXING_TABLE__COMPONENT_CONFIGURATION_ITEM_ID = AdminPackage.eINSTANCE.getComponentIndexingTable_ComponentConfigurationItemId();

        public static final EAttribute COMPONENT_INDEXING_TABLE__AMOUNT_OF_CHANGE_SET_RECORDS = AdminPackage.eINSTANCE.getComponentIndexingTable_AmountOfChangeSetRecords();

        public static final EAttribute COMPONENT_INDEXING_TABLE__LAST_BASE_EXECUTION_TIME = AdminPackage.eINSTANCE.getComponentIndexingTable_LastBaseExecutionTime();

        public static final EAttribute COMPONENT_INDEXING_TABLE__INITIALIZED = AdminPackage.eINSTANCE.getComponentIndexingTable_Initialized();

        public static final EAttribute COMPONENT_INDEXING_TABLE__CURRENT_BASE_LINE_ID = AdminPackage.eINSTANCE.getComponentIndexingTable_CurrentBaseLineId();

        public static final EClass COMPONENT_INDEXING_TABLE_HANDLE = AdminPackage.eINSTANCE.getComponentIndexingTableHandle();

        public static final EClass COMPONENT_INDEXING_TABLE_HANDLE_FACADE = AdminPackage.eINSTANCE.getComponentIndexingTableHandleFacade();

        public static final EClass COMPONENT_INDEXING_TABLE_FACADE = AdminPackage.eINSTANCE.getComponentIndexingTableFacade();

        public static final EClass CHANGE_SET_RECORD = AdminPackage.eINSTANCE.getChangeSetRecord();

        public static final EAttribute CHANGE_SET_RECORD__CHANGE_SET_ID = AdminPackage.eINSTANCE.getChangeSetRecord_ChangeSetId();

        public static final EReference CHANGE_SET_RECORD__DISTRIBUTION_CONFIGURATION = AdminPackage.eINSTANCE.getChangeSetRecord_DistributionConfiguration();

        public static final EAttribute CHANGE_SET_RECORD__PREV_CHANGE_SET_ID = AdminPackage.eINSTANCE.getChangeSetRecord_PrevChangeSetId();

        public static final EAttribute CHANGE_SET_RECORD__INITIALIZED = AdminPackage.eINSTANCE.getChangeSetRecord_Initialized();

        public static final EClass CHANGE_SET_RECORD_FACADE = AdminPackage.eINSTANCE.getChangeSetRecordFacade();

        public static final EClass SYNCHRONIZATION_RECORD = AdminPackage.eINSTANCE.getSynchronizationRecord();

        public static final EReference SYNCHRONIZATION_RECORD__INDEXING_CONFIGURATION = AdminPackage.eINSTANCE.getSynchronizationRecord_IndexingConfiguration();

        public static final EAttribute SYNCHRONIZATION_RECORD__CHANGE_SET_ID = AdminPackage.eINSTANCE.getSynchronizationRecord_ChangeSetId();

        public static final EReference SYNCHRONIZATION_RECORD__DISTRIBUTION_CONFIGURATION = AdminPackage.eINSTANCE.getSynchronizationRecord_DistributionConfiguration();

        public static final EAttribute SYNCHRONIZATION_RECORD__VERSION = AdminPackage.eINSTANCE.getSynchronizationRecord_Version();

        public static final EAttribute SYNCHRONIZATION_RECORD__SYNCHRONIZATION_CAUSE = AdminPackage.eINSTANCE.getSynchronizationRecord_SynchronizationCause();

        public static final EAttribute SYNCHRONIZATION_RECORD__INITIALIZED = AdminPackage.eINSTANCE.getSynchronizationRecord_Initialized();

        public static final EClass SYNCHRONIZATION_RECORD_FACADE = AdminPackage.eINSTANCE.getSynchronizationRecordFacade();

        public static final EClass DISTRIBUTION_CONFIGURATION = AdminPackage.eINSTANCE.getDistributionConfiguration();

        public static final EReference DISTRIBUTION_CONFIGURATION__SJX_CONFIGURATIONS = AdminPackage.eINSTANCE.getDistributionConfiguration_SjxConfigurations();

        public static final EClass DISTRIBUTION_CONFIGURATION_FACADE = AdminPackage.eINSTANCE.getDistributionConfigurationFacade();

        public static final EClass SJX_DISTRIBUTION_CONFIGURATION = AdminPackage.eINSTANCE.getSJXDistributionConfiguration();

        public static final EAttribute SJX_DISTRIBUTION_CONFIGURATION__INDEX = AdminPackage.eINSTANCE.getSJXDistributionConfiguration_Index();

        public static final EReference SJX_DISTRIBUTION_CONFIGURATION__PERFORMANCE_PROFILE = AdminPackage.eINSTANCE.getSJXDistributionConfiguration_PerformanceProfile();

        public static final EClass SJX_DISTRIBUTION_CONFIGURATION_FACADE = AdminPackage.eINSTANCE.getSJXDistributionConfigurationFacade();

        /**
         * Literals for the performance profile class and its four attributes, in feature-ID order
         * 1 to 4.
         */
        public static final EClass PERFORMANCE_PROFILE = AdminPackage.eINSTANCE.getPerformanceProfile();

        public static final EAttribute PERFORMANCE_PROFILE__SJX_ID = AdminPackage.eINSTANCE.getPerformanceProfile_SJXId();

        public static final EAttribute PERFORMANCE_PROFILE__SIGMA_LATENCY = AdminPackage.eINSTANCE.getPerformanceProfile_SigmaLatency();

        public static final EAttribute PERFORMANCE_PROFILE__AMOUNT_OF_QUERIES = AdminPackage.eINSTANCE.getPerformanceProfile_AmountOfQueries();

        public static final EAttribute PERFORMANCE_PROFILE__THROUGHPUT = AdminPackage.eINSTANCE.getPerformanceProfile_Throughput();

        public static final EClass PERFORMANCE_PROFILE_FACADE = AdminPackage.eINSTANCE.getPerformanceProfileFacade();

        public static final EClass SEARCH_STATISTICS = AdminPackage.eINSTANCE.getSearchStatistics();

        public static final EAttribute SEARCH_STATISTICS__ID = AdminPackage.eINSTANCE.getSearchStatistics_Id();

        public static final EReference SEARCH_STATISTICS__PERFORMANCE_PROFILES = AdminPackage.eINSTANCE.getSearchStatistics_PerformanceProfiles();

        public static final EReference SEARCH_STATISTICS__QUERY_STATISTICS_HOUR_BASED = AdminPackage.eINSTANCE.getSearchStatistics_QueryStatisticsHourBased();

        public static final EReference SEARCH_STATISTICS__QUERY_STATISTICS_DAY_BASED = AdminPackage.eINSTANCE.getSearchStatistics_QueryStatisticsDayBased();

        public static final EClass SEARCH_STATISTICS_HANDLE = AdminPackage.eINSTANCE.getSearchStatisticsHandle();

        public static final EClass SEARCH_STATISTICS_HANDLE_FACADE = AdminPackage.eINSTANCE.getSearchStatisticsHandleFacade();

        public static final EClass SEARCH_STATISTICS_FACADE = AdminPackage.eINSTANCE.getSearchStatisticsFacade();

        public static final EClass COUNTER = AdminPackage.eINSTANCE.getCounter();

        public static final EAttribute COUNTER__VALUE = AdminPackage.eINSTANCE.getCounter_Value();

        /**
         * Last literal. A class added to the model needs its int constants, accessor methods and
         * literals kept in the same order as the others.
         */
        public static final EClass COUNTER_FACADE = AdminPackage.eINSTANCE.getCounterFacade();
    }
}
