package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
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
 * @see com.ibm.team.repository.service.internal.validitymodel.ValiditymodelFactory
 * @model kind="package"
 * @generated
 */
public interface ValiditymodelPackage extends EPackage {
    /**
     * The package name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNAME = "validitymodel";

    /**
     * The package namespace URI.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_URI = "com.ibm.team.validity";

    /**
     * The package namespace name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_PREFIX = "validitymodel";

    /**
     * The singleton instance of the package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    ValiditymodelPackage eINSTANCE = ValiditymodelPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl <em>Validity Info</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityInfo()
     * @generated
     */
    int VALIDITY_INFO = 0;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Merge Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__MERGE_PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Working Copy Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__WORKING_COPY_PREDECESSOR = 17;

    /**
     * The feature id for the '<em><b>Working Copy Merge Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__WORKING_COPY_MERGE_PREDECESSOR = 18;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__PREDECESSOR = 19;

    /**
     * The feature id for the '<em><b>Linktype</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__LINKTYPE = 20;

    /**
     * The feature id for the '<em><b>Validity Description</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__VALIDITY_DESCRIPTION = 21;

    /**
     * The feature id for the '<em><b>Source Concept Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__SOURCE_CONCEPT_ID = 22;

    /**
     * The feature id for the '<em><b>Source Content Hash</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__SOURCE_CONTENT_HASH = 23;

    /**
     * The feature id for the '<em><b>Target Concept Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__TARGET_CONCEPT_ID = 24;

    /**
     * The feature id for the '<em><b>Target Content Hash</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__TARGET_CONTENT_HASH = 25;

    /**
     * The feature id for the '<em><b>Status</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__STATUS = 26;

    /**
     * The feature id for the '<em><b>Validity Context</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO__VALIDITY_CONTEXT = 27;

    /**
     * The number of structural features of the '<em>Validity Info</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO_FEATURE_COUNT = 28;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoHandleImpl <em>Validity Info Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoHandleImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityInfoHandle()
     * @generated
     */
    int VALIDITY_INFO_HANDLE = 1;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Validity Info Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoHandleFacadeImpl <em>Validity Info Handle Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoHandleFacadeImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityInfoHandleFacade()
     * @generated
     */
    int VALIDITY_INFO_HANDLE_FACADE = 2;

    /**
     * The number of structural features of the '<em>Validity Info Handle Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO_HANDLE_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoFacadeImpl <em>Validity Info Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoFacadeImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityInfoFacade()
     * @generated
     */
    int VALIDITY_INFO_FACADE = 3;

    /**
     * The number of structural features of the '<em>Validity Info Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_INFO_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextImpl <em>Validity Context</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityContext()
     * @generated
     */
    int VALIDITY_CONTEXT = 4;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__NAME = 17;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT__DESCRIPTION = 18;

    /**
     * The number of structural features of the '<em>Validity Context</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT_FEATURE_COUNT = 19;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextHandleImpl <em>Validity Context Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextHandleImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityContextHandle()
     * @generated
     */
    int VALIDITY_CONTEXT_HANDLE = 5;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Validity Context Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextHandleFacadeImpl <em>Validity Context Handle Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextHandleFacadeImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityContextHandleFacade()
     * @generated
     */
    int VALIDITY_CONTEXT_HANDLE_FACADE = 6;

    /**
     * The number of structural features of the '<em>Validity Context Handle Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT_HANDLE_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextFacadeImpl <em>Validity Context Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextFacadeImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityContextFacade()
     * @generated
     */
    int VALIDITY_CONTEXT_FACADE = 7;

    /**
     * The number of structural features of the '<em>Validity Context Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_CONTEXT_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingImpl <em>Content Hash To Version Mapping</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getContentHashToVersionMapping()
     * @generated
     */
    int CONTENT_HASH_TO_VERSION_MAPPING = 8;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Content Hash</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__CONTENT_HASH = 17;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING__VERSION = 18;

    /**
     * The number of structural features of the '<em>Content Hash To Version Mapping</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_FEATURE_COUNT = 19;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingHandleImpl <em>Content Hash To Version Mapping Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingHandleImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getContentHashToVersionMappingHandle()
     * @generated
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_HANDLE = 9;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Content Hash To Version Mapping Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingHandleFacadeImpl <em>Content Hash To Version Mapping Handle Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingHandleFacadeImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getContentHashToVersionMappingHandleFacade()
     * @generated
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_HANDLE_FACADE = 10;

    /**
     * The number of structural features of the '<em>Content Hash To Version Mapping Handle Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_HANDLE_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingFacadeImpl <em>Content Hash To Version Mapping Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingFacadeImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getContentHashToVersionMappingFacade()
     * @generated
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_FACADE = 11;

    /**
     * The number of structural features of the '<em>Content Hash To Version Mapping Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int CONTENT_HASH_TO_VERSION_MAPPING_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileImpl <em>Validity Profile</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityProfile()
     * @generated
     */
    int VALIDITY_PROFILE = 12;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' map.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Merge Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__MERGE_PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Working Copy Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__WORKING_COPY_PREDECESSOR = 17;

