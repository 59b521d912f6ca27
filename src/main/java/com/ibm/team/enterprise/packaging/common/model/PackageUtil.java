package com.ibm.team.enterprise.packaging.common.model;

public class PackageUtil {
	/**
	 * Constructs a slug for the IPackage.
	 * @param buildResultUUID build result UUID
	 * @param buildDefinitionUUID build definition UUID
	 * @return
	 */
	public final static String generateSlug(String buildResultUUID, String buildDefinitionUUID)
	{
		// Must match Package.generateSlug exactly. For "A", "B" it gives
		// "_buildResultUUID=A_buildDefinitionUUID=B".
		StringBuffer slugBuffer = new StringBuffer();
		slugBuffer.append("_");
		slugBuffer.append("buildResultUUID");
		slugBuffer.append("=");
		slugBuffer.append(buildResultUUID).append("_").append("buildDefinitionUUID");
		slugBuffer.append("=");
		slugBuffer.append(buildDefinitionUUID);
		
		return slugBuffer.toString();
	}
}
