/*
 * Declares the EMF metamodel of the vvcmodel package. It covers configurations, versions,
 * components, change sets, delivered changes, deliver sessions with per-version info, PLE-enabled
 * project area ids, implicit archives, their handle and facade classes, and four enumerations. Int
 * constants give each classifier its ID and each structural feature its ID within its class.
 * Getter methods return the matching EClass, EAttribute, EReference and EEnum objects from the
 * single eINSTANCE built by VvcmodelPackageImpl.init(). The nested Literals interface caches those
 * same objects as constants. EMF treats a feature ID as the feature's position in its class's full
 * feature list, so these numbers and counts must match the order in which the implementation
 * declares the features.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VvcmodelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Serves both as the package type that callers hold and as the home of its metadata constants;
 * every field here is implicitly public static final, so callers read them without an instance.
 */
public interface VvcmodelPackage extends EPackage
{
	/**
	 * Short package name, kept separate from eNS_URI, which is the value EMF uses to identify the
	 * package.
	 */
	String eNAME = "vvcmodel";

	/**
	 * EMF looks packages up by namespace URI in its package registry and writes it into serialized
	 * content, so content saved under one value does not resolve to this package under another.
	 */
	String eNS_URI = "com.ibm.team.vvc";

	/**
	 * Prefix that EMF uses for this package's namespace when it serializes model content to XML.
	 */
	String eNS_PREFIX = "vvcmodel";

	/**
	 * Created once, when this interface is first initialized, by calling
	 * VvcmodelPackageImpl.init(); the getters below are meant to be called on this shared
	 * instance, and every Literals constant is read from it.
	 */
	VvcmodelPackage eINSTANCE = VvcmodelPackageImpl.init();

	/**
	 * Classifier IDs form one sequence from 0 to 27: classes take 0 to 23 and the four
	 * enumerations take 24 to 27. In EMF a classifier ID is the classifier's position in the
	 * package's classifier list, so inserting a classifier shifts every later ID.
	 */
	int CONFIGURATION = 0;

	/**
	 * Feature IDs are numbered per class from 0. IDs 0 to 3 have the same names and numbers as the
	 * four CONFIGURATION_HANDLE features. IDs 0 to 15 repeat with the same names in all nine item
	 * classes of this interface.
	 */
	int CONFIGURATION__STATE_ID = 0;

	int CONFIGURATION__ITEM_ID = 1;

	int CONFIGURATION__ORIGIN = 2;

	int CONFIGURATION__IMMUTABLE = 3;

	int CONFIGURATION__CONTEXT_ID = 4;

	int CONFIGURATION__MODIFIED = 5;

	int CONFIGURATION__MODIFIED_BY = 6;

	int CONFIGURATION__WORKING_COPY = 7;

	/**
	 * The eight extension features take IDs 8 to 15 in every item class here, whatever else the
	 * class declares.
	 */
	int CONFIGURATION__STRING_EXTENSIONS = 8;

	int CONFIGURATION__INT_EXTENSIONS = 9;

	int CONFIGURATION__BOOLEAN_EXTENSIONS = 10;

	int CONFIGURATION__TIMESTAMP_EXTENSIONS = 11;

	int CONFIGURATION__LONG_EXTENSIONS = 12;

	int CONFIGURATION__LARGE_STRING_EXTENSIONS = 13;

	int CONFIGURATION__MEDIUM_STRING_EXTENSIONS = 14;

	int CONFIGURATION__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * Classes start to differ from 16 on. For Configuration, PREDECESSOR at 16 is the last shared
	 * slot and its own features begin at 17, the first ID with a typed getter below
	 * (getConfiguration_Id).
	 */
	int CONFIGURATION__PREDECESSOR = 16;

	int CONFIGURATION__ID = 17;

	int CONFIGURATION__NAME = 18;

	int CONFIGURATION__DESCRIPTION = 19;

	int CONFIGURATION__PARENT = 20;

	int CONFIGURATION__CHANGE_SET = 21;

	int CONFIGURATION__CREATION_TIME = 22;

	int CONFIGURATION__TYPE = 23;

	int CONFIGURATION__ARCHIVED = 24;

	int CONFIGURATION__DEPENDENTS = 25;

	int CONFIGURATION__CONTEXT = 26;

	int CONFIGURATION__COMPONENT = 27;

	int CONFIGURATION__CREATOR = 28;

	int CONFIGURATION__SUBCONFIGURATIONS = 29;

	/**
	 * One more than the highest Configuration feature ID: SUBCONFIGURATIONS is 29, so the count is
	 * 30. Appending a feature means giving it ID 30 and raising this count to 31.
	 */
	int CONFIGURATION_FEATURE_COUNT = 30;

	/**
	 * Handle classes carry only the four features 0 to 3, matching the first four IDs of the item
	 * class that precedes them.
	 */
	int CONFIGURATION_HANDLE = 1;

	int CONFIGURATION_HANDLE__STATE_ID = 0;

	int CONFIGURATION_HANDLE__ITEM_ID = 1;

	int CONFIGURATION_HANDLE__ORIGIN = 2;

	int CONFIGURATION_HANDLE__IMMUTABLE = 3;

	/**
	 * 4 = highest handle feature ID (3) + 1; every handle class in this interface uses the same
	 * count.
	 */
	int CONFIGURATION_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Only Configuration, Component and ChangeSet have handle-facade and facade classes here, at
	 * classifier IDs 2-3, 8-9 and 12-13.
	 */
	int CONFIGURATION_HANDLE_FACADE = 2;

	/**
	 * Zero features, so facade classes get no feature ID constants and their getters return only
	 * the EClass.
	 */
	int CONFIGURATION_HANDLE_FACADE_FEATURE_COUNT = 0;

	int CONFIGURATION_FACADE = 3;

	int CONFIGURATION_FACADE_FEATURE_COUNT = 0;

