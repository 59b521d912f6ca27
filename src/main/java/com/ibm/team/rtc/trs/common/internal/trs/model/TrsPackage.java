/*
 * Declares the EMF package contract for the trs model: namespace strings, an integer ID for each
 * of 33 classes, per-class integer IDs for their features, and getters that return the matching
 * EClass, EAttribute and EReference metadata. The singleton eINSTANCE comes from
 * TrsPackageImpl.init(), and the nested Literals interface caches getter results by calling
 * eINSTANCE, so the implementation is built before any literal can be read. Feature IDs are
 * numbered within each class, so the same number names different features in different classes and
 * is meaningful only together with its class ID. getTrsFactory links the package to the factory
 * for these classes.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.rtc.trs.common.internal.trs.model.impl.TrsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * All int fields here are compile-time constants, so Java inlines their values into every class
 * that reads them; renumbering any of them requires recompiling those users, or they keep the old
 * numbers. Reading such a constant does not initialize the interface, so it never triggers the
 * package build.
 */
public interface TrsPackage extends EPackage {
	String eNAME = "trs";

	/**
	 * In EMF the namespace URI is the key under which a package is looked up in the package
	 * registry, so changing this string detaches any lookups made by the old value.
	 */
	String eNS_URI = "com.ibm.team.rtc.trs";

	/**
	 * EMF uses this prefix with eNS_URI when writing model instances as XML.
	 */
	String eNS_PREFIX = "trs";

	/**
	 * Evaluated once, when this interface is initialized; the first read of eINSTANCE, a Literals
	 * field or any other non-constant member runs TrsPackageImpl.init().
	 */
	TrsPackage eINSTANCE = TrsPackageImpl.init();

	/**
	 * Class IDs run from 0 for CHANGE_LOG_ENTRY to 32 for STRING_TRIPLE with no gaps, one per
	 * EClass getter below.
	 */
	int CHANGE_LOG_ENTRY = 0;

	/**
	 * IDs 0 through 15 name the same features in CHANGE_LOG_ENTRY, CHANGE_LOG_PATCH_ENTRY,
	 * BASE_ENTRY, VALIDATION_RESULT and VALIDATION_ENTRY, and IDs 0 through 3 also match the four
	 * handle classes.
	 */
	int CHANGE_LOG_ENTRY__STATE_ID = 0;

	int CHANGE_LOG_ENTRY__ITEM_ID = 1;

	int CHANGE_LOG_ENTRY__ORIGIN = 2;

	int CHANGE_LOG_ENTRY__IMMUTABLE = 3;

	int CHANGE_LOG_ENTRY__CONTEXT_ID = 4;

	int CHANGE_LOG_ENTRY__MODIFIED = 5;

	int CHANGE_LOG_ENTRY__MODIFIED_BY = 6;

	int CHANGE_LOG_ENTRY__WORKING_COPY = 7;

	int CHANGE_LOG_ENTRY__STRING_EXTENSIONS = 8;

	int CHANGE_LOG_ENTRY__INT_EXTENSIONS = 9;

	int CHANGE_LOG_ENTRY__BOOLEAN_EXTENSIONS = 10;

	int CHANGE_LOG_ENTRY__TIMESTAMP_EXTENSIONS = 11;

	int CHANGE_LOG_ENTRY__LONG_EXTENSIONS = 12;

	int CHANGE_LOG_ENTRY__LARGE_STRING_EXTENSIONS = 13;

	int CHANGE_LOG_ENTRY__MEDIUM_STRING_EXTENSIONS = 14;

	int CHANGE_LOG_ENTRY__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * No constant for this class takes the value 16; PREDECESSOR sits at 17 here and in the other
	 * four entry-style classes, so their own features start at 18.
	 */
	int CHANGE_LOG_ENTRY__PREDECESSOR = 17;

	int CHANGE_LOG_ENTRY__FEED_ID = 18;

	/**
	 * SEQUENCE is 19 in this class, but 19 is RESOURCE_URI in BASE_ENTRY and EVENT_TIME in
	 * VALIDATION_RESULT, so a feature number cannot be reused across classes without its class ID.
	 */
	int CHANGE_LOG_ENTRY__SEQUENCE = 19;

	int CHANGE_LOG_ENTRY__RESOURCE_URI = 20;

	int CHANGE_LOG_ENTRY__KIND = 21;

	int CHANGE_LOG_ENTRY__ITEM = 22;

	int CHANGE_LOG_ENTRY__CHANGE_EVENT_ID = 23;

	int CHANGE_LOG_ENTRY__EVENT_TIME = 24;

	int CHANGE_LOG_ENTRY__AFTER_ETAG = 25;

