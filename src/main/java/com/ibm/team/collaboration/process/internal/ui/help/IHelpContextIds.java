package com.ibm.team.collaboration.process.internal.ui.help;

/**
 * The join action sets this ID on its action each time it runs.
 */
public interface IHelpContextIds {
	
	/** 
	 * Join team discussion handler/action, context ID 
	 */
	String HELP_CONTEXT_JOIN_TEAM_DISCUSSION_ACTION = "com.ibm.team.collaboration.ui.join_discussion";		   //$NON-NLS-1$
	
}
