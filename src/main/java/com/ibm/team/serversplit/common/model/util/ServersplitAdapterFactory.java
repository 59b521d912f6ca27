package com.ibm.team.serversplit.common.model.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.serversplit.common.IRoutedItem;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.IServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.RoutedItem;
import com.ibm.team.serversplit.common.model.RoutedItemHandle;
import com.ibm.team.serversplit.common.model.RoutedProjectArea;
import com.ibm.team.serversplit.common.model.RoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.model.ServerSplitActivity;
import com.ibm.team.serversplit.common.model.ServerSplitActivityHandle;
import com.ibm.team.serversplit.common.model.ServerSplitTask;
import com.ibm.team.serversplit.common.model.ServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model. It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * 
 */
public class ServersplitAdapterFactory extends AdapterFactoryImpl
{
	/**
	 * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 */
	static ServersplitPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 */
	public ServersplitAdapterFactory()
	{
		// The package is cached in a static field shared by all factories. The check and
		// assignment are not locked, but every constructor stores the same eINSTANCE, so a
		// repeated assignment changes nothing.
		if (modelPackage == null)
		{
			modelPackage = ServersplitPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object. <!-- begin-user-doc --> This implementation returns <code>true</code> if the object is either the model's
	 * package or is an instance object of the model. <!-- end-user-doc -->
	 * 
	 */
	public boolean isFactoryForType(Object object)
	{
		// The package object itself counts as a supported type; the test is by identity.
		if (object == modelPackage)
		{
			return true;
		}
		// Any other object qualifies only if it is an EObject whose class belongs to this exact
		// package instance. Non-EObjects and objects from any other package yield false.
		if (object instanceof EObject)
		{
			if (((EObject) object).eClass().getEPackage() == modelPackage)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 */
	protected ServersplitSwitch modelSwitch = new ServersplitSwitch()
	{
		// Every case ignores its argument and forwards to a create method that takes none, so
		// overriding a create method gives no access to the target object. Each model type has
		// four cases: the implementation class, its handle class, and the handle facade and item
		// facade interfaces.
		public Object caseServerSplitTask(ServerSplitTask object)
		{
			return createServerSplitTaskAdapter();
		}

		public Object caseServerSplitTaskHandle(ServerSplitTaskHandle object)
		{
			return createServerSplitTaskHandleAdapter();
		}

		public Object caseServerSplitTaskHandleFacade(IServerSplitTaskHandle object)
		{
			return createServerSplitTaskHandleFacadeAdapter();
		}

		public Object caseServerSplitTaskFacade(IServerSplitTask object)
		{
			return createServerSplitTaskFacadeAdapter();
		}

		public Object caseServerSplitActivity(ServerSplitActivity object)
		{
			return createServerSplitActivityAdapter();
		}

		public Object caseServerSplitActivityHandle(ServerSplitActivityHandle object)
		{
			return createServerSplitActivityHandleAdapter();
		}

		public Object caseServerSplitActivityHandleFacade(IServerSplitActivityHandle object)
		{
			return createServerSplitActivityHandleFacadeAdapter();
		}

		public Object caseServerSplitActivityFacade(IServerSplitActivity object)
		{
			return createServerSplitActivityFacadeAdapter();
		}

		// Routed items and routed project areas follow the same class, handle and facade pattern.
		public Object caseRoutedItem(RoutedItem object)
		{
			return createRoutedItemAdapter();
		}

		public Object caseRoutedItemHandle(RoutedItemHandle object)
		{
			return createRoutedItemHandleAdapter();
		}

		public Object caseRoutedItemHandleFacade(IRoutedItemHandle object)
		{
			return createRoutedItemHandleFacadeAdapter();
		}

		public Object caseRoutedItemFacade(IRoutedItem object)
		{
			return createRoutedItemFacadeAdapter();
		}

		public Object caseRoutedProjectArea(RoutedProjectArea object)
		{
			return createRoutedProjectAreaAdapter();
		}

		public Object caseRoutedProjectAreaHandle(RoutedProjectAreaHandle object)
		{
			return createRoutedProjectAreaHandleAdapter();
		}

		public Object caseRoutedProjectAreaHandleFacade(IRoutedProjectAreaHandle object)
		{
			return createRoutedProjectAreaHandleFacadeAdapter();
		}

		public Object caseRoutedProjectAreaFacade(IRoutedProjectArea object)
		{
			return createRoutedProjectAreaFacadeAdapter();
		}

		// These cases take the repository base types Item, ManagedItem and SimpleItem, in class,
		// handle and facade forms, rather than the model types.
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

		// Fallback for an EObject that no typed case handled. It also returns null, so by default
		// no adapter is produced for any object.
		public Object defaultCase(EObject object)
		{
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 */
	public Adapter createAdapter(Notifier target)
	{
		// The target must be an EObject; any other Notifier fails the cast with a
		// ClassCastException. Null passes through the Adapter cast when no create method supplies
		// one, which with the defaults here is every time.
		return (Adapter) modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * Creates a new adapter for an object of class '{@link ServerSplitTask <em>Server Split Task</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
	 * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see ServerSplitTask
	 * 
	 */
	public Adapter createServerSplitTaskAdapter()
	{
		// Every create method in this class returns null, so the class adapts nothing on its own.
		// A subclass supplies adapters by overriding only the create methods it needs.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link ServerSplitTaskHandle <em>Server Split Task Handle</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see ServerSplitTaskHandle
	 * 
	 */
	public Adapter createServerSplitTaskHandleAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link IServerSplitTaskHandle <em>Server Split Task Handle Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so
	 * that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see IServerSplitTaskHandle
	 * 
	 */
	public Adapter createServerSplitTaskHandleFacadeAdapter()
	{
		// Handle facade and item facade adapters come from separate methods reached by separate
		// cases, so overriding one does not cover the other.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link IServerSplitTask <em>Server Split Task Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see IServerSplitTask
	 * 
	 */
	public Adapter createServerSplitTaskFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link ServerSplitActivity <em>Server Split Activity</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see ServerSplitActivity
	 * 
	 */
	public Adapter createServerSplitActivityAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link ServerSplitActivityHandle <em>Server Split Activity Handle</em>}'. <!-- begin-user-doc --> This default implementation returns null
	 * so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see ServerSplitActivityHandle
	 * 
	 */
	public Adapter createServerSplitActivityHandleAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link IServerSplitActivityHandle <em>Server Split Activity Handle Facade</em>}'. <!-- begin-user-doc --> This default implementation returns
	 * null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see IServerSplitActivityHandle
	 * 
	 */
	public Adapter createServerSplitActivityHandleFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link IServerSplitActivity <em>Server Split Activity Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see IServerSplitActivity
	 * 
	 */
	public Adapter createServerSplitActivityFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link RoutedItem <em>Routed Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see RoutedItem
	 * 
	 */
	public Adapter createRoutedItemAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link RoutedItemHandle <em>Routed Item Handle</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
	 * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see RoutedItemHandle
	 * 
	 */
	public Adapter createRoutedItemHandleAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link IRoutedItemHandle <em>Routed Item Handle Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see IRoutedItemHandle
	 * 
	 */
	public Adapter createRoutedItemHandleFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link IRoutedItem <em>Routed Item Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see IRoutedItem
	 * 
	 */
	public Adapter createRoutedItemFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link RoutedProjectArea <em>Routed Project Area</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
	 * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see RoutedProjectArea
	 * 
	 */
	public Adapter createRoutedProjectAreaAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link RoutedProjectAreaHandle <em>Routed Project Area Handle</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see RoutedProjectAreaHandle
	 * 
	 */
	public Adapter createRoutedProjectAreaHandleAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link IRoutedProjectAreaHandle <em>Routed Project Area Handle Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null
	 * so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see IRoutedProjectAreaHandle
	 * 
	 */
	public Adapter createRoutedProjectAreaHandleFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link IRoutedProjectArea <em>Routed Project Area Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see IRoutedProjectArea
	 * 
	 */
	public Adapter createRoutedProjectAreaFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'. <!-- begin-user-doc --> This default implementation returns
	 * null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IItemHandle
	 * 
	 */
	public Adapter createItemHandleFacadeAdapter()
	{
		// The base type methods are reached through their own cases, independent of the model type
		// methods above.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'. <!-- begin-user-doc --> This default implementation returns null so
	 * that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ItemHandle
	 * 
	 */
	public Adapter createItemHandleAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IItem
	 * 
	 */
	public Adapter createItemFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Item
	 * 
	 */
	public Adapter createItemAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IManagedItemHandle
	 * 
	 */
	public Adapter createManagedItemHandleFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItemHandle
	 * 
	 */
	public Adapter createManagedItemHandleAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null
	 * so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IManagedItem
	 * 
	 */
	public Adapter createManagedItemFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'. <!-- begin-user-doc --> This default implementation returns null
	 * so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItem
	 * 
	 */
	public Adapter createManagedItemAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>Simple Item Handle Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItemHandle
	 * 
	 */
	public Adapter createSimpleItemHandleFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItemHandle <em>Simple Item Handle</em>}'. <!-- begin-user-doc --> This default implementation
	 * returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItemHandle
	 * 
	 */
	public Adapter createSimpleItemHandleAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItem <em>Simple Item Facade</em>}'. <!-- begin-user-doc --> This default implementation returns
	 * null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItem
	 * 
	 */
	public Adapter createSimpleItemFacadeAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItem <em>Simple Item</em>}'. <!-- begin-user-doc --> This default implementation returns null
	 * so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItem
	 * 
	 */
	public Adapter createSimpleItemAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for the default case. <!-- begin-user-doc --> This default implementation returns null. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * 
	 */
	public Adapter createEObjectAdapter()
	{
		// Reached only through defaultCase, for objects no typed case handled.
		return null;
	}

}
