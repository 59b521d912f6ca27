package com.ibm.team.repository.internal.applicationmanagedtest.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStructHandle;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStructHandle;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationmanagedtestPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <p>
 * The Adapter Factory for the model.
 * </p>
 * @see com.ibm.team.repository.internal.applicationmanagedtest.ApplicationmanagedtestPackage
 */
public class ApplicationmanagedtestAdapterFactory extends AdapterFactoryImpl {

	protected static ApplicationmanagedtestPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 */
	public ApplicationmanagedtestAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ApplicationmanagedtestPackage.eINSTANCE;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * Switch used to call the correct create method.
	 */
	protected ApplicationmanagedtestSwitch modelSwitch =
		new ApplicationmanagedtestSwitch() {
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseApplicationManagedTestStruct(ApplicationManagedTestStruct object) {
				return createApplicationManagedTestStructAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseApplicationManagedTestStructHandle(ApplicationManagedTestStructHandle object) {
				return createApplicationManagedTestStructHandleAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseApplicationManagedAuditableStruct(ApplicationManagedAuditableStruct object) {
				return createApplicationManagedAuditableStructAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseApplicationManagedAuditableStructHandle(ApplicationManagedAuditableStructHandle object) {
				return createApplicationManagedAuditableStructHandleAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseItemHandleFacade(IItemHandle object) {
				return createItemHandleFacadeAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseItemHandle(ItemHandle object) {
				return createItemHandleAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseItemFacade(IItem object) {
				return createItemFacadeAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseItem(Item object) {
				return createItemAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
				return createManagedItemHandleFacadeAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseManagedItemHandle(ManagedItemHandle object) {
				return createManagedItemHandleAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseManagedItemFacade(IManagedItem object) {
				return createManagedItemFacadeAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseManagedItem(ManagedItem object) {
				return createManagedItemAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
				return createSimpleItemHandleFacadeAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseSimpleItemHandle(SimpleItemHandle object) {
				return createSimpleItemHandleAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseSimpleItemFacade(ISimpleItem object) {
				return createSimpleItemFacadeAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseSimpleItem(SimpleItem object) {
				return createSimpleItemAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseAuditableHandleFacade(IAuditableHandle object) {
				return createAuditableHandleFacadeAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseAuditableHandle(AuditableHandle object) {
				return createAuditableHandleAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseAuditableFacade(IAuditable object) {
				return createAuditableFacadeAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object caseAuditable(Auditable object) {
				return createAuditableAdapter();
			}
			/**
			 * @generated This method should be regenerated, with the EClass, when the set of adapted instances changes.
			 */
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * {@inheritDoc}
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct <em>Application Managed Test Struct</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createApplicationManagedTestStructAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStructHandle <em>Application Managed Test Struct Handle</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createApplicationManagedTestStructHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct <em>Application Managed Auditable Struct</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createApplicationManagedAuditableStructAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStructHandle <em>Application Managed Auditable Struct Handle</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createApplicationManagedAuditableStructHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createManagedItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createManagedItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createManagedItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>Simple Item Handle Facade</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createSimpleItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItemHandle <em>Simple Item Handle</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createSimpleItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItem <em>Simple Item Facade</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createSimpleItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItem <em>Simple Item</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createSimpleItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle <em>Auditable Handle Facade</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createAuditableHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Auditable Handle</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createAuditableHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable <em>Auditable Facade</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createAuditableFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Auditable <em>Auditable</em>}'.
	 * This can be overridden to create an adapter for instances of the given class or any subclass.
	 */
	public Adapter createAuditableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * This default implementation returns null.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}	// ApplicationmanagedtestAdapterFactory
