/*
 * Builds the EMF Ecore metamodel for change-history data and publishes it in the global package
 * registry. It covers four classes (ChangeLog, ChangeEntry, ChangeEvent, HistoryDTO) and one enum.
 * init() is the entry point. It reuses or creates the package, loads the repository package it
 * depends on, and then runs createPackageContents to make bare meta-objects and
 * initializePackageContents to give them names, types, bounds and supertypes. It then freezes and
 * registers the package. The feature getters find each attribute or reference by its position in
 * its class's feature list, so they rely on the creation order in createPackageContents.
 */
package com.ibm.rqm.integration.common.history.dto.impl;

import com.ibm.rqm.integration.common.history.dto.ChangeEntry;
import com.ibm.rqm.integration.common.history.dto.ChangeEvent;
import com.ibm.rqm.integration.common.history.dto.ChangeEventType;
import com.ibm.rqm.integration.common.history.dto.ChangeLog;
import com.ibm.rqm.integration.common.history.dto.HistoryDTO;
import com.ibm.rqm.integration.common.history.dto.HistoryFactory;
import com.ibm.rqm.integration.common.history.dto.HistoryPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Singleton package object. Each build step is guarded by its own flag, so repeated calls are
 * harmless, but the steps must still run in the order init() uses.
 */
public class HistoryPackageImpl extends EPackageImpl implements HistoryPackage {
    /**
     * The meta-object handles stay null until createPackageContents assigns them, so every getter
     * below returns null, or throws, if it is called before then.
     */
    private EClass changeLogEClass = null;

    private EClass changeEntryEClass = null;

    private EClass changeEventEClass = null;

    private EClass historyDTOEClass = null;

    private EEnum changeEventTypeEEnum = null;

    /**
     * Private so that instances come only from init(). It hands the namespace URI and the factory
     * singleton to EPackageImpl, which later serves getHistoryFactory.
     */
    private HistoryPackageImpl() {
        super("com.ibm.rqm.planning.history.dto", HistoryFactory.eINSTANCE);
    }

    /**
     * Static, so the build happens once per class loader. Once it is set, init() answers from the
     * registry instead of building again.
     */
    private static boolean isInited = false;
    public static HistoryPackage init() {
        if (isInited) return (HistoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.rqm.planning.history.dto");
        // Reuses an entry already registered under the URI only if it is a HistoryPackageImpl. If
        // nothing is registered, or the entry is of another kind such as a lazy descriptor, a
        // fresh package is built instead.
        HistoryPackageImpl theHistoryPackage = (HistoryPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.rqm.planning.history.dto") instanceof HistoryPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.rqm.planning.history.dto") : new HistoryPackageImpl());
        // Set before the contents are built, so a nested call to init() during the build goes to
        // the registry branch instead of starting a second build.
        isInited = true;
        // Touching the repository package's singleton loads it, so the registry lookup in
        // initializePackageContents can find the Helper supertype and the Timestamp data type.
        RepositoryPackage.eINSTANCE.eClass();
        theHistoryPackage.createPackageContents();
        theHistoryPackage.initializePackageContents();
        // Freezing marks the metamodel as complete before it is put in the registry for other code
        // to use.
        theHistoryPackage.freeze();
        EPackage.Registry.INSTANCE.put("com.ibm.rqm.planning.history.dto", theHistoryPackage);
        return theHistoryPackage;
    }

    
  	@Override
	public EClass getChangeLog() {
        return changeLogEClass;
    }

    
    @Override
	public EAttribute getChangeLog_ModifiedDate() {
        // Position 0 is the first feature created on changeLogEClass. The ids passed at creation
        // start at 1 while list positions start at 0, so id 1 maps to get(0).
        return (EAttribute)changeLogEClass.getEStructuralFeatures().get(0);
    }

    @Override
	public EReference getChangeLog_ChangeEntries() {
        // The cast holds only because the second feature created on ChangeLog is a reference.
        // Reordering the create calls would make this throw ClassCastException.
        return (EReference)changeLogEClass.getEStructuralFeatures().get(1);
    }

    @Override
	public EAttribute getChangeLog_ModifiedBy() {
        return (EAttribute)changeLogEClass.getEStructuralFeatures().get(2);
    }

    @Override
	public EReference getChangeLog_ChangeEvents() {
        return (EReference)changeLogEClass.getEStructuralFeatures().get(3);
    }

