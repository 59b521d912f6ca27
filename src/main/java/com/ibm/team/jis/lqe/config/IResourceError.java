/*
 * Describes an error for one resource URL. The status code and description are read-only here,
 * while errorId, afterRetries and timestamp have setters. All four numeric values are boxed and
 * can be null.
 */
package com.ibm.team.jis.lqe.config;

public interface IResourceError {
	
	public final static String TYPE = "resourceerror";
	
	public String getUrl();
	
	public Integer getStatusCode();
	
	public String getDescription();

	public Integer getErrorId();
	public void setErrorId(Integer errorId);

	public Integer getAfterRetries();
	public void setAfterRetries(Integer afterRetries);
	
	public Long getTimestamp();
	public void setTimestamp(Long timestamp);

}