	/**
	 * Each item class is directly followed by its handle class, for example Version at 4 and its
	 * handle at 5. This pairing holds for all nine item classes here.
	 */
	int VERSION = 4;

	int VERSION__STATE_ID = 0;

	int VERSION__ITEM_ID = 1;

	int VERSION__ORIGIN = 2;

	int VERSION__IMMUTABLE = 3;

	int VERSION__CONTEXT_ID = 4;

	int VERSION__MODIFIED = 5;

	int VERSION__MODIFIED_BY = 6;

	int VERSION__WORKING_COPY = 7;

	int VERSION__STRING_EXTENSIONS = 8;

	int VERSION__INT_EXTENSIONS = 9;

	int VERSION__BOOLEAN_EXTENSIONS = 10;

	int VERSION__TIMESTAMP_EXTENSIONS = 11;

	int VERSION__LONG_EXTENSIONS = 12;

	int VERSION__LARGE_STRING_EXTENSIONS = 13;

	int VERSION__MEDIUM_STRING_EXTENSIONS = 14;

	int VERSION__BIG_DECIMAL_EXTENSIONS = 15;

	int VERSION__PREDECESSOR = 16;

	/**
	 * VERSION__VERSION is feature ID 19, not the classifier ID 4 held by VERSION. Both are plain
	 * int, so passing one where the other is meant compiles without complaint.
	 */
	int VERSION__CONFIGURATION = 17;

	int VERSION__CONCEPT = 18;

	int VERSION__VERSION = 19;

	int VERSION__STORAGE = 20;

	int VERSION__CURRENT = 21;

	int VERSION__CURRENT_UUID = 22;

	int VERSION__DELETED = 23;

	int VERSION__UNREFERENCED = 24;

	int VERSION__CREATION_TIME = 25;

	int VERSION__INTERNAL = 26;

	int VERSION__CHANGE_SET = 27;

	int VERSION__CREATOR = 28;

	int VERSION__PREVIOUS_VERSION = 29;

	int VERSION__IGNORED = 30;

	int VERSION__PREVIOUS_MERGE_VERSION = 31;

	/**
	 * 32 = PREVIOUS_MERGE_VERSION (31) + 1; Version has the most features of any class here.
	 */
	int VERSION_FEATURE_COUNT = 32;

	int VERSION_HANDLE = 5;

	int VERSION_HANDLE__STATE_ID = 0;

	int VERSION_HANDLE__ITEM_ID = 1;

	int VERSION_HANDLE__ORIGIN = 2;

	int VERSION_HANDLE__IMMUTABLE = 3;

	int VERSION_HANDLE_FEATURE_COUNT = 4;

	int COMPONENT = 6;

	int COMPONENT__STATE_ID = 0;

	int COMPONENT__ITEM_ID = 1;

	int COMPONENT__ORIGIN = 2;

	int COMPONENT__IMMUTABLE = 3;

	int COMPONENT__CONTEXT_ID = 4;

	int COMPONENT__MODIFIED = 5;

	int COMPONENT__MODIFIED_BY = 6;

	int COMPONENT__WORKING_COPY = 7;

	int COMPONENT__STRING_EXTENSIONS = 8;

	int COMPONENT__INT_EXTENSIONS = 9;

	int COMPONENT__BOOLEAN_EXTENSIONS = 10;

	int COMPONENT__TIMESTAMP_EXTENSIONS = 11;

	int COMPONENT__LONG_EXTENSIONS = 12;

	int COMPONENT__LARGE_STRING_EXTENSIONS = 13;

	int COMPONENT__MEDIUM_STRING_EXTENSIONS = 14;

	int COMPONENT__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * Component is the only item class whose ID 16 is not PREDECESSOR. Three predecessor-style
	 * features take 16 to 18 and PREDECESSOR moves to 19, so code that assumes PREDECESSOR is 16
	 * in every class picks the wrong feature for Component.
	 */
	int COMPONENT__MERGE_PREDECESSOR = 16;

	int COMPONENT__WORKING_COPY_PREDECESSOR = 17;

	int COMPONENT__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int COMPONENT__PREDECESSOR = 19;

	/**
	 * Component's features with typed getters start here at 20; IDs 16 to 19 have none in this
	 * interface.
	 */
	int COMPONENT__ID = 20;

	int COMPONENT__NAME = 21;

	int COMPONENT__DESCRIPTION = 22;

	int COMPONENT__PROJECT_AREA_ID = 23;

	int COMPONENT__PARENT = 24;

	int COMPONENT__ARCHIVED = 25;

	int COMPONENT__FIRST_ROOT_STREAM = 26;

	/**
	 * 27 = FIRST_ROOT_STREAM (26) + 1.
	 */
	int COMPONENT_FEATURE_COUNT = 27;

	int COMPONENT_HANDLE = 7;

	int COMPONENT_HANDLE__STATE_ID = 0;

	int COMPONENT_HANDLE__ITEM_ID = 1;

	int COMPONENT_HANDLE__ORIGIN = 2;

	int COMPONENT_HANDLE__IMMUTABLE = 3;

	int COMPONENT_HANDLE_FEATURE_COUNT = 4;

	int COMPONENT_HANDLE_FACADE = 8;

	int COMPONENT_HANDLE_FACADE_FEATURE_COUNT = 0;

	int COMPONENT_FACADE = 9;

	int COMPONENT_FACADE_FEATURE_COUNT = 0;

	int CHANGE_SET = 10;

	int CHANGE_SET__STATE_ID = 0;

	int CHANGE_SET__ITEM_ID = 1;

	int CHANGE_SET__ORIGIN = 2;

	int CHANGE_SET__IMMUTABLE = 3;

	int CHANGE_SET__CONTEXT_ID = 4;

	int CHANGE_SET__MODIFIED = 5;

	int CHANGE_SET__MODIFIED_BY = 6;

	int CHANGE_SET__WORKING_COPY = 7;

	int CHANGE_SET__STRING_EXTENSIONS = 8;

