package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperListSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperListSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIHelperSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>JPI Auditable With Helper List Small String</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPIAuditableWithHelperListSmallStringImpl#getUri <em>Uri</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPIAuditableWithHelperListSmallStringImpl#getJpiHelpers <em>Jpi Helpers</em>}</li>
 * </ul>
 * </p>
 */
public class JPIAuditableWithHelperListSmallStringImpl extends AuditableImpl implements JPIAuditableWithHelperListSmallString {
	/**
	 * A bit field of flags telling which features are set.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String URI_EDEFAULT = ""; //$NON-NLS-1$

	protected String uri = URI_EDEFAULT;

	protected static final int URI_ESETFLAG = 1 << 14;

	protected EList jpiHelpers;

	/**
	 * The shift between the feature ids the package gives at run time and the fixed ids this class
	 * switches on.
	 */
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING.getFeatureID(JpimappingtestPackage.Literals.JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING__URI) - 20;

	protected JPIAuditableWithHelperListSmallStringImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING;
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

	public List getJpiHelpers() {
		if (jpiHelpers == null) {
			jpiHelpers = new EObjectContainmentEList.Unsettable(JPIHelperSmallString.class, this, 21 + EOFFSET_CORRECTION);
		}
		return jpiHelpers;
	}

	public void unsetJpiHelpers() {
		if (jpiHelpers != null) ((InternalEList.Unsettable)jpiHelpers).unset();
	}

	public boolean isSetJpiHelpers() {
		return jpiHelpers != null && ((InternalEList.Unsettable)jpiHelpers).isSet();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return ((InternalEList)getJpiHelpers()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getUri();
			case 21:
				return getJpiHelpers();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setUri((String)newValue);
				return;
			case 21:
				getJpiHelpers().clear();
				getJpiHelpers().addAll((Collection)newValue);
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
			case 21:
				unsetJpiHelpers();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetUri();
			case 21:
				return isSetJpiHelpers();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == JPIAuditableWithHelperListSmallStringHandle.class) {
			return -1;
		}
		if (baseClass == JPIAuditableWithHelperListSmallString.class) {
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
		result.append(" (uri: "); //$NON-NLS-1$
		if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //JPIAuditableWithHelperListSmallStringImpl
