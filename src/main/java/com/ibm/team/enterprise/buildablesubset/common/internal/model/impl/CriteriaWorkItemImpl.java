/*
 * Stores three boolean options and two lists of work item handles as an EMF model object. Each
 * boolean keeps both its value and an "explicitly set" marker as bits of ALL_FLAGS. The typed
 * setters and unsetters change those bits and, when listeners are attached, fire SET or UNSET
 * notifications whose feature ID is a local number (1 to 5) plus EOFFSET_CORRECTION. The
 * reflective eGet, eSet, eUnset and eIsSet methods subtract the same offset, route local IDs 1 to
 * 5 to the typed accessors, and hand any other ID to the superclass. The two lists are created
 * only on first access.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.CriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class CriteriaWorkItemImpl extends HelperImpl implements
		CriteriaWorkItem {
	/**
	 * Starts at zero, so all three booleans begin false and unset. Bits 1 to 6 are used in this
	 * class: each boolean owns a value bit and a separate set bit, which lets "set to false" be
	 * told apart from "never set".
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The three boolean features follow one pattern: EDEFAULT is the value reported after an
	 * unset, EFLAG is the value bit, and ESETFLAG records an explicit set.
	 */
	protected static final boolean DYNAMIC_EDEFAULT = false;

	protected static final int DYNAMIC_EFLAG = 1 << 1;

	protected static final int DYNAMIC_ESETFLAG = 1 << 2;

	protected static final boolean INCLUDE_CHILDREN_EDEFAULT = false;

	protected static final int INCLUDE_CHILDREN_EFLAG = 1 << 3;

	protected static final int INCLUDE_CHILDREN_ESETFLAG = 1 << 4;

	protected static final boolean INCLUDE_IMPACTED_EDEFAULT = false;

	protected static final int INCLUDE_IMPACTED_EFLAG = 1 << 5;

	protected static final int INCLUDE_IMPACTED_ESETFLAG = 1 << 6;

	/**
	 * Stays null until getWorkItems creates it; the unset and isSet methods treat null as "never
	 * set".
	 */
	protected EList workItems;

	protected EList additionalWorkItems;

	// Maps the inherited feature numbering so that this class's own features start at 1.
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.CRITERIA_WORK_ITEM
			.getFeatureID(ModelPackage.Literals.CRITERIA_WORK_ITEM__DYNAMIC) - 1;

	/**
	 * Protected, so callers obtain instances through ModelFactoryImpl.createCriteriaWorkItem.
	 */
	protected CriteriaWorkItemImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ModelPackage.Literals.CRITERIA_WORK_ITEM;
	}

	public boolean isDynamic() {
		return (ALL_FLAGS & DYNAMIC_EFLAG) != 0;
	}

	/**
	 * Reads the old value before writing, then marks the feature as set whatever the new value is.
	 * Example: on a fresh object, setDynamic(false) leaves the value bit at 0 but turns on
	 * DYNAMIC_ESETFLAG, so isSetDynamic becomes true and the notification carries old=false,
	 * new=false, isSetChange=true.
	 */
	public void setDynamic(boolean newDynamic) {
		boolean oldDynamic = ((ALL_FLAGS & DYNAMIC_EFLAG) != 0);
		if ((newDynamic))
			ALL_FLAGS |= DYNAMIC_EFLAG;
		else
			ALL_FLAGS &= ~DYNAMIC_EFLAG;
		boolean oldDynamicESet = (ALL_FLAGS & DYNAMIC_ESETFLAG) != 0;
		ALL_FLAGS |= DYNAMIC_ESETFLAG;
		// The state has already changed at this point; only building the notification is skipped
		// when nobody listens.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1 + EOFFSET_CORRECTION,
					oldDynamic, newDynamic, !oldDynamicESet));
	}

	/**
	 * Clears both bits, so isDynamic then returns DYNAMIC_EDEFAULT. The notification's isSetChange
	 * is true only if the feature had been set before this call.
	 */
	public void unsetDynamic() {
		boolean oldDynamic = ((ALL_FLAGS & DYNAMIC_EFLAG) != 0);
		boolean oldDynamicESet = (ALL_FLAGS & DYNAMIC_ESETFLAG) != 0;
		ALL_FLAGS &= ~DYNAMIC_EFLAG;
		ALL_FLAGS &= ~DYNAMIC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1 + EOFFSET_CORRECTION,
					oldDynamic, DYNAMIC_EDEFAULT, oldDynamicESet));
	}

	public boolean isSetDynamic() {
		return (ALL_FLAGS & DYNAMIC_ESETFLAG) != 0;
	}

	public boolean isIncludeChildren() {
		return (ALL_FLAGS & INCLUDE_CHILDREN_EFLAG) != 0;
	}

	/**
	 * Same scheme as setDynamic, but uses the include-children bits and local feature ID 2.
	 */
	public void setIncludeChildren(boolean newIncludeChildren) {
		boolean oldIncludeChildren = ((ALL_FLAGS & INCLUDE_CHILDREN_EFLAG) != 0);
		if ((newIncludeChildren))
			ALL_FLAGS |= INCLUDE_CHILDREN_EFLAG;
		else
			ALL_FLAGS &= ~INCLUDE_CHILDREN_EFLAG;
		boolean oldIncludeChildrenESet = (ALL_FLAGS & INCLUDE_CHILDREN_ESETFLAG) != 0;
		ALL_FLAGS |= INCLUDE_CHILDREN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2 + EOFFSET_CORRECTION,
					oldIncludeChildren, newIncludeChildren,
					!oldIncludeChildrenESet));
	}

	public void unsetIncludeChildren() {
		boolean oldIncludeChildren = ((ALL_FLAGS & INCLUDE_CHILDREN_EFLAG) != 0);
		boolean oldIncludeChildrenESet = (ALL_FLAGS & INCLUDE_CHILDREN_ESETFLAG) != 0;
		ALL_FLAGS &= ~INCLUDE_CHILDREN_EFLAG;
		ALL_FLAGS &= ~INCLUDE_CHILDREN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
					this,
					Notification.UNSET,
					2 + EOFFSET_CORRECTION,
					oldIncludeChildren, INCLUDE_CHILDREN_EDEFAULT,
					oldIncludeChildrenESet));
	}

	public boolean isSetIncludeChildren() {
		return (ALL_FLAGS & INCLUDE_CHILDREN_ESETFLAG) != 0;
	}

	public boolean isIncludeImpacted() {
		return (ALL_FLAGS & INCLUDE_IMPACTED_EFLAG) != 0;
	}

	/**
	 * Same scheme as setDynamic, but uses the include-impacted bits and local feature ID 3.
	 */
	public void setIncludeImpacted(boolean newIncludeImpacted) {
		boolean oldIncludeImpacted = ((ALL_FLAGS & INCLUDE_IMPACTED_EFLAG) != 0);
		if ((newIncludeImpacted))
			ALL_FLAGS |= INCLUDE_IMPACTED_EFLAG;
		else
			ALL_FLAGS &= ~INCLUDE_IMPACTED_EFLAG;
		boolean oldIncludeImpactedESet = (ALL_FLAGS & INCLUDE_IMPACTED_ESETFLAG) != 0;
		ALL_FLAGS |= INCLUDE_IMPACTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
					this,
					Notification.SET,
					3 + EOFFSET_CORRECTION,
					oldIncludeImpacted, newIncludeImpacted,
					!oldIncludeImpactedESet));
	}

	public void unsetIncludeImpacted() {
		boolean oldIncludeImpacted = ((ALL_FLAGS & INCLUDE_IMPACTED_EFLAG) != 0);
		boolean oldIncludeImpactedESet = (ALL_FLAGS & INCLUDE_IMPACTED_ESETFLAG) != 0;
		ALL_FLAGS &= ~INCLUDE_IMPACTED_EFLAG;
		ALL_FLAGS &= ~INCLUDE_IMPACTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					3 + EOFFSET_CORRECTION,
					oldIncludeImpacted, INCLUDE_IMPACTED_EDEFAULT,
					oldIncludeImpactedESet));
	}

	public boolean isSetIncludeImpacted() {
		return (ALL_FLAGS & INCLUDE_IMPACTED_ESETFLAG) != 0;
	}

	/**
	 * Creates the list lazily with element type IWorkItemHandle and feature ID 4 plus the offset,
	 * so changes to its contents notify as that feature. Calling this getter alone does not make
	 * isSetWorkItems true.
	 */
	public List getWorkItems() {
		if (workItems == null) {
			workItems = new EObjectResolvingEList.Unsettable(
					IWorkItemHandle.class, this,
					4 + EOFFSET_CORRECTION);
		}
		return workItems;
	}

	/**
	 * Does nothing if the list was never created. Otherwise the unsettable list clears itself and
	 * drops its set state.
	 */
	public void unsetWorkItems() {
		if (workItems != null)
			((InternalEList.Unsettable) workItems).unset();
	}

	/**
	 * Returns false when the list was never created, even though getWorkItems would hand back an
	 * empty list.
	 */
	public boolean isSetWorkItems() {
		return workItems != null
				&& ((InternalEList.Unsettable) workItems).isSet();
	}

	/**
	 * Follows the same lazy scheme as getWorkItems, using local feature ID 5.
	 */
	public List getAdditionalWorkItems() {
		if (additionalWorkItems == null) {
			additionalWorkItems = new EObjectResolvingEList.Unsettable(
					IWorkItemHandle.class, this,
					5 + EOFFSET_CORRECTION);
		}
		return additionalWorkItems;
	}

	public void unsetAdditionalWorkItems() {
		if (additionalWorkItems != null)
			((InternalEList.Unsettable) additionalWorkItems).unset();
	}

	public boolean isSetAdditionalWorkItems() {
		return additionalWorkItems != null
				&& ((InternalEList.Unsettable) additionalWorkItems).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the offset turns a global feature ID into the local 1 to 5. Booleans are
		// returned boxed, and lists are returned live rather than as copies. The resolve and
		// coreType flags are ignored for this class's own features.
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isDynamic() ? Boolean.TRUE : Boolean.FALSE;
		case 2:
			return isIncludeChildren() ? Boolean.TRUE : Boolean.FALSE;
		case 3:
			return isIncludeImpacted() ? Boolean.TRUE : Boolean.FALSE;
		case 4:
			return getWorkItems();
		case 5:
			return getAdditionalWorkItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Boolean features require a Boolean: any other type throws ClassCastException, and null
	 * throws NullPointerException during unboxing. List features replace their contents by
	 * clearing and then adding every element of the given Collection.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setDynamic(((Boolean) newValue).booleanValue());
			return;
		case 2:
			setIncludeChildren(((Boolean) newValue).booleanValue());
			return;
		case 3:
			setIncludeImpacted(((Boolean) newValue).booleanValue());
			return;
		case 4:
			getWorkItems().clear();
			getWorkItems().addAll((Collection) newValue);
			return;
		case 5:
			getAdditionalWorkItems().clear();
			getAdditionalWorkItems().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetDynamic();
			return;
		case 2:
			unsetIncludeChildren();
			return;
		case 3:
			unsetIncludeImpacted();
			return;
		case 4:
			unsetWorkItems();
			return;
		case 5:
			unsetAdditionalWorkItems();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetDynamic();
		case 2:
			return isSetIncludeChildren();
		case 3:
			return isSetIncludeImpacted();
		case 4:
			return isSetWorkItems();
		case 5:
			return isSetAdditionalWorkItems();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Translates a feature ID from an interface's numbering into this class's numbering.
	 * ICriteriaWorkItem yields -1 for every ID. CriteriaWorkItem maps local IDs 1 to 5 onto
	 * themselves, offset included. Any other class is handled by the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ICriteriaWorkItem.class) {
			return -1;
		}
		if (baseClass == CriteriaWorkItem.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			case 2:
				return 2 + EOFFSET_CORRECTION;
			case 3:
				return 3 + EOFFSET_CORRECTION;
			case 4:
				return 4 + EOFFSET_CORRECTION;
			case 5:
				return 5 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Proxies skip the attribute dump. Example: after only setDynamic(false), the suffix reads "
	 * (dynamic: false, includeChildren: <unset>, includeImpacted: <unset>)". The lists are never
	 * printed.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (dynamic: ");
		if ((ALL_FLAGS & DYNAMIC_ESETFLAG) != 0)
			result.append((ALL_FLAGS & DYNAMIC_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", includeChildren: ");
		if ((ALL_FLAGS & INCLUDE_CHILDREN_ESETFLAG) != 0)
			result.append((ALL_FLAGS & INCLUDE_CHILDREN_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", includeImpacted: ");
		if ((ALL_FLAGS & INCLUDE_IMPACTED_ESETFLAG) != 0)
			result.append((ALL_FLAGS & INCLUDE_IMPACTED_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
