/*
 * Defines the EMF package contract for the scan model: a shared package instance, integer IDs for
 * each model class and its features, and getters that return the matching EClass, EAttribute and
 * EReference metadata objects. The model has 32 classifiers, numbered 0 to 31. Several of them are
 * versioned items, each followed by a handle class, a handle facade and a facade. The others are
 * helper types that start with an internal id feature and are each followed by a facade. The
 * nested Literals interface caches the metadata objects by reading every getter on the shared
 * instance. Callers use getScdFactory to create model objects.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.internal.common.model.impl.ScdPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ScdPackage extends EPackage {
	/**
	 * Package name reported by this metamodel; it matches the namespace prefix below.
	 */
	String eNAME = "scd";
	/**
	 * Namespace URI that identifies this package in EMF's package registry and in serialized
	 * documents, so changing it breaks lookup of existing data written under the old URI.
	 */
	String eNS_URI = "com.ibm.team.enterprise.scd";
	/**
	 * Prefix EMF uses for this package's namespace when it serializes model objects to XML.
	 */
	String eNS_PREFIX = "scd";
	/**
	 * The single shared package instance, created the first time the interface is initialized. The
	 * int and String fields here are compile-time constants that the Java compiler inlines into
	 * callers, so reading them does not run this initializer, but reading eINSTANCE or any
	 * Literals field does. Renumbering a constant also means recompiling every caller that uses
	 * it.
	 */
	ScdPackage eINSTANCE = ScdPackageImpl.init();

	/**
	 * Classifier IDs are per package, running 0 to 31 in declaration order. Each class constant is
	 * followed by that class's feature IDs, which are per class and start again at 0.
	 */
	int SCAN_RESULT = 0;
	/**
	 * Feature IDs 0 to 16 appear in the same order in each versioned item class here (result,
	 * request, configuration, last result). The first four, 0 to 3, are also the full feature set
	 * of the handle classes. Only features 17 and up have their own getters in this interface.
	 */
	int SCAN_RESULT__STATE_ID = 0;
	int SCAN_RESULT__ITEM_ID = 1;
	int SCAN_RESULT__ORIGIN = 2;
	int SCAN_RESULT__IMMUTABLE = 3;
	int SCAN_RESULT__CONTEXT_ID = 4;
	int SCAN_RESULT__MODIFIED = 5;
	int SCAN_RESULT__MODIFIED_BY = 6;
	int SCAN_RESULT__WORKING_COPY = 7;
	int SCAN_RESULT__STRING_EXTENSIONS = 8;
	int SCAN_RESULT__INT_EXTENSIONS = 9;
	int SCAN_RESULT__BOOLEAN_EXTENSIONS = 10;
	int SCAN_RESULT__TIMESTAMP_EXTENSIONS = 11;
	int SCAN_RESULT__LONG_EXTENSIONS = 12;
	int SCAN_RESULT__LARGE_STRING_EXTENSIONS = 13;
	int SCAN_RESULT__MEDIUM_STRING_EXTENSIONS = 14;
	int SCAN_RESULT__BIG_DECIMAL_EXTENSIONS = 15;
	int SCAN_RESULT__PREDECESSOR = 16;
	/**
	 * The scan result's own features start at 17, directly after the 17 shared ones (0 to 16).
	 * There are ten of them, 17 through 26, one for each getScanResult_ getter below, in the same
	 * order.
	 */
	int SCAN_RESULT__SCAN_STATUS = 17;
	int SCAN_RESULT__SCAN_STATE = 18;
	int SCAN_RESULT__LABEL = 19;
	int SCAN_RESULT__SCAN_FINISH_TIME = 20;
	int SCAN_RESULT__SCAN_START_TIME = 21;
	int SCAN_RESULT__SCAN_REQUEST = 22;
	int SCAN_RESULT__SCAN_CONFIGURATION = 23;
	int SCAN_RESULT__SCAN_LOG = 24;
	int SCAN_RESULT__SCAN_SUMMARY = 25;
	int SCAN_RESULT__PROPERTIES = 26;
	/**
	 * Feature counts equal the highest feature ID plus one, here 26 + 1 = 27. Adding or inserting
	 * a feature means shifting every later ID and raising this count to match.
	 */
	int SCAN_RESULT_FEATURE_COUNT = 27;
	/**
	 * The handle class takes the next classifier ID after the item it refers to. It carries only
	 * the four identity features 0 to 3, so its count is 4.
	 */
	int SCAN_RESULT_HANDLE = 1;
	int SCAN_RESULT_HANDLE__STATE_ID = 0;
	int SCAN_RESULT_HANDLE__ITEM_ID = 1;
	int SCAN_RESULT_HANDLE__ORIGIN = 2;
	int SCAN_RESULT_HANDLE__IMMUTABLE = 3;
	int SCAN_RESULT_HANDLE_FEATURE_COUNT = 4;
	/**
	 * Facade classes declare no structural features, so every facade count in this interface is 0.
	 */
	int SCAN_RESULT_HANDLE_FACADE = 2;
	int SCAN_RESULT_HANDLE_FACADE_FEATURE_COUNT = 0;
	int SCAN_RESULT_FACADE = 3;
	int SCAN_RESULT_FACADE_FEATURE_COUNT = 0;
	/**
	 * The scan request takes classifier 4, the first ID after the three scan result companion
	 * classes (1 to 3).
	 */
	int SCAN_REQUEST = 4;
	int SCAN_REQUEST__STATE_ID = 0;
	int SCAN_REQUEST__ITEM_ID = 1;
	int SCAN_REQUEST__ORIGIN = 2;
	int SCAN_REQUEST__IMMUTABLE = 3;
	int SCAN_REQUEST__CONTEXT_ID = 4;
	int SCAN_REQUEST__MODIFIED = 5;
	int SCAN_REQUEST__MODIFIED_BY = 6;
	int SCAN_REQUEST__WORKING_COPY = 7;
	int SCAN_REQUEST__STRING_EXTENSIONS = 8;
	int SCAN_REQUEST__INT_EXTENSIONS = 9;
	int SCAN_REQUEST__BOOLEAN_EXTENSIONS = 10;
	int SCAN_REQUEST__TIMESTAMP_EXTENSIONS = 11;
	int SCAN_REQUEST__LONG_EXTENSIONS = 12;
	int SCAN_REQUEST__LARGE_STRING_EXTENSIONS = 13;
	int SCAN_REQUEST__MEDIUM_STRING_EXTENSIONS = 14;
	int SCAN_REQUEST__BIG_DECIMAL_EXTENSIONS = 15;
	int SCAN_REQUEST__PREDECESSOR = 16;
	/**
	 * The request's own features run from 17 to 29: thirteen entries matching the thirteen
	 * getScanRequest_ getters.
	 */
	int SCAN_REQUEST__PROCESSED = 17;
	int SCAN_REQUEST__REQUESTOR = 18;
	int SCAN_REQUEST__SCAN_RESULT = 19;
	int SCAN_REQUEST__CREATED = 20;
	int SCAN_REQUEST__SCAN_CONFIGURATION_INSTANCE = 21;
	int SCAN_REQUEST__SCAN_TYPE = 22;
	int SCAN_REQUEST__SCAN_SCOPE = 23;
	int SCAN_REQUEST__COMPONENTS = 24;
	int SCAN_REQUEST__START_NOW = 25;
	int SCAN_REQUEST__CONTINUE_ON_ERROR = 26;
	/**
	 * Feature IDs are only meaningful within their class. The max wait time is 27 here, 24 in the
	 * scan configuration and 9 in the configuration instance, so one class's constant must not be
	 * used on another.
	 */
	int SCAN_REQUEST__MAX_WAIT_TIME_TO_SCAN = 27;
	int SCAN_REQUEST__SCAN_LIST = 28;
	int SCAN_REQUEST__SCAN_ARGUMENTS = 29;
	/**
	 * The count is 29 + 1 = 30, which covers the 17 shared features plus the 13 request features.
	 */
	int SCAN_REQUEST_FEATURE_COUNT = 30;
	int SCAN_REQUEST_HANDLE = 5;
	int SCAN_REQUEST_HANDLE__STATE_ID = 0;
	int SCAN_REQUEST_HANDLE__ITEM_ID = 1;
	int SCAN_REQUEST_HANDLE__ORIGIN = 2;
	int SCAN_REQUEST_HANDLE__IMMUTABLE = 3;
	int SCAN_REQUEST_HANDLE_FEATURE_COUNT = 4;
	int SCAN_REQUEST_HANDLE_FACADE = 6;
	int SCAN_REQUEST_HANDLE_FACADE_FEATURE_COUNT = 0;
	int SCAN_REQUEST_FACADE = 7;
	int SCAN_REQUEST_FACADE_FEATURE_COUNT = 0;
	/**
	 * The schedule entry is a helper type without the versioned item features. Its IDs start at
	 * internal id 0, and it has a facade but no handle classes.
	 */
	int SCAN_SCHEDULE_ENTRY = 8;
	/**
	 * The internal id has no getter in this interface. The only getter exposed for this class is
	 * for the scan interval at ID 1, which gives a count of 2.
	 */
	int SCAN_SCHEDULE_ENTRY__INTERNAL_ID = 0;
	int SCAN_SCHEDULE_ENTRY__SCAN_INTERVAL = 1;
	int SCAN_SCHEDULE_ENTRY_FEATURE_COUNT = 2;
	int SCAN_SCHEDULE_ENTRY_FACADE = 9;
	int SCAN_SCHEDULE_ENTRY_FACADE_FEATURE_COUNT = 0;
	/**
	 * The pruning policy has three keep-count attributes at IDs 1 to 3, after the internal id, so
	 * its count is 4.
	 */
	int SCAN_RESULT_PRUNING_POLICY = 10;
	int SCAN_RESULT_PRUNING_POLICY__INTERNAL_ID = 0;
	int SCAN_RESULT_PRUNING_POLICY__SUCCESSFUL_RESULTS_TO_KEEP = 1;
	int SCAN_RESULT_PRUNING_POLICY__WARNING_RESULTS_TO_KEEP = 2;
	int SCAN_RESULT_PRUNING_POLICY__FAILED_RESULTS_TO_KEEP = 3;
	int SCAN_RESULT_PRUNING_POLICY_FEATURE_COUNT = 4;
	int SCAN_RESULT_PRUNING_POLICY_FACADE = 11;
	int SCAN_RESULT_PRUNING_POLICY_FACADE_FEATURE_COUNT = 0;
	/**
	 * The scan configuration is the largest class. Its own features run from 17 to 30 (fourteen
	 * entries), so its count is 31.
	 */
	int SCAN_CONFIGURATION = 12;
	int SCAN_CONFIGURATION__STATE_ID = 0;
	int SCAN_CONFIGURATION__ITEM_ID = 1;
	int SCAN_CONFIGURATION__ORIGIN = 2;
	int SCAN_CONFIGURATION__IMMUTABLE = 3;
	int SCAN_CONFIGURATION__CONTEXT_ID = 4;
	int SCAN_CONFIGURATION__MODIFIED = 5;
	int SCAN_CONFIGURATION__MODIFIED_BY = 6;
	int SCAN_CONFIGURATION__WORKING_COPY = 7;
	int SCAN_CONFIGURATION__STRING_EXTENSIONS = 8;
	int SCAN_CONFIGURATION__INT_EXTENSIONS = 9;
	int SCAN_CONFIGURATION__BOOLEAN_EXTENSIONS = 10;
	int SCAN_CONFIGURATION__TIMESTAMP_EXTENSIONS = 11;
	int SCAN_CONFIGURATION__LONG_EXTENSIONS = 12;
	int SCAN_CONFIGURATION__LARGE_STRING_EXTENSIONS = 13;
	int SCAN_CONFIGURATION__MEDIUM_STRING_EXTENSIONS = 14;
	int SCAN_CONFIGURATION__BIG_DECIMAL_EXTENSIONS = 15;
	int SCAN_CONFIGURATION__PREDECESSOR = 16;
	int SCAN_CONFIGURATION__ID = 17;
	int SCAN_CONFIGURATION__DESCRIPTION = 18;
	int SCAN_CONFIGURATION__SCAN_SCHEDULE_ENTRY = 19;
	int SCAN_CONFIGURATION__STREAM = 20;
	int SCAN_CONFIGURATION__SCAN_WORKSPACE = 21;
	int SCAN_CONFIGURATION__SYNC_WORKSPACE = 22;
	int SCAN_CONFIGURATION__BACKGROUND_SCAN_ENABLED = 23;
	/**
	 * This is the same-named feature as the request's ID 27, but in this class it sits at 24.
	 */
	int SCAN_CONFIGURATION__MAX_WAIT_TIME_TO_SCAN = 24;
	int SCAN_CONFIGURATION__BACKGROUND_SCAN_ONLY_IF_CHANGES = 25;
	int SCAN_CONFIGURATION__CONTINUE_ON_ERROR = 26;
	int SCAN_CONFIGURATION__SCAN_RESULT_PRUNING_POLICY = 27;
	/**
	 * Index for the reference to the most recent background scan result; its getter returns an
	 * EReference.
	 */
	int SCAN_CONFIGURATION__LAST_BACKGROUND_SCAN_RESULT = 28;
	int SCAN_CONFIGURATION__COMPONENTS = 29;
	int SCAN_CONFIGURATION__SCAN_ARGUMENTS = 30;
	int SCAN_CONFIGURATION_FEATURE_COUNT = 31;
	int SCAN_CONFIGURATION_HANDLE = 13;
	int SCAN_CONFIGURATION_HANDLE__STATE_ID = 0;
	int SCAN_CONFIGURATION_HANDLE__ITEM_ID = 1;
	int SCAN_CONFIGURATION_HANDLE__ORIGIN = 2;
	int SCAN_CONFIGURATION_HANDLE__IMMUTABLE = 3;
	int SCAN_CONFIGURATION_HANDLE_FEATURE_COUNT = 4;
	int SCAN_CONFIGURATION_HANDLE_FACADE = 14;
	int SCAN_CONFIGURATION_HANDLE_FACADE_FEATURE_COUNT = 0;
	int SCAN_CONFIGURATION_FACADE = 15;
	int SCAN_CONFIGURATION_FACADE_FEATURE_COUNT = 0;
	/**
	 * The configuration instance is a helper type with an internal id. Several of its features
	 * repeat configuration features at different indices, for example stream at 2 here versus 20
	 * in the configuration.
	 */
	int SCAN_CONFIGURATION_INSTANCE = 16;
	int SCAN_CONFIGURATION_INSTANCE__INTERNAL_ID = 0;
	int SCAN_CONFIGURATION_INSTANCE__SCAN_CONFIGURATION_ID = 1;
	int SCAN_CONFIGURATION_INSTANCE__STREAM = 2;
	int SCAN_CONFIGURATION_INSTANCE__SCAN_WORKSPACE = 3;
	int SCAN_CONFIGURATION_INSTANCE__SYNC_WORKSPACE = 4;
	int SCAN_CONFIGURATION_INSTANCE__SCAN_CONFIGURATION = 5;
	int SCAN_CONFIGURATION_INSTANCE__BACKGROUND_SCAN_DELAY_INTERVAL = 6;
	int SCAN_CONFIGURATION_INSTANCE__BACKGROUND_SCAN_ONLY_IF_CHANGES = 7;
	int SCAN_CONFIGURATION_INSTANCE__CONTINUE_ON_ERROR = 8;
	int SCAN_CONFIGURATION_INSTANCE__MAX_WAIT_TIME_TO_SCAN = 9;
	int SCAN_CONFIGURATION_INSTANCE_FEATURE_COUNT = 10;
	int SCAN_CONFIGURATION_INSTANCE_FACADE = 17;
	int SCAN_CONFIGURATION_INSTANCE_FACADE_FEATURE_COUNT = 0;
	/**
	 * Request params carry only the internal id and one configuration reference, so the count is
	 * 2.
	 */
	int SCAN_REQUEST_PARAMS = 18;
	int SCAN_REQUEST_PARAMS__INTERNAL_ID = 0;
	int SCAN_REQUEST_PARAMS__SCAN_CONFIGURATION = 1;
	int SCAN_REQUEST_PARAMS_FEATURE_COUNT = 2;
	int SCAN_REQUEST_PARAMS_FACADE = 19;
	int SCAN_REQUEST_PARAMS_FACADE_FEATURE_COUNT = 0;
	/**
	 * A component entry wraps one component reference after its internal id.
	 */
	int COMPONENT_ENTRY = 20;
	int COMPONENT_ENTRY__INTERNAL_ID = 0;
	int COMPONENT_ENTRY__COMPONENT = 1;
	int COMPONENT_ENTRY_FEATURE_COUNT = 2;
	int COMPONENT_ENTRY_FACADE = 21;
	int COMPONENT_ENTRY_FACADE_FEATURE_COUNT = 0;
	/**
	 * The last scan result is a versioned item, so it has the same 0 to 16 prefix as the scan
	 * result.
	 */
	int LAST_SCAN_RESULT = 22;
	int LAST_SCAN_RESULT__STATE_ID = 0;
	int LAST_SCAN_RESULT__ITEM_ID = 1;
	int LAST_SCAN_RESULT__ORIGIN = 2;
	int LAST_SCAN_RESULT__IMMUTABLE = 3;
	int LAST_SCAN_RESULT__CONTEXT_ID = 4;
	int LAST_SCAN_RESULT__MODIFIED = 5;
	int LAST_SCAN_RESULT__MODIFIED_BY = 6;
	int LAST_SCAN_RESULT__WORKING_COPY = 7;
	int LAST_SCAN_RESULT__STRING_EXTENSIONS = 8;
	int LAST_SCAN_RESULT__INT_EXTENSIONS = 9;
	int LAST_SCAN_RESULT__BOOLEAN_EXTENSIONS = 10;
	int LAST_SCAN_RESULT__TIMESTAMP_EXTENSIONS = 11;
	int LAST_SCAN_RESULT__LONG_EXTENSIONS = 12;
	int LAST_SCAN_RESULT__LARGE_STRING_EXTENSIONS = 13;
	int LAST_SCAN_RESULT__MEDIUM_STRING_EXTENSIONS = 14;
	int LAST_SCAN_RESULT__BIG_DECIMAL_EXTENSIONS = 15;
	int LAST_SCAN_RESULT__PREDECESSOR = 16;
	/**
	 * Its scan status, finish time and start time are at 17, 18 and 19. The scan result has these
	 * at 17, 20 and 21, because the result has state and label in between.
	 */
	int LAST_SCAN_RESULT__SCAN_STATUS = 17;
	int LAST_SCAN_RESULT__SCAN_FINISH_TIME = 18;
	int LAST_SCAN_RESULT__SCAN_START_TIME = 19;
	int LAST_SCAN_RESULT__SCAN_RESULT = 20;
	/**
	 * Count is 20 + 1 = 21: four own features after the shared 17.
	 */
	int LAST_SCAN_RESULT_FEATURE_COUNT = 21;
	int LAST_SCAN_RESULT_HANDLE = 23;
	int LAST_SCAN_RESULT_HANDLE__STATE_ID = 0;
	int LAST_SCAN_RESULT_HANDLE__ITEM_ID = 1;
	int LAST_SCAN_RESULT_HANDLE__ORIGIN = 2;
	int LAST_SCAN_RESULT_HANDLE__IMMUTABLE = 3;
	int LAST_SCAN_RESULT_HANDLE_FEATURE_COUNT = 4;
	int LAST_SCAN_RESULT_HANDLE_FACADE = 24;
	int LAST_SCAN_RESULT_HANDLE_FACADE_FEATURE_COUNT = 0;
	int LAST_SCAN_RESULT_FACADE = 25;
	int LAST_SCAN_RESULT_FACADE_FEATURE_COUNT = 0;
	/**
	 * A contribution holds a label attribute and a contribution data reference after its internal
	 * id.
	 */
	int SCAN_RESULT_CONTRIBUTION = 26;
	int SCAN_RESULT_CONTRIBUTION__INTERNAL_ID = 0;
	int SCAN_RESULT_CONTRIBUTION__LABEL = 1;
	int SCAN_RESULT_CONTRIBUTION__CONTRIBUTION_DATA = 2;
	int SCAN_RESULT_CONTRIBUTION_FEATURE_COUNT = 3;
	int SCAN_RESULT_CONTRIBUTION_FACADE = 27;
	int SCAN_RESULT_CONTRIBUTION_FACADE_FEATURE_COUNT = 0;
	/**
	 * The summary holds five count attributes at IDs 1 to 5, which gives a count of 6.
	 */
	int SCAN_SUMMARY = 28;
	int SCAN_SUMMARY__INTERNAL_ID = 0;
	int SCAN_SUMMARY__NUMBER_FILES_PROCESSED = 1;
	int SCAN_SUMMARY__NUMBER_FILES_SCANNED = 2;
	int SCAN_SUMMARY__NUMBER_FILES_SKIPPED = 3;
	int SCAN_SUMMARY__NUMBER_FILES_DELETED = 4;
	int SCAN_SUMMARY__NUMBER_COMPONENTS_PROCESSED = 5;
	int SCAN_SUMMARY_FEATURE_COUNT = 6;
	int SCAN_SUMMARY_FACADE = 29;
	int SCAN_SUMMARY_FACADE_FEATURE_COUNT = 0;
	/**
	 * A scan property stores name, value and description attributes at IDs 1 to 3 after its
	 * internal id.
	 */
	int SCAN_PROPERTY = 30;
	int SCAN_PROPERTY__INTERNAL_ID = 0;
	int SCAN_PROPERTY__NAME = 1;
	int SCAN_PROPERTY__VALUE = 2;
	int SCAN_PROPERTY__DESCRIPTION = 3;
	int SCAN_PROPERTY_FEATURE_COUNT = 4;
	/**
	 * This is the last classifier, ID 31, so the package defines 32 classifiers numbered from 0.
	 */
	int SCAN_PROPERTY_FACADE = 31;
	int SCAN_PROPERTY_FACADE_FEATURE_COUNT = 0;

	/**
	 * The getters return the metadata objects from the package instance. Each class getter is
	 * followed by getters for its own features only; the shared item features and internal ids are
	 * not listed.
	 */
	EClass getScanResult();

	/**
	 * Attribute getters return EAttribute metadata for plain values, while reference getters such
	 * as getScanResult_ScanRequest return EReference metadata for links to other model objects.
	 */
	EAttribute getScanResult_ScanStatus();

	EAttribute getScanResult_ScanState();

	EAttribute getScanResult_Label();

	EAttribute getScanResult_ScanFinishTime();

	EAttribute getScanResult_ScanStartTime();

	EReference getScanResult_ScanRequest();

	EReference getScanResult_ScanConfiguration();

	EReference getScanResult_ScanLog();

	EReference getScanResult_ScanSummary();

	EReference getScanResult_Properties();

	/**
	 * Handle and facade classes expose only a class getter, because they declare no features of
	 * their own that this interface lists.
	 */
	EClass getScanResultHandle();

	EClass getScanResultHandleFacade();

	EClass getScanResultFacade();

	EClass getScanRequest();

	EAttribute getScanRequest_Processed();

	EReference getScanRequest_Requestor();

	EReference getScanRequest_ScanResult();

	EAttribute getScanRequest_Created();

	EReference getScanRequest_ScanConfigurationInstance();

	EAttribute getScanRequest_ScanType();

	EAttribute getScanRequest_ScanScope();

	EReference getScanRequest_Components();

	EAttribute getScanRequest_StartNow();

	EAttribute getScanRequest_ContinueOnError();

	EAttribute getScanRequest_MaxWaitTimeToScan();

	EAttribute getScanRequest_ScanList();

	EAttribute getScanRequest_ScanArguments();

	EClass getScanRequestHandle();

	EClass getScanRequestHandleFacade();

	EClass getScanRequestFacade();

	EClass getScanScheduleEntry();

	/**
	 * Returns the metadata for the feature with ID 1 in the schedule entry class.
	 */
	EAttribute getScanScheduleEntry_ScanInterval();

	EClass getScanScheduleEntryFacade();

	EClass getScanResultPruningPolicy();

	EAttribute getScanResultPruningPolicy_SuccessfulResultsToKeep();

	EAttribute getScanResultPruningPolicy_WarningResultsToKeep();

	EAttribute getScanResultPruningPolicy_FailedResultsToKeep();

	EClass getScanResultPruningPolicyFacade();

	EClass getScanConfiguration();

	EAttribute getScanConfiguration_Id();

	EAttribute getScanConfiguration_Description();

	EReference getScanConfiguration_ScanScheduleEntry();

	EReference getScanConfiguration_Stream();

	EReference getScanConfiguration_ScanWorkspace();

	EReference getScanConfiguration_SyncWorkspace();

	EAttribute getScanConfiguration_BackgroundScanEnabled();

	EAttribute getScanConfiguration_MaxWaitTimeToScan();

	EAttribute getScanConfiguration_BackgroundScanOnlyIfChanges();

	EAttribute getScanConfiguration_ContinueOnError();

	EReference getScanConfiguration_ScanResultPruningPolicy();

	EReference getScanConfiguration_LastBackgroundScanResult();

	EReference getScanConfiguration_Components();

	EAttribute getScanConfiguration_ScanArguments();

	EClass getScanConfigurationHandle();

	EClass getScanConfigurationHandleFacade();

	EClass getScanConfigurationFacade();

	EClass getScanConfigurationInstance();

	/**
	 * Returns the metadata for configuration instance feature ID 1, which holds the configuration
	 * id as an attribute. The separate reference to the configuration itself is at ID 5.
	 */
	EAttribute getScanConfigurationInstance_ScanConfigurationId();

	EReference getScanConfigurationInstance_Stream();

	EReference getScanConfigurationInstance_ScanWorkspace();

	EReference getScanConfigurationInstance_SyncWorkspace();

	EReference getScanConfigurationInstance_ScanConfiguration();

	EAttribute getScanConfigurationInstance_BackgroundScanDelayInterval();

	EAttribute getScanConfigurationInstance_BackgroundScanOnlyIfChanges();

	EAttribute getScanConfigurationInstance_ContinueOnError();

	EAttribute getScanConfigurationInstance_MaxWaitTimeToScan();

	EClass getScanConfigurationInstanceFacade();

	EClass getScanRequestParams();

	EReference getScanRequestParams_ScanConfiguration();

	EClass getScanRequestParamsFacade();

	EClass getComponentEntry();

	EReference getComponentEntry_Component();

	EClass getComponentEntryFacade();

	EClass getLastScanResult();

	EAttribute getLastScanResult_ScanStatus();

	EAttribute getLastScanResult_ScanFinishTime();

	EAttribute getLastScanResult_ScanStartTime();

	EReference getLastScanResult_ScanResult();

	EClass getLastScanResultHandle();

	EClass getLastScanResultHandleFacade();

	EClass getLastScanResultFacade();

	EClass getScanResultContribution();

	EAttribute getScanResultContribution_Label();

	EReference getScanResultContribution_ContributionData();

	EClass getScanResultContributionFacade();

	EClass getScanSummary();

	EAttribute getScanSummary_NumberFilesProcessed();

	EAttribute getScanSummary_NumberFilesScanned();

	EAttribute getScanSummary_NumberFilesSkipped();

	EAttribute getScanSummary_NumberFilesDeleted();

	EAttribute getScanSummary_NumberComponentsProcessed();

	EClass getScanSummaryFacade();

	EClass getScanProperty();

	EAttribute getScanProperty_Name();

	EAttribute getScanProperty_Value();

	EAttribute getScanProperty_Description();

	EClass getScanPropertyFacade();

	/**
	 * Returns the factory used to create instances of the classes described above.
	 */
	ScdFactory getScdFactory();

	/**
	 * Nested constants that cache the same metadata objects as the getters, so feature checks can
	 * use a field instead of a method call. Its fields are implicitly public static final and are
	 * set the first time Literals is initialized.
	 */
	public static interface Literals {

		/**
		 * Each initializer reads eINSTANCE, which forces the outer interface's initializer, and so
		 * ScdPackageImpl.init(), to run before any literal is assigned.
		 */
		EClass SCAN_RESULT = ScdPackage.eINSTANCE.getScanResult();
		/**
		 * Feature literals exist only for features with their own getter. The shared item features
		 * and internal ids have no literal here, so code that needs them must use the integer IDs.
		 */
		EAttribute SCAN_RESULT__SCAN_STATUS = ScdPackage.eINSTANCE.getScanResult_ScanStatus();
		EAttribute SCAN_RESULT__SCAN_STATE = ScdPackage.eINSTANCE.getScanResult_ScanState();
		EAttribute SCAN_RESULT__LABEL = ScdPackage.eINSTANCE.getScanResult_Label();
		EAttribute SCAN_RESULT__SCAN_FINISH_TIME = ScdPackage.eINSTANCE.getScanResult_ScanFinishTime();
		EAttribute SCAN_RESULT__SCAN_START_TIME = ScdPackage.eINSTANCE.getScanResult_ScanStartTime();
		EReference SCAN_RESULT__SCAN_REQUEST = ScdPackage.eINSTANCE.getScanResult_ScanRequest();
		EReference SCAN_RESULT__SCAN_CONFIGURATION = ScdPackage.eINSTANCE.getScanResult_ScanConfiguration();
		EReference SCAN_RESULT__SCAN_LOG = ScdPackage.eINSTANCE.getScanResult_ScanLog();
		EReference SCAN_RESULT__SCAN_SUMMARY = ScdPackage.eINSTANCE.getScanResult_ScanSummary();
		EReference SCAN_RESULT__PROPERTIES = ScdPackage.eINSTANCE.getScanResult_Properties();
		/**
		 * Class literals for handles and facades are listed in the same order as the classifier
		 * IDs, directly after their item class.
		 */
		EClass SCAN_RESULT_HANDLE = ScdPackage.eINSTANCE.getScanResultHandle();
		EClass SCAN_RESULT_HANDLE_FACADE = ScdPackage.eINSTANCE.getScanResultHandleFacade();
		EClass SCAN_RESULT_FACADE = ScdPackage.eINSTANCE.getScanResultFacade();
		EClass SCAN_REQUEST = ScdPackage.eINSTANCE.getScanRequest();
		EAttribute SCAN_REQUEST__PROCESSED = ScdPackage.eINSTANCE.getScanRequest_Processed();
		EReference SCAN_REQUEST__REQUESTOR = ScdPackage.eINSTANCE.getScanRequest_Requestor();
		EReference SCAN_REQUEST__SCAN_RESULT = ScdPackage.eINSTANCE.getScanRequest_ScanResult();
		EAttribute SCAN_REQUEST__CREATED = ScdPackage.eINSTANCE.getScanRequest_Created();
		EReference SCAN_REQUEST__SCAN_CONFIGURATION_INSTANCE = ScdPackage.eINSTANCE.getScanRequest_ScanConfigurationInstance();
		EAttribute SCAN_REQUEST__SCAN_TYPE = ScdPackage.eINSTANCE.getScanRequest_ScanType();
		EAttribute SCAN_REQUEST__SCAN_SCOPE = ScdPackage.eINSTANCE.getScanRequest_ScanScope();
		EReference SCAN_REQUEST__COMPONENTS = ScdPackage.eINSTANCE.getScanRequest_Components();
		EAttribute SCAN_REQUEST__START_NOW = ScdPackage.eINSTANCE.getScanRequest_StartNow();
		EAttribute SCAN_REQUEST__CONTINUE_ON_ERROR = ScdPackage.eINSTANCE.getScanRequest_ContinueOnError();
		EAttribute SCAN_REQUEST__MAX_WAIT_TIME_TO_SCAN = ScdPackage.eINSTANCE.getScanRequest_MaxWaitTimeToScan();
		EAttribute SCAN_REQUEST__SCAN_LIST = ScdPackage.eINSTANCE.getScanRequest_ScanList();
		EAttribute SCAN_REQUEST__SCAN_ARGUMENTS = ScdPackage.eINSTANCE.getScanRequest_ScanArguments();
		EClass SCAN_REQUEST_HANDLE = ScdPackage.eINSTANCE.getScanRequestHandle();
		EClass SCAN_REQUEST_HANDLE_FACADE = ScdPackage.eINSTANCE.getScanRequestHandleFacade();
		EClass SCAN_REQUEST_FACADE = ScdPackage.eINSTANCE.getScanRequestFacade();
		EClass SCAN_SCHEDULE_ENTRY = ScdPackage.eINSTANCE.getScanScheduleEntry();
		EAttribute SCAN_SCHEDULE_ENTRY__SCAN_INTERVAL = ScdPackage.eINSTANCE.getScanScheduleEntry_ScanInterval();
		EClass SCAN_SCHEDULE_ENTRY_FACADE = ScdPackage.eINSTANCE.getScanScheduleEntryFacade();
		EClass SCAN_RESULT_PRUNING_POLICY = ScdPackage.eINSTANCE.getScanResultPruningPolicy();
		EAttribute SCAN_RESULT_PRUNING_POLICY__SUCCESSFUL_RESULTS_TO_KEEP = ScdPackage.eINSTANCE.getScanResultPruningPolicy_SuccessfulResultsToKeep();
		EAttribute SCAN_RESULT_PRUNING_POLICY__WARNING_RESULTS_TO_KEEP = ScdPackage.eINSTANCE.getScanResultPruningPolicy_WarningResultsToKeep();
		EAttribute SCAN_RESULT_PRUNING_POLICY__FAILED_RESULTS_TO_KEEP = ScdPackage.eINSTANCE.getScanResultPruningPolicy_FailedResultsToKeep();
		EClass SCAN_RESULT_PRUNING_POLICY_FACADE = ScdPackage.eINSTANCE.getScanResultPruningPolicyFacade();
		EClass SCAN_CONFIGURATION = ScdPackage.eINSTANCE.getScanConfiguration();
		EAttribute SCAN_CONFIGURATION__ID = ScdPackage.eINSTANCE.getScanConfiguration_Id();
		EAttribute SCAN_CONFIGURATION__DESCRIPTION = ScdPackage.eINSTANCE.getScanConfiguration_Description();
		EReference SCAN_CONFIGURATION__SCAN_SCHEDULE_ENTRY = ScdPackage.eINSTANCE.getScanConfiguration_ScanScheduleEntry();
		EReference SCAN_CONFIGURATION__STREAM = ScdPackage.eINSTANCE.getScanConfiguration_Stream();
		EReference SCAN_CONFIGURATION__SCAN_WORKSPACE = ScdPackage.eINSTANCE.getScanConfiguration_ScanWorkspace();
		EReference SCAN_CONFIGURATION__SYNC_WORKSPACE = ScdPackage.eINSTANCE.getScanConfiguration_SyncWorkspace();
		EAttribute SCAN_CONFIGURATION__BACKGROUND_SCAN_ENABLED = ScdPackage.eINSTANCE.getScanConfiguration_BackgroundScanEnabled();
		EAttribute SCAN_CONFIGURATION__MAX_WAIT_TIME_TO_SCAN = ScdPackage.eINSTANCE.getScanConfiguration_MaxWaitTimeToScan();
		EAttribute SCAN_CONFIGURATION__BACKGROUND_SCAN_ONLY_IF_CHANGES = ScdPackage.eINSTANCE.getScanConfiguration_BackgroundScanOnlyIfChanges();
		EAttribute SCAN_CONFIGURATION__CONTINUE_ON_ERROR = ScdPackage.eINSTANCE.getScanConfiguration_ContinueOnError();
		EReference SCAN_CONFIGURATION__SCAN_RESULT_PRUNING_POLICY = ScdPackage.eINSTANCE.getScanConfiguration_ScanResultPruningPolicy();
		EReference SCAN_CONFIGURATION__LAST_BACKGROUND_SCAN_RESULT = ScdPackage.eINSTANCE.getScanConfiguration_LastBackgroundScanResult();
		EReference SCAN_CONFIGURATION__COMPONENTS = ScdPackage.eINSTANCE.getScanConfiguration_Components();
		EAttribute SCAN_CONFIGURATION__SCAN_ARGUMENTS = ScdPackage.eINSTANCE.getScanConfiguration_ScanArguments();
		EClass SCAN_CONFIGURATION_HANDLE = ScdPackage.eINSTANCE.getScanConfigurationHandle();
		EClass SCAN_CONFIGURATION_HANDLE_FACADE = ScdPackage.eINSTANCE.getScanConfigurationHandleFacade();
		EClass SCAN_CONFIGURATION_FACADE = ScdPackage.eINSTANCE.getScanConfigurationFacade();
		EClass SCAN_CONFIGURATION_INSTANCE = ScdPackage.eINSTANCE.getScanConfigurationInstance();
		EAttribute SCAN_CONFIGURATION_INSTANCE__SCAN_CONFIGURATION_ID = ScdPackage.eINSTANCE.getScanConfigurationInstance_ScanConfigurationId();
		EReference SCAN_CONFIGURATION_INSTANCE__STREAM = ScdPackage.eINSTANCE.getScanConfigurationInstance_Stream();
		EReference SCAN_CONFIGURATION_INSTANCE__SCAN_WORKSPACE = ScdPackage.eINSTANCE.getScanConfigurationInstance_ScanWorkspace();
		EReference SCAN_CONFIGURATION_INSTANCE__SYNC_WORKSPACE = ScdPackage.eINSTANCE.getScanConfigurationInstance_SyncWorkspace();
		EReference SCAN_CONFIGURATION_INSTANCE__SCAN_CONFIGURATION = ScdPackage.eINSTANCE.getScanConfigurationInstance_ScanConfiguration();
		EAttribute SCAN_CONFIGURATION_INSTANCE__BACKGROUND_SCAN_DELAY_INTERVAL = ScdPackage.eINSTANCE.getScanConfigurationInstance_BackgroundScanDelayInterval();
		EAttribute SCAN_CONFIGURATION_INSTANCE__BACKGROUND_SCAN_ONLY_IF_CHANGES = ScdPackage.eINSTANCE.getScanConfigurationInstance_BackgroundScanOnlyIfChanges();
		EAttribute SCAN_CONFIGURATION_INSTANCE__CONTINUE_ON_ERROR = ScdPackage.eINSTANCE.getScanConfigurationInstance_ContinueOnError();
		EAttribute SCAN_CONFIGURATION_INSTANCE__MAX_WAIT_TIME_TO_SCAN = ScdPackage.eINSTANCE.getScanConfigurationInstance_MaxWaitTimeToScan();
		EClass SCAN_CONFIGURATION_INSTANCE_FACADE = ScdPackage.eINSTANCE.getScanConfigurationInstanceFacade();
		EClass SCAN_REQUEST_PARAMS = ScdPackage.eINSTANCE.getScanRequestParams();
		EReference SCAN_REQUEST_PARAMS__SCAN_CONFIGURATION = ScdPackage.eINSTANCE.getScanRequestParams_ScanConfiguration();
		EClass SCAN_REQUEST_PARAMS_FACADE = ScdPackage.eINSTANCE.getScanRequestParamsFacade();
		EClass COMPONENT_ENTRY = ScdPackage.eINSTANCE.getComponentEntry();
		EReference COMPONENT_ENTRY__COMPONENT = ScdPackage.eINSTANCE.getComponentEntry_Component();
		EClass COMPONENT_ENTRY_FACADE = ScdPackage.eINSTANCE.getComponentEntryFacade();
		/**
		 * The last scan result literals repeat the status and time features under this class's own
		 * metadata objects. They are not the same as the scan result literals with similar names.
		 */
		EClass LAST_SCAN_RESULT = ScdPackage.eINSTANCE.getLastScanResult();
		EAttribute LAST_SCAN_RESULT__SCAN_STATUS = ScdPackage.eINSTANCE.getLastScanResult_ScanStatus();
		EAttribute LAST_SCAN_RESULT__SCAN_FINISH_TIME = ScdPackage.eINSTANCE.getLastScanResult_ScanFinishTime();
		EAttribute LAST_SCAN_RESULT__SCAN_START_TIME = ScdPackage.eINSTANCE.getLastScanResult_ScanStartTime();
		EReference LAST_SCAN_RESULT__SCAN_RESULT = ScdPackage.eINSTANCE.getLastScanResult_ScanResult();
		EClass LAST_SCAN_RESULT_HANDLE = ScdPackage.eINSTANCE.getLastScanResultHandle();
		EClass LAST_SCAN_RESULT_HANDLE_FACADE = ScdPackage.eINSTANCE.getLastScanResultHandleFacade();
		EClass LAST_SCAN_RESULT_FACADE = ScdPackage.eINSTANCE.getLastScanResultFacade();
		EClass SCAN_RESULT_CONTRIBUTION = ScdPackage.eINSTANCE.getScanResultContribution();
		EAttribute SCAN_RESULT_CONTRIBUTION__LABEL = ScdPackage.eINSTANCE.getScanResultContribution_Label();
		EReference SCAN_RESULT_CONTRIBUTION__CONTRIBUTION_DATA = ScdPackage.eINSTANCE.getScanResultContribution_ContributionData();
		EClass SCAN_RESULT_CONTRIBUTION_FACADE = ScdPackage.eINSTANCE.getScanResultContributionFacade();
		EClass SCAN_SUMMARY = ScdPackage.eINSTANCE.getScanSummary();
		EAttribute SCAN_SUMMARY__NUMBER_FILES_PROCESSED = ScdPackage.eINSTANCE.getScanSummary_NumberFilesProcessed();
		EAttribute SCAN_SUMMARY__NUMBER_FILES_SCANNED = ScdPackage.eINSTANCE.getScanSummary_NumberFilesScanned();
		EAttribute SCAN_SUMMARY__NUMBER_FILES_SKIPPED = ScdPackage.eINSTANCE.getScanSummary_NumberFilesSkipped();
		EAttribute SCAN_SUMMARY__NUMBER_FILES_DELETED = ScdPackage.eINSTANCE.getScanSummary_NumberFilesDeleted();
		EAttribute SCAN_SUMMARY__NUMBER_COMPONENTS_PROCESSED = ScdPackage.eINSTANCE.getScanSummary_NumberComponentsProcessed();
		EClass SCAN_SUMMARY_FACADE = ScdPackage.eINSTANCE.getScanSummaryFacade();
		EClass SCAN_PROPERTY = ScdPackage.eINSTANCE.getScanProperty();
		EAttribute SCAN_PROPERTY__NAME = ScdPackage.eINSTANCE.getScanProperty_Name();
		EAttribute SCAN_PROPERTY__VALUE = ScdPackage.eINSTANCE.getScanProperty_Value();
		EAttribute SCAN_PROPERTY__DESCRIPTION = ScdPackage.eINSTANCE.getScanProperty_Description();
		/**
		 * This final literal matches classifier ID 31, so the class literals cover every
		 * classifier constant declared above.
		 */
		EClass SCAN_PROPERTY_FACADE = ScdPackage.eINSTANCE.getScanPropertyFacade();
	}

}
