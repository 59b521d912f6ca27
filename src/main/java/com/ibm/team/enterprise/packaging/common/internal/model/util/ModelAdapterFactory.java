package com.ibm.team.enterprise.packaging.common.internal.model.util;

import com.ibm.team.enterprise.packaging.common.internal.model.Container;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.packaging.common.internal.model.PackageHandle;
import com.ibm.team.enterprise.packaging.common.internal.model.Resource;
import com.ibm.team.enterprise.packaging.common.model.IContainer;
import com.ibm.team.enterprise.packaging.common.model.IPackage;
import com.ibm.team.enterprise.packaging.common.model.IPackageHandle;
import com.ibm.team.enterprise.packaging.common.model.IResource;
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

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * This implementation is not intended to be used directly, but it can be extended.
 * @see com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage
 */
public class ModelAdapterFactory extends AdapterFactoryImpl {
	/**
	 * Shared by all instances and subclasses; the first constructor call sets it, and later
	 * instances reuse the same package.
	 */
	protected static ModelPackage modelPackage;

	public ModelAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ModelPackage.eINSTANCE;
		}
	}

	/**
	 * True for the package object itself or for any EObject whose EClass belongs to this package.
	 * Every other object, including null, gives false.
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

	// Dispatches each model object to the matching createXXXAdapter method.
	protected ModelSwitch modelSwitch =
		new ModelSwitch() {
			// Each case returns its create method's result. A null result makes ModelSwitch try
			// the next, more general case for the same object, so an override of a specific create
			// method takes precedence over the general ones.
			public Object casePackage(com.ibm.team.enterprise.packaging.common.internal.model.Package object) {
				return createPackageAdapter();
			}
			public Object casePackageHandle(PackageHandle object) {
				return createPackageHandleAdapter();
			}
			public Object casePackageHandleFacade(IPackageHandle object) {
				return createPackageHandleFacadeAdapter();
			}
			public Object casePackageFacade(IPackage object) {
				return createPackageFacadeAdapter();
			}
			public Object caseContainer(Container object) {
				return createContainerAdapter();
			}
			public Object caseContainerFacade(IContainer object) {
				return createContainerFacadeAdapter();
			}
			public Object caseResource(Resource object) {
				return createResourceAdapter();
			}
			public Object caseResourceFacade(IResource object) {
				return createResourceFacadeAdapter();
			}
			// If this returns null, a map entry falls through to the Helper and IHelper cases.
			public Object caseStringToStringMapEntry(Map.Entry object) {
				return createStringToStringMapEntryAdapter();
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
			public Object caseHelperFacade(IHelper object) {
				return createHelperFacadeAdapter();
			}
			public Object caseHelper(Helper object) {
				return createHelperAdapter();
			}
			// Reached when every matching case returned null, or for an EObject whose
			// first-supertype chain never reaches this package.
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * The target must be an EObject; any other Notifier throws ClassCastException. The result is
	 * null unless a subclass overrides a create method that the dispatch reaches with a non-null
	 * result.
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createPackageAdapter() {
		// Returning null lets a Package fall through to caseAuditable and its other supertype
		// cases in ModelSwitch order.
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createPackageHandleAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createPackageHandleFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createPackageFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createContainerAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createContainerFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createResourceAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createResourceFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createStringToStringMapEntryAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createItemHandleAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createItemFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createItemAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createManagedItemHandleAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createManagedItemFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createManagedItemAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createAuditableHandleFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createAuditableHandleAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createAuditableFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createAuditableAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createHelperFacadeAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createHelperAdapter() {
		return null;
	}

	/**
	 * This default implementation returns null.
	 * @return null.
	 */
	public Adapter createEObjectAdapter() {
		// The last fallback. While it returns null, createAdapter yields null and no adapter is
		// attached.
		return null;
	}

}
