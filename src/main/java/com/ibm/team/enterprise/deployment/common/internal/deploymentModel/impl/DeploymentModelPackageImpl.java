package com.ibm.team.enterprise.deployment.common.internal.deploymentModel.impl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeployInfo;
import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeployment;
import com.ibm.team.enterprise.deployment.common.deploymentModel.IDeploymentHandle;
import com.ibm.team.enterprise.deployment.common.deploymentModel.ILoadInfo;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeployInfo;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.Deployment;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentHandle;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelFactory;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.DeploymentModelPackage;
import com.ibm.team.enterprise.deployment.common.internal.deploymentModel.LoadInfo;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The Package for the model.  It contains accessors for the meta objects to represent
 * each class and each feature of each class.
 *
 * @generated
 */
public class DeploymentModelPackageImpl extends EPackageImpl implements DeploymentModelPackage {
	/**
	 * @generated
	 */
	private EClass loadInfoEClass = null;
	/**
	 * @generated
	 */
	private EClass loadInfoFacadeEClass = null;
	/**
	 * @generated
	 */
	private EClass deployInfoEClass = null;
	/**
	 * @generated
	 */
	private EClass deployInfoFacadeEClass = null;
	/**
	 * @generated
	 */
	private EClass deploymentEClass = null;
	/**
	 * @generated
	 */
	private EClass deploymentHandleEClass = null;
	/**
	 * @generated
	 */
	private EClass deploymentHandleFacadeEClass = null;
	/**
	 * @generated
	 */
	private EClass deploymentFacadeEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 *
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see #init()
	 * @generated
	 */
	private DeploymentModelPackageImpl() {
		super("com.ibm.team.enterprise.deployment", DeploymentModelFactory.eINSTANCE);
	}

