package com.ibm.team.repository.internal.tests.refpatterns.util;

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
import com.ibm.team.repository.internal.tests.refpatterns.NoRefs;
import com.ibm.team.repository.internal.tests.refpatterns.RefHelper;
import com.ibm.team.repository.internal.tests.refpatterns.RefItem;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclass;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclassHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage;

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
 * @see com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage
 */
public class RefpatternsSwitch {
    /**
     * The cached model package
     */
    protected static RefpatternsPackage modelPackage;

    /**
     * Creates an instance of the switch.
     */
    public RefpatternsSwitch() {
        // This is the same lazily filled static cache as in the adapter factory. doSwitch(EClass,
        // EObject) compares class containers against it by identity.
        if (modelPackage == null) {
            modelPackage = RefpatternsPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    public Object doSwitch(EObject theEObject) {
        // The walk starts at the object's runtime EClass, which is its most specific class. A null
        // object throws NullPointerException here.
        return doSwitch(theEObject.eClass(), theEObject);
    }


    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // Classes defined in this package are dispatched by classifier ID. For any other class,
        // only the first supertype is followed, recursively. A class here that is reachable only
        // through a second or later supertype is never found, and defaultCase is used instead.
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        // Each branch casts the object to the type tied to its ID, so these numbers must agree
        // with the classifier IDs in RefpatternsPackage. If they disagree, the cast throws
        // ClassCastException or the wrong cases run.
        switch (classifierID) {
            // The object's own case runs first, then its supertypes in a fixed order, and the
            // first non-null result wins. For RefItemSubclass, caseRefItem is tried before
            // caseRefItemSubclassHandle, so a non-null caseRefItem hides that case and every later
            // one. Each case is called at most once.
            case 0: {
                RefItemSubclass refItemSubclass = (RefItemSubclass)theEObject;
                Object result = caseRefItemSubclass(refItemSubclass);
                if (result == null) result = caseRefItem(refItemSubclass);
                if (result == null) result = caseRefItemSubclassHandle(refItemSubclass);
                if (result == null) result = caseAuditable(refItemSubclass);
                if (result == null) result = caseRefItemHandle(refItemSubclass);
                if (result == null) result = caseManagedItem(refItemSubclass);
                if (result == null) result = caseAuditableHandle(refItemSubclass);
                if (result == null) result = caseAuditableFacade(refItemSubclass);
                if (result == null) result = caseItem(refItemSubclass);
                if (result == null) result = caseManagedItemHandle(refItemSubclass);
                if (result == null) result = caseManagedItemFacade(refItemSubclass);
                if (result == null) result = caseAuditableHandleFacade(refItemSubclass);
                if (result == null) result = caseItemHandle(refItemSubclass);
                if (result == null) result = caseItemFacade(refItemSubclass);
                if (result == null) result = caseManagedItemHandleFacade(refItemSubclass);
                if (result == null) result = caseItemHandleFacade(refItemSubclass);
                // defaultCase may also return null, and doSwitch then returns null.
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // A handle chain never reaches caseRefItem, caseAuditable or the other non-handle item
            // cases.
            case 1: {
                RefItemSubclassHandle refItemSubclassHandle = (RefItemSubclassHandle)theEObject;
                Object result = caseRefItemSubclassHandle(refItemSubclassHandle);
                if (result == null) result = caseRefItemHandle(refItemSubclassHandle);
                if (result == null) result = caseAuditableHandle(refItemSubclassHandle);
                if (result == null) result = caseManagedItemHandle(refItemSubclassHandle);
                if (result == null) result = caseAuditableHandleFacade(refItemSubclassHandle);
                if (result == null) result = caseItemHandle(refItemSubclassHandle);
                if (result == null) result = caseManagedItemHandleFacade(refItemSubclassHandle);
                if (result == null) result = caseItemHandleFacade(refItemSubclassHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2: {
                RefItem refItem = (RefItem)theEObject;
                Object result = caseRefItem(refItem);
                if (result == null) result = caseAuditable(refItem);
                if (result == null) result = caseRefItemHandle(refItem);
                if (result == null) result = caseManagedItem(refItem);
                if (result == null) result = caseAuditableHandle(refItem);
                if (result == null) result = caseAuditableFacade(refItem);
                if (result == null) result = caseItem(refItem);
                if (result == null) result = caseManagedItemHandle(refItem);
                if (result == null) result = caseManagedItemFacade(refItem);
                if (result == null) result = caseAuditableHandleFacade(refItem);
                if (result == null) result = caseItemHandle(refItem);
                if (result == null) result = caseItemFacade(refItem);
                if (result == null) result = caseManagedItemHandleFacade(refItem);
                if (result == null) result = caseItemHandleFacade(refItem);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 3: {
                RefItemHandle refItemHandle = (RefItemHandle)theEObject;
                Object result = caseRefItemHandle(refItemHandle);
                if (result == null) result = caseAuditableHandle(refItemHandle);
                if (result == null) result = caseManagedItemHandle(refItemHandle);
                if (result == null) result = caseAuditableHandleFacade(refItemHandle);
                if (result == null) result = caseItemHandle(refItemHandle);
                if (result == null) result = caseManagedItemHandleFacade(refItemHandle);
                if (result == null) result = caseItemHandleFacade(refItemHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // NoRefs and RefHelper share only the Helper cases and never reach the item or handle
            // cases.
            case 4: {
                NoRefs noRefs = (NoRefs)theEObject;
                Object result = caseNoRefs(noRefs);
                if (result == null) result = caseHelper(noRefs);
                if (result == null) result = caseHelperFacade(noRefs);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 5: {
                RefHelper refHelper = (RefHelper)theEObject;
                Object result = caseRefHelper(refHelper);
                if (result == null) result = caseHelper(refHelper);
                if (result == null) result = caseHelperFacade(refHelper);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Any other classifier ID goes straight to defaultCase, with no other case tried.
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Ref Item Subclass</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Ref Item Subclass</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseRefItemSubclass(RefItemSubclass object) {
        // This is tried first, and only, for RefItemSubclass objects. A non-null result stops the
        // walk before caseRefItem.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Ref Item Subclass Handle</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Ref Item Subclass Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseRefItemSubclassHandle(RefItemSubclassHandle object) {
        // This is tried first for RefItemSubclassHandle objects, and third for RefItemSubclass
        // objects, after caseRefItemSubclass and caseRefItem.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Ref Item</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Ref Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseRefItem(RefItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Ref Item Handle</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Ref Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseRefItemHandle(RefItemHandle object) {
        // This is reached for RefItemHandle, RefItemSubclassHandle, RefItem and RefItemSubclass
        // objects. For the last two, caseAuditable is tried before it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>No Refs</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>No Refs</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseNoRefs(NoRefs object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Ref Helper</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Ref Helper</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseRefHelper(RefHelper object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IItem Handle Facade</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IItem Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        // In every item and handle chain this is the last case before defaultCase, so it sees
        // every such object that no earlier case claimed.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemHandle(ItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IItem Facade</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IItem Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemFacade(IItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItem(Item object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IManaged Item Handle Facade</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IManaged Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IManaged Item Facade</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IManaged Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemFacade(IManagedItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItem(ManagedItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IAuditable Handle Facade</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IAuditable Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableHandleFacade(IAuditableHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableHandle(AuditableHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IAuditable Facade</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IAuditable Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableFacade(IAuditable object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditable(Auditable object) {
        // This is reached only for RefItem and RefItemSubclass objects, right after caseRefItem.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IHelper Facade</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IHelper Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHelperFacade(IHelper object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHelper(Helper object) {
        // This is reached for NoRefs and RefHelper objects after their own case returns null.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object defaultCase(EObject object) {
        // This is reached when every earlier case returned null, when the classifier ID has no
        // branch, or when a class outside the package has no supertypes. Its result, null
        // included, is what doSwitch returns.
        return null;
    }

} //RefpatternsSwitch
