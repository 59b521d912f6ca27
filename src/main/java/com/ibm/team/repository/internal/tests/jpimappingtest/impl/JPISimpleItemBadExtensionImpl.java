/*
 * Implements an EMF model object that adds one string attribute, uri, with an explicit set/unset
 * state, on top of the features it inherits from SimpleItemImpl. The typed accessors keep the
 * value and a set bit in ALL_FLAGS in step and send SET or UNSET notifications to listeners. The
 * reflective eGet, eSet, eUnset and eIsSet methods shift the feature ID by EOFFSET_CORRECTION and
 * send ID 17 to those accessors. Any other ID goes up to the superclass.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemBadExtension;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemBadExtensionHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

@SuppressWarnings("all")
public class JPISimpleItemBadExtensionImpl extends SimpleItemImpl implements JPISimpleItemBadExtension {
	/**
	 * Set bits for this class's attributes. Only bit 11 (URI_ESETFLAG, value 2048) is read or
	 * written here, which keeps an unset uri apart from one explicitly set to the empty default.
	 */
	protected int								ALL_FLAGS				= 0;

	protected static final String				URI_EDEFAULT			= "";

	protected String							uri						= URI_EDEFAULT;

	protected static final int					URI_ESETFLAG			= 1 << 11;

	/**
	 * Maps the uri feature's real ID in the EClass onto the local label 17. If the EClass reports
	 * 20, the correction is 3, and 20 - 3 hits case 17. Every reflective switch and notification
	 * in this class depends on it.
	 */
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_BAD_EXTENSION.getFeatureID(JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_BAD_EXTENSION__URI) - 17;

	protected JPISimpleItemBadExtensionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_BAD_EXTENSION;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		// The old set state is read before the bit is forced on, so the notification's last
		// argument is true only for an unset-to-set change. A null newUri still marks the
		// attribute as set.
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
	}

	@Override
	public void unsetUri() {
		String oldUri = uri;
		// Value and set state are captured before the reset, so listeners receive the prior value
		// and learn whether it had been set.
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

	/**
	 * Returns -1 for the handle interface, because none of its IDs map to a feature here.
	 * Item-interface ID 17 maps to the same ID in this class, and other IDs return -1.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == JPISimpleItemBadExtensionHandle.class) {
			return -1;
		}
		if (baseClass == JPISimpleItemBadExtension.class) {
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
		// Output follows the set bit, not the value. An unset uri prints "<unset>", one set to ""
		// prints nothing after "uri: ", and a null set value prints "null".
		if ((ALL_FLAGS & URI_ESETFLAG) != 0)
			result.append(uri);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
