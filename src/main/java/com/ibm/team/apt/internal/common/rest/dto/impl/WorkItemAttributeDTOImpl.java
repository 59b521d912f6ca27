/*
 * Stores six attributes of a work item attribute DTO as an EMF model object. Each of the five
 * scalar attributes keeps its value in a field plus one set/unset bit in ALL_FLAGS, while the
 * value set lives in a lazily created unsettable list of strings. The typed setters and unsetters
 * change the value and the bit, then send an EMF notification when any adapter listens. The
 * reflective eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION from a runtime
 * feature ID to get a local ID from 7 to 12, route it to the typed methods, and hand any other ID
 * to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemAttributeDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemAttributeType;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Work Item Attribute DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemAttributeDTOImpl#getPublicId <em>Public Id</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemAttributeDTOImpl#getInternalId <em>Internal Id</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemAttributeDTOImpl#getAttributeType <em>Attribute Type</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemAttributeDTOImpl#getReferenceType <em>Reference Type</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemAttributeDTOImpl#getValueSet <em>Value Set</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemAttributeDTOImpl#getNullValue <em>Null Value</em>}</li>
 * </ul>
 * </p>
 */
public class WorkItemAttributeDTOImpl extends UIItemDTOImpl implements
		WorkItemAttributeDTO {
	
	/**
	 * This class touches only bits 7 to 11, one per scalar attribute: setters OR the bit in and
	 * unsetters clear it. An attribute therefore counts as set even when it was set to null or its
	 * default; for example, after setPublicId(null), bit 7 (value 128) is on and isSetPublicId
	 * returns true while getPublicId returns null.
	 */
	protected int ALL_FLAGS = 0;
	
	/**
	 * The default value of the '{@link #getPublicId() <em>Public Id</em>}' attribute.
	 */
	protected static final String PUBLIC_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPublicId() <em>Public Id</em>}' attribute.
	 */
	protected String publicId = PUBLIC_ID_EDEFAULT;

	/**
	 * The flag representing whether the Public Id attribute has been set.
	 */
	protected static final int PUBLIC_ID_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getInternalId() <em>Internal Id</em>}' attribute.
	 */
	protected static final String INTERNAL_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getInternalId() <em>Internal Id</em>}' attribute.
	 */
	protected String internalId = INTERNAL_ID_EDEFAULT;

	/**
	 * The flag representing whether the Internal Id attribute has been set.
	 */
	protected static final int INTERNAL_ID_ESETFLAG = 1 << 8;

	/**
	 * The default value of the '{@link #getAttributeType() <em>Attribute Type</em>}' attribute.
	 */
	protected static final WorkItemAttributeType ATTRIBUTE_TYPE_EDEFAULT = WorkItemAttributeType.STRING_LITERAL;

	/**
	 * The cached value of the '{@link #getAttributeType() <em>Attribute Type</em>}' attribute.
	 */
	protected WorkItemAttributeType attributeType = ATTRIBUTE_TYPE_EDEFAULT;

	/**
	 * The flag representing whether the Attribute Type attribute has been set.
	 */
	protected static final int ATTRIBUTE_TYPE_ESETFLAG = 1 << 9;

	/**
	 * The default value of the '{@link #getReferenceType() <em>Reference Type</em>}' attribute.
	 */
	protected static final String REFERENCE_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getReferenceType() <em>Reference Type</em>}' attribute.
	 */
	protected String referenceType = REFERENCE_TYPE_EDEFAULT;

	/**
	 * The flag representing whether the Reference Type attribute has been set.
	 */
	protected static final int REFERENCE_TYPE_ESETFLAG = 1 << 10;

	/**
	 * The cached value of the '{@link #getValueSet() <em>Value Set</em>}' attribute list.
	 */
	protected EList valueSet;

	/**
	 * The default value of the '{@link #getNullValue() <em>Null Value</em>}' attribute.
	 */
	protected static final String NULL_VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getNullValue() <em>Null Value</em>}' attribute.
	 */
	protected String nullValue = NULL_VALUE_EDEFAULT;

	/**
	 * The flag representing whether the Null Value attribute has been set.
	 */
	protected static final int NULL_VALUE_ESETFLAG = 1 << 11;

	/**
	 * Every scalar attribute starts at its default with its flag clear, and the value set list is
	 * not created until getValueSet first runs.
	 */
	protected WorkItemAttributeDTOImpl() {
		super();
	}

	/**
	 * Names the metaclass whose feature IDs the offset and the switch cases below rely on.
	 */
	protected EClass eStaticClass() {
		return RestPackage.Literals.WORK_ITEM_ATTRIBUTE_DTO;
	}

	public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String newPublicId) {
		String oldPublicId = publicId;
		publicId = newPublicId;
		// The old flag is read before the bit is set, so the notification's last argument is true
		// only when this call moves the attribute from unset to set.
		boolean oldPublicIdESet = (ALL_FLAGS & PUBLIC_ID_ESETFLAG) != 0;
		ALL_FLAGS |= PUBLIC_ID_ESETFLAG;
		// Notifications are built only when an adapter listens; feature ID 7 plus the offset is
		// the same ID that eGet maps to this attribute.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldPublicId, publicId, !oldPublicIdESet));
	}

	public void unsetPublicId() {
		String oldPublicId = publicId;
		// The flag is read before it is cleared, so the notification reports whether unsetting
		// actually changed the set state.
		boolean oldPublicIdESet = (ALL_FLAGS & PUBLIC_ID_ESETFLAG) != 0;
		publicId = PUBLIC_ID_EDEFAULT;
		ALL_FLAGS &= ~PUBLIC_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldPublicId, PUBLIC_ID_EDEFAULT, oldPublicIdESet));
	}

	public boolean isSetPublicId() {
		return (ALL_FLAGS & PUBLIC_ID_ESETFLAG) != 0;
	}

	public String getInternalId() {
		return internalId;
	}

	public void setInternalId(String newInternalId) {
		String oldInternalId = internalId;
		internalId = newInternalId;
		boolean oldInternalIdESet = (ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0;
		ALL_FLAGS |= INTERNAL_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldInternalId, internalId, !oldInternalIdESet));
	}

	public void unsetInternalId() {
		String oldInternalId = internalId;
		// Same pattern as unsetPublicId, using local feature ID 8 and bit 8.
		boolean oldInternalIdESet = (ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0;
		internalId = INTERNAL_ID_EDEFAULT;
		ALL_FLAGS &= ~INTERNAL_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldInternalId, INTERNAL_ID_EDEFAULT, oldInternalIdESet));
	}

	public boolean isSetInternalId() {
		return (ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0;
	}

	public WorkItemAttributeType getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(WorkItemAttributeType newAttributeType) {
		WorkItemAttributeType oldAttributeType = attributeType;
		// A null argument is replaced by STRING_LITERAL, so this setter never stores null;
		// setAttributeType(null) still turns the flag on and isSetAttributeType returns true.
		attributeType = newAttributeType == null ? ATTRIBUTE_TYPE_EDEFAULT : newAttributeType;
		boolean oldAttributeTypeESet = (ALL_FLAGS & ATTRIBUTE_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= ATTRIBUTE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldAttributeType, attributeType, !oldAttributeTypeESet));
	}

	public void unsetAttributeType() {
		WorkItemAttributeType oldAttributeType = attributeType;
		boolean oldAttributeTypeESet = (ALL_FLAGS & ATTRIBUTE_TYPE_ESETFLAG) != 0;
		// Unsetting restores STRING_LITERAL rather than null, so getAttributeType returns
		// STRING_LITERAL whether or not the attribute is set.
		attributeType = ATTRIBUTE_TYPE_EDEFAULT;
		ALL_FLAGS &= ~ATTRIBUTE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldAttributeType, ATTRIBUTE_TYPE_EDEFAULT, oldAttributeTypeESet));
	}

	public boolean isSetAttributeType() {
		return (ALL_FLAGS & ATTRIBUTE_TYPE_ESETFLAG) != 0;
	}

	public String getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(String newReferenceType) {
		String oldReferenceType = referenceType;
		// Null is stored as given here, unlike the attribute type setter.
		referenceType = newReferenceType;
		boolean oldReferenceTypeESet = (ALL_FLAGS & REFERENCE_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= REFERENCE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldReferenceType, referenceType, !oldReferenceTypeESet));
	}

	public void unsetReferenceType() {
		String oldReferenceType = referenceType;
		boolean oldReferenceTypeESet = (ALL_FLAGS & REFERENCE_TYPE_ESETFLAG) != 0;
		referenceType = REFERENCE_TYPE_EDEFAULT;
		ALL_FLAGS &= ~REFERENCE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldReferenceType, REFERENCE_TYPE_EDEFAULT, oldReferenceTypeESet));
	}

	public boolean isSetReferenceType() {
		return (ALL_FLAGS & REFERENCE_TYPE_ESETFLAG) != 0;
	}

	public List getValueSet() {
		// The list is created on first access and bound to local feature ID 11 plus the offset, so
		// its own change notifications name this feature. It is a unique list, so adding a string
		// it already holds leaves it unchanged.
		if (valueSet == null) {
			valueSet = new EDataTypeUniqueEList.Unsettable(String.class, this, 11 + EOFFSET_CORRECTION);
		}
		return valueSet;
	}

	public void unsetValueSet() {
		// If the list was never created there is nothing to unset; otherwise the list itself
		// clears its contents and its set state, which is why valueSet has no bit in ALL_FLAGS.
		if (valueSet != null) ((InternalEList.Unsettable)valueSet).unset();
	}

	public boolean isSetValueSet() {
		// A list that was never created counts as unset; only the list's own state decides the
		// result once it exists.
		return valueSet != null && ((InternalEList.Unsettable)valueSet).isSet();
	}

	public String getNullValue() {
		return nullValue;
	}

	public void setNullValue(String newNullValue) {
		String oldNullValue = nullValue;
		// Null is accepted and stored, and the flag is still turned on.
		nullValue = newNullValue;
		boolean oldNullValueESet = (ALL_FLAGS & NULL_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= NULL_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12 + EOFFSET_CORRECTION, oldNullValue, nullValue, !oldNullValueESet));
	}

	public void unsetNullValue() {
		String oldNullValue = nullValue;
		boolean oldNullValueESet = (ALL_FLAGS & NULL_VALUE_ESETFLAG) != 0;
		nullValue = NULL_VALUE_EDEFAULT;
		ALL_FLAGS &= ~NULL_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12 + EOFFSET_CORRECTION, oldNullValue, NULL_VALUE_EDEFAULT, oldNullValueESet));
	}

	public boolean isSetNullValue() {
		return (ALL_FLAGS & NULL_VALUE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Maps a runtime feature ID to a local ID. For example, if the public id feature has
		// runtime ID 20, the offset is 13, so featureID 21 reaches case 8 and returns internalId.
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return getPublicId();
			case 8:
				return getInternalId();
			case 9:
				return getAttributeType();
			case 10:
				return getReferenceType();
			case 11:
				// Returns the live list, creating it if needed, so edits made through the result
				// change this object.
				return getValueSet();
			case 12:
				return getNullValue();
		}
		// IDs outside 7 to 12 belong to features inherited from the superclass.
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				// A value that is not a String fails the cast with ClassCastException before any
				// state changes.
				setPublicId((String)newValue);
				return;
			case 8:
				setInternalId((String)newValue);
				return;
			case 9:
				// Null is passed through, and the setter turns it into STRING_LITERAL.
				setAttributeType((WorkItemAttributeType)newValue);
				return;
			case 10:
				setReferenceType((String)newValue);
				return;
			case 11:
				// The contents are replaced by clearing and then adding all, so newValue must be a
				// Collection; its duplicate strings are dropped by the unique list, and it
				// notifies listeners for both steps.
				getValueSet().clear();
				getValueSet().addAll((Collection)newValue);
				return;
			case 12:
				setNullValue((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case resets one attribute to its default and clears its set state through the matching
	 * typed unsetter.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				unsetPublicId();
				return;
			case 8:
				unsetInternalId();
				return;
			case 9:
				unsetAttributeType();
				return;
			case 10:
				unsetReferenceType();
				return;
			case 11:
				unsetValueSet();
				return;
			case 12:
				unsetNullValue();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the set state kept in ALL_FLAGS, or by the list for case 11, not whether the value
	 * differs from the default.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return isSetPublicId();
			case 8:
				return isSetInternalId();
			case 9:
				return isSetAttributeType();
			case 10:
				return isSetReferenceType();
			case 11:
				return isSetValueSet();
			case 12:
				return isSetNullValue();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Translates a feature ID as seen through the WorkItemAttributeDTO interface into this class's
	 * runtime ID. Within 7 to 12 the mapping is the identity plus the offset, and any other ID for
	 * that interface yields -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == WorkItemAttributeDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 7:
					return 7 + EOFFSET_CORRECTION;
				case 8:
					return 8 + EOFFSET_CORRECTION;
				case 9:
					return 9 + EOFFSET_CORRECTION;
				case 10:
					return 10 + EOFFSET_CORRECTION;
				case 11:
					return 11 + EOFFSET_CORRECTION;
				case 12:
					return 12 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		// Feature IDs of other base classes are resolved by the superclass.
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		// A proxy prints only the superclass text, because its attribute fields are not filled in.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (publicId: ");
		// Unset attributes print as <unset> instead of their default, so a null that was
		// explicitly set prints as null.
		if ((ALL_FLAGS & PUBLIC_ID_ESETFLAG) != 0) result.append(publicId); else result.append("<unset>");
		result.append(", internalId: ");
		if ((ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0) result.append(internalId); else result.append("<unset>");
		result.append(", attributeType: ");
		if ((ALL_FLAGS & ATTRIBUTE_TYPE_ESETFLAG) != 0) result.append(attributeType); else result.append("<unset>");
		result.append(", referenceType: ");
		if ((ALL_FLAGS & REFERENCE_TYPE_ESETFLAG) != 0) result.append(referenceType); else result.append("<unset>");
		result.append(", valueSet: ");
		// The list has no flag check: it prints null if never created, and otherwise its contents
		// even when unset.
		result.append(valueSet);
		result.append(", nullValue: ");
		if ((ALL_FLAGS & NULL_VALUE_ESETFLAG) != 0) result.append(nullValue); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
	
	/*
	 * Offset between the runtime feature IDs of this class and the fixed
	 * local IDs 7 to 12 used in the methods above.
	 */
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.WORK_ITEM_ATTRIBUTE_DTO.getFeatureID(RestPackage.Literals.WORK_ITEM_ATTRIBUTE_DTO__PUBLIC_ID)-7;
	
} // WorkItemAttributeDTOImpl
