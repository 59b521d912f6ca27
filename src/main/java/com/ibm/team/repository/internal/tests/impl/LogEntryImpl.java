/*
 * Models a log entry with a timestamp, a reference to a contributor handle, and text, each tracked
 * by an is-set bit in ALL_FLAGS so an unset feature is distinguishable from one holding its
 * default. The who reference may hold a proxy: getWho resolves it lazily, replaces the field with
 * the resolved object and sends a RESOLVE notification, while basicGetWho returns the raw field.
 * The reflective eGet/eSet/eUnset/eIsSet switch uses local numbers 1 to 3 shifted by a correction
 * read from the package and sends every other ID to HelperImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.LogEntry;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class LogEntryImpl extends HelperImpl
    implements LogEntry {
    private static final long serialVersionUID = 1L;

    protected int ALL_FLAGS = 0;

    /**
     * The default time is produced once, at class load, by the repository factory's string
     * conversion for the Timestamp data type. Because it is static, every instance shares this one
     * object, and unsetTime puts this same object back.
     */
    protected static final Timestamp TIME_EDEFAULT = (Timestamp)RepositoryFactory.eINSTANCE.createFromString(RepositoryPackage.eINSTANCE.getTimestamp(), "");

    protected Timestamp time = TIME_EDEFAULT;

    /**
     * Bits 1, 2 and 3 of ALL_FLAGS mark time, who and text as set.
     */
    protected static final int TIME_ESETFLAG = 1 << 1;

    /**
     * There is no default constant: the unset state of who is null.
     */
    protected IContributorHandle who;

    protected static final int WHO_ESETFLAG = 1 << 2;

    protected static final String TEXT_EDEFAULT = "";

    protected String text = TEXT_EDEFAULT;

    protected static final int TEXT_ESETFLAG = 1 << 3;

    /**
     * Corrects for the EClass assigning time an ID other than 1. For example, an ID of 7 gives a
     * correction of 6, so feature 8 is who and 9 is text.
     */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_ENTRY.getFeatureID(TestsPackage.Literals.LOG_ENTRY__TIME) - 1;

    protected LogEntryImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_ENTRY;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp newTime) {
        Timestamp oldTime = time;
        time = newTime;
        boolean oldTimeESet = (ALL_FLAGS & TIME_ESETFLAG) != 0;
        ALL_FLAGS |= TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldTime, time, !oldTimeESet));
    }

    public void unsetTime() {
        Timestamp oldTime = time;
        boolean oldTimeESet = (ALL_FLAGS & TIME_ESETFLAG) != 0;
        time = TIME_EDEFAULT;
        ALL_FLAGS &= ~TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldTime, TIME_EDEFAULT, oldTimeESet));
    }

    public boolean isSetTime() {
        if ((ALL_FLAGS & TIME_ESETFLAG) != 0)
            return true;
        return false;
    }

    public IContributorHandle getWho() {
        // Only a non-null proxy is resolved; a stored handle that is not an EObject makes this
        // cast throw ClassCastException.
        if (who != null && ((EObject)who).eIsProxy()) {
            InternalEObject oldWho = (InternalEObject)who;
            // If resolution fails, eResolveProxy returns the same proxy, so the identity check
            // below sees no change and no RESOLVE notification is sent.
            who = (IContributorHandle)eResolveProxy(oldWho);
            if (who != oldWho) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldWho, who));
            }
        }
        return who;
    }

    /**
     * Returns the stored reference without resolving, so the result may be a proxy.
     */
    public IContributorHandle basicGetWho() {
        return who;
    }

    public void setWho(IContributorHandle newWho) {
        IContributorHandle oldWho = who;
        who = newWho;
        // Resolving through getWho never touches this bit; only setWho and unsetWho change it.
        boolean oldWhoESet = (ALL_FLAGS & WHO_ESETFLAG) != 0;
        ALL_FLAGS |= WHO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldWho, who, !oldWhoESet));
    }

    public void unsetWho() {
        IContributorHandle oldWho = who;
        boolean oldWhoESet = (ALL_FLAGS & WHO_ESETFLAG) != 0;
        who = null;
        ALL_FLAGS &= ~WHO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldWho, null, oldWhoESet));
    }

    public boolean isSetWho() {
        if ((ALL_FLAGS & WHO_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getText() {
        return text;
    }

    public void setText(String newText) {
        String oldText = text;
        text = newText;
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        ALL_FLAGS |= TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldText, text, !oldTextESet));
    }

    public void unsetText() {
        String oldText = text;
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        text = TEXT_EDEFAULT;
        ALL_FLAGS &= ~TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldText, TEXT_EDEFAULT, oldTextESet));
    }

    public boolean isSetText() {
        if ((ALL_FLAGS & TEXT_ESETFLAG) != 0)
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getTime();
            case 2:
                // With resolve false the stored reference is returned as is, possibly still a
                // proxy, without loading its target.
                if (resolve) return getWho();
                return basicGetWho();
            case 3:
                return getText();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setTime((Timestamp)newValue);
                return;
            case 2:
                setWho((IContributorHandle)newValue);
                return;
            case 3:
                setText((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetTime();
                return;
            case 2:
                unsetWho();
                return;
            case 3:
                unsetText();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetTime();
            case 2:
                return isSetWho();
            case 3:
                return isSetText();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == LogEntry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1:
                    return 1 + EOFFSET_CORRECTION;
                case 2:
                    return 2 + EOFFSET_CORRECTION;
                case 3:
                    return 3 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy())
            return super.toString();

        // The who reference is not printed: only time and text appear, each shown as <unset> when
        // its bit is clear.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (time: ");
        if ((ALL_FLAGS & TIME_ESETFLAG) != 0)
            result.append(time);
        else
            result.append("<unset>");
        result.append(", text: ");
        if ((ALL_FLAGS & TEXT_ESETFLAG) != 0)
            result.append(text);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
