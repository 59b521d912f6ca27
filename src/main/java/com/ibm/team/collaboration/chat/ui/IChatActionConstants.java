package com.ibm.team.collaboration.chat.ui;

/**
 * Provides IDs for elements relating to Chat views and toolbar actions.
 */
public interface IChatActionConstants {

	/**
	 * Any contribution or lookup of the chat viewer must use exactly this identifier.
	 */
	public final static String CHAT_VIEWER_ID = "com.ibm.team.collaboration.ui.chat"; //$NON-NLS-1$
}