	/**
	 * The count is one past the highest ID rather than the number of constants: this class has 25
	 * feature constants (0 to 15 and 17 to 25), and the count is 25 + 1 = 26.
	 */
	int CHANGE_LOG_ENTRY_FEATURE_COUNT = 26;

	/**
	 * The handle class has only the four features 0 to 3, numbered the same as the first four
	 * features of CHANGE_LOG_ENTRY.
	 */
	int CHANGE_LOG_ENTRY_HANDLE = 1;

	int CHANGE_LOG_ENTRY_HANDLE__STATE_ID = 0;

	int CHANGE_LOG_ENTRY_HANDLE__ITEM_ID = 1;

	int CHANGE_LOG_ENTRY_HANDLE__ORIGIN = 2;

	int CHANGE_LOG_ENTRY_HANDLE__IMMUTABLE = 3;

	int CHANGE_LOG_ENTRY_HANDLE_FEATURE_COUNT = 4;

	int CHANGE_LOG_ENTRY_HANDLE_FACADE = 2;

	/**
	 * A count of 0 means the facade classes declare no features, so every facade ID below is
	 * paired with a zero count.
	 */
	int CHANGE_LOG_ENTRY_HANDLE_FACADE_FEATURE_COUNT = 0;

	int CHANGE_LOG_ENTRY_FACADE = 3;

	int CHANGE_LOG_ENTRY_FACADE_FEATURE_COUNT = 0;

	int CHANGE_LOG_PATCH_ENTRY = 4;

	int CHANGE_LOG_PATCH_ENTRY__STATE_ID = 0;

	int CHANGE_LOG_PATCH_ENTRY__ITEM_ID = 1;

	int CHANGE_LOG_PATCH_ENTRY__ORIGIN = 2;

	int CHANGE_LOG_PATCH_ENTRY__IMMUTABLE = 3;

	int CHANGE_LOG_PATCH_ENTRY__CONTEXT_ID = 4;

	int CHANGE_LOG_PATCH_ENTRY__MODIFIED = 5;

	int CHANGE_LOG_PATCH_ENTRY__MODIFIED_BY = 6;

	int CHANGE_LOG_PATCH_ENTRY__WORKING_COPY = 7;

	int CHANGE_LOG_PATCH_ENTRY__STRING_EXTENSIONS = 8;

	int CHANGE_LOG_PATCH_ENTRY__INT_EXTENSIONS = 9;

	int CHANGE_LOG_PATCH_ENTRY__BOOLEAN_EXTENSIONS = 10;

	int CHANGE_LOG_PATCH_ENTRY__TIMESTAMP_EXTENSIONS = 11;

	int CHANGE_LOG_PATCH_ENTRY__LONG_EXTENSIONS = 12;

	int CHANGE_LOG_PATCH_ENTRY__LARGE_STRING_EXTENSIONS = 13;

	int CHANGE_LOG_PATCH_ENTRY__MEDIUM_STRING_EXTENSIONS = 14;

	int CHANGE_LOG_PATCH_ENTRY__BIG_DECIMAL_EXTENSIONS = 15;

	int CHANGE_LOG_PATCH_ENTRY__PREDECESSOR = 17;

	int CHANGE_LOG_PATCH_ENTRY__FEED_ID = 18;

	int CHANGE_LOG_PATCH_ENTRY__SEQUENCE = 19;

	int CHANGE_LOG_PATCH_ENTRY__RESOURCE_URI = 20;

	int CHANGE_LOG_PATCH_ENTRY__KIND = 21;

	int CHANGE_LOG_PATCH_ENTRY__ITEM = 22;

	int CHANGE_LOG_PATCH_ENTRY__CHANGE_EVENT_ID = 23;

	int CHANGE_LOG_PATCH_ENTRY__EVENT_TIME = 24;

	int CHANGE_LOG_PATCH_ENTRY__AFTER_ETAG = 25;

	/**
	 * The patch entry keeps IDs 0 to 25 exactly as in CHANGE_LOG_ENTRY and adds BEFORE_ETAG,
	 * ADDITIONS and DELETIONS at 26 to 28, giving a count of 29.
	 */
	int CHANGE_LOG_PATCH_ENTRY__BEFORE_ETAG = 26;

	int CHANGE_LOG_PATCH_ENTRY__ADDITIONS = 27;

	int CHANGE_LOG_PATCH_ENTRY__DELETIONS = 28;

	int CHANGE_LOG_PATCH_ENTRY_FEATURE_COUNT = 29;

	int CHANGE_LOG_PATCH_ENTRY_HANDLE = 5;

	int CHANGE_LOG_PATCH_ENTRY_HANDLE__STATE_ID = 0;

	int CHANGE_LOG_PATCH_ENTRY_HANDLE__ITEM_ID = 1;

