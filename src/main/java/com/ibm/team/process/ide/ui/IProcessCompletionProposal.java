package com.ibm.team.process.ide.ui;

/**
 * Represents the completion proposal.
 * 
 */
public interface IProcessCompletionProposal {
	
	/**
	 * @return the display string for the completion proposal
	 */
	String getDisplayString();
	
	/**
	 * @return the completion string to be inserted in the editor
	 */
	String getReplacementString();

}
