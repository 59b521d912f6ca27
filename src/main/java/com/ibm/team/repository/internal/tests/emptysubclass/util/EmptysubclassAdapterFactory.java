package com.ibm.team.repository.internal.tests.emptysubclass.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage
 * @generated
 */
public class EmptysubclassAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static EmptysubclassPackage modelPackage;
	
	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptysubclassAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = EmptysubclassPackage.eINSTANCE;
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
	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) return true;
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
	protected EmptysubclassSwitch modelSwitch =
		new EmptysubclassSwitch() {
			@Override
			public Object caseEmptyAuditable(EmptyAuditable object) {
				return createEmptyAuditableAdapter();
			}
			@Override
			public Object caseEmptyAuditableHandle(EmptyAuditableHandle object) {
				return createEmptyAuditableHandleAdapter();
			}
			@Override
			public Object caseEmptySimpleItem(EmptySimpleItem object) {
				return createEmptySimpleItemAdapter();
			}
			@Override
			public Object caseEmptySimpleItemHandle(EmptySimpleItemHandle object) {
				return createEmptySimpleItemHandleAdapter();
			}
			@Override
			public Object caseEmptyVersionable(EmptyVersionable object) {
				return createEmptyVersionableAdapter();
			}
			@Override
			public Object caseEmptyVersionableHandle(EmptyVersionableHandle object) {
				return createEmptyVersionableHandleAdapter();
			}
			@Override
			public Object caseEmptySubclass(EmptySubclass object) {
				return createEmptySubclassAdapter();
			}
			@Override
			public Object caseEmptySubclassHandle(EmptySubclassHandle object) {
				return createEmptySubclassHandleAdapter();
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
			public Object caseUnmanagedItemHandleFacade(IUnmanagedItemHandle object) {
				return createUnmanagedItemHandleFacadeAdapter();
			}
			@Override
			public Object caseUnmanagedItemHandle(UnmanagedItemHandle object) {
				return createUnmanagedItemHandleAdapter();
			}
			@Override
			public Object caseUnmanagedItemFacade(IUnmanagedItem object) {
				return createUnmanagedItemFacadeAdapter();
			}
			@Override
			public Object caseUnmanagedItem(UnmanagedItem object) {
				return createUnmanagedItemAdapter();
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
	@Override
	public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable <em>Auditable</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable
	 * @generated
	 */
	public Adapter createEmptyAuditableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle <em>Auditable Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle
	 * @generated
	 */
	public Adapter createEmptyAuditableHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem <em>Simple Item</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem
	 * @generated
	 */
	public Adapter createEmptySimpleItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle <em>Simple Item Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle
	 * @generated
	 */
	public Adapter createEmptySimpleItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable <em>Versionable</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable
	 * @generated
	 */
	public Adapter createEmptyVersionableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle <em>Versionable Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle
	 * @generated
	 */
	public Adapter createEmptyVersionableHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass <em>Subclass</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass
	 * @generated
	 */
	public Adapter createEmptySubclassAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle <em>Subclass Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle
	 * @generated
	 */
	public Adapter createEmptySubclassHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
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
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ItemHandle
	 * @generated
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
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Item
	 * @generated
	 */
	public Adapter createItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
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
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItemHandle
	 * @generated
	 */
	public Adapter createManagedItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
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
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItem
	 * @generated
	 */
	public Adapter createManagedItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle <em>Auditable Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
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
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.AuditableHandle
	 * @generated
	 */
	public Adapter createAuditableHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable <em>Auditable Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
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
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Auditable
	 * @generated
	 */
	public Adapter createAuditableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>Simple Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItemHandle
	 * @generated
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
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItemHandle
	 * @generated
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
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItem
	 * @generated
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
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItem
	 * @generated
	 */
	public Adapter createSimpleItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IUnmanagedItemHandle <em>Unmanaged Item Handle Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IUnmanagedItemHandle
	 * @generated
	 */
	public Adapter createUnmanagedItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.UnmanagedItemHandle <em>Unmanaged Item Handle</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.UnmanagedItemHandle
	 * @generated
	 */
	public Adapter createUnmanagedItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IUnmanagedItem <em>Unmanaged Item Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IUnmanagedItem
	 * @generated
	 */
	public Adapter createUnmanagedItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.UnmanagedItem <em>Unmanaged Item</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.UnmanagedItem
	 * @generated
	 */
	public Adapter createUnmanagedItemAdapter() {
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
