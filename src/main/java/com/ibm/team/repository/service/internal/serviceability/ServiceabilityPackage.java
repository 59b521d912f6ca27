package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 *
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityFactory
 * @generated
 */
public interface ServiceabilityPackage extends EPackage
{
    /**
     * The package name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNAME = "serviceability";

    /**
     * The package namespace URI.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_URI = "com.ibm.team.serviceability";

    /**
     * The package namespace name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_PREFIX = "serviceability";

    /**
     * The singleton instance of the package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    ServiceabilityPackage eINSTANCE = ServiceabilityPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.ScenarioImpl <em>
     * Scenario</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ScenarioImpl
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getScenario()
     * @generated
     */
    int SCENARIO = 0;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__ITEM_ID = SCENARIO__STATE_ID + 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__ORIGIN = SCENARIO__ITEM_ID + 1;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__IMMUTABLE = SCENARIO__ORIGIN + 1;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__CONTEXT_ID = SCENARIO__IMMUTABLE + 1;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__MODIFIED = SCENARIO__CONTEXT_ID + 1;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' container.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__MODIFIED_BY = SCENARIO__MODIFIED + 1;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__WORKING_COPY = SCENARIO__MODIFIED_BY + 1;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__STRING_EXTENSIONS = SCENARIO__WORKING_COPY + 1;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__INT_EXTENSIONS = SCENARIO__STRING_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__BOOLEAN_EXTENSIONS = SCENARIO__INT_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__TIMESTAMP_EXTENSIONS = SCENARIO__BOOLEAN_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__LONG_EXTENSIONS = SCENARIO__TIMESTAMP_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__LARGE_STRING_EXTENSIONS = SCENARIO__LONG_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__MEDIUM_STRING_EXTENSIONS = SCENARIO__LARGE_STRING_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__BIG_DECIMAL_EXTENSIONS = SCENARIO__MEDIUM_STRING_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO__PREDECESSOR = SCENARIO__BIG_DECIMAL_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Component Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SCENARIO__COMPONENT_NAME = SCENARIO__PREDECESSOR + 1;

    /**
     * The feature id for the '<em><b>Product Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SCENARIO__PRODUCT_NAME = SCENARIO__COMPONENT_NAME + 1;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SCENARIO__NAME = SCENARIO__PRODUCT_NAME + 1;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SCENARIO__DESCRIPTION = SCENARIO__NAME + 1;

    /**
     * The feature id for the '<em><b>Logging Details</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int SCENARIO__LOGGING_DETAILS = SCENARIO__DESCRIPTION + 1;

    /**
     * The number of structural features of the the '<em>Scenario</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    int SCENARIO_FEATURE_COUNT = SCENARIO__LOGGING_DETAILS + 1;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.ScenarioHandleImpl
     * <em>Scenario Handle</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ScenarioHandleImpl
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getScenarioHandle()
     * @generated
     */
    int SCENARIO_HANDLE = 1;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO_HANDLE__ITEM_ID = SCENARIO_HANDLE__STATE_ID + 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO_HANDLE__ORIGIN = SCENARIO_HANDLE__ITEM_ID + 1;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int SCENARIO_HANDLE__IMMUTABLE = SCENARIO_HANDLE__ORIGIN + 1;

    /**
     * The number of structural features of the the '<em>Scenario Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    int SCENARIO_HANDLE_FEATURE_COUNT = SCENARIO_HANDLE__IMMUTABLE + 1;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.ScenarioHandleFacadeImpl <em>Scenario Handle Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ScenarioHandleFacadeImpl
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getScenarioHandleFacade()
     * @generated
     */
    int SCENARIO_HANDLE_FACADE = 2;

    /**
     * The number of structural features of the the '<em>Scenario Handle Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    int SCENARIO_HANDLE_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.ScenarioFacadeImpl <em>Scenario Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ScenarioFacadeImpl
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getScenarioFacade()
     * @generated
     */
    int SCENARIO_FACADE = 3;

    /**
     * The number of structural features of the the '<em>Scenario Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    int SCENARIO_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsImpl <em>
     * Logging Class Details</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsImpl
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getLoggingClassDetails()
     * @generated
     */
    int LOGGING_CLASS_DETAILS = 4;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__ITEM_ID = LOGGING_CLASS_DETAILS__STATE_ID + 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__ORIGIN = LOGGING_CLASS_DETAILS__ITEM_ID + 1;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__IMMUTABLE = LOGGING_CLASS_DETAILS__ORIGIN + 1;

