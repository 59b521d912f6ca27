/*
 * Holds one report parameter's settings as an EMF object. These are int kind, flags, display, sort
 * and settings values, default value and display hint strings, and required, concealed and
 * value-concealed booleans. The three booleans are bits in the inherited ALL_FLAGS int, and every
 * feature also has a bit there recording whether it was explicitly set, so a feature at its
 * default can be told apart from one never set. Each setter or unsetter writes the value, then the
 * set bit, then notifies listeners. eGet, eSet, eUnset and eIsSet map feature IDs 2 to 11 onto
 * these accessors and pass any other ID to the superclass.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ReportParameterDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Each feature owns distinct ALL_FLAGS masks from 1<<2 up to 1<<14, so the masks declared here
 * never overlap one another.
 */
public class ReportParameterDTOImpl extends ReportBaseParameterDTOImpl implements ReportParameterDTO {
    /**
     * Kind, like the other int features, keeps its value in a plain field and only its set state
     * in ALL_FLAGS.
     */
    protected static final int KIND_EDEFAULT = 0;
    protected int kind = KIND_EDEFAULT;
    protected static final int KIND_ESETFLAG = 1 << 2;
    protected static final String DEFAULT_VALUE_EDEFAULT = null;
    protected String defaultValue = DEFAULT_VALUE_EDEFAULT;
    protected static final int DEFAULT_VALUE_ESETFLAG = 1 << 3;
    /**
     * Required, concealed and value-concealed have no value field: the EFLAG bit is the value and
     * the ESETFLAG bit records whether it was set.
     */
    protected static final boolean REQUIRED_EDEFAULT = true;
    protected static final int REQUIRED_EFLAG = 1 << 4;
    protected static final int REQUIRED_ESETFLAG = 1 << 5;
    protected static final boolean CONCEALED_EDEFAULT = false;
    protected static final int CONCEALED_EFLAG = 1 << 6;
    protected static final int CONCEALED_ESETFLAG = 1 << 7;
    protected static final int FLAGS_EDEFAULT = 0;
    protected int flags = FLAGS_EDEFAULT;
    protected static final int FLAGS_ESETFLAG = 1 << 8;
    protected static final int DISPLAY_EDEFAULT = 0;
    protected int display = DISPLAY_EDEFAULT;
    protected static final int DISPLAY_ESETFLAG = 1 << 9;
    protected static final int SORT_EDEFAULT = 0;
    protected int sort = SORT_EDEFAULT;
    protected static final int SORT_ESETFLAG = 1 << 10;
    protected static final boolean VALUE_CONCEALED_EDEFAULT = false;
    protected static final int VALUE_CONCEALED_EFLAG = 1 << 11;
    protected static final int VALUE_CONCEALED_ESETFLAG = 1 << 12;
    protected static final String DISPLAY_HINT_EDEFAULT = null;
    protected String displayHint = DISPLAY_HINT_EDEFAULT;
    protected static final int DISPLAY_HINT_ESETFLAG = 1 << 13;
    protected static final int SETTINGS_EDEFAULT = 0;
    protected int settings = SETTINGS_EDEFAULT;
    protected static final int SETTINGS_ESETFLAG = 1 << 14;

    /**
     * Sets the required value bit so a new object reports isRequired() true, matching
     * REQUIRED_EDEFAULT, while its set bit stays clear. Concealed and value-concealed need no such
     * step because their default false is a clear bit.
     */
    protected ReportParameterDTOImpl() {
        super();
        ALL_FLAGS |= REQUIRED_EFLAG;
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.REPORT_PARAMETER_DTO;
    }

    public int getKind() {
        return kind;
    }

    /**
     * The old value and old set bit are captured before the write so the notification can carry
     * both. The last argument is true only when this call moves kind from unset to set. For
     * example, a first setKind(3) on a new object sends old 0, new 3, is-set change true, and a
     * repeat setKind(3) sends is-set change false. A notification is sent even when the value does
     * not change.
     */
    public void setKind(int newKind) {
        int oldKind = kind;
        kind = newKind;
        boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
        ALL_FLAGS |= KIND_ESETFLAG;
        // Checking eNotificationRequired first means no notification object is built when nothing
        // is listening.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldKind, kind, !oldKindESet));
    }

