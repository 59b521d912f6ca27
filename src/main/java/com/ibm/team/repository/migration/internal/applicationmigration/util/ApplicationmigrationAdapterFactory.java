package com.ibm.team.repository.migration.internal.applicationmigration.util;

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
import com.ibm.team.repository.migration.IApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationPackage;
import com.ibm.team.repository.migration.internal.applicationmigration.IApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationPackage
 * <!-- end-generated-doc -->
 * @generated
 */
public class ApplicationmigrationAdapterFactory
    extends AdapterFactoryImpl
{
    /**
     * The cached model package.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * @generated
     * @ordered
     */
    protected static ApplicationmigrationPackage modelPackage;
    
    /**
     * Creates an instance of the adapter factory.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * @generated
     */
    public ApplicationmigrationAdapterFactory()
    {
        if (modelPackage == null)
        {
            modelPackage = ApplicationmigrationPackage.eINSTANCE;
        }
    }
    
    /**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * <!-- end-generated-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    public boolean isFactoryForType(Object object)
    {
        if (object == modelPackage)
        {
            return true;
        }
        if (object instanceof EObject)
        {
            return ((EObject)object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }
    
    /**
     * The switch the delegates to the <code>createXXX</code> methods.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * @generated
     */
    protected ApplicationmigrationSwitch modelSwitch =
        new ApplicationmigrationSwitch()
        {
            public Object caseApplicationMigrationStatus(ApplicationMigrationStatus object)
            {
                return createApplicationMigrationStatusAdapter();
            }
            public Object caseApplicationMigrationStatusHandle(ApplicationMigrationStatusHandle object)
            {
                return createApplicationMigrationStatusHandleAdapter();
            }
            public Object caseApplicationMigrationStatusHandleFacade(IApplicationMigrationStatusHandle object)
            {
                return createApplicationMigrationStatusHandleFacadeAdapter();
            }
            public Object caseApplicationMigrationStatusFacade(IApplicationMigrationStatus object)
            {
                return createApplicationMigrationStatusFacadeAdapter();
            }
            public Object caseMigrationStatusDTO(MigrationStatusDTO object)
            {
                return createMigrationStatusDTOAdapter();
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
            public Object defaultCase(EObject object)
            {
                return createEObjectAdapter();
            }
        };
        
    /**
     * Creates an adapter for the <code>target</code>.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    public Adapter createAdapter(Notifier target)
    {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus <em>Application Migration Status</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus
     * @generated
     */
    public Adapter createApplicationMigrationStatusAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatusHandle <em>Application Migration Status Handle</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatusHandle
     * @generated
     */
    public Adapter createApplicationMigrationStatusHandleAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.migration.internal.applicationmigration.IApplicationMigrationStatusHandle <em>Application Migration Status Handle Facade</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.migration.internal.applicationmigration.IApplicationMigrationStatusHandle
     * @generated
     */
    public Adapter createApplicationMigrationStatusHandleFacadeAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.migration.IApplicationMigrationStatus <em>Application Migration Status Facade</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.migration.IApplicationMigrationStatus
     * @generated
     */
    public Adapter createApplicationMigrationStatusFacadeAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO <em>Migration Status DTO</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO
     * @generated
     */
    public Adapter createMigrationStatusDTOAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItemHandle
     * @generated
     */
    public Adapter createItemHandleFacadeAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ItemHandle
     * @generated
     */
    public Adapter createItemHandleAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItem
     * @generated
     */
    public Adapter createItemFacadeAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Item
     * @generated
     */
    public Adapter createItemAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItemHandle
     * @generated
     */
    public Adapter createManagedItemHandleFacadeAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItemHandle
     * @generated
     */
    public Adapter createManagedItemHandleAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItem
     * @generated
     */
    public Adapter createManagedItemFacadeAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItem
     * @generated
     */
    public Adapter createManagedItemAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>Simple Item Handle Facade</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItemHandle
     * @generated
     */
    public Adapter createSimpleItemHandleFacadeAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItemHandle <em>Simple Item Handle</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItemHandle
     * @generated
     */
    public Adapter createSimpleItemHandleAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItem <em>Simple Item Facade</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItem
     * @generated
     */
    public Adapter createSimpleItemFacadeAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItem <em>Simple Item</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItem
     * @generated
     */
    public Adapter createSimpleItemAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IHelper <em>Helper Facade</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IHelper
     * @generated
     */
    public Adapter createHelperFacadeAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Helper <em>Helper</em>}'.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Helper
     * @generated
     */
    public Adapter createHelperAdapter()
    {
        return null;
    }
    
    
    /**
     * Creates a new adapter for the default case.
     * <!-- end-user-doc -->
     * <!-- begin-generated-doc -->
     * This default implementation returns null.
     * <!-- end-generated-doc -->
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter()
    {
        return null;
    }
    
    
}
