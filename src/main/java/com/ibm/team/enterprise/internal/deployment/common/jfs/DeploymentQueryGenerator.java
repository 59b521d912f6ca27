package com.ibm.team.enterprise.internal.deployment.common.jfs;

import com.ibm.team.enterprise.deployment.common.jfs.DeploymentJFSConstants;

/**
 * Util class for generating query statements regarding deployment and load/deploy info.
 *
 */
public class DeploymentQueryGenerator implements DeploymentJFSConstants {

	
	/**
	 * Generates the query string for all the deployments regarding the specified package UUID, deployment UUID
	 * and packageResultUUID. Any of the specified UUIDs could be null.
	 * 
	 * @param packageDefinitionUUID The package definition UUID
	 * @param deploymentDefinitionUUID The deployment definition UUID
	 * @param packageResultUUID  The package result UUID
	 * @return The query string
	 */
	public static String getAllDeployedPackagesQuery (String packageDefinitionUUID, 
													  String deploymentDefinitionUUID, 
													  String packageResultUUID){
		
		// A null build agent UUID adds no agent filter.
		return getAllDeployedPackagesQuery(packageDefinitionUUID, deploymentDefinitionUUID,packageResultUUID, null);
	}
	/**
	 * Generates the query string for all the deployments regarding the specified package UUID, deployment UUID
	 * and packageResultUUID. Any of the specified UUIDs could be null.
	 * 
	 * @param packageDefinitionUUID The package definition UUID
	 * @param deploymentDefinitionUUID The deployment definition UUID
	 * @param packageResultUUID  The package result UUID
	 * @param buildAgentUUID  The build agent UUID
	 * @return The query string
	 */
	public static String getAllDeployedPackagesQuery (String packageDefinitionUUID, String deploymentDefinitionUUID, 
			String packageResultUUID, String buildAgentUUID){
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(getDeploymentNSPrefix() ).append("\n"); //$NON-NLS-1$
		buffer.append(getDeployNSPrefix() ).append("\n"); //$NON-NLS-1$

		buffer.append("SELECT  ?packageResultUUID ?deploymentResultUUID ?packageDefinitionUUID  "+ //$NON-NLS-1$
		"?deploymentDefinitionUUID ?buildAgentUUID " +  //$NON-NLS-1$
		"\n"); //$NON-NLS-1$
		buffer.append("WHERE\n"); //$NON-NLS-1$
		buffer.append("{\n");  //$NON-NLS-1$
		// A null argument drops only its literal filter. The matching variable pattern is still
		// emitted, so every selected column stays bound.
		if (packageDefinitionUUID != null){
			buffer.append("  ?index   deployment:packageDefinitionUUID   \"").append(escapeLiteral(packageDefinitionUUID)).append("\"  .\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (deploymentDefinitionUUID != null){
			buffer.append("  ?index   deployment:deploymentDefinitionUUID   \"").append(escapeLiteral(deploymentDefinitionUUID)).append("\"  .\n");   //$NON-NLS-1$ //$NON-NLS-2$
		}
		buffer.append("  ?index   deployment:deploymentDefinitionUUID  ?deploymentDefinitionUUID .\n");//$NON-NLS-1$
		buffer.append("  ?index   deployment:packageDefinitionUUID   ?packageDefinitionUUID   .\n");    //$NON-NLS-1$

		if (buildAgentUUID != null){
			buffer.append("  ?index   deployment:buildAgentUUID   \"").append(escapeLiteral(buildAgentUUID)).append("\"  .\n");      //$NON-NLS-1$ //$NON-NLS-2$
		}
		buffer.append("  ?index   deployment:buildAgentUUID   ?buildAgentUUID    .\n"); //$NON-NLS-1$
		
		// The query returns one row per deploy entry, so a deployment with three deploys gives
		// three rows that repeat its definition and agent UUIDs.
		buffer.append("  ?index   deployment:deploy   ?deploy  .\n");   //$NON-NLS-1$

		if (packageResultUUID != null){
			buffer.append("  ?deploy  deploy:packageResultUUID   \"").append(escapeLiteral(packageResultUUID)).append("\"  .\n");  //$NON-NLS-1$//$NON-NLS-2$ 
		}
		buffer.append("  ?deploy  deploy:packageResultUUID  ?packageResultUUID   .\n"); //$NON-NLS-1$
		buffer.append("  ?deploy  deploy:deploymentResultUUID  ?deploymentResultUUID  .\n"); //$NON-NLS-1$
		buffer.append("}\n"); //$NON-NLS-1$

		return buffer.toString();

	}
		
	//----------------------------------------------------------------------
	// Private methods
	//----------------------------------------------------------------------
	
	private static String getDeploymentNSPrefix() {
		return getNSPrefix("deployment",  "http://www.ibm.com/team/enterprise/deployment/");//$NON-NLS-1$ //$NON-NLS-2$
	}
	private static String getDeployNSPrefix() {
		return getNSPrefix("deploy",  "http://www.ibm.com/team/enterprise/deployment/deploy/");//$NON-NLS-1$ //$NON-NLS-2$
	}	
	private static String getLoadNSPrefix() {
		return getNSPrefix("load",  "http://www.ibm.com/team/enterprise/deployment/load/");//$NON-NLS-1$ //$NON-NLS-2$
	}	

	private static String getNSPrefix(String prefix, String ns) {
		return new StringBuilder("PREFIX ") //$NON-NLS-1$
				.append(prefix).append(": <").append( ns).append(">").toString(); 	 //$NON-NLS-1$ //$NON-NLS-2$
	}

	// Escapes backslashes and double quotes so a value stays inside its quoted query literal
	private static String escapeLiteral(String value) {
		// For example, the value a"b becomes a\"b, and a lone backslash becomes two.
		return value.replace("\\", "\\\\").replace("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
