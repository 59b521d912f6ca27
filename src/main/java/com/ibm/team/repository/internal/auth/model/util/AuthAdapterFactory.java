package com.ibm.team.repository.internal.auth.model.util;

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
import com.ibm.team.repository.internal.auth.model.AppCreds;
import com.ibm.team.repository.internal.auth.model.AppCredsHandle;
import com.ibm.team.repository.internal.auth.model.AuthPackage;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.auth.model.JAuthTokenHandle;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Adapter factory for the auth model. Every createXXX method returns null here, so a subclass
 * overrides only the types it wants to adapt. A null result means no adapter.
 */
public class AuthAdapterFactory extends AdapterFactoryImpl {

	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected static AuthPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	public AuthAdapterFactory() {
		// The package is cached in a static field shared by all instances and by no lock.
		// Concurrent first constructions can both write it, but both store the same eINSTANCE.
		if (modelPackage == null) {
			modelPackage = AuthPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 */
	public boolean isFactoryForType(Object object) {
		// The package object itself counts as a supported type, as does any object whose class
		// belongs to this package.
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			// Only classes from this package qualify. Objects of the common item classes from
			// other packages return false, even though modelSwitch has cases for those types.
			if (((EObject) object).eClass().getEPackage() == modelPackage) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 */
	protected AuthSwitch modelSwitch = new AuthSwitch() {

		// Each case forwards to its createXXX method. A null return makes AuthSwitch try the next
		// case in its chain, and defaultCase comes last.
		@Override
		public Object caseJAuthToken(JAuthToken object) {
			return createJAuthTokenAdapter();
		}

		@Override
		public Object caseJAuthTokenHandle(JAuthTokenHandle object) {
			return createJAuthTokenHandleAdapter();
		}

		@Override
		public Object caseAppCreds(AppCreds object) {
			return createAppCredsAdapter();
		}

		@Override
		public Object caseAppCredsHandle(AppCredsHandle object) {
			return createAppCredsHandleAdapter();
		}

		// The facade interface cases and the model class cases are both listed. The order in which
		// they are tried is set by AuthSwitch, not here.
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

		// Reached when every typed case returned null, or for a class outside this package that
		// has no supertypes.
		@Override
		public Object defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>.
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		// The target must be an EObject, or the cast throws ClassCastException. The result is null
		// when no createXXX override answers for the target's class.
		return (Adapter) modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.auth.model.JAuthToken <em>JAuth Token</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createJAuthTokenAdapter() {
		// Tried first for JAuthToken objects. If this returns null, createSimpleItemAdapter is
		// tried next, then createJAuthTokenHandleAdapter.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.auth.model.JAuthTokenHandle <em>JAuth Token Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createJAuthTokenHandleAdapter() {
		// Serves JAuthTokenHandle objects and also full JAuthToken objects, because a JAuthToken
		// is also a JAuthTokenHandle. For a full token it is reached only after
		// createJAuthTokenAdapter and createSimpleItemAdapter return null.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.auth.model.AppCreds <em>App Creds</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createAppCredsAdapter() {
		// Tried first for AppCreds objects. If this returns null, createSimpleItemAdapter is tried
		// next, then createAppCredsHandleAdapter.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.auth.model.AppCredsHandle <em>App Creds Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createAppCredsHandleAdapter() {
		// Serves AppCredsHandle objects and also full AppCreds objects, which come here only after
		// createAppCredsAdapter and createSimpleItemAdapter return null.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.common.IItemHandle
	 */
	public Adapter createItemHandleFacadeAdapter() {
		// Last typed case for all four auth classes. An override here adapts every one of them
		// unless a more specific create method answers first.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.common.IItem
	 */
	public Adapter createItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createItemAdapter() {
		// Reached only for full items (JAuthToken, AppCreds), never for handles. It is tried after
		// the SimpleItem facade case.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.common.IManagedItemHandle
	 */
	public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createManagedItemHandleAdapter() {
		// Reached for items and handles alike. For full items it is tried after createItemAdapter.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.common.IManagedItem
	 */
	public Adapter createManagedItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createManagedItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>Simple Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.common.ISimpleItemHandle
	 */
	public Adapter createSimpleItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItemHandle <em>Simple Item Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createSimpleItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItem <em>Simple Item Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.common.ISimpleItem
	 */
	public Adapter createSimpleItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItem <em>Simple Item</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * 
	 */
	public Adapter createSimpleItemAdapter() {
		// Tried second for JAuthToken and AppCreds, ahead of their own handle cases. A non-null
		// return here therefore takes precedence over those handle cases.
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 */
	public Adapter createEObjectAdapter() {
		// Fallback after every typed case, and also the only case for objects that match no class
		// in this package.
		return null;
	}

}
