/*
 * Holds a tag's name and integer weight as a model object in which each of the two features can be
 * explicitly set or unset. Bits in ALL_FLAGS track that set state apart from the stored value. The
 * typed accessors change a field, flip its set bit and send an EMF notification when listeners
 * need one. The generic eGet, eSet, eUnset and eIsSet turn a model feature id into one of those
 * accessors through EOFFSET_CORRECTION, and pass any other id to the superclass.
 */
package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.Tag;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class TagImpl extends HelperImpl implements Tag {
	
	protected static final String NAME_EDEFAULT = null;
	protected static final int WEIGHT_EDEFAULT = 0;
	protected String name = NAME_EDEFAULT;
	protected int weight = WEIGHT_EDEFAULT;
	/**
	 * Set-state bits: bit 1 marks name and bit 2 marks weight as explicitly set, so a caller's
	 * null name or zero weight can be told apart from the untouched default.
	 */
	protected int ALL_FLAGS = 0;
	protected static final int NAME_ESETFLAG = 1 << 1;
	protected static final int WEIGHT_ESETFLAG = 1 << 2;
	protected TagImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return SocialPackage.Literals.TAG;
	}
	public String getName() {
		return name;
	}
	/**
	 * Marks the name as set even when the value is unchanged. The notification's last argument is
	 * true only when this call moves the name from unset to set.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 1, oldName, name, !oldNameESet));
	}
	/**
	 * Sends the UNSET notification even if the name was never set; in that case its
	 * set-state-change argument is false.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 1, oldName, NAME_EDEFAULT, oldNameESet));
	}
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int newWeight) {
		int oldWeight = weight;
		weight = newWeight;
		boolean oldWeightESet = (ALL_FLAGS & WEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= WEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 2, oldWeight, weight, !oldWeightESet));
	}
	public void unsetWeight() {
		int oldWeight = weight;
		boolean oldWeightESet = (ALL_FLAGS & WEIGHT_ESETFLAG) != 0;
		weight = WEIGHT_EDEFAULT;
		ALL_FLAGS &= ~WEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 2, oldWeight, WEIGHT_EDEFAULT, oldWeightESet));
	}
	public boolean isSetWeight() {
		return (ALL_FLAGS & WEIGHT_ESETFLAG) != 0;
	}
	/**
	 * Subtracting the offset yields local number 1 or 2. For example, if the model gave name the
	 * id 5, the offset is 4, so ids 5 and 6 reach cases 1 and 2 and every other id goes to the
	 * superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getName();
			case 2:
				return new Integer(getWeight());
		}
		return super.eGet(featureID, resolve, coreType);
	}
	/**
	 * Weight needs a non-null Integer, because the unboxing throws on null and the cast throws on
	 * any other type.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setWeight(((Integer)newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetName();
				return;
			case 2:
				unsetWeight();
				return;
		}
		super.eUnset(featureID);
	}
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetName();
			case 2:
				return isSetWeight();
		}
		return super.eIsSet(featureID);
	}
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == Tag.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	
	/**
	 * An unset name prints as <unset>, while a name explicitly set to null prints as null; a proxy
	 * prints only the superclass text.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", weight: ");
		if ((ALL_FLAGS & WEIGHT_ESETFLAG) != 0) result.append(weight); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
	
	// Maps the local feature numbering (name = 1, weight = 2) onto the model's feature ids
	private static final int EOFFSET_CORRECTION = SocialPackage.Literals.TAG.getFeatureID(SocialPackage.Literals.TAG__NAME) - 1;
} //TagImpl
