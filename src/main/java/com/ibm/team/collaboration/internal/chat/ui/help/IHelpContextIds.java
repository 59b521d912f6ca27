package com.ibm.team.collaboration.internal.chat.ui.help;

/**
 * Ids for help pages.
 */
public interface IHelpContextIds {

    /** Context for chat view */
    public static final String HELP_CONTEXT_CHAT_VIEW = "com.ibm.team.collaboration.ui.chat_view"; //$NON-NLS-1$

    /** Context for starting chat actions */
    public static final String HELP_CONTEXT_START_CHAT_ACTION = "com.ibm.team.collaboration.ui.start_chat"; //$NON-NLS-1$

    /** Context for resuming a chat action */
    public static final String HELP_CONTEXT_RESUME_CHAT_ACTION = "com.ibm.team.collaboration.ui.resume_chat"; //$NON-NLS-1$

    /** Context for removing a topic action */
    public static final String HELP_CONTEXT_REMOVE_TOPIC_ACTION = "com.ibm.team.collaboration.ui.remove_topic"; //$NON-NLS-1$

    /** Context for inviting contributors action */
    public static final String HELP_CONTEXT_INVITE_CONTRIBUTORS_ACTION = "com.ibm.team.collaboration.ui.invite_contributors"; //$NON-NLS-1$

    /** Context for sending file action */
    public static final String HELP_CONTEXT_SEND_FILE_ACTION = "com.ibm.team.collaboration.ui.send_file"; //$NON-NLS-1$


}
