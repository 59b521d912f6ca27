/*
 * Holds one changed property: its name, old value, new value and diff, each a string feature that
 * can be set, unset and asked whether it is set. Each setter and unsetter records the previous
 * value and set state, updates the field and a bit in ALL_FLAGS, then, only when adapters need it,
 * sends an EMF notification with the absolute feature ID. The reflective eGet, eSet, eUnset and
 * eIsSet turn an absolute feature ID into a local index 1 to 4 through EOFFSET_CORRECTION and call
 * the matching typed method, passing any other ID to HelperImpl.
 */
package com.ibm.rqm.integration.common.history.dto.impl;

import com.ibm.rqm.integration.common.history.dto.ChangeEntry;
import com.ibm.rqm.integration.common.history.dto.HistoryPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A changed property of a change log.
 */
public class ChangeEntryImpl extends HelperImpl implements ChangeEntry {

	/**
	 * Bit field of which features have been set explicitly: bit 1 is name, bit 2 oldValue, bit 3
	 * newValue and bit 4 diff, so a feature holding null can still count as set.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 1;

	protected static final String OLD_VALUE_EDEFAULT = null;

	protected String oldValue = OLD_VALUE_EDEFAULT;

	protected static final int OLD_VALUE_ESETFLAG = 1 << 2;

	protected static final String NEW_VALUE_EDEFAULT = null;

	protected String newValue = NEW_VALUE_EDEFAULT;

	protected static final int NEW_VALUE_ESETFLAG = 1 << 3;

	protected static final String DIFF_EDEFAULT = null;

	protected String diff = DIFF_EDEFAULT;

	protected static final int DIFF_ESETFLAG = 1 << 4;

	protected ChangeEntryImpl() {
		super();
	}

	/**
	 * Absolute feature ID of name minus one, so adding a local index 1 to 4 gives the absolute ID
	 * of name, oldValue, newValue or diff. For example, if name had ID 6, the correction would be
	 * 5 and an eGet of ID 8 would reach case 3, newValue.
	 */
	private static final int EOFFSET_CORRECTION = HistoryPackage.Literals.CHANGE_ENTRY
			.getFeatureID(HistoryPackage.Literals.CHANGE_ENTRY__NAME)
			- 1;

	protected EClass eStaticClass() {
		return HistoryPackage.Literals.CHANGE_ENTRY;
	}

	public String getName() {
		return name;
	}

	/**
	 * Marks name as set even when newName is null; the old set state is read before the bit is
	 * raised, so the notification's last argument is true only on the first set, telling listeners
	 * the set state changed.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * Restores the null default and clears the bit; the notification's last argument is true only
	 * if name had been set, so unsetting an unset name reports no change of set state.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName,
				NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getOldValue() {
		return oldValue;
	}

	/**
	 * Same pattern as setName with local index 2; setNewValue and setDiff use indexes 3 and 4.
	 */
	public void setOldValue(String newOldValue) {
		String oldOldValue = oldValue;
		oldValue = newOldValue;
		boolean oldOldValueESet = (ALL_FLAGS & OLD_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= OLD_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldOldValue, oldValue, !oldOldValueESet));
	}

	public void unsetOldValue() {
		String oldOldValue = oldValue;
		boolean oldOldValueESet = (ALL_FLAGS & OLD_VALUE_ESETFLAG) != 0;
		oldValue = OLD_VALUE_EDEFAULT;
		ALL_FLAGS &= ~OLD_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldOldValue,
				OLD_VALUE_EDEFAULT, oldOldValueESet));
	}

	public boolean isSetOldValue() {
		return (ALL_FLAGS & OLD_VALUE_ESETFLAG) != 0;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newNewValue) {
		String oldNewValue = newValue;
		newValue = newNewValue;
		boolean oldNewValueESet = (ALL_FLAGS & NEW_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= NEW_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldNewValue, newValue, !oldNewValueESet));
	}

	public void unsetNewValue() {
		String oldNewValue = newValue;
		boolean oldNewValueESet = (ALL_FLAGS & NEW_VALUE_ESETFLAG) != 0;
		newValue = NEW_VALUE_EDEFAULT;
		ALL_FLAGS &= ~NEW_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldNewValue,
				NEW_VALUE_EDEFAULT, oldNewValueESet));
	}

	public boolean isSetNewValue() {
		return (ALL_FLAGS & NEW_VALUE_ESETFLAG) != 0;
	}

	public String getDiff() {
		return diff;
	}

	public void setDiff(String newDiff) {
		String oldDiff = diff;
		diff = newDiff;
		boolean oldDiffESet = (ALL_FLAGS & DIFF_ESETFLAG) != 0;
		ALL_FLAGS |= DIFF_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldDiff, diff, !oldDiffESet));
	}

	public void unsetDiff() {
		String oldDiff = diff;
		boolean oldDiffESet = (ALL_FLAGS & DIFF_ESETFLAG) != 0;
		diff = DIFF_EDEFAULT;
		ALL_FLAGS &= ~DIFF_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldDiff,
				DIFF_EDEFAULT, oldDiffESet));
	}

	public boolean isSetDiff() {
		return (ALL_FLAGS & DIFF_ESETFLAG) != 0;
	}

	/**
	 * Reflective read: the local index picks the getter, and any ID outside 1 to 4 is an inherited
	 * feature handled by HelperImpl.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getName();
			case 2:
				return getOldValue();
			case 3:
				return getNewValue();
			case 4:
				return getDiff();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Reflective write; the cast throws ClassCastException for a value that is not a String, while
	 * null is accepted and marks the feature set.
	 */
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setOldValue((String)newValue);
				return;
			case 3:
				setNewValue((String)newValue);
				return;
			case 4:
				setDiff((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Reflective unset, routed like eSet; for the four own features it restores null and clears
	 * the set bit.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetName();
				return;
			case 2:
				unsetOldValue();
				return;
			case 3:
				unsetNewValue();
				return;
			case 4:
				unsetDiff();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetName();
			case 2:
				return isSetOldValue();
			case 3:
				return isSetNewValue();
			case 4:
				return isSetDiff();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a ChangeEntry interface feature ID to this class's ID by the same offset; a ChangeEntry
	 * ID matching none of its four features gives -1, and other base classes go to HelperImpl.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ChangeEntry.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case HistoryPackage.CHANGE_ENTRY__NAME:
					return HistoryPackage.CHANGE_ENTRY__NAME + EOFFSET_CORRECTION;
				case HistoryPackage.CHANGE_ENTRY__OLD_VALUE:
					return HistoryPackage.CHANGE_ENTRY__OLD_VALUE + EOFFSET_CORRECTION;
				case HistoryPackage.CHANGE_ENTRY__NEW_VALUE:
					return HistoryPackage.CHANGE_ENTRY__NEW_VALUE + EOFFSET_CORRECTION;
				case HistoryPackage.CHANGE_ENTRY__DIFF:
					return HistoryPackage.CHANGE_ENTRY__DIFF + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the inherited form. Otherwise each feature shows its value, or <unset>
	 * when its bit is clear, so a name set to null prints as null but an unset name as <unset>.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", oldValue: ");
		if ((ALL_FLAGS & OLD_VALUE_ESETFLAG) != 0)
			result.append(oldValue);
		else
			result.append("<unset>");
		result.append(", newValue: ");
		if ((ALL_FLAGS & NEW_VALUE_ESETFLAG) != 0)
			result.append(newValue);
		else
			result.append("<unset>");
		result.append(", diff: ");
		if ((ALL_FLAGS & DIFF_ESETFLAG) != 0)
			result.append(diff);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
