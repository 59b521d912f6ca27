/*
 * Implements an EMF helper object with three unsettable attributes: two strings, match and name,
 * and a double, weight. Each attribute has a value field, a default, and its own bit in ALL_FLAGS
 * that setX raises and unsetX clears, so "set to the default" can be told apart from "never set".
 * The reflective eGet, eSet, eUnset and eIsSet methods shift the incoming feature ID by
 * EOFFSET_CORRECTION and route it to those typed methods; other IDs go to HelperImpl. toString
 * reports each attribute or "<unset>" according to the same bits.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.FieldDescription;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class FieldDescriptionImpl extends HelperImpl implements FieldDescription
{
	/**
	 * Bits 1, 2 and 3 (values 2, 4 and 8) mark match, name and weight as explicitly set; no other
	 * bit is touched here.
	 */
	protected int ALL_FLAGS = 0;


	protected FieldDescriptionImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return ResourcePackage.Literals.FIELD_DESCRIPTION;
	}
	

	protected static final String MATCH_EDEFAULT = null;

	/**
	 * Starts as null and unset; setMatch(null) keeps null but marks it set.
	 */
	protected String match = MATCH_EDEFAULT;

	protected static final int MATCH_ESETFLAG = 1 << 1;

	public String getMatch() {
		return match;
	}

	public void setMatch(String newMatch) {
		String oldMatch = match;
		// Stored as given, with no check on null or content.
		match = newMatch;
		// Taken before the OR below so the SET notification's last argument is true only for the
		// first set after construction or after unsetMatch.
		boolean oldMatchESet = (ALL_FLAGS & MATCH_ESETFLAG) != 0;
		ALL_FLAGS |= MATCH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + ResourcePackage.FIELD_DESCRIPTION__MATCH, oldMatch, match, !oldMatchESet));
	}

	public void unsetMatch() {
		String oldMatch = match;
		// Read before clearing so the UNSET notification reports a set-state change only when
		// match had been set.
		boolean oldMatchESet = (ALL_FLAGS & MATCH_ESETFLAG) != 0;
		match = MATCH_EDEFAULT;
		ALL_FLAGS &= ~MATCH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + ResourcePackage.FIELD_DESCRIPTION__MATCH, oldMatch, MATCH_EDEFAULT, oldMatchESet));
	}

	public boolean isSetMatch() {
		if ((ALL_FLAGS & MATCH_ESETFLAG) != 0)
			return true;
		return false;
	}

	protected static final String NAME_EDEFAULT = null;

	/**
	 * Follows the same rules as match: null default, set flag independent of the value.
	 */
	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 2;

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		// Stored as given; calling setName with the same value still raises the flag and sends a
		// notification.
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + ResourcePackage.FIELD_DESCRIPTION__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + ResourcePackage.FIELD_DESCRIPTION__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	protected static final double WEIGHT_EDEFAULT = 0.0;

	/**
	 * 0.0 is both the initial value and what unsetWeight restores; setWeight(0.0) differs only in
	 * raising the flag.
	 */
	protected double weight = WEIGHT_EDEFAULT;

	protected static final int WEIGHT_ESETFLAG = 1 << 3;

	public double getWeight() {
		return weight;
	}

	public void setWeight(double newWeight) {
		double oldWeight = weight;
		// Any double is accepted, including negative values and NaN.
		weight = newWeight;
		boolean oldWeightESet = (ALL_FLAGS & WEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= WEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + ResourcePackage.FIELD_DESCRIPTION__WEIGHT, oldWeight, weight, !oldWeightESet));
	}

	public void unsetWeight() {
		double oldWeight = weight;
		// Snapshot taken before the flag is cleared, so the UNSET notice reports whether weight
		// had been set.
		boolean oldWeightESet = (ALL_FLAGS & WEIGHT_ESETFLAG) != 0;
		weight = WEIGHT_EDEFAULT;
		ALL_FLAGS &= ~WEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + ResourcePackage.FIELD_DESCRIPTION__WEIGHT, oldWeight, WEIGHT_EDEFAULT, oldWeightESet));
	}

	public boolean isSetWeight() {
		if ((ALL_FLAGS & WEIGHT_ESETFLAG) != 0)
			return true;
		return false;
	}


	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The incoming ID minus EOFFSET_CORRECTION is compared with the package constants; IDs not
		// handled here go to HelperImpl.
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.FIELD_DESCRIPTION__MATCH:
				return getMatch();
			case ResourcePackage.FIELD_DESCRIPTION__NAME:
				return getName();
			case ResourcePackage.FIELD_DESCRIPTION__WEIGHT:
				// The primitive is boxed because the reflective API returns Object.
				return new Double(getWeight());
		}
		return super.eGet(featureID, resolve, coreType);
	}


	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.FIELD_DESCRIPTION__MATCH:
				setMatch((String)newValue);
				return;
			case ResourcePackage.FIELD_DESCRIPTION__NAME:
				setName((String)newValue);
				return;
			case ResourcePackage.FIELD_DESCRIPTION__WEIGHT:
				// newValue must be a non-null Double: null throws NullPointerException and any
				// other type throws ClassCastException.
				setWeight(((Double)newValue).doubleValue());
				return;
		}
		super.eSet(featureID, newValue);
	}


	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.FIELD_DESCRIPTION__MATCH:
				unsetMatch();
				return;
			case ResourcePackage.FIELD_DESCRIPTION__NAME:
				unsetName();
				return;
			case ResourcePackage.FIELD_DESCRIPTION__WEIGHT:
				unsetWeight();
				return;
		}
		super.eUnset(featureID);
	}


	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.FIELD_DESCRIPTION__MATCH:
				return isSetMatch();
			case ResourcePackage.FIELD_DESCRIPTION__NAME:
				return isSetName();
			case ResourcePackage.FIELD_DESCRIPTION__WEIGHT:
				return isSetWeight();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Maps FieldDescription's feature numbering to this class's; unknown IDs return -1, and
		// any other base class is left to HelperImpl.
		if (baseClass == FieldDescription.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case ResourcePackage.FIELD_DESCRIPTION__MATCH: return EOFFSET_CORRECTION + ResourcePackage.FIELD_DESCRIPTION__MATCH;
				case ResourcePackage.FIELD_DESCRIPTION__NAME: return EOFFSET_CORRECTION + ResourcePackage.FIELD_DESCRIPTION__NAME;
				case ResourcePackage.FIELD_DESCRIPTION__WEIGHT: return EOFFSET_CORRECTION + ResourcePackage.FIELD_DESCRIPTION__WEIGHT;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Difference between the ID the EClass reports for match and the package constant; for example
	 * a reported 5 against a constant 1 gives 4, so an incoming 7 is handled as constant 3,
	 * weight.
	 */
	private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.FIELD_DESCRIPTION.getFeatureID(ResourcePackage.Literals.FIELD_DESCRIPTION__MATCH) - ResourcePackage.FIELD_DESCRIPTION__MATCH;


	public String toString() {
		// A proxy that is not yet resolved prints only the base representation.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (match: ");
		if ((ALL_FLAGS & MATCH_ESETFLAG) != 0) result.append(match); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", weight: ");
		// A weight explicitly set to 0.0 prints "0.0", while a never-set weight prints "<unset>".
		if ((ALL_FLAGS & WEIGHT_ESETFLAG) != 0) result.append(weight); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