    @Override
	public EAttribute getChangeLog_ModifiedByUserId() {
        // Last of the five ChangeLog features: id 5 at creation, position 4 here.
        return (EAttribute)changeLogEClass.getEStructuralFeatures().get(4);
    }

    
    @Override
	public EClass getChangeEntry() {
        return changeEntryEClass;
    }

    
    @Override
	public EAttribute getChangeEntry_Name() {
        // ChangeEntry has four string attributes created in the order name, oldValue, newValue,
        // diff, which gives positions 0 to 3.
        return (EAttribute)changeEntryEClass.getEStructuralFeatures().get(0);
    }

    
    @Override
	public EAttribute getChangeEntry_OldValue() {
        return (EAttribute)changeEntryEClass.getEStructuralFeatures().get(1);
    }

    
    @Override
	public EAttribute getChangeEntry_NewValue() {
        return (EAttribute)changeEntryEClass.getEStructuralFeatures().get(2);
    }

    
    @Override
	public EAttribute getChangeEntry_Diff() {
        return (EAttribute)changeEntryEClass.getEStructuralFeatures().get(3);
    }

    
    @Override
	public EClass getChangeEvent() {
        return changeEventEClass;
    }

    
    @Override
	public EAttribute getChangeEvent_Name() {
        return (EAttribute)changeEventEClass.getEStructuralFeatures().get(0);
    }

    
    @Override
	public EAttribute getChangeEvent_EventType() {
        // Position 1 holds the enum-typed attribute, not a string, because eventType is the second
        // feature created on ChangeEvent.
        return (EAttribute)changeEventEClass.getEStructuralFeatures().get(1);
    }

    
    @Override
	public EAttribute getChangeEvent_Event() {
        return (EAttribute)changeEventEClass.getEStructuralFeatures().get(2);
    }

    
    @Override
	public EClass getHistoryDTO() {
        return historyDTOEClass;
    }

    
    @Override
	public EAttribute getHistoryDTO_Remaining() {
        // HistoryDTO features: remaining is at position 0 and the changeLogs reference is at
        // position 1.
        return (EAttribute)historyDTOEClass.getEStructuralFeatures().get(0);
    }

    
    @Override
	public EReference getHistoryDTO_ChangeLogs() {
        return (EReference)historyDTOEClass.getEStructuralFeatures().get(1);
    }

    
    @Override
	public EEnum getChangeEventType() {
        return changeEventTypeEEnum;
    }

    
    @Override
	public HistoryFactory getHistoryFactory() {
        // Returns the factory passed to the constructor, typed as this package's factory.
        return (HistoryFactory)getEFactoryInstance();
    }

    private boolean isCreated = false;

    
    /**
     * Creates empty meta-objects in a fixed order that the getters depend on. Classifier ids 0 to
     * 3 go to the classes and 4 to the enum, and feature ids restart at 1 within each class. Names
     * and types are added later by initializePackageContents.
     */
    public void createPackageContents() {
        if (isCreated) return;
        isCreated = true;

        // ChangeLog features, in order: modifiedDate, changeEntries, modifiedBy, changeEvents,
        // modifiedByUserId.
        changeLogEClass = createEClass(0);
        createEAttribute(changeLogEClass, 1);
        createEReference(changeLogEClass, 2);
        createEAttribute(changeLogEClass, 3);
        createEReference(changeLogEClass, 4);
        createEAttribute(changeLogEClass, 5);

        changeEntryEClass = createEClass(1);
        createEAttribute(changeEntryEClass, 1);
        createEAttribute(changeEntryEClass, 2);
        createEAttribute(changeEntryEClass, 3);
        createEAttribute(changeEntryEClass, 4);

        changeEventEClass = createEClass(2);
        createEAttribute(changeEventEClass, 1);
        createEAttribute(changeEventEClass, 2);
        createEAttribute(changeEventEClass, 3);

        historyDTOEClass = createEClass(3);
        createEAttribute(historyDTOEClass, 1);
        createEReference(historyDTOEClass, 2);

        // The enum gets the next classifier id after the four classes. Its literals are added
        // during initialization.
        changeEventTypeEEnum = createEEnum(4);
    }

