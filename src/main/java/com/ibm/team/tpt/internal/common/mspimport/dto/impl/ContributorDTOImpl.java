/*
 * Holds one contributor record as an EMF object with six optional attributes: email address, user
 * ID, name, archived flag, state ID and item ID. Each attribute has a getter, a setter that marks
 * it set, an unset method that restores its default and clears the mark, and an isSet query. The
 * reflective eGet, eSet, eUnset and eIsSet methods route feature IDs 0 to 5 to those same methods.
 * All set marks and the archived value share one int bit mask, so a null given to a setter still
 * counts as set.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ContributorDTOImpl extends EObjectImpl implements ContributorDTO {
	
	protected ContributorDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// The returned EClass is the metadata that the inherited EObjectImpl code uses for this
		// object's features.
		return MspimportPackage.Literals.CONTRIBUTOR_DTO;
	}
	
	/**
	 * Bit mask shared by all attributes: bit 0 email set, bit 1 user ID set, bit 2 name set, bit 3
	 * archived value, bit 4 archived set, bit 5 state ID set, bit 6 item ID set. For example, a
	 * fresh object after setName and setArchived(true) holds 4 + 8 + 16 = 28.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String EMAIL_ADDRESS_EDEFAULT = null;
	protected String emailAddress = EMAIL_ADDRESS_EDEFAULT;
	protected static final int EMAIL_ADDRESS_ESETFLAG = 1 << 0;
	protected static final String USER_ID_EDEFAULT = null;
	protected String userId = USER_ID_EDEFAULT;
	protected static final int USER_ID_ESETFLAG = 1 << 1;
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final int NAME_ESETFLAG = 1 << 2;
	/**
	 * Archived has no field of its own: its value lives in bit 3 of ALL_FLAGS and its set mark in
	 * bit 4, so a cleared bit 3 is the same as the false default.
	 */
	protected static final boolean ARCHIVED_EDEFAULT = false;
	protected static final int ARCHIVED_EFLAG = 1 << 3;
	protected static final int ARCHIVED_ESETFLAG = 1 << 4;
	protected static final String STATE_ID_EDEFAULT = null;
	protected String stateId = STATE_ID_EDEFAULT;
	protected static final int STATE_ID_ESETFLAG = 1 << 5;
	protected static final String ITEM_ID_EDEFAULT = null;
	protected String itemId = ITEM_ID_EDEFAULT;
	protected static final int ITEM_ID_ESETFLAG = 1 << 6;


	@Override
	public String getEmailAddress() {
		return emailAddress;
	}

	@Override
	public void setEmailAddress(String newEmailAddress) {
		String oldEmailAddress = emailAddress;
		emailAddress = newEmailAddress;
		// The old set mark is read before the bit is turned on, so the notification's last
		// argument is true only on the first set since creation or since the last unset.
		boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
		ALL_FLAGS |= EMAIL_ADDRESS_ESETFLAG;
		// Notifications are built only when eNotificationRequired reports a listener; feature ID 0
		// here matches case 0 in the reflective switches.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldEmailAddress, emailAddress, !oldEmailAddressESet));
	}

	@Override
	public void unsetEmailAddress() {
		String oldEmailAddress = emailAddress;
		// Value and set mark are captured before clearing, so the UNSET notification reports what
		// was there and whether the mark changed; unsetting an already unset attribute still
		// notifies, with that flag false.
		boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
		emailAddress = EMAIL_ADDRESS_EDEFAULT;
		ALL_FLAGS &= ~EMAIL_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldEmailAddress, EMAIL_ADDRESS_EDEFAULT, oldEmailAddressESet));
	}

	@Override
	public boolean isSetEmailAddress() {
		return (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String newUserId) {
		String oldUserId = userId;
		userId = newUserId;
		boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= USER_ID_ESETFLAG;
		// Feature IDs follow the attribute order 0 to 5, not the bit positions: user ID is feature
		// 1 on bit 1, but state ID is feature 4 on bit 5 because archived takes two bits.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldUserId, userId, !oldUserIdESet));
	}

	@Override
	public void unsetUserId() {
		String oldUserId = userId;
		boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		userId = USER_ID_EDEFAULT;
		ALL_FLAGS &= ~USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
	}

	@Override
	public boolean isSetUserId() {
		return (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldName, name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public boolean isArchived() {
		return (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
	}

	@Override
	public void setArchived(boolean newArchived) {
		// The old value is read from bit 3 before that bit is set or cleared to store the new
		// value. Example: from ALL_FLAGS 0, setArchived(true) gives 8, then 24 once the set mark
		// is added, and the notification carries old false, new true and set change true.
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		if (newArchived)
			ALL_FLAGS |= ARCHIVED_EFLAG;
		else
			ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldArchived, newArchived, !oldArchivedESet));
	}

	@Override
	public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		// Both the value bit and the set mark are cleared, so afterwards isArchived returns the
		// false default and isSetArchived returns false; from 24 this leaves 0.
		ALL_FLAGS &= ~ARCHIVED_EFLAG;
		ALL_FLAGS &= ~ARCHIVED_ESETFLAG;;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
	}

	@Override
	public boolean isSetArchived() {
		return (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
	}

	@Override
	public String getStateId() {
		return stateId;
	}

	@Override
	public void setStateId(String newStateId) {
		String oldStateId = stateId;
		stateId = newStateId;
		boolean oldStateIdESet = (ALL_FLAGS & STATE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldStateId, stateId, !oldStateIdESet));
	}

	@Override
	public void unsetStateId() {
		String oldStateId = stateId;
		boolean oldStateIdESet = (ALL_FLAGS & STATE_ID_ESETFLAG) != 0;
		stateId = STATE_ID_EDEFAULT;
		ALL_FLAGS &= ~STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldStateId, STATE_ID_EDEFAULT, oldStateIdESet));
	}

	@Override
	public boolean isSetStateId() {
		return (ALL_FLAGS & STATE_ID_ESETFLAG) != 0;
	}

	@Override
	public String getItemId() {
		return itemId;
	}

	@Override
	public void setItemId(String newItemId) {
		String oldItemId = itemId;
		itemId = newItemId;
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldItemId, itemId, !oldItemIdESet));
	}

	@Override
	public void unsetItemId() {
		String oldItemId = itemId;
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		itemId = ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
	}

	@Override
	public boolean isSetItemId() {
		return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getEmailAddress();
			case 1:
				return getUserId();
			case 2:
				return getName();
			case 3:
				// The boolean is boxed because eGet returns Object.
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
			case 4:
				return getStateId();
			case 5:
				return getItemId();
		}
		// IDs outside 0 to 5 fall through to the inherited handling.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// String features are cast straight from newValue; a value of another type throws
				// ClassCastException.
				setEmailAddress((String)newValue);
				return;
			case 1:
				setUserId((String)newValue);
				return;
			case 2:
				setName((String)newValue);
				return;
			case 3:
				// The cast unboxes, so newValue must be a non-null Boolean.
				setArchived((Boolean)newValue);
				return;
			case 4:
				setStateId((String)newValue);
				return;
			case 5:
				setItemId((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetEmailAddress();
				return;
			case 1:
				unsetUserId();
				return;
			case 2:
				unsetName();
				return;
			case 3:
				unsetArchived();
				return;
			case 4:
				unsetStateId();
				return;
			case 5:
				unsetItemId();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetEmailAddress();
			case 1:
				return isSetUserId();
			case 2:
				return isSetName();
			case 3:
				return isSetArchived();
			case 4:
				return isSetStateId();
			case 5:
				return isSetItemId();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public String toString() {
		// A proxy prints only the inherited form, without attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (emailAddress: ");
		// Each attribute prints its value when its set mark is on and <unset> otherwise, so a
		// value set to null prints as null, not <unset>.
		if ((ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0) result.append(emailAddress); else result.append("<unset>");
		result.append(", userId: ");
		if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", archived: ");
		// Archived prints the boolean held in bit 3, guarded by its set mark in bit 4.
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0); else result.append("<unset>");
		result.append(", stateId: ");
		if ((ALL_FLAGS & STATE_ID_ESETFLAG) != 0) result.append(stateId); else result.append("<unset>");
		result.append(", itemId: ");
		if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
