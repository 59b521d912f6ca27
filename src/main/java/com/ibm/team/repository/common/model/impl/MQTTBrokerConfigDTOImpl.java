/*
 * Holds two optional string features, brokerURL and brokerURLSecure, for an EMF model object, and
 * tracks for each whether it was explicitly set, apart from its value. Typed accessors read and
 * write the fields directly. The reflective eGet, eSet, eUnset and eIsSet route a feature ID to
 * those accessors and hand any other ID to VirtualImpl. Each setter and unsetter updates the value
 * and its bit in eSetFlags first, then sends a change notification only when
 * eNotificationRequired() reports a listener.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.MQTTBrokerConfigDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The MQTTBrokerConfigDTO of the repository metamodel, with its features kept in fields.
 */
public class MQTTBrokerConfigDTOImpl extends VirtualImpl implements MQTTBrokerConfigDTO {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The default is null, so a fresh or unset object returns null from getBrokerURL; only
	 * isSetBrokerURL tells an explicit null from a value never set.
	 */
	protected static final String BROKER_URL_EDEFAULT = null;

	protected String brokerURL = BROKER_URL_EDEFAULT;

	/**
	 * Bit 0 (value 1) of eSetFlags; the secure URL uses bit 1 (value 2), so setting both gives
	 * eSetFlags 3.
	 */
	private static final int BROKER_URL_ESETFLAG = 1 << 0;

	protected static final String BROKER_URL_SECURE_EDEFAULT = null;

	protected String brokerURLSecure = BROKER_URL_SECURE_EDEFAULT;

	private static final int BROKER_URL_SECURE_ESETFLAG = 1 << 1;

	protected MQTTBrokerConfigDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.MQTT_BROKER_CONFIG_DTO;
	}

	public String getBrokerURL() {
		return brokerURL;
	}

	/**
	 * Marks the feature set even when newValue is null or equals the current value. The last
	 * notification argument is the isSet change, true only on the first set: a fresh object set to
	 * a URL reports it, and a second set does not.
	 */
	public void setBrokerURL(String newValue) {
		String old = brokerURL;
		brokerURL = newValue;
		boolean oldESet = (eSetFlags & BROKER_URL_ESETFLAG) != 0;
		eSetFlags |= BROKER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL, old, brokerURL, !oldESet));
	}

	/**
	 * Restores the null default and clears bit 0. The notification reports an isSet change only if
	 * the feature was set before, so a second unset in a row carries that flag as false.
	 */
	public void unsetBrokerURL() {
		String old = brokerURL;
		boolean oldESet = (eSetFlags & BROKER_URL_ESETFLAG) != 0;
		brokerURL = BROKER_URL_EDEFAULT;
		eSetFlags &= ~BROKER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL, old, BROKER_URL_EDEFAULT, oldESet));
	}

	public boolean isSetBrokerURL() {
		return (eSetFlags & BROKER_URL_ESETFLAG) != 0;
	}

	public String getBrokerURLSecure() {
		return brokerURLSecure;
	}

	public void setBrokerURLSecure(String newValue) {
		String old = brokerURLSecure;
		brokerURLSecure = newValue;
		boolean oldESet = (eSetFlags & BROKER_URL_SECURE_ESETFLAG) != 0;
		eSetFlags |= BROKER_URL_SECURE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL_SECURE, old, brokerURLSecure, !oldESet));
	}

	public void unsetBrokerURLSecure() {
		String old = brokerURLSecure;
		boolean oldESet = (eSetFlags & BROKER_URL_SECURE_ESETFLAG) != 0;
		brokerURLSecure = BROKER_URL_SECURE_EDEFAULT;
		eSetFlags &= ~BROKER_URL_SECURE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL_SECURE, old, BROKER_URL_SECURE_EDEFAULT, oldESet));
	}

	public boolean isSetBrokerURLSecure() {
		return (eSetFlags & BROKER_URL_SECURE_ESETFLAG) != 0;
	}

	/**
	 * Feature IDs of this class go to the typed getters, and any other ID falls through to
	 * VirtualImpl, so a feature added here also needs a case in eSet, eUnset and eIsSet.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL:
			return getBrokerURL();
		case RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL_SECURE:
			return getBrokerURLSecure();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue is cast to String, so a value of another type throws ClassCastException before
	 * anything changes.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL:
			setBrokerURL((String) newValue);
			return;
		case RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL_SECURE:
			setBrokerURLSecure((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL:
			unsetBrokerURL();
			return;
		case RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL_SECURE:
			unsetBrokerURLSecure();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL:
			return isSetBrokerURL();
		case RepositoryPackage.MQTT_BROKER_CONFIG_DTO__BROKER_URL_SECURE:
			return isSetBrokerURLSecure();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the inherited text. Otherwise an unset URL prints <unset>, while one
		// set to null prints null, because the check reads the set bit rather than the value.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (brokerURL: "); //$NON-NLS-1$
		if ((eSetFlags & BROKER_URL_ESETFLAG) != 0) result.append(brokerURL); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", brokerURLSecure: "); //$NON-NLS-1$
		if ((eSetFlags & BROKER_URL_SECURE_ESETFLAG) != 0) result.append(brokerURLSecure); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
