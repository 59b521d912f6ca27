/*
 * Holds a process area's name and item ID as two unsettable string attributes on an EMF object. A
 * bit mask records whether each attribute was explicitly set, so a value set to null differs from
 * one never set. The typed setters and unsetters update the value and its bit together, and notify
 * adapters when any are listening. The reflective eGet, eSet, eUnset and eIsSet methods route
 * feature IDs 0 and 1 from ScmOslcDtoPackage to those accessors and pass any other ID to
 * EObjectImpl.
 */
package com.ibm.team.scm.oslc.common.internal.dto.impl;

import com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Process Area DTO</b></em>'.
 * <p> The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl#getName <em>Name</em>}</li>
 * <li>{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcProcessAreaDTOImpl#getItemID <em>Item ID</em>}</li>
 * </ul>
 * </p>
 */
public class OslcProcessAreaDTOImpl extends EObjectImpl implements OslcProcessAreaDTO {
	/**
	 * Bit mask of which attributes are set: bit 0 is the name and bit 1 is the item ID. After only
	 * setItemID("x") it holds 2, and after both setters it holds 3.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * This is true if the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getItemID() <em>Item ID</em>}' attribute.
	 * @see #getItemID()
	 */
	protected static final String ITEM_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemID() <em>Item ID</em>}' attribute.
	 * @see #getItemID()
	 */
	protected String itemID = ITEM_ID_EDEFAULT;

	/**
	 * This is true if the Item ID attribute has been set.
	 */
	protected static final int ITEM_ID_ESETFLAG = 1 << 1;

	/**
	 * Protected, so code outside this package and its subclasses obtains instances through
	 * ScmOslcDtoFactory.
	 */
	protected OslcProcessAreaDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Ties this object to the Process Area DTO class, whose feature IDs the switch statements
		// below use.
		return ScmOslcDtoPackage.Literals.OSLC_PROCESS_AREA_DTO;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The old flag is read before the bit is set below, because the notification must report
		// whether this call moved the attribute from unset to set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		// Skipped when no adapter listens. The last argument is true only on the first set, so
		// setting an already set name again reports no change in set state.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		// Captured before the bit is cleared, so the UNSET notification reports a change in set
		// state only if the name had been set. Unsetting an unset name notifies with false.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getItemID() {
		return itemID;
	}

	/**
	 * Follows the same pattern as setName but on bit 1, so the two attributes never disturb each
	 * other's flags.
	 */
	public void setItemID(String newItemID) {
		String oldItemID = itemID;
		itemID = newItemID;
		boolean oldItemIDESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__ITEM_ID, oldItemID, itemID, !oldItemIDESet));
	}

	public void unsetItemID() {
		String oldItemID = itemID;
		boolean oldItemIDESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		itemID = ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__ITEM_ID, oldItemID, ITEM_ID_EDEFAULT, oldItemIDESet));
	}

	public boolean isSetItemID() {
		return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__NAME:
				return getName();
			case ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__ITEM_ID:
				return getItemID();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__NAME:
				// A value that is not a String throws ClassCastException here, before any field or
				// flag changes.
				setName((String)newValue);
				return;
			case ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__ITEM_ID:
				setItemID((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__NAME:
				unsetName();
				return;
			case ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__ITEM_ID:
				unsetItemID();
				return;
		}
		// IDs other than name and item ID fall through to EObjectImpl.
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__NAME:
				return isSetName();
			case ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO__ITEM_ID:
				return isSetItemID();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy reports only the base description and leaves out the attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// Tests the flag rather than checking for null, so after setName(null) this prints "null"
		// while a never-set name prints "<unset>".
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", itemID: ");
		if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemID); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //OslcProcessAreaDTOImpl
