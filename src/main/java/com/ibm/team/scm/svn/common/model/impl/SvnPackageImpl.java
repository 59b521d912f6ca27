package com.ibm.team.scm.svn.common.model.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.common.ISvnRepositoryHandle;
import com.ibm.team.scm.svn.common.model.SvnFactory;
import com.ibm.team.scm.svn.common.model.SvnPackage;
import com.ibm.team.scm.svn.common.model.SvnRepository;
import com.ibm.team.scm.svn.common.model.SvnRepositoryHandle;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class SvnPackageImpl extends EPackageImpl implements SvnPackage 
{
  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private EClass svnRepositoryEClass = null;

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private EClass svnRepositoryHandleEClass = null;

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private EClass svnRepositoryHandleFacadeEClass = null;

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private EClass svnRepositoryFacadeEClass = null;

  /**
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
   * @see com.ibm.team.scm.svn.common.model.SvnPackage#eNS_URI
   * @see #init()
   * @generated
   */
  private SvnPackageImpl()
  {
    super(eNS_URI, SvnFactory.eINSTANCE);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private static boolean isInited = false;

  /**
   * <!-- begin-user-doc -->
   * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends. 
   * 
   * <p>This method is used to initialize {@link SvnPackage#eINSTANCE} when that field is accessed.
   * Clients should not invoke it directly. Instead, they should simply access that field to obtain the package.
   * <!-- end-user-doc -->
   * @see #eNS_URI
   * @see #createPackageContents()
   * @see #initializePackageContents()
   * @generated
   */
  public static SvnPackage init()
  {
    if (isInited) return (SvnPackage)EPackage.Registry.INSTANCE.getEPackage(SvnPackage.eNS_URI);

    // Obtain or create and register package
    SvnPackageImpl theSvnPackage = (SvnPackageImpl)(EPackage.Registry.INSTANCE.getEPackage(SvnPackage.eNS_URI) instanceof SvnPackageImpl ? EPackage.Registry.INSTANCE.getEPackage(SvnPackage.eNS_URI) : new SvnPackageImpl());

    isInited = true;

    // Initialize simple dependencies
    RepositoryPackage.eINSTANCE.eClass();

    // Create package meta-data objects
    theSvnPackage.createPackageContents();

    // Initialize created meta-data
    theSvnPackage.initializePackageContents();

    // Mark meta-data to indicate it can't be changed
    theSvnPackage.freeze();

    return theSvnPackage;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public EClass getSvnRepository()
  {
    return svnRepositoryEClass;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  @Override
  public EAttribute getSvnRepository_Url()
  {
    return (EAttribute)svnRepositoryEClass.getEStructuralFeatures().get(0);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  @Override
  public EAttribute getSvnRepository_Revision()
  {
    return (EAttribute)svnRepositoryEClass.getEStructuralFeatures().get(1);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  @Override
  public EAttribute getSvnRepository_LastScan()
  {
    return (EAttribute)svnRepositoryEClass.getEStructuralFeatures().get(2);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  @Override
  public EAttribute getSvnRepository_ErrorMessage()
  {
    return (EAttribute)svnRepositoryEClass.getEStructuralFeatures().get(3);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  @Override
  public EAttribute getSvnRepository_AuthenticationFailure()
  {
    return (EAttribute)svnRepositoryEClass.getEStructuralFeatures().get(4);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public EClass getSvnRepositoryHandle()
  {
    return svnRepositoryHandleEClass;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public EClass getSvnRepositoryHandleFacade()
  {
    return svnRepositoryHandleFacadeEClass;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public EClass getSvnRepositoryFacade()
  {
    return svnRepositoryFacadeEClass;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public SvnFactory getSvnFactory()
  {
    return (SvnFactory)getEFactoryInstance();
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private boolean isCreated = false;

  /**
   * <!-- begin-user-doc -->
   * Creates the meta-model objects for the package.  This method is
   * guarded to have no effect on any invocation but its first.
   * <!-- end-user-doc -->
   * @see #isCreated
   * @generated
   */
  public void createPackageContents()
  {
    if (isCreated) return;
    isCreated = true;

    // Create classes and their features
    svnRepositoryEClass = createEClass(SVN_REPOSITORY);
    createEAttribute(svnRepositoryEClass, SVN_REPOSITORY__URL);
    createEAttribute(svnRepositoryEClass, SVN_REPOSITORY__REVISION);
    createEAttribute(svnRepositoryEClass, SVN_REPOSITORY__LAST_SCAN);
    createEAttribute(svnRepositoryEClass, SVN_REPOSITORY__ERROR_MESSAGE);
    createEAttribute(svnRepositoryEClass, SVN_REPOSITORY__AUTHENTICATION_FAILURE);

    svnRepositoryHandleEClass = createEClass(SVN_REPOSITORY_HANDLE);

    svnRepositoryHandleFacadeEClass = createEClass(SVN_REPOSITORY_HANDLE_FACADE);

    svnRepositoryFacadeEClass = createEClass(SVN_REPOSITORY_FACADE);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  private boolean isInitialized = false;

  /**
   * <!-- begin-user-doc -->
   * Complete the initialization of the package and its meta-model.  This
   * method is guarded to have no effect on any invocation but its first.
   * <!-- end-user-doc -->
   * @see #isInitialized
   * @generated NOT
   */
  public void initializePackageContents()
  {
    if (isInitialized) return;
    isInitialized = true;

    // Initialize package
    setName(eNAME);
    setNsPrefix(eNS_PREFIX);
    setNsURI(eNS_URI);

    // Obtain other dependent packages
    RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

    // Add supertypes to classes
    svnRepositoryEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
    svnRepositoryEClass.getESuperTypes().add(getSvnRepositoryHandle());
    svnRepositoryEClass.getESuperTypes().add(getSvnRepositoryFacade());
    svnRepositoryHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
    svnRepositoryHandleEClass.getESuperTypes().add(getSvnRepositoryHandleFacade());

    // Initialize classes and features; add operations and parameters
    initEClass(svnRepositoryEClass, SvnRepository.class, "SvnRepository", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getSvnRepository_Url(), ecorePackage.getEString(), "url", "http://host/path", 1, 1, SvnRepository.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSvnRepository_Revision(), ecorePackage.getELong(), "revision", "0", 0, 1, SvnRepository.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSvnRepository_LastScan(), theRepositoryPackage.getTimestamp(), "lastScan", null, 0, 1, SvnRepository.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSvnRepository_ErrorMessage(), ecorePackage.getEString(), "errorMessage", null, 0, 1, SvnRepository.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getSvnRepository_AuthenticationFailure(), ecorePackage.getEBoolean(), "authenticationFailure", null, 0, 1, SvnRepository.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(svnRepositoryHandleEClass, SvnRepositoryHandle.class, "SvnRepositoryHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

    initEClass(svnRepositoryHandleFacadeEClass, ISvnRepositoryHandle.class, "SvnRepositoryHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

    initEClass(svnRepositoryFacadeEClass, ISvnRepository.class, "SvnRepositoryFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

    // Create resource
    createResource(eNS_URI);

    // Create annotations
    createTeamPackageAnnotations();
    createTeamClassAnnotations();
    createQueryablePropertyAnnotations();
    createTeamAttributeAnnotations();
  }

  /**
   * Initializes the annotations for <b>teamPackage</b>.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected void createTeamPackageAnnotations()
  {
    String source = "teamPackage";                
    addAnnotation
      (this, 
       source, 
       new String[] 
       {
        "clientBasePackage", "com.ibm.team.scm",
        "clientPackageSuffix", "common.model",
        "dbMapQueryablePropertiesOnly", "false",
        "readAccessPolicy", "PUBLIC"
       });
  }

  /**
   * Initializes the annotations for <b>queryableProperty</b>.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected void createQueryablePropertyAnnotations()
  {
    String source = "queryableProperty";                
    addAnnotation
      (getSvnRepository_Url(), 
       source, 
       new String[] 
       {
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
  protected void createTeamAttributeAnnotations()
  {
    String source = "teamAttribute";                
    addAnnotation
      (getSvnRepository_Url(), 
       source, 
       new String[] 
       {
        "belongsToHandle", "false",
        "dbStringSize", "SMALL",
        "id", "false",
        "minRetrievalProfile", "LARGE"
       });
    addAnnotation
      (getSvnRepository_Revision(), 
       source, 
       new String[] 
       {
        "belongsToHandle", "false",
        "dbStringSize", "SMALL",
        "id", "false",
        "minRetrievalProfile", "LARGE"
       });
    addAnnotation
      (getSvnRepository_LastScan(), 
       source, 
       new String[] 
       {
        "belongsToHandle", "false",
        "dbStringSize", "SMALL",
        "id", "false",
        "minRetrievalProfile", "LARGE"
       });
    addAnnotation
      (getSvnRepository_ErrorMessage(), 
       source, 
       new String[] 
       {
        "belongsToHandle", "false",
        "dbStringSize", "SMALL",
        "id", "false",
        "minRetrievalProfile", "LARGE"
       });
    addAnnotation
      (getSvnRepository_AuthenticationFailure(), 
       source, 
       new String[] 
       {
        "belongsToHandle", "false",
        "dbStringSize", "SMALL",
        "id", "false",
        "minRetrievalProfile", "LARGE"
       });
  }

  /**
   * Initializes the annotations for <b>teamClass</b>.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected void createTeamClassAnnotations()
  {
    String source = "teamClass";                
    addAnnotation
      (svnRepositoryEClass, 
       source, 
       new String[] 
       {
        "allowsStateExtensions", "false",
        "dbPersistable", "true",
        "hasHandle", "false",
        "indices", "",
        "queryModelVisibility", "DEFAULT",
        "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
       });
    addAnnotation
      (svnRepositoryHandleEClass, 
       source, 
       new String[] 
       {
        "allowsStateExtensions", "false",
        "dbPersistable", "true",
        "hasHandle", "false",
        "indices", "",
        "queryModelVisibility", "DEFAULT",
        "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
       });
    addAnnotation
      (svnRepositoryHandleFacadeEClass, 
       source, 
       new String[] 
       {
        "facadeForClass", "SvnRepositoryHandle"
       });
    addAnnotation
      (svnRepositoryFacadeEClass, 
       source, 
       new String[] 
       {
        "facadeForClass", "SvnRepository"
       });
  }

} //SvnPackageImpl
