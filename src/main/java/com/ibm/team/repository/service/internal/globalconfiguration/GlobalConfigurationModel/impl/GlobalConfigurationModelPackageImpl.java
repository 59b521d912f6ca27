package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration;
import com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfigurationHandle;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPair;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelFactory;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * EMF package for the global configuration model, registered under the namespace URI
 * "com.ibm.team.globalconfiguration". It defines eight classes: GlobalConfiguration and UriPair, a
 * handle for each, and a facade for each item and each handle. Obtain it through init(), which
 * builds, freezes and registers a single instance.
 */
public class GlobalConfigurationModelPackageImpl extends EPackageImpl implements GlobalConfigurationModelPackage {
   /** 
    * Creates an instance of the model <b>Package</b> for the namespace URI
    * "com.ibm.team.globalconfiguration". <b>Note:</b> the correct way to create the
    * package is via the static factory method {@link #init init()}, which also performs 
    * initialization of the package, or returns the registered package, 
    * if one already exists. 
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @see org.eclipse.emf.ecore.EPackage.Registry
    * @see #init()
    */
   private GlobalConfigurationModelPackageImpl() {
      // Private so that only init() creates instances; this URI must match the one set in
      // initializePackageContents() and the registry key used by init().
      super("com.ibm.team.globalconfiguration", GlobalConfigurationModelFactory.eINSTANCE);
   }

   /**
    * Set once {@link #init()} has run; later calls return the registered package.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @see #createPackageContents()
    * @see #initializePackageContents()
    */
   private static boolean isInited = false;
   /**
    * May be called more than once; only the first call builds the package, and later calls just
    * look it up.
    */
   public static GlobalConfigurationModelPackage init() {
      // Later calls return whatever the registry holds under the URI, not a cached field, so a
      // replaced registry entry is what the caller gets.
      if (isInited) return (GlobalConfigurationModelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.globalconfiguration");

      // Obtain or create and register package 
      GlobalConfigurationModelPackageImpl theGlobalConfigurationModelPackage = (GlobalConfigurationModelPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.globalconfiguration") instanceof GlobalConfigurationModelPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.globalconfiguration") : new GlobalConfigurationModelPackageImpl());

      // Set before the dependency and content steps below, so a nested call to init() made while
      // they run returns the registry entry instead of building a second instance. The registry
      // only receives this package at the end, so such a nested call may not find it yet.
      isInited = true;

      // Initialize simple dependencies
      RepositoryPackage.eINSTANCE.eClass();

      // Create package meta-data objects 
      theGlobalConfigurationModelPackage.createPackageContents();

      // Initialize created meta-data 
      theGlobalConfigurationModelPackage.initializePackageContents();

      // Mark meta-data to indicate it can't be changed 
      theGlobalConfigurationModelPackage.freeze();


      // Update the registry and return the package 
      EPackage.Registry.INSTANCE.put("com.ibm.team.globalconfiguration", theGlobalConfigurationModelPackage);
      // The caller gets the instance just put into the registry, already frozen. RepositoryPackage
      // was initialized first so its SimpleItem classes could be used as supertypes.
      return theGlobalConfigurationModelPackage;
   }


   /**
    * The eight EClass fields stay null until createPackageContents() runs. Before then the class
    * getters return null and the feature getters throw NullPointerException.
    */
   private EClass globalConfigurationEClass = null;


   private EClass globalConfigurationHandleEClass = null;

   private EClass globalConfigurationHandleFacadeEClass = null;

   private EClass globalConfigurationFacadeEClass = null;

   private EClass uriPairEClass = null;


   private EClass uriPairHandleEClass = null;

   private EClass uriPairHandleFacadeEClass = null;

   private EClass uriPairFacadeEClass = null;


