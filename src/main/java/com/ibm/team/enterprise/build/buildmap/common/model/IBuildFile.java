package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.IAuditable;

/**
 * Common base of IInputBuildFile and IOutputBuildFile, so these paths and the HFS flag apply to
 * both kinds.
 */
public interface IBuildFile extends IBuildFileHandle,
		IAuditable
{
	public String getBuildFile ();
	public void setBuildFile(String buildFile);

	public String getBuildPath ();
	public void setBuildPath(String buildPath);

	/**
	 * The name of the object in the promotion build system for this build file
	 * 
	 * @return promotion build path
	 */
	public String getPromotionBuildPath();
	public void setPromotionBuildPath(String promotionBuildPath);

    public boolean isHFS();
    public void setHFS(boolean HFS);
}
