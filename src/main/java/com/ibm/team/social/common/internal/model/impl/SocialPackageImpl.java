/*
 * Builds and registers the runtime Ecore metamodel for the social model: thirteen EClasses with
 * their attributes, references, supertypes and annotations, under the namespace URI
 * com.ibm.team.social. Callers get it through the static init. That method creates one instance or
 * reuses one already registered, builds the classes in createPackageContents, fills in names,
 * types, bounds and defaults in initializePackageContents, freezes the package and publishes it in
 * the global EPackage registry. The typed getters then return the EClass fields and find features
 * by position in each class's own feature list, so they depend on the order of the create calls.
 */
package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.social.common.internal.model.InitialInfo;
import com.ibm.team.social.common.internal.model.LinkedCommunity;
import com.ibm.team.social.common.internal.model.LinkedCommunityHandle;
import com.ibm.team.social.common.internal.model.ListDescriptor;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.ListPage;
import com.ibm.team.social.common.internal.model.Property;
import com.ibm.team.social.common.internal.model.SearchMethod;
import com.ibm.team.social.common.internal.model.SocialFactory;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.SocialSiteCredential;
import com.ibm.team.social.common.internal.model.SocialSiteCredentialHandle;
import com.ibm.team.social.common.internal.model.SocialSiteInfo;
import com.ibm.team.social.common.internal.model.Tag;
import com.ibm.team.social.common.internal.model.ViewDescriptor;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Implements SocialPackage on top of EPackageImpl, whose protected helpers (createEClass,
 * initEAttribute, addAnnotation and the rest) do the actual building.
 */
public class SocialPackageImpl extends EPackageImpl implements SocialPackage {
  /**
   * Each EClass field stays null until createPackageContents assigns it; a getter called before
   * then returns null, or throws a NullPointerException when it reaches for the feature list.
   */
  private EClass initialInfoEClass = null;

  private EClass socialSiteInfoEClass = null;

  private EClass socialSiteCredentialEClass = null;

  /**
   * The two handle classes get no structural features of their own; they only gain a supertype in
   * initializePackageContents and serve as supertypes of the matching item classes.
   */
  private EClass socialSiteCredentialHandleEClass = null;

  private EClass linkedCommunityEClass = null;

  private EClass linkedCommunityHandleEClass = null;

  private EClass viewDescriptorEClass = null;

  private EClass tagEClass = null;

  private EClass propertyEClass = null;

  private EClass listEntryEClass = null;

  private EClass listPageEClass = null;

  private EClass searchMethodEClass = null;

  private EClass listDescriptorEClass = null;

  /**
   * Private so that instances come only from init; the namespace URI and the shared factory
   * instance go to EPackageImpl, which is where getSocialFactory later reads the factory back.
   */
  private SocialPackageImpl() {
    super("com.ibm.team.social", SocialFactory.eINSTANCE);
  }

  /**
   * Static guard for the whole class: once it is set, init stops building and only consults the
   * registry.
   */
  private static boolean isInited = false;

  public static SocialPackage init() {
    // On later calls the registry is the source of truth, so the package built by the first call
    // is returned instead of a new, empty one.
    if (isInited) return (SocialPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.social");

    // If a SocialPackageImpl is already registered under the URI, it is reused so that a single
    // instance holds the metamodel; if the registry holds something else under that key, such as a
    // package descriptor, or nothing at all, a fresh instance is constructed.
    SocialPackageImpl theSocialPackage = (SocialPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.social") instanceof SocialPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.social") : new SocialPackageImpl());

    // Set before the build rather than after, so a re-entrant call to init during the steps below
    // takes the early return instead of starting a second build on the same instance.
    isInited = true;

    // Calling eClass forces RepositoryPackage to initialize and register itself.
    // initializePackageContents later fetches that package from the registry by URI to get Helper,
    // SimpleItem, SimpleItemHandle and AuditableHandleFacade.
    RepositoryPackage.eINSTANCE.eClass();

    // Creation must come first: initializePackageContents reads the EClass fields and the getters'
    // positional features, which exist only after this call.
    theSocialPackage.createPackageContents();

    theSocialPackage.initializePackageContents();

    // Marks the fully built package as frozen before other code can reach it through the registry.
    theSocialPackage.freeze();

  
    // Replaces whatever entry was under the URI (a descriptor, or the same instance reused above)
    // with the built package, which later init calls and registry lookups return.
    EPackage.Registry.INSTANCE.put("com.ibm.team.social", theSocialPackage);
    return theSocialPackage;
  }

