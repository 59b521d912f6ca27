package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.StatusDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ResponseDTOImpl extends EObjectImpl implements ResponseDTO {
    /**
     * Bit field holding the "is set" flags of the features.
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getStatus() <em>Status</em>}' attribute.
     * @see #getStatus()
     * @generated
     * @ordered
     */
    protected static final StatusDTO STATUS_EDEFAULT = StatusDTO.OK_LITERAL;

    /**
     * The cached value of the '{@link #getStatus() <em>Status</em>}' attribute.
     * @see #getStatus()
     * @generated
     * @ordered
     */
    protected StatusDTO status = STATUS_EDEFAULT;

    /**
     * The flag representing whether the Status attribute has been set.
     * @generated
     * @ordered
     */
    protected static final int STATUS_ESETFLAG = 1 << 0;

    /**
     * The cached value of the '{@link #getData() <em>Data</em>}' containment reference.
     * @see #getData()
     * @generated
     * @ordered
     */
    protected EObject data;

    /**
     * The flag representing whether the Data containment reference has been set.
     * @generated
     * @ordered
     */
    protected static final int DATA_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getMsg() <em>Msg</em>}' attribute.
     * @see #getMsg()
     * @generated
     * @ordered
     */
    protected static final String MSG_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getMsg() <em>Msg</em>}' attribute.
     * @see #getMsg()
     * @generated
     * @ordered
     */
    protected String msg = MSG_EDEFAULT;

    /**
     * The flag representing whether the Msg attribute has been set.
     * @generated
     * @ordered
     */
    protected static final int MSG_ESETFLAG = 1 << 2;

    /**
     * @generated
     */
    protected ResponseDTOImpl() {
        super();
    }

    /**
     * @generated
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.RESPONSE_DTO;
    }

    /**
     * @generated
     */
    public StatusDTO getStatus() {
        return status;
    }

    /**
     * @generated
     */
    public void setStatus(StatusDTO newStatus) {
        StatusDTO oldStatus = status;
        status = newStatus == null ? STATUS_EDEFAULT : newStatus;
        boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
        ALL_FLAGS |= STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldStatus, status, !oldStatusESet));
    }

    /**
     * @generated
     */
    public void unsetStatus() {
        StatusDTO oldStatus = status;
        boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
        status = STATUS_EDEFAULT;
        ALL_FLAGS &= ~STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldStatus, STATUS_EDEFAULT, oldStatusESet));
    }

    /**
     * @generated
     */
    public boolean isSetStatus() {
        return (ALL_FLAGS & STATUS_ESETFLAG) != 0;
    }

    /**
     * @generated
     */
    public Object getData() {
        return data;
    }

    /**
     * @generated
     */
    public NotificationChain basicSetData(EObject newData, NotificationChain msgs) {
        EObject oldData = data;
        data = newData;
        boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
        ALL_FLAGS |= DATA_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldData, newData, !oldDataESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * @generated
     */
    public void setData(Object newData) {
        if (newData != data) {
            NotificationChain msgs = null;
            if (data != null)
                msgs = ((InternalEObject)data).eInverseRemove(this, InternalEObject.EOPPOSITE_FEATURE_BASE - 1, null, msgs);
            if (newData != null)
                msgs = ((InternalEObject)newData).eInverseAdd(this, InternalEObject.EOPPOSITE_FEATURE_BASE - 1, null, msgs);
            msgs = basicSetData((EObject)newData, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
            ALL_FLAGS |= DATA_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 1, newData, newData, !oldDataESet));
        }
    }

    /**
     * @generated
     */
    public NotificationChain basicUnsetData(NotificationChain msgs) {
        EObject oldData = data;
        data = null;
        boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
        ALL_FLAGS &= ~DATA_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 1, oldData, null, oldDataESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * @generated
     */
    public void unsetData() {
        if (data != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)data).eInverseRemove(this, InternalEObject.EOPPOSITE_FEATURE_BASE - 1, null, msgs);
            msgs = basicUnsetData(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
            ALL_FLAGS &= ~DATA_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 1, null, null, oldDataESet));
        }
    }

    /**
     * @generated
     */
    public boolean isSetData() {
        return (ALL_FLAGS & DATA_ESETFLAG) != 0;
    }

    /**
     * @generated
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @generated
     */
    public void setMsg(String newMsg) {
        String oldMsg = msg;
        msg = newMsg;
        boolean oldMsgESet = (ALL_FLAGS & MSG_ESETFLAG) != 0;
        ALL_FLAGS |= MSG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldMsg, msg, !oldMsgESet));
    }

    /**
     * @generated
     */
    public void unsetMsg() {
        String oldMsg = msg;
        boolean oldMsgESet = (ALL_FLAGS & MSG_ESETFLAG) != 0;
        msg = MSG_EDEFAULT;
        ALL_FLAGS &= ~MSG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldMsg, MSG_EDEFAULT, oldMsgESet));
    }

    /**
     * @generated
     */
    public boolean isSetMsg() {
        return (ALL_FLAGS & MSG_ESETFLAG) != 0;
    }

    /**
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 1:
                return basicUnsetData(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getStatus();
            case 1:
                return getData();
            case 2:
                return getMsg();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setStatus((StatusDTO)newValue);
                return;
            case 1:
                setData(newValue);
                return;
            case 2:
                setMsg((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetStatus();
                return;
            case 1:
                unsetData();
                return;
            case 2:
                unsetMsg();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetStatus();
            case 1:
                return isSetData();
            case 2:
                return isSetMsg();
        }
        return super.eIsSet(featureID);
    }

    /**
     * @generated
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (status: ");
        if ((ALL_FLAGS & STATUS_ESETFLAG) != 0) result.append(status); else result.append("<unset>");
        result.append(", msg: ");
        if ((ALL_FLAGS & MSG_ESETFLAG) != 0) result.append(msg); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
