/*
 * Describes one file in a promotion: name, type, SCM location, deployability and a settable
 * timestamp.
 */
package com.ibm.team.enterprise.promotion.common;

public interface IPromotableFile {

	public String getName();
	
	public boolean isDeployable();
	
	public long getTimestamp();
	
	public void setTimestamp(long timestamp);
	
	public String getType();
	
	public String getScmLocation();
	
}
