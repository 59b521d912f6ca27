package com.ibm.team.build.internal.common.model.dto.util;

import com.ibm.team.build.internal.common.model.dto.BuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildItemChangeResponse;
import com.ibm.team.build.internal.common.model.dto.BuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.BuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.BuildResultStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildItemChangeResponse;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.IInProgressBuild;
import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.build.internal.common.model.dto.InProgressBuild;
import com.ibm.team.build.internal.common.model.dto.IncomingChangesResponse;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.model.Helper;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.ibm.team.build.internal.common.model.dto.DtoPackage
 * @generated
 */
public class DtoSwitch {
	/**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static DtoPackage modelPackage;

	/**
     * Creates an instance of the switch.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public DtoSwitch() {
        if (modelPackage == null) {
            modelPackage = DtoPackage.eINSTANCE;
        }
    }

	/**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

	/**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else {
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

	/**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        // Dispatch on the classifier ID of the model class.
        switch (classifierID) {
            case 0: {
                BuildDefinitionStatusRecord buildDefinitionStatusRecord = (BuildDefinitionStatusRecord)theEObject;
                Object result = caseBuildDefinitionStatusRecord(buildDefinitionStatusRecord);
                if (result == null) result = caseHelper(buildDefinitionStatusRecord);
                if (result == null) result = caseBuildDefinitionStatusRecordFacade(buildDefinitionStatusRecord);
                if (result == null) result = caseHelperFacade(buildDefinitionStatusRecord);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2: {
                BuildEngineStatusRecord buildEngineStatusRecord = (BuildEngineStatusRecord)theEObject;
                Object result = caseBuildEngineStatusRecord(buildEngineStatusRecord);
                if (result == null) result = caseHelper(buildEngineStatusRecord);
                if (result == null) result = caseBuildEngineStatusRecordFacade(buildEngineStatusRecord);
                if (result == null) result = caseHelperFacade(buildEngineStatusRecord);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 4: {
                InProgressBuild inProgressBuild = (InProgressBuild)theEObject;
                Object result = caseInProgressBuild(inProgressBuild);
                if (result == null) result = caseHelper(inProgressBuild);
                if (result == null) result = caseInProgressBuildFacade(inProgressBuild);
                if (result == null) result = caseHelperFacade(inProgressBuild);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 6: {
                BuildResultRecord buildResultRecord = (BuildResultRecord)theEObject;
                Object result = caseBuildResultRecord(buildResultRecord);
                if (result == null) result = caseHelper(buildResultRecord);
                if (result == null) result = caseBuildResultRecordFacade(buildResultRecord);
                if (result == null) result = caseHelperFacade(buildResultRecord);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 8: {
                BuildResultStatusRecord buildResultStatusRecord = (BuildResultStatusRecord)theEObject;
                Object result = caseBuildResultStatusRecord(buildResultStatusRecord);
                if (result == null) result = caseHelper(buildResultStatusRecord);
                if (result == null) result = caseBuildResultStatusRecordFacade(buildResultStatusRecord);
                if (result == null) result = caseHelperFacade(buildResultStatusRecord);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 10: {
                BuildResultStatusTrend buildResultStatusTrend = (BuildResultStatusTrend)theEObject;
                Object result = caseBuildResultStatusTrend(buildResultStatusTrend);
                if (result == null) result = caseHelper(buildResultStatusTrend);
                if (result == null) result = caseBuildResultStatusTrendFacade(buildResultStatusTrend);
                if (result == null) result = caseHelperFacade(buildResultStatusTrend);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 12: {
                BuildResultSearchCriteria buildResultSearchCriteria = (BuildResultSearchCriteria)theEObject;
                Object result = caseBuildResultSearchCriteria(buildResultSearchCriteria);
                if (result == null) result = caseBuildResultSearchCriteriaFacade(buildResultSearchCriteria);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 14: {
                BuildItemNamePair buildItemNamePair = (BuildItemNamePair)theEObject;
                Object result = caseBuildItemNamePair(buildItemNamePair);
                if (result == null) result = caseHelper(buildItemNamePair);
                if (result == null) result = caseBuildItemNamePairFacade(buildItemNamePair);
                if (result == null) result = caseHelperFacade(buildItemNamePair);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 16: {
                BuildItemChangeResponse buildItemChangeResponse = (BuildItemChangeResponse)theEObject;
                Object result = caseBuildItemChangeResponse(buildItemChangeResponse);
                if (result == null) result = caseHelper(buildItemChangeResponse);
                if (result == null) result = caseBuildItemChangeResponseFacade(buildItemChangeResponse);
                if (result == null) result = caseHelperFacade(buildItemChangeResponse);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 18: {
                IncomingChangesResponse incomingChangesResponse = (IncomingChangesResponse)theEObject;
                Object result = caseIncomingChangesResponse(incomingChangesResponse);
                if (result == null) result = caseHelper(incomingChangesResponse);
                if (result == null) result = caseIncomingChangesResponseFacade(incomingChangesResponse);
                if (result == null) result = caseHelperFacade(incomingChangesResponse);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default: return defaultCase(theEObject);
        }
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.BuildDefinitionStatusRecord <em>Build Definition Status Record</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Definition Status Record</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildDefinitionStatusRecord(BuildDefinitionStatusRecord object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord <em>Build Definition Status Record</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Definition Status Record</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildDefinitionStatusRecordFacade(IBuildDefinitionStatusRecord object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.BuildEngineStatusRecord <em>Build Engine Status Record</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Engine Status Record</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildEngineStatusRecord(BuildEngineStatusRecord object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord <em>Build Engine Status Record</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Engine Status Record</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildEngineStatusRecordFacade(IBuildEngineStatusRecord object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.InProgressBuild <em>In Progress Build</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>In Progress Build</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseInProgressBuild(InProgressBuild object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IInProgressBuild <em>In Progress Build</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>In Progress Build</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseInProgressBuildFacade(IInProgressBuild object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.BuildResultRecord <em>Build Result Record</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Result Record</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildResultRecord(BuildResultRecord object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IBuildResultRecord <em>Build Result Record</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Result Record</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildResultRecordFacade(IBuildResultRecord object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.BuildResultStatusRecord <em>Build Result Status Record</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Result Status Record</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildResultStatusRecord(BuildResultStatusRecord object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IBuildResultStatusRecord <em>Build Result Status Record</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Result Status Record</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildResultStatusRecordFacade(IBuildResultStatusRecord object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.BuildResultStatusTrend <em>Build Result Status Trend</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Result Status Trend</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildResultStatusTrend(BuildResultStatusTrend object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend <em>Build Result Status Trend</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Result Status Trend</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildResultStatusTrendFacade(IBuildResultStatusTrend object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.BuildResultSearchCriteria <em>Build Result Search Criteria</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Result Search Criteria</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildResultSearchCriteria(BuildResultSearchCriteria object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria <em>Build Result Search Criteria</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Result Search Criteria</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildResultSearchCriteriaFacade(IBuildResultSearchCriteria object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.BuildItemNamePair <em>Build Item Name Pair</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Item Name Pair</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildItemNamePair(BuildItemNamePair object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair <em>Build Item Name Pair</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Item Name Pair</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildItemNamePairFacade(IBuildItemNamePair object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.BuildItemChangeResponse <em>Build Item Change Response</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Item Change Response</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildItemChangeResponse(BuildItemChangeResponse object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IBuildItemChangeResponse <em>Build Item Change Response</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Build Item Change Response</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseBuildItemChangeResponseFacade(IBuildItemChangeResponse object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IncomingChangesResponse <em>Incoming Changes Response</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Incoming Changes Response</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseIncomingChangesResponse(IncomingChangesResponse object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse <em>Incoming Changes Response</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Incoming Changes Response</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseIncomingChangesResponseFacade(IIncomingChangesResponse object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IHelper <em>IHelper</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IHelper</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseHelperFacade(IHelper object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.Helper <em>Helper</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseHelper(Helper object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
    public Object defaultCase(EObject object) {
        return null;
    }

}
