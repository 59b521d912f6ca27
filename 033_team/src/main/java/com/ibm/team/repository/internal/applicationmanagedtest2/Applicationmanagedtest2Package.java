package com.ibm.team.repository.internal.applicationmanagedtest2;

import com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2PackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

public interface Applicationmanagedtest2Package extends EPackage {
    /**
     * The package name.
     */
    String eNAME = "applicationmanagedtest2";

    /**
     * The package namespace URI.
     */
    String eNS_URI = "com.ibm.team.repository.tests.applicationmanaged2";

    /**
     * The package namespace name.
     */
    String eNS_PREFIX = "applicationmanagedtest2";
    
    /**
     * The singleton instance of the package.
     */
    Applicationmanagedtest2Package eINSTANCE = Applicationmanagedtest2PackageImpl.init();
    
    
	    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedTestStruct2Impl <em>Application Managed Test Struct2</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedTestStruct2Impl
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2PackageImpl#getApplicationManagedTestStruct2()
     * @generated NOT
     */
    int APPLICATION_MANAGED_TEST_STRUCT2 = 0;

    int APPLICATION_MANAGED_TEST_STRUCT2__STATE_ID = 0;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__ITEM_ID = 1;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__ORIGIN = 2;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__IMMUTABLE = 3;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__MODIFIED = 5;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__MODIFIED_BY = 6;

    int APPLICATION_MANAGED_TEST_STRUCT2__WORKING_COPY=7;
   
    int APPLICATION_MANAGED_TEST_STRUCT2__STRING_EXTENSIONS = 8;
   
    int APPLICATION_MANAGED_TEST_STRUCT2__INT_EXTENSIONS = 9;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__BOOLEAN_EXTENSIONS = 10;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__TIMESTAMP_EXTENSIONS = 11;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__LONG_EXTENSIONS = 12;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__LARGE_STRING_EXTENSIONS = 13;
   
    int APPLICATION_MANAGED_TEST_STRUCT2__MEDIUM_STRING_EXTENSIONS = 14;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__BIG_DECIMAL_EXTENSIONS = 15;

    int APPLICATION_MANAGED_TEST_STRUCT2__PREDECESSOR=16;
    
    int APPLICATION_MANAGED_TEST_STRUCT2__TEXT = 17;
    
    int APPLICATION_MANAGED_TEST_STRUCT2_FEATURE_COUNT = 18;
    
    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedTestStruct2HandleImpl <em>Application Managed Test Struct2 Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedTestStruct2HandleImpl
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2PackageImpl#getApplicationManagedTestStruct2Handle()
     * @generated
     */
    int APPLICATION_MANAGED_TEST_STRUCT2_HANDLE = 1;
    
    /**
     * The feature id for the '<em><b>State Id</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_TEST_STRUCT2_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_TEST_STRUCT2_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_TEST_STRUCT2_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_TEST_STRUCT2_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Application Managed Test Struct2 Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_TEST_STRUCT2_HANDLE_FEATURE_COUNT = 4;
    
    
    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedAuditableStruct2Impl <em>Application Managed Auditable Struct2</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedAuditableStruct2Impl
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2PackageImpl#getApplicationManagedAuditableStruct2()
     * @generated NOT
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2 = 2;

    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__STATE_ID = 0;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__ITEM_ID = 1;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__ORIGIN = 2;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__IMMUTABLE = 3;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__MODIFIED = 5;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__MODIFIED_BY = 6;

    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__WORKING_COPY=7;
   
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__STRING_EXTENSIONS = 8;
   
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__INT_EXTENSIONS = 9;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__BOOLEAN_EXTENSIONS = 10;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__TIMESTAMP_EXTENSIONS = 11;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__LONG_EXTENSIONS = 12;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__LARGE_STRING_EXTENSIONS = 13;
   
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__MEDIUM_STRING_EXTENSIONS = 14;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__BIG_DECIMAL_EXTENSIONS = 15;

    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__MERGE_PREDECESSOR=16;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__WORKING_COPY_PREDECESSOR=17;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__WORKING_COPY_MERGE_PREDECESSOR=18;

    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__PREDECESSOR=19;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2__TEXT = 20;
    
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2_FEATURE_COUNT = 21;
    
    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedAuditableStruct2HandleImpl <em>Application Managed Auditable Struct2 Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedAuditableStruct2HandleImpl
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2PackageImpl#getApplicationManagedAuditableStruct2Handle()
     * @generated
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2_HANDLE = 3;
    
    /**
     * The feature id for the '<em><b>State Id</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Application Managed Auditable Struct2 Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT2_HANDLE_FEATURE_COUNT = 4;
    
    
    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2 <em>Application Managed Test Struct2</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Application Managed Test Struct2</em>'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2
     * @generated
     */
    EClass getApplicationManagedTestStruct2();
    