    private boolean isInitialized = false;

    
    /**
     * Requires createPackageContents to have run first, because every field and getter used here
     * reads the objects it made.
     */
    public void initializePackageContents() {
        if (isInitialized) return;
        isInitialized = true;

        setName("history");
        setNsPrefix("history");
        setNsURI("com.ibm.rqm.planning.history.dto");

        // Found by namespace URI. This relies on the repository package already being registered,
        // which init() ensures before calling this method.
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

        // Each of the four classes gets the repository Helper class as its supertype. Supertypes
        // are added before initEClass and the features are set up.
        changeLogEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        changeEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        changeEventEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        historyDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

        initEClass(changeLogEClass, ChangeLog.class, "ChangeLog", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Lower bound 0 and upper bound 1 make this a single optional value. It is unsettable, so
        // an explicitly set value can be told apart from one never set.
        initEAttribute(getChangeLog_ModifiedDate(), theRepositoryPackage.getTimestamp(), "modifiedDate", null, 0, 1, ChangeLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Upper bound -1 means the list is unbounded. The reference is not composite and resolves
        // proxies, so the ChangeLog refers to its entries without containing them.
        initEReference(getChangeLog_ChangeEntries(), this.getChangeEntry(), null, "changeEntries", null, 0, -1, ChangeLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeLog_ModifiedBy(), ecorePackage.getEString(), "modifiedBy", null, 0, 1, ChangeLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getChangeLog_ChangeEvents(), this.getChangeEvent(), null, "changeEvents", null, 0, -1, ChangeLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeLog_ModifiedByUserId(), ecorePackage.getEString(), "modifiedByUserId", null, 0, 1, ChangeLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(changeEntryEClass, ChangeEntry.class, "ChangeEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getChangeEntry_Name(), ecorePackage.getEString(), "name", null, 0, 1, ChangeEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeEntry_OldValue(), ecorePackage.getEString(), "oldValue", null, 0, 1, ChangeEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeEntry_NewValue(), ecorePackage.getEString(), "newValue", null, 0, 1, ChangeEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeEntry_Diff(), ecorePackage.getEString(), "diff", null, 0, 1, ChangeEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(changeEventEClass, ChangeEvent.class, "ChangeEvent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getChangeEvent_Name(), ecorePackage.getEString(), "name", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Typed by this package's own enum, which already exists because createPackageContents
        // made it.
        initEAttribute(getChangeEvent_EventType(), this.getChangeEventType(), "eventType", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeEvent_Event(), ecorePackage.getEString(), "event", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(historyDTOEClass, HistoryDTO.class, "HistoryDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // A single optional int that, being unsettable, can be told apart from an unset value even
        // when it is 0.
        initEAttribute(getHistoryDTO_Remaining(), ecorePackage.getEInt(), "remaining", null, 0, 1, HistoryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Refers to ChangeLog instances, unbounded and not contained, like the reference lists
        // inside ChangeLog.
        initEReference(getHistoryDTO_ChangeLogs(), this.getChangeLog(), null, "changeLogs", null, 0, -1, HistoryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEEnum(changeEventTypeEEnum, ChangeEventType.class, "ChangeEventType");
        // Literals are added in this order, which sets their order in the enum's literal list.
        addEEnumLiteral(changeEventTypeEEnum, ChangeEventType.ADDED_LITERAL);
        addEEnumLiteral(changeEventTypeEEnum, ChangeEventType.REMOVED_LITERAL);
        addEEnumLiteral(changeEventTypeEEnum, ChangeEventType.OTHER_LITERAL);
        addEEnumLiteral(changeEventTypeEEnum, ChangeEventType.SIGNATURE_LITERAL);
        addEEnumLiteral(changeEventTypeEEnum, ChangeEventType.CONTENT_EXCEEDED_LITERAL);
        addEEnumLiteral(changeEventTypeEEnum, ChangeEventType.RESTORED_LITERAL);
        addEEnumLiteral(changeEventTypeEEnum, ChangeEventType.DELETED_LITERAL);

        // Places the package in a resource whose URI is the namespace URI, so references to its
        // classifiers can be written and resolved by that URI.
        createResource("com.ibm.rqm.planning.history.dto");

        createTeamPackageAnnotations();
        createComAnnotations();
    }

    
    /**
     * The string array is read as alternating key and value pairs: clientBasePackage,
     * clientPackageSuffix and version.
     */
    protected void createTeamPackageAnnotations() {	
        String source = "teamPackage";	
        addAnnotation
          (this, 
           source, 
           new String[] {
           "clientBasePackage", "com.ibm.rqm.integration.common",
           "clientPackageSuffix", "dto",
           "version", "1"
           });
    }


    
    /**
     * Adds an annotation with no detail entries under one source to each of the four classes. It
     * acts only as a marker on each class.
     */
    protected void createComAnnotations() {	
        String source = "com.ibm.team.codegen.helperTypeMarker";	
        addAnnotation
          (changeLogEClass, 
           source, 
           new String[] {
           });
        addAnnotation
          (changeEntryEClass, 
           source, 
           new String[] {
           });
        addAnnotation
          (changeEventEClass, 
           source, 
           new String[] {
           });
        addAnnotation
          (historyDTOEClass, 
           source, 
           new String[] {
           });
    }

}
