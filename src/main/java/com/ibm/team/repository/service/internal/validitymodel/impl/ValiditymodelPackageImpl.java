/*
 * Builds and registers the EMF metadata for the validity model. It defines four item classes
 * (ValidityInfo, ValidityContext, ContentHashToVersionMapping, ValidityProfile), each with a
 * handle class and two abstract facade interfaces, plus the ValidityStatus enum. init() reuses or
 * creates the single package instance, forces the repository package to load, then runs
 * createPackageContents, initializePackageContents and freeze, in that order, before publishing
 * the package in the global EPackage registry under "com.ibm.team.validity". createPackageContents
 * fills the EClass fields and the per-class feature lists that every feature getter indexes into.
 * initializePackageContents then wires supertypes, types, multiplicities, enum literals and the
 * team annotations that carry persistence and query settings.
 */
package com.ibm.team.repository.service.internal.validitymodel.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping;
import com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingHandle;
import com.ibm.team.repository.service.internal.validitymodel.IContentHashToVersionMapping;
import com.ibm.team.repository.service.internal.validitymodel.IContentHashToVersionMappingHandle;
import com.ibm.team.repository.service.internal.validitymodel.IValidityContextHandle;
import com.ibm.team.repository.service.internal.validitymodel.IValidityInfoHandle;
import com.ibm.team.repository.service.internal.validitymodel.IValidityProfileHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityContext;
import com.ibm.team.repository.service.internal.validitymodel.ValidityContextHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityInfo;
import com.ibm.team.repository.service.internal.validitymodel.ValidityInfoHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityProfile;
import com.ibm.team.repository.service.internal.validitymodel.ValidityProfileHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityStatus;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelFactory;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;
import com.ibm.team.repository.service.validity.IValidityContext;
import com.ibm.team.repository.service.validity.IValidityInfo;
import com.ibm.team.repository.service.validity.IValidityProfile;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ValiditymodelPackageImpl extends EPackageImpl implements ValiditymodelPackage
  {
    /**
     * Holds one classifier per modelled class. Every field stays null until createPackageContents
     * runs, so each class getter returns null and each feature getter throws NullPointerException
     * if called before that.
     */
    private EClass validityInfoEClass = null;
    private EClass validityInfoHandleEClass = null;
    private EClass validityInfoHandleFacadeEClass = null;
    private EClass validityInfoFacadeEClass = null;
    private EClass validityContextEClass = null;
    private EClass validityContextHandleEClass = null;
    private EClass validityContextHandleFacadeEClass = null;
    private EClass validityContextFacadeEClass = null;
    private EClass contentHashToVersionMappingEClass = null;
    private EClass contentHashToVersionMappingHandleEClass = null;
    private EClass contentHashToVersionMappingHandleFacadeEClass = null;
    private EClass contentHashToVersionMappingFacadeEClass = null;
    private EClass validityProfileEClass = null;
    private EClass validityProfileHandleEClass = null;
    private EClass validityProfileHandleFacadeEClass = null;
    private EClass validityProfileFacadeEClass = null;
    /**
     * Created last, with classifier id 16, after the sixteen EClasses that take ids 0 to 15.
     */
    private EEnum validityStatusEEnum = null;

    /**
     * Passes the namespace URI and the factory singleton to EPackageImpl. The constructor is
     * private, so instances come only from init().
     */
    private ValiditymodelPackageImpl()
      { super("com.ibm.team.validity", ValiditymodelFactory.eINSTANCE); }

    /**
     * Static and set before the contents are built, so any later call to init() skips construction
     * and returns whatever the registry holds for the URI.
     */
    private static boolean isInited = false;

    public static ValiditymodelPackage init()
      {
        if (isInited)
            return (ValiditymodelPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.validity");

        // Reuses an instance already registered under the URI when it is of this class. Otherwise
        // it builds a new one, for example when the registry holds only a descriptor or holds
        // nothing.
        ValiditymodelPackageImpl theValiditymodelPackage =
            (ValiditymodelPackageImpl) (EPackage.Registry.INSTANCE.get("com.ibm.team.validity") instanceof ValiditymodelPackageImpl ? EPackage.Registry.INSTANCE
                                                                                                                                                             .get("com.ibm.team.validity")
                                                                                                                                 : new ValiditymodelPackageImpl());

        isInited = true;

        // Touching eClass() makes the repository package initialize and register itself, so the
        // registry lookup in initializePackageContents finds it and can take its Auditable and
        // SimpleItem classes as supertypes.
        RepositoryPackage.eINSTANCE.eClass();

        // Must come before initialization, which reads the EClass fields and the feature lists
        // this step fills. Reversing the two calls would fail on null classes or missing list
        // indexes.
        theValiditymodelPackage.createPackageContents();

        theValiditymodelPackage.initializePackageContents();

        // Marks the finished package as frozen in EMF, so its metadata is treated as complete once
        // it is published.
        theValiditymodelPackage.freeze();

        // Publishes the built package under the same URI that the constructor and setNsURI use.
        // Later init() calls and registry lookups depend on that shared string.
        EPackage.Registry.INSTANCE.put("com.ibm.team.validity", theValiditymodelPackage);

        return theValiditymodelPackage;
    }

    public EClass getValidityInfo()
      { return validityInfoEClass; }

    /**
     * Each feature getter indexes the class's own feature list, not the inherited one, so the
     * index is the position of the create call in createPackageContents. For example, linktype is
     * 0 and status is 6, which is the seventh call, createEAttribute(validityInfoEClass, 26).
     */
    public EAttribute getValidityInfo_Linktype()
      { return (EAttribute) validityInfoEClass.getEStructuralFeatures().get(0); }

    public EAttribute getValidityInfo_ValidityDescription()
      { return (EAttribute) validityInfoEClass.getEStructuralFeatures().get(1); }

    public EAttribute getValidityInfo_SourceConceptId()
      { return (EAttribute) validityInfoEClass.getEStructuralFeatures().get(2); }

    public EAttribute getValidityInfo_SourceContentHash()
      { return (EAttribute) validityInfoEClass.getEStructuralFeatures().get(3); }

    public EAttribute getValidityInfo_TargetConceptId()
      { return (EAttribute) validityInfoEClass.getEStructuralFeatures().get(4); }

    public EAttribute getValidityInfo_TargetContentHash()
      { return (EAttribute) validityInfoEClass.getEStructuralFeatures().get(5); }

    public EAttribute getValidityInfo_Status()
      { return (EAttribute) validityInfoEClass.getEStructuralFeatures().get(6); }

    /**
     * The cast to EReference holds only because the eighth feature of ValidityInfo is made with
     * createEReference. Reordering the create calls would break every cast and index here.
     */
    public EReference getValidityInfo_ValidityContext()
      { return (EReference) validityInfoEClass.getEStructuralFeatures().get(7); }

    public EClass getValidityInfoHandle()
      { return validityInfoHandleEClass; }

    public EClass getValidityInfoHandleFacade()
      { return validityInfoHandleFacadeEClass; }

    public EClass getValidityInfoFacade()
      { return validityInfoFacadeEClass; }

    public EClass getValidityContext()
      { return validityContextEClass; }

    /**
     * Indexes 0 and 1 match the two attributes created with feature ids 17 and 18 for
     * ValidityContext.
     */
    public EAttribute getValidityContext_Name()
      { return (EAttribute) validityContextEClass.getEStructuralFeatures().get(0); }

    public EAttribute getValidityContext_Description()
      { return (EAttribute) validityContextEClass.getEStructuralFeatures().get(1); }

    public EClass getValidityContextHandle()
      { return validityContextHandleEClass; }

    public EClass getValidityContextHandleFacade()
      { return validityContextHandleFacadeEClass; }

    public EClass getValidityContextFacade()
      { return validityContextFacadeEClass; }

    public EClass getContentHashToVersionMapping()
      { return contentHashToVersionMappingEClass; }

    /**
     * contentHash is created first and version second, which gives local indexes 0 and 1.
     */
    public EAttribute getContentHashToVersionMapping_ContentHash()
      { return (EAttribute) contentHashToVersionMappingEClass.getEStructuralFeatures().get(0); }

    public EAttribute getContentHashToVersionMapping_Version()
      { return (EAttribute) contentHashToVersionMappingEClass.getEStructuralFeatures().get(1); }

    public EClass getContentHashToVersionMappingHandle()
      { return contentHashToVersionMappingHandleEClass; }

    public EClass getContentHashToVersionMappingHandleFacade()
      { return contentHashToVersionMappingHandleFacadeEClass; }

    public EClass getContentHashToVersionMappingFacade()
      { return contentHashToVersionMappingFacadeEClass; }

    public EClass getValidityProfile()
      { return validityProfileEClass; }

    /**
     * name and description are the only two features ValidityProfile declares itself, at indexes 0
     * and 1.
     */
    public EAttribute getValidityProfile_Name()
      { return (EAttribute) validityProfileEClass.getEStructuralFeatures().get(0); }

    public EAttribute getValidityProfile_Description()
      { return (EAttribute) validityProfileEClass.getEStructuralFeatures().get(1); }

    public EClass getValidityProfileHandle()
      { return validityProfileHandleEClass; }

    public EClass getValidityProfileHandleFacade()
      { return validityProfileHandleFacadeEClass; }

    public EClass getValidityProfileFacade()
      { return validityProfileFacadeEClass; }

    public EEnum getValidityStatus()
      { return validityStatusEEnum; }

    /**
     * Returns the factory handed to the constructor, cast to the model's own factory type.
     */
    public ValiditymodelFactory getValiditymodelFactory()
      { return (ValiditymodelFactory) getEFactoryInstance(); }

    /**
     * Guards against a second run, which would otherwise create duplicate classifiers and
     * features.
     */
    private boolean isCreated = false;

    public void createPackageContents()
      {
        if (isCreated)
            return;
        isCreated = true;

        // feature ids follow the features inherited from the repository supertypes
        validityInfoEClass = createEClass(0);
        // Creates ValidityInfo's eight features with ids 20 to 27 in getter order: seven
        // attributes, then the validityContext reference. The ids start at 20 because ValidityInfo
        // and ValidityProfile build on Auditable, while the SimpleItem-based classes start at 17.
        createEAttribute(validityInfoEClass, 20);
        createEAttribute(validityInfoEClass, 21);
        createEAttribute(validityInfoEClass, 22);
        createEAttribute(validityInfoEClass, 23);
        createEAttribute(validityInfoEClass, 24);
        createEAttribute(validityInfoEClass, 25);
        createEAttribute(validityInfoEClass, 26);
        createEReference(validityInfoEClass, 27);

        // Handle and facade classes declare no features of their own. They gain features only
        // through the supertypes added during initialization.
        validityInfoHandleEClass = createEClass(1);

        validityInfoHandleFacadeEClass = createEClass(2);

        validityInfoFacadeEClass = createEClass(3);

        validityContextEClass = createEClass(4);
        // Ids 17 and 18 place ValidityContext's name and description after the features it
        // inherits through SimpleItem.
        createEAttribute(validityContextEClass, 17);
        createEAttribute(validityContextEClass, 18);

        validityContextHandleEClass = createEClass(5);

        validityContextHandleFacadeEClass = createEClass(6);

        validityContextFacadeEClass = createEClass(7);

        contentHashToVersionMappingEClass = createEClass(8);
        // Uses the same 17 and 18 ids as ValidityContext because both classes have SimpleItem as
        // their repository supertype.
        createEAttribute(contentHashToVersionMappingEClass, 17);
        createEAttribute(contentHashToVersionMappingEClass, 18);

        contentHashToVersionMappingHandleEClass = createEClass(9);

        contentHashToVersionMappingHandleFacadeEClass = createEClass(10);

        contentHashToVersionMappingFacadeEClass = createEClass(11);

        validityProfileEClass = createEClass(12);
        // Starts at 20 like ValidityInfo because ValidityProfile also takes Auditable as its
        // repository supertype.
        createEAttribute(validityProfileEClass, 20);
        createEAttribute(validityProfileEClass, 21);

        validityProfileHandleEClass = createEClass(13);

        validityProfileHandleFacadeEClass = createEClass(14);

        validityProfileFacadeEClass = createEClass(15);

        validityStatusEEnum = createEEnum(16);
    }

    /**
     * Keeps initialization to a single run, just as isCreated does for creation.
     */
    private boolean isInitialized = false;

    public void initializePackageContents()
      {
        if (isInitialized)
            return;
        isInitialized = true;

        setName("validitymodel");
        setNsPrefix("validitymodel");
        // Matches the registry key used in init() and the URI given to createResource below.
        setNsURI("com.ibm.team.validity");

        // Expects the repository package to be registered already, which the eClass() call in
        // init() ensures. If it were absent, the cast would still pass on null, but the first
        // supertype add would throw.
        RepositoryPackage theRepositoryPackage =
            (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

        // Each item class gets three supertypes in a fixed order: a repository base, then its own
        // handle, then its facade interface. Each handle gets the matching repository handle, then
        // its handle facade. The feature ids used in createPackageContents assume this order,
        // because inherited features are gathered in supertype order.
        validityInfoEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        validityInfoEClass.getESuperTypes().add(getValidityInfoHandle());
        validityInfoEClass.getESuperTypes().add(getValidityInfoFacade());
        validityInfoHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        validityInfoHandleEClass.getESuperTypes().add(getValidityInfoHandleFacade());
        // ValidityContext and ContentHashToVersionMapping take SimpleItem rather than Auditable,
        // which accounts for their feature ids starting at 17.
        validityContextEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        validityContextEClass.getESuperTypes().add(getValidityContextHandle());
        validityContextEClass.getESuperTypes().add(getValidityContextFacade());
        validityContextHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        validityContextHandleEClass.getESuperTypes().add(getValidityContextHandleFacade());
        contentHashToVersionMappingEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
        contentHashToVersionMappingEClass.getESuperTypes().add(getContentHashToVersionMappingHandle());
        contentHashToVersionMappingEClass.getESuperTypes().add(getContentHashToVersionMappingFacade());
        contentHashToVersionMappingHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
        contentHashToVersionMappingHandleEClass.getESuperTypes().add(getContentHashToVersionMappingHandleFacade());
        validityProfileEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        validityProfileEClass.getESuperTypes().add(getValidityProfileHandle());
        validityProfileEClass.getESuperTypes().add(getValidityProfileFacade());
        validityProfileHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        validityProfileHandleEClass.getESuperTypes().add(getValidityProfileHandleFacade());

        // ValidityInfo is concrete and bound to its generated implementation class, unlike the
        // four facade classes, which are abstract interfaces.
        initEClass(validityInfoEClass, ValidityInfo.class, "ValidityInfo", !IS_ABSTRACT, !IS_INTERFACE,
            IS_GENERATED_INSTANCE_CLASS);
        // linktype is a required single string: lower bound 1, upper bound 1, and no default.
        // Because it is unsettable, an unset value can be told apart from an explicit null.
        initEAttribute(getValidityInfo_Linktype(), ecorePackage.getEString(), "linktype", null, 1, 1,
            ValidityInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
            !IS_DERIVED, IS_ORDERED);
        // validityDescription is the one optional ValidityInfo attribute, with lower bound 0.
        initEAttribute(getValidityInfo_ValidityDescription(), ecorePackage.getEString(), "validityDescription", null,
            0, 1, ValidityInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
            !IS_DERIVED, IS_ORDERED);
        initEAttribute(getValidityInfo_SourceConceptId(), ecorePackage.getEString(), "sourceConceptId", null, 1, 1,
            ValidityInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
            !IS_DERIVED, IS_ORDERED);
        initEAttribute(getValidityInfo_SourceContentHash(), ecorePackage.getEString(), "sourceContentHash", null, 1, 1,
            ValidityInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
            !IS_DERIVED, IS_ORDERED);
        initEAttribute(getValidityInfo_TargetConceptId(), ecorePackage.getEString(), "targetConceptId", null, 1, 1,
            ValidityInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
            !IS_DERIVED, IS_ORDERED);
        initEAttribute(getValidityInfo_TargetContentHash(), ecorePackage.getEString(), "targetContentHash", null, 1, 1,
            ValidityInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
            !IS_DERIVED, IS_ORDERED);
        // Typed by the package's own ValidityStatus enum. Its EEnum object already exists from
        // createPackageContents, even though its literals are added further down.
        initEAttribute(getValidityInfo_Status(), getValidityStatus(), "status", null, 1, 1, ValidityInfo.class,
            !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Points at the ValidityContext handle facade, not at ValidityContext itself, so a
        // ValidityInfo stores a handle to its context. The reference is required, has no opposite,
        // is non-composite, resolves proxies and is unordered.
        initEReference(getValidityInfo_ValidityContext(), getValidityContextHandleFacade(), null, "validityContext",
            null, 1, 1, ValidityInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
            IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

        initEClass(validityInfoHandleEClass, ValidityInfoHandle.class, "ValidityInfoHandle", !IS_ABSTRACT,
            !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        // Facade classes are abstract interfaces whose instance class is an existing interface, so
        // they are flagged as not generated.
        initEClass(validityInfoHandleFacadeEClass, IValidityInfoHandle.class, "ValidityInfoHandleFacade", IS_ABSTRACT,
            IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(validityInfoFacadeEClass, IValidityInfo.class, "ValidityInfoFacade", IS_ABSTRACT, IS_INTERFACE,
            !IS_GENERATED_INSTANCE_CLASS);

        initEClass(validityContextEClass, ValidityContext.class, "ValidityContext", !IS_ABSTRACT, !IS_INTERFACE,
            IS_GENERATED_INSTANCE_CLASS);
        // name is required and description optional, the same pattern ValidityProfile uses below.
        initEAttribute(getValidityContext_Name(), ecorePackage.getEString(), "name", null, 1, 1, ValidityContext.class,
            !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getValidityContext_Description(), ecorePackage.getEString(), "description", null, 0, 1,
            ValidityContext.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
            !IS_DERIVED, IS_ORDERED);

        initEClass(validityContextHandleEClass, ValidityContextHandle.class, "ValidityContextHandle", !IS_ABSTRACT,
            !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(validityContextHandleFacadeEClass, IValidityContextHandle.class, "ValidityContextHandleFacade",
            IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(validityContextFacadeEClass, IValidityContext.class, "ValidityContextFacade", IS_ABSTRACT,
            IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(contentHashToVersionMappingEClass, ContentHashToVersionMapping.class, "ContentHashToVersionMapping",
            !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Both contentHash and version are required strings.
        initEAttribute(getContentHashToVersionMapping_ContentHash(), ecorePackage.getEString(), "contentHash", null, 1,
            1, ContentHashToVersionMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
            IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getContentHashToVersionMapping_Version(), ecorePackage.getEString(), "version", null, 1, 1,
            ContentHashToVersionMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
            IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(contentHashToVersionMappingHandleEClass, ContentHashToVersionMappingHandle.class,
            "ContentHashToVersionMappingHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(contentHashToVersionMappingHandleFacadeEClass, IContentHashToVersionMappingHandle.class,
            "ContentHashToVersionMappingHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(contentHashToVersionMappingFacadeEClass, IContentHashToVersionMapping.class,
            "ContentHashToVersionMappingFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(validityProfileEClass, ValidityProfile.class, "ValidityProfile", !IS_ABSTRACT, !IS_INTERFACE,
            IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getValidityProfile_Name(), ecorePackage.getEString(), "name", null, 1, 1, ValidityProfile.class,
            !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getValidityProfile_Description(), ecorePackage.getEString(), "description", null, 0, 1,
            ValidityProfile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
            !IS_DERIVED, IS_ORDERED);

        initEClass(validityProfileHandleEClass, ValidityProfileHandle.class, "ValidityProfileHandle", !IS_ABSTRACT,
            !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(validityProfileHandleFacadeEClass, IValidityProfileHandle.class, "ValidityProfileHandleFacade",
            IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        initEClass(validityProfileFacadeEClass, IValidityProfile.class, "ValidityProfileFacade", IS_ABSTRACT,
            IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

        // Literals are added in order VALID, INVALID, UNKNOWN, which fixes their order in the
        // enum's literal list.
        initEEnum(validityStatusEEnum, ValidityStatus.class, "ValidityStatus");
        addEEnumLiteral(validityStatusEEnum, ValidityStatus.VALID_LITERAL);
        addEEnumLiteral(validityStatusEEnum, ValidityStatus.INVALID_LITERAL);
        addEEnumLiteral(validityStatusEEnum, ValidityStatus.UNKNOWN_LITERAL);

        // Places the package in a resource under its namespace URI, so references to its
        // classifiers can be resolved by that URI.
        createResource("com.ibm.team.validity");

        // Annotations come last because they attach to features and classes that must already
        // exist and be initialized.
        createTeamPackageAnnotations();
        createQueryablePropertyAnnotations();
        createTeamAttributeAnnotations();
        createTeamReferenceAnnotations();
        createTeamClassAnnotations();
    }

    protected void createTeamPackageAnnotations()
      {
        String source = "teamPackage";
        // addAnnotation takes alternating key and value strings. Here clientBasePackage maps to
        // the internal service package, and queryFacadePackage maps to the validity query package.
        addAnnotation(this, source, new String[]
        { "clientBasePackage", "com.ibm.team.repository.service.internal",
            "queryFacadePackage", "com.ibm.team.repository.service.validity.query" });
    }

    protected void createQueryablePropertyAnnotations()
      {
        // Marks fields as queryable, each with unique=false and visibility DEFAULT. ValidityInfo's
        // validityDescription and ValidityContext's description are left out, while
        // ValidityProfile's description is included.
        String source = "queryableProperty";
        addAnnotation(getValidityInfo_Linktype(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getValidityInfo_SourceConceptId(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getValidityInfo_SourceContentHash(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getValidityInfo_TargetConceptId(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getValidityInfo_TargetContentHash(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getValidityInfo_Status(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getValidityInfo_ValidityContext(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getValidityContext_Name(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getContentHashToVersionMapping_ContentHash(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getContentHashToVersionMapping_Version(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getValidityProfile_Name(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
        addAnnotation(getValidityProfile_Description(), source, new String[]
        { "unique", "false", "visibility", "DEFAULT" });
    }

    protected void createTeamAttributeAnnotations()
      {
        // Sets persistence settings per attribute. Every attribute has belongsToHandle false, id
        // false and minRetrievalProfile LARGE. dbStringSize is SMALL for status, LARGE for
        // validityDescription and ValidityContext's description, and MEDIUM elsewhere, and
        // URLString is true only on linktype, the two concept ids and version.
        String source = "teamAttribute";
        addAnnotation(getValidityInfo_Linktype(), source, new String[]
        { "URLString", "true", "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false",
            "minRetrievalProfile", "LARGE" });
        addAnnotation(getValidityInfo_ValidityDescription(), source, new String[]
        { "belongsToHandle", "false", "dbStringSize", "LARGE", "id", "false", "minRetrievalProfile", "LARGE" });
        addAnnotation(getValidityInfo_SourceConceptId(), source, new String[]
        { "URLString", "true", "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false",
            "minRetrievalProfile", "LARGE" });
        addAnnotation(getValidityInfo_SourceContentHash(), source, new String[]
        { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
        addAnnotation(getValidityInfo_TargetConceptId(), source, new String[]
        { "URLString", "true", "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false",
            "minRetrievalProfile", "LARGE" });
        addAnnotation(getValidityInfo_TargetContentHash(), source, new String[]
        { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
        addAnnotation(getValidityInfo_Status(), source, new String[]
        { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
        addAnnotation(getValidityContext_Name(), source, new String[]
        { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
        addAnnotation(getValidityContext_Description(), source, new String[]
        { "belongsToHandle", "false", "dbStringSize", "LARGE", "id", "false", "minRetrievalProfile", "LARGE" });
        addAnnotation(getContentHashToVersionMapping_ContentHash(), source, new String[]
        { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
        addAnnotation(getContentHashToVersionMapping_Version(), source, new String[]
        { "URLString", "true", "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false",
            "minRetrievalProfile", "LARGE" });
        addAnnotation(getValidityProfile_Name(), source, new String[]
        { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
        // ValidityProfile's description gets MEDIUM storage, while ValidityContext's description
        // gets LARGE.
        addAnnotation(getValidityProfile_Description(), source, new String[]
        { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "LARGE" });
    }

    protected void createTeamReferenceAnnotations()
      {
        // validityContext is the model's only reference. Its minRetrievalProfile is MEDIUM, where
        // every attribute uses LARGE.
        String source = "teamReference";
        addAnnotation(getValidityInfo_ValidityContext(), source, new String[]
        { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile",
            "MEDIUM" });
    }

    protected void createTeamClassAnnotations()
      {
        // Links each of the eight facade classes to the class it fronts by name. The
        // facadeForClass values must match the names given in initEClass, so renaming a class
        // there means updating the string here too.
        String source = "teamClass";
        addAnnotation(validityInfoHandleFacadeEClass, source, new String[]
        { "facadeForClass", "ValidityInfoHandle" });
        addAnnotation(validityInfoFacadeEClass, source, new String[]
        { "facadeForClass", "ValidityInfo" });
        addAnnotation(validityContextHandleFacadeEClass, source, new String[]
        { "facadeForClass", "ValidityContextHandle" });
        addAnnotation(validityContextFacadeEClass, source, new String[]
        { "facadeForClass", "ValidityContext" });
        addAnnotation(contentHashToVersionMappingHandleFacadeEClass, source, new String[]
        { "facadeForClass", "ContentHashToVersionMappingHandle" });
        addAnnotation(contentHashToVersionMappingFacadeEClass, source, new String[]
        { "facadeForClass", "ContentHashToVersionMapping" });
        addAnnotation(validityProfileHandleFacadeEClass, source, new String[]
        { "facadeForClass", "ValidityProfileHandle" });
        addAnnotation(validityProfileFacadeEClass, source, new String[]
        { "facadeForClass", "ValidityProfile" });
    }
  }
