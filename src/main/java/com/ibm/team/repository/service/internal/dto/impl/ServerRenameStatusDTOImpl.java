package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServerRenameState;
import com.ibm.team.repository.service.internal.dto.ServerRenameStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Server Rename Status DTO</b></em>'. <!--
 * end-user-doc --> <p> The following features are implemented: <ul> <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerRenameStatusDTOImpl#getResultMessage
 * <em>Result Message</em>}</li> <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerRenameStatusDTOImpl#getPercentComplete
 * <em>Percent Complete</em>}</li> <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerRenameStatusDTOImpl#getResult <em>Result</em>
 * }</li> <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerRenameStatusDTOImpl#getState <em>State</em>}</li> <li>{@link
 * com.ibm.team.repository.service.internal.dto.impl.ServerRenameStatusDTOImpl#getName <em>Name</em>}</li> <li>{@link com.ibm.team.repository.service.internal
 * .dto.impl.ServerRenameStatusDTOImpl#getServerRenameResult <em>Server Rename Result</em>}</li> </ul> </p>
 * 
 */
public class ServerRenameStatusDTOImpl extends EObjectImpl implements ServerRenameStatusDTO {
    /** Bit set holding the "has been set" flags of all attributes. */
    protected int ALL_FLAGS = 0;

    /** The default value of the '{@link #getResultMessage() <em>Result Message</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getResultMessage()
     * @generated
     * @ordered */
    protected static final String RESULT_MESSAGE_EDEFAULT = null;

    /** The cached value of the '{@link #getResultMessage() <em>Result Message</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getResultMessage()
     * @generated
     * @ordered */
    protected String resultMessage = RESULT_MESSAGE_EDEFAULT;

    /** The flag representing whether the Result Message EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int RESULT_MESSAGE_ESETFLAG = 1 << 0;

    /** The default value of the '{@link #getPercentComplete() <em>Percent Complete</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getPercentComplete()
     * @generated
     * @ordered */
    protected static final int PERCENT_COMPLETE_EDEFAULT = 0;

    /** The cached value of the '{@link #getPercentComplete() <em>Percent Complete</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getPercentComplete()
     * @generated
     * @ordered */
    protected int percentComplete = PERCENT_COMPLETE_EDEFAULT;

    /** The flag representing whether the Percent Complete EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int PERCENT_COMPLETE_ESETFLAG = 1 << 1;

    /** The default value of the '{@link #getResult() <em>Result</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getResult()
     * @generated
     * @ordered */
    protected static final StatusCode RESULT_EDEFAULT = StatusCode.ERROR_LITERAL;

    /** The cached value of the '{@link #getResult() <em>Result</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getResult()
     * @generated
     * @ordered */
    protected StatusCode result = RESULT_EDEFAULT;

    /** The flag representing whether the Result EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int RESULT_ESETFLAG = 1 << 2;

    /** The default value of the '{@link #getState() <em>State</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getState()
     * @generated
     * @ordered */
    protected static final ServerRenameState STATE_EDEFAULT = ServerRenameState.NOT_STARTED_LITERAL;

    /** The cached value of the '{@link #getState() <em>State</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getState()
     * @generated
     * @ordered */
    protected ServerRenameState state = STATE_EDEFAULT;

    /** The flag representing whether the State EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int STATE_ESETFLAG = 1 << 3;

    /** The default value of the '{@link #getName() <em>Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getName()
     * @generated
     * @ordered */
    protected static final String NAME_EDEFAULT = null;

    /** The cached value of the '{@link #getName() <em>Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getName()
     * @generated
     * @ordered */
    protected String name = NAME_EDEFAULT;

    /** The flag representing whether the Name EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int NAME_ESETFLAG = 1 << 4;

    /** The default value of the '{@link #getServerRenameResult() <em>Server Rename Result</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getServerRenameResult()
     * @generated
     * @ordered */
    protected static final StatusCode SERVER_RENAME_RESULT_EDEFAULT = StatusCode.ERROR_LITERAL;

    /** The cached value of the '{@link #getServerRenameResult() <em>Server Rename Result</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getServerRenameResult()
     * @generated
     * @ordered */
    protected StatusCode serverRenameResult = SERVER_RENAME_RESULT_EDEFAULT;

