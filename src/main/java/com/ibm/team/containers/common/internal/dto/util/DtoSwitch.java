package com.ibm.team.containers.common.internal.dto.util;

import com.ibm.team.containers.common.IFilteredItemContainerQueryParams;
import com.ibm.team.containers.common.IItemContainerCreateResponse;
import com.ibm.team.containers.common.IItemContainerQueryParams;
import com.ibm.team.containers.common.IItemContainerQueryResult;
import com.ibm.team.containers.common.IItemContainerResponse;
import com.ibm.team.containers.common.internal.dto.DtoPackage;
import com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams;
import com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult;
import com.ibm.team.containers.common.internal.dto.ItemContainerResponse;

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
 * @see com.ibm.team.containers.common.internal.dto.DtoPackage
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
        } else {
            List eSuperTypes = theEClass.getESuperTypes();
            return
                    eSuperTypes.isEmpty() ?
                            defaultCase(theEObject) :
                            doSwitch((EClass) eSuperTypes.get(0), theEObject);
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
        switch (classifierID) {
            case 0: {
                ItemContainerQueryParams itemContainerQueryParams = (ItemContainerQueryParams) theEObject;
                Object result = caseItemContainerQueryParams(itemContainerQueryParams);
                if (result == null) result = caseItemContainerQueryParamsFacade(itemContainerQueryParams);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 1: {
                IItemContainerQueryParams itemContainerQueryParamsFacade = (IItemContainerQueryParams) theEObject;
                Object result = caseItemContainerQueryParamsFacade(itemContainerQueryParamsFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2: {
                ItemContainerQueryResult itemContainerQueryResult = (ItemContainerQueryResult) theEObject;
                Object result = caseItemContainerQueryResult(itemContainerQueryResult);
                if (result == null) result = caseItemContainerQueryResultFacade(itemContainerQueryResult);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 3: {
                IItemContainerQueryResult itemContainerQueryResultFacade = (IItemContainerQueryResult) theEObject;
                Object result = caseItemContainerQueryResultFacade(itemContainerQueryResultFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 4: {
                FilteredItemContainerQueryParams filteredItemContainerQueryParams = (FilteredItemContainerQueryParams) theEObject;
                Object result = caseFilteredItemContainerQueryParams(filteredItemContainerQueryParams);
                if (result == null) result = caseFilteredItemContainerQueryParamsFacade(filteredItemContainerQueryParams);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 5: {
                IFilteredItemContainerQueryParams filteredItemContainerQueryParamsFacade = (IFilteredItemContainerQueryParams) theEObject;
                Object result = caseFilteredItemContainerQueryParamsFacade(filteredItemContainerQueryParamsFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 6: {
                ItemContainerResponse itemContainerResponse = (ItemContainerResponse) theEObject;
                Object result = caseItemContainerResponse(itemContainerResponse);
                if (result == null) result = caseItemContainerResponseFacade(itemContainerResponse);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 7: {
                IItemContainerResponse itemContainerResponseFacade = (IItemContainerResponse) theEObject;
                Object result = caseItemContainerResponseFacade(itemContainerResponseFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 8: {
                ItemContainerCreateResponse itemContainerCreateResponse = (ItemContainerCreateResponse) theEObject;
                Object result = caseItemContainerCreateResponse(itemContainerCreateResponse);
                if (result == null) result = caseItemContainerResponse(itemContainerCreateResponse);
                if (result == null) result = caseItemContainerCreateResponseFacade(itemContainerCreateResponse);
                if (result == null) result = caseItemContainerResponseFacade(itemContainerCreateResponse);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 9: {
                IItemContainerCreateResponse itemContainerCreateResponseFacade = (IItemContainerCreateResponse) theEObject;
                Object result = caseItemContainerCreateResponseFacade(itemContainerCreateResponseFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default:
                return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Container Query Params</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Container Query Params</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseItemContainerQueryParams(ItemContainerQueryParams object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IItem Container Query Params</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IItem Container Query Params</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseItemContainerQueryParamsFacade(IItemContainerQueryParams object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Container Query Result</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Container Query Result</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseItemContainerQueryResult(ItemContainerQueryResult object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IItem Container Query Result</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IItem Container Query Result</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseItemContainerQueryResultFacade(IItemContainerQueryResult object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Filtered Item Container Query Params</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Filtered Item Container Query Params</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseFilteredItemContainerQueryParams(FilteredItemContainerQueryParams object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IFiltered Item Container Query Params</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IFiltered Item Container Query Params</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseFilteredItemContainerQueryParamsFacade(IFilteredItemContainerQueryParams object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Container Response</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Container Response</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseItemContainerResponse(ItemContainerResponse object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IItem Container Response</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IItem Container Response</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseItemContainerResponseFacade(IItemContainerResponse object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Container Create Response</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Container Create Response</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseItemContainerCreateResponse(ItemContainerCreateResponse object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IItem Container Create Response</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IItem Container Create Response</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseItemContainerCreateResponseFacade(IItemContainerCreateResponse object) {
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

} //DtoSwitch
