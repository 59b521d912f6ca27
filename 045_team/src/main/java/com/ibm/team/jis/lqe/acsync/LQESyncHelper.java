/*
 * Keeps resource-group permissions and user groups in step with access contexts read over HTTP.
 * getAccessContextLists fetches one access context list per distinct ACL URL found on the
 * provider's resource groups, using the HTTP context factory registered for each group's parent
 * id. For each context, setReadAccessForContext finds or creates the user group matching
 * getUserGroupName, rewrites its members when the group's version has moved, and authorizes that
 * group on the resource group keyed by the context URI. setPublicAccess authorizes the fixed group
 * id instead, and accessContextDeleted removes the matching user group. Failures are logged rather
 * than thrown, so one bad context does not stop the others.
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LQESyncHelper extends AbstractSyncHelper {

    private static final Log log = LogFactory.getLog(LQESyncHelper.class);

    private final IResourceGroupPermissionsStore rgpStore;
    private final AccessContextRGProvider rgProvider;
    private final IUserGroupStore userGroupStore;
    /**
     * Keyed by resource group parent id; a resource group whose parent has no entry cannot have
     * its ACL fetched.
     */
    private final Map<String, IHttpContextFactory> httpContextFactoryMap;

    public LQESyncHelper(HttpClient httpClient, Map<String, IHttpContextFactory> httpContextFactoryMap,
            IResourceGroupPermissionsStore rgpStore, AccessContextRGProvider rgProvider, 
            IUserGroupStore userGroupStore) {
        super(httpClient);
        this.rgpStore = rgpStore;
        this.rgProvider = rgProvider;
        this.userGroupStore = userGroupStore;
        this.httpContextFactoryMap = httpContextFactoryMap;
    }

    /**
     * Looks the group up without creating it; a lookup failure is only logged at debug level and
     * treated like no group, so nothing is removed.
     */
    public void accessContextDeleted(AccessContext ac) {
        IUserGroup userGroup = null;
        try {
            userGroup = getUserGroupForAccessContext(ac, false);
        } catch (Exception e) {
            log.debug("Could not find user group associated with access context " + ac.getUri());
        }

        if (userGroup != null) {
            try {
                // Passes the group's current version with the removal; any error here is logged
                // and not rethrown.
                userGroupStore.removeGroup(userGroup.getResourceId(), userGroup.getVersionInfo().getVersion());
                log.debug(MessageFormat.format("Deleted user group {0} since the associated access context has been deleted.", //$NON-NLS-1$
                        userGroup.getName()));
            } catch (Exception e) {
                log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorDeletingUserGroup"), userGroup //$NON-NLS-1$
                        .getName()), e);
            }
        }
    }

    /**
     * Returns every ACL that could be fetched; a resource-group provider failure yields the lists
     * built so far, possibly none, rather than an exception.
     */
    @Override
    public Set<AccessContextList> getAccessContextLists() throws IOException {
        Set<AccessContextList> acls = new HashSet<AccessContextList>();
        Set<String> visited = new HashSet<String>();
        try {
            Map<String, IResourceGroup> acRGs = rgProvider.getResourceGroups(false);
            for (IResourceGroup rg : acRGs.values()) {
                String aclUrl = rg.getAclId();
                // Several resource groups can share one ACL URL and each URL is fetched once, e.g.
                // three groups pointing at two URLs give two fetches.
                if (aclUrl == null || visited.contains(aclUrl)) {
                    continue;
                }
                
                IHttpContextFactory httpContextFactory = httpContextFactoryMap.get(rg.getParentId());
                if (httpContextFactory != null) {
                    try {
                        acls.add(getAccessContextList(aclUrl, httpContextFactory));
                        // Marked visited only after a successful fetch, so a URL that failed is
                        // tried again for the next resource group that refers to it.
                        visited.add(aclUrl);
                    } catch (Exception e) {
                        log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorFetchingAcl"), //$NON-NLS-1$
                                aclUrl), e);
                    }
                } else {
                    log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorFetchingAcl.noHttpContext"), //$NON-NLS-1$
                            aclUrl));
                }
            }
        } catch (ResourceGroupProviderException e) {
            log.error(Messages.getServerString("LQESyncHelper.errorFetchingResourceGroups"), e); //$NON-NLS-1$
        }

        return acls;
    }

    /**
     * Authorizes the fixed group id on the context's resource group and drops the context's own
     * user group from the authorized set if one exists; no user group is created here.
     */
    @Override
    public void setPublicAccess(AccessContext ac) {
        log.trace(MessageFormat.format("Setting public access to access context {0}.", ac.getUri())); //$NON-NLS-1$
        if (resourceGroupExists(ac)) {
            try {
                IUserGroup userGroup = getUserGroupForAccessContext(ac, false);
    
                // With no user group the id to remove is null, so only the addition happens.
                addGroupToPermissions(ac.getUri(), "588cf039-77bd-35b0-a8d5-1d1fab3f513d", //$NON-NLS-1$
                        userGroup == null ? null : userGroup.getResourceId());
            } catch (Exception e) {
                log.error(
                        MessageFormat
                                .format(Messages.getServerString("LQESyncHelper.errorSettingPublicAccess"), ac.getUri()), e); //$NON-NLS-1$
            }
        } else {
            log.error(MessageFormat
                    .format(Messages.getServerString("LQESyncHelper.errorResourceGroupDoesNotExist"), ac.getUri())); //$NON-NLS-1$
        }
    }

    /**
     * Returns the member version the caller should remember; on any failure, or when the resource
     * group is missing, lastUserGroupVersion comes back unchanged so the next run compares against
     * the same value.
     */
    @Override
    public long setReadAccessForContext(AccessContext ac, IDeferredSet<String> userIdsWrapper,
            long lastUserGroupVersion) {
        log.trace(MessageFormat.format("Setting read access for access context {0}", ac.getUri())); //$NON-NLS-1$
        if (resourceGroupExists(ac)) {
            try {
                // create is true here, so the group exists after this call even for a context seen
                // for the first time.
                IUserGroup userGroup = getUserGroupForAccessContext(ac, true);
    
                long membersVersion = updateUserGroupMembership(userGroup, userIdsWrapper, lastUserGroupVersion);
    
                // The reverse of setPublicAccess: the context's group is added and the fixed group
                // id removed, so a context switches between the two modes.
                addGroupToPermissions(ac.getUri(), userGroup.getResourceId(), "588cf039-77bd-35b0-a8d5-1d1fab3f513d"); //$NON-NLS-1$
                return membersVersion;
            } catch (Exception e) {
                log.error(MessageFormat.format(Messages.getServerString("LQESyncHelper.errorSettingPermission"), //$NON-NLS-1$
                        ac.getUri()), e);
            }
        } else {
            log.error(MessageFormat
                    .format(Messages.getServerString("LQESyncHelper.errorResourceGroupDoesNotExist"), ac.getUri())); //$NON-NLS-1$
        }
        return lastUserGroupVersion;
    }

    /**
     * A context has a resource group when the provider's map holds its URI as a key; a provider
     * failure counts as absent.
     */
    private boolean resourceGroupExists(AccessContext ac) {
        try {
            Map<String, IResourceGroup> groups = rgProvider.getResourceGroups(false);
            return groups.containsKey(ac.getUri());
        } catch (ResourceGroupProviderException e) {
            log.error(e);
            return false;
        }
    }

    /**
     * Adds userGroupId to the resource group's authorized user groups and optionally removes
     * another, writing through the store with the version just read, and returns the stored
     * version, new or unchanged. If userGroupId is already present nothing is written, so
     * userGroupToRemove also stays.
     */
    private long addGroupToPermissions(String resourceGroupId, String userGroupId, String userGroupToRemove) throws ResourceGroupException {
        IResourceGroupPermissions rgpCurrent;

        try {
            rgpCurrent = rgpStore.getPermissions(resourceGroupId, false);
        } catch (ResourceNotFoundException e) {
            // A resource group with no stored permissions starts from the defaults, which the
            // write below then stores.
            rgpCurrent = RGUtil.getDefaultPermissions(resourceGroupId);
        }
        long version = rgpCurrent.getVersion();
        if (!rgpCurrent.getAuthorizedUserGroupIDs().contains(userGroupId)) {
            Set<String> updatedAuthorizedGroupIds = new HashSet<String>(rgpCurrent.getAuthorizedUserGroupIDs());
            updatedAuthorizedGroupIds.add(userGroupId);
            if (userGroupToRemove != null) {
                updatedAuthorizedGroupIds.remove(userGroupToRemove);
            }
            // The inherit flag and the individually authorized users are carried over unchanged;
            // only the group set differs.
            return rgpStore.setPermissions(resourceGroupId, rgpCurrent.getInheritPermissions(),
                    rgpCurrent.getAuthorizedUsers(), updatedAuthorizedGroupIds, version).getVersion();
        }
        return version;
    }

    /**
     * Scans every group in the store and returns the first whose name equals the context's group
     * name, so the cost grows with the number of groups. When none matches, a group is created
     * only if create is true, otherwise null is returned.
     */
    private IUserGroup getUserGroupForAccessContext(AccessContext ac, boolean create)
    throws UserGroupException.UserGroupStorageException, UserGroupException.UserGroupDuplicateKeyException,
            UserGroupException.UserGroupInvalidInputException {
        RestSet<IUserGroup> userGroups = userGroupStore.getAllGroups();
        String acGroupName = getUserGroupName(ac);
        for (IUserGroup userGroup : userGroups.resources()) {
            if (userGroup.getName().equals(acGroupName)) {
                return userGroup;
            }
        }
        if (create) {
            IUserGroup newGroup = new LocalUserGroup(acGroupName, MessageFormat.format(
                    Messages.getServerString("ACSync.usergroup.desc"), ac.getUri())); //$NON-NLS-1$
            // The instance returned by the store replaces the local one so the caller gets its
            // resource id.
            newGroup = userGroupStore.addGroup(newGroup);
            return newGroup;
        }

        return null;
    }

    /**
     * Makes the group's members equal the user ids in userIdsWrapper and returns the resulting
     * member version. The version check runs before fetchSet, so an unchanged group never loads
     * the deferred set.
     */
    private long updateUserGroupMembership(IUserGroup userGroup, IDeferredSet<String> userIdsWrapper,
            long lastUserGroupVersion) throws Exception {

        RestSet<IUser> usersResource = userGroupStore.getUsersInGroup(userGroup.getResourceId());
        Set<IUser> currentUsers = usersResource.resources();
        Set<IUser> usersToGrantAccess = new HashSet<IUser>();
        long currentVersion = usersResource.getVersionInfo().getVersion();
        // Unchanged since the last run, so the members are taken as already synced.
        if (currentVersion == lastUserGroupVersion) {
            log.trace(MessageFormat
                    .format("Current group version {0} for user group {1} is equal to last processed version {2}", 
                    currentVersion, userGroup.getResourceId(), lastUserGroupVersion));
            return currentVersion;
        }
        log.trace(MessageFormat.format(
                "Current user group version {0} for user group {1} has been updated since last processed version {2}",
                currentVersion, userGroup.getResourceId(), lastUserGroupVersion));
        boolean needsUpdate = true;
        Set<String> userIdsWithAccess = userIdsWrapper.fetchSet();
        // Same size plus every current member id in the target set means the sets are equal, e.g.
        // members {a,b} and target {b,a} skip the write, while target {a,c} or {a,b,c} triggers
        // it.
        if (currentUsers.size() == userIdsWithAccess.size()) {
            needsUpdate = false;
            for (IUser currentUser: currentUsers) {
                if (!userIdsWithAccess.contains(currentUser.getUserId())) {
                    needsUpdate = true;
                    break;
                }
            }
        }

        if (needsUpdate) {
            log.trace(MessageFormat.format("Updating user group membership for {0}", userGroup.getName()));
            // Builds the complete new member set rather than a difference; a user whose JSON
            // cannot be built is logged and left out of the group.
            for (String userId : userIdsWithAccess) {
                JSONObject userObj = new JSONObject();
                try {
                    userObj.put("type", "JTS_USER"); //$NON-NLS-1$ //$NON-NLS-2$
                    userObj.put("id", userId); //$NON-NLS-1$
                    userObj.put("name", userId); //$NON-NLS-1$
                    usersToGrantAccess.add(JtsUser.createNew(userObj));
                } catch (JSONException e) {
                    log.error(MessageFormat.format(
                            Messages.getServerString("LQESyncHelper.errorAddingUser"), userId, userGroup.getResourceId()), e); //$NON-NLS-1$
                }

            }
            // currentVersion is passed with the write, and the version the store returns becomes
            // the value to remember.
            return userGroupStore
                    .setUsersInGroup(userGroup.getResourceId(), usersToGrantAccess, currentVersion)
                    .getVersion();
        }
        // The version moved but the members already match, so the current version is returned
        // without writing.
        return currentVersion;
    }
}
