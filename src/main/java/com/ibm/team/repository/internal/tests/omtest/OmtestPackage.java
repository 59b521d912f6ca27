package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.tests.omtest.OmtestFactory
 * @model kind="package"
 * @generated
 */
public interface OmtestPackage extends EPackage {
    /**
     * <!-- begin-user-doc -->
     * The package name.
     * <!-- end-user-doc -->
     * @generated
     */
    String eNAME = "omtest";

    /**
     * <!-- begin-user-doc -->
     * The package namespace URI.
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_URI = "com.ibm.team.repository.tests.omtest";

    /**
     * <!-- begin-user-doc -->
     * The package namespace name.
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_PREFIX = "omtest";

    /**
     * The singleton instance of the package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    OmtestPackage eINSTANCE = OmtestPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0Impl <em>Auditable Old Type0</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0Impl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getAuditableOldType0()
     * @generated
     */
    int AUDITABLE_OLD_TYPE0 = 0;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Merge Predecessor</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__MERGE_PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Working Copy Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__WORKING_COPY_PREDECESSOR = 17;

    /**
     * The feature id for the '<em><b>Working Copy Merge Predecessor</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__WORKING_COPY_MERGE_PREDECESSOR = 18;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__PREDECESSOR = 19;

    /**
     * The feature id for the '<em><b>Attrib1</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__ATTRIB1 = 20;

    /**
     * The feature id for the '<em><b>Attrib2</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0__ATTRIB2 = 21;

    /**
     * The number of structural features of the '<em>Auditable Old Type0</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0_FEATURE_COUNT = 22;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0HandleImpl <em>Auditable Old Type0 Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0HandleImpl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getAuditableOldType0Handle()
     * @generated
     */
    int AUDITABLE_OLD_TYPE0_HANDLE = 1;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Auditable Old Type0 Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_OLD_TYPE0_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0Impl <em>Auditable New Type0</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0Impl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getAuditableNewType0()
     * @generated
     */
    int AUDITABLE_NEW_TYPE0 = 2;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Merge Predecessor</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__MERGE_PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Working Copy Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__WORKING_COPY_PREDECESSOR = 17;

    /**
     * The feature id for the '<em><b>Working Copy Merge Predecessor</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__WORKING_COPY_MERGE_PREDECESSOR = 18;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__PREDECESSOR = 19;

    /**
     * The feature id for the '<em><b>Combined Attrib</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__COMBINED_ATTRIB = 20;

    /**
     * The feature id for the '<em><b>Extracted</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0__EXTRACTED = 21;

    /**
     * The number of structural features of the '<em>Auditable New Type0</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0_FEATURE_COUNT = 22;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0HandleImpl <em>Auditable New Type0 Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0HandleImpl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getAuditableNewType0Handle()
     * @generated
     */
    int AUDITABLE_NEW_TYPE0_HANDLE = 3;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Auditable New Type0 Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int AUDITABLE_NEW_TYPE0_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.SimpleOldType0Impl <em>Simple Old Type0</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.SimpleOldType0Impl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getSimpleOldType0()
     * @generated
     */
    int SIMPLE_OLD_TYPE0 = 4;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Attrib1</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__ATTRIB1 = 17;

    /**
     * The feature id for the '<em><b>Attrib2</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0__ATTRIB2 = 18;

    /**
     * The number of structural features of the '<em>Simple Old Type0</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0_FEATURE_COUNT = 19;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.SimpleOldType0HandleImpl <em>Simple Old Type0 Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.SimpleOldType0HandleImpl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getSimpleOldType0Handle()
     * @generated
     */
    int SIMPLE_OLD_TYPE0_HANDLE = 5;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Simple Old Type0 Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_OLD_TYPE0_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.SimpleNewType0Impl <em>Simple New Type0</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.SimpleNewType0Impl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getSimpleNewType0()
     * @generated
     */
    int SIMPLE_NEW_TYPE0 = 6;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Combined Attrib</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0__COMBINED_ATTRIB = 17;

    /**
     * The number of structural features of the '<em>Simple New Type0</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0_FEATURE_COUNT = 18;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.SimpleNewType0HandleImpl <em>Simple New Type0 Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.SimpleNewType0HandleImpl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getSimpleNewType0Handle()
     * @generated
     */
    int SIMPLE_NEW_TYPE0_HANDLE = 7;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Simple New Type0 Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SIMPLE_NEW_TYPE0_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentImpl <em>Extracted Content</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentImpl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getExtractedContent()
     * @generated
     */
    int EXTRACTED_CONTENT = 8;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Merge Predecessor</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__MERGE_PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Working Copy Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__WORKING_COPY_PREDECESSOR = 17;

