/*
 * Holds a status record made of a message text and a severity. Each attribute can be set or unset
 * independently of its current value. Both attributes share one int of bit flags, ALL_FLAGS, which
 * records whether a setter has been called since creation or since the last unset. Setters and
 * unsetters update the field and its flag, then send listeners one notification with the old and
 * new value. The reflective eGet, eSet, eUnset and eIsSet methods route ModelPackage feature IDs
 * to those typed accessors, and toString reads the same flags to print unset attributes as
 * <unset>.
 */
package com.ibm.team.qp.views.services.model.impl;

import com.ibm.team.qp.views.services.model.ModelPackage;
import com.ibm.team.qp.views.services.model.Status;
import com.ibm.team.qp.views.services.model.StatusSeverity;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Status</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.StatusImpl#getMessage <em>Message</em>}</li>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.StatusImpl#getSeverity <em>Severity</em>}</li>
 * </ul>
 * </p>
 */
public class StatusImpl extends EObjectImpl implements Status {
    /**
     * Bit flags recording which of the unsettable attributes have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getMessage() <em>Message</em>}' attribute.
     * 
     * @see #getMessage()
     */
    protected static final String MESSAGE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getMessage() <em>Message</em>}' attribute.
     * 
     * @see #getMessage()
     */
    protected String message = MESSAGE_EDEFAULT;

    /**
     * The flag representing whether the Message attribute has been set.
     */
    protected static final int MESSAGE_ESETFLAG = 1;

    /**
     * The default value of the '{@link #getSeverity() <em>Severity</em>}' attribute.
     * 
     * @see #getSeverity()
     */
    protected static final StatusSeverity SEVERITY_EDEFAULT = StatusSeverity.INFO_LITERAL;

    /**
     * The flag representing whether the Severity attribute has been set.
     */
    protected static final int SEVERITY_ESETFLAG = 2;

    /**
     * The cached value of the '{@link #getSeverity() <em>Severity</em>}' attribute.
     * 
     * @see #getSeverity()
     */
    protected StatusSeverity severity = SEVERITY_EDEFAULT;

    /**
     * A new instance starts with message null, severity INFO_LITERAL and ALL_FLAGS zero, so
     * isSetMessage and isSetSeverity both return false until a setter runs.
     */
    protected StatusImpl() {
        super();
    }

    /**
     * Returns the metaclass that the reflective EObjectImpl machinery uses to resolve feature IDs
     * such as ModelPackage.STATUS__MESSAGE.
     */
    protected EClass eStaticClass() {
        return ModelPackage.Literals.STATUS;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null is accepted and stored as is, and even a null value raises the set bit, so afterwards
     * isSetMessage returns true and toString prints null rather than <unset>.
     */
    public void setMessage(String newMessage) {
        String oldMessage = message;
        message = newMessage;
        // The previous set state is read before the bit is raised so the notification can report
        // whether this call moved the attribute from unset to set: on a fresh object the last
        // argument is true, and on a second call it is false.
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        ALL_FLAGS |= MESSAGE_ESETFLAG;
        // The notification object is built only when eNotificationRequired reports that delivery
        // is on and adapters are attached.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.STATUS__MESSAGE, oldMessage, message, !oldMessageESet));
    }

    /**
     * Restores the default null and clears bit 1. The UNSET notification carries the old value and
     * whether the attribute had been set, so a listener can tell a real unset from a repeated one.
     */
    public void unsetMessage() {
        String oldMessage = message;
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        message = MESSAGE_EDEFAULT;
        ALL_FLAGS &= ~MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.STATUS__MESSAGE, oldMessage, MESSAGE_EDEFAULT, oldMessageESet));
    }

    public boolean isSetMessage() {
        return (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
    }

    public StatusSeverity getSeverity() {
        return severity;
    }

    /**
     * Unlike setMessage, a null argument is replaced by the default, so severity is never null.
     * setSeverity(null) still marks the attribute set, leaving getSeverity() at INFO_LITERAL while
     * isSetSeverity() returns true.
     */
    public void setSeverity(StatusSeverity newSeverity) {
        StatusSeverity oldSeverity = severity;
        severity = newSeverity == null ? SEVERITY_EDEFAULT : newSeverity;
        boolean oldSeverityESet = (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
        ALL_FLAGS |= SEVERITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.STATUS__SEVERITY, oldSeverity, severity, !oldSeverityESet));
    }

    /**
     * The value and bit 2 are independent, so after this call getSeverity still returns
     * INFO_LITERAL while isSetSeverity reports false.
     */
    public void unsetSeverity() {
        StatusSeverity oldSeverity = severity;
        boolean oldSeverityESet = (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
        severity = SEVERITY_EDEFAULT;
        ALL_FLAGS &= ~SEVERITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.STATUS__SEVERITY, oldSeverity, SEVERITY_EDEFAULT,
                    oldSeverityESet));
    }

    public boolean isSetSeverity() {
        return (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
    }

    /**
     * The resolve and coreType arguments make no difference for these two attributes; any other ID
     * is passed to EObjectImpl.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case ModelPackage.STATUS__MESSAGE:
            return getMessage();
        case ModelPackage.STATUS__SEVERITY:
            return getSeverity();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * The cast runs before any state changes, so a value of the wrong type throws
     * ClassCastException and leaves the object untouched; a null severity becomes INFO_LITERAL
     * inside setSeverity.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case ModelPackage.STATUS__MESSAGE:
            setMessage((String) newValue);
            return;
        case ModelPackage.STATUS__SEVERITY:
            setSeverity((StatusSeverity) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
        case ModelPackage.STATUS__MESSAGE:
            unsetMessage();
            return;
        case ModelPackage.STATUS__SEVERITY:
            unsetSeverity();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the set bits, not by comparing with defaults, so an attribute explicitly set to
     * its default value still counts as set.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case ModelPackage.STATUS__MESSAGE:
            return isSetMessage();
        case ModelPackage.STATUS__SEVERITY:
            return isSetSeverity();
        }
        return super.eIsSet(featureID);
    }

    /**
     * A proxy prints only the superclass text, with no attribute values.
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (message: ");
        // The choice rests on the set bit, not on the value. A message set to null prints null,
        // while a never-set message prints <unset>.
        if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0)
            result.append(message);
        else
            result.append("<unset>");
        result.append(", severity: ");
        if ((ALL_FLAGS & SEVERITY_ESETFLAG) != 0)
            result.append(severity);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //StatusImpl