   /**
    * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration <em>Global Configuration</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for class '<em>Global Configuration</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration
    */
   public EClass getGlobalConfiguration() {
      return globalConfigurationEClass;
   }


   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getEtag <em>Etag</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Etag</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getEtag()
    * @see #getGlobalConfiguration()
    */
   public EAttribute getGlobalConfiguration_Etag() {
      // Feature indexes follow the order of the create calls in createPackageContents(): Etag 0,
      // ConfigurationURI 1, ComponentURI 2, Mutable 3, ContributionVersion 4, Children 5.
      // Reordering those calls without updating these indexes returns the wrong feature or fails
      // the cast.
      return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(0);
   }


   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getConfigurationURI <em>Configuration URI</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Configuration URI</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getConfigurationURI()
    * @see #getGlobalConfiguration()
    */
   public EAttribute getGlobalConfiguration_ConfigurationURI() {
      return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(1);
   }


   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getComponentURI <em>Component URI</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Component URI</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getComponentURI()
    * @see #getGlobalConfiguration()
    */
   public EAttribute getGlobalConfiguration_ComponentURI() {
      return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(2);
   }


   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#isMutable <em>Mutable</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Mutable</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#isMutable()
    * @see #getGlobalConfiguration()
    */
   public EAttribute getGlobalConfiguration_Mutable() {
      return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(3);
   }


   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getContributionVersion <em>Contribution Version</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Contribution Version</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getContributionVersion()
    * @see #getGlobalConfiguration()
    */
   public EAttribute getGlobalConfiguration_ContributionVersion() {
      return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(4);
   }


   /**
    * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getChildren <em>Children</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the reference list '<em>Children</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getChildren()
    * @see #getGlobalConfiguration()
    */
   public EReference getGlobalConfiguration_Children() {
      // The reference comes last, at index 5, after the five attributes; the cast to EReference
      // relies on that order.
      return (EReference)globalConfigurationEClass.getEStructuralFeatures().get(5);
   }


   /**
    * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle <em>Global Configuration Handle</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for class '<em>Global Configuration Handle</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle
    */
   public EClass getGlobalConfigurationHandle() {
      return globalConfigurationHandleEClass;
   }


   /**
    * Returns the meta object for class '{@link com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfigurationHandle <em>Global Configuration Handle Facade</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for class '<em>Global Configuration Handle Facade</em>'.
    * @see com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfigurationHandle
    */
   public EClass getGlobalConfigurationHandleFacade() {
      return globalConfigurationHandleFacadeEClass;
   }


   /**
    * Returns the meta object for class '{@link com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration <em>Global Configuration Facade</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for class '<em>Global Configuration Facade</em>'.
    * @see com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration
    */
   public EClass getGlobalConfigurationFacade() {
      return globalConfigurationFacadeEClass;
   }


   /**
    * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair <em>Uri Pair</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for class '<em>Uri Pair</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair
    */
   public EClass getUriPair() {
      return uriPairEClass;
   }


   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI <em>Component URI</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Component URI</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI()
    * @see #getUriPair()
    */
   public EAttribute getUriPair_ComponentURI() {
      // UriPair counts its own features from 0: ComponentURI 0, ConfigurationURI 1,
      // OverriddenConfigurationURI 2, Children 3. The two URIs are in the opposite order from
      // GlobalConfiguration, where ConfigurationURI comes first.
      return (EAttribute)uriPairEClass.getEStructuralFeatures().get(0);
   }


   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI <em>Configuration URI</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Configuration URI</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI()
    * @see #getUriPair()
    */
   public EAttribute getUriPair_ConfigurationURI() {
      return (EAttribute)uriPairEClass.getEStructuralFeatures().get(1);
   }


   /**
    * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI <em>Overridden Configuration URI</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the attribute '<em>Overridden Configuration URI</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI()
    * @see #getUriPair()
    */
   public EAttribute getUriPair_OverriddenConfigurationURI() {
      return (EAttribute)uriPairEClass.getEStructuralFeatures().get(2);
   }


   /**
    * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getChildren <em>Children</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for the reference list '<em>Children</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getChildren()
    * @see #getUriPair()
    */
   public EReference getUriPair_Children() {
      return (EReference)uriPairEClass.getEStructuralFeatures().get(3);
   }


   /**
    * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle <em>Uri Pair Handle</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for class '<em>Uri Pair Handle</em>'.
    * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle
    */
   public EClass getUriPairHandle() {
      return uriPairHandleEClass;
   }


   /**
    * Returns the meta object for class '{@link com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle <em>Uri Pair Handle Facade</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for class '<em>Uri Pair Handle Facade</em>'.
    * @see com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle
    */
   public EClass getUriPairHandleFacade() {
      return uriPairHandleFacadeEClass;
   }


   /**
    * Returns the meta object for class '{@link com.ibm.team.repository.service.globalconfiguration.model.IUriPair <em>Uri Pair Facade</em>}'.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the meta object for class '<em>Uri Pair Facade</em>'.
    * @see com.ibm.team.repository.service.globalconfiguration.model.IUriPair
    */
   public EClass getUriPairFacade() {
      return uriPairFacadeEClass;
   }


