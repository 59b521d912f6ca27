/*
 * Builds the Ecore metamodel for the package: 24 classes and 4 enums, their attributes and
 * references, supertypes taken from the repository package, and several sets of key/value
 * annotations. The static init() drives the path. It picks or constructs the package object, and
 * createPackageContents fills the classifier fields and feature lists. initializePackageContents
 * then names, types and annotates them, and init() freezes the package and registers it under its
 * namespace URI. Each feature getter finds its feature by position in the owning class's own
 * feature list, so the order of create calls and the getter indexes must stay in step. Flags guard
 * each build step against repeats.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverOperationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfoHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChangeHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchive;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchiveHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaIdHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelFactory;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Instances come only from init(), because the constructor is private. EPackageImpl supplies the
 * createEClass, createEAttribute, initEClass, addEEnumLiteral, addAnnotation and freeze helpers
 * used throughout. The VvcmodelPackage interface declares the getters that are implemented here.
 */
public class VvcmodelPackageImpl extends EPackageImpl implements VvcmodelPackage {

    /**
     * Classifier ID 0. This field and the other 27 classifier fields stay null until
     * createPackageContents runs. Every getter and every step of initializePackageContents
     * dereferences these fields, so nothing may use them earlier; doing so throws
     * NullPointerException.
     */
    private EClass configurationEClass = null;

    private EClass configurationHandleEClass = null;

    /**
     * Classifier ID 2, bound to the public IConfigurationHandle interface as an abstract interface
     * class. Every reference in this package whose target is a configuration is typed by it, not
     * by the Configuration class: parent, dependents, subconfigurations, firstRootStream,
     * parentStream, targetStream, source and target.
     */
    private EClass configurationHandleFacadeEClass = null;

    /**
     * Classifier ID 3, bound to IConfiguration. It becomes Configuration's third supertype, after
     * the repository's SimpleItem and ConfigurationHandle.
     */
    private EClass configurationFacadeEClass = null;

    /**
     * Classifier ID 4. Version has no facade classes, so the two references from one version back
     * to earlier ones are typed by the VersionHandle class itself.
     */
    private EClass versionEClass = null;

    /**
     * Classifier ID 5. It serves as Version's second supertype and as the target type of
     * previousVersion and previousMergeVersion.
     */
    private EClass versionHandleEClass = null;

    /**
     * Classifier ID 6. It is the only item class whose first supertype is the repository's
     * Auditable, with AuditableHandle on its handle class, and its local feature IDs start at 20
     * instead of 17.
     */
    private EClass componentEClass = null;

    private EClass componentHandleEClass = null;

    /**
     * Classifier ID 8, bound to IComponentHandle. Both component-typed references,
     * Configuration.component and Component.parent, use it.
     */
    private EClass componentHandleFacadeEClass = null;

    /**
     * Classifier ID 9, bound to IComponent and added as Component's third supertype.
     */
    private EClass componentFacadeEClass = null;

    /**
     * Classifier ID 10. Its required id carries the unique queryableProperty flag, and its state
     * is typed by the ChangeSetState enum.
     */
    private EClass changeSetEClass = null;

    private EClass changeSetHandleEClass = null;

    /**
     * Classifier ID 12, bound to IChangeSetHandle. It is the type of every reference to a change
     * set, including the many-valued dependents, mergedFrom and selectedChangeSets lists.
     */
    private EClass changeSetHandleFacadeEClass = null;

    private EClass changeSetFacadeEClass = null;

    /**
     * Classifier ID 14. It links a required target stream to a required change set, both declared
     * as references to facade types.
     */
    private EClass deliveredChangeEClass = null;

    private EClass deliveredChangeHandleEClass = null;

    /**
     * Classifier ID 16. Its deliverSession reference is typed by DeliverSessionHandle directly,
     * since no deliver-session facade is declared.
     */
    private EClass deliverSessionVersionInfoEClass = null;

    private EClass deliverSessionVersionInfoHandleEClass = null;

    /**
     * Classifier ID 18. It has two enum-typed attributes: state, typed by DeliverSessionState, and
     * type, typed by DeliverOperationType.
     */
    private EClass deliverSessionEClass = null;

    private EClass deliverSessionHandleEClass = null;

    /**
     * Classifier ID 20. Its enablement state uses an enum data type from the repository package
     * rather than one of the four enums declared here.
     */
    private EClass pleEnabledProjectAreaIdEClass = null;

    private EClass pleEnabledProjectAreaIdHandleEClass = null;

    /**
     * Classifier ID 22. Both of its references are typed by the repository's item handle facade
     * rather than by a class from this package.
     */
    private EClass implicitArchiveEClass = null;

    private EClass implicitArchiveHandleEClass = null;

    /**
     * The four enum fields get classifier IDs 24 to 27, after every class.
     * initializePackageContents appends each enum's literals in the order written there, and that
     * order fixes their positions in the EEnum.
     */
    private EEnum configurationTypeEEnum = null;

    private EEnum changeSetStateEEnum = null;

    private EEnum deliverOperationTypeEEnum = null;

    private EEnum deliverSessionStateEEnum = null;


    /**
     * The package constructor.
     */
    private VvcmodelPackageImpl() {
        // Hands the namespace URI and the model factory singleton to EPackageImpl. The same URI
        // string is set again by setNsURI, passed to createResource and used as the registry key
        // in init(), so all four places must agree.
        super("com.ibm.team.vvc", VvcmodelFactory.eINSTANCE);
    }

    /**
     * The flag is static, so it is shared across the class loader. Once it is true, init() skips
     * building and returns whatever the global registry holds under the namespace URI.
     */
    private static boolean isInited = false;

