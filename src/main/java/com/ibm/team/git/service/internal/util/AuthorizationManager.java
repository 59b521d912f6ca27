/*
 * Keeps one authorization descriptor record per contributor in the repository, with an admin flag
 * on each, and caches lookups in memory. The add and remove methods query a contributor's
 * descriptors through fetchAuthorizationDescriptors, then create them, set their isAdmin flag or
 * delete them, and clear whichever cache entry points at that contributor. The two lookup methods
 * check the static contributor-to-descriptors map or the single cached admin descriptor, and query
 * only when nothing is cached. The public instance methods are synchronized on the one shared
 * instance, so cache updates and the repository work that goes with them never interleave.
 */
package com.ibm.team.git.service.internal.util;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.model.query.BaseAuthorizationDescriptorQueryModel;
import com.ibm.team.git.common.internal.model.query.BaseAuthorizationDescriptorQueryModel.AuthorizationDescriptorQueryModel;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IAuthorizationDescriptor;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

public class AuthorizationManager {
	public static Log _trace = GitCommonPlugin.getComponentLogger();
	/**
	 * Filled only by getUserAuthorization, keyed by contributor handle; removeAuthorization and
	 * addAdminAuthorization remove a contributor's entry so its next lookup queries the repository
	 * again.
	 */
	private static Hashtable<IContributorHandle, IAuthorizationDescriptor[]> user2AuthDescriptorMap = 
			new Hashtable<IContributorHandle, IAuthorizationDescriptor[]>();
	
	/**
	 * Holds the first descriptor returned by the isAdmin query, and is cleared when that
	 * contributor is removed or converted to a plain user.
	 */
	private static IAuthorizationDescriptor adminAuthorizationDescriptor = null;
	/**
	 * Used to look up the query and item services and to fetch full items from handles.
	 */
	private AbstractService baseService = null;
	
	private AuthorizationManager(AbstractService service) {
		baseService = service;
	}
	private static AuthorizationManager Instance = null;
	/**
	 * Only the first call's service is kept; later calls get the existing instance and their
	 * argument is ignored.
	 */
	public static synchronized AuthorizationManager getInstance (AbstractService service) {
		if (Instance == null)
			Instance = new AuthorizationManager(service);
		return Instance;
	}
	
	/**
	 * Runs an item query for descriptors that match predicate, fetches each hit as a full item and
	 * returns working copies, or null when nothing matches, so callers test for both null and
	 * length zero.
	 */
	private IAuthorizationDescriptor[] fetchAuthorizationDescriptors(IPredicate predicate)  throws TeamRepositoryException {
		GitServiceUtils.Assert(predicate != null, NLS.bind(Messages
				.getServerString("illegal.argument.method.message"),
				"AuthorizationManager.fetchAuthorizationDescriptors()"),
				IllegalArgumentException.class);
		
		IItemQuery q = (IItemQuery) IItemQuery.FACTORY
				.newInstance(BaseAuthorizationDescriptorQueryModel.AuthorizationDescriptorQueryModel.ROOT);
		IServerQueryService srvQuerySvc = (IServerQueryService) GitServiceUtils.GetService(baseService,IServerQueryService.class);
		
		q.filter(predicate);
		IItemQueryResult result = null;
		try {
			// The result is closed in the finally block even when fetching an item throws.
			result = srvQuerySvc.queryItems(q, IServerQueryService.EMPTY_PARAMETERS);
			IItemHandle[] hResults = result.toHandleArray();
			if (hResults != null && hResults.length > 0) {
				IAuthorizationDescriptor[] ads = new IAuthorizationDescriptor[hResults.length];
				for (int i = 0;i<hResults.length; i++) {
					// A slot stays null if the fetch yields null; otherwise it holds a working
					// copy, so callers can change isAdmin and save it.
					ads[i] = (IAuthorizationDescriptor)ItemUtils.FetchItemFromHandle(baseService,hResults[i],IAuthorizationDescriptor.class);
					if (ads[i] != null)
						ads[i] = (IAuthorizationDescriptor)ads[i].getWorkingCopy();
				}
				if (_trace.isDebugEnabled())
					_trace.debug(String.format("AuthorizationManager.fetchAuthorizationDescriptors(): Converting admin entry to user; invalidating cache."));
				return ads;
			} else {
				_trace.warn(String.format("AuthorizationManager.fetchAuthorizationDescriptors(): Not found %s", predicate.toString()));
				return null;
			}
		} finally {
			if (result != null) {
				result.close();
			}
		}
	}

