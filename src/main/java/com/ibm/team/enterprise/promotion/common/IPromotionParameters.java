/*
 * Defines read-only accessors for what a promotion request carries: the source build result and
 * target build definition, the streams and baselines involved, a property map for each side, and
 * the kind of promotion build.
 */
package com.ibm.team.enterprise.promotion.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Map;

/**
 * Encapsulates the promotion parameters for a Promotion request.
 */
public interface IPromotionParameters {

	/* getter methods */
	public IBuildResultHandle getSourceBuildResultHandle();
	public IBuildDefinitionHandle getTargetBuildDefinitionHandle();
	public IBaselineHandle[] getBaselineHandles();
	public IWorkspaceHandle getSourceStreamHandle();
	public IWorkspaceHandle getTargetStreamHandle();
	/**
	 * Properties for each side come as plain string-to-string maps, one keyed from the source
	 * build result and one from the target definition.
	 */
	public Map<String, String> getSourceBuildResultProperties();
	public Map<String, String> getTargetBuildDefinitionProperties();
	public PromotionInfo.PromotionBuildType getPromotionBuildType();
	
}