	int CHANGE_LOG_PATCH_ENTRY_HANDLE__ORIGIN = 2;

	int CHANGE_LOG_PATCH_ENTRY_HANDLE__IMMUTABLE = 3;

	int CHANGE_LOG_PATCH_ENTRY_HANDLE_FEATURE_COUNT = 4;

	int CHANGE_LOG_PATCH_ENTRY_HANDLE_FACADE = 6;

	int CHANGE_LOG_PATCH_ENTRY_HANDLE_FACADE_FEATURE_COUNT = 0;

	int CHANGE_LOG_PATCH_ENTRY_FACADE = 7;

	int CHANGE_LOG_PATCH_ENTRY_FACADE_FEATURE_COUNT = 0;

	int TRIPLE = 8;

	/**
	 * TRIPLE does not share the entry layout: its IDs start with INTERNAL_ID at 0, followed by
	 * subject, predicate and object at 1 to 3.
	 */
	int TRIPLE__INTERNAL_ID = 0;

	int TRIPLE__SUBJECT = 1;

	int TRIPLE__PREDICATE = 2;

	int TRIPLE__OBJECT = 3;

	int TRIPLE_FEATURE_COUNT = 4;

	int TRIPLE_FACADE = 9;

	int TRIPLE_FACADE_FEATURE_COUNT = 0;

	int BASE_ENTRY = 10;

	int BASE_ENTRY__STATE_ID = 0;

	int BASE_ENTRY__ITEM_ID = 1;

	int BASE_ENTRY__ORIGIN = 2;

	int BASE_ENTRY__IMMUTABLE = 3;

	int BASE_ENTRY__CONTEXT_ID = 4;

	int BASE_ENTRY__MODIFIED = 5;

	int BASE_ENTRY__MODIFIED_BY = 6;

	int BASE_ENTRY__WORKING_COPY = 7;

	int BASE_ENTRY__STRING_EXTENSIONS = 8;

	int BASE_ENTRY__INT_EXTENSIONS = 9;

	int BASE_ENTRY__BOOLEAN_EXTENSIONS = 10;

	int BASE_ENTRY__TIMESTAMP_EXTENSIONS = 11;

	int BASE_ENTRY__LONG_EXTENSIONS = 12;

	int BASE_ENTRY__LARGE_STRING_EXTENSIONS = 13;

	int BASE_ENTRY__MEDIUM_STRING_EXTENSIONS = 14;

	int BASE_ENTRY__BIG_DECIMAL_EXTENSIONS = 15;

	int BASE_ENTRY__PREDECESSOR = 17;

	int BASE_ENTRY__FEED_ID = 18;

	/**
	 * After PREDECESSOR at 17 and FEED_ID at 18, BASE_ENTRY continues with RESOURCE_URI at 19 and
	 * ends with PAGE_OFFSET at 25, so its count is 26, equal to CHANGE_LOG_ENTRY's even though the
	 * features differ.
	 */
	int BASE_ENTRY__RESOURCE_URI = 19;

	int BASE_ENTRY__ITEM = 20;

	int BASE_ENTRY__DELETED = 21;

	int BASE_ENTRY__TIME_ADDED = 22;

	int BASE_ENTRY__TIME_DELETED = 23;

	int BASE_ENTRY__ETAG = 24;

	int BASE_ENTRY__PAGE_OFFSET = 25;

	int BASE_ENTRY_FEATURE_COUNT = 26;

	int BASE_ENTRY_HANDLE = 11;

	int BASE_ENTRY_HANDLE__STATE_ID = 0;

	int BASE_ENTRY_HANDLE__ITEM_ID = 1;

	int BASE_ENTRY_HANDLE__ORIGIN = 2;

	int BASE_ENTRY_HANDLE__IMMUTABLE = 3;

	int BASE_ENTRY_HANDLE_FEATURE_COUNT = 4;

	int BASE_ENTRY_HANDLE_FACADE = 12;

	int BASE_ENTRY_HANDLE_FACADE_FEATURE_COUNT = 0;

	int BASE_ENTRY_FACADE = 13;

	int BASE_ENTRY_FACADE_FEATURE_COUNT = 0;

	int VALIDATION_RESULT = 14;

	int VALIDATION_RESULT__STATE_ID = 0;

	int VALIDATION_RESULT__ITEM_ID = 1;

	int VALIDATION_RESULT__ORIGIN = 2;

	int VALIDATION_RESULT__IMMUTABLE = 3;

	int VALIDATION_RESULT__CONTEXT_ID = 4;

	int VALIDATION_RESULT__MODIFIED = 5;

	int VALIDATION_RESULT__MODIFIED_BY = 6;

	int VALIDATION_RESULT__WORKING_COPY = 7;