  public EClass getInitialInfo() {
    return initialInfoEClass;
  }

  /**
   * Features are looked up by position in the class's own feature list. That position is the order
   * of the create calls in createPackageContents, not the feature ID passed there: socialSiteInfo
   * was created first, so it is index 0 although its ID is 1. Reordering those create calls
   * silently changes what each getter returns and can make these casts fail.
   */
  public EReference getInitialInfo_SocialSiteInfo() {
    return (EReference)initialInfoEClass.getEStructuralFeatures().get(0);
  }

  public EReference getInitialInfo_LinkedCommunity() {
    return (EReference)initialInfoEClass.getEStructuralFeatures().get(1);
  }

  /**
   * Attributes and references share one list, so the index counts both: updateStatusSupported
   * comes after the two references and is therefore at index 2.
   */
  public EAttribute getInitialInfo_UpdateStatusSupported() {
    return (EAttribute)initialInfoEClass.getEStructuralFeatures().get(2);
  }

  public EAttribute getInitialInfo_SameSNasProjectCommunity() {
    return (EAttribute)initialInfoEClass.getEStructuralFeatures().get(3);
  }

  public EAttribute getInitialInfo_RecentPostConfiguration() {
    return (EAttribute)initialInfoEClass.getEStructuralFeatures().get(4);
  }

  public EAttribute getInitialInfo_UpdatesRefreshIntervalSeconds() {
    return (EAttribute)initialInfoEClass.getEStructuralFeatures().get(5);
  }

  public EClass getSocialSiteInfo() {
    return socialSiteInfoEClass;
  }

  public EAttribute getSocialSiteInfo_Url() {
    return (EAttribute)socialSiteInfoEClass.getEStructuralFeatures().get(0);
  }

  public EReference getSocialSiteInfo_Lists() {
    return (EReference)socialSiteInfoEClass.getEStructuralFeatures().get(1);
  }

  public EClass getSocialSiteCredential() {
    return socialSiteCredentialEClass;
  }

