/*
 * Holds one item of the planning web client as seven string features, each with a value and an
 * is-set bit in ALL_FLAGS, so a feature set to null can be told apart from one never set. Every
 * feature follows the same cycle: set stores the value and raises its bit, unset restores the null
 * default and clears the bit, and isSet reads the bit. The feature ids 0 to 6 used in the
 * notifications and in the reflective eGet, eSet, eUnset and eIsSet match the order in which
 * ItemsPackageImpl creates the attributes, with label first and namedLocation last.
 */
package com.ibm.team.apt.internal.common.rest.items.dto.impl;

import com.ibm.team.apt.internal.common.rest.items.dto.ItemsPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An item of the planning web client, with an is-set state for each feature apart from its value.
 */
public class UIItemDTOImpl extends EObjectImpl implements UIItemDTO {
	/**
	 * One bit a single-valued feature: set once the feature was given a value, even null.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Every default is null, so after an unset each getter returns null; only the bit shows
	 * whether the feature was ever set.
	 */
	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	/**
	 * The seven flags are the bits 1, 2, 4, 8, 16, 32 and 64 in feature order, so the setters and
	 * unsetters keep ALL_FLAGS between 0 and 127. For example, with label and itemId set it is 1 |
	 * 4 = 5.
	 */
	protected static final int LABEL_ESETFLAG = 1 << 0;

	protected static final String ICON_URL_EDEFAULT = null;

	protected String iconURL = ICON_URL_EDEFAULT;

	protected static final int ICON_URL_ESETFLAG = 1 << 1;

	protected static final String ITEM_ID_EDEFAULT = null;

	protected String itemId = ITEM_ID_EDEFAULT;

	protected static final int ITEM_ID_ESETFLAG = 1 << 2;

	protected static final String STATE_ID_EDEFAULT = null;

	protected String stateId = STATE_ID_EDEFAULT;

	protected static final int STATE_ID_ESETFLAG = 1 << 3;

	protected static final String ITEM_TYPE_EDEFAULT = null;

	protected String itemType = ITEM_TYPE_EDEFAULT;

	protected static final int ITEM_TYPE_ESETFLAG = 1 << 4;

	protected static final String ITEM_LOCATION_EDEFAULT = null;

	protected String itemLocation = ITEM_LOCATION_EDEFAULT;

	protected static final int ITEM_LOCATION_ESETFLAG = 1 << 5;

	protected static final String NAMED_LOCATION_EDEFAULT = null;

	protected String namedLocation = NAMED_LOCATION_EDEFAULT;

	protected static final int NAMED_LOCATION_ESETFLAG = 1 << 6;

