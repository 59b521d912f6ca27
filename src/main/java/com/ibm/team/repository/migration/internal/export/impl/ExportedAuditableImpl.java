/*
 * Adds a boolean current flag to an export entry, on top of the contained item it inherits. The
 * typed accessors and the reflective eGet, eSet, eUnset and eIsSet all work on the same field.
 * Each reflective method handles only the current feature id and passes every other id up, so
 * ExportedItemImpl serves the item at id 0.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An entry of an export that carries a state of an auditable item, and whether it is the item's
 * current state.
 */
public class ExportedAuditableImpl extends ExportedItemImpl implements ExportedAuditable {

	/**
	 * false is both the starting value and the value eUnset restores, so eIsSet reports true only
	 * while current is true.
	 */
	protected static final boolean CURRENT_EDEFAULT = false;

	protected boolean current = CURRENT_EDEFAULT;

	protected ExportedAuditableImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExportPackage.Literals.EXPORTED_AUDITABLE;
	}

	@Override
	public boolean isCurrent() {
		return current;
	}

	@Override
	public void setCurrent(boolean newCurrent) {
		boolean oldCurrent = current;
		current = newCurrent;
		// Notifies only when adapters listen, and does so even when the value is unchanged. For
		// example, setting true over true still sends a SET notification.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExportPackage.EXPORTED_AUDITABLE__CURRENT, oldCurrent, current));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExportPackage.EXPORTED_AUDITABLE__CURRENT:
				return isCurrent() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExportPackage.EXPORTED_AUDITABLE__CURRENT:
				// newValue must be a non-null Boolean; anything else fails the cast or the
				// unboxing.
				setCurrent(((Boolean) newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExportPackage.EXPORTED_AUDITABLE__CURRENT:
				setCurrent(CURRENT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExportPackage.EXPORTED_AUDITABLE__CURRENT:
				return current != CURRENT_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		// Proxies show only the base text. Other objects append the flag, for example " (current:
		// true)".
		return super.toString() + " (current: " + current + ')'; //$NON-NLS-1$
	}
}
