/*
 * Declares the serversplit model's metadata as an EMF package. It fixes the name, namespace URI
 * and prefix that identify the package. It gives one integer ID for each classifier and for each
 * structural feature, and accessors that return the matching EClass, EAttribute, EReference and
 * EEnum objects. The singleton eINSTANCE comes from ServersplitPackageImpl.init(), and every
 * Literals constant is read through it. The integer IDs and the Literals objects describe the same
 * metadata, one as numbers and one as objects, and getServersplitFactory returns the factory
 * paired with this package.
 */
package com.ibm.team.serversplit.common.model;

import com.ibm.team.serversplit.common.model.impl.ServersplitPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ServersplitPackage extends EPackage {
	String eNAME = "serversplit";

	/**
	 * EMF package registries and serialized model documents use this namespace URI to find the
	 * package, so changing it separates the package from data written under the old value.
	 */
	String eNS_URI = "com.ibm.team.serversplit";

	String eNS_PREFIX = "serversplit";

	/**
	 * Reading eINSTANCE or any Literals field first runs ServersplitPackageImpl.init() during
	 * interface initialization. The int constants below are compile-time constants and are
	 * inlined, so using only them triggers no initialization.
	 */
	ServersplitPackage eINSTANCE = ServersplitPackageImpl.init();

	/**
	 * Each modelled type takes four consecutive classifier IDs: the type, its Handle, its
	 * HandleFacade, then its Facade. The task uses 0 to 3, the activity 4 to 7, the routed item 8
	 * to 11 and the routed project area 12 to 15, and the three enums follow at 16 to 18.
	 */
	int SERVER_SPLIT_TASK = 0;
	/**
	 * Feature IDs are counted within a class, not across the package. IDs 0 to 15 name the same
	 * sixteen features on all four item classes, 16 is the predecessor, and each class's own
	 * features start at 17.
	 */
	int SERVER_SPLIT_TASK__STATE_ID = 0;
	int SERVER_SPLIT_TASK__ITEM_ID = 1;
	int SERVER_SPLIT_TASK__ORIGIN = 2;
	int SERVER_SPLIT_TASK__IMMUTABLE = 3;
	int SERVER_SPLIT_TASK__CONTEXT_ID = 4;
	int SERVER_SPLIT_TASK__MODIFIED = 5;
	int SERVER_SPLIT_TASK__MODIFIED_BY = 6;
	int SERVER_SPLIT_TASK__WORKING_COPY = 7;
	int SERVER_SPLIT_TASK__STRING_EXTENSIONS = 8;
	int SERVER_SPLIT_TASK__INT_EXTENSIONS = 9;
	int SERVER_SPLIT_TASK__BOOLEAN_EXTENSIONS = 10;
	int SERVER_SPLIT_TASK__TIMESTAMP_EXTENSIONS = 11;
	int SERVER_SPLIT_TASK__LONG_EXTENSIONS = 12;
	int SERVER_SPLIT_TASK__LARGE_STRING_EXTENSIONS = 13;
	int SERVER_SPLIT_TASK__MEDIUM_STRING_EXTENSIONS = 14;
	int SERVER_SPLIT_TASK__BIG_DECIMAL_EXTENSIONS = 15;
	int SERVER_SPLIT_TASK__PREDECESSOR = 16;
	/**
	 * The task's own features run from 17 to 25. Adding one would give it ID 26 and require
	 * raising the feature count to 27, since the count always equals the last ID plus one.
	 */
	int SERVER_SPLIT_TASK__OPERATION = 17;
	int SERVER_SPLIT_TASK__PHASE = 18;
	int SERVER_SPLIT_TASK__STATE = 19;
	int SERVER_SPLIT_TASK__SOURCE_SERVER_URL = 20;
	int SERVER_SPLIT_TASK__TARGET_SERVER_URL = 21;
	int SERVER_SPLIT_TASK__PROJECT_AREA = 22;
	int SERVER_SPLIT_TASK__ACTIVITIES = 23;
	int SERVER_SPLIT_TASK__CREATION_TIME = 24;
	int SERVER_SPLIT_TASK__COMPLETION_TIME = 25;
	/**
	 * Highest task feature ID plus one: 25 + 1 = 26.
	 */
	int SERVER_SPLIT_TASK_FEATURE_COUNT = 26;
	/**
	 * A handle carries only the first four features, with the same IDs 0 to 3 as on the full task,
	 * so those four IDs mean the same feature on both.
	 */
	int SERVER_SPLIT_TASK_HANDLE = 1;
	int SERVER_SPLIT_TASK_HANDLE__STATE_ID = 0;
	int SERVER_SPLIT_TASK_HANDLE__ITEM_ID = 1;
	int SERVER_SPLIT_TASK_HANDLE__ORIGIN = 2;
	int SERVER_SPLIT_TASK_HANDLE__IMMUTABLE = 3;
	int SERVER_SPLIT_TASK_HANDLE_FEATURE_COUNT = 4;
	/**
	 * Facade classifiers declare no structural features, so their feature count is zero and they
	 * have no feature IDs.
	 */
	int SERVER_SPLIT_TASK_HANDLE_FACADE = 2;
	int SERVER_SPLIT_TASK_HANDLE_FACADE_FEATURE_COUNT = 0;
	int SERVER_SPLIT_TASK_FACADE = 3;
	int SERVER_SPLIT_TASK_FACADE_FEATURE_COUNT = 0;
	int SERVER_SPLIT_ACTIVITY = 4;
	int SERVER_SPLIT_ACTIVITY__STATE_ID = 0;
	int SERVER_SPLIT_ACTIVITY__ITEM_ID = 1;
	int SERVER_SPLIT_ACTIVITY__ORIGIN = 2;
	int SERVER_SPLIT_ACTIVITY__IMMUTABLE = 3;
	int SERVER_SPLIT_ACTIVITY__CONTEXT_ID = 4;
	int SERVER_SPLIT_ACTIVITY__MODIFIED = 5;
	int SERVER_SPLIT_ACTIVITY__MODIFIED_BY = 6;
	int SERVER_SPLIT_ACTIVITY__WORKING_COPY = 7;
	int SERVER_SPLIT_ACTIVITY__STRING_EXTENSIONS = 8;
	int SERVER_SPLIT_ACTIVITY__INT_EXTENSIONS = 9;
	int SERVER_SPLIT_ACTIVITY__BOOLEAN_EXTENSIONS = 10;
	int SERVER_SPLIT_ACTIVITY__TIMESTAMP_EXTENSIONS = 11;
	int SERVER_SPLIT_ACTIVITY__LONG_EXTENSIONS = 12;
	int SERVER_SPLIT_ACTIVITY__LARGE_STRING_EXTENSIONS = 13;
	int SERVER_SPLIT_ACTIVITY__MEDIUM_STRING_EXTENSIONS = 14;
	int SERVER_SPLIT_ACTIVITY__BIG_DECIMAL_EXTENSIONS = 15;
	int SERVER_SPLIT_ACTIVITY__PREDECESSOR = 16;
	/**
	 * Activity features also start at 17, but ID 17 is state here while it is operation on a task.
	 * A feature ID therefore only has meaning together with its class.
	 */
	int SERVER_SPLIT_ACTIVITY__STATE = 17;
	int SERVER_SPLIT_ACTIVITY__ERROR = 18;
	int SERVER_SPLIT_ACTIVITY__ITEM_TYPE_URI = 19;
	int SERVER_SPLIT_ACTIVITY__ITEMS = 20;
	int SERVER_SPLIT_ACTIVITY__DATA_SIZE = 21;
	/**
	 * Highest activity feature ID plus one: 21 + 1 = 22.
	 */
	int SERVER_SPLIT_ACTIVITY_FEATURE_COUNT = 22;
	int SERVER_SPLIT_ACTIVITY_HANDLE = 5;
	int SERVER_SPLIT_ACTIVITY_HANDLE__STATE_ID = 0;
	int SERVER_SPLIT_ACTIVITY_HANDLE__ITEM_ID = 1;
	int SERVER_SPLIT_ACTIVITY_HANDLE__ORIGIN = 2;
	int SERVER_SPLIT_ACTIVITY_HANDLE__IMMUTABLE = 3;
	int SERVER_SPLIT_ACTIVITY_HANDLE_FEATURE_COUNT = 4;
	int SERVER_SPLIT_ACTIVITY_HANDLE_FACADE = 6;
	int SERVER_SPLIT_ACTIVITY_HANDLE_FACADE_FEATURE_COUNT = 0;
	int SERVER_SPLIT_ACTIVITY_FACADE = 7;
	int SERVER_SPLIT_ACTIVITY_FACADE_FEATURE_COUNT = 0;
	int ROUTED_ITEM = 8;
	int ROUTED_ITEM__STATE_ID = 0;
	int ROUTED_ITEM__ITEM_ID = 1;
	int ROUTED_ITEM__ORIGIN = 2;
	int ROUTED_ITEM__IMMUTABLE = 3;
	int ROUTED_ITEM__CONTEXT_ID = 4;
	int ROUTED_ITEM__MODIFIED = 5;
	int ROUTED_ITEM__MODIFIED_BY = 6;
	int ROUTED_ITEM__WORKING_COPY = 7;
	int ROUTED_ITEM__STRING_EXTENSIONS = 8;
	int ROUTED_ITEM__INT_EXTENSIONS = 9;
	int ROUTED_ITEM__BOOLEAN_EXTENSIONS = 10;
	int ROUTED_ITEM__TIMESTAMP_EXTENSIONS = 11;
	int ROUTED_ITEM__LONG_EXTENSIONS = 12;
	int ROUTED_ITEM__LARGE_STRING_EXTENSIONS = 13;
	int ROUTED_ITEM__MEDIUM_STRING_EXTENSIONS = 14;
	int ROUTED_ITEM__BIG_DECIMAL_EXTENSIONS = 15;
	int ROUTED_ITEM__PREDECESSOR = 16;
	/**
	 * The routed item adds two features, the identifier at 17 and the project area at 18, giving a
	 * count of 18 + 1 = 19.
	 */
	int ROUTED_ITEM__ITEM_IDENTIFIER = 17;
	int ROUTED_ITEM__PROJECT_AREA = 18;
	int ROUTED_ITEM_FEATURE_COUNT = 19;
	int ROUTED_ITEM_HANDLE = 9;
	int ROUTED_ITEM_HANDLE__STATE_ID = 0;
	int ROUTED_ITEM_HANDLE__ITEM_ID = 1;
	int ROUTED_ITEM_HANDLE__ORIGIN = 2;
	int ROUTED_ITEM_HANDLE__IMMUTABLE = 3;
	int ROUTED_ITEM_HANDLE_FEATURE_COUNT = 4;
	int ROUTED_ITEM_HANDLE_FACADE = 10;
	int ROUTED_ITEM_HANDLE_FACADE_FEATURE_COUNT = 0;
	int ROUTED_ITEM_FACADE = 11;
	int ROUTED_ITEM_FACADE_FEATURE_COUNT = 0;
	int ROUTED_PROJECT_AREA = 12;
	int ROUTED_PROJECT_AREA__STATE_ID = 0;
	int ROUTED_PROJECT_AREA__ITEM_ID = 1;
	int ROUTED_PROJECT_AREA__ORIGIN = 2;
	int ROUTED_PROJECT_AREA__IMMUTABLE = 3;
	int ROUTED_PROJECT_AREA__CONTEXT_ID = 4;
	int ROUTED_PROJECT_AREA__MODIFIED = 5;
	int ROUTED_PROJECT_AREA__MODIFIED_BY = 6;
	int ROUTED_PROJECT_AREA__WORKING_COPY = 7;
	int ROUTED_PROJECT_AREA__STRING_EXTENSIONS = 8;
	int ROUTED_PROJECT_AREA__INT_EXTENSIONS = 9;
	int ROUTED_PROJECT_AREA__BOOLEAN_EXTENSIONS = 10;
	int ROUTED_PROJECT_AREA__TIMESTAMP_EXTENSIONS = 11;
	int ROUTED_PROJECT_AREA__LONG_EXTENSIONS = 12;
	int ROUTED_PROJECT_AREA__LARGE_STRING_EXTENSIONS = 13;
	int ROUTED_PROJECT_AREA__MEDIUM_STRING_EXTENSIONS = 14;
	int ROUTED_PROJECT_AREA__BIG_DECIMAL_EXTENSIONS = 15;
	int ROUTED_PROJECT_AREA__PREDECESSOR = 16;
	/**
	 * The routed project area adds three features at 17 to 19, so its count is 20.
	 */
	int ROUTED_PROJECT_AREA__PROJECT_AREA_ID = 17;
	int ROUTED_PROJECT_AREA__PROJECT_AREA_NAME = 18;
	int ROUTED_PROJECT_AREA__TARGET_SERVER_URL = 19;
	int ROUTED_PROJECT_AREA_FEATURE_COUNT = 20;
	int ROUTED_PROJECT_AREA_HANDLE = 13;
	int ROUTED_PROJECT_AREA_HANDLE__STATE_ID = 0;
	int ROUTED_PROJECT_AREA_HANDLE__ITEM_ID = 1;
	int ROUTED_PROJECT_AREA_HANDLE__ORIGIN = 2;
	int ROUTED_PROJECT_AREA_HANDLE__IMMUTABLE = 3;
	int ROUTED_PROJECT_AREA_HANDLE_FEATURE_COUNT = 4;
	int ROUTED_PROJECT_AREA_HANDLE_FACADE = 14;
	int ROUTED_PROJECT_AREA_HANDLE_FACADE_FEATURE_COUNT = 0;
	int ROUTED_PROJECT_AREA_FACADE = 15;
	int ROUTED_PROJECT_AREA_FACADE_FEATURE_COUNT = 0;
	/**
	 * The enum IDs continue after the sixteen class IDs. Enums have no structural features, so no
	 * feature constants or counts follow them.
	 */
	int SERVER_SPLIT_OPERATION = 16;
	int SERVER_SPLIT_PHASE = 17;
	int SERVER_SPLIT_STATE = 18;

	/**
	 * Each getter returns the metadata object for one class, attribute, reference or enum. An
	 * EAttribute return type means the feature holds a plain value, and an EReference means it
	 * points to another model object.
	 */
	EClass getServerSplitTask();

	EAttribute getServerSplitTask_Operation();

	EAttribute getServerSplitTask_Phase();

	EAttribute getServerSplitTask_State();

	EAttribute getServerSplitTask_SourceServerURL();

	EAttribute getServerSplitTask_TargetServerURL();

	/**
	 * The task's two references are this single project area link and the activities list below.
	 * Every other task feature declared here is an attribute.
	 */
	EReference getServerSplitTask_ProjectArea();

	EReference getServerSplitTask_Activities();

	EAttribute getServerSplitTask_CreationTime();

	EAttribute getServerSplitTask_CompletionTime();

	EClass getServerSplitTaskHandle();

	EClass getServerSplitTaskHandleFacade();

	EClass getServerSplitTaskFacade();

	EClass getServerSplitActivity();

	EAttribute getServerSplitActivity_State();

	EAttribute getServerSplitActivity_Error();

	EAttribute getServerSplitActivity_ItemTypeURI();

	/**
	 * Items is the only reference the activity declares. Its other four features are attributes.
	 */
	EReference getServerSplitActivity_Items();

	EAttribute getServerSplitActivity_DataSize();

	EClass getServerSplitActivityHandle();

	EClass getServerSplitActivityHandleFacade();

	EClass getServerSplitActivityFacade();

	EClass getRoutedItem();

	EAttribute getRoutedItem_ItemIdentifier();

	/**
	 * The routed item's project area is a reference, while the routed project area itself holds
	 * its id, name and target URL as attributes.
	 */
	EReference getRoutedItem_ProjectArea();

	EClass getRoutedItemHandle();

	EClass getRoutedItemHandleFacade();

	EClass getRoutedItemFacade();

	EClass getRoutedProjectArea();

	EAttribute getRoutedProjectArea_ProjectAreaId();

	EAttribute getRoutedProjectArea_ProjectAreaName();

	EAttribute getRoutedProjectArea_TargetServerURL();

	EClass getRoutedProjectAreaHandle();

	EClass getRoutedProjectAreaHandleFacade();

	EClass getRoutedProjectAreaFacade();

	/**
	 * The three enum accessors return the types used by attributes such as the task's operation,
	 * phase and state.
	 */
	EEnum getServerSplitOperation();

	EEnum getServerSplitPhase();

	EEnum getServerSplitState();

	/**
	 * Returns the factory typed for this package's classes.
	 */
	ServersplitFactory getServersplitFactory();

	/**
	 * Each metadata object is held here as a constant, evaluated once by calling the matching
	 * getter on eINSTANCE when Literals is initialized. Only the classifiers and features that
	 * have getters in this interface get entries, so the shared features 0 to 16 have no constant
	 * here.
	 */
	public interface Literals
	{
		EClass SERVER_SPLIT_TASK = eINSTANCE.getServerSplitTask();
		EAttribute SERVER_SPLIT_TASK__OPERATION = eINSTANCE.getServerSplitTask_Operation();
		EAttribute SERVER_SPLIT_TASK__PHASE = eINSTANCE.getServerSplitTask_Phase();
		EAttribute SERVER_SPLIT_TASK__STATE = eINSTANCE.getServerSplitTask_State();
		EAttribute SERVER_SPLIT_TASK__SOURCE_SERVER_URL = eINSTANCE.getServerSplitTask_SourceServerURL();
		EAttribute SERVER_SPLIT_TASK__TARGET_SERVER_URL = eINSTANCE.getServerSplitTask_TargetServerURL();
		EReference SERVER_SPLIT_TASK__PROJECT_AREA = eINSTANCE.getServerSplitTask_ProjectArea();
		EReference SERVER_SPLIT_TASK__ACTIVITIES = eINSTANCE.getServerSplitTask_Activities();
		EAttribute SERVER_SPLIT_TASK__CREATION_TIME = eINSTANCE.getServerSplitTask_CreationTime();
		EAttribute SERVER_SPLIT_TASK__COMPLETION_TIME = eINSTANCE.getServerSplitTask_CompletionTime();
		EClass SERVER_SPLIT_TASK_HANDLE = eINSTANCE.getServerSplitTaskHandle();
		EClass SERVER_SPLIT_TASK_HANDLE_FACADE = eINSTANCE.getServerSplitTaskHandleFacade();
		EClass SERVER_SPLIT_TASK_FACADE = eINSTANCE.getServerSplitTaskFacade();
		EClass SERVER_SPLIT_ACTIVITY = eINSTANCE.getServerSplitActivity();
		EAttribute SERVER_SPLIT_ACTIVITY__STATE = eINSTANCE.getServerSplitActivity_State();
		EAttribute SERVER_SPLIT_ACTIVITY__ERROR = eINSTANCE.getServerSplitActivity_Error();
		EAttribute SERVER_SPLIT_ACTIVITY__ITEM_TYPE_URI = eINSTANCE.getServerSplitActivity_ItemTypeURI();
		EReference SERVER_SPLIT_ACTIVITY__ITEMS = eINSTANCE.getServerSplitActivity_Items();
		EAttribute SERVER_SPLIT_ACTIVITY__DATA_SIZE = eINSTANCE.getServerSplitActivity_DataSize();
		EClass SERVER_SPLIT_ACTIVITY_HANDLE = eINSTANCE.getServerSplitActivityHandle();
		EClass SERVER_SPLIT_ACTIVITY_HANDLE_FACADE = eINSTANCE.getServerSplitActivityHandleFacade();
		EClass SERVER_SPLIT_ACTIVITY_FACADE = eINSTANCE.getServerSplitActivityFacade();
		EClass ROUTED_ITEM = eINSTANCE.getRoutedItem();
		EAttribute ROUTED_ITEM__ITEM_IDENTIFIER = eINSTANCE.getRoutedItem_ItemIdentifier();
		EReference ROUTED_ITEM__PROJECT_AREA = eINSTANCE.getRoutedItem_ProjectArea();
		EClass ROUTED_ITEM_HANDLE = eINSTANCE.getRoutedItemHandle();
		EClass ROUTED_ITEM_HANDLE_FACADE = eINSTANCE.getRoutedItemHandleFacade();
		EClass ROUTED_ITEM_FACADE = eINSTANCE.getRoutedItemFacade();
		EClass ROUTED_PROJECT_AREA = eINSTANCE.getRoutedProjectArea();
		EAttribute ROUTED_PROJECT_AREA__PROJECT_AREA_ID = eINSTANCE.getRoutedProjectArea_ProjectAreaId();
		EAttribute ROUTED_PROJECT_AREA__PROJECT_AREA_NAME = eINSTANCE.getRoutedProjectArea_ProjectAreaName();
		EAttribute ROUTED_PROJECT_AREA__TARGET_SERVER_URL = eINSTANCE.getRoutedProjectArea_TargetServerURL();
		EClass ROUTED_PROJECT_AREA_HANDLE = eINSTANCE.getRoutedProjectAreaHandle();
		EClass ROUTED_PROJECT_AREA_HANDLE_FACADE = eINSTANCE.getRoutedProjectAreaHandleFacade();
		EClass ROUTED_PROJECT_AREA_FACADE = eINSTANCE.getRoutedProjectAreaFacade();
		/**
		 * These enum constants come last, matching the order of the classifier IDs 16 to 18.
		 */
		EEnum SERVER_SPLIT_OPERATION = eINSTANCE.getServerSplitOperation();
		EEnum SERVER_SPLIT_PHASE = eINSTANCE.getServerSplitPhase();
		EEnum SERVER_SPLIT_STATE = eINSTANCE.getServerSplitState();
	}

}
