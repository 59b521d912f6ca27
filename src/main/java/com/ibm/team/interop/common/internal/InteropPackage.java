/*
 * Describes the interop data model to EMF as numbers and metadata objects: one integer ID per
 * classifier, one integer ID per structural feature within each class, and typed accessors that
 * return the matching EClass, EAttribute, EReference and EEnum objects. Classifier IDs run from 0
 * through 24 with no gaps, the last two being enums. Feature IDs restart at 0 in every class, and
 * each *_FEATURE_COUNT equals that class's highest feature ID plus one. The int constants let
 * callers switch on a feature cheaply, while the getters and the nested Literals interface hand
 * out the metadata objects themselves. All of them read through eINSTANCE, which is set once, by
 * InteropPackageImpl.init(), when this interface is first initialized.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.internal.impl.InteropPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * As an EPackage, this interface also offers the standard reflective lookup by name. The constants
 * and getters below are the typed route to the same classifiers and features.
 */
public interface InteropPackage extends EPackage {
	/**
	 * The short name of the model, distinct from the namespace URI below.
	 */
	String eNAME = "interop";

	/**
	 * The namespace URI is the string that identifies this model's data in EMF. Changing it
	 * changes the identity under which instances of these classes are recognised.
	 */
	String eNS_URI = "com.ibm.team.interop";

	/**
	 * Prefix used when the model's namespace is written out in serialized form.
	 */
	String eNS_PREFIX = "interop";

	/**
	 * Interface fields are implicitly static and final, so init() runs once, when the JVM
	 * initializes InteropPackage. Every constant in Literals reads through this same object, and
	 * nothing here replaces or resets it.
	 */
	InteropPackage eINSTANCE = InteropPackageImpl
			.init();

	/**
	 * Classifier ID of the external proxy class. Classifier IDs are unique across the whole
	 * package, 0 to 24 here, while the feature IDs that follow are local to this class.
	 */
	int EXTERNAL_PROXY = 0;

	/**
	 * Features 0 to 3 (state ID, item ID, origin, immutable) carry the same numbers in every item
	 * class and every handle class. A feature ID alone therefore does not say which class it
	 * belongs to; it must always be paired with a classifier.
	 */
	int EXTERNAL_PROXY__STATE_ID = 0;

	int EXTERNAL_PROXY__ITEM_ID = 1;

	int EXTERNAL_PROXY__ORIGIN = 2;

	int EXTERNAL_PROXY__IMMUTABLE = 3;

	/**
	 * IDs 4 through 19 repeat number for number in SYNC_RULE and EXTERNAL_STATE, which share this
	 * whole block with the proxy.
	 */
	int EXTERNAL_PROXY__CONTEXT_ID = 4;

	int EXTERNAL_PROXY__MODIFIED = 5;

	int EXTERNAL_PROXY__MODIFIED_BY = 6;

	int EXTERNAL_PROXY__WORKING_COPY = 7;

	/**
	 * The eight typed extension features occupy 8 to 15 without gaps. Inserting another one would
	 * shift every ID after it in each class that has the block.
	 */
	int EXTERNAL_PROXY__STRING_EXTENSIONS = 8;

	int EXTERNAL_PROXY__INT_EXTENSIONS = 9;

	int EXTERNAL_PROXY__BOOLEAN_EXTENSIONS = 10;

	int EXTERNAL_PROXY__TIMESTAMP_EXTENSIONS = 11;

	int EXTERNAL_PROXY__LONG_EXTENSIONS = 12;

	int EXTERNAL_PROXY__LARGE_STRING_EXTENSIONS = 13;

	int EXTERNAL_PROXY__MEDIUM_STRING_EXTENSIONS = 14;

	int EXTERNAL_PROXY__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * IDs 16 to 19 close the shared block. Classes without the three extra predecessor features
	 * keep only PREDECESSOR, at 16.
	 */
	int EXTERNAL_PROXY__MERGE_PREDECESSOR = 16;

	int EXTERNAL_PROXY__WORKING_COPY_PREDECESSOR = 17;

	int EXTERNAL_PROXY__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int EXTERNAL_PROXY__PREDECESSOR = 19;

	/**
	 * The proxy's own features begin at 20, right after PREDECESSOR. Only these own features have
	 * getters below and entries in Literals.
	 */
	int EXTERNAL_PROXY__SYNC_RULE = 20;

	int EXTERNAL_PROXY__LAST_SYNC_STATUS = 21;

	int EXTERNAL_PROXY__LAST_SYNC_DIRECTION = 22;

	int EXTERNAL_PROXY__EXTERNAL_STATE = 23;

	int EXTERNAL_PROXY__LAST_ERROR_STRING = 24;

	int EXTERNAL_PROXY__LAST_SYNCED_IN_ITEM_STATE_ID = 25;

	int EXTERNAL_PROXY__LAST_SYNCED_IN_EXTERNAL_STATE_ID = 26;

	int EXTERNAL_PROXY__LAST_SYNCED_OUT_ITEM_STATE_ID = 27;

