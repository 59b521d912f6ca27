/*
 * Holds the deployment JFS vocabulary: XML namespace URIs, prefixes, ID fragments, qualified
 * element names and namespace declaration attributes. Most element and attribute names are built
 * at compile time by joining one of three prefixes with a local name, so a prefix change flows
 * into each constant derived from it. As interface fields, all of these are implicitly public,
 * static and final.
 */
package com.ibm.team.enterprise.deployment.common.jfs;

import com.ibm.team.enterprise.automation.common.jfs.JFSConstants;

/**
 * Constants for JFS
 *
 */
public interface DeploymentJFSConstants extends JFSConstants {

	static final String DEPLOYMENT_NAMESPACE = "team_enterprise_deployment"; //$NON-NLS-N$

	/**
	 * The load and deploy URIs extend this base URI with one more path segment, and each URI ends
	 * with a slash.
	 */
	static final String XMLNS_DEPLOYMENT = "http://www.ibm.com/team/enterprise/deployment/"; //$NON-NLS-N$
	static final String XMLNS_DEPLOYMENT_LOAD = "http://www.ibm.com/team/enterprise/deployment/load/"; //$NON-NLS-N$
	static final String XMLNS_DEPLOYMENT_DEPLOY = "http://www.ibm.com/team/enterprise/deployment/deploy/"; //$NON-NLS-N$
	static final String XMLNS_MANIFEST = "http://www.ibm.com/team/enterprise/deployment/manifest/"; //$NON-NLS-N$

	/**
	 * These prefixes feed every ELEMENT_ and ATTR_ constant below, so renaming one changes the
	 * serialized names of all constants derived from it.
	 */
	static final String DEPLOYMENT_NS_PREFIX = "deployment"; //$NON-NLS-N$
	static final String LOAD_NS_PREFIX = "load"; //$NON-NLS-N$
	static final String DEPLOY_NS_PREFIX = "deploy"; //$NON-NLS-N$
	
	/** Fragments used for the JFS ID */
	static final String SLUG_PACKAGE_DEFINITION_UUID = "_packageDefinitionUUID="; //$NON-NLS-1$
	static final String SLUG_DEPLOYMENT_DEFINITION_UUID = "_deploymentDefinitionUUID="; //$NON-NLS-1$
	/**
	 * Deployment.generateSlug appends these in a fixed order, each followed by its UUID value,
	 * giving for UUIDs P, D and B:
	 * "_packageDefinitionUUID=P_deploymentDefinitionUUID=D_buildAgentUUID=B".
	 */
	static final String SLUG_BUILD_AGENT_UUID = "_buildAgentUUID="; //$NON-NLS-1$

	/**
	 * Evaluates to "deployment:packageDefinitionUUID"; each name here is a prefix plus a local
	 * name.
	 */
	static final String ELEMENT_PACKAGE_DEFINITION_UUID = DEPLOYMENT_NS_PREFIX + ":packageDefinitionUUID"; //$NON-NLS-N$
	static final String ELEMENT_DEPLOYMENT_DEFINITION_UUID = DEPLOYMENT_NS_PREFIX + ":deploymentDefinitionUUID"; //$NON-NLS-N$
	static final String ELEMENT_BUILD_AGENT_UUID = DEPLOYMENT_NS_PREFIX + ":buildAgentUUID"; //$NON-NLS-N$
	static final String ELEMENT_ROLLBACK_LOCATION = DEPLOYMENT_NS_PREFIX + ":rollbackLocation"; //$NON-NLS-1$
	static final String ELEMENT_ROLLBACK_DEPLOY_RESULT_UUID = DEPLOYMENT_NS_PREFIX + ":rollbackDeployResultUUID"; //$NON-NLS-1$
	
	static final String ELEMENT_LOAD = DEPLOYMENT_NS_PREFIX + ":load"; //$NON-NLS-N$
	static final String ELEMENT_LOAD_PACKAGE_RESULT_UUID = LOAD_NS_PREFIX + ":packageResultUUID"; //$NON-NLS-N$
	/**
	 * Evaluates to "load:deploymentResultUUID".
	 */
	static final String ELEMENT_LOAD_BUILD_RESULT_UUID = LOAD_NS_PREFIX + ":deploymentResultUUID"; //$NON-NLS-N$
	static final String ELEMENT_LOAD_SUMMARY_WORK_ITEM_ID = LOAD_NS_PREFIX + ":summaryWorkItemId"; //$NON-NLS-N$
	static final String ELEMENT_LOAD_SUMMARY_WORK_ITEM_UUID = LOAD_NS_PREFIX + ":summaryWorkItemUUID"; //$NON-NLS-N$
	static final String ELEMENT_LOAD_PACKAGE_LOCATION = LOAD_NS_PREFIX + ":packageLocation"; //$NON-NLS-1$

	static final String ELEMENT_DEPLOY = DEPLOYMENT_NS_PREFIX + ":deploy"; //$NON-NLS-N$
	static final String ELEMENT_DEPLOY_PACKAGE_RESULT_UUID = DEPLOY_NS_PREFIX + ":packageResultUUID"; //$NON-NLS-N$
	static final String ELEMENT_DEPLOY_BUILD_RESULT_UUID = DEPLOY_NS_PREFIX + ":deploymentResultUUID"; //$NON-NLS-N$
	static final String ELEMENT_DEPLOY_SUMMARY_WORK_ITEM_ID = DEPLOY_NS_PREFIX + ":summaryWorkItemId"; //$NON-NLS-N$
	static final String ELEMENT_DEPLOY_SUMMARY_WORK_ITEM_UUID = DEPLOY_NS_PREFIX + ":summaryWorkItemUUID"; //$NON-NLS-N$
	static final String ELEMENT_DEPLOY_MANIFEST = DEPLOY_NS_PREFIX + ":manifest"; //$NON-NLS-1$

	/**
	 * Evaluates to "xmlns:deployment"; the next two give "xmlns:deploy" and "xmlns:load".
	 */
	static final String ATTR_DEPLOYMENT_NS = "xmlns:" + DEPLOYMENT_NS_PREFIX; //$NON-NLS-N$
	static final String ATTR_DEPLOY_NS = "xmlns:" + DEPLOY_NS_PREFIX; //$NON-NLS-N$
	static final String ATTR_LOAD_NS = "xmlns:" + LOAD_NS_PREFIX; //$NON-NLS-N$

}
