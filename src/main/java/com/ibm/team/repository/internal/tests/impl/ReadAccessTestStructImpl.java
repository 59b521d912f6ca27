package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.ReadAccessTestStruct;
import com.ibm.team.repository.internal.tests.ReadAccessTestStructHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Simple item with one text attribute, feature 17 in the switches plus EOFFSET_CORRECTION. Whether
 * it is set is kept in bit 11 of ALL_FLAGS, apart from the value, so an explicit "default" still
 * counts as set.
 */
@SuppressWarnings("all")
public class ReadAccessTestStructImpl extends SimpleItemImpl implements ReadAccessTestStruct {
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
    protected static final int TEXT_ESETFLAG = 1 << 11;
    /** difference between the runtime feature ids and the ids used in the switches below */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.READ_ACCESS_TEST_STRUCT.getFeatureID(TestsPackage.Literals.READ_ACCESS_TEST_STRUCT__TEXT) - 17;

    /**
     * Constructor for ReadAccessTestStructImpl.
     */
    protected ReadAccessTestStructImpl() {
        super();
    }   

    /**
     * <p>This implementation returns a class object
     * representing the associated ECore class for this object, avoiding
     * the need for a dynamic class lookup.</p>
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.READ_ACCESS_TEST_STRUCT;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.ReadAccessTestStruct#getText
     */
    public String getText() {
        return text;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.ReadAccessTestStruct#setText
     */
    public void setText(String newText) {
        String oldText = text;
        text = newText;
        // Capture the old bit before setting it, so the notification reports a set-state change
        // only on the first set. Null is accepted and marks the text as set.
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        ALL_FLAGS |= TEXT_ESETFLAG;
        // Listeners are notified on every call, whether or not the value changed.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldText, text, !oldTextESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.ReadAccessTestStruct#setText
     */
    public void unsetText() {
        String oldText = text;
        boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
        // Unsetting resets to "default", never null. The set-state change is true only if the bit
        // was on before.
        text = TEXT_EDEFAULT;
        ALL_FLAGS &= ~TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldText, TEXT_EDEFAULT, oldTextESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.ReadAccessTestStruct#isSetText
     */
    public boolean isSetText() {
        return ((ALL_FLAGS & TEXT_ESETFLAG) != 0);
    }
    /**
     * {@inheritDoc}
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The runtime ID minus the offset gives 17. Any other ID is handled by SimpleItemImpl.
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getText();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * {@inheritDoc}
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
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
            case 17:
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
            case 17:
                return isSetText();
        }
        return super.eIsSet(featureID);
    }

    /**
     * {@inheritDoc}
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The handle interface exposes none of this item's features.
        if (baseClass == ReadAccessTestStructHandle.class) {
            return -1;
        }
        if (baseClass == ReadAccessTestStruct.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }


    /**
     * {@inheritDoc}
     */
    public String toString() {
        // A proxy carries no loaded text, so only the superclass text is shown.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (text: ");
        // Unset prints <unset>, which separates it from an explicitly set "default".
        if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) result.append(text); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
    
} //ReadAccessTestStructImpl