	int EXTERNAL_PROXY__LAST_SYNCED_OUT_EXTERNAL_STATE_ID = 28;

	int EXTERNAL_PROXY__LAST_SYNC_RULE_STATE_ID = 29;

	int EXTERNAL_PROXY__CYCLE_COUNT = 30;

	/**
	 * The count is the last feature ID plus one: CYCLE_COUNT is 30, so the count is 31. Adding a
	 * feature in the middle shifts every later ID and this count. Because these are compile-time
	 * int constants, Java copies their values into every class that uses them, so those classes
	 * must be recompiled as well.
	 */
	int EXTERNAL_PROXY_FEATURE_COUNT = 31;

	/**
	 * The handle class keeps only the first four features, numbered as in the full item, so its
	 * feature count is 4.
	 */
	int EXTERNAL_PROXY_HANDLE = 1;

	int EXTERNAL_PROXY_HANDLE__STATE_ID = 0;

	int EXTERNAL_PROXY_HANDLE__ITEM_ID = 1;

	int EXTERNAL_PROXY_HANDLE__ORIGIN = 2;

	int EXTERNAL_PROXY_HANDLE__IMMUTABLE = 3;

	int EXTERNAL_PROXY_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Facade classifiers declare no features, hence a count of 0. They take up a classifier ID and
	 * nothing else.
	 */
	int EXTERNAL_PROXY_HANDLE_FACADE = 2;

	int EXTERNAL_PROXY_HANDLE_FACADE_FEATURE_COUNT = 0;

	int EXTERNAL_PROXY_FACADE = 3;

	int EXTERNAL_PROXY_FACADE_FEATURE_COUNT = 0;

	int SYNC_RULE = 4;

	int SYNC_RULE__STATE_ID = 0;

	int SYNC_RULE__ITEM_ID = 1;

	int SYNC_RULE__ORIGIN = 2;

	int SYNC_RULE__IMMUTABLE = 3;

	int SYNC_RULE__CONTEXT_ID = 4;

	int SYNC_RULE__MODIFIED = 5;

	int SYNC_RULE__MODIFIED_BY = 6;

	int SYNC_RULE__WORKING_COPY = 7;

	int SYNC_RULE__STRING_EXTENSIONS = 8;

	int SYNC_RULE__INT_EXTENSIONS = 9;

	int SYNC_RULE__BOOLEAN_EXTENSIONS = 10;

	int SYNC_RULE__TIMESTAMP_EXTENSIONS = 11;

	int SYNC_RULE__LONG_EXTENSIONS = 12;

	int SYNC_RULE__LARGE_STRING_EXTENSIONS = 13;

	int SYNC_RULE__MEDIUM_STRING_EXTENSIONS = 14;

	int SYNC_RULE__BIG_DECIMAL_EXTENSIONS = 15;

	int SYNC_RULE__MERGE_PREDECESSOR = 16;

	int SYNC_RULE__WORKING_COPY_PREDECESSOR = 17;

	int SYNC_RULE__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int SYNC_RULE__PREDECESSOR = 19;

	/**
	 * The sync rule's own features run from 20 (NAME) to 34 (SYNC_INFO), which gives the count of
	 * 35.
	 */
	int SYNC_RULE__NAME = 20;

	int SYNC_RULE__EXTERNAL_TYPE_NAME = 21;

	int SYNC_RULE__SYNC_ITEM_TYPE_NAME = 22;

	int SYNC_RULE__SYNC_ITEM_TYPE_NS_URI = 23;

	int SYNC_RULE__SYNC_ITEM_TYPE_QUALIFIER = 24;

	int SYNC_RULE__EXTERNAL_MANAGER = 25;

	int SYNC_RULE__EXTERNAL_REPOSITORY = 26;

	int SYNC_RULE__ITEM_MANAGER = 27;

	int SYNC_RULE__PROJECT_AREA = 28;

	int SYNC_RULE__ENABLED_TEAM_AREAS = 29;

	int SYNC_RULE__PROPERTY_MAPPINGS = 30;

	int SYNC_RULE__MAX_CYCLE_COUNT = 31;

	int SYNC_RULE__OUTGOING_DISABLED = 32;

	int SYNC_RULE__SYNC_ALL_ITEM_STATES = 33;

	int SYNC_RULE__SYNC_INFO = 34;

	int SYNC_RULE_FEATURE_COUNT = 35;

	/**
	 * Same four-feature pattern as the proxy handle, with the next free classifier ID.
	 */
	int SYNC_RULE_HANDLE = 5;

	int SYNC_RULE_HANDLE__STATE_ID = 0;

	int SYNC_RULE_HANDLE__ITEM_ID = 1;

	int SYNC_RULE_HANDLE__ORIGIN = 2;

	int SYNC_RULE_HANDLE__IMMUTABLE = 3;

	int SYNC_RULE_HANDLE_FEATURE_COUNT = 4;

	int SYNC_RULE_HANDLE_FACADE = 6;

	int SYNC_RULE_HANDLE_FACADE_FEATURE_COUNT = 0;

