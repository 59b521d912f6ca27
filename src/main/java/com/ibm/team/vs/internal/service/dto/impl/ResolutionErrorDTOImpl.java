package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.ResolutionErrorDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Resolution Error DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.ResolutionErrorDTOImpl#isAuthenticationError <em>Authentication Error</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.ResolutionErrorDTOImpl#getErrorMessage <em>Error Message</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.ResolutionErrorDTOImpl#getErrorCode <em>Error Code</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ResolutionErrorDTOImpl extends EObjectImpl implements ResolutionErrorDTO {
	/**
	 * Bit flags holding the boolean attribute values and recording which features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getErrorMessage() <em>Error Message</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getErrorMessage()
	 * @generated
	 * @ordered
	 */
	protected static final String ERROR_MESSAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getErrorMessage() <em>Error Message</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getErrorMessage()
	 * @generated
	 * @ordered
	 */
	protected String errorMessage = ERROR_MESSAGE_EDEFAULT;

	/**
	 * The flag representing whether the Error Message attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int ERROR_MESSAGE_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getErrorCode() <em>Error Code</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getErrorCode()
	 * @generated
	 * @ordered
	 */
	protected static final int ERROR_CODE_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getErrorCode() <em>Error Code</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getErrorCode()
	 * @generated
	 * @ordered
	 */
	protected int errorCode = ERROR_CODE_EDEFAULT;

	/**
	 * The flag representing whether the Error Code attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int ERROR_CODE_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #isAuthenticationError() <em>Authentication Error</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isAuthenticationError()
	 * @ordered
	 */
	protected static final boolean AUTHENTICATION_ERROR_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isAuthenticationError() <em>Authentication Error</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isAuthenticationError()
	 * @ordered
	 */
	protected static final int AUTHENTICATION_ERROR_EFLAG = 1 << 2;

	/**
	 * The flag representing whether the Authentication Error attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int AUTHENTICATION_ERROR_ESETFLAG = 1 << 3;

	protected ResolutionErrorDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.RESOLUTION_ERROR_DTO;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String newErrorMessage) {
		String oldErrorMessage = errorMessage;
		errorMessage = newErrorMessage;
		boolean oldErrorMessageESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldErrorMessage, errorMessage, !oldErrorMessageESet));
	}

	public void unsetErrorMessage() {
		String oldErrorMessage = errorMessage;
		boolean oldErrorMessageESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
		errorMessage = ERROR_MESSAGE_EDEFAULT;
		ALL_FLAGS &= ~ERROR_MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldErrorMessage, ERROR_MESSAGE_EDEFAULT, oldErrorMessageESet));
	}

	public boolean isSetErrorMessage() {
		return (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int newErrorCode) {
		int oldErrorCode = errorCode;
		errorCode = newErrorCode;
		boolean oldErrorCodeESet = (ALL_FLAGS & ERROR_CODE_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldErrorCode, errorCode, !oldErrorCodeESet));
	}

	public void unsetErrorCode() {
		int oldErrorCode = errorCode;
		boolean oldErrorCodeESet = (ALL_FLAGS & ERROR_CODE_ESETFLAG) != 0;
		errorCode = ERROR_CODE_EDEFAULT;
		ALL_FLAGS &= ~ERROR_CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldErrorCode, ERROR_CODE_EDEFAULT, oldErrorCodeESet));
	}

	public boolean isSetErrorCode() {
		return (ALL_FLAGS & ERROR_CODE_ESETFLAG) != 0;
	}

	public boolean isAuthenticationError() {
		return (ALL_FLAGS & AUTHENTICATION_ERROR_EFLAG) != 0;
	}

	public void setAuthenticationError(boolean newAuthenticationError) {
		boolean oldAuthenticationError = (ALL_FLAGS & AUTHENTICATION_ERROR_EFLAG) != 0;
		if (newAuthenticationError) ALL_FLAGS |= AUTHENTICATION_ERROR_EFLAG; else ALL_FLAGS &= ~AUTHENTICATION_ERROR_EFLAG;
		boolean oldAuthenticationErrorESet = (ALL_FLAGS & AUTHENTICATION_ERROR_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHENTICATION_ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldAuthenticationError, newAuthenticationError, !oldAuthenticationErrorESet));
	}

	public void unsetAuthenticationError() {
		boolean oldAuthenticationError = (ALL_FLAGS & AUTHENTICATION_ERROR_EFLAG) != 0;
		boolean oldAuthenticationErrorESet = (ALL_FLAGS & AUTHENTICATION_ERROR_ESETFLAG) != 0;
		ALL_FLAGS &= ~AUTHENTICATION_ERROR_EFLAG;
		ALL_FLAGS &= ~AUTHENTICATION_ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldAuthenticationError, AUTHENTICATION_ERROR_EDEFAULT, oldAuthenticationErrorESet));
	}

	public boolean isSetAuthenticationError() {
		return (ALL_FLAGS & AUTHENTICATION_ERROR_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getErrorMessage();
			case 1:
				return new Integer(getErrorCode());
			case 2:
				return isAuthenticationError() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setErrorMessage((String)newValue);
				return;
			case 1:
				setErrorCode(((Integer)newValue).intValue());
				return;
			case 2:
				setAuthenticationError(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetErrorMessage();
				return;
			case 1:
				unsetErrorCode();
				return;
			case 2:
				unsetAuthenticationError();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetErrorMessage();
			case 1:
				return isSetErrorCode();
			case 2:
				return isSetAuthenticationError();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (errorMessage: ");
		if ((ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0) result.append(errorMessage); else result.append("<unset>");
		result.append(", errorCode: ");
		if ((ALL_FLAGS & ERROR_CODE_ESETFLAG) != 0) result.append(errorCode); else result.append("<unset>");
		result.append(", authenticationError: ");
		if ((ALL_FLAGS & AUTHENTICATION_ERROR_ESETFLAG) != 0) result.append((ALL_FLAGS & AUTHENTICATION_ERROR_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ResolutionErrorDTOImpl
