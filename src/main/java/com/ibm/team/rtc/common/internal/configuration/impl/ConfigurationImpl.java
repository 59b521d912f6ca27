/*
 * Holds a name and a value as two optional String attributes of an EMF model object, each with a
 * flag bit that tells set from unset apart from the value itself. The typed getters and setters do
 * the work, and the reflective eGet, eSet, eUnset and eIsSet route the two feature IDs of the
 * package to them, passing any other ID to EObjectImpl. Every change notifies listeners only when
 * eNotificationRequired says some are attached.
 */
package com.ibm.team.rtc.common.internal.configuration.impl;

import com.ibm.team.rtc.common.internal.configuration.Configuration;
import com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Configuration</b></em>': a named value.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationImpl#getValue <em>Value</em>}</li>
 * </ul>
 * </p>
 */
public class ConfigurationImpl extends EObjectImpl implements Configuration {
	/**
	 * Bit flags recording which attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Bit 0 of ALL_FLAGS; the value flag takes bit 1, so both fit in one int.
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

	protected static final String VALUE_EDEFAULT = null;

	protected String value = VALUE_EDEFAULT;

	protected static final int VALUE_ESETFLAG = 1 << 1;

	/**
	 * Protected so that instances come from ConfigurationFactory.createConfiguration.
	 */
	protected ConfigurationImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ConfigurationPackage.Literals.CONFIGURATION;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The old set state is read before the flag is raised, so the notification can say whether
		// this call changed it: on a fresh object setName("a") reports a set-state change, a
		// following setName("b") does not.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// Setting null still marks the name as set, so isSetName is true and toString prints null
		// rather than <unset>.
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ConfigurationPackage.CONFIGURATION__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// Goes back to the default and clears bit 0; the notification reports a set-state change
		// only if the name was set before.
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ConfigurationPackage.CONFIGURATION__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ConfigurationPackage.CONFIGURATION__VALUE, oldValue, value, !oldValueESet));
	}

	public void unsetValue() {
		String oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ConfigurationPackage.CONFIGURATION__VALUE, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ConfigurationPackage.CONFIGURATION__NAME:
				return getName();
			case ConfigurationPackage.CONFIGURATION__VALUE:
				return getValue();
		}
		// IDs of other features are handled by EObjectImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ConfigurationPackage.CONFIGURATION__NAME:
				// A value that is not a String fails here with a ClassCastException.
				setName((String)newValue);
				return;
			case ConfigurationPackage.CONFIGURATION__VALUE:
				setValue((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ConfigurationPackage.CONFIGURATION__NAME:
				unsetName();
				return;
			case ConfigurationPackage.CONFIGURATION__VALUE:
				unsetValue();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ConfigurationPackage.CONFIGURATION__NAME:
				return isSetName();
			case ConfigurationPackage.CONFIGURATION__VALUE:
				return isSetValue();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy has no loaded attributes, so only the base text is given.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// Shows the flag, not the value: an unset attribute reads <unset>, e.g. ... (name: a,
		// value: <unset>).
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ConfigurationImpl
