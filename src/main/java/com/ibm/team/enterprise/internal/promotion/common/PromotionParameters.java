/*
 * Carries the inputs of one promotion: the source build result, the target build definition, the
 * baselines, the source and target streams, and two property maps. All of these are set once in
 * the constructor and handed back unchanged by the getters. The constructor also classifies the
 * promotion from the source build result properties, so the build type is stored rather than
 * worked out on each call.
 */
package com.ibm.team.enterprise.internal.promotion.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.promotion.common.IPromotionParameters;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Map;

public class PromotionParameters implements IPromotionParameters {

	private IBaselineHandle[] fBaselineHandles;
	private IBuildResultHandle fSourceBuildResultHandle;
	private IWorkspaceHandle fSourceStreamHandle;
	private IBuildDefinitionHandle fTargetBuildDefinitionHandle;
	private Map<String, String> fSourceBuildResultProperties;
	private Map<String, String> fTargetBuildDefinitionProperties;
	private IWorkspaceHandle fTargetStreamHandle;
	/**
	 * Set only in the constructor; nothing in the class changes it later.
	 */
	private PromotionInfo.PromotionBuildType type;
	
	public PromotionParameters(IBuildResultHandle sourceBuildResultHandle,
			IBuildDefinitionHandle targetBuildDefinitionHandle,
			IBaselineHandle[] baselineHandles,
			IWorkspaceHandle sourceStreamHandle,
			IWorkspaceHandle targetStreamHandle,
			Map<String, String> sourceBuildResultProperties,
			Map<String, String> targetBuildDefinitionProperties) {
		// References are stored as given, with no copying, so later changes the caller makes to
		// the array or maps show through the getters.
		this.fBaselineHandles = baselineHandles;
		this.fSourceBuildResultHandle = sourceBuildResultHandle;
		this.fSourceStreamHandle = sourceStreamHandle;
		this.fTargetBuildDefinitionHandle = targetBuildDefinitionHandle;
		this.fTargetStreamHandle = targetStreamHandle;
		this.fSourceBuildResultProperties = sourceBuildResultProperties;
		this.fTargetBuildDefinitionProperties = targetBuildDefinitionProperties;

		// Order of tests matters: properties that pass both checks become ibmi, and any map that
		// passes neither falls back to oldzos.
		if (IBuildUtility.isIBMiDependencyBuild(sourceBuildResultProperties)) {
			type = PromotionInfo.PromotionBuildType.ibmi;
		} else if (IBuildUtility.isZOSDependencyBuild(sourceBuildResultProperties)) {
			type = PromotionInfo.PromotionBuildType.zos;
		} else {
			type = PromotionInfo.PromotionBuildType.oldzos;
		}
	}

	@Override
	public IBaselineHandle[] getBaselineHandles() {
		// Returns the stored array itself, so a caller writing into it changes this object's
		// state.
		return this.fBaselineHandles;
	}

	@Override
	public IBuildResultHandle getSourceBuildResultHandle() {
		return this.fSourceBuildResultHandle;
	}

	@Override
	public IWorkspaceHandle getSourceStreamHandle() {
		return this.fSourceStreamHandle;
	}

	@Override
	public IBuildDefinitionHandle getTargetBuildDefinitionHandle() {
		return this.fTargetBuildDefinitionHandle;
	}

	@Override
	public IWorkspaceHandle getTargetStreamHandle() {
		return this.fTargetStreamHandle;
	}

	@Override
	public Map<String, String> getSourceBuildResultProperties() {
		return this.fSourceBuildResultProperties;
	}

	@Override
	public Map<String, String> getTargetBuildDefinitionProperties() {
		return this.fTargetBuildDefinitionProperties;
	}

	@Override
	public PromotionInfo.PromotionBuildType getPromotionBuildType() {
		// Returns the type fixed at construction; later edits to the source properties map do not
		// reclassify it.
		return this.type;
	}
}
