package com.ibm.team.enterprise.build.preprocess.common;

import com.ibm.team.build.common.model.IBuildConfigurationElement;

/**
 * Read-only queries on the kind of build being run. Each answer is a boolean. isFlagSet covers
 * flags without a dedicated method, and isAntDebug is the only query that takes a configuration
 * element.
 */
public interface IEntepriseBuildConditionsChecker
{
    boolean isEntepriseBuild();

    boolean isDependencyBuild();

    boolean isPromotion();

    boolean isFullBuild();

    boolean isTeamBuild();
    
    boolean isPersonalBuild();
    
    boolean isSubsetBuild();

    boolean isSubsetBuildTemporary();

    boolean isUseGeneratedBuildFile();

    boolean isPreview();

    boolean isFullTeamBuild();

    boolean isFullSubsetBuild();
    
    boolean isLegacyRebuild();
    
    /**
     * Used to say rebuild: delete the previous output and redo the build from scratch
     * 
     * @return
     */
    boolean isRebuild();

    boolean isPreprocessOnly();

    boolean isDeleteLoadBeforeFetch();
    
    boolean isAntDebug(IBuildConfigurationElement item);
    

    /**
     * for custom defined properties, verify if they are set
     * 
     * @param flag
     * @return
     */
    boolean isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag flag);
    
    boolean isAllowEarlyTermination();

    boolean isSimulation();
}
