/*
 * Declares paired getters and setters for a build file, build path, output type, sequential value
 * and timestamp, all as strings except the timestamp.
 */
package com.ibm.team.enterprise.build.common;

public interface IParserOutput {
	public String getBuildFile();
	public void setBuildFile(String buildFile);
	
	public String getBuildPath();
	public void setBuildPath(String buildPath);
	
	public String getOutputType();
	public void setOutputType(String outputType);
	
	public String getSequential();
	public void setSequential(String sequential);

	/**
	 * The timestamp is a boxed Long, so it can be null.
	 */
	public Long getTimestamp();
	public void setTimestamp(Long timestamp);
	
	
}
