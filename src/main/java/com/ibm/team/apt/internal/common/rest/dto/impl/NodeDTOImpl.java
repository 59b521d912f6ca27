/*
 * Represents a node as an EMF object holding a string value and a list of outgoing strings. The
 * value keeps its set state in bit 1 of ALL_FLAGS, while the outgoing list tracks its own, and the
 * reflective methods map feature ID 0 to the outgoing list and 1 to the value, passing other IDs
 * to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.NodeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Node DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.NodeDTOImpl#getOutgoing <em>Outgoing</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.NodeDTOImpl#getValue <em>Value</em>}</li>
 * </ul>
 */
public class NodeDTOImpl extends EObjectImpl implements NodeDTO {
	protected int ALL_FLAGS = 0;
	
	/**
	 * The cached value of the '{@link #getOutgoing() <em>Outgoing</em>}' attribute list.
	 * @see #getOutgoing()
	 */
	protected EList outgoing;

	/**
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * @see #getValue()
	 */
	protected static final String VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * @see #getValue()
	 */
	protected String value = VALUE_EDEFAULT;

	/**
	 * The flag representing whether the value attribute has been set.
	 */
	protected static final int VALUE_ESETFLAG = 1;

	protected NodeDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.NODE_DTO;
	}

	/**
	 * Creates the list lazily; it holds Strings under feature ID 0 and keeps them unique, so
	 * adding an entry already present does not add a second copy.
	 */
	public List getOutgoing() {
		if (outgoing == null) {
			outgoing = new EDataTypeUniqueEList.Unsettable(String.class, this, 0);
		}
		return outgoing;
	}

	/**
	 * Does nothing if the list was never created; otherwise empties it and marks it unset.
	 */
	public void unsetOutgoing() {
		if (outgoing != null) ((InternalEList.Unsettable)outgoing).unset();
	}

	public boolean isSetOutgoing() {
		// Checks for null first so the query does not create the list.
		return outgoing != null && ((InternalEList.Unsettable)outgoing).isSet();
	}

	public String getValue() {
		return value;
	}

	/**
	 * Sets bit 1 even for null, so isSetValue can be true while getValue returns null; the last
	 * notification argument is true only on the change from unset to set.
	 */
	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldValue, value, !oldValueESet));
	}

	/**
	 * Restores the null default and clears bit 1; the notification flags a set-state change only
	 * if the value had been set.
	 */
	public void unsetValue() {
		String oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getOutgoing();
			case 1:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Replaces the entries in place; repeats in the collection collapse to one copy each, and the
	 * list counts as set afterwards even when the collection is empty.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getOutgoing().clear();
				getOutgoing().addAll((Collection)newValue);
				return;
			case 1:
				setValue((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetOutgoing();
				return;
			case 1:
				unsetValue();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetOutgoing();
			case 1:
				return isSetValue();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * The outgoing field is appended directly, so a list never created prints as null; the value
	 * shows <unset> when its bit is clear, while a value set to null prints as null.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (outgoing: ");
		result.append(outgoing);
		result.append(", value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //NodeDTOImpl
