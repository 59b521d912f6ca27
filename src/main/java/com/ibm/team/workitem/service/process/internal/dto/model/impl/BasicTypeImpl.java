/*
 * Stores an id and a display name as an EMF object. Each string is tracked with a separate set bit
 * in ALL_FLAGS, so an explicit null differs from a value never assigned. The setters and unsetters
 * update the field and the bit and, when listeners are attached, send SET or UNSET notifications
 * under feature IDs 0 and 1. The reflective eGet, eSet, eUnset and eIsSet map those same IDs onto
 * the typed accessors.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.BasicType;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class BasicTypeImpl extends EObjectImpl implements BasicType {
	/**
	 * Bit field holding the "is set" state of each attribute.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;
	protected static final int ID_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * @see #getDisplayName()
	 */
	protected static final String DISPLAY_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * @see #getDisplayName()
	 */
	protected String displayName = DISPLAY_NAME_EDEFAULT;
	/**
	 * Only bits 1 and 2 of ALL_FLAGS are used, so with both attributes set the field is 3.
	 */
	protected static final int DISPLAY_NAME_ESETFLAG = 2;

	protected BasicTypeImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return DtoPackage.Literals.BASIC_TYPE;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String newId)
	{
		// The last notification argument is true only on the first set after the attribute was
		// unset. On a new object, setId(null) still sets bit 1 and makes isSetId return true.
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	public void unsetId()
	{
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		// Resets the id to the null default and clears bit 1. The notification's final flag says
		// whether the id had been set before this call.
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId()
	{
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String newDisplayName)
	{
		String oldDisplayName = displayName;
		displayName = newDisplayName;
		boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= DISPLAY_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDisplayName, displayName, !oldDisplayNameESet));
	}

	public void unsetDisplayName()
	{
		String oldDisplayName = displayName;
		boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
		displayName = DISPLAY_NAME_EDEFAULT;
		ALL_FLAGS &= ~DISPLAY_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldDisplayName, DISPLAY_NAME_EDEFAULT, oldDisplayNameESet));
	}

	public boolean isSetDisplayName()
	{
		return (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 0:
				return getId();
			case 1:
				return getDisplayName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue)
	{
		// newValue is cast to String, so a value of any other type throws ClassCastException. IDs
		// other than 0 and 1 go to EObjectImpl.
		switch (featureID)
		{
			case 0:
				setId((String)newValue);
				return;
			case 1:
				setDisplayName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case 0:
				unsetId();
				return;
			case 1:
				unsetDisplayName();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case 0:
				return isSetId();
			case 1:
				return isSetDisplayName();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// Prints <unset> in place of the value when the set bit is clear. After
		// setDisplayName(null), the output shows displayName: null instead.
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id);
		else result.append("<unset>");
		result.append(", displayName: ");
		if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0) result.append(displayName);
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