	int SYNC_RULE_FACADE = 7;

	int SYNC_RULE_FACADE_FEATURE_COUNT = 0;

	int PROPERTY_MAPPING = 8;

	/**
	 * Property mappings have no shared item block. Numbering starts with INTERNAL_ID at 0 and own
	 * features run 1 to 12, so the count is 13. There is a facade for this class but no handle.
	 */
	int PROPERTY_MAPPING__INTERNAL_ID = 0;

	int PROPERTY_MAPPING__ITEM_PROPERTY_NAME = 1;

	int PROPERTY_MAPPING__EXTERNAL_PROPERTY_NAME = 2;

	int PROPERTY_MAPPING__INCOMING = 3;

	int PROPERTY_MAPPING__OUTGOING = 4;

	int PROPERTY_MAPPING__ITEM_IDENTIFIER = 5;

	int PROPERTY_MAPPING__EXTERNAL_IDENTIFIER = 6;

	int PROPERTY_MAPPING__EXTERNAL_MODIFIER = 7;

	int PROPERTY_MAPPING__REQUIRED_ITEM_PROPERTIES = 8;

	int PROPERTY_MAPPING__REQUIRED_EXTERNAL_PROPERTIES = 9;

	int PROPERTY_MAPPING__TRANSFORM_EXTENSION = 10;

	int PROPERTY_MAPPING__REFERENCE_SYNC_RULE = 11;

	int PROPERTY_MAPPING__VALUE_MAPPINGS = 12;

	/**
	 * Thirteen features, 0 through 12.
	 */
	int PROPERTY_MAPPING_FEATURE_COUNT = 13;

	int PROPERTY_MAPPING_FACADE = 9;

	int PROPERTY_MAPPING_FACADE_FEATURE_COUNT = 0;

	/**
	 * External state has the full shared block 0 to 19 like the proxy and the sync rule.
	 */
	int EXTERNAL_STATE = 10;

	int EXTERNAL_STATE__STATE_ID = 0;

	int EXTERNAL_STATE__ITEM_ID = 1;

	int EXTERNAL_STATE__ORIGIN = 2;

	int EXTERNAL_STATE__IMMUTABLE = 3;

	int EXTERNAL_STATE__CONTEXT_ID = 4;

	int EXTERNAL_STATE__MODIFIED = 5;

	int EXTERNAL_STATE__MODIFIED_BY = 6;

	int EXTERNAL_STATE__WORKING_COPY = 7;

	int EXTERNAL_STATE__STRING_EXTENSIONS = 8;

	int EXTERNAL_STATE__INT_EXTENSIONS = 9;

	int EXTERNAL_STATE__BOOLEAN_EXTENSIONS = 10;

	int EXTERNAL_STATE__TIMESTAMP_EXTENSIONS = 11;

	int EXTERNAL_STATE__LONG_EXTENSIONS = 12;

	int EXTERNAL_STATE__LARGE_STRING_EXTENSIONS = 13;

	int EXTERNAL_STATE__MEDIUM_STRING_EXTENSIONS = 14;

	int EXTERNAL_STATE__BIG_DECIMAL_EXTENSIONS = 15;

	int EXTERNAL_STATE__MERGE_PREDECESSOR = 16;

	int EXTERNAL_STATE__WORKING_COPY_PREDECESSOR = 17;

	int EXTERNAL_STATE__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int EXTERNAL_STATE__PREDECESSOR = 19;

	/**
	 * External state adds a single feature, CONTENT_VALUES at 20, for a count of 21.
	 */
	int EXTERNAL_STATE__CONTENT_VALUES = 20;

	int EXTERNAL_STATE_FEATURE_COUNT = 21;

	int EXTERNAL_STATE_HANDLE = 11;

	int EXTERNAL_STATE_HANDLE__STATE_ID = 0;

	int EXTERNAL_STATE_HANDLE__ITEM_ID = 1;

	int EXTERNAL_STATE_HANDLE__ORIGIN = 2;

	int EXTERNAL_STATE_HANDLE__IMMUTABLE = 3;

	int EXTERNAL_STATE_HANDLE_FEATURE_COUNT = 4;

	int EXTERNAL_STATE_HANDLE_FACADE = 12;

	int EXTERNAL_STATE_HANDLE_FACADE_FEATURE_COUNT = 0;

	int EXTERNAL_STATE_FACADE = 13;

	int EXTERNAL_STATE_FACADE_FEATURE_COUNT = 0;

	int EXTERNAL_STATE_CONTENT = 14;

	/**
	 * Like property mapping, the content class starts at INTERNAL_ID 0 and has one more feature,
	 * so its count is 2. No handle or facade follows it.
	 */
	int EXTERNAL_STATE_CONTENT__INTERNAL_ID = 0;

	int EXTERNAL_STATE_CONTENT__CONTENT = 1;

	int EXTERNAL_STATE_CONTENT_FEATURE_COUNT = 2;

