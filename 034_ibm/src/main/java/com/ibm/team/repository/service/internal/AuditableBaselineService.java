/*
 * Creates, updates and deletes baselines through the repository item service, and compares two
 * baselines. A baseline records one member per item, holding its item ID and state ID. Comparison
 * fetches both complete baselines and merges their members by item ID into one map, prior side
 * first and then after side. Each merged entry is then sorted into added, removed, identical or
 * changed items. The query variants run a server query to get the handles, and
 * compareBaselinesQuery saves a temporary baseline from that query, compares against it and then
 * deletes it.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableBaseline;
import com.ibm.team.repository.common.IAuditableBaselineHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IBaselineComparison;
import com.ibm.team.repository.common.IContext;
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
import com.ibm.team.repository.common.service.IAuditableBaselineService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuditableBaselineService extends AbstractService implements
		IAuditableBaselineService {
	
	/**
	 * Rejects a null or empty name, a null owner or a null array; an empty array is accepted and
	 * gives a baseline with no members.
	 */
	public IAuditableBaseline createBaseline(String name, IContributorHandle owner, IAuditableHandle[] items)
	throws TeamRepositoryException {
		
		if (name == null || name.length() == 0)
			throw new IllegalArgumentException("Baseline name must be non-null and non-empty.");
		
		if (owner == null)
			throw new IllegalArgumentException("Baseline owner must be non-null.");
		
		if (items == null)
			throw new IllegalArgumentException("Baseline items must be non-null.");
		
		Map memberMap = new HashMap(items.length);
		
		for (int i = 0; i < items.length; i++) {
			IAuditableHandle ah = items[i];
			BaselineMember member = RepositoryFactory.eINSTANCE.createBaselineMember();
			member.setItem(ah);
			
			// A handle without a state ID is fetched with only the item ID and state ID
			// properties, so the member records the item's current state; the member's item stays
			// the handle as passed in.
			if (!ah.hasStateId())
				ah = (IAuditableHandle) getService(IRepositoryItemService.class).fetchItem(ah, new String[] {
						IItem.ITEM_ID_PROPERTY,
						IItem.STATE_ID_PROPERTY
				});
			
			member.setStateId(ah.getStateId());
			
			// Members are keyed by item ID, so put returns a previous member only when two handles
			// share an ID; for items [A, A] the second A throws before anything is saved.
			if (memberMap.put(ah.getItemId(), member) != null)
				throw new IllegalArgumentException(NLS.bind("Baseline items must not contain duplicates but item {0} was included twice", ah.getItemId().getUuidValue()));
		}
		
		AuditableBaseline baseline = (AuditableBaseline) IAuditableBaseline.ITEM_TYPE.createItem();
		baseline.setName(name);
		baseline.setOwner(owner);
		// Member order follows HashMap iteration, not the order of the input array.
		baseline.getMembers().addAll(memberMap.values());
		baseline.setContextId(IContext.PUBLIC);
		
		IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IAuditableBaseline result = (IAuditableBaseline) service.saveItem(baseline);
		
		return result;
		
	}
	
	public IAuditableBaseline updateBaseline(IAuditableBaseline baselineWorkingCopy)
	throws TeamRepositoryException {
		IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IAuditableBaseline result = service.saveItem(baselineWorkingCopy);
		return result;
	}
	
	public void deleteBaseline(IAuditableBaselineHandle b)
	throws TeamRepositoryException {
		getService(IRepositoryItemService.class).deleteItemInTxn(b);
	}
	
	private AuditableBaseline fetchBaseline(IAuditableBaselineHandle baselineHandle)
	throws TeamRepositoryException {
		return (AuditableBaseline) getService(IRepositoryItemService.class).fetchItem(baselineHandle, IRepositoryItemService.COMPLETE);
	}
	
	/**
	 * Maps item ID to a BaselineMemberComparison; each side may be entered once, and values may be
	 * read only after both sides are in.
	 */
	private static class BaselineCompareMap {
		private Map map;
		boolean priorEntered = false;
		boolean afterEntered = false;

		BaselineCompareMap() {
			map = new HashMap();
		}
		
		void enterBaseline(boolean prior, AuditableBaseline baseline) {
			
			if ((prior && priorEntered) || ((!prior) && afterEntered))
				throw new IllegalArgumentException("Only one prior and one after baseline may be entered.");
			
			if (prior)
				priorEntered = true;
			else
				afterEntered = true;
			
			Iterator iter = baseline.getMembers().iterator();
			
			while (iter.hasNext()) {
				BaselineMember member = (BaselineMember) iter.next();
				UUID key = member.getItem().getItemId();
				BaselineMemberComparison bmc = (BaselineMemberComparison) map.get(key);
				
				if (bmc == null) {
					bmc = RepositoryFactory.eINSTANCE.createBaselineMemberComparison();
					// The comparison keeps the handle from whichever baseline first mentions the
					// item, so an item found only in the after baseline keeps the after handle.
					bmc.setItem(member.getItem());
					map.put(key, bmc);
				}
				
				// Within one baseline, a second member with an item ID already set on this side
				// means duplicate members, and the merge stops.
				if ((prior && bmc.isSetPriorStateId()) || ((!prior) && bmc.isSetAfterStateId()))
					throw new IllegalStateException("Only one prior and one after baseline may be entered.");
				
				if (prior)
					bmc.setPriorStateId(member.getStateId());
				else
					bmc.setAfterStateId(member.getStateId());
			}
		}
		
		Collection values() {
			if (! (priorEntered && afterEntered))
				throw new IllegalArgumentException("Both baselines have not been entered yet.");
			return map.values();
		}

	}

	/**
	 * Example: prior holds A at state s1 and B at s2, after holds B at s3 and C at s4; A is
	 * reported removed, C added and B changed, while B at s2 in both would be identical.
	 */
	private IBaselineComparison internalCompareBaselines(
			AuditableBaseline prior, AuditableBaseline after) {
		BaselineCompareMap map = new BaselineCompareMap();
		map.enterBaseline(true, prior);
		map.enterBaseline(false, after);
		
		BaselineComparison report = RepositoryFactory.eINSTANCE.createBaselineComparison();
		
		for(Iterator iter = map.values().iterator(); iter.hasNext();) {
			BaselineMemberComparison bmc = (BaselineMemberComparison) iter.next();
			// Every entry has at least one side set by enterBaseline, so two null state IDs mean
			// the merged data is inconsistent.
			if (bmc.getPriorStateId() == null && bmc.getAfterStateId() == null)
				throw new IllegalStateException();
			else if (bmc.getPriorStateId() == null)
				report.getAddedItems().add(bmc.getItem());
			else if (bmc.getAfterStateId() == null)
				report.getRemovedItems().add(bmc.getItem());
			else if (bmc.getPriorStateId().equals(bmc.getAfterStateId()))
				report.getIdenticalItems().add(bmc.getItem());
			else {
				// the prior and after items are the same (UUID and ITEM_TYPE)
				// but the state ids differ. Report a handle without a state id;
				// the member comparison carries both state ids.
				IAuditableHandle copy = (IAuditableHandle) ItemUtil.createItemHandle(
						(ItemType) bmc.getItem().getItemType(),
						bmc.getItem().getItemId(),
						null
				);
				// Only changed items get a handle without a state ID; added, removed and identical
				// items keep the handle entered from the baseline.
				bmc.setItem(copy);
				report.getChangedItems().add(bmc);
			}
		}
		
		return report;
	}
	
	public IBaselineComparison compareBaselines(
			IAuditableBaselineHandle prior, IAuditableBaselineHandle after)
			throws TeamRepositoryException {
		
		if (prior == null || after == null)
			throw new IllegalArgumentException("Baseline handle cannot be null.");
		
		// Both baselines are fetched complete so that their member lists are loaded.
		AuditableBaseline priorBaseline = fetchBaseline(prior);
		AuditableBaseline afterBaseline = fetchBaseline(after);
		
		return internalCompareBaselines(priorBaseline, afterBaseline);
	}

	/**
	 * Collects every query result into an array of handles and closes the result in the finally
	 * block, even when toList or toArray throws.
	 */
	private IAuditableHandle[] fullQueryResults(IItemQuery query, Object[] queryParameters)
			throws TeamRepositoryException {
		IServerQueryService queryService = getService(IServerQueryService.class);
		IItemQueryResult aResult = queryService.queryItems(query, queryParameters);
		try {
			List results = aResult.toList();
			return (IAuditableHandle[]) results.toArray(new IAuditableHandle[results.size()]);
		}
		finally {
			aResult.close();
		}
	}

	public IAuditableBaseline createBaselineQuery(String name, IContributorHandle owner, IItemQuery query, Object[] queryParameters)
	throws TeamRepositoryException {
		IAuditableHandle[] items = fullQueryResults(query, queryParameters);
		return createBaseline(name, owner, items);
	}

	public IBaselineComparison compareBaselinesQuery(
			IAuditableBaselineHandle prior, IItemQuery afterQuery,
			Object[] queryParameters) throws TeamRepositoryException {
		
		AuditableBaseline priorBaseline = fetchBaseline(prior);
		
		// The after side is saved as a real baseline named "temporary" and owned by the
		// authenticated contributor, because createBaselineQuery persists it before the comparison
		// runs.
		AuditableBaseline afterBaseline = (AuditableBaseline) createBaselineQuery("temporary", getAuthenticatedContributor(), afterQuery, queryParameters); 
		IBaselineComparison result = internalCompareBaselines(priorBaseline, afterBaseline);
		// The report has already been built from the in-memory members, so deleting the temporary
		// baseline does not affect the returned result.
		deleteBaseline(afterBaseline);
		return result;
	}

}
