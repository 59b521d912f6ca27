/*
 * Holds the values of one property description as an EMF data object and reports each change to
 * listeners. The name, display name and transformer strings are plain fields, while the identifier
 * and modifier booleans live only as bits of ALL_FLAGS. ALL_FLAGS also records, for every
 * single-valued feature, whether it has been set. The two string lists are created on first access
 * and track their own set state. The generic eGet, eSet, eUnset and eIsSet switch on the feature
 * IDs of RcpPackage and delegate to the typed accessors, passing any other ID to the superclass.
 */
package com.ibm.team.interop.common.internal.rcp.dto.impl;

import com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.RcpPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The rcp model object of an external type's property, as RcpPackage describes PROPERTY_INFO_DTO:
 * name, display name, whether it identifies or modifies the resource, its allowed values, the
 * properties it requires and its transformer. Every feature is unsettable.
 */
public class PropertyInfoDTOImpl extends EDataObjectImpl implements PropertyInfoDTO {

	/**
	 * Bits of the set state of each feature and of the two boolean values.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Each single-valued feature owns one ESETFLAG bit, and the two booleans also own an EFLAG bit
	 * for their value. Example: setIdentifier(true) on a new object sets bits 2 and 3, so
	 * ALL_FLAGS becomes 12; a later unsetIdentifier clears both, and ALL_FLAGS is 0 again.
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;
	protected static final int DISPLAYNAME_ESETFLAG = 1 << 1;
	protected static final int IDENTIFIER_EFLAG = 1 << 2;
	protected static final int IDENTIFIER_ESETFLAG = 1 << 3;
	protected static final int MODIFIER_EFLAG = 1 << 4;
	protected static final int MODIFIER_ESETFLAG = 1 << 5;
	protected static final int TRANSFORMER_ESETFLAG = 1 << 6;

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final String DISPLAYNAME_EDEFAULT = null;
	protected String displayname = DISPLAYNAME_EDEFAULT;

	/**
	 * Defaults of the two booleans. No field holds their values; they are read from the EFLAG
	 * bits, so a cleared bit means false.
	 */
	protected static final boolean IDENTIFIER_EDEFAULT = false;
	protected static final boolean MODIFIER_EDEFAULT = false;

	/**
	 * Both lists stay null until their getter first runs; see getAllowedValues.
	 */
	protected EList allowedValues;
	protected EList requiredProperties;

	protected static final String TRANSFORMER_EDEFAULT = null;
	protected String transformer = TRANSFORMER_EDEFAULT;

