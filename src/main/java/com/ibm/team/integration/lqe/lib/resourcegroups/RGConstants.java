package com.ibm.team.integration.lqe.lib.resourcegroups;

/**
 * Define global constants for the resource group support.
 * 
 * <br/>
 * <br/>
 * 
 * IMPORTANT: This class must define only constants.
 */

public class RGConstants {

	/**
	 * These keys are shared by the toJSON methods and the JSON constructors, so readers and
	 * writers must use the same names.
	 */
	public static final String JSON_KEY_RESOURCE_GROUP_ID = "resourceGroupID";

	public static final String JSON_KEY_INHERIT_PERMISSIONS = "inheritPermissions";
	public static final String JSON_KEY_AUTHORIZED_USERS = "authorizedUsers";
	public static final String JSON_KEY_AUTHORIZED_USER_GROUP_IDS = "authorizedUserGroupIDs";
	public static final String JSON_KEY_PERMISSIONS = "permissions";
	public static final String JSON_KEY_LABEL = "label";
	public static final String JSON_KEY_DESCRIPTION = "description";
	public static final String JSON_KEY_TYPE = "type";
	public static final String JSON_KEY_PARENT_GROUP_ID = "parentGroupID";

	public static final String JSON_KEY_GROUP_HREF = "group-href";
	public static final String JSON_KEY_PERM_HREF = "permissions-href";
	public static final String JSON_KEY_PERM_ETAG = "permissions-etag";

	public static final String JSON_KEY_CHILDREN = "children";
	public static final String JSON_KEY_IDENTIFIER = "identifier";
	public static final String JSON_KEY_ITEMS = "items";

	public static final String JSON_KEY_PROVIDER_GROUPS = "providerGroups";
	public static final String JSON_KEY_PROVIDER_TYPE = "providerType";

	/**
	 * Parameter name and record types used when groups and permissions are kept in the key-value
	 * store.
	 */
	public static final String KVSTORE_PARAM_RG_ID = "resource_group_id";
	public static final String KVSTORE_TYPE_RG = "resource_group";
	public static final String KVSTORE_TYPE_RGP = "resource_group_permissions";

	/**
	 * ID of the root group.
	 */
	public static final String ROOT_GROUP_ID = "x-lqe:root-resource-group".intern();

	/**
	 * ID of the group covering the LQE index.
	 */
	public static final String DEFAULT_INDEX_GROUP_ID = "x-lqe:default-index-resource-group"
			.intern();

	/**
	 * Label of the group covering the LQE index.
	 */
	public static final String DEFAULT_INDEX_GROUP_LABEL = "LQE Index";

	/**
	 * ID of the root group for contributed vocabularies.
	 */
	public static final String VOCABULARIES_GROUP_ID = "http://galbenia.net/ns/lqe#Vocabulary";

	/**
	 * Root group for contributed vocabularies
	 */
	public static final IResourceGroup VOCABULARIES_GROUP = new BasicResourceGroup(
			RGConstants.VOCABULARIES_GROUP_ID, RGConstants.DEFAULT_INDEX_GROUP_ID, "",
			"", ResourceGroupType.DATASOURCE);

	/**
	 * The root group does not inherit and authorizes no users or user groups, at version 0. The
	 * permission walk in RGUtil stops here and grants nothing.
	 */
	public static final IResourceGroupPermissions DEFAULT_ROOT_PERMISSIONS = new ResourceGroupPermissions(
			false, null, null, 0L);

	/**
	 * RGUtil.isDefaultConfig tests for this exact instance by reference, so an equal copy is not
	 * recognized as the default.
	 */
	public static final IResourceGroupPermissions DEFAULT_INDEX_PERMISSIONS = new ResourceGroupPermissions(
			false, null, null, 0L);

	/**
	 * All other groups inherit by default, so a group without stored permissions takes its access
	 * from its parent chain.
	 */
	public static final IResourceGroupPermissions DEFAULT_RESOURCE_GROUP_PERMISSIONS = new ResourceGroupPermissions(
			true, null, null, 0L);

}
