/*
 * Models a content policy with two unsettable features: an accepts string and a list of references
 * to ValidationRule objects. The accepts value's set state is a bit in this class's own ALL_FLAGS
 * field. The validation-rule list is created on first access and keeps its own set state.
 * Reflective access subtracts EOFFSET_CORRECTION from the feature ID, giving 1 for accepts and 2
 * for the rules, and then dispatches to the typed accessors. Any ID outside these two is passed to
 * HelperImpl.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.ContentPolicy;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.ValidationRule;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
* <!-- begin-user-doc -->
 * Definition of the content policy.
* <!-- end-user-doc -->
* <p>
* The following features are implemented:
* <ul>
*   <li>{@link com.ibm.team.jrs.internal.impl.ContentPolicyImpl#getAccepts <em>Accepts</em>}</li>
*   <li>{@link com.ibm.team.jrs.internal.impl.ContentPolicyImpl#getValidationRules <em>Validation Rules</em>}</li>
* </ul>
* </p>
*
*/
public class ContentPolicyImpl extends HelperImpl implements ContentPolicy {
    
    /**
     * An array of bit flags to represent the value of boolean attributes and the state of all features.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getAccepts() <em>Accepts</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAccepts()
     * @ordered
     */
    protected static final String ACCEPTS_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAccepts() <em>Accepts</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAccepts()
     * @ordered
     */
    protected String accepts = ACCEPTS_EDEFAULT;

    /**
     * This is true if the Accepts attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
    protected static final int ACCEPTS_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getValidationRules() <em>Validation Rules</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getValidationRules()
     * @ordered
     */
    protected EList validationRules;

    /**
     * This is the offset correction for the first new feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.CONTENT_POLICY.getFeatureID(JrsPackage.Literals.CONTENT_POLICY__ACCEPTS) - 1;

    protected ContentPolicyImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return JrsPackage.Literals.CONTENT_POLICY;
    }

    /**
     * Returns null both when the value was never set and after unsetAccepts. Callers must use
     * isSetAccepts to tell an explicitly set null from an unset value.
     */
    public String getAccepts() {
        return accepts;
    }

    public void setAccepts(String newAccepts) {
        String oldAccepts = accepts;
        accepts = newAccepts;
        // The old flag must be captured before the bit is set. The notification's last argument is
        // true only when this call is the first set since construction or the last unset.
        boolean oldAcceptsESet = (ALL_FLAGS & ACCEPTS_ESETFLAG) != 0;
        ALL_FLAGS |= ACCEPTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldAccepts, accepts, !oldAcceptsESet));
    }

    /**
     * Restores the null default and clears the bit. The UNSET notification carries the previous
     * value and whether it had been set.
     */
    public void unsetAccepts() {
        String oldAccepts = accepts;
        boolean oldAcceptsESet = (ALL_FLAGS & ACCEPTS_ESETFLAG) != 0;
        accepts = ACCEPTS_EDEFAULT;
        ALL_FLAGS &= ~ACCEPTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldAccepts, ACCEPTS_EDEFAULT, oldAcceptsESet));
    }

    public boolean isSetAccepts() {
        return (ALL_FLAGS & ACCEPTS_ESETFLAG) != 0;
    }

    /**
     * Calling this getter creates the list as a side effect. The list resolves proxies when
     * elements are read and reports changes under feature ID 2 + EOFFSET_CORRECTION.
     */
    public List getValidationRules() {
        if (validationRules == null) {
            validationRules = new EObjectResolvingEList.Unsettable(ValidationRule.class, this, 2 + EOFFSET_CORRECTION);
        }
        return validationRules;
    }

    /**
     * If the list was never created, there is nothing to clear and the feature already counts as
     * unset.
     */
    public void unsetValidationRules() {
        if (validationRules != null) ((InternalEList.Unsettable)validationRules).unset();
    }

    /**
     * A list that was never created counts as unset, so this returns false without allocating it.
     */
    public boolean isSetValidationRules() {
        return validationRules != null && ((InternalEList.Unsettable)validationRules).isSet();
    }

    /**
     * The resolve and coreType flags are ignored for both features. Case 2 returns the live list,
     * creating it if needed.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                return getAccepts();
            case 2:
                return getValidationRules();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                setAccepts((String) newValue);
                return;
            case 2:
                // Replaces the whole contents by clearing and then adding all. newValue must be a
                // Collection, or the cast throws ClassCastException.
                getValidationRules().clear();
                getValidationRules().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetAccepts();
                return;
            case 2:
                unsetValidationRules();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetAccepts();
            case 2:
                return isSetValidationRules();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Only the ContentPolicy interface owns these features: base IDs 1 and 2 after correction map
     * back to class IDs. Any other ID under that interface maps to -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ContentPolicy.class) {
            switch(baseFeatureID - EOFFSET_CORRECTION) {
                case 1:
                    return 1 + EOFFSET_CORRECTION;
                case 2:
                    return 2 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the superclass form. Otherwise the accepts value is printed, or
     * "<unset>" when its flag bit is clear. The validation rules are not printed.
     */
    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (accepts: ");
        if ((ALL_FLAGS & ACCEPTS_ESETFLAG) != 0) result.append(accepts); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ContentPolicyImpl