    /**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__CONTEXT_ID = LOGGING_CLASS_DETAILS__IMMUTABLE + 1;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__MODIFIED = LOGGING_CLASS_DETAILS__CONTEXT_ID + 1;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' container.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__MODIFIED_BY = LOGGING_CLASS_DETAILS__MODIFIED + 1;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__WORKING_COPY = LOGGING_CLASS_DETAILS__MODIFIED_BY + 1;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__STRING_EXTENSIONS = LOGGING_CLASS_DETAILS__WORKING_COPY + 1;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__INT_EXTENSIONS = LOGGING_CLASS_DETAILS__STRING_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__BOOLEAN_EXTENSIONS = LOGGING_CLASS_DETAILS__INT_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__TIMESTAMP_EXTENSIONS = LOGGING_CLASS_DETAILS__BOOLEAN_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__LONG_EXTENSIONS = LOGGING_CLASS_DETAILS__TIMESTAMP_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__LARGE_STRING_EXTENSIONS = LOGGING_CLASS_DETAILS__LONG_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__MEDIUM_STRING_EXTENSIONS = LOGGING_CLASS_DETAILS__LARGE_STRING_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__BIG_DECIMAL_EXTENSIONS = LOGGING_CLASS_DETAILS__MEDIUM_STRING_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__PREDECESSOR = LOGGING_CLASS_DETAILS__BIG_DECIMAL_EXTENSIONS + 1;

    /**
     * The feature id for the '<em><b>Class Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int LOGGING_CLASS_DETAILS__CLASS_NAME = LOGGING_CLASS_DETAILS__PREDECESSOR + 1;

    /**
     * The number of structural features of the the '<em>Logging Class Details</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    int LOGGING_CLASS_DETAILS_FEATURE_COUNT = LOGGING_CLASS_DETAILS__CLASS_NAME + 1;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsHandleImpl <em>
     * Logging Class Details Handle</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsHandleImpl
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getLoggingClassDetailsHandle()
     * @generated
     */
    int LOGGING_CLASS_DETAILS_HANDLE = 5;

    /**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS_HANDLE__ITEM_ID = LOGGING_CLASS_DETAILS_HANDLE__STATE_ID + 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS_HANDLE__ORIGIN = LOGGING_CLASS_DETAILS_HANDLE__ITEM_ID + 1;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    int LOGGING_CLASS_DETAILS_HANDLE__IMMUTABLE = LOGGING_CLASS_DETAILS_HANDLE__ORIGIN + 1;

    /**
     * The number of structural features of the the '<em>Logging Class Details Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    int LOGGING_CLASS_DETAILS_HANDLE_FEATURE_COUNT = LOGGING_CLASS_DETAILS_HANDLE__IMMUTABLE + 1;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsHandleFacadeImpl <em>Logging Class Details Handle Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsHandleFacadeImpl
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getLoggingClassDetailsHandleFacade()
     * @generated
     */
    int LOGGING_CLASS_DETAILS_HANDLE_FACADE = 6;

    /**
     * The number of structural features of the the '<em>Logging Class Details Handle Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    int LOGGING_CLASS_DETAILS_HANDLE_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsFacadeImpl <em>Logging Class Details Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsFacadeImpl
     * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getLoggingClassDetailsFacade()
     * @generated
     */
    int LOGGING_CLASS_DETAILS_FACADE = 7;

    /**
     * The number of structural features of the the '<em>Logging Class Details Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    int LOGGING_CLASS_DETAILS_FACADE_FEATURE_COUNT = 0;


    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.serviceability.Scenario
     * <em>Scenario</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Scenario</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.Scenario
     * @generated
     */
    EClass getScenario();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getComponentName <em>Component Name</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Component Name</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.Scenario#getComponentName()
     * @see #getScenario()
     * @generated
     */
    EAttribute getScenario_ComponentName();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getProductName <em>Product Name</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Product Name</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.Scenario#getProductName()
     * @see #getScenario()
     * @generated
     */
    EAttribute getScenario_ProductName();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getName <em>Name</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.Scenario#getName()
     * @see #getScenario()
     * @generated
     */
    EAttribute getScenario_Name();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getDescription <em>Description</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Description</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.Scenario#getDescription()
     * @see #getScenario()
     * @generated
     */
    EAttribute getScenario_Description();

