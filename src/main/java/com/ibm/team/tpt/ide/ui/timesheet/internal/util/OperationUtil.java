/*
 * Resolves contributor handles from a work item's repository into login user IDs and display
 * names, and checks whether a work item's owner is the repository's logged-in user. The static
 * methods each get the auditable client from the working copy's repository and resolve handles
 * with the default contributor profile. They log repository errors and return null or an empty map
 * instead of throwing. The instance methods cache the current user's ID, name and item ID in
 * fields, and passing invalidateCache as true forces a fresh lookup.
 */
package com.ibm.team.tpt.ide.ui.timesheet.internal.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.ide.ui.Activator;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

public class OperationUtil {

	/**
	 * Returns the contributor's login user ID, not the display name. It returns null when the
	 * handle resolves to nothing or the lookup throws, and the error is logged.
	 */
	public static String resolveUser(WorkItemWorkingCopy fWiWorkingCopy,
			IContributorHandle userId) {
		
		String userName = null;
		ITeamRepository teamRepo = fWiWorkingCopy.getTeamRepository();
		NullProgressMonitor npm = new NullProgressMonitor();
		IAuditableClient auditableClient = (IAuditableClient) teamRepo.getClientLibrary(IAuditableClient.class);
		try {
			IContributor contributor = (IContributor) auditableClient.resolveAuditable((IContributorHandle) userId, ItemProfile.CONTRIBUTOR_DEFAULT, npm);
			if (contributor != null){
				
				userName = contributor.getUserId();
			}
		} catch (TeamRepositoryException e) {
			
			Activator.log(e);
		}
		
		return userName;
	}
	
	/**
	 * Uses the same lookup as resolveUser but returns the contributor's display name.
	 */
	public static String resolveUserName(WorkItemWorkingCopy fWiWorkingCopy,
			IContributorHandle userId) {
		
		String userName = null;
		ITeamRepository teamRepo = fWiWorkingCopy.getTeamRepository();
		NullProgressMonitor npm = new NullProgressMonitor();
		IAuditableClient auditableClient = (IAuditableClient) teamRepo.getClientLibrary(IAuditableClient.class);
		try {
			IContributor contributor = (IContributor) auditableClient.resolveAuditable((IContributorHandle) userId, ItemProfile.CONTRIBUTOR_DEFAULT, npm);
			if (contributor != null){
				
				userName = contributor.getName();
			}
		} catch (TeamRepositoryException e) {
			
			Activator.log(e);
		}
		
		return userName;
	}
	
	/**
	 * Resolves every handle in one call and maps each login user ID to its display name.
	 */
	public static HashMap<String, String> resolveUsers(WorkItemWorkingCopy fWiWorkingCopy,
			List<IContributorHandle> userIds) {
		
		HashMap<String, String> userNameMap = new HashMap<String,String>();
		String uName = null;
		ITeamRepository teamRepo = fWiWorkingCopy.getTeamRepository();
		NullProgressMonitor npm = new NullProgressMonitor();
		IAuditableClient auditableClient = (IAuditableClient) teamRepo.getClientLibrary(IAuditableClient.class);
		try {
			List<IContributor> contributors = (List<IContributor>) auditableClient.resolveAuditables(userIds, ItemProfile.CONTRIBUTOR_DEFAULT, npm);
			if (contributors != null && contributors.size() > 0){
				
				for (IContributor contr : contributors){
					uName = contr.getUserId();
					// When two contributors share a user ID, the first one's name is kept.
					if (!userNameMap.containsKey(uName))
						userNameMap.put(uName, contr.getName());
				}
				return userNameMap;
			}
		} catch (TeamRepositoryException e) {
			
			// The exception comes from resolveAuditables before any put, so the returned map is
			// empty.
			Activator.log(e);
		}
		
		return userNameMap;
	}
	
	/**
	 * These fields are a per-instance cache, and null means not yet resolved. The item ID is also
	 * filled in whenever the ID or name is resolved.
	 */
	private String fCurrentUserId = null;
	private String fCurrentUserName = null;
	private String fCurrentUserItemId = null;
	
	public String getCurrentUser(WorkItemWorkingCopy workingCopy){
		return getCurrentUser(workingCopy, false);
	}
	
	
	public String getCurrentUser(WorkItemWorkingCopy workingCopy, boolean invalidateCache){
		
		// A cached null, for example after a failed resolve, is looked up again on every call.
		if (fCurrentUserId != null && !invalidateCache){
			return fCurrentUserId;
		}	
		
		IWorkItemClient workItemClient = (IWorkItemClient) workingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		if(workItemClient != null ){
			fCurrentUserId = resolveUser(workingCopy, workItemClient.getAuditableCommon().getUser());
			// The item ID is cached here as well, so a later getCurrentUserItemId call can return
			// it without a lookup.
			fCurrentUserItemId = workItemClient.getAuditableCommon().getUser().getItemId().toString();
			return fCurrentUserId;
		}
		// Returns null when the repository offers no work item client.
		return null;		
	}
	
	public String getCurrentUserName(WorkItemWorkingCopy workingCopy, boolean invalidateCache){
		
		if (fCurrentUserName != null && !invalidateCache){
			return fCurrentUserName;
		}	
		
		IWorkItemClient workItemClient = (IWorkItemClient) workingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		if(workItemClient != null ){
			fCurrentUserName = resolveUserName(workingCopy, workItemClient.getAuditableCommon().getUser());
			fCurrentUserItemId = workItemClient.getAuditableCommon().getUser().getItemId().toString();
			return fCurrentUserName;
		}
		return null;		
	}
	
	public String getCurrentUserItemId(WorkItemWorkingCopy workingCopy){
		return getCurrentUserItemId(workingCopy, false);
	}
	
	
	public String getCurrentUserItemId(WorkItemWorkingCopy workingCopy, boolean invalidateCache){
		
		if (fCurrentUserItemId != null && !invalidateCache){
			return fCurrentUserItemId;
		}	
		
		IWorkItemClient workItemClient = (IWorkItemClient) workingCopy.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		if(workItemClient != null ){
			// Only the item ID is refreshed here, and the cached user ID and name keep their old
			// values.
			fCurrentUserItemId = workItemClient.getAuditableCommon().getUser().getItemId().toString();
			return fCurrentUserItemId;
		}
		return null;		
	}
	
	public String getCurrentWorkItemOwner(IWorkItem workItem , WorkItemWorkingCopy workingCopy){
		String owner = null;
		if (workItem != null && workingCopy != null){
			// The owner is resolved to a login ID, the same kind of value getCurrentUser returns,
			// so the two can be compared.
			owner = resolveUser(workingCopy, workItem.getOwner());
		}
		return owner;		
	}
	
	public boolean validateWorkItemOwnerWithUser(IWorkItem workItem, WorkItemWorkingCopy workingCopy){
		String wiOwner = getCurrentWorkItemOwner(workItem, workingCopy);
		// The cache is bypassed so the comparison uses the user logged in now, not a value cached
		// earlier.
		String currentUser = getCurrentUser(workingCopy,true);
		
		// The match is exact and case-sensitive, and the result is false if either side could not
		// be resolved.
		if (wiOwner != null && currentUser != null)
			if (wiOwner.compareTo(currentUser) == 0)
				return true;
				
		return false;
		
	}
}
