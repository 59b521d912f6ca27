/*
 * Builds and registers the EMF metamodel for buildable subsets: the Subset entity and its handle,
 * the helper types Criteria, SubsetFileDesc, CriteriaWorkItem, CriteriaSubset and StringHelper,
 * their facade interfaces, a string-to-string map entry and the Visibility enum. The static init()
 * obtains one package instance and makes the build, SCM and work item packages load. It then runs
 * createPackageContents() to make classifiers and features, and initializePackageContents() to set
 * names, supertypes, types, bounds, literals and annotations. Finally it freezes the package and
 * registers it. The typed getters read what those two steps fill in, so they only work afterwards.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Criteria;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.CriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.CriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelFactory;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.StringHelper;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Subset;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.model.IStringHelper;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.ScmPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * This is the main package of the model.  It manages interactions with Eclipse EMF framework,
 * provides access to attributes of EClasses and therefore can be used to handle the model in a
 * reflective way.
 */
public class ModelPackageImpl extends EPackageImpl implements ModelPackage{
    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.internal.model.Subset}
     */
    private EClass subsetEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetHandle}
     */
    private EClass subsetHandleEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle}
     */
    private EClass subsetHandleFacadeEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.model.ISubset}
     */
    private EClass subsetFacadeEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.internal.model.Criteria}
     */
    private EClass criteriaEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.model.ICriteria}
     */
    private EClass criteriaFacadeEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetFileDesc}
     */
    private EClass subsetFileDescEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc}
     */
    private EClass subsetFileDescFacadeEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.internal.model.CriteriaWorkItem}
     */
    private EClass criteriaWorkItemEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem}
     */
    private EClass criteriaWorkItemFacadeEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.internal.model.CriteriaSubset}
     */
    private EClass criteriaSubsetEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaSubset}
     */
    private EClass criteriaSubsetFacadeEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.internal.model.StringHelper}
     */
    private EClass stringHelperEClass = null;

    /**
     * EClass for {@link com.ibm.team.enterprise.buildablesubset.common.model.IStringHelper}
     */
    private EClass stringHelperFacadeEClass = null;

    /**
     * EClass for {@link java.util.Map.Entry}
     */
    private EClass stringToStringMapEntryEClass = null;

    /**
     * EEnum for {@link com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility}
     */
    private EEnum visibilityEEnum = null;

    // Private constructor to assure singleton property, is only called from static code.
    private ModelPackageImpl() {
        // Passes the namespace URI and the factory singleton to EPackageImpl. The same URI string
        // is the registry key in init() and the nsURI set in initializePackageContents(). The
        // factory given here is the object getModelFactory() later casts and returns.
        super("com.ibm.team.enterprise.buildablesubset.common", ModelFactory.eINSTANCE);
    }

    /**
     * Static, so it is shared by every caller in the class loader. Once it is true, init() no
     * longer builds anything and only looks the package up in the global registry.
     */
    private static boolean isInited = false;
    /**
     * Initializes the package.
     *
     * @return the singleton instance of the package.
     */
    public static ModelPackage init() {
        // Repeat calls take this path. They get whatever the registry holds under the namespace
        // URI, which is the instance put there at the end of the first call.
        if (isInited) return (ModelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.enterprise.buildablesubset.common");
        // Reuses a ModelPackageImpl that is already registered under the URI. Otherwise it
        // constructs a new one. The private constructor is reached only from here.
        ModelPackageImpl theModelPackage = (ModelPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.buildablesubset.common") instanceof ModelPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.buildablesubset.common") : new ModelPackageImpl());
        // Set before the other packages are touched and before the contents are built. Any later
        // call to init() therefore takes the early return instead of building a second time.
        isInited = true;
        // Calling eClass() on each eINSTANCE forces the build, SCM and work item packages to load
        // and register. initializePackageContents() then finds them with
        // EPackage.Registry.getEPackage by namespace URI. If one were missing, that lookup would
        // return null and the later supertype and type calls on it would throw.
        BuildPackage.eINSTANCE.eClass();
        ScmPackage.eINSTANCE.eClass();
        com.ibm.team.workitem.common.internal.model.ModelPackage.eINSTANCE.eClass();
        // Creation must come before initialization. initializePackageContents() reaches features
        // through getters that index into the feature lists built here.
        theModelPackage.createPackageContents();
        theModelPackage.initializePackageContents();
        // Marks the metamodel as finished in EMF before it becomes visible to other code through
        // the registry.
        theModelPackage.freeze();
        // From here on, code that resolves the namespace URI through EPackage.Registry gets this
        // fully built instance.
        EPackage.Registry.INSTANCE.put("com.ibm.team.enterprise.buildablesubset.common", theModelPackage);
        return theModelPackage;
    }

    // Getters for classes, features and enums
    public EClass getSubset() {
        // Null until createPackageContents() has run. Every getter of this kind returns its field
        // as it stands, with no lazy creation.
        return this.subsetEClass;
    }

    public EAttribute getSubset_Label() {
        // Features are fetched by position in the EClass feature list, and that position follows
        // the order of the createE* calls in createPackageContents(). Label is the first call for
        // Subset, so it is index 0. Reordering those calls, or adding one in the middle, shifts
        // every index below. The cast would then fail or return the wrong feature.
        return (EAttribute)subsetEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getSubset_Description() {
        return (EAttribute)subsetEClass.getEStructuralFeatures().get(1);
    }

    public EReference getSubset_BuildDefinition() {
        // Index 2 is the third create call for Subset, which is a createEReference. The EReference
        // cast matches it.
        return (EReference)subsetEClass.getEStructuralFeatures().get(2);
    }

    public EReference getSubset_Owner() {
        return (EReference)subsetEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getSubset_Visibility() {
        // Index 4 is the fifth create call for Subset, createEAttribute(subsetEClass, 25). Its
        // list position, not the id 25 passed there, decides which getter finds it.
        return (EAttribute)subsetEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getSubset_TransientSubset() {
        return (EAttribute)subsetEClass.getEStructuralFeatures().get(5);
    }

    public EReference getSubset_Criteria() {
        // Index 6 is the seventh Subset call, a reference created with id 27. Its type is set
        // later to the Criteria facade, as a single required containment.
        return (EReference)subsetEClass.getEStructuralFeatures().get(6);
    }

    public EReference getSubset_FileDescs() {
        return (EReference)subsetEClass.getEStructuralFeatures().get(7);
    }

    public EReference getSubset_Properties() {
        // Last Subset feature, index 8. Subset has nine features, at positions 0 to 8, in the
        // order label, description, buildDefinition, owner, visibility, transientSubset, criteria,
        // fileDescs, properties.
        return (EReference)subsetEClass.getEStructuralFeatures().get(8);
    }

    public EClass getSubsetHandle() {
        // The handle class gets no features of its own in createPackageContents(). Its content
        // comes only from the supertypes added in initializePackageContents().
        return this.subsetHandleEClass;
    }

    public EClass getSubsetHandleFacade() {
        // Facade classifiers are registered as abstract interfaces. They exist so that model
        // classes can list the public I* interfaces as supertypes.
        return this.subsetHandleFacadeEClass;
    }

    public EClass getSubsetFacade() {
        return this.subsetFacadeEClass;
    }

    public EClass getCriteria() {
        return this.criteriaEClass;
    }

    public EReference getCriteria_References() {
        // Criteria has a single feature, so its only valid index is 0. The id passed at creation
        // was 1, which shows that list position and creation id differ.
        return (EReference)criteriaEClass.getEStructuralFeatures().get(0);
    }

    public EClass getCriteriaFacade() {
        return this.criteriaFacadeEClass;
    }

    public EClass getSubsetFileDesc() {
        return this.subsetFileDescEClass;
    }

    public EReference getSubsetFileDesc_Component() {
        // SubsetFileDesc features sit at positions 0 to 3: component, fileItem, alwaysBuild,
        // criteriaRefs. Only alwaysBuild, at index 2, is an attribute.
        return (EReference)subsetFileDescEClass.getEStructuralFeatures().get(0);
    }

    public EReference getSubsetFileDesc_FileItem() {
        return (EReference)subsetFileDescEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getSubsetFileDesc_AlwaysBuild() {
        return (EAttribute)subsetFileDescEClass.getEStructuralFeatures().get(2);
    }

    public EReference getSubsetFileDesc_CriteriaRefs() {
        return (EReference)subsetFileDescEClass.getEStructuralFeatures().get(3);
    }

    public EClass getSubsetFileDescFacade() {
        return this.subsetFileDescFacadeEClass;
    }

    public EClass getCriteriaWorkItem() {
        return this.criteriaWorkItemEClass;
    }

    public EAttribute getCriteriaWorkItem_Dynamic() {
        // CriteriaWorkItem holds three boolean attributes at indices 0 to 2. Its two work item
        // reference lists follow at 3 and 4.
        return (EAttribute)criteriaWorkItemEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getCriteriaWorkItem_IncludeChildren() {
        return (EAttribute)criteriaWorkItemEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getCriteriaWorkItem_IncludeImpacted() {
        return (EAttribute)criteriaWorkItemEClass.getEStructuralFeatures().get(2);
    }

    public EReference getCriteriaWorkItem_WorkItems() {
        return (EReference)criteriaWorkItemEClass.getEStructuralFeatures().get(3);
    }

    public EReference getCriteriaWorkItem_AdditionalWorkItems() {
        return (EReference)criteriaWorkItemEClass.getEStructuralFeatures().get(4);
    }

    public EClass getCriteriaWorkItemFacade() {
        return this.criteriaWorkItemFacadeEClass;
    }

    public EClass getCriteriaSubset() {
        return this.criteriaSubsetEClass;
    }

    public EAttribute getCriteriaSubset_Dynamic() {
        // CriteriaSubset has attributes dynamic and label at indices 0 and 1, then references
        // subset and childCriteria at 2 and 3.
        return (EAttribute)criteriaSubsetEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getCriteriaSubset_Label() {
        return (EAttribute)criteriaSubsetEClass.getEStructuralFeatures().get(1);
    }

    public EReference getCriteriaSubset_Subset() {
        return (EReference)criteriaSubsetEClass.getEStructuralFeatures().get(2);
    }

    public EReference getCriteriaSubset_ChildCriteria() {
        return (EReference)criteriaSubsetEClass.getEStructuralFeatures().get(3);
    }

    public EClass getCriteriaSubsetFacade() {
        return this.criteriaSubsetFacadeEClass;
    }

    public EClass getStringHelper() {
        return this.stringHelperEClass;
    }

    public EAttribute getStringHelper_Value() {
        // StringHelper wraps one string attribute, so index 0 is its only feature.
        return (EAttribute)stringHelperEClass.getEStructuralFeatures().get(0);
    }

    public EClass getStringHelperFacade() {
        return this.stringHelperFacadeEClass;
    }

    public EClass getStringToStringMapEntry() {
        return this.stringToStringMapEntryEClass;
    }

    public EAttribute getStringToStringMapEntry_Key() {
        // The map entry class has key at index 0 and value at index 1. EMF's map-entry pattern
        // relies on these two features to treat the properties reference as a map.
        return (EAttribute)stringToStringMapEntryEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getStringToStringMapEntry_Value() {
        return (EAttribute)stringToStringMapEntryEClass.getEStructuralFeatures().get(1);
    }

    public EEnum getVisibility() {
        // Literals are added only in initializePackageContents(). Before that the enum exists but
        // is empty.
        return this.visibilityEEnum;
    }

    public ModelFactory getModelFactory() {
        // Casts the factory handed to the constructor. The cast holds because that factory is
        // ModelFactory.eINSTANCE.
        return (ModelFactory)getEFactoryInstance();
    }

    /**
     * Per-instance guard. Since init() builds only one instance, the classifiers are created once.
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-objects for the package.  This method is
     * guarded to have no affect on any invocation but its first.
     */
    public void createPackageContents() {
        // A second call returns at once. Without this check, a new set of EClasses would replace
        // the fields while the registered package still held the old ones.
        if (isCreated) return;
        isCreated = true;

        // Create classes and their features
        this.subsetEClass = createEClass(0);
        // The integer is the feature id EMF assigns. Getters do not use it; they use the position
        // in the list. Keep the order of these calls in step with the get(n) indices above.
        createEAttribute(this.subsetEClass, 21);
        createEAttribute(this.subsetEClass, 22);
        createEReference(this.subsetEClass, 23);
        createEReference(this.subsetEClass, 24);
        createEAttribute(this.subsetEClass, 25);
        createEAttribute(this.subsetEClass, 26);
        createEReference(this.subsetEClass, 27);
        createEReference(this.subsetEClass, 28);
        createEReference(this.subsetEClass, 29);

        // Classifier ids run 0 to 14 for the EClasses and 15 for the enum, one per call, in the
        // same order as the fields.
        this.subsetHandleEClass = createEClass(1);

        this.subsetHandleFacadeEClass = createEClass(2);

        this.subsetFacadeEClass = createEClass(3);

        this.criteriaEClass = createEClass(4);
        // Feature ids for each class except Subset start at 1 here. Subset's start at 21.
        createEReference(this.criteriaEClass, 1);

        this.criteriaFacadeEClass = createEClass(5);

        this.subsetFileDescEClass = createEClass(6);
        // Two references, then the alwaysBuild attribute, then the criteriaRefs reference. This
        // order must match the casts in the SubsetFileDesc getters.
        createEReference(this.subsetFileDescEClass, 1);
        createEReference(this.subsetFileDescEClass, 2);
        createEAttribute(this.subsetFileDescEClass, 3);
        createEReference(this.subsetFileDescEClass, 4);

        this.subsetFileDescFacadeEClass = createEClass(7);

        this.criteriaWorkItemEClass = createEClass(8);
        // Attributes dynamic, includeChildren and includeImpacted come first. The references
        // workItems and additionalWorkItems follow.
        createEAttribute(this.criteriaWorkItemEClass, 1);
        createEAttribute(this.criteriaWorkItemEClass, 2);
        createEAttribute(this.criteriaWorkItemEClass, 3);
        createEReference(this.criteriaWorkItemEClass, 4);
        createEReference(this.criteriaWorkItemEClass, 5);

        this.criteriaWorkItemFacadeEClass = createEClass(9);

        this.criteriaSubsetEClass = createEClass(10);
        // dynamic and label are attributes, subset and childCriteria are references, matching
        // indices 0 to 3 in the getters.
        createEAttribute(this.criteriaSubsetEClass, 1);
        createEAttribute(this.criteriaSubsetEClass, 2);
        createEReference(this.criteriaSubsetEClass, 3);
        createEReference(this.criteriaSubsetEClass, 4);

        this.criteriaSubsetFacadeEClass = createEClass(11);

        this.stringHelperEClass = createEClass(12);
        // The single feature is the value attribute.
        createEAttribute(this.stringHelperEClass, 1);

        this.stringHelperFacadeEClass = createEClass(13);

        this.stringToStringMapEntryEClass = createEClass(14);
        // Key and value, in that order, because the getters read key at 0 and value at 1.
        createEAttribute(this.stringToStringMapEntryEClass, 1);
        createEAttribute(this.stringToStringMapEntryEClass, 2);

        // Create enums
        this.visibilityEEnum = createEEnum(15);
    }

    /**
     * Separate guard from isCreated, so that the second phase also runs only once per instance.
     */
    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.  This method is
     * guarded to have no affect on any invocation but its first.
     *
     * In this call the model gets refined by calls to annotation additions as well as resource setup
     */
    public void initializePackageContents() {
        // Guards against adding supertypes, features, literals and annotations twice, which would
        // duplicate entries in the lists that the getters index into.
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName("model");
        // Prefix and namespace URI both use the same string as the registry key and the
        // constructor argument. The package name alone is "model".
        setNsPrefix("com.ibm.team.enterprise.buildablesubset.common");
        setNsURI("com.ibm.team.enterprise.buildablesubset.common");

        // Get referenced packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
        // Each lookup depends on init() having already loaded that package. Without that step,
        // getEPackage returns null, and calls such as getAuditable() on it throw.
        BuildPackage theBuildPackage = (BuildPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.build");
        ScmPackage theScmPackage = (ScmPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm");
        com.ibm.team.workitem.common.internal.model.ModelPackage workItemPackage = (com.ibm.team.workitem.common.internal.model.ModelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.workitem");

        // Add supertypes to classes
        this.subsetEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        // Subset gets three supertypes: the repository Auditable, its own handle class and the
        // Subset facade. It therefore inherits the handle's features and the public interface.
        this.subsetEClass.getESuperTypes().add(getSubsetHandle());
        this.subsetEClass.getESuperTypes().add(getSubsetFacade());
        // The handle class extends the repository's AuditableHandle and its own handle facade.
        // This mirrors Subset's use of Auditable.
        this.subsetHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        this.subsetHandleEClass.getESuperTypes().add(getSubsetHandleFacade());
        // Each helper class extends the repository Helper, plus the facade interface that exposes
        // it.
        this.criteriaEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        this.criteriaEClass.getESuperTypes().add(getCriteriaFacade());
        this.subsetFileDescEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        this.subsetFileDescEClass.getESuperTypes().add(getSubsetFileDescFacade());
        this.criteriaWorkItemEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        this.criteriaWorkItemEClass.getESuperTypes().add(getCriteriaWorkItemFacade());
        this.criteriaSubsetEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        this.criteriaSubsetEClass.getESuperTypes().add(getCriteriaSubsetFacade());
        this.stringHelperEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
        this.stringHelperEClass.getESuperTypes().add(getStringHelperFacade());
        // The map entry class gets Helper but no facade, since no I* interface is declared for it.
        this.stringToStringMapEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

        // Initialize classes and features; add operations and parameters
        initEClass(this.subsetEClass, Subset.class, "Subset", false, false, true);
        // EMF's argument order after the bounds is: container class, transient, volatile,
        // changeable, unsettable, id, unique, derived, ordered. Label is therefore required with
        // bounds 1..1, changeable, unsettable and unique, with an empty string as default.
        initEAttribute(getSubset_Label(), ecorePackage.getEString(), "label", "", 1, 1, Subset.class, false, false, true, true, false, true, false, false);
        // Optional (0..1) string with an empty default. Unlike label, it has unique set to false.
        initEAttribute(getSubset_Description(), ecorePackage.getEString(), "description", "", 0, 1, Subset.class, false, false, true, true, false, false, false, false);
        // After the container class, the reference flags run: transient, volatile, changeable,
        // containment, resolveProxies, unsettable, unique, derived, ordered. buildDefinition is a
        // required, non-containment link to a build definition handle facade that resolves
        // proxies.
        initEReference(getSubset_BuildDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "buildDefinition", null, 1, 1, Subset.class, false, false, true, false, true, true, true, false, false);
        initEReference(getSubset_Owner(), theRepositoryPackage.getContributorHandleFacade(), null, "owner", null, 0, 1, Subset.class, false, false, true, false, true, true, true, false, false);
        // Typed with this package's Visibility enum. The default is given as the literal string
        // "0", which EMF converts with the enum type.
        initEAttribute(getSubset_Visibility(), this.getVisibility(), "visibility", "0", 0, 1, Subset.class, false, false, true, true, false, false, false, false);
        // Boolean with no default literal. It is unsettable and ordered, and these flags are set
        // the same way for the other booleans below.
        initEAttribute(getSubset_TransientSubset(), ecorePackage.getEBoolean(), "transientSubset", null, 0, 1, Subset.class, false, false, true, true, false, true, false, true);
        // Required, single, containment reference to the Criteria facade. The criteria object is
        // owned by its Subset and is not resolved as a proxy.
        initEReference(getSubset_Criteria(), getCriteriaFacade(), null, "criteria", null, 1, 1, Subset.class, false, false, true, true, false, true, true, false, true);
        // An upper bound of -1 is EMF's unbounded multiplicity, so a Subset contains any number of
        // file descriptions, zero included.
        initEReference(getSubset_FileDescs(), getSubsetFileDescFacade(), null, "fileDescs", null, 0, -1, Subset.class, false, false, true, true, false, true, true, false, true);
        // A contained, unbounded list of StringToStringMapEntry objects. Because that class's
        // instance class is Map.Entry, EMF presents this reference as a string-to-string map.
        initEReference(getSubset_Properties(), this.getStringToStringMapEntry(), null, "properties", null, 0, -1, Subset.class, false, false, true, true, false, true, true, false, false);

        // Concrete and generated (the last flag), with no features of its own. Its content comes
        // from its supertypes.
        initEClass(this.subsetHandleEClass, SubsetHandle.class, "SubsetHandle", false, false, true);

        // The flags are abstract, interface and not generated. The instance class is the public
        // ISubsetHandle type.
        initEClass(this.subsetHandleFacadeEClass, ISubsetHandle.class, "SubsetHandleFacade", true, true, false);

        initEClass(this.subsetFacadeEClass, ISubset.class, "SubsetFacade", true, true, false);

        initEClass(this.criteriaEClass, Criteria.class, "Criteria", false, false, true);
        // Typed by the repository HelperFacade rather than any one criteria kind. Any helper, zero
        // or more of them and kept in order, can be contained.
        initEReference(getCriteria_References(), theRepositoryPackage.getHelperFacade(), null, "references", null, 0, -1, Criteria.class, false, false, true, true, false, true, true, false, true);

        initEClass(this.criteriaFacadeEClass, ICriteria.class, "CriteriaFacade", true, true, false);

        initEClass(this.subsetFileDescEClass, SubsetFileDesc.class, "SubsetFileDesc", false, false, true);
        // Both component and fileItem are required 1..1 references to SCM handle facades. They are
        // not containment in Ecore and resolve proxies.
        initEReference(getSubsetFileDesc_Component(), theScmPackage.getComponentHandleFacade(), null, "component", null, 1, 1, SubsetFileDesc.class, false, false, true, false, true, true, true, false, false);
        initEReference(getSubsetFileDesc_FileItem(), theScmPackage.getVersionableHandleFacade(), null, "fileItem", null, 1, 1, SubsetFileDesc.class, false, false, true, false, true, true, true, false, false);
        // Defaults to the literal "false", so an unset value reads as false.
        initEAttribute(getSubsetFileDesc_AlwaysBuild(), ecorePackage.getEBoolean(), "alwaysBuild", "false", 0, 1, SubsetFileDesc.class, false, false, true, true, false, true, false, true);
        // Contained, unbounded list of StringHelper facades.
        initEReference(getSubsetFileDesc_CriteriaRefs(), this.getStringHelperFacade(), null, "criteriaRefs", null, 0, -1, SubsetFileDesc.class, false, false, true, true, false, true, true, false, true);

        initEClass(this.subsetFileDescFacadeEClass, ISubsetFileDesc.class, "SubsetFileDescFacade", true, true, false);

        initEClass(this.criteriaWorkItemEClass, CriteriaWorkItem.class, "CriteriaWorkItem", false, false, true);
        // Unlike includeChildren and includeImpacted, this boolean has no default literal.
        initEAttribute(getCriteriaWorkItem_Dynamic(), ecorePackage.getEBoolean(), "dynamic", null, 0, 1, CriteriaWorkItem.class, false, false, true, true, false, true, false, true);
        initEAttribute(getCriteriaWorkItem_IncludeChildren(), ecorePackage.getEBoolean(), "includeChildren", "false", 0, 1, CriteriaWorkItem.class, false, false, true, true, false, true, false, true);
        initEAttribute(getCriteriaWorkItem_IncludeImpacted(), ecorePackage.getEBoolean(), "includeImpacted", "false", 0, 1, CriteriaWorkItem.class, false, false, true, true, false, true, false, true);
        // Unbounded, non-containment references to work item handle facades. additionalWorkItems
        // on the next line has the same shape.
        initEReference(getCriteriaWorkItem_WorkItems(), workItemPackage.getWorkItemHandleFacade(), null, "workItems", null, 0, -1, CriteriaWorkItem.class, false, false, true, false, true, true, true, false, true);
        initEReference(getCriteriaWorkItem_AdditionalWorkItems(), workItemPackage.getWorkItemHandleFacade(), null, "additionalWorkItems", null, 0, -1, CriteriaWorkItem.class, false, false, true, false, true, true, true, false, true);

        initEClass(this.criteriaWorkItemFacadeEClass, ICriteriaWorkItem.class, "CriteriaWorkItemFacade", true, true, false);

        // dynamic and label here copy the flag pattern used in CriteriaWorkItem and Subset.
        initEClass(this.criteriaSubsetEClass, CriteriaSubset.class, "CriteriaSubset", false, false, true);
        initEAttribute(getCriteriaSubset_Dynamic(), ecorePackage.getEBoolean(), "dynamic", null, 0, 1, CriteriaSubset.class, false, false, true, true, false, true, false, true);
        initEAttribute(getCriteriaSubset_Label(), ecorePackage.getEString(), "label", "false", 0, 1, CriteriaSubset.class, false, false, true, true, false, true, false, true);
        // Required link to a subset handle facade. It is non-containment, so one CriteriaSubset
        // points at another Subset without owning it.
        initEReference(getCriteriaSubset_Subset(), getSubsetHandleFacade(), null, "subset", null, 1, 1, CriteriaSubset.class, false, false, true, false, true, true, true, false, true);
        // Required, contained child criteria, which allows criteria to nest inside a
        // CriteriaSubset.
        initEReference(getCriteriaSubset_ChildCriteria(), getCriteriaFacade(), null, "childCriteria", null, 1, 1, CriteriaSubset.class, false, false, true, true, false, true, true, false, true);

        initEClass(this.criteriaSubsetFacadeEClass, ICriteriaSubset.class, "CriteriaSubsetFacade", true, true, false);

        initEClass(this.stringHelperEClass, StringHelper.class, "StringHelper", false, false, true);
        // Optional string with an empty default. Unlike most attributes, it is not unique.
        initEAttribute(getStringHelper_Value(), ecorePackage.getEString(), "value", "", 0, 1, StringHelper.class, false, false, true, true, false, false, false, true);

        initEClass(this.stringHelperFacadeEClass, IStringHelper.class, "StringHelperFacade", true, true, false);

        // Not generated, with Map.Entry as the instance class. EMF needs this pairing to treat a
        // reference as a map.
        initEClass(this.stringToStringMapEntryEClass, Map.Entry.class, "StringToStringMapEntry", false, false, false);
        initEAttribute(getStringToStringMapEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, false, false, true, true, false, true, false, true);
        initEAttribute(getStringToStringMapEntry_Value(), ecorePackage.getEString(), "value", null, 0, 1, Map.Entry.class, false, false, true, true, false, true, false, true);

        // Initialize enums and add enum literals
        initEEnum(this.visibilityEEnum, Visibility.class, "Visibility");
        // Literals are added in this order, PUBLIC first and then PRIVATE. The Visibility class
        // supplies their values.
        addEEnumLiteral(this.visibilityEEnum, Visibility.PUBLIC_LITERAL);
        addEEnumLiteral(this.visibilityEEnum, Visibility.PRIVATE_LITERAL);

        // Create resource
        createResource("com.ibm.team.enterprise.buildablesubset.common");

        // Create annotations
        createTeamPackageAnnotations();
        // Annotations run after every feature is initialized because they attach to the feature
        // objects returned by the getters. Each method adds annotations under one source string.
        createTeamClassAnnotations();
        createQueryablePropertyAnnotations();
        createTeamAttributeAnnotations();
        createTeamReferenceAnnotations();
        createMarshalAnnotations();

        // Marks the helper classes under their own source, with no detail entries.
        createComAnnotations();

        // Runs last and annotates only criteriaRefs.
        createMarshal_1Annotations();
    }

    /**
     * Initializes the annotations for
     *      teamPackage.
     */
    protected void createTeamPackageAnnotations() {
        // Attached to the package itself. addAnnotation reads the array as alternating key and
        // value entries.
        final String sSource = "teamPackage";
        addAnnotation(
            this,
            sSource,
            new String[] {
               "clientBasePackage", "com.ibm.team.enterprise.buildablesubset.common.internal",
               "dbMapQueryablePropertiesOnly", "true",
               "queryModelPackage", "com.ibm.team.enterprise.buildablesubset.common.model.query"
            });
    }

    /**
     * Initializes the annotations for
     *      teamClass.
     */
    protected void createTeamClassAnnotations() {
        final String sSource = "teamClass";
        // Subset is persistable, has a handle and allows state extensions. Its indices entry is
        // given with a null value.
        addAnnotation(
            this.subsetEClass,
            sSource,
            new String[] {
               "allowsStateExtensions", "true",
               "dbPersistable", "true",
               "hasHandle", "true",
               "indices", null,
               "queryModelVisibility", "DEFAULT",
               "readAccessPolicy", "PUBLIC"
            });
        // Carries the same details as Subset, so the handle class is declared with identical
        // persistence and access settings.
        addAnnotation(
            this.subsetHandleEClass,
            sSource,
            new String[] {
               "allowsStateExtensions", "true",
               "dbPersistable", "true",
               "hasHandle", "true",
               "indices", null,
               "queryModelVisibility", "DEFAULT",
               "readAccessPolicy", "PUBLIC"
            });
        // Facade annotations name their implementation class by the name given in initEClass, here
        // "SubsetHandle". Renaming a class there without changing this entry breaks the link.
        addAnnotation(
            this.subsetHandleFacadeEClass,
            sSource,
            new String[] {
               "facadeForClass", "SubsetHandle"
            });
        addAnnotation(
            this.subsetFacadeEClass,
            sSource,
            new String[] {
               "facadeForClass", "Subset"
            });
        addAnnotation(
            this.criteriaFacadeEClass,
            sSource,
            new String[] {
               "facadeForClass", "Criteria"
            });
        // Helper classes differ from Subset: hasHandle and allowsStateExtensions are false, but
        // they are still persistable.
        addAnnotation(
            this.subsetFileDescEClass,
            sSource,
            new String[] {
               "allowsStateExtensions", "false",
               "dbPersistable", "true",
               "hasHandle", "false",
               "indices", null,
               "queryModelVisibility", "DEFAULT",
               "readAccessPolicy", "PUBLIC"
            });
        addAnnotation(
            this.subsetFileDescFacadeEClass,
            sSource,
            new String[] {
               "facadeForClass", "SubsetFileDesc"
            });
        addAnnotation(
            this.criteriaWorkItemEClass,
            sSource,
            new String[] {
               "allowsStateExtensions", "false",
               "dbPersistable", "true",
               "hasHandle", "false",
               "indices", null,
               "queryModelVisibility", "DEFAULT",
               "readAccessPolicy", "PUBLIC"
            });
        addAnnotation(
            this.criteriaWorkItemFacadeEClass,
            sSource,
            new String[] {
               "facadeForClass", "CriteriaWorkItem"
            });
        addAnnotation(
            this.criteriaSubsetEClass,
            sSource,
            new String[] {
               "allowsStateExtensions", "false",
               "dbPersistable", "true",
               "hasHandle", "false",
               "indices", null,
               "queryModelVisibility", "DEFAULT",
               "readAccessPolicy", "PUBLIC"
            });
        addAnnotation(
            this.criteriaSubsetFacadeEClass,
            sSource,
            new String[] {
               "facadeForClass", "CriteriaSubset"
            });
        addAnnotation(
            this.stringHelperFacadeEClass,
            sSource,
            new String[] {
               "facadeForClass", "StringHelper"
            });
    }

    /**
     * Initializes the annotations for
     *      queryableProperty.
     */
    protected void createQueryablePropertyAnnotations() {
        final String sSource = "queryableProperty";
        // Every entry in this method has the same details, unique false and visibility DEFAULT. Of
        // the Subset features, description and properties are the only ones not marked queryable.
        addAnnotation(
            this.getSubset_Label(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubset_BuildDefinition(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubset_Owner(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubset_Visibility(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubset_TransientSubset(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubset_Criteria(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubset_FileDescs(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubsetFileDesc_Component(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubsetFileDesc_FileItem(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubsetFileDesc_AlwaysBuild(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getSubsetFileDesc_CriteriaRefs(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getCriteriaWorkItem_Dynamic(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getCriteriaWorkItem_IncludeChildren(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getCriteriaWorkItem_IncludeImpacted(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getCriteriaWorkItem_WorkItems(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getCriteriaWorkItem_AdditionalWorkItems(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getCriteriaSubset_Dynamic(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getCriteriaSubset_Label(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getCriteriaSubset_Subset(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getCriteriaSubset_ChildCriteria(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
        addAnnotation(
            this.getStringHelper_Value(),
            sSource,
            new String[] {
               "unique", "false",
               "visibility", "DEFAULT"
            });
    }

    /**
     * Initializes the annotations for
     *      teamAttribute.
     */
    protected void createTeamAttributeAnnotations() {
        final String sSource = "teamAttribute";
        // Label is SMALL in both size and retrieval profile. Description on the next call is
        // MEDIUM and LARGE, and most later entries use SMALL and LARGE.
        addAnnotation(
            this.getSubset_Label(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "SMALL"
            });
        addAnnotation(
            this.getSubset_Description(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "MEDIUM",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getSubset_Visibility(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getSubset_TransientSubset(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getSubsetFileDesc_AlwaysBuild(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getCriteriaWorkItem_Dynamic(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getCriteriaWorkItem_IncludeChildren(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getCriteriaWorkItem_IncludeImpacted(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        // This source is also put on the workItems, additionalWorkItems and CriteriaSubset subset
        // references, not only on attributes.
        addAnnotation(
            this.getCriteriaWorkItem_WorkItems(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getCriteriaWorkItem_AdditionalWorkItems(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getCriteriaSubset_Dynamic(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        // Along with Subset label, the CriteriaSubset label is the only feature here with a SMALL
        // minimum retrieval profile.
        addAnnotation(
            this.getCriteriaSubset_Label(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "SMALL"
            });
        addAnnotation(
            this.getCriteriaSubset_Subset(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getStringHelper_Value(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbStringSize", "SMALL",
               "id", "false",
               "minRetrievalProfile", "LARGE"
            });
    }

    /**
     * Initializes the annotations for
     *      teamReference.
     */
    protected void createTeamReferenceAnnotations() {
        final String sSource = "teamReference";
        // Owner, criteria and fileDescs share the same three details. dbReuseMembers appears only
        // on the two SubsetFileDesc references below.
        addAnnotation(
            this.getSubset_Owner(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "forceNonHandleType", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getSubset_Criteria(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "forceNonHandleType", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getSubset_FileDescs(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "forceNonHandleType", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getSubsetFileDesc_Component(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbReuseMembers", "false",
               "forceNonHandleType", "false",
               "minRetrievalProfile", "LARGE"
            });
        addAnnotation(
            this.getSubsetFileDesc_FileItem(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "dbReuseMembers", "false",
               "forceNonHandleType", "false",
               "minRetrievalProfile", "LARGE"
            });
        // The only entry in this method with a MEDIUM retrieval profile.
        addAnnotation(
            this.getSubsetFileDesc_CriteriaRefs(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "forceNonHandleType", "false",
               "minRetrievalProfile", "MEDIUM"
            });
        addAnnotation(
            this.getCriteriaSubset_ChildCriteria(),
            sSource,
            new String[] {
               "belongsToHandle", "false",
               "forceNonHandleType", "false",
               "minRetrievalProfile", "LARGE"
            });
    }

    /**
     * Initializes the annotations for
     *      marshal.
     */
    protected void createMarshalAnnotations() {
        final String sSource = "marshal";
        // The marshal flag is set independently of the Ecore containment flag. For example,
        // component and fileItem are non-containment in initEReference but get "containment"
        // "true" here.
        addAnnotation(
            this.getSubset_FileDescs(),
            sSource,
            new String[] {
               "containment", "true"
            });
        addAnnotation(
            this.getSubsetFileDesc_Component(),
            sSource,
            new String[] {
               "containment", "true"
            });
        addAnnotation(
            this.getSubsetFileDesc_FileItem(),
            sSource,
            new String[] {
               "containment", "true"
            });
        addAnnotation(
            this.getCriteriaWorkItem_WorkItems(),
            sSource,
            new String[] {
               "containment", "true"
            });
        addAnnotation(
            this.getCriteriaWorkItem_AdditionalWorkItems(),
            sSource,
            new String[] {
               "containment", "true"
            });
        addAnnotation(
            this.getCriteriaSubset_Subset(),
            sSource,
            new String[] {
               "containment", "true"
            });
    }

    /**
     * Initializes the annotations for
     *      com.ibm.team.codegen.helperTypeMarker.
     */
    protected void createComAnnotations() {
        final String sSource = "com.ibm.team.codegen.helperTypeMarker";
        // An empty details array still adds the annotation, so its source alone marks each of
        // these six helper classes.
        addAnnotation(
            this.criteriaEClass,
            sSource,
            new String[] {
            });
        addAnnotation(
            this.subsetFileDescEClass,
            sSource,
            new String[] {
            });
        addAnnotation(
            this.criteriaWorkItemEClass,
            sSource,
            new String[] {
            });
        addAnnotation(
            this.criteriaSubsetEClass,
            sSource,
            new String[] {
            });
        addAnnotation(
            this.stringHelperEClass,
            sSource,
            new String[] {
            });
        addAnnotation(
            this.stringToStringMapEntryEClass,
            sSource,
            new String[] {
            });
    }

    /**
     * Initializes the annotations for
     *      http:///com/ibm/team/core/marshal.
     */
    protected void createMarshal_1Annotations() {
        // A URI-style source different from the plain "marshal" source above. Only criteriaRefs
        // gets it, with the same containment detail.
        final String sSource = "http:///com/ibm/team/core/marshal";
        addAnnotation(
            this.getSubsetFileDesc_CriteriaRefs(),
            sSource,
            new String[] {
               "containment", "true"
            });
    }
}