	int CHANGE_SET__INT_EXTENSIONS = 9;

	int CHANGE_SET__BOOLEAN_EXTENSIONS = 10;

	int CHANGE_SET__TIMESTAMP_EXTENSIONS = 11;

	int CHANGE_SET__LONG_EXTENSIONS = 12;

	int CHANGE_SET__LARGE_STRING_EXTENSIONS = 13;

	int CHANGE_SET__MEDIUM_STRING_EXTENSIONS = 14;

	int CHANGE_SET__BIG_DECIMAL_EXTENSIONS = 15;

	int CHANGE_SET__PREDECESSOR = 16;

	/**
	 * Change set's own features run from 17 to 27, and 17 is the first with a getter
	 * (getChangeSet_Id).
	 */
	int CHANGE_SET__ID = 17;

	int CHANGE_SET__STATE = 18;

	int CHANGE_SET__NAME = 19;

	int CHANGE_SET__PARENT_STREAM = 20;

	int CHANGE_SET__CONFIGURATION = 21;

	int CHANGE_SET__DEPENDENTS = 22;

	int CHANGE_SET__MERGED_FROM = 23;

	int CHANGE_SET__USER_CREATED = 24;

	int CHANGE_SET__CREATION_TIME = 25;

	int CHANGE_SET__CREATOR = 26;

	int CHANGE_SET__DEPENDENCIES_COMPUTED = 27;

	/**
	 * 28 = DEPENDENCIES_COMPUTED (27) + 1.
	 */
	int CHANGE_SET_FEATURE_COUNT = 28;

	int CHANGE_SET_HANDLE = 11;

	int CHANGE_SET_HANDLE__STATE_ID = 0;

	int CHANGE_SET_HANDLE__ITEM_ID = 1;

	int CHANGE_SET_HANDLE__ORIGIN = 2;

	int CHANGE_SET_HANDLE__IMMUTABLE = 3;

	int CHANGE_SET_HANDLE_FEATURE_COUNT = 4;

	int CHANGE_SET_HANDLE_FACADE = 12;

	int CHANGE_SET_HANDLE_FACADE_FEATURE_COUNT = 0;

	int CHANGE_SET_FACADE = 13;

	int CHANGE_SET_FACADE_FEATURE_COUNT = 0;

	int DELIVERED_CHANGE = 14;

	int DELIVERED_CHANGE__STATE_ID = 0;

	int DELIVERED_CHANGE__ITEM_ID = 1;

	int DELIVERED_CHANGE__ORIGIN = 2;

	int DELIVERED_CHANGE__IMMUTABLE = 3;

	int DELIVERED_CHANGE__CONTEXT_ID = 4;

	int DELIVERED_CHANGE__MODIFIED = 5;

	int DELIVERED_CHANGE__MODIFIED_BY = 6;

	int DELIVERED_CHANGE__WORKING_COPY = 7;

	int DELIVERED_CHANGE__STRING_EXTENSIONS = 8;

	int DELIVERED_CHANGE__INT_EXTENSIONS = 9;

	int DELIVERED_CHANGE__BOOLEAN_EXTENSIONS = 10;

	int DELIVERED_CHANGE__TIMESTAMP_EXTENSIONS = 11;

	int DELIVERED_CHANGE__LONG_EXTENSIONS = 12;

	int DELIVERED_CHANGE__LARGE_STRING_EXTENSIONS = 13;

	int DELIVERED_CHANGE__MEDIUM_STRING_EXTENSIONS = 14;

	int DELIVERED_CHANGE__BIG_DECIMAL_EXTENSIONS = 15;

	int DELIVERED_CHANGE__PREDECESSOR = 16;

	int DELIVERED_CHANGE__CREATION_TIME = 17;

	int DELIVERED_CHANGE__TARGET_STREAM = 18;

	int DELIVERED_CHANGE__CHANGE_SET = 19;

	/**
	 * Three own features at 17 to 19 give a count of 20.
	 */
	int DELIVERED_CHANGE_FEATURE_COUNT = 20;

	int DELIVERED_CHANGE_HANDLE = 15;

	int DELIVERED_CHANGE_HANDLE__STATE_ID = 0;

	int DELIVERED_CHANGE_HANDLE__ITEM_ID = 1;

	int DELIVERED_CHANGE_HANDLE__ORIGIN = 2;

	int DELIVERED_CHANGE_HANDLE__IMMUTABLE = 3;

	int DELIVERED_CHANGE_HANDLE_FEATURE_COUNT = 4;

	int DELIVER_SESSION_VERSION_INFO = 16;

	int DELIVER_SESSION_VERSION_INFO__STATE_ID = 0;

	int DELIVER_SESSION_VERSION_INFO__ITEM_ID = 1;

	int DELIVER_SESSION_VERSION_INFO__ORIGIN = 2;

	int DELIVER_SESSION_VERSION_INFO__IMMUTABLE = 3;

	int DELIVER_SESSION_VERSION_INFO__CONTEXT_ID = 4;

	int DELIVER_SESSION_VERSION_INFO__MODIFIED = 5;

	int DELIVER_SESSION_VERSION_INFO__MODIFIED_BY = 6;

	int DELIVER_SESSION_VERSION_INFO__WORKING_COPY = 7;

	int DELIVER_SESSION_VERSION_INFO__STRING_EXTENSIONS = 8;

	int DELIVER_SESSION_VERSION_INFO__INT_EXTENSIONS = 9;

	int DELIVER_SESSION_VERSION_INFO__BOOLEAN_EXTENSIONS = 10;

	int DELIVER_SESSION_VERSION_INFO__TIMESTAMP_EXTENSIONS = 11;

	int DELIVER_SESSION_VERSION_INFO__LONG_EXTENSIONS = 12;

	int DELIVER_SESSION_VERSION_INFO__LARGE_STRING_EXTENSIONS = 13;

