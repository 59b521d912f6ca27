/*
 * Holds one page of an item's history: the change logs on it and a count, remaining, of those left
 * after it. remaining is an int with a set bit in ALL_FLAGS, so an explicit 0 differs from the
 * default 0, while the change log list is created lazily and keeps its own set state. Reflective
 * access subtracts EOFFSET_CORRECTION to get local index 1 for remaining or 2 for the logs, and
 * passes other IDs to HelperImpl.
 */
package com.ibm.rqm.integration.common.history.dto.impl;

import com.ibm.rqm.integration.common.history.dto.ChangeLog;
import com.ibm.rqm.integration.common.history.dto.HistoryDTO;
import com.ibm.rqm.integration.common.history.dto.HistoryPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A page of an item's history.
 */
public class HistoryDTOImpl extends HelperImpl implements HistoryDTO {

	protected int ALL_FLAGS = 0;

	protected static final int REMAINING_EDEFAULT = 0;

	protected int remaining = REMAINING_EDEFAULT;

	/**
	 * Bit 1 marks remaining as set; the change log list at local index 2 tracks its own set state.
	 */
	protected static final int REMAINING_ESETFLAG = 1 << 1;

	protected EList<ChangeLog> changeLogs;

	protected HistoryDTOImpl() {
		super();
	}

	private static final int EOFFSET_CORRECTION = HistoryPackage.Literals.HISTORY_DTO
			.getFeatureID(HistoryPackage.Literals.HISTORY_DTO__REMAINING)
			- 1;

	protected EClass eStaticClass() {
		return HistoryPackage.Literals.HISTORY_DTO;
	}

	public int getRemaining() {
		return remaining;
	}

	/**
	 * Setting remaining to 0 still marks it set, so isSetRemaining tells an explicit 0 from the
	 * default; the notification carries the old and new ints and flags a set-state change only on
	 * the first set.
	 */
	public void setRemaining(int newRemaining) {
		int oldRemaining = remaining;
		remaining = newRemaining;
		boolean oldRemainingESet = (ALL_FLAGS & REMAINING_ESETFLAG) != 0;
		ALL_FLAGS |= REMAINING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldRemaining, remaining, !oldRemainingESet));
	}

	public void unsetRemaining() {
		int oldRemaining = remaining;
		boolean oldRemainingESet = (ALL_FLAGS & REMAINING_ESETFLAG) != 0;
		remaining = REMAINING_EDEFAULT;
		ALL_FLAGS &= ~REMAINING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldRemaining,
				REMAINING_EDEFAULT, oldRemainingESet));
	}

	public boolean isSetRemaining() {
		return (ALL_FLAGS & REMAINING_ESETFLAG) != 0;
	}

	/**
	 * Lazily created non-containing, proxy-resolving, unsettable list; it reports set only after
	 * it has been changed.
	 */
	public List<ChangeLog> getChangeLogs() {
		if (changeLogs == null) {
			changeLogs = new EObjectResolvingEList.Unsettable<ChangeLog>(ChangeLog.class, this, 2 + EOFFSET_CORRECTION);
		}
		return changeLogs;
	}

	public void unsetChangeLogs() {
		if (changeLogs != null) ((InternalEList.Unsettable<?>) changeLogs).unset();
	}

	public boolean isSetChangeLogs() {
		return changeLogs != null && ((InternalEList.Unsettable<?>) changeLogs).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getRemaining();
			case 2:
				return getChangeLogs();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// Unboxes an Integer; a null value throws NullPointerException and a value of
				// another type throws ClassCastException.
				setRemaining(((Integer)newValue).intValue());
				return;
			case 2:
				// Replaces the logs: clear, then add every element of the given collection.
				getChangeLogs().clear();
				getChangeLogs().addAll((Collection<? extends ChangeLog>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetRemaining();
				return;
			case 2:
				unsetChangeLogs();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetRemaining();
			case 2:
				return isSetChangeLogs();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == HistoryDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case HistoryPackage.HISTORY_DTO__REMAINING:
					return HistoryPackage.HISTORY_DTO__REMAINING + EOFFSET_CORRECTION;
				case HistoryPackage.HISTORY_DTO__CHANGE_LOGS:
					return HistoryPackage.HISTORY_DTO__CHANGE_LOGS + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Prints remaining or <unset>; the change logs are not included, and a proxy prints only the
	 * inherited form.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (remaining: ");
		if ((ALL_FLAGS & REMAINING_ESETFLAG) != 0)
			result.append(remaining);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