	/**
	 * Value mappings also start from INTERNAL_ID 0. Their four value features take IDs 1 to 4,
	 * giving a count of 5.
	 */
	int VALUE_MAPPING = 15;

	int VALUE_MAPPING__INTERNAL_ID = 0;

	int VALUE_MAPPING__ITEM_VALUE = 1;

	int VALUE_MAPPING__EXTERNAL_VALUE = 2;

	int VALUE_MAPPING__DEFAULT_ITEM_VALUE = 3;

	int VALUE_MAPPING__DEFAULT_EXTERNAL_VALUE = 4;

	int VALUE_MAPPING_FEATURE_COUNT = 5;

	int VALUE_MAPPING_FACADE = 16;

	int VALUE_MAPPING_FACADE_FEATURE_COUNT = 0;

	int SYNC_INFO = 17;

	int SYNC_INFO__STATE_ID = 0;

	int SYNC_INFO__ITEM_ID = 1;

	int SYNC_INFO__ORIGIN = 2;

	int SYNC_INFO__IMMUTABLE = 3;

	int SYNC_INFO__CONTEXT_ID = 4;

	int SYNC_INFO__MODIFIED = 5;

	int SYNC_INFO__MODIFIED_BY = 6;

	int SYNC_INFO__WORKING_COPY = 7;

	int SYNC_INFO__STRING_EXTENSIONS = 8;

	int SYNC_INFO__INT_EXTENSIONS = 9;

	int SYNC_INFO__BOOLEAN_EXTENSIONS = 10;

	int SYNC_INFO__TIMESTAMP_EXTENSIONS = 11;

	int SYNC_INFO__LONG_EXTENSIONS = 12;

	int SYNC_INFO__LARGE_STRING_EXTENSIONS = 13;

	int SYNC_INFO__MEDIUM_STRING_EXTENSIONS = 14;

	int SYNC_INFO__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * Sync info has no merge or working copy predecessor features, so PREDECESSOR sits at 16
	 * rather than 19 and its own features start at 17. Code that assumes an item's PREDECESSOR is
	 * always ID 19 would pick the wrong feature for this class.
	 */
	int SYNC_INFO__PREDECESSOR = 16;

	int SYNC_INFO__LAST_SEARCH_TIME = 17;

	int SYNC_INFO__DISABLED = 18;

	int SYNC_INFO_FEATURE_COUNT = 19;

	/**
	 * Sync info has a handle class but no facade classes, so the next classifier ID goes to the
	 * repository connection.
	 */
	int SYNC_INFO_HANDLE = 18;

	int SYNC_INFO_HANDLE__STATE_ID = 0;

	int SYNC_INFO_HANDLE__ITEM_ID = 1;

	int SYNC_INFO_HANDLE__ORIGIN = 2;

	int SYNC_INFO_HANDLE__IMMUTABLE = 3;

	int SYNC_INFO_HANDLE_FEATURE_COUNT = 4;

	int EXTERNAL_REPOSITORY_CONNECTION = 19;

	int EXTERNAL_REPOSITORY_CONNECTION__STATE_ID = 0;

	int EXTERNAL_REPOSITORY_CONNECTION__ITEM_ID = 1;

	int EXTERNAL_REPOSITORY_CONNECTION__ORIGIN = 2;

	int EXTERNAL_REPOSITORY_CONNECTION__IMMUTABLE = 3;

	int EXTERNAL_REPOSITORY_CONNECTION__CONTEXT_ID = 4;

	int EXTERNAL_REPOSITORY_CONNECTION__MODIFIED = 5;

	int EXTERNAL_REPOSITORY_CONNECTION__MODIFIED_BY = 6;

	int EXTERNAL_REPOSITORY_CONNECTION__WORKING_COPY = 7;

	int EXTERNAL_REPOSITORY_CONNECTION__STRING_EXTENSIONS = 8;

	int EXTERNAL_REPOSITORY_CONNECTION__INT_EXTENSIONS = 9;

	int EXTERNAL_REPOSITORY_CONNECTION__BOOLEAN_EXTENSIONS = 10;

	int EXTERNAL_REPOSITORY_CONNECTION__TIMESTAMP_EXTENSIONS = 11;

	int EXTERNAL_REPOSITORY_CONNECTION__LONG_EXTENSIONS = 12;

	int EXTERNAL_REPOSITORY_CONNECTION__LARGE_STRING_EXTENSIONS = 13;

	int EXTERNAL_REPOSITORY_CONNECTION__MEDIUM_STRING_EXTENSIONS = 14;

	int EXTERNAL_REPOSITORY_CONNECTION__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * As with sync info, PREDECESSOR is 16 here. The connection's own features are 17 to 23,
	 * giving a count of 24.
	 */
	int EXTERNAL_REPOSITORY_CONNECTION__PREDECESSOR = 16;

	int EXTERNAL_REPOSITORY_CONNECTION__NAME = 17;

	int EXTERNAL_REPOSITORY_CONNECTION__CONNECTION_INFO = 18;

	int EXTERNAL_REPOSITORY_CONNECTION__CREDENTIALS = 19;

