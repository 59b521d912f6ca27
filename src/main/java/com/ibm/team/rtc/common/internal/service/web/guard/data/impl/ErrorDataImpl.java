package com.ibm.team.rtc.common.internal.service.web.guard.data.impl;

import com.ibm.team.rtc.common.internal.service.web.guard.data.DataPackage;
import com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Error Data</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.rtc.common.internal.service.web.guard.data.impl.ErrorDataImpl#getServiceName <em>Service Name</em>}</li>
 *   <li>{@link com.ibm.team.rtc.common.internal.service.web.guard.data.impl.ErrorDataImpl#getToken <em>Token</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ErrorDataImpl extends EObjectImpl implements ErrorData {
	/**
	 * A set of bit flags representing whether the attributes have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getServiceName() <em>Service Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getServiceName()
	 * @generated
	 * @ordered
	 */
	protected static final String SERVICE_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getServiceName() <em>Service Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getServiceName()
	 * @generated
	 * @ordered
	 */
	protected String serviceName = SERVICE_NAME_EDEFAULT;

	/**
	 * The flag representing whether the Service Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SERVICE_NAME_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getToken() <em>Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getToken()
	 * @generated
	 * @ordered
	 */
	protected static final String TOKEN_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getToken() <em>Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getToken()
	 * @generated
	 * @ordered
	 */
	protected String token = TOKEN_EDEFAULT;

	/**
	 * The flag representing whether the Token attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TOKEN_ESETFLAG = 1 << 1;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ErrorDataImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return DataPackage.Literals.ERROR_DATA;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setServiceName(String newServiceName) {
		String oldServiceName = serviceName;
		serviceName = newServiceName;
		boolean oldServiceNameESet = (ALL_FLAGS & SERVICE_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= SERVICE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DataPackage.ERROR_DATA__SERVICE_NAME, oldServiceName, serviceName, !oldServiceNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetServiceName() {
		String oldServiceName = serviceName;
		boolean oldServiceNameESet = (ALL_FLAGS & SERVICE_NAME_ESETFLAG) != 0;
		serviceName = SERVICE_NAME_EDEFAULT;
		ALL_FLAGS &= ~SERVICE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DataPackage.ERROR_DATA__SERVICE_NAME, oldServiceName, SERVICE_NAME_EDEFAULT, oldServiceNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetServiceName() {
		return (ALL_FLAGS & SERVICE_NAME_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getToken() {
		return token;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setToken(String newToken) {
		String oldToken = token;
		token = newToken;
		boolean oldTokenESet = (ALL_FLAGS & TOKEN_ESETFLAG) != 0;
		ALL_FLAGS |= TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DataPackage.ERROR_DATA__TOKEN, oldToken, token, !oldTokenESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetToken() {
		String oldToken = token;
		boolean oldTokenESet = (ALL_FLAGS & TOKEN_ESETFLAG) != 0;
		token = TOKEN_EDEFAULT;
		ALL_FLAGS &= ~TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DataPackage.ERROR_DATA__TOKEN, oldToken, TOKEN_EDEFAULT, oldTokenESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetToken() {
		return (ALL_FLAGS & TOKEN_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DataPackage.ERROR_DATA__SERVICE_NAME:
				return getServiceName();
			case DataPackage.ERROR_DATA__TOKEN:
				return getToken();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DataPackage.ERROR_DATA__SERVICE_NAME:
				setServiceName((String)newValue);
				return;
			case DataPackage.ERROR_DATA__TOKEN:
				setToken((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case DataPackage.ERROR_DATA__SERVICE_NAME:
				unsetServiceName();
				return;
			case DataPackage.ERROR_DATA__TOKEN:
				unsetToken();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DataPackage.ERROR_DATA__SERVICE_NAME:
				return isSetServiceName();
			case DataPackage.ERROR_DATA__TOKEN:
				return isSetToken();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (serviceName: ");
		if ((ALL_FLAGS & SERVICE_NAME_ESETFLAG) != 0) result.append(serviceName); else result.append("<unset>");
		result.append(", token: ");
		if ((ALL_FLAGS & TOKEN_ESETFLAG) != 0) result.append(token); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ErrorDataImpl
