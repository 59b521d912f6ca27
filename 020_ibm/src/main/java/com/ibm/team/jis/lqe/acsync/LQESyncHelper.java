/*
 * Applies access context permissions to local stores. Each access context gets a user group, named
 * by the inherited getUserGroupName, whose members are the users allowed to read it, and that
 * group or a fixed group id is written into the resource group's authorized group ids. The sync
 * framework calls getAccessContextLists to fetch ACLs, then setPublicAccess or
 * setReadAccessForContext for each context; accessContextDeleted removes the group when a context
 * goes away. User groups are found through a name-keyed cache loaded on first use and kept for the
 * life of the instance.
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
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextRGProvider;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LQESyncHelper extends AbstractSyncHelper {

    private static final Log log = LogFactory.getLog( LQESyncHelper.class );
    
    private final AccessContextRGProvider               rgProvider;
    private final Map<String, IHttpContextFactory>      httpContextFactoryMap;
    private final IUserGroupStore                       userGroupStore;
    private final IResourceGroupPermissionsStore        rgpStore;
    /**
     * Filled from getAllGroups on first lookup and extended with groups this instance creates.
     * Groups added or removed elsewhere afterwards are not seen, and with duplicate names the last
     * one read wins.
     */
    private Map<String, IUserGroup>                     userGroupNameMap;
    
    public LQESyncHelper(HttpClient httpClient, Map<String, IHttpContextFactory> httpContextFactoryMap,
                         final IResourceGroupPermissionsStore rgpStore, final AccessContextRGProvider rgProvider,
                         final IUserGroupStore userGroupStore) {
        super(httpClient);
        this.rgpStore = rgpStore;
        this.rgProvider = rgProvider;
        this.userGroupStore = userGroupStore;
        this.httpContextFactoryMap = httpContextFactoryMap;
    }

    /**
     * Delete a user group if needed
     */
    public void accessContextDeleted(final AccessContext ac) {
        // A failed lookup is treated like a missing group: it is logged at debug level and nothing
        // is deleted.
        IUserGroup userGroup = null;
        try {
            userGroup = getUserGroupForAccessContext(ac, false);
        } catch (Exception e) {
            log.debug("Could not find user group associated with access context " + ac.getUri());
        }
        
        // Delete the user group
        if (userGroup != null) {
            try {
                // The group's id and the version read with it are both passed to the removal.
                userGroupStore.removeGroup(userGroup.getResourceId(), userGroup.getVersionInfo().getVersion());
                log.debug(MessageFormat.format("Deleted user group {0} since the associated access context has been deleted.", userGroup.getName()));
            } catch (Exception e) {
                log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorDeletingUserGroup"), userGroup.getName()), e);
            }
        }
    }
    
    @Override
    public Set<AccessContextList> getAccessContextLists() throws IOException {
        final Set<AccessContextList> acls = new HashSet<AccessContextList>();
        // Several resource groups can share an ACL URL; this set makes each URL fetched
        // successfully at most once.
        final Set<String> visited = new HashSet<String>();
        
        try {
            // If this call fails, the method returns an empty set, since its catch sits outside
            // the loop.
            Map<String, IResourceGroup> acRGs = rgProvider.getResourceGroups(true);
            for (IResourceGroup rg : acRGs.values()) {
                String aclUrl = rg.getAclId();
                if (aclUrl != null && !visited.contains(aclUrl)) {
                    // The HTTP context is chosen by the group's permission parent id, not by the
                    // ACL URL.
                    final IHttpContextFactory httpContextFactory = httpContextFactoryMap.get(rg.getPermissionParentId());
                    if (httpContextFactory != null) {
                        try {
                            acls.add(getAccessContextList(aclUrl, httpContextFactory));
                            // Marked only after a successful fetch, so a URL that failed is tried
                            // again for the next resource group that shares it.
                            visited.add(aclUrl);
                        } catch (Exception e) {
                            log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorFetchingAcl"), aclUrl), e);
                        }
                    } else {
                        log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorFetchingAcl.noHttpContext"), aclUrl));
                    }
                }
                
            }
        } catch (ResourceGroupProviderException e) {
            log.error(Messages.getServerString("LQESyncHelper.errorFetchingResourceGroups"), e);
        }
        // Failures on single ACLs are logged and skipped, so callers may get a partial set.
        return acls;
    }
    
    @Override
    public void setPublicAccess(AccessContext ac) {
        log.trace(MessageFormat.format("Setting public access to access context {0}.", ac.getUri()));
        
        // Permissions are written only for contexts that still have a resource group in the
        // provider.
        if (resourceGroupExists(ac)) {
            try {
                // create is false here, so going public never makes a group; when none exists the
                // removal argument is null and is skipped.
                final IUserGroup userGroup = getUserGroupForAccessContext(ac, false);
                // Add public user group and remove the special access context one
                addGroupToPermissions(ac.getUri(), "588cf039-77bd-35b0-a8d5-1d1fab3f513d", userGroup == null ? null : userGroup.getResourceId());
            } catch (Exception e) {
                log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorSettingPublicAccess"), ac.getUri()), e);
            }
        } else {
            log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorResourceGroupDoesNotExist"), ac.getUri()));
        }
    }

    @Override
    public long setReadAccessForContext(AccessContext ac, IDeferredSet<String> userIdsWrapper,
                                        final long lastUserGroupVersion) {
        log.trace(MessageFormat.format("Setting read access for access context {0}", ac.getUri()));
        
        if (resourceGroupExists(ac)) {
            try {
                // Creates the context's group on first use.
                final IUserGroup userGroup = getUserGroupForAccessContext(ac, true);
                // Returns the membership version after any rewrite; the caller hands it back next
                // time so an unchanged group can be skipped.
                long membersVersion = updateUserGroupMembership(userGroup, userIdsWrapper, lastUserGroupVersion);
    
                // Authorizes the context's group and drops the fixed group id, the reverse of
                // setPublicAccess.
                addGroupToPermissions(ac.getUri(), userGroup.getResourceId(), "588cf039-77bd-35b0-a8d5-1d1fab3f513d");
                return membersVersion;
            } catch (Exception e) {
                log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorSettingPermission"), ac.getUri()), e);
            }
        } else {
            log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorResourceGroupDoesNotExist"), ac.getUri()));
        }
        
        // On a missing resource group or any failure, the caller's version comes back unchanged.
        return lastUserGroupVersion;
    }
    
    private boolean resourceGroupExists(final AccessContext ac) {
        try {
            // The provider's map is keyed by access context URI.
            final Map<String, IResourceGroup> groups = rgProvider.getResourceGroups(true);
            return groups.containsKey(ac.getUri());
        } catch (ResourceGroupProviderException e) {
            log.error(e);
        }
        return false;
    }
    
    /**
     * Adds one user group id to a resource group's authorized set and optionally drops another,
     * returning the permissions version.
     */
    private long addGroupToPermissions(String resourceGroupId, String userGroupId, String userGroupToRemove) 
            throws ResourceGroupException {
        IResourceGroupPermissions rgpCurrent;
        try {
            rgpCurrent = rgpStore.getPermissions(resourceGroupId, false);
        } catch (ResourceNotFoundException e) {
            // A resource group with no stored permissions starts from the defaults, and the write
            // below stores them.
            rgpCurrent = RGUtil.getDefaultPermissions(resourceGroupId);
        }
        
        // Passed back to setPermissions with the edited set, so the write is made against the
        // version that was read.
        long version = rgpCurrent.getVersion();
        // If the group is already authorized nothing is written, and userGroupToRemove stays in
        // place too: removal only happens together with an addition.
        if (!rgpCurrent.getAuthorizedUserGroupIDs().contains(userGroupId)) {
            Set<String> updatedAuthorizedGroupIds = new HashSet<String>(rgpCurrent.getAuthorizedUserGroupIDs());
            updatedAuthorizedGroupIds.add(userGroupId);
            if (userGroupToRemove != null) {
                updatedAuthorizedGroupIds.remove(userGroupToRemove);
            }
            // Inheritance and individually authorized users are copied unchanged; only the group
            // id set differs.
            return rgpStore.setPermissions(resourceGroupId, 
                                           rgpCurrent.getInheritPermissions(), 
                                           rgpCurrent.getAuthorizedUsers(), 
                                           updatedAuthorizedGroupIds, 
                                           version).getVersion();
        }
        return version;
    }
    
    private IUserGroup getUserGroupForAccessContext(final AccessContext ac, boolean create) 
            throws UserGroupException.UserGroupStorageException, UserGroupException.UserGroupDuplicateKeyException,
            UserGroupException.UserGroupInvalidInputException {
        
        if (userGroupNameMap == null) {
            userGroupNameMap = new HashMap<String, IUserGroup>();
            final RestSet<IUserGroup> userGroups = userGroupStore.getAllGroups();
            for (IUserGroup userGroup : userGroups.resources()) {
                userGroupNameMap.put(userGroup.getName(), userGroup);
            }
        }
        
        // The cache is keyed by this derived name, not by the context URI.
        final String acGroupName = getUserGroupName(ac);
        if (userGroupNameMap.containsKey(acGroupName)) {
            return userGroupNameMap.get(acGroupName);
        } else if (create) {
            IUserGroup newGroup = new LocalUserGroup(acGroupName, MessageFormat.format(Messages.getServerString("ACSync.usergroup.desc"), ac.getUri()));
            // The group returned by the store, not the local object, is cached, so later calls see
            // its stored id and version.
            newGroup = userGroupStore.addGroup(newGroup);
            userGroupNameMap.put(acGroupName, newGroup);
            return newGroup;
        }
        
        // Reached only when create is false and no group has that name.
        return null;
    }
    
    private long updateUserGroupMembership(final IUserGroup userGroup, final IDeferredSet<String> userIdsWrapper,
                                           long lastUserGroupVersion) throws Exception 
    {
        RestSet<IUser> usersResource = userGroupStore.getUsersInGroup(userGroup.getResourceId());
        Set<IUser> currentUsers = usersResource.resources();
        Set<IUser> usersToGrantAccess = new HashSet<IUser>();
        // This version is what callers keep and pass back as lastUserGroupVersion.
        long currentVersion = usersResource.getVersionInfo().getVersion();
        
        // Compare the versions of the user group members. If we get a match just move on.
        if (currentVersion == lastUserGroupVersion) {
            log.trace(MessageFormat.format("Current group version {0} for user group {1} is equal to last processed version {2}", currentVersion, userGroup.getResourceId(), lastUserGroupVersion));
            return currentVersion;
        } else {
            log.trace(MessageFormat.format("Current user group version {0} for user group {1} has been updated since last processed version {2}", currentVersion, userGroup.getResourceId(), lastUserGroupVersion));
        }
        
        boolean needsUpdate = true;
        final Set<String> userIdsWithAccess = userIdsWrapper.fetchSet();
        
        // Equal sizes plus every current id found in the desired set means the memberships already
        // match. For example, current {a,b} against desired {a,c} has equal size but b is missing,
        // so an update follows.
        if (currentUsers.size() == userIdsWithAccess.size()) {
            needsUpdate = false;
            for (IUser currentUser : currentUsers) {
                if (!userIdsWithAccess.contains(currentUser.getUserId())) {
                    needsUpdate = true;
                    break;
                }
            }
        }
        
        if (needsUpdate) {
            log.trace(MessageFormat.format("Updating user group membership for {0}", userGroup.getName()));
            // The new membership is built only from the desired ids, so the write replaces the
            // group's members rather than adding to them.
            for (String userId : userIdsWithAccess) {
                JSONObject userObj = new JSONObject();
                try {
                    userObj.put("type", "JTS_USER");
                    userObj.put("id", userId);
                    userObj.put("name", userId);                // TODO Consult JTS for name?
                    usersToGrantAccess.add(JtsUser.createNew(userObj));
                } catch (JSONException e) {
                    // An id that cannot be turned into a user is logged and left out of the new
                    // membership.
                    log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorAddingUser"), userId, userGroup.getResourceId()), e);
                }
            }
            
            // currentVersion is passed so the write is made against the membership just read; the
            // returned version becomes the new last processed version.
            return userGroupStore.setUsersInGroup(userGroup.getResourceId(), usersToGrantAccess, currentVersion).getVersion();
        } else {
            return currentVersion;
        }
    }
}
