package com.ibm.team.repository.internal.tests.emptysubclass;

import com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassFactory
 * @generated
 */
public interface EmptysubclassPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	String eNAME = "emptysubclass"; //$NON-NLS-1$

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	String eNS_URI = "com.ibm.team.repository.tests.emptysubclass"; //$NON-NLS-1$

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	String eNS_PREFIX = "emptysubclass"; //$NON-NLS-1$

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	EmptysubclassPackage eINSTANCE = EmptysubclassPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable <em>Empty Auditable</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptyAuditable()
	 * @generated
	 */
	int EMPTY_AUDITABLE = 0;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__IMMUTABLE = 3;

	/**
	 * The feature id for the '<em><b>Context Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__CONTEXT_ID = 4;

	/**
	 * The feature id for the '<em><b>Modified</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__MODIFIED = 5;

	/**
	 * The feature id for the '<em><b>Modified By</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__MODIFIED_BY = 6;

	/**
	 * The feature id for the '<em><b>Working Copy</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__WORKING_COPY = 7;

	/**
	 * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__STRING_EXTENSIONS = 8;

	/**
	 * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__INT_EXTENSIONS = 9;

	/**
	 * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__BOOLEAN_EXTENSIONS = 10;

	/**
	 * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__TIMESTAMP_EXTENSIONS = 11;

	/**
	 * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__LONG_EXTENSIONS = 12;

	/**
	 * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__LARGE_STRING_EXTENSIONS = 13;

	/**
	 * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__MEDIUM_STRING_EXTENSIONS = 14;

	/**
	 * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * The feature id for the '<em><b>Merge Predecessor</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__MERGE_PREDECESSOR = 16;

	/**
	 * The feature id for the '<em><b>Working Copy Predecessor</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__WORKING_COPY_PREDECESSOR = 17;

	/**
	 * The feature id for the '<em><b>Working Copy Merge Predecessor</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR = 18;

	/**
	 * The feature id for the '<em><b>Predecessor</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE__PREDECESSOR = 19;

	/**
	 * The number of structural features of the '<em>Empty Auditable</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE_FEATURE_COUNT = 20;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle <em>Empty Auditable Handle</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptyAuditableHandle()
	 * @generated
	 */
	int EMPTY_AUDITABLE_HANDLE = 1;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE_HANDLE__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE_HANDLE__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE_HANDLE__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE_HANDLE__IMMUTABLE = 3;

	/**
	 * The number of structural features of the '<em>Empty Auditable Handle</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_AUDITABLE_HANDLE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem <em>Empty Simple Item</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptySimpleItem()
	 * @generated
	 */
	int EMPTY_SIMPLE_ITEM = 2;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__IMMUTABLE = 3;

	/**
	 * The feature id for the '<em><b>Context Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__CONTEXT_ID = 4;

	/**
	 * The feature id for the '<em><b>Modified</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__MODIFIED = 5;

	/**
	 * The feature id for the '<em><b>Modified By</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__MODIFIED_BY = 6;

	/**
	 * The feature id for the '<em><b>Working Copy</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__WORKING_COPY = 7;

	/**
	 * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__STRING_EXTENSIONS = 8;

	/**
	 * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__INT_EXTENSIONS = 9;

	/**
	 * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__BOOLEAN_EXTENSIONS = 10;

	/**
	 * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__TIMESTAMP_EXTENSIONS = 11;

	/**
	 * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__LONG_EXTENSIONS = 12;

	/**
	 * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__LARGE_STRING_EXTENSIONS = 13;

	/**
	 * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__MEDIUM_STRING_EXTENSIONS = 14;

	/**
	 * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * The feature id for the '<em><b>Predecessor</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM__PREDECESSOR = 16;

	/**
	 * The number of structural features of the '<em>Empty Simple Item</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM_FEATURE_COUNT = 17;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle <em>Empty Simple Item Handle</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptySimpleItemHandle()
	 * @generated
	 */
	int EMPTY_SIMPLE_ITEM_HANDLE = 3;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM_HANDLE__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM_HANDLE__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM_HANDLE__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM_HANDLE__IMMUTABLE = 3;

	/**
	 * The number of structural features of the '<em>Empty Simple Item Handle</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SIMPLE_ITEM_HANDLE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable <em>Empty Versionable</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptyVersionable()
	 * @generated
	 */
	int EMPTY_VERSIONABLE = 4;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__IMMUTABLE = 3;

	/**
	 * The feature id for the '<em><b>Context Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__CONTEXT_ID = 4;

	/**
	 * The feature id for the '<em><b>Modified</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__MODIFIED = 5;

	/**
	 * The feature id for the '<em><b>Modified By</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__MODIFIED_BY = 6;

	/**
	 * The feature id for the '<em><b>Working Copy</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__WORKING_COPY = 7;

	/**
	 * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__STRING_EXTENSIONS = 8;

	/**
	 * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__INT_EXTENSIONS = 9;

	/**
	 * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__BOOLEAN_EXTENSIONS = 10;

	/**
	 * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__TIMESTAMP_EXTENSIONS = 11;

	/**
	 * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__LONG_EXTENSIONS = 12;

	/**
	 * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__LARGE_STRING_EXTENSIONS = 13;

	/**
	 * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__MEDIUM_STRING_EXTENSIONS = 14;

	/**
	 * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE__BIG_DECIMAL_EXTENSIONS = 15;

	/**
	 * The number of structural features of the '<em>Empty Versionable</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE_FEATURE_COUNT = 16;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle <em>Empty Versionable Handle</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptyVersionableHandle()
	 * @generated
	 */
	int EMPTY_VERSIONABLE_HANDLE = 5;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE_HANDLE__STATE_ID = 0;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE_HANDLE__ITEM_ID = 1;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE_HANDLE__ORIGIN = 2;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE_HANDLE__IMMUTABLE = 3;

	/**
	 * The number of structural features of the '<em>Empty Versionable Handle</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_VERSIONABLE_HANDLE_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass <em>Empty Subclass</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptySubclass()
	 * @generated
	 */
	int EMPTY_SUBCLASS = 6;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__STATE_ID = EMPTY_SIMPLE_ITEM__STATE_ID;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__ITEM_ID = EMPTY_SIMPLE_ITEM__ITEM_ID;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__ORIGIN = EMPTY_SIMPLE_ITEM__ORIGIN;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__IMMUTABLE = EMPTY_SIMPLE_ITEM__IMMUTABLE;

	/**
	 * The feature id for the '<em><b>Context Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__CONTEXT_ID = EMPTY_SIMPLE_ITEM__CONTEXT_ID;

	/**
	 * The feature id for the '<em><b>Modified</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__MODIFIED = EMPTY_SIMPLE_ITEM__MODIFIED;

	/**
	 * The feature id for the '<em><b>Modified By</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__MODIFIED_BY = EMPTY_SIMPLE_ITEM__MODIFIED_BY;

	/**
	 * The feature id for the '<em><b>Working Copy</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__WORKING_COPY = EMPTY_SIMPLE_ITEM__WORKING_COPY;

	/**
	 * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__STRING_EXTENSIONS = EMPTY_SIMPLE_ITEM__STRING_EXTENSIONS;

	/**
	 * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__INT_EXTENSIONS = EMPTY_SIMPLE_ITEM__INT_EXTENSIONS;

	/**
	 * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__BOOLEAN_EXTENSIONS = EMPTY_SIMPLE_ITEM__BOOLEAN_EXTENSIONS;

	/**
	 * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__TIMESTAMP_EXTENSIONS = EMPTY_SIMPLE_ITEM__TIMESTAMP_EXTENSIONS;

	/**
	 * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__LONG_EXTENSIONS = EMPTY_SIMPLE_ITEM__LONG_EXTENSIONS;

	/**
	 * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__LARGE_STRING_EXTENSIONS = EMPTY_SIMPLE_ITEM__LARGE_STRING_EXTENSIONS;

	/**
	 * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__MEDIUM_STRING_EXTENSIONS = EMPTY_SIMPLE_ITEM__MEDIUM_STRING_EXTENSIONS;

	/**
	 * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__BIG_DECIMAL_EXTENSIONS = EMPTY_SIMPLE_ITEM__BIG_DECIMAL_EXTENSIONS;

	/**
	 * The feature id for the '<em><b>Predecessor</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS__PREDECESSOR = EMPTY_SIMPLE_ITEM__PREDECESSOR;

	/**
	 * The number of structural features of the '<em>Empty Subclass</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS_FEATURE_COUNT = EMPTY_SIMPLE_ITEM_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle <em>Empty Subclass Handle</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptySubclassHandle()
	 * @generated
	 */
	int EMPTY_SUBCLASS_HANDLE = 7;

	/**
	 * The feature id for the '<em><b>State Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS_HANDLE__STATE_ID = EMPTY_SIMPLE_ITEM_HANDLE__STATE_ID;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS_HANDLE__ITEM_ID = EMPTY_SIMPLE_ITEM_HANDLE__ITEM_ID;

	/**
	 * The feature id for the '<em><b>Origin</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS_HANDLE__ORIGIN = EMPTY_SIMPLE_ITEM_HANDLE__ORIGIN;

	/**
	 * The feature id for the '<em><b>Immutable</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS_HANDLE__IMMUTABLE = EMPTY_SIMPLE_ITEM_HANDLE__IMMUTABLE;

	/**
	 * The number of structural features of the '<em>Empty Subclass Handle</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int EMPTY_SUBCLASS_HANDLE_FEATURE_COUNT = EMPTY_SIMPLE_ITEM_HANDLE_FEATURE_COUNT + 0;

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable <em>Empty Auditable</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Empty Auditable</em>'.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable
	 * @generated
	 */
	EClass getEmptyAuditable();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle <em>Empty Auditable Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Empty Auditable Handle</em>'.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle
	 * @generated
	 */
	EClass getEmptyAuditableHandle();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem <em>Empty Simple Item</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Empty Simple Item</em>'.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem
	 * @generated
	 */
	EClass getEmptySimpleItem();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle <em>Empty Simple Item Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Empty Simple Item Handle</em>'.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle
	 * @generated
	 */
	EClass getEmptySimpleItemHandle();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable <em>Empty Versionable</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Empty Versionable</em>'.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable
	 * @generated
	 */
	EClass getEmptyVersionable();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle <em>Empty Versionable Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Empty Versionable Handle</em>'.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle
	 * @generated
	 */
	EClass getEmptyVersionableHandle();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass <em>Empty Subclass</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Empty Subclass</em>'.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass
	 * @generated
	 */
	EClass getEmptySubclass();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle <em>Empty Subclass Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Empty Subclass Handle</em>'.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle
	 * @generated
	 */
	EClass getEmptySubclassHandle();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	EmptysubclassFactory getEmptysubclassFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable <em>Empty Auditable</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptyAuditable()
		 * @generated
		 */
        EClass EMPTY_AUDITABLE = eINSTANCE.getEmptyAuditable();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle <em>Empty Auditable Handle</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptyAuditableHandle()
		 * @generated
		 */
        EClass EMPTY_AUDITABLE_HANDLE = eINSTANCE.getEmptyAuditableHandle();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem <em>Empty Simple Item</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptySimpleItem()
		 * @generated
		 */
        EClass EMPTY_SIMPLE_ITEM = eINSTANCE.getEmptySimpleItem();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle <em>Empty Simple Item Handle</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptySimpleItemHandle()
		 * @generated
		 */
        EClass EMPTY_SIMPLE_ITEM_HANDLE = eINSTANCE.getEmptySimpleItemHandle();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable <em>Empty Versionable</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptyVersionable()
		 * @generated
		 */
        EClass EMPTY_VERSIONABLE = eINSTANCE.getEmptyVersionable();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle <em>Empty Versionable Handle</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptyVersionableHandle()
		 * @generated
		 */
        EClass EMPTY_VERSIONABLE_HANDLE = eINSTANCE.getEmptyVersionableHandle();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass <em>Empty Subclass</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptySubclass()
		 * @generated
		 */
        EClass EMPTY_SUBCLASS = eINSTANCE.getEmptySubclass();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle <em>Empty Subclass Handle</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle
		 * @see com.ibm.team.repository.internal.tests.emptysubclass.impl.EmptysubclassPackageImpl#getEmptySubclassHandle()
		 * @generated
		 */
        EClass EMPTY_SUBCLASS_HANDLE = eINSTANCE.getEmptySubclassHandle();

	}

} //EmptysubclassPackage
