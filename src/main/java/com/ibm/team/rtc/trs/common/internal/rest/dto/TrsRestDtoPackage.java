package com.ibm.team.rtc.trs.common.internal.rest.dto;

import com.ibm.team.rtc.trs.common.internal.rest.dto.impl.TrsRestDtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 *
 * 
 * @see com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoFactory
 * @generated
 */
public interface TrsRestDtoPackage extends EPackage {
    /**
     * <!-- begin-user-doc --> Name of the package <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNAME = "rest";

    /**
     * <!-- begin-user-doc --> Namespace URI of the package <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_URI = "com.ibm.team.rtc.trs.rest.dto";

    /**
     * <!-- begin-user-doc --> Prefix of the package. <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_PREFIX = "trs.RestDTO";

    /**
     * <!-- begin-user-doc --> The singleton instance of the package.
     * <p>
     * This field or accessor methods provided by {@link com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage}
     * package are non-API and subject to change. Extreme care should be taken!
     * <p>
     * <!-- end-user-doc -->
     * 
     * @generated
     */
    TrsRestDtoPackage eINSTANCE = TrsRestDtoPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl
     * <em>Validation Result DTO</em>}' class.
     * <p>
     * <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API
     * and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @see com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl
     * @see com.ibm.team.rtc.trs.common.internal.rest.dto.impl.TrsRestDtoPackageImpl#getValidationResultDTO()
     */
    int VALIDATION_RESULT_DTO = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__ITEM_ID = 0;

    /**
     * The feature id for the '<em><b>Feed Id</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__FEED_ID = 1;

    /**
     * The feature id for the '<em><b>Feed Label</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__FEED_LABEL = 2;

    /**
     * The feature id for the '<em><b>Type</b></em>' attribute. <!-- begin-user-doc --> This field or accessor methods
     * provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be taken!
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__TYPE = 3;

    /**
     * The feature id for the '<em><b>Status</b></em>' attribute. <!-- begin-user-doc --> This field or accessor methods
     * provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be taken!
     * <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__STATUS = 4;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__DESCRIPTION = 5;

    /**
     * The feature id for the '<em><b>Total Entry Count</b></em>' attribute. <!-- begin-user-doc --> This field or
     * accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care
     * should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__TOTAL_ENTRY_COUNT = 6;

    /**
     * The feature id for the '<em><b>Page Of Entries</b></em>' containment reference list. <!-- begin-user-doc --> This
     * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
     * Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__PAGE_OF_ENTRIES = 7;

    /**
     * The feature id for the '<em><b>Next Page Descriptor</b></em>' attribute. <!-- begin-user-doc --> This field or
     * accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care
     * should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__NEXT_PAGE_DESCRIPTOR = 8;

    /**
     * The feature id for the '<em><b>Referenced Item Type Namespace</b></em>' attribute. <!-- begin-user-doc --> This
     * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
     * Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__REFERENCED_ITEM_TYPE_NAMESPACE = 9;

    /**
     * The feature id for the '<em><b>Referenced Item Type Name</b></em>' attribute. <!-- begin-user-doc --> This field
     * or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care
     * should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__REFERENCED_ITEM_TYPE_NAME = 10;

    /**
     * The feature id for the '<em><b>Referenced Item Id</b></em>' attribute. <!-- begin-user-doc --> This field or
     * accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care
     * should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__REFERENCED_ITEM_ID = 11;

    /**
     * The feature id for the '<em><b>Event Time</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO__EVENT_TIME = 12;

    /**
     * The number of structural features of the '<em>Validation Result DTO</em>' class. <!-- begin-user-doc --> This
     * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
     * Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULT_DTO_FEATURE_COUNT = 13;

    /**
     * The meta object id for the '
     * {@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationEntryDTOImpl <em>Validation Entry DTO</em>}'
     * class. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are
     * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @see com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationEntryDTOImpl
     * @see com.ibm.team.rtc.trs.common.internal.rest.dto.impl.TrsRestDtoPackageImpl#getValidationEntryDTO()
     */
    int VALIDATION_ENTRY_DTO = 1;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_ENTRY_DTO__ITEM_ID = 0;

    /**
     * The feature id for the '<em><b>Resource Uri</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_ENTRY_DTO__RESOURCE_URI = 1;

    /**
     * The feature id for the '<em><b>Message</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_ENTRY_DTO__MESSAGE = 2;

    /**
     * The feature id for the '<em><b>Severity</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_ENTRY_DTO__SEVERITY = 3;

    /**
     * The feature id for the '<em><b>Resolved</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_ENTRY_DTO__RESOLVED = 4;

    /**
     * The feature id for the '<em><b>Resolution</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_ENTRY_DTO__RESOLUTION = 5;

    /**
     * The feature id for the '<em><b>Data</b></em>' containment reference. <!-- begin-user-doc --> This field or
     * accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care
     * should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_ENTRY_DTO__DATA = 6;

    /**
     * The number of structural features of the '<em>Validation Entry DTO</em>' class. <!-- begin-user-doc --> This field
     * or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care
     * should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_ENTRY_DTO_FEATURE_COUNT = 7;

    /**
     * The meta object id for the '{@link ValidationDataDTOImpl <em>Validation Data DTO</em>}' class. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @see ValidationDataDTOImpl
     * @see TrsRestDtoPackageImpl#getValidationDataDTO()
     */
    int VALIDATION_DATA_DTO = 2;

    /**
     * The feature id for the '<em><b>Entry Id</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_DATA_DTO__ENTRY_ID = 0;

    /**
     * The number of structural features of the '<em>Validation Data DTO</em>' class. <!-- begin-user-doc --> This field
     * or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care
     * should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_DATA_DTO_FEATURE_COUNT = 1;

    /**
     * The meta object id for the '{@link ETagRepairDataDTOImpl <em>ETag Repair Data DTO</em>}' class. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @see ETagRepairDataDTOImpl
     * @see TrsRestDtoPackageImpl#getETagRepairDataDTO()
     */
    int ETAG_REPAIR_DATA_DTO = 3;

    /**
     * The feature id for the '<em><b>Entry Id</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ETAG_REPAIR_DATA_DTO__ENTRY_ID = VALIDATION_DATA_DTO__ENTRY_ID;

    /**
     * The feature id for the '<em><b>Expected Value</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ETAG_REPAIR_DATA_DTO__EXPECTED_VALUE = 1;

    /**
     * The number of structural features of the '<em>ETag Repair Data DTO</em>' class. <!-- begin-user-doc --> This field
     * or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care
     * should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ETAG_REPAIR_DATA_DTO_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '{@link AttributeRepairDataDTOImpl <em>Attribute Repair Data DTO</em>}' class. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @see AttributeRepairDataDTOImpl
     * @see TrsRestDtoPackageImpl#getAttributeRepairDataDTO()
     */
    int ATTRIBUTE_REPAIR_DATA_DTO = 4;

    /**
     * The feature id for the '<em><b>Entry Id</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ATTRIBUTE_REPAIR_DATA_DTO__ENTRY_ID = VALIDATION_DATA_DTO__ENTRY_ID;

    /**
     * The feature id for the '<em><b>Attribute Name</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ATTRIBUTE_REPAIR_DATA_DTO__ATTRIBUTE_NAME = 1;

    /**
     * The feature id for the '<em><b>Expected Value</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ATTRIBUTE_REPAIR_DATA_DTO__EXPECTED_VALUE = 2;

    /**
     * The number of structural features of the '<em>Attribute Repair Data DTO</em>' class. <!-- begin-user-doc --> This
     * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
     * Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int ATTRIBUTE_REPAIR_DATA_DTO_FEATURE_COUNT = 3;

    /**
     * The meta object id for the '{@link ValidationResultsDTOImpl <em>Validation Results DTO</em>}' class. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @see ValidationResultsDTOImpl
     * @see TrsRestDtoPackageImpl#getValidationResultsDTO()
     */
    int VALIDATION_RESULTS_DTO = 5;

    /**
     * The feature id for the '<em><b>Results</b></em>' containment reference list. <!-- begin-user-doc --> This field or
     * accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care
     * should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULTS_DTO__RESULTS = 0;

    /**
     * The feature id for the '<em><b>Next Page</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULTS_DTO__NEXT_PAGE = 1;

    /**
     * The number of structural features of the '<em>Validation Results DTO</em>' class. <!-- begin-user-doc --> This
     * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
     * Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int VALIDATION_RESULTS_DTO_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '{@link MissingBaseEntryRepairDataDTOImpl <em>Missing Base Entry Repair Data DTO</em>}
     * ' class. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are
     * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @see MissingBaseEntryRepairDataDTOImpl
     * @see TrsRestDtoPackageImpl#getMissingBaseEntryRepairDataDTO()
     */
    int MISSING_BASE_ENTRY_REPAIR_DATA_DTO = 6;

    /**
     * The feature id for the '<em><b>Entry Id</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int MISSING_BASE_ENTRY_REPAIR_DATA_DTO__ENTRY_ID = VALIDATION_DATA_DTO__ENTRY_ID;

    /**
     * The feature id for the '<em><b>Attribute Name</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int MISSING_BASE_ENTRY_REPAIR_DATA_DTO__ATTRIBUTE_NAME = VALIDATION_DATA_DTO_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Expected Value</b></em>' attribute. <!-- begin-user-doc --> This field or accessor
     * methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be
     * taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int MISSING_BASE_ENTRY_REPAIR_DATA_DTO__EXPECTED_VALUE = VALIDATION_DATA_DTO_FEATURE_COUNT + 1;

    /**
     * The number of structural features of the '<em>Missing Base Entry Repair Data DTO</em>' class. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int MISSING_BASE_ENTRY_REPAIR_DATA_DTO_FEATURE_COUNT = VALIDATION_DATA_DTO_FEATURE_COUNT + 2;

    /**
     * Returns the meta object for class '{@link ValidationResultDTO <em>Validation Result DTO</em>}'.
     * <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are
     * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Validation Result DTO</em>'.
     * @see com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultDTO
     * @generated
     */
    EClass getValidationResultDTO();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getItemId <em>Item Id</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Item Id</em>'.
     * @see ValidationResultDTO#getItemId()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_ItemId();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getFeedId <em>Feed Id</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Feed Id</em>'.
     * @see ValidationResultDTO#getFeedId()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_FeedId();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getFeedLabel <em>Feed Label</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Feed Label</em>'.
     * @see ValidationResultDTO#getFeedLabel()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_FeedLabel();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getType <em>Type</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Type</em>'.
     * @see ValidationResultDTO#getType()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_Type();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getStatus <em>Status</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Status</em>'.
     * @see ValidationResultDTO#getStatus()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_Status();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getDescription <em>Description</em>}'.
     * <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API
     * and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Description</em>'.
     * @see ValidationResultDTO#getDescription()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_Description();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getTotalEntryCount <em>Total Entry
     * Count</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package
     * are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Total Entry Count</em>'.
     * @see ValidationResultDTO#getTotalEntryCount()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_TotalEntryCount();

    /**
     * Returns the meta object for the containment reference list '{@link ValidationResultDTO#getPageOfEntries <em>Page
     * Of Entries</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage}
     * package are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Page Of Entries</em>'.
     * @see ValidationResultDTO#getPageOfEntries()
     * @see #getValidationResultDTO()
     * @generated
     */
    EReference getValidationResultDTO_PageOfEntries();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getNextPageDescriptor <em>Next Page
     * Descriptor</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage}
     * package are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Next Page Descriptor</em>'.
     * @see ValidationResultDTO#getNextPageDescriptor()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_NextPageDescriptor();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getReferencedItemTypeNamespace
     * <em>Referenced Item Type Namespace</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by
     * {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be taken! <!--
     * end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Referenced Item Type Namespace</em>'.
     * @see ValidationResultDTO#getReferencedItemTypeNamespace()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_ReferencedItemTypeNamespace();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getReferencedItemTypeName <em>Referenced
     * Item Type Name</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by
     * {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme care should be taken! <!--
     * end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Referenced Item Type Name</em>'.
     * @see ValidationResultDTO#getReferencedItemTypeName()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_ReferencedItemTypeName();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getReferencedItemId <em>Referenced Item
     * Id</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package
     * are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Referenced Item Id</em>'.
     * @see ValidationResultDTO#getReferencedItemId()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_ReferencedItemId();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultDTO#getEventTime <em>Event Time</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Event Time</em>'.
     * @see ValidationResultDTO#getEventTime()
     * @see #getValidationResultDTO()
     * @generated
     */
    EAttribute getValidationResultDTO_EventTime();

    /**
     * Returns the meta object for class '{@link ValidationEntryDTO <em>Validation Entry DTO</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Validation Entry DTO</em>'.
     * @see com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationEntryDTO
     * @generated
     */
    EClass getValidationEntryDTO();

    /**
     * Returns the meta object for the attribute '{@link ValidationEntryDTO#getItemId <em>Item Id</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Item Id</em>'.
     * @see ValidationEntryDTO#getItemId()
     * @see #getValidationEntryDTO()
     * @generated
     */
    EAttribute getValidationEntryDTO_ItemId();

    /**
     * Returns the meta object for the attribute '{@link ValidationEntryDTO#getMessage <em>Message</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Message</em>'.
     * @see ValidationEntryDTO#getMessage()
     * @see #getValidationEntryDTO()
     * @generated
     */
    EAttribute getValidationEntryDTO_Message();

    /**
     * Returns the meta object for the attribute '{@link ValidationEntryDTO#getResourceUri <em>Resource Uri</em>}'.
     * <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are
     * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Resource Uri</em>'.
     * @see ValidationEntryDTO#getResourceUri()
     * @see #getValidationEntryDTO()
     * @generated
     */
    EAttribute getValidationEntryDTO_ResourceUri();

    /**
     * Returns the meta object for the attribute '{@link ValidationEntryDTO#getSeverity <em>Severity</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Severity</em>'.
     * @see ValidationEntryDTO#getSeverity()
     * @see #getValidationEntryDTO()
     * @generated
     */
    EAttribute getValidationEntryDTO_Severity();

    /**
     * Returns the meta object for the attribute '{@link ValidationEntryDTO#isResolved <em>Resolved</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Resolved</em>'.
     * @see ValidationEntryDTO#isResolved()
     * @see #getValidationEntryDTO()
     * @generated
     */
    EAttribute getValidationEntryDTO_Resolved();

    /**
     * Returns the meta object for the attribute '{@link ValidationEntryDTO#getResolution <em>Resolution</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Resolution</em>'.
     * @see ValidationEntryDTO#getResolution()
     * @see #getValidationEntryDTO()
     * @generated
     */
    EAttribute getValidationEntryDTO_Resolution();

    /**
     * Returns the meta object for the containment reference '{@link ValidationEntryDTO#getData <em>Data</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference '<em>Data</em>'.
     * @see ValidationEntryDTO#getData()
     * @see #getValidationEntryDTO()
     * @generated
     */
    EReference getValidationEntryDTO_Data();

    /**
     * Returns the meta object for class '{@link ValidationDataDTO <em>Validation Data DTO</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Validation Data DTO</em>'.
     * @see ValidationDataDTO
     * @generated
     */
    EClass getValidationDataDTO();

    /**
     * Returns the meta object for the attribute '{@link ValidationDataDTO#getEntryId <em>Entry Id</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Entry Id</em>'.
     * @see ValidationDataDTO#getEntryId()
     * @see #getValidationDataDTO()
     * @generated
     */
    EAttribute getValidationDataDTO_EntryId();

    /**
     * Returns the meta object for class '{@link ETagRepairDataDTO <em>ETag Repair Data DTO</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>ETag Repair Data DTO</em>'.
     * @see ETagRepairDataDTO
     * @generated
     */
    EClass getETagRepairDataDTO();

    /**
     * Returns the meta object for the attribute '{@link ETagRepairDataDTO#getExpectedValue <em>Expected Value</em>}'.
     * <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are
     * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Expected Value</em>'.
     * @see ETagRepairDataDTO#getExpectedValue()
     * @see #getETagRepairDataDTO()
     * @generated
     */
    EAttribute getETagRepairDataDTO_ExpectedValue();

    /**
     * Returns the meta object for class '{@link AttributeRepairDataDTO <em>Attribute Repair Data DTO</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Attribute Repair Data DTO</em>'.
     * @see AttributeRepairDataDTO
     * @generated
     */
    EClass getAttributeRepairDataDTO();

    /**
     * Returns the meta object for the attribute '{@link AttributeRepairDataDTO#getAttributeName <em>Attribute
     * Name</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage}
     * package are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Attribute Name</em>'.
     * @see AttributeRepairDataDTO#getAttributeName()
     * @see #getAttributeRepairDataDTO()
     * @generated
     */
    EAttribute getAttributeRepairDataDTO_AttributeName();

    /**
     * Returns the meta object for the attribute '{@link AttributeRepairDataDTO#getExpectedValue <em>Expected
     * Value</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage}
     * package are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Expected Value</em>'.
     * @see AttributeRepairDataDTO#getExpectedValue()
     * @see #getAttributeRepairDataDTO()
     * @generated
     */
    EAttribute getAttributeRepairDataDTO_ExpectedValue();

    /**
     * Returns the meta object for class '{@link ValidationResultsDTO <em>Validation Results DTO</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Validation Results DTO</em>'.
     * @see ValidationResultsDTO
     * @generated
     */
    EClass getValidationResultsDTO();

    /**
     * Returns the meta object for the containment reference list '{@link ValidationResultsDTO#getResults <em>Results</em>
     * }'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are
     * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the containment reference list '<em>Results</em>'.
     * @see ValidationResultsDTO#getResults()
     * @see #getValidationResultsDTO()
     * @generated
     */
    EReference getValidationResultsDTO_Results();

    /**
     * Returns the meta object for the attribute '{@link ValidationResultsDTO#getNextPage <em>Next Page</em>}'. <!--
     * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and
     * subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Next Page</em>'.
     * @see ValidationResultsDTO#getNextPage()
     * @see #getValidationResultsDTO()
     * @generated
     */
    EAttribute getValidationResultsDTO_NextPage();

    /**
     * Returns the meta object for class '{@link MissingBaseEntryRepairDataDTO <em>Missing Base Entry Repair Data
     * DTO</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package
     * are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for class '<em>Missing Base Entry Repair Data DTO</em>'.
     * @see MissingBaseEntryRepairDataDTO
     * @generated
     */
    EClass getMissingBaseEntryRepairDataDTO();

    /**
     * Returns the meta object for the attribute '{@link MissingBaseEntryRepairDataDTO#getAttributeName <em>Attribute
     * Name</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage}
     * package are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Attribute Name</em>'.
     * @see MissingBaseEntryRepairDataDTO#getAttributeName()
     * @see #getMissingBaseEntryRepairDataDTO()
     * @generated
     */
    EAttribute getMissingBaseEntryRepairDataDTO_AttributeName();

    /**
     * Returns the meta object for the attribute '{@link MissingBaseEntryRepairDataDTO#getExpectedValue <em>Expected
     * Value</em>}'. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage}
     * package are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Expected Value</em>'.
     * @see MissingBaseEntryRepairDataDTO#getExpectedValue()
     * @see #getMissingBaseEntryRepairDataDTO()
     * @generated
     */
    EAttribute getMissingBaseEntryRepairDataDTO_ExpectedValue();

    /**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are
     * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
     * 
     * @return the factory that creates the instances of the model.
     * @generated
     */
    TrsRestDtoFactory getTrsRestDtoFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each operation of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * 
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link ValidationResultDTOImpl <em>Validation Result DTO</em>}' class.
         * <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are
         * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @see ValidationResultDTOImpl
         * @see TrsRestDtoPackageImpl#getValidationResultDTO()
         * @generated
         */
        EClass VALIDATION_RESULT_DTO = TrsRestDtoPackage.eINSTANCE.getValidationResultDTO();

        /**
         * The meta object literal for the '<em><b>Item Id</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__ITEM_ID = TrsRestDtoPackage.eINSTANCE.getValidationResultDTO_ItemId();

        /**
         * The meta object literal for the '<em><b>Feed Id</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__FEED_ID = TrsRestDtoPackage.eINSTANCE.getValidationResultDTO_FeedId();

        /**
         * The meta object literal for the '<em><b>Feed Label</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__FEED_LABEL = TrsRestDtoPackage.eINSTANCE.getValidationResultDTO_FeedLabel();

        /**
         * The meta object literal for the '<em><b>Type</b></em>' attribute feature. <!-- begin-user-doc --> This field
         * or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change. Extreme
         * care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__TYPE = TrsRestDtoPackage.eINSTANCE.getValidationResultDTO_Type();

        /**
         * The meta object literal for the '<em><b>Status</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__STATUS = TrsRestDtoPackage.eINSTANCE.getValidationResultDTO_Status();

        /**
         * The meta object literal for the '<em><b>Description</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__DESCRIPTION = TrsRestDtoPackage.eINSTANCE.getValidationResultDTO_Description();

        /**
         * The meta object literal for the '<em><b>Total Entry Count</b></em>' attribute feature. <!-- begin-user-doc -->
         * This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to
         * change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__TOTAL_ENTRY_COUNT = TrsRestDtoPackage.eINSTANCE
            .getValidationResultDTO_TotalEntryCount();

        /**
         * The meta object literal for the '<em><b>Page Of Entries</b></em>' containment reference list feature. <!--
         * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API
         * and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference VALIDATION_RESULT_DTO__PAGE_OF_ENTRIES = TrsRestDtoPackage.eINSTANCE
            .getValidationResultDTO_PageOfEntries();

        /**
         * The meta object literal for the '<em><b>Next Page Descriptor</b></em>' attribute feature. <!-- begin-user-doc
         * --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to
         * change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__NEXT_PAGE_DESCRIPTOR = TrsRestDtoPackage.eINSTANCE
            .getValidationResultDTO_NextPageDescriptor();

        /**
         * The meta object literal for the '<em><b>Referenced Item Type Namespace</b></em>' attribute feature. <!--
         * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API
         * and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__REFERENCED_ITEM_TYPE_NAMESPACE = TrsRestDtoPackage.eINSTANCE
            .getValidationResultDTO_ReferencedItemTypeNamespace();

        /**
         * The meta object literal for the '<em><b>Referenced Item Type Name</b></em>' attribute feature. <!--
         * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API
         * and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__REFERENCED_ITEM_TYPE_NAME = TrsRestDtoPackage.eINSTANCE
            .getValidationResultDTO_ReferencedItemTypeName();

        /**
         * The meta object literal for the '<em><b>Referenced Item Id</b></em>' attribute feature. <!-- begin-user-doc
         * --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to
         * change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__REFERENCED_ITEM_ID = TrsRestDtoPackage.eINSTANCE
            .getValidationResultDTO_ReferencedItemId();

        /**
         * The meta object literal for the '<em><b>Event Time</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULT_DTO__EVENT_TIME = TrsRestDtoPackage.eINSTANCE.getValidationResultDTO_EventTime();

        /**
         * The meta object literal for the '{@link ValidationEntryDTOImpl <em>Validation Entry DTO</em>}' class. <!--
         * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API
         * and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @see ValidationEntryDTOImpl
         * @see TrsRestDtoPackageImpl#getValidationEntryDTO()
         * @generated
         */
        EClass VALIDATION_ENTRY_DTO = TrsRestDtoPackage.eINSTANCE.getValidationEntryDTO();

        /**
         * The meta object literal for the '<em><b>Item Id</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_ENTRY_DTO__ITEM_ID = TrsRestDtoPackage.eINSTANCE.getValidationEntryDTO_ItemId();

        /**
         * The meta object literal for the '<em><b>Message</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_ENTRY_DTO__MESSAGE = TrsRestDtoPackage.eINSTANCE.getValidationEntryDTO_Message();

        /**
         * The meta object literal for the '<em><b>Resource Uri</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_ENTRY_DTO__RESOURCE_URI = TrsRestDtoPackage.eINSTANCE.getValidationEntryDTO_ResourceUri();

        /**
         * The meta object literal for the '<em><b>Severity</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_ENTRY_DTO__SEVERITY = TrsRestDtoPackage.eINSTANCE.getValidationEntryDTO_Severity();

        /**
         * The meta object literal for the '<em><b>Resolved</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_ENTRY_DTO__RESOLVED = TrsRestDtoPackage.eINSTANCE.getValidationEntryDTO_Resolved();

        /**
         * The meta object literal for the '<em><b>Resolution</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_ENTRY_DTO__RESOLUTION = TrsRestDtoPackage.eINSTANCE.getValidationEntryDTO_Resolution();

        /**
         * The meta object literal for the '<em><b>Data</b></em>' containment reference feature. <!-- begin-user-doc -->
         * This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to
         * change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference VALIDATION_ENTRY_DTO__DATA = TrsRestDtoPackage.eINSTANCE.getValidationEntryDTO_Data();

        /**
         * The meta object literal for the '{@link ValidationDataDTOImpl <em>Validation Data DTO</em>}' class. <!--
         * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API
         * and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @see ValidationDataDTOImpl
         * @see TrsRestDtoPackageImpl#getValidationDataDTO()
         * @generated
         */
        EClass VALIDATION_DATA_DTO = TrsRestDtoPackage.eINSTANCE.getValidationDataDTO();

        /**
         * The meta object literal for the '<em><b>Entry Id</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_DATA_DTO__ENTRY_ID = TrsRestDtoPackage.eINSTANCE.getValidationDataDTO_EntryId();

        /**
         * The meta object literal for the '{@link ETagRepairDataDTOImpl <em>ETag Repair Data DTO</em>}' class. <!--
         * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API
         * and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @see ETagRepairDataDTOImpl
         * @see TrsRestDtoPackageImpl#getETagRepairDataDTO()
         * @generated
         */
        EClass ETAG_REPAIR_DATA_DTO = TrsRestDtoPackage.eINSTANCE.getETagRepairDataDTO();

        /**
         * The meta object literal for the '<em><b>Expected Value</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute ETAG_REPAIR_DATA_DTO__EXPECTED_VALUE = TrsRestDtoPackage.eINSTANCE.getETagRepairDataDTO_ExpectedValue();

        /**
         * The meta object literal for the '{@link AttributeRepairDataDTOImpl <em>Attribute Repair Data DTO</em>}'
         * class. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package
         * are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @see AttributeRepairDataDTOImpl
         * @see TrsRestDtoPackageImpl#getAttributeRepairDataDTO()
         * @generated
         */
        EClass ATTRIBUTE_REPAIR_DATA_DTO = TrsRestDtoPackage.eINSTANCE.getAttributeRepairDataDTO();

        /**
         * The meta object literal for the '<em><b>Attribute Name</b></em>' attribute feature. <!-- begin-user-doc -->
         * This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to
         * change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute ATTRIBUTE_REPAIR_DATA_DTO__ATTRIBUTE_NAME = TrsRestDtoPackage.eINSTANCE
            .getAttributeRepairDataDTO_AttributeName();

        /**
         * The meta object literal for the '<em><b>Expected Value</b></em>' attribute feature. <!-- begin-user-doc -->
         * This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to
         * change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute ATTRIBUTE_REPAIR_DATA_DTO__EXPECTED_VALUE = TrsRestDtoPackage.eINSTANCE
            .getAttributeRepairDataDTO_ExpectedValue();

        /**
         * The meta object literal for the '{@link ValidationResultsDTOImpl <em>Validation Results DTO</em>}' class.
         * <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are
         * non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @see ValidationResultsDTOImpl
         * @see TrsRestDtoPackageImpl#getValidationResultsDTO()
         * @generated
         */
        EClass VALIDATION_RESULTS_DTO = TrsRestDtoPackage.eINSTANCE.getValidationResultsDTO();

        /**
         * The meta object literal for the '<em><b>Results</b></em>' containment reference list feature. <!--
         * begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API
         * and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference VALIDATION_RESULTS_DTO__RESULTS = TrsRestDtoPackage.eINSTANCE.getValidationResultsDTO_Results();

        /**
         * The meta object literal for the '<em><b>Next Page</b></em>' attribute feature. <!-- begin-user-doc --> This
         * field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to change.
         * Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute VALIDATION_RESULTS_DTO__NEXT_PAGE = TrsRestDtoPackage.eINSTANCE.getValidationResultsDTO_NextPage();

        /**
         * The meta object literal for the '{@link MissingBaseEntryRepairDataDTOImpl <em>Missing Base Entry Repair Data
         * DTO</em>}' class. <!-- begin-user-doc --> This field or accessor methods provided by {@link TrsRestDtoPackage}
         * package are non-API and subject to change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @see MissingBaseEntryRepairDataDTOImpl
         * @see TrsRestDtoPackageImpl#getMissingBaseEntryRepairDataDTO()
         * @generated
         */
        EClass MISSING_BASE_ENTRY_REPAIR_DATA_DTO = TrsRestDtoPackage.eINSTANCE.getMissingBaseEntryRepairDataDTO();

        /**
         * The meta object literal for the '<em><b>Attribute Name</b></em>' attribute feature. <!-- begin-user-doc -->
         * This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to
         * change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute MISSING_BASE_ENTRY_REPAIR_DATA_DTO__ATTRIBUTE_NAME = TrsRestDtoPackage.eINSTANCE
            .getMissingBaseEntryRepairDataDTO_AttributeName();

        /**
         * The meta object literal for the '<em><b>Expected Value</b></em>' attribute feature. <!-- begin-user-doc -->
         * This field or accessor methods provided by {@link TrsRestDtoPackage} package are non-API and subject to
         * change. Extreme care should be taken! <!-- end-user-doc -->
         * 
         * @generated
         */
        EAttribute MISSING_BASE_ENTRY_REPAIR_DATA_DTO__EXPECTED_VALUE = TrsRestDtoPackage.eINSTANCE
            .getMissingBaseEntryRepairDataDTO_ExpectedValue();

    }

}