	int EXTERNAL_REPOSITORY_CONNECTION__USERNAME = 20;

	int EXTERNAL_REPOSITORY_CONNECTION__PASSWORD = 21;

	int EXTERNAL_REPOSITORY_CONNECTION__OUTGOING_SYNC_DISABLED = 22;

	int EXTERNAL_REPOSITORY_CONNECTION__PROJECT_AREA = 23;

	int EXTERNAL_REPOSITORY_CONNECTION_FEATURE_COUNT = 24;

	int EXTERNAL_REPOSITORY_CONNECTION_HANDLE = 20;

	int EXTERNAL_REPOSITORY_CONNECTION_HANDLE__STATE_ID = 0;

	int EXTERNAL_REPOSITORY_CONNECTION_HANDLE__ITEM_ID = 1;

	int EXTERNAL_REPOSITORY_CONNECTION_HANDLE__ORIGIN = 2;

	int EXTERNAL_REPOSITORY_CONNECTION_HANDLE__IMMUTABLE = 3;

	int EXTERNAL_REPOSITORY_CONNECTION_HANDLE_FEATURE_COUNT = 4;

	int EXTERNAL_REPOSITORY_CONNECTION_HANDLE_FACADE = 21;

	int EXTERNAL_REPOSITORY_CONNECTION_HANDLE_FACADE_FEATURE_COUNT = 0;

	int EXTERNAL_REPOSITORY_CONNECTION_FACADE = 22;

	int EXTERNAL_REPOSITORY_CONNECTION_FACADE_FEATURE_COUNT = 0;

	/**
	 * The two enums take the last classifier IDs, 23 and 24. Enums have no structural features, so
	 * no feature IDs or counts follow them.
	 */
	int SYNC_STATUS = 23;

	int SYNC_DIRECTION = 24;

	/**
	 * Each getter returns the metadata object for one classifier or feature of eINSTANCE. Getters
	 * exist only for each class's own features, and there are none for the shared block 0 to 19.
	 */
	EClass getExternalProxy();

	EReference getExternalProxy_SyncRule();

	EAttribute getExternalProxy_LastSyncStatus();

	EAttribute getExternalProxy_LastSyncDirection();

	EReference getExternalProxy_ExternalState();

	EAttribute getExternalProxy_LastErrorString();

	EAttribute getExternalProxy_LastSyncedInItemStateId();

	EAttribute getExternalProxy_LastSyncedInExternalStateId();

	EAttribute getExternalProxy_LastSyncedOutItemStateId();

	EAttribute getExternalProxy_LastSyncedOutExternalStateId();

	EAttribute getExternalProxy_LastSyncRuleStateId();

	EAttribute getExternalProxy_CycleCount();

	EClass getExternalProxyHandle();

	EClass getExternalProxyHandleFacade();

	EClass getExternalProxyFacade();

	EClass getSyncRule();

	EAttribute getSyncRule_Name();

	EAttribute getSyncRule_ExternalTypeName();

	EReference getSyncRule_PropertyMappings();

	EAttribute getSyncRule_MaxCycleCount();

	EAttribute getSyncRule_OutgoingDisabled();

	EAttribute getSyncRule_SyncAllItemStates();

	EReference getSyncRule_SyncInfo();

	EAttribute getSyncRule_SyncItemTypeName();

	EAttribute getSyncRule_SyncItemTypeNsURI();

	EAttribute getSyncRule_SyncItemTypeQualifier();

	/**
	 * ItemManager and ExternalManager are typed as attributes, holding plain values. ProjectArea,
	 * EnabledTeamAreas and ExternalRepository are typed as references, linking to other objects.
	 * Reflective code must handle the two kinds differently.
	 */
	EAttribute getSyncRule_ItemManager();

	EReference getSyncRule_ProjectArea();

	EReference getSyncRule_EnabledTeamAreas();

	EAttribute getSyncRule_ExternalManager();

	EReference getSyncRule_ExternalRepository();

	EClass getSyncRuleHandle();

	EClass getSyncRuleHandleFacade();

	EClass getSyncRuleFacade();

	/**
	 * Getter order does not follow ID order. Here the external property name comes before the item
	 * property name, yet their IDs are 2 and 1. Always read IDs from the constants, never from a
	 * getter's position.
	 */
	EClass getPropertyMapping();

	EAttribute getPropertyMapping_ExternalPropertyName();

	EAttribute getPropertyMapping_ItemPropertyName();

	EAttribute getPropertyMapping_Incoming();

	EAttribute getPropertyMapping_Outgoing();

	EAttribute getPropertyMapping_ItemIdentifier();

	EAttribute getPropertyMapping_ExternalIdentifier();

	EAttribute getPropertyMapping_ExternalModifier();

	EAttribute getPropertyMapping_RequiredItemProperties();

	EAttribute getPropertyMapping_RequiredExternalProperties();

	/**
	 * Despite its name, this feature is typed as an EAttribute, not an EReference. Code that walks
	 * references reflectively will not meet it.
	 */
	EAttribute getPropertyMapping_ReferenceSyncRule();

