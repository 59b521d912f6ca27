package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.ImportResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Import Result DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportResultDTOImpl#getTaskId <em>Task Id</em>}</li>
 * </ul>
 * </p>
 */
public class ImportResultDTOImpl extends EObjectImpl implements ImportResultDTO {

  /**
   * The cached set of IS_SET flags of all of the attributes for this object.
   */
  protected int ALL_FLAGS = 0;

  /**
   * The default value of the '{@link #getTaskId() <em>Task Id</em>}' attribute.
   * 
   * @see #getTaskId()
   */
  protected static final String TASK_ID_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getTaskId() <em>Task Id</em>}' attribute.
   * 
   * @see #getTaskId()
   */
  protected String taskId = TASK_ID_EDEFAULT;

  /**
   * The flag representing whether the taskId attribute has been set.
   */
  protected static final int TASK_ID_ESETFLAG = 1;

  protected ImportResultDTOImpl() {
    super();
  }

  @Override
  protected EClass eStaticClass() {
    return MspimportPackage.Literals.IMPORT_RESULT_DTO;
  }

  public String getTaskId() {
    return taskId;
  }

  /**
   * Bit 1 of ALL_FLAGS records that taskId was set, even to null. The notification's last argument
   * is true only when taskId was unset before. Feature ID 0 must match case 0 in the reflective
   * methods.
   */
  public void setTaskId(String newTaskId) {
    String oldTaskId = taskId;
    taskId = newTaskId;
    boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
    ALL_FLAGS |= TASK_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTaskId,
          taskId, !oldTaskIdESet));
  }

  /**
   * Resets taskId to null and clears bit 1. It still notifies when already unset, with the last
   * argument false.
   */
  public void unsetTaskId() {
    String oldTaskId = taskId;
    boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
    taskId = TASK_ID_EDEFAULT;
    ALL_FLAGS &= ~TASK_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTaskId,
          TASK_ID_EDEFAULT, oldTaskIdESet));
  }

  public boolean isSetTaskId() {
    if ((ALL_FLAGS & TASK_ID_ESETFLAG) != 0)
      return true;
    return false;
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
    case 0:
      return getTaskId();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * A non-String value throws ClassCastException. Null is accepted and counts as set.
   */
  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
    case 0:
      setTaskId((String) newValue);
      return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch (featureID) {
    case 0:
      unsetTaskId();
      return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID) {
    case 0:
      return isSetTaskId();
    }
    return super.eIsSet(featureID);
  }

  /**
   * Prints "<unset>" until setTaskId runs. A taskId set to null prints "null".
   */
  @Override
  public String toString() {
    if (eIsProxy())
      return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (taskId: ");
    if ((ALL_FLAGS & TASK_ID_ESETFLAG) != 0)
      result.append(taskId);
    else
      result.append("<unset>");
    result.append(')');
    return result.toString();
  }

} //ImportResultDTOImpl
