package com.ibm.team.integration.lqe.lib.resourcegroups;

/**
 * The kind of a resource group in the hierarchy of groups that permissions are given on: the root,
 * the index under it, a data source, and an access context of a data source. Stored and sent by
 * name.
 */
public enum ResourceGroupType {

	ROOT,

	INDEX,

	DATASOURCE,

	ACCESS_CONTEXT
}