	EAttribute getPropertyMapping_TransformExtension();

	EReference getPropertyMapping_ValueMappings();

	EClass getPropertyMappingFacade();

	EClass getExternalState();

	/**
	 * The only feature of external state beyond the shared block, and it is typed as a reference.
	 */
	EReference getExternalState_ContentValues();

	EClass getExternalStateHandle();

	EClass getExternalStateHandleFacade();

	EClass getExternalStateFacade();

	EClass getExternalStateContent();

	EReference getExternalStateContent_Content();

	EClass getValueMapping();

	EAttribute getValueMapping_ItemValue();

	EAttribute getValueMapping_ExternalValue();

	EAttribute getValueMapping_DefaultItemValue();

	EAttribute getValueMapping_DefaultExternalValue();

	EClass getValueMappingFacade();

	EClass getSyncInfo();

	EAttribute getSyncInfo_LastSearchTime();

	EAttribute getSyncInfo_Disabled();

	EClass getSyncInfoHandle();

	EClass getExternalRepositoryConnection();

	EAttribute getExternalRepositoryConnection_Name();

	EAttribute getExternalRepositoryConnection_ConnectionInfo();

	EAttribute getExternalRepositoryConnection_Credentials();

	EAttribute getExternalRepositoryConnection_Username();

	EAttribute getExternalRepositoryConnection_Password();

	EAttribute getExternalRepositoryConnection_OutgoingSyncDisabled();

	EReference getExternalRepositoryConnection_ProjectArea();

	EClass getExternalRepositoryConnectionHandle();

	EClass getExternalRepositoryConnectionHandleFacade();

	EClass getExternalRepositoryConnectionFacade();

	/**
	 * The two enum classifiers are returned as EEnum, not EClass, in line with their lack of
	 * feature constants.
	 */
	EEnum getSyncStatus();

	EEnum getSyncDirection();

	/**
	 * Returns the factory paired with this package, used to create instances of its classes.
	 */
	InteropFactory getInteropFactory();

	/**
	 * Holds the same metadata as the getters, as constants, each fetched once from eINSTANCE when
	 * Literals is first initialized. Reading any of them therefore first initializes
	 * InteropPackage and runs InteropPackageImpl.init(). For example, Literals.SYNC_RULE__NAME is
	 * the EAttribute whose feature ID within SYNC_RULE is the int SYNC_RULE__NAME, which is 20.
	 */
	public interface Literals {
		EClass EXTERNAL_PROXY = InteropPackage.eINSTANCE.getExternalProxy();

		EReference EXTERNAL_PROXY__SYNC_RULE = InteropPackage.eINSTANCE
				.getExternalProxy_SyncRule();

		EAttribute EXTERNAL_PROXY__LAST_SYNC_STATUS = InteropPackage.eINSTANCE
				.getExternalProxy_LastSyncStatus();

		EAttribute EXTERNAL_PROXY__LAST_SYNC_DIRECTION = InteropPackage.eINSTANCE
				.getExternalProxy_LastSyncDirection();

		EReference EXTERNAL_PROXY__EXTERNAL_STATE = InteropPackage.eINSTANCE
				.getExternalProxy_ExternalState();

		EAttribute EXTERNAL_PROXY__LAST_ERROR_STRING = InteropPackage.eINSTANCE
				.getExternalProxy_LastErrorString();

		EAttribute EXTERNAL_PROXY__LAST_SYNCED_IN_ITEM_STATE_ID = InteropPackage.eINSTANCE
				.getExternalProxy_LastSyncedInItemStateId();

		EAttribute EXTERNAL_PROXY__LAST_SYNCED_IN_EXTERNAL_STATE_ID = InteropPackage.eINSTANCE
				.getExternalProxy_LastSyncedInExternalStateId();

		EAttribute EXTERNAL_PROXY__LAST_SYNCED_OUT_ITEM_STATE_ID = InteropPackage.eINSTANCE
				.getExternalProxy_LastSyncedOutItemStateId();

		EAttribute EXTERNAL_PROXY__LAST_SYNCED_OUT_EXTERNAL_STATE_ID = InteropPackage.eINSTANCE
				.getExternalProxy_LastSyncedOutExternalStateId();

		EAttribute EXTERNAL_PROXY__LAST_SYNC_RULE_STATE_ID = InteropPackage.eINSTANCE
				.getExternalProxy_LastSyncRuleStateId();

		EAttribute EXTERNAL_PROXY__CYCLE_COUNT = InteropPackage.eINSTANCE
				.getExternalProxy_CycleCount();

		EClass EXTERNAL_PROXY_HANDLE = InteropPackage.eINSTANCE
				.getExternalProxyHandle();

		EClass EXTERNAL_PROXY_HANDLE_FACADE = InteropPackage.eINSTANCE
				.getExternalProxyHandleFacade();

		EClass EXTERNAL_PROXY_FACADE = InteropPackage.eINSTANCE
				.getExternalProxyFacade();

