package com.ibm.team.enterprise.build.common.util;

import com.ibm.team.enterprise.build.common.DeletedBuildableFile;
import com.ibm.team.enterprise.build.common.DeletedOuputFile;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;

/**
 * Utility class used to create {@link IDeletedBuildableFile} and {@link IDeletedOutputFile} instances.
 * 
 * 
 * @see IDeletedBuildableFile
 * @see DeletedBuildableFile
 */
public class DeleteFilesUtils {

	/**
	 * Call {@link #createDeletedBuildableFile(String, String, String)
	 * createDeletedBuildableFile(uuid, fileName, null)}.
	 * 
	 * @deprecated - please use method with three parameters
	 * @param uuid
	 *            - the UUID of the file.
	 * @param fileName
	 *            - the path of the file.
	 * @return a new instance of {@link IDeletedBuildableFile}.
	 */
	@Deprecated
	public static IDeletedBuildableFile createDeletedBuildableFile(String uuid, String fileName) {
	    // The component UUID is left null here, unlike the three-argument overload, which passes
	    // it through. The file name is set after construction because the constructor takes only
	    // the two UUIDs.
	    IDeletedBuildableFile result = new DeletedBuildableFile(uuid, null);
		result.setFileName(fileName);
		return result;
	}

	/**
	 * Create a new instance of {@link IDeletedBuildableFile}.
	 * 
	 * @param uuid
	 *            - the UUID of the file.
	 * @param fileName
	 *            - the path of the file.
	 * @param componentUuid 
     *            - the UUID of the component that the file belongs to.
     * 
	 * @return a new instance of {@link IDeletedBuildableFile}.
	 */
    public static IDeletedBuildableFile createDeletedBuildableFile(String uuid, String fileName, String componentUuid) {
	    IDeletedBuildableFile result = new DeletedBuildableFile(uuid, componentUuid);
	    result.setFileName(fileName);
	    return result;
	}
	
	/**
	 * Copies each argument onto a new DeletedOuputFile without checks, so null strings are stored
	 * as given. The timestamp is a primitive long and always has a value.
	 */
	public static IDeletedOutputFile createDeletedOuputFile(String buildFile, String buildPath, String outputType, String sequential,
	        String requireBuiltUUID, long timestamp) {
	    IDeletedOutputFile result = new DeletedOuputFile();
	    result.setBuildFile(buildFile);
	    result.setBuildPath(buildPath);
	    result.setOutputType(outputType);
	    result.setSequential(sequential);
	    result.setRequireBuiltUUID(requireBuiltUUID);
	    result.setTimestamp(timestamp);
	    return result;
	}

}
