package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditable;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableBase;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableBaseHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableInherited;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableInheritedHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperList;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperListHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperListSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperListSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIEmbeddedURLItem;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIEmbeddedURLItemHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIHelperSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItem;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemBadExtension;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemBadExtensionHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemTooLongString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemTooLongStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelperHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelperSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelperSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLsHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestFactory;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class JpimappingtestPackageImpl extends EPackageImpl implements JpimappingtestPackage {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiEmbeddedURLItemEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiEmbeddedURLItemHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemWithHelperEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemWithHelperHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiHelperEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableWithHelperEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableWithHelperHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableBaseEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableBaseHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableInheritedEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableInheritedHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableWithHelperListEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableWithHelperListHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemBadExtensionEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemBadExtensionHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemTooLongStringEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemTooLongStringHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemWithTwoURLsEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemWithTwoURLsHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableSmallStringEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableSmallStringHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemSmallStringEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemSmallStringHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemWithHelperSmallStringEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiSimpleItemWithHelperSmallStringHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiHelperSmallStringEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableWithHelperSmallStringEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableWithHelperSmallStringHandleEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableWithHelperListSmallStringEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass jpiAuditableWithHelperListSmallStringHandleEClass = null;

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
	 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private JpimappingtestPackageImpl() {
		super("com.ibm.team.repository.tests.jpimappingtest", JpimappingtestFactory.eINSTANCE); //$NON-NLS-1$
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
	public static JpimappingtestPackage init() {
		if (isInited) return (JpimappingtestPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository.tests.jpimappingtest"); //$NON-NLS-1$

		// Obtain or create and register package
		JpimappingtestPackageImpl theJpimappingtestPackage = (JpimappingtestPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests.jpimappingtest") instanceof JpimappingtestPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.repository.tests.jpimappingtest") : new JpimappingtestPackageImpl()); //$NON-NLS-1$ //$NON-NLS-2$

		isInited = true;

		// Initialize simple dependencies
		RepositoryPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theJpimappingtestPackage.createPackageContents();

		// Initialize created meta-data
		theJpimappingtestPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theJpimappingtestPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.repository.tests.jpimappingtest", theJpimappingtestPackage); //$NON-NLS-1$
		return theJpimappingtestPackage;
	}


	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditable() {
		return jpiAuditableEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIAuditable_Uri() {
		return (EAttribute)jpiAuditableEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableHandle() {
		return jpiAuditableHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItem() {
		return jpiSimpleItemEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPISimpleItem_Uri() {
		return (EAttribute)jpiSimpleItemEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemHandle() {
		return jpiSimpleItemHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIEmbeddedURLItem() {
		return jpiEmbeddedURLItemEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIEmbeddedURLItem_TextWithEmbeddedURLs() {
		return (EAttribute)jpiEmbeddedURLItemEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIEmbeddedURLItem_TextWithEmbeddedURLsAndAnnotation() {
		return (EAttribute)jpiEmbeddedURLItemEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIEmbeddedURLItemHandle() {
		return jpiEmbeddedURLItemHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemWithHelper() {
		return jpiSimpleItemWithHelperEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPISimpleItemWithHelper_Uri() {
		return (EAttribute)jpiSimpleItemWithHelperEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getJPISimpleItemWithHelper_JpiHelper() {
		return (EReference)jpiSimpleItemWithHelperEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemWithHelperHandle() {
		return jpiSimpleItemWithHelperHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIHelper() {
		return jpiHelperEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIHelper_Uri() {
		return (EAttribute)jpiHelperEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getJPIHelper_Content() {
		return (EReference)jpiHelperEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableWithHelper() {
		return jpiAuditableWithHelperEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIAuditableWithHelper_Uri() {
		return (EAttribute)jpiAuditableWithHelperEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getJPIAuditableWithHelper_JpiHelper() {
		return (EReference)jpiAuditableWithHelperEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableWithHelperHandle() {
		return jpiAuditableWithHelperHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableBase() {
		return jpiAuditableBaseEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIAuditableBase_Uri() {
		return (EAttribute)jpiAuditableBaseEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableBaseHandle() {
		return jpiAuditableBaseHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableInherited() {
		return jpiAuditableInheritedEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getJPIAuditableInherited_JpiHelper() {
		return (EReference)jpiAuditableInheritedEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableInheritedHandle() {
		return jpiAuditableInheritedHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableWithHelperList() {
		return jpiAuditableWithHelperListEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIAuditableWithHelperList_Uri() {
		return (EAttribute)jpiAuditableWithHelperListEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getJPIAuditableWithHelperList_JpiHelpers() {
		return (EReference)jpiAuditableWithHelperListEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableWithHelperListHandle() {
		return jpiAuditableWithHelperListHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemBadExtension() {
		return jpiSimpleItemBadExtensionEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPISimpleItemBadExtension_Uri() {
		return (EAttribute)jpiSimpleItemBadExtensionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemBadExtensionHandle() {
		return jpiSimpleItemBadExtensionHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemTooLongString() {
		return jpiSimpleItemTooLongStringEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPISimpleItemTooLongString_Uri() {
		return (EAttribute)jpiSimpleItemTooLongStringEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPISimpleItemTooLongString_UriNoAnnotation() {
		return (EAttribute)jpiSimpleItemTooLongStringEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemTooLongStringHandle() {
		return jpiSimpleItemTooLongStringHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemWithTwoURLs() {
		return jpiSimpleItemWithTwoURLsEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPISimpleItemWithTwoURLs_Uri1() {
		return (EAttribute)jpiSimpleItemWithTwoURLsEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPISimpleItemWithTwoURLs_Uri2() {
		return (EAttribute)jpiSimpleItemWithTwoURLsEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemWithTwoURLsHandle() {
		return jpiSimpleItemWithTwoURLsHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableSmallString() {
		return jpiAuditableSmallStringEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIAuditableSmallString_Uri() {
		return (EAttribute)jpiAuditableSmallStringEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableSmallStringHandle() {
		return jpiAuditableSmallStringHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemSmallString() {
		return jpiSimpleItemSmallStringEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPISimpleItemSmallString_Uri() {
		return (EAttribute)jpiSimpleItemSmallStringEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemSmallStringHandle() {
		return jpiSimpleItemSmallStringHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemWithHelperSmallString() {
		return jpiSimpleItemWithHelperSmallStringEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPISimpleItemWithHelperSmallString_Uri() {
		return (EAttribute)jpiSimpleItemWithHelperSmallStringEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getJPISimpleItemWithHelperSmallString_JpiHelper() {
		return (EReference)jpiSimpleItemWithHelperSmallStringEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPISimpleItemWithHelperSmallStringHandle() {
		return jpiSimpleItemWithHelperSmallStringHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIHelperSmallString() {
		return jpiHelperSmallStringEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIHelperSmallString_Uri() {
		return (EAttribute)jpiHelperSmallStringEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getJPIHelperSmallString_Content() {
		return (EReference)jpiHelperSmallStringEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableWithHelperSmallString() {
		return jpiAuditableWithHelperSmallStringEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIAuditableWithHelperSmallString_Uri() {
		return (EAttribute)jpiAuditableWithHelperSmallStringEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getJPIAuditableWithHelperSmallString_JpiHelper() {
		return (EReference)jpiAuditableWithHelperSmallStringEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableWithHelperSmallStringHandle() {
		return jpiAuditableWithHelperSmallStringHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableWithHelperListSmallString() {
		return jpiAuditableWithHelperListSmallStringEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getJPIAuditableWithHelperListSmallString_Uri() {
		return (EAttribute)jpiAuditableWithHelperListSmallStringEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getJPIAuditableWithHelperListSmallString_JpiHelpers() {
		return (EReference)jpiAuditableWithHelperListSmallStringEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getJPIAuditableWithHelperListSmallStringHandle() {
		return jpiAuditableWithHelperListSmallStringHandleEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public JpimappingtestFactory getJpimappingtestFactory() {
		return (JpimappingtestFactory)getEFactoryInstance();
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
		jpiAuditableEClass = createEClass(0);
		createEAttribute(jpiAuditableEClass, 20);

		jpiAuditableHandleEClass = createEClass(1);

		jpiSimpleItemEClass = createEClass(2);
		createEAttribute(jpiSimpleItemEClass, 17);

		jpiSimpleItemHandleEClass = createEClass(3);

		jpiEmbeddedURLItemEClass = createEClass(4);
		createEAttribute(jpiEmbeddedURLItemEClass, 17);
		createEAttribute(jpiEmbeddedURLItemEClass, 18);

		jpiEmbeddedURLItemHandleEClass = createEClass(5);

		jpiSimpleItemWithHelperEClass = createEClass(6);
		createEAttribute(jpiSimpleItemWithHelperEClass, 17);
		createEReference(jpiSimpleItemWithHelperEClass, 18);

		jpiSimpleItemWithHelperHandleEClass = createEClass(7);

		jpiHelperEClass = createEClass(8);
		createEAttribute(jpiHelperEClass, 1);
		createEReference(jpiHelperEClass, 2);

		jpiAuditableWithHelperEClass = createEClass(9);
		createEAttribute(jpiAuditableWithHelperEClass, 20);
		createEReference(jpiAuditableWithHelperEClass, 21);

		jpiAuditableWithHelperHandleEClass = createEClass(10);

		jpiAuditableBaseEClass = createEClass(11);
		createEAttribute(jpiAuditableBaseEClass, 20);

		jpiAuditableBaseHandleEClass = createEClass(12);

		jpiAuditableInheritedEClass = createEClass(13);
		createEReference(jpiAuditableInheritedEClass, 21);

		jpiAuditableInheritedHandleEClass = createEClass(14);

		jpiAuditableWithHelperListEClass = createEClass(15);
		createEAttribute(jpiAuditableWithHelperListEClass, 20);
		createEReference(jpiAuditableWithHelperListEClass, 21);

		jpiAuditableWithHelperListHandleEClass = createEClass(16);

		jpiSimpleItemBadExtensionEClass = createEClass(17);
		createEAttribute(jpiSimpleItemBadExtensionEClass, 17);

		jpiSimpleItemBadExtensionHandleEClass = createEClass(18);

		jpiSimpleItemTooLongStringEClass = createEClass(19);
		createEAttribute(jpiSimpleItemTooLongStringEClass, 17);
		createEAttribute(jpiSimpleItemTooLongStringEClass, 18);

		jpiSimpleItemTooLongStringHandleEClass = createEClass(20);

		jpiSimpleItemWithTwoURLsEClass = createEClass(21);
		createEAttribute(jpiSimpleItemWithTwoURLsEClass, 17);
		createEAttribute(jpiSimpleItemWithTwoURLsEClass, 18);

		jpiSimpleItemWithTwoURLsHandleEClass = createEClass(22);

		jpiAuditableSmallStringEClass = createEClass(23);
		createEAttribute(jpiAuditableSmallStringEClass, 20);

		jpiAuditableSmallStringHandleEClass = createEClass(24);

		jpiSimpleItemSmallStringEClass = createEClass(25);
		createEAttribute(jpiSimpleItemSmallStringEClass, 17);

		jpiSimpleItemSmallStringHandleEClass = createEClass(26);

		jpiSimpleItemWithHelperSmallStringEClass = createEClass(27);
		createEAttribute(jpiSimpleItemWithHelperSmallStringEClass, 17);
		createEReference(jpiSimpleItemWithHelperSmallStringEClass, 18);

		jpiSimpleItemWithHelperSmallStringHandleEClass = createEClass(28);

		jpiHelperSmallStringEClass = createEClass(29);
		createEAttribute(jpiHelperSmallStringEClass, 1);
		createEReference(jpiHelperSmallStringEClass, 2);

		jpiAuditableWithHelperSmallStringEClass = createEClass(30);
		createEAttribute(jpiAuditableWithHelperSmallStringEClass, 20);
		createEReference(jpiAuditableWithHelperSmallStringEClass, 21);

		jpiAuditableWithHelperSmallStringHandleEClass = createEClass(31);

		jpiAuditableWithHelperListSmallStringEClass = createEClass(32);
		createEAttribute(jpiAuditableWithHelperListSmallStringEClass, 20);
		createEReference(jpiAuditableWithHelperListSmallStringEClass, 21);

		jpiAuditableWithHelperListSmallStringHandleEClass = createEClass(33);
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
		setName("jpimappingtest"); //$NON-NLS-1$
		setNsPrefix("jpimappingtest"); //$NON-NLS-1$
		setNsURI("com.ibm.team.repository.tests.jpimappingtest"); //$NON-NLS-1$

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository"); //$NON-NLS-1$

		// Add supertypes to classes
		jpiAuditableEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		jpiAuditableEClass.getESuperTypes().add(this.getJPIAuditableHandle());
		jpiAuditableHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		jpiSimpleItemEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		jpiSimpleItemEClass.getESuperTypes().add(this.getJPISimpleItemHandle());
		jpiSimpleItemHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		jpiEmbeddedURLItemEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		jpiEmbeddedURLItemEClass.getESuperTypes().add(this.getJPIEmbeddedURLItemHandle());
		jpiEmbeddedURLItemHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		jpiSimpleItemWithHelperEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		jpiSimpleItemWithHelperEClass.getESuperTypes().add(this.getJPISimpleItemWithHelperHandle());
		jpiSimpleItemWithHelperHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		jpiHelperEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		jpiAuditableWithHelperEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		jpiAuditableWithHelperEClass.getESuperTypes().add(this.getJPIAuditableWithHelperHandle());
		jpiAuditableWithHelperHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		jpiAuditableBaseEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		jpiAuditableBaseEClass.getESuperTypes().add(this.getJPIAuditableBaseHandle());
		jpiAuditableBaseHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		jpiAuditableInheritedEClass.getESuperTypes().add(this.getJPIAuditableBase());
		jpiAuditableInheritedEClass.getESuperTypes().add(this.getJPIAuditableInheritedHandle());
		jpiAuditableInheritedHandleEClass.getESuperTypes().add(this.getJPIAuditableBaseHandle());
		jpiAuditableWithHelperListEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		jpiAuditableWithHelperListEClass.getESuperTypes().add(this.getJPIAuditableWithHelperListHandle());
		jpiAuditableWithHelperListHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		jpiSimpleItemBadExtensionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		jpiSimpleItemBadExtensionEClass.getESuperTypes().add(this.getJPISimpleItemBadExtensionHandle());
		jpiSimpleItemBadExtensionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		jpiSimpleItemTooLongStringEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		jpiSimpleItemTooLongStringEClass.getESuperTypes().add(this.getJPISimpleItemTooLongStringHandle());
		jpiSimpleItemTooLongStringHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		jpiSimpleItemWithTwoURLsEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		jpiSimpleItemWithTwoURLsEClass.getESuperTypes().add(this.getJPISimpleItemWithTwoURLsHandle());
		jpiSimpleItemWithTwoURLsHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		jpiAuditableSmallStringEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		jpiAuditableSmallStringEClass.getESuperTypes().add(this.getJPIAuditableSmallStringHandle());
		jpiAuditableSmallStringHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		jpiSimpleItemSmallStringEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		jpiSimpleItemSmallStringEClass.getESuperTypes().add(this.getJPISimpleItemSmallStringHandle());
		jpiSimpleItemSmallStringHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		jpiSimpleItemWithHelperSmallStringEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		jpiSimpleItemWithHelperSmallStringEClass.getESuperTypes().add(this.getJPISimpleItemWithHelperSmallStringHandle());
		jpiSimpleItemWithHelperSmallStringHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		jpiHelperSmallStringEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		jpiAuditableWithHelperSmallStringEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		jpiAuditableWithHelperSmallStringEClass.getESuperTypes().add(this.getJPIAuditableWithHelperSmallStringHandle());
		jpiAuditableWithHelperSmallStringHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		jpiAuditableWithHelperListSmallStringEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		jpiAuditableWithHelperListSmallStringEClass.getESuperTypes().add(this.getJPIAuditableWithHelperListSmallStringHandle());
		jpiAuditableWithHelperListSmallStringHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());

		// Initialize classes and features; add operations and parameters
		initEClass(jpiAuditableEClass, JPIAuditable.class, "JPIAuditable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIAuditable_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPIAuditable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(jpiAuditableHandleEClass, JPIAuditableHandle.class, "JPIAuditableHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiSimpleItemEClass, JPISimpleItem.class, "JPISimpleItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPISimpleItem_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPISimpleItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(jpiSimpleItemHandleEClass, JPISimpleItemHandle.class, "JPISimpleItemHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiEmbeddedURLItemEClass, JPIEmbeddedURLItem.class, "JPIEmbeddedURLItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIEmbeddedURLItem_TextWithEmbeddedURLs(), ecorePackage.getEString(), "textWithEmbeddedURLs", "",0, 1, JPIEmbeddedURLItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getJPIEmbeddedURLItem_TextWithEmbeddedURLsAndAnnotation(), ecorePackage.getEString(), "textWithEmbeddedURLsAndAnnotation", "",0, 1, JPIEmbeddedURLItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(jpiEmbeddedURLItemHandleEClass, JPIEmbeddedURLItemHandle.class, "JPIEmbeddedURLItemHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiSimpleItemWithHelperEClass, JPISimpleItemWithHelper.class, "JPISimpleItemWithHelper", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPISimpleItemWithHelper_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPISimpleItemWithHelper.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEReference(getJPISimpleItemWithHelper_JpiHelper(), this.getJPIHelper(), null, "jpiHelper", null, 0, 1, JPISimpleItemWithHelper.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jpiSimpleItemWithHelperHandleEClass, JPISimpleItemWithHelperHandle.class, "JPISimpleItemWithHelperHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiHelperEClass, JPIHelper.class, "JPIHelper", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIHelper_Uri(), ecorePackage.getEString(), "uri", null,0, 1, JPIHelper.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getJPIHelper_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 0, 1, JPIHelper.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jpiAuditableWithHelperEClass, JPIAuditableWithHelper.class, "JPIAuditableWithHelper", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIAuditableWithHelper_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPIAuditableWithHelper.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEReference(getJPIAuditableWithHelper_JpiHelper(), this.getJPIHelper(), null, "jpiHelper", null, 0, 1, JPIAuditableWithHelper.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jpiAuditableWithHelperHandleEClass, JPIAuditableWithHelperHandle.class, "JPIAuditableWithHelperHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiAuditableBaseEClass, JPIAuditableBase.class, "JPIAuditableBase", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIAuditableBase_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPIAuditableBase.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(jpiAuditableBaseHandleEClass, JPIAuditableBaseHandle.class, "JPIAuditableBaseHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiAuditableInheritedEClass, JPIAuditableInherited.class, "JPIAuditableInherited", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getJPIAuditableInherited_JpiHelper(), this.getJPIHelper(), null, "jpiHelper", null, 0, 1, JPIAuditableInherited.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jpiAuditableInheritedHandleEClass, JPIAuditableInheritedHandle.class, "JPIAuditableInheritedHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiAuditableWithHelperListEClass, JPIAuditableWithHelperList.class, "JPIAuditableWithHelperList", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIAuditableWithHelperList_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPIAuditableWithHelperList.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEReference(getJPIAuditableWithHelperList_JpiHelpers(), this.getJPIHelper(), null, "jpiHelpers", null, 0, -1, JPIAuditableWithHelperList.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jpiAuditableWithHelperListHandleEClass, JPIAuditableWithHelperListHandle.class, "JPIAuditableWithHelperListHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiSimpleItemBadExtensionEClass, JPISimpleItemBadExtension.class, "JPISimpleItemBadExtension", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPISimpleItemBadExtension_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPISimpleItemBadExtension.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(jpiSimpleItemBadExtensionHandleEClass, JPISimpleItemBadExtensionHandle.class, "JPISimpleItemBadExtensionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiSimpleItemTooLongStringEClass, JPISimpleItemTooLongString.class, "JPISimpleItemTooLongString", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPISimpleItemTooLongString_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPISimpleItemTooLongString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getJPISimpleItemTooLongString_UriNoAnnotation(), ecorePackage.getEString(), "uriNoAnnotation", "",0, 1, JPISimpleItemTooLongString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(jpiSimpleItemTooLongStringHandleEClass, JPISimpleItemTooLongStringHandle.class, "JPISimpleItemTooLongStringHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiSimpleItemWithTwoURLsEClass, JPISimpleItemWithTwoURLs.class, "JPISimpleItemWithTwoURLs", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPISimpleItemWithTwoURLs_Uri1(), ecorePackage.getEString(), "uri1", "",0, 1, JPISimpleItemWithTwoURLs.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getJPISimpleItemWithTwoURLs_Uri2(), ecorePackage.getEString(), "uri2", "",0, 1, JPISimpleItemWithTwoURLs.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(jpiSimpleItemWithTwoURLsHandleEClass, JPISimpleItemWithTwoURLsHandle.class, "JPISimpleItemWithTwoURLsHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiAuditableSmallStringEClass, JPIAuditableSmallString.class, "JPIAuditableSmallString", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIAuditableSmallString_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPIAuditableSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(jpiAuditableSmallStringHandleEClass, JPIAuditableSmallStringHandle.class, "JPIAuditableSmallStringHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiSimpleItemSmallStringEClass, JPISimpleItemSmallString.class, "JPISimpleItemSmallString", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPISimpleItemSmallString_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPISimpleItemSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$

		initEClass(jpiSimpleItemSmallStringHandleEClass, JPISimpleItemSmallStringHandle.class, "JPISimpleItemSmallStringHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiSimpleItemWithHelperSmallStringEClass, JPISimpleItemWithHelperSmallString.class, "JPISimpleItemWithHelperSmallString", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPISimpleItemWithHelperSmallString_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPISimpleItemWithHelperSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEReference(getJPISimpleItemWithHelperSmallString_JpiHelper(), this.getJPIHelperSmallString(), null, "jpiHelper", null, 0, 1, JPISimpleItemWithHelperSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jpiSimpleItemWithHelperSmallStringHandleEClass, JPISimpleItemWithHelperSmallStringHandle.class, "JPISimpleItemWithHelperSmallStringHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiHelperSmallStringEClass, JPIHelperSmallString.class, "JPIHelperSmallString", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIHelperSmallString_Uri(), ecorePackage.getEString(), "uri", null,0, 1, JPIHelperSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getJPIHelperSmallString_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 0, 1, JPIHelperSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jpiAuditableWithHelperSmallStringEClass, JPIAuditableWithHelperSmallString.class, "JPIAuditableWithHelperSmallString", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIAuditableWithHelperSmallString_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPIAuditableWithHelperSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEReference(getJPIAuditableWithHelperSmallString_JpiHelper(), this.getJPIHelperSmallString(), null, "jpiHelper", null, 0, 1, JPIAuditableWithHelperSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jpiAuditableWithHelperSmallStringHandleEClass, JPIAuditableWithHelperSmallStringHandle.class, "JPIAuditableWithHelperSmallStringHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jpiAuditableWithHelperListSmallStringEClass, JPIAuditableWithHelperListSmallString.class, "JPIAuditableWithHelperListSmallString", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getJPIAuditableWithHelperListSmallString_Uri(), ecorePackage.getEString(), "uri", "",0, 1, JPIAuditableWithHelperListSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEReference(getJPIAuditableWithHelperListSmallString_JpiHelpers(), this.getJPIHelperSmallString(), null, "jpiHelpers", null, 0, -1, JPIAuditableWithHelperListSmallString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jpiAuditableWithHelperListSmallStringHandleEClass, JPIAuditableWithHelperListSmallStringHandle.class, "JPIAuditableWithHelperListSmallStringHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		// Create resource
		createResource("com.ibm.team.repository.tests.jpimappingtest"); //$NON-NLS-1$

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
		// com
		createComAnnotations();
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
			 "clientBasePackage", "com.ibm.team.repository.internal.tests",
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
		  (jpiAuditableEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiEmbeddedURLItemEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiEmbeddedURLItemHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemWithHelperEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemWithHelperHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiHelperEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableWithHelperEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableWithHelperHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableBaseEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableBaseHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableWithHelperListEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableWithHelperListHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemBadExtensionEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemBadExtensionHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemTooLongStringEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemTooLongStringHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemWithTwoURLsEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemWithTwoURLsHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableSmallStringEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableSmallStringHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemSmallStringEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemSmallStringHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemWithHelperSmallStringEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiSimpleItemWithHelperSmallStringHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiHelperSmallStringEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableWithHelperSmallStringEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableWithHelperSmallStringHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableWithHelperListSmallStringEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });			
		addAnnotation
		  (jpiAuditableWithHelperListSmallStringHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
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
		  (getJPIAuditable_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItem_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIEmbeddedURLItem_TextWithEmbeddedURLs(), 
		   source,
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIEmbeddedURLItem_TextWithEmbeddedURLsAndAnnotation(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemWithHelper_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemWithHelper_JpiHelper(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIHelper_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelper_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelper_JpiHelper(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableBase_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableInherited_JpiHelper(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperList_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperList_JpiHelpers(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemBadExtension_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemTooLongString_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemTooLongString_UriNoAnnotation(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemWithTwoURLs_Uri1(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemWithTwoURLs_Uri2(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableSmallString_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemSmallString_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemWithHelperSmallString_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemWithHelperSmallString_JpiHelper(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIHelperSmallString_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperSmallString_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperSmallString_JpiHelper(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperListSmallString_Uri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperListSmallString_JpiHelpers(), 
		   source, 
		   new String[] {
			 "unique", "false",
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
		  (getJPIAuditable_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPISimpleItem_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIEmbeddedURLItem_TextWithEmbeddedURLs(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIEmbeddedURLItem_TextWithEmbeddedURLsAndAnnotation(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPISimpleItemWithHelper_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIHelper_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelper_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIAuditableBase_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperList_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPISimpleItemBadExtension_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPISimpleItemTooLongString_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPISimpleItemTooLongString_UriNoAnnotation(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPISimpleItemWithTwoURLs_Uri1(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPISimpleItemWithTwoURLs_Uri2(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIAuditableSmallString_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemSmallString_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });			
		addAnnotation
		  (getJPISimpleItemWithHelperSmallString_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIHelperSmallString_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperSmallString_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "DEFAULT"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperListSmallString_Uri(), 
		   source, 
		   new String[] {
			 "URLString", "true",
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "DEFAULT"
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
		  (getJPISimpleItemWithHelper_JpiHelper(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIHelper_Content(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelper_JpiHelper(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIAuditableInherited_JpiHelper(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperList_JpiHelpers(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPISimpleItemWithHelperSmallString_JpiHelper(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIHelperSmallString_Content(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperSmallString_JpiHelper(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });			
		addAnnotation
		  (getJPIAuditableWithHelperListSmallString_JpiHelpers(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
	}

	/**
	 * Initializes the annotations for <b>com</b>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker";			
		addAnnotation
		  (jpiHelperEClass, 
		   source, 
		   new String[] {
		   });			
		addAnnotation
		  (jpiHelperSmallStringEClass, 
		   source, 
		   new String[] {
		   });
	}

} //JpimappingtestPackageImpl
