/*
 * Builds auditable baselines, each a set of members pairing an item handle with a state id, and
 * saves, updates and deletes them through the repository item service. Comparison fetches two
 * complete baselines and merges their members by item id into one BaselineMemberComparison per
 * item. Each entry is then sorted into added, removed, identical or changed lists. The query
 * variants first page through all query hits to collect handles and build a baseline from them.
 * compareBaselinesQuery saves a temporary baseline, compares against it, then deletes it.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableBaseline;
import com.ibm.team.repository.common.IAuditableBaselineHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IBaselineComparison;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.AuditableBaseline;
import com.ibm.team.repository.common.model.BaselineComparison;
import com.ibm.team.repository.common.model.BaselineMember;
import com.ibm.team.repository.common.model.BaselineMemberComparison;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IAuditableBaselineService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Auditable Baseline service implementation.
 * 
 */
public class AuditableBaselineService
extends AbstractService
implements IAuditableBaselineService {

  /**
   * {@inheritDoc}
   */
  public IAuditableBaseline createBaseline(
      String name,
      IContributorHandle owner,
      IAuditableHandle[] items)
  throws TeamRepositoryException {
    
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException("Baseline name must be non-null and non-empty."); //$NON-NLS-1$
    }
    if (owner == null) {
      throw new IllegalArgumentException("Baseline owner must be non-null."); //$NON-NLS-1$
    }
    if (items == null) {
      throw new IllegalArgumentException("Baseline items must be non-null."); //$NON-NLS-1$
    }
    
    // Keyed by item id so that a repeated item can be detected; sized to the input since each
    // handle yields at most one member.
    Map memberMap = new HashMap(items.length);
    for (int i = 0; i < items.length; i++) {
      IAuditableHandle ah = items[i];
      BaselineMember member = RepositoryFactory.eINSTANCE.createBaselineMember();
      // The member keeps the caller's original handle; only its state id may come from the fetched
      // copy below.
      member.setItem(ah);
      // A handle without a state id is resolved by fetching just the item id and state id
      // properties, so the member records the item's current state at creation time.
      if (!ah.hasStateId()) {
        ah =
          (IAuditableHandle) getService(IRepositoryItemService.class)
          .fetchItem(
              ah,
              new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY });
      }
      member.setStateId(ah.getStateId());
      // put returns the previous mapping, so a non-null result means the item id was already seen.
      // For example, two handles to one item with different states are rejected, and nothing is
      // saved because the exception comes before saveItem.
      if (memberMap.put(ah.getItemId(), member) != null) {
        throw new IllegalArgumentException(
            NLS.bind("Baseline items must not contain duplicates but item {0} was included twice", new Object[] { ah.getItemId().getUuidValue() })); //$NON-NLS-1$
      }
    }

    
    AuditableBaseline baseline =
      (AuditableBaseline) IAuditableBaseline.ITEM_TYPE.createItem();
    baseline.setName(name);
    baseline.setOwner(owner);
    // Member order follows HashMap iteration, not the order of the input array.
    baseline.getMembers().addAll(memberMap.values());
    
    IRepositoryItemService service = getService(IRepositoryItemService.class);
    IAuditableBaseline result =
      (IAuditableBaseline) service.saveItem(baseline);
    return result;

  }

  /**
   * {@inheritDoc}
   */
  public IAuditableBaseline updateBaseline(IAuditableBaseline baselineWorkingCopy)
      throws TeamRepositoryException {

    // The working copy is saved as given, with none of the argument checks that createBaseline
    // applies.
    IRepositoryItemService service = getService(IRepositoryItemService.class);
    IAuditableBaseline result =
      service.saveItem(baselineWorkingCopy);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public void deleteBaseline(IAuditableBaselineHandle baselineHandle)
      throws TeamRepositoryException {
    getService(IRepositoryItemService.class).deleteItemInTxn(baselineHandle);
  }

  private AuditableBaseline fetchBaseline(IAuditableBaselineHandle baselineHandle)
  throws TeamRepositoryException {
    return (AuditableBaseline) getService(IRepositoryItemService.class)
    .fetchItem(baselineHandle, IRepositoryItemService.COMPLETE);
  }
  
  /**
   * Collects one comparison entry per item id across both baselines; the two flags allow exactly
   * one prior and one after baseline.
   */
  private static class BaselineCompareMap {
    private Map map;
    boolean priorEntered = false;
    boolean afterEntered = false;
    
    BaselineCompareMap() {
      map = new HashMap();
    }
    
    void enterBaseline(boolean prior, AuditableBaseline baseline) {
      
      // make sure we only ever handle one prior and one after baseline.
      if ((prior && priorEntered ) || (!prior && afterEntered)) {
        throw new IllegalArgumentException("Only one prior and one after baseline may be entered."); //$NON-NLS-1$
      }
      if (prior) {
        priorEntered = true;
      } else {
        afterEntered = true;
      }
      
      Iterator iter = baseline.getMembers().iterator();
      while (iter.hasNext()) {
        BaselineMember member = (BaselineMember) iter.next();
        UUID key = member.getItem().getItemId();
        BaselineMemberComparison bmc = (BaselineMemberComparison) map.get(key);
        if (bmc == null) {
          bmc = RepositoryFactory.eINSTANCE.createBaselineMemberComparison();
          bmc.setItem(member.getItem());
          map.put(key,bmc);
        }
        // The flags already passed, so this fires only when one baseline lists the same item id
        // twice.
        if ((prior && bmc.isSetPriorStateId()) || (!prior && bmc.isSetAfterStateId())) {
          throw new IllegalStateException("Only one prior and one after baseline may be entered."); //$NON-NLS-1$
        }
        if (prior) {
          bmc.setPriorStateId(member.getStateId());
        } else {
          bmc.setAfterStateId(member.getStateId());
        }
      }
    }
    
    /**
     * Results are only released once both sides have been entered, so each entry reflects both
     * baselines.
     */
    Collection values() {
      if ( priorEntered && afterEntered ) {
        return map.values();
      }
      throw new IllegalArgumentException("Both baselines have not been entered yet."); //$NON-NLS-1$
    }
  }
  
  private IBaselineComparison internalCompareBaselines(AuditableBaseline prior, AuditableBaseline after) {
    BaselineCompareMap map = new BaselineCompareMap();
    map.enterBaseline(true,prior);
    map.enterBaseline(false,after);
    BaselineComparison report =
      RepositoryFactory.eINSTANCE.createBaselineComparison();
    
    Iterator iter = map.values().iterator();
    while (iter.hasNext()) {
      BaselineMemberComparison bmc = (BaselineMemberComparison) iter.next();
      
      // Entries are created only while entering a member, so both ids are null only if a member
      // carried a null state id.
      if ( (bmc.getPriorStateId() == null) && (bmc.getAfterStateId() == null)) {
        throw new IllegalStateException();
      } else if ( bmc.getPriorStateId() == null) {
        report.getAddedItems().add(bmc.getItem());
      } else if (bmc.getAfterStateId() == null) {
        report.getRemovedItems().add(bmc.getItem());
      } else if ( bmc.getPriorStateId().equals(bmc.getAfterStateId()) ) {
        report.getIdenticalItems().add(bmc.getItem());
      } else {
        // report a changed item, using a handle without state.
        IAuditableHandle copy = (IAuditableHandle)ItemUtil.createItemHandle((ItemType)bmc.getItem().getItemType(),
            bmc.getItem().getItemId(),null);
        bmc.setItem(copy);
        report.getChangedItems().add(bmc);
      }
    }
    return report;
  }

  /**
   * {@inheritDoc}
   */
  public IBaselineComparison compareBaselines(IAuditableBaselineHandle prior,
      IAuditableBaselineHandle after)
      throws TeamRepositoryException {
    if ((prior == null) || (after == null)) {
      throw new IllegalArgumentException("Baseline handle cannot be null."); //$NON-NLS-1$
    }
    AuditableBaseline priorBaseline = fetchBaseline(prior);
    AuditableBaseline afterBaseline = fetchBaseline(after);
    return internalCompareBaselines(priorBaseline,afterBaseline);
  }

  /**
   * Pulls every page of results, 500 handles per request, and keeps fetching with the page token
   * and next start position until hasNext is false.
   */
  private IAuditableHandle[] fullQueryResults(
      IItemQuery query,
      Object[] queryParameters)
  throws TeamRepositoryException {
    IQueryService queryService = getService(IQueryService.class);
    IItemQueryPage page = queryService.queryItems(query, queryParameters, 500);
    // Sized with the total result size reported by the first page so the list need not grow while
    // pages are appended.
    List results = new ArrayList(page.getResultSize());
    while (true) {
      results.addAll(page.getItemHandles());
      if (page.hasNext()) {
        page = (IItemQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 500);
      } else {
        return (IAuditableHandle[]) results.toArray(new IAuditableHandle[results.size()]);
      }
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public IAuditableBaseline createBaselineQuery(String name, IContributorHandle owner,
      IItemQuery query, Object[] queryParameters)
      throws TeamRepositoryException {
    // for now do a full fetch on the query result and construct the baseline from that result.
    IAuditableHandle[] items = fullQueryResults(query,queryParameters);
    // All of createBaseline's checks apply, so a query returning the same item twice fails with
    // IllegalArgumentException.
    return createBaseline(name,owner,items);
  }

  /**
   * {@inheritDoc}
   */
  public IBaselineComparison compareBaselinesQuery(IAuditableBaselineHandle prior,
      IItemQuery afterQuery, Object[] queryParameters)
      throws TeamRepositoryException {
    // build a temporary baseline from the query, compare in memory, then delete it.
    AuditableBaseline priorBaseline = fetchBaseline(prior);
    // The temporary baseline is really saved in the repository, named "temporary" and owned by the
    // authenticated contributor, because createBaselineQuery persists what it builds.
    AuditableBaseline afterBaseline = (AuditableBaseline) createBaselineQuery("temporary",getAuthenticatedContributor(),afterQuery,queryParameters); //$NON-NLS-1$
    IBaselineComparison result =
      internalCompareBaselines(priorBaseline, afterBaseline);
    // Deletion runs only after the in-memory comparison has returned, since the result is already
    // detached from the saved baseline.
    deleteBaseline(afterBaseline);
    return result;
  }
}
