/*
 * Holds one optional precedence string as an EMF object, keeping its explicit set state in bit 0
 * of ALL_FLAGS apart from the value. The typed setter and unsetter update both and send SET or
 * UNSET notifications to any attached adapters. The reflective eGet, eSet, eUnset and eIsSet map
 * feature ID 0 onto them, and toString prints "<unset>" while the bit is clear.
 */
package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.PrecedenceDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class PrecedenceDTOImpl extends EObjectImpl implements PrecedenceDTO {
	protected int ALL_FLAGS = 0;
	protected static final String PRECEDENCE_EDEFAULT = null;
	protected String precedence = PRECEDENCE_EDEFAULT;
	protected static final int PRECEDENCE_ESETFLAG = 1 << 0;
	
	protected PrecedenceDTOImpl() {
		super();
	}
	
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.PRECEDENCE_DTO;
	}
	
	@Override
	public String getPrecedence() {
		return precedence;
	}
	
	@Override
	public void setPrecedence(String newPrecedence) {
		String oldPrecedence = precedence;
		precedence = newPrecedence;
		// The earlier state is captured first so the notification can say whether the feature
		// changed from unset to set; a repeated set reports false.
		boolean oldPrecedenceESet = (ALL_FLAGS & PRECEDENCE_ESETFLAG) != 0;
		ALL_FLAGS |= PRECEDENCE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldPrecedence, precedence, !oldPrecedenceESet));
	}
	
	@Override
	public void unsetPrecedence() {
		String oldPrecedence = precedence;
		boolean oldPrecedenceESet = (ALL_FLAGS & PRECEDENCE_ESETFLAG) != 0;
		// Both steps are needed: the value returns to null and isSetPrecedence becomes false.
		// setPrecedence(null), by contrast, stores null but keeps the feature set.
		precedence = PRECEDENCE_EDEFAULT;
		ALL_FLAGS &= ~PRECEDENCE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldPrecedence, PRECEDENCE_EDEFAULT, oldPrecedenceESet));
	}

	@Override
	public boolean isSetPrecedence() {
		return (ALL_FLAGS & PRECEDENCE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Only ID 0 belongs to this class; every other ID is passed to the superclass.
		switch (featureID) {
		case 0:
			return getPrecedence();
		}
		return super.eGet(featureID, resolve, coreType);
	}
	
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setPrecedence((String)newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}
	
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetPrecedence();
			return;
		}
		super.eUnset(featureID);
	}
	
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetPrecedence();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (Precedence: ");
		// Prints the stored value whenever the set bit is on, even if that value is null, and
		// "<unset>" otherwise.
		if ((ALL_FLAGS & PRECEDENCE_ESETFLAG) != 0) result.append(precedence); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
