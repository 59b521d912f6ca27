/*
 * Holds a String attribute and a reference to an extracted-content handle on an auditable EMF
 * object, and records in ALL_FLAGS whether each has been explicitly set, so an explicit null
 * differs from never set. The typed setters and unsetters change the field, then the flag, then
 * notify any adapters. The reflective eGet, eSet, eUnset and eIsSet calls shift the incoming
 * feature ID by EOFFSET_CORRECTION into local cases 20 and 21 and pass every other ID to
 * AuditableImpl. The reference is stored possibly as a proxy and is resolved lazily on read.
 */
package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Auditable New Type0</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0Impl#getCombinedAttrib <em>Combined Attrib</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableNewType0Impl#getExtracted <em>Extracted</em>}</li>
 * </ul>
 *
 */
public class AuditableNewType0Impl extends AuditableImpl implements AuditableNewType0 {
	/**
	 * A set of flags indicating if certain attributes have been set.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #getCombinedAttrib() <em>Combined Attrib</em>}' attribute.
	 * @see #getCombinedAttrib()
	 */
	protected static final String COMBINED_ATTRIB_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCombinedAttrib() <em>Combined Attrib</em>}' attribute.
	 * @see #getCombinedAttrib()
	 */
	protected String combinedAttrib = COMBINED_ATTRIB_EDEFAULT;

	/**
	 * Flag in ALL_FLAGS that is set if the Combined Attrib attribute has been set.
	 */
	protected static final int COMBINED_ATTRIB_ESETFLAG = 1<<14;

	/**
	 * The cached value of the '{@link #getExtracted() <em>Extracted</em>}' reference.
	 * @see #getExtracted()
	 */
	protected ExtractedContentHandle extracted;

	/**
	 * Flag in ALL_FLAGS that is set if the Extracted reference has been set.
	 */
	protected static final int EXTRACTED_ESETFLAG = 1<<15;

	/* Shift between the generated feature IDs used below and this class's actual feature IDs. */
	private static final int EOFFSET_CORRECTION = OmtestPackage.Literals.AUDITABLE_NEW_TYPE0.getFeatureID(OmtestPackage.Literals.AUDITABLE_NEW_TYPE0__COMBINED_ATTRIB) - 20;

	protected AuditableNewType0Impl() {
		super();
	}

	/**
	 * This EClass is the one whose feature numbering EOFFSET_CORRECTION is measured against.
	 */
	@Override
	protected EClass eStaticClass() {
		return OmtestPackage.Literals.AUDITABLE_NEW_TYPE0;
	}

	public String getCombinedAttrib() {
		return combinedAttrib;
	}

	/**
	 * The set bit is raised even for null or an unchanged value; the notification's last argument
	 * is true only when the bit was previously clear, e.g. the first set reports a set-state
	 * change and a second set does not.
	 */
	public void setCombinedAttrib(String newCombinedAttrib) {
		String oldCombinedAttrib = combinedAttrib;
		combinedAttrib = newCombinedAttrib;
		boolean oldCombinedAttribESet = (ALL_FLAGS & COMBINED_ATTRIB_ESETFLAG) != 0;
		ALL_FLAGS |= COMBINED_ATTRIB_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldCombinedAttrib, combinedAttrib, !oldCombinedAttribESet));
	}

	/**
	 * Restores the null default and clears the bit; the notification flags a set-state change only
	 * if the attribute was set before, so unsetting twice reports a change once.
	 */
	public void unsetCombinedAttrib() {
		String oldCombinedAttrib = combinedAttrib;
		boolean oldCombinedAttribESet = (ALL_FLAGS & COMBINED_ATTRIB_ESETFLAG) != 0;
		combinedAttrib = COMBINED_ATTRIB_EDEFAULT;
		ALL_FLAGS &= ~COMBINED_ATTRIB_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldCombinedAttrib, COMBINED_ATTRIB_EDEFAULT, oldCombinedAttribESet));
	}

	/**
	 * Reads only the bit, so after setCombinedAttrib(null) the getter returns null while this
	 * returns true.
	 */
	public boolean isSetCombinedAttrib() {
		return (ALL_FLAGS & COMBINED_ATTRIB_ESETFLAG) != 0;
	}

	/**
	 * A proxy is replaced in the field by its resolved object, and a RESOLVE event is sent only
	 * when resolution yields a different object.
	 */
	public ExtractedContentHandle getExtracted() {
		if (extracted != null && ((EObject)extracted).eIsProxy()) {
			InternalEObject oldExtracted = (InternalEObject)extracted;
			extracted = (ExtractedContentHandle)eResolveProxy(oldExtracted);
			if (extracted != oldExtracted) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldExtracted, extracted));
			}
		}
		return extracted;
	}

	/**
	 * Returns the cached value without resolving, so it may be a proxy; eGet uses it when resolve
	 * is false.
	 */
	public ExtractedContentHandle basicGetExtracted() {
		return extracted;
	}

	/**
	 * The old value is not resolved first, so the notification's old value may be a proxy.
	 */
	public void setExtracted(ExtractedContentHandle newExtracted) {
		ExtractedContentHandle oldExtracted = extracted;
		extracted = newExtracted;
		boolean oldExtractedESet = (ALL_FLAGS & EXTRACTED_ESETFLAG) != 0;
		ALL_FLAGS |= EXTRACTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldExtracted, extracted, !oldExtractedESet));
	}

	public void unsetExtracted() {
		ExtractedContentHandle oldExtracted = extracted;
		boolean oldExtractedESet = (ALL_FLAGS & EXTRACTED_ESETFLAG) != 0;
		extracted = null;
		ALL_FLAGS &= ~EXTRACTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldExtracted, null, oldExtractedESet));
	}

	public boolean isSetExtracted() {
		return (ALL_FLAGS & EXTRACTED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Maps the real feature ID onto the local numbering, e.g. if getFeatureID returned 23 the
		// correction is 3, so ID 23 becomes case 20 and ID 24 becomes case 21.
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getCombinedAttrib();
			case 21:
				if (resolve) return getExtracted();
				return basicGetExtracted();
		}
		// Any ID outside the two local cases belongs to an inherited feature and is handled by
		// AuditableImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setCombinedAttrib((String)newValue);
				return;
			case 21:
				setExtracted((ExtractedContentHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetCombinedAttrib();
				return;
			case 21:
				unsetExtracted();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetCombinedAttrib();
			case 21:
				return isSetExtracted();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int featureID, Class baseClass) {
		// The handle interface contributes no features to this class, so every ID asked for
		// against it maps to -1.
		if (baseClass == AuditableNewType0Handle.class) {
			switch (featureID) {
				default: return -1;
			}
		}
		if (baseClass == AuditableNewType0.class) {
			// Features of the type's own interface keep the same ID in this class, so cases 20 and
			// 21 return the ID that was passed in.
			switch (featureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(featureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (combinedAttrib: ");
		// Prints "<unset>" from the bit, not the value, so an explicitly set null prints as null;
		// the extracted reference is not printed.
		if ((ALL_FLAGS & COMBINED_ATTRIB_ESETFLAG) != 0) result.append(combinedAttrib); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //AuditableNewType0Impl
