package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The DTO of the same name, with its features kept in fields.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class StatusDTOImpl extends EObjectImpl implements StatusDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected StatusDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.STATUS_DTO;
    }

    protected static final String MESSAGE_EDEFAULT = null;
    protected String message = MESSAGE_EDEFAULT;

    protected static final int MESSAGE_ESETFLAG = 1 << 0;

    public String getMessage() {
        return message;
    }

    public void setMessage(String newMessage) {
        String oldMessage = message;
        message = newMessage;
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        ALL_FLAGS |= MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldMessage, message, !oldMessageESet));
    }

    public void unsetMessage() {
        String oldMessage = message;
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        message = MESSAGE_EDEFAULT;
        ALL_FLAGS &= ~MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldMessage, MESSAGE_EDEFAULT,
                oldMessageESet));
    }

    public boolean isSetMessage() {
        return (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
    }

    protected static final StatusCode CODE_EDEFAULT = StatusCode.get(0);
    protected StatusCode code = CODE_EDEFAULT;

    protected static final int CODE_ESETFLAG = 1 << 1;

    public StatusCode getCode() {
        return code;
    }

    public void setCode(StatusCode newCode) {
        StatusCode oldCode = code;
        code = newCode == null ? CODE_EDEFAULT : newCode;
        boolean oldCodeESet = (ALL_FLAGS & CODE_ESETFLAG) != 0;
        ALL_FLAGS |= CODE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldCode, code, !oldCodeESet));
    }

    public void unsetCode() {
        StatusCode oldCode = code;
        boolean oldCodeESet = (ALL_FLAGS & CODE_ESETFLAG) != 0;
        code = CODE_EDEFAULT;
        ALL_FLAGS &= ~CODE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldCode, CODE_EDEFAULT, oldCodeESet));
    }

    public boolean isSetCode() {
        return (ALL_FLAGS & CODE_ESETFLAG) != 0;
    }

    protected static final String INTERFACE_NAME_EDEFAULT = null;
    protected String interfaceName = INTERFACE_NAME_EDEFAULT;

    protected static final int INTERFACE_NAME_ESETFLAG = 1 << 2;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String newInterfaceName) {
        String oldInterfaceName = interfaceName;
        interfaceName = newInterfaceName;
        boolean oldInterfaceNameESet = (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= INTERFACE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldInterfaceName, interfaceName,
                !oldInterfaceNameESet));
    }

    public void unsetInterfaceName() {
        String oldInterfaceName = interfaceName;
        boolean oldInterfaceNameESet = (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
        interfaceName = INTERFACE_NAME_EDEFAULT;
        ALL_FLAGS &= ~INTERFACE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldInterfaceName,
                INTERFACE_NAME_EDEFAULT, oldInterfaceNameESet));
    }

    public boolean isSetInterfaceName() {
        return (ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0;
    }

    protected static final String STACKTRACE_EDEFAULT = null;
    protected String stacktrace = STACKTRACE_EDEFAULT;

    protected static final int STACKTRACE_ESETFLAG = 1 << 3;

    public String getStacktrace() {
        return stacktrace;
    }

    public void setStacktrace(String newStacktrace) {
        String oldStacktrace = stacktrace;
        stacktrace = newStacktrace;
        boolean oldStacktraceESet = (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
        ALL_FLAGS |= STACKTRACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldStacktrace, stacktrace,
                !oldStacktraceESet));
    }

    public void unsetStacktrace() {
        String oldStacktrace = stacktrace;
        boolean oldStacktraceESet = (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
        stacktrace = STACKTRACE_EDEFAULT;
        ALL_FLAGS &= ~STACKTRACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldStacktrace, STACKTRACE_EDEFAULT,
                oldStacktraceESet));
    }

    public boolean isSetStacktrace() {
        return (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
    }

    protected static final long ID_EDEFAULT = 0L;
    protected long id = ID_EDEFAULT;

    protected static final int ID_ESETFLAG = 1 << 4;

    public long getId() {
        return id;
    }

    public void setId(long newId) {
        long oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldId, id, !oldIdESet));
    }

    public void unsetId() {
        long oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldId, ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }

    /**
     * Reports the error as this status: an ERROR code, the error's class as the interface name and
     * its stack trace.
     */
    public void setErrorStatus(Throwable error) {
        setCode(StatusCode.ERROR_LITERAL);
        setInterfaceName(error.getClass().getName());
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        setStacktrace(trace.toString());
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getMessage();
            case 1:
                return getCode();
            case 2:
                return getInterfaceName();
            case 3:
                return getStacktrace();
            case 4:
                return Long.valueOf(getId());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setMessage((String) newValue);
                return;
            case 1:
                setCode((StatusCode) newValue);
                return;
            case 2:
                setInterfaceName((String) newValue);
                return;
            case 3:
                setStacktrace((String) newValue);
                return;
            case 4:
                setId(((Long) newValue).longValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetMessage();
                return;
            case 1:
                unsetCode();
                return;
            case 2:
                unsetInterfaceName();
                return;
            case 3:
                unsetStacktrace();
                return;
            case 4:
                unsetId();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetMessage();
            case 1:
                return isSetCode();
            case 2:
                return isSetInterfaceName();
            case 3:
                return isSetStacktrace();
            case 4:
                return isSetId();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (message: ");
        if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0) result.append(message); else result.append("<unset>");
        result.append(", code: ");
        if ((ALL_FLAGS & CODE_ESETFLAG) != 0) result.append(code); else result.append("<unset>");
        result.append(", interfaceName: ");
        if ((ALL_FLAGS & INTERFACE_NAME_ESETFLAG) != 0) result.append(interfaceName); else result.append("<unset>");
        result.append(", stacktrace: ");
        if ((ALL_FLAGS & STACKTRACE_ESETFLAG) != 0) result.append(stacktrace); else result.append("<unset>");
        result.append(", id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
