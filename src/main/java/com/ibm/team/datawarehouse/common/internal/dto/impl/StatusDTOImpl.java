/*
 * Holds a status report in plain fields and sends no change notifications. The typed setters and
 * the reflective eGet, eSet, eUnset and eIsSet switch on the same feature numbers, and any other
 * number falls through to the superclass.
 */
package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.StatusCode;
import com.ibm.team.datawarehouse.common.internal.dto.StatusDTO;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A status DTO. Its features, in the package's order: message 0, code 1, interface name 2, stack
 * trace 3, id 4; a feature is set once it holds a value other than its default.
 */
public class StatusDTOImpl extends EObjectImpl implements StatusDTO {
    protected String message;

    protected StatusCode code = StatusCode.OK_LITERAL;

    protected String interfaceName;

    protected String stacktrace;

    protected long id;

    protected StatusDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.STATUS_DTO;
    }

    public void setMessage(String value) {
        message = value;
    }

    public void setCode(StatusCode value) {
        // Null becomes OK_LITERAL, so code is never null and eGet(1) never returns null.
        code = value == null ? StatusCode.OK_LITERAL : value;
    }

    public void setId(long value) {
        id = value;
    }

    /**
     * The error must be non-null because getClass is called on it; message and id are left as they
     * were, and the printed trace is captured as one string.
     */
    public void setErrorStatus(Throwable error) {
        code = StatusCode.ERROR_LITERAL;
        interfaceName = error.getClass().getName();
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        stacktrace = trace.toString();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0: return message;
            case 1: return code;
            case 2: return interfaceName;
            case 3: return stacktrace;
            // The primitive is boxed for the reflective caller.
            case 4: return Long.valueOf(id);
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0: message = (String) newValue; return;
            case 1: setCode((StatusCode) newValue); return;
            case 2: interfaceName = (String) newValue; return;
            case 3: stacktrace = (String) newValue; return;
            // The value must be a Long.
            case 4: id = ((Long) newValue).longValue(); return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0: message = null; return;
            // Unsetting restores OK_LITERAL, the same value the field starts with.
            case 1: code = StatusCode.OK_LITERAL; return;
            case 2: interfaceName = null; return;
            case 3: stacktrace = null; return;
            case 4: id = 0L; return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0: return message != null;
            // Set means different from the default, so an explicit setCode(OK_LITERAL) or setId(0)
            // still reads as unset.
            case 1: return code != StatusCode.OK_LITERAL;
            case 2: return interfaceName != null;
            case 3: return stacktrace != null;
            case 4: return id != 0L;
        }
        return super.eIsSet(featureID);
    }
}
