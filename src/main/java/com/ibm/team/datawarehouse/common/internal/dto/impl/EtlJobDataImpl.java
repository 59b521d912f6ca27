/*
 * Holds one optional string as an EMF object that records whether it was explicitly set, apart
 * from its value. setData and unsetData change the value and bit 0 of ALL_FLAGS, then notify any
 * attached adapters. The reflective switches map feature ID 0 to these methods, and toString
 * prints "<unset>" while the bit is clear.
 */
package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobData;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class EtlJobDataImpl extends EObjectImpl implements EtlJobData {
	protected int ALL_FLAGS = 0;
	protected static final String DATA_EDEFAULT = null;
	protected String data = DATA_EDEFAULT;
	protected static final int DATA_ESETFLAG = 1 << 0;
	
	protected EtlJobDataImpl() {
		super();
	}
	
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.ETL_JOB_DATA;
	}
	
	@Override
	public String getData() {
		return data;
	}
	
	@Override
	public void setData(String newData) {
		String oldData = data;
		data = newData;
		// Read before the bit is raised, so the notification's last argument is true only when
		// this call moves the feature from unset to set.
		boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
		ALL_FLAGS |= DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldData, data, !oldDataESet));
	}
	
	@Override
	public void unsetData() {
		String oldData = data;
		boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
		// Afterwards getData returns null and isSetData returns false. By contrast, setData(null)
		// stores null but leaves the feature set.
		data = DATA_EDEFAULT;
		ALL_FLAGS &= ~DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldData, DATA_EDEFAULT, oldDataESet));
	}

	@Override
	public boolean isSetData() {
		return (ALL_FLAGS & DATA_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getData();
		}
		return super.eGet(featureID, resolve, coreType);
	}
	
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// A value that is not a String throws ClassCastException, and any ID other than 0 goes
			// to the superclass.
			setData((String)newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}
	
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetData();
			return;
		}
		super.eUnset(featureID);
	}
	
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetData();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (data: ");
		if ((ALL_FLAGS & DATA_ESETFLAG) != 0) result.append(data); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
