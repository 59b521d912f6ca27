/*
 * Mirrors access contexts into local user groups and resource group permissions. For each access
 * context whose resource group the provider knows, it finds or creates a user group named from the
 * context and syncs that group's members to the given user ids. It then grants the group on the
 * resource group's permissions and drops a fixed group id; public access does the reverse swap.
 * Deleting a context removes its group. Access context lists are fetched once per distinct ACL
 * URL, using the HTTP context factory keyed by each resource group's parent id.
 */
package com.ibm.team.jis.lqe.acsync;

import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AbstractSyncHelper;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContext;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContextList;
import com.ibm.team.integration.lqe.lib.acsync.util.IDeferredSet;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissions;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGUtil;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupException;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupProviderException;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.usergroup.IUser;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroup;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.usergroup.JtsUser;
import com.ibm.team.integration.lqe.lib.usergroup.LocalUserGroup;
import com.ibm.team.integration.lqe.lib.usergroup.RestSet;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException;
import com.ibm.team.integration.lqe.lib.usergroup.VersionInfo;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextRGProvider;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LQESyncHelper extends AbstractSyncHelper {

	private final static Log log = LogFactory.getLog(LQESyncHelper.class);
	
	private final IResourceGroupPermissionsStore rgpStore;
	private final AccessContextRGProvider rgProvider;
	private final IUserGroupStore userGroupStore;
	/**
	 * Keyed by resource group parent id; a resource group whose parent has no entry has its ACL
	 * skipped with an error.
	 */
	private final Map<String, IHttpContextFactory> httpContextFactoryMap;
	
	public LQESyncHelper(HttpClient client, Map<String, IHttpContextFactory> httpContextFactoryMap, IResourceGroupPermissionsStore rgStore, AccessContextRGProvider rgProvider, IUserGroupStore userGroupStore) {
		super(client);
		this.rgpStore = rgStore;
		this.rgProvider = rgProvider;
		this.userGroupStore = userGroupStore;
		this.httpContextFactoryMap = httpContextFactoryMap;
	}

	@Override
	public void accessContextDeleted(AccessContext ac) {
		IUserGroup userGroup = null;
		try {
			// Lookup only, never creates; any failure is logged at debug and treated as no group,
			// so the deletion then does nothing.
			userGroup = getUserGroupForAccessContext(ac, false);
		} catch (Exception e) {
			log.debug("Could not find user group associated with access context " + ac.getUri()); //$NON-NLS-1$
		}
		
		if (userGroup != null) {
			try {
				// Removal passes the version carried by the same group object the lookup returned.
				userGroupStore.removeGroup(userGroup.getResourceId(), userGroup.getVersionInfo().getVersion());
				log.debug(MessageFormat.format("Deleted user group {0} since the associated access context has been deleted.", userGroup.getName())); //$NON-NLS-1$
			} catch (Exception e) {
				log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorDeletingUserGroup"), userGroup.getName()), e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public Set<AccessContextList> getAccessContextLists() throws IOException {
		Set<AccessContextList> acls = new HashSet<AccessContextList>();
		// ACL URLs already fetched, so resource groups sharing one ACL yield a single list; a URL
		// is marked only after a successful fetch, so after a failure a later group with the same
		// URL tries again.
		Set<String> visited = new HashSet<String>();
		try {
			// A provider failure is logged and the lists collected so far, possibly none, are
			// returned rather than an exception.
			Map<String, IResourceGroup> acRGs = rgProvider.getResourceGroups(false);
			for (IResourceGroup rg : acRGs.values()) {
				String aclUrl = rg.getAclId();
				if (aclUrl != null && !visited.contains(aclUrl)) {
					IHttpContextFactory httpContextFactory = httpContextFactoryMap.get(rg.getParentId());
					if (httpContextFactory != null) {
						try {
							acls.add(getAccessContextList(aclUrl, httpContextFactory));
							visited.add(aclUrl);
						} catch (Exception e) {
							log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorFetchingAcl"), aclUrl), e); //$NON-NLS-1$
						}
					} else {
						log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorFetchingAcl.noHttpContext"), aclUrl)); //$NON-NLS-1$
					}
				}
			}
		} catch (ResourceGroupProviderException e) {
			log.error(Messages.getServerString("LQESyncHelper.errorFetchingResourceGroups"), e); //$NON-NLS-1$
		}
		return acls;
	}
	
	@Override
	public void setPublicAccess(AccessContext ac) {
		log.trace(MessageFormat.format("Setting public access to access context {0}.", ac.getUri())); //$NON-NLS-1$
		// Only an existing resource group gets permissions; none is created here.
		if (resourceGroupExists(ac)) {
			try {
				IUserGroup userGroup = getUserGroupForAccessContext(ac, false);
				// Adds the fixed group id and removes the context's user group if one exists; with
				// no group the remove argument is null and only the addition happens.
				addGroupToPermissions(
						ac.getUri(),
						"588cf039-77bd-35b0-a8d5-1d1fab3f513d", //$NON-NLS-1$
						userGroup == null ? null : userGroup.getResourceId());
			} catch (Exception e) {
				log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorSettingPublicAccess"), ac.getUri()), e); //$NON-NLS-1$
			}
		} else {
			log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorResourceGroupDoesNotExist"), ac.getUri())); //$NON-NLS-1$
		}
	}

	@Override
	public String setReadAccessForContext(AccessContext ac, IDeferredSet<String> userIdsWrapper, String currentVersion) {
		log.trace(MessageFormat.format("Setting read access for access context {0}", ac.getUri())); //$NON-NLS-1$
		// If resource group doesn't exist, don't create it.
		if (resourceGroupExists(ac)) {
			try {
				// Unlike the public case, a group is created when none has the context's name.
				IUserGroup userGroup = getUserGroupForAccessContext(ac, true);
				VersionInfo membersVersion = updateUserGroupMembership(userGroup, userIdsWrapper, currentVersion);
				// Here the roles swap: the context's group is added and the fixed group id is
				// removed.
				addGroupToPermissions(ac.getUri(), userGroup.getResourceId(), "588cf039-77bd-35b0-a8d5-1d1fab3f513d"); //$NON-NLS-1$
				return membersVersion.toString();
			} catch (Exception e) {
				log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorSettingPermission"), ac.getUri()), e); //$NON-NLS-1$
			}
		} else {
			log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorResourceGroupDoesNotExist"), ac.getUri())); //$NON-NLS-1$
		}
		// Reached on any failure or missing resource group, handing back the caller's version
		// unchanged so the recorded member version does not advance.
		return currentVersion;
	}
	
	private boolean resourceGroupExists(AccessContext ac) {
		try {
			Map<String, IResourceGroup> groups = rgProvider.getResourceGroups(false);
			return groups.containsKey(ac.getUri());
		} catch (ResourceGroupProviderException e) {
			// A provider failure counts as the group not existing, so callers log and skip.
			log.error(e);
			return false;
		}
	}
	
	/**
	 * Returns the permissions version after the call: the store's new version if a write happened,
	 * otherwise the version read.
	 */
	private long addGroupToPermissions(String resourceGroupId, String userGroupId, String userGroupToRemove) throws ResourceGroupException {
		IResourceGroupPermissions rgpCurrent;
		try {
			rgpCurrent = rgpStore.getPermissions(resourceGroupId, false);
		} catch (ResourceNotFoundException e) {
			// No stored permissions yet: start from defaults, whose version is then passed to the
			// write.
			rgpCurrent = RGUtil.getDefaultPermissions(resourceGroupId);
		}
		
		long version = rgpCurrent.getVersion();
		
		// The write, and with it the removal, only happens when the group to add is absent; if it
		// is already authorized the set is left as it is.
		if (!rgpCurrent.getAuthorizedUserGroupIDs().contains(userGroupId)) {
			Set<String> updatedAuthorizedGroupIds = new HashSet<String>(rgpCurrent.getAuthorizedUserGroupIDs());
			updatedAuthorizedGroupIds.add(userGroupId);
			if (userGroupToRemove != null) {
				updatedAuthorizedGroupIds.remove(userGroupToRemove);
			}
			// The inherit flag and the individually authorized users are carried over unchanged.
			return rgpStore.setPermissions(resourceGroupId, rgpCurrent.getInheritPermissions(), rgpCurrent.getAuthorizedUsers(), updatedAuthorizedGroupIds, version).getVersion();
		}
		return version;
	}

	/**
	 * Matches by exact name over all groups and returns the first hit; on a miss it returns null,
	 * or with create set stores a new local group whose description names the context URI.
	 */
	private IUserGroup getUserGroupForAccessContext(AccessContext ac, boolean create) throws UserGroupException.UserGroupStorageException, UserGroupException.UserGroupDuplicateKeyException, UserGroupException.UserGroupInvalidInputException {
		RestSet<IUserGroup> userGroups = userGroupStore.getAllGroups();
		String acGroupName = getUserGroupName(ac);
		for (IUserGroup userGroup : userGroups.resources()) {
			if (userGroup.getName().equals(acGroupName)) {
				return userGroup;
			}
		}

		if (create) {
			IUserGroup newGroup = new LocalUserGroup(acGroupName, MessageFormat.format(Messages.getServerString("ACSync.usergroup.desc"), ac.getUri())); //$NON-NLS-1$
			// The object returned by the store replaces the local one and is what callers use for
			// its resource id.
			newGroup = userGroupStore.addGroup(newGroup);
			return newGroup;
		}
		
		return null;
	}
	

	private VersionInfo updateUserGroupMembership(IUserGroup userGroup, IDeferredSet<String> userIdsWrapper, String currentVersion) throws Exception {
		RestSet<IUser> usersResource = userGroupStore.getUsersInGroup(userGroup.getResourceId());
		Set<IUser> currentUsers = usersResource.resources();
		Set<IUser> usersToGrantAccess = new HashSet<IUser>();
		
		// If the group's member version still equals the one recorded after the last sync, it
		// returns at once, before the deferred id set is fetched.
		if (usersResource.getVersionInfo().toString().equals(currentVersion)) {
			return usersResource.getVersionInfo();
		}
		
		boolean needsUpdate = true;
		
		/*
		 * To check to see whether the users who are supposed to have access are actually in the group, we cannot compare
		 * users because the representation of users returned by the user group store is not identical to the representation
		 * that we fetch from the IUserList. So we can only compare the strings.
		 */
		Set<String> userIdsWithAccess = userIdsWrapper.fetchSet();
		// Equal sizes plus every current member's id being wanted means the sets match; e.g.
		// members {a, b} against wanted {a, c} have equal size, but b is not wanted, so an update
		// follows. Different sizes always update.
		if (currentUsers.size() == userIdsWithAccess.size()) {
			needsUpdate = false;
			// Now check that each currentUser has access.
			for (IUser currentUser : currentUsers) {
				if (!userIdsWithAccess.contains(currentUser.getUserId())) {
					needsUpdate = true;
					break;
				}
			}
		}
		
		if (needsUpdate) {
			// Replaces the whole membership: each wanted id becomes a new JTS user whose id and
			// name are both that id; an id whose JSON fails to build is logged and left out.
			for (String userId : userIdsWithAccess) {
				JSONObject userObj = new JSONObject();
				try {
					userObj.put("type", "JTS_USER"); //$NON-NLS-1$ //$NON-NLS-2$
					userObj.put("id", userId); //$NON-NLS-1$
					userObj.put("name", userId); //$NON-NLS-1$
					usersToGrantAccess.add(JtsUser.createNew(userObj));
				} catch (JSONException e) {
					log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorAddingUser"), userId, userGroup.getResourceId()), e); //$NON-NLS-1$
				}
			}			
			// Passes the version read with the members and returns the version the store reports
			// after the write.
			return userGroupStore.setUsersInGroup(userGroup.getResourceId(), usersToGrantAccess, usersResource.getVersionInfo().getVersion());
		}
		
		return usersResource.getVersionInfo();
	}

}
