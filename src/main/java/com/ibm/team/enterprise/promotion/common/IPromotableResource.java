/*
 * Maps a source resource to a target resource, lists its promotable files and carries a settable
 * type.
 */
package com.ibm.team.enterprise.promotion.common;

public interface IPromotableResource {

	public String getSourceResource();
	
	public java.util.List<IPromotableFile> getFiles();

	public String getTargetResource();
	
	public void setType(String type);
	
	public String getType();
		
}
