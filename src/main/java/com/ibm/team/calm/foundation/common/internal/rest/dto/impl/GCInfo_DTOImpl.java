package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>GC Info DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.GCInfo_DTOImpl#getServerUri <em>Server Uri</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.GCInfo_DTOImpl#getPickerDialog <em>Picker Dialog</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class GCInfo_DTOImpl extends EObjectImpl implements GCInfo_DTO {
	/**
	 * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getServerUri() <em>Server Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getServerUri()
	 * @generated
	 * @ordered
	 */
	protected static final String SERVER_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getServerUri() <em>Server Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getServerUri()
	 * @generated
	 * @ordered
	 */
	protected String serverUri = SERVER_URI_EDEFAULT;

	/**
	 * The flag representing whether the server Uri attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SERVER_URI_ESETFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getPickerDialog() <em>Picker Dialog</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPickerDialog()
	 * @generated
	 * @ordered
	 */
	protected OslcDialog_DTO pickerDialog;

	/**
	 * The flag representing whether the picker dialog reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PICKER_DIALOG_ESETFLAG = 1 << 1;

	protected GCInfo_DTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.GC_INFO_DTO;
	}

	@Override
	public String getServerUri() {
		return serverUri;
	}

	@Override
	public void setServerUri(String newServerUri) {
		String oldServerUri = serverUri;
		serverUri = newServerUri;
		boolean oldServerUriESet = (ALL_FLAGS & SERVER_URI_ESETFLAG) != 0;
		ALL_FLAGS |= SERVER_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldServerUri, serverUri, !oldServerUriESet));
	}

	@Override
	public void unsetServerUri() {
		String oldServerUri = serverUri;
		boolean oldServerUriESet = (ALL_FLAGS & SERVER_URI_ESETFLAG) != 0;
		serverUri = SERVER_URI_EDEFAULT;
		ALL_FLAGS &= ~SERVER_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldServerUri, SERVER_URI_EDEFAULT, oldServerUriESet));
	}

	@Override
	public boolean isSetServerUri() {
		return (ALL_FLAGS & SERVER_URI_ESETFLAG) != 0;
	}

	@Override
	public OslcDialog_DTO getPickerDialog() {
		if (pickerDialog != null && ((EObject)pickerDialog).eIsProxy()) {
			InternalEObject oldPickerDialog = (InternalEObject)pickerDialog;
			pickerDialog = (OslcDialog_DTO)eResolveProxy(oldPickerDialog);
			if (pickerDialog != oldPickerDialog) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldPickerDialog, pickerDialog));
			}
		}
		return pickerDialog;
	}

	public OslcDialog_DTO basicGetPickerDialog() {
		return pickerDialog;
	}

	@Override
	public void setPickerDialog(OslcDialog_DTO newPickerDialog) {
		OslcDialog_DTO oldPickerDialog = pickerDialog;
		pickerDialog = newPickerDialog;
		boolean oldPickerDialogESet = (ALL_FLAGS & PICKER_DIALOG_ESETFLAG) != 0;
		ALL_FLAGS |= PICKER_DIALOG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldPickerDialog, pickerDialog, !oldPickerDialogESet));
	}

	@Override
	public void unsetPickerDialog() {
		OslcDialog_DTO oldPickerDialog = pickerDialog;
		boolean oldPickerDialogESet = (ALL_FLAGS & PICKER_DIALOG_ESETFLAG) != 0;
		pickerDialog = null;
		ALL_FLAGS &= ~PICKER_DIALOG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldPickerDialog, null, oldPickerDialogESet));
	}

	@Override
	public boolean isSetPickerDialog() {
		return (ALL_FLAGS & PICKER_DIALOG_ESETFLAG) != 0;
	}

	// Feature IDs: 0 = serverUri, 1 = pickerDialog
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getServerUri();
			case 1:
				if (resolve) return getPickerDialog();
				return basicGetPickerDialog();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setServerUri((String)newValue);
				return;
			case 1:
				setPickerDialog((OslcDialog_DTO)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetServerUri();
				return;
			case 1:
				unsetPickerDialog();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetServerUri();
			case 1:
				return isSetPickerDialog();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (serverUri: ");
		if ((ALL_FLAGS & SERVER_URI_ESETFLAG) != 0) result.append(serverUri); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //GCInfo_DTOImpl
