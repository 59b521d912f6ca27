package com.ibm.team.repository.internal.friends.model.util;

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
import com.ibm.team.repository.internal.friends.model.Friend;
import com.ibm.team.repository.internal.friends.model.FriendHandle;
import com.ibm.team.repository.internal.friends.model.FriendsPackage;
import com.ibm.team.repository.internal.friends.model.URL;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 */
public class FriendsAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 */
	protected static FriendsPackage modelPackage;
	
	/**
	 * Creates an instance of the adapter factory.
	 */
	public FriendsAdapterFactory() {
		// modelPackage is static and shared by all instances, and it is set on first construction.
		// The check and the store are not synchronized, but every writer stores the same
		// FriendsPackage.eINSTANCE, so a race only repeats that store.
		if (modelPackage == null) {
			modelPackage = FriendsPackage.eINSTANCE;
		}
	}
  
	/**
	 * Returns whether this factory is applicable for the type of the object. <!--
	 * begin-user-doc --> This implementation returns <code>true</code> if the object is the model's
	 * package or an instance object of the model. <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 */
	@Override
	public boolean isFactoryForType(Object object) {
		// Identity comparison: the package object itself counts as a type this factory serves.
		if (object == modelPackage) {
			return true;
		}
		// Only objects whose own EClass belongs to this package match. An instance of a class from
		// another package returns false even if this factory has a case for one of its supertypes.
		// Any object that is neither the package nor an EObject returns false.
		if (object instanceof EObject) {
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}
     
	/**
	 * The switch that delegates to the <tt>createXXX</tt> methods.
	 */
	protected FriendsSwitch modelSwitch = new FriendsSwitch() {
		// Each case forwards to a create method. While that method returns null, the switch moves
		// on to the next supertype case. Overriding one create method to return an adapter stops
		// the walk at that type for every object that reaches it.
		@Override
		public Object caseFriend(Friend object) {
			return createFriendAdapter();
		}
		@Override
		public Object caseFriendHandle(FriendHandle object) {
			return createFriendHandleAdapter();
		}
		@Override
		public Object caseURL(URL object) {
			return createURLAdapter();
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
		public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
			return createSimpleItemHandleFacadeAdapter();
		}
		@Override
		public Object caseSimpleItemHandle(SimpleItemHandle object) {
			return createSimpleItemHandleAdapter();
		}
		@Override
		public Object caseSimpleItemFacade(ISimpleItem object) {
			return createSimpleItemFacadeAdapter();
		}
		@Override
		public Object caseSimpleItem(SimpleItem object) {
			return createSimpleItemAdapter();
		}
		@Override
		public Object caseHelperFacade(IHelper object) {
			return createHelperFacadeAdapter();
		}
		@Override
		public Object caseHelper(Helper object) {
			return createHelperAdapter();
		}
		// Reached only when every type-specific case returned null, or when the object's class
		// falls outside this package's classifier IDs.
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
		// A Notifier that is not an EObject fails this cast with ClassCastException. With none of
		// the create methods overridden, the switch ends at defaultCase and this returns null.
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}  
	
	/**
	 * Creates a new adapter for an object of class '<em>Friend</em>'. <!-- begin-user-doc --> This
	 * default implementation returns null so that we can easily ignore cases; it's useful to ignore a
	 * case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.friends.model.Friend
	 */
	public Adapter createFriendAdapter() {
		// Returning null here means the walk continues. For a Friend, the next case tried is
		// caseSimpleItem, so createSimpleItemAdapter gets the next chance.
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Friend Handle</em>'. <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.friends.model.FriendHandle
	 */
	public Adapter createFriendHandleAdapter() {
		// Friend objects also pass through caseFriendHandle, third after caseFriend and
		// caseSimpleItem. An adapter returned here therefore applies to both Friend and
		// FriendHandle objects unless an earlier case answers first.
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>URL</em>'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's useful to ignore a case
	 * when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.friends.model.URL
	 */
	public Adapter createURLAdapter() {
		// URL objects try only caseURL, caseHelper and caseHelperFacade before the default.
		// Item-related create methods are never consulted for them.
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Item Handle Facade</em>'. <!-- begin-user-doc
	 * --> This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IItemHandle
	 */
	public Adapter createItemHandleFacadeAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Item Handle</em>'. <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ItemHandle
	 */
	public Adapter createItemHandleAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Item Facade</em>'. <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IItem
	 */
	public Adapter createItemFacadeAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Item</em>'. <!-- begin-user-doc --> This
	 * default implementation returns null so that we can easily ignore cases; it's useful to ignore a
	 * case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Item
	 */
	public Adapter createItemAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Managed Item Handle Facade</em>'. <!--
	 * begin-user-doc --> This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc
	 * -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IManagedItemHandle
	 */
	public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Managed Item Handle</em>'. <!-- begin-user-doc
	 * --> This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItemHandle
	 */
	public Adapter createManagedItemHandleAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Managed Item Facade</em>'. <!-- begin-user-doc
	 * --> This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IManagedItem
	 */
	public Adapter createManagedItemFacadeAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Managed Item</em>'. <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItem
	 */
	public Adapter createManagedItemAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Simple Item Handle Facade</em>'. <!--
	 * begin-user-doc --> This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc
	 * -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItemHandle
	 */
	public Adapter createSimpleItemHandleFacadeAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Simple Item Handle</em>'. <!-- begin-user-doc
	 * --> This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItemHandle
	 */
	public Adapter createSimpleItemHandleAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Simple Item Facade</em>'. <!-- begin-user-doc
	 * --> This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItem
	 */
	public Adapter createSimpleItemFacadeAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Simple Item</em>'. <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItem
	 */
	public Adapter createSimpleItemAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Helper Facade</em>'. <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IHelper
	 */
	public Adapter createHelperFacadeAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for an object of class '<em>Helper</em>'. <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; it's useful to
	 * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Helper
	 */
	public Adapter createHelperAdapter() {
		return null;
	}
	  
	/**
	 * Creates a new adapter for the default case. <!-- begin-user-doc --> This default
	 * implementation returns null. <!-- end-user-doc -->
	 * @return the new adapter.
	 */
	public Adapter createEObjectAdapter() {
		// This is the last fallback. Whatever it returns, including null, is the final result of
		// createAdapter.
		return null;
	}
	   
} // FriendsAdapterFactory
