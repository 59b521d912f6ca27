package com.ibm.team.opaque.common.internal.impl;

import com.ibm.team.opaque.common.internal.Opaque;
import com.ibm.team.opaque.common.internal.OpaqueFactory;
import com.ibm.team.opaque.common.internal.OpaqueHandle;
import com.ibm.team.opaque.common.internal.OpaquePackage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class OpaquePackageImpl extends EPackageImpl implements OpaquePackage {
    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass opaqueEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass opaqueHandleEClass = null;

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
	 * @see com.ibm.team.opaque.common.internal.OpaquePackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private OpaquePackageImpl() {
		super(eNS_URI, OpaqueFactory.eINSTANCE);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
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
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static OpaquePackage init() {
		if (isInited)
			return (OpaquePackage) EPackage.Registry.INSTANCE.getEPackage(OpaquePackage.eNS_URI);
		// Obtain or create and register package
		OpaquePackageImpl theOpaquePackage = (OpaquePackageImpl) (EPackage.Registry.INSTANCE.getEPackage(OpaquePackage.eNS_URI) instanceof OpaquePackageImpl ? EPackage.Registry.INSTANCE.getEPackage(OpaquePackage.eNS_URI) : new OpaquePackageImpl());
		isInited = true;
		// Initialize simple dependencies
		RepositoryPackage.eINSTANCE.eClass();
		// Create package meta-data objects
		theOpaquePackage.createPackageContents();
		// Initialize created meta-data
		theOpaquePackage.initializePackageContents();
		// Mark meta-data to indicate it can't be changed
		theOpaquePackage.freeze();
		return theOpaquePackage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getOpaque() {
		return opaqueEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EAttribute getOpaque_Location() {
		return (EAttribute) opaqueEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EReference getOpaque_Content() {
		return (EReference) opaqueEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getOpaqueHandle() {
		return opaqueHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public OpaqueFactory getOpaqueFactory() {
		return (OpaqueFactory) getEFactoryInstance();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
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
		opaqueEClass = createEClass(OPAQUE);
		createEAttribute(opaqueEClass, OPAQUE__LOCATION);
		createEReference(opaqueEClass, OPAQUE__CONTENT);

		opaqueHandleEClass = createEClass(OPAQUE_HANDLE);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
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
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
		// Add supertypes to classes
		opaqueEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		opaqueEClass.getESuperTypes().add(getOpaqueHandle());
		opaqueHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		// Initialize classes and features; add operations and parameters
		initEClass(opaqueEClass, Opaque.class, "Opaque", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOpaque_Location(), ecorePackage.getEString(), "location", "", 1, 1, Opaque.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getOpaque_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 1, 1, Opaque.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEClass(opaqueHandleEClass, OpaqueHandle.class, "OpaqueHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Create resource
		createResource(eNS_URI);
		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// queryableProperty
		createQueryablePropertyAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
		// teamReference
		createTeamReferenceAnnotations();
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
			 "clientBasePackage", "com.ibm.team",
			 "clientPackagePrefix", "Opaque",
			 "clientPackageSuffix", "common.internal",
			 "dbMapQueryablePropertiesOnly", "true",
			 "readAccessPolicy", "PUBLIC",
			 "version", "0.1"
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
		  (opaqueEClass,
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
		  (opaqueHandleEClass,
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
	 * Initializes the annotations for <b>queryableProperty</b>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";
		addAnnotation
		  (getOpaque_Location(),
		   source,
		   new String[] {
			 "unique", "true",
			 "visibility", "DEFAULT"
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
		  (getOpaque_Location(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamReference</b>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";
		addAnnotation
		  (getOpaque_Content(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
	}

} //OpaquePackageImpl
