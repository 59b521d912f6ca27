/*
 * Holds one page of shared dashboards: a containment list of DashboardDescriptorDTO objects, a
 * total result count, a start index, and four strings for the previous, next, first and last
 * pages. Every attribute keeps its own bit in ALL_FLAGS, so whether it was explicitly set is
 * tracked apart from its value; an int set to 0 or a string set to null still counts as set. Typed
 * setters and unsetters change value and bit together and notify listeners only when
 * eNotificationRequired returns true. The reflective eGet, eSet, eUnset and eIsSet translate
 * DtoPackage feature IDs to those typed methods, boxing the two ints as Integer.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.SharedDashboardsDTO;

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
 * 
 * The resulting dashboards returned from a search.
 * 
 */
public class SharedDashboardsDTOImpl extends EObjectImpl implements SharedDashboardsDTO {
  /**
   * Six bits are used, values 1 through 32; with every attribute set the value is 63
   * (1+2+4+8+16+32). The dashboards list keeps its set state inside the list, not here.
   */
  protected int ALL_FLAGS = 0;
  /**
     * The cached value of the '{@link #getDashboards() <em>Dashboards</em>}' containment reference list.
     * @see #getDashboards()
     * @ordered
     */
  protected EList dashboards;
  /**
     * The default value of the '{@link #getTotalResults() <em>Total Results</em>}' attribute.
     * @see #getTotalResults()
     * @ordered
     */
  protected static final int TOTAL_RESULTS_EDEFAULT = 0;
  /**
     * The cached value of the '{@link #getTotalResults() <em>Total Results</em>}' attribute.
     * @see #getTotalResults()
     * @ordered
     */
  protected int totalResults = TOTAL_RESULTS_EDEFAULT;
  /**
   * Bit 0 (value 1). Needed because the default 0 is also an ordinary count, so the value alone
   * cannot show whether it was set.
   */
  protected static final int TOTAL_RESULTS_ESETFLAG = 1 << 0;
  /**
     * The default value of the '{@link #getStartIndex() <em>Start Index</em>}' attribute.
     * @see #getStartIndex()
     * @ordered
     */
  protected static final int START_INDEX_EDEFAULT = 0;
  /**
     * The cached value of the '{@link #getStartIndex() <em>Start Index</em>}' attribute.
     * @see #getStartIndex()
     * @ordered
     */
  protected int startIndex = START_INDEX_EDEFAULT;
  /**
   * Bit 1 (value 2); after setTotalResults and setStartIndex on a fresh object ALL_FLAGS is 3.
   */
  protected static final int START_INDEX_ESETFLAG = 1 << 1;
  /**
     * The default value of the '{@link #getPrevPage() <em>Prev Page</em>}' attribute.
     * @see #getPrevPage()
     * @ordered
     */
  protected static final String PREV_PAGE_EDEFAULT = null;
  /**
     * The cached value of the '{@link #getPrevPage() <em>Prev Page</em>}' attribute.
     * @see #getPrevPage()
     * @ordered
     */
  protected String prevPage = PREV_PAGE_EDEFAULT;
  /**
   * Bit 2 (value 4); next page, first page and last page follow as 8, 16 and 32.
   */
  protected static final int PREV_PAGE_ESETFLAG = 1 << 2;
  /**
     * The default value of the '{@link #getNextPage() <em>Next Page</em>}' attribute.
     * @see #getNextPage()
     * @ordered
     */
  protected static final String NEXT_PAGE_EDEFAULT = null;
  /**
     * The cached value of the '{@link #getNextPage() <em>Next Page</em>}' attribute.
     * @see #getNextPage()
     * @ordered
     */
  protected String nextPage = NEXT_PAGE_EDEFAULT;
  protected static final int NEXT_PAGE_ESETFLAG = 1 << 3;
  /**
     * The default value of the '{@link #getFirstPage() <em>First Page</em>}' attribute.
     * @see #getFirstPage()
     * @ordered
     */
  protected static final String FIRST_PAGE_EDEFAULT = null;
  /**
     * The cached value of the '{@link #getFirstPage() <em>First Page</em>}' attribute.
     * @see #getFirstPage()
     * @ordered
     */
  protected String firstPage = FIRST_PAGE_EDEFAULT;
  protected static final int FIRST_PAGE_ESETFLAG = 1 << 4;
  /**
     * The default value of the '{@link #getLastPage() <em>Last Page</em>}' attribute.
     * @see #getLastPage()
     * @ordered
     */
  protected static final String LAST_PAGE_EDEFAULT = null;
  /**
     * The cached value of the '{@link #getLastPage() <em>Last Page</em>}' attribute.
     * @see #getLastPage()
     * @ordered
     */
  protected String lastPage = LAST_PAGE_EDEFAULT;
  /**
   * Bit 5 (value 32), the highest in use; another attribute would take 1 << 6 so that no two share
   * a bit.
   */
  protected static final int LAST_PAGE_ESETFLAG = 1 << 5;