    /** The flag representing whether the Server Rename Result EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int SERVER_RENAME_RESULT_ESETFLAG = 1 << 5;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected ServerRenameStatusDTOImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.SERVER_RENAME_STATUS_DTO;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setResultMessage(String newResultMessage) {
        String oldResultMessage = resultMessage;
        resultMessage = newResultMessage;
        boolean oldResultMessageESet = (ALL_FLAGS & RESULT_MESSAGE_ESETFLAG) != 0;
        ALL_FLAGS |= RESULT_MESSAGE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT_MESSAGE, oldResultMessage, resultMessage, !oldResultMessageESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetResultMessage() {
        String oldResultMessage = resultMessage;
        boolean oldResultMessageESet = (ALL_FLAGS & RESULT_MESSAGE_ESETFLAG) != 0;
        resultMessage = RESULT_MESSAGE_EDEFAULT;
        ALL_FLAGS &= ~RESULT_MESSAGE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT_MESSAGE, oldResultMessage, RESULT_MESSAGE_EDEFAULT, oldResultMessageESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetResultMessage() {
        if ((ALL_FLAGS & RESULT_MESSAGE_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setPercentComplete(int newPercentComplete) {
        int oldPercentComplete = percentComplete;
        percentComplete = newPercentComplete;
        boolean oldPercentCompleteESet = (ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0;
        ALL_FLAGS |= PERCENT_COMPLETE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_RENAME_STATUS_DTO__PERCENT_COMPLETE, oldPercentComplete, percentComplete, !oldPercentCompleteESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetPercentComplete() {
        int oldPercentComplete = percentComplete;
        boolean oldPercentCompleteESet = (ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0;
        percentComplete = PERCENT_COMPLETE_EDEFAULT;
        ALL_FLAGS &= ~PERCENT_COMPLETE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_RENAME_STATUS_DTO__PERCENT_COMPLETE, oldPercentComplete, PERCENT_COMPLETE_EDEFAULT, oldPercentCompleteESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetPercentComplete() {
        if ((ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public StatusCode getResult() {
        return result;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setResult(StatusCode newResult) {
        StatusCode oldResult = result;
        result = newResult == null ? RESULT_EDEFAULT : newResult;
        boolean oldResultESet = (ALL_FLAGS & RESULT_ESETFLAG) != 0;
        ALL_FLAGS |= RESULT_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT, oldResult, result, !oldResultESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetResult() {
        StatusCode oldResult = result;
        boolean oldResultESet = (ALL_FLAGS & RESULT_ESETFLAG) != 0;
        result = RESULT_EDEFAULT;
        ALL_FLAGS &= ~RESULT_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT, oldResult, RESULT_EDEFAULT, oldResultESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetResult() {
        if ((ALL_FLAGS & RESULT_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public ServerRenameState getState() {
        return state;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setState(ServerRenameState newState) {
        ServerRenameState oldState = state;
        state = newState == null ? STATE_EDEFAULT : newState;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        ALL_FLAGS |= STATE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_RENAME_STATUS_DTO__STATE, oldState, state, !oldStateESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetState() {
        ServerRenameState oldState = state;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        state = STATE_EDEFAULT;
        ALL_FLAGS &= ~STATE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_RENAME_STATUS_DTO__STATE, oldState, STATE_EDEFAULT, oldStateESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetState() {
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public String getName() {
        return name;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_RENAME_STATUS_DTO__NAME, oldName, name, !oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_RENAME_STATUS_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public StatusCode getServerRenameResult() {
        return serverRenameResult;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setServerRenameResult(StatusCode newServerRenameResult) {
        StatusCode oldServerRenameResult = serverRenameResult;
        serverRenameResult = newServerRenameResult == null ? SERVER_RENAME_RESULT_EDEFAULT : newServerRenameResult;
        boolean oldServerRenameResultESet = (ALL_FLAGS & SERVER_RENAME_RESULT_ESETFLAG) != 0;
        ALL_FLAGS |= SERVER_RENAME_RESULT_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_RENAME_STATUS_DTO__SERVER_RENAME_RESULT, oldServerRenameResult, serverRenameResult,
                !oldServerRenameResultESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetServerRenameResult() {
        StatusCode oldServerRenameResult = serverRenameResult;
        boolean oldServerRenameResultESet = (ALL_FLAGS & SERVER_RENAME_RESULT_ESETFLAG) != 0;
        serverRenameResult = SERVER_RENAME_RESULT_EDEFAULT;
        ALL_FLAGS &= ~SERVER_RENAME_RESULT_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_RENAME_STATUS_DTO__SERVER_RENAME_RESULT, oldServerRenameResult, SERVER_RENAME_RESULT_EDEFAULT,
                oldServerRenameResultESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetServerRenameResult() {
        if ((ALL_FLAGS & SERVER_RENAME_RESULT_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT_MESSAGE:
            return getResultMessage();
        case DtoPackage.SERVER_RENAME_STATUS_DTO__PERCENT_COMPLETE:
            return new Integer(getPercentComplete());
        case DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT:
            return getResult();
        case DtoPackage.SERVER_RENAME_STATUS_DTO__STATE:
            return getState();
        case DtoPackage.SERVER_RENAME_STATUS_DTO__NAME:
            return getName();
        case DtoPackage.SERVER_RENAME_STATUS_DTO__SERVER_RENAME_RESULT:
            return getServerRenameResult();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT_MESSAGE:
            setResultMessage((String) newValue);
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__PERCENT_COMPLETE:
            setPercentComplete(((Integer) newValue).intValue());
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT:
            setResult((StatusCode) newValue);
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__STATE:
            setState((ServerRenameState) newValue);
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__NAME:
            setName((String) newValue);
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__SERVER_RENAME_RESULT:
            setServerRenameResult((StatusCode) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID) {
        case DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT_MESSAGE:
            unsetResultMessage();
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__PERCENT_COMPLETE:
            unsetPercentComplete();
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT:
            unsetResult();
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__STATE:
            unsetState();
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__NAME:
            unsetName();
            return;
        case DtoPackage.SERVER_RENAME_STATUS_DTO__SERVER_RENAME_RESULT:
            unsetServerRenameResult();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT_MESSAGE:
            return isSetResultMessage();
        case DtoPackage.SERVER_RENAME_STATUS_DTO__PERCENT_COMPLETE:
            return isSetPercentComplete();
        case DtoPackage.SERVER_RENAME_STATUS_DTO__RESULT:
            return isSetResult();
        case DtoPackage.SERVER_RENAME_STATUS_DTO__STATE:
            return isSetState();
        case DtoPackage.SERVER_RENAME_STATUS_DTO__NAME:
            return isSetName();
        case DtoPackage.SERVER_RENAME_STATUS_DTO__SERVER_RENAME_RESULT:
            return isSetServerRenameResult();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer rslt = new StringBuffer(super.toString());
        rslt.append(" (resultMessage: "); //$NON-NLS-1$
        if ((ALL_FLAGS & RESULT_MESSAGE_ESETFLAG) != 0) rslt.append(resultMessage);
        else rslt.append("<unset>"); //$NON-NLS-1$
        rslt.append(", percentComplete: "); //$NON-NLS-1$
        if ((ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0) rslt.append(percentComplete);
        else rslt.append("<unset>"); //$NON-NLS-1$
        rslt.append(", result: "); //$NON-NLS-1$
        if ((ALL_FLAGS & RESULT_ESETFLAG) != 0) rslt.append(result);
        else rslt.append("<unset>"); //$NON-NLS-1$
        rslt.append(", state: "); //$NON-NLS-1$
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0) rslt.append(state);
        else rslt.append("<unset>"); //$NON-NLS-1$
        rslt.append(", name: "); //$NON-NLS-1$
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) rslt.append(name);
        else rslt.append("<unset>"); //$NON-NLS-1$
        rslt.append(", serverRenameResult: "); //$NON-NLS-1$
        if ((ALL_FLAGS & SERVER_RENAME_RESULT_ESETFLAG) != 0) rslt.append(serverRenameResult);
        else rslt.append("<unset>"); //$NON-NLS-1$
        rslt.append(')');
        return rslt.toString();
    }

} //ServerRenameStatusDTOImpl
