/*
 * Implements the manager info DTO as an EMF data object holding an id, a name and a contained list
 * of ITypeInfoDTO objects. Typed accessors store values, record set state in ALL_FLAGS and fire
 * notifications; the reflective eGet, eSet, eUnset and eIsSet switch on feature IDs 0 to 2 and
 * delegate to them, so both paths share the same state.
 */
package com.ibm.team.interop.common.internal.rcp.dto.impl;

import com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.interop.common.rcp.dto.ITypeInfoDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ManagerInfoDTOImpl extends EDataObjectImpl implements ManagerInfoDTO
{

	/**
	 * Bit 0 marks id as explicitly set and bit 1 marks name; a bit stays on even if the stored
	 * value is null.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	protected static final int ID_ESETFLAG = 1 << 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * Null until getTypeInfo first runs; isSetTypeInfo treats null as unset.
	 */
	protected EList typeInfo;

	protected ManagerInfoDTOImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		// Reading Literals triggers package initialization if it has not already happened.
		return RcpPackage.Literals.MANAGER_INFO_DTO;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String newId)
	{
		String oldId = id;
		id = newId;
		// The old flag is read before being set so the notification's last argument is true only
		// when this call moves id from unset to set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	public void unsetId()
	{
		String oldId = id;
		// Captured before clearing, so unsetting an id that was never set sends an UNSET event
		// whose set-state-change flag is false.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId()
	{
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name,	!oldNameESet));
	}

	public void unsetName()
	{
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName()
	{
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public List getTypeInfo()
	{
		if (typeInfo == null)
		{
			// Feature ID 2 matches MANAGER_INFO_DTO__TYPE_INFO; as a containment list, it gives
			// added elements this object as their container.
			typeInfo = new EObjectContainmentEList.Unsettable(ITypeInfoDTO.class, this, 2);
		}
		return typeInfo;
	}

	public void unsetTypeInfo()
	{
		// A list that was never created is already unset, so nothing needs resetting.
		if (typeInfo != null)
		{
			((InternalEList.Unsettable) typeInfo).unset();
		}
	}

	public boolean isSetTypeInfo()
	{
		return typeInfo != null && ((InternalEList.Unsettable) typeInfo).isSet();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		// For the typeInfo containment, basicRemove drops the element without firing another
		// inverse update back at it.
		switch (featureID)
		{
			case 2:
				return ((InternalEList) getTypeInfo()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 0:
				return getId();
			case 1:
				return getName();
			case 2:
				return getTypeInfo();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case 0:
				setId((String) newValue);
				return;
			case 1:
				setName((String) newValue);
				return;
			case 2:
				// Replaces the whole list; newValue must be a Collection, otherwise the cast
				// throws ClassCastException.
				getTypeInfo().clear();
				getTypeInfo().addAll((Collection) newValue);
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
				unsetName();
				return;
			case 2:
				unsetTypeInfo();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID)
	{
		// Reports explicit setting rather than a non-default value: after setId(null), case 0
		// returns true.
		switch (featureID)
		{
			case 0:
				return isSetId();
			case 1:
				return isSetName();
			case 2:
				return isSetTypeInfo();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString()
	{
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// Unset features print as <unset>, so an id set to null and an unset name print (id: null,
		// name: <unset>).
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
