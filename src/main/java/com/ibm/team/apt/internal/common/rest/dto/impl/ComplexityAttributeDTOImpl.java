package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ComplexityAttributeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Adds the attribute's id and its unit to the UIItemDTOImpl features (7 and 8), each unsettable;
 * the attribute's label is the item's label.
 */
public class ComplexityAttributeDTOImpl extends UIItemDTOImpl implements ComplexityAttributeDTO {

	protected static final String ATTRIBUTE_ID_EDEFAULT = null;

	protected String attributeId = ATTRIBUTE_ID_EDEFAULT;

	protected static final int ATTRIBUTE_ID_ESETFLAG = 1 << 7;

	protected static final String UNIT_EDEFAULT = null;

	protected String unit = UNIT_EDEFAULT;

	protected static final int UNIT_ESETFLAG = 1 << 8;

	protected ComplexityAttributeDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.COMPLEXITY_ATTRIBUTE_DTO;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(String newAttributeId) {
		String oldAttributeId = attributeId;
		attributeId = newAttributeId;
		boolean oldAttributeIdESet = (ALL_FLAGS & ATTRIBUTE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= ATTRIBUTE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldAttributeId, attributeId, !oldAttributeIdESet));
	}

	public void unsetAttributeId() {
		String oldAttributeId = attributeId;
		boolean oldAttributeIdESet = (ALL_FLAGS & ATTRIBUTE_ID_ESETFLAG) != 0;
		attributeId = ATTRIBUTE_ID_EDEFAULT;
		ALL_FLAGS &= ~ATTRIBUTE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldAttributeId, ATTRIBUTE_ID_EDEFAULT, oldAttributeIdESet));
	}

	public boolean isSetAttributeId() {
		return (ALL_FLAGS & ATTRIBUTE_ID_ESETFLAG) != 0;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String newUnit) {
		String oldUnit = unit;
		unit = newUnit;
		boolean oldUnitESet = (ALL_FLAGS & UNIT_ESETFLAG) != 0;
		ALL_FLAGS |= UNIT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldUnit, unit, !oldUnitESet));
	}

	public void unsetUnit() {
		String oldUnit = unit;
		boolean oldUnitESet = (ALL_FLAGS & UNIT_ESETFLAG) != 0;
		unit = UNIT_EDEFAULT;
		ALL_FLAGS &= ~UNIT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldUnit, UNIT_EDEFAULT, oldUnitESet));
	}

	public boolean isSetUnit() {
		return (ALL_FLAGS & UNIT_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 7:
				return getAttributeId();
			case 8:
				return getUnit();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 7:
				setAttributeId((String) newValue);
				return;
			case 8:
				setUnit((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 7:
				unsetAttributeId();
				return;
			case 8:
				unsetUnit();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 7:
				return isSetAttributeId();
			case 8:
				return isSetUnit();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (attributeId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ATTRIBUTE_ID_ESETFLAG) != 0) result.append(attributeId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", unit: "); //$NON-NLS-1$
		if ((ALL_FLAGS & UNIT_ESETFLAG) != 0) result.append(unit); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
