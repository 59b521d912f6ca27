package com.ibm.team.enterprise.deployment.common.emf;

public class DeploymentUtil {

	/**
	 * Generates a slug to uniquely identify a deployment
	 * 
	 * @param packageDefinitionUUID
	 * @param deploymentDefinitionUUID
	 * @param buildAgentUUID
	 */
	public static String generateSlug(String packageDefinitionUUID, String deploymentDefinitionUUID, String buildAgentUUID) {
		StringBuffer sb = new StringBuffer();
		// Fixed labels and order make equal ids give equal slugs; a null id appends the text null.
		sb.append("_packageDefinitionUUID=").append(packageDefinitionUUID).append("_deploymentDefinitionUUID=").append(deploymentDefinitionUUID)
				.append("_buildAgentUUID=").append(buildAgentUUID);
		return sb.toString();
	}
}
