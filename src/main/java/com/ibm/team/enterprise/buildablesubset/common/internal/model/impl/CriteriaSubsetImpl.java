/*
 * Holds an EMF model object with four local features: a boolean dynamic flag, a label string, a
 * subset reference that may be a proxy, and a contained child criteria. Each feature records in a
 * bit of ALL_FLAGS whether it was explicitly set, and the dynamic value itself lives in the same
 * int. Typed setters and unsetters update the value and its set bit, then send an EMF notification
 * when listeners need one. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * EOFFSET_CORRECTION and send local cases 1 to 4 to those typed methods, passing other IDs to
 * HelperImpl.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.CriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class CriteriaSubsetImpl extends HelperImpl implements CriteriaSubset
{
	/**
	 * The offset correction for this class
	 */
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.CRITERIA_SUBSET.getFeatureID(ModelPackage.Literals.CRITERIA_SUBSET__DYNAMIC) - 1;
	/**
	 * Flags to a single integer for all the primitive fields
	 */
	protected int ALL_FLAGS = 0;
	protected static final boolean DYNAMIC_EDEFAULT = false;
	/**
	 * Bits 1 through 5 of ALL_FLAGS are used: DYNAMIC_EFLAG holds the dynamic value and each
	 * ESETFLAG marks its feature as set, so after setDynamic(true) on a fresh object ALL_FLAGS is
	 * 2 | 4 = 6.
	 */
	protected static final int DYNAMIC_EFLAG = 1<<1;
	protected static final int DYNAMIC_ESETFLAG = 1<<2;
	protected static final String LABEL_EDEFAULT = "false";
	/**
	 * The label starts at LABEL_EDEFAULT, and unsetLabel restores it, but isSetLabel stays false
	 * until setLabel runs.
	 */
	protected String label = LABEL_EDEFAULT;
	protected static final int LABEL_ESETFLAG = 1<<3;
	protected ISubsetHandle subset;
	protected static final int SUBSET_ESETFLAG = 1<<4;
	protected ICriteria childCriteria;
	protected static final int CHILD_CRITERIA_ESETFLAG = 1<<5;
	protected CriteriaSubsetImpl()
	{
		super();
	}
	protected EClass eStaticClass() {
		return ModelPackage.Literals.CRITERIA_SUBSET;
	}

	public boolean isDynamic()
	{
		return (ALL_FLAGS & DYNAMIC_EFLAG) != 0;
	}
	public void setDynamic(boolean newDynamic)
	{
		boolean oldDynamic = (ALL_FLAGS & DYNAMIC_EFLAG) != 0;
		// Setting false still turns DYNAMIC_ESETFLAG on, so isSetDynamic can tell an explicit
		// false from the default.
		if (newDynamic) ALL_FLAGS |= DYNAMIC_EFLAG; else ALL_FLAGS &= ~DYNAMIC_EFLAG;
		// The old set state is read before it is forced on, so the notification can report whether
		// the is-set state changed.
		boolean oldDynamicESet = (ALL_FLAGS & DYNAMIC_ESETFLAG) != 0;
		ALL_FLAGS |= DYNAMIC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldDynamic, newDynamic, !oldDynamicESet));
	}
	public void unsetDynamic()
	{
		boolean oldDynamic = (ALL_FLAGS & DYNAMIC_EFLAG) != 0;
		boolean oldDynamicESet = (ALL_FLAGS & DYNAMIC_ESETFLAG) != 0;
		// Both bits are cleared, so the value falls back to DYNAMIC_EDEFAULT and the feature reads
		// as unset; for example, ALL_FLAGS 6 becomes 0.
		ALL_FLAGS &= ~DYNAMIC_EFLAG;
		ALL_FLAGS &= ~DYNAMIC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldDynamic, DYNAMIC_EDEFAULT, oldDynamicESet));
	}
	public boolean isSetDynamic()
	{
		return (ALL_FLAGS & DYNAMIC_ESETFLAG) != 0;
	}


	public String getLabel()
	{
		return label;
	}
	public void setLabel(String newLabel)
	{
		String oldLabel = label;
		// A null label is accepted and still counts as set, because the set bit goes on regardless
		// of the value.
		label = newLabel;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldLabel, label, !oldLabelESet));
	}
	public void unsetLabel()
	{
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}
	public boolean isSetLabel()
	{
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}


	public ISubsetHandle getSubset()
	{
		// A proxy subset is resolved on read and the result stored, so later reads skip
		// resolution; a RESOLVE notification goes out only when resolution yields a different
		// object.
		if (subset != null && ((EObject)subset).eIsProxy()) {
			InternalEObject oldSubset = (InternalEObject)subset;
			subset = (ISubsetHandle)eResolveProxy(oldSubset);
			if (subset != oldSubset) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3 + EOFFSET_CORRECTION, oldSubset, subset));
			}
		}
		return subset;
	}
	/**
	 * Returns the stored reference without resolving a proxy; eGet uses this when resolve is
	 * false.
	 */
	public ISubsetHandle basicGetSubset()
	{
		return subset;
	}
	public void setSubset(ISubsetHandle newSubset)
	{
		ISubsetHandle oldSubset = subset;
		subset = newSubset;
		boolean oldSubsetESet = (ALL_FLAGS & SUBSET_ESETFLAG) != 0;
		ALL_FLAGS |= SUBSET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldSubset, subset, !oldSubsetESet));
	}
	public void unsetSubset()
	{
		ISubsetHandle oldSubset = subset;
		boolean oldSubsetESet = (ALL_FLAGS & SUBSET_ESETFLAG) != 0;
		subset = null;
		ALL_FLAGS &= ~SUBSET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldSubset, null, oldSubsetESet));
	}
	public boolean isSetSubset()
	{
		return (ALL_FLAGS & SUBSET_ESETFLAG) != 0;
	}


	public ICriteria getChildCriteria()
	{
		return childCriteria;
	}
	/**
	 * Stores the child and its set bit without changing the child's container link; the
	 * notification is appended to msgs, and the caller must dispatch the chain.
	 */
	public NotificationChain basicSetChildCriteria(ICriteria newChildCriteria, NotificationChain msgs)
	{
		ICriteria oldChildCriteria = childCriteria;
		childCriteria = newChildCriteria;
		boolean oldChildCriteriaESet = (ALL_FLAGS & CHILD_CRITERIA_ESETFLAG) != 0;
		ALL_FLAGS |= CHILD_CRITERIA_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldChildCriteria, newChildCriteria, !oldChildCriteriaESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}
	public void setChildCriteria(ICriteria newChildCriteria)
	{
		// Order matters: the old child is detached from this container, then the new child is
		// attached, then the field changes, and all queued notifications are dispatched together
		// at the end.
		if (newChildCriteria != childCriteria)
		{
			// containment is tracked through the opposite feature id of childCriteria
			NotificationChain msgs = null;
			if (childCriteria != null)
				msgs = ((InternalEObject)childCriteria).eInverseRemove(this, -5 - EOFFSET_CORRECTION, null, msgs);
			if (newChildCriteria != null)
				msgs = ((InternalEObject)newChildCriteria).eInverseAdd(this, -5 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetChildCriteria(newChildCriteria, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// For the same child, including null to null, no container link changes; only the set
			// bit is forced on, and a SET notification carries equal old and new values.
			boolean oldChildCriteriaESet = (ALL_FLAGS & CHILD_CRITERIA_ESETFLAG) != 0;
			ALL_FLAGS |= CHILD_CRITERIA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, newChildCriteria, newChildCriteria, !oldChildCriteriaESet));
		}
	}
	/**
	 * Clears the field and its set bit and queues the notification for the caller, but does not
	 * detach the child from this container.
	 */
	public NotificationChain basicUnsetChildCriteria(NotificationChain msgs)
	{
		ICriteria oldChildCriteria = childCriteria;
		childCriteria = null;
		boolean oldChildCriteriaESet = (ALL_FLAGS & CHILD_CRITERIA_ESETFLAG) != 0;
		ALL_FLAGS &= ~CHILD_CRITERIA_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldChildCriteria, null, oldChildCriteriaESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}
	public void unsetChildCriteria()
	{
		// A present child is first detached through eInverseRemove before the field is cleared;
		// with no child, only the set bit is cleared and an UNSET notification with null values is
		// sent.
		if (childCriteria != null)
		{
			NotificationChain msgs = null;
			msgs = ((InternalEObject)childCriteria).eInverseRemove(this, - 5 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetChildCriteria(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldChildCriteriaESet = (ALL_FLAGS & CHILD_CRITERIA_ESETFLAG) != 0;
			ALL_FLAGS &= ~CHILD_CRITERIA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, null, null, oldChildCriteriaESet));
		}
	}
	public boolean isSetChildCriteria()
	{
		return (ALL_FLAGS & CHILD_CRITERIA_ESETFLAG) != 0;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 4 :
				// Reached when the contained child is removed from the other side; clearing the
				// field here also clears its set bit.
				return basicUnsetChildCriteria(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				return isDynamic() ? Boolean.TRUE : Boolean.FALSE;
			case 2 :
				return getLabel();
			case 3 :
				// With resolve false, the raw reference is returned, which may still be a proxy.
				if (resolve) return getSubset();
				return basicGetSubset();
			case 4 :
				return getChildCriteria();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				// newValue must be a Boolean; null or any other type fails on the cast or the
				// unboxing.
				setDynamic(((Boolean)newValue).booleanValue());
				return;
			case 2 :
				setLabel((String)newValue);
				return;
			case 3 :
				setSubset((ISubsetHandle)newValue);
				return;
			case 4 :
				setChildCriteria((ICriteria)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				unsetDynamic();
				return;
			case 2 :
				unsetLabel();
				return;
			case 3 :
				unsetSubset();
				return;
			case 4 :
				unsetChildCriteria();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				return isSetDynamic();
			case 2 :
				return isSetLabel();
			case 3 :
				return isSetSubset();
			case 4 :
				return isSetChildCriteria();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// ICriteriaSubset maps to no local feature here, so -1; CriteriaSubset's local IDs 1 to 4
		// map to this class's IDs, and any other ID gives -1.
		if (baseClass == ICriteriaSubset.class) {
			return -1;
		}
		if (baseClass == CriteriaSubset.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1 :
					return 1 + EOFFSET_CORRECTION;
				case 2 :
					return 2 + EOFFSET_CORRECTION;
				case 3 :
					return 3 + EOFFSET_CORRECTION;
				case 4 :
					return 4 + EOFFSET_CORRECTION;
				default :
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		// A proxy prints only the inherited form; otherwise only dynamic and label are appended,
		// each shown as <unset> when its set bit is clear, and subset and childCriteria are left
		// out.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (dynamic: ");
		if ((ALL_FLAGS & DYNAMIC_ESETFLAG) != 0) result.append((ALL_FLAGS & DYNAMIC_EFLAG) != 0); else result.append("<unset>");
		result.append(", label: ");
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
