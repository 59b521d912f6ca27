/*
 * Builds the text of SPARQL-style queries over deployment index records: each query is two PREFIX
 * lines followed by a SELECT of five UUID variables and a WHERE block of triple patterns. The
 * public entry points append these lines in a fixed order to one buffer, and the private helpers
 * supply the PREFIX declarations. The four-argument method does all the work, and the
 * three-argument form delegates to it.
 */
package com.ibm.team.enterprise.deployment.common.jfs.impl;

import com.ibm.team.enterprise.deployment.common.jfs.DeploymentJFSConstants;

public class DeploymentQueryGenerator implements DeploymentJFSConstants  {
	/**
	 * Passes null for the build agent, so the query does not restrict which agent did the
	 * deployment.
	 */
	public static String getAllDeployedPackagesQuery(String packageDefinitionUUID, String deploymentDefinitionUUID, String packageResultUUID){
		return getAllDeployedPackagesQuery(packageDefinitionUUID, deploymentDefinitionUUID, packageResultUUID, null);
	}
	
	
	public static String getAllDeployedPackagesQuery(String packageDefinitionUUID, String deploymentDefinitionUUID, String packageResultUUID, String buildAgentUUID){
		StringBuffer buffer = new StringBuffer();

		buffer.append(getDeploymentNSPrefix()).append("\n");
		buffer.append(getDeployNSPrefix()).append("\n");
		buffer.append("SELECT  ?packageResultUUID ?deploymentResultUUID ?packageDefinitionUUID  ?deploymentDefinitionUUID ?buildAgentUUID "+"\n");
		buffer.append("WHERE\n");
		buffer.append("{\n");
		// A non-null argument adds a triple that pins the property to a quoted literal. The
		// unconditional triple for the same property that follows still binds the variable, so the
		// value also appears in the results. For example, packageDefinitionUUID "abc" yields
		// `?index deployment:packageDefinitionUUID "abc" .` followed by the variable pattern.
		if (packageDefinitionUUID!=null){
			buffer.append("  ?index   deployment:packageDefinitionUUID   \"").append(packageDefinitionUUID).append("\"  .\n");
		}
		if (deploymentDefinitionUUID!=null){
			buffer.append("  ?index   deployment:deploymentDefinitionUUID   \"").append(deploymentDefinitionUUID).append("\"  .\n");
		}

		buffer.append("  ?index   deployment:deploymentDefinitionUUID  ?deploymentDefinitionUUID .\n");
		buffer.append("  ?index   deployment:packageDefinitionUUID   ?packageDefinitionUUID   .\n");
		if (buildAgentUUID!=null){
			buffer.append("  ?index   deployment:buildAgentUUID   \"").append(buildAgentUUID).append("\"  .\n");
		}
		buffer.append("  ?index   deployment:buildAgentUUID   ?buildAgentUUID    .\n");

		// Links the index node to a deploy node, and the result UUIDs below are read from that
		// node through the deploy: namespace.
		buffer.append("  ?index   deployment:deploy   ?deploy  .\n");
		
		if (packageResultUUID!=null){
			buffer.append("  ?deploy  deploy:packageResultUUID   \"").append(packageResultUUID).append("\"  .\n");
		}
		
		buffer.append("  ?deploy  deploy:packageResultUUID  ?packageResultUUID   .\n");
		buffer.append("  ?deploy  deploy:deploymentResultUUID  ?deploymentResultUUID  .\n");
		buffer.append("}\n");
		
		return buffer.toString();
	}
	

	
	


	/**
	 * Returns the namespace prefix declaration for the deployment namespace.
	 * 
	 * @return the prefix string
	 */
	private static String getDeploymentNSPrefix() {
		return getNSPrefix("deployment", "http://www.ibm.com/team/enterprise/deployment/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String getDeployNSPrefix() {
		return getNSPrefix("deploy", "http://www.ibm.com/team/enterprise/deployment/deploy/"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private static String getLoadNSPrefix() {
		return getNSPrefix("load", "http://www.ibm.com/team/enterprise/deployment/load/"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	

	
	/**
	 * For example, getNSPrefix("deploy", ns) returns "PREFIX deploy: <ns>" with no trailing
	 * newline, which is why callers append "\n" themselves.
	 */
	private static String getNSPrefix(String prefix, String ns) {
		StringBuilder result = new StringBuilder("PREFIX ").append(prefix).append(": <").append(ns); //$NON-NLS-1$
		result.append('>');
		return result.toString();
	}
	
	
	
}
