/*
 * Groups promotable files under a source and a target resource, with a settable type.
 */
package com.ibm.team.enterprise.build.common.promotion;

import java.util.List;

public interface IPromotableResource {
	public String getSourceResource();
	public List<IPromotableFile> getFiles();
	public String getTargetResource();
	public void setType(String value);
	public String getType();
}
