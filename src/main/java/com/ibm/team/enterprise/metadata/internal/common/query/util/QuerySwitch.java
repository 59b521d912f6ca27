package com.ibm.team.enterprise.metadata.internal.common.query.util;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptorHandle;
import com.ibm.team.enterprise.metadata.internal.common.query.QueryPackage;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptorHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * @see com.ibm.team.enterprise.metadata.internal.common.query.QueryPackage
 */
public class QuerySwitch {
    /**
     * The cached model package
     */
    protected static QueryPackage modelPackage;

    /**
     * Creates an instance of the switch.
     */
    public QuerySwitch() {
        // The field is static, so the first switch created stores QueryPackage.eINSTANCE and later
        // instances reuse it.
        if (modelPackage == null) {
            modelPackage = QueryPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    public Object doSwitch(EObject theEObject) {
        // theEObject must not be null, because its eClass() decides where dispatch starts.
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // A class contained directly in this package is dispatched by its classifier ID. Any other
        // class climbs to its first supertype only, and further supertypes are never tried. A
        // class with no supertype reaches defaultCase. For example, a class from another package
        // whose first supertype is ScdQueryDescriptor climbs one step and is handled as classifier
        // 0.
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else {
            List<EClass> eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch(eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        // classifier IDs of the query package: descriptor, handle, handle facade, descriptor facade
        switch (classifierID) {
            // The object is cast to ScdQueryDescriptor without a check, so classifier 0 must only
            // be reached with such an object. The cases run from the descriptor itself through its
            // supertypes, each tried once, and the first non-null result wins. Reordering these
            // lines changes which override answers.
            case 0: {
                ScdQueryDescriptor scdQueryDescriptor = (ScdQueryDescriptor)theEObject;
                Object result = caseScdQueryDescriptor(scdQueryDescriptor);
                // Auditable comes before the handle types, so an Auditable override answers before
                // any handle or facade override.
                if (result == null) result = caseAuditable(scdQueryDescriptor);
                if (result == null) result = caseScdQueryDescriptorHandle(scdQueryDescriptor);
                if (result == null) result = caseScdQueryDescriptorFacade(scdQueryDescriptor);
                if (result == null) result = caseManagedItem(scdQueryDescriptor);
                if (result == null) result = caseAuditableHandle(scdQueryDescriptor);
                if (result == null) result = caseAuditableFacade(scdQueryDescriptor);
                if (result == null) result = caseScdQueryDescriptorHandleFacade(scdQueryDescriptor);
                if (result == null) result = caseItem(scdQueryDescriptor);
                if (result == null) result = caseManagedItemHandle(scdQueryDescriptor);
                if (result == null) result = caseManagedItemFacade(scdQueryDescriptor);
                if (result == null) result = caseAuditableHandleFacade(scdQueryDescriptor);
                if (result == null) result = caseItemHandle(scdQueryDescriptor);
                if (result == null) result = caseItemFacade(scdQueryDescriptor);
                if (result == null) result = caseManagedItemHandleFacade(scdQueryDescriptor);
                if (result == null) result = caseItemHandleFacade(scdQueryDescriptor);
                // Runs only when every type case returned null. Its result, null by default, is
                // returned as is.
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // A handle only walks the handle and handle-facade chain. The Item, ManagedItem and
            // Auditable cases are never called for it.
            case 1: {
                ScdQueryDescriptorHandle scdQueryDescriptorHandle = (ScdQueryDescriptorHandle)theEObject;
                Object result = caseScdQueryDescriptorHandle(scdQueryDescriptorHandle);
                if (result == null) result = caseAuditableHandle(scdQueryDescriptorHandle);
                if (result == null) result = caseScdQueryDescriptorHandleFacade(scdQueryDescriptorHandle);
                if (result == null) result = caseManagedItemHandle(scdQueryDescriptorHandle);
                if (result == null) result = caseAuditableHandleFacade(scdQueryDescriptorHandle);
                if (result == null) result = caseItemHandle(scdQueryDescriptorHandle);
                if (result == null) result = caseManagedItemHandleFacade(scdQueryDescriptorHandle);
                if (result == null) result = caseItemHandleFacade(scdQueryDescriptorHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Facade classifiers get their own case and then the default, with no supertype cases.
            case 2: {
                IScdQueryDescriptorHandle scdQueryDescriptorHandleFacade = (IScdQueryDescriptorHandle)theEObject;
                Object result = caseScdQueryDescriptorHandleFacade(scdQueryDescriptorHandleFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 3: {
                IScdQueryDescriptor scdQueryDescriptorFacade = (IScdQueryDescriptor)theEObject;
                Object result = caseScdQueryDescriptorFacade(scdQueryDescriptorFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Any other classifier ID goes straight to defaultCase without trying a type case.
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Scd Query Descriptor</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Scd Query Descriptor</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseScdQueryDescriptor(ScdQueryDescriptor object) {
        // This is the first case tried for classifier 0, so a non-null result here shadows every
        // inherited case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Scd Query Descriptor Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Scd Query Descriptor Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseScdQueryDescriptorHandle(ScdQueryDescriptorHandle object) {
        // Tried first for classifier 1, and third for a descriptor.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Scd Query Descriptor Handle Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Scd Query Descriptor Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseScdQueryDescriptorHandleFacade(IScdQueryDescriptorHandle object) {
        // Tried for descriptors and handles as well as for facade objects, at a different point in
        // each chain.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Scd Query Descriptor Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Scd Query Descriptor Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseScdQueryDescriptorFacade(IScdQueryDescriptor object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        // The last type case in both the descriptor and the handle chains.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemHandle(ItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemFacade(IItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItem(Item object) {
        // Reached only from the descriptor chain.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemFacade(IManagedItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItem(ManagedItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableHandleFacade(IAuditableHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableHandle(AuditableHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableFacade(IAuditable object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditable(Auditable object) {
        // Second in the descriptor chain and never tried for handles.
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
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object defaultCase(EObject object) {
        // Reached when every case returned null, or when no class in the chain belongs to this
        // package. Keeping null here makes doSwitch return null.
        return null;
    }

} //QuerySwitch
