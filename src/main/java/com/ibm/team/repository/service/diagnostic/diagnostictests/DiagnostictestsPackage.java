package com.ibm.team.repository.service.diagnostic.diagnostictests;

import com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model.
 */
public interface DiagnostictestsPackage extends EPackage {
    /**
     * The package name.
     */
    String eNAME = "diagnostictests";

    /**
     * The package namespace URI.
     */
    String eNS_URI = "com.ibm.team.diagnostictests";

    /**
     * The package namespace name.
     */
    String eNS_PREFIX = "diagnostictests";

    /**
     * The singleton instance of the package.
     */
    DiagnostictestsPackage eINSTANCE = DiagnostictestsPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnosticTestResultItemImpl <em>Diagnostic Test Result Item</em>}' class.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnosticTestResultItemImpl
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsPackageImpl#getDiagnosticTestResultItem()
     * @generated
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM = 0;

    /**
     * The feature id for the '<em><b>State ID</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item ID</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__IMMUTABLE = 3;

    /**
     * The feature id for the '<em><b>Context ID</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__CONTEXT_ID = 4;

    /**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__MODIFIED = 5;

    /**
     * The feature id for the '<em><b>Modified By</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__MODIFIED_BY = 6;

    /**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__WORKING_COPY = 7;

    /**
     * The feature id for the '<em><b>String Extensions</b></em>' containment reference list.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__STRING_EXTENSIONS = 8;

    /**
     * The feature id for the '<em><b>Int Extensions</b></em>' containment reference list.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__INT_EXTENSIONS = 9;

    /**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' containment reference list.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__BOOLEAN_EXTENSIONS = 10;

    /**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' containment reference list.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__TIMESTAMP_EXTENSIONS = 11;

    /**
     * The feature id for the '<em><b>Long Extensions</b></em>' containment reference list.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__LONG_EXTENSIONS = 12;

    /**
     * The feature id for the '<em><b>Large String Extensions</b></em>' containment reference list.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__LARGE_STRING_EXTENSIONS = 13;

    /**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' containment reference list.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__MEDIUM_STRING_EXTENSIONS = 14;

    /**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' containment reference list.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__BIG_DECIMAL_EXTENSIONS = 15;

    /**
     * The feature id for the '<em><b>Predecessor</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__PREDECESSOR = 16;

    /**
     * The feature id for the '<em><b>Test Id</b></em>' attribute.
     * Id of the test that was executed.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__TEST_ID = 17;

    /**
     * The feature id for the '<em><b>Node Id</b></em>' attribute.
     * UUID of the repository node that was used to execute this test.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__NODE_ID = 18;

    /**
     * The feature id for the '<em><b>Status</b></em>' attribute.
     * The state that this test result is in.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__STATUS = 19;

    /**
     * The feature id for the '<em><b>Short Status Description</b></em>' attribute.
     * Short description of the state of the test result, why the test result has that
     * state.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__SHORT_STATUS_DESCRIPTION = 20;

    /**
     * The feature id for the '<em><b>Long Status Description</b></em>' attribute.
     * Long description of the state of the test result, why the test result has that
     * state.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__LONG_STATUS_DESCRIPTION = 21;

    /**
     * The feature id for the '<em><b>Service File Output</b></em>' containment reference.
     * File that represents the service output of executing the test.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT = 22;

    /**
     * The feature id for the '<em><b>Execution Time</b></em>' attribute.
     * Server time when the test executed.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_TIME = 23;

    /**
     * The feature id for the '<em><b>Execution Duration</b></em>' attribute.
     * How long the test took to execute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_DURATION = 24;

    /**
     * The number of structural features of the '<em>Diagnostic Test Result Item</em>' class.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_FEATURE_COUNT = 25;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnosticTestResultItemHandleImpl <em>Diagnostic Test Result Item Handle</em>}' class.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnosticTestResultItemHandleImpl
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsPackageImpl#getDiagnosticTestResultItemHandle()
     * @generated
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE = 1;

    /**
     * The feature id for the '<em><b>State ID</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE__STATE_ID = 0;

    /**
     * The feature id for the '<em><b>Item ID</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE__ITEM_ID = 1;

    /**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE__ORIGIN = 2;

    /**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE__IMMUTABLE = 3;

    /**
     * The number of structural features of the '<em>Diagnostic Test Result Item Handle</em>' class.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE_FEATURE_COUNT = 4;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandleFacade <em>Diagnostic Test Result Item Handle Facade</em>}' class.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandleFacade
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsPackageImpl#getDiagnosticTestResultItemHandleFacade()
     * @generated
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE_FACADE = 2;

    /**
     * The number of structural features of the '<em>Diagnostic Test Result Item Handle Facade</em>' class.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE_FACADE_FEATURE_COUNT = 0;

    /**
     * The meta object id for the '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemFacade <em>Diagnostic Test Result Item Facade</em>}' interface.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemFacade
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsPackageImpl#getDiagnosticTestResultItemFacade()
     * @generated
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_FACADE = 3;

    /**
     * The number of structural features of the '<em>Diagnostic Test Result Item Facade</em>' interface.
     * 
     * @generated
     * @ordered
     */
    int DIAGNOSTIC_TEST_RESULT_ITEM_FACADE_FEATURE_COUNT = 0;

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem <em>Diagnostic Test Result Item</em>}'.
     * 
     * @return the meta object for class '<em>Diagnostic Test Result Item</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem
     * @generated
     */
    EClass getDiagnosticTestResultItem();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getTestId <em>Test Id</em>}'.
     * 
     * @return the meta object for the attribute '<em>Test Id</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getTestId()
     * @see #getDiagnosticTestResultItem()
     * @generated
     */
    EAttribute getDiagnosticTestResultItem_TestId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getNodeId <em>Node Id</em>}'.
     * 
     * @return the meta object for the attribute '<em>Node Id</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getNodeId()
     * @see #getDiagnosticTestResultItem()
     * @generated
     */
    EAttribute getDiagnosticTestResultItem_NodeId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getStatus <em>Status</em>}'.
     * 
     * @return the meta object for the attribute '<em>Status</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getStatus()
     * @see #getDiagnosticTestResultItem()
     * @generated
     */
    EAttribute getDiagnosticTestResultItem_Status();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getShortStatusDescription <em>Short Status Description</em>}'.
     * 
     * @return the meta object for the attribute '<em>Short Status Description</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getShortStatusDescription()
     * @see #getDiagnosticTestResultItem()
     * @generated
     */
    EAttribute getDiagnosticTestResultItem_ShortStatusDescription();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getLongStatusDescription <em>Long Status Description</em>}'.
     * 
     * @return the meta object for the attribute '<em>Long Status Description</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getLongStatusDescription()
     * @see #getDiagnosticTestResultItem()
     * @generated
     */
    EAttribute getDiagnosticTestResultItem_LongStatusDescription();

    /**
     * Returns the meta object for the containment reference '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getServiceFileOutput <em>Service File Output</em>}'.
     * 
     * @return the meta object for the containment reference '<em>Service File Output</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getServiceFileOutput()
     * @see #getDiagnosticTestResultItem()
     * @generated
     */
    EReference getDiagnosticTestResultItem_ServiceFileOutput();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getExecutionTime <em>Execution Time</em>}'.
     * 
     * @return the meta object for the attribute '<em>Execution Time</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getExecutionTime()
     * @see #getDiagnosticTestResultItem()
     * @generated
     */
    EAttribute getDiagnosticTestResultItem_ExecutionTime();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getExecutionDuration <em>Execution Duration</em>}'.
     * 
     * @return the meta object for the attribute '<em>Execution Duration</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem#getExecutionDuration()
     * @see #getDiagnosticTestResultItem()
     * @generated
     */
    EAttribute getDiagnosticTestResultItem_ExecutionDuration();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandle <em>Diagnostic Test Result Item Handle</em>}'.
     * 
     * @return the meta object for class '<em>Diagnostic Test Result Item Handle</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandle
     * @generated
     */
    EClass getDiagnosticTestResultItemHandle();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandleFacade <em>Diagnostic Test Result Item Handle Facade</em>}'.
     * 
     * @return the meta object for class '<em>Diagnostic Test Result Item Handle Facade</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandleFacade
     * @generated
     */
    EClass getDiagnosticTestResultItemHandleFacade();

    /**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemFacade <em>Diagnostic Test Result Item Facade</em>}'.
     * 
     * @return the meta object for class '<em>Diagnostic Test Result Item Facade</em>'.
     * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemFacade
     * @generated
     */
    EClass getDiagnosticTestResultItemFacade();

    /**
     * Returns the factory that creates the instances of the model.
     * 
     * @return the factory that creates the instances of the model.
     * @generated
     */
    DiagnostictestsFactory getDiagnostictestsFactory();

    /**
     * Defines literals for the meta objects that represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * 
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnosticTestResultItemImpl <em>Diagnostic Test Result Item</em>}' class.
         * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnosticTestResultItemImpl
         * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsPackageImpl#getDiagnosticTestResultItem()
         * @generated
         */
        EClass DIAGNOSTIC_TEST_RESULT_ITEM = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem();

        /**
         * The meta object literal for the '<em><b>Test Id</b></em>' attribute feature.
         * 
         * @generated
         */
        EAttribute DIAGNOSTIC_TEST_RESULT_ITEM__TEST_ID = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem_TestId();

        /**
         * The meta object literal for the '<em><b>Node Id</b></em>' attribute feature.
         * 
         * @generated
         */
        EAttribute DIAGNOSTIC_TEST_RESULT_ITEM__NODE_ID = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem_NodeId();

        /**
         * The meta object literal for the '<em><b>Status</b></em>' attribute feature.
         * 
         * @generated
         */
        EAttribute DIAGNOSTIC_TEST_RESULT_ITEM__STATUS = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem_Status();

        /**
         * The meta object literal for the '<em><b>Short Status Description</b></em>' attribute feature.
         * 
         * @generated
         */
        EAttribute DIAGNOSTIC_TEST_RESULT_ITEM__SHORT_STATUS_DESCRIPTION = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem_ShortStatusDescription();

        /**
         * The meta object literal for the '<em><b>Long Status Description</b></em>' attribute feature.
         * 
         * @generated
         */
        EAttribute DIAGNOSTIC_TEST_RESULT_ITEM__LONG_STATUS_DESCRIPTION = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem_LongStatusDescription();

        /**
         * The meta object literal for the '<em><b>Service File Output</b></em>' containment reference feature.
         * 
         * @generated
         */
        EReference DIAGNOSTIC_TEST_RESULT_ITEM__SERVICE_FILE_OUTPUT = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem_ServiceFileOutput();

        /**
         * The meta object literal for the '<em><b>Execution Time</b></em>' attribute feature.
         * 
         * @generated
         */
        EAttribute DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_TIME = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem_ExecutionTime();

        /**
         * The meta object literal for the '<em><b>Execution Duration</b></em>' attribute feature.
         * 
         * @generated
         */
        EAttribute DIAGNOSTIC_TEST_RESULT_ITEM__EXECUTION_DURATION = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem_ExecutionDuration();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnosticTestResultItemHandleImpl <em>Diagnostic Test Result Item Handle</em>}' class.
         * 
         * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnosticTestResultItemHandleImpl
         * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsPackageImpl#getDiagnosticTestResultItemHandle()
         * @generated
         */
        EClass DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItemHandle();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandleFacade <em>Diagnostic Test Result Item Handle Facade</em>}' class.
         * 
         * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandleFacade
         * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsPackageImpl#getDiagnosticTestResultItemHandleFacade()
         * @generated
         */
        EClass DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE_FACADE = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItemHandleFacade();

        /**
         * The meta object literal for the '{@link com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemFacade <em>Diagnostic Test Result Item Facade</em>}' class.
         * 
         * @see com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemFacade
         * @see com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsPackageImpl#getDiagnosticTestResultItemFacade()
         * @generated
         */
        EClass DIAGNOSTIC_TEST_RESULT_ITEM_FACADE = DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItemFacade();

    }

} // DiagnostictestsPackage
