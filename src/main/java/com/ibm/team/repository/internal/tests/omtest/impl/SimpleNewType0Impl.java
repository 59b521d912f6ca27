package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class SimpleNewType0Impl extends SimpleItemImpl implements SimpleNewType0 {
	/**
	 * Bit 11 records whether combinedAttrib has been set. No other bits are used in this class.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getCombinedAttrib() <em>Combined Attrib</em>}' attribute.
	 */
	protected static final String COMBINED_ATTRIB_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCombinedAttrib() <em>Combined Attrib</em>}' attribute.
	 */
	protected String combinedAttrib = COMBINED_ATTRIB_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getCombinedAttrib() <em>Combined Attrib</em>}' attribute has been set.
	 */
	protected static final int COMBINED_ATTRIB_ESETFLAG = 1 << 11;

	/*
	 * Difference between the runtime feature id of combinedAttrib and its static id 17.
	 */
	private static final int EOFFSET_CORRECTION = OmtestPackage.Literals.SIMPLE_NEW_TYPE0.getFeatureID(OmtestPackage.Literals.SIMPLE_NEW_TYPE0__COMBINED_ATTRIB) - 17;

	/**
	 * Constructs a new Simple New Type0.
	 */
	protected SimpleNewType0Impl() {
	}

	/**
	 * Returns the meta object for this class.
	 */
	@Override
    protected EClass eStaticClass() {
		return OmtestPackage.Literals.SIMPLE_NEW_TYPE0;
	}

	/**
	 * Returns the value of the '<em><b>Combined Attrib</b></em>' attribute.
	 * @return the value of the '<em>Combined Attrib</em>' attribute.
	 * @see #setCombinedAttrib(String)
	 */
	@Override
	public String getCombinedAttrib() {
		return combinedAttrib;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0#getCombinedAttrib <em>Combined Attrib</em>}' attribute.
	 * @param newCombinedAttrib the new value of the '<em>Combined Attrib</em>' attribute.
	 * @see #getCombinedAttrib()
	 */
	@Override
	public void setCombinedAttrib(String newCombinedAttrib) {
		String oldCombinedAttrib = combinedAttrib;
		combinedAttrib = newCombinedAttrib;
		// This holds whether the flag was already set before this call. The notification's last
		// argument is therefore true only on a transition from unset to set.
		boolean newCombinedAttribESet = (ALL_FLAGS & COMBINED_ATTRIB_ESETFLAG) != 0;
		ALL_FLAGS |= COMBINED_ATTRIB_ESETFLAG;
		// A notification is built only when there are listeners.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldCombinedAttrib, combinedAttrib, !newCombinedAttribESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0#getCombinedAttrib <em>Combined Attrib</em>}' attribute.
	 * @see #isSetCombinedAttrib()
	 * @see #getCombinedAttrib()
	 * @see #setCombinedAttrib(String)
	 */
	@Override
	public void unsetCombinedAttrib() {
		String oldCombinedAttrib = combinedAttrib;
		boolean oldCombinedAttribESet = (ALL_FLAGS & COMBINED_ATTRIB_ESETFLAG) != 0;
		combinedAttrib = COMBINED_ATTRIB_EDEFAULT;
		// Only bit 11 is cleared; any other bits are kept.
		ALL_FLAGS &= ~COMBINED_ATTRIB_ESETFLAG;
		// The last argument reports a change of set state, which is true only if the attribute was
		// set before.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldCombinedAttrib, COMBINED_ATTRIB_EDEFAULT, oldCombinedAttribESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0#getCombinedAttrib <em>Combined Attrib</em>}' attribute is set.
	 * @see #unsetCombinedAttrib()
	 * @see #getCombinedAttrib()
	 * @see #setCombinedAttrib(String)
	 */
	@Override
	public boolean isSetCombinedAttrib() {
		return (ALL_FLAGS & COMBINED_ATTRIB_ESETFLAG) != 0;
	}

	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Maps the runtime feature ID back to the static 17. For example, with a correction of 2,
		// runtime ID 19 reaches case 17.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getCombinedAttrib();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
    public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setCombinedAttrib((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
    public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetCombinedAttrib();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
    public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetCombinedAttrib();
		}
		return super.eIsSet(featureID);
	}

	@Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle interface declares no features, so every ID maps to -1.
		if (baseClass == SimpleNewType0Handle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == SimpleNewType0.class) {
			// Maps the interface's static ID to this class's runtime ID. IDs belonging to other
			// interfaces fall through to the superclass.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17:
					return 17 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
    public String toString() {
		// Proxies print only the base text, without attribute values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (combinedAttrib: ");
		// "<unset>" distinguishes a never-set attribute from one explicitly set to null.
		if ((ALL_FLAGS & COMBINED_ATTRIB_ESETFLAG) != 0)
			result.append(combinedAttrib);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //SimpleNewType0Impl
