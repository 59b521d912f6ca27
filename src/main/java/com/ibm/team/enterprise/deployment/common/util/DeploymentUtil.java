/*
 * Joins three identifiers into one key string made of labeled name=value pairs.
 */
package com.ibm.team.enterprise.deployment.common.util;

public class DeploymentUtil {
    /**
     * For inputs a, b, c the result is
     * _packageDefinitionUUID=a_deploymentDefinitionUUID=b_buildAgentUUID=c, and a null argument is
     * written as the text null.
     */
    public static String generateSlug(String packageDefinitionUUID, String deploymentDefinitionUUID, String buildAgentUUID) {
    	 StringBuffer  buffer= new StringBuffer();
    	 buffer.append("_packageDefinitionUUID");
    	 buffer.append("=");
    	 buffer.append(packageDefinitionUUID);
    	 buffer.append("_deploymentDefinitionUUID").append("=");
    	 buffer.append(deploymentDefinitionUUID);
    	 buffer.append("_buildAgentUUID");
    	 buffer.append("=");
    	 buffer.append(buildAgentUUID);
    	 return buffer.toString();
    }
}