    /**
     * The feature id for the '<em><b>Working Copy Merge Predecessor</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__WORKING_COPY_MERGE_PREDECESSOR = 18;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__PREDECESSOR = 19;

    /**
     * The feature id for the '<em><b>The Content</b></em>' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__THE_CONTENT = 20;

    /**
     * The feature id for the '<em><b>Back Pointer</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT__BACK_POINTER = 21;

    /**
     * The number of structural features of the '<em>Extracted Content</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT_FEATURE_COUNT = 22;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentHandleImpl <em>Extracted Content Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentHandleImpl
     * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getExtractedContentHandle()
     * @generated
     */
    int EXTRACTED_CONTENT_HANDLE = 9;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Extracted Content Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int EXTRACTED_CONTENT_HANDLE_FEATURE_COUNT = 4;


    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0 <em>Auditable Old Type0</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Auditable Old Type0</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableOldType0
     * @generated
     */
    EClass getAuditableOldType0();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0#getAttrib1 <em>Attrib1</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Attrib1</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableOldType0#getAttrib1()
     * @see #getAuditableOldType0()
     * @generated
     */
    EAttribute getAuditableOldType0_Attrib1();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0#getAttrib2 <em>Attrib2</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Attrib2</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableOldType0#getAttrib2()
     * @see #getAuditableOldType0()
     * @generated
     */
    EAttribute getAuditableOldType0_Attrib2();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle <em>Auditable Old Type0 Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Auditable Old Type0 Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle
     * @generated
     */
    EClass getAuditableOldType0Handle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0 <em>Auditable New Type0</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Auditable New Type0</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableNewType0
     * @generated
     */
    EClass getAuditableNewType0();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0#getCombinedAttrib <em>Combined Attrib</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Combined Attrib</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableNewType0#getCombinedAttrib()
     * @see #getAuditableNewType0()
     * @generated
     */
    EAttribute getAuditableNewType0_CombinedAttrib();

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0#getExtracted <em>Extracted</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the reference '<em>Extracted</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableNewType0#getExtracted()
     * @see #getAuditableNewType0()
     * @generated
     */
    EReference getAuditableNewType0_Extracted();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle <em>Auditable New Type0 Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Auditable New Type0 Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle
     * @generated
     */
    EClass getAuditableNewType0Handle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0 <em>Simple Old Type0</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Simple Old Type0</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleOldType0
     * @generated
     */
    EClass getSimpleOldType0();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0#getAttrib1 <em>Attrib1</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Attrib1</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleOldType0#getAttrib1()
     * @see #getSimpleOldType0()
     * @generated
     */
    EAttribute getSimpleOldType0_Attrib1();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0#getAttrib2 <em>Attrib2</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Attrib2</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleOldType0#getAttrib2()
     * @see #getSimpleOldType0()
     * @generated
     */
    EAttribute getSimpleOldType0_Attrib2();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle <em>Simple Old Type0 Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Simple Old Type0 Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle
     * @generated
     */
    EClass getSimpleOldType0Handle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0 <em>Simple New Type0</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Simple New Type0</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleNewType0
     * @generated
     */
    EClass getSimpleNewType0();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0#getCombinedAttrib <em>Combined Attrib</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Combined Attrib</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleNewType0#getCombinedAttrib()
     * @see #getSimpleNewType0()
     * @generated
     */
    EAttribute getSimpleNewType0_CombinedAttrib();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle <em>Simple New Type0 Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Simple New Type0 Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle
     * @generated
     */
    EClass getSimpleNewType0Handle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.ExtractedContent <em>Extracted Content</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Extracted Content</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.ExtractedContent
     * @generated
     */
    EClass getExtractedContent();

    /**
     * Returns the meta object for the containment reference '{@link com.ibm.team.repository.internal.tests.omtest.ExtractedContent#getTheContent <em>The Content</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the containment reference '<em>The Content</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.ExtractedContent#getTheContent()
     * @see #getExtractedContent()
     * @generated
     */
    EReference getExtractedContent_TheContent();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.tests.omtest.ExtractedContent#getBackPointer <em>Back Pointer</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Back Pointer</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.ExtractedContent#getBackPointer()
     * @see #getExtractedContent()
     * @generated
     */
    EAttribute getExtractedContent_BackPointer();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle <em>Extracted Content Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Extracted Content Handle</em>'.
     * @see com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle
     * @generated
     */
    EClass getExtractedContentHandle();

