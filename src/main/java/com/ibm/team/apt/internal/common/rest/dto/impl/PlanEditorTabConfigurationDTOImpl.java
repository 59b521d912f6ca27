/*
 * Adds an unsettable int priority feature to the configuration DTO it extends, as an EMF model
 * object. The value lives in priority, and bit 12 of the inherited ALL_FLAGS word records whether
 * it was set, so a stored 0 and an untouched default can be told apart. The typed accessors update
 * both and emit change notifications. The reflective eGet, eSet, eUnset and eIsSet route the
 * priority feature to these accessors and pass every other ID to the superclass, after translating
 * IDs through EOFFSET_CORRECTION, which is read from RestPackage when the class is initialized.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.PlanEditorTabConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class PlanEditorTabConfigurationDTOImpl extends ConfigurationDTOImpl
    implements PlanEditorTabConfigurationDTO
{
  protected PlanEditorTabConfigurationDTOImpl()
  {
    super();
  }

  protected EClass eStaticClass()
  {
    return RestPackage.Literals.PLAN_EDITOR_TAB_CONFIGURATION_DTO;
  }

  protected static final int PRIORITY_EDEFAULT = 0;

  protected int priority = PRIORITY_EDEFAULT;

  /**
   * Marks the set state of priority in ALL_FLAGS; only this flag decides isSetPriority and what
   * toString prints.
   */
  protected static final int PRIORITY_ESETFLAG = 1 << 12;

  public int getPriority()
  {
    return priority;
  }

  public void setPriority(int newPriority)
  {
    int oldPriority = priority;
    priority = newPriority;
    // The flag is read before it is raised, so the notification's last argument is true only on
    // the move from unset to set, not when a set value is overwritten.
    boolean oldPriorityESet = (ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
    ALL_FLAGS |= PRIORITY_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, 13 + EOFFSET_CORRECTION, oldPriority, priority,
          !oldPriorityESet));
    }
  }

  public void unsetPriority()
  {
    int oldPriority = priority;
    boolean oldPriorityESet = (ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
    // After unsetting, getPriority returns 0 just as after setPriority(0); only the cleared flag
    // tells these apart.
    priority = PRIORITY_EDEFAULT;
    ALL_FLAGS &= ~PRIORITY_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.UNSET, 13 + EOFFSET_CORRECTION, oldPriority,
          PRIORITY_EDEFAULT, oldPriorityESet));
    }
  }

  public boolean isSetPriority()
  {
    if (((ALL_FLAGS & PRIORITY_ESETFLAG) != 0))
      return true;
    return false;
  }

  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    // Subtracting the correction maps the package's feature ID onto the local case 13; for
    // example, if the package numbers priority 15, the correction is 2 and eGet(15) reaches case
    // 13.
    switch (featureID - EOFFSET_CORRECTION)
    {
    case 13:
      return new Integer(getPriority());
    default:
      return super.eGet(featureID, resolve, coreType);
    }
  }

  public void eSet(int featureID, Object newValue)
  {
    switch (featureID - EOFFSET_CORRECTION)
    {
    case 13:
      setPriority(((Integer)newValue).intValue());
      return;
    default:
      super.eSet(featureID, newValue);
      return;
    }
  }

  public void eUnset(int featureID)
  {
    switch (featureID - EOFFSET_CORRECTION)
    {
    case 13:
      unsetPriority();
      return;
    default:
      super.eUnset(featureID);
      return;
    }
  }

  public boolean eIsSet(int featureID)
  {
    switch (featureID - EOFFSET_CORRECTION)
    {
    case 13:
      return isSetPriority();
    default:
      return super.eIsSet(featureID);
    }
  }

  public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
  {
    // IDs of the PlanEditorTabConfigurationDTO interface are mapped back to the corrected absolute
    // ID; any other ID of that interface yields -1.
    if (baseClass == PlanEditorTabConfigurationDTO.class)
    {
      switch (baseFeatureID - EOFFSET_CORRECTION)
      {
      case 13:
        return 13 + EOFFSET_CORRECTION;
      default:
        return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

  public String toString()
  {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (priority: ");
    if ((ALL_FLAGS & PRIORITY_ESETFLAG) != 0)
      result.append(priority);
    else
      result.append("<unset>");
    result.append(')');
    return result.toString();
  }

  // Difference between the priority feature ID in the package and the ID assumed here
  private static final int EOFFSET_CORRECTION = RestPackage.Literals.PLAN_EDITOR_TAB_CONFIGURATION_DTO.getFeatureID(RestPackage.Literals.PLAN_EDITOR_TAB_CONFIGURATION_DTO__PRIORITY) - 13;
}
