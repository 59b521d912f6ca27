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
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 */
public class GlobalConfigurationModelPackageImpl extends EPackageImpl implements GlobalConfigurationModelPackage {
	/**
	 * The meta object for the '<em><b>Global Configuration</b></em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGlobalConfiguration()
	 * @generated
	 */
	private EClass globalConfigurationEClass = null;

	/**
	 * The meta object for the '<em><b>Global Configuration Handle</b></em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGlobalConfigurationHandle()
	 * @generated
	 */
	private EClass globalConfigurationHandleEClass = null;

	/**
	 * The meta object for the '<em><b>Global Configuration Handle Facade</b></em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGlobalConfigurationHandleFacade()
	 * @generated
	 */
	private EClass globalConfigurationHandleFacadeEClass = null;

	/**
	 * The meta object for the '<em><b>Global Configuration Facade</b></em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGlobalConfigurationFacade()
	 * @generated
	 */
	private EClass globalConfigurationFacadeEClass = null;

	/**
	 * The meta object for the '<em><b>Uri Pair</b></em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUriPair()
	 * @generated
	 */
	private EClass uriPairEClass = null;

	/**
	 * The meta object for the '<em><b>Uri Pair Handle</b></em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUriPairHandle()
	 * @generated
	 */
	private EClass uriPairHandleEClass = null;

	/**
	 * The meta object for the '<em><b>Uri Pair Handle Facade</b></em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUriPairHandleFacade()
	 * @generated
	 */
	private EClass uriPairHandleFacadeEClass = null;

