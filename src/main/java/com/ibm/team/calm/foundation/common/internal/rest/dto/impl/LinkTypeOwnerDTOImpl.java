package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.LinkTypeOwnerDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Link Type Owner DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.LinkTypeOwnerDTOImpl#getOwnerDisplayName <em>Owner Display Name</em>}</li>
 * </ul>
 *
 */
 
public class LinkTypeOwnerDTOImpl extends EObjectImpl implements LinkTypeOwnerDTO {
  /**
     * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
     *
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getOwnerDisplayName() <em>Owner Display Name</em>}' attribute.
     *
     * @see #getOwnerDisplayName()
     */
    protected static final String OWNER_DISPLAY_NAME_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getOwnerDisplayName() <em>Owner Display Name</em>}' attribute.
     *
     * @see #getOwnerDisplayName()
     */
    protected String ownerDisplayName = OWNER_DISPLAY_NAME_EDEFAULT;
    /**
     * The flag representing whether the ownerDisplayName attribute has been set.
     *
     */
    protected static final int OWNER_DISPLAY_NAME_ESETFLAG = 1 << 0;

    /**
     * A new instance starts with every bit of ALL_FLAGS clear. The owner display name therefore
     * reads null and reports unset until a setter runs.
     */
    protected LinkTypeOwnerDTOImpl() {
      super();
    }

    @Override
    protected EClass eStaticClass() {
      return RestPackage.Literals.LINK_TYPE_OWNER_DTO;
    }

    @Override
    public String getOwnerDisplayName() {
      return ownerDisplayName;
    }

    @Override
    public void setOwnerDisplayName(String newOwnerDisplayName) {
      String oldOwnerDisplayName = ownerDisplayName;
      ownerDisplayName = newOwnerDisplayName;
      // The previous set state is read before the flag is raised, because the notification must
      // say whether this call moved the attribute from unset to set. A null argument still counts
      // as set.
      boolean oldOwnerDisplayNameESet = (ALL_FLAGS & OWNER_DISPLAY_NAME_ESETFLAG) != 0;
      ALL_FLAGS |= OWNER_DISPLAY_NAME_ESETFLAG;
      // Feature ID 0 here must match case 0 of the reflective switches below. There is no equality
      // check, so listeners are told even when the same value is set again.
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.SET, 0, oldOwnerDisplayName, ownerDisplayName, !oldOwnerDisplayNameESet));
    }

    @Override
    public void unsetOwnerDisplayName() {
      String oldOwnerDisplayName = ownerDisplayName;
      boolean oldOwnerDisplayNameESet = (ALL_FLAGS & OWNER_DISPLAY_NAME_ESETFLAG) != 0;
      // Unsetting restores the null default and clears the flag. The last notification argument is
      // true only when the attribute had actually been set before.
      ownerDisplayName = OWNER_DISPLAY_NAME_EDEFAULT;
      ALL_FLAGS &= ~OWNER_DISPLAY_NAME_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldOwnerDisplayName, OWNER_DISPLAY_NAME_EDEFAULT, oldOwnerDisplayNameESet));
    }

    @Override
    public boolean isSetOwnerDisplayName() {
      if ((ALL_FLAGS & OWNER_DISPLAY_NAME_ESETFLAG) != 0) return true;
      return false;
    }

    // Feature ID 0 is the ownerDisplayName attribute.
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
      switch (featureID) {
        case 0:
          return getOwnerDisplayName();
      }
      return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
      switch (featureID) {
        case 0:
          setOwnerDisplayName((String)newValue);
          return;
      }
      super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
      switch (featureID) {
        case 0:
          unsetOwnerDisplayName();
          return;
      }
      super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
      switch (featureID) {
        case 0:
          return isSetOwnerDisplayName();
      }
      return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
      // A proxy prints only the inherited form, without attribute values.
      if (eIsProxy()) return super.toString();

      StringBuffer result = new StringBuffer(super.toString());
      result.append(" (ownerDisplayName: ");
      // An unset name prints as "<unset>", while a name explicitly set to null prints as "null".
      // This keeps the two states apart in the output.
      if ((ALL_FLAGS & OWNER_DISPLAY_NAME_ESETFLAG) != 0) result.append(ownerDisplayName); else result.append("<unset>");
      result.append(')');
      return result.toString();
    }

} // LinkTypeOwnerDTOImpl
