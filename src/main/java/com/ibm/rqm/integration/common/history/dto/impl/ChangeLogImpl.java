/*
 * Holds one change of an item: the modified date, who made it and their user ID as single values,
 * and the changed entries and events as lists. Single values follow the set and unset pattern with
 * bits in ALL_FLAGS and EMF notifications; the two lists are created on first access and keep
 * their own set state. The reflective methods subtract EOFFSET_CORRECTION to get a local index 1
 * to 5, in the order date, entries, modifiedBy, events, user ID, and send any other ID to
 * HelperImpl.
 */
package com.ibm.rqm.integration.common.history.dto.impl;

import com.ibm.rqm.integration.common.history.dto.ChangeEntry;
import com.ibm.rqm.integration.common.history.dto.ChangeEvent;
import com.ibm.rqm.integration.common.history.dto.ChangeLog;
import com.ibm.rqm.integration.common.history.dto.HistoryPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * One change of an item, with the properties it changed and the events it caused.
 */
public class ChangeLogImpl extends HelperImpl implements ChangeLog {

	/**
	 * Bits 1, 3 and 5 serve modifiedDate, modifiedBy and modifiedByUserId; each bit number follows
	 * the feature's local index, and the list features at indexes 2 and 4 track their set state
	 * inside their lists instead.
	 */
	protected int ALL_FLAGS = 0;

	protected static final Timestamp MODIFIED_DATE_EDEFAULT = null;

	protected Timestamp modifiedDate = MODIFIED_DATE_EDEFAULT;

	protected static final int MODIFIED_DATE_ESETFLAG = 1 << 1;

	/**
	 * Null until the first call to getChangeEntries, which isSetChangeEntries reads as not set.
	 */
	protected EList<ChangeEntry> changeEntries;

	protected static final String MODIFIED_BY_EDEFAULT = null;

	protected String modifiedBy = MODIFIED_BY_EDEFAULT;

	protected static final int MODIFIED_BY_ESETFLAG = 1 << 3;

	protected EList<ChangeEvent> changeEvents;

	protected static final String MODIFIED_BY_USER_ID_EDEFAULT = null;

	protected String modifiedByUserId = MODIFIED_BY_USER_ID_EDEFAULT;

	protected static final int MODIFIED_BY_USER_ID_ESETFLAG = 1 << 5;

	protected ChangeLogImpl() {
		super();
	}

	/**
	 * Absolute ID of modifiedDate minus one; adding a local index 1 to 5 gives each feature's
	 * absolute ID, as used in notifications and as the lists' feature IDs.
	 */
	private static final int EOFFSET_CORRECTION = HistoryPackage.Literals.CHANGE_LOG
			.getFeatureID(HistoryPackage.Literals.CHANGE_LOG__MODIFIED_DATE)
			- 1;

	protected EClass eStaticClass() {
		return HistoryPackage.Literals.CHANGE_LOG;
	}