	int VALIDATION_RESULT__STRING_EXTENSIONS = 8;

	int VALIDATION_RESULT__INT_EXTENSIONS = 9;

	int VALIDATION_RESULT__BOOLEAN_EXTENSIONS = 10;

	int VALIDATION_RESULT__TIMESTAMP_EXTENSIONS = 11;

	int VALIDATION_RESULT__LONG_EXTENSIONS = 12;

	int VALIDATION_RESULT__LARGE_STRING_EXTENSIONS = 13;

	int VALIDATION_RESULT__MEDIUM_STRING_EXTENSIONS = 14;

	int VALIDATION_RESULT__BIG_DECIMAL_EXTENSIONS = 15;

	int VALIDATION_RESULT__PREDECESSOR = 17;

	int VALIDATION_RESULT__FEED_ID = 18;

	/**
	 * VALIDATION_RESULT shares FEED_ID at 18 with the change log entries, then puts EVENT_TIME at
	 * 19 and stops at DESCRIPTION 24, giving a count of 25.
	 */
	int VALIDATION_RESULT__EVENT_TIME = 19;

	int VALIDATION_RESULT__ENTRIES = 20;

	int VALIDATION_RESULT__STATUS = 21;

	int VALIDATION_RESULT__ITEM = 22;

	int VALIDATION_RESULT__TYPE = 23;

	int VALIDATION_RESULT__DESCRIPTION = 24;

	int VALIDATION_RESULT_FEATURE_COUNT = 25;

	int VALIDATION_RESULT_HANDLE = 15;

	int VALIDATION_RESULT_HANDLE__STATE_ID = 0;

	int VALIDATION_RESULT_HANDLE__ITEM_ID = 1;

	int VALIDATION_RESULT_HANDLE__ORIGIN = 2;

	int VALIDATION_RESULT_HANDLE__IMMUTABLE = 3;

	int VALIDATION_RESULT_HANDLE_FEATURE_COUNT = 4;

	int VALIDATION_RESULT_HANDLE_FACADE = 16;

	int VALIDATION_RESULT_HANDLE_FACADE_FEATURE_COUNT = 0;

	int VALIDATION_RESULT_FACADE = 17;

	int VALIDATION_RESULT_FACADE_FEATURE_COUNT = 0;

	int VALIDATION_ENTRY = 18;

	int VALIDATION_ENTRY__STATE_ID = 0;

	int VALIDATION_ENTRY__ITEM_ID = 1;

	int VALIDATION_ENTRY__ORIGIN = 2;

	int VALIDATION_ENTRY__IMMUTABLE = 3;

	int VALIDATION_ENTRY__CONTEXT_ID = 4;

	int VALIDATION_ENTRY__MODIFIED = 5;

	int VALIDATION_ENTRY__MODIFIED_BY = 6;

	int VALIDATION_ENTRY__WORKING_COPY = 7;

	int VALIDATION_ENTRY__STRING_EXTENSIONS = 8;

	int VALIDATION_ENTRY__INT_EXTENSIONS = 9;

	int VALIDATION_ENTRY__BOOLEAN_EXTENSIONS = 10;

	int VALIDATION_ENTRY__TIMESTAMP_EXTENSIONS = 11;

	int VALIDATION_ENTRY__LONG_EXTENSIONS = 12;

	int VALIDATION_ENTRY__LARGE_STRING_EXTENSIONS = 13;

	int VALIDATION_ENTRY__MEDIUM_STRING_EXTENSIONS = 14;

	int VALIDATION_ENTRY__BIG_DECIMAL_EXTENSIONS = 15;

	int VALIDATION_ENTRY__PREDECESSOR = 17;

	/**
	 * VALIDATION_ENTRY has no FEED_ID, so SEVERITY takes 18 and RESOLUTION ends at 23, giving a
	 * count of 24.
	 */
	int VALIDATION_ENTRY__SEVERITY = 18;

	int VALIDATION_ENTRY__RESOURCE_URI = 19;

	int VALIDATION_ENTRY__MESSAGE = 20;

	int VALIDATION_ENTRY__DATA = 21;

	int VALIDATION_ENTRY__RESOLVED = 22;

	int VALIDATION_ENTRY__RESOLUTION = 23;

	int VALIDATION_ENTRY_FEATURE_COUNT = 24;

	int VALIDATION_ENTRY_HANDLE = 19;

	int VALIDATION_ENTRY_HANDLE__STATE_ID = 0;

	int VALIDATION_ENTRY_HANDLE__ITEM_ID = 1;

	int VALIDATION_ENTRY_HANDLE__ORIGIN = 2;

	int VALIDATION_ENTRY_HANDLE__IMMUTABLE = 3;

	int VALIDATION_ENTRY_HANDLE_FEATURE_COUNT = 4;

