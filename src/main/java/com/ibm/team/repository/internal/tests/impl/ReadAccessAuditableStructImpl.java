package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct;
import com.ibm.team.repository.internal.tests.ReadAccessAuditableStructHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Auditable item with one text attribute, feature 20 in the switches plus EOFFSET_CORRECTION. Its
 * set state lives in bit 14 of ALL_FLAGS, separate from the value, so "default" can be held either
 * set or unset.
 */
@SuppressWarnings("all")
public class ReadAccessAuditableStructImpl extends AuditableImpl implements ReadAccessAuditableStruct {
    /** flag used to compute the isSetXXX methods and minimize storage needs */
    protected int ALL_FLAGS = 0;

    /**
     * the default value of the text attribute
     *
     * <p>The default value is <code>"default"</code>.</p>
     * 
     * @see #getText()
     */
    protected static final String TEXT_EDEFAULT = "default";

    /**
     * the value of the text attribute
     *
     * <p>The default value is <code>"default"</code>.</p>
     * @see #TEXT_EDEFAULT
     * @see #getText()
     * @see #setText(String)
     */
    protected String text = TEXT_EDEFAULT;
    /** indicates whether the value of the text attribute is set */
    protected static final int TEXT_ESETFLAG = 1 << 14;
    /** difference between the runtime feature ids and the ids used in the switches below */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.READ_ACCESS_AUDITABLE_STRUCT.getFeatureID(TestsPackage.Literals.READ_ACCESS_AUDITABLE_STRUCT__TEXT) - 20;

    /**
     * Constructor for ReadAccessAuditableStructImpl.
     */
    protected ReadAccessAuditableStructImpl() {
        super();
    }   

    /**
     * <p>This implementation returns a class object
     * representing the associated ECore class for this object, avoiding
     * the need for a dynamic class lookup.</p>
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.READ_ACCESS_AUDITABLE_STRUCT;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct#getText
     */
    public String getText() {
        return text;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct#setText
     */
    public void setText(String newText) {
        String oldText = text;
        text = newText;
        // The old set bit is read before it is raised. Only the first set reports a set-state
        // change. Null is stored as given and counts as set.
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        ALL_FLAGS |= TEXT_ESETFLAG;
        // A notification goes out on every call, even when the text does not change.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldText, text, !oldTextESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct#setText
     */
    public void unsetText() {
        String oldText = text;
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        // Unset brings back "default", not null. The set-state change is reported only if the bit
        // was on.
        text = TEXT_EDEFAULT;
        ALL_FLAGS &= ~TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldText, TEXT_EDEFAULT, oldTextESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct#isSetText
     */
    public boolean isSetText() {
        return ((ALL_FLAGS & TEXT_ESETFLAG) != 0);
    }
    /**
     * {@inheritDoc}
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the offset maps the runtime ID to 20. Unknown IDs fall through to
        // AuditableImpl.
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return getText();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * {@inheritDoc}
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                setText((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * {@inheritDoc}
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                unsetText();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * {@inheritDoc}
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return isSetText();
        }
        return super.eIsSet(featureID);
    }

    /**
     * {@inheritDoc}
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The handle interface has none of these features, so its IDs map to -1.
        if (baseClass == ReadAccessAuditableStructHandle.class) {
            return -1;
        }
        if (baseClass == ReadAccessAuditableStruct.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 20: return 20 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }


    /**
     * {@inheritDoc}
     */
    public String toString() {
        // A proxy has no loaded text, so only the superclass form is printed.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (text: ");
        // Unset text prints as <unset>, even though getText would return "default".
        if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) result.append(text); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
    
} //ReadAccessAuditableStructImpl
