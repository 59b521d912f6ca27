/*
 * Implements an EMF model object with two independent string attributes, uri and uriNoAnnotation,
 * each with its own set/unset bit, beyond the features of SimpleItemImpl. Each attribute has typed
 * get, set, unset and isSet methods that update the value and its ALL_FLAGS bit together, then
 * notify listeners. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * EOFFSET_CORRECTION from the feature ID and dispatch 17 to uri and 18 to uriNoAnnotation; other
 * IDs go to the superclass.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemTooLongString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemTooLongStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

@SuppressWarnings("all")
public class JPISimpleItemTooLongStringImpl extends SimpleItemImpl implements JPISimpleItemTooLongString {
	/**
	 * Bit 11 (value 2048) marks uri as set and bit 12 (value 4096) marks uriNoAnnotation as set.
	 * The two attributes never share a bit, so unsetting one leaves the other's state intact.
	 */
	protected int								ALL_FLAGS				= 0;

	protected static final String				URI_EDEFAULT			= "";

	protected String							uri						= URI_EDEFAULT;

	protected static final int					URI_ESETFLAG			= 1 << 11;

	protected static final String				URI_NO_ANNOTATION_EDEFAULT = "";

	protected String							uriNoAnnotation			= URI_NO_ANNOTATION_EDEFAULT;

	protected static final int					URI_NO_ANNOTATION_ESETFLAG = 1 << 12;

	/**
	 * Derived from uri's real ID alone, so the case label 18 is valid only while uriNoAnnotation's
	 * real ID is exactly one more than uri's. If uri has ID 20, the correction is 3 and
	 * uriNoAnnotation must be 21.
	 */
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_TOO_LONG_STRING.getFeatureID(JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_TOO_LONG_STRING__URI) - 17;

	protected JPISimpleItemTooLongStringImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_TOO_LONG_STRING;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		// Reading bit 11 before setting it makes the last notification argument true only on an
		// unset-to-set change for uri.
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
	}

	@Override
	public void unsetUri() {
		String oldUri = uri;
		// The old value and set state are taken before resetting, so the UNSET notification
		// carries what uri held before.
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
	public String getUriNoAnnotation() {
		return uriNoAnnotation;
	}

	@Override
	public void setUriNoAnnotation(String newUriNoAnnotation) {
		String oldUriNoAnnotation = uriNoAnnotation;
		// Same pattern as setUri, but on bit 12 and feature 18 + correction, so this leaves uri's
		// state alone.
		uriNoAnnotation = newUriNoAnnotation;
		boolean oldUriNoAnnotationESet = (ALL_FLAGS & URI_NO_ANNOTATION_ESETFLAG) != 0;
		ALL_FLAGS |= URI_NO_ANNOTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldUriNoAnnotation, uriNoAnnotation, !oldUriNoAnnotationESet));
	}

	@Override
	public void unsetUriNoAnnotation() {
		String oldUriNoAnnotation = uriNoAnnotation;
		// Records the prior value and bit 12 before clearing them; only uriNoAnnotation is reset
		// to its default.
		boolean oldUriNoAnnotationESet = (ALL_FLAGS & URI_NO_ANNOTATION_ESETFLAG) != 0;
		uriNoAnnotation = URI_NO_ANNOTATION_EDEFAULT;
		ALL_FLAGS &= ~URI_NO_ANNOTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldUriNoAnnotation, URI_NO_ANNOTATION_EDEFAULT, oldUriNoAnnotationESet));
	}

	@Override
	public boolean isSetUriNoAnnotation() {
		if ((ALL_FLAGS & URI_NO_ANNOTATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Labels 17 and 18 both depend on the single correction computed from uri's ID.
		switch (featureID-EOFFSET_CORRECTION) {
			case 17:
				return getUri();
			case 18:
				return getUriNoAnnotation();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 17:
				// A non-String value here throws ClassCastException before any state changes. A
				// null passes and marks the attribute set.
				setUri((String)newValue);
				return;
			case 18:
				setUriNoAnnotation((String)newValue);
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
			case 18:
				unsetUriNoAnnotation();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID-EOFFSET_CORRECTION) {
			case 17:
				return isSetUri();
			case 18:
				return isSetUriNoAnnotation();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Handle-interface IDs map to nothing here (-1). Item-interface IDs 17 and 18 map to
		// themselves, and any other item ID gives -1.
		if (baseClass == JPISimpleItemTooLongStringHandle.class) {
			return -1;
		}
		if (baseClass == JPISimpleItemTooLongString.class) {
			switch (baseFeatureID-EOFFSET_CORRECTION) {
				case 17:
					return 17 + EOFFSET_CORRECTION;
				case 18:
					return 18 + EOFFSET_CORRECTION;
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
		// Each attribute prints its value or "<unset>" according to its own bit. A uri that was
		// set and a uriNoAnnotation that was never set print as "(uri: x, uriNoAnnotation:
		// <unset>)".
		if ((ALL_FLAGS & URI_ESETFLAG) != 0)
			result.append(uri);
		else
			result.append("<unset>");
		result.append(", uriNoAnnotation: ");
		if ((ALL_FLAGS & URI_NO_ANNOTATION_ESETFLAG) != 0)
			result.append(uriNoAnnotation);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