		/**
		 * Each classifier constant comes before its own feature constants. The values come
		 * straight from the matching getters, so their order here has no effect.
		 */
		EClass SYNC_RULE = InteropPackage.eINSTANCE.getSyncRule();

		EAttribute SYNC_RULE__NAME = InteropPackage.eINSTANCE
				.getSyncRule_Name();

		EAttribute SYNC_RULE__EXTERNAL_TYPE_NAME = InteropPackage.eINSTANCE
				.getSyncRule_ExternalTypeName();

		EReference SYNC_RULE__PROPERTY_MAPPINGS = InteropPackage.eINSTANCE
				.getSyncRule_PropertyMappings();

		EAttribute SYNC_RULE__MAX_CYCLE_COUNT = InteropPackage.eINSTANCE
				.getSyncRule_MaxCycleCount();

		EAttribute SYNC_RULE__OUTGOING_DISABLED = InteropPackage.eINSTANCE
				.getSyncRule_OutgoingDisabled();

		EAttribute SYNC_RULE__SYNC_ALL_ITEM_STATES = InteropPackage.eINSTANCE
				.getSyncRule_SyncAllItemStates();

		EReference SYNC_RULE__SYNC_INFO = InteropPackage.eINSTANCE
				.getSyncRule_SyncInfo();

		EAttribute SYNC_RULE__SYNC_ITEM_TYPE_NAME = InteropPackage.eINSTANCE
				.getSyncRule_SyncItemTypeName();

		EAttribute SYNC_RULE__SYNC_ITEM_TYPE_NS_URI = InteropPackage.eINSTANCE
				.getSyncRule_SyncItemTypeNsURI();

		EAttribute SYNC_RULE__SYNC_ITEM_TYPE_QUALIFIER = InteropPackage.eINSTANCE
				.getSyncRule_SyncItemTypeQualifier();

		EAttribute SYNC_RULE__ITEM_MANAGER = InteropPackage.eINSTANCE
				.getSyncRule_ItemManager();

		EReference SYNC_RULE__PROJECT_AREA = InteropPackage.eINSTANCE
				.getSyncRule_ProjectArea();

		EReference SYNC_RULE__ENABLED_TEAM_AREAS = InteropPackage.eINSTANCE
				.getSyncRule_EnabledTeamAreas();

		EAttribute SYNC_RULE__EXTERNAL_MANAGER = InteropPackage.eINSTANCE
				.getSyncRule_ExternalManager();

		EReference SYNC_RULE__EXTERNAL_REPOSITORY = InteropPackage.eINSTANCE
				.getSyncRule_ExternalRepository();

		EClass SYNC_RULE_HANDLE = InteropPackage.eINSTANCE.getSyncRuleHandle();

		EClass SYNC_RULE_HANDLE_FACADE = InteropPackage.eINSTANCE
				.getSyncRuleHandleFacade();

		EClass SYNC_RULE_FACADE = InteropPackage.eINSTANCE.getSyncRuleFacade();

		EClass PROPERTY_MAPPING = InteropPackage.eINSTANCE
				.getPropertyMapping();

		EAttribute PROPERTY_MAPPING__EXTERNAL_PROPERTY_NAME = InteropPackage.eINSTANCE
				.getPropertyMapping_ExternalPropertyName();

		EAttribute PROPERTY_MAPPING__ITEM_PROPERTY_NAME = InteropPackage.eINSTANCE
				.getPropertyMapping_ItemPropertyName();

		EAttribute PROPERTY_MAPPING__INCOMING = InteropPackage.eINSTANCE
				.getPropertyMapping_Incoming();

		EAttribute PROPERTY_MAPPING__OUTGOING = InteropPackage.eINSTANCE
				.getPropertyMapping_Outgoing();

		EAttribute PROPERTY_MAPPING__ITEM_IDENTIFIER = InteropPackage.eINSTANCE
				.getPropertyMapping_ItemIdentifier();

		EAttribute PROPERTY_MAPPING__EXTERNAL_IDENTIFIER = InteropPackage.eINSTANCE
				.getPropertyMapping_ExternalIdentifier();

		EAttribute PROPERTY_MAPPING__EXTERNAL_MODIFIER = InteropPackage.eINSTANCE
				.getPropertyMapping_ExternalModifier();

		EAttribute PROPERTY_MAPPING__REQUIRED_ITEM_PROPERTIES = InteropPackage.eINSTANCE
				.getPropertyMapping_RequiredItemProperties();

		EAttribute PROPERTY_MAPPING__REQUIRED_EXTERNAL_PROPERTIES = InteropPackage.eINSTANCE
				.getPropertyMapping_RequiredExternalProperties();

		/**
		 * Typed as EAttribute here too, matching its getter.
		 */
		EAttribute PROPERTY_MAPPING__REFERENCE_SYNC_RULE = InteropPackage.eINSTANCE
				.getPropertyMapping_ReferenceSyncRule();

		EAttribute PROPERTY_MAPPING__TRANSFORM_EXTENSION = InteropPackage.eINSTANCE
				.getPropertyMapping_TransformExtension();