	int DELIVER_SESSION_VERSION_INFO__MEDIUM_STRING_EXTENSIONS = 14;

	int DELIVER_SESSION_VERSION_INFO__BIG_DECIMAL_EXTENSIONS = 15;

	int DELIVER_SESSION_VERSION_INFO__PREDECESSOR = 16;

	int DELIVER_SESSION_VERSION_INFO__DELIVER_SESSION = 17;

	int DELIVER_SESSION_VERSION_INFO__CONCEPT = 18;

	int DELIVER_SESSION_VERSION_INFO__VERSION = 19;

	int DELIVER_SESSION_VERSION_INFO__ACCEPTED = 20;

	int DELIVER_SESSION_VERSION_INFO__REJECTED = 21;

	int DELIVER_SESSION_VERSION_INFO__MERGED = 22;

	int DELIVER_SESSION_VERSION_INFO__IGNORED = 23;

	int DELIVER_SESSION_VERSION_INFO__INTERNAL = 24;

	/**
	 * 25 = INTERNAL (24) + 1; the own features ACCEPTED to INTERNAL sit at 20 to 24, after
	 * DELIVER_SESSION, CONCEPT and VERSION.
	 */
	int DELIVER_SESSION_VERSION_INFO_FEATURE_COUNT = 25;

	int DELIVER_SESSION_VERSION_INFO_HANDLE = 17;

	int DELIVER_SESSION_VERSION_INFO_HANDLE__STATE_ID = 0;

	int DELIVER_SESSION_VERSION_INFO_HANDLE__ITEM_ID = 1;

	int DELIVER_SESSION_VERSION_INFO_HANDLE__ORIGIN = 2;

	int DELIVER_SESSION_VERSION_INFO_HANDLE__IMMUTABLE = 3;

	int DELIVER_SESSION_VERSION_INFO_HANDLE_FEATURE_COUNT = 4;

	int DELIVER_SESSION = 18;

	int DELIVER_SESSION__STATE_ID = 0;

	int DELIVER_SESSION__ITEM_ID = 1;

	int DELIVER_SESSION__ORIGIN = 2;

	int DELIVER_SESSION__IMMUTABLE = 3;

	int DELIVER_SESSION__CONTEXT_ID = 4;

	int DELIVER_SESSION__MODIFIED = 5;

	int DELIVER_SESSION__MODIFIED_BY = 6;

	int DELIVER_SESSION__WORKING_COPY = 7;

	int DELIVER_SESSION__STRING_EXTENSIONS = 8;

	int DELIVER_SESSION__INT_EXTENSIONS = 9;

	int DELIVER_SESSION__BOOLEAN_EXTENSIONS = 10;

	int DELIVER_SESSION__TIMESTAMP_EXTENSIONS = 11;

	int DELIVER_SESSION__LONG_EXTENSIONS = 12;

	int DELIVER_SESSION__LARGE_STRING_EXTENSIONS = 13;

	int DELIVER_SESSION__MEDIUM_STRING_EXTENSIONS = 14;

	int DELIVER_SESSION__BIG_DECIMAL_EXTENSIONS = 15;

	int DELIVER_SESSION__PREDECESSOR = 16;

	int DELIVER_SESSION__STATE = 17;

	int DELIVER_SESSION__SOURCE = 18;

	int DELIVER_SESSION__SELECTED_CHANGE_SETS = 19;

	int DELIVER_SESSION__TARGET = 20;

	int DELIVER_SESSION__CREATION_TIME = 21;

	int DELIVER_SESSION__CREATOR = 22;

	int DELIVER_SESSION__TYPE = 23;

	int DELIVER_SESSION__CHANGE_ID = 24;

	int DELIVER_SESSION__TITLE = 25;

	int DELIVER_SESSION__TARGET_CHANGE_SET = 26;

	/**
	 * 27 = TARGET_CHANGE_SET (26) + 1.
	 */
	int DELIVER_SESSION_FEATURE_COUNT = 27;

	int DELIVER_SESSION_HANDLE = 19;

	int DELIVER_SESSION_HANDLE__STATE_ID = 0;

	int DELIVER_SESSION_HANDLE__ITEM_ID = 1;

	int DELIVER_SESSION_HANDLE__ORIGIN = 2;

	int DELIVER_SESSION_HANDLE__IMMUTABLE = 3;

	int DELIVER_SESSION_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Classifier ID 20 names the class; PLE_ENABLED_PROJECT_AREA_ID__PROJECT_AREA_ID at 17 is one
	 * of its features, despite the similar spelling.
	 */
	int PLE_ENABLED_PROJECT_AREA_ID = 20;

	int PLE_ENABLED_PROJECT_AREA_ID__STATE_ID = 0;

	int PLE_ENABLED_PROJECT_AREA_ID__ITEM_ID = 1;

	int PLE_ENABLED_PROJECT_AREA_ID__ORIGIN = 2;

	int PLE_ENABLED_PROJECT_AREA_ID__IMMUTABLE = 3;

	int PLE_ENABLED_PROJECT_AREA_ID__CONTEXT_ID = 4;

	int PLE_ENABLED_PROJECT_AREA_ID__MODIFIED = 5;

	int PLE_ENABLED_PROJECT_AREA_ID__MODIFIED_BY = 6;

	int PLE_ENABLED_PROJECT_AREA_ID__WORKING_COPY = 7;

	int PLE_ENABLED_PROJECT_AREA_ID__STRING_EXTENSIONS = 8;

	int PLE_ENABLED_PROJECT_AREA_ID__INT_EXTENSIONS = 9;

	int PLE_ENABLED_PROJECT_AREA_ID__BOOLEAN_EXTENSIONS = 10;

	int PLE_ENABLED_PROJECT_AREA_ID__TIMESTAMP_EXTENSIONS = 11;

	int PLE_ENABLED_PROJECT_AREA_ID__LONG_EXTENSIONS = 12;

