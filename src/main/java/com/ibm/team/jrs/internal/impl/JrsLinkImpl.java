/*
 * Holds three string features, rel, href and contentType, as an EMF model object whose values and
 * set-states can be read and changed through typed accessors or through the reflective eGet, eSet,
 * eUnset and eIsSet by numeric feature ID. Each feature has its own bit in ALL_FLAGS, so a feature
 * set to null still counts as set until its unset method clears the bit. Each setter and unset
 * method emits a notification when one is required, carrying the feature's absolute ID, the old
 * and new value and whether the set-state changed. The reflective methods subtract
 * EOFFSET_CORRECTION to reach local indexes 1 to 3 and pass any other ID to HelperImpl.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.JrsLink;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class JrsLinkImpl extends HelperImpl implements JrsLink {
	protected static final String REL_EDEFAULT = null;
	/**
	 * Set-state bits for this class start at bit 1; bit 0 is not used by any of its features.
	 */
	protected static final int REL_ESETFLAG = 1 << 1;
	protected static final String HREF_EDEFAULT = null;
	protected static final int HREF_ESETFLAG = 1 << 2;
	protected static final String CONTENT_TYPE_EDEFAULT = null;
	protected static final int CONTENT_TYPE_ESETFLAG = 1 << 3;

	/**
	 * Absolute ID of rel minus one, so rel, href and contentType map to local indexes 1, 2 and 3;
	 * for example, if rel's ID were 4 the correction is 3 and ID 5 selects href.
	 */
	private static final int EOFFSET_CORRECTION = JrsPackage.Literals.JRS_LINK.getFeatureID(JrsPackage.Literals.JRS_LINK__REL) - 1;
	
	protected JrsLinkImpl() {
		super();
	}
	
	/**
	 * One bit per feature records whether it was explicitly set; it starts at zero, so every
	 * feature begins unset.
	 */
	protected int ALL_FLAGS = 0;

	protected String rel = REL_EDEFAULT;
	protected String href = HREF_EDEFAULT;
	protected String contentType = CONTENT_TYPE_EDEFAULT;

	protected EClass eStaticClass() {
		return JrsPackage.Literals.JRS_LINK;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String newRel) {
		String oldRel = rel;
		rel = newRel;
		// The old set-state must be read before the bit is raised below; the notification's last
		// argument is true only when this call moves the feature from unset to set.
		boolean oldRelESet = (ALL_FLAGS & REL_ESETFLAG) != 0;
		ALL_FLAGS |= REL_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldRel, rel, !oldRelESet));
	}

	public void unsetRel() {
		String oldRel = rel;
		// Unsetting restores the null default and clears the bit; the notification reports a
		// set-state change only if the feature had been set.
		boolean oldRelESet = (ALL_FLAGS & REL_ESETFLAG) != 0;
		rel = REL_EDEFAULT;
		ALL_FLAGS &= ~REL_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldRel, REL_EDEFAULT, oldRelESet));
	}

	public boolean isSetRel() {
		return (ALL_FLAGS & REL_ESETFLAG) != 0;
	}
	 
	public String getHref() {
		return href;
	}

	public void setHref(String newHref) {
		String oldHref = href;
		href = newHref;
		boolean oldHrefESet = (ALL_FLAGS & HREF_ESETFLAG) != 0;
		ALL_FLAGS |= HREF_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldHref, href, !oldHrefESet));
	}

	public void unsetHref() {
		String oldHref = href;
		boolean oldHrefESet = (ALL_FLAGS & HREF_ESETFLAG) != 0;
		href = HREF_EDEFAULT;
		ALL_FLAGS &= ~HREF_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldHref, HREF_EDEFAULT, oldHrefESet));
	}

	public boolean isSetHref() {
		return (ALL_FLAGS & HREF_ESETFLAG) != 0;
	}
	 
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String newContentType) {
		String oldContentType = contentType;
		contentType = newContentType;
		boolean oldContentTypeESet = (ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_TYPE_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldContentType, contentType, !oldContentTypeESet));
	}

	public void unsetContentType() {
		String oldContentType = contentType;
		boolean oldContentTypeESet = (ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0;
		contentType = CONTENT_TYPE_EDEFAULT;
		ALL_FLAGS &= ~CONTENT_TYPE_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldContentType, CONTENT_TYPE_EDEFAULT, oldContentTypeESet));
	}

	public boolean isSetContentType() {
		return (ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Results outside 1 to 3 after the offset belong to inherited features and fall through to
		// the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getRel();
			case 2:
				return getHref();
			case 3:
				return getContentType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setRel((String) newValue);
				return;
			case 2:
				setHref((String) newValue);
				return;
			case 3:
				setContentType((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetRel();
				return;
			case 2:
				unsetHref();
				return;
			case 3:
				unsetContentType();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetRel();
			case 2:
				return isSetHref();
			case 3:
				return isSetContentType();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == JrsLink.class) {
			// For the JrsLink interface the local and class IDs coincide, so each known ID maps to
			// itself and any other yields -1.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				case 3:
					return 3 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();
	
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (rel: "); //$NON-NLS-1$
		// Unset features print as <unset>, so a feature explicitly set to null prints null
		// instead.
		if ((ALL_FLAGS & REL_ESETFLAG) != 0)
			result.append(rel);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", href: "); //$NON-NLS-1$
		if ((ALL_FLAGS & HREF_ESETFLAG) != 0)
			result.append(href);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", contentType: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0)
			result.append(contentType);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
