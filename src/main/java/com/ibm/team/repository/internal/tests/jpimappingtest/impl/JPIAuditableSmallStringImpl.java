package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>JPI Auditable Small String</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPIAuditableSmallStringImpl#getUri <em>Uri</em>}</li>
 * </ul>
 * </p>
 */
public class JPIAuditableSmallStringImpl extends AuditableImpl implements JPIAuditableSmallString {
	/**
	 * A bit field of flags telling which features are set.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String URI_EDEFAULT = ""; //$NON-NLS-1$

	protected String uri = URI_EDEFAULT;

	protected static final int URI_ESETFLAG = 1 << 14;

	/**
	 * The shift between the feature ids the package gives at run time and the fixed ids this class
	 * switches on.
	 */
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_AUDITABLE_SMALL_STRING.getFeatureID(JpimappingtestPackage.Literals.JPI_AUDITABLE_SMALL_STRING__URI) - 20;

	protected JPIAuditableSmallStringImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_SMALL_STRING;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
	}

	public void unsetUri() {
		String oldUri = uri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		uri = URI_EDEFAULT;
		ALL_FLAGS &= ~URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldUri, URI_EDEFAULT, oldUriESet));
	}

	public boolean isSetUri() {
		return (ALL_FLAGS & URI_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getUri();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setUri((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetUri();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetUri();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == JPIAuditableSmallStringHandle.class) {
			return -1;
		}
		if (baseClass == JPIAuditableSmallString.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uri: "); //$NON-NLS-1$
		if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //JPIAuditableSmallStringImpl