	/**
	 * Flag to avoid having the package initialized more than once.
	 *
	 * @see #init
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, or returns the registered package if it was already initialized.
	 * The packaging model package is initialized first, since this
	 * package depends on it.
	 *
	 * @return the package
	 * @generated
	 */
	public static DeploymentModelPackage init() {
		if (isInited) return (DeploymentModelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.enterprise.deployment");

		// Obtain or create and register package
		DeploymentModelPackageImpl theDeploymentModelPackage = (DeploymentModelPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.deployment") instanceof DeploymentModelPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.deployment") : new DeploymentModelPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		ModelPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theDeploymentModelPackage.createPackageContents();

		// Initialize created meta-data
		theDeploymentModelPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theDeploymentModelPackage.freeze();


		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.enterprise.deployment", theDeploymentModelPackage);
		return theDeploymentModelPackage;
	}


	/**
	 * @generated
	 */
	public EClass getLoadInfo() {
		return loadInfoEClass;
	}

	/**
	 * @generated
	 */
	public EReference getLoadInfo_SummaryWorkItem() {
		return (EReference)loadInfoEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EReference getLoadInfo_PackageDefinition() {
		return (EReference)loadInfoEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getLoadInfo_PackageLocation() {
		return (EAttribute)loadInfoEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EReference getLoadInfo_BuildResult() {
		return (EReference)loadInfoEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EReference getLoadInfo_PackageResult() {
		return (EReference)loadInfoEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EClass getLoadInfoFacade() {
		return loadInfoFacadeEClass;
	}

	/**
	 * @generated
	 */
	public EClass getDeployInfo() {
		return deployInfoEClass;
	}

	/**
	 * @generated
	 */
	public EReference getDeployInfo_SummaryWorkItem() {
		return (EReference)deployInfoEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EReference getDeployInfo_PackageDefinition() {
		return (EReference)deployInfoEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EAttribute getDeployInfo_PackageLocation() {
		return (EAttribute)deployInfoEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EReference getDeployInfo_BuildResult() {
		return (EReference)deployInfoEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EReference getDeployInfo_PackageResult() {
		return (EReference)deployInfoEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EReference getDeployInfo_Containers() {
		return (EReference)deployInfoEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * @generated
	 */
	public EClass getDeployInfoFacade() {
		return deployInfoFacadeEClass;
	}

	/**
	 * @generated
	 */
	public EClass getDeployment() {
		return deploymentEClass;
	}

	/**
	 * @generated
	 */
	public EAttribute getDeployment_RollbackLocation() {
		return (EAttribute)deploymentEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * @generated
	 */
	public EReference getDeployment_PackageDefinition() {
		return (EReference)deploymentEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * @generated
	 */
	public EReference getDeployment_BuildAgent() {
		return (EReference)deploymentEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * @generated
	 */
	public EReference getDeployment_DeploymentDefinition() {
		return (EReference)deploymentEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * @generated
	 */
	public EReference getDeployment_RollbackDeployResult() {
		return (EReference)deploymentEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * @generated
	 */
	public EReference getDeployment_DeployInfos() {
		return (EReference)deploymentEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * @generated
	 */
	public EReference getDeployment_LoadInfos() {
		return (EReference)deploymentEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * @generated
	 */
	public EReference getDeployment_RollbackDeployInfo() {
		return (EReference)deploymentEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * @generated
	 */
	public EReference getDeployment_PackageResult() {
		return (EReference)deploymentEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * @generated
	 */
	public EClass getDeploymentHandle() {
		return deploymentHandleEClass;
	}

	/**
	 * @generated
	 */
	public EClass getDeploymentHandleFacade() {
		return deploymentHandleFacadeEClass;
	}

	/**
	 * @generated
	 */
	public EClass getDeploymentFacade() {
		return deploymentFacadeEClass;
	}

	/**
	 * Returns the factory that creates the instances of the model.
	 *
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	public DeploymentModelFactory getDeploymentModelFactory() {
		return (DeploymentModelFactory)getEFactoryInstance();
	}

	/**
	 * Guards {@link #createPackageContents()} so that it has no effect
	 * on any invocation but its first.
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 *
	 * @see #isCreated
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features (class and feature IDs of the model)
		loadInfoEClass = createEClass(0);
		createEReference(loadInfoEClass, 1);
		createEReference(loadInfoEClass, 2);
		createEAttribute(loadInfoEClass, 3);
		createEReference(loadInfoEClass, 4);
		createEReference(loadInfoEClass, 5);

		loadInfoFacadeEClass = createEClass(1);

		deployInfoEClass = createEClass(2);
		createEReference(deployInfoEClass, 1);
		createEReference(deployInfoEClass, 2);
		createEAttribute(deployInfoEClass, 3);
		createEReference(deployInfoEClass, 4);
		createEReference(deployInfoEClass, 5);
		createEReference(deployInfoEClass, 6);

		deployInfoFacadeEClass = createEClass(3);

		deploymentEClass = createEClass(4);
		createEAttribute(deploymentEClass, 21);
		createEReference(deploymentEClass, 22);
		createEReference(deploymentEClass, 23);
		createEReference(deploymentEClass, 24);
		createEReference(deploymentEClass, 25);
		createEReference(deploymentEClass, 26);
		createEReference(deploymentEClass, 27);
		createEReference(deploymentEClass, 28);
		createEReference(deploymentEClass, 29);

		deploymentHandleEClass = createEClass(5);

		deploymentHandleFacadeEClass = createEClass(6);

		deploymentFacadeEClass = createEClass(7);
	}

	/**
	 * Guards {@link #initializePackageContents()} so that it has no effect
	 * on any invocation but its first.
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * Sets up the package, including attributes and relationships.
	 * This method is guarded to have no affect on any invocation but its first.
	 * @see #isInitialized
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Set the basic information for this package.
		setName("deploymentModel");
		setNsPrefix("deploymentModel");
		setNsURI("com.ibm.team.enterprise.deployment");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
		com.ibm.team.workitem.common.internal.model.ModelPackage theWorkItemModelPackage = (com.ibm.team.workitem.common.internal.model.ModelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.workitem");
		BuildPackage theBuildPackage = (BuildPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.build");
		ModelPackage theModelPackage = (ModelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.enterprise.packaging");

		// Add supertypes to classes
		loadInfoEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		loadInfoEClass.getESuperTypes().add(this.getLoadInfoFacade());
		deployInfoEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		deployInfoEClass.getESuperTypes().add(this.getDeployInfoFacade());
		deploymentEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		deploymentEClass.getESuperTypes().add(this.getDeploymentHandle());
		deploymentEClass.getESuperTypes().add(this.getDeploymentFacade());
		deploymentHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		deploymentHandleEClass.getESuperTypes().add(this.getDeploymentHandleFacade());

		// Initialize classes, features, and operations; add parameters
		initEClass(loadInfoEClass, LoadInfo.class, "LoadInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getLoadInfo_SummaryWorkItem(), theWorkItemModelPackage.getWorkItemHandleFacade(), null, "summaryWorkItem", null, 0, 1, LoadInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLoadInfo_PackageDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "packageDefinition", null, 1, 1, LoadInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getLoadInfo_PackageLocation(), ecorePackage.getEString(), "packageLocation", null, 0, 1, LoadInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLoadInfo_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 1, 1, LoadInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLoadInfo_PackageResult(), theBuildPackage.getBuildResultHandleFacade(), null, "packageResult", null, 1, 1, LoadInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(loadInfoFacadeEClass, ILoadInfo.class, "LoadInfoFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(deployInfoEClass, DeployInfo.class, "DeployInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getDeployInfo_SummaryWorkItem(), theWorkItemModelPackage.getWorkItemHandleFacade(), null, "summaryWorkItem", null, 0, 1, DeployInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployInfo_PackageDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "packageDefinition", null, 1, 1, DeployInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDeployInfo_PackageLocation(), ecorePackage.getEString(), "packageLocation", null, 0, 1, DeployInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployInfo_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 1, 1, DeployInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployInfo_PackageResult(), theBuildPackage.getBuildResultHandleFacade(), null, "packageResult", null, 1, 1, DeployInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployInfo_Containers(), theModelPackage.getContainerFacade(), null, "containers", null, 0, -1, DeployInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(deployInfoFacadeEClass, IDeployInfo.class, "DeployInfoFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(deploymentEClass, Deployment.class, "Deployment", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDeployment_RollbackLocation(), ecorePackage.getEString(), "rollbackLocation", null, 0, 1, Deployment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployment_PackageDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "packageDefinition", null, 1, 1, Deployment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployment_BuildAgent(), theBuildPackage.getBuildEngineHandleFacade(), null, "buildAgent", null, 1, 1, Deployment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployment_DeploymentDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "deploymentDefinition", null, 1, 1, Deployment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployment_RollbackDeployResult(), theBuildPackage.getBuildResultHandleFacade(), null, "rollbackDeployResult", null, 0, 1, Deployment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployment_DeployInfos(), getDeployInfoFacade(), null, "deployInfos", null, 0, -1, Deployment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployment_LoadInfos(), getLoadInfoFacade(), null, "loadInfos", null, 0, -1, Deployment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployment_RollbackDeployInfo(), theBuildPackage.getBuildResultHandleFacade(), null, "rollbackDeployInfo", null, 0, 1, Deployment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getDeployment_PackageResult(), theBuildPackage.getBuildResultHandleFacade(), null, "packageResult", null, 1, 1, Deployment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(deploymentHandleEClass, DeploymentHandle.class, "DeploymentHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(deploymentHandleFacadeEClass, IDeploymentHandle.class, "DeploymentHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(deploymentFacadeEClass, IDeployment.class, "DeploymentFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource("com.ibm.team.enterprise.deployment");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// com.ibm.team.codegen.helperTypeMarker
		createComAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// queryableProperty
		createQueryablePropertyAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 * @generated
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		addAnnotation
		  (this,
		   source,
		   new String[] {
			 "clientBasePackage", "com.ibm.team.enterprise.deployment.common.internal",
			 "dbMapQueryablePropertiesOnly", "true",
			 "queryModelPackage", "com.ibm.team.enterprise.deployment.common.model.query"
		   });
	}

	/**
	 * Initializes the annotations for <b>com.ibm.team.codegen.helperTypeMarker</b>.
	 * @generated
	 */
	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker";
		addAnnotation
		  (loadInfoEClass,
		   source,
		   new String[] {
		   });
		addAnnotation
		  (deployInfoEClass,
		   source,
		   new String[] {
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 * @generated
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation
		  (loadInfoEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "true",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (loadInfoFacadeEClass,
		   source,
		   new String[] {
			 "facadeForClass", "LoadInfo"
		   });
		addAnnotation
		  (deployInfoEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "true",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (deployInfoFacadeEClass,
		   source,
		   new String[] {
			 "facadeForClass", "DeployInfo"
		   });
		addAnnotation
		  (deploymentEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "true",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (deploymentHandleEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "true",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PUBLIC"
		   });
		addAnnotation
		  (deploymentHandleFacadeEClass,
		   source,
		   new String[] {
			 "facadeForClass", "DeploymentHandle"
		   });
		addAnnotation
		  (deploymentFacadeEClass,
		   source,
		   new String[] {
			 "facadeForClass", "Deployment"
		   });
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 * @generated
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";
		addAnnotation
		  (getLoadInfo_SummaryWorkItem(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getLoadInfo_PackageDefinition(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getLoadInfo_PackageLocation(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getLoadInfo_BuildResult(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getLoadInfo_PackageResult(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployInfo_SummaryWorkItem(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployInfo_PackageDefinition(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployInfo_PackageLocation(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployInfo_BuildResult(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployInfo_PackageResult(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployInfo_Containers(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployment_RollbackLocation(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployment_PackageDefinition(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployment_BuildAgent(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployment_DeploymentDefinition(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployment_RollbackDeployResult(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployment_DeployInfos(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployment_LoadInfos(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployment_RollbackDeployInfo(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
		addAnnotation
		  (getDeployment_PackageResult(),
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 * @generated
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		addAnnotation
		  (getLoadInfo_SummaryWorkItem(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getLoadInfo_PackageDefinition(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getLoadInfo_PackageLocation(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getLoadInfo_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getLoadInfo_PackageResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployInfo_SummaryWorkItem(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployInfo_PackageDefinition(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployInfo_PackageLocation(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployInfo_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployInfo_PackageResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployInfo_Containers(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployment_RollbackLocation(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployment_PackageDefinition(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployment_BuildAgent(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployment_DeploymentDefinition(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployment_RollbackDeployResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployment_DeployInfos(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployment_LoadInfos(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployment_RollbackDeployInfo(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getDeployment_PackageResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
	}

} //DeploymentModelPackageImpl