	int PLE_ENABLED_PROJECT_AREA_ID__LARGE_STRING_EXTENSIONS = 13;

	int PLE_ENABLED_PROJECT_AREA_ID__MEDIUM_STRING_EXTENSIONS = 14;

	int PLE_ENABLED_PROJECT_AREA_ID__BIG_DECIMAL_EXTENSIONS = 15;

	int PLE_ENABLED_PROJECT_AREA_ID__PREDECESSOR = 16;

	int PLE_ENABLED_PROJECT_AREA_ID__PROJECT_AREA_ID = 17;

	int PLE_ENABLED_PROJECT_AREA_ID__ENABLEMENT_STATE = 18;

	/**
	 * 19 = ENABLEMENT_STATE (18) + 1.
	 */
	int PLE_ENABLED_PROJECT_AREA_ID_FEATURE_COUNT = 19;

	int PLE_ENABLED_PROJECT_AREA_ID_HANDLE = 21;

	int PLE_ENABLED_PROJECT_AREA_ID_HANDLE__STATE_ID = 0;

	int PLE_ENABLED_PROJECT_AREA_ID_HANDLE__ITEM_ID = 1;

	int PLE_ENABLED_PROJECT_AREA_ID_HANDLE__ORIGIN = 2;

	int PLE_ENABLED_PROJECT_AREA_ID_HANDLE__IMMUTABLE = 3;

	int PLE_ENABLED_PROJECT_AREA_ID_HANDLE_FEATURE_COUNT = 4;

	int IMPLICIT_ARCHIVE = 22;

	int IMPLICIT_ARCHIVE__STATE_ID = 0;

	int IMPLICIT_ARCHIVE__ITEM_ID = 1;

	int IMPLICIT_ARCHIVE__ORIGIN = 2;

	int IMPLICIT_ARCHIVE__IMMUTABLE = 3;

	int IMPLICIT_ARCHIVE__CONTEXT_ID = 4;

	int IMPLICIT_ARCHIVE__MODIFIED = 5;

	int IMPLICIT_ARCHIVE__MODIFIED_BY = 6;

	int IMPLICIT_ARCHIVE__WORKING_COPY = 7;

	int IMPLICIT_ARCHIVE__STRING_EXTENSIONS = 8;

	int IMPLICIT_ARCHIVE__INT_EXTENSIONS = 9;

	int IMPLICIT_ARCHIVE__BOOLEAN_EXTENSIONS = 10;

	int IMPLICIT_ARCHIVE__TIMESTAMP_EXTENSIONS = 11;

	int IMPLICIT_ARCHIVE__LONG_EXTENSIONS = 12;

	int IMPLICIT_ARCHIVE__LARGE_STRING_EXTENSIONS = 13;

	int IMPLICIT_ARCHIVE__MEDIUM_STRING_EXTENSIONS = 14;

	int IMPLICIT_ARCHIVE__BIG_DECIMAL_EXTENSIONS = 15;

	int IMPLICIT_ARCHIVE__PREDECESSOR = 16;

	int IMPLICIT_ARCHIVE__ARCHIVED_ITEM = 17;

	int IMPLICIT_ARCHIVE__IMPLICITLY_ARCHIVED_ITEMS = 18;

	/**
	 * 19 = IMPLICITLY_ARCHIVED_ITEMS (18) + 1.
	 */
	int IMPLICIT_ARCHIVE_FEATURE_COUNT = 19;

	int IMPLICIT_ARCHIVE_HANDLE = 23;

	int IMPLICIT_ARCHIVE_HANDLE__STATE_ID = 0;

	int IMPLICIT_ARCHIVE_HANDLE__ITEM_ID = 1;

	int IMPLICIT_ARCHIVE_HANDLE__ORIGIN = 2;

	int IMPLICIT_ARCHIVE_HANDLE__IMMUTABLE = 3;

	int IMPLICIT_ARCHIVE_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Enumeration IDs continue the classifier sequence after IMPLICIT_ARCHIVE_HANDLE (23). They
	 * have no feature constants, because an EMF enumeration holds literals rather than structural
	 * features.
	 */
	int CONFIGURATION_TYPE = 24;

	int CHANGE_SET_STATE = 25;

	int DELIVER_OPERATION_TYPE = 26;

	/**
	 * 27 is the last classifier ID, so this numbering covers 28 classifiers.
	 */
	int DELIVER_SESSION_STATE = 27;

	/**
	 * Each getter returns the meta-object from the shared instance. Typed feature getters exist
	 * only for each class's own features, never for shared IDs 0 to 16 (0 to 19 for Component).
	 */
	EClass getConfiguration();

	EAttribute getConfiguration_Id();

	EAttribute getConfiguration_Name();

	EAttribute getConfiguration_Description();

	/**
	 * Parent, ChangeSet, Dependents, Component, Creator and Subconfigurations return EReference,
	 * so they point at other model objects. Configuration's other getters return EAttribute, so
	 * they hold plain values.
	 */
	EReference getConfiguration_Parent();

	EReference getConfiguration_ChangeSet();

	EAttribute getConfiguration_CreationTime();

	EAttribute getConfiguration_Type();

	EAttribute getConfiguration_Archived();

	EReference getConfiguration_Dependents();

	/**
	 * Context is an attribute with its own ID, 26, separate from the shared CONTEXT_ID feature 4,
	 * which has no getter here.
	 */
	EAttribute getConfiguration_Context();

	EReference getConfiguration_Component();

	EReference getConfiguration_Creator();

	EReference getConfiguration_Subconfigurations();

	/**
	 * Handle and facade getters return only the EClass, since none of these classes has features
	 * beyond the shared ones.
	 */
	EClass getConfigurationHandle();

	EClass getConfigurationHandleFacade();

	EClass getConfigurationFacade();

	EClass getVersion();

	/**
	 * Version getters cover IDs 17 to 31 in declaration order, from Configuration (17) to
	 * PreviousMergeVersion (31).
	 */
	EReference getVersion_Configuration();

