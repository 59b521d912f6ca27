/*
 * Holds the localized user-visible strings of the chat UI. The static initializer calls
 * NLS.initializeMessages, which loads the resource bundle named by BUNDLE_NAME and assigns each
 * public static String field the value whose key equals the field's name. Callers read the fields
 * directly, as the action classes do for labels, tooltips, dialog texts and job names. Adding a
 * string therefore means adding both a field here and a key of the same name in the bundle's
 * properties file.
 */
package com.ibm.team.collaboration.internal.chat.ui;

import org.eclipse.osgi.util.NLS;

public final class ChatMessages extends NLS {
    /**
     * Base name of the properties bundle; it equals this class's fully qualified name, so NLS
     * looks for ChatMessages.properties and its locale variants in this same package.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.collaboration.internal.chat.ui.ChatMessages"; //$NON-NLS-1$

    /**
     * Private because the class only holds static fields that NLS fills in.
     */
    private ChatMessages() {
        //Do not instantiate
    }

    /**
     * Field names are the bundle keys and must match exactly, including case and suffix. NLS fills
     * a field without a matching key with a placeholder text naming that key rather than leaving
     * it null. Fields must stay public, static and non-final so NLS can assign them.
     */
    public static String ChatMeetingAttributePart_0;

    public static String ChatMeetingAttributePart_1;

    public static String ChatMeetingAttributePart_10;

    public static String ChatMeetingAttributePart_13;

    public static String ChatMeetingAttributePart_15;

    public static String ChatMeetingAttributePart_16;

    public static String ChatMeetingAttributePart_19;

    public static String ChatMeetingAttributePart_2;

    public static String ChatMeetingAttributePart_21;

    public static String ChatMeetingAttributePart_23;

    public static String ChatMeetingAttributePart_3;

    public static String ChatMeetingAttributePart_4;

    /**
     * The _PLURAL and _SINGULAR suffixes are simply part of two separate keys; nothing in this
     * class chooses between them.
     */
    public static String ChatMeetingAttributePart_5_PLURAL;

    public static String ChatMeetingAttributePart_5_SINGULAR;

    public static String ChatMeetingAttributePart_6;

    public static String ChatMeetingAttributePart_7;

    public static String ChatMeetingAttributePart_9;

    public static String ChatMeetingTranscriptModel_0;

    public static String ChatMeetingTranscriptModel_1;

    public static String ChatMeetingTranscriptModel_2;

    public static String ChatMeetingTranscriptModel_3;

    public static String ChatMeetingTranscriptModel_4;

    public static String ChatMeetingTranscriptModel_5;

    public static String ChatMeetingView_0;

    public static String ChatMeetingView_1;

    public static String ChatMeetingView_11;

    public static String ChatMeetingView_12;

    public static String ChatMeetingView_13;

    public static String ChatMeetingView_14;

    public static String ChatMeetingView_15;

    public static String ChatMeetingView_16;

    public static String ChatMeetingView_17;

    public static String ChatMeetingView_18;

    public static String ChatMeetingView_2;

    public static String ChatMeetingView_21;

    public static String ChatMeetingView_22;

    public static String ChatMeetingView_23;

    public static String ChatMeetingView_24;

    public static String ChatMeetingView_25;

    public static String ChatMeetingView_3;

    public static String ChatMeetingView_4;

    public static String ChatMeetingView_5;

    public static String ChatMeetingView_7;

    public static String ChatMeetingView_8;

    public static String ChatMeetingView_9;

    public static String ChatMeetingViewer_0;

    public static String ChatMeetingViewer_1;

    public static String ChatMeetingViewer_10;

    public static String ChatMeetingViewer_11;

    public static String ChatMeetingViewer_12;

    public static String ChatMeetingViewer_13;

    public static String ChatMeetingViewer_14;

    public static String ChatMeetingViewer_15;

    public static String ChatMeetingViewer_16;

    public static String ChatMeetingViewer_18;

    public static String ChatMeetingViewer_19;

    public static String ChatMeetingViewer_2;

    public static String ChatMeetingViewer_20;

    public static String ChatMeetingViewer_21;

    public static String ChatMeetingViewer_22;

    public static String ChatMeetingViewer_23;