	/**
     * @return the meta object for the attribute '{@link com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2#getText <em>Text</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2#getText()
     * @see #getApplicationManagedTestStruct2()
     * @generated
     */
    EAttribute getApplicationManagedTestStruct2_Text();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2Handle <em>Application Managed Test Struct2 Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Application Managed Test Struct2 Handle</em>'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2Handle
     * @generated
     */
    EClass getApplicationManagedTestStruct2Handle();
    

    
    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedAuditableStruct2 <em>Application Managed Auditable Struct2</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Application Managed Auditable Struct2</em>'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedAuditableStruct2
     * @generated
     */
    EClass getApplicationManagedAuditableStruct2();
    
	/**
     * @return the meta object for the attribute '{@link com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedAuditableStruct2#getText <em>Text</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedAuditableStruct2#getText()
     * @see #getApplicationManagedAuditableStruct2()
     * @generated
     */
    EAttribute getApplicationManagedAuditableStruct2_Text();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedAuditableStruct2Handle <em>Application Managed Auditable Struct2 Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Application Managed Auditable Struct2 Handle</em>'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedAuditableStruct2Handle
     * @generated
     */
    EClass getApplicationManagedAuditableStruct2Handle();
	/**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
    Applicationmanagedtest2Factory getApplicationmanagedtest2Factory();

	
    /**
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    interface Literals {

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedTestStruct2Impl <em>Application Managed Test Struct2</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedTestStruct2Impl
         * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2PackageImpl#getApplicationManagedTestStruct2()
         * @generated
         */
        EClass APPLICATION_MANAGED_TEST_STRUCT2 = eINSTANCE.getApplicationManagedTestStruct2();
    
        /**
         * The meta object literal for the '<em><b>Text</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute APPLICATION_MANAGED_TEST_STRUCT2__TEXT = eINSTANCE.getApplicationManagedTestStruct2_Text();
        
        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedTestStruct2HandleImpl <em>Application Managed Test Struct2 Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedTestStruct2HandleImpl
         * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2PackageImpl#getApplicationManagedTestStruct2Handle()
         * @generated
         */
        EClass APPLICATION_MANAGED_TEST_STRUCT2_HANDLE = eINSTANCE.getApplicationManagedTestStruct2Handle();
        
        
        
        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedAuditableStruct2Impl <em>Application Managed Auditable Struct2</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedAuditableStruct2Impl
         * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2PackageImpl#getApplicationManagedAuditableStruct2()
         * @generated
         */
        EClass APPLICATION_MANAGED_AUDITABLE_STRUCT2 = eINSTANCE.getApplicationManagedAuditableStruct2();
        
        /**
         * The meta object literal for the '<em><b>Text</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute APPLICATION_MANAGED_AUDITABLE_STRUCT2__TEXT = eINSTANCE.getApplicationManagedAuditableStruct2_Text();
        
        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedAuditableStruct2HandleImpl <em>Application Managed Auditable Struct2 Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.ApplicationManagedAuditableStruct2HandleImpl
         * @see com.ibm.team.repository.internal.applicationmanagedtest2.impl.Applicationmanagedtest2PackageImpl#getApplicationManagedAuditableStruct2Handle()
         * @generated
         */
        EClass APPLICATION_MANAGED_AUDITABLE_STRUCT2_HANDLE = eINSTANCE.getApplicationManagedAuditableStruct2Handle();

    }


}