    /**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
    OmtestFactory getOmtestFactory();

    /**
     * <!-- begin-user-doc -->
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each operation of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0Impl <em>Auditable Old Type0</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0Impl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getAuditableOldType0()
         * @generated
         */
        EClass AUDITABLE_OLD_TYPE0 = eINSTANCE.getAuditableOldType0();

        /**
         * The meta object literal for the '<em><b>Attrib1</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute AUDITABLE_OLD_TYPE0__ATTRIB1 = eINSTANCE.getAuditableOldType0_Attrib1();

        /**
         * The meta object literal for the '<em><b>Attrib2</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute AUDITABLE_OLD_TYPE0__ATTRIB2 = eINSTANCE.getAuditableOldType0_Attrib2();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0HandleImpl <em>Auditable Old Type0 Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0HandleImpl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getAuditableOldType0Handle()
         * @generated
         */
        EClass AUDITABLE_OLD_TYPE0_HANDLE = eINSTANCE.getAuditableOldType0Handle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0Impl <em>Auditable New Type0</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0Impl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getAuditableNewType0()
         * @generated
         */
        EClass AUDITABLE_NEW_TYPE0 = eINSTANCE.getAuditableNewType0();

        /**
         * The meta object literal for the '<em><b>Combined Attrib</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute AUDITABLE_NEW_TYPE0__COMBINED_ATTRIB = eINSTANCE.getAuditableNewType0_CombinedAttrib();

        /**
         * The meta object literal for the '<em><b>Extracted</b></em>' reference feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference AUDITABLE_NEW_TYPE0__EXTRACTED = eINSTANCE.getAuditableNewType0_Extracted();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0HandleImpl <em>Auditable New Type0 Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0HandleImpl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getAuditableNewType0Handle()
         * @generated
         */
        EClass AUDITABLE_NEW_TYPE0_HANDLE = eINSTANCE.getAuditableNewType0Handle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.SimpleOldType0Impl <em>Simple Old Type0</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.SimpleOldType0Impl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getSimpleOldType0()
         * @generated
         */
        EClass SIMPLE_OLD_TYPE0 = eINSTANCE.getSimpleOldType0();

        /**
         * The meta object literal for the '<em><b>Attrib1</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute SIMPLE_OLD_TYPE0__ATTRIB1 = eINSTANCE.getSimpleOldType0_Attrib1();

        /**
         * The meta object literal for the '<em><b>Attrib2</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute SIMPLE_OLD_TYPE0__ATTRIB2 = eINSTANCE.getSimpleOldType0_Attrib2();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.SimpleOldType0HandleImpl <em>Simple Old Type0 Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.SimpleOldType0HandleImpl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getSimpleOldType0Handle()
         * @generated
         */
        EClass SIMPLE_OLD_TYPE0_HANDLE = eINSTANCE.getSimpleOldType0Handle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.SimpleNewType0Impl <em>Simple New Type0</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.SimpleNewType0Impl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getSimpleNewType0()
         * @generated
         */
        EClass SIMPLE_NEW_TYPE0 = eINSTANCE.getSimpleNewType0();

        /**
         * The meta object literal for the '<em><b>Combined Attrib</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute SIMPLE_NEW_TYPE0__COMBINED_ATTRIB = eINSTANCE.getSimpleNewType0_CombinedAttrib();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.SimpleNewType0HandleImpl <em>Simple New Type0 Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.SimpleNewType0HandleImpl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getSimpleNewType0Handle()
         * @generated
         */
        EClass SIMPLE_NEW_TYPE0_HANDLE = eINSTANCE.getSimpleNewType0Handle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentImpl <em>Extracted Content</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentImpl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getExtractedContent()
         * @generated
         */
        EClass EXTRACTED_CONTENT = eINSTANCE.getExtractedContent();

        /**
         * The meta object literal for the '<em><b>The Content</b></em>' containment reference feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference EXTRACTED_CONTENT__THE_CONTENT = eINSTANCE.getExtractedContent_TheContent();

        /**
         * The meta object literal for the '<em><b>Back Pointer</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute EXTRACTED_CONTENT__BACK_POINTER = eINSTANCE.getExtractedContent_BackPointer();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentHandleImpl <em>Extracted Content Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.internal.tests.omtest.impl.ExtractedContentHandleImpl
         * @see com.ibm.team.repository.internal.tests.omtest.impl.OmtestPackageImpl#getExtractedContentHandle()
         * @generated
         */
        EClass EXTRACTED_CONTENT_HANDLE = eINSTANCE.getExtractedContentHandle();

    }

} //OmtestPackage