	protected UIItemDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ItemsPackage.Literals.UI_ITEM_DTO;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		// The old bit is read before it is raised, so the notification can report whether this set
		// changes the is-set state. Its last argument is true only on the first set since creation
		// or since the last unset.
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		// Listeners are told only when eNotificationRequired is true; the value and the bit change
		// either way.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldLabel, label, !oldLabelESet));
	}

	public void unsetLabel() {
		String oldLabel = label;
		// Read before the bit is cleared, so the UNSET notification's last argument says whether
		// the label was set before this call.
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	/**
	 * setLabel(null) makes this true while getLabel stays null; unsetLabel makes it false again.
	 */
	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String newIconURL) {
		String oldIconURL = iconURL;
		iconURL = newIconURL;
		boolean oldIconURLESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		// ICON_URL_ESETFLAG has the value 2. This follows the same store, raise and notify order
		// as setLabel, with feature id 1.
		ALL_FLAGS |= ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldIconURL, iconURL, !oldIconURLESet));
	}

	public void unsetIconURL() {
		String oldIconURL = iconURL;
		boolean oldIconURLESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		iconURL = ICON_URL_EDEFAULT;
		// Clears only the iconURL bit; ~ICON_URL_ESETFLAG keeps the other six bits as they are, so
		// for example 7 becomes 5.
		ALL_FLAGS &= ~ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldIconURL, ICON_URL_EDEFAULT, oldIconURLESet));
	}

	public boolean isSetIconURL() {
		return (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String newItemId) {
		String oldItemId = itemId;
		itemId = newItemId;
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ID_ESETFLAG;
		// Feature id 2 must stay the index of itemId in ItemsPackageImpl, or a listener resolving
		// the notification's feature would see a different attribute.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldItemId, itemId, !oldItemIdESet));
	}

	public void unsetItemId() {
		String oldItemId = itemId;
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		// itemId goes back to null; a later setItemId starts a new cycle and notifies as a first
		// set.
		itemId = ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
	}

	public boolean isSetItemId() {
		return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
	}

	public String getStateId() {
		return stateId;
	}

	public void setStateId(String newStateId) {
		String oldStateId = stateId;
		stateId = newStateId;
		boolean oldStateIdESet = (ALL_FLAGS & STATE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldStateId, stateId, !oldStateIdESet));
	}

	public void unsetStateId() {
		String oldStateId = stateId;
		boolean oldStateIdESet = (ALL_FLAGS & STATE_ID_ESETFLAG) != 0;
		stateId = STATE_ID_EDEFAULT;
		ALL_FLAGS &= ~STATE_ID_ESETFLAG;
		// Unsetting a stateId that was never set still notifies, with false as the last argument,
		// and leaves stateId null.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldStateId, STATE_ID_EDEFAULT, oldStateIdESet));
	}

	public boolean isSetStateId() {
		return (ALL_FLAGS & STATE_ID_ESETFLAG) != 0;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String newItemType) {
		String oldItemType = itemType;
		itemType = newItemType;
		boolean oldItemTypeESet = (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
		// Bit value 16. Setting an equal value again still notifies, since old and new are never
		// compared.
		ALL_FLAGS |= ITEM_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldItemType, itemType, !oldItemTypeESet));
	}

	public void unsetItemType() {
		String oldItemType = itemType;
		boolean oldItemTypeESet = (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
		itemType = ITEM_TYPE_EDEFAULT;
		ALL_FLAGS &= ~ITEM_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldItemType, ITEM_TYPE_EDEFAULT, oldItemTypeESet));
	}

	public boolean isSetItemType() {
		return (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
	}

	public String getItemLocation() {
		return itemLocation;
	}

	public void setItemLocation(String newItemLocation) {
		String oldItemLocation = itemLocation;
		itemLocation = newItemLocation;
		boolean oldItemLocationESet = (ALL_FLAGS & ITEM_LOCATION_ESETFLAG) != 0;
		// ITEM_LOCATION_ESETFLAG is 32, so after setItemLocation on a fresh item ALL_FLAGS is 32.
		ALL_FLAGS |= ITEM_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldItemLocation, itemLocation, !oldItemLocationESet));
	}

	public void unsetItemLocation() {
		String oldItemLocation = itemLocation;
		boolean oldItemLocationESet = (ALL_FLAGS & ITEM_LOCATION_ESETFLAG) != 0;
		itemLocation = ITEM_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~ITEM_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldItemLocation, ITEM_LOCATION_EDEFAULT, oldItemLocationESet));
	}

	public boolean isSetItemLocation() {
		return (ALL_FLAGS & ITEM_LOCATION_ESETFLAG) != 0;
	}

	public String getNamedLocation() {
		return namedLocation;
	}

	public void setNamedLocation(String newNamedLocation) {
		String oldNamedLocation = namedLocation;
		namedLocation = newNamedLocation;
		boolean oldNamedLocationESet = (ALL_FLAGS & NAMED_LOCATION_ESETFLAG) != 0;
		// NAMED_LOCATION_ESETFLAG is 64, the highest bit in use.
		ALL_FLAGS |= NAMED_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldNamedLocation, namedLocation, !oldNamedLocationESet));
	}

	public void unsetNamedLocation() {
		String oldNamedLocation = namedLocation;
		boolean oldNamedLocationESet = (ALL_FLAGS & NAMED_LOCATION_ESETFLAG) != 0;
		namedLocation = NAMED_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~NAMED_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldNamedLocation, NAMED_LOCATION_EDEFAULT, oldNamedLocationESet));
	}

	public boolean isSetNamedLocation() {
		return (ALL_FLAGS & NAMED_LOCATION_ESETFLAG) != 0;
	}

	/**
	 * Returns the plain field for ids 0 to 6 whether it is set or not; other ids go to the
	 * superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getLabel();
			case 1:
				return getIconURL();
			case 2:
				return getItemId();
			case 3:
				return getStateId();
			case 4:
				return getItemType();
			case 5:
				return getItemLocation();
			case 6:
				return getNamedLocation();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue is cast to String: null is accepted and counts as set, and any other type throws
	 * ClassCastException.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setLabel((String) newValue);
				return;
			case 1:
				setIconURL((String) newValue);
				return;
			case 2:
				setItemId((String) newValue);
				return;
			case 3:
				setStateId((String) newValue);
				return;
			case 4:
				setItemType((String) newValue);
				return;
			case 5:
				setItemLocation((String) newValue);
				return;
			case 6:
				setNamedLocation((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each id runs the matching unset, which resets the field to null and clears its bit.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetLabel();
				return;
			case 1:
				unsetIconURL();
				return;
			case 2:
				unsetItemId();
				return;
			case 3:
				unsetStateId();
				return;
			case 4:
				unsetItemType();
				return;
			case 5:
				unsetItemLocation();
				return;
			case 6:
				unsetNamedLocation();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reads the bits, not the values, so a feature set to null answers true.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetLabel();
			case 1:
				return isSetIconURL();
			case 2:
				return isSetItemId();
			case 3:
				return isSetStateId();
			case 4:
				return isSetItemType();
			case 5:
				return isSetItemLocation();
			case 6:
				return isSetNamedLocation();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the superclass text.
		if (eIsProxy())
			return super.toString();

		// Walks the seven features in id order, printing the value where the bit is set and
		// <unset> elsewhere; a label set to null prints as null.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0)
			result.append(label);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", iconURL: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ICON_URL_ESETFLAG) != 0)
			result.append(iconURL);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", itemId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0)
			result.append(itemId);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", stateId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & STATE_ID_ESETFLAG) != 0)
			result.append(stateId);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", itemType: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0)
			result.append(itemType);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", itemLocation: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ITEM_LOCATION_ESETFLAG) != 0)
			result.append(itemLocation);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", namedLocation: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NAMED_LOCATION_ESETFLAG) != 0)
			result.append(namedLocation);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
