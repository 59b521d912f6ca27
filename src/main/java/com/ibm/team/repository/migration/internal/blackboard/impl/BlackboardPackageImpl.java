package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.DynamicElement;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.WrappedElement;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class BlackboardPackageImpl extends EPackageImpl implements
        BlackboardPackage {
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private EClass dynamicElementEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private EClass dynamicItemHandleEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private EClass dynamicItemEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private EClass elementPropertyEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private EClass referenceCollectionEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private EClass unknownPropertiesEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private EClass wrappedElementEClass = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private EClass arbitraryPropertiesEClass = null;

    /**
     * Creates an instance of the model <b>Package</b>, registered with
     * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
     * package URI value.
     * <p>
     * Note: the correct way to create the package is via the static factory method {@link #init init()}, which also performs
     * initialization of the package, or returns the registered package, if one already exists.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see org.eclipse.emf.ecore.EPackage.Registry
     * @see com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage#eNS_URI
     * @see #init()
     * @generated
     */
    private BlackboardPackageImpl() {
        super(eNS_URI, BlackboardFactory.eINSTANCE);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
     * 
     * <p>This method is used to initialize {@link BlackboardPackage#eINSTANCE} when that field is accessed.
     * Clients should not invoke it directly. Instead, they should simply access that field to obtain the package.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #eNS_URI
     * @see #createPackageContents()
     * @see #initializePackageContents()
     * @generated
     */
    public static BlackboardPackage init() {
        if (isInited)
            return (BlackboardPackage) EPackage.Registry.INSTANCE
                    .getEPackage(BlackboardPackage.eNS_URI);

        // Obtain or create and register package
        BlackboardPackageImpl theBlackboardPackage = (BlackboardPackageImpl) (EPackage.Registry.INSTANCE
                .getEPackage(BlackboardPackage.eNS_URI) instanceof BlackboardPackageImpl ? EPackage.Registry.INSTANCE
                .getEPackage(BlackboardPackage.eNS_URI)
                : new BlackboardPackageImpl());

        isInited = true;

        // Create package meta-data objects
        theBlackboardPackage.createPackageContents();

        // Initialize created meta-data
        theBlackboardPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theBlackboardPackage.freeze();

        return theBlackboardPackage;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getDynamicElement() {
        return dynamicElementEClass;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getDynamicItemHandle() {
        return dynamicItemHandleEClass;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getDynamicItem() {
        return dynamicItemEClass;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getElementProperty() {
        return elementPropertyEClass;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EAttribute getElementProperty_Key() {
        return (EAttribute) elementPropertyEClass.getEStructuralFeatures().get(
                0);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EAttribute getElementProperty_Value() {
        return (EAttribute) elementPropertyEClass.getEStructuralFeatures().get(
                1);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getReferenceCollection() {
        return referenceCollectionEClass;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getReferenceCollection_Items() {
        return (EReference) referenceCollectionEClass.getEStructuralFeatures()
                .get(0);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getUnknownProperties() {
        return unknownPropertiesEClass;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getWrappedElement() {
        return wrappedElementEClass;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getWrappedElement_UnknownProperties() {
        return (EReference) wrappedElementEClass.getEStructuralFeatures().get(0);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getWrappedElement_Element() {
        return (EReference) wrappedElementEClass.getEStructuralFeatures().get(1);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getArbitraryProperties() {
        return arbitraryPropertiesEClass;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getArbitraryProperties_Properties() {
        return (EReference) arbitraryPropertiesEClass.getEStructuralFeatures()
                .get(0);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public BlackboardFactory getBlackboardFactory() {
        return (BlackboardFactory) getEFactoryInstance();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package.  This method is
     * guarded to have no affect on any invocation but its first.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void createPackageContents() {
        if (isCreated)
            return;
        isCreated = true;

        // Create classes and their features
        dynamicElementEClass = createEClass(DYNAMIC_ELEMENT);

        dynamicItemHandleEClass = createEClass(DYNAMIC_ITEM_HANDLE);

        dynamicItemEClass = createEClass(DYNAMIC_ITEM);

        elementPropertyEClass = createEClass(ELEMENT_PROPERTY);
        createEAttribute(elementPropertyEClass, ELEMENT_PROPERTY__KEY);
        createEAttribute(elementPropertyEClass, ELEMENT_PROPERTY__VALUE);

        referenceCollectionEClass = createEClass(REFERENCE_COLLECTION);
        createEReference(referenceCollectionEClass,
                REFERENCE_COLLECTION__ITEMS);

        unknownPropertiesEClass = createEClass(UNKNOWN_PROPERTIES);

        wrappedElementEClass = createEClass(WRAPPED_ELEMENT);
        createEReference(wrappedElementEClass, WRAPPED_ELEMENT__UNKNOWN_PROPERTIES);
        createEReference(wrappedElementEClass, WRAPPED_ELEMENT__ELEMENT);

        arbitraryPropertiesEClass = createEClass(ARBITRARY_PROPERTIES);
        createEReference(arbitraryPropertiesEClass,
                ARBITRARY_PROPERTIES__PROPERTIES);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.  This
     * method is guarded to have no affect on any invocation but its first.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void initializePackageContents() {
        if (isInitialized)
            return;
        isInitialized = true;

        // Initialize package
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        // Add supertypes to classes
        dynamicElementEClass.getESuperTypes().add(this.getUnknownProperties());
        dynamicItemHandleEClass.getESuperTypes().add(this.getDynamicElement());
        dynamicItemEClass.getESuperTypes().add(this.getDynamicItemHandle());
        unknownPropertiesEClass.getESuperTypes().add(
                this.getArbitraryProperties());

        // Initialize classes and features; add operations and parameters
        initEClass(dynamicElementEClass, DynamicElement.class,
                "DynamicElement", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);

        initEClass(dynamicItemHandleEClass, DynamicItemHandle.class,
                "DynamicItemHandle", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);

        initEClass(dynamicItemEClass, DynamicItem.class, "DynamicItem",
                !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(elementPropertyEClass, Map.Entry.class, "ElementProperty",
                !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getElementProperty_Key(),
                ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE,
                !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getElementProperty_Value(), ecorePackage.getEString(),
                "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(referenceCollectionEClass, ReferenceCollection.class,
                "ReferenceCollection", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEReference(getReferenceCollection_Items(), ecorePackage.getEObject(), null,
                "items", null, 0, -1, ReferenceCollection.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
                IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);

        initEClass(unknownPropertiesEClass, UnknownProperties.class,
                "UnknownProperties", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);

        initEClass(wrappedElementEClass, WrappedElement.class,
                "WrappedElement", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEReference(getWrappedElement_UnknownProperties(), this.getUnknownProperties(), null,
                "unknownProperties", null, 0, 1, WrappedElement.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
                !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);
        initEReference(getWrappedElement_Element(), ecorePackage.getEObject(), null,
                "element", null, 0, 1, WrappedElement.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(arbitraryPropertiesEClass, ArbitraryProperties.class,
                "ArbitraryProperties", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        initEReference(getArbitraryProperties_Properties(), this.getElementProperty(),
                null, "properties", null, 0, -1, ArbitraryProperties.class,
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Create resource
        createResource(eNS_URI);

        // Create annotations
        // http:///com/ibm/team/core/marshal
        createMarshalAnnotations();
    }

    /**
     * Initializes the annotations for
     * <b>http:///com/ibm/team/core/marshal</b>. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void createMarshalAnnotations() {
        String source = "http:///com/ibm/team/core/marshal";
        addAnnotation(getReferenceCollection_Items(), source, new String[] {
                "containment", "true" });
        addAnnotation(getWrappedElement_Element(), source, new String[] {
                "containment", "true" });
    }

} //BlackboardPackageImpl
