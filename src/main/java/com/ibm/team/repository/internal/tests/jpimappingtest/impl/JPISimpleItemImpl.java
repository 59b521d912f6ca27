/*
 * Implements an EMF model object carrying one string attribute, uri, with a tracked set/unset
 * state beyond what SimpleItemImpl holds. setUri and unsetUri update the value and bit 11 of
 * ALL_FLAGS together, and notify listeners when EMF reports that any are attached. The reflective
 * eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION so that uri's real feature ID
 * lands on case 17; unmatched IDs fall through to the superclass.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItem;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

@SuppressWarnings("all")
public class JPISimpleItemImpl extends SimpleItemImpl implements JPISimpleItem {
	protected int								ALL_FLAGS				= 0;

	protected static final String				URI_EDEFAULT			= "";

	protected String							uri						= URI_EDEFAULT;

	/**
	 * Bit 11 of ALL_FLAGS, value 2048; it is the only bit this class touches.
	 */
	protected static final int					URI_ESETFLAG			= 1 << 11;

	/**
	 * Aligns uri's real feature ID with the constant 17. If the EClass gives uri ID 17, the
	 * correction is 0; if it gives 19, the correction is 2.
	 */
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM.getFeatureID(JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM__URI) - 17;

	protected JPISimpleItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		// Reading the bit before setting it lets the notification report whether this call changed
		// uri from unset to set. Repeated calls after the first report no change.
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
	}

	@Override
	public void unsetUri() {
		String oldUri = uri;
		// The prior value and set state are recorded before resetting to the default, so the UNSET
		// notification carries both.
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		uri = URI_EDEFAULT;
		ALL_FLAGS &= ~URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldUri, URI_EDEFAULT, oldUriESet));
	}

	@Override
	public boolean isSetUri() {
		if ((ALL_FLAGS & URI_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 17:
				return getUri();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 17:
				// The cast fails with ClassCastException for any non-String value. A null value
				// passes the cast and marks uri as set.
				setUri((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 17:
				unsetUri();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 17:
				return isSetUri();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle interface exposes no features of this class, so it yields -1. For the item
		// interface, only ID 17 is translated, and to itself.
		if (baseClass == JPISimpleItemHandle.class) {
			return -1;
		}
		if (baseClass == JPISimpleItem.class) {
			switch (baseFeatureID-EOFFSET_CORRECTION) {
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
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uri: ");
		// The set bit, not the string, decides between the value and "<unset>".
		if ((ALL_FLAGS & URI_ESETFLAG) != 0)
			result.append(uri);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
