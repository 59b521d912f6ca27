/*
 * Builds and registers, at run time, the EMF metamodel for the namespace "com.ibm.team.interop":
 * twenty-three classes and two enums covering sync rules, external proxies and states, property
 * and value mappings, sync info and external repository connections. init() is the entry point. It
 * forces the repository and process packages to load, then runs createPackageContents, which
 * allocates each classifier and its bare features. Next, initializePackageContents sets
 * supertypes, types, bounds, flags, enum literals and annotations, and the package is then frozen.
 * The EClass fields are shared state: the first phase fills them, and the second phase and every
 * getter read them. The feature getters find features by position in each class's local list, so
 * they depend on the call order in the first phase.
 */
package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalProxyHandle;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnection;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.ExternalStateContent;
import com.ibm.team.interop.common.internal.ExternalStateHandle;
import com.ibm.team.interop.common.internal.InteropFactory;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.PropertyMapping;
import com.ibm.team.interop.common.internal.SyncDirection;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.internal.SyncRuleHandle;
import com.ibm.team.interop.common.internal.SyncStatus;
import com.ibm.team.interop.common.internal.ValueMapping;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Implements the generated package interface by building its classifiers in memory with the
 * EPackageImpl create and init helpers. Callers obtain the single instance through init(), since
 * the constructor is private.
 */
public class InteropPackageImpl extends EPackageImpl implements InteropPackage {
    /**
     * Classifier fields stay null until createPackageContents assigns them, so any getter below
     * returns null if called before that phase has run.
     */
    private EClass externalProxyEClass = null;

    private EClass externalProxyHandleEClass = null;

    /**
     * Facade classes are later registered as abstract interfaces. They serve as supertypes of the
     * concrete item and handle classes, and as the target types of most references.
     */
    private EClass externalProxyHandleFacadeEClass = null;

    private EClass externalProxyFacadeEClass = null;

    private EClass syncRuleEClass = null;

    private EClass syncRuleHandleEClass = null;

    private EClass syncRuleHandleFacadeEClass = null;

    private EClass syncRuleFacadeEClass = null;

    private EClass propertyMappingEClass = null;

    private EClass propertyMappingFacadeEClass = null;

    private EClass externalStateEClass = null;

    private EClass externalStateHandleEClass = null;

    private EClass externalStateHandleFacadeEClass = null;

    private EClass externalStateFacadeEClass = null;

    /**
     * Has no facade of its own; it is the element type of ExternalState's contained contentValues
     * list.
     */
    private EClass externalStateContentEClass = null;

    private EClass valueMappingEClass = null;

    private EClass valueMappingFacadeEClass = null;

    /**
     * SyncInfo and its handle have no facade classes, and SyncRule's syncInfo reference targets
     * SyncInfoHandle directly.
     */
    private EClass syncInfoEClass = null;

    private EClass syncInfoHandleEClass = null;

    private EClass externalRepositoryConnectionEClass = null;

    private EClass externalRepositoryConnectionHandleEClass = null;

    private EClass externalRepositoryConnectionHandleFacadeEClass = null;

    private EClass externalRepositoryConnectionFacadeEClass = null;

    /**
     * Both enums receive their literals, in a fixed order, in initializePackageContents.
     */
    private EEnum syncStatusEEnum = null;

    private EEnum syncDirectionEEnum = null;

    /**
     * Private, so init() is the only way to build the package. Passing the namespace URI to the
     * EPackageImpl constructor also puts this instance into the global EPackage registry, which is
     * what the registry lookups in init() find. The factory singleton becomes the EFactory
     * instance that getInteropFactory returns.
     */
    private InteropPackageImpl() {
        super("com.ibm.team.interop", InteropFactory.eINSTANCE);
    }

    /**
     * Process-wide flag, set before the contents are built. If loading a dependency leads back
     * into init(), that call returns the registered instance instead of building a second one.
     */
    private static boolean isInited = false;

    /**
     * Builds the package once and returns it; later calls go straight to the registry. The order
     * matters: pick the instance and set the flag, force the two dependency packages to load, run
     * both construction phases, and only then freeze.
     */
    public static InteropPackage init() {
        // Fast path: returns whatever the registry holds under the namespace URI, cast to the
        // package interface.
        if (isInited) return (InteropPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.interop");
        // Reuses the registered entry if it is already an instance of this class; otherwise it
        // constructs one, and the constructor's registration replaces the registry entry.
        InteropPackageImpl theInteropPackage = (InteropPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.interop") instanceof InteropPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.interop") : new InteropPackageImpl());
        // Set before any dependency is touched. If loading the repository or process package calls
        // back into init(), the fast path returns this partly built instance rather than recursing
        // without end.
        isInited = true;
        // Calling eClass() on each dependency's singleton forces that package to be created and
        // registered. initializePackageContents relies on this when it fetches both packages from
        // the registry by namespace and casts them.
        RepositoryPackage.eINSTANCE.eClass();
        ProcessPackage.eINSTANCE.eClass();
        // Must run before initializePackageContents, which dereferences the EClass fields and
        // calls the feature getters that depend on the lists built here.
        theInteropPackage.createPackageContents();
        theInteropPackage.initializePackageContents();
        // Marks the package and its contents frozen, EMF's signal that the model is complete. Any
        // further change to the model belongs in the two phases above.
        theInteropPackage.freeze();
        return theInteropPackage;
    }

    /**
     * Classifier getters return the field assigned in createPackageContents; the same object is
     * returned for the life of the package.
     */
    public EClass getExternalProxy() {
        return externalProxyEClass;
    }