	protected PropertyInfoDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RcpPackage.Literals.PROPERTY_INFO_DTO;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The old set state is read before the flag is raised, so the notification can tell
		// whether this call turned an unset feature into a set one. Its last argument is true only
		// on the first set after creation or after an unset. Setting null still marks the name as
		// set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.PROPERTY_INFO_DTO__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		// The old value and set state are captured before clearing. The UNSET notification then
		// carries the value being dropped and reports a set-state change only if the name had been
		// set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.PROPERTY_INFO_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String newDisplayname) {
		String oldDisplayname = displayname;
		displayname = newDisplayname;
		boolean oldDisplaynameESet = (ALL_FLAGS & DISPLAYNAME_ESETFLAG) != 0;
		ALL_FLAGS |= DISPLAYNAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.PROPERTY_INFO_DTO__DISPLAYNAME, oldDisplayname, displayname, !oldDisplaynameESet));
	}

	public void unsetDisplayname() {
		String oldDisplayname = displayname;
		boolean oldDisplaynameESet = (ALL_FLAGS & DISPLAYNAME_ESETFLAG) != 0;
		displayname = DISPLAYNAME_EDEFAULT;
		ALL_FLAGS &= ~DISPLAYNAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.PROPERTY_INFO_DTO__DISPLAYNAME, oldDisplayname, DISPLAYNAME_EDEFAULT, oldDisplaynameESet));
	}

	public boolean isSetDisplayname() {
		return (ALL_FLAGS & DISPLAYNAME_ESETFLAG) != 0;
	}

	public boolean isIdentifier() {
		return (ALL_FLAGS & IDENTIFIER_EFLAG) != 0;
	}

	public void setIdentifier(boolean newIdentifier) {
		// The previous value is taken from the bit before it is changed, because no separate field
		// keeps it.
		boolean oldIdentifier = (ALL_FLAGS & IDENTIFIER_EFLAG) != 0;
		if (newIdentifier)
			ALL_FLAGS |= IDENTIFIER_EFLAG;
		else
			ALL_FLAGS &= ~IDENTIFIER_EFLAG;
		boolean oldIdentifierESet = (ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0;
		ALL_FLAGS |= IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.PROPERTY_INFO_DTO__IDENTIFIER, oldIdentifier, newIdentifier, !oldIdentifierESet));
	}

	public void unsetIdentifier() {
		boolean oldIdentifier = (ALL_FLAGS & IDENTIFIER_EFLAG) != 0;
		boolean oldIdentifierESet = (ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0;
		// Clearing both bits returns the value to false and the state to unset. Clearing only the
		// ESETFLAG bit would leave isIdentifier true while isSetIdentifier reports false.
		ALL_FLAGS &= ~IDENTIFIER_EFLAG;
		ALL_FLAGS &= ~IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.PROPERTY_INFO_DTO__IDENTIFIER, oldIdentifier, IDENTIFIER_EDEFAULT, oldIdentifierESet));
	}

	public boolean isSetIdentifier() {
		return (ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0;
	}

	public boolean isModifier() {
		return (ALL_FLAGS & MODIFIER_EFLAG) != 0;
	}

	/**
	 * Works like setIdentifier, on bits 4 and 5.
	 */
	public void setModifier(boolean newModifier) {
		boolean oldModifier = (ALL_FLAGS & MODIFIER_EFLAG) != 0;
		if (newModifier)
			ALL_FLAGS |= MODIFIER_EFLAG;
		else
			ALL_FLAGS &= ~MODIFIER_EFLAG;
		boolean oldModifierESet = (ALL_FLAGS & MODIFIER_ESETFLAG) != 0;
		ALL_FLAGS |= MODIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.PROPERTY_INFO_DTO__MODIFIER, oldModifier, newModifier, !oldModifierESet));
	}

	public void unsetModifier() {
		boolean oldModifier = (ALL_FLAGS & MODIFIER_EFLAG) != 0;
		boolean oldModifierESet = (ALL_FLAGS & MODIFIER_ESETFLAG) != 0;
		ALL_FLAGS &= ~MODIFIER_EFLAG;
		ALL_FLAGS &= ~MODIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.PROPERTY_INFO_DTO__MODIFIER, oldModifier, MODIFIER_EDEFAULT, oldModifierESet));
	}

	public boolean isSetModifier() {
		return (ALL_FLAGS & MODIFIER_ESETFLAG) != 0;
	}

	public List getAllowedValues() {
		// The unsettable list is built on first access and tied to this object and the
		// ALLOWED_VALUES feature, so changes to it notify through this object. From then on, the
		// list itself tracks whether the feature counts as set (see isSetAllowedValues).
		if (allowedValues == null) {
			allowedValues = new EDataTypeEList.Unsettable(String.class, this, RcpPackage.PROPERTY_INFO_DTO__ALLOWED_VALUES);
		}
		return allowedValues;
	}

	public void unsetAllowedValues() {
		// A list that was never created has nothing to unset, so no list is built just to clear
		// it.
		if (allowedValues != null)
			((InternalEList.Unsettable) allowedValues).unset();
	}

	public boolean isSetAllowedValues() {
		// False while the list was never created, and it does not create one.
		return allowedValues != null && ((InternalEList.Unsettable) allowedValues).isSet();
	}

	/**
	 * Built lazily in the same way as allowedValues.
	 */
	public List getRequiredProperties() {
		if (requiredProperties == null) {
			requiredProperties = new EDataTypeEList.Unsettable(String.class, this, RcpPackage.PROPERTY_INFO_DTO__REQUIRED_PROPERTIES);
		}
		return requiredProperties;
	}

	public void unsetRequiredProperties() {
		if (requiredProperties != null)
			((InternalEList.Unsettable) requiredProperties).unset();
	}

	public boolean isSetRequiredProperties() {
		return requiredProperties != null && ((InternalEList.Unsettable) requiredProperties).isSet();
	}

	public String getTransformer() {
		return transformer;
	}

	public void setTransformer(String newTransformer) {
		String oldTransformer = transformer;
		transformer = newTransformer;
		boolean oldTransformerESet = (ALL_FLAGS & TRANSFORMER_ESETFLAG) != 0;
		ALL_FLAGS |= TRANSFORMER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.PROPERTY_INFO_DTO__TRANSFORMER, oldTransformer, transformer, !oldTransformerESet));
	}

	public void unsetTransformer() {
		String oldTransformer = transformer;
		boolean oldTransformerESet = (ALL_FLAGS & TRANSFORMER_ESETFLAG) != 0;
		transformer = TRANSFORMER_EDEFAULT;
		ALL_FLAGS &= ~TRANSFORMER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.PROPERTY_INFO_DTO__TRANSFORMER, oldTransformer, TRANSFORMER_EDEFAULT, oldTransformerESet));
	}

	public boolean isSetTransformer() {
		return (ALL_FLAGS & TRANSFORMER_ESETFLAG) != 0;
	}

	/**
	 * Dispatches on the feature ID. The booleans are boxed because the generic API returns Object;
	 * the resolve and coreType flags play no part for these features.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case RcpPackage.PROPERTY_INFO_DTO__NAME:
				return getName();
			case RcpPackage.PROPERTY_INFO_DTO__DISPLAYNAME:
				return getDisplayname();
			case RcpPackage.PROPERTY_INFO_DTO__IDENTIFIER:
				return isIdentifier() ? Boolean.TRUE : Boolean.FALSE;
			case RcpPackage.PROPERTY_INFO_DTO__MODIFIER:
				return isModifier() ? Boolean.TRUE : Boolean.FALSE;
			case RcpPackage.PROPERTY_INFO_DTO__ALLOWED_VALUES:
				return getAllowedValues();
			case RcpPackage.PROPERTY_INFO_DTO__REQUIRED_PROPERTIES:
				return getRequiredProperties();
			case RcpPackage.PROPERTY_INFO_DTO__TRANSFORMER:
				return getTransformer();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case RcpPackage.PROPERTY_INFO_DTO__NAME:
				setName((String) newValue);
				return;
			case RcpPackage.PROPERTY_INFO_DTO__DISPLAYNAME:
				setDisplayname((String) newValue);
				return;
			case RcpPackage.PROPERTY_INFO_DTO__IDENTIFIER:
				// newValue must be a Boolean; a null here fails when unboxed rather than unsetting
				// the feature.
				setIdentifier(((Boolean) newValue).booleanValue());
				return;
			case RcpPackage.PROPERTY_INFO_DTO__MODIFIER:
				setModifier(((Boolean) newValue).booleanValue());
				return;
			case RcpPackage.PROPERTY_INFO_DTO__ALLOWED_VALUES:
				// Replacing a list value clears the list and copies the given collection's
				// elements in, creating the list first if needed, so the caller's collection
				// itself is not kept. Example: eSet with [a, b] on a list holding [c] leaves [a,
				// b].
				getAllowedValues().clear();
				getAllowedValues().addAll((Collection) newValue);
				return;
			case RcpPackage.PROPERTY_INFO_DTO__REQUIRED_PROPERTIES:
				getRequiredProperties().clear();
				getRequiredProperties().addAll((Collection) newValue);
				return;
			case RcpPackage.PROPERTY_INFO_DTO__TRANSFORMER:
				setTransformer((String) newValue);
				return;
		}
		// Feature IDs not handled by this class go to the superclass.
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case RcpPackage.PROPERTY_INFO_DTO__NAME:
				unsetName();
				return;
			case RcpPackage.PROPERTY_INFO_DTO__DISPLAYNAME:
				unsetDisplayname();
				return;
			case RcpPackage.PROPERTY_INFO_DTO__IDENTIFIER:
				unsetIdentifier();
				return;
			case RcpPackage.PROPERTY_INFO_DTO__MODIFIER:
				unsetModifier();
				return;
			case RcpPackage.PROPERTY_INFO_DTO__ALLOWED_VALUES:
				unsetAllowedValues();
				return;
			case RcpPackage.PROPERTY_INFO_DTO__REQUIRED_PROPERTIES:
				unsetRequiredProperties();
				return;
			case RcpPackage.PROPERTY_INFO_DTO__TRANSFORMER:
				unsetTransformer();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set-state bits or the lists' own state, not from the values. A feature set
	 * to its default, such as identifier false, still reports true.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case RcpPackage.PROPERTY_INFO_DTO__NAME:
				return isSetName();
			case RcpPackage.PROPERTY_INFO_DTO__DISPLAYNAME:
				return isSetDisplayname();
			case RcpPackage.PROPERTY_INFO_DTO__IDENTIFIER:
				return isSetIdentifier();
			case RcpPackage.PROPERTY_INFO_DTO__MODIFIER:
				return isSetModifier();
			case RcpPackage.PROPERTY_INFO_DTO__ALLOWED_VALUES:
				return isSetAllowedValues();
			case RcpPackage.PROPERTY_INFO_DTO__REQUIRED_PROPERTIES:
				return isSetRequiredProperties();
			case RcpPackage.PROPERTY_INFO_DTO__TRANSFORMER:
				return isSetTransformer();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy is shown with the superclass text alone, without feature values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// Each single-valued feature prints <unset> unless its ESETFLAG bit is on; a name set to
		// null prints null instead.
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", displayname: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DISPLAYNAME_ESETFLAG) != 0) result.append(displayname); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", identifier: "); //$NON-NLS-1$
		if ((ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0) result.append((ALL_FLAGS & IDENTIFIER_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", modifier: "); //$NON-NLS-1$
		if ((ALL_FLAGS & MODIFIER_ESETFLAG) != 0) result.append((ALL_FLAGS & MODIFIER_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", allowedValues: "); //$NON-NLS-1$
		// Lists are appended as they are, so a list that was never created prints null, and a
		// created one prints its elements, for example [a, b].
		result.append(allowedValues);
		result.append(", requiredProperties: "); //$NON-NLS-1$
		result.append(requiredProperties);
		result.append(", transformer: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TRANSFORMER_ESETFLAG) != 0) result.append(transformer); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //PropertyInfoDTOImpl
