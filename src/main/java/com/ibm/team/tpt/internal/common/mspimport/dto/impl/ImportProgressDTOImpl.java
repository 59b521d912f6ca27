package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.ImportProgressDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Import Progress DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportProgressDTOImpl#getWorkItemsCreated <em>Work
 * Items Created</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportProgressDTOImpl#getAvgTimePerWorkItem <em>Avg
 * Time Per Work Item</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportProgressDTOImpl#getSummaryMessage <em>Summary
 * Message</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportProgressDTOImpl#getProgressState <em>Progress
 * State</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportProgressDTOImpl#getWorkItemsUpdated <em>Work
 * Items Updated</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportProgressDTOImpl#getWorkItemsToBeCreated <em>Work
 * Items To Be Created</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportProgressDTOImpl#getWorkItemsToBeUpdated <em>Work
 * Items To Be Updated</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportProgressDTOImpl#getDuplicateWorkItems
 * <em>Duplicate Work Items</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.ImportProgressDTOImpl#isIsSuccessful <em>Is
 * Successful</em>}</li>
 * </ul>
 * </p>
 */
public class ImportProgressDTOImpl extends EObjectImpl implements ImportProgressDTO {

  /**
   * The cached set of IS_SET flags of all of the attributes for this object.
   */
  protected int ALL_FLAGS = 0;

  /**
   * The default value of the '{@link #getWorkItemsCreated() <em>Work Items Created</em>}' attribute.
   * 
   * @see #getWorkItemsCreated()
   */
  protected static final int WORK_ITEMS_CREATED_EDEFAULT = 0;

  /**
   * The cached value of the '{@link #getWorkItemsCreated() <em>Work Items Created</em>}' attribute.
   * 
   * @see #getWorkItemsCreated()
   */
  protected int workItemsCreated = WORK_ITEMS_CREATED_EDEFAULT;

  /**
   * The flag representing whether the workItemsCreated attribute has been set.
   */
  protected static final int WORK_ITEMS_CREATED_ESETFLAG = 1;

  /**
   * The default value of the '{@link #getAvgTimePerWorkItem() <em>Avg Time Per Work Item</em>}' attribute.
   * 
   * @see #getAvgTimePerWorkItem()
   */
  protected static final long AVG_TIME_PER_WORK_ITEM_EDEFAULT = 0L;

  /**
   * The cached value of the '{@link #getAvgTimePerWorkItem() <em>Avg Time Per Work Item</em>}' attribute.
   * 
   * @see #getAvgTimePerWorkItem()
   */
  protected long avgTimePerWorkItem = AVG_TIME_PER_WORK_ITEM_EDEFAULT;

  /**
   * The flag representing whether the avgTimePerWorkItem attribute has been set.
   */
  protected static final int AVG_TIME_PER_WORK_ITEM_ESETFLAG = 2;

