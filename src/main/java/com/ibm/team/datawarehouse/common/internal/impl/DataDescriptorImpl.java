/*
 * Adds a data provider name to a table descriptor, tracking both its value and whether it was set,
 * and reports changes to listeners. The set state is bit 8 of ALL_FLAGS, a field inherited from
 * the superclass and shared with its own flags, so this bit must not be one the superclass uses.
 */
package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.internal.DataDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A table whose rows a named data provider fills. Its one feature, the provider, follows the
 * table's features (ID 10) and keeps its set state in the next bit of the shared flags.
 */
public class DataDescriptorImpl extends TableDescriptorImpl implements DataDescriptor {
	protected static final String DATA_PROVIDER_EDEFAULT = null;

	protected String dataProvider = DATA_PROVIDER_EDEFAULT;

	/**
	 * 1 << 8 is 256, i.e. bit 8 of ALL_FLAGS.
	 */
	protected static final int DATA_PROVIDER_ESETFLAG = 1 << 8;

	protected DataDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.DATA_DESCRIPTOR;
	}

	public String getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(String newDataProvider) {
		String oldDataProvider = dataProvider;
		dataProvider = newDataProvider;
		// The old set state is read before the bit is ORed in, so the notification's last argument
		// tells listeners whether the set state changed: true on the first set, false on later
		// ones.
		boolean oldDataProviderESet = (ALL_FLAGS & DATA_PROVIDER_ESETFLAG) != 0;
		ALL_FLAGS |= DATA_PROVIDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldDataProvider, dataProvider, !oldDataProviderESet));
	}

	public void unsetDataProvider() {
		String oldDataProvider = dataProvider;
		// Passing the old flag means unsetting a provider that was already unset reports no change
		// of set state.
		boolean oldDataProviderESet = (ALL_FLAGS & DATA_PROVIDER_ESETFLAG) != 0;
		dataProvider = DATA_PROVIDER_EDEFAULT;
		ALL_FLAGS &= ~DATA_PROVIDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldDataProvider, DATA_PROVIDER_EDEFAULT, oldDataProviderESet));
	}

	public boolean isSetDataProvider() {
		return (ALL_FLAGS & DATA_PROVIDER_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		if (featureID == 10)
			return getDataProvider();
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		if (featureID == 10) {
			setDataProvider((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		if (featureID == 10) {
			unsetDataProvider();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		if (featureID == 10)
			return isSetDataProvider();
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (dataProvider: "); //$NON-NLS-1$
		// The flag decides the text: an unset provider prints "<unset>", while one set to null
		// prints "null".
		if ((ALL_FLAGS & DATA_PROVIDER_ESETFLAG) != 0) result.append(dataProvider); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
