package com.ibm.team.calm.foundation.common.internal.rcp.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_ResolutionError;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The model object of a resolution error: message, code and whether authentication failed, each
 * unsettable.
 */
public class DTO_ResolutionErrorImpl extends EObjectImpl implements DTO_ResolutionError {
	protected int ALL_FLAGS = 0;

	protected static final String ERROR_MESSAGE_EDEFAULT = null;

	protected String errorMessage = ERROR_MESSAGE_EDEFAULT;

	protected static final int ERROR_MESSAGE_ESETFLAG = 1 << 0;

	protected static final int ERROR_CODE_EDEFAULT = 0;

	protected int errorCode = ERROR_CODE_EDEFAULT;

	protected static final int ERROR_CODE_ESETFLAG = 1 << 1;

	protected static final boolean AUTHENTICATION_ERROR_EDEFAULT = false;

	protected static final int AUTHENTICATION_ERROR_EFLAG = 1 << 2;

	protected static final int AUTHENTICATION_ERROR_ESETFLAG = 1 << 3;

	protected DTO_ResolutionErrorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RcpPackage.Literals.DTO_RESOLUTION_ERROR;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void setErrorMessage(String newErrorMessage) {
		String oldErrorMessage = errorMessage;
		errorMessage = newErrorMessage;
		boolean oldErrorMessageESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_RESOLUTION_ERROR__ERROR_MESSAGE, oldErrorMessage, errorMessage, !oldErrorMessageESet));
	}

	@Override
	public void unsetErrorMessage() {
		String oldErrorMessage = errorMessage;
		boolean oldErrorMessageESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
		errorMessage = ERROR_MESSAGE_EDEFAULT;
		ALL_FLAGS &= ~ERROR_MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_RESOLUTION_ERROR__ERROR_MESSAGE, oldErrorMessage, ERROR_MESSAGE_EDEFAULT, oldErrorMessageESet));
	}

	@Override
	public boolean isSetErrorMessage() {
		return (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public void setErrorCode(int newErrorCode) {
		int oldErrorCode = errorCode;
		errorCode = newErrorCode;
		boolean oldErrorCodeESet = (ALL_FLAGS & ERROR_CODE_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_RESOLUTION_ERROR__ERROR_CODE, oldErrorCode, errorCode, !oldErrorCodeESet));
	}

	@Override
	public void unsetErrorCode() {
		int oldErrorCode = errorCode;
		boolean oldErrorCodeESet = (ALL_FLAGS & ERROR_CODE_ESETFLAG) != 0;
		errorCode = ERROR_CODE_EDEFAULT;
		ALL_FLAGS &= ~ERROR_CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_RESOLUTION_ERROR__ERROR_CODE, oldErrorCode, ERROR_CODE_EDEFAULT, oldErrorCodeESet));
	}

	@Override
	public boolean isSetErrorCode() {
		return (ALL_FLAGS & ERROR_CODE_ESETFLAG) != 0;
	}

	@Override
	public boolean isAuthenticationError() {
		return (ALL_FLAGS & AUTHENTICATION_ERROR_EFLAG) != 0;
	}

	@Override
	public void setAuthenticationError(boolean newAuthenticationError) {
		boolean oldAuthenticationError = (ALL_FLAGS & AUTHENTICATION_ERROR_EFLAG) != 0;
		if (newAuthenticationError) ALL_FLAGS |= AUTHENTICATION_ERROR_EFLAG; else ALL_FLAGS &= ~AUTHENTICATION_ERROR_EFLAG;
		boolean oldAuthenticationErrorESet = (ALL_FLAGS & AUTHENTICATION_ERROR_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHENTICATION_ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_RESOLUTION_ERROR__AUTHENTICATION_ERROR, oldAuthenticationError, newAuthenticationError, !oldAuthenticationErrorESet));
	}

	@Override
	public void unsetAuthenticationError() {
		boolean oldAuthenticationError = (ALL_FLAGS & AUTHENTICATION_ERROR_EFLAG) != 0;
		boolean oldAuthenticationErrorESet = (ALL_FLAGS & AUTHENTICATION_ERROR_ESETFLAG) != 0;
		if (AUTHENTICATION_ERROR_EDEFAULT) ALL_FLAGS |= AUTHENTICATION_ERROR_EFLAG; else ALL_FLAGS &= ~AUTHENTICATION_ERROR_EFLAG;
		ALL_FLAGS &= ~AUTHENTICATION_ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_RESOLUTION_ERROR__AUTHENTICATION_ERROR, oldAuthenticationError, AUTHENTICATION_ERROR_EDEFAULT, oldAuthenticationErrorESet));
	}

	@Override
	public boolean isSetAuthenticationError() {
		return (ALL_FLAGS & AUTHENTICATION_ERROR_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case RcpPackage.DTO_RESOLUTION_ERROR__ERROR_MESSAGE:
				return getErrorMessage();
			case RcpPackage.DTO_RESOLUTION_ERROR__ERROR_CODE:
				return Integer.valueOf(getErrorCode());
			case RcpPackage.DTO_RESOLUTION_ERROR__AUTHENTICATION_ERROR:
				return isAuthenticationError() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case RcpPackage.DTO_RESOLUTION_ERROR__ERROR_MESSAGE:
				setErrorMessage((String) newValue);
				return;
			case RcpPackage.DTO_RESOLUTION_ERROR__ERROR_CODE:
				setErrorCode(((Integer) newValue).intValue());
				return;
			case RcpPackage.DTO_RESOLUTION_ERROR__AUTHENTICATION_ERROR:
				setAuthenticationError(((Boolean) newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case RcpPackage.DTO_RESOLUTION_ERROR__ERROR_MESSAGE:
				unsetErrorMessage();
				return;
			case RcpPackage.DTO_RESOLUTION_ERROR__ERROR_CODE:
				unsetErrorCode();
				return;
			case RcpPackage.DTO_RESOLUTION_ERROR__AUTHENTICATION_ERROR:
				unsetAuthenticationError();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case RcpPackage.DTO_RESOLUTION_ERROR__ERROR_MESSAGE:
				return isSetErrorMessage();
			case RcpPackage.DTO_RESOLUTION_ERROR__ERROR_CODE:
				return isSetErrorCode();
			case RcpPackage.DTO_RESOLUTION_ERROR__AUTHENTICATION_ERROR:
				return isSetAuthenticationError();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (errorMessage: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0) result.append(errorMessage); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", errorCode: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ERROR_CODE_ESETFLAG) != 0) result.append(errorCode); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", authenticationError: "); //$NON-NLS-1$
		if ((ALL_FLAGS & AUTHENTICATION_ERROR_ESETFLAG) != 0) result.append((ALL_FLAGS & AUTHENTICATION_ERROR_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //DTO_ResolutionErrorImpl