	/**
	 * Makes sure the contributor has descriptors that are not admin, either by creating a new one
	 * or by clearing the flag on every existing one.
	 */
	public synchronized  void addUserAuthorization(UserContext uc) {
		GitServiceUtils.Assert(uc != null && !StringUtils.IsNullOrEmpty(uc.getUserId()) 
				&& uc.getContributorHandle() != null, NLS.bind(
				Messages.getServerString("illegal.argument.method.message"),
				"AuthorizationManager.addUserAuthorization()"), IllegalArgumentException.class);
		
		IAuthorizationDescriptor[] ads = null;
        try {
			IRepositoryItemService repoItemSvc = (IRepositoryItemService) GitServiceUtils.GetService(baseService,IRepositoryItemService.class);
			ads = fetchAuthorizationDescriptors(AuthorizationDescriptorQueryModel.ROOT.contributor()._eq(uc.getContributorHandle()));
			// A new descriptor gets timeout -1 and no scope or context id, the same defaults that
			// addAdminAuthorization uses.
			if (ads == null || ads.length <= 0) {
				IAuthorizationDescriptor ad = (IAuthorizationDescriptor) IAuthorizationDescriptor.ITEM_TYPE.createItem();
				ad.setContributor(uc.getContributorHandle());
				ad.setIsAdmin(false);
				ad.setTimeout(-1);
				ad.setScope(null);
				ad.setContextId(null);
				repoItemSvc.saveItem(ad);
				if (_trace.isInfoEnabled())
					_trace.info(String.format("AuthorizationManager.addUserAuthorization(): No authorization existed; creating new entry for user %s", uc.getUserId()));
			} else {
				// Clears the cached admin if it belongs to this contributor, so
				// getAdminAuthorization queries again instead of returning a demoted user.
				if (adminAuthorizationDescriptor != null && uc.getContributorHandle().sameItemId(adminAuthorizationDescriptor.getContributor())) {
					if (_trace.isInfoEnabled())
						_trace.info(String.format("AuthorizationManager.addUserAuthorization(): Converting admin entry to user; invalidating cache."));
					adminAuthorizationDescriptor = null;
				}
				// Each descriptor is saved on its own, so a failure partway leaves the earlier
				// saves in place.
				for (int i = 0;i<ads.length; i++) {
					ads[i].setIsAdmin(false);
					repoItemSvc.saveItem(ads[i]);
				}
			}
		} catch (TeamRepositoryException tre) {
			// The exception is only logged and the method returns normally, so callers cannot see
			// that the save failed.
			_trace.error(String.format("AuthorizationManager.addUserAuthorization(): Error saving authorization of user %s record; %s", uc.getUserId(), tre));
		}
	}

	public synchronized  void removeAuthorization(UserContext uc) {
		GitServiceUtils.Assert(uc != null && !StringUtils.IsNullOrEmpty(uc.getUserId()) 
				&& uc.getContributorHandle() != null, NLS.bind(
				Messages.getServerString("illegal.argument.method.message"),
				"AuthorizationManager.removeAuthorization()"), IllegalArgumentException.class);
		
		// Both caches are cleared before the repository delete, so even if the delete fails, later
		// lookups go back to the repository.
		user2AuthDescriptorMap.remove(uc.getContributorHandle());
		if (adminAuthorizationDescriptor != null && uc.getContributorHandle().sameItemId(adminAuthorizationDescriptor.getContributor())) {
			adminAuthorizationDescriptor = null;
		}
		
        try {
			IAuthorizationDescriptor[] ads = fetchAuthorizationDescriptors(AuthorizationDescriptorQueryModel.ROOT.contributor()._eq(uc.getContributorHandle()));
			if (ads != null && ads.length>0) {
				IRepositoryItemService repoItemSvc = (IRepositoryItemService) GitServiceUtils.GetService(baseService,IRepositoryItemService.class);
				// remove all entries
				for (int i = 0; i<ads.length; i++) {
					// Every descriptor found for the contributor is deleted, not just the first.
					repoItemSvc.deleteItem(ads[i]);
				}
			} else { 
				if (_trace.isInfoEnabled())
					_trace.info(String.format("AuthorizationManager.removeAuthorization(): User %s entry does not exist", uc.getUserId()));
			}
		} catch (TeamRepositoryException tre) {
			_trace.error(String.format("AuthorizationManager.removeAuthorization(): Error deleting entry for user %s; %s", uc.getUserId(), tre));
		}
	}
	
