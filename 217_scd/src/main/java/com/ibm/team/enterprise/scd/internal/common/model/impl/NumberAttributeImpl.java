/*
 * Holds a numeric attribute made of a namespace string, a local name string and a BigDecimal
 * value, each with its own is-set bit in ALL_FLAGS, so a feature set to null differs from one
 * never set. Each stored feature's set and unset methods update the field and its bit and then,
 * when listeners are attached, send a SET or UNSET notification. The reflective eGet, eSet, eUnset
 * and eIsSet methods subtract EOFFSET_CORRECTION from the incoming feature ID and dispatch to
 * those accessors. The qualified name is derived from the other two parts and has no storage or
 * bit of its own.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.INumberAttribute;
import com.ibm.team.enterprise.scd.internal.common.model.NumberAttribute;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.math.BigDecimal;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class NumberAttributeImpl extends HelperImpl implements NumberAttribute {
	
	/**
	 * Is-set bits for this class: bit 1 is namespace, bit 2 is local name and bit 3 is value.
	 */
	protected int ALL_FLAGS = 0;
	
	protected NumberAttributeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScdPackage.Literals.NUMBER_ATTRIBUTE;
	}
	
	protected static final String NAMESPACE_EDEFAULT = null;
	protected String namespace = NAMESPACE_EDEFAULT;
	protected static final int NAMESPACE_ESETFLAG = (1 << 1);
	
	@Override
	public String getNamespace() {
		return namespace;
	}
	
	public void setNamespace(String newNamespace) {
		String oldNamespace = namespace;
		namespace = newNamespace;
		// The old is-set state is read before the bit is raised, so the notification's last
		// argument is true only when this call turns the feature from unset to set.
		boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
		ALL_FLAGS |= NAMESPACE_ESETFLAG;
		// Notifications are built only when a listener needs them, while the field and bit change
		// either way; 1 + EOFFSET_CORRECTION turns local number 1 back into the real feature ID
		// that listeners see.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldNamespace, namespace, !oldNamespaceESet));
	}
	
	public void unsetNamespace() {
		String oldNamespace = namespace;
		// Unsetting an already unset feature still notifies, but with false as the last argument
		// because the bit was already clear.
		boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
		namespace = NAMESPACE_EDEFAULT;
		ALL_FLAGS &= ~NAMESPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldNamespace, NAMESPACE_EDEFAULT, oldNamespaceESet));
	}
	
	public boolean isSetNamespace() {
		if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0)
			return true;
		return false;
	}
	
	protected static final String LOCAL_NAME_EDEFAULT = null;
	protected String localName = LOCAL_NAME_EDEFAULT;
	protected static final int LOCAL_NAME_ESETFLAG = (1 << 2);
	
	@Override
	public String getLocalName() {
		return localName;
	}
	
	public void setLocalName(String newLocalName) {
		String oldLocalName = localName;
		localName = newLocalName;
		boolean oldLocalNameESet = (ALL_FLAGS & LOCAL_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= LOCAL_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldLocalName, localName, !oldLocalNameESet));
	}
	
	public void unsetLocalName() {
		String oldLocalName = localName;
		boolean oldLocalNameESet = (ALL_FLAGS & LOCAL_NAME_ESETFLAG) != 0;
		localName = LOCAL_NAME_EDEFAULT;
		ALL_FLAGS &= ~LOCAL_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldLocalName, LOCAL_NAME_EDEFAULT, oldLocalNameESet));
	}
	
	public boolean isSetLocalName() {
		if ((ALL_FLAGS & LOCAL_NAME_ESETFLAG) != 0)
			return true;
		return false;
	}
	
	protected static final String QUALIFIED_NAME_EDEFAULT = null;
	
	@Override
	public String getQualifiedName() {
		// Joins namespace and local name with no separator, so namespace "a/" and local name "x"
		// give "a/x".
		return getNamespace()+getLocalName();
	}
	
	public void setQualifiedName(String newQualifiedName) {
		// The qualified name can only be derived, so eSet with local feature 3 reaches this and
		// always throws.
		throw new UnsupportedOperationException();
	}
	
	public void unsetQualifiedName() {
		// Local name is cleared first, so listeners get two UNSET notifications, for feature 2 and
		// then feature 1.
		unsetLocalName();
		unsetNamespace();
	}
	
	public boolean isSetQualifiedName() {
		// A single set part is not enough; both namespace and local name must be set.
		if (isSetLocalName() && isSetNamespace()) {
			return true;
		}
		return false;
	}
	
	protected static final BigDecimal VALUE_EDEFAULT = null;
	protected BigDecimal value = VALUE_EDEFAULT;
	protected static final int VALUE_ESETFLAG = (1 << 3);
	
	public BigDecimal getValue_2() {
		return value;
	}
	
	public void setValue(BigDecimal newValue) {
		BigDecimal oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldValue, value, !oldValueESet));
	}
	
	public void unsetValue() {
		BigDecimal oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldValue, VALUE_EDEFAULT, oldValueESet));
	}
	
	public boolean isSetValue() {
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
			return true;
		return false;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Local numbers run from 1 to 4; if the namespace feature ID were 5, the correction is 4,
		// so ID 7 maps to 3 and returns the qualified name, and IDs outside 1 to 4 go to the
		// superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getNamespace();
			case 2:
				return getLocalName();
			case 3:
				return getQualifiedName();
			case 4:
				return getValue_2();
		}
		return super.eGet(featureID, resolve, coreType);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		// A value of the wrong type fails the cast with ClassCastException; local 3 always throws
		// through setQualifiedName.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setNamespace((String)newValue);
				return;
			case 2:
				setLocalName((String)newValue);
				return;
			case 3:
				setQualifiedName((String)newValue);
				return;
			case 4:
				setValue((BigDecimal)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}
	
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetNamespace();
				return;
			case 2:
				unsetLocalName();
				return;
			case 3:
				unsetQualifiedName();
				return;
			case 4:
				unsetValue();
				return;
		}
		super.eUnset(featureID);
	}
	
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetNamespace();
			case 2:
				return isSetLocalName();
			case 3:
				return isSetQualifiedName();
			case 4:
				return isSetValue();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		// The public interface has no features mapped here, so it yields -1; for the internal
		// interface, local numbers 1 to 4 come back unchanged and anything else gives -1.
		if (baseClass == INumberAttribute.class) {
			return -1;
		}
		if (baseClass == NumberAttribute.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	
	@Override
	public String toString() {
		// A proxy prints only the superclass text and none of the feature values.
		if (eIsProxy()) return super.toString();
		
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (namespace: ");
		// A clear bit prints <unset>, while an explicitly set null prints as null; the derived
		// qualified name is not printed.
		if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0) result.append(namespace); else result.append("<unset>");
		result.append(", localName: ");
		if ((ALL_FLAGS & LOCAL_NAME_ESETFLAG) != 0) result.append(localName); else result.append("<unset>");
		result.append(", value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
	
	/**
	 * Namespace's feature ID in NUMBER_ATTRIBUTE minus 1, so namespace becomes local number 1 and
	 * the others follow; the switches rely on the four IDs being consecutive, and the value is
	 * read from the package when the class loads.
	 */
	private final static int EOFFSET_CORRECTION = ScdPackage.Literals.NUMBER_ATTRIBUTE.getFeatureID(ScdPackage.Literals.NUMBER_ATTRIBUTE__NAMESPACE) - 1;
}