	/**
	 * The meta object for the '<em><b>Uri Pair Facade</b></em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUriPairFacade()
	 * @generated
	 */
	private EClass uriPairFacadeEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see #init()
	 * @generated
	 */
	private GlobalConfigurationModelPackageImpl() {
		super("com.ibm.team.globalconfiguration", GlobalConfigurationModelFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, and for any others upon which it depends.  Simple
	 * dependencies are satisfied by calling this method on all
	 * dependent packages before doing anything else.  This method drives
	 * initialization for interdependent packages directly, in parallel
	 * with this package, itself.
	 * <p>Of this package and its interdependencies, all packages which
	 * have not yet been registered by their URI values are first created
	 * and registered.  The packages are then initialized in two steps:
	 * meta-model objects for all of the packages are created before any
	 * are initialized, since one package's meta-model objects may refer to
	 * those of another.
	 * <p>Invocation of this method will not affect any packages that have
	 * already been initialized.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static GlobalConfigurationModelPackage init() {
		if (isInited) return (GlobalConfigurationModelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.globalconfiguration");

		// Obtain or create and register package
		GlobalConfigurationModelPackageImpl theGlobalConfigurationModelPackage = (GlobalConfigurationModelPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.globalconfiguration") instanceof GlobalConfigurationModelPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.globalconfiguration") : new GlobalConfigurationModelPackageImpl());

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
		return theGlobalConfigurationModelPackage;
	}


	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration <em>GlobalConfiguration</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>GlobalConfiguration</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration
	 * @generated
	 */
	@Override
	public EClass getGlobalConfiguration() {
		return globalConfigurationEClass;
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getEtag <em>Etag</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Etag</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getEtag()
	 * @see #getGlobalConfiguration()
	 * @generated
	 */
	@Override
	public EAttribute getGlobalConfiguration_Etag() {
		return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getConfigurationURI <em>Configuration URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Configuration URI</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getConfigurationURI()
	 * @see #getGlobalConfiguration()
	 * @generated
	 */
	@Override
	public EAttribute getGlobalConfiguration_ConfigurationURI() {
		return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getComponentURI <em>Component URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Component URI</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getComponentURI()
	 * @see #getGlobalConfiguration()
	 * @generated
	 */
	@Override
	public EAttribute getGlobalConfiguration_ComponentURI() {
		return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#isMutable <em>Mutable</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Mutable</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#isMutable()
	 * @see #getGlobalConfiguration()
	 * @generated
	 */
	@Override
	public EAttribute getGlobalConfiguration_Mutable() {
		return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getContributionVersion <em>Contribution Version</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Contribution Version</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getContributionVersion()
	 * @see #getGlobalConfiguration()
	 * @generated
	 */
	@Override
	public EAttribute getGlobalConfiguration_ContributionVersion() {
		return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getChildren <em>Children</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Children</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getChildren()
	 * @see #getGlobalConfiguration()
	 * @generated
	 */
	@Override
	public EReference getGlobalConfiguration_Children() {
		return (EReference)globalConfigurationEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getProjectAreaURI <em>Project Area URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Project Area URI</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getProjectAreaURI()
	 * @see #getGlobalConfiguration()
	 * @generated
	 */
	@Override
	public EAttribute getGlobalConfiguration_ProjectAreaURI() {
		return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getOslcServiceProviderURI <em>Oslc Service Provider URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Oslc Service Provider URI</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getOslcServiceProviderURI()
	 * @see #getGlobalConfiguration()
	 * @generated
	 */
	@Override
	public EAttribute getGlobalConfiguration_OslcServiceProviderURI() {
		return (EAttribute)globalConfigurationEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle <em>GlobalConfiguration Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>GlobalConfiguration Handle</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle
	 * @generated
	 */
	@Override
	public EClass getGlobalConfigurationHandle() {
		return globalConfigurationHandleEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfigurationHandle <em>GlobalConfiguration Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>GlobalConfiguration Handle Facade</em>'.
	 * @see com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfigurationHandle
	 * @generated
	 */
	@Override
	public EClass getGlobalConfigurationHandleFacade() {
		return globalConfigurationHandleFacadeEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration <em>GlobalConfiguration Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>GlobalConfiguration Facade</em>'.
	 * @see com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration
	 * @generated
	 */
	@Override
	public EClass getGlobalConfigurationFacade() {
		return globalConfigurationFacadeEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair <em>Uri Pair</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Uri Pair</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair
	 * @generated
	 */
	@Override
	public EClass getUriPair() {
		return uriPairEClass;
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI <em>Component URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Component URI</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI()
	 * @see #getUriPair()
	 * @generated
	 */
	@Override
	public EAttribute getUriPair_ComponentURI() {
		return (EAttribute)uriPairEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI <em>Configuration URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Configuration URI</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI()
	 * @see #getUriPair()
	 * @generated
	 */
	@Override
	public EAttribute getUriPair_ConfigurationURI() {
		return (EAttribute)uriPairEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI <em>Overridden Configuration URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Overridden Configuration URI</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI()
	 * @see #getUriPair()
	 * @generated
	 */
	@Override
	public EAttribute getUriPair_OverriddenConfigurationURI() {
		return (EAttribute)uriPairEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getChildren <em>Children</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Children</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getChildren()
	 * @see #getUriPair()
	 * @generated
	 */
	@Override
	public EReference getUriPair_Children() {
		return (EReference)uriPairEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getProjectAreaURI <em>Project Area URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Project Area URI</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getProjectAreaURI()
	 * @see #getUriPair()
	 * @generated
	 */
	@Override
	public EAttribute getUriPair_ProjectAreaURI() {
		return (EAttribute)uriPairEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOslcServiceProviderURI <em>Oslc Service Provider URI</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Oslc Service Provider URI</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOslcServiceProviderURI()
	 * @see #getUriPair()
	 * @generated
	 */
	@Override
	public EAttribute getUriPair_OslcServiceProviderURI() {
		return (EAttribute)uriPairEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle <em>Uri Pair Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Uri Pair Handle</em>'.
	 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle
	 * @generated
	 */
	@Override
	public EClass getUriPairHandle() {
		return uriPairHandleEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle <em>Uri Pair Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Uri Pair Handle Facade</em>'.
	 * @see com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle
	 * @generated
	 */
	@Override
	public EClass getUriPairHandleFacade() {
		return uriPairHandleFacadeEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.service.globalconfiguration.model.IUriPair <em>Uri Pair Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Uri Pair Facade</em>'.
	 * @see com.ibm.team.repository.service.globalconfiguration.model.IUriPair
	 * @generated
	 */
	@Override
	public EClass getUriPairFacade() {
		return uriPairFacadeEClass;
	}

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	@Override
	public GlobalConfigurationModelFactory getGlobalConfigurationModelFactory() {
		return (GlobalConfigurationModelFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		globalConfigurationEClass = createEClass(0);
		createEAttribute(globalConfigurationEClass, 17);
		createEAttribute(globalConfigurationEClass, 18);
		createEAttribute(globalConfigurationEClass, 19);
		createEAttribute(globalConfigurationEClass, 20);
		createEAttribute(globalConfigurationEClass, 21);
		createEReference(globalConfigurationEClass, 22);
		createEAttribute(globalConfigurationEClass, 23);
		createEAttribute(globalConfigurationEClass, 24);

		globalConfigurationHandleEClass = createEClass(1);

		globalConfigurationHandleFacadeEClass = createEClass(2);

		globalConfigurationFacadeEClass = createEClass(3);

		uriPairEClass = createEClass(4);
		createEAttribute(uriPairEClass, 17);
		createEAttribute(uriPairEClass, 18);
		createEAttribute(uriPairEClass, 19);
		createEReference(uriPairEClass, 20);
		createEAttribute(uriPairEClass, 21);
		createEAttribute(uriPairEClass, 22);

		uriPairHandleEClass = createEClass(5);

		uriPairHandleFacadeEClass = createEClass(6);

		uriPairFacadeEClass = createEClass(7);
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("GlobalConfigurationModel");
		setNsPrefix("GlobalConfigurationModel");
		setNsURI("com.ibm.team.globalconfiguration");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

		// Add supertypes to classes
		globalConfigurationEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		globalConfigurationEClass.getESuperTypes().add(this.getGlobalConfigurationHandle());
		globalConfigurationEClass.getESuperTypes().add(this.getGlobalConfigurationFacade());
		globalConfigurationHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		globalConfigurationHandleEClass.getESuperTypes().add(this.getGlobalConfigurationHandleFacade());
		uriPairEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		uriPairEClass.getESuperTypes().add(this.getUriPairHandle());
		uriPairEClass.getESuperTypes().add(this.getUriPairFacade());
		uriPairHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		uriPairHandleEClass.getESuperTypes().add(this.getUriPairHandleFacade());

		// Initialize classes and features; add operations and parameters
		initEClass(globalConfigurationEClass, GlobalConfiguration.class, "GlobalConfiguration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGlobalConfiguration_Etag(), ecorePackage.getEString(), "etag", null, 1, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGlobalConfiguration_ConfigurationURI(), ecorePackage.getEString(), "configurationURI", null, 1, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGlobalConfiguration_ComponentURI(), ecorePackage.getEString(), "componentURI", null, 1, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGlobalConfiguration_Mutable(), ecorePackage.getEBoolean(), "mutable", null, 1, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGlobalConfiguration_ContributionVersion(), ecorePackage.getEInt(), "contributionVersion", null, 0, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getGlobalConfiguration_Children(), this.getUriPairHandleFacade(), null, "children", null, 0, -1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGlobalConfiguration_ProjectAreaURI(), ecorePackage.getEString(), "projectAreaURI", null, 0, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getGlobalConfiguration_OslcServiceProviderURI(), ecorePackage.getEString(), "oslcServiceProviderURI", null, 0, 1, GlobalConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(globalConfigurationHandleEClass, GlobalConfigurationHandle.class, "GlobalConfigurationHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(globalConfigurationHandleFacadeEClass, IGlobalConfigurationHandle.class, "GlobalConfigurationHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(globalConfigurationFacadeEClass, IGlobalConfiguration.class, "GlobalConfigurationFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(uriPairEClass, UriPair.class, "UriPair", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getUriPair_ComponentURI(), ecorePackage.getEString(), "componentURI", null, 1, 1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUriPair_ConfigurationURI(), ecorePackage.getEString(), "configurationURI", null, 1, 1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUriPair_OverriddenConfigurationURI(), ecorePackage.getEString(), "overriddenConfigurationURI", null, 0, 1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getUriPair_Children(), this.getUriPairHandleFacade(), null, "children", null, 0, -1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUriPair_ProjectAreaURI(), ecorePackage.getEString(), "projectAreaURI", null, 0, 1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUriPair_OslcServiceProviderURI(), ecorePackage.getEString(), "oslcServiceProviderURI", null, 0, 1, UriPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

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
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";								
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
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createGenModelAnnotations() {
		String source = "GenModel";								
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
		  (getGlobalConfiguration_ProjectAreaURI(), 
		   source, 
		   new String[] {
			 "documentation", "The URI of the project area for the configuration."
		   });		
		addAnnotation
		  (getGlobalConfiguration_OslcServiceProviderURI(), 
		   source, 
		   new String[] {
			 "documentation", "The URI of the OSLC service provider for the configuration."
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
		addAnnotation
		  (getUriPair_ProjectAreaURI(), 
		   source, 
		   new String[] {
			 "documentation", "The URI of the project area for the configuration."
		   });		
		addAnnotation
		  (getUriPair_OslcServiceProviderURI(), 
		   source, 
		   new String[] {
			 "documentation", "The URI of the OSLC service provider for the configuration."
		   });
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";								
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
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";								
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
		  (getGlobalConfiguration_ProjectAreaURI(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "dbStringSize", "MEDIUM"
		   });		
		addAnnotation
		  (getGlobalConfiguration_OslcServiceProviderURI(), 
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
		addAnnotation
		  (getUriPair_ProjectAreaURI(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "dbStringSize", "MEDIUM"
		   });		
		addAnnotation
		  (getUriPair_OslcServiceProviderURI(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "dbStringSize", "MEDIUM"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";								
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

} //GlobalConfigurationModelPackageImpl
