package com.ibm.team.containers.common.internal.impl;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.internal.ContainersFactory;
import com.ibm.team.containers.common.internal.ContainersPackage;
import com.ibm.team.containers.common.internal.ItemContainer;
import com.ibm.team.containers.common.internal.ItemContainerHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ContainersPackageImpl extends EPackageImpl implements ContainersPackage {

    /**
     * All four EClass fields stay null until createPackageContents runs, so their getters return
     * null before then.
     */
    private EClass itemContainerEClass = null;

    private EClass itemContainerHandleEClass = null;

    private EClass itemContainerHandleFacadeEClass = null;

    private EClass itemContainerFacadeEClass = null;

    /**
     * Creates an instance of the model <b>Package</b>.
     * <p>
     * Note: the correct way to create the package is via the static factory
     * method {@link #init init()}, which also performs initialization of the
     * package, or returns the registered package, if one already exists.
     * 
     * @see #init()
     */
    private ContainersPackageImpl() {
        // This URI must match the string used for registry lookups in init() and in
        // ContainersFactoryImpl.init().
        super("com.ibm.team.containers", ContainersFactory.eINSTANCE);
    }

    /**
     * Flag to indicate if the package has been created.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this EMF
     * model. Performs initialization that references other EMF models.
     * 
     * @see #createPackageContents()
     * @see #initializePackageContents()
     */
    public static ContainersPackage init() {
        if (isInited) {
            return (ContainersPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.containers");
        }

        // Obtain or create and register package
        ContainersPackageImpl theContainersPackage = (ContainersPackageImpl) (EPackage.Registry.INSTANCE
                .get("com.ibm.team.containers") instanceof ContainersPackageImpl ? EPackage.Registry.INSTANCE
                .get("com.ibm.team.containers") : new ContainersPackageImpl());

        // The flag is set before dependencies and contents are built, so a re-entrant init()
        // during that work does not build the package a second time.
        isInited = true;

        // Initialize simple dependencies
        RepositoryPackage.eINSTANCE.eClass();
        // Create package meta-data objects
        theContainersPackage.createPackageContents();

        // Initialize created meta-data
        theContainersPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theContainersPackage.freeze();

        // The package is registered only after it is frozen. A re-entrant caller that arrives
        // before this point gets whatever the registry already held.
        EPackage.Registry.INSTANCE.put("com.ibm.team.containers", theContainersPackage);
        return theContainersPackage;
    }

    @Override
    public EClass getItemContainer() {
        return itemContainerEClass;
    }

    @Override
    public EAttribute getItemContainer_Name() {
        // Index 0 follows the call order in createPackageContents: the attribute first, then the
        // reference. Reordering those calls swaps name and owner here.
        return (EAttribute) itemContainerEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EReference getItemContainer_Owner() {
        return (EReference) itemContainerEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getItemContainerHandle() {
        return itemContainerHandleEClass;
    }

    @Override
    public EClass getItemContainerHandleFacade() {
        return itemContainerHandleFacadeEClass;
    }

    @Override
    public EClass getItemContainerFacade() {
        return itemContainerFacadeEClass;
    }

    @Override
    public ContainersFactory getContainersFactory() {
        return (ContainersFactory) getEFactoryInstance();
    }

    /**
     * Flag to indicate if the package contents have been created.
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package. This method is guarded to
     * have no affect on any invocation but its first.
     */
    public void createPackageContents() {
        // Guarded so that only the first call creates objects. A repeat call would replace the
        // EClass fields.
        if (isCreated) {
            return;
        }
        isCreated = true;

        // Create classes and their features
        itemContainerEClass = createEClass(0);
        // 18 and 19 are generated feature IDs. ItemContainerImpl adds EOFFSET_CORRECTION to get
        // the runtime IDs, which depend on inherited features.
        createEAttribute(itemContainerEClass, 18);
        createEReference(itemContainerEClass, 19);

        // Classifier IDs 0 to 3 must stay aligned with the switch in ContainersFactoryImpl.create.
        itemContainerHandleEClass = createEClass(1);

        itemContainerHandleFacadeEClass = createEClass(2);

        itemContainerFacadeEClass = createEClass(3);
    }

    /**
     * Flag to indicate if the package contents have been initialized.
     */
    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model. This
     * method is guarded to have no affect on any invocation but its first.
     */
    public void initializePackageContents() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        // Initialize package
        setName("containers");
        setNsPrefix("containers");
        setNsURI("com.ibm.team.containers");

        // Obtain other dependent packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
                .getEPackage("com.ibm.team.repository");

        // Add supertypes to classes
        itemContainerEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        // Supertype order fixes the runtime feature IDs, because inherited features precede this
        // class's own features. Reordering shifts name and owner, and ItemContainerImpl picks up
        // that shift through EOFFSET_CORRECTION.
        itemContainerEClass.getESuperTypes().add(this.getItemContainerHandle());
        itemContainerEClass.getESuperTypes().add(this.getItemContainerFacade());
        itemContainerHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        itemContainerHandleEClass.getESuperTypes().add(this.getItemContainerHandleFacade());

        // Initialize classes and features; add operations and parameters
        initEClass(itemContainerEClass, ItemContainer.class, "ItemContainer", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // The name attribute is optional, single-valued and unsettable, so setting it to null
        // differs from unsetting it. ItemContainerImpl records this with NAME_ESETFLAG.
        initEAttribute(getItemContainer_Name(), ecorePackage.getEString(), "name", null, 0, 1,
                ItemContainer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
                !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // The owner reference is non-containment and resolves proxies, so getOwner may replace a
        // proxy on read. It has no opposite.
        initEReference(getItemContainer_Owner(), theRepositoryPackage.getItemHandleFacade(), null,
                "owner", null, 0, 1, ItemContainer.class, !IS_TRANSIENT, !IS_VOLATILE,
                IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);

        initEClass(itemContainerHandleEClass, ItemContainerHandle.class, "ItemContainerHandle",
                !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        // Facade classes are abstract interfaces bound to the public types rather than generated
        // classes, so the factory never instantiates them.
        initEClass(itemContainerHandleFacadeEClass, IItemContainerHandle.class,
                "ItemContainerHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(itemContainerFacadeEClass, IItemContainer.class, "ItemContainerFacade",
                IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        // Create resource
        createResource("com.ibm.team.containers");

        // Create annotations
        createTeamPackageAnnotations();
        // Annotations are attached last because they target the classes and features created
        // above.
        createTeamClassAnnotations();
        createQueryablePropertyAnnotations();
        createTeamAttributeAnnotations();
        createTeamReferenceAnnotations();
    }

    /**
     * Initializes the annotations for <b>teamPackage</b>.
     */
    protected void createTeamPackageAnnotations() {
        String source = "teamPackage";
        // The array alternates keys and values, so it must keep an even length.
        addAnnotation(this, source, new String[] { "clientBasePackage", "com.ibm.team",
                "clientPackagePrefix", "", "clientPackageSuffix", "common.internal",
                "dbMapQueryablePropertiesOnly", "true", "readAccessPolicy", "APPLICATION_MANAGED" });
    }

    /**
     * Initializes the annotations for <b>teamClass</b>.
     */
    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        addAnnotation(itemContainerEClass, source, new String[] { "allowsStateExtensions", "false",
                "dbPersistable", "true", "hasHandle", "false", "indices", "", "queryModelVisibility",
                "DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        addAnnotation(itemContainerHandleEClass, source, new String[] { "allowsStateExtensions",
                "false", "dbPersistable", "true", "hasHandle", "false", "indices", "",
                "queryModelVisibility", "DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
        // facadeForClass names the concrete class by its EClass name. It must stay equal to the
        // name passed to initEClass.
        addAnnotation(itemContainerHandleFacadeEClass, source, new String[] {
                "facadeForClass", "ItemContainerHandle" });
        addAnnotation(itemContainerFacadeEClass, source, new String[] { "facadeForClass", "ItemContainer" });
    }

    /**
     * Initializes the annotations for <b>queryableProperty</b>.
     */
    protected void createQueryablePropertyAnnotations() {
        String source = "queryableProperty";
        addAnnotation(getItemContainer_Name(), source, new String[] { "unique", "false",
                "visibility", "DEFAULT" });
        addAnnotation(getItemContainer_Owner(), source, new String[] { "unique", "false",
                "visibility", "DEFAULT" });
    }

    /**
     * Initializes the annotations for <b>teamAttribute</b>.
     */
    protected void createTeamAttributeAnnotations() {
        String source = "teamAttribute";
        addAnnotation(getItemContainer_Name(), source, new String[] { "belongsToHandle",
                "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
    }

    /**
     * Initializes the annotations for <b>teamReference</b>.
     */
    protected void createTeamReferenceAnnotations() {
        String source = "teamReference";
        addAnnotation(getItemContainer_Owner(), source, new String[] { "belongsToHandle",
                "false", "forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
    }

} // ContainersPackageImpl
