/*
 * Holds the name and description of an external group as an EMF object built on VirtualImpl. Each
 * setter stores the value, sets that feature's bit in eSetFlags and notifies listeners when
 * eNotificationRequired() is true. Each unset method restores null, clears the bit and sends
 * UNSET. The reflective methods map the two feature IDs from RepositoryPackage to those typed
 * methods and pass other IDs to VirtualImpl, and toString uses the bits to print "<unset>".
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.ExternalGroup;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ExternalGroup of the repository metamodel, with its features kept in fields.
 */
public class ExternalGroupImpl extends VirtualImpl implements ExternalGroup {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Both defaults are null, so the bits, not the values, tell whether a feature was set: bit 0
	 * (value 1) tracks name and bit 1 (value 2) tracks description.
	 */
	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 0;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	private static final int DESCRIPTION_ESETFLAG = 1 << 1;

	protected ExternalGroupImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.EXTERNAL_GROUP;
	}

	public String getName() {
		return name;
	}

	/**
	 * Marks name set even for null or an unchanged value. The old bit is read first so that
	 * !oldESet in the notification is true only when the bit was clear before.
	 */
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_GROUP__NAME, old, name, !oldESet));
	}

	/**
	 * Sends UNSET even when name was never set; oldESet is then false, reporting no change in set
	 * state.
	 */
	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_GROUP__NAME, old, NAME_EDEFAULT, oldESet));
	}

	/**
	 * After setName(null) this returns true even though getName() returns null.
	 */
	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Same steps as setName, using bit 1.
	 */
	public void setDescription(String newValue) {
		String old = description;
		description = newValue;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_GROUP__DESCRIPTION, old, description, !oldESet));
	}

	public void unsetDescription() {
		String old = description;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		eSetFlags &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_GROUP__DESCRIPTION, old, DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetDescription() {
		return (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_GROUP__NAME:
			return getName();
		case RepositoryPackage.EXTERNAL_GROUP__DESCRIPTION:
			return getDescription();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * A non-String value throws ClassCastException at the cast. A null is accepted and marks the
	 * feature set.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_GROUP__NAME:
			setName((String) newValue);
			return;
		case RepositoryPackage.EXTERNAL_GROUP__DESCRIPTION:
			setDescription((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Calls the unset methods, so reflective and typed unsets clear the same bits and send the
	 * same notifications.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_GROUP__NAME:
			unsetName();
			return;
		case RepositoryPackage.EXTERNAL_GROUP__DESCRIPTION:
			unsetDescription();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the bits, so a feature explicitly set to null still reports true here.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_GROUP__NAME:
			return isSetName();
		case RepositoryPackage.EXTERNAL_GROUP__DESCRIPTION:
			return isSetDescription();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * After setName("x") alone, the tail reads " (name: x, description: <unset>)". A proxy prints
	 * only the superclass text.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((eSetFlags & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
