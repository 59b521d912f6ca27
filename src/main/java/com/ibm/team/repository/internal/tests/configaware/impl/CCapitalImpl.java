/*
 * Holds the capitalId and category string features of a configuration-aware auditable item. It
 * exposes them through typed accessors and through the reflective eGet, eSet, eUnset and eIsSet
 * calls keyed by feature ID. Each feature keeps its value in a field and its explicitly-set state
 * in one bit of ALL_FLAGS, so a feature set to null still reports as set until its unset method
 * runs. Reflective calls subtract EOFFSET_CORRECTION from the runtime feature ID to reach local
 * cases 20 and 21, and any other ID goes to the superclass. Each change sends an EMF notification
 * when one is required.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareAuditableImpl;
import com.ibm.team.repository.internal.tests.configaware.CCapital;
import com.ibm.team.repository.internal.tests.configaware.CCapitalHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public abstract class CCapitalImpl extends ConfigurationAwareAuditableImpl implements CCapital {
  protected CCapitalImpl() {
    super();
  }

  /**
   * Bit field of explicit set-states: this class uses bits 14 and 15, and CComputerImpl adds bit
   * 16 to the same inherited field, so subclasses share it.
   */
  protected int ALL_FLAGS = 0;

  @Override
  protected EClass eStaticClass() {
    return ConfigawarePackage.Literals.CCAPITAL;
  }

  protected static final String CAPITAL_ID_EDEFAULT = null;

  protected String capitalId = CAPITAL_ID_EDEFAULT;

  protected static final int CAPITAL_ID_ESETFLAG = 1 << 14;

  protected static final String CATEGORY_EDEFAULT = null;

  protected String category = CATEGORY_EDEFAULT;

  protected static final int CATEGORY_ESETFLAG = 1 << 15;

  // Difference between the runtime feature IDs and the generated local ones
  private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.CCAPITAL.getFeatureID(ConfigawarePackage.Literals.CCAPITAL__CAPITAL_ID) - 20;

  @Override
  public String getCapitalId() {
    return capitalId;
  }

  @Override
  public void setCapitalId(String newCapitalId) {
    // The old set-state is read before the flag is raised, so the notification's last argument is
    // true only when the feature moves from unset to set; setting "A" then "B" sends true, then
    // false.
    String oldCapitalId = capitalId;
    capitalId = newCapitalId;
    boolean oldCapitalIdESet = (ALL_FLAGS & CAPITAL_ID_ESETFLAG) != 0;
    ALL_FLAGS |= CAPITAL_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldCapitalId, capitalId, !oldCapitalIdESet));
  }

  @Override
  public void unsetCapitalId() {
    // Reverts the value to the null default and clears bit 14; the notification reports a
    // set-state change only if the feature was set before, so two unsets in a row send true, then
    // false.
    String oldCapitalId = capitalId;
    boolean oldCapitalIdESet = (ALL_FLAGS & CAPITAL_ID_ESETFLAG) != 0;
    capitalId = CAPITAL_ID_EDEFAULT;
    ALL_FLAGS &= ~CAPITAL_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldCapitalId, CAPITAL_ID_EDEFAULT, oldCapitalIdESet));
  }

  @Override
  public boolean isSetCapitalId() {
    return (ALL_FLAGS & CAPITAL_ID_ESETFLAG) != 0;
  }

  @Override
  public String getCategory() {
    return category;
  }

  @Override
  public void setCategory(String newCategory) {
    String oldCategory = category;
    category = newCategory;
    boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
    ALL_FLAGS |= CATEGORY_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldCategory, category, !oldCategoryESet));
  }

  @Override
  public void unsetCategory() {
    String oldCategory = category;
    boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
    category = CATEGORY_EDEFAULT;
    ALL_FLAGS &= ~CATEGORY_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldCategory, CATEGORY_EDEFAULT, oldCategoryESet));
  }

  @Override
  public boolean isSetCategory() {
    return (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    // Subtracting the correction turns the runtime ID into the local one: if the package reports
    // 25 for capitalId, the correction is 5, and runtime ID 26 lands on case 21, category.
    switch (featureID - EOFFSET_CORRECTION) {
      case 20:
        return getCapitalId();
      case 21:
        return getCategory();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 20:
        // The cast throws ClassCastException when a non-String value is passed for either string
        // feature.
        setCapitalId((String)newValue);
        return;
      case 21:
        setCategory((String)newValue);
        return;
    }
      super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 20:
        unsetCapitalId();
        return;
      case 21:
        unsetCategory();
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 20:
        return isSetCapitalId();
      case 21:
        return isSetCategory();
    }
    return super.eIsSet(featureID);
  }

  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
    // No handle-interface ID maps to a feature of this class, so every such ID yields -1.
    if (baseClass == CCapitalHandle.class) {
      switch (baseFeatureID) {
        default:
          return -1;
      }
    }
    // Both known IDs map back to themselves once the correction is added; any other ID passed with
    // CCapital.class yields -1 and does not reach the superclass.
    if (baseClass == CCapital.class) {
      switch (baseFeatureID - EOFFSET_CORRECTION) {
        case 20: return 20 + EOFFSET_CORRECTION;
        case 21: return 21 + EOFFSET_CORRECTION;
        default:
          return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

  @Override
  public String toString() {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (capitalId: ");
    // An unset feature prints as <unset> whatever its field holds, so capitalId "X" with category
    // unset appends " (capitalId: X, category: <unset>)".
    if ((ALL_FLAGS & CAPITAL_ID_ESETFLAG) != 0) result.append(capitalId); else result.append("<unset>");
    result.append(", category: ");
    if ((ALL_FLAGS & CATEGORY_ESETFLAG) != 0) result.append(category); else result.append("<unset>");
    result.append(')');
    return result.toString();
  }

}
