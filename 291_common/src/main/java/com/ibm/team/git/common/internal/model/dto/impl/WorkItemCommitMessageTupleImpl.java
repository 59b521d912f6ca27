package com.ibm.team.git.common.internal.model.dto.impl;

import com.ibm.team.git.common.internal.model.dto.DtoPackage;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Work Item Commit Message Tuple</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.WorkItemCommitMessageTupleImpl#getCommitSha1 <em>Commit Sha1</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.WorkItemCommitMessageTupleImpl#getWiId <em>Wi Id</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.WorkItemCommitMessageTupleImpl#getMessage <em>Message</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class WorkItemCommitMessageTupleImpl extends EObjectImpl implements WorkItemCommitMessageTuple {
    /**
     * The bit field holding the set-state flags of all features.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getCommitSha1() <em>Commit Sha1</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getCommitSha1()
     * @generated
     * @ordered
     */
    protected static final String COMMIT_SHA1_EDEFAULT = ""; //$NON-NLS-1$
    /**
     * The cached value of the '{@link #getCommitSha1() <em>Commit Sha1</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getCommitSha1()
     * @generated
     * @ordered
     */
    protected String commitSha1 = COMMIT_SHA1_EDEFAULT;

    /**
     * The flag representing whether the commitSha1 feature has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int COMMIT_SHA1_ESETFLAG = 1;

    /**
     * The default value of the '{@link #getWiId() <em>Wi Id</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getWiId()
     * @generated
     * @ordered
     */
    protected static final String WI_ID_EDEFAULT = ""; //$NON-NLS-1$
    /**
     * The cached value of the '{@link #getWiId() <em>Wi Id</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getWiId()
     * @generated
     * @ordered
     */
    protected String wiId = WI_ID_EDEFAULT;

    /**
     * The flag representing whether the wiId feature has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int WI_ID_ESETFLAG = 2;

    /**
     * The default value of the '{@link #getMessage() <em>Message</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getMessage()
     * @generated
     * @ordered
     */
    protected static final String MESSAGE_EDEFAULT = ""; //$NON-NLS-1$
    /**
     * The cached value of the '{@link #getMessage() <em>Message</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getMessage()
     * @generated
     * @ordered
     */
    protected String message = MESSAGE_EDEFAULT;

    /**
     * The flag representing whether the message feature has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int MESSAGE_ESETFLAG = 4;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    protected WorkItemCommitMessageTupleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.WORK_ITEM_COMMIT_MESSAGE_TUPLE;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public String getCommitSha1() {
        return commitSha1;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setCommitSha1(String newCommitSha1) {
        String oldCommitSha1 = commitSha1;
        commitSha1 = newCommitSha1;
        boolean oldCommitSha1ESet = (ALL_FLAGS & COMMIT_SHA1_ESETFLAG) != 0;
        ALL_FLAGS |= COMMIT_SHA1_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldCommitSha1, commitSha1, !oldCommitSha1ESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetCommitSha1() {
        String oldCommitSha1 = commitSha1;
        boolean oldCommitSha1ESet = (ALL_FLAGS & COMMIT_SHA1_ESETFLAG) != 0;
        commitSha1 = COMMIT_SHA1_EDEFAULT;
        ALL_FLAGS &= ~COMMIT_SHA1_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldCommitSha1, COMMIT_SHA1_EDEFAULT, oldCommitSha1ESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetCommitSha1() {
        if ((ALL_FLAGS & COMMIT_SHA1_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public String getWiId() {
        return wiId;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setWiId(String newWiId) {
        String oldWiId = wiId;
        wiId = newWiId;
        boolean oldWiIdESet = (ALL_FLAGS & WI_ID_ESETFLAG) != 0;
        ALL_FLAGS |= WI_ID_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldWiId, wiId, !oldWiIdESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetWiId() {
        String oldWiId = wiId;
        boolean oldWiIdESet = (ALL_FLAGS & WI_ID_ESETFLAG) != 0;
        wiId = WI_ID_EDEFAULT;
        ALL_FLAGS &= ~WI_ID_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldWiId, WI_ID_EDEFAULT, oldWiIdESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetWiId() {
        if ((ALL_FLAGS & WI_ID_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public String getMessage() {
        return message;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setMessage(String newMessage) {
        String oldMessage = message;
        message = newMessage;
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        ALL_FLAGS |= MESSAGE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldMessage, message, !oldMessageESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetMessage() {
        String oldMessage = message;
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        message = MESSAGE_EDEFAULT;
        ALL_FLAGS &= ~MESSAGE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldMessage, MESSAGE_EDEFAULT, oldMessageESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetMessage() {
        if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getCommitSha1();
            case 1:
                return getWiId();
            case 2:
                return getMessage();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setCommitSha1((String)newValue);
                return;
            case 1:
                setWiId((String)newValue);
                return;
            case 2:
                setMessage((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetCommitSha1();
                return;
            case 1:
                unsetWiId();
                return;
            case 2:
                unsetMessage();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetCommitSha1();
            case 1:
                return isSetWiId();
            case 2:
                return isSetMessage();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (commitSha1: "); //$NON-NLS-1$
        if ((ALL_FLAGS & COMMIT_SHA1_ESETFLAG) != 0) result.append(commitSha1); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", wiId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & WI_ID_ESETFLAG) != 0) result.append(wiId); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", message: "); //$NON-NLS-1$
        if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0) result.append(message); else result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

} //WorkItemCommitMessageTupleImpl
