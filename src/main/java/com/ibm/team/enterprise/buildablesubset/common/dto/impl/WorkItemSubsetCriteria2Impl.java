/*
 * Holds work-item subset criteria: two unique Integer lists and two boolean options. Callers reach
 * them through typed accessors or through the reflective eGet/eSet/eUnset/eIsSet, which map
 * feature IDs 4 to 7 onto them and hand other IDs to the superclass. The booleans have no fields
 * of their own; each uses one value bit and one set bit in the inherited ALL_FLAGS word. The lists
 * are created on first access and track their own set-state. When a listener needs it, each change
 * raises an EMF notification with the matching feature ID.
 */
package com.ibm.team.enterprise.buildablesubset.common.dto.impl;

import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage;
import com.ibm.team.enterprise.buildablesubset.common.dto.WorkItemSubsetCriteria2;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class WorkItemSubsetCriteria2Impl extends BuildableSubsetCriteria2Impl
		implements WorkItemSubsetCriteria2 {
	/**
	 * Both lists stay null until their getter runs; null counts as unset, and toString then prints
	 * null.
	 */
	protected EList workItems;
	protected EList additionalWorkItems;
	protected static final boolean INCLUDE_CHILDREN_EDEFAULT = false;
	/**
	 * Each boolean needs two bits: the value bit holds true or false, and the set bit records an
	 * explicit set, so false by default and false by set differ. Bits 4 to 7 must not collide with
	 * bits the superclass keeps in ALL_FLAGS.
	 */
	protected static final int INCLUDE_CHILDREN_EFLAG = 1 << 4;
	protected static final int INCLUDE_CHILDREN_ESETFLAG = 1 << 5;
	protected static final boolean INCLUDE_IMPACTED_EDEFAULT = false;
	protected static final int INCLUDE_IMPACTED_EFLAG = 1 << 6;
	protected static final int INCLUDE_IMPACTED_ESETFLAG = 1 << 7;

	protected WorkItemSubsetCriteria2Impl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildablesubsetPackage.Literals.WORK_ITEM_SUBSET_CRITERIA2;
	}

	@Override
	public List getWorkItems() {
		if (workItems == null) {
			// A unique list of Integer values: an element already present is not added again, so
			// eSet with [3, 3, 5] leaves [3, 5].
			workItems = new EDataTypeUniqueEList.Unsettable(Integer.class,
					this,
					4);
		}
		return workItems;
	}

	@Override
	public void unsetWorkItems() {
		if (workItems != null) {
			((InternalEList.Unsettable) workItems).unset();
		}
	}

	@Override
	public boolean isSetWorkItems() {
		return workItems != null
				&& ((InternalEList.Unsettable) workItems).isSet();
	}

	@Override
	public List getAdditionalWorkItems() {
		if (additionalWorkItems == null) {
			additionalWorkItems = new EDataTypeUniqueEList.Unsettable(
					Integer.class,
					this,
					5);
		}
		return additionalWorkItems;
	}

	@Override
	public void unsetAdditionalWorkItems() {
		if (additionalWorkItems != null) {
			((InternalEList.Unsettable) additionalWorkItems).unset();
		}
	}

	@Override
	public boolean isSetAdditionalWorkItems() {
		return additionalWorkItems != null
				&& ((InternalEList.Unsettable) additionalWorkItems).isSet();
	}

	@Override
	public boolean isIncludeChildren() {
		return (ALL_FLAGS & INCLUDE_CHILDREN_EFLAG) != 0;
	}

	@Override
	public void setIncludeChildren(boolean newIncludeChildren) {
		// The old value is read before the bit changes, so the notification carries both old and
		// new. On a fresh object, setIncludeChildren(false) leaves the value bit at 0 but raises
		// the set bit, so isSetIncludeChildren turns true and the notification's set-change
		// argument is true.
		boolean oldIncludeChildren = (ALL_FLAGS & INCLUDE_CHILDREN_EFLAG) != 0;
		if (newIncludeChildren)
			ALL_FLAGS |= INCLUDE_CHILDREN_EFLAG;
		else
			ALL_FLAGS &= ~INCLUDE_CHILDREN_EFLAG;
		boolean oldIncludeChildrenESet = (ALL_FLAGS & INCLUDE_CHILDREN_ESETFLAG) != 0;
		ALL_FLAGS |= INCLUDE_CHILDREN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					6,
					oldIncludeChildren, newIncludeChildren,
					!oldIncludeChildrenESet));
	}

	@Override
	public void unsetIncludeChildren() {
		boolean oldIncludeChildren = (ALL_FLAGS & INCLUDE_CHILDREN_EFLAG) != 0;
		boolean oldIncludeChildrenESet = (ALL_FLAGS & INCLUDE_CHILDREN_ESETFLAG) != 0;
		// Clearing both bits returns the value to the default false and the state to unset, which
		// the notification reports with false as the new value.
		ALL_FLAGS &= ~INCLUDE_CHILDREN_EFLAG;
		ALL_FLAGS &= ~INCLUDE_CHILDREN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					6,
					oldIncludeChildren, false, oldIncludeChildrenESet));
	}

	@Override
	public boolean isSetIncludeChildren() {
		return (ALL_FLAGS & INCLUDE_CHILDREN_ESETFLAG) != 0;
	}

	@Override
	public boolean isIncludeImpacted() {
		return (ALL_FLAGS & INCLUDE_IMPACTED_EFLAG) != 0;
	}

	@Override
	public void setIncludeImpacted(boolean newIncludeImpacted) {
		// Same two-bit scheme as includeChildren, using bits 6 and 7 and feature ID 7.
		boolean oldIncludeImpacted = (ALL_FLAGS & INCLUDE_IMPACTED_EFLAG) != 0;
		if (newIncludeImpacted)
			ALL_FLAGS |= INCLUDE_IMPACTED_EFLAG;
		else
			ALL_FLAGS &= ~INCLUDE_IMPACTED_EFLAG;
		boolean oldIncludeImpactedESet = (ALL_FLAGS & INCLUDE_IMPACTED_ESETFLAG) != 0;
		ALL_FLAGS |= INCLUDE_IMPACTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					7,
					oldIncludeImpacted, newIncludeImpacted,
					!oldIncludeImpactedESet));
	}

	@Override
	public void unsetIncludeImpacted() {
		boolean oldIncludeImpacted = (ALL_FLAGS & INCLUDE_IMPACTED_EFLAG) != 0;
		boolean oldIncludeImpactedESet = (ALL_FLAGS & INCLUDE_IMPACTED_ESETFLAG) != 0;
		ALL_FLAGS &= ~INCLUDE_IMPACTED_EFLAG;
		ALL_FLAGS &= ~INCLUDE_IMPACTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					7,
					oldIncludeImpacted, false, oldIncludeImpactedESet));
	}

	@Override
	public boolean isSetIncludeImpacted() {
		return (ALL_FLAGS & INCLUDE_IMPACTED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 4:
			return getWorkItems();
		case 5:
			return getAdditionalWorkItems();
		case 6:
			// The value bit is returned as a Boolean constant because reflective access returns
			// Object.
			return isIncludeChildren() ? Boolean.TRUE : Boolean.FALSE;
		case 7:
			return isIncludeImpacted() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 4:
			// Clearing before addAll makes the call a replacement; newValue must be a Collection,
			// and duplicates within it are dropped by the unique list.
			getWorkItems().clear();
			getWorkItems().addAll((Collection) newValue);
			return;
		case 5:
			getAdditionalWorkItems().clear();
			getAdditionalWorkItems().addAll((Collection) newValue);
			return;
		case 6:
			// A null or non-Boolean newValue fails here, because the value is cast and unboxed.
			setIncludeChildren(((Boolean) newValue).booleanValue());
			return;
		case 7:
			setIncludeImpacted(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 4:
			unsetWorkItems();
			return;
		case 5:
			unsetAdditionalWorkItems();
			return;
		case 6:
			unsetIncludeChildren();
			return;
		case 7:
			unsetIncludeImpacted();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 4:
			return isSetWorkItems();
		case 5:
			return isSetAdditionalWorkItems();
		case 6:
			return isSetIncludeChildren();
		case 7:
			return isSetIncludeImpacted();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (workItems: "); //$NON-NLS-1$
		result.append(workItems);
		result.append(", additionalWorkItems: "); //$NON-NLS-1$
		result.append(additionalWorkItems);
		result.append(", includeChildren: "); //$NON-NLS-1$
		// Only the set bit decides between printing the value and <unset>, so an option left at
		// its default prints <unset>.
		if ((ALL_FLAGS & INCLUDE_CHILDREN_ESETFLAG) != 0)
			result.append((ALL_FLAGS & INCLUDE_CHILDREN_EFLAG) != 0);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", includeImpacted: "); //$NON-NLS-1$
		if ((ALL_FLAGS & INCLUDE_IMPACTED_ESETFLAG) != 0)
			result.append((ALL_FLAGS & INCLUDE_IMPACTED_EFLAG) != 0);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //WorkItemSubsetCriteria2Impl
