/*
 * Implements an EMF model object with a single string attribute, uri, whose explicit set/unset
 * state sits on top of SimpleItemImpl. Typed accessors change the value and bit 11 of ALL_FLAGS
 * together, then notify listeners when needed. The reflective entry points translate the incoming
 * feature ID by EOFFSET_CORRECTION; ID 17 reaches the uri accessors, and everything else goes to
 * the superclass. toString reports uri according to its set bit.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

@SuppressWarnings("all")
public class JPISimpleItemSmallStringImpl extends SimpleItemImpl implements JPISimpleItemSmallString {
	/**
	 * Only bit 11 (URI_ESETFLAG) of this field is used in this class. It records whether uri has
	 * been explicitly set, independent of its value.
	 */
	protected int								ALL_FLAGS				= 0;

	protected static final String				URI_EDEFAULT			= "";

	protected String							uri						= URI_EDEFAULT;

	protected static final int					URI_ESETFLAG			= 1 << 11;

	/**
	 * Subtracting 17 from uri's real ID lets every switch use the fixed label 17. With a real ID
	 * of 22, the correction is 5 and featureID 22 becomes 17.
	 */
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_SMALL_STRING.getFeatureID(JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_SMALL_STRING__URI) - 17;

	protected JPISimpleItemSmallStringImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_SMALL_STRING;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		// The old set state is read before the bit is forced on. The last notification argument is
		// therefore true only when this call turns an unset uri into a set one.
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
	}

	@Override
	public void unsetUri() {
		String oldUri = uri;
		// Captured before resetting, so listeners see the previous value and whether it had been
		// set. An unset on an already unset uri reports false.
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
		// Translating first and then switching on 17 means unknown IDs, after translation, fall
		// through to the superclass unchanged.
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
		// Handle-interface IDs never map to features here, hence -1. Item-interface ID 17 maps to
		// the same ID, and any other item ID gives -1.
		if (baseClass == JPISimpleItemSmallStringHandle.class) {
			return -1;
		}
		if (baseClass == JPISimpleItemSmallString.class) {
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
		// "<unset>" appears whenever bit 11 is clear, even though uri still holds the empty
		// default.
		if ((ALL_FLAGS & URI_ESETFLAG) != 0)
			result.append(uri);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
