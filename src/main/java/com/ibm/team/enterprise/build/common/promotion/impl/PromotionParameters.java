/*
 * Carries the source and target handles, the property maps and the promoted-file lists for one
 * promotion, all fixed at construction. It derives the promotion build type from the source build
 * result properties. It also answers whether a given versionable was promoted as a linked type or
 * as an impacted type. Every getter returns the stored reference, not a copy.
 */
package com.ibm.team.enterprise.build.common.promotion.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.common.promotion.IPromotionParameters;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionInfo;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This class is used to save and transfer source and target parameters for a promotion.
 */
public class PromotionParameters implements IPromotionParameters {
	
	private final IBaselineHandle[] fBaselineHandles;
	private final IBuildResultHandle fSourceBuildResultHandle;
	private final IBuildDefinitionHandle fTargetBuildDefinitionHandle;
	private final IWorkspaceHandle fTargetStreamHandle;
	private final Map<String, String> fSourceBuildResultProperties;
	private final Map<String, String> fSourceBuildResultDSDefProperties;
	private final Map<String, String> fTargetBuildDefinitionProperties;
	private final IWorkspaceHandle fSourceWorkspaceHandle;
	private final IWorkspaceHandle fTargetWorkspaceHandle;
	private final IWorkspaceHandle fSourceStreamHandle;
	/**
	 * This is the only non-final field, but it is set once in the constructor and has no setter.
	 */
	private PromotionInfo.PromotionBuildType type;
	/**
	 * These lists may be null; the two membership checks below treat null as empty.
	 */
	private final List<UUID> linkedTypePromotedFiles;
	private final List<UUID> impactedTypePromotedFiles;

	
	
	/**
	 * The constructor takes the target build definition properties as a Hashtable, which rejects
	 * null keys and values, while the two source maps are plain Maps.
	 */
	public PromotionParameters(IWorkspaceHandle sourceWorkspaceHandle, IBuildResultHandle sourceBuildResultHandle, IWorkspaceHandle targetWorkspaceHandle, IBuildDefinitionHandle targetBuildDefinitionHandle, IBaselineHandle[] baselineHandles, 
			IWorkspaceHandle sourceStreamHandle, IWorkspaceHandle targetStreamHandle, Map<String, String> sourceBuildResultProperties, Map<String, String> sourceDSDefBuildResultProperties, Hashtable<String, String> targetBuildDefinitionProperties,  List<UUID> linkedTypePromotedFiles, List<UUID> impactedTypePromotedFiles){
		
		fBaselineHandles = baselineHandles;
		fSourceBuildResultHandle = sourceBuildResultHandle;
		fSourceStreamHandle = sourceStreamHandle;
		fTargetBuildDefinitionHandle = targetBuildDefinitionHandle;
		fTargetStreamHandle = targetStreamHandle;
		// A null property map becomes an immutable empty map, so the getters never return null for
		// these three maps.
		fSourceBuildResultProperties = sourceBuildResultProperties == null ? Collections.<String, String>emptyMap() :sourceBuildResultProperties;
		fSourceBuildResultDSDefProperties = sourceDSDefBuildResultProperties == null ? Collections.<String, String>emptyMap() :sourceDSDefBuildResultProperties;
		fTargetBuildDefinitionProperties = targetBuildDefinitionProperties == null ? Collections.<String, String>emptyMap() :targetBuildDefinitionProperties;
		
		// The check uses the raw source properties argument, which may be null, not the defaulted
		// field. IBM i is tested before z/OS, so it wins if both tests match. If neither matches,
		// the type falls back to oldzos.
		if (IBuildUtility.isIBMiDependencyBuild(sourceBuildResultProperties)){
			type = PromotionInfo.PromotionBuildType.ibmi;
		}else if (IBuildUtility.isZOSDependencyBuild(sourceBuildResultProperties)){
			type = PromotionInfo.PromotionBuildType.zos;
		}else{
			type = PromotionInfo.PromotionBuildType.oldzos;
		}
		
		// The lists are stored as passed, so later changes to them by the caller show up in the
		// membership checks.
		this.linkedTypePromotedFiles = linkedTypePromotedFiles;
		this.impactedTypePromotedFiles = impactedTypePromotedFiles;
		this.fSourceWorkspaceHandle = sourceWorkspaceHandle;
		this.fTargetWorkspaceHandle = targetWorkspaceHandle;
	}
	

	@Override
	public IBaselineHandle[] getBaselineHandles() {
		return fBaselineHandles;
	}

	@Override
	public IBuildResultHandle getSourceBuildResultHandle() {
		return fSourceBuildResultHandle;
	}

	@Override
	public IWorkspaceHandle getSourceStreamHandle() {
		return fSourceStreamHandle;
	}

	@Override
	public IBuildDefinitionHandle getTargetBuildDefinitionHandle() {
		return fTargetBuildDefinitionHandle;
	}

	@Override
	public IWorkspaceHandle getTargetStreamHandle() {
		return fTargetStreamHandle;
	}

	@Override
	public Map<String, String> getSourceBuildResultProperties() {
		return fSourceBuildResultProperties;
	}
	
	@Override
	public Map<String, String> getSourceBuildResultDSDefProperties() {
		return fSourceBuildResultDSDefProperties;
	}

	@Override
	public Map<String, String> getTargetBuildDefinitionProperties() {
		return fTargetBuildDefinitionProperties;
	}
	
	@Override
	public PromotionInfo.PromotionBuildType getPromotionBuildType(){
		return type;
	}

	@Override
	public boolean isLinkedTypePromotedFile(IVersionableHandle versionableHandle) {
		
		// Membership compares the handle's item UUID with the listed UUIDs; a null handle or a
		// null list returns false.
		if (versionableHandle != null && linkedTypePromotedFiles != null && linkedTypePromotedFiles.contains(versionableHandle.getItemId())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isImpactedTypePromotedFile(IVersionableHandle versionableHandle) {
		
		// This follows the same rule as the linked check, but against the impacted list.
		if (versionableHandle != null && impactedTypePromotedFiles != null && impactedTypePromotedFiles.contains(versionableHandle.getItemId())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public IWorkspaceHandle getSourceWorkspaceHandle() {
		
		return fSourceWorkspaceHandle;
	}
	
	@Override
	public IWorkspaceHandle getTargetWorkspaceHandle() {
		
		return fTargetWorkspaceHandle;
	}

		
}
