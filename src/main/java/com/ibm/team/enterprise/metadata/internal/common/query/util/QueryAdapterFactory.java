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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * @see com.ibm.team.enterprise.metadata.internal.common.query.QueryPackage
 */
public class QueryAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package.
     */
    protected static QueryPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     */
    public QueryAdapterFactory() {
        // modelPackage is static, so the first instance caches QueryPackage.eINSTANCE. Every later
        // instance, and every isFactoryForType check, compares against that one object.
        if (modelPackage == null) {
            modelPackage = QueryPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc -->
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     */
    @Override
    public boolean isFactoryForType(Object object) {
        // The package object itself counts as a type this factory serves, so callers may ask by
        // package as well as by instance.
        if (object == modelPackage) {
            return true;
        }
        // Only objects whose class belongs directly to this package qualify. An EObject from any
        // other package gives false, and so does anything that is not an EObject.
        if (object instanceof EObject) {
            return ((EObject)object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     */
    protected QuerySwitch modelSwitch =
        new QuerySwitch() {
            // Each case returns the adapter from its matching create method. A null return lets
            // QuerySwitch move on to the next, more general type. Overriding one create method to
            // return an adapter therefore stops the search at that type.
            @Override
            public Object caseScdQueryDescriptor(ScdQueryDescriptor object) {
                return createScdQueryDescriptorAdapter();
            }
            @Override
            public Object caseScdQueryDescriptorHandle(ScdQueryDescriptorHandle object) {
                return createScdQueryDescriptorHandleAdapter();
            }
            @Override
            public Object caseScdQueryDescriptorHandleFacade(IScdQueryDescriptorHandle object) {
                return createScdQueryDescriptorHandleFacadeAdapter();
            }
            @Override
            public Object caseScdQueryDescriptorFacade(IScdQueryDescriptor object) {
                return createScdQueryDescriptorFacadeAdapter();
            }
            @Override
            public Object caseItemHandleFacade(IItemHandle object) {
                return createItemHandleFacadeAdapter();
            }
            @Override
            public Object caseItemHandle(ItemHandle object) {
                return createItemHandleAdapter();
            }
            @Override
            public Object caseItemFacade(IItem object) {
                return createItemFacadeAdapter();
            }
            @Override
            public Object caseItem(Item object) {
                return createItemAdapter();
            }
            @Override
            public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
                return createManagedItemHandleFacadeAdapter();
            }
            @Override
            public Object caseManagedItemHandle(ManagedItemHandle object) {
                return createManagedItemHandleAdapter();
            }
            @Override
            public Object caseManagedItemFacade(IManagedItem object) {
                return createManagedItemFacadeAdapter();
            }
            @Override
            public Object caseManagedItem(ManagedItem object) {
                return createManagedItemAdapter();
            }
            @Override
            public Object caseAuditableHandleFacade(IAuditableHandle object) {
                return createAuditableHandleFacadeAdapter();
            }
            @Override
            public Object caseAuditableHandle(AuditableHandle object) {
                return createAuditableHandleAdapter();
            }
            @Override
            public Object caseAuditableFacade(IAuditable object) {
                return createAuditableFacadeAdapter();
            }
            @Override
            public Object caseAuditable(Auditable object) {
                return createAuditableAdapter();
            }
            // Reached when no case returned an adapter, or when the object's class and its
            // first-supertype chain never reach this package.
            @Override
            public Object defaultCase(EObject object) {
                return createEObjectAdapter();
            }
        };

    /**
     * Creates an adapter for the <code>target</code>.
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        // target must be an EObject, or the cast throws ClassCastException. If no create method is
        // overridden, every path ends in createEObjectAdapter and the result is null.
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }


    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptor <em>Scd Query Descriptor</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptor
     */
    public Adapter createScdQueryDescriptorAdapter() {
        // Tried first for a descriptor. A non-null adapter here means no inherited type's method
        // is called.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptorHandle <em>Scd Query Descriptor Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptorHandle
     */
    public Adapter createScdQueryDescriptorHandleAdapter() {
        // First choice for a handle. For a full descriptor it comes third, after the Auditable
        // case.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptorHandle <em>Scd Query Descriptor Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptorHandle
     */
    public Adapter createScdQueryDescriptorHandleFacadeAdapter() {
        // The only specific case for an object whose classifier is the handle facade. It is also
        // tried for descriptors and handles, after several other types.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor <em>Scd Query Descriptor Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor
     */
    public Adapter createScdQueryDescriptorFacadeAdapter() {
        // The only specific case for an object classed as the descriptor facade.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItemHandle
     */
    public Adapter createItemHandleFacadeAdapter() {
        // The last specific case for both descriptors and handles, tried just before the default.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ItemHandle
     */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItem
     */
    public Adapter createItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Item
     */
    public Adapter createItemAdapter() {
        // Only descriptors reach this; handles never try the Item case.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItemHandle
     */
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItemHandle
     */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItem
     */
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItem
     */
    public Adapter createManagedItemAdapter() {
        // Fifth in order for a descriptor, ahead of every handle-level managed item case.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle <em>Auditable Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditableHandle
     */
    public Adapter createAuditableHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Auditable Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.AuditableHandle
     */
    public Adapter createAuditableHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable <em>Auditable Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditable
     */
    public Adapter createAuditableFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Auditable <em>Auditable</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Auditable
     */
    public Adapter createAuditableAdapter() {
        // Second for a descriptor, so an adapter here wins over every handle and facade case.
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     */
    public Adapter createEObjectAdapter() {
        // Fallback for every object no other method served. Returning null leaves the target
        // without an adapter.
        return null;
    }

} //QueryAdapterFactory
