/*
 * Dispatches on an EObject's model class and calls a case method for that class and then for each
 * of its supertypes, stopping at the first non-null result. doSwitch finds the class, climbs first
 * supertypes until it reaches a class owned by this model package, then switches on that class's
 * classifier ID. Each ID runs a fixed chain from the most specific case to the most general,
 * ending in defaultCase. As written, each case method returns null, so subclasses override the
 * cases they care about; the adapter factory is one such subclass.
 */
package com.ibm.team.repository.internal.tests.primitiveattributes.util;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class PrimitiveattributesSwitch
{

    /**
     * Static, so every switch instance shares it; the ownership test in doSwitch compares a
     * class's container with it by identity.
     */
    protected static PrimitiveattributesPackage modelPackage;

    public PrimitiveattributesSwitch()
    {
        if (modelPackage == null)
        {
            modelPackage = PrimitiveattributesPackage.eINSTANCE;
        }
    }

    /**
     * Public entry point; a null argument fails at eClass() with a NullPointerException.
     */
    public Object doSwitch(EObject theEObject)
    {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Classes owned by this package go straight to ID dispatch. Any other class is handled by
     * recursing on its first supertype until a class of this package is found.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject)
    {
        if (theEClass.eContainer() == modelPackage)
        {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else
        {
            // Only the first supertype is followed. If a class has no supertypes, the walk ends in
            // defaultCase without any model-specific case being tried.
            List eSuperTypes = theEClass.getESuperTypes();
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass) eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * The IDs 0, 1 and 2 select PrimitiveItem, PrimitiveItemHandle and PrimitiveHelper, as the
     * casts in each branch show.
     */
    protected Object doSwitch(int classifierID, EObject theEObject)
    {
        Object result;
        switch (classifierID)
        {
        // The chain order sets priority. The concrete type comes first, then its model supertypes
        // and their facade interfaces, and the broadest item handle facade comes last. So an
        // override of caseSimpleItem wins over one of caseItem for a PrimitiveItem.
        case 0:
        {
            PrimitiveItem primitiveItem = (PrimitiveItem) theEObject;
            result = casePrimitiveItem(primitiveItem);
            if (result == null)
                result = caseSimpleItem(primitiveItem);
            if (result == null)
                result = casePrimitiveItemHandle(primitiveItem);
            if (result == null)
                result = caseManagedItem(primitiveItem);
            if (result == null)
                result = caseSimpleItemHandle(primitiveItem);
            if (result == null)
                result = caseSimpleItemFacade(primitiveItem);
            if (result == null)
                result = caseItem(primitiveItem);
            if (result == null)
                result = caseManagedItemHandle(primitiveItem);
            if (result == null)
                result = caseManagedItemFacade(primitiveItem);
            if (result == null)
                result = caseSimpleItemHandleFacade(primitiveItem);
            if (result == null)
                result = caseItemHandle(primitiveItem);
            if (result == null)
                result = caseItemFacade(primitiveItem);
            if (result == null)
                result = caseManagedItemHandleFacade(primitiveItem);
            if (result == null)
                result = caseItemHandleFacade(primitiveItem);
            // Runs only when every typed case returned null, so defaultCase always gets the last
            // chance before the result is returned.
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        // The chain holds only handle types and their facades; item cases such as caseSimpleItem
        // or caseItem are never tried for a PrimitiveItemHandle.
        case 1:
        {
            PrimitiveItemHandle primitiveItemHandle = (PrimitiveItemHandle) theEObject;
            result = casePrimitiveItemHandle(primitiveItemHandle);
            if (result == null)
                result = caseSimpleItemHandle(primitiveItemHandle);
            if (result == null)
                result = caseManagedItemHandle(primitiveItemHandle);
            if (result == null)
                result = caseSimpleItemHandleFacade(primitiveItemHandle);
            if (result == null)
                result = caseItemHandle(primitiveItemHandle);
            if (result == null)
                result = caseManagedItemHandleFacade(primitiveItemHandle);
            if (result == null)
                result = caseItemHandleFacade(primitiveItemHandle);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        // Helpers form a separate short chain: concrete helper, then the Helper model class, then
        // the IHelper facade.
        case 2:
        {
            PrimitiveHelper primitiveHelper = (PrimitiveHelper) theEObject;
            result = casePrimitiveHelper(primitiveHelper);
            if (result == null)
                result = caseHelper(primitiveHelper);
            if (result == null)
                result = caseHelperFacade(primitiveHelper);
            if (result == null)
                result = defaultCase(theEObject);
            return result;
        }
        // An ID outside 0 to 2 skips every typed case and goes straight to defaultCase.
        default:
            return defaultCase(theEObject);
        }
    }

    /**
     * Each case method returns null, meaning it does not handle the object, so the dispatch goes
     * on to the next case in the chain.
     */
    public Object casePrimitiveItem(PrimitiveItem object)
    {
        return null;
    }

    public Object casePrimitiveItemHandle(PrimitiveItemHandle object)
    {
        return null;
    }

    public Object casePrimitiveHelper(PrimitiveHelper object)
    {
        return null;
    }

    public Object caseItemHandleFacade(IItemHandle object)
    {
        return null;
    }

    public Object caseItemHandle(ItemHandle object)
    {
        return null;
    }

    public Object caseItemFacade(IItem object)
    {
        return null;
    }

    public Object caseItem(Item object)
    {
        return null;
    }

    public Object caseManagedItemHandleFacade(IManagedItemHandle object)
    {
        return null;
    }

    public Object caseManagedItemHandle(ManagedItemHandle object)
    {
        return null;
    }

    public Object caseManagedItemFacade(IManagedItem object)
    {
        return null;
    }

    public Object caseManagedItem(ManagedItem object)
    {
        return null;
    }

    public Object caseSimpleItemHandleFacade(ISimpleItemHandle object)
    {
        return null;
    }

    public Object caseSimpleItemHandle(SimpleItemHandle object)
    {
        return null;
    }

    public Object caseSimpleItemFacade(ISimpleItem object)
    {
        return null;
    }

    public Object caseSimpleItem(SimpleItem object)
    {
        return null;
    }

    public Object caseHelperFacade(IHelper object)
    {
        return null;
    }

    public Object caseHelper(Helper object)
    {
        return null;
    }

    /**
     * Final fallback; its result, null unless overridden, is what doSwitch returns when no other
     * case handled the object.
     */
    public Object defaultCase(EObject object)
    {
        return null;
    }

}
