package com.ibm.team.integration.lqe.lib.resourcegroups;

import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.Charsets;

/**
 * Utility methods for resource group support.
 */

public class RGUtil {

	/**
	 * Example: prefix "perm/" and group ID "ab" give "perm/YWI". The URI step leaves the Base64url
	 * characters unchanged.
	 */
	public static String createPermHref(String prefix, String groupID) {
		try {
			return prefix + new URI(null, RGUtil.urlEncodeGroupId(groupID), null).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// Use Apache URL Base64 encoder
	public static String urlEncodeGroupId(String groupID) {
		try {
			// URL-safe Base64 uses '-' and '_' and drops '=' padding, so the result fits in a path
			// segment. Failures, including a null ID, are rethrown as IllegalStateException.
			return Base64.encodeBase64URLSafeString(groupID.getBytes(Charsets.UTF_8.name()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// Use Apache URL Base64 decoder
	public static String urlDecodeGroupId(String encodedGroupID) {
		try {
			// The commons-codec decoder reads the URL-safe alphabet and input without padding, so
			// it reverses urlEncodeGroupId.
			return new String(Base64.decodeBase64(encodedGroupID), Charsets.UTF_8.name());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Return the map of resource groups the given user is authorized for. All inherited
	 * permissions are resolved with respect to the given user.
	 * 
	 * @param userId
	 *            the user ID
	 * @param userGroupIds
	 *            the IDs of the user groups the user belongs to; may be null
	 * @param allGroups
	 *            the map of resource groups to filter
	 * @param allPermissions
	 *            the map of resource group permissions
	 * @return the filtered map of resource groups
	 */

	public static Map<String, IResourceGroup> getPermittedResourceGroups(String userId,
			Set<String> userGroupIds, Map<String, IResourceGroup> allGroups,
			Map<String, IResourceGroupPermissions> allPermissions) {
		Map<String, IResourceGroup> resultGroups = new HashMap<String, IResourceGroup>();
		// Defaults are filled in first so every group and every parent it names has an entry.
		// Otherwise the lookups below could return null.
		allPermissions = getDefaultedPermissions(allGroups, allPermissions);
		for (IResourceGroup group : allGroups.values()) {
			String groupId = group.getGroupId();
			IResourceGroupPermissions permissions = allPermissions.get(group.getGroupId());
			IResourceGroup effectiveGroup = group;
			// Walks up until it reaches permissions that do not inherit. The parent chain must
			// reach such a group, because a cycle of inheriting groups never ends.
			done: while (true) {
				if (permissions.getInheritPermissions()) {
					String parentId = effectiveGroup.getParentId();
					// Non-root groups inherit by default, so a group without stored permissions
					// must name a parent that is present in allGroups.
					if (parentId == null) {
						throw new IllegalStateException(MessageFormat.format(
								"Resource group inherits from unknown parent. groupId={0} parentId={1}",
								effectiveGroup.getGroupId(), parentId));
					}
					IResourceGroup parent = allGroups.get(parentId);
					if (parent == null) {
						throw new IllegalStateException(MessageFormat.format(
								"Resource group inherits from unknown parent. groupId={0} parentId={1}",
								effectiveGroup.getGroupId(), parentId));
					}
					effectiveGroup = parent;
					permissions = allPermissions.get(effectiveGroup.getGroupId());
				} else {
					break done;
				}
			}
			// Access is decided by the ancestor's permissions, but the result is keyed by the
			// original group ID and holds the original group.
			if (permissions.getAuthorizedUsers().containsKey(userId) == true) {
				resultGroups.put(groupId, group);
			} else if (userGroupIds != null && userGroupIds.isEmpty() == false) {
				Set<String> authorizedUserGroupIds = permissions.getAuthorizedUserGroupIDs();
				for (String authorizedUserGroupId : authorizedUserGroupIds) {
					if (userGroupIds.contains(authorizedUserGroupId) == true) {
						resultGroups.put(groupId, group);
					}
				}
			}
		}
		return resultGroups;
	}

	/**
	 * Return the map of permissions that contains effective permissions for all given groups. If
	 * all required groups and parent groups have defined permissions, the returned map of
	 * permissions contains all given permissions. If a group has no permissions, the defaults for
	 * this group is added to the returned map of permissions. If a group has a parent group with no
	 * permissions, the defaults for the parent group is added to the returned map of permissions.
	 * 
	 * The provided maps are not modified (shallow copy).
	 * 
	 * @param allGroups
	 *            the required map of groups
	 * @param actualPermissions
	 *            the provided map of permissions
	 * @return a new map of permissions including the defaults
	 */
	public static Map<String, IResourceGroupPermissions> getDefaultedPermissions(
			Map<String, IResourceGroup> allGroups,
			Map<String, IResourceGroupPermissions> actualPermissions) {
		// Shallow copy: the caller's map is left unchanged, but the permission objects are shared.
		Map<String, IResourceGroupPermissions> defaultedPermissions = new HashMap<String, IResourceGroupPermissions>(
				actualPermissions);
		for (IResourceGroup group : allGroups.values()) {
			String groupId = group.getGroupId();
			if (defaultedPermissions.containsKey(groupId) == false) {
				defaultedPermissions.put(groupId, getDefaultPermissions(groupId));
			}
			String parentId = group.getParentId();
			// A parent gets a default entry even when it is missing from allGroups.
			if (parentId != null) {
				if (defaultedPermissions.containsKey(parentId) == false) {
					defaultedPermissions.put(parentId, getDefaultPermissions(parentId));
				}
			}
		}
		return defaultedPermissions;
	}

	/**
	 * Return the default resource group permissions for the given groupId.
	 * 
	 * @param groupId
	 *            the resource group's ID
	 * @return the default permissions
	 */
	public static IResourceGroupPermissions getDefaultPermissions(String groupId) {
		if (groupId == null) {
			throw new IllegalArgumentException("groupId must not be null");
		}
		// Only the root and index groups default to not inheriting. Every other ID gets the
		// inheriting default.
		if (groupId.equals(RGConstants.ROOT_GROUP_ID) == true) {
			return RGConstants.DEFAULT_ROOT_PERMISSIONS;
		}
		if (groupId.equals(RGConstants.DEFAULT_INDEX_GROUP_ID) == true) {
			return RGConstants.DEFAULT_INDEX_PERMISSIONS;
		}
		return RGConstants.DEFAULT_RESOURCE_GROUP_PERMISSIONS;

	}

	/**
	 * Return true if the provided permissions for the given group matches the defaults.
	 * 
	 * @param groupId
	 *            the required groupId
	 * @param permissions
	 *            the permissions for this group
	 * @return true if the given permissions for the group match the defaults
	 */
	public static boolean matchesDefaultPermissions(String groupId,
			IResourceGroupPermissions permissions) {
		if (groupId == null) {
			throw new IllegalArgumentException("groupId must not be null");
		}
		IResourceGroupPermissions defaultPermissions = RGUtil.getDefaultPermissions(groupId);
		if (permissions == null && defaultPermissions == null) {
			return true;
		}
		if (permissions == null || defaultPermissions == null) {
			return false;
		}
		// The version is not compared, so permissions that differ only in ETag version still match
		// the defaults.
		if (defaultPermissions.getInheritPermissions() != permissions.getInheritPermissions()) {
			return false;
		}
		if (defaultPermissions.getAuthorizedUserGroupIDs().equals(
				permissions.getAuthorizedUserGroupIDs()) == false) {
			return false;
		}
		if (defaultPermissions.getAuthorizedUsers().equals(permissions.getAuthorizedUsers()) == false) {
			return false;
		}
		return true;
	}

	/**
	 * Example: version 3 and "application/json" give W/"3:application/json", a weak ETag.
	 */
	public static String constructETag(long etagVersion, String mediaType) {
		String result = "W/\"" + etagVersion + ":" + mediaType + "\"";
		return result;
	}

	/**
	 * Return true is the given permission defines the default configuration.
	 * 
	 * @param permissions
	 *            the map of permissions
	 * @return true if the given map of permissions defines the default configuration
	 */
	public static boolean isDefaultConfig(Map<String, IResourceGroupPermissions> permissions) {
		if (permissions == null) {
			return false;
		}
		if (permissions.size() != 1) {
			return false;
		}
		// Reference comparison: the map must hold exactly one entry, and that entry must be the
		// shared index default instance.
		if (permissions.get(RGConstants.DEFAULT_INDEX_GROUP_ID) == RGConstants.DEFAULT_INDEX_PERMISSIONS) {
			return true;
		}
		return false;
	}

}
