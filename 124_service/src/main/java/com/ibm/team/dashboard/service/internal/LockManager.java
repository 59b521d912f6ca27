/*
 * Keeps a process-wide, in-memory map from dashboard item id to the contributor holding its edit
 * lock and the time the lock was last taken or renewed. lock first compares the client's RFC 3339
 * modified stamp with the stored dashboard and answers STALE on a mismatch or a missing dashboard.
 * If the stamps match, it grants, renews, overrides or refuses the lock (LOCKED) while holding the
 * map's monitor. getLockOwner reports the holder and treats expired entries as absent, and unlock
 * removes only the caller's own entry. Entries expire two minutes after their last grant or
 * renewal, but they stay in the map until they are replaced or removed.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.Constants;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.StatusDTO;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LockManager {

	/**
	 * Lock lifetime in milliseconds: 2*60*1000 = 120000, which is two minutes.
	 */
	private static final int TIMEOUT = 2*60*1000;  

	static class LockEntry {
		public String contributorItemId;
		public long timestamp;
		
		public LockEntry(String contributorItemId) {
			this.contributorItemId = contributorItemId;
			this.timestamp = System.currentTimeMillis();
		}
		
		public void renew() {
			timestamp = System.currentTimeMillis();
		}
		
		/**
		 * An entry stays live while less than TIMEOUT has passed since timestamp, so at exactly
		 * 120000 ms elapsed it already counts as expired.
		 */
		public boolean isExpired() {
			if (System.currentTimeMillis() - timestamp < TIMEOUT)
				return false;
			return true;
		}
	}
	
	/**
	 * Static, so every caller in the JVM shares it, and each access synchronizes on the map itself
	 * because HashMap has no synchronization of its own. Keys are dashboard item ids and values
	 * are LockEntry objects.
	 */
	private static final Map lockEntries = new HashMap();

	public static String getLockOwner(String dashboardItemId, AbstractService service) {
		LockEntry entry = null;
		synchronized (lockEntries) {
			entry = (LockEntry) lockEntries.get(dashboardItemId);
		}
		// The expiry check runs after leaving the monitor, and an expired entry reads as no owner
		// but is not removed here.
		if (entry != null && !entry.isExpired()) {
			return entry.contributorItemId;
		} else {
			return null;
		}
	}
	
	public static ResponseDTO lock(String dashboardItemId, boolean override, String modified, DashboardRestService service) throws TeamRepositoryException {
		ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
		
		// Check if the modified time stamps match
		IRepositoryItemService itemService = (IRepositoryItemService) service.getService(IRepositoryItemService.class);
		IContributor contributor = (IContributor)itemService.fetchItem(service.getAuthenticatedContributor(), new String[] {IContributor.NAME_PROPERTY});
		
		DashboardHandle handle = (DashboardHandle)Constants.ITEM_TYPE_DASHBOARD.createItemHandle(UUID.valueOf(dashboardItemId), null);
		try {
			Dashboard dashboard = (Dashboard)itemService.fetchItem(handle, new String[] {IItem.MODIFIED_PROPERTY, IItem.MODIFIED_BY_PROPERTY});
			Date clientDate = DateUtils.parseTimeRFC3339(modified);
			Date serverDate = dashboard.getModified();
			// Millisecond values are compared, and any difference means the client is working from
			// a different version than the one stored.
			if (clientDate.getTime() != serverDate.getTime()) {
				response.setStatus(StatusDTO.STALE_LITERAL);
				IContributorHandle otherContributorHandle = dashboard.getModifiedBy();
				// The other user's name is looked up only when someone else made the newer change,
				// so if the caller made it, msg stays unset.
				if (!contributor.getItemId().getUuidValue().equals(otherContributorHandle.getItemId().getUuidValue())) {
					IContributor otherContributor = (IContributor)((IRepositoryItemService)service.getService(IRepositoryItemService.class)).fetchItem(otherContributorHandle, new String[] {IContributor.NAME_PROPERTY});
					String fullName = otherContributor.getName();
					response.setMsg(fullName);
				}
				return response;
			}
		} catch (ItemNotFoundException e) {
			// A dashboard that no longer exists is also reported as stale rather than as an error.
			response.setStatus(StatusDTO.STALE_LITERAL);
			return response;
		} catch (ParseException e) {
			// A modified string that cannot be parsed surfaces as a repository exception instead
			// of a status.
			throw new TeamRepositoryException(e);
		}
			
		synchronized (lockEntries) {
			LockEntry entry = (LockEntry) lockEntries.get(dashboardItemId);
			// With override set, the caller replaces any existing entry, even a live one held by
			// another contributor.
			if (entry == null || override) {
				lockEntries.put(dashboardItemId, new LockEntry(contributor.getItemId().getUuidValue()));
			} else {
				// The caller already holds the entry, whether expired or not, so only its
				// timestamp is refreshed.
				if (entry.contributorItemId.equals(service.getAuthenticatedContributor().getItemId().getUuidValue())) {
					entry.renew();
				} else {
					if (!entry.isExpired()) {
						IContributorHandle otherContributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(entry.contributorItemId), null);
						IContributor otherContributor = (IContributor) itemService.fetchItem(otherContributorHandle, new String[] {IContributor.NAME_PROPERTY});
						response.setStatus(StatusDTO.LOCKED_LITERAL);
						String fullName = otherContributor.getName();
						response.setMsg(fullName);
						return response;
					} else {
						// Another contributor's entry has expired, so the caller takes the lock
						// over with a fresh timestamp.
						lockEntries.put(dashboardItemId, new LockEntry(contributor.getItemId().getUuidValue())); 
					}
				}
			}
		}
		
		response.setStatus(StatusDTO.OK_LITERAL);
		return response;
	}

	public static ResponseDTO unlock(String dashboardItemId, AbstractService service) throws TeamRepositoryException {
		ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
		String contributorItemId = service.getAuthenticatedContributor().getItemId().getUuidValue();
		synchronized (lockEntries) {
			LockEntry entry = (LockEntry) lockEntries.get(dashboardItemId);
			// A missing entry or one held by someone else gives STALE and leaves the map
			// unchanged, while the caller's own entry is removed even if it has expired.
			if (entry == null || !entry.contributorItemId.equals(contributorItemId)) {
				response.setStatus(StatusDTO.STALE_LITERAL);
			} else {
				lockEntries.remove(dashboardItemId);
				response.setStatus(StatusDTO.OK_LITERAL);
			}
		}
		return response;
	}
}