   /**
    * Returns the factory that creates the instances of the model.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    * @return the factory that creates the instances of the model.
    */
   public GlobalConfigurationModelFactory getGlobalConfigurationModelFactory() {
      // The cast holds because the constructor passes GlobalConfigurationModelFactory.eINSTANCE as
      // the factory.
      return (GlobalConfigurationModelFactory)getEFactoryInstance();
   }

   /**
    * Guards createPackageContents() so that repeated calls keep the same EClass objects.
    */
   private boolean isCreated = false;

   /**
    * Creates the meta-model objects for the package.  This method is 
    * guarded to have no affect on any invocation but its first.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    */
   public void createPackageContents() {
      if (isCreated) return;
      // Set before any object is created, so a nested call during creation returns at once.
      isCreated = true;

      // Create classes and their features
      globalConfigurationEClass = createEClass(0);
      // Feature IDs run 17 to 22 in the same order as the list indexes 0 to 5 used by the feature
      // getters. UriPair reuses 17 to 20, so each class numbers its own features.
      createEAttribute(globalConfigurationEClass, 17);
      createEAttribute(globalConfigurationEClass, 18);
      createEAttribute(globalConfigurationEClass, 19);
      createEAttribute(globalConfigurationEClass, 20);
      createEAttribute(globalConfigurationEClass, 21);
      createEReference(globalConfigurationEClass, 22);

      // Class IDs 0 to 7 follow creation order. The handle and facade classes declare no features
      // of their own.
      globalConfigurationHandleEClass = createEClass(1);

      globalConfigurationHandleFacadeEClass = createEClass(2);

      globalConfigurationFacadeEClass = createEClass(3);

      uriPairEClass = createEClass(4);
      createEAttribute(uriPairEClass, 17);
      createEAttribute(uriPairEClass, 18);
      createEAttribute(uriPairEClass, 19);
      createEReference(uriPairEClass, 20);

      uriPairHandleEClass = createEClass(5);

      uriPairHandleFacadeEClass = createEClass(6);

      uriPairFacadeEClass = createEClass(7);
   }


   private boolean isInitialized = false;

