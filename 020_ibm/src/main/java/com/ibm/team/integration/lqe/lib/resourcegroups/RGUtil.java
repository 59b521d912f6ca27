package com.ibm.team.integration.lqe.lib.resourcegroups;

import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.Charsets;

/**
 * Resource group utilities
 *
 */
public class RGUtil {

    /**
     * Create resource group permission href
     * @param prefix  permission url prefix
     * @param groupId  groupId
     * @return resource group permission href
     */
    public static String createPermHref(String prefix, String groupId) {
        try {
            // The Base64 URL-safe alphabet (letters, digits, '-' and '_') needs no URI quoting, so
            // the URI step keeps the encoded id unchanged. A null prefix becomes the text "null".
            return new StringBuilder(String.valueOf(prefix)).append(new URI(null, urlEncodeGroupId(groupId), null).toString()).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encode a group id so that it matches the resource group url
     *
     * @param groupId  groupId to encode
     * @return  the encoded group id
     */
    public static String urlEncodeGroupId(String groupId) {
        try {
            // Encodes as URL-safe Base64 without '=' padding. For example, "ab" (bytes 0x61 0x62)
            // becomes "YWI", not "YWI=".
            return Base64.encodeBase64URLSafeString(groupId.getBytes(Charsets.UTF_8.name()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Decode a group id so that it matches the resource group url
     *
     * @param groupId  groupId to decode
     * @return  the decoded group id
     */
    public static String urlDecodeGroupId(String groupId) {
        try {
            // decodeBase64 accepts the URL-safe alphabet and missing padding, so this reverses
            // urlEncodeGroupId.
            return new String(Base64.decodeBase64(groupId), Charsets.UTF_8.name());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Filter resource groups by user access
     *
     * User's name or userGroups must be assigned to the resource group or
     * to directly or indirectly inherit from a parent it does. Groups only bulk
     * manage resource groups and are not resource groups themselves.
     *
     * @param userName  name of user
     * @param userGroups  groups associated with user
     * @param resourceGroups  existing resource groups
     * @param perms  map of resource group permissions assigned to each group
     * @param caseInsensitiveMatching, true if case insensitive matching is desired
     * @return  Map of groups that are permitted
     */
    public static Map<String, IResourceGroup> getPermittedResourceGroups(
            String userName,
            Set<String> userGroups,
            Map<String, IResourceGroup> resourceGroups,
            Map<String, IResourceGroupPermissions> perms,
            final boolean caseInsensitiveMatching) {
        Map<String, IResourceGroup> permittedGroups = new HashMap<String, IResourceGroup>();

        // Permissions defaulted if necessary
        perms = getDefaultedPermissions(resourceGroups, perms);

        // A group is permitted if its own permissions, or those of any ancestor reached through
        // the inherit chain, admit the user. The result is always keyed by the starting group's
        // id, never by the ancestor's.
        for (IResourceGroup group : resourceGroups.values()) {
            String groupId = group.getGroupId();
            String currentGroupStr = groupId;
            // Not null, because getDefaultedPermissions has added an entry for every group in
            // resourceGroups.
            IResourceGroupPermissions currentGroupPerm = perms.get(group.getGroupId());
            IResourceGroup currentGroup = group;

            if (isPermitted(userName, userGroups, currentGroupPerm, caseInsensitiveMatching)) {
                // if user can access group then it gets added to group list
                permittedGroups.put(groupId, group);
            }

            // if inherit permissions then we need to walk perms hierarchy
            // from this group to root
            while (currentGroupPerm.getInheritPermissions()) {
                String permissionParentGroupId = currentGroup.getPermissionParentId();
                if (permissionParentGroupId != null) {
                    currentGroup = resourceGroups.get(permissionParentGroupId);
                } else {
                    currentGroup = null;
                }
                if (currentGroup == null) {
                    // should not be able to get here --> inheriting from group which does not exist --> fail
                    throw new IllegalStateException(MessageFormat.format("Resource group inherits from unknown parent. groupId={0} parentId={1}", 
                            currentGroupStr, permissionParentGroupId));
                }
                currentGroupStr = currentGroup.getGroupId();
                // Not null, because the parent is in resourceGroups and so was defaulted above.
                currentGroupPerm = perms.get(currentGroup.getGroupId());
                if (isPermitted(userName, userGroups, currentGroupPerm, caseInsensitiveMatching)) {
                    permittedGroups.put(groupId, group);
                }
            }
        }
        return permittedGroups;
    }

    /**
     * Inner method that determines access to a single resource permission set.
     *
     * @param userName
     * @param userGroups
     * @param perm
     * @param caseInsensitiveMatching, true if case insensitive matching is desired
     * @return  true if permitted
     */
    private static boolean isPermitted(
            String userName,
            Set<String> userGroups,
            IResourceGroupPermissions perm,
            final boolean caseInsensitiveMatching) {
        // Case-sensitive matching is a key lookup. Case-insensitive matching scans every key.
        if (!caseInsensitiveMatching && perm.getAuthorizedUsers().containsKey(userName)) {
            return true;
        }
        if (caseInsensitiveMatching && containsCaseInsensitive(userName, perm.getAuthorizedUsers().keySet())) {
            return true;
        }
        // With null or empty userGroups, only the user checks can grant access.
        if (userGroups != null && !userGroups.isEmpty()) {
            // Any one of the userGroups allows access to the group
            Iterator<String> gidIt = perm.getAuthorizedUserGroupIDs().iterator();
            while (gidIt.hasNext()) {
                String gid = gidIt.next();
                if (userGroups.contains(gid)) { return true; };
            }
        }
        return false;
    }

    /**
     * Adds default permissions for every group, and every permission parent,
     * that has no permissions specified.
     *
     * @param resourceGroups
     * @param perms
     * @return  The complete set of permissions - missing permissions are replaced with default permissions
     */
    public static Map<String, IResourceGroupPermissions> getDefaultedPermissions(
            Map<String, IResourceGroup> resourceGroups,
            Map<String, IResourceGroupPermissions> perms) {
        // Works on a copy, so the caller's map is never modified. perms must not be null.
        Map<String, IResourceGroupPermissions> ret = new HashMap<String, IResourceGroupPermissions>(perms);

        for (IResourceGroup group : resourceGroups.values()) {
            // If no permission specified for group (inferring the default for group type), store default
            String rgId = group.getGroupId();
            if (!ret.containsKey(rgId)) {
                ret.put(rgId, getDefaultPermissions(rgId));
            }

            // If the parent for inherited permissions has no permission specified (inferring the default for group type),
            // store the default for the permissions parent group
            String permParentId = group.getPermissionParentId();
            if (permParentId != null) {
                // A permission parent that is not itself in resourceGroups still gets a default
                // entry. This keeps the inherit walk from reading a null entry.
                if (!ret.containsKey(permParentId)) {
                    ret.put(permParentId, getDefaultPermissions(permParentId));
                }
            }
        }
        return ret;
    }

    /**
     * Get default permissions for group.
     *
     * @param groupId  groupId
     * @return  default permissions for groupId
     */
    public static IResourceGroupPermissions getDefaultPermissions(String groupId) {
        if (groupId == null) {
            throw new IllegalArgumentException("groupId must not be null");
        }
        // Returns shared constant instances, and isDefaultConfig relies on this identity.
        if (groupId.equals(RGConstants.ROOT_GROUP_ID)) {
            return RGConstants.DEFAULT_ROOT_PERMISSIONS;
        }
        if (groupId.equals(RGConstants.DEFAULT_INDEX_GROUP_ID)) {
            return RGConstants.DEFAULT_INDEX_PERMISSIONS;
        }
        return RGConstants.DEFAULT_RESOURCE_GROUP_PERMISSIONS;
    }

    /**
     * @param groupId groupId
     * @param perms  permissions to evaluate
     * @return true if permissions match default permissions for groupId
     */
    public static boolean matchesDefaultPermissions(String groupId,
            IResourceGroupPermissions perms) {
        if (groupId == null) {
            throw new IllegalArgumentException("groupId must not be null");
        }

        IResourceGroupPermissions defaults = getDefaultPermissions(groupId);

        // if both are null, then they must be the same
        if (perms == null && defaults == null) {
            return true;
        }

        // otherwise, if either are null, then they can't be equal
        if (perms == null || defaults == null ) {
            return false;
        }

        // Version is not compared. The set and map use content equality, whatever their
        // implementation.
        if( defaults.getInheritPermissions() != perms.getInheritPermissions() ) {
            return false;
        }
        if( !defaults.getAuthorizedUserGroupIDs().equals(perms.getAuthorizedUserGroupIDs()) ) {
            return false;
        }
        if( !defaults.getAuthorizedUsers().equals(perms.getAuthorizedUsers()) ) {
            return false;
        }

        return true;
    }

    /**
     * Construct etag for resources that use version and media type
     *
     * @param version  version of the resource
     * @param contentType - content type for resource
     * @return  eTag for resource
     */
    public static String constructETag(long version, String contentType) {
        StringBuilder s =  new StringBuilder();

            // A weak ETag. For example, version 7 with "application/json" gives
            // W/"7:application/json".
            s.append("W/\"")
             .append(version)
             .append(":")
             .append(contentType)
             .append("\"");

        return s.toString();
    }

    /**
     * True only if the sole entry is the index group and its value is the very
     * DEFAULT_INDEX_PERMISSIONS instance (==). An equal but distinct object does not count.
     */
    public static boolean isDefaultConfig(Map<String, IResourceGroupPermissions> perms) {
        if (perms == null) { return false; }
        if (perms.size() != 1 ) { return false; }
        if (perms.get(RGConstants.DEFAULT_INDEX_GROUP_ID) == RGConstants.DEFAULT_INDEX_PERMISSIONS) {
            return true;
        }
        return false;
    }
	private static boolean containsCaseInsensitive(String s, Set<String> l) {
		for (String string : l) {
			if (string.equalsIgnoreCase(s))
				return true;
		}
		return false;
	}
}
