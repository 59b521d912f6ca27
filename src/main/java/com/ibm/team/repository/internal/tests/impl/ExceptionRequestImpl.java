package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.ExceptionRequest;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Exception Request</b></em>'. <!--
 * begin-user-doc --> An implementation of the model object
 * '<em><b>Exception Request</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>
 * {@link com.ibm.team.repository.internal.tests.impl.ExceptionRequestImpl#getExceptionType <em>Exception Type</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.internal.tests.impl.ExceptionRequestImpl#getMessage <em>Message</em>}
 * </li>
 * <li>
 * {@link com.ibm.team.repository.internal.tests.impl.ExceptionRequestImpl#getCause <em>Cause</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.internal.tests.impl.ExceptionRequestImpl#getNext <em>Next</em>}</li>
 * <li>
 * {@link com.ibm.team.repository.internal.tests.impl.ExceptionRequestImpl#getData <em>Data</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class ExceptionRequestImpl extends HelperImpl implements ExceptionRequest {
    /**
     * An accessor mask for all changeable single-valued attributes and features having
     * class proxies. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getExceptionType() <em>Exception Type</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getExceptionType()
     * @generated
     * @ordered
     */
    protected static final String EXCEPTION_TYPE_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getExceptionType() <em>Exception Type</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getExceptionType()
     * @generated
     * @ordered
     */
    protected String exceptionType = EXCEPTION_TYPE_EDEFAULT;

    /**
     * The '<em><b>Exception Type</b></em>' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int EXCEPTION_TYPE_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getMessage() <em>Message</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getMessage()
     * @generated
     * @ordered
     */
    protected static final String MESSAGE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getMessage() <em>Message</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getMessage()
     * @generated
     * @ordered
     */
    protected String message = MESSAGE_EDEFAULT;

    /**
     * The '<em><b>Message</b></em>' attribute is set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int MESSAGE_ESETFLAG = 1 << 2;

    /**
     * The cached value of the '{@link #getCause() <em>Cause</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getCause()
     * @generated
     * @ordered
     */
    protected ExceptionRequest cause;

    /**
     * The '<em><b>Cause</b></em>' containment reference is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int CAUSE_ESETFLAG = 1 << 3;

    /**
     * The cached value of the '{@link #getNext() <em>Next</em>}' containment reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getNext()
     * @generated
     * @ordered
     */
    protected ExceptionRequest next;

    /**
     * The '<em><b>Next</b></em>' containment reference is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int NEXT_ESETFLAG = 1 << 4;

    /**
     * The cached value of the '{@link #getData() <em>Data</em>}' reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getData()
     * @generated
     * @ordered
     */
    protected EObject data;

    /**
     * The '<em><b>Data</b></em>' reference is set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int DATA_ESETFLAG = 1 << 5;

    /**
     * This is the offset correction, adjusting for yet unimplemented features.
     */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.EXCEPTION_REQUEST.getFeatureID(TestsPackage.Literals.EXCEPTION_REQUEST__EXCEPTION_TYPE) - 1;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected ExceptionRequestImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.EXCEPTION_REQUEST;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setExceptionType(String newExceptionType) {
        String oldExceptionType = exceptionType;
        exceptionType = newExceptionType;
        boolean oldExceptionTypeESet = (ALL_FLAGS & EXCEPTION_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= EXCEPTION_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldExceptionType, exceptionType, !oldExceptionTypeESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetExceptionType() {
        String oldExceptionType = exceptionType;
        boolean oldExceptionTypeESet = (ALL_FLAGS & EXCEPTION_TYPE_ESETFLAG) != 0;
        exceptionType = EXCEPTION_TYPE_EDEFAULT;
        ALL_FLAGS &= ~EXCEPTION_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldExceptionType, EXCEPTION_TYPE_EDEFAULT, oldExceptionTypeESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetExceptionType() {
        return (ALL_FLAGS & EXCEPTION_TYPE_ESETFLAG) != 0;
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
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldMessage, message, !oldMessageESet));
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
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldMessage, MESSAGE_EDEFAULT, oldMessageESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetMessage() {
        return (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public ExceptionRequest getCause() {
        return cause;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public NotificationChain basicSetCause(ExceptionRequest newCause, NotificationChain msgs) {
        ExceptionRequest oldCause = cause;
        cause = newCause;
        boolean oldCauseESet = (ALL_FLAGS & CAUSE_ESETFLAG) != 0;
        ALL_FLAGS |= CAUSE_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldCause, newCause, !oldCauseESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setCause(ExceptionRequest newCause) {
        if (newCause != cause) {
            NotificationChain msgs = null;
            if (cause != null)
                msgs = ((InternalEObject)cause).eInverseRemove(this, -4 - EOFFSET_CORRECTION, null, msgs);
            if (newCause != null)
                msgs = ((InternalEObject)newCause).eInverseAdd(this, -4 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicSetCause(newCause, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldCauseESet = (ALL_FLAGS & CAUSE_ESETFLAG) != 0;
            ALL_FLAGS |= CAUSE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, newCause, newCause, !oldCauseESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public NotificationChain basicUnsetCause(NotificationChain msgs) {
        ExceptionRequest oldCause = cause;
        cause = null;
        boolean oldCauseESet = (ALL_FLAGS & CAUSE_ESETFLAG) != 0;
        ALL_FLAGS &= ~CAUSE_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldCause, null, oldCauseESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetCause() {
        if (cause != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)cause).eInverseRemove(this, -4 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicUnsetCause(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldCauseESet = (ALL_FLAGS & CAUSE_ESETFLAG) != 0;
            ALL_FLAGS &= ~CAUSE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, null, null, oldCauseESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetCause() {
        return (ALL_FLAGS & CAUSE_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public ExceptionRequest getNext() {
        return next;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public NotificationChain basicSetNext(ExceptionRequest newNext, NotificationChain msgs) {
        ExceptionRequest oldNext = next;
        next = newNext;
        boolean oldNextESet = (ALL_FLAGS & NEXT_ESETFLAG) != 0;
        ALL_FLAGS |= NEXT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldNext, newNext, !oldNextESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setNext(ExceptionRequest newNext) {
        if (newNext != next) {
            NotificationChain msgs = null;
            if (next != null)
                msgs = ((InternalEObject)next).eInverseRemove(this, -5 - EOFFSET_CORRECTION, null, msgs);
            if (newNext != null)
                msgs = ((InternalEObject)newNext).eInverseAdd(this, -5 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicSetNext(newNext, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldNextESet = (ALL_FLAGS & NEXT_ESETFLAG) != 0;
            ALL_FLAGS |= NEXT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, newNext, newNext, !oldNextESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public NotificationChain basicUnsetNext(NotificationChain msgs) {
        ExceptionRequest oldNext = next;
        next = null;
        boolean oldNextESet = (ALL_FLAGS & NEXT_ESETFLAG) != 0;
        ALL_FLAGS &= ~NEXT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldNext, null, oldNextESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetNext() {
        if (next != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)next).eInverseRemove(this, -5 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicUnsetNext(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldNextESet = (ALL_FLAGS & NEXT_ESETFLAG) != 0;
            ALL_FLAGS &= ~NEXT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, null, null, oldNextESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetNext() {
        return (ALL_FLAGS & NEXT_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object getData() {
        if (data != null && data.eIsProxy()) {
            InternalEObject oldData = (InternalEObject)data;
            data = eResolveProxy(oldData);
            if (data != oldData) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 5 + EOFFSET_CORRECTION, oldData, data));
            }
        }
        return data;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object basicGetData() {
        return data;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setData(Object newData) {
        Object oldData = data;
        data = (EObject)newData;
        boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
        ALL_FLAGS |= DATA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldData, data, !oldDataESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetData() {
        Object oldData = data;
        boolean oldDataESet = (ALL_FLAGS & DATA_ESETFLAG) != 0;
        data = null;
        ALL_FLAGS &= ~DATA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldData, null, oldDataESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetData() {
        return (ALL_FLAGS & DATA_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 3:
                return basicUnsetCause(msgs);
            case 4:
                return basicUnsetNext(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getExceptionType();
            case 2:
                return getMessage();
            case 3:
                return getCause();
            case 4:
                return getNext();
            case 5:
                if (resolve) return getData();
                return basicGetData();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setExceptionType((String)newValue);
                return;
            case 2:
                setMessage((String)newValue);
                return;
            case 3:
                setCause((ExceptionRequest)newValue);
                return;
            case 4:
                setNext((ExceptionRequest)newValue);
                return;
            case 5:
                setData(newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetExceptionType();
                return;
            case 2:
                unsetMessage();
                return;
            case 3:
                unsetCause();
                return;
            case 4:
                unsetNext();
                return;
            case 5:
                unsetData();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetExceptionType();
            case 2:
                return isSetMessage();
            case 3:
                return isSetCause();
            case 4:
                return isSetNext();
            case 5:
                return isSetData();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ExceptionRequest.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1:
                    return 1 + EOFFSET_CORRECTION;
                case 2:
                    return 2 + EOFFSET_CORRECTION;
                case 3:
                    return 3 + EOFFSET_CORRECTION;
                case 4:
                    return 4 + EOFFSET_CORRECTION;
                case 5:
                    return 5 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (exceptionType: "); //$NON-NLS-1$
        if ((ALL_FLAGS & EXCEPTION_TYPE_ESETFLAG) != 0)
            result.append(exceptionType);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", message: "); //$NON-NLS-1$
        if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0)
            result.append(message);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }
} // ExceptionRequestImpl