		EReference PROPERTY_MAPPING__VALUE_MAPPINGS = InteropPackage.eINSTANCE
				.getPropertyMapping_ValueMappings();

		EClass PROPERTY_MAPPING_FACADE = InteropPackage.eINSTANCE
				.getPropertyMappingFacade();

		EClass EXTERNAL_STATE = InteropPackage.eINSTANCE.getExternalState();

		EReference EXTERNAL_STATE__CONTENT_VALUES = InteropPackage.eINSTANCE
				.getExternalState_ContentValues();

		EClass EXTERNAL_STATE_HANDLE = InteropPackage.eINSTANCE
				.getExternalStateHandle();

		EClass EXTERNAL_STATE_HANDLE_FACADE = InteropPackage.eINSTANCE
				.getExternalStateHandleFacade();

		EClass EXTERNAL_STATE_FACADE = InteropPackage.eINSTANCE
				.getExternalStateFacade();

		EClass EXTERNAL_STATE_CONTENT = InteropPackage.eINSTANCE
				.getExternalStateContent();

		EReference EXTERNAL_STATE_CONTENT__CONTENT = InteropPackage.eINSTANCE
				.getExternalStateContent_Content();

		EClass VALUE_MAPPING = InteropPackage.eINSTANCE.getValueMapping();

		EAttribute VALUE_MAPPING__ITEM_VALUE = InteropPackage.eINSTANCE
				.getValueMapping_ItemValue();

		EAttribute VALUE_MAPPING__EXTERNAL_VALUE = InteropPackage.eINSTANCE
				.getValueMapping_ExternalValue();

		EAttribute VALUE_MAPPING__DEFAULT_ITEM_VALUE = InteropPackage.eINSTANCE
				.getValueMapping_DefaultItemValue();

		EAttribute VALUE_MAPPING__DEFAULT_EXTERNAL_VALUE = InteropPackage.eINSTANCE
				.getValueMapping_DefaultExternalValue();

		EClass VALUE_MAPPING_FACADE = InteropPackage.eINSTANCE
				.getValueMappingFacade();

		EClass SYNC_INFO = InteropPackage.eINSTANCE.getSyncInfo();

		EAttribute SYNC_INFO__LAST_SEARCH_TIME = InteropPackage.eINSTANCE
				.getSyncInfo_LastSearchTime();

		EAttribute SYNC_INFO__DISABLED = InteropPackage.eINSTANCE
				.getSyncInfo_Disabled();

		EClass SYNC_INFO_HANDLE = InteropPackage.eINSTANCE.getSyncInfoHandle();

		/**
		 * Covers only the connection's own features 17 to 23. The shared features have no Literals
		 * entries.
		 */
		EClass EXTERNAL_REPOSITORY_CONNECTION = InteropPackage.eINSTANCE
				.getExternalRepositoryConnection();

		EAttribute EXTERNAL_REPOSITORY_CONNECTION__NAME = InteropPackage.eINSTANCE
				.getExternalRepositoryConnection_Name();

		EAttribute EXTERNAL_REPOSITORY_CONNECTION__CONNECTION_INFO = InteropPackage.eINSTANCE
				.getExternalRepositoryConnection_ConnectionInfo();

		EAttribute EXTERNAL_REPOSITORY_CONNECTION__CREDENTIALS = InteropPackage.eINSTANCE
				.getExternalRepositoryConnection_Credentials();

		EAttribute EXTERNAL_REPOSITORY_CONNECTION__USERNAME = InteropPackage.eINSTANCE
				.getExternalRepositoryConnection_Username();

		EAttribute EXTERNAL_REPOSITORY_CONNECTION__PASSWORD = InteropPackage.eINSTANCE
				.getExternalRepositoryConnection_Password();

		EAttribute EXTERNAL_REPOSITORY_CONNECTION__OUTGOING_SYNC_DISABLED = InteropPackage.eINSTANCE
				.getExternalRepositoryConnection_OutgoingSyncDisabled();

		EReference EXTERNAL_REPOSITORY_CONNECTION__PROJECT_AREA = InteropPackage.eINSTANCE
				.getExternalRepositoryConnection_ProjectArea();

		EClass EXTERNAL_REPOSITORY_CONNECTION_HANDLE = InteropPackage.eINSTANCE
				.getExternalRepositoryConnectionHandle();

		EClass EXTERNAL_REPOSITORY_CONNECTION_HANDLE_FACADE = InteropPackage.eINSTANCE
				.getExternalRepositoryConnectionHandleFacade();

		EClass EXTERNAL_REPOSITORY_CONNECTION_FACADE = InteropPackage.eINSTANCE
				.getExternalRepositoryConnectionFacade();

		/**
		 * The enum literals close the list, mirroring classifier IDs 23 and 24.
		 */
		EEnum SYNC_STATUS = InteropPackage.eINSTANCE.getSyncStatus();

		EEnum SYNC_DIRECTION = InteropPackage.eINSTANCE.getSyncDirection();

	}

}
