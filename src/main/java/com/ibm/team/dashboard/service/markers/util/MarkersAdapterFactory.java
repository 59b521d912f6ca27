package com.ibm.team.dashboard.service.markers.util;

import com.ibm.team.dashboard.service.markers.Marker;
import com.ibm.team.dashboard.service.markers.MarkerHandle;
import com.ibm.team.dashboard.service.markers.MarkersPackage;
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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class MarkersAdapterFactory extends AdapterFactoryImpl {
	/**
	* The cached model package
	* <!-- begin-user-doc -->
	* <!-- end-user-doc -->
	* @generated
	*/
	protected static MarkersPackage modelPackage;

	/**
	* Creates an instance of the adapter factory.
	* <!-- begin-user-doc -->
	* <!-- end-user-doc -->
	* @generated
	*/
	public MarkersAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = MarkersPackage.eINSTANCE;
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
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	* The switch that delegates to the <code>createXXX</code> methods.
	* <!-- begin-user-doc -->
	* <!-- end-user-doc -->
	* @generated
	*/
	protected MarkersSwitch modelSwitch = new MarkersSwitch() {
		@Override
		public Object caseMarker(Marker object) {
			return createMarkerAdapter();
		}

		@Override
		public Object caseMarkerHandle(MarkerHandle object) {
			return createMarkerHandleAdapter();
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
	* Creates a new adapter for an object of class '{@link Marker <em>Marker</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see Marker
	* @generated
	*/
	public Adapter createMarkerAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link MarkerHandle <em>Handle</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see MarkerHandle
	* @generated
	*/
	public Adapter createMarkerHandleAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link IItemHandle <em>Item Handle Facade</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see IItemHandle
	* @generated
	*/
	public Adapter createItemHandleFacadeAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link ItemHandle <em>Item Handle</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see ItemHandle
	* @generated
	*/
	public Adapter createItemHandleAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link IItem <em>Item Facade</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see IItem
	* @generated
	*/
	public Adapter createItemFacadeAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link Item <em>Item</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see Item
	* @generated
	*/
	public Adapter createItemAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link IManagedItemHandle <em>Handle Facade</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see IManagedItemHandle
	* @generated
	*/
	public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link ManagedItemHandle <em>Handle</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see ManagedItemHandle
	* @generated
	*/
	public Adapter createManagedItemHandleAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link IManagedItem <em>Facade</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see IManagedItem
	* @generated
	*/
	public Adapter createManagedItemFacadeAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link ManagedItem <em>Managed Item</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see ManagedItem
	* @generated
	*/
	public Adapter createManagedItemAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link ISimpleItemHandle <em>Item Handle Facade</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see ISimpleItemHandle
	* @generated
	*/
	public Adapter createSimpleItemHandleFacadeAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link SimpleItemHandle <em>Item Handle</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see SimpleItemHandle
	* @generated
	*/
	public Adapter createSimpleItemHandleAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link ISimpleItem <em>Item Facade</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see ISimpleItem
	* @generated
	*/
	public Adapter createSimpleItemFacadeAdapter() {
		return null;
	}

	/**
	* Creates a new adapter for an object of class '{@link SimpleItem <em>Item</em>}'.
	* <!-- begin-user-doc -->
	* This default implementation returns null so that we can easily ignore cases;
	* it's useful to ignore a case when inheritance will catch all the cases anyway.
	* <!-- end-user-doc -->
	* @return the new adapter.
	* @see SimpleItem
	* @generated
	*/
	public Adapter createSimpleItemAdapter() {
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
