package com.ibm.team.process.ide.ui;

import com.ibm.team.process.common.IProcessArea;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Proposal provider for extension points that contribute attribute values.
 * 
 */
public interface IAttributeValueProposalProvider {
    
    /**
     * Computes attribute value proposals for the given process area and content-assist context.
     */
    public IProcessCompletionProposal[] computeProposals(IProcessArea processArea, IProcessProposalContext context, IProgressMonitor monitor);
    
}
