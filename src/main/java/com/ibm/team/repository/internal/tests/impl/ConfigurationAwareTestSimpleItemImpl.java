/*
 * Gives the configuration-aware simple item base one optional string attribute, data. It can be
 * read and written through getData, setData, unsetData and isSetData, and through the reflective
 * eGet, eSet, eUnset and eIsSet switches. A bit in ALL_FLAGS, not the field's value, records
 * whether data is set. The switches shift the incoming package feature ID by EOFFSET_CORRECTION so
 * the data feature lands on local ID 17; other IDs reach the superclass.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareSimpleItemImpl;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItem;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItemHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ConfigurationAwareTestSimpleItemImpl extends ConfigurationAwareSimpleItemImpl implements ConfigurationAwareTestSimpleItem {
	protected int ALL_FLAGS = 0;
	/**
	 * The default value for the '{@link com.ibm.team.repository.internal.tests.impl.ConfigurationAwareTestSimpleItemImpl#getData() <em>Data</em>}' attribute.
	 * @see com.ibm.team.repository.internal.tests.impl.ConfigurationAwareTestSimpleItemImpl#getData()
	 */
	protected static final String DATA_EDEFAULT = null;

	/**
	 * The cached value of the '{@link com.ibm.team.repository.internal.tests.impl.ConfigurationAwareTestSimpleItemImpl#getData() <em>Data</em>}' attribute.
	 * @see com.ibm.team.repository.internal.tests.impl.ConfigurationAwareTestSimpleItemImpl#getData()
	 */
	protected String data = DATA_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS that marks the data attribute as set.
	 */
	protected static final int DATA_ESETFLAG = 1 << 11;

	/**
	 * Shift between the local feature IDs used below and the IDs in the package.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.CONFIGURATION_AWARE_TEST_SIMPLE_ITEM.getFeatureID(TestsPackage.Literals.CONFIGURATION_AWARE_TEST_SIMPLE_ITEM__DATA) - 17;

	protected ConfigurationAwareTestSimpleItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.CONFIGURATION_AWARE_TEST_SIMPLE_ITEM;
	}

	public String getData() {
		return data;
	}

	/**
	 * Sets the bit unconditionally, even for null. The notification's is-set-change argument is
	 * true only when the bit was clear before this call.
	 */
	public void setData(String newData) {
		String oldData = data;
		data = newData;
		boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
		ALL_FLAGS |= DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldData, data, !oldDataESet));
	}

	/**
	 * Puts data back to DATA_EDEFAULT and clears the bit, notifying with the previous set state as
	 * the last argument.
	 */
	public void unsetData() {
		String oldData = data;
		boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
		data = DATA_EDEFAULT;
		ALL_FLAGS &= ~DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldData, DATA_EDEFAULT, oldDataESet));
	}

	public boolean isSetData() {
		if ((ALL_FLAGS & DATA_ESETFLAG) != 0) return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Example: with data at package ID 20, EOFFSET_CORRECTION is 3, so 20 - 3 = 17 selects
		// getData.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getData();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setData((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetData();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetData();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Returns -1 for any ID when asked about the handle interface, which adds no features. For
	 * ConfigurationAwareTestSimpleItem it returns the data ID unchanged and -1 for anything else.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ConfigurationAwareTestSimpleItemHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ConfigurationAwareTestSimpleItem.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (data: ");
		// Checks the bit rather than null, so after setData(null) this prints (data: null), while
		// a never-set item prints (data: <unset>).
		if ((ALL_FLAGS & DATA_ESETFLAG) != 0) result.append(data); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ConfigurationAwareTestSimpleItemImpl
