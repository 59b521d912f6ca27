package com.ibm.team.repository.internal.samensprefixastest.tests2.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.repository.internal.samensprefixastest.tests2.LogRecord2;
import com.ibm.team.repository.internal.samensprefixastest.tests2.SameNsPrefixAsTestAuditable;
import com.ibm.team.repository.internal.samensprefixastest.tests2.SameNsPrefixAsTestAuditableHandle;
import com.ibm.team.repository.internal.samensprefixastest.tests2.Tests2Package;
import com.ibm.team.repository.tests.common.ILogRecord2;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy. It supports the call {@link #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model, starting with the actual class of the object and proceeding up the inheritance hierarchy until a non-null result is
 * returned, which is the result of the switch.
 * 
 * @see com.ibm.team.repository.internal.samensprefixastest.tests2.Tests2Package
 */
public class Tests2Switch
{
    /**
     * The cached model package
     */
    protected static Tests2Package modelPackage;

    /**
     * Creates an instance of the switch.
     */
    public Tests2Switch()
    {
        // modelPackage is static, so the first instance sets it for every switch. doSwitch
        // compares containing packages against it, so it must be set before any dispatch.
        if (modelPackage == null)
        {
            modelPackage = Tests2Package.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    public Object doSwitch(EObject theEObject)
    {
        // Dispatch starts from the object's own class. A null object throws NullPointerException
        // here.
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject)
    {
        // Classifier IDs are numbered only within one package. Only classes contained directly in
        // this package are therefore dispatched by ID.
        if (theEClass.eContainer() == modelPackage)
        {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else
        {
            // For a class from another package, only the first supertype is followed, so further
            // supertypes never reach a case. A class with no supertypes ends in defaultCase.
            List eSuperTypes = theEClass.getESuperTypes();
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(int classifierID, EObject theEObject)
    {
        // These case numbers are the classifier IDs of this package. 0, 1 and 2 must stay aligned
        // with Tests2Package, or the casts below fail with ClassCastException or run the wrong
        // chain.
        switch (classifierID)
        {
            case 0:
            {
                // Each chain tries the class itself first, then its supertypes in the fixed order
                // below. The first non-null result wins, so a specific override hides every more
                // general one.
                SameNsPrefixAsTestAuditable sameNsPrefixAsTestAuditable = (SameNsPrefixAsTestAuditable)theEObject;
                Object result = caseSameNsPrefixAsTestAuditable(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseAuditable(sameNsPrefixAsTestAuditable);
                // The item type is also a subtype of its own handle type. Handle cases therefore
                // run for full items too, but only after the item cases above them.
                if (result == null) result = caseSameNsPrefixAsTestAuditableHandle(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseManagedItem(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseAuditableHandle(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseAuditableFacade(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseItem(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseManagedItemHandle(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseManagedItemFacade(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseAuditableHandleFacade(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseItemHandle(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseItemFacade(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseManagedItemHandleFacade(sameNsPrefixAsTestAuditable);
                if (result == null) result = caseItemHandleFacade(sameNsPrefixAsTestAuditable);
                // This line is reached only when every case returned null. With no overrides, the
                // whole switch yields null.
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 1:
            {
                // Handles never reach item cases such as caseAuditable or caseItem. Only the
                // handle chain and its facades apply.
                SameNsPrefixAsTestAuditableHandle sameNsPrefixAsTestAuditableHandle = (SameNsPrefixAsTestAuditableHandle)theEObject;
                Object result = caseSameNsPrefixAsTestAuditableHandle(sameNsPrefixAsTestAuditableHandle);
                if (result == null) result = caseAuditableHandle(sameNsPrefixAsTestAuditableHandle);
                if (result == null) result = caseManagedItemHandle(sameNsPrefixAsTestAuditableHandle);
                if (result == null) result = caseAuditableHandleFacade(sameNsPrefixAsTestAuditableHandle);
                if (result == null) result = caseItemHandle(sameNsPrefixAsTestAuditableHandle);
                if (result == null) result = caseManagedItemHandleFacade(sameNsPrefixAsTestAuditableHandle);
                if (result == null) result = caseItemHandleFacade(sameNsPrefixAsTestAuditableHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2:
            {
                // LogRecord2 follows the Virtual chain, not the item or handle chains.
                LogRecord2 logRecord2 = (LogRecord2)theEObject;
                Object result = caseLogRecord2(logRecord2);
                if (result == null) result = caseVirtual(logRecord2);
                if (result == null) result = caseLogRecord2Facade(logRecord2);
                if (result == null) result = caseVirtualFacade(logRecord2);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Any other ID from this package has no case of its own. It goes straight to
            // defaultCase and skips every supertype case.
            default:
                return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Same Ns Prefix As Test Auditable</em>'. This implementation returns null; returning a non-null result
     * will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Same Ns Prefix As Test Auditable</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseSameNsPrefixAsTestAuditable(SameNsPrefixAsTestAuditable object)
    {
        // Only classifier 0 calls this. A non-null result here blocks every supertype case for
        // that object.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Same Ns Prefix As Test Auditable Handle</em>'. This implementation returns null; returning a non-null
     * result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Same Ns Prefix As Test Auditable Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseSameNsPrefixAsTestAuditableHandle(SameNsPrefixAsTestAuditableHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Log Record2</em>'. This implementation returns null; returning a non-null result will terminate the
     * switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Log Record2</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseLogRecord2(LogRecord2 object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Log Record2 Facade</em>'. This implementation returns null; returning a non-null result will terminate
     * the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Log Record2 Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseLogRecord2Facade(ILogRecord2 object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'. This implementation returns null; returning a non-null result will terminate
     * the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemHandleFacade(IItemHandle object)
    {
        // This is the last case in both the item and handle chains. It runs only if every more
        // specific case returned null.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'. This implementation returns null; returning a non-null result will terminate the
     * switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemHandle(ItemHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'. This implementation returns null; returning a non-null result will terminate the
     * switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemFacade(IItem object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item</em>'. This implementation returns null; returning a non-null result will terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItem(Item object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'. This implementation returns null; returning a non-null result will
     * terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'. This implementation returns null; returning a non-null result will
     * terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemHandle(ManagedItemHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'. This implementation returns null; returning a non-null result will
     * terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItemFacade(IManagedItem object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'. This implementation returns null; returning a non-null result will terminate the
     * switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseManagedItem(ManagedItem object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'. This implementation returns null; returning a non-null result will
     * terminate the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableHandleFacade(IAuditableHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle</em>'. This implementation returns null; returning a non-null result will terminate
     * the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableHandle(AuditableHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Facade</em>'. This implementation returns null; returning a non-null result will terminate
     * the switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditableFacade(IAuditable object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable</em>'. This implementation returns null; returning a non-null result will terminate the
     * switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseAuditable(Auditable object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Virtual Facade</em>'. This implementation returns null; returning a non-null result will terminate the
     * switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Virtual Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseVirtualFacade(IVirtual object)
    {
        // This runs only for LogRecord2 objects, after caseLogRecord2, caseVirtual and
        // caseLogRecord2Facade have all returned null.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Virtual</em>'. This implementation returns null; returning a non-null result will terminate the
     * switch.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Virtual</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseVirtual(Virtual object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. This implementation returns null; returning a non-null result will terminate the switch,
     * but this is the last case anyway.
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object defaultCase(EObject object)
    {
        // This is also where the supertype walk ends for classes outside this package, and where
        // unlisted IDs go. Overriding it gives one fallback for every object.
        return null;
    }

}
