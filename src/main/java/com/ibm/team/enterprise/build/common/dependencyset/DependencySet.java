package com.ibm.team.enterprise.build.common.dependencyset;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.common.dependencyset.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Implements a DependencySet. 
 * 
 *
 */
public class DependencySet implements IDependencySet {
    
    /**
     * Matched exactly and case-sensitively against IInputBuildFile.getType() to find the self
     * entry.
     */
    private static final String TYPE_SELF = "SELF"; //$NON-NLS-1$

    /**
     * Holds the caller's list as given. The self entry stays in it, and getPhysicalDependencies
     * returns this same reference.
     */
    List<IInputBuildFile> fPhysicalDependencies;
    IInputBuildFile fSelf = null;

    /** 
     * Constructor for DependencySet.
     * 
     * 
     * @param dependencies the List of IInputBuildFile instances that represent
     * the content of this dependency set. The list must contain a "SELF" entry
     * for the self dependency.
     * @throws TeamRepositoryException if dependencies does not include a SELF dependency
     */
    public DependencySet(List<IInputBuildFile> dependencies) throws TeamRepositoryException
    {
        fPhysicalDependencies = dependencies;
        // Only the first entry whose type is SELF is kept, and later SELF entries are ignored. An
        // empty list leaves fSelf null and fails below.
        for (IInputBuildFile inputBuildFile : dependencies) {
            if (inputBuildFile.getType().equals(TYPE_SELF)) {
                fSelf = inputBuildFile;
                break;
            }
        }
        // After construction fSelf is never null, so getSelfDependency needs no null check.
        if (fSelf==null) {
            throw new TeamRepositoryException(Messages.DependencySet_MissingSelfDependency);
        }
        
    }
    
    /**
     * @see com.ibm.team.enterprise.build.common.dependencyset.IDependencySet#getPhysicalDependencies()
     */
    @Override
    public List<IInputBuildFile> getPhysicalDependencies() {
        return fPhysicalDependencies;
    }

    /**
     * @see com.ibm.team.enterprise.build.common.dependencyset.IDependencySet#getSelfDependency()
     */
    @Override
    public IInputBuildFile getSelfDependency() {
        return fSelf;
    }

}