    public static String ChatMeetingViewer_24;

    public static String ChatMeetingViewer_25;

    public static String ChatMeetingViewer_26;

    public static String ChatMeetingViewer_27;

    public static String ChatMeetingViewer_28;

    public static String ChatMeetingViewer_29;

    public static String ChatMeetingViewer_3;

    public static String ChatMeetingViewer_30;

    public static String ChatMeetingViewer_31;

    public static String ChatMeetingViewer_32;

    public static String ChatMeetingViewer_33;

    public static String ChatMeetingViewer_34;

    public static String ChatMeetingViewer_35;

    public static String ChatMeetingViewer_36;

    public static String ChatMeetingViewer_37;

    public static String ChatMeetingViewer_38;

    public static String ChatMeetingViewer_39;

    public static String ChatMeetingViewer_4;

    public static String ChatMeetingViewer_40;

    public static String ChatMeetingViewer_41;

    public static String ChatMeetingViewer_42;

    public static String ChatMeetingViewer_43;

    public static String ChatMeetingViewer_44;

    public static String ChatMeetingViewer_45;

    public static String ChatMeetingViewer_46;

    public static String ChatMeetingViewer_47;

    public static String ChatMeetingViewer_49;

    public static String ChatMeetingViewer_5;

    public static String ChatMeetingViewer_50;

    public static String ChatMeetingViewer_52;

    public static String ChatMeetingViewer_53;

    public static String ChatMeetingViewer_55;

    public static String ChatMeetingViewer_56;

    public static String ChatMeetingViewer_57;

    public static String ChatMeetingViewer_58;

    public static String ChatMeetingViewer_59;

    public static String ChatMeetingViewer_6;

    public static String ChatMeetingViewer_60;

    public static String ChatMeetingViewer_61;

    public static String ChatMeetingViewer_62;

    public static String ChatMeetingViewer_63;

    public static String ChatMeetingViewer_64;

    public static String ChatMeetingViewer_65;

    public static String ChatMeetingViewer_7;

    public static String ChatMeetingViewer_8;

    public static String ChatMeetingViewer_9;

    public static String ChatMeetingViewerUI_0;

    public static String ChatMeetingViewerUI_1;

    /**
     * Title and message of the repository choice dialog opened by
     * CollaborationChatPlugin.selectTeamRepository.
     */
    public static String CollaborationChatPlugin_0;

    public static String CollaborationChatPlugin_1;

    /**
     * Read by InviteContributorsAction. 0 to 2 are its label, description and tooltip; 3, 4, 6 and
     * 8 are the contributor dialog's title, message, separator label and shell text. 5 is the job
     * name, and 7 is the error message used when a chosen contributor is not active.
     */
    public static String InviteContributorsAction_0;

    public static String InviteContributorsAction_1;

    public static String InviteContributorsAction_2;

    public static String InviteContributorsAction_3;

    public static String InviteContributorsAction_4;

    public static String InviteContributorsAction_5;

    public static String InviteContributorsAction_6;

    public static String InviteContributorsAction_7;

    public static String InviteContributorsAction_8;

    /**
     * Read by RemoveTopicAction: 0, 2 and 3 are label, description and tooltip, 1 is the job name
     * and 4 the progress task name.
     */
    public static String RemoveTopicAction_0;

    public static String RemoveTopicAction_1;

    public static String RemoveTopicAction_2;

    public static String RemoveTopicAction_3;

    public static String RemoveTopicAction_4;

    /**
     * Read by ResumeChatAction: 0 to 2 are label, description and tooltip, 3 is the job name.
     */
    public static String ResumeChatAction_0;

    public static String ResumeChatAction_1;

    public static String ResumeChatAction_2;

    public static String ResumeChatAction_3;

    public static String SendFileAction_0;

    public static String SendFileAction_1;

    public static String SendFileAction_2;

    public static String SendFileAction_4;

    public static String SendFileAction_5;

    public static String StartChatAction_0;

    public static String StartChatAction_1;

    public static String StartChatAction_2;

    public static String StartChatAction_3;

    public static String StartChatAction_4;

    public static String StartChatAction_5;

    public static String StartChatAction_6;

    public static String StartChatAction_7;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ChatMessages.class);
    }
}