	EAttribute getVersion_Concept();

	EAttribute getVersion_Version();

	EAttribute getVersion_Storage();

	EAttribute getVersion_Current();

	EAttribute getVersion_CurrentUuid();

	EAttribute getVersion_Deleted();

	EAttribute getVersion_Unreferenced();

	EAttribute getVersion_CreationTime();

	EAttribute getVersion_Internal();

	EReference getVersion_ChangeSet();

	EReference getVersion_Creator();

	EReference getVersion_PreviousVersion();

	EAttribute getVersion_Ignored();

	EReference getVersion_PreviousMergeVersion();

	EClass getVersionHandle();

	/**
	 * Component getters cover only IDs 20 to 26. Its features 16 to 19 would be looked up through
	 * the EClass instead, for example getEStructuralFeature(19) for PREDECESSOR.
	 */
	EClass getComponent();

	EAttribute getComponent_Id();

	EAttribute getComponent_Name();

	EAttribute getComponent_Description();

	EAttribute getComponent_ProjectAreaId();

	EReference getComponent_Parent();

	EAttribute getComponent_Archived();

	EReference getComponent_FirstRootStream();

	EClass getComponentHandle();

	EClass getComponentHandleFacade();

	EClass getComponentFacade();

	/**
	 * Change set getters cover IDs 17 to 27. ParentStream, Configuration, Dependents, MergedFrom
	 * and Creator are references; the rest are attributes.
	 */
	EClass getChangeSet();

	EAttribute getChangeSet_Id();

	EAttribute getChangeSet_State();

	EAttribute getChangeSet_Name();

	EReference getChangeSet_ParentStream();

	EReference getChangeSet_Configuration();

	EReference getChangeSet_Dependents();

	EReference getChangeSet_MergedFrom();

	EAttribute getChangeSet_UserCreated();

	EAttribute getChangeSet_CreationTime();

	EReference getChangeSet_Creator();

	EAttribute getChangeSet_DependenciesComputed();

	EClass getChangeSetHandle();

	EClass getChangeSetHandleFacade();

	EClass getChangeSetFacade();

	/**
	 * Covers DeliveredChange's three own features, 17 to 19. Only CreationTime is an attribute.
	 */
	EClass getDeliveredChange();

	EAttribute getDeliveredChange_CreationTime();

	EReference getDeliveredChange_TargetStream();

	EReference getDeliveredChange_ChangeSet();

	EClass getDeliveredChangeHandle();

	/**
	 * Covers IDs 17 to 24. DeliverSession (17) is a reference and the rest are attributes.
	 */
	EClass getDeliverSessionVersionInfo();

	EReference getDeliverSessionVersionInfo_DeliverSession();

	EAttribute getDeliverSessionVersionInfo_Concept();

	EAttribute getDeliverSessionVersionInfo_Version();

	EAttribute getDeliverSessionVersionInfo_Accepted();

	EAttribute getDeliverSessionVersionInfo_Rejected();

	EAttribute getDeliverSessionVersionInfo_Merged();

	EAttribute getDeliverSessionVersionInfo_Ignored();

	EAttribute getDeliverSessionVersionInfo_Internal();

	EClass getDeliverSessionVersionInfoHandle();

	/**
	 * DeliverSession getters cover IDs 17 to 26. Source, SelectedChangeSets, Target, Creator and
	 * TargetChangeSet are references.
	 */
	EClass getDeliverSession();

	EAttribute getDeliverSession_State();

	EReference getDeliverSession_Source();

	EReference getDeliverSession_SelectedChangeSets();

	EReference getDeliverSession_Target();

	EAttribute getDeliverSession_CreationTime();

	EReference getDeliverSession_Creator();

	EAttribute getDeliverSession_Type();

	EAttribute getDeliverSession_ChangeId();

	EAttribute getDeliverSession_Title();

	EReference getDeliverSession_TargetChangeSet();

	EClass getDeliverSessionHandle();

	/**
	 * Two own features, 17 and 18, both attributes.
	 */
	EClass getPLEEnabledProjectAreaId();

	EAttribute getPLEEnabledProjectAreaId_ProjectAreaId();

	EAttribute getPLEEnabledProjectAreaId_EnablementState();

	EClass getPLEEnabledProjectAreaIdHandle();

	/**
	 * Two own features, 17 and 18, both references.
	 */
	EClass getImplicitArchive();

	EReference getImplicitArchive_ArchivedItem();

	EReference getImplicitArchive_ImplicitlyArchivedItems();

	EClass getImplicitArchiveHandle();

	/**
	 * Enumeration getters return EEnum for classifier IDs 24 to 27.
	 */
	EEnum getConfigurationType();

	EEnum getChangeSetState();

	EEnum getDeliverOperationType();

	EEnum getDeliverSessionState();

	/**
	 * Returns this package's factory typed as VvcmodelFactory.
	 */
	VvcmodelFactory getVvcmodelFactory();

	/**
	 * Holds each meta-object as a constant, so callers can write Literals.X instead of calling the
	 * getter. These fields are filled when Literals is first used. Reading eINSTANCE first
	 * initializes the outer interface, so the package instance already exists by then.
	 */
	public interface Literals
	{
		/**
		 * Same object that getConfiguration() returns. Outside this nested interface,
		 * VvcmodelPackage.CONFIGURATION is the int ID and VvcmodelPackage.Literals.CONFIGURATION
		 * is the EClass, so qualification decides which one is meant.
		 */
		EClass CONFIGURATION = eINSTANCE.getConfiguration();

		/**
		 * Literals entries exist only for features that have getters, so shared IDs such as
		 * CONFIGURATION__STATE_ID have no Literals constant.
		 */
		EAttribute CONFIGURATION__ID = eINSTANCE.getConfiguration_Id();

		EAttribute CONFIGURATION__NAME = eINSTANCE.getConfiguration_Name();

