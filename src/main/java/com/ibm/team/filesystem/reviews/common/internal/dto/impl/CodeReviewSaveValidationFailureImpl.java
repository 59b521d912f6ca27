/*
 * Describes one validation failure as a model object with two string attributes, a field name and
 * an error message, each paired with a bit that records whether it was set. Setters, unsetters and
 * the reflective eGet, eSet, eUnset and eIsSet share that mask, with feature number 0 for the
 * field name and 1 for the message. Listeners get SET or UNSET notices when eNotificationRequired
 * reports any.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveValidationFailure;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class CodeReviewSaveValidationFailureImpl extends EObjectImpl implements CodeReviewSaveValidationFailure {

	/**
	 * Bit 1 marks fieldName as set and bit 2 errorMessage; both strings default to null, so the
	 * bits are the only way to tell an explicit null from a value never set.
	 */
	protected int ALL_FLAGS = 0;
	protected static final String FIELD_NAME_EDEFAULT = null;
	protected String fieldName = FIELD_NAME_EDEFAULT;
	protected static final int FIELD_NAME_ESETFLAG = 1 << 0;
	protected static final String ERROR_MESSAGE_EDEFAULT = null;
	protected String errorMessage = ERROR_MESSAGE_EDEFAULT;
	protected static final int ERROR_MESSAGE_ESETFLAG = 1 << 1;

	protected CodeReviewSaveValidationFailureImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.CODE_REVIEW_SAVE_VALIDATION_FAILURE;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Storing null still raises the bit; the notice's last flag is true only when the name was
	 * unset before this call.
	 */
	public void setFieldName(String newFieldName) {
		String oldFieldName = fieldName;
		fieldName = newFieldName;
		boolean oldFieldNameESet = (ALL_FLAGS & FIELD_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= FIELD_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldFieldName, fieldName, !oldFieldNameESet));
	}

	public void unsetFieldName() {
		String oldFieldName = fieldName;
		boolean oldFieldNameESet = (ALL_FLAGS & FIELD_NAME_ESETFLAG) != 0;
		fieldName = FIELD_NAME_EDEFAULT;
		ALL_FLAGS &= ~FIELD_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldFieldName, FIELD_NAME_EDEFAULT, oldFieldNameESet));
	}

	public boolean isSetFieldName() {
		if ((ALL_FLAGS & FIELD_NAME_ESETFLAG) != 0) return true;
		return false;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldErrorMessage, errorMessage, !oldErrorMessageESet));
	}

	/**
	 * Restores null and clears bit 2; the UNSET notice reports a change only when the message had
	 * been set.
	 */
	public void unsetErrorMessage() {
		String oldErrorMessage = errorMessage;
		boolean oldErrorMessageESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
		errorMessage = ERROR_MESSAGE_EDEFAULT;
		ALL_FLAGS &= ~ERROR_MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldErrorMessage, ERROR_MESSAGE_EDEFAULT, oldErrorMessageESet));
	}

	public boolean isSetErrorMessage() {
		if ((ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0) return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Both features are plain strings, so resolve and coreType play no part and the value is
		// returned directly.
		switch (featureID) {
			case 0:
				return getFieldName();
			case 1:
				return getErrorMessage();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// newValue is cast to String for features 0 and 1; other feature numbers go to the
		// superclass.
		switch (featureID) {
			case 0:
				setFieldName((String)newValue);
				return;
			case 1:
				setErrorMessage((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetFieldName();
				return;
			case 1:
				unsetErrorMessage();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetFieldName();
			case 1:
				return isSetErrorMessage();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy returns only the superclass text; otherwise an explicitly set null prints as
		// null, while a field never set prints as <unset>.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (fieldName: ");
		if ((ALL_FLAGS & FIELD_NAME_ESETFLAG) != 0) result.append(fieldName); else result.append("<unset>");
		result.append(", errorMessage: ");
		if ((ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0) result.append(errorMessage); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //CodeReviewSaveValidationFailureImpl