	public Timestamp getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * The old set state is captured before the bit is raised, so the notification reports a
	 * set-state change only when the date was unset before; setting null still counts as set.
	 */
	public void setModifiedDate(Timestamp newModifiedDate) {
		Timestamp oldModifiedDate = modifiedDate;
		modifiedDate = newModifiedDate;
		boolean oldModifiedDateESet = (ALL_FLAGS & MODIFIED_DATE_ESETFLAG) != 0;
		ALL_FLAGS |= MODIFIED_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldModifiedDate, modifiedDate, !oldModifiedDateESet));
	}

	public void unsetModifiedDate() {
		Timestamp oldModifiedDate = modifiedDate;
		boolean oldModifiedDateESet = (ALL_FLAGS & MODIFIED_DATE_ESETFLAG) != 0;
		modifiedDate = MODIFIED_DATE_EDEFAULT;
		ALL_FLAGS &= ~MODIFIED_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldModifiedDate,
				MODIFIED_DATE_EDEFAULT, oldModifiedDateESet));
	}

	public boolean isSetModifiedDate() {
		return (ALL_FLAGS & MODIFIED_DATE_ESETFLAG) != 0;
	}

	/**
	 * The list is an EObjectResolvingEList, so the log refers to entries without containing them
	 * and proxies are resolved on access; being Unsettable, it reports set only after it has been
	 * changed, so merely calling this getter leaves isSetChangeEntries false.
	 */
	public List<ChangeEntry> getChangeEntries() {
		if (changeEntries == null) {
			changeEntries = new EObjectResolvingEList.Unsettable<ChangeEntry>(ChangeEntry.class, this, 2 + EOFFSET_CORRECTION);
		}
		return changeEntries;
	}

	/**
	 * Does nothing if the list was never created; otherwise the list clears itself and marks
	 * itself unset.
	 */
	public void unsetChangeEntries() {
		if (changeEntries != null) ((InternalEList.Unsettable<?>) changeEntries).unset();
	}

	public boolean isSetChangeEntries() {
		return changeEntries != null && ((InternalEList.Unsettable<?>) changeEntries).isSet();
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String newModifiedBy) {
		String oldModifiedBy = modifiedBy;
		modifiedBy = newModifiedBy;
		boolean oldModifiedByESet = (ALL_FLAGS & MODIFIED_BY_ESETFLAG) != 0;
		ALL_FLAGS |= MODIFIED_BY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldModifiedBy, modifiedBy, !oldModifiedByESet));
	}

	public void unsetModifiedBy() {
		String oldModifiedBy = modifiedBy;
		boolean oldModifiedByESet = (ALL_FLAGS & MODIFIED_BY_ESETFLAG) != 0;
		modifiedBy = MODIFIED_BY_EDEFAULT;
		ALL_FLAGS &= ~MODIFIED_BY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldModifiedBy,
				MODIFIED_BY_EDEFAULT, oldModifiedByESet));
	}

	public boolean isSetModifiedBy() {
		return (ALL_FLAGS & MODIFIED_BY_ESETFLAG) != 0;
	}

	/**
	 * Same lazy, non-containing, unsettable list as getChangeEntries, at local index 4.
	 */
	public List<ChangeEvent> getChangeEvents() {
		if (changeEvents == null) {
			changeEvents = new EObjectResolvingEList.Unsettable<ChangeEvent>(ChangeEvent.class, this, 4 + EOFFSET_CORRECTION);
		}
		return changeEvents;
	}

	public void unsetChangeEvents() {
		if (changeEvents != null) ((InternalEList.Unsettable<?>) changeEvents).unset();
	}

	public boolean isSetChangeEvents() {
		return changeEvents != null && ((InternalEList.Unsettable<?>) changeEvents).isSet();
	}

	public String getModifiedByUserId() {
		return modifiedByUserId;
	}

	/**
	 * The ChangeLog interface has no setter for the user ID, so callers set it through this class
	 * or through reflective eSet.
	 */
	public void setModifiedByUserId(String newModifiedByUserId) {
		String oldModifiedByUserId = modifiedByUserId;
		modifiedByUserId = newModifiedByUserId;
		boolean oldModifiedByUserIdESet = (ALL_FLAGS & MODIFIED_BY_USER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= MODIFIED_BY_USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldModifiedByUserId, modifiedByUserId, !oldModifiedByUserIdESet));
	}

	public void unsetModifiedByUserId() {
		String oldModifiedByUserId = modifiedByUserId;
		boolean oldModifiedByUserIdESet = (ALL_FLAGS & MODIFIED_BY_USER_ID_ESETFLAG) != 0;
		modifiedByUserId = MODIFIED_BY_USER_ID_EDEFAULT;
		ALL_FLAGS &= ~MODIFIED_BY_USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldModifiedByUserId,
				MODIFIED_BY_USER_ID_EDEFAULT, oldModifiedByUserIdESet));
	}

	public boolean isSetModifiedByUserId() {
		return (ALL_FLAGS & MODIFIED_BY_USER_ID_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getModifiedDate();
			case 2:
				return getChangeEntries();
			case 3:
				return getModifiedBy();
			case 4:
				return getChangeEvents();
			case 5:
				return getModifiedByUserId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setModifiedDate((Timestamp)newValue);
				return;
			case 2:
				// Replaces the list's contents by clearing it and then adding every element of the
				// given collection; a value that is not a Collection fails the cast with a
				// ClassCastException.
				getChangeEntries().clear();
				getChangeEntries().addAll((Collection<? extends ChangeEntry>)newValue);
				return;
			case 3:
				setModifiedBy((String)newValue);
				return;
			case 4:
				getChangeEvents().clear();
				getChangeEvents().addAll((Collection<? extends ChangeEvent>)newValue);
				return;
			case 5:
				setModifiedByUserId((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Reflective unset; for the two lists it clears them and marks them unset, for the others it
	 * restores null and clears the bit.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetModifiedDate();
				return;
			case 2:
				unsetChangeEntries();
				return;
			case 3:
				unsetModifiedBy();
				return;
			case 4:
				unsetChangeEvents();
				return;
			case 5:
				unsetModifiedByUserId();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetModifiedDate();
			case 2:
				return isSetChangeEntries();
			case 3:
				return isSetModifiedBy();
			case 4:
				return isSetChangeEvents();
			case 5:
				return isSetModifiedByUserId();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a ChangeLog interface feature ID to this class's ID with the same offset; unmatched
	 * ChangeLog IDs give -1 and other base classes go to HelperImpl.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ChangeLog.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case HistoryPackage.CHANGE_LOG__MODIFIED_DATE:
					return HistoryPackage.CHANGE_LOG__MODIFIED_DATE + EOFFSET_CORRECTION;
				case HistoryPackage.CHANGE_LOG__CHANGE_ENTRIES:
					return HistoryPackage.CHANGE_LOG__CHANGE_ENTRIES + EOFFSET_CORRECTION;
				case HistoryPackage.CHANGE_LOG__MODIFIED_BY:
					return HistoryPackage.CHANGE_LOG__MODIFIED_BY + EOFFSET_CORRECTION;
				case HistoryPackage.CHANGE_LOG__CHANGE_EVENTS:
					return HistoryPackage.CHANGE_LOG__CHANGE_EVENTS + EOFFSET_CORRECTION;
				case HistoryPackage.CHANGE_LOG__MODIFIED_BY_USER_ID:
					return HistoryPackage.CHANGE_LOG__MODIFIED_BY_USER_ID + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Prints the three single-valued features, each as its value or <unset>; the entry and event
	 * lists are left out, and a proxy prints only the inherited form.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (modifiedDate: ");
		if ((ALL_FLAGS & MODIFIED_DATE_ESETFLAG) != 0)
			result.append(modifiedDate);
		else
			result.append("<unset>");
		result.append(", modifiedBy: ");
		if ((ALL_FLAGS & MODIFIED_BY_ESETFLAG) != 0)
			result.append(modifiedBy);
		else
			result.append("<unset>");
		result.append(", modifiedByUserId: ");
		if ((ALL_FLAGS & MODIFIED_BY_USER_ID_ESETFLAG) != 0)
			result.append(modifiedByUserId);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