    /**
     * The feature id for the '<em><b>Working Copy Merge Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__WORKING_COPY_MERGE_PREDECESSOR = 18;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__PREDECESSOR = 19;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__NAME = 20;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE__DESCRIPTION = 21;

    /**
     * The number of structural features of the '<em>Validity Profile</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE_FEATURE_COUNT = 22;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileHandleImpl <em>Validity Profile Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileHandleImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityProfileHandle()
     * @generated
     */
    int VALIDITY_PROFILE_HANDLE = 13;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Validity Profile Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileHandleFacadeImpl <em>Validity Profile Handle Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileHandleFacadeImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityProfileHandleFacade()
     * @generated
     */
    int VALIDITY_PROFILE_HANDLE_FACADE = 14;

    /**
     * The number of structural features of the '<em>Validity Profile Handle Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE_HANDLE_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileFacadeImpl <em>Validity Profile Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileFacadeImpl
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityProfileFacade()
     * @generated
     */
    int VALIDITY_PROFILE_FACADE = 15;

    /**
     * The number of structural features of the '<em>Validity Profile Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VALIDITY_PROFILE_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityStatus <em>Status</em>}' enum.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityStatus
     * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityStatus()
     * @generated
     */
    int VALIDITY_STATUS = 16;

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfo <em>Validity Info</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Info</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfo
     * @generated
     */
    EClass getValidityInfo();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getLinktype <em>Linktype</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Linktype</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getLinktype()
     * @see #getValidityInfo()
     * @generated
     */
    EAttribute getValidityInfo_Linktype();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getValidityDescription <em>Validity Description</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Validity Description</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getValidityDescription()
     * @see #getValidityInfo()
     * @generated
     */
    EAttribute getValidityInfo_ValidityDescription();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getSourceConceptId <em>Source Concept Id</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Source Concept Id</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getSourceConceptId()
     * @see #getValidityInfo()
     * @generated
     */
    EAttribute getValidityInfo_SourceConceptId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getSourceContentHash <em>Source Content Hash</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Source Content Hash</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getSourceContentHash()
     * @see #getValidityInfo()
     * @generated
     */
    EAttribute getValidityInfo_SourceContentHash();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getTargetConceptId <em>Target Concept Id</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Target Concept Id</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getTargetConceptId()
     * @see #getValidityInfo()
     * @generated
     */
    EAttribute getValidityInfo_TargetConceptId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getTargetContentHash <em>Target Content Hash</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Target Content Hash</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getTargetContentHash()
     * @see #getValidityInfo()
     * @generated
     */
    EAttribute getValidityInfo_TargetContentHash();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getStatus <em>Status</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Status</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getStatus()
     * @see #getValidityInfo()
     * @generated
     */
    EAttribute getValidityInfo_Status();

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getValidityContext <em>Validity Context</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the reference '<em>Validity Context</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfo#getValidityContext()
     * @see #getValidityInfo()
     * @generated
     */
    EReference getValidityInfo_ValidityContext();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfoHandle <em>Validity Info Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Info Handle</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfoHandle
     * @generated
     */
    EClass getValidityInfoHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfoHandleFacade <em>Validity Info Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Info Handle Facade</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfoHandleFacade
     * @generated
     */
    EClass getValidityInfoHandleFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityInfoFacade <em>Validity Info Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Info Facade</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityInfoFacade
     * @generated
     */
    EClass getValidityInfoFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityContext <em>Validity Context</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Context</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityContext
     * @generated
     */
    EClass getValidityContext();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityContext#getName <em>Name</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityContext#getName()
     * @see #getValidityContext()
     * @generated
     */
    EAttribute getValidityContext_Name();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityContext#getDescription <em>Description</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Description</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityContext#getDescription()
     * @see #getValidityContext()
     * @generated
     */
    EAttribute getValidityContext_Description();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityContextHandle <em>Validity Context Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Context Handle</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityContextHandle
     * @generated
     */
    EClass getValidityContextHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityContextHandleFacade <em>Validity Context Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Context Handle Facade</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityContextHandleFacade
     * @generated
     */
    EClass getValidityContextHandleFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityContextFacade <em>Validity Context Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Context Facade</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityContextFacade
     * @generated
     */
    EClass getValidityContextFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping <em>Content Hash To Version Mapping</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Content Hash To Version Mapping</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping
     * @generated
     */
    EClass getContentHashToVersionMapping();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping#getContentHash <em>Content Hash</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Content Hash</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping#getContentHash()
     * @see #getContentHashToVersionMapping()
     * @generated
     */
    EAttribute getContentHashToVersionMapping_ContentHash();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping#getVersion <em>Version</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Version</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping#getVersion()
     * @see #getContentHashToVersionMapping()
     * @generated
     */
    EAttribute getContentHashToVersionMapping_Version();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingHandle <em>Content Hash To Version Mapping Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Content Hash To Version Mapping Handle</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingHandle
     * @generated
     */
    EClass getContentHashToVersionMappingHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingHandleFacade <em>Content Hash To Version Mapping Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Content Hash To Version Mapping Handle Facade</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingHandleFacade
     * @generated
     */
    EClass getContentHashToVersionMappingHandleFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingFacade <em>Content Hash To Version Mapping Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Content Hash To Version Mapping Facade</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingFacade
     * @generated
     */
    EClass getContentHashToVersionMappingFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityProfile <em>Validity Profile</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Profile</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityProfile
     * @generated
     */
    EClass getValidityProfile();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityProfile#getName <em>Name</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityProfile#getName()
     * @see #getValidityProfile()
     * @generated
     */
    EAttribute getValidityProfile_Name();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityProfile#getDescription <em>Description</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Description</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityProfile#getDescription()
     * @see #getValidityProfile()
     * @generated
     */
    EAttribute getValidityProfile_Description();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityProfileHandle <em>Validity Profile Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Profile Handle</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityProfileHandle
     * @generated
     */
    EClass getValidityProfileHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityProfileHandleFacade <em>Validity Profile Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Profile Handle Facade</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityProfileHandleFacade
     * @generated
     */
    EClass getValidityProfileHandleFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityProfileFacade <em>Validity Profile Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Validity Profile Facade</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityProfileFacade
     * @generated
     */
    EClass getValidityProfileFacade();

