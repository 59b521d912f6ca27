package com.ibm.team.scm.svn.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.common.ISvnRepositoryHandle;
import com.ibm.team.scm.svn.common.model.SvnPackage;
import com.ibm.team.scm.svn.common.model.SvnRepository;
import com.ibm.team.scm.svn.common.model.SvnRepositoryHandle;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class SvnRepositoryImpl extends SimpleItemImpl implements SvnRepository {

	/**
	 * <!-- begin-user-doc -->
	 * Bit field holding the set flags of the attributes and the value of the authentication failure attribute.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * <!-- end-user-doc -->
	 * @see #getUrl()
	 * @generated NOT
	 * @ordered
	 */
	protected static final String URL_EDEFAULT = "http://host/path";

	/**
	 * <!-- begin-user-doc -->
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * <!-- end-user-doc -->
	 * @see #getUrl()
	 * @generated NOT
	 * @ordered
	 */
	protected String url = URL_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * The flag representing whether the url EAttribute has been set.
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int URL_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getRevision() <em>Revision</em>}' attribute.
	 * @see #getRevision()
	 * @generated NOT
	 * @ordered
	 */
	protected static final long REVISION_EDEFAULT = 0L;

	/**
	 * <!-- begin-user-doc -->
	 * The revision attribute.
	 * <!-- end-user-doc -->
	 * @see #getRevision()
	 * @generated NOT
	 * @ordered
	 */
	protected long revision = REVISION_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * The flag representing whether the revision EAttribute has been set.
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REVISION_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getLastScan() <em>Last Scan</em>}' attribute.
	 * @see #getLastScan()
	 * @generated 
	 * @ordered
	 */
	protected static final Timestamp LAST_SCAN_EDEFAULT = null;

	/**
	 * <!-- begin-user-doc -->
	 * The date of the last repository scan.
	 * <!-- end-user-doc -->
	 * @see #getLastScan()
	 * @generated NOT
	 * @ordered
	 */
	protected Timestamp lastScan = LAST_SCAN_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * The flag representing whether the lastScan EAttribute has been set.
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int LAST_SCAN_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getErrorMessage() <em>Error Message</em>}' attribute.
	 * @see #getErrorMessage()
	 * @generated
	 * @ordered
	 */
	protected static final String ERROR_MESSAGE_EDEFAULT = null;

	/**
	 * <!-- begin-user-doc -->
	 * The error message of the last repository scan.
	 * <!-- end-user-doc -->
	 * @see #getErrorMessage()
	 * @generated NOT
	 * @ordered
	 */
	protected String errorMessage = ERROR_MESSAGE_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * The flag representing whether the errorMessage EAttribute has been set.
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ERROR_MESSAGE_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #isAuthenticationFailure() <em>Authentication Failure</em>}' attribute.
	 * @see #isAuthenticationFailure()
	 * @generated
	 * @ordered
	 */
	protected static final boolean AUTHENTICATION_FAILURE_EDEFAULT = false;

	/**
	 * The flag used to represent the value of the '{@link #isAuthenticationFailure() <em>Authentication Failure</em>}' attribute.
	 * @see #isAuthenticationFailure()
	 * @generated
	 * @ordered
	 */
	protected static final int AUTHENTICATION_FAILURE_EFLAG = 1 << 15;

	/**
	 * <!-- begin-user-doc -->
	 * The flag representing whether the authenticationFailure EAttribute has been set.
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int AUTHENTICATION_FAILURE_ESETFLAG = 1 << 16;

	/**
	 * <!-- begin-user-doc -->
	 * Offset between the feature IDs of the actual EClass and the local feature IDs of this class.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	private static final int EOFFSET_CORRECTION = SvnPackage.Literals.SVN_REPOSITORY.getFeatureID(SvnPackage.Literals.SVN_REPOSITORY__URL) - 18;

	/**
	 * <!-- begin-user-doc -->
	 * This constructor is protected.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected SvnRepositoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns the most specific EClass of this object.
	 * <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.impl.EObjectImpl#eStaticClass()
	 * @generated
	 */
	protected EClass eStaticClass() {
		return SvnPackage.Literals.SVN_REPOSITORY;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This getter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return a String
	 * @generated NOT
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This setter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @param newUrl the new value of the '<em>Url</em>' attribute.
	 * @generated NOT
	 */
	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldUrl, url, !oldUrlESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This unsetter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetUrl() {
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This isSet is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return whether Url is set
	 * @generated NOT
	 */
	public boolean isSetUrl() {
		if ((ALL_FLAGS & URL_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This getter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return a long
	 * @generated NOT
	 */
	public long getRevision() {
		return revision;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This setter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @param newRevision the new value of the '<em>Revision</em>' attribute.
	 * @generated NOT
	 */
	public void setRevision(long newRevision) {
		long oldRevision = revision;
		revision = newRevision;
		boolean oldRevisionESet = (ALL_FLAGS & REVISION_ESETFLAG) != 0;
		ALL_FLAGS |= REVISION_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldRevision, revision, !oldRevisionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This unsetter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetRevision() {
		long oldRevision = revision;
		boolean oldRevisionESet = (ALL_FLAGS & REVISION_ESETFLAG) != 0;
		revision = REVISION_EDEFAULT;
		ALL_FLAGS &= ~REVISION_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldRevision, REVISION_EDEFAULT, oldRevisionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This isSet is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return whether Revision is set
	 * @generated NOT
	 */
	public boolean isSetRevision() {
		if ((ALL_FLAGS & REVISION_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This getter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return a Timestamp
	 * @generated NOT
	 */
	public Timestamp getLastScan() {
		return lastScan;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This setter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @param newLastScan the new value of the '<em>Last Scan</em>' attribute.
	 * @generated NOT
	 */
	public void setLastScan(Timestamp newLastScan) {
		Timestamp oldLastScan = lastScan;
		lastScan = newLastScan;
		boolean oldLastScanESet = (ALL_FLAGS & LAST_SCAN_ESETFLAG) != 0;
		ALL_FLAGS |= LAST_SCAN_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldLastScan, lastScan, !oldLastScanESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This unsetter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetLastScan() {
		Timestamp oldLastScan = lastScan;
		boolean oldLastScanESet = (ALL_FLAGS & LAST_SCAN_ESETFLAG) != 0;
		lastScan = LAST_SCAN_EDEFAULT;
		ALL_FLAGS &= ~LAST_SCAN_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldLastScan, LAST_SCAN_EDEFAULT, oldLastScanESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This isSet is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return whether LastScan is set
	 * @generated NOT
	 */
	public boolean isSetLastScan() {
		if ((ALL_FLAGS & LAST_SCAN_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This getter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return a String
	 * @generated NOT
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This setter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @param newErrorMessage the new value of the '<em>Error Message</em>' attribute.
	 * @generated NOT
	 */
	public void setErrorMessage(String newErrorMessage) {
		String oldErrorMessage = errorMessage;
		errorMessage = newErrorMessage;
		boolean oldErrorMessageESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_MESSAGE_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldErrorMessage, errorMessage, !oldErrorMessageESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This unsetter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetErrorMessage() {
		String oldErrorMessage = errorMessage;
		boolean oldErrorMessageESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
		errorMessage = ERROR_MESSAGE_EDEFAULT;
		ALL_FLAGS &= ~ERROR_MESSAGE_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldErrorMessage, ERROR_MESSAGE_EDEFAULT, oldErrorMessageESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This isSet is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return whether ErrorMessage is set
	 * @generated NOT
	 */
	public boolean isSetErrorMessage() {
		if ((ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This getter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return a boolean
	 * @generated NOT
	 */
	public boolean isAuthenticationFailure() {
		if ((ALL_FLAGS & AUTHENTICATION_FAILURE_EFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This setter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @param newAuthenticationFailure the new value of the '<em>Authentication Failure</em>' attribute.
	 * @generated NOT
	 */
	public void setAuthenticationFailure(boolean newAuthenticationFailure) {
		boolean oldAuthenticationFailure = (ALL_FLAGS & AUTHENTICATION_FAILURE_EFLAG) != 0;
		if (newAuthenticationFailure) ALL_FLAGS |= AUTHENTICATION_FAILURE_EFLAG; else ALL_FLAGS &= ~AUTHENTICATION_FAILURE_EFLAG;
		boolean oldAuthenticationFailureESet = (ALL_FLAGS & AUTHENTICATION_FAILURE_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHENTICATION_FAILURE_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldAuthenticationFailure, newAuthenticationFailure, !oldAuthenticationFailureESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This unsetter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetAuthenticationFailure() {
		boolean oldAuthenticationFailure = (ALL_FLAGS & AUTHENTICATION_FAILURE_EFLAG) != 0;
		boolean oldAuthenticationFailureESet = (ALL_FLAGS & AUTHENTICATION_FAILURE_ESETFLAG) != 0;
		ALL_FLAGS &= ~AUTHENTICATION_FAILURE_EFLAG;
		ALL_FLAGS &= ~AUTHENTICATION_FAILURE_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldAuthenticationFailure, AUTHENTICATION_FAILURE_EDEFAULT, oldAuthenticationFailureESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * This isSet is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @return whether AuthenticationFailure is set
	 * @generated NOT
	 */
	public boolean isSetAuthenticationFailure() {
		if ((ALL_FLAGS & AUTHENTICATION_FAILURE_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * This getter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Set the featureID to the localized case by subtracting the total offset
		switch (featureID - EOFFSET_CORRECTION) {
		// Cascade through all the localized cases
			case 18:
				return getUrl();
			case 19:
				return new Long(getRevision());
			case 20:
				return getLastScan();
			case 21:
				return getErrorMessage();
			case 22:
				return isAuthenticationFailure() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * This setter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void eSet(int featureID, Object newValue) {
		// Set the featureID to the localized case by subtracting the total offset
		switch (featureID - EOFFSET_CORRECTION) {
		// Cascade through all the localized cases
			case 18:
				setUrl((String)newValue);
				return;
			case 19:
				setRevision(((Long)newValue).longValue());
				return;
			case 20:
				setLastScan((Timestamp)newValue);
				return;
			case 21:
				setErrorMessage((String)newValue);
				return;
			case 22:
				setAuthenticationFailure(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * This unsetter is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void eUnset(int featureID) {
		// Set the featureID to the localized case by subtracting the total offset
		switch (featureID - EOFFSET_CORRECTION) {
		// Cascade through all the localized cases
			case 18:
				unsetUrl();
				return;
			case 19:
				unsetRevision();
				return;
			case 20:
				unsetLastScan();
				return;
			case 21:
				unsetErrorMessage();
				return;
			case 22:
				unsetAuthenticationFailure();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * This accessor is localized with respect to this class;
	 * this method DOES NOT consider overridden base-class settings.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean eIsSet(int featureID) {
		// Set the featureID to the localized case by subtracting the total offset
		switch (featureID - EOFFSET_CORRECTION) {
		// Cascade through all the localized cases
			case 18:
				return isSetUrl();
			case 19:
				return isSetRevision();
			case 20:
				return isSetLastScan();
			case 21:
				return isSetErrorMessage();
			case 22:
				return isSetAuthenticationFailure();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * Maps a feature ID of a base class or interface to the feature ID of this class.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ISvnRepositoryHandle.class) {
			return -1;
		}
		if (baseClass == SvnRepositoryHandle.class) {
			return -1;
		}
		if (baseClass == ISvnRepository.class) {
			return -1;
		}
		if (baseClass == SvnRepository.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * This returns a string representation of this object, listing the attributes of this class.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (url: ");
		if ((ALL_FLAGS & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>");
		result.append(", revision: ");
		if ((ALL_FLAGS & REVISION_ESETFLAG) != 0) result.append(revision); else result.append("<unset>");
		result.append(", lastScan: ");
		if ((ALL_FLAGS & LAST_SCAN_ESETFLAG) != 0) result.append(lastScan); else result.append("<unset>");
		result.append(", errorMessage: ");
		if ((ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0) result.append(errorMessage); else result.append("<unset>");
		result.append(", authenticationFailure: ");
		if ((ALL_FLAGS & AUTHENTICATION_FAILURE_ESETFLAG) != 0) result.append((ALL_FLAGS & AUTHENTICATION_FAILURE_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
