/*
 * Holds the three optional string results of a resource request (content, error message and
 * version) as an EMF object that tracks for each one whether it was explicitly set. Each attribute
 * has four methods: a getter, a setter that stores the value and raises a bit in ALL_FLAGS, an
 * unset method that restores null and clears the bit, and an isSet query that reads the bit. The
 * reflective methods map feature numbers 0 to 2 onto those typed methods, and each change
 * notification carries the same number. toString prints each value or <unset> according to those
 * bits.
 */
package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ResourceResultDTOImpl extends EObjectImpl implements ResourceResultDTO {
    /**
     * Bit n marks the attribute with feature number n as explicitly set; with content and version
     * set it is 1 | 4 = 5. It starts at 0 and is kept per instance.
     */
    protected int ALL_FLAGS = 0;

    protected static final String CONTENT_EDEFAULT = null;
    protected String content = CONTENT_EDEFAULT;
    /**
     * The three ESETFLAG bits, 1, 2 and 4, never overlap, so each attribute's set state can change
     * without touching the others.
     */
    protected static final int CONTENT_ESETFLAG = 1 << 0;

    protected static final String ERROR_MESSAGE_EDEFAULT = null;
    protected String errorMessage = ERROR_MESSAGE_EDEFAULT;
    protected static final int ERROR_MESSAGE_ESETFLAG = 1 << 1;

    protected static final String VERSION_EDEFAULT = null;
    protected String version = VERSION_EDEFAULT;
    protected static final int VERSION_ESETFLAG = 1 << 2;

    protected ResourceResultDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.RESOURCE_RESULT_DTO;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String newContent) {
        String oldContent = content;
        content = newContent;
        // Read before the bit is raised, so the notification's last argument is true only when
        // this call moves content from unset to set. Setting the same value again, or null, still
        // marks it set and notifies.
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        ALL_FLAGS |= CONTENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldContent, content, !oldContentESet));
    }

    @Override
    public void unsetContent() {
        String oldContent = content;
        // Captured before clearing so the UNSET notification reports whether content had been set;
        // a second unset in a row reports false.
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        content = CONTENT_EDEFAULT;
        ALL_FLAGS &= ~CONTENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldContent, CONTENT_EDEFAULT, oldContentESet));
    }

    @Override
    public boolean isSetContent() {
        // Based only on the flag: after setContent(null) this is true while getContent returns
        // null, the same as when content was never set.
        return (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(String newErrorMessage) {
        String oldErrorMessage = errorMessage;
        errorMessage = newErrorMessage;
        boolean oldErrorMessageESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
        // Error message and content are tracked independently; nothing here clears one when the
        // other is set, so both can be set at once.
        ALL_FLAGS |= ERROR_MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldErrorMessage, errorMessage, !oldErrorMessageESet));
    }

    @Override
    public void unsetErrorMessage() {
        String oldErrorMessage = errorMessage;
        boolean oldErrorMessageESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
        errorMessage = ERROR_MESSAGE_EDEFAULT;
        ALL_FLAGS &= ~ERROR_MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldErrorMessage, ERROR_MESSAGE_EDEFAULT, oldErrorMessageESet));
    }

    @Override
    public boolean isSetErrorMessage() {
        return (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= VERSION_ESETFLAG;
        // Uses feature number 2, which must match version's case in the reflective switches below.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldVersion, version, !oldVersionESet));
    }

    @Override
    public void unsetVersion() {
        String oldVersion = version;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        version = VERSION_EDEFAULT;
        ALL_FLAGS &= ~VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldVersion, VERSION_EDEFAULT, oldVersionESet));
    }

    @Override
    public boolean isSetVersion() {
        return (ALL_FLAGS & VERSION_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Dispatches by feature number; resolve and coreType have no effect on these strings, and
        // numbers other than 0 to 2 go to EObjectImpl.
        switch (featureID) {
            case 0:
                return getContent();
            case 1:
                return getErrorMessage();
            case 2:
                return getVersion();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // The cast throws ClassCastException for a non-string value before any field changes; null
        // passes and is recorded as explicitly set.
        switch (featureID) {
            case 0:
                setContent((String)newValue);
                return;
            case 1:
                setErrorMessage((String)newValue);
                return;
            case 2:
                setVersion((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Goes through the typed unset methods so reflective clearing also clears the flag and
        // notifies.
        switch (featureID) {
            case 0:
                unsetContent();
                return;
            case 1:
                unsetErrorMessage();
                return;
            case 2:
                unsetVersion();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Answers from the flag bits, so an explicitly set null counts as set.
        switch (featureID) {
            case 0:
                return isSetContent();
            case 1:
                return isSetErrorMessage();
            case 2:
                return isSetVersion();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // For a proxy only the superclass form is printed, with none of the attributes.
        if (eIsProxy())
            return super.toString();

        // With only errorMessage set to "Timeout", the suffix reads " (content: <unset>,
        // errorMessage: Timeout, version: <unset>)".
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (content: ");
        if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0)
            result.append(content);
        else
            result.append("<unset>");
        result.append(", errorMessage: ");
        if ((ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0)
            result.append(errorMessage);
        else
            result.append("<unset>");
        result.append(", version: ");
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0)
            result.append(version);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ResourceResultDTOImpl
