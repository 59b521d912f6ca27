/*
 * Keeps a component's name and item ID as two unsettable string attributes on an EMF object. A bit
 * mask tells an attribute set to null apart from one never set. The typed set and unset methods
 * change the value and its bit together, and send a notification only when an adapter listens.
 * eGet, eSet, eUnset and eIsSet map feature IDs 0 and 1 from ScmOslcDtoPackage onto those methods
 * and defer every other ID to EObjectImpl.
 */
package com.ibm.team.scm.oslc.common.internal.dto.impl;

import com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Scm Component DTO</b></em>'.
 * <p> The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl#getName <em>Name</em>}</li>
 * <li>{@link com.ibm.team.scm.oslc.common.internal.dto.impl.OslcScmComponentDTOImpl#getItemID <em>Item ID</em>}</li>
 * </ul>
 * </p>
 */
public class OslcScmComponentDTOImpl extends EObjectImpl implements OslcScmComponentDTO {
	/**
	 * Bit 0 marks the name as set and bit 1 the item ID. For example, setName followed by
	 * unsetName brings the mask back to 0, while setItemID alone leaves it at 2.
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
	 * Protected, so callers outside this package and its subclasses create instances through
	 * ScmOslcDtoFactory.
	 */
	protected OslcScmComponentDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Binds this object to the Scm Component DTO class, whose feature IDs 0 and 1 the switches
		// below rely on.
		return ScmOslcDtoPackage.Literals.OSLC_SCM_COMPONENT_DTO;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// Must be read before the bit is set on the next line; otherwise the notification could
		// not tell a first set from an overwrite.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		// No notification object is built unless an adapter is listening. Passing !oldNameESet
		// marks the event as a change in set state only when the name was previously unset.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// The field returns to its null default and the bit is cleared, so getName and isSetName
		// both report the attribute as never set.
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String newItemID) {
		String oldItemID = itemID;
		itemID = newItemID;
		// The item ID keeps its own bit, 1 << 1, so setting it leaves the name's set state
		// untouched.
		boolean oldItemIDESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__ITEM_ID, oldItemID, itemID, !oldItemIDESet));
	}

	public void unsetItemID() {
		String oldItemID = itemID;
		// Read before the bit is cleared, so the UNSET notification's last argument is true only
		// when an item ID had actually been set.
		boolean oldItemIDESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		itemID = ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__ITEM_ID, oldItemID, ITEM_ID_EDEFAULT, oldItemIDESet));
	}

	public boolean isSetItemID() {
		return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__NAME:
				return getName();
			case ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__ITEM_ID:
				return getItemID();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__NAME:
				// The cast fails with ClassCastException for a non-String value, leaving the field
				// and mask unchanged.
				setName((String)newValue);
				return;
			case ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__ITEM_ID:
				setItemID((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__NAME:
				unsetName();
				return;
			case ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__ITEM_ID:
				unsetItemID();
				return;
		}
		// Any feature ID not declared by this class is handed to EObjectImpl.
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__NAME:
				return isSetName();
			case ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO__ITEM_ID:
				return isSetItemID();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// For a proxy, only the base text is returned and attribute values are omitted.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// Relies on the flag, not on nullness, so an explicitly nulled name prints "null" but an
		// unset one prints "<unset>".
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", itemID: ");
		if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemID); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //OslcScmComponentDTOImpl
