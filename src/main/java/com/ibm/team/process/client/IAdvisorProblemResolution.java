package com.ibm.team.process.client;

import com.ibm.team.process.common.advice.IAdvisorInfo;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A resolution that applies to an advisor problem.
 */
public interface IAdvisorProblemResolution {
    /**
     * Returns the resolution label.
     *  
     * @return a short text label for the resolution
     */
    public String getLabel();
    
    /**
     * Returns the resolution description.
     *  
     * @return a description text for this resolution or <code>null</code>
     */
    public String getDescription();
    
    /**
     * Executes the resolution.
     * 
     * @param info the advisor info object
     * @param monitor a progress monitor or <code>null</code>
     */
    public void run(IAdvisorInfo info, IProgressMonitor monitor);
    
    /**
     * Returns whether this resolution may be applicable or not. A <code>false</code> result acts as a veto and suppresses
     * this resolution, whereas a <code>true</code> result does not guarantee that this resolution can really apply.
     * For example, it might happen that an associated delegate vetoes.
     * <p>
     * This computation may be performed often and therefore it is important that implementations return 
     * quickly.
     *  
     * @param info the advisor info object
     * @return <code>true</code> iff this resolution may be applicable in the given context
     */
    public boolean mayBeApplicable(IAdvisorInfo info);
}