  protected SharedDashboardsDTOImpl() {
    super();
  }

  protected EClass eStaticClass() {
    return DtoPackage.Literals.SHARED_DASHBOARDS_DTO;
  }

  /**
   * Created on first call, typed to DashboardDescriptorDTO; until then the field is null and the
   * unset and isSet methods treat it as never set.
   */
  public List getDashboards() {
    if (dashboards == null) {
      dashboards = new EObjectContainmentEList.Unsettable(DashboardDescriptorDTO.class, this,
          DtoPackage.SHARED_DASHBOARDS_DTO__DASHBOARDS);
    }
    return dashboards;
  }

  /**
   * Does nothing if the list was never created; otherwise the list is cleared and marked unset but
   * kept for later gets.
   */
  public void unsetDashboards() {
    if (dashboards != null) {
      ((InternalEList.Unsettable)dashboards).unset();
    }
  }

  /**
   * A list created but never changed still reports false, since only changes mark an unsettable
   * list as set.
   */
  public boolean isSetDashboards() {
    if (dashboards != null) {
      return ((InternalEList.Unsettable)dashboards).isSet();
    }
    return false;
  }

  public int getTotalResults() {
    return totalResults;
  }

  /**
   * Old value and old set bit are captured before the update so one notification can report both
   * the value change and, through its last argument, whether the attribute was unset before.
   * Example: on a fresh object setTotalResults(0) leaves the value at 0 but sets bit 0 and
   * notifies with that last argument true.
   */
  public void setTotalResults(int newTotalResults) {
    int oldTotalResults = totalResults;
    totalResults = newTotalResults;
    boolean oldTotalResultsESet = (ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0;
    ALL_FLAGS |= TOTAL_RESULTS_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SHARED_DASHBOARDS_DTO__TOTAL_RESULTS,
          oldTotalResults, totalResults, !oldTotalResultsESet));
  }

  /**
   * Resets the count to 0 and clears its bit; the notification's last argument is true only if the
   * count had been set, so a second unset reports no set-state change.
   */
  public void unsetTotalResults() {
    int oldTotalResults = totalResults;
    boolean oldTotalResultsESet = (ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0;
    totalResults = TOTAL_RESULTS_EDEFAULT;
    ALL_FLAGS &= ~TOTAL_RESULTS_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SHARED_DASHBOARDS_DTO__TOTAL_RESULTS,
          oldTotalResults, TOTAL_RESULTS_EDEFAULT, oldTotalResultsESet));
  }

  /**
   * Tells an explicit 0 apart from a count never given, which getTotalResults alone cannot do.
   */
  public boolean isSetTotalResults() {
    if ((ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0) {
      return true;
    }
    return false;

  }

  public int getStartIndex() {
    return startIndex;
  }

  /**
   * Any int is stored as given, including negatives, with no check against totalResults. The int
   * overload of ENotificationImpl is chosen, so the notification carries the old and new index as
   * ints.
   */
  public void setStartIndex(int newStartIndex) {
    int oldStartIndex = startIndex;
    startIndex = newStartIndex;
    boolean oldStartIndexESet = (ALL_FLAGS & START_INDEX_ESETFLAG) != 0;
    ALL_FLAGS |= START_INDEX_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SHARED_DASHBOARDS_DTO__START_INDEX, oldStartIndex,
          startIndex, !oldStartIndexESet));
  }

  /**
   * Returns the index to 0 and clears bit 1, after reading both so the UNSET notification carries
   * the previous index and set state.
   */
  public void unsetStartIndex() {
    int oldStartIndex = startIndex;
    boolean oldStartIndexESet = (ALL_FLAGS & START_INDEX_ESETFLAG) != 0;
    startIndex = START_INDEX_EDEFAULT;
    ALL_FLAGS &= ~START_INDEX_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SHARED_DASHBOARDS_DTO__START_INDEX,
          oldStartIndex, START_INDEX_EDEFAULT, oldStartIndexESet));
  }

  /**
   * True after any setStartIndex call, including setStartIndex(0), until unsetStartIndex.
   */
  public boolean isSetStartIndex() {
    if ((ALL_FLAGS & START_INDEX_ESETFLAG) != 0) {
      return true;
    }
    return false;

  }

  public String getPrevPage() {
    return prevPage;
  }

  /**
   * Null is stored like any string and still sets bit 2, so isSetPrevPage then returns true while
   * getPrevPage returns null.
   */
  public void setPrevPage(String newPrevPage) {
    String oldPrevPage = prevPage;
    prevPage = newPrevPage;
    boolean oldPrevPageESet = (ALL_FLAGS & PREV_PAGE_ESETFLAG) != 0;
    ALL_FLAGS |= PREV_PAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SHARED_DASHBOARDS_DTO__PREV_PAGE, oldPrevPage,
          prevPage, !oldPrevPageESet));
  }

  /**
   * Restores null and clears bit 2; the old value and set state go into the UNSET notification.
   */
  public void unsetPrevPage() {
    String oldPrevPage = prevPage;
    boolean oldPrevPageESet = (ALL_FLAGS & PREV_PAGE_ESETFLAG) != 0;
    prevPage = PREV_PAGE_EDEFAULT;
    ALL_FLAGS &= ~PREV_PAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SHARED_DASHBOARDS_DTO__PREV_PAGE, oldPrevPage,
          PREV_PAGE_EDEFAULT, oldPrevPageESet));
  }

  public boolean isSetPrevPage() {
    if ((ALL_FLAGS & PREV_PAGE_ESETFLAG) != 0) {
      return true;
    }
    return false;

  }

  public String getNextPage() {
    return nextPage;
  }

  /**
   * Same pattern as the other string setters, using bit 3; the bit is set whether or not the value
   * actually changes.
   */
  public void setNextPage(String newNextPage) {
    String oldNextPage = nextPage;
    nextPage = newNextPage;
    boolean oldNextPageESet = (ALL_FLAGS & NEXT_PAGE_ESETFLAG) != 0;
    ALL_FLAGS |= NEXT_PAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SHARED_DASHBOARDS_DTO__NEXT_PAGE, oldNextPage,
          nextPage, !oldNextPageESet));
  }

  /**
   * Clears bit 3 and restores null; if no listener needs notifying, nothing else happens.
   */
  public void unsetNextPage() {
    String oldNextPage = nextPage;
    boolean oldNextPageESet = (ALL_FLAGS & NEXT_PAGE_ESETFLAG) != 0;
    nextPage = NEXT_PAGE_EDEFAULT;
    ALL_FLAGS &= ~NEXT_PAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SHARED_DASHBOARDS_DTO__NEXT_PAGE, oldNextPage,
          NEXT_PAGE_EDEFAULT, oldNextPageESet));
  }

  public boolean isSetNextPage() {
    if ((ALL_FLAGS & NEXT_PAGE_ESETFLAG) != 0) {
      return true;
    }
    return false;

  }

  public String getFirstPage() {
    return firstPage;
  }

  /**
   * Uses bit 4; the notification's last argument is true only on the first set after the object
   * was created or unset.
   */
  public void setFirstPage(String newFirstPage) {
    String oldFirstPage = firstPage;
    firstPage = newFirstPage;
    boolean oldFirstPageESet = (ALL_FLAGS & FIRST_PAGE_ESETFLAG) != 0;
    ALL_FLAGS |= FIRST_PAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SHARED_DASHBOARDS_DTO__FIRST_PAGE, oldFirstPage,
          firstPage, !oldFirstPageESet));
  }

  /**
   * Clears bit 4 and restores null.
   */
  public void unsetFirstPage() {
    String oldFirstPage = firstPage;
    boolean oldFirstPageESet = (ALL_FLAGS & FIRST_PAGE_ESETFLAG) != 0;
    firstPage = FIRST_PAGE_EDEFAULT;
    ALL_FLAGS &= ~FIRST_PAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SHARED_DASHBOARDS_DTO__FIRST_PAGE, oldFirstPage,
          FIRST_PAGE_EDEFAULT, oldFirstPageESet));
  }

  public boolean isSetFirstPage() {
    if ((ALL_FLAGS & FIRST_PAGE_ESETFLAG) != 0) {
      return true;
    }
    return false;

  }

  public String getLastPage() {
    return lastPage;
  }

  /**
   * Uses bit 5, the highest flag in use; the OR leaves every other bit of ALL_FLAGS untouched.
   */
  public void setLastPage(String newLastPage) {
    String oldLastPage = lastPage;
    lastPage = newLastPage;
    boolean oldLastPageESet = (ALL_FLAGS & LAST_PAGE_ESETFLAG) != 0;
    ALL_FLAGS |= LAST_PAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.SHARED_DASHBOARDS_DTO__LAST_PAGE, oldLastPage,
          lastPage, !oldLastPageESet));
  }

  /**
   * Clears only bit 5 by AND with its complement, so 63 becomes 31 and the other attributes keep
   * their set states.
   */
  public void unsetLastPage() {
    String oldLastPage = lastPage;
    boolean oldLastPageESet = (ALL_FLAGS & LAST_PAGE_ESETFLAG) != 0;
    lastPage = LAST_PAGE_EDEFAULT;
    ALL_FLAGS &= ~LAST_PAGE_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.SHARED_DASHBOARDS_DTO__LAST_PAGE, oldLastPage,
          LAST_PAGE_EDEFAULT, oldLastPageESet));
  }

  public boolean isSetLastPage() {
    if ((ALL_FLAGS & LAST_PAGE_ESETFLAG) != 0) {
      return true;
    }
    return false;

  }

  /**
   * Only the dashboards list is a containment here, so it is the only feature handled; a
   * descriptor moved elsewhere is removed from the list without a second inverse update.
   */
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
    switch (featureID) {
      case DtoPackage.SHARED_DASHBOARDS_DTO__DASHBOARDS:
        return ((InternalEList)getDashboards()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  /**
   * The two ints come back boxed in a new Integer on every call, so two calls give equal but
   * distinct objects.
   */
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
      case DtoPackage.SHARED_DASHBOARDS_DTO__DASHBOARDS:
        return getDashboards();
      case DtoPackage.SHARED_DASHBOARDS_DTO__TOTAL_RESULTS:
        return new Integer(getTotalResults());
      case DtoPackage.SHARED_DASHBOARDS_DTO__START_INDEX:
        return new Integer(getStartIndex());
      case DtoPackage.SHARED_DASHBOARDS_DTO__PREV_PAGE:
        return getPrevPage();
      case DtoPackage.SHARED_DASHBOARDS_DTO__NEXT_PAGE:
        return getNextPage();
      case DtoPackage.SHARED_DASHBOARDS_DTO__FIRST_PAGE:
        return getFirstPage();
      case DtoPackage.SHARED_DASHBOARDS_DTO__LAST_PAGE:
        return getLastPage();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * Int features expect an Integer: null fails with NullPointerException at intValue and any other
   * type with ClassCastException. String features take any String, including null.
   */
  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
      case DtoPackage.SHARED_DASHBOARDS_DTO__DASHBOARDS:
        // The list is replaced by clearing it and re-adding the given Collection.
        getDashboards().clear();
        getDashboards().addAll((Collection)newValue);
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__TOTAL_RESULTS:
        setTotalResults(((Integer)newValue).intValue());
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__START_INDEX:
        setStartIndex(((Integer)newValue).intValue());
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__PREV_PAGE:
        setPrevPage((String)newValue);
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__NEXT_PAGE:
        setNextPage((String)newValue);
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__FIRST_PAGE:
        setFirstPage((String)newValue);
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__LAST_PAGE:
        setLastPage((String)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  /**
   * Each feature goes back to its default and loses its set state; unknown IDs go to EObjectImpl.
   */
  public void eUnset(int featureID) {
    switch (featureID) {
      case DtoPackage.SHARED_DASHBOARDS_DTO__DASHBOARDS:
        unsetDashboards();
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__TOTAL_RESULTS:
        unsetTotalResults();
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__START_INDEX:
        unsetStartIndex();
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__PREV_PAGE:
        unsetPrevPage();
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__NEXT_PAGE:
        unsetNextPage();
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__FIRST_PAGE:
        unsetFirstPage();
        return;
      case DtoPackage.SHARED_DASHBOARDS_DTO__LAST_PAGE:
        unsetLastPage();
        return;
    }
    super.eUnset(featureID);
  }

  /**
   * Answers from each attribute's bit or the list's own set state, never by comparing a value with
   * its default.
   */
  public boolean eIsSet(int featureID) {
    switch (featureID) {
      case DtoPackage.SHARED_DASHBOARDS_DTO__DASHBOARDS:
        return isSetDashboards();
      case DtoPackage.SHARED_DASHBOARDS_DTO__TOTAL_RESULTS:
        return isSetTotalResults();
      case DtoPackage.SHARED_DASHBOARDS_DTO__START_INDEX:
        return isSetStartIndex();
      case DtoPackage.SHARED_DASHBOARDS_DTO__PREV_PAGE:
        return isSetPrevPage();
      case DtoPackage.SHARED_DASHBOARDS_DTO__NEXT_PAGE:
        return isSetNextPage();
      case DtoPackage.SHARED_DASHBOARDS_DTO__FIRST_PAGE:
        return isSetFirstPage();
      case DtoPackage.SHARED_DASHBOARDS_DTO__LAST_PAGE:
        return isSetLastPage();
    }
    return super.eIsSet(featureID);
  }

  /**
   * Prints the six attributes but not the dashboards list; a proxy gets only the inherited form.
   */
  public String toString() {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (totalResults: ");
    // Each attribute is printed by its bit, not its value. Example: after setTotalResults(12) and
    // setPrevPage(null) the text reads (totalResults: 12, startIndex: <unset>, prevPage: null,
    // nextPage: <unset>, firstPage: <unset>, lastPage: <unset>).
    if ((ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0)
      result.append(totalResults);
    else
      result.append("<unset>");
    result.append(", startIndex: ");
    if ((ALL_FLAGS & START_INDEX_ESETFLAG) != 0)
      result.append(startIndex);
    else
      result.append("<unset>");
    result.append(", prevPage: ");
    if ((ALL_FLAGS & PREV_PAGE_ESETFLAG) != 0)
      result.append(prevPage);
    else
      result.append("<unset>");
    result.append(", nextPage: ");
    if ((ALL_FLAGS & NEXT_PAGE_ESETFLAG) != 0)
      result.append(nextPage);
    else
      result.append("<unset>");
    result.append(", firstPage: ");
    if ((ALL_FLAGS & FIRST_PAGE_ESETFLAG) != 0)
      result.append(firstPage);
    else
      result.append("<unset>");
    result.append(", lastPage: ");
    if ((ALL_FLAGS & LAST_PAGE_ESETFLAG) != 0)
      result.append(lastPage);
    else
      result.append("<unset>");
    result.append(')');
    return result.toString();
  }

} //SharedDashboardsDTOImpl
