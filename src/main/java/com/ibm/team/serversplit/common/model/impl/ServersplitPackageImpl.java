/*
 * Builds the Ecore metadata for the serversplit model and publishes it in the global EMF package
 * registry under the URI com.ibm.team.serversplit. The model has sixteen classes and three enums.
 * The classes come in four groups: an item class, its handle class, and two interface-backed
 * facade classes. The static init() gets one package instance, runs createPackageContents to
 * allocate classes, features and enums in a fixed order, then runs initializePackageContents to
 * name, type and link them, add enum literals and attach annotations. The typed getters read
 * features back by position, so they depend on that creation order and only give results once
 * contents exist.
 */
package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.IServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.RoutedItem;
import com.ibm.team.serversplit.common.model.RoutedItemHandle;
import com.ibm.team.serversplit.common.model.RoutedProjectArea;
import com.ibm.team.serversplit.common.model.RoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.model.ServerSplitActivity;
import com.ibm.team.serversplit.common.model.ServerSplitActivityHandle;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitPhase;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.model.ServerSplitTask;
import com.ibm.team.serversplit.common.model.ServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServersplitFactory;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ServersplitPackageImpl extends EPackageImpl implements ServersplitPackage {
    /**
     * Metadata for the task item class. Every EClass and EEnum field below stays null until
     * createPackageContents assigns it. Before that, the class getters return null and the feature
     * getters throw a NullPointerException when they call getEStructuralFeatures on the null
     * field.
     */
    private EClass serverSplitTaskEClass = null;

    /**
     * Handle class for tasks. In initializePackageContents it becomes a supertype of the task item
     * class, and it gains the repository's SimpleItemHandle and the task handle facade as its own
     * supertypes.
     */
    private EClass serverSplitTaskHandleEClass = null;

    /**
     * Facade classes such as this one are set up as abstract interfaces whose instance class is an
     * I-prefixed interface, and they appear only as supertypes of the matching item or handle
     * class.
     */
    private EClass serverSplitTaskHandleFacadeEClass = null;

    private EClass serverSplitTaskFacadeEClass = null;

    private EClass serverSplitActivityEClass = null;

    private EClass serverSplitActivityHandleEClass = null;

    private EClass serverSplitActivityHandleFacadeEClass = null;

    private EClass serverSplitActivityFacadeEClass = null;

    /**
     * The routed item and routed project area groups follow the same four-class pattern of item,
     * handle, handle facade and facade as the task and activity groups above.
     */
    private EClass routedItemEClass = null;

    private EClass routedItemHandleEClass = null;

    private EClass routedItemHandleFacadeEClass = null;

    private EClass routedItemFacadeEClass = null;

    private EClass routedProjectAreaEClass = null;

    private EClass routedProjectAreaHandleEClass = null;

    private EClass routedProjectAreaHandleFacadeEClass = null;

    private EClass routedProjectAreaFacadeEClass = null;

    /**
     * The three enums get classifier IDs 16 to 18 in createPackageContents, right after the
     * sixteen classes that use IDs 0 to 15.
     */
    private EEnum serverSplitOperationEEnum = null;

    private EEnum serverSplitPhaseEEnum = null;

    private EEnum serverSplitStateEEnum = null;

    /**
     * Creates an instance of the model <b>Package</b>.
     * <p>Note: the correct way to create the package is via the static
     * factory method {@link #init init()}, which also performs
     * initialization of the package, or returns the registered package,
     * if one already exists.
     * @see #init()
     */
    private ServersplitPackageImpl() {
        // Hands the namespace URI and ServersplitFactory.eINSTANCE to EPackageImpl. The
        // constructor is private, so instances come only from init(), which first reuses any
        // ServersplitPackageImpl already in the registry under this URI.
        super("com.ibm.team.serversplit", ServersplitFactory.eINSTANCE);
    }

    /**
     * Flag indicating whether or not the package contents have been created.
     * @see #createPackageContents()
     */
    private boolean isCreated = false;

    /**
     * Flag indicating whether or not the package contents have been initialized.
     * @see #initializePackageContents()
     */
    private boolean isInitialized = false;

    /**
     * Flag indicating whether or not {@link #init()} has already run.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
     *
     * @see #createPackageContents()
     * @see #initializePackageContents()
     * @see org.eclipse.emf.ecore.EPackage.Registry
     */
    public static ServersplitPackage init() {
        // Once init() has run, later calls return whatever the global registry holds for this URI
        // instead of building a second package. The flag is static, so it is shared by every
        // caller of this class.
        if (isInited) return (ServersplitPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.serversplit");

        // Obtain or create and register package
        ServersplitPackageImpl theServersplitPackage = (ServersplitPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.serversplit") instanceof ServersplitPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.serversplit") : new ServersplitPackageImpl());

        // The flag is set before the contents are built, so a call back into init() during the
        // steps below returns at the first check rather than building again. The repository
        // package is touched first because initializePackageContents reads com.ibm.team.repository
        // from the registry and calls getSimpleItem on it, which throws if that lookup gives null.
        // Contents are created before they are initialized, since initialization reads the EClass
        // fields and feature lists; freeze runs before the registry put.
        isInited = true;

        // Initialize simple dependencies
        RepositoryPackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theServersplitPackage.createPackageContents();

        // Initialize created meta-data
        theServersplitPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theServersplitPackage.freeze();

        // Update the registry and return the package
        EPackage.Registry.INSTANCE.put("com.ibm.team.serversplit", theServersplitPackage);
        // The returned object is the same instance just stored in the registry, so init() and
        // later registry lookups by com.ibm.team.serversplit yield one shared package.
        return theServersplitPackage;
    }


    /**
     * Class getters only return the field filled by createPackageContents and never build contents
     * themselves, so before init() they return null.
     */
    @Override
    public EClass getServerSplitTask() {
        return serverSplitTaskEClass;
    }


    @Override
    public EAttribute getServerSplitTask_Operation() {
        // Feature getters index getEStructuralFeatures, which holds only the features created on
        // this class, in creation order. operation was created first (feature ID 17), so it sits
        // at index 0. Moving a create call in createPackageContents would shift every later index
        // and could make the cast throw ClassCastException.
        return (EAttribute)serverSplitTaskEClass.getEStructuralFeatures().get(0);
    }


    @Override
    public EAttribute getServerSplitTask_Phase() {
        return (EAttribute)serverSplitTaskEClass.getEStructuralFeatures().get(1);
    }


    @Override
    public EAttribute getServerSplitTask_State() {
        // Index 2 is the third feature created (ID 19), which initializePackageContents types with
        // the ServerSplitState enum.
        return (EAttribute)serverSplitTaskEClass.getEStructuralFeatures().get(2);
    }


    @Override
    public EAttribute getServerSplitTask_SourceServerURL() {
        // Indices 3 and 4 come from IDs 20 and 21, the two string attributes created just before
        // the first reference.
        return (EAttribute)serverSplitTaskEClass.getEStructuralFeatures().get(3);
    }


    @Override
    public EAttribute getServerSplitTask_TargetServerURL() {
        return (EAttribute)serverSplitTaskEClass.getEStructuralFeatures().get(4);
    }


    @Override
    public EReference getServerSplitTask_ProjectArea() {
        // Index 5 is the sixth feature created on the task class, the first createEReference call
        // (ID 22), so the cast to EReference matches. Indices 0 to 4 and 7 to 8 are attributes.
        return (EReference)serverSplitTaskEClass.getEStructuralFeatures().get(5);
    }


    @Override
    public EReference getServerSplitTask_Activities() {
        // Index 6 is the second reference (ID 23), typed in initializePackageContents as a
        // many-valued link to activity handle facades.
        return (EReference)serverSplitTaskEClass.getEStructuralFeatures().get(6);
    }


    @Override
    public EAttribute getServerSplitTask_CreationTime() {
        // Indices 7 and 8 come from IDs 24 and 25, the two timestamp attributes created after the
        // references.
        return (EAttribute)serverSplitTaskEClass.getEStructuralFeatures().get(7);
    }


    @Override
    public EAttribute getServerSplitTask_CompletionTime() {
        return (EAttribute)serverSplitTaskEClass.getEStructuralFeatures().get(8);
    }


    @Override
    public EClass getServerSplitTaskHandle() {
        return serverSplitTaskHandleEClass;
    }


    @Override
    public EClass getServerSplitTaskHandleFacade() {
        return serverSplitTaskHandleFacadeEClass;
    }


    @Override
    public EClass getServerSplitTaskFacade() {
        return serverSplitTaskFacadeEClass;
    }


    @Override
    public EClass getServerSplitActivity() {
        return serverSplitActivityEClass;
    }


    @Override
    public EAttribute getServerSplitActivity_State() {
        // The activity class uses the same scheme: IDs 17 to 21 map to indices 0 to 4.
        return (EAttribute)serverSplitActivityEClass.getEStructuralFeatures().get(0);
    }


    @Override
    public EAttribute getServerSplitActivity_Error() {
        return (EAttribute)serverSplitActivityEClass.getEStructuralFeatures().get(1);
    }


    @Override
    public EAttribute getServerSplitActivity_ItemTypeURI() {
        return (EAttribute)serverSplitActivityEClass.getEStructuralFeatures().get(2);
    }


    @Override
    public EReference getServerSplitActivity_Items() {
        // Index 3 (ID 20) is the activity's only reference, so this is the one activity feature
        // getter that casts to EReference.
        return (EReference)serverSplitActivityEClass.getEStructuralFeatures().get(3);
    }


    @Override
    public EAttribute getServerSplitActivity_DataSize() {
        // Index 4 is ID 21, the last activity feature, a long attribute whose default literal is
        // -1.
        return (EAttribute)serverSplitActivityEClass.getEStructuralFeatures().get(4);
    }


    @Override
    public EClass getServerSplitActivityHandle() {
        return serverSplitActivityHandleEClass;
    }


    @Override
    public EClass getServerSplitActivityHandleFacade() {
        return serverSplitActivityHandleFacadeEClass;
    }


    @Override
    public EClass getServerSplitActivityFacade() {
        return serverSplitActivityFacadeEClass;
    }


    @Override
    public EClass getRoutedItem() {
        return routedItemEClass;
    }


    @Override
    public EAttribute getRoutedItem_ItemIdentifier() {
        // The routed item class has two local features: the identifier attribute at index 0 (ID
        // 17) and the project area reference at index 1 (ID 18).
        return (EAttribute)routedItemEClass.getEStructuralFeatures().get(0);
    }


    @Override
    public EReference getRoutedItem_ProjectArea() {
        return (EReference)routedItemEClass.getEStructuralFeatures().get(1);
    }


    @Override
    public EClass getRoutedItemHandle() {
        return routedItemHandleEClass;
    }


    @Override
    public EClass getRoutedItemHandleFacade() {
        return routedItemHandleFacadeEClass;
    }


    @Override
    public EClass getRoutedItemFacade() {
        return routedItemFacadeEClass;
    }


    @Override
    public EClass getRoutedProjectArea() {
        return routedProjectAreaEClass;
    }


    @Override
    public EAttribute getRoutedProjectArea_ProjectAreaId() {
        // The routed project area class has three attributes, at indices 0 to 2, created with IDs
        // 17 to 19.
        return (EAttribute)routedProjectAreaEClass.getEStructuralFeatures().get(0);
    }


    @Override
    public EAttribute getRoutedProjectArea_ProjectAreaName() {
        return (EAttribute)routedProjectAreaEClass.getEStructuralFeatures().get(1);
    }


    @Override
    public EAttribute getRoutedProjectArea_TargetServerURL() {
        return (EAttribute)routedProjectAreaEClass.getEStructuralFeatures().get(2);
    }


    @Override
    public EClass getRoutedProjectAreaHandle() {
        return routedProjectAreaHandleEClass;
    }


    @Override
    public EClass getRoutedProjectAreaHandleFacade() {
        return routedProjectAreaHandleFacadeEClass;
    }


    @Override
    public EClass getRoutedProjectAreaFacade() {
        return routedProjectAreaFacadeEClass;
    }


    @Override
    public EEnum getServerSplitOperation() {
        return serverSplitOperationEEnum;
    }


    @Override
    public EEnum getServerSplitPhase() {
        return serverSplitPhaseEEnum;
    }


    @Override
    public EEnum getServerSplitState() {
        return serverSplitStateEEnum;
    }


    @Override
    public ServersplitFactory getServersplitFactory() {
        // Returns the factory instance the package holds, which the constructor supplied as
        // ServersplitFactory.eINSTANCE, cast to this model's factory type.
        return (ServersplitFactory)getEFactoryInstance();
    }

    /**
     * Allocates every EClass, feature and EEnum with only its numeric ID; names, types and bounds
     * come later from initializePackageContents. The isCreated guard makes a second call return at
     * once, so repeated calls cannot append duplicate features that would upset the index-based
     * getters. Classifier IDs run from 0 to 18 in declaration order. Within each class, feature
     * IDs start at 17 and rise by one per feature.
     */
    public void createPackageContents() {
        if (isCreated) return;
        isCreated = true;

        // Create classes and their features
        serverSplitTaskEClass = createEClass(0);
        // The call order here fixes the positions the task feature getters read: five attributes
        // at indices 0 to 4, two references at 5 and 6, and two attributes at 7 and 8.
        createEAttribute(serverSplitTaskEClass, 17);
        createEAttribute(serverSplitTaskEClass, 18);
        createEAttribute(serverSplitTaskEClass, 19);
        createEAttribute(serverSplitTaskEClass, 20);
        createEAttribute(serverSplitTaskEClass, 21);
        createEReference(serverSplitTaskEClass, 22);
        createEReference(serverSplitTaskEClass, 23);
        createEAttribute(serverSplitTaskEClass, 24);
        createEAttribute(serverSplitTaskEClass, 25);

        // Handle and facade classes get no local features of their own; only the four item classes
        // own features.
        serverSplitTaskHandleEClass = createEClass(1);

        serverSplitTaskHandleFacadeEClass = createEClass(2);

        serverSplitTaskFacadeEClass = createEClass(3);

        serverSplitActivityEClass = createEClass(4);
        // Feature IDs restart at 17 for each class, so the same numbers appear again; they count
        // within one class, not across the package.
        createEAttribute(serverSplitActivityEClass, 17);
        createEAttribute(serverSplitActivityEClass, 18);
        createEAttribute(serverSplitActivityEClass, 19);
        createEReference(serverSplitActivityEClass, 20);
        createEAttribute(serverSplitActivityEClass, 21);

        serverSplitActivityHandleEClass = createEClass(5);

        serverSplitActivityHandleFacadeEClass = createEClass(6);

        serverSplitActivityFacadeEClass = createEClass(7);

        // The routed item gets one attribute then one reference, and the routed project area gets
        // three attributes. The getters rely on exactly these counts and positions.
        routedItemEClass = createEClass(8);
        createEAttribute(routedItemEClass, 17);
        createEReference(routedItemEClass, 18);

        routedItemHandleEClass = createEClass(9);

        routedItemHandleFacadeEClass = createEClass(10);

        routedItemFacadeEClass = createEClass(11);

        routedProjectAreaEClass = createEClass(12);
        createEAttribute(routedProjectAreaEClass, 17);
        createEAttribute(routedProjectAreaEClass, 18);
        createEAttribute(routedProjectAreaEClass, 19);

        routedProjectAreaHandleEClass = createEClass(13);

        routedProjectAreaHandleFacadeEClass = createEClass(14);

        routedProjectAreaFacadeEClass = createEClass(15);

        // Create enums
        serverSplitOperationEEnum = createEEnum(16);
        // Enum IDs continue after the last class ID of 15. Their literals are added only during
        // initialization.
        serverSplitPhaseEEnum = createEEnum(17);
        serverSplitStateEEnum = createEEnum(18);
    }

    /**
     * Names, types and links the metadata allocated by createPackageContents. That method must
     * have run first, because every step reads the EClass and EEnum fields and their feature
     * lists. The isInitialized guard stops a second call from adding supertypes, literals and
     * annotations again.
     */
    public void initializePackageContents() {
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName("serversplit");
        // The namespace URI set here matches the one init() registers under and the constructor
        // passes to the superclass.
        setNsPrefix("serversplit");
        setNsURI("com.ibm.team.serversplit");

        // Obtain other dependent packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

        // Add supertypes to classes
        serverSplitTaskEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        // Each item class takes three supertypes in this order: the repository's SimpleItem, its
        // own handle class, then its facade. Each handle class takes SimpleItemHandle and its
        // handle facade, so in the model every item class is also a kind of its handle class.
        serverSplitTaskEClass.getESuperTypes().add(this.getServerSplitTaskHandle());
        serverSplitTaskEClass.getESuperTypes().add(this.getServerSplitTaskFacade());
        serverSplitTaskHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        serverSplitTaskHandleEClass.getESuperTypes().add(this.getServerSplitTaskHandleFacade());
        serverSplitActivityEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        serverSplitActivityEClass.getESuperTypes().add(this.getServerSplitActivityHandle());
        serverSplitActivityEClass.getESuperTypes().add(this.getServerSplitActivityFacade());
        serverSplitActivityHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        serverSplitActivityHandleEClass.getESuperTypes().add(this.getServerSplitActivityHandleFacade());
        routedItemEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        routedItemEClass.getESuperTypes().add(this.getRoutedItemHandle());
        routedItemEClass.getESuperTypes().add(this.getRoutedItemFacade());
        routedItemHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        routedItemHandleEClass.getESuperTypes().add(this.getRoutedItemHandleFacade());
        routedProjectAreaEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        routedProjectAreaEClass.getESuperTypes().add(this.getRoutedProjectAreaHandle());
        routedProjectAreaEClass.getESuperTypes().add(this.getRoutedProjectAreaFacade());
        routedProjectAreaHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        routedProjectAreaHandleEClass.getESuperTypes().add(this.getRoutedProjectAreaHandleFacade());

        // Initialize classes, features, and operations; add parameters
        initEClass(serverSplitTaskEClass, ServerSplitTask.class, "ServerSplitTask", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // After the name come the default value, the lower and upper bound, the containing class
        // and the flags. Bounds 1 and 1 make operation a required single value. Every task
        // attribute is unsettable, changeable and persisted rather than transient, and none is
        // marked as an ID.
        initEAttribute(getServerSplitTask_Operation(), this.getServerSplitOperation(), "operation", null, 1, 1, ServerSplitTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getServerSplitTask_Phase(), this.getServerSplitPhase(), "phase", null, 1, 1, ServerSplitTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getServerSplitTask_State(), this.getServerSplitState(), "state", null, 1, 1, ServerSplitTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getServerSplitTask_SourceServerURL(), ecorePackage.getEString(), "sourceServerURL", null, 1, 1, ServerSplitTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getServerSplitTask_TargetServerURL(), ecorePackage.getEString(), "targetServerURL", null, 1, 1, ServerSplitTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Both task references are non-containment (!IS_COMPOSITE) and resolve proxies. They point
        // at handle facade classes rather than item classes, so a task links to its project area
        // and activities without containing them. projectArea is required, with bounds 1 and 1.
        initEReference(getServerSplitTask_ProjectArea(), this.getRoutedProjectAreaHandleFacade(), null, "projectArea", null, 1, 1, ServerSplitTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // An upper bound of -1 is EMF's unbounded multiplicity, so activities is a list that may
        // be empty (lower bound 0). It is unique and ordered.
        initEReference(getServerSplitTask_Activities(), this.getServerSplitActivityHandleFacade(), null, "activities", null, 0, -1, ServerSplitTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getServerSplitTask_CreationTime(), theRepositoryPackage.getTimestamp(), "creationTime", null, 1, 1, ServerSplitTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // completionTime differs from creationTime only in its lower bound of 0, which makes it
        // optional while creationTime is required. Both use the repository package's timestamp
        // type.
        initEAttribute(getServerSplitTask_CompletionTime(), theRepositoryPackage.getTimestamp(), "completionTime", null, 0, 1, ServerSplitTask.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Handle classes are concrete, non-interface classes with generated instance classes, like
        // the item classes.
        initEClass(serverSplitTaskHandleEClass, ServerSplitTaskHandle.class, "ServerSplitTaskHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        // Facade classes are abstract interfaces whose instance class is the I-prefixed interface.
        // !IS_GENERATED_INSTANCE_CLASS marks that interface as not generated from this model.
        initEClass(serverSplitTaskHandleFacadeEClass, IServerSplitTaskHandle.class, "ServerSplitTaskHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(serverSplitTaskFacadeEClass, IServerSplitTask.class, "ServerSplitTaskFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(serverSplitActivityEClass, ServerSplitActivity.class, "ServerSplitActivity", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Unlike the task's attributes, the activity's attributes are declared neither unique nor
        // ordered. state and itemTypeURI are required, and error is optional with a lower bound of
        // 0.
        initEAttribute(getServerSplitActivity_State(), this.getServerSplitState(), "state", null, 1, 1, ServerSplitActivity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEAttribute(getServerSplitActivity_Error(), ecorePackage.getEString(), "error", null, 0, 1, ServerSplitActivity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEAttribute(getServerSplitActivity_ItemTypeURI(), ecorePackage.getEString(), "itemTypeURI", null, 1, 1, ServerSplitActivity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        // items is a many-valued, non-containment list of routed item handle facades. Unlike the
        // activity attributes, it is unique and ordered.
        initEReference(getServerSplitActivity_Items(), this.getRoutedItemHandleFacade(), null, "items", null, 0, -1, ServerSplitActivity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // dataSize is the only feature with a default literal. The string "-1" is parsed as an
        // ELong, so the feature's default value is -1.
        initEAttribute(getServerSplitActivity_DataSize(), ecorePackage.getELong(), "dataSize", "-1", 1, 1, ServerSplitActivity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

        initEClass(serverSplitActivityHandleEClass, ServerSplitActivityHandle.class, "ServerSplitActivityHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(serverSplitActivityHandleFacadeEClass, IServerSplitActivityHandle.class, "ServerSplitActivityHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(serverSplitActivityFacadeEClass, IServerSplitActivity.class, "ServerSplitActivityFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(routedItemEClass, RoutedItem.class, "RoutedItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // itemIdentifier is the only feature in the model flagged IS_ID, which makes it the
        // EClass's ID attribute as EMF utilities such as EcoreUtil.getID read it. It is required,
        // unique and unordered.
        initEAttribute(getRoutedItem_ItemIdentifier(), ecorePackage.getEString(), "itemIdentifier", null, 1, 1, RoutedItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        // A routed item's projectArea is optional (lower bound 0), unlike the required projectArea
        // on a task. Both target the routed project area handle facade.
        initEReference(getRoutedItem_ProjectArea(), this.getRoutedProjectAreaHandleFacade(), null, "projectArea", null, 0, 1, RoutedItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(routedItemHandleEClass, RoutedItemHandle.class, "RoutedItemHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(routedItemHandleFacadeEClass, IRoutedItemHandle.class, "RoutedItemHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(routedItemFacadeEClass, IRoutedItem.class, "RoutedItemFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(routedProjectAreaEClass, RoutedProjectArea.class, "RoutedProjectArea", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // All three project area attributes are required single strings, and none is an ID
        // attribute.
        initEAttribute(getRoutedProjectArea_ProjectAreaId(), ecorePackage.getEString(), "projectAreaId", null, 1, 1, RoutedProjectArea.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getRoutedProjectArea_ProjectAreaName(), ecorePackage.getEString(), "projectAreaName", null, 1, 1, RoutedProjectArea.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getRoutedProjectArea_TargetServerURL(), ecorePackage.getEString(), "targetServerURL", null, 1, 1, RoutedProjectArea.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(routedProjectAreaHandleEClass, RoutedProjectAreaHandle.class, "RoutedProjectAreaHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(routedProjectAreaHandleFacadeEClass, IRoutedProjectAreaHandle.class, "RoutedProjectAreaHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(routedProjectAreaFacadeEClass, IRoutedProjectArea.class, "RoutedProjectAreaFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        // Initialize enums and add enum literals
        initEEnum(serverSplitOperationEEnum, ServerSplitOperation.class, "ServerSplitOperation");
        // Literals are appended in the order written, which fixes their position in each enum's
        // literal list. The literal objects come from the enum classes themselves.
        addEEnumLiteral(serverSplitOperationEEnum, ServerSplitOperation.COPY_LITERAL);
        addEEnumLiteral(serverSplitOperationEEnum, ServerSplitOperation.PURGE_LITERAL);
        addEEnumLiteral(serverSplitOperationEEnum, ServerSplitOperation.ANALYZE_LITERAL);

        initEEnum(serverSplitPhaseEEnum, ServerSplitPhase.class, "ServerSplitPhase");
        // The phase enum gets eight literals: a prerequisite check, then initialize steps on
        // source and target, process activities, and finalize and validate steps on source and
        // target.
        addEEnumLiteral(serverSplitPhaseEEnum, ServerSplitPhase.PREREQUISITE_CHECK_LITERAL);
        addEEnumLiteral(serverSplitPhaseEEnum, ServerSplitPhase.INITIALIZE_ON_SOURCE_LITERAL);
        addEEnumLiteral(serverSplitPhaseEEnum, ServerSplitPhase.INITIALIZE_ON_TARGET_LITERAL);
        addEEnumLiteral(serverSplitPhaseEEnum, ServerSplitPhase.PROCESS_ACTIVITIES_LITERAL);
        addEEnumLiteral(serverSplitPhaseEEnum, ServerSplitPhase.FINALIZE_ON_SOURCE_LITERAL);
        addEEnumLiteral(serverSplitPhaseEEnum, ServerSplitPhase.FINALIZE_ON_TARGET_LITERAL);
        addEEnumLiteral(serverSplitPhaseEEnum, ServerSplitPhase.VALIDATE_ON_SOURCE_LITERAL);
        addEEnumLiteral(serverSplitPhaseEEnum, ServerSplitPhase.VALIDATE_ON_TARGET_LITERAL);

        initEEnum(serverSplitStateEEnum, ServerSplitState.class, "ServerSplitState");
        // The state enum gets seven literals. This one enum types the state attribute of both
        // tasks and activities.
        addEEnumLiteral(serverSplitStateEEnum, ServerSplitState.NOT_STARTED_LITERAL);
        addEEnumLiteral(serverSplitStateEEnum, ServerSplitState.INITIALIZING_LITERAL);
        addEEnumLiteral(serverSplitStateEEnum, ServerSplitState.IN_PROGRESS_LITERAL);
        addEEnumLiteral(serverSplitStateEEnum, ServerSplitState.COMPLETED_LITERAL);
        addEEnumLiteral(serverSplitStateEEnum, ServerSplitState.CANCELLED_LITERAL);
        addEEnumLiteral(serverSplitStateEEnum, ServerSplitState.SUSPENDED_LITERAL);
        addEEnumLiteral(serverSplitStateEEnum, ServerSplitState.FAILED_LITERAL);

        // Create resource
        createResource("com.ibm.team.serversplit");

        // Create annotations
        // teamPackage
        createTeamPackageAnnotations();
        // queryableProperty
        createQueryablePropertyAnnotations();
        // teamAttribute
        createTeamAttributeAnnotations();
        // teamClass
        createTeamClassAnnotations();
        // GenModel
        createGenModelAnnotations();
    }

    /**
     * Initializes the annotations for <b>teamPackage</b>.
     */
    protected void createTeamPackageAnnotations() {
        // addAnnotation takes the element, a source name and a flat array read as key and value
        // pairs. This array yields three details on the package itself: clientBasePackage,
        // clientPackageSuffix and readAccessPolicy.
        String source = "teamPackage";                
        addAnnotation
          (this, 
           source, 
           new String[] {
             "clientBasePackage", "com.ibm.team",
             "clientPackageSuffix", "common.model",
             "readAccessPolicy", "PUBLIC"
           });
    }

    /**
     * Initializes the annotations for <b>queryableProperty</b>.
     */
    protected void createQueryablePropertyAnnotations() {
        // Annotates sixteen of the nineteen features with a unique detail, and most also with a
        // visibility. Three features get no queryableProperty annotation: the activity's error and
        // items, and the project area's name.
        String source = "queryableProperty";                
        addAnnotation
          (getServerSplitTask_Operation(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getServerSplitTask_Phase(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getServerSplitTask_State(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getServerSplitTask_SourceServerURL(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getServerSplitTask_TargetServerURL(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        // Only three features set unique to true here: the task's projectArea and activities
        // references and, further down, projectAreaId. All other entries say false.
        addAnnotation
          (getServerSplitTask_ProjectArea(), 
           source, 
           new String[] {
             "unique", "true",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getServerSplitTask_Activities(), 
           source, 
           new String[] {
             "unique", "true",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getServerSplitTask_CreationTime(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getServerSplitTask_CompletionTime(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getServerSplitActivity_State(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        // itemTypeURI and dataSize get only a unique detail, with no visibility entry, unlike the
        // other annotated features.
        addAnnotation
          (getServerSplitActivity_ItemTypeURI(), 
           source, 
           new String[] {
             "unique", "false"
           });                
        addAnnotation
          (getServerSplitActivity_DataSize(), 
           source, 
           new String[] {
             "unique", "false"
           });                
        addAnnotation
          (getRoutedItem_ItemIdentifier(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getRoutedItem_ProjectArea(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getRoutedProjectArea_ProjectAreaId(), 
           source, 
           new String[] {
             "unique", "true",
             "visibility", "DEFAULT"
           });                
        addAnnotation
          (getRoutedProjectArea_TargetServerURL(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
    }

    /**
     * Initializes the annotations for <b>teamAttribute</b>.
     */
    protected void createTeamAttributeAnnotations() {
        // Annotates every feature except the project area's name. Most entries carry a
        // dbStringSize of SMALL and id false.
        String source = "teamAttribute";                
        addAnnotation
          (getServerSplitTask_Operation(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getServerSplitTask_Phase(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getServerSplitTask_State(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        // The three server URL attributes, the two on the task and the one on the routed project
        // area, instead carry URLString true with a MEDIUM size and no id detail.
        addAnnotation
          (getServerSplitTask_SourceServerURL(), 
           source, 
           new String[] {
             "URLString", "true",
             "dbStringSize", "MEDIUM"
           });                
        addAnnotation
          (getServerSplitTask_TargetServerURL(), 
           source, 
           new String[] {
             "URLString", "true",
             "dbStringSize", "MEDIUM"
           });                
        addAnnotation
          (getServerSplitTask_ProjectArea(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getServerSplitTask_Activities(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getServerSplitTask_CreationTime(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getServerSplitTask_CompletionTime(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getServerSplitActivity_State(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        // error is the only feature given a LARGE dbStringSize.
        addAnnotation
          (getServerSplitActivity_Error(), 
           source, 
           new String[] {
             "dbStringSize", "LARGE",
             "id", "false"
           });                
        addAnnotation
          (getServerSplitActivity_ItemTypeURI(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getServerSplitActivity_Items(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getServerSplitActivity_DataSize(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getRoutedItem_ItemIdentifier(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getRoutedItem_ProjectArea(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getRoutedProjectArea_ProjectAreaId(), 
           source, 
           new String[] {
             "dbStringSize", "SMALL",
             "id", "false"
           });                
        addAnnotation
          (getRoutedProjectArea_TargetServerURL(), 
           source, 
           new String[] {
             "URLString", "true",
             "dbStringSize", "MEDIUM"
           });
    }

    /**
     * Initializes the annotations for <b>teamClass</b>.
     */
    protected void createTeamClassAnnotations() {
        // Records under facadeForClass the name of the class that each of the eight facade classes
        // was added to as a supertype in initializePackageContents. For example, the task handle
        // facade names ServerSplitTaskHandle.
        String source = "teamClass";                
        addAnnotation
          (serverSplitTaskHandleFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ServerSplitTaskHandle"
           });                
        addAnnotation
          (serverSplitTaskFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ServerSplitTask"
           });                
        addAnnotation
          (serverSplitActivityHandleFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ServerSplitActivityHandle"
           });                
        addAnnotation
          (serverSplitActivityFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ServerSplitActivity"
           });                
        addAnnotation
          (routedItemHandleFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "RoutedItemHandle"
           });                
        addAnnotation
          (routedItemFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "RoutedItem"
           });                
        addAnnotation
          (routedProjectAreaHandleFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "RoutedProjectAreaHandle"
           });                
        addAnnotation
          (routedProjectAreaFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "RoutedProjectArea"
           });
    }

    /**
     * Initializes the annotations for <b>GenModel</b>.
     */
    protected void createGenModelAnnotations() {
        // Attaches documentation text to the routed item and routed project area classes and to
        // their handle classes. The task and activity classes get no GenModel annotation.
        String source = "GenModel";                
        addAnnotation
          (routedItemEClass, 
           source, 
           new String[] {
             "documentation", "This is the item routing table."
           });                
        addAnnotation
          (routedItemHandleEClass, 
           source, 
           new String[] {
             "documentation", "This is the item routing table."
           });                
        addAnnotation
          (routedProjectAreaEClass, 
           source, 
           new String[] {
             "documentation", "This is the projectArea routing table."
           });                
        addAnnotation
          (routedProjectAreaHandleEClass, 
           source, 
           new String[] {
             "documentation", "This is the projectArea routing table."
           });
    }

}
