/*
 * Holds a state selection's four features, an item handle, state and parent UUIDs and a name, in
 * plain fields, with a bit in eSetFlags recording for each whether it has been set, so a feature
 * set to null still counts as set. The typed setters and unsetters change the field and the bit
 * together and, when listeners are attached, send an EMF notification. eGet, eSet, eUnset and
 * eIsSet route this class's feature IDs to those same methods and hand any other ID to the
 * superclass.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.StateSelection;

/**
 * The StateSelection of the scm metamodel, with its features kept in fields.
 */
public class StateSelectionImpl extends HelperImpl implements StateSelection {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Value the item falls back to on unset; it is null, so isSetItem rather than a null check
	 * tells whether an item was given.
	 */
	protected static final IVersionableHandle ITEM_EDEFAULT = null;

	protected IVersionableHandle item = ITEM_EDEFAULT;

	/**
	 * Bit 0 of eSetFlags; STATE, PARENT and NAME take bits 1, 2 and 3, so the masks 1, 2, 4 and 8
	 * never overlap. For example, after setState and setName eSetFlags is 2 | 8 = 10.
	 */
	private static final int ITEM_ESETFLAG = 1 << 0;

	protected static final UUID STATE_EDEFAULT = null;

	protected UUID state = STATE_EDEFAULT;

	private static final int STATE_ESETFLAG = 1 << 1;

	protected static final UUID PARENT_EDEFAULT = null;

	protected UUID parent = PARENT_EDEFAULT;

	private static final int PARENT_ESETFLAG = 1 << 2;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 3;

	protected StateSelectionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Ties this class to the STATE_SELECTION metaclass, whose feature IDs the reflective
		// switches below match.
		return ScmPackage.Literals.STATE_SELECTION;
	}

	public IVersionableHandle getItem() {
		return item;
	}

	/**
	 * Stores the new value, then marks the bit; the notification's last argument is true only when
	 * the item goes from unset to set, so listeners can tell a first set from a change of value.
	 */
	public void setItem(IVersionableHandle newValue) {
		IVersionableHandle old = item;
		item = newValue;
		boolean oldESet = (eSetFlags & ITEM_ESETFLAG) != 0;
		eSetFlags |= ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.STATE_SELECTION__ITEM, old, item, !oldESet));
	}

	/**
	 * The old bit is read before it is cleared because the UNSET notification reports whether the
	 * set state really changed; unsetting an item that was never set still notifies, with that
	 * flag false.
	 */
	public void unsetItem() {
		IVersionableHandle old = item;
		boolean oldESet = (eSetFlags & ITEM_ESETFLAG) != 0;
		item = ITEM_EDEFAULT;
		eSetFlags &= ~ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.STATE_SELECTION__ITEM, old, ITEM_EDEFAULT, oldESet));
	}

	public boolean isSetItem() {
		return (eSetFlags & ITEM_ESETFLAG) != 0;
	}

	public UUID getState() {
		return state;
	}

	public void setState(UUID newValue) {
		UUID old = state;
		// Same pattern as setItem on bit 1; setting null still sets the bit, so isSetState becomes
		// true.
		state = newValue;
		boolean oldESet = (eSetFlags & STATE_ESETFLAG) != 0;
		eSetFlags |= STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.STATE_SELECTION__STATE, old, state, !oldESet));
	}

	public void unsetState() {
		UUID old = state;
		boolean oldESet = (eSetFlags & STATE_ESETFLAG) != 0;
		state = STATE_EDEFAULT;
		// Clears only bit 1: with state and name set, eSetFlags goes from 10 to 10 & ~2 = 8,
		// leaving the name marked.
		eSetFlags &= ~STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.STATE_SELECTION__STATE, old, STATE_EDEFAULT, oldESet));
	}

	public boolean isSetState() {
		return (eSetFlags & STATE_ESETFLAG) != 0;
	}

	public UUID getParent() {
		return parent;
	}

	public void setParent(UUID newValue) {
		UUID old = parent;
		parent = newValue;
		boolean oldESet = (eSetFlags & PARENT_ESETFLAG) != 0;
		eSetFlags |= PARENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.STATE_SELECTION__PARENT, old, parent, !oldESet));
	}

	public void unsetParent() {
		UUID old = parent;
		boolean oldESet = (eSetFlags & PARENT_ESETFLAG) != 0;
		parent = PARENT_EDEFAULT;
		eSetFlags &= ~PARENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.STATE_SELECTION__PARENT, old, PARENT_EDEFAULT, oldESet));
	}

	public boolean isSetParent() {
		return (eSetFlags & PARENT_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.STATE_SELECTION__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.STATE_SELECTION__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Feature IDs of this class are answered from the fields; any other ID goes to the
		// superclass.
		switch (featureID) {
		case ScmPackage.STATE_SELECTION__ITEM:
			return getItem();
		case ScmPackage.STATE_SELECTION__STATE:
			return getState();
		case ScmPackage.STATE_SELECTION__PARENT:
			return getParent();
		case ScmPackage.STATE_SELECTION__NAME:
			return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmPackage.STATE_SELECTION__ITEM:
			// The cast throws ClassCastException if the value has the wrong type; null passes and
			// counts as a set.
			setItem((IVersionableHandle) newValue);
			return;
		case ScmPackage.STATE_SELECTION__STATE:
			setState((UUID) newValue);
			return;
		case ScmPackage.STATE_SELECTION__PARENT:
			setParent((UUID) newValue);
			return;
		case ScmPackage.STATE_SELECTION__NAME:
			setName((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Routes to the typed unsetters so reflective unsets clear the same bits and send the same
		// notifications as direct calls.
		switch (featureID) {
		case ScmPackage.STATE_SELECTION__ITEM:
			unsetItem();
			return;
		case ScmPackage.STATE_SELECTION__STATE:
			unsetState();
			return;
		case ScmPackage.STATE_SELECTION__PARENT:
			unsetParent();
			return;
		case ScmPackage.STATE_SELECTION__NAME:
			unsetName();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Answers from the eSetFlags bits, not from whether the field is null.
		switch (featureID) {
		case ScmPackage.STATE_SELECTION__ITEM:
			return isSetItem();
		case ScmPackage.STATE_SELECTION__STATE:
			return isSetState();
		case ScmPackage.STATE_SELECTION__PARENT:
			return isSetParent();
		case ScmPackage.STATE_SELECTION__NAME:
			return isSetName();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, without field values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (state: "); //$NON-NLS-1$
		// Prints <unset> when the bit is clear, so an explicitly set null shows as null; with only
		// name set to a, the suffix reads (state: <unset>, parent: <unset>, name: a). The item is
		// not printed.
		if ((eSetFlags & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", parent: "); //$NON-NLS-1$
		if ((eSetFlags & PARENT_ESETFLAG) != 0) result.append(parent); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