   /**
    * Complete the initialization of the package and its meta-model.  This
    * method is guarded to have no affect on any invocation but its first.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    */
   public void initializePackageContents() {
      // Later calls return immediately, so supertypes, features and annotations are added only
      // once.
      if (isInitialized) return;
      isInitialized = true;

      // Initialize package
      setName("GlobalConfigurationModel");
      setNsPrefix("GlobalConfigurationModel");
      // Must equal the URI passed to the constructor and the registry key used in init().
      setNsURI("com.ibm.team.globalconfiguration");

      // Obtain other dependent packages
      RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

      // Add supertypes to classes
      globalConfigurationEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
      // The repository lookup above these calls depends on the "com.ibm.team.repository" package
      // already being registered; init() ensures this by touching RepositoryPackage.eINSTANCE
      // first. Each item class also extends its own handle and facade, so an item can be used
      // where its handle or facade is expected.
      globalConfigurationEClass.getESuperTypes().add(this.getGlobalConfigurationHandle());
      globalConfigurationEClass.getESuperTypes().add(this.getGlobalConfigurationFacade());
      // Handles extend SimpleItemHandle and their handle facade only, never the item facade.
      globalConfigurationHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
      globalConfigurationHandleEClass.getESuperTypes().add(this.getGlobalConfigurationHandleFacade());
      uriPairEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
      uriPairEClass.getESuperTypes().add(this.getUriPairHandle());
      uriPairEClass.getESuperTypes().add(this.getUriPairFacade());
      uriPairHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
      uriPairHandleEClass.getESuperTypes().add(this.getUriPairHandleFacade());

      // Initializing classes and features
      initEClass(globalConfigurationEClass, GlobalConfiguration.class, "GlobalConfiguration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      // Bounds 1..1 make etag a required single value. IS_UNSETTABLE lets it be unset, which is
      // distinct from holding the default null.
      initEAttribute(getGlobalConfiguration_Etag(), ecorePackage.getEString(), "etag", null, 1, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getGlobalConfiguration_ConfigurationURI(), ecorePackage.getEString(), "configurationURI", null, 1, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getGlobalConfiguration_ComponentURI(), ecorePackage.getEString(), "componentURI", null, 1, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getGlobalConfiguration_Mutable(), ecorePackage.getEBoolean(), "mutable", null, 1, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // Lower bound 0 makes contributionVersion optional. Per its documentation annotation, an
      // absent value or 1 means overriding contributions were applied and removed from the tree,
      // while 2 means they are kept in it.
      initEAttribute(getGlobalConfiguration_ContributionVersion(), ecorePackage.getEInt(), "contributionVersion", null, 0, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // Upper bound -1 means an unbounded list. Children are UriPairHandleFacade references, not
      // containment, so a configuration points at UriPair handles without owning them, and proxies
      // are resolved on access.
      initEReference(getGlobalConfiguration_Children(), this.getUriPairHandleFacade(), null, "children", null, 0, -1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      initEClass(globalConfigurationHandleEClass, GlobalConfigurationHandle.class, "GlobalConfigurationHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

      // Facade classes are abstract interfaces bound to IGlobalConfigurationHandle,
      // IGlobalConfiguration, IUriPairHandle and IUriPair, which are not generated from this
      // model.
      initEClass(globalConfigurationHandleFacadeEClass, IGlobalConfigurationHandle.class, "GlobalConfigurationHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      initEClass(globalConfigurationFacadeEClass, IGlobalConfiguration.class, "GlobalConfigurationFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      initEClass(uriPairEClass, UriPair.class, "UriPair", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      initEAttribute(getUriPair_ComponentURI(), ecorePackage.getEString(), "componentURI", null, 1, 1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getUriPair_ConfigurationURI(), ecorePackage.getEString(), "configurationURI", null, 1, 1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // The only optional string attribute. Per its documentation it is omitted for non-overriding
      // contributions and always absent in contributionVersion 1 data.
      initEAttribute(getUriPair_OverriddenConfigurationURI(), ecorePackage.getEString(), "overriddenConfigurationURI", null, 0, 1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // Has the same type as the GlobalConfiguration children, so UriPairs can nest to any depth
      // and form the contribution tree.
      initEReference(getUriPair_Children(), this.getUriPairHandleFacade(), null, "children", null, 0, -1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      initEClass(uriPairHandleEClass, UriPairHandle.class, "UriPairHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

      initEClass(uriPairHandleFacadeEClass, IUriPairHandle.class, "UriPairHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      initEClass(uriPairFacadeEClass, IUriPair.class, "UriPairFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);


      // Create resource
      createResource("com.ibm.team.globalconfiguration");

      // Create annotations
      // teamPackage
      createTeamPackageAnnotations();
      // GenModel
      createGenModelAnnotations();
      // queryableProperty
      createQueryablePropertyAnnotations();
      // teamAttribute
      createTeamAttributeAnnotations();
      // teamClass
      createTeamClassAnnotations();
   }

   /**
    * Initializes the annotations for <b>teamPackage</b>.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    */
   protected void createTeamPackageAnnotations() {
      String source = "teamPackage";   
      // Names the client base package and the query facade package for this model.
      addAnnotation
        (this, 
         source, 
         new String[] {
            "clientBasePackage", "com.ibm.team.repository.service.internal.globalconfiguration",
            "queryFacadePackage", "com.ibm.team.repository.service.globalconfiguration.query"
         });
   }

   /**
    * Initializes the annotations for <b>GenModel</b>.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    */
   protected void createGenModelAnnotations() {
      String source = "GenModel";   
      // Documentation text only; these annotations attach descriptions and set no bounds or flags.
      addAnnotation
        (globalConfigurationEClass, 
         source, 
         new String[] {
            "documentation", "The root node of a contribution tree for a GC."
         });   
      addAnnotation
        (getGlobalConfiguration_Etag(), 
         source, 
         new String[] {
            "documentation", "The Etag returned by the GCM application for this GC's contributions."
         });   
      addAnnotation
        (getGlobalConfiguration_ConfigurationURI(), 
         source, 
         new String[] {
            "documentation", "The URI of a global configuration."
         });   
      addAnnotation
        (getGlobalConfiguration_ComponentURI(), 
         source, 
         new String[] {
            "documentation", "The URI of the component for the global configuration."
         });   
      addAnnotation
        (getGlobalConfiguration_Mutable(), 
         source, 
         new String[] {
            "documentation", "Indicates whether the global configuration is mutable (a stream) or not (a baseline)."
         });   
      addAnnotation
        (getGlobalConfiguration_ContributionVersion(), 
         source, 
         new String[] {
            "documentation", "The contribution version as returned by the GCM application.\r\nThis is optional because in GCM 6.0, no version was returned.\r\nIf omitted, or version=1, the contribution tree has any overridding contributions\r\napplied and removed from the tree. \r\nVersion=2 means the contribution tree explicitly includes any overriding\r\ncontributions and these are not removed from the tree.\r\noverriding"
         });   
      addAnnotation
        (getGlobalConfiguration_Children(), 
         source, 
         new String[] {
            "documentation", "References to child contributions to the global configuration."
         });   
      addAnnotation
        (globalConfigurationHandleEClass, 
         source, 
         new String[] {
            "documentation", "The root node of a contribution tree for a GC."
         });   
      addAnnotation
        (getUriPair_ComponentURI(), 
         source, 
         new String[] {
            "documentation", "The URI of the component for the configuration from either the GCM application or some other\r\nCM provider such as a Jazz domain tool application."
         });   
      addAnnotation
        (getUriPair_ConfigurationURI(), 
         source, 
         new String[] {
            "documentation", "The URI of a configuration from either the GCM application or some other\r\nCM provider such as a Jazz domain tool application."
         });   
      addAnnotation
        (getUriPair_OverriddenConfigurationURI(), 
         source, 
         new String[] {
            "documentation", "For an overriding contribution, this is the URI of the overridden configuration.\r\nFor a normal (non-overriding) contribution, this will be omitted.\r\nThis will always be absent in contributionVersion=1 data as returned by GCM 6.0."
         });   
      addAnnotation
        (getUriPair_Children(), 
         source, 
         new String[] {
            "documentation", "References to child contributions to the configuration."
         });
   }

   /**
    * Initializes the annotations for <b>queryableProperty</b>.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    */
   protected void createQueryablePropertyAnnotations() {
      String source = "queryableProperty";   
      // Only Etag and ConfigurationURI carry the queryableProperty annotation, and both have
      // unique set to false.
      addAnnotation
        (getGlobalConfiguration_Etag(), 
         source, 
         new String[] {
            "unique", "false"
         });   
      addAnnotation
        (getGlobalConfiguration_ConfigurationURI(), 
         source, 
         new String[] {
            "unique", "false"
         });
   }

   /**
    * Initializes the annotations for <b>teamAttribute</b>.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    */
   protected void createTeamAttributeAnnotations() {
      String source = "teamAttribute";   
      // Etag is sized SMALL, while every URI attribute is MEDIUM and flagged URLString. Mutable,
      // ContributionVersion and the references get no teamAttribute annotation.
      addAnnotation
        (getGlobalConfiguration_Etag(), 
         source, 
         new String[] {
            "dbStringSize", "SMALL"
         });   
      addAnnotation
        (getGlobalConfiguration_ConfigurationURI(), 
         source, 
         new String[] {
            "URLString", "true",
            "dbStringSize", "MEDIUM"
         });   
      addAnnotation
        (getGlobalConfiguration_ComponentURI(), 
         source, 
         new String[] {
            "URLString", "true",
            "dbStringSize", "MEDIUM"
         });   
      addAnnotation
        (getUriPair_ComponentURI(), 
         source, 
         new String[] {
            "URLString", "true",
            "dbStringSize", "MEDIUM"
         });   
      addAnnotation
        (getUriPair_ConfigurationURI(), 
         source, 
         new String[] {
            "URLString", "true",
            "dbStringSize", "MEDIUM"
         });   
      addAnnotation
        (getUriPair_OverriddenConfigurationURI(), 
         source, 
         new String[] {
            "URLString", "true",
            "dbStringSize", "MEDIUM"
         });
   }

   /**
    * Initializes the annotations for <b>teamClass</b>.
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    */
   protected void createTeamClassAnnotations() {
      String source = "teamClass";   
      // Each facadeForClass value must match the name given to the corresponding class in
      // initEClass, which ties each facade to its item or handle class.
      addAnnotation
        (globalConfigurationHandleFacadeEClass, 
         source, 
         new String[] {
            "facadeForClass", "GlobalConfigurationHandle"
         });   
      addAnnotation
        (globalConfigurationFacadeEClass, 
         source, 
         new String[] {
            "facadeForClass", "GlobalConfiguration"
         });   
      addAnnotation
        (uriPairHandleFacadeEClass, 
         source, 
         new String[] {
            "facadeForClass", "UriPairHandle"
         });   
      addAnnotation
        (uriPairFacadeEClass, 
         source, 
         new String[] {
            "facadeForClass", "UriPair"
         });
   }

}
