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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsPackage
 * @generated
 */
public class NestedhelperlistsAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static NestedhelperlistsPackage modelPackage;

    /**
     * Constructs a new adapter factory with the model's package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NestedhelperlistsAdapterFactory() {
        super();
        if (modelPackage == null) {
            modelPackage = NestedhelperlistsPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc -->
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            if (((EObject)object).eClass().getEPackage() == modelPackage) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected NestedhelperlistsSwitch modelSwitch =
        new NestedhelperlistsSwitch() {
            @Override
            public Object caseNestedHelperLists(NestedHelperLists object) {
                return createNestedHelperListsAdapter();
            }
            @Override
            public Object caseNestedHelperListsHandle(NestedHelperListsHandle object) {
                return createNestedHelperListsHandleAdapter();
            }
            @Override
            public Object caseLevel1(Level1 object) {
                return createLevel1Adapter();
            }
            @Override
            public Object caseLevel2(Level2 object) {
                return createLevel2Adapter();
            }
            @Override
            public Object caseLevel3(Level3 object) {
                return createLevel3Adapter();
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
            @Override
            public Object caseHelperFacade(IHelper object) {
                return createHelperFacadeAdapter();
            }
            @Override
            public Object caseHelper(Helper object) {
                return createHelperAdapter();
            }
            @Override
            public Object defaultCase(EObject object) {
                return createEObjectAdapter();
            }
        };

    /**
     * Creates an adapter for the <code>target</code>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    public Adapter createAdapter(Notifier target) {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }


    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperLists <em>Tests for Nested Helper Lists</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperLists
     * @generated
     */
    public Adapter createNestedHelperListsAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperListsHandle <em>Tests for Nested Helper Lists</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperListsHandle
     * @generated
     */
    public Adapter createNestedHelperListsHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.Level1 <em>Level1</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.nestedhelperlists.Level1
     * @generated
     */
    public Adapter createLevel1Adapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.Level2 <em>Level2</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.nestedhelperlists.Level2
     * @generated
     */
    public Adapter createLevel2Adapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.nestedhelperlists.Level3 <em>Level3</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.nestedhelperlists.Level3
     * @generated
     */
    public Adapter createLevel3Adapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItemHandle
     * @generated
     */
    public Adapter createItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ItemHandle
     * @generated
     */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItem
     * @generated
     */
    public Adapter createItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Item
     * @generated
     */
    public Adapter createItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItemHandle
     * @generated
     */
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItemHandle
     * @generated
     */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItem
     * @generated
     */
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItem
     * @generated
     */
    public Adapter createManagedItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle <em>Auditable Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditableHandle
     * @generated
     */
    public Adapter createAuditableHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Auditable Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.AuditableHandle
     * @generated
     */
    public Adapter createAuditableHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable <em>Auditable</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditable
     * @generated
     */
    public Adapter createAuditableFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Auditable <em>Auditable</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Auditable
     * @generated
     */
    public Adapter createAuditableAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IHelper <em>Helper</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IHelper
     * @generated
     */
    public Adapter createHelperFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Helper <em>Helper</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Helper
     * @generated
     */
    public Adapter createHelperAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
