/*
 * Read-only set of promotion inputs. It covers the source build result and its properties, the
 * target build definition and its properties, and the component baselines. It also holds the
 * source and target stream and workspace handles.
 */
package com.ibm.team.enterprise.build.common.promotion;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionInfo;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Map;

/**
 * Settings for the get parameters methods of the Advice Controller
 *
 */
public interface IPromotionParameters {
	
    public IBuildResultHandle getSourceBuildResultHandle();
	
    public IBuildDefinitionHandle getTargetBuildDefinitionHandle(); 
	
    public IBaselineHandle[] getBaselineHandles();
	
    public IWorkspaceHandle getSourceStreamHandle();
    public IWorkspaceHandle getSourceWorkspaceHandle();
    
    public IWorkspaceHandle getTargetStreamHandle();
    public IWorkspaceHandle getTargetWorkspaceHandle();
    
    
    /**
     * Each property map is keyed and valued by plain strings.
     */
    public Map<String, String> getSourceBuildResultProperties();
    
    public Map <String, String> getSourceBuildResultDSDefProperties();
    
    public Map <String, String> getTargetBuildDefinitionProperties();
    
    /**
     * The build type is taken from PromotionInfo rather than being held as a free-form string.
     */
    public PromotionInfo.PromotionBuildType getPromotionBuildType();
    
    /**
     * These two predicates classify a versionable as impacted or linked. No matching check for
     * change-set inclusion is offered.
     */
    public boolean isImpactedTypePromotedFile( IVersionableHandle versionable );
    public boolean isLinkedTypePromotedFile( IVersionableHandle versionable );
    
}