    /**
     * Feature getters index the class's local feature list. Its order is the order of the create
     * calls in createPackageContents, not the numeric IDs passed to them. Index 0 is the first
     * call for externalProxyEClass (ID 20), which is a reference, hence the EReference cast. If a
     * call's position no longer matched its getter, the getter would throw ClassCastException or
     * return the wrong feature.
     */
    public EReference getExternalProxy_SyncRule() {
        return (EReference)externalProxyEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getExternalProxy_LastSyncStatus() {
        return (EAttribute)externalProxyEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getExternalProxy_LastSyncDirection() {
        return (EAttribute)externalProxyEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Index 3 is the fourth create call for ExternalProxy (ID 23), the second of its two
     * references.
     */
    public EReference getExternalProxy_ExternalState() {
        return (EReference)externalProxyEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getExternalProxy_LastErrorString() {
        return (EAttribute)externalProxyEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getExternalProxy_LastSyncedInItemStateId() {
        return (EAttribute)externalProxyEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getExternalProxy_LastSyncedInExternalStateId() {
        return (EAttribute)externalProxyEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getExternalProxy_LastSyncedOutItemStateId() {
        return (EAttribute)externalProxyEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getExternalProxy_LastSyncedOutExternalStateId() {
        return (EAttribute)externalProxyEClass.getEStructuralFeatures().get(8);
    }

    public EAttribute getExternalProxy_LastSyncRuleStateId() {
        return (EAttribute)externalProxyEClass.getEStructuralFeatures().get(9);
    }

    /**
     * Index 10 is the last of the eleven ExternalProxy features (ID 30). For this class, IDs 20 to
     * 30 map to indexes 0 to 10 by subtracting 20.
     */
    public EAttribute getExternalProxy_CycleCount() {
        return (EAttribute)externalProxyEClass.getEStructuralFeatures().get(10);
    }

    public EClass getExternalProxyHandle() {
        return externalProxyHandleEClass;
    }

    public EClass getExternalProxyHandleFacade() {
        return externalProxyHandleFacadeEClass;
    }

    public EClass getExternalProxyFacade() {
        return externalProxyFacadeEClass;
    }

    public EClass getSyncRule() {
        return syncRuleEClass;
    }

    /**
     * The SyncRule getters are not written in index order; the index, not the method order, ties
     * each getter to its create call. Name is index 0, the attribute created with ID 20.
     */
    public EAttribute getSyncRule_Name() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getSyncRule_ExternalTypeName() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Index 10 is the eleventh SyncRule create call (ID 30), a reference.
     * initializePackageContents turns it into the contained propertyMappings list.
     */
    public EReference getSyncRule_PropertyMappings() {
        return (EReference)syncRuleEClass.getEStructuralFeatures().get(10);
    }

    public EAttribute getSyncRule_MaxCycleCount() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(11);
    }

    public EAttribute getSyncRule_OutgoingDisabled() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(12);
    }

    public EAttribute getSyncRule_SyncAllItemStates() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(13);
    }

    /**
     * Index 14 is the last SyncRule feature (ID 34) and the fifth of its references.
     */
    public EReference getSyncRule_SyncInfo() {
        return (EReference)syncRuleEClass.getEStructuralFeatures().get(14);
    }

    public EAttribute getSyncRule_SyncItemTypeName() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getSyncRule_SyncItemTypeNsURI() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getSyncRule_SyncItemTypeQualifier() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Index 7 (ID 27) is an attribute sitting between the references at indexes 6 and 8, so this
     * EAttribute cast relies on that exact call order.
     */
    public EAttribute getSyncRule_ItemManager() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(7);
    }

    public EReference getSyncRule_ProjectArea() {
        return (EReference)syncRuleEClass.getEStructuralFeatures().get(8);
    }

    public EReference getSyncRule_EnabledTeamAreas() {
        return (EReference)syncRuleEClass.getEStructuralFeatures().get(9);
    }

    public EAttribute getSyncRule_ExternalManager() {
        return (EAttribute)syncRuleEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Index 6 (ID 26) is the first reference created for SyncRule: 26 minus the starting ID 20
     * gives 6.
     */
    public EReference getSyncRule_ExternalRepository() {
        return (EReference)syncRuleEClass.getEStructuralFeatures().get(6);
    }

    public EClass getSyncRuleHandle() {
        return syncRuleHandleEClass;
    }

    public EClass getSyncRuleHandleFacade() {
        return syncRuleHandleFacadeEClass;
    }

    public EClass getSyncRuleFacade() {
        return syncRuleFacadeEClass;
    }

    public EClass getPropertyMapping() {
        return propertyMappingEClass;
    }

    /**
     * PropertyMapping feature IDs start at 1, so the index is the ID minus one.
     * externalPropertyName is index 1 (ID 2), after itemPropertyName at index 0.
     */
    public EAttribute getPropertyMapping_ExternalPropertyName() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getPropertyMapping_ItemPropertyName() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getPropertyMapping_Incoming() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getPropertyMapping_Outgoing() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getPropertyMapping_ItemIdentifier() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getPropertyMapping_ExternalIdentifier() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getPropertyMapping_ExternalModifier() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getPropertyMapping_RequiredItemProperties() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(7);
    }

    public EAttribute getPropertyMapping_RequiredExternalProperties() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(8);
    }

    /**
     * ReferenceSyncRule (index 10, ID 11) and TransformExtension (index 9, ID 10) appear here in
     * the reverse of their creation order; the indexes still follow creation.
     */
    public EAttribute getPropertyMapping_ReferenceSyncRule() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(10);
    }

    public EAttribute getPropertyMapping_TransformExtension() {
        return (EAttribute)propertyMappingEClass.getEStructuralFeatures().get(9);
    }

    /**
     * Index 11 (ID 12) is the only reference among the twelve PropertyMapping features.
     */
    public EReference getPropertyMapping_ValueMappings() {
        return (EReference)propertyMappingEClass.getEStructuralFeatures().get(11);
    }

    public EClass getPropertyMappingFacade() {
        return propertyMappingFacadeEClass;
    }

    public EClass getExternalState() {
        return externalStateEClass;
    }

    /**
     * ExternalState has a single local feature, created with ID 20.
     */
    public EReference getExternalState_ContentValues() {
        return (EReference)externalStateEClass.getEStructuralFeatures().get(0);
    }

    public EClass getExternalStateHandle() {
        return externalStateHandleEClass;
    }

    public EClass getExternalStateHandleFacade() {
        return externalStateHandleFacadeEClass;
    }

    public EClass getExternalStateFacade() {
        return externalStateFacadeEClass;
    }

    public EClass getExternalStateContent() {
        return externalStateContentEClass;
    }

    /**
     * ExternalStateContent has a single local feature, created with ID 1.
     */
    public EReference getExternalStateContent_Content() {
        return (EReference)externalStateContentEClass.getEStructuralFeatures().get(0);
    }

    public EClass getValueMapping() {
        return valueMappingEClass;
    }

    /**
     * ValueMapping's four attributes were created with IDs 1 to 4, so they sit at indexes 0 to 3.
     */
    public EAttribute getValueMapping_ItemValue() {
        return (EAttribute)valueMappingEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getValueMapping_ExternalValue() {
        return (EAttribute)valueMappingEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getValueMapping_DefaultItemValue() {
        return (EAttribute)valueMappingEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getValueMapping_DefaultExternalValue() {
        return (EAttribute)valueMappingEClass.getEStructuralFeatures().get(3);
    }

    public EClass getValueMappingFacade() {
        return valueMappingFacadeEClass;
    }

    public EClass getSyncInfo() {
        return syncInfoEClass;
    }

    /**
     * SyncInfo features start at ID 17: index 0 is ID 17 and index 1 is ID 18.
     */
    public EAttribute getSyncInfo_LastSearchTime() {
        return (EAttribute)syncInfoEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getSyncInfo_Disabled() {
        return (EAttribute)syncInfoEClass.getEStructuralFeatures().get(1);
    }

    public EClass getSyncInfoHandle() {
        return syncInfoHandleEClass;
    }

    public EClass getExternalRepositoryConnection() {
        return externalRepositoryConnectionEClass;
    }

    /**
     * ExternalRepositoryConnection IDs 17 to 23 map to indexes 0 to 6. Only the last, projectArea,
     * is a reference.
     */
    public EAttribute getExternalRepositoryConnection_Name() {
        return (EAttribute)externalRepositoryConnectionEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getExternalRepositoryConnection_ConnectionInfo() {
        return (EAttribute)externalRepositoryConnectionEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getExternalRepositoryConnection_Credentials() {
        return (EAttribute)externalRepositoryConnectionEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Username and password are the attributes flagged as derived in initializePackageContents.
     */
    public EAttribute getExternalRepositoryConnection_Username() {
        return (EAttribute)externalRepositoryConnectionEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getExternalRepositoryConnection_Password() {
        return (EAttribute)externalRepositoryConnectionEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getExternalRepositoryConnection_OutgoingSyncDisabled() {
        return (EAttribute)externalRepositoryConnectionEClass.getEStructuralFeatures().get(5);
    }

    public EReference getExternalRepositoryConnection_ProjectArea() {
        return (EReference)externalRepositoryConnectionEClass.getEStructuralFeatures().get(6);
    }

    public EClass getExternalRepositoryConnectionHandle() {
        return externalRepositoryConnectionHandleEClass;
    }

    public EClass getExternalRepositoryConnectionHandleFacade() {
        return externalRepositoryConnectionHandleFacadeEClass;
    }

    public EClass getExternalRepositoryConnectionFacade() {
        return externalRepositoryConnectionFacadeEClass;
    }

    /**
     * Enum getters return null until createPackageContents has run; their literals are added only
     * in initializePackageContents.
     */
    public EEnum getSyncStatus() {
        return syncStatusEEnum;
    }

    public EEnum getSyncDirection() {
        return syncDirectionEEnum;
    }

    /**
     * Returns the factory given to the constructor, cast back to its generated interface. The cast
     * holds because the constructor passed InteropFactory.eINSTANCE.
     */
    public InteropFactory getInteropFactory() {
        return (InteropFactory)getEFactoryInstance();
    }

    /**
     * Guard for the first phase. It is per instance, unlike the static isInited.
     */
    private boolean isCreated = false;

    /**
     * First construction phase: allocates each classifier and its bare features, with no names,
     * types or supertypes yet. Classes take classifier IDs 0 to 22 and the enums 23 and 24, all in
     * one sequence. A second call returns at once, so features are never duplicated.
     */
    public void createPackageContents() {
        if (isCreated) return;
        isCreated = true;
        // Features created right after a createEClass call are appended to that class. This
        // grouping and order fix the list indexes that the feature getters use.
        externalProxyEClass = createEClass(0);
        // Each slot's choice of createEReference or createEAttribute must match the cast in its
        // getter; for ExternalProxy, slots 0 and 3 are references.
        createEReference(externalProxyEClass, 20);
        createEAttribute(externalProxyEClass, 21);
        createEAttribute(externalProxyEClass, 22);
        createEReference(externalProxyEClass, 23);
        createEAttribute(externalProxyEClass, 24);
        createEAttribute(externalProxyEClass, 25);
        createEAttribute(externalProxyEClass, 26);
        createEAttribute(externalProxyEClass, 27);
        createEAttribute(externalProxyEClass, 28);
        createEAttribute(externalProxyEClass, 29);
        createEAttribute(externalProxyEClass, 30);
        // Handle and facade classes get no local features; whatever features they have come from
        // the supertypes wired in the second phase.
        externalProxyHandleEClass = createEClass(1);
        externalProxyHandleFacadeEClass = createEClass(2);
        externalProxyFacadeEClass = createEClass(3);
        syncRuleEClass = createEClass(4);
        // SyncRule gets fifteen features, IDs 20 to 34, with references at IDs 26, 28, 29, 30 and
        // 34.
        createEAttribute(syncRuleEClass, 20);
        createEAttribute(syncRuleEClass, 21);
        createEAttribute(syncRuleEClass, 22);
        createEAttribute(syncRuleEClass, 23);
        createEAttribute(syncRuleEClass, 24);
        createEAttribute(syncRuleEClass, 25);
        createEReference(syncRuleEClass, 26);
        createEAttribute(syncRuleEClass, 27);
        createEReference(syncRuleEClass, 28);
        createEReference(syncRuleEClass, 29);
        createEReference(syncRuleEClass, 30);
        createEAttribute(syncRuleEClass, 31);
        createEAttribute(syncRuleEClass, 32);
        createEAttribute(syncRuleEClass, 33);
        createEReference(syncRuleEClass, 34);
        syncRuleHandleEClass = createEClass(5);
        syncRuleHandleFacadeEClass = createEClass(6);
        syncRuleFacadeEClass = createEClass(7);
        // PropertyMapping, ExternalStateContent and ValueMapping number their features from 1,
        // while the other classes with features start at 17 or 20. Each number is stored on the
        // created feature as its feature ID.
        propertyMappingEClass = createEClass(8);
        createEAttribute(propertyMappingEClass, 1);
        createEAttribute(propertyMappingEClass, 2);
        createEAttribute(propertyMappingEClass, 3);
        createEAttribute(propertyMappingEClass, 4);
        createEAttribute(propertyMappingEClass, 5);
        createEAttribute(propertyMappingEClass, 6);
        createEAttribute(propertyMappingEClass, 7);
        createEAttribute(propertyMappingEClass, 8);
        createEAttribute(propertyMappingEClass, 9);
        createEAttribute(propertyMappingEClass, 10);
        createEAttribute(propertyMappingEClass, 11);
        // The twelfth and last PropertyMapping feature is its only reference, read by
        // getPropertyMapping_ValueMappings at index 11.
        createEReference(propertyMappingEClass, 12);
        propertyMappingFacadeEClass = createEClass(9);
        externalStateEClass = createEClass(10);
        createEReference(externalStateEClass, 20);
        externalStateHandleEClass = createEClass(11);
        externalStateHandleFacadeEClass = createEClass(12);
        externalStateFacadeEClass = createEClass(13);
        externalStateContentEClass = createEClass(14);
        createEReference(externalStateContentEClass, 1);
        valueMappingEClass = createEClass(15);
        createEAttribute(valueMappingEClass, 1);
        createEAttribute(valueMappingEClass, 2);
        createEAttribute(valueMappingEClass, 3);
        createEAttribute(valueMappingEClass, 4);
        valueMappingFacadeEClass = createEClass(16);
        syncInfoEClass = createEClass(17);
        // Feature IDs and classifier IDs are separate sequences, so feature ID 17 here does not
        // clash with syncInfoEClass's own classifier ID 17.
        createEAttribute(syncInfoEClass, 17);
        createEAttribute(syncInfoEClass, 18);
        syncInfoHandleEClass = createEClass(18);
        externalRepositoryConnectionEClass = createEClass(19);
        // Six attributes and then one reference, IDs 17 to 23.
        createEAttribute(externalRepositoryConnectionEClass, 17);
        createEAttribute(externalRepositoryConnectionEClass, 18);
        createEAttribute(externalRepositoryConnectionEClass, 19);
        createEAttribute(externalRepositoryConnectionEClass, 20);
        createEAttribute(externalRepositoryConnectionEClass, 21);
        createEAttribute(externalRepositoryConnectionEClass, 22);
        createEReference(externalRepositoryConnectionEClass, 23);
        externalRepositoryConnectionHandleEClass = createEClass(20);
        externalRepositoryConnectionHandleFacadeEClass = createEClass(21);
        externalRepositoryConnectionFacadeEClass = createEClass(22);
        // Enum IDs continue the classifier sequence after the last class ID, 22.
        syncStatusEEnum = createEEnum(23);
        syncDirectionEEnum = createEEnum(24);
    }

    /**
     * Guard for the second phase, also per instance.
     */
    private boolean isInitialized = false;

    /**
     * Second phase: names the package, wires supertypes, then gives every class and feature its
     * Java type, name, bounds and flags. It then adds enum literals, attaches the package to a
     * resource and adds annotations. It dereferences the fields filled by createPackageContents,
     * so calling it first would throw NullPointerException.
     */
    public void initializePackageContents() {
        if (isInitialized) return;
        isInitialized = true;
        // The namespace URI matches the one used for registration in the constructor and for the
        // registry lookups in init().
        setName("interop");
        setNsPrefix("interop");
        setNsURI("com.ibm.team.interop");
        // Both packages are fetched from the registry by namespace and cast. The eClass() calls in
        // init() are what make sure they are registered before this runs.
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
        ProcessPackage theProcessPackage = (ProcessPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.process");
        // Each Auditable-based class lists the repository base type first, then its own handle,
        // then its facade. EMF places the first supertype's features first in a class's full
        // feature list.
        externalProxyEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        // Making the item class a subtype of its handle lets an ExternalProxy be used wherever an
        // ExternalProxyHandle is expected.
        externalProxyEClass.getESuperTypes().add(this.getExternalProxyHandle());
        externalProxyEClass.getESuperTypes().add(this.getExternalProxyFacade());
        // Each handle pairs the repository's auditable handle type with its handle facade,
        // mirroring the item class above it.
        externalProxyHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        externalProxyHandleEClass.getESuperTypes().add(this.getExternalProxyHandleFacade());
        syncRuleEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        syncRuleEClass.getESuperTypes().add(this.getSyncRuleHandle());
        syncRuleEClass.getESuperTypes().add(this.getSyncRuleFacade());
        syncRuleHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        syncRuleHandleEClass.getESuperTypes().add(this.getSyncRuleHandleFacade());
        // PropertyMapping, ExternalStateContent and ValueMapping extend the repository Helper type
        // instead of Auditable and have no handles. Each is the target type of a containment
        // reference set below.
        propertyMappingEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        propertyMappingEClass.getESuperTypes().add(this.getPropertyMappingFacade());
        externalStateEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        externalStateEClass.getESuperTypes().add(this.getExternalStateHandle());
        externalStateEClass.getESuperTypes().add(this.getExternalStateFacade());
        externalStateHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        externalStateHandleEClass.getESuperTypes().add(this.getExternalStateHandleFacade());
        externalStateContentEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        valueMappingEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        valueMappingEClass.getESuperTypes().add(this.getValueMappingFacade());
        // SyncInfo and ExternalRepositoryConnection build on the repository SimpleItem and
        // SimpleItemHandle types rather than Auditable.
        syncInfoEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        syncInfoEClass.getESuperTypes().add(this.getSyncInfoHandle());
        syncInfoHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        externalRepositoryConnectionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        externalRepositoryConnectionEClass.getESuperTypes().add(this.getExternalRepositoryConnectionHandle());
        externalRepositoryConnectionEClass.getESuperTypes().add(this.getExternalRepositoryConnectionFacade());
        externalRepositoryConnectionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        externalRepositoryConnectionHandleEClass.getESuperTypes().add(this.getExternalRepositoryConnectionHandleFacade());
        // initEClass flags are abstract, interface and generated. Concrete item and handle classes
        // pass false, false, true and map to the internal implementation types.
        initEClass(externalProxyEClass, ExternalProxy.class, "ExternalProxy", false, false, true);
        // initEReference flags, in order: transient, volatile, changeable, containment, resolve
        // proxies, unsettable, unique, derived, ordered. So syncRule is a changeable, unsettable,
        // non-containment, proxy-resolving link to at most one sync-rule handle facade.
        initEReference(getExternalProxy_SyncRule(), this.getSyncRuleHandleFacade(), null, "syncRule", null, 0, 1, ExternalProxy.class, false, false, true, false, true, true, true, false, false);
        // initEAttribute flags, in order: transient, volatile, changeable, unsettable, ID, unique,
        // derived, ordered. lastSyncStatus is required (bounds 1 to 1) with a null default
        // literal, so EMF falls back on the SyncStatus enum's default.
        initEAttribute(getExternalProxy_LastSyncStatus(), this.getSyncStatus(), "lastSyncStatus", null, 1, 1, ExternalProxy.class, false, false, true, true, false, false, false, false);
        // Same shape as lastSyncStatus, except the unique flag is true.
        initEAttribute(getExternalProxy_LastSyncDirection(), this.getSyncDirection(), "lastSyncDirection", null, 1, 1, ExternalProxy.class, false, false, true, true, false, true, false, false);
        // Differs from syncRule only in passing false for unique.
        initEReference(getExternalProxy_ExternalState(), this.getExternalStateHandleFacade(), null, "externalState", null, 0, 1, ExternalProxy.class, false, false, true, false, true, true, false, false, false);
        // String attributes pass an empty default literal. The int, boolean, enum, UUID and
        // timestamp attributes pass null instead.
        initEAttribute(getExternalProxy_LastErrorString(), ecorePackage.getEString(), "lastErrorString", "", 0, 1, ExternalProxy.class, false, false, true, true, false, false, false, false);
        // The UUID data type comes from the repository package; all five state-ID attributes on
        // ExternalProxy are optional, bounds 0 to 1.
        initEAttribute(getExternalProxy_LastSyncedInItemStateId(), theRepositoryPackage.getUUID(), "lastSyncedInItemStateId", null, 0, 1, ExternalProxy.class, false, false, true, true, false, false, false, false);
        initEAttribute(getExternalProxy_LastSyncedInExternalStateId(), theRepositoryPackage.getUUID(), "lastSyncedInExternalStateId", null, 0, 1, ExternalProxy.class, false, false, true, true, false, false, false, false);
        initEAttribute(getExternalProxy_LastSyncedOutItemStateId(), theRepositoryPackage.getUUID(), "lastSyncedOutItemStateId", null, 0, 1, ExternalProxy.class, false, false, true, true, false, true, false, false);
        initEAttribute(getExternalProxy_LastSyncedOutExternalStateId(), theRepositoryPackage.getUUID(), "lastSyncedOutExternalStateId", null, 0, 1, ExternalProxy.class, false, false, true, true, false, true, false, false);
        initEAttribute(getExternalProxy_LastSyncRuleStateId(), theRepositoryPackage.getUUID(), "lastSyncRuleStateId", null, 0, 1, ExternalProxy.class, false, false, true, true, false, false, false, false);
        // cycleCount is a required int with no default literal, so the EInt type's default applies
        // at the model level.
        initEAttribute(getExternalProxy_CycleCount(), ecorePackage.getEInt(), "cycleCount", null, 1, 1, ExternalProxy.class, false, false, true, true, false, false, false, false);
        initEClass(externalProxyHandleEClass, ExternalProxyHandle.class, "ExternalProxyHandle", false, false, true);
        // Facade classes pass true, true, false: abstract interfaces bound to the public interface
        // types rather than the internal implementations.
        initEClass(externalProxyHandleFacadeEClass, IExternalProxyHandle.class, "ExternalProxyHandleFacade", true, true, false);
        initEClass(externalProxyFacadeEClass, IExternalProxy.class, "ExternalProxyFacade", true, true, false);
        // Features are initialized through their getters, so the order of these calls does not
        // matter; only the create calls in the first phase fix list positions.
        initEClass(syncRuleEClass, SyncRule.class, "SyncRule", false, false, true);
        // name is the only SyncRule string attribute with a lower bound of 1. The annotation
        // groups later mark it as a teamAttribute id and a unique queryable property.
        initEAttribute(getSyncRule_Name(), ecorePackage.getEString(), "name", "", 1, 1, SyncRule.class, false, false, true, true, false, true, false, false);
        initEAttribute(getSyncRule_ExternalTypeName(), ecorePackage.getEString(), "externalTypeName", "", 0, 1, SyncRule.class, false, false, true, true, false, true, false, false);
        initEAttribute(getSyncRule_SyncItemTypeName(), ecorePackage.getEString(), "syncItemTypeName", "", 0, 1, SyncRule.class, false, false, true, true, false, false, false, false);
        initEAttribute(getSyncRule_SyncItemTypeNsURI(), ecorePackage.getEString(), "syncItemTypeNsURI", "", 0, 1, SyncRule.class, false, false, true, true, false, false, false, false);
        initEAttribute(getSyncRule_SyncItemTypeQualifier(), ecorePackage.getEString(), "syncItemTypeQualifier", "", 0, 1, SyncRule.class, false, false, true, true, false, true, false, false);
        initEAttribute(getSyncRule_ExternalManager(), ecorePackage.getEString(), "externalManager", "", 0, 1, SyncRule.class, false, false, true, true, false, false, false, false);
        // A single optional, non-containment reference to an external repository connection handle
        // facade.
        initEReference(getSyncRule_ExternalRepository(), this.getExternalRepositoryConnectionHandleFacade(), null, "externalRepository", null, 0, 1, SyncRule.class, false, false, true, false, true, true, true, false, false);
        initEAttribute(getSyncRule_ItemManager(), ecorePackage.getEString(), "itemManager", "", 0, 1, SyncRule.class, false, false, true, true, false, false, false, false);
        initEReference(getSyncRule_ProjectArea(), theProcessPackage.getProjectAreaHandleFacade(), null, "projectArea", null, 0, 1, SyncRule.class, false, false, true, false, true, true, true, false, false);
        // An upper bound of -1 makes enabledTeamAreas a many-valued list of team-area handle
        // facades from the process package.
        initEReference(getSyncRule_EnabledTeamAreas(), theProcessPackage.getTeamAreaHandleFacade(), null, "enabledTeamAreas", null, 0, -1, SyncRule.class, false, false, true, false, true, true, true, false, false);
        // propertyMappings sets containment true and resolve proxies false and is many-valued, so
        // the mappings are owned by and stored inside the sync rule rather than referenced by
        // handle.
        initEReference(getSyncRule_PropertyMappings(), this.getPropertyMappingFacade(), null, "propertyMappings", null, 0, -1, SyncRule.class, false, false, true, true, false, true, true, false, false);
        // maxCycleCount is a required int with the same shape as cycleCount on ExternalProxy.
        initEAttribute(getSyncRule_MaxCycleCount(), ecorePackage.getEInt(), "maxCycleCount", null, 1, 1, SyncRule.class, false, false, true, true, false, false, false, false);
        initEAttribute(getSyncRule_OutgoingDisabled(), ecorePackage.getEBoolean(), "outgoingDisabled", null, 1, 1, SyncRule.class, false, false, true, true, false, true, false, false);
        initEAttribute(getSyncRule_SyncAllItemStates(), ecorePackage.getEBoolean(), "syncAllItemStates", null, 1, 1, SyncRule.class, false, false, true, true, false, true, false, false);
        // SyncRule reaches SyncInfo through its handle type, as a single optional non-containment
        // reference.
        initEReference(getSyncRule_SyncInfo(), this.getSyncInfoHandle(), null, "syncInfo", null, 0, 1, SyncRule.class, false, false, true, false, true, true, true, false, false);
        initEClass(syncRuleHandleEClass, SyncRuleHandle.class, "SyncRuleHandle", false, false, true);
        initEClass(syncRuleHandleFacadeEClass, ISyncRuleHandle.class, "SyncRuleHandleFacade", true, true, false);
        initEClass(syncRuleFacadeEClass, ISyncRule.class, "SyncRuleFacade", true, true, false);
        initEClass(propertyMappingEClass, PropertyMapping.class, "PropertyMapping", false, false, true);
        initEAttribute(getPropertyMapping_ItemPropertyName(), ecorePackage.getEString(), "itemPropertyName", "", 0, 1, PropertyMapping.class, false, false, true, true, false, false, false, false);
        initEAttribute(getPropertyMapping_ExternalPropertyName(), ecorePackage.getEString(), "externalPropertyName", "", 0, 1, PropertyMapping.class, false, false, true, true, false, false, false, false);
        initEAttribute(getPropertyMapping_Incoming(), ecorePackage.getEBoolean(), "incoming", null, 1, 1, PropertyMapping.class, false, false, true, true, false, true, false, false);
        initEAttribute(getPropertyMapping_Outgoing(), ecorePackage.getEBoolean(), "outgoing", null, 1, 1, PropertyMapping.class, false, false, true, true, false, true, false, false);
        initEAttribute(getPropertyMapping_ItemIdentifier(), ecorePackage.getEBoolean(), "itemIdentifier", null, 1, 1, PropertyMapping.class, false, false, true, true, false, true, false, false);
        initEAttribute(getPropertyMapping_ExternalIdentifier(), ecorePackage.getEBoolean(), "externalIdentifier", null, 1, 1, PropertyMapping.class, false, false, true, true, false, true, false, false);
        initEAttribute(getPropertyMapping_ExternalModifier(), ecorePackage.getEBoolean(), "externalModifier", null, 1, 1, PropertyMapping.class, false, false, true, true, false, true, false, false);
        initEAttribute(getPropertyMapping_RequiredItemProperties(), ecorePackage.getEString(), "requiredItemProperties", "", 0, 1, PropertyMapping.class, false, false, true, true, false, true, false, false);
        initEAttribute(getPropertyMapping_RequiredExternalProperties(), ecorePackage.getEString(), "requiredExternalProperties", "", 0, 1, PropertyMapping.class, false, false, true, true, false, true, false, false);
        initEAttribute(getPropertyMapping_TransformExtension(), ecorePackage.getEString(), "transformExtension", "", 0, 1, PropertyMapping.class, false, false, true, true, false, false, false, false);
        initEAttribute(getPropertyMapping_ReferenceSyncRule(), ecorePackage.getEString(), "referenceSyncRule", "", 0, 1, PropertyMapping.class, false, false, true, true, false, false, false, false);
        // valueMappings nests one level deeper, inside each property mapping: contained,
        // many-valued, without proxy resolution.
        initEReference(getPropertyMapping_ValueMappings(), this.getValueMappingFacade(), null, "valueMappings", null, 0, -1, PropertyMapping.class, false, false, true, true, false, true, true, false, false);
        initEClass(propertyMappingFacadeEClass, IPropertyMapping.class, "PropertyMappingFacade", true, true, false);
        initEClass(externalStateEClass, ExternalState.class, "ExternalState", false, false, true);
        // contentValues is contained and many-valued; unlike the other containment lists here, it
        // passes false for unique.
        initEReference(getExternalState_ContentValues(), this.getExternalStateContent(), null, "contentValues", null, 0, -1, ExternalState.class, false, false, true, true, false, true, false, false, false);
        initEClass(externalStateHandleEClass, ExternalStateHandle.class, "ExternalStateHandle", false, false, true);
        initEClass(externalStateHandleFacadeEClass, IExternalStateHandle.class, "ExternalStateHandleFacade", true, true, false);
        initEClass(externalStateFacadeEClass, IExternalState.class, "ExternalStateFacade", true, true, false);
        initEClass(externalStateContentEClass, ExternalStateContent.class, "ExternalStateContent", false, false, true);
        // content targets the repository Content facade and is contained in ExternalStateContent,
        // at most one per entry.
        initEReference(getExternalStateContent_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 0, 1, ExternalStateContent.class, false, false, true, true, false, true, true, false, false);
        initEClass(valueMappingEClass, ValueMapping.class, "ValueMapping", false, false, true);
        initEAttribute(getValueMapping_ItemValue(), ecorePackage.getEString(), "itemValue", "", 0, 1, ValueMapping.class, false, false, true, true, false, false, false, false);
        initEAttribute(getValueMapping_ExternalValue(), ecorePackage.getEString(), "externalValue", "", 0, 1, ValueMapping.class, false, false, true, true, false, false, false, false);
        initEAttribute(getValueMapping_DefaultItemValue(), ecorePackage.getEBoolean(), "defaultItemValue", null, 1, 1, ValueMapping.class, false, false, true, true, false, false, false, false);
        initEAttribute(getValueMapping_DefaultExternalValue(), ecorePackage.getEBoolean(), "defaultExternalValue", null, 1, 1, ValueMapping.class, false, false, true, true, false, false, false, false);
        initEClass(valueMappingFacadeEClass, IValueMapping.class, "ValueMappingFacade", true, true, false);
        initEClass(syncInfoEClass, SyncInfo.class, "SyncInfo", false, false, true);
        // The timestamp type comes from the repository package; lastSearchTime is optional.
        initEAttribute(getSyncInfo_LastSearchTime(), theRepositoryPackage.getTimestamp(), "lastSearchTime", null, 0, 1, SyncInfo.class, false, false, true, true, false, true, false, false);
        initEAttribute(getSyncInfo_Disabled(), ecorePackage.getEBoolean(), "disabled", null, 1, 1, SyncInfo.class, false, false, true, true, false, true, false, false);
        initEClass(syncInfoHandleEClass, SyncInfoHandle.class, "SyncInfoHandle", false, false, true);
        initEClass(externalRepositoryConnectionEClass, ExternalRepositoryConnection.class, "ExternalRepositoryConnection", false, false, true);
        initEAttribute(getExternalRepositoryConnection_Name(), ecorePackage.getEString(), "name", "", 1, 1, ExternalRepositoryConnection.class, false, false, true, true, false, true, false, false);
        initEAttribute(getExternalRepositoryConnection_ConnectionInfo(), ecorePackage.getEString(), "connectionInfo", "", 0, 1, ExternalRepositoryConnection.class, false, false, true, true, false, true, false, false);
        initEAttribute(getExternalRepositoryConnection_Credentials(), ecorePackage.getEString(), "credentials", "", 0, 1, ExternalRepositoryConnection.class, false, false, true, true, false, true, false, false);
        // username and password are the only attributes in this package with the derived flag, the
        // seventh of the eight, set to true.
        initEAttribute(getExternalRepositoryConnection_Username(), ecorePackage.getEString(), "username", "", 0, 1, ExternalRepositoryConnection.class, false, false, true, true, false, true, true, false);
        initEAttribute(getExternalRepositoryConnection_Password(), ecorePackage.getEString(), "password", "", 0, 1, ExternalRepositoryConnection.class, false, false, true, true, false, true, true, false);
        initEAttribute(getExternalRepositoryConnection_OutgoingSyncDisabled(), ecorePackage.getEBoolean(), "outgoingSyncDisabled", null, 1, 1, ExternalRepositoryConnection.class, false, false, true, true, false, true, false, false);
        initEReference(getExternalRepositoryConnection_ProjectArea(), theProcessPackage.getProjectAreaHandleFacade(), null, "projectArea", null, 0, 1, ExternalRepositoryConnection.class, false, false, true, false, true, true, true, false, false);
        initEClass(externalRepositoryConnectionHandleEClass, ExternalRepositoryConnectionHandle.class, "ExternalRepositoryConnectionHandle", false, false, true);
        initEClass(externalRepositoryConnectionHandleFacadeEClass, IExternalRepositoryConnectionHandle.class, "ExternalRepositoryConnectionHandleFacade", true, true, false);
        initEClass(externalRepositoryConnectionFacadeEClass, IExternalRepositoryConnection.class, "ExternalRepositoryConnectionFacade", true, true, false);
        // Literals are added in order, and EMF uses the first one as the enum's default.
        // UNINITIALIZED is therefore the model-level default for lastSyncStatus, which has no
        // default literal.
        initEEnum(syncStatusEEnum, SyncStatus.class, "SyncStatus");
        addEEnumLiteral(syncStatusEEnum, SyncStatus.UNINITIALIZED_LITERAL);
        addEEnumLiteral(syncStatusEEnum, SyncStatus.OK_LITERAL);
        addEEnumLiteral(syncStatusEEnum, SyncStatus.PENDING_LITERAL);
        addEEnumLiteral(syncStatusEEnum, SyncStatus.OUTGOING_ERROR_LITERAL);
        addEEnumLiteral(syncStatusEEnum, SyncStatus.INCOMING_ERROR_LITERAL);
        addEEnumLiteral(syncStatusEEnum, SyncStatus.CONFLICT_LITERAL);
        addEEnumLiteral(syncStatusEEnum, SyncStatus.CYCLE_LITERAL);
        // NONE, added first, is likewise the model-level default for lastSyncDirection.
        initEEnum(syncDirectionEEnum, SyncDirection.class, "SyncDirection");
        addEEnumLiteral(syncDirectionEEnum, SyncDirection.NONE_LITERAL);
        addEEnumLiteral(syncDirectionEEnum, SyncDirection.INCOMING_LITERAL);
        addEEnumLiteral(syncDirectionEEnum, SyncDirection.OUTGOING_LITERAL);
        // Places the package in a resource whose URI is the namespace, so its classifiers can be
        // addressed by URI. This runs only after every classifier is complete.
        createResource("com.ibm.team.interop");
        // Annotation groups come last, once every class and feature exists and is named; each
        // helper reaches features through the getters.
        createTeamPackageAnnotations();
        createTeamClassAnnotations();
        createQueryablePropertyAnnotations();
        createTeamReferenceAnnotations();
        createTeamAttributeAnnotations();
        createComAnnotations();
    }

    /**
     * One package-level annotation. Its details array alternates keys and values, as addAnnotation
     * expects, giving four pairs.
     */
    protected void createTeamPackageAnnotations() {
        String source = "teamPackage";
        addAnnotation
          (this, 
           source, 
           new String[] {
             "clientBasePackage", "com.ibm.team",
             "clientPackageSuffix", "common.internal",
             "dbMapQueryablePropertiesOnly", "true",
             "readAccessPolicy", "PROTECTED"
           });
    }

    /**
     * Every entry here carries the same four keys, and only the values differ. id is true just for
     * SyncRule name and ExternalRepositoryConnection name. dbStringSize is LARGE for
     * lastErrorString and the two required-properties strings, MEDIUM for connectionInfo, and
     * SMALL elsewhere.
     */
    protected void createTeamAttributeAnnotations() {
        String source = "teamAttribute";
        // lastSyncStatus is the one attribute whose minRetrievalProfile is SMALL; lastErrorString
        // is the one set to LARGE.
        addAnnotation
          (getExternalProxy_LastSyncStatus(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "SMALL"
           });
        addAnnotation
          (getExternalProxy_LastSyncDirection(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalProxy_LastErrorString(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getExternalProxy_LastSyncedInItemStateId(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalProxy_LastSyncedInExternalStateId(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalProxy_LastSyncedOutItemStateId(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalProxy_LastSyncedOutExternalStateId(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalProxy_LastSyncRuleStateId(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalProxy_CycleCount(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        // Marked as an id here; its queryableProperty entry also sets unique true.
        // ExternalRepositoryConnection name gets the same pair.
        addAnnotation
          (getSyncRule_Name(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "true",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ExternalTypeName(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_SyncItemTypeName(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_SyncItemTypeNsURI(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_SyncItemTypeQualifier(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ExternalManager(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ItemManager(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_MaxCycleCount(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_OutgoingDisabled(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_SyncAllItemStates(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_ItemPropertyName(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_ExternalPropertyName(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_Incoming(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_Outgoing(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_ItemIdentifier(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_ExternalIdentifier(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_ExternalModifier(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        // The two required-properties strings are the only PropertyMapping attributes sized LARGE.
        addAnnotation
          (getPropertyMapping_RequiredItemProperties(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_RequiredExternalProperties(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "LARGE",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_TransformExtension(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_ReferenceSyncRule(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getValueMapping_ItemValue(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getValueMapping_ExternalValue(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getValueMapping_DefaultItemValue(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getValueMapping_DefaultExternalValue(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncInfo_LastSearchTime(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncInfo_Disabled(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalRepositoryConnection_Name(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "true",
             "minRetrievalProfile", "DEFAULT"
           });
        // connectionInfo is the only attribute sized MEDIUM.
        addAnnotation
          (getExternalRepositoryConnection_ConnectionInfo(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "MEDIUM",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalRepositoryConnection_Credentials(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalRepositoryConnection_OutgoingSyncDisabled(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbStringSize", "SMALL",
             "id", "false",
             "minRetrievalProfile", "DEFAULT"
           });
    }

    /**
     * Adds an annotation with this source and an empty details array to the three classes that
     * extend the repository Helper type, so each annotation carries only its source.
     */
    protected void createComAnnotations() {
        String source = "com.ibm.team.codegen.helperTypeMarker";
        addAnnotation
          (propertyMappingEClass, 
           source, 
           new String[] {

           });
        addAnnotation
          (externalStateContentEClass, 
           source, 
           new String[] {

           });
        addAnnotation
          (valueMappingEClass, 
           source, 
           new String[] {

           });
    }

    /**
     * teamClass entries take two shapes. The item and handle classes of ExternalProxy,
     * ExternalState and ExternalRepositoryConnection get five persistence and access keys. Each of
     * the ten facades gets facadeForClass, naming the class it stands for. The readAccessPolicy
     * value points to the package-level policy, which createTeamPackageAnnotations sets to
     * PROTECTED.
     */
    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        addAnnotation
          (externalProxyEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "true",
             "dbPersistable", "true",
             "hasHandle", "true",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (externalProxyHandleEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "true",
             "dbPersistable", "true",
             "hasHandle", "true",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        // facadeForClass values are the class names passed to initEClass, so renaming a class
        // there means updating the matching string here.
        addAnnotation
          (externalProxyHandleFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ExternalProxyHandle"
           });
        addAnnotation
          (externalProxyFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ExternalProxy"
           });
        addAnnotation
          (syncRuleHandleFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "SyncRuleHandle"
           });
        addAnnotation
          (syncRuleFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "SyncRule"
           });
        addAnnotation
          (propertyMappingFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "PropertyMapping"
           });
        addAnnotation
          (externalStateEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "true",
             "dbPersistable", "true",
             "hasHandle", "true",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (externalStateHandleEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "true",
             "dbPersistable", "true",
             "hasHandle", "true",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (externalStateHandleFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ExternalStateHandle"
           });
        addAnnotation
          (externalStateFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ExternalState"
           });
        addAnnotation
          (valueMappingFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ValueMapping"
           });
        addAnnotation
          (externalRepositoryConnectionEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "true",
             "dbPersistable", "true",
             "hasHandle", "true",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (externalRepositoryConnectionHandleEClass, 
           source, 
           new String[] {
             "allowsStateExtensions", "true",
             "dbPersistable", "true",
             "hasHandle", "true",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
          (externalRepositoryConnectionHandleFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ExternalRepositoryConnectionHandle"
           });
        addAnnotation
          (externalRepositoryConnectionFacadeEClass, 
           source, 
           new String[] {
             "facadeForClass", "ExternalRepositoryConnection"
           });
    }

    /**
     * Marks the features exposed for queries, each with a unique flag and a visibility. unique is
     * true only for the two name attributes that the teamAttribute group also marks as ids.
     */
    protected void createQueryablePropertyAnnotations() {
        String source = "queryableProperty";
        // References appear here as well as attributes; syncRule and externalState are the
        // queryable references on ExternalProxy.
        addAnnotation
          (getExternalProxy_SyncRule(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getExternalProxy_LastSyncStatus(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getExternalProxy_ExternalState(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_Name(), 
           source, 
           new String[] {
             "unique", "true",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ExternalTypeName(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_SyncItemTypeName(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_SyncItemTypeNsURI(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ExternalManager(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ExternalRepository(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ItemManager(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ProjectArea(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getExternalRepositoryConnection_Name(), 
           source, 
           new String[] {
             "unique", "true",
             "visibility", "DEFAULT"
           });
        addAnnotation
          (getExternalRepositoryConnection_ProjectArea(), 
           source, 
           new String[] {
             "unique", "false",
             "visibility", "DEFAULT"
           });
    }

    /**
     * Reference-level settings with the same four keys for each of the eight references listed.
     * propertyMappings alone uses minRetrievalProfile LARGE; every other reference here uses
     * DEFAULT.
     */
    protected void createTeamReferenceAnnotations() {
        String source = "teamReference";
        addAnnotation
          (getExternalProxy_SyncRule(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbReuseMembers", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalProxy_ExternalState(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbReuseMembers", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ExternalRepository(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbReuseMembers", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_ProjectArea(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbReuseMembers", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getSyncRule_PropertyMappings(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbReuseMembers", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "LARGE"
           });
        addAnnotation
          (getSyncRule_SyncInfo(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbReuseMembers", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getPropertyMapping_ValueMappings(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbReuseMembers", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "DEFAULT"
           });
        addAnnotation
          (getExternalRepositoryConnection_ProjectArea(), 
           source, 
           new String[] {
             "belongsToHandle", "false",
             "dbReuseMembers", "false",
             "forceNonHandleType", "false",
             "minRetrievalProfile", "DEFAULT"
           });
    }

}
