/*
 * Holds one search result as an EMF object: an id, a name, and a list of child results that this
 * object contains, created on first access. Each string attribute has its own set bit in
 * ALL_FLAGS, so whether it was explicitly set is tracked apart from its value, and setting null
 * still counts as set. The typed setters and unsetters change value and bit together, then notify
 * listeners when eNotificationRequired returns true. The reflective eGet, eSet, eUnset and eIsSet
 * map DtoPackage feature IDs onto those typed methods and pass any other ID to EObjectImpl.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.SearchResultDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The DTO object associated with a dashboard search result.
 */
public class SearchResultDTOImpl extends EObjectImpl implements SearchResultDTO {
    /**
     * Bit field recording which attributes have been explicitly set.
     */
  protected int ALL_FLAGS = 0;
  protected static final String ID_EDEFAULT = null;

  /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
     * @see #getId()
     * @ordered
     */
  protected String id = ID_EDEFAULT;

  /**
   * Bit 0 (value 1) of ALL_FLAGS; name uses bit 1 (value 2), so with both set ALL_FLAGS is 3. Each
   * attribute needs its own bit or their set states would overlap.
   */
  protected static final int ID_ESETFLAG = 1 << 0;

    protected static final String NAME_EDEFAULT = null;

  /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     * @ordered
     */
  protected String name = NAME_EDEFAULT;

  protected static final int NAME_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getChildren() <em>Children</em>}' containment reference list.
     * @see #getChildren()
     * @ordered
     */
  protected EList children;

  protected SearchResultDTOImpl() {
    super();
  }

  /**
   * Tells EMF which model class describes this object; the inherited reflective code uses it to
   * look up features.
   */
  protected EClass eStaticClass() {
    return DtoPackage.Literals.SEARCH_RESULT_DTO;
  }

  public String getId() {
    return id;
  }

  public void setId(String newId) {
    String oldId = id;
    id = newId;
    // The old bit must be read before the next line sets it; the notification's last argument is
    // true only when this call moves id from unset to set.
    boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
    ALL_FLAGS |= ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SEARCH_RESULT_DTO__ID, oldId, id, !oldIdESet));
  }

  public void unsetId() {
    String oldId = id;
    // Captured before the bit is cleared; the UNSET notification reports a set-state change only
    // if id was set beforehand, so a second unset still notifies but reports no change.
    boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
    id = ID_EDEFAULT;
    ALL_FLAGS &= ~ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SEARCH_RESULT_DTO__ID, oldId, ID_EDEFAULT, oldIdESet));
  }

  /**
   * Answers from the bit, not the value: after setId(null) this returns true although getId
   * returns null.
   */
  public boolean isSetId() {
    if ((ALL_FLAGS & ID_ESETFLAG) != 0) {
      return true;
    }
    return false;

  }

  public String getName() {
    return name;
  }

  public void setName(String newName) {
    String oldName = name;
    name = newName;
    boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
    ALL_FLAGS |= NAME_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SEARCH_RESULT_DTO__NAME, oldName, name, !oldNameESet));
  }

  public void unsetName() {
    String oldName = name;
    boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
    name = NAME_EDEFAULT;
    ALL_FLAGS &= ~NAME_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SEARCH_RESULT_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
  }

  public boolean isSetName() {
    if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
      return true;
    }
    return false;

  }

  /**
   * Creates the list on first call; until then children stays null, for which isSetChildren
   * reports false and unsetChildren does nothing. Adding an object to this containment list makes
   * this result its container.
   */
  public List getChildren() {
    if (children == null) {
      children = new EObjectContainmentEList.Unsettable(SearchResultDTO.class, this, DtoPackage.SEARCH_RESULT_DTO__CHILDREN);
    }
    return children;
  }

  public void unsetChildren() {
    if (children != null) {
      ((InternalEList.Unsettable)children).unset();
    }
  }

  /**
   * Delegates to the list's own set state, so a list merely created by getChildren reports false
   * until something changes it.
   */
  public boolean isSetChildren() {
    if (children != null) {
      return ((InternalEList.Unsettable)children).isSet();
    }
    return false;
  }

  /**
   * EMF calls this while a child leaves the children containment, for instance when it is added to
   * another container; basicRemove drops it from the list without sending the inverse update back
   * again.
   */
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULT_DTO__CHILDREN:
        return ((InternalEList)getChildren()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULT_DTO__ID:
        return getId();
      case DtoPackage.SEARCH_RESULT_DTO__NAME:
        return getName();
      case DtoPackage.SEARCH_RESULT_DTO__CHILDREN:
        return getChildren();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULT_DTO__ID:
        // A non-String value fails this cast; null is accepted and marks id as set.
        setId((String)newValue);
        return;
      case DtoPackage.SEARCH_RESULT_DTO__NAME:
        setName((String)newValue);
        return;
      // Replaces the whole list by clearing it and adding the given collection; a value that is
      // not a Collection fails the cast with ClassCastException.
      case DtoPackage.SEARCH_RESULT_DTO__CHILDREN:
        getChildren().clear();
        getChildren().addAll((Collection)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  public void eUnset(int featureID) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULT_DTO__ID:
        unsetId();
        return;
      case DtoPackage.SEARCH_RESULT_DTO__NAME:
        unsetName();
        return;
      case DtoPackage.SEARCH_RESULT_DTO__CHILDREN:
        unsetChildren();
        return;
    }
    super.eUnset(featureID);
  }

  public boolean eIsSet(int featureID) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULT_DTO__ID:
        return isSetId();
      case DtoPackage.SEARCH_RESULT_DTO__NAME:
        return isSetName();
      case DtoPackage.SEARCH_RESULT_DTO__CHILDREN:
        return isSetChildren();
    }
    return super.eIsSet(featureID);
  }

  /**
   * Prints only id and name, not children; a proxy gets only the inherited form, without attribute
   * values.
   */
  public String toString() {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (id: ");
    // Chooses on the bit, not the value: an id set to null prints null, one never set prints
    // <unset>; with name set to x and id unset the tail reads (id: <unset>, name: x).
    if ((ALL_FLAGS & ID_ESETFLAG) != 0)
      result.append(id);
    else
      result.append("<unset>");
    result.append(", name: ");
    if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
      result.append(name);
    else
      result.append("<unset>");
    result.append(')');
    return result.toString();
  }

} //SearchResultDTOImpl
