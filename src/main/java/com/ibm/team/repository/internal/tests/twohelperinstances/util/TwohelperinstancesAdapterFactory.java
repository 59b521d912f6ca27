/*
 * Supplies EMF adapters for objects of this model by running each target through a
 * TwohelperinstancesSwitch whose cases each call a matching create method. The switch tries cases
 * from the object's own type outward and stops at the first non-null result. A subclass therefore
 * picks an object's adapter by overriding the create method for the type it cares about. As
 * written, every create method returns null, so createAdapter yields null for every object.
 */
package com.ibm.team.repository.internal.tests.twohelperinstances.util;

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
import com.ibm.team.repository.internal.tests.twohelperinstances.TwoHelperInstances;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwoHelperInstancesHandle;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class TwohelperinstancesAdapterFactory extends AdapterFactoryImpl {
	/**
	 * Static and filled on the first constructor call, so all instances share one package
	 * reference.
	 */
	protected static TwohelperinstancesPackage modelPackage;

	public TwohelperinstancesAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = TwohelperinstancesPackage.eINSTANCE;
		}
	}

	/**
	 * True for the package object itself or for any EObject whose class is declared in this
	 * package; anything else, including a non-EObject, gives false.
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
	 * Each case forwards to its create method and ignores the object; a null return lets the
	 * switch fall through to the next, more general case.
	 */
	protected TwohelperinstancesSwitch modelSwitch =
		new TwohelperinstancesSwitch() {
			public Object caseTwoHelperInstances(TwoHelperInstances object) {
				return createTwoHelperInstancesAdapter();
			}
			public Object caseTwoHelperInstancesHandle(TwoHelperInstancesHandle object) {
				return createTwoHelperInstancesHandleAdapter();
			}
			public Object caseItemHandleFacade(IItemHandle object) {
				return createItemHandleFacadeAdapter();
			}
			public Object caseItemHandle(ItemHandle object) {
				return createItemHandleAdapter();
			}
			public Object caseItemFacade(IItem object) {
				return createItemFacadeAdapter();
			}
			public Object caseItem(Item object) {
				return createItemAdapter();
			}
			public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
				return createManagedItemHandleFacadeAdapter();
			}
			public Object caseManagedItemHandle(ManagedItemHandle object) {
				return createManagedItemHandleAdapter();
			}
			public Object caseManagedItemFacade(IManagedItem object) {
				return createManagedItemFacadeAdapter();
			}
			public Object caseManagedItem(ManagedItem object) {
				return createManagedItemAdapter();
			}
			public Object caseAuditableHandleFacade(IAuditableHandle object) {
				return createAuditableHandleFacadeAdapter();
			}
			public Object caseAuditableHandle(AuditableHandle object) {
				return createAuditableHandleAdapter();
			}
			public Object caseAuditableFacade(IAuditable object) {
				return createAuditableFacadeAdapter();
			}
			public Object caseAuditable(Auditable object) {
				return createAuditableAdapter();
			}
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * The target is cast to EObject, so a notifier that is not an EObject throws
	 * ClassCastException. For a TwoHelperInstances object the switch calls
	 * createTwoHelperInstancesAdapter, then createAuditableAdapter, and so on down to
	 * createEObjectAdapter, returning the first non-null one.
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Null here means this type has no adapter of its own and the switch should try the next case.
	 */
	public Adapter createTwoHelperInstancesAdapter() {
		return null;
	}

	public Adapter createTwoHelperInstancesHandleAdapter() {
		return null;
	}

	public Adapter createItemHandleFacadeAdapter() {
		return null;
	}

	public Adapter createItemHandleAdapter() {
		return null;
	}

	public Adapter createItemFacadeAdapter() {
		return null;
	}

	public Adapter createItemAdapter() {
		return null;
	}

	public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
	}

	public Adapter createManagedItemHandleAdapter() {
		return null;
	}

	public Adapter createManagedItemFacadeAdapter() {
		return null;
	}

	public Adapter createManagedItemAdapter() {
		return null;
	}

	public Adapter createAuditableHandleFacadeAdapter() {
		return null;
	}

	public Adapter createAuditableHandleAdapter() {
		return null;
	}

	public Adapter createAuditableFacadeAdapter() {
		return null;
	}

	public Adapter createAuditableAdapter() {
		return null;
	}

	/**
	 * Final fallback, reached through defaultCase; returning null here makes createAdapter return
	 * null.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

} //TwohelperinstancesAdapterFactory