	int VALIDATION_ENTRY_HANDLE_FACADE = 20;

	int VALIDATION_ENTRY_HANDLE_FACADE_FEATURE_COUNT = 0;

	int VALIDATION_ENTRY_FACADE = 21;

	int VALIDATION_ENTRY_FACADE_FEATURE_COUNT = 0;

	int VALIDATION_DATA = 22;

	/**
	 * VALIDATION_DATA and the four data classes after it all start with INTERNAL_ID at 0 and ENTRY
	 * at 1, and add their own features from 2.
	 */
	int VALIDATION_DATA__INTERNAL_ID = 0;

	int VALIDATION_DATA__ENTRY = 1;

	int VALIDATION_DATA_FEATURE_COUNT = 2;

	int VALIDATION_DATA_FACADE = 23;

	int VALIDATION_DATA_FACADE_FEATURE_COUNT = 0;

	int ATTRIBUTE_REPAIR_DATA = 24;

	int ATTRIBUTE_REPAIR_DATA__INTERNAL_ID = 0;

	int ATTRIBUTE_REPAIR_DATA__ENTRY = 1;

	int ATTRIBUTE_REPAIR_DATA__ATTRIBUTE_NAME = 2;

	int ATTRIBUTE_REPAIR_DATA__EXPECTED_VALUE = 3;

	/**
	 * Two shared features plus ATTRIBUTE_NAME and EXPECTED_VALUE give 2 + 2 = 4.
	 */
	int ATTRIBUTE_REPAIR_DATA_FEATURE_COUNT = 4;

	int ATTRIBUTE_REPAIR_DATA_FACADE = 25;

	int ATTRIBUTE_REPAIR_DATA_FACADE_FEATURE_COUNT = 0;

	int ETAG_REPAIR_DATA = 26;

	int ETAG_REPAIR_DATA__INTERNAL_ID = 0;

	int ETAG_REPAIR_DATA__ENTRY = 1;

	int ETAG_REPAIR_DATA__EXPECTED_VALUE = 2;

	/**
	 * EXPECTED_VALUE takes 2 here, not 3 as in ATTRIBUTE_REPAIR_DATA, because there is no
	 * attribute name; the count is 2 + 1 = 3.
	 */
	int ETAG_REPAIR_DATA_FEATURE_COUNT = 3;

	int ETAG_REPAIR_DATA_FACADE = 27;

	int ETAG_REPAIR_DATA_FACADE_FEATURE_COUNT = 0;

	int MISSING_BASE_ENTRY_REPAIR_DATA = 28;

	int MISSING_BASE_ENTRY_REPAIR_DATA__INTERNAL_ID = 0;

	int MISSING_BASE_ENTRY_REPAIR_DATA__ENTRY = 1;

	/**
	 * Only the two shared features exist, so the count stays at 2.
	 */
	int MISSING_BASE_ENTRY_REPAIR_DATA_FEATURE_COUNT = 2;

	int MISSING_BASE_ENTRY_REPAIR_DATA_FACADE = 29;

	int MISSING_BASE_ENTRY_REPAIR_DATA_FACADE_FEATURE_COUNT = 0;

	int PROGRESS_DATA = 30;

	int PROGRESS_DATA__INTERNAL_ID = 0;

	int PROGRESS_DATA__ENTRY = 1;

	int PROGRESS_DATA__TOTAL_ITEMS = 2;

	int PROGRESS_DATA__COMPLETED_ITEMS = 3;

	/**
	 * TOTAL_ITEMS at 2 and COMPLETED_ITEMS at 3 follow the shared pair, for a count of 4.
	 */
	int PROGRESS_DATA_FEATURE_COUNT = 4;

	int PROGRESS_DATA_FACADE = 31;

	int PROGRESS_DATA_FACADE_FEATURE_COUNT = 0;

	/**
	 * STRING_TRIPLE repeats TRIPLE's feature layout (INTERNAL_ID and subject, predicate, object at
	 * 0 to 3) under the last class ID, 32.
	 */
	int STRING_TRIPLE = 32;

	int STRING_TRIPLE__INTERNAL_ID = 0;

	int STRING_TRIPLE__SUBJECT = 1;

	int STRING_TRIPLE__PREDICATE = 2;

	int STRING_TRIPLE__OBJECT = 3;

	int STRING_TRIPLE_FEATURE_COUNT = 4;

	/**
	 * Each getter returns the metadata object for one class or feature, to be used with EMF's
	 * reflective calls such as eGet.
	 */
	EClass getChangeLogEntry();

	/**
	 * Feature getters cover only IDs 18 to 25 of CHANGE_LOG_ENTRY; IDs 0 to 17 have constants but
	 * no getters here. The getters are not in ID order, since ResourceUri is 20 while Sequence is
	 * 19, so match them by name.
	 */
	EAttribute getChangeLogEntry_FeedId();

