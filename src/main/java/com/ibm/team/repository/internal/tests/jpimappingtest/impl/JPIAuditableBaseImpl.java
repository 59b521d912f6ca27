package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableBase;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableBaseHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>JPI Auditable Base</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPIAuditableBaseImpl#getUri <em>Uri</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public abstract class JPIAuditableBaseImpl extends AuditableImpl implements JPIAuditableBase {
	/**
	 * A bit field of flags indicating the values of attributes.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getUri() <em>Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUri()
	 * @generated
	 * @ordered
	 */
	protected static final String URI_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getUri() <em>Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUri()
	 * @generated
	 * @ordered
	 */
	protected String uri = URI_EDEFAULT;

	/**
	 * A flag representing whether the URI attribute has been set or not.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int URI_ESETFLAG = 1 << 14;

	/**
	 * Stash the EOFFSET correction
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_AUDITABLE_BASE.getFeatureID(JpimappingtestPackage.Literals.JPI_AUDITABLE_BASE__URI) - 20;

	/**
	 * Default constructor.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
protected JPIAuditableBaseImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_BASE;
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
		if (baseClass == JPIAuditableBaseHandle.class) {
			return -1;
		}
		if (baseClass == JPIAuditableBase.class) {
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
		result.append(" (uri: ");
		if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //JPIAuditableBaseImpl
