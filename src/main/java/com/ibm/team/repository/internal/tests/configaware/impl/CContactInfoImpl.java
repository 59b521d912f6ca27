/*
 * Implements a contact-information helper object with two string features, phone and email, and a
 * containment list of Website objects. The strings follow the set/unset pattern using bits 1 and 2
 * of ALL_FLAGS. The list is created on first access and keeps its own set-state as an unsettable
 * containment list. Reflective access maps runtime feature IDs to local IDs 1 to 3 through
 * EOFFSET_CORRECTION and passes other IDs to HelperImpl. eInverseRemove keeps the list consistent
 * when a contained Website is detached through EMF's inverse protocol.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.configaware.CContactInfo;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;
import com.ibm.team.repository.internal.tests.configaware.Website;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class CContactInfoImpl extends HelperImpl implements CContactInfo {
  protected CContactInfoImpl() {
    super();
  }

  /**
   * Set-state bits for phone (bit 1) and email (bit 2); websites has no bit here because its list
   * records its own set-state.
   */
  protected int ALL_FLAGS = 0;

  @Override
  protected EClass eStaticClass() {
    return ConfigawarePackage.Literals.CCONTACT_INFO;
  }

  protected static final String PHONE_EDEFAULT = null;

  protected String phone = PHONE_EDEFAULT;

  protected static final int PHONE_ESETFLAG = 1 << 1;

  protected static final String EMAIL_EDEFAULT = null;

  protected String email = EMAIL_EDEFAULT;

  protected static final int EMAIL_ESETFLAG = 1 << 2;

  /**
   * Stays null until getWebsites is first called, so code that reads the field directly must allow
   * for null.
   */
  protected EList websites;

  // Difference between the runtime feature IDs and the generated local ones
  private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.CCONTACT_INFO.getFeatureID(ConfigawarePackage.Literals.CCONTACT_INFO__PHONE) - 1;

  @Override
  public String getPhone() {
    return phone;
  }

  @Override
  public void setPhone(String newPhone) {
    String oldPhone = phone;
    phone = newPhone;
    // The old set-state is read before the flag is raised, so the notification reports a set-state
    // change only when phone moves from unset to set.
    boolean oldPhoneESet = (ALL_FLAGS & PHONE_ESETFLAG) != 0;
    ALL_FLAGS |= PHONE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldPhone, phone, !oldPhoneESet));
  }

  @Override
  public void unsetPhone() {
    String oldPhone = phone;
    // Captured before the bit is cleared: unsetting a phone that is already unset still notifies,
    // but with no set-state change.
    boolean oldPhoneESet = (ALL_FLAGS & PHONE_ESETFLAG) != 0;
    phone = PHONE_EDEFAULT;
    ALL_FLAGS &= ~PHONE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldPhone, PHONE_EDEFAULT, oldPhoneESet));
  }

  @Override
  public boolean isSetPhone() {
    return (ALL_FLAGS & PHONE_ESETFLAG) != 0;
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public void setEmail(String newEmail) {
    String oldEmail = email;
    email = newEmail;
    boolean oldEmailESet = (ALL_FLAGS & EMAIL_ESETFLAG) != 0;
    ALL_FLAGS |= EMAIL_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldEmail, email, !oldEmailESet));
  }

  @Override
  public void unsetEmail() {
    String oldEmail = email;
    boolean oldEmailESet = (ALL_FLAGS & EMAIL_ESETFLAG) != 0;
    // Resets to the null default; after this, toString shows <unset> for email rather than the
    // field value.
    email = EMAIL_EDEFAULT;
    ALL_FLAGS &= ~EMAIL_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldEmail, EMAIL_EDEFAULT, oldEmailESet));
  }

  @Override
  public boolean isSetEmail() {
    return (ALL_FLAGS & EMAIL_ESETFLAG) != 0;
  }

  @Override
  @SuppressWarnings("unchecked")
  public List getWebsites() {
    // Created lazily; the list holds only Website elements, makes this object their container, and
    // reports its changes under local feature 3.
    if (websites == null) {
      websites = new EObjectContainmentEList.Unsettable(Website.class, this, 3 + EOFFSET_CORRECTION);
    }
    return websites;
  }

  @Override
  public void unsetWebsites() {
    // If the list was never created there is nothing to unset, so the call does nothing and sends
    // no notification.
    if (websites != null) ((InternalEList.Unsettable)websites).unset();
  }

  @Override
  public boolean isSetWebsites() {
    // A list that was never created counts as unset, even though getWebsites would return an empty
    // list for it.
    return websites != null && ((InternalEList.Unsettable)websites).isSet();
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
    // For websites, basicRemove drops the contained object without starting another inverse
    // update; getWebsites creates the list first if it does not exist yet.
    switch (featureID - EOFFSET_CORRECTION) {
      case 3:
        return ((InternalEList)getWebsites()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        return getPhone();
      case 2:
        return getEmail();
      case 3:
        return getWebsites();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        setPhone((String)newValue);
        return;
      case 2:
        setEmail((String)newValue);
        return;
      case 3:
        // Replaces the contents by clearing and then adding each element of the given collection;
        // a value that is not a Collection throws ClassCastException at the cast.
        getWebsites().clear();
        getWebsites().addAll((Collection)newValue);
        return;
    }
      super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        unsetPhone();
        return;
      case 2:
        unsetEmail();
        return;
      case 3:
        unsetWebsites();
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        return isSetPhone();
      case 2:
        return isSetEmail();
      case 3:
        return isSetWebsites();
    }
    return super.eIsSet(featureID);
  }

  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
    if (baseClass == CContactInfo.class) {
      // Each of the three known IDs maps back to itself, because the correction is subtracted and
      // then added again; any other ID passed with CContactInfo.class yields -1.
      switch (baseFeatureID - EOFFSET_CORRECTION) {
        case 1: return 1 + EOFFSET_CORRECTION;
        case 2: return 2 + EOFFSET_CORRECTION;
        case 3: return 3 + EOFFSET_CORRECTION;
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
    result.append(" (phone: ");
    // The websites list is left out of the text; only phone and email appear, each as <unset> when
    // its bit is clear.
    if ((ALL_FLAGS & PHONE_ESETFLAG) != 0) result.append(phone); else result.append("<unset>");
    result.append(", email: ");
    if ((ALL_FLAGS & EMAIL_ESETFLAG) != 0) result.append(email); else result.append("<unset>");
    result.append(')');
    return result.toString();
  }

}