	EAttribute getChangeLogEntry_ResourceUri();

	EReference getChangeLogEntry_Item();

	EAttribute getChangeLogEntry_ChangeEventId();

	EAttribute getChangeLogEntry_Sequence();

	EAttribute getChangeLogEntry_EventTime();

	EAttribute getChangeLogEntry_AfterETag();

	EAttribute getChangeLogEntry_Kind();

	EClass getChangeLogEntryHandle();

	EClass getChangeLogEntryHandleFacade();

	EClass getChangeLogEntryFacade();

	EClass getChangeLogPatchEntry();

	/**
	 * Only the three features the patch entry adds have getters; the 26 it shares with
	 * CHANGE_LOG_ENTRY are reached through that class's getters.
	 */
	EAttribute getChangeLogPatchEntry_BeforeETag();

	EReference getChangeLogPatchEntry_Additions();

	EReference getChangeLogPatchEntry_Deletions();

	EClass getChangeLogPatchEntryHandle();

	EClass getChangeLogPatchEntryHandleFacade();

	EClass getChangeLogPatchEntryFacade();

	EClass getTriple();

	/**
	 * The INTERNAL_ID feature has a constant but no getter; only subject, predicate and object are
	 * exposed.
	 */
	EAttribute getTriple_Subject();

	EAttribute getTriple_Predicate();

	EAttribute getTriple_Object();

	EClass getTripleFacade();

	EClass getBaseEntry();

	/**
	 * BaseEntry getters cover IDs 18 to 25, from FeedId to PageOffset.
	 */
	EAttribute getBaseEntry_FeedId();

	EAttribute getBaseEntry_ResourceUri();

	EReference getBaseEntry_Item();

	EAttribute getBaseEntry_Deleted();

	EAttribute getBaseEntry_TimeAdded();

	EAttribute getBaseEntry_TimeDeleted();

	EAttribute getBaseEntry_ETag();

	EAttribute getBaseEntry_PageOffset();

	EClass getBaseEntryHandle();

	EClass getBaseEntryHandleFacade();

	EClass getBaseEntryFacade();

	EClass getValidationResult();

	/**
	 * The Entries and Item getters return EReference, while the other ValidationResult getters
	 * return EAttribute.
	 */
	EAttribute getValidationResult_FeedId();

	EAttribute getValidationResult_EventTime();

	EReference getValidationResult_Entries();

	EAttribute getValidationResult_Status();

	EReference getValidationResult_Item();

	EAttribute getValidationResult_Type();

	EAttribute getValidationResult_Description();

	EClass getValidationResultHandle();

	EClass getValidationResultHandleFacade();

	EClass getValidationResultFacade();

	EClass getValidationEntry();

	/**
	 * The Data getter returns EReference, while the other ValidationEntry getters return
	 * EAttribute.
	 */
	EAttribute getValidationEntry_Severity();

	EAttribute getValidationEntry_ResourceUri();

	EAttribute getValidationEntry_Message();

	EReference getValidationEntry_Data();

	EAttribute getValidationEntry_Resolved();

	EAttribute getValidationEntry_Resolution();

	EClass getValidationEntryHandle();

	EClass getValidationEntryHandleFacade();

	EClass getValidationEntryFacade();

	EClass getValidationData();

	/**
	 * The entry feature is typed here as EAttribute, not EReference, so code must not cast it to
	 * EReference.
	 */
	EAttribute getValidationData_Entry();

	EClass getValidationDataFacade();

	EClass getAttributeRepairData();

	/**
	 * The getters cover only IDs 2 and 3; the shared INTERNAL_ID and ENTRY have no getters on this
	 * class.
	 */
	EAttribute getAttributeRepairData_AttributeName();

	EAttribute getAttributeRepairData_ExpectedValue();

	EClass getAttributeRepairDataFacade();

	EClass getETagRepairData();

	EAttribute getETagRepairData_ExpectedValue();

	EClass getETagRepairDataFacade();

	/**
	 * Only the class itself has a getter; its two features are reachable by the IDs 0 and 1.
	 */
	EClass getMissingBaseEntryRepairData();

	EClass getMissingBaseEntryRepairDataFacade();

	EClass getProgressData();

	EAttribute getProgressData_TotalItems();

	EAttribute getProgressData_CompletedItems();

	EClass getProgressDataFacade();

	/**
	 * No feature getters are declared for STRING_TRIPLE; its four features are reachable only
	 * through the IDs above.
	 */
	EClass getStringTriple();

	/**
	 * Returns the factory associated with this package.
	 */
	TrsFactory getTrsFactory();

