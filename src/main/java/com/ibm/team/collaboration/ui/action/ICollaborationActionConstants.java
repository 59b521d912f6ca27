/*
 * Holds the identifier string of the collaboration command context.
 */
package com.ibm.team.collaboration.ui.action;

public interface ICollaborationActionConstants{

    public static final String COLLABORATION_CONTEXT = "com.ibm.team.collaboration.ui.commands";

}
