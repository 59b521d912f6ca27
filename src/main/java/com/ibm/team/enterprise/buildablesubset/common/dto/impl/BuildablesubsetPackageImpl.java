/*
 * Builds and registers the EMF Ecore metamodel for buildable subsets: concrete classes for file
 * descriptions, subsets and two kinds of criteria over an abstract criteria class, each paired
 * with an abstract facade interface, plus a string-to-string map entry class and a Visibility
 * enum. The static init() is the entry point: it obtains or creates the single package instance,
 * forces the Scm and Build packages to load, then runs createPackageContents to allocate empty
 * classifier and feature objects and initializePackageContents to give them names, types,
 * multiplicities, supertypes and annotations. After that it freezes the package and registers it
 * under its namespace URI. The getters hand out feature objects by their position in each class's
 * feature list, so the call order in createPackageContents is what binds each getter to its
 * feature. Three boolean flags keep each phase from running twice.
 */
package com.ibm.team.enterprise.buildablesubset.common.dto.impl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetWorkItemCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.SubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.Visibility;
import com.ibm.team.enterprise.buildablesubset.common.dto.WorkItemSubsetCriteria2;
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
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 */
public class BuildablesubsetPackageImpl extends EPackageImpl implements BuildablesubsetPackage {
    /**
     * Meta object for the concrete file description class; it and the other classifier fields stay
     * null until createPackageContents allocates them, so no getter may be used before that phase.
     */
    private EClass buildableFileDescEClass = null;

    private EClass buildableFileDescFacadeEClass = null;

    private EClass buildableSubset2EClass = null;

    private EClass buildableSubset2FacadeEClass = null;

    private EClass buildableSubsetCriteria2EClass = null;

    private EClass buildableSubsetCriteria2FacadeEClass = null;

    private EClass workItemSubsetCriteria2EClass = null;

    private EClass workItemSubsetCriteria2FacadeEClass = null;

    private EClass subsetSubsetCriteria2EClass = null;

    private EClass subsetSubsetCriteria2FacadeEClass = null;

    /**
     * Meta object for the map entry class whose instance class is Map.Entry; BuildableSubset2's
     * properties reference uses it to hold string keys and values.
     */
    private EClass stringToStringMapEntryEClass = null;

    /**
     * Enum meta object; it exists after createPackageContents but only gets its literals in
     * initializePackageContents.
     */
    private EEnum visibilityEEnum = null;

    /**
     * Creates an instance of the model <b>Package</b>.
     * <p>Note: the correct way to create the package is via the static
     * factory method {@link #init init()}, which also performs
     * initialization of the package, or returns the registered package,
     * if one already exists.
     *
     * @see #init()
     */
    private BuildablesubsetPackageImpl() {
        // The namespace URI passed here is the same key init() uses in the global package
        // registry, and the factory singleton becomes this package's EFactory instance.
        super("com.ibm.team.enterprise.buildablesubset", BuildablesubsetFactory.eINSTANCE);
    }

    /**
     * Static, so it is shared across the whole JVM: once set, every later init() call skips
     * construction and only reads the registry.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
     *
     * @see #createPackageContents()
     * @see #initializePackageContents()
     */
    public static BuildablesubsetPackage init() {
        // Repeat calls return whatever the global registry holds under this URI, cast to the
        // package interface.
        if (isInited) return (BuildablesubsetPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.enterprise.buildablesubset");

        // Obtain or create and register package
        BuildablesubsetPackageImpl theBuildablesubsetPackage = (BuildablesubsetPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.buildablesubset") instanceof BuildablesubsetPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.buildablesubset") : new BuildablesubsetPackageImpl());

        // The flag is set before the dependent packages are touched, so if their loading calls
        // back into init(), the nested call takes the early return above rather than building a
        // second instance.
        isInited = true;

        // Initialize simple dependencies
        ScmPackage.eINSTANCE.eClass();
        // Reading eINSTANCE forces these packages to initialize and register themselves, so
        // initializePackageContents can find them in the registry by URI; the repository package
        // is not touched here.
        BuildPackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theBuildablesubsetPackage.createPackageContents();

        // Initialize created meta-data
        theBuildablesubsetPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theBuildablesubsetPackage.freeze();

        // Update the registry and return the package
        EPackage.Registry.INSTANCE.put("com.ibm.team.enterprise.buildablesubset", theBuildablesubsetPackage);
        // The returned instance is frozen, so its metamodel must not be altered afterwards.
        return theBuildablesubsetPackage;
    }


