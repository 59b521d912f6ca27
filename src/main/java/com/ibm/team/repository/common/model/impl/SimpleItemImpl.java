/*
 * Records, for a simple item state, the id of the state it was saved over. That id is held in one
 * optional UUID feature with a set bit, change notification and reflective access by feature ID,
 * as in the other model classes. getPredecessorState turns the id into a handle of the item's own
 * type, and isInitialState treats a missing predecessor as the first state. initWorkingCopy fills
 * the predecessor from the state a working copy is made from. Merge predecessors are never
 * reported.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * A simple item state: the state it was saved over.
 */
public class SimpleItemImpl extends ManagedItemImpl implements SimpleItem {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final UUID PREDECESSOR_EDEFAULT = null;

	protected UUID predecessor = PREDECESSOR_EDEFAULT;

	/**
	 * The only bit in this class's private flag word; subclasses keep their own words, so they may
	 * reuse bit 0.
	 */
	private static final int PREDECESSOR_ESETFLAG = 1 << 0;

	protected SimpleItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.SIMPLE_ITEM;
	}

	public UUID getPredecessor() {
		return predecessor;
	}

	public void setPredecessor(UUID newValue) {
		UUID old = predecessor;
		predecessor = newValue;
		// A null predecessor still marks the feature set. isInitialState, however, looks at the
		// value, so after setPredecessor(null) the state still counts as initial while
		// isSetPredecessor returns true.
		boolean oldESet = (eSetFlags & PREDECESSOR_ESETFLAG) != 0;
		eSetFlags |= PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.SIMPLE_ITEM__PREDECESSOR, old, predecessor, !oldESet));
	}

	public void unsetPredecessor() {
		UUID old = predecessor;
		boolean oldESet = (eSetFlags & PREDECESSOR_ESETFLAG) != 0;
		predecessor = PREDECESSOR_EDEFAULT;
		eSetFlags &= ~PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SIMPLE_ITEM__PREDECESSOR, old, PREDECESSOR_EDEFAULT, oldESet));
	}

	public boolean isSetPredecessor() {
		return (eSetFlags & PREDECESSOR_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.SIMPLE_ITEM__PREDECESSOR:
			return getPredecessor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.SIMPLE_ITEM__PREDECESSOR:
			// The cast throws ClassCastException for a value that is not a UUID.
			setPredecessor((UUID) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.SIMPLE_ITEM__PREDECESSOR:
			unsetPredecessor();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.SIMPLE_ITEM__PREDECESSOR:
			return isSetPredecessor();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (predecessor: "); //$NON-NLS-1$
		// Relies on StringBuffer.append(Object), so the UUID prints through its own toString, and
		// an explicit null prints "null".
		if ((eSetFlags & PREDECESSOR_ESETFLAG) != 0) result.append(predecessor); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	public IAuditableHandle getPredecessorState() {
		UUID predecessor = getPredecessor();
		// Builds the handle from the item type, pairing this item's id with the predecessor's
		// state id; with no predecessor the result is null rather than a handle.
		return predecessor == null ? null : (IAuditableHandle) getItemType().createItemHandle(getItemId(), predecessor);
	}

	/**
	 * Simple items are never merged.
	 */
	public IAuditableHandle getMergePredecessorState() {
		return null;
	}

	public boolean isInitialState() {
		// Decided by the value alone, so both an unset predecessor and one set to null give true.
		return getPredecessor() == null;
	}

	/**
	 * A working copy is saved over the state it was made from.
	 */
	@Override
	protected void initWorkingCopy(ItemImpl from) {
		// The source's state id becomes the predecessor, so a state saved from this copy points
		// back to the one it was made from. Going through setPredecessor also marks the feature
		// set and notifies listeners.
		setPredecessor(from.getStateId());
	}

}
