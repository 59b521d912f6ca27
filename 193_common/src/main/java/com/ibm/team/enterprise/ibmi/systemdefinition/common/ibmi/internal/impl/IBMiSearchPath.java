/*
 * Search path tied to the IBM i platform; all search behavior comes from the shared base class,
 * and this class only supplies the platform name and a fresh instance of its own type.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.AbstractSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;

/**
 * Implementation of a Search Path for IBM i.
 * 
 *
 */
public class IBMiSearchPath extends AbstractSearchPath implements IIBMiSearchPath
{
	
    /**
     * Default constructor.
     */
    public IBMiSearchPath() {
        super();
    }
    
    
    public String getPlatform() 
    {
        return PLATFORM;
    }
    
    /**
     * Returns a new, empty IBMiSearchPath, not a copy of this one's contents.
     */
    protected ISystemDefinition newInstance()
    {
        return new IBMiSearchPath();
    }

}
