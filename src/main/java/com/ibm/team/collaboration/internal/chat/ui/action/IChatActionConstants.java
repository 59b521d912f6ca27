package com.ibm.team.collaboration.internal.chat.ui.action;

/**
 * Provides group identifiers for chat action contributions.
 */
public interface IChatActionConstants {

    /**
     * Special group for taskbar style options
     */
    public static final String GROUP_STYLE = "group.style"; //$NON-NLS-1$

    /**
     * Special group for chat related options.
     */
    public static final String GROUP_CHAT = "group.chat"; //$NON-NLS-1$
}
