/*
 * Wraps one optional text value as a metamodel object, keeping whether it was set apart from the
 * value itself. setString and unsetString update the field and its bit in eSetFlags and notify
 * attached listeners with the old and new values. eGet, eSet, eUnset and eIsSet reach the same
 * methods through the feature ID and hand any other ID to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.StringDTO;

/**
 * The StringDTO of the repository metamodel, with its features kept in fields.
 */
public class StringDTOImpl extends VirtualImpl implements StringDTO {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String STRING_EDEFAULT = null;

	protected String string = STRING_EDEFAULT;

	/**
	 * The only bit of this class, so eSetFlags is 1 while the string is set and 0 otherwise.
	 */
	private static final int STRING_ESETFLAG = 1 << 0;

	protected StringDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.STRING_DTO;
	}

	public String getString() {
		return string;
	}

	public void setString(String newValue) {
		String old = string;
		string = newValue;
		// The old set state is captured before the bit is raised, so the SET notification's last
		// argument is true only when the string was unset before. setString(null) still marks it
		// set.
		boolean oldESet = (eSetFlags & STRING_ESETFLAG) != 0;
		eSetFlags |= STRING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.STRING_DTO__STRING, old, string, !oldESet));
	}

	public void unsetString() {
		String old = string;
		boolean oldESet = (eSetFlags & STRING_ESETFLAG) != 0;
		// Restoring the null default alone cannot tell an unset string from one set to null;
		// clearing the bit is what isSetString reports.
		string = STRING_EDEFAULT;
		eSetFlags &= ~STRING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.STRING_DTO__STRING, old, STRING_EDEFAULT, oldESet));
	}

	public boolean isSetString() {
		return (eSetFlags & STRING_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.STRING_DTO__STRING:
			return getString();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.STRING_DTO__STRING:
			// The cast throws ClassCastException for a non-String value.
			setString((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.STRING_DTO__STRING:
			unsetString();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.STRING_DTO__STRING:
			return isSetString();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (string: "); //$NON-NLS-1$
		// Shows "null" for an explicit null and "<unset>" only when the bit is clear.
		if ((eSetFlags & STRING_ESETFLAG) != 0) result.append(string); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
