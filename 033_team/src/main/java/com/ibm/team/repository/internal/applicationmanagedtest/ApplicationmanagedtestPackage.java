package com.ibm.team.repository.internal.applicationmanagedtest;

import com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationmanagedtestPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 *  <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.applicationmanagedtest.ApplicationmanagedtestFactory
 * @model kind="package"
 * 
 */
public interface ApplicationmanagedtestPackage extends EPackage {
    /**
     * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNAME = "applicationmanagedtest";

    /**
     * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_URI = "com.ibm.team.repository.tests.applicationmanaged";

    /**
     * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_PREFIX = "applicationmanagedtest";

    /**
     * The singleton instance of the package. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     */
    ApplicationmanagedtestPackage eINSTANCE = ApplicationmanagedtestPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedTestStructImpl <em>ApplicationManagedTest Struct</em>}' class.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedTestStructImpl
     * @see com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationmanagedtestPackageImpl#getApplicationManagedTestStruct()
     */
    int APPLICATION_MANAGED_TEST_STRUCT = 0;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Text</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT__TEXT = 17;

    /**
     * The number of structural features of the '<em>ApplicationManagedTest Struct</em>' class.
     */
    int APPLICATION_MANAGED_TEST_STRUCT_FEATURE_COUNT = 18;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedTestStructHandleImpl <em>ApplicationManagedTest Struct Handle</em>}' class.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedTestStructHandleImpl
     * @see com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationmanagedtestPackageImpl#getApplicationManagedTestStructHandle()
     */
    int APPLICATION_MANAGED_TEST_STRUCT_HANDLE = 1;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     */
    int APPLICATION_MANAGED_TEST_STRUCT_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>ApplicationManagedTest Struct Handle</em>' class.
     */
    int APPLICATION_MANAGED_TEST_STRUCT_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedAuditableStructImpl <em>ApplicationManagedAuditable Struct</em>}' class.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedAuditableStructImpl
     * @see com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationmanagedtestPackageImpl#getApplicationManagedAuditableStruct()
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT = 2;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Merge Predecessor</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__MERGE_PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Working Copy Predecessor</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__WORKING_COPY_PREDECESSOR = 17;

    /**
     * The feature id for the '<em><b>Working Copy Merge Predecessor</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__WORKING_COPY_MERGE_PREDECESSOR = 18;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__PREDECESSOR = 19;

    /**
     * The feature id for the '<em><b>Text</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT__TEXT = 20;

    /**
     * The number of structural features of the '<em>ApplicationManagedAuditable Struct</em>' class.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT_FEATURE_COUNT = 21;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedAuditableStructHandleImpl <em>ApplicationManagedAuditable Struct Handle</em>}' class.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedAuditableStructHandleImpl
     * @see com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationmanagedtestPackageImpl#getApplicationManagedAuditableStructHandle()
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT_HANDLE = 3;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>ApplicationManagedAuditable Struct Handle</em>' class.
     */
    int APPLICATION_MANAGED_AUDITABLE_STRUCT_HANDLE_FEATURE_COUNT = 4;

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct <em>ApplicationManagedTest Struct</em>}'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct
     */
    EClass getApplicationManagedTestStruct();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct#getText <em>Text</em>}'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct#getText()
     */
    EAttribute getApplicationManagedTestStruct_Text();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStructHandle <em>ApplicationManagedTest Struct Handle</em>}'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStructHandle
     */
    EClass getApplicationManagedTestStructHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct <em>ApplicationManagedAuditable Struct</em>}'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct
     */
    EClass getApplicationManagedAuditableStruct();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct#getText <em>Text</em>}'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct#getText()
     */
    EAttribute getApplicationManagedAuditableStruct_Text();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStructHandle <em>ApplicationManagedAuditable Struct Handle</em>}'.
     * @see com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStructHandle
     */
    EClass getApplicationManagedAuditableStructHandle();

    /**
     * Returns the factory that creates the instances of the model.
     */
    ApplicationmanagedtestFactory getApplicationmanagedtestFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     *  <!-- end-user-doc -->
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedTestStructImpl <em>ApplicationManagedTest Struct</em>}' class.
         */
        EClass APPLICATION_MANAGED_TEST_STRUCT = eINSTANCE.getApplicationManagedTestStruct();

        /**
         * The meta object literal for the '<em><b>Text</b></em>' attribute feature.
         */
        EAttribute APPLICATION_MANAGED_TEST_STRUCT__TEXT = eINSTANCE.getApplicationManagedTestStruct_Text();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedTestStructHandleImpl <em>ApplicationManagedTest Struct Handle</em>}' class.
         */
        EClass APPLICATION_MANAGED_TEST_STRUCT_HANDLE = eINSTANCE.getApplicationManagedTestStructHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedAuditableStructImpl <em>ApplicationManagedAuditable Struct</em>}' class.
         */
        EClass APPLICATION_MANAGED_AUDITABLE_STRUCT = eINSTANCE.getApplicationManagedAuditableStruct();

        /**
         * The meta object literal for the '<em><b>Text</b></em>' attribute feature.
         */
        EAttribute APPLICATION_MANAGED_AUDITABLE_STRUCT__TEXT = eINSTANCE.getApplicationManagedAuditableStruct_Text();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.applicationmanagedtest.impl.ApplicationManagedAuditableStructHandleImpl <em>ApplicationManagedAuditable Struct Handle</em>}' class.
         */
        EClass APPLICATION_MANAGED_AUDITABLE_STRUCT_HANDLE = eINSTANCE.getApplicationManagedAuditableStructHandle();
    }

} // ApplicationmanagedtestPackage
