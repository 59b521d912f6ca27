package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemProgressDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Work Item Progress DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemProgressDTOImpl#getItemId <em>Item Id</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemProgressDTOImpl#getDescendants <em>Descendants</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class WorkItemProgressDTOImpl extends ProgressInformationDTOImpl implements WorkItemProgressDTO {
  /**
   * The default value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getItemId()
   * @generated
   * @ordered
   */
  protected static final String ITEM_ID_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getItemId()
   * @generated
   * @ordered
   */
  protected String itemId = ITEM_ID_EDEFAULT;

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetItemId()
   * @generated
   * @ordered
   */
  protected static final int ITEM_ID_ESETFLAG = 1 << 10;

  /**
   * The cached value of the '{@link #getDescendants() <em>Descendants</em>}' attribute list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getDescendants()
   * @generated
   * @ordered
   */
  protected EList descendants;

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected WorkItemProgressDTOImpl() {
    super();
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  protected EClass eStaticClass() {
    return RestPackage.Literals.WORK_ITEM_PROGRESS_DTO;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public String getItemId() {
    return itemId;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setItemId(String newItemId) {
    String oldItemId = itemId;
    itemId = newItemId;
    boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
    ALL_FLAGS |= ITEM_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 10, oldItemId, itemId, !oldItemIdESet));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void unsetItemId() {
    String oldItemId = itemId;
    boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
    itemId = ITEM_ID_EDEFAULT;
    ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public boolean isSetItemId() {
    return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public List getDescendants() {
    if (descendants == null) {
      descendants = new EDataTypeUniqueEList.Unsettable(String.class, this, 11);
    }
    return descendants;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void unsetDescendants() {
    if (descendants != null) ((InternalEList.Unsettable)descendants).unset();
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public boolean isSetDescendants() {
    if (descendants != null) return ((InternalEList.Unsettable)descendants).isSet();
    return false;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
      case 10:
        return getItemId();
      case 11:
        return getDescendants();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
      case 10:
        setItemId((String)newValue);
        return;
      case 11:
        getDescendants().clear();
        getDescendants().addAll((Collection)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public void eUnset(int featureID) {
    switch (featureID) {
      case 10:
        unsetItemId();
        return;
      case 11:
        unsetDescendants();
        return;
    }
    super.eUnset(featureID);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID) {
      case 10:
        return isSetItemId();
      case 11:
        return isSetDescendants();
    }
    return super.eIsSet(featureID);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public String toString() {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (itemId: ");
    if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemId); else result.append("<unset>");
    result.append(", descendants: ");
    result.append(descendants);
    result.append(')');
    return result.toString();
  }

} //WorkItemProgressDTOImpl
