/*
 * Dispatches on the EMF class of a model object, calling type-specific case methods and returning
 * the first non-null result. If the object's class belongs to this package, its classifier ID
 * picks a chain of cases that runs from the class itself out through the types it inherits. If
 * not, the search climbs to the class's first supertype until it reaches this package or runs out.
 * Every case and defaultCase return null here, so subclasses override the cases they handle and
 * leave the rest to fall through.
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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class TwohelperinstancesSwitch {
	/**
	 * Static, set on the first construction and shared with all later instances.
	 */
	protected static TwohelperinstancesPackage modelPackage;

	public TwohelperinstancesSwitch() {
		if (modelPackage == null) {
			modelPackage = TwohelperinstancesPackage.eINSTANCE;
		}
	}

	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Suppose an object's class is declared elsewhere but its first supertype is
	 * TwoHelperInstances. The search climbs one step and lands on classifier ID 0. A class with no
	 * supertypes goes straight to defaultCase. Only the first supertype is followed, so types
	 * reachable only through later supertypes are never tried on this path.
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			List eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * IDs 0 and 1 are the ones TwohelperinstancesPackageImpl assigns to TwoHelperInstances and its
	 * handle; any other ID goes to defaultCase.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case 0: {
				TwoHelperInstances twoHelperInstances = (TwoHelperInstances)theEObject;
				Object result = caseTwoHelperInstances(twoHelperInstances);
				// Each later case runs only while the result is still null. The two direct
				// supertypes, Auditable and the handle, come early; the more general item and
				// facade types come later.
				if (result == null) result = caseAuditable(twoHelperInstances);
				if (result == null) result = caseTwoHelperInstancesHandle(twoHelperInstances);
				if (result == null) result = caseManagedItem(twoHelperInstances);
				if (result == null) result = caseAuditableHandle(twoHelperInstances);
				if (result == null) result = caseAuditableFacade(twoHelperInstances);
				if (result == null) result = caseItem(twoHelperInstances);
				if (result == null) result = caseManagedItemHandle(twoHelperInstances);
				if (result == null) result = caseManagedItemFacade(twoHelperInstances);
				if (result == null) result = caseAuditableHandleFacade(twoHelperInstances);
				if (result == null) result = caseItemHandle(twoHelperInstances);
				if (result == null) result = caseItemFacade(twoHelperInstances);
				if (result == null) result = caseManagedItemHandleFacade(twoHelperInstances);
				if (result == null) result = caseItemHandleFacade(twoHelperInstances);
				// Reached only when every case above returned null.
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				TwoHelperInstancesHandle twoHelperInstancesHandle = (TwoHelperInstancesHandle)theEObject;
				// The handle's chain covers only handle types, none of the non-handle item types
				// tried in case 0.
				Object result = caseTwoHelperInstancesHandle(twoHelperInstancesHandle);
				if (result == null) result = caseAuditableHandle(twoHelperInstancesHandle);
				if (result == null) result = caseManagedItemHandle(twoHelperInstancesHandle);
				if (result == null) result = caseAuditableHandleFacade(twoHelperInstancesHandle);
				if (result == null) result = caseItemHandle(twoHelperInstancesHandle);
				if (result == null) result = caseManagedItemHandleFacade(twoHelperInstancesHandle);
				if (result == null) result = caseItemHandleFacade(twoHelperInstancesHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	public Object caseTwoHelperInstances(TwoHelperInstances object) {
		return null;
	}

	public Object caseTwoHelperInstancesHandle(TwoHelperInstancesHandle object) {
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

	/**
	 * Returning null from here makes doSwitch itself return null.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

} //TwohelperinstancesSwitch
