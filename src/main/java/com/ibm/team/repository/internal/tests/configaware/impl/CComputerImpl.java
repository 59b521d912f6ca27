/*
 * Extends the capital implementation with one string feature, os, using the same pattern: a field
 * for the value, a bit of the inherited ALL_FLAGS for its set-state, and a notification on each
 * change. It computes its own offset correction from the runtime ID of os against local ID 22.
 * Reflective calls handle only os here and pass every other ID up to CCapitalImpl, which resolves
 * capitalId and category with its own correction.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.internal.tests.configaware.CComputer;
import com.ibm.team.repository.internal.tests.configaware.CComputerHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class CComputerImpl extends CCapitalImpl implements CComputer {
  protected CComputerImpl() {
    super();
  }

  @Override
  protected EClass eStaticClass() {
    return ConfigawarePackage.Literals.CCOMPUTER;
  }

  protected static final String OS_EDEFAULT = null;

  protected String os = OS_EDEFAULT;

  /**
   * Bit 16 lies above bits 14 and 15, which CCapitalImpl uses in the same ALL_FLAGS field, so the
   * three set-states stay independent.
   */
  protected static final int OS_ESETFLAG = 1 << 16;

  // Difference between the runtime feature IDs and the generated local ones
  private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.CCOMPUTER.getFeatureID(ConfigawarePackage.Literals.CCOMPUTER__OS) - 22;

  @Override
  public String getOs() {
    return os;
  }

  @Override
  public void setOs(String newOs) {
    String oldOs = os;
    os = newOs;
    // Reading the flag before raising it lets the notification mark a set-state change only on the
    // first set from the unset state.
    boolean oldOsESet = (ALL_FLAGS & OS_ESETFLAG) != 0;
    ALL_FLAGS |= OS_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldOs, os, !oldOsESet));
  }

  @Override
  public void unsetOs() {
    String oldOs = os;
    boolean oldOsESet = (ALL_FLAGS & OS_ESETFLAG) != 0;
    // Unsetting an os that is already unset still notifies, but reports no set-state change.
    os = OS_EDEFAULT;
    ALL_FLAGS &= ~OS_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldOs, OS_EDEFAULT, oldOsESet));
  }

  @Override
  public boolean isSetOs() {
    return (ALL_FLAGS & OS_ESETFLAG) != 0;
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    // Only local ID 22 is handled here; the IDs for capitalId and category fall through to the
    // superclass, which applies its own correction.
    switch (featureID - EOFFSET_CORRECTION) {
      case 22:
        return getOs();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 22:
        setOs((String)newValue);
        return;
    }
      super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 22:
        unsetOs();
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 22:
        return isSetOs();
    }
    return super.eIsSet(featureID);
  }

  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
    if (baseClass == CComputerHandle.class) {
      switch (baseFeatureID) {
        default:
          return -1;
      }
    }
    // Only os maps back for the CComputer interface; an inherited feature's ID passed with
    // CComputer.class returns -1 here instead of reaching CCapitalImpl.
    if (baseClass == CComputer.class) {
      switch (baseFeatureID - EOFFSET_CORRECTION) {
        case 22: return 22 + EOFFSET_CORRECTION;
        default:
          return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

  @Override
  public String toString() {
    if (eIsProxy()) return super.toString();

    // The superclass text already carries the capitalId and category part, so the os part follows
    // it, for example "... (capitalId: X, category: <unset>) (os: <unset>)".
    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (os: ");
    if ((ALL_FLAGS & OS_ESETFLAG) != 0) result.append(os); else result.append("<unset>");
    result.append(')');
    return result.toString();
  }

}