		EAttribute CONFIGURATION__DESCRIPTION = eINSTANCE.getConfiguration_Description();

		EReference CONFIGURATION__PARENT = eINSTANCE.getConfiguration_Parent();

		EReference CONFIGURATION__CHANGE_SET = eINSTANCE.getConfiguration_ChangeSet();

		EAttribute CONFIGURATION__CREATION_TIME = eINSTANCE.getConfiguration_CreationTime();

		EAttribute CONFIGURATION__TYPE = eINSTANCE.getConfiguration_Type();

		EAttribute CONFIGURATION__ARCHIVED = eINSTANCE.getConfiguration_Archived();

		EReference CONFIGURATION__DEPENDENTS = eINSTANCE.getConfiguration_Dependents();

		EAttribute CONFIGURATION__CONTEXT = eINSTANCE.getConfiguration_Context();

		EReference CONFIGURATION__COMPONENT = eINSTANCE.getConfiguration_Component();

		EReference CONFIGURATION__CREATOR = eINSTANCE.getConfiguration_Creator();

		EReference CONFIGURATION__SUBCONFIGURATIONS = eINSTANCE.getConfiguration_Subconfigurations();

		/**
		 * Handle and facade entries are plain EClass constants, one for each class getter above.
		 */
		EClass CONFIGURATION_HANDLE = eINSTANCE.getConfigurationHandle();

		EClass CONFIGURATION_HANDLE_FACADE = eINSTANCE.getConfigurationHandleFacade();

		EClass CONFIGURATION_FACADE = eINSTANCE.getConfigurationFacade();

		/**
		 * Version entries mirror its getters one for one, covering feature IDs 17 to 31.
		 */
		EClass VERSION = eINSTANCE.getVersion();

		EReference VERSION__CONFIGURATION = eINSTANCE.getVersion_Configuration();

		EAttribute VERSION__CONCEPT = eINSTANCE.getVersion_Concept();

		EAttribute VERSION__VERSION = eINSTANCE.getVersion_Version();

		EAttribute VERSION__STORAGE = eINSTANCE.getVersion_Storage();

		EAttribute VERSION__CURRENT = eINSTANCE.getVersion_Current();

		EAttribute VERSION__CURRENT_UUID = eINSTANCE.getVersion_CurrentUuid();

		EAttribute VERSION__DELETED = eINSTANCE.getVersion_Deleted();

		EAttribute VERSION__UNREFERENCED = eINSTANCE.getVersion_Unreferenced();

		EAttribute VERSION__CREATION_TIME = eINSTANCE.getVersion_CreationTime();

		EAttribute VERSION__INTERNAL = eINSTANCE.getVersion_Internal();

		EReference VERSION__CHANGE_SET = eINSTANCE.getVersion_ChangeSet();

		EReference VERSION__CREATOR = eINSTANCE.getVersion_Creator();

		EReference VERSION__PREVIOUS_VERSION = eINSTANCE.getVersion_PreviousVersion();

		EAttribute VERSION__IGNORED = eINSTANCE.getVersion_Ignored();

		EReference VERSION__PREVIOUS_MERGE_VERSION = eINSTANCE.getVersion_PreviousMergeVersion();

		EClass VERSION_HANDLE = eINSTANCE.getVersionHandle();

		/**
		 * As with the getters, Component's entries start at the feature with ID 20; its
		 * predecessor features have no constants.
		 */
		EClass COMPONENT = eINSTANCE.getComponent();

		EAttribute COMPONENT__ID = eINSTANCE.getComponent_Id();

		EAttribute COMPONENT__NAME = eINSTANCE.getComponent_Name();

		EAttribute COMPONENT__DESCRIPTION = eINSTANCE.getComponent_Description();

		EAttribute COMPONENT__PROJECT_AREA_ID = eINSTANCE.getComponent_ProjectAreaId();

		EReference COMPONENT__PARENT = eINSTANCE.getComponent_Parent();

		EAttribute COMPONENT__ARCHIVED = eINSTANCE.getComponent_Archived();

		EReference COMPONENT__FIRST_ROOT_STREAM = eINSTANCE.getComponent_FirstRootStream();

		EClass COMPONENT_HANDLE = eINSTANCE.getComponentHandle();

		EClass COMPONENT_HANDLE_FACADE = eINSTANCE.getComponentHandleFacade();

		EClass COMPONENT_FACADE = eINSTANCE.getComponentFacade();

		/**
		 * Change set entries mirror the eleven getters for IDs 17 to 27.
		 */
		EClass CHANGE_SET = eINSTANCE.getChangeSet();

		EAttribute CHANGE_SET__ID = eINSTANCE.getChangeSet_Id();

		EAttribute CHANGE_SET__STATE = eINSTANCE.getChangeSet_State();

		EAttribute CHANGE_SET__NAME = eINSTANCE.getChangeSet_Name();

		EReference CHANGE_SET__PARENT_STREAM = eINSTANCE.getChangeSet_ParentStream();

		EReference CHANGE_SET__CONFIGURATION = eINSTANCE.getChangeSet_Configuration();

		EReference CHANGE_SET__DEPENDENTS = eINSTANCE.getChangeSet_Dependents();

		EReference CHANGE_SET__MERGED_FROM = eINSTANCE.getChangeSet_MergedFrom();

		EAttribute CHANGE_SET__USER_CREATED = eINSTANCE.getChangeSet_UserCreated();

		EAttribute CHANGE_SET__CREATION_TIME = eINSTANCE.getChangeSet_CreationTime();

		EReference CHANGE_SET__CREATOR = eINSTANCE.getChangeSet_Creator();

		EAttribute CHANGE_SET__DEPENDENCIES_COMPUTED = eINSTANCE.getChangeSet_DependenciesComputed();

		EClass CHANGE_SET_HANDLE = eINSTANCE.getChangeSetHandle();

		EClass CHANGE_SET_HANDLE_FACADE = eINSTANCE.getChangeSetHandleFacade();

