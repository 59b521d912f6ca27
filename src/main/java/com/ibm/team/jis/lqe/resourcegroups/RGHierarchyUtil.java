/*
 * Turns a flat map of resource groups, linked by parent id, into a JSON tree for display.
 * Permissions are first defaulted for the groups. Then the tree is walked recursively from the
 * root id: each level scans all groups for those whose parent matches, sorts them by locale-aware
 * label, and emits one JSON object per group. Each object carries its permission details and any
 * nested children. The root itself is never emitted, and groups whose parent chain does not reach
 * the root are left out.
 */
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

	public static class ResourceGroupComparator extends ObjectComparator<IResourceGroup> {
		public ResourceGroupComparator(Enumeration<Locale> locales) {
			super(locales);
		}

		@Override
		public String getPrimaryKey(IResourceGroup group) {
			// Groups without a label sort by their id, so a mix of labelled and unlabelled groups
			// still gets a total order.
			return (group.getLabel() == null) ? group.getGroupId() : group.getLabel();
		}
	}

	public static class UserComparator extends ObjectComparator<IUser> {

		public UserComparator(Enumeration<Locale> locales) {
			super(locales);
		}

		@Override
		public String getPrimaryKey(IUser user) {
			// Users sort by user id using the requested locales.
			return user.getUserId();
		}
	}

	public static JSONObject createResourceGroupHierarchy(String mimeType, String permHrefPrefix,
			Map<String, IResourceGroup> groups, Map<String, IResourceGroupPermissions> permissions,
			Enumeration<Locale> locales) throws JSONException {
		if (groups == null)
			throw new IllegalArgumentException("groups must not be null");
		if (permissions == null)
			throw new IllegalArgumentException("permissions must not be null");

		JSONObject hierarchy = new JSONObject();
		// The defaulted map replaces the caller's map for the rest of the walk, so groups without
		// explicit permissions can still get permission fields.
		permissions = RGUtil.getDefaultedPermissions(groups, permissions);
		// The tree declares permissions-href as the item identifier, so each emitted permissions
		// href must be unique across the tree.
		hierarchy.put("identifier", "permissions-href");
		hierarchy.put("label", "label");
		JSONArray items = new JSONArray();
		hierarchy.put("items", items);
		addChildHierarchy(RGConstants.ROOT_GROUP_ID, items, mimeType, permHrefPrefix, groups, permissions, locales);
		return hierarchy;
	}

	private static void addChildHierarchy(String parentId, JSONArray childArray, String mimeType, String permHrefPrefix,
			Map<String, IResourceGroup> groups, Map<String, IResourceGroupPermissions> permissions,
			Enumeration<Locale> locales) throws JSONException {
		// A null parent id ends the recursion quietly instead of failing.
		if (parentId == null)
			return;
		if (childArray == null)
			throw new IllegalArgumentException("children must not be null");
		List<IResourceGroup> children = new ArrayList<IResourceGroup>();
		// Each call scans every group, so building the tree costs about one full scan per emitted
		// group.
		for (IResourceGroup group : groups.values()) {
			if (parentId.equals(group.getParentId())) {
				children.add(group);
			}
		}
		Collections.sort(children, new ResourceGroupComparator(locales));
		for (IResourceGroup group : children) {
			// recurse to add child nodes
			JSONObject child = new JSONObject();
			// The object is appended before its fields are set. The array keeps the reference, so
			// the later puts still show up in the output.
			childArray.add(child);
			child.put("group-href", group.getGroupId());
			child.put("permissions-href", RGUtil.createPermHref(permHrefPrefix, group.getGroupId()));
			// intercept the default index "Lifecycle Query Engine" and
			// provide a customizable for it
			String label;
			// Only the default index group gets a localized label, built from a message formatted
			// with the engine name. Other groups keep their stored label, which may be null.
			if (!RGConstants.DEFAULT_INDEX_GROUP_ID.equals(group.getGroupId())) {
				label = group.getLabel();
			} else {
				label = MessageFormat.format(
						Messages.getClientString("resourcegroups.defaultIndexLabel", locales),
						"Lifecycle Query Engine"); //$NON-NLS-1$
			}
			// end group label interceptor
			child.put("label", label);
			if(group.getGroupType() != null)
				child.put("type", group.getGroupType().name());
			IResourceGroupPermissions rgp = permissions.get(group.getGroupId());
			// Permission fields, etag included, appear only when the defaulted map has an entry
			// for this group.
			if (rgp != null) {
				child.put("permissions-etag", RGUtil.constructETag(rgp.getVersion(), mimeType));
				child.put("inheritPermissions", rgp.getInheritPermissions());
				if (!rgp.getAuthorizedUsers().isEmpty()) {
					JSONArray userArray = new JSONArray();
					ArrayList<IUser> users = new ArrayList<IUser>(rgp.getAuthorizedUsers().values());
					// Users and user-group ids are both sorted, so the JSON output is stable for
					// the same input and locales.
					Collections.sort(users, new UserComparator(locales));
					for (IUser user : users) {
						userArray.add(user.getJSON());
					}
					child.put("authorizedUsers", userArray);
				}
				if (!rgp.getAuthorizedUserGroupIDs().isEmpty()) {
					ArrayList<String>groupIds = new ArrayList<String>(rgp.getAuthorizedUserGroupIDs());
					Collections.sort(groupIds, new StringComparator(locales));
					child.put("authorizedUserGroupIDs", groupIds, false);
				}
			}
			JSONArray grandChildren = new JSONArray();
			addChildHierarchy(group.getGroupId(), grandChildren, mimeType, permHrefPrefix, groups, permissions, locales);
			// Leaves get no children key at all, rather than an empty array.
			if (grandChildren.size() > 0) {
				child.put("children", grandChildren);
			}
		}
	}
}
