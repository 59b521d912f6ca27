package com.ibm.team.enterprise.build.common.dependencyset;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;

import java.util.List;

/**
 * Representation for a build dependency set.
 * 
 *
 */
public interface IDependencySet {
    
    /**
     * The build was a normal build and not a dependency build. The build result should not 
     * have a DependencySet JCR item.
     */
    public static final int REASON_NOT_A_DEPENDENCY_BUILD = -1;

    /**
     * The build did not request a dependency build. The build result should have a DependencySet
     * JCR item but the reasons field is 0.
     */
    public static final int REASON_NO_REASONS = 0;
    
    /**
     * A file changed.
     */
    public static final int REASON_FILE_CHANGED = 1;

    /**
     * A dependency changed.
     */
    public static final int REASON_DEPENDENCIES_CHANGED = 2;

    /**
     * A dependency of a dependency changed.
     */
    public static final int REASON_GENERATED_INPUTS_CHANGED = 3;

    /**
     * A file that is output from a build can be rebuilt.
     */
    public static final int REASON_NO_BUILD_MAP = 4;

    /**
     * The content of the dependency set changed.
     */
    public static final int REASON_DEPENDENCY_SET_CHANGED = 5;

    /**
     * A file that is output from a build was changed.
     */
    public static final int REASON_OUTPUT_FILE_CHANGED = 6;
    
    /**
     * About to rebuild the build regardless if there are changes.
     */
    public static final int REASON_ALWAYS_BUILD = 7;

    /**
     * Returns the List of IInputBuildFile objects that make up the physical dependencies.
     * 
     * @return the physical dependencies.
     */
    public List<IInputBuildFile> getPhysicalDependencies();
    
    /**
     * Returns the IInputBuildFile object that corresponds to the self dependency.
     * 
     * @return the self dependency.
     */
    public IInputBuildFile getSelfDependency();

}
