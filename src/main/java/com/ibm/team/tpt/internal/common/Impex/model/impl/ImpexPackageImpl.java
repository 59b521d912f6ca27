package com.ibm.team.tpt.internal.common.Impex.model.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.tpt.internal.common.Impex.IImportRequest;
import com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle;
import com.ibm.team.tpt.internal.common.Impex.model.ImpexFactory;
import com.ibm.team.tpt.internal.common.Impex.model.ImpexPackage;
import com.ibm.team.tpt.internal.common.Impex.model.ImportRequest;
import com.ibm.team.tpt.internal.common.Impex.model.ImportRequestHandle;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class ImpexPackageImpl extends EPackageImpl implements ImpexPackage {
	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass importRequestEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass importRequestHandleEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass importRequestHandleFacadeEClass = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private EClass importRequestFacadeEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b> for the package
	 * namespace URI.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.ibm.team.tpt.internal.common.Impex.model.ImpexPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private ImpexPackageImpl() {
		super(eNS_URI, ImpexFactory.eINSTANCE);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model.
	 * The repository package it depends on is initialized first.
	 * <p>Invocation of this method will not affect any packages that have already been initialized.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static ImpexPackage init() {
		if (isInited) return (ImpexPackage)EPackage.Registry.INSTANCE.getEPackage(ImpexPackage.eNS_URI);

		// Obtain or create and register package
		ImpexPackageImpl theImpexPackage = (ImpexPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ImpexPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ImpexPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		RepositoryPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theImpexPackage.createPackageContents();

		// Initialize created meta-data
		theImpexPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theImpexPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(ImpexPackage.eNS_URI, theImpexPackage);
		return theImpexPackage;
	}


	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getImportRequest() {
		return importRequestEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getImportRequest_ImportRequestID() {
		return (EAttribute)importRequestEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getImportRequest_Content() {
		return (EReference)importRequestEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getImportRequestHandle() {
		return importRequestHandleEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getImportRequestHandleFacade() {
		return importRequestHandleFacadeEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getImportRequestFacade() {
		return importRequestFacadeEClass;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public ImpexFactory getImpexFactory() {
		return (ImpexFactory)getEFactoryInstance();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		importRequestEClass = createEClass(IMPORT_REQUEST);
		createEAttribute(importRequestEClass, IMPORT_REQUEST__IMPORT_REQUEST_ID);
		createEReference(importRequestEClass, IMPORT_REQUEST__CONTENT);

		importRequestHandleEClass = createEClass(IMPORT_REQUEST_HANDLE);

		importRequestHandleFacadeEClass = createEClass(IMPORT_REQUEST_HANDLE_FACADE);

		importRequestFacadeEClass = createEClass(IMPORT_REQUEST_FACADE);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

		// Add supertypes to classes
		importRequestEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		importRequestEClass.getESuperTypes().add(this.getImportRequestHandle());
		importRequestEClass.getESuperTypes().add(this.getImportRequestFacade());
		importRequestHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		importRequestHandleEClass.getESuperTypes().add(this.getImportRequestHandleFacade());

		// Initialize classes and features; add operations and parameters
		initEClass(importRequestEClass, ImportRequest.class, "ImportRequest", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getImportRequest_ImportRequestID(), ecorePackage.getEString(), "importRequestID", "", 1, 1, ImportRequest.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getImportRequest_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 0, 1, ImportRequest.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(importRequestHandleEClass, ImportRequestHandle.class, "ImportRequestHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(importRequestHandleFacadeEClass, IImportRequestHandle.class, "ImportRequestHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(importRequestFacadeEClass, IImportRequest.class, "ImportRequestFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource(eNS_URI);

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// queryableProperty
		createQueryablePropertyAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";		
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.tpt.internal.common",
			 "clientPackageSuffix", "model",
			 "dbMapQueryablePropertiesOnly", "true",
			 "readAccessPolicy", "PROTECTED"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";		
		addAnnotation
		  (importRequestEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "queryModelVisibility", "DEFAULT"
		   });		
		addAnnotation
		  (importRequestHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "queryModelVisibility", "DEFAULT"
		   });		
		addAnnotation
		  (importRequestHandleFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "ImportRequestHandle"
		   });		
		addAnnotation
		  (importRequestFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "ImportRequest"
		   });
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";		
		addAnnotation
		  (getImportRequest_ImportRequestID(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });
	}

} //ImpexPackageImpl