		EClass CHANGE_SET_FACADE = eINSTANCE.getChangeSetFacade();

		/**
		 * DeliveredChange and its handle contribute four constants: the class, three features and
		 * the handle class.
		 */
		EClass DELIVERED_CHANGE = eINSTANCE.getDeliveredChange();

		EAttribute DELIVERED_CHANGE__CREATION_TIME = eINSTANCE.getDeliveredChange_CreationTime();

		EReference DELIVERED_CHANGE__TARGET_STREAM = eINSTANCE.getDeliveredChange_TargetStream();

		EReference DELIVERED_CHANGE__CHANGE_SET = eINSTANCE.getDeliveredChange_ChangeSet();

		EClass DELIVERED_CHANGE_HANDLE = eINSTANCE.getDeliveredChangeHandle();

		/**
		 * Entries cover feature IDs 17 to 24, in the same order as the int constants in the outer
		 * interface.
		 */
		EClass DELIVER_SESSION_VERSION_INFO = eINSTANCE.getDeliverSessionVersionInfo();

		EReference DELIVER_SESSION_VERSION_INFO__DELIVER_SESSION = eINSTANCE.getDeliverSessionVersionInfo_DeliverSession();

		EAttribute DELIVER_SESSION_VERSION_INFO__CONCEPT = eINSTANCE.getDeliverSessionVersionInfo_Concept();

		EAttribute DELIVER_SESSION_VERSION_INFO__VERSION = eINSTANCE.getDeliverSessionVersionInfo_Version();

		EAttribute DELIVER_SESSION_VERSION_INFO__ACCEPTED = eINSTANCE.getDeliverSessionVersionInfo_Accepted();

		EAttribute DELIVER_SESSION_VERSION_INFO__REJECTED = eINSTANCE.getDeliverSessionVersionInfo_Rejected();

		EAttribute DELIVER_SESSION_VERSION_INFO__MERGED = eINSTANCE.getDeliverSessionVersionInfo_Merged();

		EAttribute DELIVER_SESSION_VERSION_INFO__IGNORED = eINSTANCE.getDeliverSessionVersionInfo_Ignored();

		EAttribute DELIVER_SESSION_VERSION_INFO__INTERNAL = eINSTANCE.getDeliverSessionVersionInfo_Internal();

		EClass DELIVER_SESSION_VERSION_INFO_HANDLE = eINSTANCE.getDeliverSessionVersionInfoHandle();

		/**
		 * DeliverSession entries cover feature IDs 17 to 26.
		 */
		EClass DELIVER_SESSION = eINSTANCE.getDeliverSession();

		EAttribute DELIVER_SESSION__STATE = eINSTANCE.getDeliverSession_State();

		EReference DELIVER_SESSION__SOURCE = eINSTANCE.getDeliverSession_Source();

		EReference DELIVER_SESSION__SELECTED_CHANGE_SETS = eINSTANCE.getDeliverSession_SelectedChangeSets();

		EReference DELIVER_SESSION__TARGET = eINSTANCE.getDeliverSession_Target();

		EAttribute DELIVER_SESSION__CREATION_TIME = eINSTANCE.getDeliverSession_CreationTime();

		EReference DELIVER_SESSION__CREATOR = eINSTANCE.getDeliverSession_Creator();

		EAttribute DELIVER_SESSION__TYPE = eINSTANCE.getDeliverSession_Type();

		EAttribute DELIVER_SESSION__CHANGE_ID = eINSTANCE.getDeliverSession_ChangeId();

		EAttribute DELIVER_SESSION__TITLE = eINSTANCE.getDeliverSession_Title();

		EReference DELIVER_SESSION__TARGET_CHANGE_SET = eINSTANCE.getDeliverSession_TargetChangeSet();

		EClass DELIVER_SESSION_HANDLE = eINSTANCE.getDeliverSessionHandle();

		/**
		 * Class, two attribute entries and the handle class, mirroring classifier IDs 20 and 21.
		 */
		EClass PLE_ENABLED_PROJECT_AREA_ID = eINSTANCE.getPLEEnabledProjectAreaId();

		EAttribute PLE_ENABLED_PROJECT_AREA_ID__PROJECT_AREA_ID = eINSTANCE.getPLEEnabledProjectAreaId_ProjectAreaId();

		EAttribute PLE_ENABLED_PROJECT_AREA_ID__ENABLEMENT_STATE = eINSTANCE.getPLEEnabledProjectAreaId_EnablementState();

		EClass PLE_ENABLED_PROJECT_AREA_ID_HANDLE = eINSTANCE.getPLEEnabledProjectAreaIdHandle();

		/**
		 * Class, two reference entries and the handle class, mirroring classifier IDs 22 and 23.
		 */
		EClass IMPLICIT_ARCHIVE = eINSTANCE.getImplicitArchive();

		EReference IMPLICIT_ARCHIVE__ARCHIVED_ITEM = eINSTANCE.getImplicitArchive_ArchivedItem();

		EReference IMPLICIT_ARCHIVE__IMPLICITLY_ARCHIVED_ITEMS = eINSTANCE.getImplicitArchive_ImplicitlyArchivedItems();

		EClass IMPLICIT_ARCHIVE_HANDLE = eINSTANCE.getImplicitArchiveHandle();

		/**
		 * The enumeration entries close the list and mirror classifier IDs 24 to 27.
		 */
		EEnum CONFIGURATION_TYPE = eINSTANCE.getConfigurationType();

		EEnum CHANGE_SET_STATE = eINSTANCE.getChangeSetState();

		EEnum DELIVER_OPERATION_TYPE = eINSTANCE.getDeliverOperationType();

		/**
		 * Last constant. A new classifier needs its int ID, its getter and its Literals entry
		 * added together, so that the three lists stay in step.
		 */
		EEnum DELIVER_SESSION_STATE = eINSTANCE.getDeliverSessionState();

	}

}
