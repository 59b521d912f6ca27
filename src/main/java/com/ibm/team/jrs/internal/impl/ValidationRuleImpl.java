/*
 * Holds a validation rule as an EMF model object with three unsettable string attributes: forType,
 * ruleId and ruleConfig. Each typed setter or unsetter stores the value and updates that
 * attribute's bit in ALL_FLAGS. When listeners are attached, it also emits a change notification.
 * The reflective eGet, eSet, eUnset and eIsSet calls reach the same typed methods by turning the
 * package feature ID into a local number through EOFFSET_CORRECTION. Because every default is
 * null, a null value and an unset attribute read the same through the getters and differ only in
 * the isSet methods and toString.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.ValidationRule;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ValidationRuleImpl extends HelperImpl implements
        ValidationRule {

    /**
     * The default value of the '{@link #getForType() <em>For Type</em>}' attribute.
     *
     * @see #getForType()
     */
    protected static final String FOR_TYPE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getForType() <em>For Type</em>}' attribute.
     *
     * @see #getForType()
     */
    protected String forType = FOR_TYPE_EDEFAULT;

    /**
     * The flag representing whether the forType attribute has been set.
     *
     */
    protected static final int FOR_TYPE_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getRuleId() <em>Rule Id</em>}' attribute.
     *
     * @see #getRuleId()
     */
    protected static final String RULE_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getRuleId() <em>Rule Id</em>}' attribute.
     *
     * @see #getRuleId()
     */
    protected String ruleId = RULE_ID_EDEFAULT;

    /**
     * The flag representing whether the ruleId attribute has been set.
     *
     */
    protected static final int RULE_ID_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getRuleConfig() <em>Rule Config</em>}' attribute.
     *
     * @see #getRuleConfig()
     */
    protected static final String RULE_CONFIG_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getRuleConfig() <em>Rule Config</em>}' attribute.
     *
     * @see #getRuleConfig()
     */
    protected String ruleConfig = RULE_CONFIG_EDEFAULT;

    /**
     * The flag representing whether the ruleConfig attribute has been set.
     *
     */
    protected static final int RULE_CONFIG_ESETFLAG = 1 << 3;

    /**
     * An additional set of bit flags to represent which features have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Offset used for computing the correct feature ID
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.VALIDATION_RULE
            .getFeatureID(JrsPackage.Literals.VALIDATION_RULE__FOR_TYPE)
            - 1;

    /**
     * Protected, so only this package and subclasses can construct it; all three attributes start
     * unset with null values.
     */
    protected ValidationRuleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // EOFFSET_CORRECTION is derived from this class's feature order, so the switches below
        // rely on forType, ruleId and ruleConfig holding consecutive feature IDs in
        // VALIDATION_RULE.
        return JrsPackage.Literals.VALIDATION_RULE;
    }

    public String getForType() {
        return forType;
    }

    public void setForType(String newForType) {
        String oldForType = forType;
        forType = newForType;
        // Read after the field write but before the flag update, so it still holds the previous
        // set state; setting null still marks the attribute as set.
        boolean oldForTypeESet = (ALL_FLAGS & FOR_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= FOR_TYPE_ESETFLAG;
        // eNotificationRequired skips building the notification when no adapter listens; the last
        // argument is true only when this call moved forType from unset to set, so listeners can
        // tell a first assignment from a value change.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1+EOFFSET_CORRECTION, oldForType, forType, !oldForTypeESet));
    }

    public void unsetForType() {
        String oldForType = forType;
        // The set-bit is captured before it is cleared and passed as is, so the UNSET notification
        // marks a set-state change only if forType had been set; a second unset still notifies,
        // with that flag false.
        boolean oldForTypeESet = (ALL_FLAGS & FOR_TYPE_ESETFLAG) != 0;
        forType = FOR_TYPE_EDEFAULT;
        ALL_FLAGS &= ~FOR_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1+EOFFSET_CORRECTION, oldForType, FOR_TYPE_EDEFAULT, oldForTypeESet));
    }

    /**
     * Looks only at the flag bit, not the value, so a forType explicitly set to null reports true.
     */
    public boolean isSetForType() {
        if ((ALL_FLAGS & FOR_TYPE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getRuleId() {
        return ruleId;
    }

    /**
     * Same pattern as setForType, with bit RULE_ID_ESETFLAG and local feature 2.
     */
    public void setRuleId(String newRuleId) {
        String oldRuleId = ruleId;
        ruleId = newRuleId;
        boolean oldRuleIdESet = (ALL_FLAGS & RULE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= RULE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2+EOFFSET_CORRECTION, oldRuleId, ruleId, !oldRuleIdESet));
    }

    public void unsetRuleId() {
        String oldRuleId = ruleId;
        boolean oldRuleIdESet = (ALL_FLAGS & RULE_ID_ESETFLAG) != 0;
        ruleId = RULE_ID_EDEFAULT;
        ALL_FLAGS &= ~RULE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2+EOFFSET_CORRECTION, oldRuleId, RULE_ID_EDEFAULT, oldRuleIdESet));
    }

    public boolean isSetRuleId() {
        if ((ALL_FLAGS & RULE_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getRuleConfig() {
        return ruleConfig;
    }

    /**
     * Same pattern as setForType, with bit RULE_CONFIG_ESETFLAG and local feature 3.
     */
    public void setRuleConfig(String newRuleConfig) {
        String oldRuleConfig = ruleConfig;
        ruleConfig = newRuleConfig;
        boolean oldRuleConfigESet = (ALL_FLAGS & RULE_CONFIG_ESETFLAG) != 0;
        ALL_FLAGS |= RULE_CONFIG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3+EOFFSET_CORRECTION, oldRuleConfig, ruleConfig, !oldRuleConfigESet));
    }

    public void unsetRuleConfig() {
        String oldRuleConfig = ruleConfig;
        boolean oldRuleConfigESet = (ALL_FLAGS & RULE_CONFIG_ESETFLAG) != 0;
        ruleConfig = RULE_CONFIG_EDEFAULT;
        ALL_FLAGS &= ~RULE_CONFIG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3+EOFFSET_CORRECTION, oldRuleConfig, RULE_CONFIG_EDEFAULT, oldRuleConfigESet));
    }

    public boolean isSetRuleConfig() {
        if ((ALL_FLAGS & RULE_CONFIG_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting EOFFSET_CORRECTION turns the package feature ID into local numbers 1 to 3;
        // for example, if VALIDATION_RULE gives forType ID 5, the offset is 4, so IDs 5, 6 and 7
        // hit cases 1, 2 and 3 and every other ID falls through to HelperImpl.
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getForType();
            case 2:
                return getRuleId();
            case 3:
                return getRuleConfig();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                // The String cast throws ClassCastException for a non-string value before any
                // field or flag changes.
                setForType((String)newValue);
                return;
            case 2:
                setRuleId((String)newValue);
                return;
            case 3:
                setRuleConfig((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetForType();
                return;
            case 2:
                unsetRuleId();
                return;
            case 3:
                unsetRuleConfig();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetForType();
            case 2:
                return isSetRuleId();
            case 3:
                return isSetRuleConfig();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Through the ValidationRule interface, the three IDs map onto themselves and any other ID
        // gives -1; other base classes are left to HelperImpl.
        if (baseClass == ValidationRule.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // A proxy prints only the superclass form, with no attribute values.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (forType: ");
        // Tests the flag rather than the value, so an explicitly set null prints as null while an
        // unset attribute prints <unset>.
        if ((ALL_FLAGS & FOR_TYPE_ESETFLAG) != 0)
            result.append(forType);
        else
            result.append("<unset>");
        result.append(", ruleId: ");
        if ((ALL_FLAGS & RULE_ID_ESETFLAG) != 0)
            result.append(ruleId);
        else
            result.append("<unset>");
        result.append(", ruleConfig: ");
        if ((ALL_FLAGS & RULE_CONFIG_ESETFLAG) != 0)
            result.append(ruleConfig);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // ValidationRuleImpl