    /**
     * Initializes and registers the package. Later calls return the registered package.
     */
    public static VvcmodelPackage init() {
        // The registry result is cast without a check, so whatever is registered under this URI
        // must implement VvcmodelPackage. A descriptor there is resolved by getEPackage before the
        // cast.
        if (isInited) return (VvcmodelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.vvc");

        // EPackage.Registry maps URIs to either packages or descriptors. The instanceof test
        // therefore reuses an already registered VvcmodelPackageImpl. For a descriptor or a
        // missing entry, it builds a fresh package through the private constructor.
        VvcmodelPackageImpl theVvcmodelPackage = (VvcmodelPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.vvc") instanceof VvcmodelPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.vvc") : new VvcmodelPackageImpl());

        // The flag is set before any building, so an init() call re-entered from the steps below
        // returns early instead of constructing a second package.
        isInited = true;

        // Make sure the repository package is initialized
        RepositoryPackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theVvcmodelPackage.createPackageContents();

        // Initialize created meta-data
        theVvcmodelPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theVvcmodelPackage.freeze();

        // register the package
        EPackage.Registry.INSTANCE.put("com.ibm.team.vvc", theVvcmodelPackage);
        // The steps above keep a fixed order. The repository package is touched first so that it
        // is set up before initializePackageContents fetches it from the registry for supertypes
        // and data types. createPackageContents must fill the fields that
        // initializePackageContents dereferences. freeze follows once every feature and annotation
        // exists. Registration comes last, so a newly built package reaches the registry only when
        // it is complete.
        return theVvcmodelPackage;
    }


    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration <em>Configuration</em>}'.
     */
    public EClass getConfiguration() {
        // Null before createPackageContents. After that it returns the same EClass, created with
        // classifier ID 0, because the guard stops any second creation.
        return configurationEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getId <em>Id</em>}'.
     */
    public EAttribute getConfiguration_Id() {
        // Reads position 0 of the class's own feature list, not of all inherited features.
        // Positions follow the order of the create calls for configurationEClass in
        // createPackageContents, so the first call, an attribute with ID 17, lands here.
        // Reordering those calls without updating these indexes returns the wrong feature or fails
        // the cast.
        return (EAttribute)configurationEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getName <em>Name</em>}'.
     */
    public EAttribute getConfiguration_Name() {
        // Position 1, ID 18, the second attribute created for Configuration. It is an optional
        // single string, sized SHORT in its teamAttribute annotation.
        return (EAttribute)configurationEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getDescription <em>Description</em>}'.
     */
    public EAttribute getConfiguration_Description() {
        // Position 2, ID 19: an optional string sized LARGE. It is the one Configuration feature
        // that createQueryablePropertyAnnotations skips.
        return (EAttribute)configurationEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getParent <em>Parent</em>}'.
     */
    public EReference getConfiguration_Parent() {
        // Position 3, ID 20. This is the first reference created for Configuration, so the cast to
        // EReference matches. It is typed by the configuration handle facade with bounds 0..1, has
        // no opposite and resolves proxies.
        return (EReference)configurationEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getChangeSet <em>Change Set</em>}'.
     */
    public EReference getConfiguration_ChangeSet() {
        // Position 4, ID 21: an optional single reference to the change set handle facade. It is
        // also the only Configuration feature that receives GenModel documentation.
        return (EReference)configurationEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getCreationTime <em>Creation Time</em>}'.
     */
    public EAttribute getConfiguration_CreationTime() {
        // Position 5, ID 22: an optional creation time typed by the repository package's Timestamp
        // data type rather than an Ecore type.
        return (EAttribute)configurationEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getType <em>Type</em>}'.
     */
    public EAttribute getConfiguration_Type() {
        // Position 6, ID 23: a required (1..1) attribute typed by the ConfigurationType enum,
        // classifier 24. Its literals are the six added in initializePackageContents.
        return (EAttribute)configurationEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#isArchived <em>Archived</em>}'.
     */
    public EAttribute getConfiguration_Archived() {
        // Position 7, ID 24: a required boolean whose default value literal is false.
        return (EAttribute)configurationEClass.getEStructuralFeatures().get(7);
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getDependents <em>Dependents</em>}'.
     */
    public EReference getConfiguration_Dependents() {
        // Position 8, ID 25: a many-valued reference to configuration handle facades. Upper bound
        // -1 means unbounded, and the list is unique and ordered.
        return (EReference)configurationEClass.getEStructuralFeatures().get(8);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getContext <em>Context</em>}'.
     */
    public EAttribute getConfiguration_Context() {
        // Position 9, ID 26: an optional attribute typed by the repository UUID data type.
        return (EAttribute)configurationEClass.getEStructuralFeatures().get(9);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getComponent <em>Component</em>}'.
     */
    public EReference getConfiguration_Component() {
        // Position 10, ID 27: an optional reference to the component handle facade. It is the only
        // feature that gets a teamReference annotation.
        return (EReference)configurationEClass.getEStructuralFeatures().get(10);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getCreator <em>Creator</em>}'.
     */
    public EReference getConfiguration_Creator() {
        // Position 11, ID 28: an optional reference to the repository's contributor handle facade.
        // Version, ChangeSet and DeliverSession declare a creator reference of the same type.
        return (EReference)configurationEClass.getEStructuralFeatures().get(11);
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration#getSubconfigurations <em>Subconfigurations</em>}'.
     */
    public EReference getConfiguration_Subconfigurations() {
        // Position 12, ID 29, the last Configuration feature. It is a many-valued reference to
        // configuration handle facades and one of the two features that carry a provisional
        // annotation.
        return (EReference)configurationEClass.getEStructuralFeatures().get(12);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle <em>Configuration Handle</em>}'.
     */
    public EClass getConfigurationHandle() {
        // Classifier ID 1. It is Configuration's second supertype, and is itself a subtype of
        // SimpleItemHandle and ConfigurationHandleFacade.
        return configurationHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.vvc.model.IConfigurationHandle <em>Configuration Handle Facade</em>}'.
     */
    public EClass getConfigurationHandleFacade() {
        // Classifier ID 2. It is an abstract interface class whose instance class,
        // IConfigurationHandle, is flagged as not generated.
        return configurationHandleFacadeEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.vvc.model.IConfiguration <em>Configuration Facade</em>}'.
     */
    public EClass getConfigurationFacade() {
        // Classifier ID 3. Its only annotation is a teamClass entry that names Configuration under
        // the facadeForClass key.
        return configurationFacadeEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version <em>Version</em>}'.
     */
    public EClass getVersion() {
        // Classifier ID 4. Its teamClass annotation declares a unique index over configuration,
        // concept and currentUuid, all three of them Version's own feature names.
        return versionEClass;
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getConfiguration <em>Configuration</em>}'.
     */
    public EReference getVersion_Configuration() {
        // Position 0, ID 17. Version's first feature is a reference, so the getter casts to
        // EReference. It is a required (1..1) link to the configuration handle facade.
        return (EReference)versionEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getConcept <em>Concept</em>}'.
     */
    public EAttribute getVersion_Concept() {
        // Position 1, ID 18: a required string flagged URLString and sized MEDIUM_SMALL in the
        // teamAttribute annotations.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getVersion <em>Version</em>}'.
     */
    public EAttribute getVersion_Version() {
        // Position 2, ID 19: a required string with the same teamAttribute details as concept.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getStorage <em>Storage</em>}'.
     */
    public EAttribute getVersion_Storage() {
        // Position 3, ID 20: a required string. It is the only string attribute in Version that is
        // given an explicit default literal.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#isCurrent <em>Current</em>}'.
     */
    public EAttribute getVersion_Current() {
        // Position 4, ID 21: a required boolean with no default literal, unlike unreferenced,
        // internal and ignored, which default to false.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getCurrentUuid <em>Current Uuid</em>}'.
     */
    public EAttribute getVersion_CurrentUuid() {
        // Position 5, ID 22: a required attribute typed by the repository UUID data type, with a
        // fixed default literal. It is one of the three names in Version's unique index
        // annotation.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#isDeleted <em>Deleted</em>}'.
     */
    public EAttribute getVersion_Deleted() {
        // Position 6, ID 23: a required boolean without a default literal, like current.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#isUnreferenced <em>Unreferenced</em>}'.
     */
    public EAttribute getVersion_Unreferenced() {
        // Position 7, ID 24: a required boolean defaulting to false.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(7);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getCreationTime <em>Creation Time</em>}'.
     */
    public EAttribute getVersion_CreationTime() {
        // Position 8, ID 25: a required Timestamp from the repository package. The creationTime of
        // the same name in Configuration is optional.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(8);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#isInternal <em>Internal</em>}'.
     */
    public EAttribute getVersion_Internal() {
        // Position 9, ID 26: an optional boolean defaulting to false. Its lower bound is 0, while
        // the boolean flags created before it are required.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(9);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getChangeSet <em>Change Set</em>}'.
     */
    public EReference getVersion_ChangeSet() {
        // Position 10, ID 27, the first of three consecutive references: an optional link to the
        // change set handle facade.
        return (EReference)versionEClass.getEStructuralFeatures().get(10);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getCreator <em>Creator</em>}'.
     */
    public EReference getVersion_Creator() {
        // Position 11, ID 28: an optional reference to the repository contributor handle facade.
        return (EReference)versionEClass.getEStructuralFeatures().get(11);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getPreviousVersion <em>Previous Version</em>}'.
     */
    public EReference getVersion_PreviousVersion() {
        // Position 12, ID 29: an optional reference typed by VersionHandle, so one version points
        // to another without going through a facade.
        return (EReference)versionEClass.getEStructuralFeatures().get(12);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#isIgnored <em>Ignored</em>}'.
     */
    public EAttribute getVersion_Ignored() {
        // Position 13, ID 30. This attribute is created between two references, so the cast here
        // must be EAttribute while its neighbours cast to EReference. It is an optional boolean
        // defaulting to false.
        return (EAttribute)versionEClass.getEStructuralFeatures().get(13);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version#getPreviousMergeVersion <em>Previous Merge Version</em>}'.
     */
    public EReference getVersion_PreviousMergeVersion() {
        // Position 14, ID 31, the last Version feature. Like previousVersion, it is an optional
        // reference to VersionHandle.
        return (EReference)versionEClass.getEStructuralFeatures().get(14);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle <em>Version Handle</em>}'.
     */
    public EClass getVersionHandle() {
        // Classifier ID 5. It is Version's second supertype and carries the same teamClass details
        // as Version itself.
        return versionHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Component <em>Component</em>}'.
     */
    public EClass getComponent() {
        // Classifier ID 6. Its supertypes are Auditable, ComponentHandle and ComponentFacade, in
        // that order.
        return componentEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Component#getId <em>Id</em>}'.
     */
    public EAttribute getComponent_Id() {
        // Position 0, ID 20. The first local ID here is 20, not 17 as in the classes based on
        // SimpleItem. It is a required string whose queryableProperty unique flag is true.
        return (EAttribute)componentEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Component#getName <em>Name</em>}'.
     */
    public EAttribute getComponent_Name() {
        // Position 1, ID 21: an optional string sized MEDIUM in teamAttribute, where
        // Configuration's name is sized SHORT.
        return (EAttribute)componentEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Component#getDescription <em>Description</em>}'.
     */
    public EAttribute getComponent_Description() {
        // Position 2, ID 22: an optional string sized LARGE. Like Configuration's description, it
        // has no queryableProperty annotation.
        return (EAttribute)componentEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Component#getProjectAreaId <em>Project Area Id</em>}'.
     */
    public EAttribute getComponent_ProjectAreaId() {
        // Position 3, ID 23: an optional repository UUID attribute that is queryable with facade
        // visibility.
        return (EAttribute)componentEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Component#getParent <em>Parent</em>}'.
     */
    public EReference getComponent_Parent() {
        // Position 4, ID 24: an optional reference typed by the component handle facade. It
        // carries a provisional annotation identical to the one on Configuration's
        // subconfigurations.
        return (EReference)componentEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Component#isArchived <em>Archived</em>}'.
     */
    public EAttribute getComponent_Archived() {
        // Position 5, ID 25: a required boolean defaulting to false, declared the same way as
        // Configuration's archived attribute.
        return (EAttribute)componentEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Component#getFirstRootStream <em>First Root Stream</em>}'.
     */
    public EReference getComponent_FirstRootStream() {
        // Position 6, ID 26, the last Component feature: an optional reference to the
        // configuration handle facade.
        return (EReference)componentEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle <em>Component Handle</em>}'.
     */
    public EClass getComponentHandle() {
        // Classifier ID 7: a subtype of the repository's AuditableHandle and of
        // ComponentHandleFacade.
        return componentHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.vvc.model.IComponentHandle <em>Component Handle Facade</em>}'.
     */
    public EClass getComponentHandleFacade() {
        // Classifier ID 8: an abstract interface class for IComponentHandle.
        return componentHandleFacadeEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.vvc.model.IComponent <em>Component Facade</em>}'.
     */
    public EClass getComponentFacade() {
        // Classifier ID 9: an abstract interface class for IComponent and Component's third
        // supertype.
        return componentFacadeEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet <em>Change Set</em>}'.
     */
    public EClass getChangeSet() {
        // Classifier ID 10. Its supertypes are SimpleItem, ChangeSetHandle and ChangeSetFacade.
        return changeSetEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#getId <em>Id</em>}'.
     */
    public EAttribute getChangeSet_Id() {
        // Position 0, ID 17: a required string. It is one of four features whose queryableProperty
        // unique flag is true.
        return (EAttribute)changeSetEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#getState <em>State</em>}'.
     */
    public EAttribute getChangeSet_State() {
        // Position 1, ID 18: a required attribute typed by the ChangeSetState enum, classifier 25,
        // whose four literals are added in initializePackageContents.
        return (EAttribute)changeSetEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#getName <em>Name</em>}'.
     */
    public EAttribute getChangeSet_Name() {
        // Position 2, ID 19: an optional string sized MEDIUM.
        return (EAttribute)changeSetEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#getParentStream <em>Parent Stream</em>}'.
     */
    public EReference getChangeSet_ParentStream() {
        // Position 3, ID 20: a required (1..1) reference to the configuration handle facade.
        return (EReference)changeSetEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#getConfiguration <em>Configuration</em>}'.
     */
    public EReference getChangeSet_Configuration() {
        // Position 4, ID 21: a reference of the same type and flags as parentStream. The two
        // differ only in lower bound, since this one is optional.
        return (EReference)changeSetEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#getDependents <em>Dependents</em>}'.
     */
    public EReference getChangeSet_Dependents() {
        // Position 5, ID 22: a many-valued reference to change set handle facades, unique and
        // ordered.
        return (EReference)changeSetEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#getMergedFrom <em>Merged From</em>}'.
     */
    public EReference getChangeSet_MergedFrom() {
        // Position 6, ID 23: a many-valued reference declared like dependents, with identical
        // flags.
        return (EReference)changeSetEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#isUserCreated <em>User Created</em>}'.
     */
    public EAttribute getChangeSet_UserCreated() {
        // Position 7, ID 24: a required boolean defaulting to false.
        return (EAttribute)changeSetEClass.getEStructuralFeatures().get(7);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#getCreationTime <em>Creation Time</em>}'.
     */
    public EAttribute getChangeSet_CreationTime() {
        // Position 8, ID 25: a required Timestamp.
        return (EAttribute)changeSetEClass.getEStructuralFeatures().get(8);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#getCreator <em>Creator</em>}'.
     */
    public EReference getChangeSet_Creator() {
        // Position 9, ID 26: an optional reference to the contributor handle facade.
        return (EReference)changeSetEClass.getEStructuralFeatures().get(9);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet#isDependenciesComputed <em>Dependencies Computed</em>}'.
     */
    public EAttribute getChangeSet_DependenciesComputed() {
        // Position 10, ID 27, the last ChangeSet feature: a required boolean defaulting to false.
        return (EAttribute)changeSetEClass.getEStructuralFeatures().get(10);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle <em>Change Set Handle</em>}'.
     */
    public EClass getChangeSetHandle() {
        // Classifier ID 11: a subtype of SimpleItemHandle and ChangeSetHandleFacade.
        return changeSetHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.vvc.model.IChangeSetHandle <em>Change Set Handle Facade</em>}'.
     */
    public EClass getChangeSetHandleFacade() {
        // Classifier ID 12: an abstract interface class for IChangeSetHandle.
        return changeSetHandleFacadeEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.vvc.model.IChangeSet <em>Change Set Facade</em>}'.
     */
    public EClass getChangeSetFacade() {
        // Classifier ID 13: an abstract interface class for IChangeSet.
        return changeSetFacadeEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange <em>Delivered Change</em>}'.
     */
    public EClass getDeliveredChange() {
        // Classifier ID 14. Its supertypes are SimpleItem and DeliveredChangeHandle, with no
        // facade.
        return deliveredChangeEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange#getCreationTime <em>Creation Time</em>}'.
     */
    public EAttribute getDeliveredChange_CreationTime() {
        // Position 0, ID 17: an optional Timestamp. Apart from Configuration's, it is the only
        // creationTime among the item classes that may be left empty.
        return (EAttribute)deliveredChangeEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange#getTargetStream <em>Target Stream</em>}'.
     */
    public EReference getDeliveredChange_TargetStream() {
        // Position 1, ID 18: a required reference to the configuration handle facade.
        return (EReference)deliveredChangeEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange#getChangeSet <em>Change Set</em>}'.
     */
    public EReference getDeliveredChange_ChangeSet() {
        // Position 2, ID 19: a required reference to the change set handle facade.
        return (EReference)deliveredChangeEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChangeHandle <em>Delivered Change Handle</em>}'.
     */
    public EClass getDeliveredChangeHandle() {
        // Classifier ID 15: a subtype of SimpleItemHandle only.
        return deliveredChangeHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo <em>Deliver Session Version Info</em>}'.
     */
    public EClass getDeliverSessionVersionInfo() {
        // Classifier ID 16. Its supertypes are SimpleItem and its own handle class.
        return deliverSessionVersionInfoEClass;
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo#getDeliverSession <em>Deliver Session</em>}'.
     */
    public EReference getDeliverSessionVersionInfo_DeliverSession() {
        // Position 0, ID 17: a required reference typed by DeliverSessionHandle rather than by a
        // facade.
        return (EReference)deliverSessionVersionInfoEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo#getConcept <em>Concept</em>}'.
     */
    public EAttribute getDeliverSessionVersionInfo_Concept() {
        // Position 1, ID 18: a required string flagged URLString and sized MEDIUM, where Version's
        // concept is sized MEDIUM_SMALL.
        return (EAttribute)deliverSessionVersionInfoEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo#getVersion <em>Version</em>}'.
     */
    public EAttribute getDeliverSessionVersionInfo_Version() {
        // Position 2, ID 19: an optional string, whereas Version's version attribute is required.
        return (EAttribute)deliverSessionVersionInfoEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo#isAccepted <em>Accepted</em>}'.
     */
    public EAttribute getDeliverSessionVersionInfo_Accepted() {
        // Position 3, ID 20: a required boolean without a default literal.
        return (EAttribute)deliverSessionVersionInfoEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo#isRejected <em>Rejected</em>}'.
     */
    public EAttribute getDeliverSessionVersionInfo_Rejected() {
        // Position 4, ID 21: a required boolean without a default literal, like accepted.
        return (EAttribute)deliverSessionVersionInfoEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo#isMerged <em>Merged</em>}'.
     */
    public EAttribute getDeliverSessionVersionInfo_Merged() {
        // Position 5, ID 22: a required boolean defaulting to false.
        return (EAttribute)deliverSessionVersionInfoEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo#isIgnored <em>Ignored</em>}'.
     */
    public EAttribute getDeliverSessionVersionInfo_Ignored() {
        // Position 6, ID 23: a required boolean defaulting to false, whereas Version's ignored
        // attribute is optional.
        return (EAttribute)deliverSessionVersionInfoEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo#isInternal <em>Internal</em>}'.
     */
    public EAttribute getDeliverSessionVersionInfo_Internal() {
        // Position 7, ID 24, the last feature of this class: a required boolean defaulting to
        // false, whereas Version's internal attribute is optional.
        return (EAttribute)deliverSessionVersionInfoEClass.getEStructuralFeatures().get(7);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfoHandle <em>Deliver Session Version Info Handle</em>}'.
     */
    public EClass getDeliverSessionVersionInfoHandle() {
        // Classifier ID 17: a subtype of SimpleItemHandle only.
        return deliverSessionVersionInfoHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession <em>Deliver Session</em>}'.
     */
    public EClass getDeliverSession() {
        // Classifier ID 18. Its supertypes are SimpleItem and DeliverSessionHandle.
        return deliverSessionEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getState <em>State</em>}'.
     */
    public EAttribute getDeliverSession_State() {
        // Position 0, ID 17: a required attribute typed by the DeliverSessionState enum,
        // classifier 27.
        return (EAttribute)deliverSessionEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getSource <em>Source</em>}'.
     */
    public EReference getDeliverSession_Source() {
        // Position 1, ID 18: a required reference to the configuration handle facade.
        return (EReference)deliverSessionEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getSelectedChangeSets <em>Selected Change Sets</em>}'.
     */
    public EReference getDeliverSession_SelectedChangeSets() {
        // Position 2, ID 19: a many-valued reference to change set handle facades. Its lower bound
        // is 0, so the list may be empty.
        return (EReference)deliverSessionEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getTarget <em>Target</em>}'.
     */
    public EReference getDeliverSession_Target() {
        // Position 3, ID 20: a required reference of the same type as source.
        return (EReference)deliverSessionEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getCreationTime <em>Creation Time</em>}'.
     */
    public EAttribute getDeliverSession_CreationTime() {
        // Position 4, ID 21: a required Timestamp.
        return (EAttribute)deliverSessionEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getCreator <em>Creator</em>}'.
     */
    public EReference getDeliverSession_Creator() {
        // Position 5, ID 22: an optional reference to the contributor handle facade.
        return (EReference)deliverSessionEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getType <em>Type</em>}'.
     */
    public EAttribute getDeliverSession_Type() {
        // Position 6, ID 23: a required attribute typed by the DeliverOperationType enum,
        // classifier 26, which has two literals.
        return (EAttribute)deliverSessionEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getChangeId <em>Change Id</em>}'.
     */
    public EAttribute getDeliverSession_ChangeId() {
        // Position 7, ID 24: an optional string sized MEDIUM, without the URLString flag.
        return (EAttribute)deliverSessionEClass.getEStructuralFeatures().get(7);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getTitle <em>Title</em>}'.
     */
    public EAttribute getDeliverSession_Title() {
        // Position 8, ID 25: an optional string sized SHORT.
        return (EAttribute)deliverSessionEClass.getEStructuralFeatures().get(8);
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession#getTargetChangeSet <em>Target Change Set</em>}'.
     */
    public EReference getDeliverSession_TargetChangeSet() {
        // Position 9, ID 26, the last DeliverSession feature: an optional reference to the change
        // set handle facade.
        return (EReference)deliverSessionEClass.getEStructuralFeatures().get(9);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle <em>Deliver Session Handle</em>}'.
     */
    public EClass getDeliverSessionHandle() {
        // Classifier ID 19: a subtype of SimpleItemHandle only.
        return deliverSessionHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId <em>PLE Enabled Project Area Id</em>}'.
     */
    public EClass getPLEEnabledProjectAreaId() {
        // Classifier ID 20. Its supertypes are SimpleItem and its own handle class.
        return pleEnabledProjectAreaIdEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId#getProjectAreaId <em>Project Area Id</em>}'.
     */
    public EAttribute getPLEEnabledProjectAreaId_ProjectAreaId() {
        // Position 0, ID 17: a required repository UUID with the queryableProperty unique flag set
        // to true.
        return (EAttribute)pleEnabledProjectAreaIdEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId#getEnablementState <em>Enablement State</em>}'.
     */
    public EAttribute getPLEEnabledProjectAreaId_EnablementState() {
        // Position 1, ID 18: a required attribute typed by the repository's PLEEnablementState
        // data type, with default literal optInFull.
        return (EAttribute)pleEnabledProjectAreaIdEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaIdHandle <em>PLE Enabled Project Area Id Handle</em>}'.
     */
    public EClass getPLEEnabledProjectAreaIdHandle() {
        // Classifier ID 21: a subtype of SimpleItemHandle only.
        return pleEnabledProjectAreaIdHandleEClass;
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchive <em>Implicit Archive</em>}'.
     */
    public EClass getImplicitArchive() {
        // Classifier ID 22. Its supertypes are SimpleItem and its own handle class.
        return implicitArchiveEClass;
    }

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchive#getArchivedItem <em>Archived Item</em>}'.
     */
    public EReference getImplicitArchive_ArchivedItem() {
        // Position 0, ID 17: a required single reference to the repository item handle facade,
        // marked unique in queryableProperty.
        return (EReference)implicitArchiveEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchive#getImplicitlyArchivedItems <em>Implicitly Archived Items</em>}'.
     */
    public EReference getImplicitArchive_ImplicitlyArchivedItems() {
        // Position 1, ID 18: a many-valued reference of the same type, whose queryableProperty
        // unique detail is false.
        return (EReference)implicitArchiveEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchiveHandle <em>Implicit Archive Handle</em>}'.
     */
    public EClass getImplicitArchiveHandle() {
        // Classifier ID 23, the last class: a subtype of SimpleItemHandle only.
        return implicitArchiveHandleEClass;
    }

    /**
     * Returns the meta object for enum '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType <em>Configuration Type</em>}'.
     */
    public EEnum getConfigurationType() {
        // Classifier ID 24. It receives six literals in initializePackageContents.
        return configurationTypeEEnum;
    }

    /**
     * Returns the meta object for enum '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState <em>Change Set State</em>}'.
     */
    public EEnum getChangeSetState() {
        // Classifier ID 25. It receives four literals.
        return changeSetStateEEnum;
    }

    /**
     * Returns the meta object for enum '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverOperationType <em>Deliver Operation Type</em>}'.
     */
    public EEnum getDeliverOperationType() {
        // Classifier ID 26. It receives two literals.
        return deliverOperationTypeEEnum;
    }

    /**
     * Returns the meta object for enum '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionState <em>Deliver Session State</em>}'.
     */
    public EEnum getDeliverSessionState() {
        // Classifier ID 27. It receives four literals.
        return deliverSessionStateEEnum;
    }

    /**
     * Returns the factory that creates the instances of the model.
     */
    public VvcmodelFactory getVvcmodelFactory() {
        // Casts the factory that the constructor passed to EPackageImpl,
        // VvcmodelFactory.eINSTANCE, back to its own interface.
        return (VvcmodelFactory)getEFactoryInstance();
    }

    /**
     * This flag belongs to the instance, unlike the static isInited, and guards
     * createPackageContents alone.
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package.  This method is
     * guarded to have no affect on any invocation but its first.
     */
    public void createPackageContents() {
        // A second call returns at once. A package reused by init() therefore keeps its existing
        // classifier objects, and the getters keep returning them.
        if (isCreated) return;
        // Set before anything is created, so any later call, even one made part-way through
        // creation, returns at once.
        isCreated = true;

        // Create classes and their features
        configurationEClass = createEClass(0);
        // Configuration's features take IDs 17 to 29 in creation order, and each call appends to
        // the class's feature list. The nth call here is what the getters read at position n-1:
        // for example, getConfiguration_Type reads position 6, which is the seventh call, ID 23.
        // The kind of each call, attribute or reference, must match the getter's cast.
        createEAttribute(configurationEClass, 17);
        createEAttribute(configurationEClass, 18);
        createEAttribute(configurationEClass, 19);
        createEReference(configurationEClass, 20);
        createEReference(configurationEClass, 21);
        createEAttribute(configurationEClass, 22);
        createEAttribute(configurationEClass, 23);
        createEAttribute(configurationEClass, 24);
        createEReference(configurationEClass, 25);
        createEAttribute(configurationEClass, 26);
        createEReference(configurationEClass, 27);
        createEReference(configurationEClass, 28);
        createEReference(configurationEClass, 29);

        // The handle and facade classes get no local features. Their classifier IDs, 1 to 3 here,
        // continue the sequence that fixes each class's position in the package's classifier list.
        configurationHandleEClass = createEClass(1);

        configurationHandleFacadeEClass = createEClass(2);

        configurationFacadeEClass = createEClass(3);

        // IDs 4 and 5 go to Version and its handle. Version declares 15 features, with IDs 17 to
        // 31 read at positions 0 to 14.
        versionEClass = createEClass(4);
        // Version opens with a reference, so getVersion_Configuration casts position 0 to
        // EReference. The attribute at ID 30 sits between the references at 29 and 31.
        createEReference(versionEClass, 17);
        createEAttribute(versionEClass, 18);
        createEAttribute(versionEClass, 19);
        createEAttribute(versionEClass, 20);
        createEAttribute(versionEClass, 21);
        createEAttribute(versionEClass, 22);
        createEAttribute(versionEClass, 23);
        createEAttribute(versionEClass, 24);
        createEAttribute(versionEClass, 25);
        createEAttribute(versionEClass, 26);
        createEReference(versionEClass, 27);
        createEReference(versionEClass, 28);
        createEReference(versionEClass, 29);
        createEAttribute(versionEClass, 30);
        createEReference(versionEClass, 31);

        versionHandleEClass = createEClass(5);

        // Component's local feature IDs start at 20, not 17. Its first supertype, set in
        // initializePackageContents, is Auditable rather than SimpleItem. It has seven features,
        // IDs 20 to 26, read at positions 0 to 6.
        componentEClass = createEClass(6);
        createEAttribute(componentEClass, 20);
        createEAttribute(componentEClass, 21);
        createEAttribute(componentEClass, 22);
        createEAttribute(componentEClass, 23);
        createEReference(componentEClass, 24);
        createEAttribute(componentEClass, 25);
        createEReference(componentEClass, 26);

        // Classifier IDs 7 to 9 go to the component handle and its two facade classes.
        componentHandleEClass = createEClass(7);

        componentHandleFacadeEClass = createEClass(8);

        componentFacadeEClass = createEClass(9);

        // ChangeSet, classifier 10, has 11 features with IDs 17 to 27. Its references are IDs 20
        // to 23 and 26.
        changeSetEClass = createEClass(10);
        createEAttribute(changeSetEClass, 17);
        createEAttribute(changeSetEClass, 18);
        createEAttribute(changeSetEClass, 19);
        createEReference(changeSetEClass, 20);
        createEReference(changeSetEClass, 21);
        createEReference(changeSetEClass, 22);
        createEReference(changeSetEClass, 23);
        createEAttribute(changeSetEClass, 24);
        createEAttribute(changeSetEClass, 25);
        createEReference(changeSetEClass, 26);
        createEAttribute(changeSetEClass, 27);

        // Classifier IDs 11 to 13 go to the change set handle and its two facade classes.
        changeSetHandleEClass = createEClass(11);

        changeSetHandleFacadeEClass = createEClass(12);

        changeSetFacadeEClass = createEClass(13);

        // DeliveredChange, classifier 14, has one attribute followed by two references, IDs 17 to
        // 19.
        deliveredChangeEClass = createEClass(14);
        createEAttribute(deliveredChangeEClass, 17);
        createEReference(deliveredChangeEClass, 18);
        createEReference(deliveredChangeEClass, 19);

        deliveredChangeHandleEClass = createEClass(15);

        // DeliverSessionVersionInfo, classifier 16, has a reference at ID 17 followed by seven
        // attributes, IDs 18 to 24.
        deliverSessionVersionInfoEClass = createEClass(16);
        createEReference(deliverSessionVersionInfoEClass, 17);
        createEAttribute(deliverSessionVersionInfoEClass, 18);
        createEAttribute(deliverSessionVersionInfoEClass, 19);
        createEAttribute(deliverSessionVersionInfoEClass, 20);
        createEAttribute(deliverSessionVersionInfoEClass, 21);
        createEAttribute(deliverSessionVersionInfoEClass, 22);
        createEAttribute(deliverSessionVersionInfoEClass, 23);
        createEAttribute(deliverSessionVersionInfoEClass, 24);

        deliverSessionVersionInfoHandleEClass = createEClass(17);

        // DeliverSession, classifier 18, has ten features, IDs 17 to 26. Attributes and references
        // are mixed in the order the getters index.
        deliverSessionEClass = createEClass(18);
        createEAttribute(deliverSessionEClass, 17);
        createEReference(deliverSessionEClass, 18);
        createEReference(deliverSessionEClass, 19);
        createEReference(deliverSessionEClass, 20);
        createEAttribute(deliverSessionEClass, 21);
        createEReference(deliverSessionEClass, 22);
        createEAttribute(deliverSessionEClass, 23);
        createEAttribute(deliverSessionEClass, 24);
        createEAttribute(deliverSessionEClass, 25);
        createEReference(deliverSessionEClass, 26);

        deliverSessionHandleEClass = createEClass(19);

        // Classifier 20 has two attributes, IDs 17 and 18.
        pleEnabledProjectAreaIdEClass = createEClass(20);
        createEAttribute(pleEnabledProjectAreaIdEClass, 17);
        createEAttribute(pleEnabledProjectAreaIdEClass, 18);

        pleEnabledProjectAreaIdHandleEClass = createEClass(21);

        // Classifier 22 has two references, IDs 17 and 18.
        implicitArchiveEClass = createEClass(22);
        createEReference(implicitArchiveEClass, 17);
        createEReference(implicitArchiveEClass, 18);

        // Classifier 23 is the last class, and the enums that follow take 24 to 27.
        implicitArchiveHandleEClass = createEClass(23);

        // Create enums
        configurationTypeEEnum = createEEnum(24);
        // The enums are created empty here. initEEnum and addEEnumLiteral later fill in their
        // names, instance classes and literals.
        changeSetStateEEnum = createEEnum(25);
        deliverOperationTypeEEnum = createEEnum(26);
        deliverSessionStateEEnum = createEEnum(27);
    }

    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.  This
     * method is guarded to have no affect on any invocation but its first.
     */
    public void initializePackageContents() {
        // Instance guard: a repeat call returns before touching any metadata, so supertypes and
        // literals are not added twice.
        if (isInitialized) return;
        // Set at once, before any lookup that might re-enter this method.
        isInitialized = true;

        // Initialize package
        setName("vvcmodel");
        // Both the name and the prefix are vvcmodel. The namespace URI set next must match the one
        // given to the constructor and used in init().
        setNsPrefix("vvcmodel");
        setNsURI("com.ibm.team.vvc");

        // Obtain other dependent packages
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

        // Add supertypes to classes
        configurationEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        // Supertype order matters in Ecore, because a class's inherited features are gathered from
        // its supertypes in list order. Configuration's list is SimpleItem, added just above, then
        // its handle, then its facade.
        configurationEClass.getESuperTypes().add(this.getConfigurationHandle());
        configurationEClass.getESuperTypes().add(this.getConfigurationFacade());
        // Each handle class gets the repository's handle base first. The three classes that have
        // facades then add their handle facade.
        configurationHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        configurationHandleEClass.getESuperTypes().add(this.getConfigurationHandleFacade());
        // Version, like the other classes without facades, gets only SimpleItem and its own
        // handle.
        versionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        versionEClass.getESuperTypes().add(this.getVersionHandle());
        versionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        // Component is the only class built on Auditable and AuditableHandle instead of SimpleItem
        // and SimpleItemHandle.
        componentEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        componentEClass.getESuperTypes().add(this.getComponentHandle());
        componentEClass.getESuperTypes().add(this.getComponentFacade());
        componentHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        componentHandleEClass.getESuperTypes().add(this.getComponentHandleFacade());
        // ChangeSet follows Configuration's pattern: base item, then handle, then facade.
        changeSetEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        changeSetEClass.getESuperTypes().add(this.getChangeSetHandle());
        changeSetEClass.getESuperTypes().add(this.getChangeSetFacade());
        changeSetHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        changeSetHandleEClass.getESuperTypes().add(this.getChangeSetHandleFacade());
        // The remaining five item classes follow Version's two-supertype pattern, each paired with
        // a handle built on SimpleItemHandle.
        deliveredChangeEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        deliveredChangeEClass.getESuperTypes().add(this.getDeliveredChangeHandle());
        deliveredChangeHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        deliverSessionVersionInfoEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        deliverSessionVersionInfoEClass.getESuperTypes().add(this.getDeliverSessionVersionInfoHandle());
        deliverSessionVersionInfoHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        deliverSessionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        deliverSessionEClass.getESuperTypes().add(this.getDeliverSessionHandle());
        deliverSessionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        pleEnabledProjectAreaIdEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        pleEnabledProjectAreaIdEClass.getESuperTypes().add(this.getPLEEnabledProjectAreaIdHandle());
        pleEnabledProjectAreaIdHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        implicitArchiveEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        implicitArchiveEClass.getESuperTypes().add(this.getImplicitArchiveHandle());
        implicitArchiveHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());

        // Initialize classes and features; add operations and parameters
        initEClass(configurationEClass, Configuration.class, "Configuration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // initEAttribute takes, in order: the feature, its type, name, default literal, lower and
        // upper bound and container class. It then takes the transient, volatile, changeable,
        // unsettable, ID, unique, derived and ordered flags. Every attribute here is
        // non-transient, non-volatile, changeable, unsettable and not an ID. This one is an
        // optional string.
        initEAttribute(getConfiguration_Id(), ecorePackage.getEString(), "id", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfiguration_Name(), ecorePackage.getEString(), "name", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfiguration_Description(), ecorePackage.getEString(), "description", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // initEReference adds an opposite argument, null for every reference here, plus composite
        // and resolve-proxies flags. All references are non-composite and resolve proxies, so they
        // point at items without containing them.
        initEReference(getConfiguration_Parent(), this.getConfigurationHandleFacade(), null, "parent", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getConfiguration_ChangeSet(), this.getChangeSetHandleFacade(), null, "changeSet", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // The type comes from the repository package, which is why that package must be set up
        // before this method runs.
        initEAttribute(getConfiguration_CreationTime(), theRepositoryPackage.getTimestamp(), "creationTime", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Lower bound 1 makes the attribute required. Its type is the enum whose literals are
        // added at the end of this method; the EEnum object already exists from
        // createPackageContents.
        initEAttribute(getConfiguration_Type(), this.getConfigurationType(), "type", null, 1, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // The default is given as the literal false and converted through the Ecore boolean type.
        initEAttribute(getConfiguration_Archived(), ecorePackage.getEBoolean(), "archived", "false", 1, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Upper bound -1 marks a many-valued list. Because it is IS_UNIQUE and IS_ORDERED, it
        // holds each target at most once, in list order.
        initEReference(getConfiguration_Dependents(), this.getConfigurationHandleFacade(), null, "dependents", null, 0, -1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getConfiguration_Context(), theRepositoryPackage.getUUID(), "context", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getConfiguration_Component(), this.getComponentHandleFacade(), null, "component", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Typed by the repository's contributor handle facade. Version, ChangeSet and
        // DeliverSession use the same type for creator.
        initEReference(getConfiguration_Creator(), theRepositoryPackage.getContributorHandleFacade(), null, "creator", null, 0, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getConfiguration_Subconfigurations(), this.getConfigurationHandleFacade(), null, "subconfigurations", null, 0, -1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Handle classes are concrete, non-interface classes flagged IS_GENERATED_INSTANCE_CLASS.
        // The facade classes below are abstract interfaces whose instance classes come from the
        // public model package.
        initEClass(configurationHandleEClass, ConfigurationHandle.class, "ConfigurationHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(configurationHandleFacadeEClass, IConfigurationHandle.class, "ConfigurationHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(configurationFacadeEClass, IConfiguration.class, "ConfigurationFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(versionEClass, Version.class, "Version", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Version's configuration is required (1..1), whereas most references in the package are
        // optional.
        initEReference(getVersion_Configuration(), this.getConfigurationHandleFacade(), null, "configuration", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getVersion_Concept(), ecorePackage.getEString(), "concept", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getVersion_Version(), ecorePackage.getEString(), "version", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // storage is the one string in this class with a default literal.
        initEAttribute(getVersion_Storage(), ecorePackage.getEString(), "storage", "", 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getVersion_Current(), ecorePackage.getEBoolean(), "current", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // The default is a fixed literal converted by the repository UUID type. Together with
        // configuration and concept, this attribute forms the unique index in Version's teamClass
        // annotation.
        initEAttribute(getVersion_CurrentUuid(), theRepositoryPackage.getUUID(), "currentUuid", "_7M-rhiuPEeeNw4QcfmNsSg", 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getVersion_Deleted(), ecorePackage.getEBoolean(), "deleted", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getVersion_Unreferenced(), ecorePackage.getEBoolean(), "unreferenced", "false", 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getVersion_CreationTime(), theRepositoryPackage.getTimestamp(), "creationTime", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Lower bound 0 makes internal and ignored optional, while the other Version booleans are
        // required.
        initEAttribute(getVersion_Internal(), ecorePackage.getEBoolean(), "internal", "false", 0, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getVersion_ChangeSet(), this.getChangeSetHandleFacade(), null, "changeSet", null, 0, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getVersion_Creator(), theRepositoryPackage.getContributorHandleFacade(), null, "creator", null, 0, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Both previous-version references use VersionHandle directly, and their 0..1 bounds allow
        // an empty value.
        initEReference(getVersion_PreviousVersion(), this.getVersionHandle(), null, "previousVersion", null, 0, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getVersion_Ignored(), ecorePackage.getEBoolean(), "ignored", "false", 0, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getVersion_PreviousMergeVersion(), this.getVersionHandle(), null, "previousMergeVersion", null, 0, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(versionHandleEClass, VersionHandle.class, "VersionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        // Component's id is required (1..1) yet flagged !IS_ID, as every attribute here is.
        initEClass(componentEClass, Component.class, "Component", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getComponent_Id(), ecorePackage.getEString(), "id", null, 1, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getComponent_Name(), ecorePackage.getEString(), "name", null, 0, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getComponent_Description(), ecorePackage.getEString(), "description", null, 0, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // An optional attribute typed by the repository's UUID data type.
        initEAttribute(getComponent_ProjectAreaId(), theRepositoryPackage.getUUID(), "projectAreaId", null, 0, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getComponent_Parent(), this.getComponentHandleFacade(), null, "parent", null, 0, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getComponent_Archived(), ecorePackage.getEBoolean(), "archived", "false", 1, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getComponent_FirstRootStream(), this.getConfigurationHandleFacade(), null, "firstRootStream", null, 0, 1, Component.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(componentHandleEClass, ComponentHandle.class, "ComponentHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(componentHandleFacadeEClass, IComponentHandle.class, "ComponentHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(componentFacadeEClass, IComponent.class, "ComponentFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(changeSetEClass, ChangeSet.class, "ChangeSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // ChangeSet's id is required. Its uniqueness is declared only in the queryableProperty
        // annotation, not through IS_ID.
        initEAttribute(getChangeSet_Id(), ecorePackage.getEString(), "id", null, 1, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeSet_State(), this.getChangeSetState(), "state", null, 1, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeSet_Name(), ecorePackage.getEString(), "name", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // parentStream is required and configuration is optional; both point at configuration
        // handle facades.
        initEReference(getChangeSet_ParentStream(), this.getConfigurationHandleFacade(), null, "parentStream", null, 1, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getChangeSet_Configuration(), this.getConfigurationHandleFacade(), null, "configuration", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getChangeSet_Dependents(), this.getChangeSetHandleFacade(), null, "dependents", null, 0, -1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getChangeSet_MergedFrom(), this.getChangeSetHandleFacade(), null, "mergedFrom", null, 0, -1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeSet_UserCreated(), ecorePackage.getEBoolean(), "userCreated", "false", 1, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeSet_CreationTime(), theRepositoryPackage.getTimestamp(), "creationTime", null, 1, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getChangeSet_Creator(), theRepositoryPackage.getContributorHandleFacade(), null, "creator", null, 0, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getChangeSet_DependenciesComputed(), ecorePackage.getEBoolean(), "dependenciesComputed", "false", 1, 1, ChangeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(changeSetHandleEClass, ChangeSetHandle.class, "ChangeSetHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(changeSetHandleFacadeEClass, IChangeSetHandle.class, "ChangeSetHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(changeSetFacadeEClass, IChangeSet.class, "ChangeSetFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(deliveredChangeEClass, DeliveredChange.class, "DeliveredChange", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Apart from Configuration's, this is the only optional creationTime among the item
        // classes.
        initEAttribute(getDeliveredChange_CreationTime(), theRepositoryPackage.getTimestamp(), "creationTime", null, 0, 1, DeliveredChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getDeliveredChange_TargetStream(), this.getConfigurationHandleFacade(), null, "targetStream", null, 1, 1, DeliveredChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getDeliveredChange_ChangeSet(), this.getChangeSetHandleFacade(), null, "changeSet", null, 1, 1, DeliveredChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(deliveredChangeHandleEClass, DeliveredChangeHandle.class, "DeliveredChangeHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(deliverSessionVersionInfoEClass, DeliverSessionVersionInfo.class, "DeliverSessionVersionInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Typed by DeliverSessionHandle rather than by a facade, and required.
        initEReference(getDeliverSessionVersionInfo_DeliverSession(), this.getDeliverSessionHandle(), null, "deliverSession", null, 1, 1, DeliverSessionVersionInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSessionVersionInfo_Concept(), ecorePackage.getEString(), "concept", null, 1, 1, DeliverSessionVersionInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSessionVersionInfo_Version(), ecorePackage.getEString(), "version", null, 0, 1, DeliverSessionVersionInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // accepted and rejected have no default literal, while merged, ignored and internal
        // default to false. All five booleans are required.
        initEAttribute(getDeliverSessionVersionInfo_Accepted(), ecorePackage.getEBoolean(), "accepted", null, 1, 1, DeliverSessionVersionInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSessionVersionInfo_Rejected(), ecorePackage.getEBoolean(), "rejected", null, 1, 1, DeliverSessionVersionInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSessionVersionInfo_Merged(), ecorePackage.getEBoolean(), "merged", "false", 1, 1, DeliverSessionVersionInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSessionVersionInfo_Ignored(), ecorePackage.getEBoolean(), "ignored", "false", 1, 1, DeliverSessionVersionInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSessionVersionInfo_Internal(), ecorePackage.getEBoolean(), "internal", "false", 1, 1, DeliverSessionVersionInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(deliverSessionVersionInfoHandleEClass, DeliverSessionVersionInfoHandle.class, "DeliverSessionVersionInfoHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(deliverSessionEClass, DeliverSession.class, "DeliverSession", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Both enum-typed attributes of DeliverSession are required.
        initEAttribute(getDeliverSession_State(), this.getDeliverSessionState(), "state", null, 1, 1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getDeliverSession_Source(), this.getConfigurationHandleFacade(), null, "source", null, 1, 1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // selectedChangeSets is the only many-valued reference in DeliverSession.
        initEReference(getDeliverSession_SelectedChangeSets(), this.getChangeSetHandleFacade(), null, "selectedChangeSets", null, 0, -1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getDeliverSession_Target(), this.getConfigurationHandleFacade(), null, "target", null, 1, 1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSession_CreationTime(), theRepositoryPackage.getTimestamp(), "creationTime", null, 1, 1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getDeliverSession_Creator(), theRepositoryPackage.getContributorHandleFacade(), null, "creator", null, 0, 1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSession_Type(), this.getDeliverOperationType(), "type", null, 1, 1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSession_ChangeId(), ecorePackage.getEString(), "changeId", null, 0, 1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDeliverSession_Title(), ecorePackage.getEString(), "title", null, 0, 1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getDeliverSession_TargetChangeSet(), this.getChangeSetHandleFacade(), null, "targetChangeSet", null, 0, 1, DeliverSession.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(deliverSessionHandleEClass, DeliverSessionHandle.class, "DeliverSessionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(pleEnabledProjectAreaIdEClass, PLEEnabledProjectAreaId.class, "PLEEnabledProjectAreaId", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getPLEEnabledProjectAreaId_ProjectAreaId(), theRepositoryPackage.getUUID(), "projectAreaId", null, 1, 1, PLEEnabledProjectAreaId.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // The default literal optInFull must be a valid value of the repository's
        // PLEEnablementState type, because Ecore converts it through that type's factory.
        initEAttribute(getPLEEnabledProjectAreaId_EnablementState(), theRepositoryPackage.getPLEEnablementState(), "enablementState", "optInFull", 1, 1, PLEEnabledProjectAreaId.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(pleEnabledProjectAreaIdHandleEClass, PLEEnabledProjectAreaIdHandle.class, "PLEEnabledProjectAreaIdHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(implicitArchiveEClass, ImplicitArchive.class, "ImplicitArchive", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Both ImplicitArchive references use the repository's item handle facade. One is required
        // and single-valued; the other is an unbounded list.
        initEReference(getImplicitArchive_ArchivedItem(), theRepositoryPackage.getItemHandleFacade(), null, "archivedItem", null, 1, 1, ImplicitArchive.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getImplicitArchive_ImplicitlyArchivedItems(), theRepositoryPackage.getItemHandleFacade(), null, "implicitlyArchivedItems", null, 0, -1, ImplicitArchive.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(implicitArchiveHandleEClass, ImplicitArchiveHandle.class, "ImplicitArchiveHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        // Initialize enums and add enum literals
        initEEnum(configurationTypeEEnum, ConfigurationType.class, "ConfigurationType");
        // Literals are appended in the order written, which sets their position in the EEnum. The
        // literal objects themselves come from the ConfigurationType enum class.
        addEEnumLiteral(configurationTypeEEnum, ConfigurationType.STREAM_LITERAL);
        addEEnumLiteral(configurationTypeEEnum, ConfigurationType.BASELINE_LITERAL);
        addEEnumLiteral(configurationTypeEEnum, ConfigurationType.CHANGE_SET_LITERAL);
        addEEnumLiteral(configurationTypeEEnum, ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL);
        addEEnumLiteral(configurationTypeEEnum, ConfigurationType.AGGREGATE_STREAM_LITERAL);
        addEEnumLiteral(configurationTypeEEnum, ConfigurationType.AGGREGATE_BASELINE_LITERAL);

        // Four change set states, in the order given.
        initEEnum(changeSetStateEEnum, ChangeSetState.class, "ChangeSetState");
        addEEnumLiteral(changeSetStateEEnum, ChangeSetState.OPEN_LITERAL);
        addEEnumLiteral(changeSetStateEEnum, ChangeSetState.COMPLETED_LITERAL);
        addEEnumLiteral(changeSetStateEEnum, ChangeSetState.COMMITTED_LITERAL);
        addEEnumLiteral(changeSetStateEEnum, ChangeSetState.DISCARDED_LITERAL);

        // Two operation types, used by DeliverSession.type.
        initEEnum(deliverOperationTypeEEnum, DeliverOperationType.class, "DeliverOperationType");
        addEEnumLiteral(deliverOperationTypeEEnum, DeliverOperationType.REBASE_LITERAL);
        addEEnumLiteral(deliverOperationTypeEEnum, DeliverOperationType.DELIVER_LITERAL);

        // Four session states. After them the method creates the resource and attaches every
        // annotation group, all before init() freezes the package.
        initEEnum(deliverSessionStateEEnum, DeliverSessionState.class, "DeliverSessionState");
        addEEnumLiteral(deliverSessionStateEEnum, DeliverSessionState.INITIALIZED_LITERAL);
        addEEnumLiteral(deliverSessionStateEEnum, DeliverSessionState.SCOPED_LITERAL);
        addEEnumLiteral(deliverSessionStateEEnum, DeliverSessionState.RESOLVING_LITERAL);
        addEEnumLiteral(deliverSessionStateEEnum, DeliverSessionState.DELIVERED_LITERAL);

        // Create resource
        createResource("com.ibm.team.vvc");

        // Create annotations
        // teamPackage
        createTeamPackageAnnotations();
        // queryableProperty
        createQueryablePropertyAnnotations();
        // teamAttribute
        createTeamAttributeAnnotations();
        // GenModel
        createGenModelAnnotations();
        // teamReference
        createTeamReferenceAnnotations();
        // provisional
        createProvisionalAnnotations();
        // teamClass
        createTeamClassAnnotations();
    }

    /**
     * Initializes the annotations for <b>teamPackage</b>.
     */
    protected void createTeamPackageAnnotations() {
        // A package-level annotation. addAnnotation reads the details array as alternating keys
        // and values, so each array here must have even length.
        String source = "teamPackage";
        // Both values are Java package names.
        addAnnotation(this, source, new String[] {
                "clientBasePackage", "com.ibm.team.repository.service.internal.vvc",
                "queryFacadePackage", "com.ibm.team.repository.service.vvc.query"
           });
    }

    /**
     * Initializes the annotations for <b>queryableProperty</b>.
     */
    protected void createQueryablePropertyAnnotations() {
        // Every feature except the two description attributes gets a queryableProperty entry.
        // unique is true only for Component.id, ChangeSet.id,
        // PLEEnabledProjectAreaId.projectAreaId and ImplicitArchive.archivedItem.
        String source = "queryableProperty";
        // Configuration's entries set visibility to facade, except those for dependents, creator
        // and subconfigurations, which set only unique.
        addAnnotation
           (getConfiguration_Id(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getConfiguration_Name(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getConfiguration_Parent(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getConfiguration_ChangeSet(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getConfiguration_CreationTime(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getConfiguration_Type(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getConfiguration_Archived(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getConfiguration_Dependents(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getConfiguration_Context(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getConfiguration_Component(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getConfiguration_Creator(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getConfiguration_Subconfigurations(),
            source,
            new String[] {
                "unique", "false"
           });
        // All 15 Version features appear from here on, each with unique set to false and no
        // visibility key.
        addAnnotation
           (getVersion_Configuration(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_Concept(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_Version(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_Storage(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_Current(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_CurrentUuid(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_Deleted(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_Unreferenced(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_CreationTime(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_Internal(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_ChangeSet(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_Creator(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_PreviousVersion(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_Ignored(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getVersion_PreviousMergeVersion(),
            source,
            new String[] {
                "unique", "false"
           });
        // Component.id is the first entry with unique set to true. All six Component entries have
        // facade visibility.
        addAnnotation
           (getComponent_Id(),
            source,
            new String[] {
                "unique", "true",
                "visibility", "facade"
           });
        addAnnotation
           (getComponent_Name(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getComponent_ProjectAreaId(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getComponent_Parent(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getComponent_Archived(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getComponent_FirstRootStream(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        // ChangeSet.id is unique but, unlike Component.id, has no visibility key.
        addAnnotation
           (getChangeSet_Id(),
            source,
            new String[] {
                "unique", "true"
           });
        addAnnotation
           (getChangeSet_State(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getChangeSet_Name(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getChangeSet_ParentStream(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getChangeSet_Configuration(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getChangeSet_Dependents(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getChangeSet_MergedFrom(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getChangeSet_UserCreated(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getChangeSet_CreationTime(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getChangeSet_Creator(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getChangeSet_DependenciesComputed(),
            source,
            new String[] {
                "unique", "false"
           });
        // Of the three DeliveredChange features, only targetStream adds facade visibility.
        addAnnotation
           (getDeliveredChange_CreationTime(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliveredChange_TargetStream(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getDeliveredChange_ChangeSet(),
            source,
            new String[] {
                "unique", "false"
           });
        // In DeliverSessionVersionInfo, only deliverSession carries a visibility key.
        addAnnotation
           (getDeliverSessionVersionInfo_DeliverSession(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getDeliverSessionVersionInfo_Concept(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSessionVersionInfo_Version(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSessionVersionInfo_Accepted(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSessionVersionInfo_Rejected(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSessionVersionInfo_Merged(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSessionVersionInfo_Ignored(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSessionVersionInfo_Internal(),
            source,
            new String[] {
                "unique", "false"
           });
        // In DeliverSession, state, source, type, changeId and title carry facade visibility, and
        // the other five do not.
        addAnnotation
           (getDeliverSession_State(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getDeliverSession_Source(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getDeliverSession_SelectedChangeSets(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSession_Target(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSession_CreationTime(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSession_Creator(),
            source,
            new String[] {
                "unique", "false"
           });
        addAnnotation
           (getDeliverSession_Type(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getDeliverSession_ChangeId(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getDeliverSession_Title(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        addAnnotation
           (getDeliverSession_TargetChangeSet(),
            source,
            new String[] {
                "unique", "false"
           });
        // projectAreaId is unique without visibility, while enablementState is non-unique with
        // facade visibility.
        addAnnotation
           (getPLEEnabledProjectAreaId_ProjectAreaId(),
            source,
            new String[] {
                "unique", "true"
           });
        addAnnotation
           (getPLEEnabledProjectAreaId_EnablementState(),
            source,
            new String[] {
                "unique", "false",
                "visibility", "facade"
           });
        // The ImplicitArchive entries use the visibility value DEFAULT rather than facade.
        addAnnotation
           (getImplicitArchive_ArchivedItem(),
            source,
            new String[] {
                "unique", "true",
                "visibility", "DEFAULT"
           });
        addAnnotation
           (getImplicitArchive_ImplicitlyArchivedItems(),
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
        // teamAttribute entries go to every string attribute and to nothing else: 15 in all.
        // dbStringSize is SHORT, MEDIUM_SMALL, MEDIUM or LARGE. URLString is set on the id
        // attributes and on the concept, version and storage strings.
        String source = "teamAttribute";
        // Configuration.id gets URLString with MEDIUM_SMALL size, the same pair used for
        // Component.id and ChangeSet.id.
        addAnnotation
           (getConfiguration_Id(),
            source,
            new String[] {
                "URLString", "true",
                "dbStringSize", "MEDIUM_SMALL"
           });
        // Names are sized SHORT for configurations and MEDIUM for components and change sets.
        addAnnotation
           (getConfiguration_Name(),
            source,
            new String[] {
                "dbStringSize", "SHORT"
           });
        // The descriptions of configurations and components are the only strings sized LARGE.
        addAnnotation
           (getConfiguration_Description(),
            source,
            new String[] {
                "dbStringSize", "LARGE"
           });
        // Version's three strings all share URLString and MEDIUM_SMALL.
        addAnnotation
           (getVersion_Concept(),
            source,
            new String[] {
                "URLString", "true",
                "dbStringSize", "MEDIUM_SMALL"
           });
        addAnnotation
           (getVersion_Version(),
            source,
            new String[] {
                "URLString", "true",
                "dbStringSize", "MEDIUM_SMALL"
           });
        addAnnotation
           (getVersion_Storage(),
            source,
            new String[] {
                "URLString", "true",
                "dbStringSize", "MEDIUM_SMALL"
           });
        addAnnotation
           (getComponent_Id(),
            source,
            new String[] {
                "URLString", "true",
                "dbStringSize", "MEDIUM_SMALL"
           });
        addAnnotation
           (getComponent_Name(),
            source,
            new String[] {
                "dbStringSize", "MEDIUM"
           });
        addAnnotation
           (getComponent_Description(),
            source,
            new String[] {
                "dbStringSize", "LARGE"
           });
        addAnnotation
           (getChangeSet_Id(),
            source,
            new String[] {
                "URLString", "true",
                "dbStringSize", "MEDIUM_SMALL"
           });
        addAnnotation
           (getChangeSet_Name(),
            source,
            new String[] {
                "dbStringSize", "MEDIUM"
           });
        // The deliver-session copies of concept and version are sized MEDIUM rather than Version's
        // MEDIUM_SMALL.
        addAnnotation
           (getDeliverSessionVersionInfo_Concept(),
            source,
            new String[] {
                "URLString", "true",
                "dbStringSize", "MEDIUM"
           });
        addAnnotation
           (getDeliverSessionVersionInfo_Version(),
            source,
            new String[] {
                "URLString", "true",
                "dbStringSize", "MEDIUM"
           });
        // changeId and title have size entries but no URLString flag.
        addAnnotation
           (getDeliverSession_ChangeId(),
            source,
            new String[] {
                "dbStringSize", "MEDIUM"
           });
        addAnnotation
           (getDeliverSession_Title(),
            source,
            new String[] {
                "dbStringSize", "SHORT"
           });
    }

    /**
     * Initializes the annotations for <b>teamReference</b>.
     */
    protected void createTeamReferenceAnnotations() {
        // Only Configuration.component gets a teamReference annotation, and it has three keys.
        String source = "teamReference";
        addAnnotation
           (getConfiguration_Component(),
            source,
            new String[] {
                "belongsToHandle", "false",
                "forceNonHandleType", "false",
                "minRetrievalProfile", "LARGE"
           });
    }

    /**
     * Initializes the annotations for <b>provisional</b>.
     */
    protected void createProvisionalAnnotations() {
        // Exactly two features are provisional, Configuration.subconfigurations and
        // Component.parent. Both get identical activationKey, propertyName, propertyValue and
        // version details.
        String source = "provisional";
        addAnnotation
           (getConfiguration_Subconfigurations(),
            source,
            new String[] {
                "activationKey", "FGC",
                "propertyName", "com.ibm.team.repository.service.internal.fineGrainedComponents.enable",
                "propertyValue", "22222222-2222-2222-2222-222222222222",
                "version", "1"
           });
        // Same details as the entry above; changing one without the other makes the two disagree.
        addAnnotation
           (getComponent_Parent(),
            source,
            new String[] {
                "activationKey", "FGC",
                "propertyName", "com.ibm.team.repository.service.internal.fineGrainedComponents.enable",
                "propertyValue", "22222222-2222-2222-2222-222222222222",
                "version", "1"
           });
    }

    /**
     * Initializes the annotations for <b>teamClass</b>.
     */
    protected void createTeamClassAnnotations() {
        // teamClass entries come in two shapes. Facade classes get a single facadeForClass key
        // naming their item or handle class. Version, ImplicitArchive and their handles get six
        // persistence and access keys, duplicated between each class and its handle.
        String source = "teamClass";
        addAnnotation
           (configurationHandleFacadeEClass,
            source,
            new String[] {
                "facadeForClass", "ConfigurationHandle"
           });
        addAnnotation
           (configurationFacadeEClass,
            source,
            new String[] {
                "facadeForClass", "Configuration"
           });
        // The indices value names configuration, concept and currentUuid, all of them features
        // declared on Version.
        addAnnotation
           (versionEClass,
            source,
            new String[] {
                "allowsStateExtensions", "false",
                "dbPersistable", "true",
                "hasHandle", "true",
                "indices", ": UNIQUE {configuration, concept, currentUuid}",
                "queryModelVisibility", "DEFAULT",
                "readAccessPolicy", "PROTECTED"
           });
        // Identical to Version's entry; editing one without the other leaves the pair out of step.
        addAnnotation
           (versionHandleEClass,
            source,
            new String[] {
                "allowsStateExtensions", "false",
                "dbPersistable", "true",
                "hasHandle", "true",
                "indices", ": UNIQUE {configuration, concept, currentUuid}",
                "queryModelVisibility", "DEFAULT",
                "readAccessPolicy", "PROTECTED"
           });
        addAnnotation
           (componentHandleFacadeEClass,
            source,
            new String[] {
                "facadeForClass", "ComponentHandle"
           });
        addAnnotation
           (componentFacadeEClass,
            source,
            new String[] {
                "facadeForClass", "Component"
           });
        addAnnotation
           (changeSetHandleFacadeEClass,
            source,
            new String[] {
                "facadeForClass", "ChangeSetHandle"
           });
        addAnnotation
           (changeSetFacadeEClass,
            source,
            new String[] {
                "facadeForClass", "ChangeSet"
           });
        // ImplicitArchive's read access policy is USE_READ_ACCESS_POLICY_OF_PACKAGE, whereas
        // Version's is PROTECTED.
        addAnnotation
           (implicitArchiveEClass,
            source,
            new String[] {
                "allowsStateExtensions", "false",
                "dbPersistable", "true",
                "hasHandle", "true",
                "indices", "",
                "queryModelVisibility", "DEFAULT",
                "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
        addAnnotation
           (implicitArchiveHandleEClass,
            source,
            new String[] {
                "allowsStateExtensions", "false",
                "dbPersistable", "true",
                "hasHandle", "true",
                "indices", "",
                "queryModelVisibility", "DEFAULT",
                "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
           });
    }

    /**
     * Initializes the annotations for <b>GenModel</b>.
     */
    protected void createGenModelAnnotations() {
        // GenModel entries hold only a documentation key. A handle class gets the same text as its
        // item class where both are documented, as for Component, PLEEnabledProjectAreaId and
        // ImplicitArchive.
        String source = "GenModel";
        // The only Configuration feature documented in this method.
        addAnnotation
           (getConfiguration_ChangeSet(),
            source,
            new String[] {
                "documentation", "NOTE: Supported for 0.6 CA only, not LV. If this configuration's type is changeSet or changeSetImmutable then this will be the corresponding change set. Otherwise, it will be null."
           });
        addAnnotation
           (componentEClass,
            source,
            new String[] {
                "documentation", "A component (as defined in the OSLC Configuration Management specification)\r\nfor local configuration management."
           });
        addAnnotation
           (getComponent_Id(),
            source,
            new String[] {
                "documentation", "A unique identifier for a component."
           });
        addAnnotation
           (getComponent_Name(),
            source,
            new String[] {
                "documentation", "An optional name assigned by a user or application."
           });
        addAnnotation
           (getComponent_Description(),
            source,
            new String[] {
                "documentation", "An optional description specified by a user or application."
           });
        addAnnotation
           (getComponent_ProjectAreaId(),
            source,
            new String[] {
                "documentation", "The item ID of a project area that this component belongs to."
           });
        addAnnotation
           (getComponent_Parent(),
            source,
            new String[] {
                "documentation", "If and when hierarchical components are supported, this references the\r\nparent component for this component. Currently, Jazz applications do not\r\nsupport hierarchical components and this EReference is not ised."
           });
        addAnnotation
           (getComponent_Archived(),
            source,
            new String[] {
                "documentation", "Indicates whether this component is archived (true) or not (false).\r\nArchived components are intended to be hidden from display and for\r\nHTTP GET behave like deleted resources."
           });
        addAnnotation
           (getComponent_FirstRootStream(),
            source,
            new String[] {
                "documentation", "Records the first root stream (stream not derived from another) for the component.\r\nThis is used to enforce stream cardinality in both opt-out mode, and single stream\r\nper component opt-in mode. This is lazily initialized when upgrading from pre 6.0.4\r\nto 6.0.4 onwards. A null value means check for streams of the component when\r\ncreating a root stream. It does not necessarily mean there isn't a root stream."
           });
        addAnnotation
           (componentHandleEClass,
            source,
            new String[] {
                "documentation", "A component (as defined in the OSLC Configuration Management specification)\r\nfor local configuration management."
           });
        // Documents ChangeSet.configuration, the optional counterpart of the required
        // parentStream.
        addAnnotation
           (getChangeSet_Configuration(),
            source,
            new String[] {
                "documentation", "NOTE: Supported for 0.6 CA only, not LV. This change set's configuration (which will be of type changeSet or changeSetImmutable). Non-null if and only if its state is open or completed."
           });
        addAnnotation
           (pleEnabledProjectAreaIdEClass,
            source,
            new String[] {
                "documentation", "Records whether a project area has opted-in for configuration management. Projects that have not yet opted-in will not have an item for them."
           });
        addAnnotation
           (pleEnabledProjectAreaIdHandleEClass,
            source,
            new String[] {
                "documentation", "Records whether a project area has opted-in for configuration management. Projects that have not yet opted-in will not have an item for them."
           });
        addAnnotation
           (implicitArchiveEClass,
            source,
            new String[] {
                "documentation", "Records the items that were implicitly archived when another item was archived. This supports the behaviour that when that item is unarchived, it can also unarchive the items that were implicitly archived, providing a one-level undo."
           });
        addAnnotation
           (getImplicitArchive_ArchivedItem(),
            source,
            new String[] {
                "documentation", "A reference to an item that was archived that can have associated items that get implicitly archived as well."
           });
        addAnnotation
           (getImplicitArchive_ImplicitlyArchivedItems(),
            source,
            new String[] {
                "documentation", "References to the items that were implicitly archived when the specified archived item was archived."
           });
        addAnnotation
           (implicitArchiveHandleEClass,
            source,
            new String[] {
                "documentation", "Records the items that were implicitly archived when another item was archived. This supports the behaviour that when that item is unarchived, it can also unarchive the items that were implicitly archived, providing a one-level undo."
           });
    }

}
