/*
 * Holds the capitalId and category string attributes of a model object and records, through bits
 * in ALL_FLAGS, whether each was explicitly set. The typed set and unset methods change the field
 * and its bit together, then send an EMF notification when listeners need one. The generic eGet,
 * eSet, eUnset and eIsSet methods use EOFFSET_CORRECTION to turn a runtime feature ID into the IDs
 * 20 and 21, route those to the typed methods, and pass any other ID to the superclass. Subclasses
 * such as ComputerImpl keep further set bits in the same ALL_FLAGS.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.readaccess.Capital;
import com.ibm.team.repository.internal.tests.readaccess.CapitalHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public abstract class CapitalImpl extends AuditableImpl implements Capital {
	/**
	 * The cached value of the Capital Id attribute.
	 */
	protected String capitalId;

	/**
	 * The cached value of the Category attribute.
	 */
	protected String category;

	/**
	 * Bits recording which attributes have been explicitly set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Difference between the runtime feature IDs and the IDs used in the switches below.
	 */
	private static final int EOFFSET_CORRECTION = ReadaccessPackage.Literals.CAPITAL.getFeatureID(ReadaccessPackage.Literals.CAPITAL__CAPITAL_ID) - 20;

	/**
	 * The default value of the Capital Id attribute.
	 */
	protected static final String CAPITAL_ID_EDEFAULT = null;
	/**
	 * Flag bit marking the Capital Id attribute as set.
	 */
	protected static final int CAPITAL_ID_ESETFLAG = 16384;
	/**
	 * The default value of the Category attribute.
	 */
	protected static final String CATEGORY_EDEFAULT = null;
	/**
	 * Flag bit marking the Category attribute as set.
	 */
	protected static final int CATEGORY_ESETFLAG = 32768;

	@Override
	protected EClass eStaticClass() {
		return ReadaccessPackage.Literals.CAPITAL;
	}

	@Override
	public String getCapitalId() {
		return capitalId;
	}

	@Override
	public void setCapitalId(String newCapitalId) {
		String oldCapitalId = capitalId;
		capitalId = newCapitalId;
		// The bit is read before the next line raises it, so the notification can tell whether
		// this call moved the attribute from unset to set. Setting the same value again still
		// notifies, with that flag false.
		boolean oldCapitalIdESet = (ALL_FLAGS & CAPITAL_ID_ESETFLAG) != 0;
		ALL_FLAGS |= CAPITAL_ID_ESETFLAG;
		// The last argument is true only on the first set after construction or after an unset.
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldCapitalId, capitalId, !oldCapitalIdESet));
	}

	@Override
	public void unsetCapitalId() {
		String oldCapitalId = capitalId;
		// The old set state is captured before the bit is cleared. Unsetting an already unset
		// attribute still sends an UNSET notification, with the set-change flag false.
		boolean oldCapitalIdESet = (ALL_FLAGS & CAPITAL_ID_ESETFLAG) != 0;
		capitalId = CAPITAL_ID_EDEFAULT;
		ALL_FLAGS &= ~CAPITAL_ID_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldCapitalId, CAPITAL_ID_EDEFAULT, oldCapitalIdESet));
	}

	@Override
	public boolean isSetCapitalId() {
		return (ALL_FLAGS & CAPITAL_ID_ESETFLAG) != 0;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String newCategory) {
		String oldCategory = category;
		category = newCategory;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS |= CATEGORY_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldCategory, category, !oldCategoryESet));
	}

	@Override
	public void unsetCategory() {
		String oldCategory = category;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		category = CATEGORY_EDEFAULT;
		ALL_FLAGS &= ~CATEGORY_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldCategory, CATEGORY_EDEFAULT, oldCategoryESet));
	}

	@Override
	public boolean isSetCategory() {
		return (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// For example, if the runtime ID of capitalId is 25, the correction is 5, so ID 25 reaches
		// case 20 and 26 reaches case 21. This assumes category's runtime ID is exactly one above
		// capitalId's.
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getCapitalId();
			case 21:
				return getCategory();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setCapitalId((String) newValue);
				return;
			case 21:
				setCategory((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetCapitalId();
				return;
			case 21:
				unsetCategory();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetCapitalId();
			case 21:
				return isSetCategory();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		// Every CapitalHandle feature gives -1, so none maps onto these attributes.
		if (baseClass == CapitalHandle.class) {
			return -1;
		}
		if (baseClass == Capital.class) {
			// Capital's own IDs map back to the same runtime IDs, and unknown Capital IDs give -1.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (capitalId: ");
		// The set bit, not the value, decides the output: an attribute explicitly set to null
		// prints null, while an unset one prints <unset>.
		if ((ALL_FLAGS & CAPITAL_ID_ESETFLAG) != 0) result.append(capitalId); else result.append("<unset>");
		result.append(", category: ");
		if ((ALL_FLAGS & CATEGORY_ESETFLAG) != 0) result.append(category); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	protected CapitalImpl() {
		super();
		// Both attributes start at their null defaults with their set bits clear, so the isSet
		// methods report false until a setter runs.
		capitalId = CAPITAL_ID_EDEFAULT;
		category = CATEGORY_EDEFAULT;
	}

}
