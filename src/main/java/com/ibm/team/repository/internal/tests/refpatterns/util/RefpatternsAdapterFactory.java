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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * @see com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage
 */
public class RefpatternsAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package.
     */
    protected static RefpatternsPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     */
    public RefpatternsAdapterFactory() {
        // All instances share this static package field. The first constructor call fills it from
        // RefpatternsPackage.eINSTANCE and later calls leave it unchanged. isFactoryForType
        // compares against it by identity, so it must be the very package object that owns the
        // model's EClasses.
        if (modelPackage == null) {
            modelPackage = RefpatternsPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * 
     * @return whether this factory is applicable for the type of the object.
     */
    public boolean isFactoryForType(Object object) {
        // The package object itself is accepted as a type, and so is any EObject of the model.
        if (object == modelPackage) {
            return true;
        }
        // Only the package of the object's own EClass counts. An object whose class is defined in
        // another package returns false, even when one of its supertypes is in this package or has
        // a case in the switch (a plain Item, for example).
        if (object instanceof EObject) {
            if (((EObject) object).eClass().getEPackage() == modelPackage) {
                return true;
            } else {
                // The object is an EObject, but its class belongs to a different package.
                return false;
            }
        } else {
            // Anything that is not an EObject, including null, is never adapted by this factory.
            return false;
        }
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     */
    protected RefpatternsSwitch modelSwitch =
        new RefpatternsSwitch() {
            // Each case returns whatever its create method returns. With every create method
            // returning null, the switch keeps falling through to more general cases and ends at
            // defaultCase, so createAdapter yields null unless a subclass overrides at least one
            // create method. The order of the fall-through is fixed by
            // RefpatternsSwitch.doSwitch(int, EObject).
            public Object caseRefItemSubclass(RefItemSubclass object) {
                return createRefItemSubclassAdapter();}

            public Object caseRefItemSubclassHandle(RefItemSubclassHandle object) {
                return createRefItemSubclassHandleAdapter();}

            public Object caseRefItem(RefItem object) {
                return createRefItemAdapter();}

            public Object caseRefItemHandle(RefItemHandle object) {
                return createRefItemHandleAdapter();}

            public Object caseNoRefs(NoRefs object) {
                return createNoRefsAdapter();}

            public Object caseRefHelper(RefHelper object) {
                return createRefHelperAdapter();}

            // Facade cases take the interface type, such as IItemHandle. In every chain they are
            // tried after the model classes they sit behind.
            public Object caseItemHandleFacade(IItemHandle object) {
                return createItemHandleFacadeAdapter();}

            public Object caseItemHandle(ItemHandle object) {
                return createItemHandleAdapter();}

            public Object caseItemFacade(IItem object) {
                return createItemFacadeAdapter();}

            public Object caseItem(Item object) {
                return createItemAdapter();}

            public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
                return createManagedItemHandleFacadeAdapter();}

            public Object caseManagedItemHandle(ManagedItemHandle object) {
                return createManagedItemHandleAdapter();}

            public Object caseManagedItemFacade(IManagedItem object) {
                return createManagedItemFacadeAdapter();}

            public Object caseManagedItem(ManagedItem object) {
                return createManagedItemAdapter();}

            public Object caseAuditableHandleFacade(IAuditableHandle object) {
                return createAuditableHandleFacadeAdapter();}

            public Object caseAuditableHandle(AuditableHandle object) {
                return createAuditableHandleAdapter();}

            public Object caseAuditableFacade(IAuditable object) {
                return createAuditableFacadeAdapter();}

            public Object caseAuditable(Auditable object) {
                return createAuditableAdapter();}

            public Object caseHelperFacade(IHelper object) {
                return createHelperFacadeAdapter();}

            public Object caseHelper(Helper object) {
                return createHelperAdapter();}

            // This is reached when every more specific case returned null, and also for objects
            // whose EClass lies outside this package.
            public Object defaultCase(EObject object) {
                return createEObjectAdapter();}
        };

    /**
     * Creates an adapter for the <code>target</code>.
     * 
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     */
    public Adapter createAdapter(Notifier target) {
        // The target is cast to EObject without a check, so a Notifier that is not an EObject
        // throws ClassCastException, and a null target throws NullPointerException inside
        // doSwitch. The switch result is cast to Adapter, so a case override in modelSwitch that
        // returns some other non-null object also fails here. A null result means no adapter is
        // made for this target.
        return (Adapter) modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclass RefItemSubclass}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclass
     */
    public Adapter createRefItemSubclassAdapter() {
        // Returning null lets the switch move on to the next supertype. RefItemSubclass objects
        // try this first and then createRefItemAdapter, so overriding createRefItemAdapter alone
        // already adapts both RefItem and RefItemSubclass.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclassHandle RefItemSubclassHandle}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclassHandle
     */
    public Adapter createRefItemSubclassHandleAdapter() {
        // This is reached first for RefItemSubclassHandle objects, and third for RefItemSubclass
        // objects, after the RefItemSubclass and RefItem create methods.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.refpatterns.RefItem RefItem}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.refpatterns.RefItem
     */
    public Adapter createRefItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.refpatterns.RefItemHandle RefItemHandle}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.refpatterns.RefItemHandle
     */
    public Adapter createRefItemHandleAdapter() {
        // This is reached for RefItemHandle and RefItemSubclassHandle objects. It is also reached
        // for RefItem and RefItemSubclass objects, but for those only after createAuditableAdapter
        // returned null.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.refpatterns.NoRefs NoRefs}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.refpatterns.NoRefs
     */
    public Adapter createNoRefsAdapter() {
        // This is only ever reached for NoRefs objects; createHelperAdapter comes next.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.refpatterns.RefHelper RefHelper}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.refpatterns.RefHelper
     */
    public Adapter createRefHelperAdapter() {
        // This is only ever reached for RefHelper objects; createHelperAdapter comes next.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>IItem Handle Facade</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItemHandle
     */
    public Adapter createItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ItemHandle
     */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>IItem Facade</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItem
     */
    public Adapter createItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Item
     */
    public Adapter createItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>IManaged Item Handle Facade</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItemHandle
     */
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItemHandle
     */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>IManaged Item Facade</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItem
     */
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItem
     */
    public Adapter createManagedItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle <em>IAuditable Handle Facade</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditableHandle
     */
    public Adapter createAuditableHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Auditable Handle</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.AuditableHandle
     */
    public Adapter createAuditableHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable <em>IAuditable Facade</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditable
     */
    public Adapter createAuditableFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Auditable <em>Auditable</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Auditable
     */
    public Adapter createAuditableAdapter() {
        // This is reached only for RefItem and RefItemSubclass objects, and always before any
        // handle create method.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IHelper <em>IHelper Facade</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IHelper
     */
    public Adapter createHelperFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Helper <em>Helper</em>}'.
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * 
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Helper
     */
    public Adapter createHelperAdapter() {
        // NoRefs and RefHelper objects both fall through to this, and none of the item or handle
        // create methods is ever tried for them.
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     * This default implementation returns null.
     * 
     * @return the new adapter.
     */
    public Adapter createEObjectAdapter() {
        // This is the last resort for every object. It is also the first and only call for an
        // object whose class is outside this package and has no supertypes.
        return null;
    }

} //RefpatternsAdapterFactory
