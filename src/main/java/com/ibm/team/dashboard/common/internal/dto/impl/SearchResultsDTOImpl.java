/*
 * Holds the results of a dashboard search as two containment lists: teams of SearchResultDTO
 * objects and shared of DashboardDescriptorDTO objects. Each list is created on its first get and
 * is unsettable, so unset and isSet work on the list's own state and a list never created counts
 * as unset. The reflective methods route the two DtoPackage feature IDs to these accessors and
 * pass all others to EObjectImpl.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.SearchResultDTO;
import com.ibm.team.dashboard.common.internal.dto.SearchResultsDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The DTO object containing a list of dashboard search results.
 */
public class SearchResultsDTOImpl extends EObjectImpl implements SearchResultsDTO {
  protected int ALL_FLAGS = 0;
  /**
     * The cached value of the '{@link #getTeams() <em>Teams</em>}' containment reference list.
     * @see #getTeams()
     * @ordered
     */
  protected EList teams;

  /**
     * The cached value of the '{@link #getShared() <em>Shared</em>}' containment reference list.
     * @see #getShared()
     * @ordered
     */
  protected EList shared;

  protected SearchResultsDTOImpl() {
    super();
  }

  protected EClass eStaticClass() {
    return DtoPackage.Literals.SEARCH_RESULTS_DTO;
  }

  /**
   * Lazily creates the list typed to SearchResultDTO; objects added to it become contained by this
   * object.
   */
  public List getTeams() {
    if (teams == null) {
      teams = new EObjectContainmentEList.Unsettable(SearchResultDTO.class, this, DtoPackage.SEARCH_RESULTS_DTO__TEAMS);
    }
    return teams;
  }

  public void unsetTeams() {
    if (teams != null) {
      ((InternalEList.Unsettable)teams).unset();
    }
  }

  /**
   * False while the list is still null, and also for a list that exists but has not been changed
   * or has been unset.
   */
  public boolean isSetTeams() {
    if (teams != null) {
      return ((InternalEList.Unsettable)teams).isSet();
    }
    return false;
  }

  /**
   * Unlike teams, this list holds DashboardDescriptorDTO objects, not search results.
   */
  public List getShared() {
    if (shared == null) {
      shared = new EObjectContainmentEList.Unsettable(DashboardDescriptorDTO.class, this, DtoPackage.SEARCH_RESULTS_DTO__SHARED);
    }
    return shared;
  }

  public void unsetShared() {
    if (shared != null) {
      ((InternalEList.Unsettable)shared).unset();
    }
  }

  public boolean isSetShared() {
    if (shared != null) {
      return ((InternalEList.Unsettable)shared).isSet();
    }
    return false;
  }

  /**
   * Each containment list handles its own inverse removal, so a child moved to another container
   * leaves the right list.
   */
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULTS_DTO__TEAMS:
        return ((InternalEList)getTeams()).basicRemove(otherEnd, msgs);
      case DtoPackage.SEARCH_RESULTS_DTO__SHARED:
        return ((InternalEList)getShared()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULTS_DTO__TEAMS:
        return getTeams();
      case DtoPackage.SEARCH_RESULTS_DTO__SHARED:
        return getShared();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * Both list features are replaced by clearing and re-adding; the value must be a Collection or
   * the cast fails.
   */
  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULTS_DTO__TEAMS:
        getTeams().clear();
        getTeams().addAll((Collection)newValue);
        return;
      case DtoPackage.SEARCH_RESULTS_DTO__SHARED:
        getShared().clear();
        getShared().addAll((Collection)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  /**
   * Unsetting clears a list and its set state but keeps the list object, so a later get returns
   * the same instance.
   */
  public void eUnset(int featureID) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULTS_DTO__TEAMS:
        unsetTeams();
        return;
      case DtoPackage.SEARCH_RESULTS_DTO__SHARED:
        unsetShared();
        return;
    }
    super.eUnset(featureID);
  }

  public boolean eIsSet(int featureID) {
    switch (featureID) {
      case DtoPackage.SEARCH_RESULTS_DTO__TEAMS:
        return isSetTeams();
      case DtoPackage.SEARCH_RESULTS_DTO__SHARED:
        return isSetShared();
    }
    return super.eIsSet(featureID);
  }

} //SearchResultsDTOImpl
