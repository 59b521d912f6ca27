/*
 * Carries a type's name, mapped name, qualifier id and qualifier name, a syncAllStates boolean and
 * a contained list of property info objects, each of which can be set or unset independently of
 * its value. The four string set-states and both the value and the set-state of the boolean share
 * one int, ALL_FLAGS, while the property list tracks its own set state. Typed accessors and the
 * reflective eGet, eSet, eUnset and eIsSet switches work with local numbers 0 to 5 and add or
 * subtract EOFFSET_CORRECTION to reach the EClass's feature IDs. As a result, notifications, list
 * ownership and reflective calls all use the same ID. toString prints <unset> for any unset
 * scalar.
 */
package com.ibm.team.interop.common.internal.dto.impl;

import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.TypeInfoDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class TypeInfoDTOImpl extends VirtualImpl implements TypeInfoDTO
{

	/**
	 * Bits 0 to 3 mark name, mappedName, qualifierId and qualifierName as set; bit 4 holds the
	 * syncAllStates value itself and bit 5 marks it as set. For example, all four strings set plus
	 * syncAllStates set to true gives 15 + 16 + 32 = 63.
	 */
	protected int	ALL_FLAGS = 0;

	protected TypeInfoDTOImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return DtoPackage.Literals.TYPE_INFO_DTO;
	}

	// Shift between this class's local feature numbers (0..5) and the feature IDs of the EClass
	private final static int EOFFSET_CORRECTION = DtoPackage.Literals.TYPE_INFO_DTO.getFeatureID(DtoPackage.Literals.TYPE_INFO_DTO__NAME)
			- 0;

	/**
	 * Feature numbers used below are local, and notifications add EOFFSET_CORRECTION. If the
	 * EClass gave name feature ID 2, mappedName would be reported as 3 and properties as 7.
	 */
	protected final static int NAME_ESETFLAG = 1 << 0;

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
		// Setting marks the feature set even when newValue is null, and the negated prior bit
		// tells listeners whether this was an unset-to-set change.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	public void unsetName()
	{
		String oldName = name;
		// The prior set bit is captured before clearing so the UNSET notification reports whether
		// name had been set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName()
	{
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	protected final static int MAPPED_NAME_ESETFLAG = 1 << 1;

	protected static final String MAPPED_NAME_EDEFAULT = null;

	protected String mappedName = MAPPED_NAME_EDEFAULT;

	public String getMappedName()
	{
		return mappedName;
	}

	public void setMappedName(String newMappedName)
	{
		String oldMappedName = mappedName;
		mappedName = newMappedName;
		boolean oldMappedNameESet = (ALL_FLAGS & MAPPED_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= MAPPED_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldMappedName, mappedName, !oldMappedNameESet));
	}

	public void unsetMappedName()
	{
		String oldMappedName = mappedName;
		boolean oldMappedNameESet = (ALL_FLAGS & MAPPED_NAME_ESETFLAG) != 0;
		mappedName = MAPPED_NAME_EDEFAULT;
		ALL_FLAGS &= ~MAPPED_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldMappedName, MAPPED_NAME_EDEFAULT,
					oldMappedNameESet));
	}

	public boolean isSetMappedName()
	{
		return (ALL_FLAGS & MAPPED_NAME_ESETFLAG) != 0;
	}

	protected final static int QUALIFIER_ID_ESETFLAG = 1 << 2;

	protected static final String QUALIFIER_ID_EDEFAULT = null;

	protected String qualifierId = QUALIFIER_ID_EDEFAULT;

	public String getQualifierId()
	{
		return qualifierId;
	}

	public void setQualifierId(String newQualifierId)
	{
		String oldQualifierId = qualifierId;
		qualifierId = newQualifierId;
		boolean oldQualifierIdESet = (ALL_FLAGS & QUALIFIER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= QUALIFIER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldQualifierId, qualifierId, !oldQualifierIdESet));
	}

	public void unsetQualifierId()
	{
		String oldQualifierId = qualifierId;
		boolean oldQualifierIdESet = (ALL_FLAGS & QUALIFIER_ID_ESETFLAG) != 0;
		qualifierId = QUALIFIER_ID_EDEFAULT;
		ALL_FLAGS &= ~QUALIFIER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldQualifierId, QUALIFIER_ID_EDEFAULT,
					oldQualifierIdESet));
	}

	public boolean isSetQualifierId()
	{
		return (ALL_FLAGS & QUALIFIER_ID_ESETFLAG) != 0;
	}

	protected final static int QUALIFIER_NAME_ESETFLAG = 1 << 3;

	protected static final String QUALIFIER_NAME_EDEFAULT = null;

	protected String qualifierName = QUALIFIER_NAME_EDEFAULT;

	public String getQualifierName()
	{
		return qualifierName;
	}

	public void setQualifierName(String newQualifierName)
	{
		String oldQualifierName = qualifierName;
		qualifierName = newQualifierName;
		boolean oldQualifierNameESet = (ALL_FLAGS & QUALIFIER_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= QUALIFIER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldQualifierName, qualifierName, !oldQualifierNameESet));
	}

	public void unsetQualifierName()
	{
		String oldQualifierName = qualifierName;
		boolean oldQualifierNameESet = (ALL_FLAGS & QUALIFIER_NAME_ESETFLAG) != 0;
		qualifierName = QUALIFIER_NAME_EDEFAULT;
		ALL_FLAGS &= ~QUALIFIER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldQualifierName, QUALIFIER_NAME_EDEFAULT,
					oldQualifierNameESet));
	}

	public boolean isSetQualifierName()
	{
		return (ALL_FLAGS & QUALIFIER_NAME_ESETFLAG) != 0;
	}

	/**
	 * The set marker for syncAllStates sits at bit 5 and its value at bit 4, so the boolean needs
	 * no separate field. Clearing only the value bit would leave the feature set to false rather
	 * than unset.
	 */
	protected final static int SYNC_ALL_STATES_ESETFLAG = 1 << 5;

	protected final static int SYNC_ALL_STATES_EFLAG = 1 << 4;

	protected final static boolean SYNC_ALL_STATES_EDEFAULT = false;

	public boolean isSyncAllStates()
	{
		return (ALL_FLAGS & SYNC_ALL_STATES_EFLAG) != 0;
	}

	public void setSyncAllStates(boolean newSyncAllStates)
	{
		// The old value is read from bit 4 before it changes, so the notification carries the real
		// previous boolean.
		boolean oldSyncAllStates = (ALL_FLAGS & SYNC_ALL_STATES_EFLAG) != 0;
		if (newSyncAllStates)
			ALL_FLAGS |= SYNC_ALL_STATES_EFLAG;
		else
			ALL_FLAGS &= ~SYNC_ALL_STATES_EFLAG;
		// Worked case: on a fresh object, setSyncAllStates(false) leaves bit 4 clear but raises
		// bit 5, so ALL_FLAGS goes from 0 to 32. isSetSyncAllStates then returns true while
		// isSyncAllStates stays false.
		boolean oldSyncAllStatesESet = (ALL_FLAGS & SYNC_ALL_STATES_ESETFLAG) != 0;
		ALL_FLAGS |= SYNC_ALL_STATES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldSyncAllStates, newSyncAllStates, !oldSyncAllStatesESet));
	}

	public void unsetSyncAllStates()
	{
		boolean oldSyncAllStates = (ALL_FLAGS & SYNC_ALL_STATES_EFLAG) != 0;
		boolean oldSyncAllStatesESet = (ALL_FLAGS & SYNC_ALL_STATES_ESETFLAG) != 0;
		// Both bits are cleared, so after unset the getter returns false, matching
		// SYNC_ALL_STATES_EDEFAULT, and eIsSet reports unset.
		ALL_FLAGS &= ~SYNC_ALL_STATES_EFLAG;
		ALL_FLAGS &= ~SYNC_ALL_STATES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldSyncAllStates, SYNC_ALL_STATES_EDEFAULT,
					oldSyncAllStatesESet));
	}

	public boolean isSetSyncAllStates()
	{
		return (ALL_FLAGS & SYNC_ALL_STATES_ESETFLAG) != 0;
	}

	/**
	 * Created on the first getProperties call; null means the list was never requested, which
	 * isSetProperties treats as unset.
	 */
	protected EList properties;

	public List getProperties()
	{
		if (properties == null)
		{
			// The containment list makes this object the container of each added property info and
			// reports changes under local feature 5 plus the offset. The Unsettable variant
			// remembers whether it has been set, which unsetProperties and isSetProperties rely
			// on.
			properties = new EObjectContainmentEList.Unsettable(IPropertyInfoDTO.class, this, 5 + EOFFSET_CORRECTION);
		}
		return properties;
	}

	public void unsetProperties()
	{
		// There is nothing to unset when the list was never created; otherwise the list's unset()
		// empties it and marks it unset.
		if (properties != null)
			((InternalEList.Unsettable) properties).unset();
	}

	public boolean isSetProperties()
	{
		// The null check comes first so that merely asking does not create the list.
		return properties != null && ((InternalEList.Unsettable) properties).isSet();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		// Invoked when a contained property info leaves this container. basicRemove drops it from
		// the list and appends any notification to msgs instead of starting another inverse
		// update.
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 5:
				return ((InternalEList) getProperties()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		// Subtracting the offset turns EClass feature IDs into the local cases 0 to 5. Any other
		// result goes to the superclass with the original ID.
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 0:
				return getName();
			case 1:
				return getMappedName();
			case 2:
				return getQualifierId();
			case 3:
				return getQualifierName();
			case 4:
				// The boolean is returned boxed as one of the shared Boolean constants.
				return isSyncAllStates() ? Boolean.TRUE : Boolean.FALSE;
			case 5:
				return getProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 0:
				setName((String) newValue);
				return;
			case 1:
				setMappedName((String) newValue);
				return;
			case 2:
				setQualifierId((String) newValue);
				return;
			case 3:
				setQualifierName((String) newValue);
				return;
			case 4:
				// Because of unboxing, a null newValue throws NullPointerException here rather
				// than unsetting the feature.
				setSyncAllStates((Boolean) newValue);
				return;
			case 5:
				// The list is replaced, not merged: it is emptied and refilled from newValue,
				// which must be a Collection. On a new object getProperties creates the list
				// first.
				getProperties().clear();
				getProperties().addAll((Collection) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 0:
				unsetName();
				return;
			case 1:
				unsetMappedName();
				return;
			case 2:
				unsetQualifierId();
				return;
			case 3:
				unsetQualifierName();
				return;
			case 4:
				unsetSyncAllStates();
				return;
			case 5:
				// Unlike the string features, which go back to null, this empties the list but
				// keeps the list object.
				unsetProperties();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 0:
				return isSetName();
			case 1:
				return isSetMappedName();
			case 2:
				return isSetQualifierId();
			case 3:
				return isSetQualifierName();
			case 4:
				return isSetSyncAllStates();
			case 5:
				return isSetProperties();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		// Feature IDs asked for through ITypeInfoDTO map to none (-1). Through TypeInfoDTO, local
		// numbers 0 to 5 map to themselves plus the offset and anything else maps to -1. Any other
		// class is answered by the superclass.
		if (baseClass == ITypeInfoDTO.class)
		{
			return -1;
		}
		if (baseClass == TypeInfoDTO.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
				case 0:
					return 0 + EOFFSET_CORRECTION;
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				case 3:
					return 3 + EOFFSET_CORRECTION;
				case 4:
					return 4 + EOFFSET_CORRECTION;
				case 5:
					return 5 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString()
	{
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", mappedName: ");
		if ((ALL_FLAGS & MAPPED_NAME_ESETFLAG) != 0)
			result.append(mappedName);
		else
			result.append("<unset>");
		result.append(", qualifierId: ");
		if ((ALL_FLAGS & QUALIFIER_ID_ESETFLAG) != 0)
			result.append(qualifierId);
		else
			result.append("<unset>");
		result.append(", qualifierName: ");
		if ((ALL_FLAGS & QUALIFIER_NAME_ESETFLAG) != 0)
			result.append(qualifierName);
		else
			result.append("<unset>");
		result.append(", syncAllStates: ");
		// The boolean prints as true or false only when bit 5 marks it set; otherwise it prints
		// <unset>, even though the getter then returns false.
		if ((ALL_FLAGS & SYNC_ALL_STATES_ESETFLAG) != 0)
			result.append((ALL_FLAGS & SYNC_ALL_STATES_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //TypeInfoDTOImpl