	/**
	 * Makes sure the contributor has admin descriptors, either by creating one or by setting the
	 * flag on every existing one.
	 */
	public synchronized  void addAdminAuthorization(UserContext uc) {
		GitServiceUtils.Assert(uc != null && uc.getContributorHandle() != null && !StringUtils.IsNullOrEmpty(uc.getUserId()), NLS.bind(
				Messages.getServerString("illegal.argument.method.message"),
				"AuthorizationManager.addAdminAuthorization()"), IllegalArgumentException.class);
		
		try {
			IRepositoryItemService repoItemSvc = (IRepositoryItemService) GitServiceUtils.GetService(baseService,IRepositoryItemService.class);
			IAuthorizationDescriptor[] ads = fetchAuthorizationDescriptors(AuthorizationDescriptorQueryModel.ROOT.contributor()._eq(uc.getContributorHandle()));
			if (ads == null || ads.length <= 0) {
				IAuthorizationDescriptor ad = (IAuthorizationDescriptor) IAuthorizationDescriptor.ITEM_TYPE.createItem();
				ad.setContributor(uc.getContributorHandle());
				ad.setIsAdmin(true);
				ad.setTimeout(-1);
				ad.setScope(null);
				ad.setContextId(null);
				repoItemSvc.saveItem(ad);
				if (_trace.isInfoEnabled())
					_trace.info(String.format("AuthorizationManager.addAdminAuthorization(): No authorization existed; creating new entry for user %s", uc.getUserId()));
			} else {
				if (_trace.isInfoEnabled())
					_trace.info(String.format("AuthorizationManager.addAdminAuthorization(): User entry exists for user %s; setting the isAdmin flag", uc.getUserId()));
				// Drops the cached array so the next getUserAuthorization reloads the descriptors
				// with their new flag.
				user2AuthDescriptorMap.remove(uc.getContributorHandle());
				
				for (int i = 0;i<ads.length; i++) {
					ads[i].setIsAdmin(true);
					repoItemSvc.saveItem(ads[i]);
				}
			}		

		} catch (TeamRepositoryException tre) {
			_trace.error(String.format("AuthorizationManager.addAdminAuthorization(): Error saving admin authorization record for user %s; %s", uc.getUserId(), tre));
		}
	}
	
	/**
	 * On a query hit, caches the descriptors and returns the contributor of the first one; it
	 * returns null when nothing is found or the query fails.
	 */
	public synchronized  IContributorHandle getUserAuthorization (IContributorHandle hContributor) {
		GitServiceUtils.Assert(hContributor != null, NLS.bind(
				Messages.getServerString("illegal.argument.method.message"),
				"AuthorizationManager.getUserAuthorization()"), IllegalArgumentException.class);

		if (_trace.isDebugEnabled())
			_trace.debug("AuthorizationManager.getUserAuthorization()");
		
        try {
        	IAuthorizationDescriptor[] ads = null;
        	if (user2AuthDescriptorMap.containsKey(hContributor)) {
        		ads = user2AuthDescriptorMap.get(hContributor);
        		return null;
        	}
			ads = fetchAuthorizationDescriptors(AuthorizationDescriptorQueryModel.ROOT.contributor()._eq(hContributor));
			if (ads != null && ads.length > 0) {
				// Replaces any previous array for this contributor with the fresh query result.
				user2AuthDescriptorMap.remove(hContributor);
				user2AuthDescriptorMap.put(hContributor, ads);
				// The query filtered on hContributor, so a non-null first entry names the same
				// contributor that was passed in.
				return ads[0] == null ? null : ads[0].getContributor();
			} else {
				_trace.warn(String.format("AuthorizationManager.getUserAuthorization(): No user authorization exists"));
				return null;
			}
            
		} catch (TeamRepositoryException tre) {
			_trace.error(String.format("AuthorizationManager.getUserAuthorization(): Error retrieving user authorization record; %s", tre));
			return null;
		}
	
	}
	
	/**
	 * Returns the contributor of the cached admin descriptor, or else of the first descriptor the
	 * isAdmin query returns; when several admins exist, the one returned depends on the query's
	 * result order.
	 */
	public synchronized IContributorHandle getAdminAuthorization () {
		
		if (_trace.isDebugEnabled())
			_trace.debug("AuthorizationManager.getAdminAuthorization()");
		if (adminAuthorizationDescriptor != null) { 
			return adminAuthorizationDescriptor.getContributor();
		}
		
		try {
			IAuthorizationDescriptor[] ads = fetchAuthorizationDescriptors(AuthorizationDescriptorQueryModel.ROOT.isAdmin()._eq(true));
			if (ads != null && ads.length>0) {
				// If ads[0] is null the field stays null, so the next call queries again.
				adminAuthorizationDescriptor = ads[0];
				return ads[0] == null ? null : ads[0].getContributor();
			} else {
				_trace.warn(String.format("AuthorizationManager.getAdminAuthorization(): No admin authorization exists"));
				return null;
			}            
		} catch (TeamRepositoryException tre) {
			_trace.error(String.format("AuthorizationManager.getAdminAuthorization(): Error retrieving admin authorization record; %s", tre));
			return null;
		}
	}	
	
}
