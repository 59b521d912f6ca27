package com.ibm.team.repository.internal.tests.nestedhelperlists.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level1;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level2;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level3;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperLists;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperListsHandle;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsPackage;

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
 * @see com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsPackage
 * @generated
 */
public class NestedhelperlistsSwitch {
    /**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static NestedhelperlistsPackage modelPackage;

    /**
     * Creates an instance of the switch.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NestedhelperlistsSwitch() {
        if (modelPackage == null) {
            modelPackage = NestedhelperlistsPackage.eINSTANCE;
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
        switch (classifierID) {
            case 0: {
                NestedHelperLists nestedHelperLists = (NestedHelperLists)theEObject;
                Object result = caseNestedHelperLists(nestedHelperLists);
                if (result == null) result = caseAuditable(nestedHelperLists);
                if (result == null) result = caseNestedHelperListsHandle(nestedHelperLists);
                if (result == null) result = caseManagedItem(nestedHelperLists);
                if (result == null) result = caseAuditableHandle(nestedHelperLists);
                if (result == null) result = caseAuditableFacade(nestedHelperLists);
                if (result == null) result = caseItem(nestedHelperLists);
                if (result == null) result = caseManagedItemHandle(nestedHelperLists);
                if (result == null) result = caseManagedItemFacade(nestedHelperLists);
                if (result == null) result = caseAuditableHandleFacade(nestedHelperLists);
                if (result == null) result = caseItemHandle(nestedHelperLists);
                if (result == null) result = caseItemFacade(nestedHelperLists);
                if (result == null) result = caseManagedItemHandleFacade(nestedHelperLists);
                if (result == null) result = caseItemHandleFacade(nestedHelperLists);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 1: {
                NestedHelperListsHandle nestedHelperListsHandle = (NestedHelperListsHandle)theEObject;
                Object result = caseNestedHelperListsHandle(nestedHelperListsHandle);
                if (result == null) result = caseAuditableHandle(nestedHelperListsHandle);
                if (result == null) result = caseManagedItemHandle(nestedHelperListsHandle);
                if (result == null) result = caseAuditableHandleFacade(nestedHelperListsHandle);
                if (result == null) result = caseItemHandle(nestedHelperListsHandle);
                if (result == null) result = caseManagedItemHandleFacade(nestedHelperListsHandle);
                if (result == null) result = caseItemHandleFacade(nestedHelperListsHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2: {
                Level1 level1 = (Level1)theEObject;
                Object result = caseLevel1(level1);
                if (result == null) result = caseHelper(level1);
                if (result == null) result = caseHelperFacade(level1);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 3: {
                Level2 level2 = (Level2)theEObject;
                Object result = caseLevel2(level2);
                if (result == null) result = caseHelper(level2);
                if (result == null) result = caseHelperFacade(level2);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 4: {
                Level3 level3 = (Level3)theEObject;
                Object result = caseLevel3(level3);
                if (result == null) result = caseHelper(level3);
                if (result == null) result = caseHelperFacade(level3);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperLists <em>Tests for Nested Helper Lists</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Tests for Nested Helper Lists</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseNestedHelperLists(NestedHelperLists object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperListsHandle <em>Tests for Nested Helper Lists</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Tests for Nested Helper Lists</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseNestedHelperListsHandle(NestedHelperListsHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.Level1 <em>Level1</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Level1</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseLevel1(Level1 object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.Level2 <em>Level2</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Level2</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseLevel2(Level2 object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.Level3 <em>Level3</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Level3</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseLevel3(Level3 object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseItemHandle(ItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IItem <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseItemFacade(IItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseItem(Item object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseManagedItemFacade(IManagedItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseManagedItem(ManagedItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IAuditableHandle <em>Auditable Handle</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseAuditableHandleFacade(IAuditableHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Auditable Handle</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseAuditableHandle(AuditableHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IAuditable <em>Auditable</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseAuditableFacade(IAuditable object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.model.Auditable <em>Auditable</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable</em>'.
     * @see #doSwitch(EObject)
     * @generated
     */
    public Object caseAuditable(Auditable object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '{@link com.ibm.team.repository.common.IHelper <em>Helper</em>}'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
     * @see #doSwitch(EObject)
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
     * @see #doSwitch(EObject)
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
     * @see com.ibm.team.repository.internal.tests.nestedhelperlists.util.NestedhelperlistsSwitch#doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object defaultCase(EObject object) {
        return null;
    }

}
