/*
 * Holds an id and a name as two optional strings on an EMF object, and tracks for each whether it
 * has been explicitly set, apart from its value. Both set-state bits live in ALL_FLAGS, which is
 * read by the typed accessors, by the reflective eGet/eSet/eUnset/eIsSet switches over feature IDs
 * 0 and 1, and by toString. Each change sends an EMF notification only when some adapter needs
 * one.
 */
package com.ibm.team.interop.common.internal.dto.impl;

import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.TransformerInfoDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class TransformerInfoDTOImpl extends EObjectImpl implements TransformerInfoDTO
{

	/**
	 * Bit field of set-state markers: bit 0 (value 1) is for id and bit 1 (value 2) is for name,
	 * so both set gives 3.
	 */
	protected int	ALL_FLAGS = 0;

	protected TransformerInfoDTOImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return DtoPackage.Literals.TRANSFORMER_INFO_DTO;
	}

	protected final static int ID_ESETFLAG = 1 << 0;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	public String getId()
	{
		return id;
	}

	public void setId(String newId)
	{
		String oldId = id;
		id = newId;
		// The prior set bit is read before marking, so the notification's last argument is true
		// only when id goes from unset to set. setId(null) still counts as set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	public void unsetId()
	{
		String oldId = id;
		// The set bit is read before it is cleared so the UNSET notification can report whether id
		// was set beforehand; id goes back to its null default.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId()
	{
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	protected final static int NAME_ESETFLAG = 1 << 1;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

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
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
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

	/**
	 * Reflective access by feature number: 0 is id and 1 is name, and any other number is handled
	 * by the superclass.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 0:
				return getId();
			case 1:
				return getName();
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
				return isSetName();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString()
	{
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// The set bit, not a null check, decides the text: an id explicitly set to null prints as
		// null, while a never-set or unset id prints as <unset>.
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

} //TransformerInfoDTOImpl