    @Override
    public EClass getBuildableFileDesc() {
        return buildableFileDescEClass;
    }

    @Override
    public EReference getBuildableFileDesc_Component() {
        // Every feature getter indexes getEStructuralFeatures, which lists only the features
        // declared on that class in creation order; index 0 here is the first createEReference
        // call for this class, so the two lists must be reordered together.
        return (EReference)buildableFileDescEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EReference getBuildableFileDesc_FileItem() {
        return (EReference)buildableFileDescEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getBuildableFileDesc_ScmPath() {
        return (EAttribute)buildableFileDescEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getBuildableFileDesc_CriteriaReferences() {
        // Declared many-valued below, so this attribute's value is a list of strings, not a single
        // string.
        return (EAttribute)buildableFileDescEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getBuildableFileDesc_AlwaysBuild() {
        return (EAttribute)buildableFileDescEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EClass getBuildableFileDescFacade() {
        return buildableFileDescFacadeEClass;
    }

    @Override
    public EClass getBuildableSubset2() {
        return buildableSubset2EClass;
    }

    @Override
    public EReference getBuildableSubset2_Owner() {
        // Indices 0 to 9 follow the mixed reference and attribute order in createPackageContents
        // exactly, which is why the casts alternate between EReference and EAttribute.
        return (EReference)buildableSubset2EClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getBuildableSubset2_Visibility() {
        return (EAttribute)buildableSubset2EClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EReference getBuildableSubset2_BuildDefinition() {
        return (EReference)buildableSubset2EClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EReference getBuildableSubset2_Workspace() {
        return (EReference)buildableSubset2EClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getBuildableSubset2_Label() {
        return (EAttribute)buildableSubset2EClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EAttribute getBuildableSubset2_Description() {
        return (EAttribute)buildableSubset2EClass.getEStructuralFeatures().get(5);
    }

    @Override
    public EAttribute getBuildableSubset2_ModifiedTimestamp() {
        return (EAttribute)buildableSubset2EClass.getEStructuralFeatures().get(6);
    }

    @Override
    public EReference getBuildableSubset2_BuildableFileDescs() {
        return (EReference)buildableSubset2EClass.getEStructuralFeatures().get(7);
    }

    @Override
    public EReference getBuildableSubset2_Criteria() {
        return (EReference)buildableSubset2EClass.getEStructuralFeatures().get(8);
    }

    @Override
    public EReference getBuildableSubset2_Properties() {
        // This reference is composite and typed by the map entry class, so the subset owns its
        // property entries.
        return (EReference)buildableSubset2EClass.getEStructuralFeatures().get(9);
    }

    @Override
    public EClass getBuildableSubset2Facade() {
        return buildableSubset2FacadeEClass;
    }

    @Override
    public EClass getBuildableSubsetCriteria2() {
        return buildableSubsetCriteria2EClass;
    }

    @Override
    public EAttribute getBuildableSubsetCriteria2_UUID() {
        // First feature of the abstract criteria class; subclasses inherit indices 0 to 3 of its
        // list but not into their own lists.
        return (EAttribute)buildableSubsetCriteria2EClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EReference getBuildableSubsetCriteria2_Subset() {
        return (EReference)buildableSubsetCriteria2EClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getBuildableSubsetCriteria2_Dynamic() {
        return (EAttribute)buildableSubsetCriteria2EClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EReference getBuildableSubsetCriteria2_BuildableFileDescs() {
        return (EReference)buildableSubsetCriteria2EClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EClass getBuildableSubsetCriteria2Facade() {
        return buildableSubsetCriteria2FacadeEClass;
    }

    @Override
    public EClass getWorkItemSubsetCriteria2() {
        return workItemSubsetCriteria2EClass;
    }

    @Override
    public EAttribute getWorkItemSubsetCriteria2_WorkItems() {
        // Index 0 even though the attribute was created with feature id 4: this list holds only
        // the features declared on WorkItemSubsetCriteria2, not the four it inherits.
        return (EAttribute)workItemSubsetCriteria2EClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getWorkItemSubsetCriteria2_AdditionalWorkItems() {
        return (EAttribute)workItemSubsetCriteria2EClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getWorkItemSubsetCriteria2_IncludeChildren() {
        return (EAttribute)workItemSubsetCriteria2EClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getWorkItemSubsetCriteria2_IncludeImpacted() {
        return (EAttribute)workItemSubsetCriteria2EClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EClass getWorkItemSubsetCriteria2Facade() {
        return workItemSubsetCriteria2FacadeEClass;
    }

    @Override
    public EClass getSubsetSubsetCriteria2() {
        return subsetSubsetCriteria2EClass;
    }

    @Override
    public EAttribute getSubsetSubsetCriteria2_Label() {
        // Same rule as the work-item criteria: local position 0, although the feature id is 4.
        return (EAttribute)subsetSubsetCriteria2EClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getSubsetSubsetCriteria2_Slug() {
        return (EAttribute)subsetSubsetCriteria2EClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EReference getSubsetSubsetCriteria2_ChildCriteria() {
        return (EReference)subsetSubsetCriteria2EClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EClass getSubsetSubsetCriteria2Facade() {
        return subsetSubsetCriteria2FacadeEClass;
    }

    @Override
    public EClass getStringToStringMapEntry() {
        return stringToStringMapEntryEClass;
    }

    @Override
    public EAttribute getStringToStringMapEntry_Key() {
        // The map entry's attributes were created with ids 1 and 2, but the getters read local
        // positions 0 and 1, which depend only on creation order.
        return (EAttribute)stringToStringMapEntryEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getStringToStringMapEntry_Value() {
        return (EAttribute)stringToStringMapEntryEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EEnum getVisibility() {
        return visibilityEEnum;
    }

    @Override
    public BuildablesubsetFactory getBuildablesubsetFactory() {
        // Returns the factory handed to the superclass constructor, cast back to this model's
        // factory type.
        return (BuildablesubsetFactory)getEFactoryInstance();
    }

    /**
     * Guards the allocation phase; it is an instance field, unlike the static flag used by init().
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package.  This method is
     * guarded to have no affect on any invocation but its first.
     */
    public void createPackageContents() {
        // A second call returns without allocating, so the classifier fields keep the objects they
        // got from the first call.
        if (isCreated) return;
        isCreated = true;

        // Create classes and their features
        buildableFileDescEClass = createEClass(0);
        createEReference(buildableFileDescEClass, 0);
        createEReference(buildableFileDescEClass, 1);
        createEAttribute(buildableFileDescEClass, 2);
        createEAttribute(buildableFileDescEClass, 3);
        createEAttribute(buildableFileDescEClass, 4);

        // Facade classes get no features of their own; they serve only as supertypes named after
        // interfaces.
        buildableFileDescFacadeEClass = createEClass(1);

        buildableSubset2EClass = createEClass(2);
        createEReference(buildableSubset2EClass, 0);
        createEAttribute(buildableSubset2EClass, 1);
        createEReference(buildableSubset2EClass, 2);
        createEReference(buildableSubset2EClass, 3);
        createEAttribute(buildableSubset2EClass, 4);
        createEAttribute(buildableSubset2EClass, 5);
        createEAttribute(buildableSubset2EClass, 6);
        createEReference(buildableSubset2EClass, 7);
        createEReference(buildableSubset2EClass, 8);
        createEReference(buildableSubset2EClass, 9);

        buildableSubset2FacadeEClass = createEClass(3);

        buildableSubsetCriteria2EClass = createEClass(4);
        createEAttribute(buildableSubsetCriteria2EClass, 0);
        createEReference(buildableSubsetCriteria2EClass, 1);
        createEAttribute(buildableSubsetCriteria2EClass, 2);
        createEReference(buildableSubsetCriteria2EClass, 3);

        buildableSubsetCriteria2FacadeEClass = createEClass(5);

        // Feature ids continue after the four inherited from BuildableSubsetCriteria2
        workItemSubsetCriteria2EClass = createEClass(6);
        createEAttribute(workItemSubsetCriteria2EClass, 4);
        createEAttribute(workItemSubsetCriteria2EClass, 5);
        createEAttribute(workItemSubsetCriteria2EClass, 6);
        createEAttribute(workItemSubsetCriteria2EClass, 7);

        workItemSubsetCriteria2FacadeEClass = createEClass(7);

        subsetSubsetCriteria2EClass = createEClass(8);
        // Ids 4 to 6 continue after the four inherited criteria features, matching the work-item
        // criteria above.
        createEAttribute(subsetSubsetCriteria2EClass, 4);
        createEAttribute(subsetSubsetCriteria2EClass, 5);
        createEReference(subsetSubsetCriteria2EClass, 6);

        subsetSubsetCriteria2FacadeEClass = createEClass(9);

        stringToStringMapEntryEClass = createEClass(10);
        // Ids start at 1 here, unlike the other classes, yet the key and value still sit at list
        // positions 0 and 1.
        createEAttribute(stringToStringMapEntryEClass, 1);
        createEAttribute(stringToStringMapEntryEClass, 2);

        // Create enums
        visibilityEEnum = createEEnum(11);
    }

    /**
     * Guards the second phase so names, supertypes and annotations are not added twice to the same
     * objects.
     */
    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.  This
     * method is guarded to have no affect on any invocation but its first.
     */
    public void initializePackageContents() {
        // Relies on createPackageContents having run first; otherwise every classifier field is
        // null and the calls below fail.
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName("buildablesubset");
        setNsPrefix("buildablesubset");
        // The same URI as the registry key in init(), so the registered entry and the package's
        // own nsURI agree.
        setNsURI("com.ibm.team.enterprise.buildablesubset");

        // Obtain other dependent packages
        ScmPackage theScmPackage = (ScmPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm");
        // Registry lookups return null for a URI that is not registered, and each package found
        // here is used below to type features, so all three must be loaded before this phase runs.
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
        BuildPackage theBuildPackage = (BuildPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.build");

        // Add supertypes to classes
        buildableFileDescEClass.getESuperTypes().add(getBuildableFileDescFacade());
        // Each concrete or abstract class gets its facade as a supertype, which ties it to the
        // interface named in the facade's initEClass call.
        buildableSubset2EClass.getESuperTypes().add(getBuildableSubset2Facade());
        buildableSubsetCriteria2EClass.getESuperTypes().add(getBuildableSubsetCriteria2Facade());
        // The abstract criteria class is added before the facade, so its four features come first
        // in the subclass's full feature list; that is why the subclass's own feature ids begin at
        // 4.
        workItemSubsetCriteria2EClass.getESuperTypes().add(getBuildableSubsetCriteria2());
        workItemSubsetCriteria2EClass.getESuperTypes().add(getWorkItemSubsetCriteria2Facade());
        subsetSubsetCriteria2EClass.getESuperTypes().add(getBuildableSubsetCriteria2());
        subsetSubsetCriteria2EClass.getESuperTypes().add(getSubsetSubsetCriteria2Facade());
        // The map entry class takes its supertype from the repository package's helper class, not
        // from a facade in this package.
        stringToStringMapEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

        // Initialize classes and features
        initEClass(buildableFileDescEClass, BuildableFileDesc.class, "BuildableFileDesc", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // After the type come: no opposite, the name, no default, lower bound 1 and upper bound 1,
        // so the component is required and single-valued; proxies are resolved and the reference
        // is not containment.
        initEReference(getBuildableFileDesc_Component(), theScmPackage.getComponentHandleFacade(), null, "component", null, 1, 1, BuildableFileDesc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEReference(getBuildableFileDesc_FileItem(), theScmPackage.getVersionableHandleFacade(), null, "fileItem", null, 1, 1, BuildableFileDesc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        // Optional single string whose default literal is the empty string; unsettable, so an
        // explicitly set value can be told apart from the default.
        initEAttribute(getBuildableFileDesc_ScmPath(), ecorePackage.getEString(), "scmPath", "", 0, 1, BuildableFileDesc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        // Upper bound -1 means unbounded, so criteria references are a many-valued list of
        // strings, unique but unordered, with "0" as the default literal.
        initEAttribute(getBuildableFileDesc_CriteriaReferences(), ecorePackage.getEString(), "criteriaReferences", "0", 0, -1, BuildableFileDesc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        // Optional boolean defaulting to false; unlike scmPath and criteriaReferences it is
        // flagged ordered.
        initEAttribute(getBuildableFileDesc_AlwaysBuild(), ecorePackage.getEBoolean(), "alwaysBuild", "false", 0, 1, BuildableFileDesc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Abstract and an interface, bound to the hand-written interface type rather than a
        // generated class, so EMF never instantiates it.
        initEClass(buildableFileDescFacadeEClass, IBuildableFileDesc2.class, "BuildableFileDescFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(buildableSubset2EClass, BuildableSubset2.class, "BuildableSubset2", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEReference(getBuildableSubset2_Owner(), theRepositoryPackage.getContributorHandleFacade(), null, "owner", null, 1, 1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        // Typed by this package's own enum, which already exists from createPackageContents
        // although its literals are added further down; the default literal is "0".
        initEAttribute(getBuildableSubset2_Visibility(), this.getVisibility(), "visibility", "0", 0, 1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEReference(getBuildableSubset2_BuildDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "buildDefinition", null, 1, 1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEReference(getBuildableSubset2_Workspace(), theScmPackage.getWorkspaceHandleFacade(), null, "workspace", null, 1, 1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEAttribute(getBuildableSubset2_Label(), ecorePackage.getEString(), "label", "", 0, 1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEAttribute(getBuildableSubset2_Description(), ecorePackage.getEString(), "description", "", 0, 1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEAttribute(getBuildableSubset2_ModifiedTimestamp(), ecorePackage.getEString(), "modifiedTimestamp", "", 0, 1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        // Non-containment, unbounded and ordered, typed by the file description facade, so the
        // subset refers to file descriptions it does not own.
        initEReference(getBuildableSubset2_BuildableFileDescs(), this.getBuildableFileDescFacade(), null, "buildableFileDescs", null, 0, -1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getBuildableSubset2_Criteria(), this.getBuildableSubsetCriteria2Facade(), null, "criteria", null, 0, -1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Unlike the other references this one is composite and does not resolve proxies; because
        // its type's instance class is Map.Entry with key and value features, EMF presents the
        // value as a map.
        initEReference(getBuildableSubset2_Properties(), this.getStringToStringMapEntry(), null, "properties", null, 0, -1, BuildableSubset2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

        initEClass(buildableSubset2FacadeEClass, IBuildableSubset2.class, "BuildableSubset2Facade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        // Abstract but not an interface, so it can carry features that the two concrete criteria
        // classes inherit.
        initEClass(buildableSubsetCriteria2EClass, BuildableSubsetCriteria2.class, "BuildableSubsetCriteria2", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Required single value typed by the repository package's UUID data type, with no default
        // literal.
        initEAttribute(getBuildableSubsetCriteria2_UUID(), theRepositoryPackage.getUUID(), "UUID", null, 1, 1, BuildableSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        // Transient, so the back reference to the owning subset is left out when the model is
        // serialized; it is optional and single-valued.
        initEReference(getBuildableSubsetCriteria2_Subset(), this.getBuildableSubset2Facade(), null, "subset", null, 0, 1, BuildableSubsetCriteria2.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getBuildableSubsetCriteria2_Dynamic(), ecorePackage.getEBoolean(), "dynamic", null, 0, 1, BuildableSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Same shape as the subset's reference of this name: unbounded, ordered, non-containment,
        // typed by the facade.
        initEReference(getBuildableSubsetCriteria2_BuildableFileDescs(), this.getBuildableFileDescFacade(), null, "buildableFileDescs", null, 0, -1, BuildableSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(buildableSubsetCriteria2FacadeEClass, IBuildableSubsetCriteria2.class, "BuildableSubsetCriteria2Facade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(workItemSubsetCriteria2EClass, WorkItemSubsetCriteria2.class, "WorkItemSubsetCriteria2", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Unbounded list of ints, unique and unordered; additionalWorkItems below has the same
        // shape.
        initEAttribute(getWorkItemSubsetCriteria2_WorkItems(), ecorePackage.getEInt(), "workItems", "0", 0, -1, WorkItemSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        initEAttribute(getWorkItemSubsetCriteria2_AdditionalWorkItems(), ecorePackage.getEInt(), "additionalWorkItems", "0", 0, -1, WorkItemSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
        // Optional booleans defaulting to false, both ordered.
        initEAttribute(getWorkItemSubsetCriteria2_IncludeChildren(), ecorePackage.getEBoolean(), "includeChildren", "false", 0, 1, WorkItemSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getWorkItemSubsetCriteria2_IncludeImpacted(), ecorePackage.getEBoolean(), "includeImpacted", "false", 0, 1, WorkItemSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(workItemSubsetCriteria2FacadeEClass, IBuildableSubsetWorkItemCriteria2.class, "WorkItemSubsetCriteria2Facade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(subsetSubsetCriteria2EClass, SubsetSubsetCriteria2.class, "SubsetSubsetCriteria2", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getSubsetSubsetCriteria2_Label(), ecorePackage.getEString(), "label", "false", 0, 1, SubsetSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getSubsetSubsetCriteria2_Slug(), ecorePackage.getEString(), "slug", "false", 0, 1, SubsetSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Typed by the criteria facade rather than a concrete class, so either criteria kind can
        // appear as a child; the reference does not contain its targets.
        initEReference(getSubsetSubsetCriteria2_ChildCriteria(), this.getBuildableSubsetCriteria2Facade(), null, "childCriteria", null, 0, -1, SubsetSubsetCriteria2.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(subsetSubsetCriteria2FacadeEClass, IBuildableSubsetSubsetCriteria2.class, "SubsetSubsetCriteria2Facade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        // Bound to java.util.Map.Entry with no generated instance class; the key and value
        // attributes below are both optional strings.
        initEClass(stringToStringMapEntryEClass, Map.Entry.class, "StringToStringMapEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getStringToStringMapEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getStringToStringMapEntry_Value(), ecorePackage.getEString(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Initialize enums and add enum literals
        initEEnum(visibilityEEnum, Visibility.class, "Visibility");
        // Literals are added in this order, PUBLIC before PRIVATE.
        addEEnumLiteral(visibilityEEnum, Visibility.PUBLIC_LITERAL);
        addEEnumLiteral(visibilityEEnum, Visibility.PRIVATE_LITERAL);

        // Create resource
        createResource("com.ibm.team.enterprise.buildablesubset");

        // Create annotations
        // teamPackage
        createTeamPackageAnnotations();
        // teamClass
        createTeamClassAnnotations();
        // com
        createComAnnotations();
    }

    /**
     * Initializes the annotations for <b>teamPackage</b>.
     */
    protected void createTeamPackageAnnotations() {
        // The details array alternates key and value, so the three pairs below become the details
        // of one annotation on the package itself.
        String source = "teamPackage";
        addAnnotation
          (this,
           source,
           new String[] {
             "clientBasePackage", "com.ibm.team.enterprise",
             "clientPackageSuffix", "common.dto",
             "dbMapQueryablePropertiesOnly", "false"
           });
    }

    /**
     * Initializes the annotations for <b>teamClass</b>.
     */
    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        // Each concrete or abstract class gets the same five teamClass details; they are stored as
        // plain string pairs and read by whatever consumes the annotations.
        addAnnotation
          (buildableFileDescEClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "PUBLIC"
           });
        // The facadeForClass value must equal the name given to the matching class in initEClass,
        // since the link is made by name only.
        addAnnotation
          (buildableFileDescFacadeEClass,
           source,
           new String[] {
             "facadeForClass", "BuildableFileDesc"
           });
        addAnnotation
          (buildableSubset2EClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "PUBLIC"
           });
        addAnnotation
          (buildableSubset2FacadeEClass,
           source,
           new String[] {
             "facadeForClass", "BuildableSubset2"
           });
        addAnnotation
          (buildableSubsetCriteria2EClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "PUBLIC"
           });
        addAnnotation
          (buildableSubsetCriteria2FacadeEClass,
           source,
           new String[] {
             "facadeForClass", "BuildableSubsetCriteria2"
           });
        addAnnotation
          (workItemSubsetCriteria2EClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "PUBLIC"
           });
        addAnnotation
          (workItemSubsetCriteria2FacadeEClass,
           source,
           new String[] {
             "facadeForClass", "WorkItemSubsetCriteria2"
           });
        addAnnotation
          (subsetSubsetCriteria2EClass,
           source,
           new String[] {
             "allowsStateExtensions", "false",
             "dbPersistable", "false",
             "hasHandle", "false",
             "queryModelVisibility", "DEFAULT",
             "readAccessPolicy", "PUBLIC"
           });
        addAnnotation
          (subsetSubsetCriteria2FacadeEClass,
           source,
           new String[] {
             "facadeForClass", "SubsetSubsetCriteria2"
           });
    }

    /**
     * Initializes the annotations for <b>com</b>.
     */
    protected void createComAnnotations() {
        // An annotation with an empty details array acts as a bare marker on the map entry class
        // under this source key.
        String source = "com.ibm.team.codegen.helperTypeMarker";
        addAnnotation
          (stringToStringMapEntryEClass,
           source,
           new String[] {
           });
    }

} //BuildablesubsetPackageImpl
