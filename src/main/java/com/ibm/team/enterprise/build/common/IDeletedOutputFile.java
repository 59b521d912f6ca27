/*
 * Declares a get and set contract for a build output record, whose properties are all strings
 * except the timestamp, which is a long.
 */
package com.ibm.team.enterprise.build.common;

public interface IDeletedOutputFile {

	public String getBuildFile();

	public void setBuildFile(String buildFile);

	public String getBuildPath();

	public void setBuildPath(String buildPath);

	public String getOutputType();

	public void setOutputType(String outputType);

	/**
	 * Typed as a String rather than a boolean, as is the required built UUID below.
	 */
	public String getSequential();

	public void setSequential(String sequential);

	public String getRequireBuiltUUID();

	public void setRequireBuiltUUID(String requireBuiltUUID);

	public void setTimestamp(long timestamp);

	public long getTimestamp();

}
