package com.ibm.team.process.client;

import com.ibm.team.process.common.advice.IAdvisorInfo;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A delegate to support part of the implementation of an {@link IAdvisorProblemResolution }.
 */
public interface IAdvisorProblemResolutionDelegate {
    /**
     * Execute the resolution, possibly with the help of the provided advisor info.
     * @param info the advisor info object
     * @param monitor a progress monitor or <code>null</code>
     * @return <code>true</code> iff the resolution could be run
     */
    public boolean run(IAdvisorInfo info, IProgressMonitor monitor);
    
    /**
     * Returns whether this resolution delegate may be applicable or not. A <code>false</code> result acts as a veto and suppresses
     * this resolution, whereas a <code>true</code> result does not guarantee that this resolution delegate can really apply.
     * For example, it might happen that another delegate vetoes.
     * <p>
     * This computation may be performed often and therefore it is important that implementations return 
     * quickly.
     *  
     * @param info the advisor info object
     * @return <code>true</code> iff this resolution may be applicable in the given context
     */
    public boolean mayBeApplicable(IAdvisorInfo info);
}
