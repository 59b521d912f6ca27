/*
 * Extends the table descriptor with two EMF features: an item type under ID 10 and a selection
 * list of IField values under ID 11. The item type keeps a set bit in the inherited ALL_FLAGS
 * word, so setting it to null still counts as set. The selection list is created lazily as an
 * unsettable data-value list that tracks its own set state. The reflective eGet, eSet, eUnset and
 * eIsSet switches route IDs 10 and 11 to these accessors and pass every other ID to
 * TableDescriptorImpl.
 */
package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.ItemDescriptor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.query.ast.IField;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Item Descriptor</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.ItemDescriptorImpl#getItemType <em>Item Type</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.ItemDescriptorImpl#getSelection <em>Selection</em>}</li>
 * </ul>
 */
public class ItemDescriptorImpl extends TableDescriptorImpl implements ItemDescriptor {
	/**
	 * The default value of the '{@link #getItemType() <em>Item Type</em>}' attribute.
	 * @see #getItemType()
	 */
	protected static final IItemType ITEM_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemType() <em>Item Type</em>}' attribute.
	 * @see #getItemType()
	 */
	protected IItemType itemType = ITEM_TYPE_EDEFAULT;

	/**
	 * The flag representing whether the Item Type attribute has been set.
	 */
	protected static final int ITEM_TYPE_ESETFLAG = 1 << 8;

	/**
	 * The cached value of the '{@link #getSelection() <em>Selection</em>}' attribute list.
	 * @see #getSelection()
	 */
	protected EList selection;

	protected ItemDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.ITEM_DESCRIPTOR;
	}

	@Override
	public IItemType getItemType() {
		return itemType;
	}

	@Override
	public void setItemType(IItemType newItemType) {
		IItemType oldItemType = itemType;
		// A null item type is stored as given and still raises the set bit, so only unsetItemType
		// makes isSetItemType false again.
		itemType = newItemType;
		boolean oldItemTypeESet = (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldItemType, itemType, !oldItemTypeESet));
	}

	@Override
	public void unsetItemType() {
		IItemType oldItemType = itemType;
		boolean oldItemTypeESet = (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
		// Restores the null default and clears the bit; the UNSET notification's last argument
		// reports whether the attribute was set before this call.
		itemType = ITEM_TYPE_EDEFAULT;
		ALL_FLAGS &= ~ITEM_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldItemType, ITEM_TYPE_EDEFAULT, oldItemTypeESet));
	}

	@Override
	public boolean isSetItemType() {
		return (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
	}

	@Override
	public List getSelection() {
		if (selection == null) {
			// EDataTypeEList holds the IField objects as attribute values rather than as contained
			// or referenced EObjects, and its Unsettable form lets unsetSelection mark the list as
			// unset, not just empty.
			selection = new EDataTypeEList.Unsettable(IField.class, this, 11);
		}
		return selection;
	}

	@Override
	public void unsetSelection() {
		// If the list was never created there is nothing to unset, and isSetSelection already
		// reports false.
		if (selection != null) ((InternalEList.Unsettable)selection).unset();
	}

	@Override
	public boolean isSetSelection() {
		return selection != null && ((InternalEList.Unsettable)selection).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 10:
				return getItemType();
			case 11:
				return getSelection();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 10:
				setItemType((IItemType)newValue);
				return;
			case 11:
				// The whole selection is replaced: it is cleared and then filled from the given
				// collection in that collection's iteration order.
				getSelection().clear();
				getSelection().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 10:
				unsetItemType();
				return;
			case 11:
				unsetSelection();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 10:
				return isSetItemType();
			case 11:
				return isSetSelection();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (itemType: ");
		if ((ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0)
			result.append(itemType);
		else
			result.append("<unset>");
		result.append(", selection: ");
		// The selection is printed whatever its set state, and shows as null if getSelection has
		// never been called.
		result.append(selection);
		result.append(')');
		return result.toString();
	}

}
