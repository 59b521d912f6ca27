package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.ItemNameDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Item Name DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ItemNameDTOImpl#getItemId <em>Item Id</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ItemNameDTOImpl#getName <em>Name</em>}</li>
 * </ul>
 * </p>
 */
public class ItemNameDTOImpl extends EObjectImpl implements ItemNameDTO
{
	/**
	 * All the bit flags used to save memory for structural features
	 */	
	protected int ALL_FLAGS = 0;

	/**
     * The default value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
     * @see #getItemId()
     */
	protected static final String ITEM_ID_EDEFAULT = null;

	/**
     * The cached value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
     * @see #getItemId()
     */
	protected String itemId = ITEM_ID_EDEFAULT;

	/**
     * The flag representing whether the Item Id attribute has been set.
     * @see #isSetItemId()
     * @see #unsetItemId()
     * @see #getItemId()
     * @see #setItemId(String)
     */
	protected static final int ITEM_ID_ESETFLAG = 1 << 0;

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
     * The flag representing whether the Name attribute has been set.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     * @see #setName(String)
     */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * Both features start unset with null values. ALL_FLAGS uses bit 0 (value 1) for Item Id and
	 * bit 1 (value 2) for Name purely as set markers, since the strings themselves live in fields.
	 */
	protected ItemNameDTOImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DtoPackage.Literals.ITEM_NAME_DTO;
	}

	public String getItemId()
	{
		return itemId;
	}

	public void setItemId(String newItemId)
	{
		String oldItemId = itemId;
		// Null is accepted and still marks Item Id as set, so isSetItemId can tell an explicit
		// null from the unset default.
		itemId = newItemId;
		// This is read before the bit is set, so the last notification argument is true only on
		// the first set. For example, ALL_FLAGS going from 0 to 1 reports true, and a second call
		// reports false.
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ITEM_NAME_DTO__ITEM_ID, oldItemId, itemId, !oldItemIdESet));
	}

	public void unsetItemId()
	{
		String oldItemId = itemId;
		// The set state is captured before clearing, so the UNSET notification reports whether an
		// explicit value was removed.
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		itemId = ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ITEM_NAME_DTO__ITEM_ID, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
	}

	public boolean isSetItemId()
	{
		return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String newName)
	{
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ITEM_NAME_DTO__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName()
	{
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ITEM_NAME_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName()
	{
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case DtoPackage.ITEM_NAME_DTO__ITEM_ID:
				return getItemId();
			case DtoPackage.ITEM_NAME_DTO__NAME:
				return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case DtoPackage.ITEM_NAME_DTO__ITEM_ID:
				// A non-String value throws ClassCastException here. Null passes the cast and
				// marks the attribute as set.
				setItemId((String)newValue);
				return;
			case DtoPackage.ITEM_NAME_DTO__NAME:
				setName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case DtoPackage.ITEM_NAME_DTO__ITEM_ID:
				unsetItemId();
				return;
			case DtoPackage.ITEM_NAME_DTO__NAME:
				unsetName();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case DtoPackage.ITEM_NAME_DTO__ITEM_ID:
				return isSetItemId();
			case DtoPackage.ITEM_NAME_DTO__NAME:
				return isSetName();
		}
		return super.eIsSet(featureID);
	}

	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (itemId: ");
		// An explicitly set null prints "null", while an unset attribute prints "<unset>".
		if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemId); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