	/**
	 * Each field here stores a getter result read from eINSTANCE, so the first access to any
	 * literal initializes this nested interface and, through eINSTANCE, the package itself.
	 */
	public interface Literals {
		/**
		 * Literal names match the int constants above, but these hold metadata objects rather than
		 * numbers, and fields with the same name in the two interfaces have different types.
		 */
		EClass CHANGE_LOG_ENTRY = eINSTANCE.getChangeLogEntry();

		EAttribute CHANGE_LOG_ENTRY__FEED_ID = eINSTANCE.getChangeLogEntry_FeedId();

		EAttribute CHANGE_LOG_ENTRY__RESOURCE_URI = eINSTANCE.getChangeLogEntry_ResourceUri();

		EReference CHANGE_LOG_ENTRY__ITEM = eINSTANCE.getChangeLogEntry_Item();

		EAttribute CHANGE_LOG_ENTRY__CHANGE_EVENT_ID = eINSTANCE.getChangeLogEntry_ChangeEventId();

		EAttribute CHANGE_LOG_ENTRY__SEQUENCE = eINSTANCE.getChangeLogEntry_Sequence();

		EAttribute CHANGE_LOG_ENTRY__EVENT_TIME = eINSTANCE.getChangeLogEntry_EventTime();

		EAttribute CHANGE_LOG_ENTRY__AFTER_ETAG = eINSTANCE.getChangeLogEntry_AfterETag();

		EAttribute CHANGE_LOG_ENTRY__KIND = eINSTANCE.getChangeLogEntry_Kind();

		EClass CHANGE_LOG_ENTRY_HANDLE = eINSTANCE.getChangeLogEntryHandle();

		EClass CHANGE_LOG_ENTRY_HANDLE_FACADE = eINSTANCE.getChangeLogEntryHandleFacade();

		EClass CHANGE_LOG_ENTRY_FACADE = eINSTANCE.getChangeLogEntryFacade();

		EClass CHANGE_LOG_PATCH_ENTRY = eINSTANCE.getChangeLogPatchEntry();

		EAttribute CHANGE_LOG_PATCH_ENTRY__BEFORE_ETAG = eINSTANCE.getChangeLogPatchEntry_BeforeETag();

		/**
		 * ADDITIONS and DELETIONS are EReference values; BEFORE_ETAG is the only attribute the
		 * patch entry adds.
		 */
		EReference CHANGE_LOG_PATCH_ENTRY__ADDITIONS = eINSTANCE.getChangeLogPatchEntry_Additions();

		EReference CHANGE_LOG_PATCH_ENTRY__DELETIONS = eINSTANCE.getChangeLogPatchEntry_Deletions();

		EClass CHANGE_LOG_PATCH_ENTRY_HANDLE = eINSTANCE.getChangeLogPatchEntryHandle();

		EClass CHANGE_LOG_PATCH_ENTRY_HANDLE_FACADE = eINSTANCE.getChangeLogPatchEntryHandleFacade();

		EClass CHANGE_LOG_PATCH_ENTRY_FACADE = eINSTANCE.getChangeLogPatchEntryFacade();

		EClass TRIPLE = eINSTANCE.getTriple();

		EAttribute TRIPLE__SUBJECT = eINSTANCE.getTriple_Subject();

		EAttribute TRIPLE__PREDICATE = eINSTANCE.getTriple_Predicate();

		EAttribute TRIPLE__OBJECT = eINSTANCE.getTriple_Object();

		EClass TRIPLE_FACADE = eINSTANCE.getTripleFacade();

		EClass BASE_ENTRY = eINSTANCE.getBaseEntry();

		EAttribute BASE_ENTRY__FEED_ID = eINSTANCE.getBaseEntry_FeedId();

		EAttribute BASE_ENTRY__RESOURCE_URI = eINSTANCE.getBaseEntry_ResourceUri();

		EReference BASE_ENTRY__ITEM = eINSTANCE.getBaseEntry_Item();

		EAttribute BASE_ENTRY__DELETED = eINSTANCE.getBaseEntry_Deleted();

		EAttribute BASE_ENTRY__TIME_ADDED = eINSTANCE.getBaseEntry_TimeAdded();

		EAttribute BASE_ENTRY__TIME_DELETED = eINSTANCE.getBaseEntry_TimeDeleted();

		EAttribute BASE_ENTRY__ETAG = eINSTANCE.getBaseEntry_ETag();

		EAttribute BASE_ENTRY__PAGE_OFFSET = eINSTANCE.getBaseEntry_PageOffset();

		EClass BASE_ENTRY_HANDLE = eINSTANCE.getBaseEntryHandle();

		EClass BASE_ENTRY_HANDLE_FACADE = eINSTANCE.getBaseEntryHandleFacade();

