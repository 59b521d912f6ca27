package com.ibm.team.calm.foundation.common.internal.rcp.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.OslcDialog_DTO;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>GC Info</b></em>'.
 * 
 * 
 */
public class GCInfo_DTOImpl extends EObjectImpl implements GCInfo_DTO {
  
	/**
	 * The default value of the '{@link #getServerUri() <em>Server Uri</em>}' attribute.
	 * 
	 * @see #getServerUri()
	 * @generated
	 * @ordered
	 */
	protected static final String SERVER_URI_EDEFAULT = null;
	/**
	 * The flag representing whether the Server Uri attribute has been set.
	 * 
	 * @see #SERVER_URI_EDEFAULT
	 * @see #getServerUri()
	 * @see #setServerUri(String)
	 * @see #unsetServerUri()
	 * @see #isSetServerUri()
	 * @generated
	 * @ordered
	 */
	protected static final int SERVER_URI_ESETFLAG = 1 << 0;
	/**
	 * The flag representing whether the Picker Dialog reference has been set.
	 * 
	 * @see #getPickerDialog()
	 * @see #setPickerDialog(OslcDialog_DTO)
	 * @see #unsetPickerDialog()
	 * @see #isSetPickerDialog()
	 * @generated
	 * @ordered
	 */
	protected static final int PICKER_DIALOG_ESETFLAG = 1 << 1;

  protected int ALL_FLAGS = 0;
  
  /**
	 * The cached value of the '{@link #getServerUri() <em>Server Uri</em>}' attribute.
	 */
  protected String serverUri = SERVER_URI_EDEFAULT;
  
  /**
	 * The cached value of the '{@link #getPickerDialog() <em>Picker Dialog</em>}' reference.
   */
  protected OslcDialog_DTO pickerDialog;

  /**
   * Constructs an instance.
   */
  protected GCInfo_DTOImpl() {
    super();
  }

  /**
   * Answers the eclass of this object.
   */
  @Override
  protected EClass eStaticClass() {
    return RcpPackage.Literals.GC_INFO_DTO;
  }

  /**
	 * Returns the value of the '<em><b>Server Uri</b></em>' attribute.
   * 
   * @generated
   */
  public String getServerUri() {
    return serverUri;
  }

  /**
	 * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO#getServerUri <em>Server Uri</em>}' attribute.
   * 
   * @generated
   */
  public void setServerUri(String newServerUri) {
    String oldServerUri = serverUri;
    serverUri = newServerUri;
    boolean oldServerUriESet = (ALL_FLAGS & SERVER_URI_ESETFLAG) != 0;
    ALL_FLAGS |= SERVER_URI_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldServerUri, serverUri, !oldServerUriESet));
  }

  /**
	 * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO#getServerUri <em>Server Uri</em>}' attribute.
   * 
   * @see #isSetServerUri()
   * @see #getServerUri()
   * @see #setServerUri(String)
   * @generated
   */
  public void unsetServerUri() {
    String oldServerUri = serverUri;
    boolean oldServerUriESet = (ALL_FLAGS & SERVER_URI_ESETFLAG) != 0;
    serverUri = SERVER_URI_EDEFAULT;
    ALL_FLAGS &= ~SERVER_URI_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldServerUri, SERVER_URI_EDEFAULT, oldServerUriESet));
  }

  /**
	 * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO#getServerUri <em>Server Uri</em>}' attribute is set.
   * 
   * @see #unsetServerUri()
   * @see #getServerUri()
   * @see #setServerUri(String)
   * @generated
   */
  public boolean isSetServerUri() {
    if ((ALL_FLAGS & SERVER_URI_ESETFLAG) != 0)
      return true;
    return false;
  }

  /**
	 * Returns the value of the '<em><b>Picker Dialog</b></em>' reference.
   * 
   * @generated
   */
  public OslcDialog_DTO getPickerDialog() {
    if (pickerDialog != null && ((EObject)pickerDialog).eIsProxy()) {
      InternalEObject oldPickerDialog = (InternalEObject)pickerDialog;
      pickerDialog = (OslcDialog_DTO)eResolveProxy(oldPickerDialog);
      if (pickerDialog != oldPickerDialog) {
				if (eNotificationRequired()) {
          eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldPickerDialog, pickerDialog));
				}
			}
    }
    return pickerDialog;
  }

  /**
   * Returns the Picker Dialog reference without resolving proxies.
   * @generated
   */
  public OslcDialog_DTO basicGetPickerDialog() {
    return pickerDialog;
  }

  /**
	 * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO#getPickerDialog <em>Picker Dialog</em>}' reference.
   * 
   * @generated
   */
  public void setPickerDialog(OslcDialog_DTO newPickerDialog) {
    OslcDialog_DTO oldPickerDialog = pickerDialog;
    pickerDialog = newPickerDialog;
    boolean oldPickerDialogESet = (ALL_FLAGS & PICKER_DIALOG_ESETFLAG) != 0;
    ALL_FLAGS |= PICKER_DIALOG_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldPickerDialog, pickerDialog, !oldPickerDialogESet));
  }

  /**
	 * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO#getPickerDialog <em>Picker Dialog</em>}' reference.
   * 
   * @see #isSetPickerDialog()
   * @see #getPickerDialog()
   * @see #setPickerDialog(OslcDialog_DTO)
   * @generated
   */
  public void unsetPickerDialog() {
    OslcDialog_DTO oldPickerDialog = pickerDialog;
    boolean oldPickerDialogESet = (ALL_FLAGS & PICKER_DIALOG_ESETFLAG) != 0;
    pickerDialog = null;
    ALL_FLAGS &= ~PICKER_DIALOG_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldPickerDialog, null, oldPickerDialogESet));
  }

  /**
	 * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.GCInfo_DTO#getPickerDialog <em>Picker Dialog</em>}' reference is set.
   * 
   * @see #unsetPickerDialog()
   * @see #getPickerDialog()
   * @see #setPickerDialog(OslcDialog_DTO)
   * @generated
   */
  public boolean isSetPickerDialog() {
    if ((ALL_FLAGS & PICKER_DIALOG_ESETFLAG) != 0)
      return true;
    return false;
  }

  /**
   * Answers the value of the indicated feature
   * 
   * @generated
   */
  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
      case 0:
        return getServerUri();
      case 1:
        if (resolve)
          return getPickerDialog();
        return basicGetPickerDialog();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * Sets the new value of the indicated feature
   * 
   * @generated
   */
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

  /**
   * Unsets the value of the indicated feature
   * 
   * @generated
   */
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

  /**
   * Answers whether the indicated feature is set
   * 
   * @generated
   */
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

  /**
   * Answers a string representing the value of this object
   * 
   * @generated
   */
  @Override
  public String toString() {
    if (eIsProxy())
      return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (serverUri: ");
    if ((ALL_FLAGS & SERVER_URI_ESETFLAG) != 0)
      result.append(serverUri);
    else
      result.append("<unset>");
    result.append(')');
    return result.toString();
  }

} // GCInfo_DTOImpl