  public EAttribute getSocialSiteCredential_Url() {
    return (EAttribute)socialSiteCredentialEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getSocialSiteCredential_Username() {
    return (EAttribute)socialSiteCredentialEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getSocialSiteCredential_Password() {
    return (EAttribute)socialSiteCredentialEClass.getEStructuralFeatures().get(2);
  }

  /**
   * owner is the fourth feature created for SocialSiteCredential (ID 20, after url, username and
   * password at 17 to 19), so it sits at index 3.
   */
  public EReference getSocialSiteCredential_Owner() {
    return (EReference)socialSiteCredentialEClass.getEStructuralFeatures().get(3);
  }

  public EAttribute getSocialSiteCredential_ServerType() {
    return (EAttribute)socialSiteCredentialEClass.getEStructuralFeatures().get(4);
  }

  public EAttribute getSocialSiteCredential_UserId() {
    return (EAttribute)socialSiteCredentialEClass.getEStructuralFeatures().get(5);
  }

  public EAttribute getSocialSiteCredential_RecentPostConfiguration() {
    return (EAttribute)socialSiteCredentialEClass.getEStructuralFeatures().get(6);
  }

  public EClass getSocialSiteCredentialHandle() {
    return socialSiteCredentialHandleEClass;
  }

  public EClass getLinkedCommunity() {
    return linkedCommunityEClass;
  }

  public EReference getLinkedCommunity_Owner() {
    return (EReference)linkedCommunityEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getLinkedCommunity_EntryUri() {
    return (EAttribute)linkedCommunityEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getLinkedCommunity_Title() {
    return (EAttribute)linkedCommunityEClass.getEStructuralFeatures().get(2);
  }

  public EAttribute getLinkedCommunity_ViewUrl() {
    return (EAttribute)linkedCommunityEClass.getEStructuralFeatures().get(3);
  }

  public EAttribute getLinkedCommunity_ServerUrl() {
    return (EAttribute)linkedCommunityEClass.getEStructuralFeatures().get(4);
  }

  public EClass getLinkedCommunityHandle() {
    return linkedCommunityHandleEClass;
  }

  public EClass getViewDescriptor() {
    return viewDescriptorEClass;
  }

  public EAttribute getViewDescriptor_Id() {
    return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getViewDescriptor_Name() {
    return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getViewDescriptor_IconLookup() {
    return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(2);
  }

  public EAttribute getViewDescriptor_Group() {
    return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(3);
  }

  public EAttribute getViewDescriptor_IsSearchable() {
    return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(4);
  }

  public EAttribute getViewDescriptor_IsUserSpecific() {
    return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(5);
  }

  public EAttribute getViewDescriptor_IsDefault() {
    return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(6);
  }

  public EAttribute getViewDescriptor_IsAutoRefreshable() {
    return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(7);
  }

  public EClass getTag() {
    return tagEClass;
  }

  public EAttribute getTag_Name() {
    return (EAttribute)tagEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getTag_Weight() {
    return (EAttribute)tagEClass.getEStructuralFeatures().get(1);
  }

  public EClass getProperty() {
    return propertyEClass;
  }

  public EAttribute getProperty_Key() {
    return (EAttribute)propertyEClass.getEStructuralFeatures().get(0);
  }

  /**
   * Index 1 of Property's two features; the attribute is many-valued, so its value on an object is
   * a list of strings.
   */
  public EAttribute getProperty_Values() {
    return (EAttribute)propertyEClass.getEStructuralFeatures().get(1);
  }

  public EClass getListEntry() {
    return listEntryEClass;
  }

  public EAttribute getListEntry_Id() {
    return (EAttribute)listEntryEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getListEntry_Title() {
    return (EAttribute)listEntryEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getListEntry_Url() {
    return (EAttribute)listEntryEClass.getEStructuralFeatures().get(2);
  }

  public EReference getListEntry_Properties() {
    return (EReference)listEntryEClass.getEStructuralFeatures().get(3);
  }

  /**
   * childEntries targets ListEntry itself, so entries can nest to any depth through this
   * reference.
   */
  public EReference getListEntry_ChildEntries() {
    return (EReference)listEntryEClass.getEStructuralFeatures().get(4);
  }

  public EClass getListPage() {
    return listPageEClass;
  }

  public EAttribute getListPage_Size() {
    return (EAttribute)listPageEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getListPage_StartIndex() {
    return (EAttribute)listPageEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getListPage_TotalResults() {
    return (EAttribute)listPageEClass.getEStructuralFeatures().get(2);
  }

  public EReference getListPage_Entries() {
    return (EReference)listPageEClass.getEStructuralFeatures().get(3);
  }

  public EReference getListPage_Tags() {
    return (EReference)listPageEClass.getEStructuralFeatures().get(4);
  }

  public EClass getSearchMethod() {
    return searchMethodEClass;
  }

  public EAttribute getSearchMethod_Id() {
    return (EAttribute)searchMethodEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getSearchMethod_Name() {
    return (EAttribute)searchMethodEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getSearchMethod_IconLookup() {
    return (EAttribute)searchMethodEClass.getEStructuralFeatures().get(2);
  }

  public EClass getListDescriptor() {
    return listDescriptorEClass;
  }

  public EAttribute getListDescriptor_Id() {
    return (EAttribute)listDescriptorEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getListDescriptor_Name() {
    return (EAttribute)listDescriptorEClass.getEStructuralFeatures().get(1);
  }

  public EReference getListDescriptor_Views() {
    return (EReference)listDescriptorEClass.getEStructuralFeatures().get(2);
  }

  public EReference getListDescriptor_SearchMethods() {
    return (EReference)listDescriptorEClass.getEStructuralFeatures().get(3);
  }

  /**
   * requiresSearchParameters sits at index 4, after the two references at 2 and 3, matching its
   * creation as the fifth feature (ID 5).
   */
  public EAttribute getListDescriptor_RequiresSearchParameters() {
    return (EAttribute)listDescriptorEClass.getEStructuralFeatures().get(4);
  }

  public EAttribute getListDescriptor_ListViewUrl() {
    return (EAttribute)listDescriptorEClass.getEStructuralFeatures().get(5);
  }

  /**
   * The cast holds because the constructor passed SocialFactory.eINSTANCE as the package's
   * factory.
   */
  public SocialFactory getSocialFactory() {
    return (SocialFactory)getEFactoryInstance();
  }

  /**
   * Guard so a second call, whether it comes from init or is made directly, does not create
   * duplicate classes and features.
   */
  private boolean isCreated = false;

  /**
   * Creates the thirteen EClasses and their features with bare IDs only; names, types, bounds and
   * supertypes are set later by initializePackageContents. The argument of createEClass is the
   * classifier ID, 0 to 12 in creation order. The second argument of createEAttribute and
   * createEReference is the feature ID, while the order of the calls fixes each feature's position
   * for the getters.
   */
  public void createPackageContents() {
    if (isCreated) return;
    isCreated = true;

    // Within each class the feature IDs run consecutively in creation order, so a feature's
    // position is its ID minus the class's first ID: here recentPostConfiguration has ID 5 and
    // index 4.
    initialInfoEClass = createEClass(0);
    createEReference(initialInfoEClass, 1);
    createEReference(initialInfoEClass, 2);
    createEAttribute(initialInfoEClass, 3);
    createEAttribute(initialInfoEClass, 4);
    createEAttribute(initialInfoEClass, 5);
    createEAttribute(initialInfoEClass, 6);

    socialSiteInfoEClass = createEClass(1);
    createEAttribute(socialSiteInfoEClass, 1);
    createEReference(socialSiteInfoEClass, 2);

    socialSiteCredentialEClass = createEClass(2);
    // The two item classes number their features from 17 rather than 1; positions still start at
    // 0, so url here is index 0 with ID 17.
    createEAttribute(socialSiteCredentialEClass, 17);
    createEAttribute(socialSiteCredentialEClass, 18);
    createEAttribute(socialSiteCredentialEClass, 19);
    createEReference(socialSiteCredentialEClass, 20);
    createEAttribute(socialSiteCredentialEClass, 21);
    createEAttribute(socialSiteCredentialEClass, 22);
    createEAttribute(socialSiteCredentialEClass, 23);

    socialSiteCredentialHandleEClass = createEClass(3);

    linkedCommunityEClass = createEClass(4);
    createEReference(linkedCommunityEClass, 17);
    createEAttribute(linkedCommunityEClass, 18);
    createEAttribute(linkedCommunityEClass, 19);
    createEAttribute(linkedCommunityEClass, 20);
    createEAttribute(linkedCommunityEClass, 21);

    linkedCommunityHandleEClass = createEClass(5);

    viewDescriptorEClass = createEClass(6);
    createEAttribute(viewDescriptorEClass, 1);
    createEAttribute(viewDescriptorEClass, 2);
    createEAttribute(viewDescriptorEClass, 3);
    createEAttribute(viewDescriptorEClass, 4);
    createEAttribute(viewDescriptorEClass, 5);
    createEAttribute(viewDescriptorEClass, 6);
    createEAttribute(viewDescriptorEClass, 7);
    createEAttribute(viewDescriptorEClass, 8);

    tagEClass = createEClass(7);
    createEAttribute(tagEClass, 1);
    createEAttribute(tagEClass, 2);

    propertyEClass = createEClass(8);
    createEAttribute(propertyEClass, 1);
    createEAttribute(propertyEClass, 2);

    listEntryEClass = createEClass(9);
    createEAttribute(listEntryEClass, 1);
    createEAttribute(listEntryEClass, 2);
    createEAttribute(listEntryEClass, 3);
    createEReference(listEntryEClass, 4);
    createEReference(listEntryEClass, 5);

    listPageEClass = createEClass(10);
    createEAttribute(listPageEClass, 1);
    createEAttribute(listPageEClass, 2);
    createEAttribute(listPageEClass, 3);
    createEReference(listPageEClass, 4);
    createEReference(listPageEClass, 5);

    searchMethodEClass = createEClass(11);
    createEAttribute(searchMethodEClass, 1);
    createEAttribute(searchMethodEClass, 2);
    createEAttribute(searchMethodEClass, 3);

    // Same rule at the end of the list: listViewUrl is created sixth with ID 6 and is read at
    // index 5 by getListDescriptor_ListViewUrl.
    listDescriptorEClass = createEClass(12);
    createEAttribute(listDescriptorEClass, 1);
    createEAttribute(listDescriptorEClass, 2);
    createEReference(listDescriptorEClass, 3);
    createEReference(listDescriptorEClass, 4);
    createEAttribute(listDescriptorEClass, 5);
    createEAttribute(listDescriptorEClass, 6);
  }

  private boolean isInitialized = false;

  /**
   * Fills in the metadata for the classes created above: package identity, supertypes, each
   * class's Java interface and name, and each feature's type, bounds, default and flags. It then
   * puts the package in a resource and adds annotations. It relies on createPackageContents having
   * run, because every getter it calls reads the fields and lists built there.
   */
  public void initializePackageContents() {
    // Guard so repeated calls do not add supertypes and annotations a second time.
    if (isInitialized) return;
    isInitialized = true;

    // The URI set here is the same one init uses for registry lookup and the one passed to
    // createResource at the end.
    setName("social");
    setNsPrefix("social");
    setNsURI("com.ibm.team.social");

    // Taken from the registry rather than from RepositoryPackage.eINSTANCE; init has already
    // forced that package to register, so a direct call to this method without init depends on
    // that registration having happened.
    RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

    // Nine classes extend Helper; the same nine receive the helperTypeMarker annotation in
    // createComAnnotations.
    initialInfoEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
    socialSiteInfoEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
    // SocialSiteCredential and LinkedCommunity each extend SimpleItem and also their own handle
    // class, which in turn extends SimpleItemHandle, so every item object is also a handle.
    socialSiteCredentialEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
    socialSiteCredentialEClass.getESuperTypes().add(this.getSocialSiteCredentialHandle());
    socialSiteCredentialHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
    linkedCommunityEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
    linkedCommunityEClass.getESuperTypes().add(this.getLinkedCommunityHandle());
    linkedCommunityHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
    viewDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
    tagEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
    propertyEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
    listEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
    listPageEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
    searchMethodEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
    listDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

    // Each initEClass binds an EClass to its Java interface and name. The initEReference and
    // initEAttribute calls that follow set, for each feature, its type, name, default literal,
    // lower and upper bound (-1 meaning unbounded), owning interface and flags. Every feature in
    // this method is unsettable, changeable, non-transient, non-volatile and non-derived.
    initEClass(initialInfoEClass, InitialInfo.class, "InitialInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEReference(getInitialInfo_SocialSiteInfo(), this.getSocialSiteInfo(), null, "socialSiteInfo", null, 1, 1, InitialInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // linkedCommunity is typed as ListEntry rather than LinkedCommunity, so values set on it must
    // be ListEntry instances.
    initEReference(getInitialInfo_LinkedCommunity(), this.getListEntry(), null, "linkedCommunity", null, 1, 1, InitialInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // Required boolean with default literal false; because the feature is unsettable, an unset
    // value and an explicit false can be told apart through isSet.
    initEAttribute(getInitialInfo_UpdateStatusSupported(), ecorePackage.getEBoolean(), "updateStatusSupported", "false", 1, 1, InitialInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getInitialInfo_SameSNasProjectCommunity(), ecorePackage.getEBoolean(), "sameSNasProjectCommunity", "false", 1, 1, InitialInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // The only attribute of InitialInfo with lower bound 0; it is also one of the two attributes
    // that get the LARGE dbStringSize detail in createTeamAttributeAnnotations.
    initEAttribute(getInitialInfo_RecentPostConfiguration(), ecorePackage.getEString(), "recentPostConfiguration", "", 0, 1, InitialInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // Integer with default literal 120, so reading the interval before it is set yields 120.
    initEAttribute(getInitialInfo_UpdatesRefreshIntervalSeconds(), ecorePackage.getEInt(), "updatesRefreshIntervalSeconds", "120", 1, 1, InitialInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(socialSiteInfoEClass, SocialSiteInfo.class, "SocialSiteInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getSocialSiteInfo_Url(), ecorePackage.getEString(), "url", null, 1, 1, SocialSiteInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // lists is many-valued (bounds 0 to -1) and non-containing with proxy resolution, so the
    // ListDescriptor objects are only referenced here, not owned.
    initEReference(getSocialSiteInfo_Lists(), this.getListDescriptor(), null, "lists", null, 0, -1, SocialSiteInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(socialSiteCredentialEClass, SocialSiteCredential.class, "SocialSiteCredential", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getSocialSiteCredential_Url(), ecorePackage.getEString(), "url", null, 1, 1, SocialSiteCredential.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSocialSiteCredential_Username(), ecorePackage.getEString(), "username", null, 1, 1, SocialSiteCredential.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSocialSiteCredential_Password(), ecorePackage.getEString(), "password", null, 1, 1, SocialSiteCredential.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // owner points at the repository's AuditableHandleFacade and is unordered; it is the one
    // feature of this class that createQueryablePropertyAnnotations marks as unique.
    initEReference(getSocialSiteCredential_Owner(), theRepositoryPackage.getAuditableHandleFacade(), null, "owner", null, 1, 1, SocialSiteCredential.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
    // serverType is required and carries a non-null default literal, so reading it before it is
    // set returns that literal.
    initEAttribute(getSocialSiteCredential_ServerType(), ecorePackage.getEString(), "serverType", "SharePoint", 1, 1, SocialSiteCredential.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSocialSiteCredential_UserId(), ecorePackage.getEString(), "userId", null, 1, 1, SocialSiteCredential.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSocialSiteCredential_RecentPostConfiguration(), ecorePackage.getEString(), "recentPostConfiguration", "", 0, 1, SocialSiteCredential.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(socialSiteCredentialHandleEClass, SocialSiteCredentialHandle.class, "SocialSiteCredentialHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

    initEClass(linkedCommunityEClass, LinkedCommunity.class, "LinkedCommunity", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEReference(getLinkedCommunity_Owner(), theRepositoryPackage.getAuditableHandleFacade(), null, "owner", null, 1, 1, LinkedCommunity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
    initEAttribute(getLinkedCommunity_EntryUri(), ecorePackage.getEString(), "entryUri", null, 1, 1, LinkedCommunity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getLinkedCommunity_Title(), ecorePackage.getEString(), "title", null, 1, 1, LinkedCommunity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getLinkedCommunity_ViewUrl(), ecorePackage.getEString(), "viewUrl", null, 1, 1, LinkedCommunity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // serverUrl is the only optional attribute of LinkedCommunity; entryUri, title and viewUrl
    // have lower bound 1.
    initEAttribute(getLinkedCommunity_ServerUrl(), ecorePackage.getEString(), "serverUrl", "", 0, 1, LinkedCommunity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(linkedCommunityHandleEClass, LinkedCommunityHandle.class, "LinkedCommunityHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

    initEClass(viewDescriptorEClass, ViewDescriptor.class, "ViewDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getViewDescriptor_Id(), ecorePackage.getEString(), "id", null, 1, 1, ViewDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getViewDescriptor_Name(), ecorePackage.getEString(), "name", null, 1, 1, ViewDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getViewDescriptor_IconLookup(), ecorePackage.getEString(), "iconLookup", null, 1, 1, ViewDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getViewDescriptor_Group(), ecorePackage.getEString(), "group", null, 1, 1, ViewDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getViewDescriptor_IsSearchable(), ecorePackage.getEBoolean(), "isSearchable", "false", 1, 1, ViewDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getViewDescriptor_IsUserSpecific(), ecorePackage.getEBoolean(), "isUserSpecific", "false", 1, 1, ViewDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getViewDescriptor_IsDefault(), ecorePackage.getEBoolean(), "isDefault", "false", 1, 1, ViewDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getViewDescriptor_IsAutoRefreshable(), ecorePackage.getEBoolean(), "isAutoRefreshable", "false", 1, 1, ViewDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(tagEClass, Tag.class, "Tag", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getTag_Name(), ecorePackage.getEString(), "name", null, 1, 1, Tag.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // Required int with default literal 0.
    initEAttribute(getTag_Weight(), ecorePackage.getEInt(), "weight", "0", 1, 1, Tag.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(propertyEClass, Property.class, "Property", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getProperty_Key(), ecorePackage.getEString(), "key", "", 1, 1, Property.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // values is a many-valued string list (0 to unbounded), unlike key, which is single and
    // required.
    initEAttribute(getProperty_Values(), ecorePackage.getEString(), "values", "1", 0, -1, Property.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(listEntryEClass, ListEntry.class, "ListEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getListEntry_Id(), ecorePackage.getEString(), "id", null, 1, 1, ListEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getListEntry_Title(), ecorePackage.getEString(), "title", null, 1, 1, ListEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getListEntry_Url(), ecorePackage.getEString(), "url", null, 1, 1, ListEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // properties and childEntries are containment references that do not resolve proxies. A
    // ListEntry owns its Property objects and nested entries, so an object can sit under only one
    // containing entry at a time, and adding it elsewhere moves it.
    initEReference(getListEntry_Properties(), this.getProperty(), null, "properties", null, 0, -1, ListEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getListEntry_ChildEntries(), this.getListEntry(), null, "childEntries", null, 0, -1, ListEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(listPageEClass, ListPage.class, "ListPage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // size, startIndex and totalResults are required ints given no default literal.
    initEAttribute(getListPage_Size(), ecorePackage.getEInt(), "size", null, 1, 1, ListPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getListPage_StartIndex(), ecorePackage.getEInt(), "startIndex", null, 1, 1, ListPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getListPage_TotalResults(), ecorePackage.getEInt(), "totalResults", null, 1, 1, ListPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // ListPage's entries and tags are non-containing with proxy resolution, so a page refers to
    // entries and tags without owning them.
    initEReference(getListPage_Entries(), this.getListEntry(), null, "entries", null, 0, -1, ListPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getListPage_Tags(), this.getTag(), null, "tags", null, 0, -1, ListPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(searchMethodEClass, SearchMethod.class, "SearchMethod", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getSearchMethod_Id(), ecorePackage.getEString(), "id", null, 1, 1, SearchMethod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSearchMethod_Name(), ecorePackage.getEString(), "name", null, 1, 1, SearchMethod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSearchMethod_IconLookup(), ecorePackage.getEString(), "iconLookup", null, 1, 1, SearchMethod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(listDescriptorEClass, ListDescriptor.class, "ListDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getListDescriptor_Id(), ecorePackage.getEString(), "id", null, 1, 1, ListDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getListDescriptor_Name(), ecorePackage.getEString(), "name", null, 1, 1, ListDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // views and searchMethods are likewise non-containing many-valued references.
    initEReference(getListDescriptor_Views(), this.getViewDescriptor(), null, "views", null, 0, -1, ListDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getListDescriptor_SearchMethods(), this.getSearchMethod(), null, "searchMethods", null, 0, -1, ListDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getListDescriptor_RequiresSearchParameters(), ecorePackage.getEBoolean(), "requiresSearchParameters", "false", 1, 1, ListDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getListDescriptor_ListViewUrl(), ecorePackage.getEString(), "listViewUrl", null, 1, 1, ListDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    // Puts the package into a resource under its namespace URI, so references to its classifiers
    // can resolve through that URI; this comes after the type setup and before the annotations.
    createResource("com.ibm.team.social");

    // Annotations come last because they attach to classes and features configured above; the four
    // groups do not depend on one another.
    createTeamPackageAnnotations();
    createComAnnotations();
    createTeamAttributeAnnotations();
    createQueryablePropertyAnnotations();
  }

  /**
   * Adds one package-level annotation with source teamPackage. addAnnotation reads the string
   * array as alternating keys and values, so these eight strings yield four entries, for example
   * key clientPackageSuffix with value common.internal.model.
   */
  protected void createTeamPackageAnnotations() {
    String source = "teamPackage";   
    addAnnotation
      (this, 
       source, 
       new String[] {
       "clientBasePackage", "com.ibm.team",
       "clientPackageSuffix", "common.internal.model",
       "dbMapQueryablePropertiesOnly", "false",
       "readAccessPolicy", "PROTECTED"
       });
  }

  /**
   * Marks eight features of the two item classes with source queryableProperty, each with unique
   * and visibility details. Only the two owner references have unique set to true, and every entry
   * uses visibility DEFAULT. SocialSiteCredential's recentPostConfiguration and LinkedCommunity's
   * title, viewUrl and serverUrl get no such annotation.
   */
  protected void createQueryablePropertyAnnotations() {
    String source = "queryableProperty";   
    addAnnotation
      (getSocialSiteCredential_Url(), 
       source, 
       new String[] {
       "unique", "false",
       "visibility", "DEFAULT"
       });   
    addAnnotation
      (getSocialSiteCredential_Username(), 
       source, 
       new String[] {
       "unique", "false",
       "visibility", "DEFAULT"
       });   
    addAnnotation
      (getSocialSiteCredential_Password(), 
       source, 
       new String[] {
       "unique", "false",
       "visibility", "DEFAULT"
       });   
    addAnnotation
      (getSocialSiteCredential_Owner(), 
       source, 
       new String[] {
       "unique", "true",
       "visibility", "DEFAULT"
       });   
    addAnnotation
      (getSocialSiteCredential_ServerType(), 
       source, 
       new String[] {
       "unique", "false",
       "visibility", "DEFAULT"
       });   
    addAnnotation
      (getSocialSiteCredential_UserId(), 
       source, 
       new String[] {
       "unique", "false",
       "visibility", "DEFAULT"
       });   
    addAnnotation
      (getLinkedCommunity_Owner(), 
       source, 
       new String[] {
       "unique", "true",
       "visibility", "DEFAULT"
       });   
    addAnnotation
      (getLinkedCommunity_EntryUri(), 
       source, 
       new String[] {
       "unique", "false",
       "visibility", "DEFAULT"
       });
  }

  /**
   * Attaches an annotation with empty details to the nine classes that extend Helper, so only the
   * presence of the helperTypeMarker source carries meaning; the item and handle classes get no
   * such marker.
   */
  protected void createComAnnotations() {
    String source = "com.ibm.team.codegen.helperTypeMarker";       
    addAnnotation(initialInfoEClass, source, new String[] {
     });
    addAnnotation(socialSiteInfoEClass, source, new String[] {
     });
    addAnnotation(viewDescriptorEClass, source, new String[] {
     });
    addAnnotation(tagEClass, source, new String[] {
     });
    addAnnotation(propertyEClass, source, new String[] {
     });
    addAnnotation(listEntryEClass, source, new String[] {
     });
    addAnnotation(listPageEClass, source, new String[] {
     });
    addAnnotation(searchMethodEClass, source, new String[] {
     });
    addAnnotation(listDescriptorEClass, source, new String[] {
     });
  }

  /**
   * Gives both recentPostConfiguration attributes, on InitialInfo and SocialSiteCredential, a
   * dbStringSize detail of LARGE under source teamAttribute; no other attribute receives this
   * detail.
   */
  protected void createTeamAttributeAnnotations() {
    String source = "teamAttribute";   
    addAnnotation
      (getInitialInfo_RecentPostConfiguration(), 
       source, 
       new String[] {
       "dbStringSize", "LARGE"
       });   
    addAnnotation
      (getSocialSiteCredential_RecentPostConfiguration(), 
       source, 
       new String[] {
       "dbStringSize", "LARGE"
       });
  }

} // SocialPackageImpl