    /**
     * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getLoggingDetails <em>Logging Details</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the containment reference list '<em>Logging Details</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.Scenario#getLoggingDetails()
     * @see #getScenario()
     * @generated
     */
    EReference getScenario_LoggingDetails();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.serviceability.ScenarioHandle
     * <em>Scenario Handle</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Scenario Handle</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.ScenarioHandle
     * @generated
     */
    EClass getScenarioHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.serviceability.ScenarioHandleFacade <em>Scenario Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Scenario Handle Facade</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.ScenarioHandleFacade
     * @generated
     */
    EClass getScenarioHandleFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.serviceability.ScenarioFacade <em>Scenario Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Scenario Facade</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.ScenarioFacade
     * @generated
     */
    EClass getScenarioFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.serviceability.LoggingClassDetails <em>Logging Class Details</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Logging Class Details</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.LoggingClassDetails
     * @generated
     */
    EClass getLoggingClassDetails();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.serviceability.LoggingClassDetails#getClassName <em>Class Name</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Class Name</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.LoggingClassDetails#getClassName()
     * @see #getLoggingClassDetails()
     * @generated
     */
    EAttribute getLoggingClassDetails_ClassName();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsHandle <em>Logging Class Details Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Logging Class Details Handle</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsHandle
     * @generated
     */
    EClass getLoggingClassDetailsHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsHandleFacade <em>Logging Class Details Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Logging Class Details Handle Facade</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsHandleFacade
     * @generated
     */
    EClass getLoggingClassDetailsHandleFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsFacade <em>Logging Class Details Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Logging Class Details Facade</em>'.
     * @see com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsFacade
     * @generated
     */
    EClass getLoggingClassDetailsFacade();

    /**
     * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
    ServiceabilityFactory getServiceabilityFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * @generated
     */
    interface Literals
    {
        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.ScenarioImpl
         * <em>Scenario</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ScenarioImpl
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getScenario()
         * @generated
         */
        EClass SCENARIO = eINSTANCE.getScenario();

        /**
         * The meta object literal for the '<em><b>Component Name</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
        EAttribute SCENARIO__COMPONENT_NAME = eINSTANCE.getScenario_ComponentName();

        /**
         * The meta object literal for the '<em><b>Product Name</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute SCENARIO__PRODUCT_NAME = eINSTANCE.getScenario_ProductName();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute SCENARIO__NAME = eINSTANCE.getScenario_Name();

        /**
         * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute SCENARIO__DESCRIPTION = eINSTANCE.getScenario_Description();

        /**
         * The meta object literal for the '<em><b>Logging Details</b></em>' containment reference list feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference SCENARIO__LOGGING_DETAILS = eINSTANCE.getScenario_LoggingDetails();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.ScenarioHandleImpl <em>Scenario Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ScenarioHandleImpl
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getScenarioHandle()
         * @generated
         */
        EClass SCENARIO_HANDLE = eINSTANCE.getScenarioHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.ScenarioHandleFacadeImpl <em>Scenario Handle Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ScenarioHandleFacadeImpl
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getScenarioHandleFacade()
         * @generated
         */
        EClass SCENARIO_HANDLE_FACADE = eINSTANCE.getScenarioHandleFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.ScenarioFacadeImpl <em>Scenario Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ScenarioFacadeImpl
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getScenarioFacade()
         * @generated
         */
        EClass SCENARIO_FACADE = eINSTANCE.getScenarioFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.
         * LoggingClassDetailsImpl <em>Logging Class Details</em>}' class. <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsImpl
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getLoggingClassDetails()
         * @generated
         */
        EClass LOGGING_CLASS_DETAILS = eINSTANCE.getLoggingClassDetails();

        /**
         * The meta object literal for the '<em><b>Class Name</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute LOGGING_CLASS_DETAILS__CLASS_NAME = eINSTANCE.getLoggingClassDetails_ClassName();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsHandleImpl <em>Logging Class Details Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsHandleImpl
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getLoggingClassDetailsHandle()
         * @generated
         */
        EClass LOGGING_CLASS_DETAILS_HANDLE = eINSTANCE.getLoggingClassDetailsHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsHandleFacadeImpl <em>Logging Class Details Handle Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsHandleFacadeImpl
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getLoggingClassDetailsHandleFacade()
         * @generated
         */
        EClass LOGGING_CLASS_DETAILS_HANDLE_FACADE = eINSTANCE.getLoggingClassDetailsHandleFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsFacadeImpl <em>Logging Class Details Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsFacadeImpl
         * @see com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityPackageImpl#getLoggingClassDetailsFacade()
         * @generated
         */
        EClass LOGGING_CLASS_DETAILS_FACADE = eINSTANCE.getLoggingClassDetailsFacade();

    }

}