    /**
     * Returns the meta object for enum '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityStatus <em>Status</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for enum '<em>Status</em>'.
     * @see com.ibm.team.repository.service.internal.validitymodel.ValidityStatus
     * @generated
     */
    EEnum getValidityStatus();

    /**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
    ValiditymodelFactory getValiditymodelFactory();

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
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl <em>Validity Info</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityInfo()
         * @generated
         */
        EClass VALIDITY_INFO = eINSTANCE.getValidityInfo();

        /**
         * The meta object literal for the '<em><b>Linktype</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_INFO__LINKTYPE = eINSTANCE.getValidityInfo_Linktype();

        /**
         * The meta object literal for the '<em><b>Validity Description</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_INFO__VALIDITY_DESCRIPTION = eINSTANCE.getValidityInfo_ValidityDescription();

        /**
         * The meta object literal for the '<em><b>Source Concept Id</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_INFO__SOURCE_CONCEPT_ID = eINSTANCE.getValidityInfo_SourceConceptId();

        /**
         * The meta object literal for the '<em><b>Source Content Hash</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_INFO__SOURCE_CONTENT_HASH = eINSTANCE.getValidityInfo_SourceContentHash();

        /**
         * The meta object literal for the '<em><b>Target Concept Id</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_INFO__TARGET_CONCEPT_ID = eINSTANCE.getValidityInfo_TargetConceptId();

        /**
         * The meta object literal for the '<em><b>Target Content Hash</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_INFO__TARGET_CONTENT_HASH = eINSTANCE.getValidityInfo_TargetContentHash();

        /**
         * The meta object literal for the '<em><b>Status</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_INFO__STATUS = eINSTANCE.getValidityInfo_Status();

        /**
         * The meta object literal for the '<em><b>Validity Context</b></em>' reference feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference VALIDITY_INFO__VALIDITY_CONTEXT = eINSTANCE.getValidityInfo_ValidityContext();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoHandleImpl <em>Validity Info Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoHandleImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityInfoHandle()
         * @generated
         */
        EClass VALIDITY_INFO_HANDLE = eINSTANCE.getValidityInfoHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoHandleFacadeImpl <em>Validity Info Handle Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoHandleFacadeImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityInfoHandleFacade()
         * @generated
         */
        EClass VALIDITY_INFO_HANDLE_FACADE = eINSTANCE.getValidityInfoHandleFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoFacadeImpl <em>Validity Info Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoFacadeImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityInfoFacade()
         * @generated
         */
        EClass VALIDITY_INFO_FACADE = eINSTANCE.getValidityInfoFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextImpl <em>Validity Context</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityContext()
         * @generated
         */
        EClass VALIDITY_CONTEXT = eINSTANCE.getValidityContext();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_CONTEXT__NAME = eINSTANCE.getValidityContext_Name();

