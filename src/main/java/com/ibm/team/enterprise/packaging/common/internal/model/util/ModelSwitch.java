/*
 * Maps an EObject to the result of one of its typed caseXXX callbacks, which subclasses override;
 * the anonymous subclass in ModelAdapterFactory returns an adapter from each. doSwitch first
 * resolves the object's EClass. If the class belongs to this model package, its classifier ID
 * selects a fixed chain of callbacks. Otherwise the walk moves up through first supertypes. Within
 * a chain, the first non-null callback result wins, and defaultCase is the last resort. Every
 * callback here returns null, so an unextended switch always yields null.
 */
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

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * @see com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage
 */
public class ModelSwitch {
	/**
	 * Static, so it is shared by every switch instance and subclass; the first constructor to run
	 * fills it, and dispatch compares EClass containers against it by identity.
	 */
	protected static ModelPackage modelPackage;

	public ModelSwitch() {
		// Later constructions keep the reference set by the first one, so ModelPackage.eINSTANCE
		// is read at most once per class load unless the field is cleared.
		if (modelPackage == null) {
			modelPackage = ModelPackage.eINSTANCE;
		}
	}

	/**
	 * Public entry point. theEObject must be non-null, since eClass() is called on it directly and
	 * a null throws NullPointerException.
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// An EClass's container is its EPackage, so this identity test picks out classes defined
		// in this model; only those have classifier IDs that match the switch below.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			// Only the first supertype is followed. A foreign class whose first-supertype chain
			// never reaches this package falls to defaultCase, even if a later supertype is a
			// model class.
			List eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * classifierID must use this package's numbering. IDs 0 to 8 have chains, and any other value
	 * goes straight to defaultCase.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			// The chain runs from the concrete class out to the most general facades. For example,
			// a subclass overriding only caseAuditable and caseManagedItem gets caseAuditable's
			// result, because that check comes second and caseManagedItem comes fifth.
			case 0: { // Package
				com.ibm.team.enterprise.packaging.common.internal.model.Package package_ = (com.ibm.team.enterprise.packaging.common.internal.model.Package)theEObject;
				Object result = casePackage(package_);
				if (result == null) result = caseAuditable(package_);
				if (result == null) result = casePackageHandle(package_);
				if (result == null) result = casePackageFacade(package_);
				if (result == null) result = caseManagedItem(package_);
				if (result == null) result = caseAuditableHandle(package_);
				if (result == null) result = caseAuditableFacade(package_);
				if (result == null) result = casePackageHandleFacade(package_);
				if (result == null) result = caseItem(package_);
				if (result == null) result = caseManagedItemHandle(package_);
				if (result == null) result = caseManagedItemFacade(package_);
				if (result == null) result = caseAuditableHandleFacade(package_);
				if (result == null) result = caseItemHandle(package_);
				if (result == null) result = caseItemFacade(package_);
				if (result == null) result = caseManagedItemHandleFacade(package_);
				if (result == null) result = caseItemHandleFacade(package_);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: { // PackageHandle
				PackageHandle packageHandle = (PackageHandle)theEObject;
				Object result = casePackageHandle(packageHandle);
				if (result == null) result = caseAuditableHandle(packageHandle);
				if (result == null) result = casePackageHandleFacade(packageHandle);
				if (result == null) result = caseManagedItemHandle(packageHandle);
				if (result == null) result = caseAuditableHandleFacade(packageHandle);
				if (result == null) result = caseItemHandle(packageHandle);
				if (result == null) result = caseManagedItemHandleFacade(packageHandle);
				if (result == null) result = caseItemHandleFacade(packageHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Facade classifiers (IDs 2, 3, 5 and 7) have no supertypes in their chain. Only their
			// own facade case is tried before defaultCase.
			case 2: { // IPackageHandle
				IPackageHandle packageHandleFacade = (IPackageHandle)theEObject;
				Object result = casePackageHandleFacade(packageHandleFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: { // IPackage
				IPackage packageFacade = (IPackage)theEObject;
				Object result = casePackageFacade(packageFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: { // Container
				Container container = (Container)theEObject;
				Object result = caseContainer(container);
				if (result == null) result = caseHelper(container);
				if (result == null) result = caseContainerFacade(container);
				if (result == null) result = caseHelperFacade(container);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: { // IContainer
				IContainer containerFacade = (IContainer)theEObject;
				Object result = caseContainerFacade(containerFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: { // Resource
				Resource resource = (Resource)theEObject;
				Object result = caseResource(resource);
				if (result == null) result = caseHelper(resource);
				if (result == null) result = caseResourceFacade(resource);
				if (result == null) result = caseHelperFacade(resource);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: { // IResource
				IResource resourceFacade = (IResource)theEObject;
				Object result = caseResourceFacade(resourceFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The entry is handled as a Map.Entry, and the fallbacks cast the same object to
			// Helper and IHelper. So the entry object must implement both, or those casts throw
			// ClassCastException when caseStringToStringMapEntry returns null.
			case 8: { // StringToStringMapEntry
				Map.Entry stringToStringMapEntry = (Map.Entry)theEObject;
				Object result = caseStringToStringMapEntry(stringToStringMapEntry);
				if (result == null) result = caseHelper((Helper)stringToStringMapEntry);
				if (result == null) result = caseHelperFacade((IHelper)stringToStringMapEntry);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Reached for classifier IDs outside 0 to 8. No typed callback runs for them.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returning null from any caseXXX means "not handled", which lets the chain continue to the
	 * next, more general case. An override that returns non-null stops dispatch at that point.
	 */
	public Object casePackage(com.ibm.team.enterprise.packaging.common.internal.model.Package object) {
		return null;
	}

	public Object casePackageHandle(PackageHandle object) {
		return null;
	}

	public Object casePackageHandleFacade(IPackageHandle object) {
		return null;
	}

	public Object casePackageFacade(IPackage object) {
		return null;
	}

	public Object caseContainer(Container object) {
		return null;
	}

	public Object caseContainerFacade(IContainer object) {
		return null;
	}

	public Object caseResource(Resource object) {
		return null;
	}

	public Object caseResourceFacade(IResource object) {
		return null;
	}

	public Object caseStringToStringMapEntry(Map.Entry object) {
		return null;
	}

	public Object caseItemHandleFacade(IItemHandle object) {
		return null;
	}

	public Object caseItemHandle(ItemHandle object) {
		return null;
	}

	public Object caseItemFacade(IItem object) {
		return null;
	}

	public Object caseItem(Item object) {
		return null;
	}

	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}

	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	public Object caseAuditableHandleFacade(IAuditableHandle object) {
		return null;
	}

	public Object caseAuditableHandle(AuditableHandle object) {
		return null;
	}

	public Object caseAuditableFacade(IAuditable object) {
		return null;
	}

	public Object caseAuditable(Auditable object) {
		return null;
	}

	public Object caseHelperFacade(IHelper object) {
		return null;
	}

	public Object caseHelper(Helper object) {
		return null;
	}

	/**
	 * Last step of every chain. Its result is returned as is, so a null here makes doSwitch return
	 * null; ModelAdapterFactory then casts that null to Adapter, which gives a null adapter.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

}
