/*
 * Builds EMF adapters for objects of the primitive attributes model by running a type switch over
 * the target's model class. createAdapter passes the target to modelSwitch, whose overrides send
 * each case to the matching create method. As written, each create method returns null, so the
 * switch falls through its whole chain to defaultCase and the factory yields null for every
 * target. A subclass returns real adapters by overriding one or more create methods. The model
 * package is held in a static field shared by every instance of the factory.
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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class PrimitiveattributesAdapterFactory extends AdapterFactoryImpl
{

    /**
     * Shared by every instance and set on first construction; isFactoryForType compares against it
     * by identity, so it must be the same package object that model classes report.
     */
    protected static PrimitiveattributesPackage modelPackage;

    public PrimitiveattributesAdapterFactory()
    {
        // Only the first constructor call assigns the field; later instances reuse the same
        // package.
        if (modelPackage == null)
        {
            modelPackage = PrimitiveattributesPackage.eINSTANCE;
        }
    }

    /**
     * Returns true for the package object itself, or for an EObject whose class belongs to exactly
     * this package. Any other object, including an EObject from another package, gives false.
     */
    public boolean isFactoryForType(Object object)
    {
        if (object == modelPackage)
        {
            return true;
        }
        if (object instanceof EObject)
        {
            if (((EObject) object).eClass().getEPackage() != modelPackage)
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Each override ignores its argument and delegates to the create method of the same name. A
     * null result makes the switch try the next, more general case. For example, if a subclass
     * returns an adapter only from createSimpleItemAdapter, a PrimitiveItem target gets null from
     * casePrimitiveItem and then that adapter from caseSimpleItem.
     */
    protected PrimitiveattributesSwitch modelSwitch = new PrimitiveattributesSwitch()
    {

        public Object casePrimitiveItem(PrimitiveItem object)
        {
            return createPrimitiveItemAdapter();
        }

        public Object casePrimitiveItemHandle(PrimitiveItemHandle object)
        {
            return createPrimitiveItemHandleAdapter();
        }

        public Object casePrimitiveHelper(PrimitiveHelper object)
        {
            return createPrimitiveHelperAdapter();
        }

        public Object caseItemHandleFacade(IItemHandle object)
        {
            return createItemHandleFacadeAdapter();
        }

        public Object caseItemHandle(ItemHandle object)
        {
            return createItemHandleAdapter();
        }

        public Object caseItemFacade(IItem object)
        {
            return createItemFacadeAdapter();
        }

        public Object caseItem(Item object)
        {
            return createItemAdapter();
        }

        public Object caseManagedItemHandleFacade(IManagedItemHandle object)
        {
            return createManagedItemHandleFacadeAdapter();
        }

        public Object caseManagedItemHandle(ManagedItemHandle object)
        {
            return createManagedItemHandleAdapter();
        }

        public Object caseManagedItemFacade(IManagedItem object)
        {
            return createManagedItemFacadeAdapter();
        }

        public Object caseManagedItem(ManagedItem object)
        {
            return createManagedItemAdapter();
        }

        public Object caseSimpleItemHandleFacade(ISimpleItemHandle object)
        {
            return createSimpleItemHandleFacadeAdapter();
        }

        public Object caseSimpleItemHandle(SimpleItemHandle object)
        {
            return createSimpleItemHandleAdapter();
        }

        public Object caseSimpleItemFacade(ISimpleItem object)
        {
            return createSimpleItemFacadeAdapter();
        }

        public Object caseSimpleItem(SimpleItem object)
        {
            return createSimpleItemAdapter();
        }

        public Object caseHelperFacade(IHelper object)
        {
            return createHelperFacadeAdapter();
        }

        public Object caseHelper(Helper object)
        {
            return createHelperAdapter();
        }

        // Reached when every more specific case returned null, or when the class is not in this
        // package and has no supertypes to fall back on.
        public Object defaultCase(EObject object)
        {
            return createEObjectAdapter();
        }

    };

    /**
     * The target is cast to EObject, so a Notifier that is not an EObject raises
     * ClassCastException here rather than returning null.
     */
    public Adapter createAdapter(Notifier target)
    {
        return (Adapter) modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Each create method below returns null, which tells the switch to move on to the next, more
     * general case for the same object.
     */
    public Adapter createPrimitiveItemAdapter()
    {
        return null;
    }

    public Adapter createPrimitiveItemHandleAdapter()
    {
        return null;
    }

    public Adapter createPrimitiveHelperAdapter()
    {
        return null;
    }

    public Adapter createItemHandleFacadeAdapter()
    {
        return null;
    }

    public Adapter createItemHandleAdapter()
    {
        return null;
    }

    public Adapter createItemFacadeAdapter()
    {
        return null;
    }

    public Adapter createItemAdapter()
    {
        return null;
    }

    public Adapter createManagedItemHandleFacadeAdapter()
    {
        return null;
    }

    public Adapter createManagedItemHandleAdapter()
    {
        return null;
    }

    public Adapter createManagedItemFacadeAdapter()
    {
        return null;
    }

    public Adapter createManagedItemAdapter()
    {
        return null;
    }

    public Adapter createSimpleItemHandleFacadeAdapter()
    {
        return null;
    }

    public Adapter createSimpleItemHandleAdapter()
    {
        return null;
    }

    public Adapter createSimpleItemFacadeAdapter()
    {
        return null;
    }

    public Adapter createSimpleItemAdapter()
    {
        return null;
    }

    public Adapter createHelperFacadeAdapter()
    {
        return null;
    }

    public Adapter createHelperAdapter()
    {
        return null;
    }

    /**
     * Last fallback for any target; a non-null result here becomes the adapter for objects that no
     * other create method handled.
     */
    public Adapter createEObjectAdapter()
    {
        return null;
    }

}