    /**
     * Resets kind to 0 and clears its set bit. The notification's is-set-change argument is true
     * only if kind was set before, so unsetting an unset kind still notifies but reports no is-set
     * change.
     */
    public void unsetKind() {
        int oldKind = kind;
        boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
        kind = KIND_EDEFAULT;
        ALL_FLAGS &= ~KIND_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldKind, KIND_EDEFAULT, oldKindESet));
    }

    public boolean isSetKind() {
        return (ALL_FLAGS & KIND_ESETFLAG) != 0;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Same order as setKind under feature ID 3. A null argument is stored and still marks the
     * feature set: after setDefaultValue(null), getDefaultValue() returns null yet
     * isSetDefaultValue() is true.
     */
    public void setDefaultValue(String newDefaultValue) {
        String oldDefaultValue = defaultValue;
        defaultValue = newDefaultValue;
        boolean oldDefaultValueESet = (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= DEFAULT_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldDefaultValue, defaultValue, !oldDefaultValueESet));
    }

    /**
     * Restores the null default and clears the set bit, so isSetDefaultValue() becomes false.
     */
    public void unsetDefaultValue() {
        String oldDefaultValue = defaultValue;
        boolean oldDefaultValueESet = (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
        defaultValue = DEFAULT_VALUE_EDEFAULT;
        ALL_FLAGS &= ~DEFAULT_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldDefaultValue, DEFAULT_VALUE_EDEFAULT, oldDefaultValueESet));
    }

    public boolean isSetDefaultValue() {
        return (ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0;
    }

    /**
     * The value comes from the bit, not a field, and is true on a new object because the
     * constructor sets it.
     */
    public boolean isRequired() {
        return (ALL_FLAGS & REQUIRED_EFLAG) != 0;
    }

    public void setRequired(boolean newRequired) {
        // The old value must be read before the bit is rewritten, or the notification would report
        // the new value as the old one.
        boolean oldRequired = (ALL_FLAGS & REQUIRED_EFLAG) != 0;
        if (newRequired) ALL_FLAGS |= REQUIRED_EFLAG; else ALL_FLAGS &= ~REQUIRED_EFLAG;
        boolean oldRequiredESet = (ALL_FLAGS & REQUIRED_ESETFLAG) != 0;
        ALL_FLAGS |= REQUIRED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldRequired, newRequired, !oldRequiredESet));
    }

    /**
     * Because REQUIRED_EDEFAULT is true, unsetting turns the value bit on rather than off.
     */
    public void unsetRequired() {
        boolean oldRequired = (ALL_FLAGS & REQUIRED_EFLAG) != 0;
        boolean oldRequiredESet = (ALL_FLAGS & REQUIRED_ESETFLAG) != 0;
        // & binds tighter than |, so this is (ALL_FLAGS & ~REQUIRED_ESETFLAG) | REQUIRED_EFLAG.
        // For example, after setRequired(false) then unsetRequired(), isRequired() is true and
        // isSetRequired() is false.
        ALL_FLAGS = ALL_FLAGS & ~REQUIRED_ESETFLAG | (REQUIRED_EDEFAULT ? REQUIRED_EFLAG : 0);
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldRequired, REQUIRED_EDEFAULT, oldRequiredESet));
    }

    public boolean isSetRequired() {
        return (ALL_FLAGS & REQUIRED_ESETFLAG) != 0;
    }

    public boolean isConcealed() {
        return (ALL_FLAGS & CONCEALED_EFLAG) != 0;
    }

    /**
     * Same bit pattern as setRequired under feature ID 5, with value bit 6 and set bit 7.
     */
    public void setConcealed(boolean newConcealed) {
        boolean oldConcealed = (ALL_FLAGS & CONCEALED_EFLAG) != 0;
        if (newConcealed) ALL_FLAGS |= CONCEALED_EFLAG; else ALL_FLAGS &= ~CONCEALED_EFLAG;
        boolean oldConcealedESet = (ALL_FLAGS & CONCEALED_ESETFLAG) != 0;
        ALL_FLAGS |= CONCEALED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldConcealed, newConcealed, !oldConcealedESet));
    }

    public void unsetConcealed() {
        boolean oldConcealed = (ALL_FLAGS & CONCEALED_EFLAG) != 0;
        boolean oldConcealedESet = (ALL_FLAGS & CONCEALED_ESETFLAG) != 0;
        // Clears both the set bit and the value bit. The OR term adds nothing because
        // CONCEALED_EDEFAULT is false, so isConcealed() reads false afterward.
        ALL_FLAGS = ALL_FLAGS & ~CONCEALED_ESETFLAG & ~CONCEALED_EFLAG | (CONCEALED_EDEFAULT ? CONCEALED_EFLAG : 0);
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldConcealed, CONCEALED_EDEFAULT, oldConcealedESet));
    }

    public boolean isSetConcealed() {
        return (ALL_FLAGS & CONCEALED_ESETFLAG) != 0;
    }

    /**
     * Returns the int feature named flags, a separate value from the ALL_FLAGS bit field that
     * tracks set states.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Feature ID 6; any int is stored as is, and the set bit goes on even when the value equals
     * the default 0.
     */
    public void setFlags(int newFlags) {
        int oldFlags = flags;
        flags = newFlags;
        boolean oldFlagsESet = (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
        ALL_FLAGS |= FLAGS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldFlags, flags, !oldFlagsESet));
    }

    public void unsetFlags() {
        int oldFlags = flags;
        boolean oldFlagsESet = (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
        flags = FLAGS_EDEFAULT;
        ALL_FLAGS &= ~FLAGS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldFlags, FLAGS_EDEFAULT, oldFlagsESet));
    }

    public boolean isSetFlags() {
        return (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
    }

    public int getDisplay() {
        return display;
    }

    /**
     * Feature ID 7; same write, mark, notify order as setKind.
     */
    public void setDisplay(int newDisplay) {
        int oldDisplay = display;
        display = newDisplay;
        boolean oldDisplayESet = (ALL_FLAGS & DISPLAY_ESETFLAG) != 0;
        ALL_FLAGS |= DISPLAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldDisplay, display, !oldDisplayESet));
    }

    /**
     * Resets display to 0 and clears its set bit, notifying as unsetKind does.
     */
    public void unsetDisplay() {
        int oldDisplay = display;
        boolean oldDisplayESet = (ALL_FLAGS & DISPLAY_ESETFLAG) != 0;
        display = DISPLAY_EDEFAULT;
        ALL_FLAGS &= ~DISPLAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldDisplay, DISPLAY_EDEFAULT, oldDisplayESet));
    }

    public boolean isSetDisplay() {
        return (ALL_FLAGS & DISPLAY_ESETFLAG) != 0;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Feature ID 8; same write, mark, notify order as setKind.
     */
    public void setSort(int newSort) {
        int oldSort = sort;
        sort = newSort;
        boolean oldSortESet = (ALL_FLAGS & SORT_ESETFLAG) != 0;
        ALL_FLAGS |= SORT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldSort, sort, !oldSortESet));
    }

    public void unsetSort() {
        int oldSort = sort;
        boolean oldSortESet = (ALL_FLAGS & SORT_ESETFLAG) != 0;
        sort = SORT_EDEFAULT;
        ALL_FLAGS &= ~SORT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldSort, SORT_EDEFAULT, oldSortESet));
    }

    public boolean isSetSort() {
        return (ALL_FLAGS & SORT_ESETFLAG) != 0;
    }

    public boolean isValueConcealed() {
        return (ALL_FLAGS & VALUE_CONCEALED_EFLAG) != 0;
    }

    /**
     * Same pattern as setConcealed under feature ID 9, using value bit 11 and set bit 12.
     */
    public void setValueConcealed(boolean newValueConcealed) {
        boolean oldValueConcealed = (ALL_FLAGS & VALUE_CONCEALED_EFLAG) != 0;
        if (newValueConcealed) ALL_FLAGS |= VALUE_CONCEALED_EFLAG; else ALL_FLAGS &= ~VALUE_CONCEALED_EFLAG;
        boolean oldValueConcealedESet = (ALL_FLAGS & VALUE_CONCEALED_ESETFLAG) != 0;
        ALL_FLAGS |= VALUE_CONCEALED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9, oldValueConcealed, newValueConcealed, !oldValueConcealedESet));
    }

    public void unsetValueConcealed() {
        boolean oldValueConcealed = (ALL_FLAGS & VALUE_CONCEALED_EFLAG) != 0;
        boolean oldValueConcealedESet = (ALL_FLAGS & VALUE_CONCEALED_ESETFLAG) != 0;
        // Clears the set and value bits together, leaving isValueConcealed() false since its
        // default is false.
        ALL_FLAGS = ALL_FLAGS & ~VALUE_CONCEALED_ESETFLAG & ~VALUE_CONCEALED_EFLAG | (VALUE_CONCEALED_EDEFAULT ? VALUE_CONCEALED_EFLAG : 0);
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldValueConcealed, VALUE_CONCEALED_EDEFAULT, oldValueConcealedESet));
    }

    public boolean isSetValueConcealed() {
        return (ALL_FLAGS & VALUE_CONCEALED_ESETFLAG) != 0;
    }

    public String getDisplayHint() {
        return displayHint;
    }

    /**
     * Feature ID 10; like setDefaultValue, null is stored and still counts as set.
     */
    public void setDisplayHint(String newDisplayHint) {
        String oldDisplayHint = displayHint;
        displayHint = newDisplayHint;
        boolean oldDisplayHintESet = (ALL_FLAGS & DISPLAY_HINT_ESETFLAG) != 0;
        ALL_FLAGS |= DISPLAY_HINT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 10, oldDisplayHint, displayHint, !oldDisplayHintESet));
    }

    public void unsetDisplayHint() {
        String oldDisplayHint = displayHint;
        boolean oldDisplayHintESet = (ALL_FLAGS & DISPLAY_HINT_ESETFLAG) != 0;
        displayHint = DISPLAY_HINT_EDEFAULT;
        ALL_FLAGS &= ~DISPLAY_HINT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldDisplayHint, DISPLAY_HINT_EDEFAULT, oldDisplayHintESet));
    }

    public boolean isSetDisplayHint() {
        return (ALL_FLAGS & DISPLAY_HINT_ESETFLAG) != 0;
    }

    public int getSettings() {
        return settings;
    }

    /**
     * Feature ID 11; same write, mark, notify order as setKind.
     */
    public void setSettings(int newSettings) {
        int oldSettings = settings;
        settings = newSettings;
        boolean oldSettingsESet = (ALL_FLAGS & SETTINGS_ESETFLAG) != 0;
        ALL_FLAGS |= SETTINGS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 11, oldSettings, settings, !oldSettingsESet));
    }

    /**
     * Resets settings to 0 and clears its set bit.
     */
    public void unsetSettings() {
        int oldSettings = settings;
        boolean oldSettingsESet = (ALL_FLAGS & SETTINGS_ESETFLAG) != 0;
        settings = SETTINGS_EDEFAULT;
        ALL_FLAGS &= ~SETTINGS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldSettings, SETTINGS_EDEFAULT, oldSettingsESet));
    }

    public boolean isSetSettings() {
        return (ALL_FLAGS & SETTINGS_ESETFLAG) != 0;
    }

    /**
     * Int features are boxed into new Integer objects, and booleans map to the shared Boolean.TRUE
     * or Boolean.FALSE. resolve and coreType matter only for IDs passed to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 2:
                return new Integer(getKind());
            case 3:
                return getDefaultValue();
            case 4:
                return isRequired() ? Boolean.TRUE : Boolean.FALSE;
            case 5:
                return isConcealed() ? Boolean.TRUE : Boolean.FALSE;
            case 6:
                return new Integer(getFlags());
            case 7:
                return new Integer(getDisplay());
            case 8:
                return new Integer(getSort());
            case 9:
                return isValueConcealed() ? Boolean.TRUE : Boolean.FALSE;
            case 10:
                return getDisplayHint();
            case 11:
                return new Integer(getSettings());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Routes through the typed setters so reflective writes get the same set bit and notification.
     * A null or wrongly typed newValue for an int or boolean feature throws NullPointerException
     * on unboxing or ClassCastException on the cast.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 2:
                setKind(((Integer)newValue).intValue());
                return;
            case 3:
                setDefaultValue((String)newValue);
                return;
            case 4:
                setRequired(((Boolean)newValue).booleanValue());
                return;
            case 5:
                setConcealed(((Boolean)newValue).booleanValue());
                return;
            case 6:
                setFlags(((Integer)newValue).intValue());
                return;
            case 7:
                setDisplay(((Integer)newValue).intValue());
                return;
            case 8:
                setSort(((Integer)newValue).intValue());
                return;
            case 9:
                setValueConcealed(((Boolean)newValue).booleanValue());
                return;
            case 10:
                setDisplayHint((String)newValue);
                return;
            case 11:
                setSettings(((Integer)newValue).intValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case calls the matching unset method, restoring the default and clearing the set bit.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
            case 2:
                unsetKind();
                return;
            case 3:
                unsetDefaultValue();
                return;
            case 4:
                unsetRequired();
                return;
            case 5:
                unsetConcealed();
                return;
            case 6:
                unsetFlags();
                return;
            case 7:
                unsetDisplay();
                return;
            case 8:
                unsetSort();
                return;
            case 9:
                unsetValueConcealed();
                return;
            case 10:
                unsetDisplayHint();
                return;
            case 11:
                unsetSettings();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Reports the set bits, not whether a value differs from its default, so a feature explicitly
     * set to its default still counts as set.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 2:
                return isSetKind();
            case 3:
                return isSetDefaultValue();
            case 4:
                return isSetRequired();
            case 5:
                return isSetConcealed();
            case 6:
                return isSetFlags();
            case 7:
                return isSetDisplay();
            case 8:
                return isSetSort();
            case 9:
                return isSetValueConcealed();
            case 10:
                return isSetDisplayHint();
            case 11:
                return isSetSettings();
        }
        return super.eIsSet(featureID);
    }

    /**
     * A proxy prints only the superclass text. Otherwise each feature prints its value when its
     * set bit is on and "<unset>" when it is off, so a new object shows "required: <unset>" even
     * though isRequired() returns true.
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (kind: ");
        if ((ALL_FLAGS & KIND_ESETFLAG) != 0) result.append(kind); else result.append("<unset>");
        result.append(", defaultValue: ");
        if ((ALL_FLAGS & DEFAULT_VALUE_ESETFLAG) != 0) result.append(defaultValue); else result.append("<unset>");
        result.append(", required: ");
        // Boolean features print from their value bits, giving true or false.
        if ((ALL_FLAGS & REQUIRED_ESETFLAG) != 0) result.append((ALL_FLAGS & REQUIRED_EFLAG) != 0); else result.append("<unset>");
        result.append(", concealed: ");
        if ((ALL_FLAGS & CONCEALED_ESETFLAG) != 0) result.append((ALL_FLAGS & CONCEALED_EFLAG) != 0); else result.append("<unset>");
        result.append(", flags: ");
        if ((ALL_FLAGS & FLAGS_ESETFLAG) != 0) result.append(flags); else result.append("<unset>");
        result.append(", display: ");
        if ((ALL_FLAGS & DISPLAY_ESETFLAG) != 0) result.append(display); else result.append("<unset>");
        result.append(", sort: ");
        if ((ALL_FLAGS & SORT_ESETFLAG) != 0) result.append(sort); else result.append("<unset>");
        result.append(", valueConcealed: ");
        if ((ALL_FLAGS & VALUE_CONCEALED_ESETFLAG) != 0) result.append((ALL_FLAGS & VALUE_CONCEALED_EFLAG) != 0); else result.append("<unset>");
        result.append(", displayHint: ");
        if ((ALL_FLAGS & DISPLAY_HINT_ESETFLAG) != 0) result.append(displayHint); else result.append("<unset>");
        result.append(", settings: ");
        if ((ALL_FLAGS & SETTINGS_ESETFLAG) != 0) result.append(settings); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