  /**
   * The default value of the '{@link #getSummaryMessage() <em>Summary Message</em>}' attribute.
   * 
   * @see #getSummaryMessage()
   */
  protected static final String SUMMARY_MESSAGE_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getSummaryMessage() <em>Summary Message</em>}' attribute.
   * 
   * @see #getSummaryMessage()
   */
  protected String summaryMessage = SUMMARY_MESSAGE_EDEFAULT;

  /**
   * The flag representing whether the summaryMessage attribute has been set.
   */
  protected static final int SUMMARY_MESSAGE_ESETFLAG = 4;

  /**
   * The default value of the '{@link #getProgressState() <em>Progress State</em>}' attribute.
   * 
   * @see #getProgressState()
   */
  protected static final String PROGRESS_STATE_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getProgressState() <em>Progress State</em>}' attribute.
   * 
   * @see #getProgressState()
   */
  protected String progressState = PROGRESS_STATE_EDEFAULT;

  /**
   * The flag representing whether the progressState attribute has been set.
   */
  protected static final int PROGRESS_STATE_ESETFLAG = 8;

  /**
   * The default value of the '{@link #getWorkItemsUpdated() <em>Work Items Updated</em>}' attribute.
   * 
   * @see #getWorkItemsUpdated()
   */
  protected static final int WORK_ITEMS_UPDATED_EDEFAULT = 0;

  /**
   * The cached value of the '{@link #getWorkItemsUpdated() <em>Work Items Updated</em>}' attribute.
   * 
   * @see #getWorkItemsUpdated()
   */
  protected int workItemsUpdated = WORK_ITEMS_UPDATED_EDEFAULT;

  /**
   * The flag representing whether the workItemsUpdated attribute has been set.
   */
  protected static final int WORK_ITEMS_UPDATED_ESETFLAG = 16;

  /**
   * The default value of the '{@link #getWorkItemsToBeCreated() <em>Work Items To Be Created</em>}' attribute.
   * 
   * @see #getWorkItemsToBeCreated()
   */
  protected static final int WORK_ITEMS_TO_BE_CREATED_EDEFAULT = 0;

  /**
   * The cached value of the '{@link #getWorkItemsToBeCreated() <em>Work Items To Be Created</em>}' attribute.
   * 
   * @see #getWorkItemsToBeCreated()
   */
  protected int workItemsToBeCreated = WORK_ITEMS_TO_BE_CREATED_EDEFAULT;

  /**
   * The flag representing whether the workItemsToBeCreated attribute has been set.
   */
  protected static final int WORK_ITEMS_TO_BE_CREATED_ESETFLAG = 32;

  /**
   * The default value of the '{@link #getWorkItemsToBeUpdated() <em>Work Items To Be Updated</em>}' attribute.
   * 
   * @see #getWorkItemsToBeUpdated()
   */
  protected static final int WORK_ITEMS_TO_BE_UPDATED_EDEFAULT = 0;

  /**
   * The cached value of the '{@link #getWorkItemsToBeUpdated() <em>Work Items To Be Updated</em>}' attribute.
   * 
   * @see #getWorkItemsToBeUpdated()
   */
  protected int workItemsToBeUpdated = WORK_ITEMS_TO_BE_UPDATED_EDEFAULT;

  /**
   * The flag representing whether the workItemsToBeUpdated attribute has been set.
   */
  protected static final int WORK_ITEMS_TO_BE_UPDATED_ESETFLAG = 64;

  /**
   * The default value of the '{@link #getDuplicateWorkItems() <em>Duplicate Work Items</em>}' attribute.
   * 
   * @see #getDuplicateWorkItems()
   */
  protected static final int DUPLICATE_WORK_ITEMS_EDEFAULT = 0;

  /**
   * The cached value of the '{@link #getDuplicateWorkItems() <em>Duplicate Work Items</em>}' attribute.
   * 
   * @see #getDuplicateWorkItems()
   */
  protected int duplicateWorkItems = DUPLICATE_WORK_ITEMS_EDEFAULT;

  /**
   * The flag representing whether the duplicateWorkItems attribute has been set.
   */
  protected static final int DUPLICATE_WORK_ITEMS_ESETFLAG = 128;

  /**
   * The default value of the '{@link #isIsSuccessful() <em>Is Successful</em>}' attribute.
   * 
   * @see #isIsSuccessful()
   */
  protected static final boolean IS_SUCCESSFUL_EDEFAULT = false;

  /**
   * The flag representing the value of the '{@link #isIsSuccessful() <em>Is Successful</em>}' attribute.
   * 
   * @see #isIsSuccessful()
   */
  protected static final int IS_SUCCESSFUL_EFLAG = 0x100;

  /**
   * The flag representing whether the isSuccessful attribute has been set.
   */
  protected static final int IS_SUCCESSFUL_ESETFLAG = 0x200;

  /**
   * Being protected, it can be called directly only from subclasses and this package. All
   * attributes start at their defaults, with every bit of ALL_FLAGS clear.
   */
  protected ImportProgressDTOImpl() {
    super();
  }

  /**
   * This EClass is what eClass() returns unless a different class is set on the instance.
   */
  @Override
  protected EClass eStaticClass() {
    return MspimportPackage.Literals.IMPORT_PROGRESS_DTO;
  }

  public int getWorkItemsCreated() {
    return workItemsCreated;
  }

  /**
   * Every setter keeps the same order. It saves the old value, stores the new one, reads the old
   * set flag, then raises it. This lets the notification report both the previous value and
   * whether this call first made the attribute set. Storing the default, 0 here, still marks the
   * attribute set, so isSet and toString can tell an explicit 0 from a value never set.
   */
  public void setWorkItemsCreated(int newWorkItemsCreated) {
    int oldWorkItemsCreated = workItemsCreated;
    workItemsCreated = newWorkItemsCreated;
    boolean oldWorkItemsCreatedESet = (ALL_FLAGS & WORK_ITEMS_CREATED_ESETFLAG) != 0;
    ALL_FLAGS |= WORK_ITEMS_CREATED_ESETFLAG;
    // The notification is built only when listeners need it. Its feature ID, 0 here, must match
    // this attribute's case in eGet, eSet, eUnset and eIsSet. The last argument is true only on
    // the first set after construction or after an unset.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0,
          oldWorkItemsCreated, workItemsCreated, !oldWorkItemsCreatedESet));
  }

  /**
   * Restores the default and clears the set flag. The old set flag becomes the last argument, so a
   * set-state change is reported only if the attribute was set. Unsetting an already unset
   * attribute still notifies, with that argument false.
   */
  public void unsetWorkItemsCreated() {
    int oldWorkItemsCreated = workItemsCreated;
    boolean oldWorkItemsCreatedESet = (ALL_FLAGS & WORK_ITEMS_CREATED_ESETFLAG) != 0;
    workItemsCreated = WORK_ITEMS_CREATED_EDEFAULT;
    ALL_FLAGS &= ~WORK_ITEMS_CREATED_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 0,
          oldWorkItemsCreated, WORK_ITEMS_CREATED_EDEFAULT, oldWorkItemsCreatedESet));
  }

  /**
   * True once a setter has run with no unset since, whatever value was stored.
   */
  public boolean isSetWorkItemsCreated() {
    if ((ALL_FLAGS & WORK_ITEMS_CREATED_ESETFLAG) != 0)
      return true;
    return false;
  }

  public long getAvgTimePerWorkItem() {
    return avgTimePerWorkItem;
  }

  /**
   * Follows the same pattern with feature ID 1. The value is a long, so eSet must receive a Long,
   * not an Integer.
   */
  public void setAvgTimePerWorkItem(long newAvgTimePerWorkItem) {
    long oldAvgTimePerWorkItem = avgTimePerWorkItem;
    avgTimePerWorkItem = newAvgTimePerWorkItem;
    boolean oldAvgTimePerWorkItemESet = (ALL_FLAGS & AVG_TIME_PER_WORK_ITEM_ESETFLAG) != 0;
    ALL_FLAGS |= AVG_TIME_PER_WORK_ITEM_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET,
          1, oldAvgTimePerWorkItem, avgTimePerWorkItem,
          !oldAvgTimePerWorkItemESet));
  }

  public void unsetAvgTimePerWorkItem() {
    long oldAvgTimePerWorkItem = avgTimePerWorkItem;
    boolean oldAvgTimePerWorkItemESet = (ALL_FLAGS & AVG_TIME_PER_WORK_ITEM_ESETFLAG) != 0;
    avgTimePerWorkItem = AVG_TIME_PER_WORK_ITEM_EDEFAULT;
    ALL_FLAGS &= ~AVG_TIME_PER_WORK_ITEM_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET,
          1, oldAvgTimePerWorkItem,
          AVG_TIME_PER_WORK_ITEM_EDEFAULT, oldAvgTimePerWorkItemESet));
  }

  public boolean isSetAvgTimePerWorkItem() {
    if ((ALL_FLAGS & AVG_TIME_PER_WORK_ITEM_ESETFLAG) != 0)
      return true;
    return false;
  }

  public String getSummaryMessage() {
    return summaryMessage;
  }

  /**
   * A null argument is stored and counts as set. unsetSummaryMessage also leaves null, but it
   * clears the flag.
   */
  public void setSummaryMessage(String newSummaryMessage) {
    String oldSummaryMessage = summaryMessage;
    summaryMessage = newSummaryMessage;
    boolean oldSummaryMessageESet = (ALL_FLAGS & SUMMARY_MESSAGE_ESETFLAG) != 0;
    ALL_FLAGS |= SUMMARY_MESSAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2,
          oldSummaryMessage, summaryMessage, !oldSummaryMessageESet));
  }

  public void unsetSummaryMessage() {
    String oldSummaryMessage = summaryMessage;
    boolean oldSummaryMessageESet = (ALL_FLAGS & SUMMARY_MESSAGE_ESETFLAG) != 0;
    summaryMessage = SUMMARY_MESSAGE_EDEFAULT;
    ALL_FLAGS &= ~SUMMARY_MESSAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 2,
          oldSummaryMessage, SUMMARY_MESSAGE_EDEFAULT, oldSummaryMessageESet));
  }

  public boolean isSetSummaryMessage() {
    if ((ALL_FLAGS & SUMMARY_MESSAGE_ESETFLAG) != 0)
      return true;
    return false;
  }

  public String getProgressState() {
    return progressState;
  }

  /**
   * Uses feature ID 3. As with the summary message, storing null still marks the attribute set.
   */
  public void setProgressState(String newProgressState) {
    String oldProgressState = progressState;
    progressState = newProgressState;
    boolean oldProgressStateESet = (ALL_FLAGS & PROGRESS_STATE_ESETFLAG) != 0;
    ALL_FLAGS |= PROGRESS_STATE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3,
          oldProgressState, progressState, !oldProgressStateESet));
  }

  public void unsetProgressState() {
    String oldProgressState = progressState;
    boolean oldProgressStateESet = (ALL_FLAGS & PROGRESS_STATE_ESETFLAG) != 0;
    progressState = PROGRESS_STATE_EDEFAULT;
    ALL_FLAGS &= ~PROGRESS_STATE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 3,
          oldProgressState, PROGRESS_STATE_EDEFAULT, oldProgressStateESet));
  }

  public boolean isSetProgressState() {
    if ((ALL_FLAGS & PROGRESS_STATE_ESETFLAG) != 0)
      return true;
    return false;
  }

  public int getWorkItemsUpdated() {
    return workItemsUpdated;
  }

  public void setWorkItemsUpdated(int newWorkItemsUpdated) {
    int oldWorkItemsUpdated = workItemsUpdated;
    workItemsUpdated = newWorkItemsUpdated;
    boolean oldWorkItemsUpdatedESet = (ALL_FLAGS & WORK_ITEMS_UPDATED_ESETFLAG) != 0;
    ALL_FLAGS |= WORK_ITEMS_UPDATED_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4,
          oldWorkItemsUpdated, workItemsUpdated, !oldWorkItemsUpdatedESet));
  }

  public void unsetWorkItemsUpdated() {
    int oldWorkItemsUpdated = workItemsUpdated;
    boolean oldWorkItemsUpdatedESet = (ALL_FLAGS & WORK_ITEMS_UPDATED_ESETFLAG) != 0;
    workItemsUpdated = WORK_ITEMS_UPDATED_EDEFAULT;
    ALL_FLAGS &= ~WORK_ITEMS_UPDATED_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 4,
          oldWorkItemsUpdated, WORK_ITEMS_UPDATED_EDEFAULT, oldWorkItemsUpdatedESet));
  }

  public boolean isSetWorkItemsUpdated() {
    if ((ALL_FLAGS & WORK_ITEMS_UPDATED_ESETFLAG) != 0)
      return true;
    return false;
  }

  public int getWorkItemsToBeCreated() {
    return workItemsToBeCreated;
  }

  public void setWorkItemsToBeCreated(int newWorkItemsToBeCreated) {
    int oldWorkItemsToBeCreated = workItemsToBeCreated;
    workItemsToBeCreated = newWorkItemsToBeCreated;
    boolean oldWorkItemsToBeCreatedESet = (ALL_FLAGS & WORK_ITEMS_TO_BE_CREATED_ESETFLAG) != 0;
    ALL_FLAGS |= WORK_ITEMS_TO_BE_CREATED_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 5,
          oldWorkItemsToBeCreated, workItemsToBeCreated, !oldWorkItemsToBeCreatedESet));
  }

  public void unsetWorkItemsToBeCreated() {
    int oldWorkItemsToBeCreated = workItemsToBeCreated;
    boolean oldWorkItemsToBeCreatedESet = (ALL_FLAGS & WORK_ITEMS_TO_BE_CREATED_ESETFLAG) != 0;
    workItemsToBeCreated = WORK_ITEMS_TO_BE_CREATED_EDEFAULT;
    ALL_FLAGS &= ~WORK_ITEMS_TO_BE_CREATED_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 5,
          oldWorkItemsToBeCreated, WORK_ITEMS_TO_BE_CREATED_EDEFAULT, oldWorkItemsToBeCreatedESet));
  }

  public boolean isSetWorkItemsToBeCreated() {
    if ((ALL_FLAGS & WORK_ITEMS_TO_BE_CREATED_ESETFLAG) != 0)
      return true;
    return false;
  }

  public int getWorkItemsToBeUpdated() {
    return workItemsToBeUpdated;
  }

  public void setWorkItemsToBeUpdated(int newWorkItemsToBeUpdated) {
    int oldWorkItemsToBeUpdated = workItemsToBeUpdated;
    workItemsToBeUpdated = newWorkItemsToBeUpdated;
    boolean oldWorkItemsToBeUpdatedESet = (ALL_FLAGS & WORK_ITEMS_TO_BE_UPDATED_ESETFLAG) != 0;
    ALL_FLAGS |= WORK_ITEMS_TO_BE_UPDATED_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 6,
          oldWorkItemsToBeUpdated, workItemsToBeUpdated, !oldWorkItemsToBeUpdatedESet));
  }

  public void unsetWorkItemsToBeUpdated() {
    int oldWorkItemsToBeUpdated = workItemsToBeUpdated;
    boolean oldWorkItemsToBeUpdatedESet = (ALL_FLAGS & WORK_ITEMS_TO_BE_UPDATED_ESETFLAG) != 0;
    workItemsToBeUpdated = WORK_ITEMS_TO_BE_UPDATED_EDEFAULT;
    ALL_FLAGS &= ~WORK_ITEMS_TO_BE_UPDATED_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 6,
          oldWorkItemsToBeUpdated, WORK_ITEMS_TO_BE_UPDATED_EDEFAULT, oldWorkItemsToBeUpdatedESet));
  }

  public boolean isSetWorkItemsToBeUpdated() {
    if ((ALL_FLAGS & WORK_ITEMS_TO_BE_UPDATED_ESETFLAG) != 0)
      return true;
    return false;
  }

  public int getDuplicateWorkItems() {
    return duplicateWorkItems;
  }

  public void setDuplicateWorkItems(int newDuplicateWorkItems) {
    int oldDuplicateWorkItems = duplicateWorkItems;
    duplicateWorkItems = newDuplicateWorkItems;
    boolean oldDuplicateWorkItemsESet = (ALL_FLAGS & DUPLICATE_WORK_ITEMS_ESETFLAG) != 0;
    ALL_FLAGS |= DUPLICATE_WORK_ITEMS_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 7,
          oldDuplicateWorkItems, duplicateWorkItems, !oldDuplicateWorkItemsESet));
  }

  public void unsetDuplicateWorkItems() {
    int oldDuplicateWorkItems = duplicateWorkItems;
    boolean oldDuplicateWorkItemsESet = (ALL_FLAGS & DUPLICATE_WORK_ITEMS_ESETFLAG) != 0;
    duplicateWorkItems = DUPLICATE_WORK_ITEMS_EDEFAULT;
    ALL_FLAGS &= ~DUPLICATE_WORK_ITEMS_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 7,
          oldDuplicateWorkItems, DUPLICATE_WORK_ITEMS_EDEFAULT, oldDuplicateWorkItemsESet));
  }

  public boolean isSetDuplicateWorkItems() {
    if ((ALL_FLAGS & DUPLICATE_WORK_ITEMS_ESETFLAG) != 0)
      return true;
    return false;
  }

  /**
   * The isSuccessful value has no field of its own. It lives in bit 0x100 of ALL_FLAGS, next to
   * its set flag 0x200 and the set flags 1 to 128 of the other eight attributes. Every bit must
   * stay distinct, so a new attribute needs the next free bit, 0x400. Example: after
   * setWorkItemsCreated(3) and setIsSuccessful(true), ALL_FLAGS is 1 | 0x100 | 0x200 = 0x301.
   */
  public boolean isIsSuccessful() {
    return (ALL_FLAGS & IS_SUCCESSFUL_EFLAG) != 0;
  }

  /**
   * The old value is read before the bit is overwritten, because the bit is its only storage. The
   * notification then carries the argument itself as the new value.
   */
  public void setIsSuccessful(boolean newIsSuccessful) {
    boolean oldIsSuccessful = (ALL_FLAGS & IS_SUCCESSFUL_EFLAG) != 0;
    if (newIsSuccessful)
      ALL_FLAGS |= IS_SUCCESSFUL_EFLAG;
    else
      ALL_FLAGS &= ~IS_SUCCESSFUL_EFLAG;
    boolean oldIsSuccessfulESet = (ALL_FLAGS & IS_SUCCESSFUL_ESETFLAG) != 0;
    ALL_FLAGS |= IS_SUCCESSFUL_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 8,
          oldIsSuccessful, newIsSuccessful, !oldIsSuccessfulESet));
  }

  /**
   * Clearing both bits makes isIsSuccessful return false, matching IS_SUCCESSFUL_EDEFAULT, and
   * makes isSetIsSuccessful return false.
   */
  public void unsetIsSuccessful() {
    boolean oldIsSuccessful = (ALL_FLAGS & IS_SUCCESSFUL_EFLAG) != 0;
    boolean oldIsSuccessfulESet = (ALL_FLAGS & IS_SUCCESSFUL_ESETFLAG) != 0;
    ALL_FLAGS &= ~IS_SUCCESSFUL_EFLAG;
    ALL_FLAGS &= ~IS_SUCCESSFUL_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 8,
          oldIsSuccessful, IS_SUCCESSFUL_EDEFAULT, oldIsSuccessfulESet));
  }

  public boolean isSetIsSuccessful() {
    if ((ALL_FLAGS & IS_SUCCESSFUL_ESETFLAG) != 0)
      return true;
    return false;
  }

  /**
   * Primitive values are boxed on every read, and case 8 returns the shared Boolean constants. IDs
   * outside 0 to 8 fall through to the superclass.
   */
  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
    case 0:
      return new Integer(getWorkItemsCreated());
    case 1:
      return new Long(getAvgTimePerWorkItem());
    case 2:
      return getSummaryMessage();
    case 3:
      return getProgressState();
    case 4:
      return new Integer(getWorkItemsUpdated());
    case 5:
      return new Integer(getWorkItemsToBeCreated());
    case 6:
      return new Integer(getWorkItemsToBeUpdated());
    case 7:
      return new Integer(getDuplicateWorkItems());
    case 8:
      return isIsSuccessful() ? Boolean.TRUE : Boolean.FALSE;
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * Each cast follows the attribute's declared type. A wrong wrapper, such as an Integer for case
   * 1, throws ClassCastException. Null for any numeric or boolean case throws NullPointerException
   * when unboxed. Only the two String cases, 2 and 3, accept null.
   */
  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
    case 0:
      setWorkItemsCreated(((Integer) newValue).intValue());
      return;
    case 1:
      setAvgTimePerWorkItem(((Long) newValue).longValue());
      return;
    case 2:
      setSummaryMessage((String) newValue);
      return;
    case 3:
      setProgressState((String) newValue);
      return;
    case 4:
      setWorkItemsUpdated(((Integer) newValue).intValue());
      return;
    case 5:
      setWorkItemsToBeCreated(((Integer) newValue).intValue());
      return;
    case 6:
      setWorkItemsToBeUpdated(((Integer) newValue).intValue());
      return;
    case 7:
      setDuplicateWorkItems(((Integer) newValue).intValue());
      return;
    case 8:
      setIsSuccessful(((Boolean) newValue).booleanValue());
      return;
    }
    super.eSet(featureID, newValue);
  }

  /**
   * Each case resets the attribute to its default and clears its set flag, so eIsSet returns false
   * afterwards.
   */
  @Override
  public void eUnset(int featureID) {
    switch (featureID) {
    case 0:
      unsetWorkItemsCreated();
      return;
    case 1:
      unsetAvgTimePerWorkItem();
      return;
    case 2:
      unsetSummaryMessage();
      return;
    case 3:
      unsetProgressState();
      return;
    case 4:
      unsetWorkItemsUpdated();
      return;
    case 5:
      unsetWorkItemsToBeCreated();
      return;
    case 6:
      unsetWorkItemsToBeUpdated();
      return;
    case 7:
      unsetDuplicateWorkItems();
      return;
    case 8:
      unsetIsSuccessful();
      return;
    }
    super.eUnset(featureID);
  }

  /**
   * Reports the set flag, not whether the value differs from the default. An explicit 0, false or
   * null counts as set.
   */
  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID) {
    case 0:
      return isSetWorkItemsCreated();
    case 1:
      return isSetAvgTimePerWorkItem();
    case 2:
      return isSetSummaryMessage();
    case 3:
      return isSetProgressState();
    case 4:
      return isSetWorkItemsUpdated();
    case 5:
      return isSetWorkItemsToBeCreated();
    case 6:
      return isSetWorkItemsToBeUpdated();
    case 7:
      return isSetDuplicateWorkItems();
    case 8:
      return isSetIsSuccessful();
    }
    return super.eIsSet(featureID);
  }

  /**
   * A proxy prints only the superclass form. An unset attribute prints "<unset>", while a String
   * set to null prints "null". Example: with only workItemsCreated set to 5, the text ends
   * "(workItemsCreated: 5, avgTimePerWorkItem: <unset>, ..., isSuccessful: <unset>)".
   */
  @Override
  public String toString() {
    if (eIsProxy())
      return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (workItemsCreated: ");
    if ((ALL_FLAGS & WORK_ITEMS_CREATED_ESETFLAG) != 0)
      result.append(workItemsCreated);
    else
      result.append("<unset>");
    result.append(", avgTimePerWorkItem: ");
    if ((ALL_FLAGS & AVG_TIME_PER_WORK_ITEM_ESETFLAG) != 0)
      result.append(avgTimePerWorkItem);
    else
      result.append("<unset>");
    result.append(", summaryMessage: ");
    if ((ALL_FLAGS & SUMMARY_MESSAGE_ESETFLAG) != 0)
      result.append(summaryMessage);
    else
      result.append("<unset>");
    result.append(", progressState: ");
    if ((ALL_FLAGS & PROGRESS_STATE_ESETFLAG) != 0)
      result.append(progressState);
    else
      result.append("<unset>");
    result.append(", workItemsUpdated: ");
    if ((ALL_FLAGS & WORK_ITEMS_UPDATED_ESETFLAG) != 0)
      result.append(workItemsUpdated);
    else
      result.append("<unset>");
    result.append(", workItemsToBeCreated: ");
    if ((ALL_FLAGS & WORK_ITEMS_TO_BE_CREATED_ESETFLAG) != 0)
      result.append(workItemsToBeCreated);
    else
      result.append("<unset>");
    result.append(", workItemsToBeUpdated: ");
    if ((ALL_FLAGS & WORK_ITEMS_TO_BE_UPDATED_ESETFLAG) != 0)
      result.append(workItemsToBeUpdated);
    else
      result.append("<unset>");
    result.append(", duplicateWorkItems: ");
    if ((ALL_FLAGS & DUPLICATE_WORK_ITEMS_ESETFLAG) != 0)
      result.append(duplicateWorkItems);
    else
      result.append("<unset>");
    // Printing is gated by the set flag 0x200, not by the value bit, so an explicit false prints
    // "false" rather than "<unset>".
    result.append(", isSuccessful: ");
    if ((ALL_FLAGS & IS_SUCCESSFUL_ESETFLAG) != 0)
      result.append((ALL_FLAGS & IS_SUCCESSFUL_EFLAG) != 0);
    else
      result.append("<unset>");
    result.append(')');
    return result.toString();
  }

} //ImportProgressDTOImpl
