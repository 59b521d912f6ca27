package com.ibm.team.jis.lqe.resourcegroups;

import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissions;
import com.ibm.team.integration.lqe.lib.resourcegroups.IUser;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGConstants;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGUtil;
import com.ibm.team.integration.lqe.lib.utils.ObjectComparator;
import com.ibm.team.integration.lqe.lib.utils.StringComparator;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class RGHierarchyUtil {
	/**
	 * Sorts by label, falling back to the group id when the label is null.
	 */
	public static class ResourceGroupComparator extends ObjectComparator<IResourceGroup> {
		public ResourceGroupComparator(Enumeration<Locale> locales) {
			super(locales);
		}
		@Override
		public String getPrimaryKey(IResourceGroup obj) {
			return obj.getLabel() == null ? obj.getGroupId() : obj.getLabel();
		}
	}

	public static class UserComparator extends ObjectComparator<IUser> {
		public UserComparator(Enumeration<Locale> locales) {
			super(locales);
		}
		@Override
		public String getPrimaryKey(IUser obj) {
			return obj.getUserId();
		}
	}

	/**
	 * Create and return a Dojo "tree store" structure specifying the hierarchy of RGs
	 * below the root RG and the permissions data associated with those RGs.
	 *
	 * @param contentType used to construct the permissions ETags
	 * @param permHrefPrefix the prefix of the REST URIs for the Permissions resources
	 * @param resourceGroups must not be null
	 * @param permissions must not be null
	 * @param locales the locales to use when sorting and labelling the hierarchy
	 * @return a Dojo "tree store" represented as a JSON.
	 *
	 * @formatter:off
	 *
	 * The JSON returned is a "tree store" structured as follows:
	 * {
	 *    'identifier': 'permissions-href',
	 *    'label': 'label',
	 *    'items': [ {
	 *                  'group-href':         '<uri-to-resource-group>',
	 *                  'uiParentGroupID':    '<group-href-of-parent-RG>',
	 *                  'parentGroupID':      '<group-href-of-parent-RG-for-permissions>',
	 *                  'permissions-href':   '<uri-to-permissions-for-this-RG>',
	 *                  'label':              '<display-label-for-RG>',
	 *                  'type':               '<RG-type>',
	 *                  'permissions-etag':   '<etag-for-permissions>',
	 *                  'inheritPermissions': <boolean-to-indicate-if-this-RG-has-inherited-permissions?>,
	 *                  'authorizedUsers':    [ <user-json>, ...],
	 *                  'authorizedUserGroupIDs': ['<group-href>', ...],
	 *                  'children':           [ <child-RG-entries>, ... ]
	 *              },
	 *              ...
	 *             ]
	 * }
	 *
	 * @formatter:on
	 *
	 * @throws JSONException
	 */
	public static JSONObject createResourceGroupHierarchy(String contentType, String permHrefPrefix, Map<String, IResourceGroup> resourceGroups, Map<String, IResourceGroupPermissions> permissions, Enumeration<Locale> locales)
			throws JSONException {

		if (resourceGroups == null) {
			throw new IllegalArgumentException("groups must not be null"); //$NON-NLS-1$
		}
		else if (permissions == null) {
			throw new IllegalArgumentException("permissions must not be null"); //$NON-NLS-1$
		}

		JSONObject treeStore = new JSONObject();

		// From here on, lookups use the map returned by RGUtil.getDefaultedPermissions, not the
		// caller's map.
		permissions = RGUtil.getDefaultedPermissions(resourceGroups, permissions);
		
		// Items are identified by permissions-href, so each group's permission href must be unique
		// across the whole tree.
		treeStore.put("identifier", "permissions-href"); //$NON-NLS-1$ //$NON-NLS-2$
		treeStore.put("label", "label"); //$NON-NLS-1$ //$NON-NLS-2$

		JSONArray items = new JSONArray();
		treeStore.put("items", items); //$NON-NLS-1$

		// The root group itself is not an item. Groups whose parent chain never reaches root are
		// never emitted.
		addChildHierarchy(RGConstants.ROOT_GROUP_ID, items, contentType, permHrefPrefix, resourceGroups, permissions, locales);
		
		return treeStore;
	}

	/**
	 * Adds the sorted children of the given RG to the given array, recursing into their own children.
	 */
	private static void addChildHierarchy(String parentResourceGroupId, JSONArray children, String contentType, String uriToGroupMembers, Map<String, IResourceGroup> resourceGroups, Map<String, IResourceGroupPermissions> permissions, Enumeration<Locale> locales)
			throws JSONException {
		// A null parent ends the recursion quietly.
		if (parentResourceGroupId == null) {
			return;
		}
		else if (children == null) {
			throw new IllegalArgumentException("children must not be null"); //$NON-NLS-1$
		}

		List<IResourceGroup> rgChildren = new ArrayList<IResourceGroup>();
		// Each level scans every group, so n groups cost about n squared comparisons. A cycle in
		// parent ids recurses without end.
		for (IResourceGroup rg : resourceGroups.values()) {
			if (parentResourceGroupId.equals(rg.getParentId())) {
				rgChildren.add(rg);
			}
		}
		
		Collections.sort(rgChildren, new ResourceGroupComparator(locales));

		for (IResourceGroup rg : rgChildren) {
			JSONObject rgJson = new JSONObject();
			// Added before it is filled; the array holds the reference, so later puts still appear
			// in the output.
			children.add(rgJson);

			rgJson.put("group-href", rg.getGroupId()); //$NON-NLS-1$
			rgJson.put("uiParentGroupID", rg.getParentId()); //$NON-NLS-1$
			// The display parent and the permission parent may differ; both are emitted.
			rgJson.put("parentGroupID", rg.getPermissionParentId()); //$NON-NLS-1$
			rgJson.put("permissions-href", RGUtil.createPermHref(uriToGroupMembers, rg.getGroupId())); //$NON-NLS-1$

			// The default index group gets a localized label; every other group uses its own
			// label, which may be null.
			String label = RGConstants.DEFAULT_INDEX_GROUP_ID.equals(rg.getGroupId()) ? MessageFormat.format(Messages.getClientString("resourcegroups.defaultIndexLabel", locales), "Lifecycle Query Engine") : rg.getLabel(); //$NON-NLS-1$ //$NON-NLS-2$
			rgJson.put("label", label); //$NON-NLS-1$

			if (rg.getGroupType() != null) {
				rgJson.put("type", rg.getGroupType().name()); //$NON-NLS-1$
			}
			
			// Groups without a permissions entry get no etag, inherit flag or user lists.
			IResourceGroupPermissions rgPermissions = permissions.get(rg.getGroupId());
			if (rgPermissions != null) {
				rgJson.put("permissions-etag", RGUtil.constructETag(rgPermissions.getVersion(), contentType)); //$NON-NLS-1$
				rgJson.put("inheritPermissions", rgPermissions.getInheritPermissions()); //$NON-NLS-1$
				// Empty user and user-group lists are omitted rather than emitted as empty arrays.
				if (!rgPermissions.getAuthorizedUsers().isEmpty()) {
					JSONArray userArray = new JSONArray();
					ArrayList<IUser> users = new ArrayList<>(rgPermissions.getAuthorizedUsers().values());
					Collections.sort(users, new UserComparator(locales));
					for (IUser user : users) {
						userArray.add(user.getJSON());
					}
					rgJson.put("authorizedUsers", userArray); //$NON-NLS-1$
				}
				if (!rgPermissions.getAuthorizedUserGroupIDs().isEmpty()) {
					ArrayList<String> groupIds = new ArrayList<>(rgPermissions.getAuthorizedUserGroupIDs());
					Collections.sort(groupIds, new StringComparator(locales));
					rgJson.put("authorizedUserGroupIDs", groupIds, false); //$NON-NLS-1$
				}
			}

			JSONArray jsonChildren = new JSONArray();
			addChildHierarchy(rg.getGroupId(), jsonChildren, contentType, uriToGroupMembers, resourceGroups, permissions, locales);
			// Leaf items carry no children key at all.
			if (jsonChildren.size() > 0) {
				rgJson.put("children", jsonChildren); //$NON-NLS-1$
			}
		}
	}
}