		EClass BASE_ENTRY_FACADE = eINSTANCE.getBaseEntryFacade();

		EClass VALIDATION_RESULT = eINSTANCE.getValidationResult();

		EAttribute VALIDATION_RESULT__FEED_ID = eINSTANCE.getValidationResult_FeedId();

		EAttribute VALIDATION_RESULT__EVENT_TIME = eINSTANCE.getValidationResult_EventTime();

		EReference VALIDATION_RESULT__ENTRIES = eINSTANCE.getValidationResult_Entries();

		EAttribute VALIDATION_RESULT__STATUS = eINSTANCE.getValidationResult_Status();

		EReference VALIDATION_RESULT__ITEM = eINSTANCE.getValidationResult_Item();

		EAttribute VALIDATION_RESULT__TYPE = eINSTANCE.getValidationResult_Type();

		EAttribute VALIDATION_RESULT__DESCRIPTION = eINSTANCE.getValidationResult_Description();

		EClass VALIDATION_RESULT_HANDLE = eINSTANCE.getValidationResultHandle();

		EClass VALIDATION_RESULT_HANDLE_FACADE = eINSTANCE.getValidationResultHandleFacade();

		EClass VALIDATION_RESULT_FACADE = eINSTANCE.getValidationResultFacade();

		EClass VALIDATION_ENTRY = eINSTANCE.getValidationEntry();

		EAttribute VALIDATION_ENTRY__SEVERITY = eINSTANCE.getValidationEntry_Severity();

		EAttribute VALIDATION_ENTRY__RESOURCE_URI = eINSTANCE.getValidationEntry_ResourceUri();

		EAttribute VALIDATION_ENTRY__MESSAGE = eINSTANCE.getValidationEntry_Message();

		EReference VALIDATION_ENTRY__DATA = eINSTANCE.getValidationEntry_Data();

		EAttribute VALIDATION_ENTRY__RESOLVED = eINSTANCE.getValidationEntry_Resolved();

		EAttribute VALIDATION_ENTRY__RESOLUTION = eINSTANCE.getValidationEntry_Resolution();

		EClass VALIDATION_ENTRY_HANDLE = eINSTANCE.getValidationEntryHandle();

		EClass VALIDATION_ENTRY_HANDLE_FACADE = eINSTANCE.getValidationEntryHandleFacade();

		EClass VALIDATION_ENTRY_FACADE = eINSTANCE.getValidationEntryFacade();

		EClass VALIDATION_DATA = eINSTANCE.getValidationData();

		/**
		 * Declared as EAttribute to match getValidationData_Entry.
		 */
		EAttribute VALIDATION_DATA__ENTRY = eINSTANCE.getValidationData_Entry();

		EClass VALIDATION_DATA_FACADE = eINSTANCE.getValidationDataFacade();

		EClass ATTRIBUTE_REPAIR_DATA = eINSTANCE.getAttributeRepairData();

		EAttribute ATTRIBUTE_REPAIR_DATA__ATTRIBUTE_NAME = eINSTANCE.getAttributeRepairData_AttributeName();

		EAttribute ATTRIBUTE_REPAIR_DATA__EXPECTED_VALUE = eINSTANCE.getAttributeRepairData_ExpectedValue();

		EClass ATTRIBUTE_REPAIR_DATA_FACADE = eINSTANCE.getAttributeRepairDataFacade();

		EClass ETAG_REPAIR_DATA = eINSTANCE.getETagRepairData();

		EAttribute ETAG_REPAIR_DATA__EXPECTED_VALUE = eINSTANCE.getETagRepairData_ExpectedValue();

		EClass ETAG_REPAIR_DATA_FACADE = eINSTANCE.getETagRepairDataFacade();

		/**
		 * No feature literals follow for this class, matching the lack of feature getters.
		 */
		EClass MISSING_BASE_ENTRY_REPAIR_DATA = eINSTANCE.getMissingBaseEntryRepairData();

		EClass MISSING_BASE_ENTRY_REPAIR_DATA_FACADE = eINSTANCE.getMissingBaseEntryRepairDataFacade();

		EClass PROGRESS_DATA = eINSTANCE.getProgressData();

		EAttribute PROGRESS_DATA__TOTAL_ITEMS = eINSTANCE.getProgressData_TotalItems();

		EAttribute PROGRESS_DATA__COMPLETED_ITEMS = eINSTANCE.getProgressData_CompletedItems();

		EClass PROGRESS_DATA_FACADE = eINSTANCE.getProgressDataFacade();

		/**
		 * Only the class literal exists for STRING_TRIPLE, since no feature getters are declared
		 * for it.
		 */
		EClass STRING_TRIPLE = eINSTANCE.getStringTriple();

	}

}
