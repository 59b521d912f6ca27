package com.ibm.team.repository.internal.tests.emptysubclass.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassFactory;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class EmptysubclassPackageImpl extends EPackageImpl implements EmptysubclassPackage {
	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass emptyAuditableEClass = null;

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass emptyAuditableHandleEClass = null;

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass emptySimpleItemEClass = null;

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass emptySimpleItemHandleEClass = null;

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass emptyVersionableEClass = null;

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass emptyVersionableHandleEClass = null;

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass emptySubclassEClass = null;

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass emptySubclassHandleEClass = null;

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator.<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private EmptysubclassPackageImpl() {
		super(eNS_URI, EmptysubclassFactory.eINSTANCE);
	}

	/**
	 * A flag that stores if this package was already initialized once.
	 * My be <code>true</code> although {@link #eINSTANCE} is still <code>null</code>.
	 */
	private static boolean isInited = false;

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator, but customized.<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * Creates, registers, and initializes the model <b>Package</b> for this
	 * model, and for any others upon which it depends.  Simple
	 * dependencies are satisfied by calling this method on all
	 * dependent packages before doing anything else.  This method drives
	 * initialization for interdependent packages directly, in contrast
	 * to the lazy initialization approach taken for packages that have
	 * not yet been created under this package.
	 * <p>This method is intended to be called from the static initializer
	 * of the Modelx generated implementation classes.  It ensures that
	 * the meta-model is initialized even when meta-model interface classes
	 * are accessed without the package being explicitly created first. There should
	 * be no need to call this method explicitly in user code.
	 * It does not change the singleton instance {@link #eINSTANCE}.
	 * @return A singleton instance of the Model Package
	 * <!-- end-user-doc -->
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated NOT
	 */
	public static EmptysubclassPackage init() {
		if (isInited) {
			// Obtain already known instance from registry
			return (EmptysubclassPackage)EPackage.Registry.INSTANCE.getEPackage(EmptysubclassPackage.eNS_URI);
		}
		EmptysubclassPackageImpl theEmptysubclassPackage = (EmptysubclassPackageImpl)(EPackage.Registry.INSTANCE.get(EmptysubclassPackage.eNS_URI) instanceof EmptysubclassPackageImpl ? EPackage.Registry.INSTANCE.get(EmptysubclassPackage.eNS_URI) : new EmptysubclassPackageImpl());

		isInited = true;

		RepositoryPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theEmptysubclassPackage.createPackageContents();

		// Initialize created meta-data
		theEmptysubclassPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theEmptysubclassPackage.freeze();

		return theEmptysubclassPackage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getEmptyAuditable() {
		return emptyAuditableEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getEmptyAuditableHandle() {
		return emptyAuditableHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getEmptySimpleItem() {
		return emptySimpleItemEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getEmptySimpleItemHandle() {
		return emptySimpleItemHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getEmptyVersionable() {
		return emptyVersionableEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getEmptyVersionableHandle() {
		return emptyVersionableHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getEmptySubclass() {
		return emptySubclassEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getEmptySubclassHandle() {
		return emptySubclassHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptysubclassFactory getEmptysubclassFactory() {
		return (EmptysubclassFactory)getEFactoryInstance();
	}

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * <!-- begin-user-doc -->
	 * Creates the meta-model objects for the model <b>Package</b>.
	 * This method is guarded to have no affect on any invocation but its first.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		isCreated = true;

		// Create classes and their features
		emptyAuditableEClass = createEClass(EMPTY_AUDITABLE);

		emptyAuditableHandleEClass = createEClass(EMPTY_AUDITABLE_HANDLE);

		emptySimpleItemEClass = createEClass(EMPTY_SIMPLE_ITEM);

		emptySimpleItemHandleEClass = createEClass(EMPTY_SIMPLE_ITEM_HANDLE);

		emptyVersionableEClass = createEClass(EMPTY_VERSIONABLE);

		emptyVersionableHandleEClass = createEClass(EMPTY_VERSIONABLE_HANDLE);

		emptySubclassEClass = createEClass(EMPTY_SUBCLASS);

		emptySubclassHandleEClass = createEClass(EMPTY_SUBCLASS_HANDLE);
	}

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * <!-- begin-user-doc -->
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) {
			return;
		}
		isInitialized = true;

		// Initialize package
		setName("emptysubclass");
		setNsPrefix("emptysubclass");
		setNsURI("com.ibm.team.repository.tests.emptysubclass");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		// Add supertypes to classes
		emptyAuditableEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		emptyAuditableEClass.getESuperTypes().add(getEmptyAuditableHandle());
		emptyAuditableHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		emptySimpleItemEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		emptySimpleItemEClass.getESuperTypes().add(getEmptySimpleItemHandle());
		emptySimpleItemHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		emptyVersionableEClass.getESuperTypes().add(theRepositoryPackage.getUnmanagedItem());
		emptyVersionableEClass.getESuperTypes().add(getEmptyVersionableHandle());
		emptyVersionableHandleEClass.getESuperTypes().add(theRepositoryPackage.getUnmanagedItemHandle());
		emptySubclassEClass.getESuperTypes().add(getEmptySimpleItem());
		emptySubclassEClass.getESuperTypes().add(getEmptySubclassHandle());
		emptySubclassHandleEClass.getESuperTypes().add(getEmptySimpleItemHandle());

		// Initialize classes and features; add operations and parameters
		initEClass(emptyAuditableEClass, EmptyAuditable.class, "EmptyAuditable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(emptyAuditableHandleEClass, EmptyAuditableHandle.class, "EmptyAuditableHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(emptySimpleItemEClass, EmptySimpleItem.class, "EmptySimpleItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(emptySimpleItemHandleEClass, EmptySimpleItemHandle.class, "EmptySimpleItemHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(emptyVersionableEClass, EmptyVersionable.class, "EmptyVersionable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(emptyVersionableHandleEClass, EmptyVersionableHandle.class, "EmptyVersionableHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(emptySubclassEClass, EmptySubclass.class, "EmptySubclass", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(emptySubclassHandleEClass, EmptySubclassHandle.class, "EmptySubclassHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource(eNS_URI);

		createTeamPackageAnnotations();
		createTeamClassAnnotations();
	}

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * Initializes the annotations for <b>teamPackage</b>.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";				
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal.tests",
			 "dbMapQueryablePropertiesOnly", "false",
			 "readAccessPolicy", "PUBLIC",
			 "version", "0.1"
		   }
		);		
		addAnnotation
		  (this, 
		   1, 
		   "teamPackage", 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal.tests",
			 "version", "0.1"
		   }
		);		
		addAnnotation
		  (this, 
		   1, 
		   "teamPackage", 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal.tests",
			 "version", "0.1"
		   }
		);
	}

	/**
	 * <!-- begin-internal-doc -->
	 * Created by the generator<!-- end-internal-doc -->
	 * <!-- begin-user-doc -->
	 * Initializes the annotations for <b>teamClass</b>.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";				
		addAnnotation
		  (this, 
		   1, 
		   "teamPackage", 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal.tests",
			 "version", "0.1"
		   }
		);		
		addAnnotation
		  (this, 
		   1, 
		   "teamPackage", 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.repository.internal.tests",
			 "version", "0.1"
		   }
		);		
		addAnnotation
		  (emptyAuditableEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   }
		);		
		addAnnotation
		  (emptyAuditableHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   }
		);		
		addAnnotation
		  (emptySimpleItemEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   }
		);		
		addAnnotation
		  (emptySimpleItemHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   }
		);		
		addAnnotation
		  (emptyVersionableEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   }
		);		
		addAnnotation
		  (emptyVersionableHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   }
		);		
		addAnnotation
		  (emptySubclassEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   }
		);		
		addAnnotation
		  (emptySubclassHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   }
		);
	}

} //EmptysubclassPackageImpl
