package com.ibm.team.repository.internal.tests.refpatterns.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.refpatterns.NoRefs;
import com.ibm.team.repository.internal.tests.refpatterns.RefHelper;
import com.ibm.team.repository.internal.tests.refpatterns.RefItem;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclass;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclassHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsFactory;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>. <!-- end-user-doc -->
 * @generated
 * 
 * @see com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage
 */
public class RefpatternsPackageImpl extends EPackageImpl implements RefpatternsPackage {
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass refItemSubclassEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass refItemSubclassHandleEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass refItemEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass refItemHandleEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass noRefsEClass = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private EClass refHelperEClass = null;

    /**
     * Creates an instance of the model <b>Package</b>, registered with {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
     * package URI value.
     * <p>
     * Note: the correct way to create the package is via the static factory method {@link #init init()}, which also
     * performs initialization of the package, or returns the registered package, if one already exists. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see org.eclipse.emf.ecore.EPackage.Registry
     * @see com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage#eNS_URI
     * @see #init()
     * @generated
     */
    private RefpatternsPackageImpl() {
        super("com.ibm.team.repository.tests.refpatterns", RefpatternsFactory.eINSTANCE);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
     * Simple dependencies are satisfied by calling this method on all dependent packages before doing anything else.
     * This method drives initialization for interdependent packages directly, in parallel with this package, itself. <p> Of this package and its
     * interdependencies, all packages which have not yet been registered by their URI values are first created and registered. The packages are then
     * initialized in two steps: meta-model objects for all of the packages are created before any are initialized, since one package's meta-model objects
     * may refer to those of another. <p> Invocation of this method will not affect any packages that have already been initialized. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #eNS_URI
     * @see #createPackageContents()
     * @see #initializePackageContents()
     * @generated
     */
    public static RefpatternsPackage init() {
        if (isInited) {
            return (RefpatternsPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository.tests.refpatterns");
        }

        // Obtain or create and register package
        RefpatternsPackageImpl theRefpatternsPackage = (RefpatternsPackageImpl) (EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests.refpatterns") instanceof RefpatternsPackageImpl ? EPackage.Registry.INSTANCE
            .get("com.ibm.team.repository.tests.refpatterns")
            : new RefpatternsPackageImpl());

        isInited = true;

        // Initialize simple dependencies
        RepositoryPackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theRefpatternsPackage.createPackageContents();

        // Initialize created meta-data
        theRefpatternsPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theRefpatternsPackage.freeze();

        // Update the registry and return the package
        EPackage.Registry.INSTANCE.put("com.ibm.team.repository.tests.refpatterns", theRefpatternsPackage);
        return theRefpatternsPackage;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getRefItemSubclass() {
        return refItemSubclassEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EAttribute getRefItemSubclass_SubclassName() {
        return (EAttribute) refItemSubclassEClass.getEStructuralFeatures().get(0);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getRefItemSubclassHandle() {
        return refItemSubclassHandleEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getRefItem() {
        return refItemEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EAttribute getRefItem_Name() {
        return (EAttribute) refItemEClass.getEStructuralFeatures().get(0);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefItem_SingleHelper() {
        return (EReference) refItemEClass.getEStructuralFeatures().get(1);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefItem_ManyHelpers() {
        return (EReference) refItemEClass.getEStructuralFeatures().get(2);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefItem_SortedHelpers() {
        return (EReference) refItemEClass.getEStructuralFeatures().get(3);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefItem_SingleItem() {
        return (EReference) refItemEClass.getEStructuralFeatures().get(4);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefItem_ManyItems() {
        return (EReference) refItemEClass.getEStructuralFeatures().get(5);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefItem_SortedItems() {
        return (EReference) refItemEClass.getEStructuralFeatures().get(6);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefItem_SingleAbstract() {
        return (EReference) refItemEClass.getEStructuralFeatures().get(7);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefItem_ManyAbstract() {
        return (EReference) refItemEClass.getEStructuralFeatures().get(8);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefItem_ManyAbstractUnqueryable() {
        return (EReference) refItemEClass.getEStructuralFeatures().get(9);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getRefItemHandle() {
        return refItemHandleEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getNoRefs() {
        return noRefsEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EAttribute getNoRefs_Name() {
        return (EAttribute) noRefsEClass.getEStructuralFeatures().get(0);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EAttribute getNoRefs_OptionalAttributeWithDefault() {
        return (EAttribute) noRefsEClass.getEStructuralFeatures().get(1);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EClass getRefHelper() {
        return refHelperEClass;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EAttribute getRefHelper_Name() {
        return (EAttribute) refHelperEClass.getEStructuralFeatures().get(0);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefHelper_SingleHelper() {
        return (EReference) refHelperEClass.getEStructuralFeatures().get(1);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefHelper_ManyHelpers() {
        return (EReference) refHelperEClass.getEStructuralFeatures().get(2);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefHelper_SortedHelpers() {
        return (EReference) refHelperEClass.getEStructuralFeatures().get(3);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefHelper_SingleItem() {
        return (EReference) refHelperEClass.getEStructuralFeatures().get(4);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefHelper_ManyItems() {
        return (EReference) refHelperEClass.getEStructuralFeatures().get(5);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EReference getRefHelper_SortedItems() {
        return (EReference) refHelperEClass.getEStructuralFeatures().get(6);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EAttribute getRefHelper_OptionalAttributeWithDefault() {
        return (EAttribute) refHelperEClass.getEStructuralFeatures().get(7);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public RefpatternsFactory getRefpatternsFactory() {
        return (RefpatternsFactory) getEFactoryInstance();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package. This method is guarded to have no affect on any invocation but its first. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void createPackageContents() {
        if (isCreated) {
            return;
        }
        isCreated = true;

        // Create classes and their features
        refItemSubclassEClass = createEClass(0);
        createEAttribute(refItemSubclassEClass, 30);

        refItemSubclassHandleEClass = createEClass(1);

        refItemEClass = createEClass(2);
        createEAttribute(refItemEClass, 20);
        createEReference(refItemEClass, 21);
        createEReference(refItemEClass, 22);
        createEReference(refItemEClass, 23);
        createEReference(refItemEClass, 24);
        createEReference(refItemEClass, 25);
        createEReference(refItemEClass, 26);
        createEReference(refItemEClass, 27);
        createEReference(refItemEClass, 28);
        createEReference(refItemEClass, 29);

        refItemHandleEClass = createEClass(3);

        noRefsEClass = createEClass(4);
        createEAttribute(noRefsEClass, 1);
        createEAttribute(noRefsEClass, 2);

        refHelperEClass = createEClass(5);
        createEAttribute(refHelperEClass, 1);
        createEReference(refHelperEClass, 2);
        createEReference(refHelperEClass, 3);
        createEReference(refHelperEClass, 4);
        createEReference(refHelperEClass, 5);
        createEReference(refHelperEClass, 6);
        createEReference(refHelperEClass, 7);
        createEAttribute(refHelperEClass, 8);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model. This method is guarded to have no affect on any invocation but its first. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void initializePackageContents() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        // Initialize package
        setName("refpatterns");
        setNsPrefix("refpatterns");
        setNsURI("com.ibm.team.repository.tests.refpatterns");

        // Obtain other dependent packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
            .getEPackage("com.ibm.team.repository");

        // Add supertypes to classes
        refItemSubclassEClass.getESuperTypes().add(getRefItem());
        refItemSubclassEClass.getESuperTypes().add(getRefItemSubclassHandle());
        refItemSubclassHandleEClass.getESuperTypes().add(getRefItemHandle());
        refItemEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        refItemEClass.getESuperTypes().add(getRefItemHandle());
        refItemHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        noRefsEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        refHelperEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

        // Initialize classes and features; add operations and parameters
        initEClass(refItemSubclassEClass, RefItemSubclass.class, "RefItemSubclass", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getRefItemSubclass_SubclassName(), ecorePackage.getEString(), "subclassName", null, 0, 1, RefItemSubclass.class, !IS_TRANSIENT,
            !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(refItemSubclassHandleEClass, RefItemSubclassHandle.class, "RefItemSubclassHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(refItemEClass, RefItem.class, "RefItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getRefItem_Name(), ecorePackage.getEString(), "name", null, 0, 1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
            IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefItem_SingleHelper(), this.getRefHelper(), null, "singleHelper", null, 0, 1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefItem_ManyHelpers(), this.getRefHelper(), null, "manyHelpers", null, 0, -1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEReference(getRefItem_SortedHelpers(), this.getRefHelper(), null, "sortedHelpers", null, 0, -1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefItem_SingleItem(), this.getRefItemHandle(), null, "singleItem", null, 0, 1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefItem_ManyItems(), this.getRefItemHandle(), null, "manyItems", null, 0, -1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEReference(getRefItem_SortedItems(), this.getRefItemHandle(), null, "sortedItems", null, 0, -1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefItem_SingleAbstract(), theRepositoryPackage.getItemHandleFacade(), null, "singleAbstract", null, 0, 1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefItem_ManyAbstract(), theRepositoryPackage.getItemHandleFacade(), null, "manyAbstract", null, 0, -1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefItem_ManyAbstractUnqueryable(), theRepositoryPackage.getItemHandleFacade(), null, "manyAbstractUnqueryable", null, 0, -1, RefItem.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(refItemHandleEClass, RefItemHandle.class, "RefItemHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(noRefsEClass, NoRefs.class, "NoRefs", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getNoRefs_Name(), ecorePackage.getEString(), "name", null, 0, 1, NoRefs.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
            IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getNoRefs_OptionalAttributeWithDefault(), ecorePackage.getEString(), "optionalAttributeWithDefault", "default", 0, 1, NoRefs.class,
            !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(refHelperEClass, RefHelper.class, "RefHelper", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getRefHelper_Name(), ecorePackage.getEString(), "name", null, 0, 1, RefHelper.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
            IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefHelper_SingleHelper(), this.getNoRefs(), null, "singleHelper", null, 0, 1, RefHelper.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefHelper_ManyHelpers(), this.getNoRefs(), null, "manyHelpers", null, 0, -1, RefHelper.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEReference(getRefHelper_SortedHelpers(), this.getNoRefs(), null, "sortedHelpers", null, 0, -1, RefHelper.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefHelper_SingleItem(), this.getRefItemHandle(), null, "singleItem", null, 0, 1, RefHelper.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getRefHelper_ManyItems(), this.getRefItemHandle(), null, "manyItems", null, 0, -1, RefHelper.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEReference(getRefHelper_SortedItems(), this.getRefItemHandle(), null, "sortedItems", null, 0, -1, RefHelper.class, !IS_TRANSIENT, !IS_VOLATILE,
            IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getRefHelper_OptionalAttributeWithDefault(), ecorePackage.getEString(), "optionalAttributeWithDefault", "default", 0, 1, RefHelper.class,
            !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Create Resource
        createResource("com.ibm.team.repository.tests.refpatterns");

        // Create annotations
        // com.ibm.team.repository.common.model
        createTeamPackageAnnotations();
        createTeamClassAnnotations();
        createQueryablePropertyAnnotations();
        createTeamAttributeAnnotations();
        createTeamReferenceAnnotations();
        // com.ibm.team.codegen
        createComAnnotations();
    }

    /**
     * Initializes the annotations for <b>com.ibm.team.repository.common.model</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    protected void createTeamPackageAnnotations() {
        String source = "teamPackage";
        addAnnotation(this, source, new String[] { "clientBasePackage", "com.ibm.team.repository.internal.tests", "dbMapQueryablePropertiesOnly",
            "true", "readAccessPolicy", "PUBLIC", "version", "0.1"
        });
    }

    /**
     * Initializes the annotations for <b>com.ibm.team.repository.common.model</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        addAnnotation(refItemSubclassEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
            "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
        });
        addAnnotation(refItemSubclassHandleEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle",
            "false", "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
        });
        addAnnotation(refItemEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false", "indices",
            "", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
        });
        addAnnotation(refItemHandleEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
            "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
        });
        addAnnotation(
            noRefsEClass,
            source,
            new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false", "indices", "", "queryModelVisibility",
                    "DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
            });
        addAnnotation(refHelperEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
            "indices", "", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
        });
    }

    /**
     * Initializes the annotations for <b>com.ibm.team.repository.common.model</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    protected void createQueryablePropertyAnnotations() {
        String source = "queryableProperty";
        addAnnotation(getRefItemSubclass_SubclassName(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefItem_Name(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefItem_SingleHelper(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefItem_ManyHelpers(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefItem_SortedHelpers(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefItem_SingleItem(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefItem_ManyItems(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefItem_SortedItems(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefItem_SingleAbstract(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefItem_ManyAbstract(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getNoRefs_Name(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getNoRefs_OptionalAttributeWithDefault(), source, new String[] {});
        addAnnotation(getRefHelper_Name(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefHelper_SingleHelper(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefHelper_ManyHelpers(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefHelper_SortedHelpers(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefHelper_SingleItem(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefHelper_ManyItems(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefHelper_SortedItems(), source, new String[] { "unique", "false", "visibility", "DEFAULT"
        });
        addAnnotation(getRefHelper_OptionalAttributeWithDefault(), source, new String[] {});
    }

    /**
     * Initializes the annotations for <b>com.ibm.team.repository.common.model</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    protected void createTeamAttributeAnnotations() {
        String source = "teamAttribute";
        addAnnotation(getRefItemSubclass_SubclassName(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false",
            "minRetrievalProfile", "LARGE"
        });
        addAnnotation(getRefItem_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getNoRefs_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefHelper_Name(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
            "LARGE"
        });
    }

    /**
     * Initializes the annotations for <b>com.ibm.team.repository.common.model</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    protected void createTeamReferenceAnnotations() {
        String source = "teamReference";
        addAnnotation(getRefItem_SingleHelper(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefItem_ManyHelpers(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefItem_SortedHelpers(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefItem_SingleItem(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefItem_ManyItems(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefItem_SortedItems(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefItem_SingleAbstract(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefItem_ManyAbstract(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefHelper_SingleHelper(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefHelper_ManyHelpers(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefHelper_SortedHelpers(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefHelper_SingleItem(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefHelper_ManyItems(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
        addAnnotation(getRefHelper_SortedItems(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "LARGE"
        });
    }

    /**
     * Initializes the annotations for <b>com.ibm.team.codegen</b>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    protected void createComAnnotations() {
        String source = "com.ibm.team.codegen.helperTypeMarker";
        addAnnotation(noRefsEClass, source, new String[] {});
        addAnnotation(refHelperEClass, source, new String[] {});
    }

} // RefpatternsPackageImpl
