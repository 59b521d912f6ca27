/*
 * Stores a published item DTO's values in plain fields and records which features are set in one
 * int bit mask, one bit per feature id. Every setter and unsetter writes its field and then calls
 * changed, which flips the bit and, when adapters listen, sends an EMF notification. The
 * reflective eGet, eSet, eUnset and eIsSet map feature ids onto those same methods. An unset
 * writes null, 0 or 0L, so only the mask tells an unset feature from one set to that default.
 */
package com.ibm.team.scm.trs.common.internal.rest.dto.impl;

import com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO;
import com.ibm.team.scm.trs.common.internal.rest.dto.ScmTrsRestDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * One published item of the scm tracked resource set, as the REST service reports it: the item,
 * its type, its publication status (a code and a description) and its last validation. Every
 * feature can be unset; the feature ids are those of {@link ScmTrsRestDtoPackage}.
 */
public class PublishedItemDTOImpl extends EObjectImpl implements PublishedItemDTO {

	/**
	 * Bit n is on while the feature of id n is set; an int has bits only for feature ids 0 to 31.
	 */
	private int setFlags = 0;

	private EObject item;

	private String itemType;

	private String statusDescription;

	private int status;

	private String validationId;

	private String validationType;

	private long validationTime;

	protected PublishedItemDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmTrsRestDtoPackage.Literals.PUBLISHED_ITEM_DTO;
	}

	/**
	 * Tests the feature's bit: for a feature id of 3, 1 << 3 = 8, and the answer is whether
	 * setFlags & 8 is nonzero.
	 */
	private boolean isSet(int featureId) {
		return (setFlags & (1 << featureId)) != 0;
	}

	/** Marks the feature set or unset and sends the notification of the change. */
	private void changed(int eventType, int featureId, Object oldValue, Object newValue) {
		// Read before the mask changes, so the notification can report whether the set state
		// flips: a SET is a set change only when the feature was unset, an UNSET only when it was
		// set.
		boolean wasSet = isSet(featureId);
		if (eventType == Notification.SET) {
			setFlags |= 1 << featureId;
		} else {
			// Any event type other than SET clears the bit; every caller passes SET or UNSET.
			setFlags &= ~(1 << featureId);
		}
		// The mask is updated even when no adapter listens; only the notification is skipped.
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, eventType, featureId, oldValue, newValue,
					eventType == Notification.SET ? !wasSet : wasSet));
		}
	}

	public Object getItem() {
		// A proxy item is resolved on read, and the resolved object replaces the stored one, so
		// later reads skip the resolution.
		if (item != null && item.eIsProxy()) {
			EObject oldItem = item;
			item = eResolveProxy((InternalEObject) oldItem);
			// RESOLVE goes out only when resolution gave a different object and adapters listen;
			// the set mask is left alone.
			if (item != oldItem && eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM, oldItem, item));
			}
		}
		return item;
	}

	public void setItem(Object value) {
		Object old = item;
		// The cast runs before the field is written, so a value that is not an EObject throws and
		// leaves the item and the mask as they were.
		item = (EObject) value;
		changed(Notification.SET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM, old, item);
	}

	public void unsetItem() {
		Object old = item;
		// Unsetting writes null and clears the bit, while setItem(null) writes null and sets it;
		// only isSetItem tells the two apart.
		item = null;
		changed(Notification.UNSET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM, old, null);
	}

	public boolean isSetItem() {
		return isSet(ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM);
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String value) {
		String old = itemType;
		itemType = value;
		changed(Notification.SET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM_TYPE, old, value);
	}

	public void unsetItemType() {
		String old = itemType;
		itemType = null;
		changed(Notification.UNSET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM_TYPE, old, null);
	}

	public boolean isSetItemType() {
		return isSet(ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM_TYPE);
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String value) {
		String old = statusDescription;
		statusDescription = value;
		changed(Notification.SET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS_DESCRIPTION, old, value);
	}

	public void unsetStatusDescription() {
		String old = statusDescription;
		statusDescription = null;
		changed(Notification.UNSET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS_DESCRIPTION, old, null);
	}

	public boolean isSetStatusDescription() {
		return isSet(ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS_DESCRIPTION);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int value) {
		int old = status;
		status = value;
		// Setting the same value still marks the feature set: on a new object setStatus(0) leaves
		// status at 0 but turns the bit on and, with listeners, sends a SET whose set-change flag
		// is true.
		changed(Notification.SET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS, Integer.valueOf(old), Integer.valueOf(value));
	}

	public void unsetStatus() {
		int old = status;
		// The unset value 0 equals a new object's default, so getStatus alone cannot show whether
		// status was ever set.
		status = 0;
		changed(Notification.UNSET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS, Integer.valueOf(old), Integer.valueOf(0));
	}

	public boolean isSetStatus() {
		return isSet(ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS);
	}

	public String getValidationId() {
		return validationId;
	}

	public void setValidationId(String value) {
		String old = validationId;
		validationId = value;
		changed(Notification.SET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_ID, old, value);
	}

	public void unsetValidationId() {
		String old = validationId;
		validationId = null;
		changed(Notification.UNSET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_ID, old, null);
	}

	public boolean isSetValidationId() {
		return isSet(ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_ID);
	}

	public String getValidationType() {
		return validationType;
	}

	public void setValidationType(String value) {
		String old = validationType;
		validationType = value;
		changed(Notification.SET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TYPE, old, value);
	}

	public void unsetValidationType() {
		String old = validationType;
		validationType = null;
		changed(Notification.UNSET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TYPE, old, null);
	}

	public boolean isSetValidationType() {
		return isSet(ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TYPE);
	}

	public long getValidationTime() {
		return validationTime;
	}

	public void setValidationTime(long value) {
		long old = validationTime;
		validationTime = value;
		changed(Notification.SET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TIME, Long.valueOf(old), Long.valueOf(value));
	}

	public void unsetValidationTime() {
		long old = validationTime;
		validationTime = 0L;
		changed(Notification.UNSET, ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TIME, Long.valueOf(old), Long.valueOf(0L));
	}

	public boolean isSetValidationTime() {
		return isSet(ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TIME);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM:
				// With resolve false the stored item comes back as it is, possibly still a proxy;
				// with true, getItem resolves it first.
				return resolve ? getItem() : item;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM_TYPE:
				return getItemType();
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS_DESCRIPTION:
				return getStatusDescription();
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS:
				return Integer.valueOf(getStatus());
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_ID:
				return getValidationId();
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TYPE:
				return getValidationType();
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TIME:
				return Long.valueOf(getValidationTime());
		}
		// Ids that are not features of this class go to the EMF base class.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM:
				setItem(newValue);
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM_TYPE:
				setItemType((String) newValue);
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS_DESCRIPTION:
				setStatusDescription((String) newValue);
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS:
				// Status and validation time are unboxed, so they need a non-null Integer and
				// Long; a value of another type fails the cast.
				setStatus(((Integer) newValue).intValue());
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_ID:
				setValidationId((String) newValue);
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TYPE:
				setValidationType((String) newValue);
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TIME:
				setValidationTime(((Long) newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM:
				unsetItem();
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM_TYPE:
				unsetItemType();
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS_DESCRIPTION:
				unsetStatusDescription();
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__STATUS:
				unsetStatus();
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_ID:
				unsetValidationId();
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TYPE:
				unsetValidationType();
				return;
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__VALIDATION_TIME:
				unsetValidationTime();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Every id from the item id up to, but not including, the feature count is answered from
		// the mask, so this class's features have to keep their ids in that one contiguous range.
		if (featureID >= ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO__ITEM
				&& featureID < ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO_FEATURE_COUNT) {
			return isSet(featureID);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base text, without the field values.
		if (eIsProxy()) {
			return super.toString();
		}
		// The item is left out of the text; the other fields print as they stand, showing null, 0
		// and 0L for unset ones.
		return super.toString() + " (itemType: " + itemType + ", statusDescription: " + statusDescription //$NON-NLS-1$ //$NON-NLS-2$
				+ ", status: " + status + ", validationId: " + validationId + ", validationType: " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ validationType + ", validationTime: " + validationTime + ')'; //$NON-NLS-1$
	}
}