        /**
         * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_CONTEXT__DESCRIPTION = eINSTANCE.getValidityContext_Description();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextHandleImpl <em>Validity Context Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextHandleImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityContextHandle()
         * @generated
         */
        EClass VALIDITY_CONTEXT_HANDLE = eINSTANCE.getValidityContextHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextHandleFacadeImpl <em>Validity Context Handle Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextHandleFacadeImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityContextHandleFacade()
         * @generated
         */
        EClass VALIDITY_CONTEXT_HANDLE_FACADE = eINSTANCE.getValidityContextHandleFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextFacadeImpl <em>Validity Context Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextFacadeImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityContextFacade()
         * @generated
         */
        EClass VALIDITY_CONTEXT_FACADE = eINSTANCE.getValidityContextFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingImpl <em>Content Hash To Version Mapping</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getContentHashToVersionMapping()
         * @generated
         */
        EClass CONTENT_HASH_TO_VERSION_MAPPING = eINSTANCE.getContentHashToVersionMapping();

        /**
         * The meta object literal for the '<em><b>Content Hash</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute CONTENT_HASH_TO_VERSION_MAPPING__CONTENT_HASH = eINSTANCE.getContentHashToVersionMapping_ContentHash();

        /**
         * The meta object literal for the '<em><b>Version</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute CONTENT_HASH_TO_VERSION_MAPPING__VERSION = eINSTANCE.getContentHashToVersionMapping_Version();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingHandleImpl <em>Content Hash To Version Mapping Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingHandleImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getContentHashToVersionMappingHandle()
         * @generated
         */
        EClass CONTENT_HASH_TO_VERSION_MAPPING_HANDLE = eINSTANCE.getContentHashToVersionMappingHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingHandleFacadeImpl <em>Content Hash To Version Mapping Handle Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingHandleFacadeImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getContentHashToVersionMappingHandleFacade()
         * @generated
         */
        EClass CONTENT_HASH_TO_VERSION_MAPPING_HANDLE_FACADE = eINSTANCE.getContentHashToVersionMappingHandleFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingFacadeImpl <em>Content Hash To Version Mapping Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingFacadeImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getContentHashToVersionMappingFacade()
         * @generated
         */
        EClass CONTENT_HASH_TO_VERSION_MAPPING_FACADE = eINSTANCE.getContentHashToVersionMappingFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileImpl <em>Validity Profile</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityProfile()
         * @generated
         */
        EClass VALIDITY_PROFILE = eINSTANCE.getValidityProfile();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_PROFILE__NAME = eINSTANCE.getValidityProfile_Name();

        /**
         * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute VALIDITY_PROFILE__DESCRIPTION = eINSTANCE.getValidityProfile_Description();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileHandleImpl <em>Validity Profile Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileHandleImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityProfileHandle()
         * @generated
         */
        EClass VALIDITY_PROFILE_HANDLE = eINSTANCE.getValidityProfileHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileHandleFacadeImpl <em>Validity Profile Handle Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileHandleFacadeImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityProfileHandleFacade()
         * @generated
         */
        EClass VALIDITY_PROFILE_HANDLE_FACADE = eINSTANCE.getValidityProfileHandleFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileFacadeImpl <em>Validity Profile Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValidityProfileFacadeImpl
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityProfileFacade()
         * @generated
         */
        EClass VALIDITY_PROFILE_FACADE = eINSTANCE.getValidityProfileFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.validitymodel.ValidityStatus <em>Status</em>}' enum.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.validitymodel.ValidityStatus
         * @see com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelPackageImpl#getValidityStatus()
         * @generated
         */
        EEnum VALIDITY_STATUS = eINSTANCE.getValidityStatus();

    }

} //ValiditymodelPackage
