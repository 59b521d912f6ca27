/*
 * Static factories for the message dialogs shown when an accept fails. Most failure kinds (unknown
 * reason, active change sets, gaps) give a dialog offering APPLY_PATCH or CANCEL through the two
 * acceptFailedPart overloads. The resume-gaps and n-way fork cases instead build a dialog with a
 * single OK choice, so the user can only acknowledge them. A help id and help title are attached
 * to the gaps, resume-gaps and fork dialogs.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.viewers.ChoiceEnumeration;
import com.ibm.team.repository.rcp.ui.internal.viewers.ChoiceValue;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Dialog helpers for the accept process
 * 
 */
public class AcceptFailedPart {

    /**
     * The patch choice reuses the factory's OKAY value, so a caller tells the answer apart by
     * comparing against these two values.
     */
    public static ChoiceValue APPLY_PATCH = MessageDialogFactory.OKAY;
    public static ChoiceValue CANCEL = MessageDialogFactory.CANCEL;

    public static  IPartFactory acceptFailedGapsPart() {
        return acceptFailedPart(
                Messages.AcceptFailedPart_0,
                "com.ibm.team.filesystem.ide.ui.action_contentacceptandpatches", //$NON-NLS-1$
                Messages.AcceptFailedPart_HELP_TEXT_CONTENT_ACCEPT);
    }
    /**
     * Unlike acceptFailedGapsPart, it offers no patch option; the one choice carries the value 1.
     */
    public static  IPartFactory acceptFailedResumeGapsPart() {

        ChoiceValue choice = new ChoiceValue(IDialogConstants.OK_LABEL, new Integer(1));
        return new MessageDialogFactory(
                new ChoiceEnumeration().add(choice),
                MessageDialogFactory.getImageForType(1),
                Messages.AcceptFailedPart_5,
                Messages.AcceptFailedPart_6,
                "com.ibm.team.filesystem.ide.ui.action_contentacceptandpatches", //$NON-NLS-1$
                Messages.AcceptFailedPart_HELP_TEXT_CONTENT_ACCEPT);
    }

    /**
     * Same dialog as acceptFailedActivePart; only the message text differs.
     */
    public static  IPartFactory acceptFailedYourActivePart() {
        return acceptFailedPart(Messages.AcceptFailedPart_1);
    }

    public static  IPartFactory acceptFailedActivePart() {
        return acceptFailedPart(Messages.AcceptFailedPart_2);
    }

    /**
     * Shared two-choice dialog with a fixed title; only the message varies.
     */
    public static  IPartFactory acceptFailedPart(String message) {
        String title = Messages.AcceptFailedPart_3;
        return new MessageDialogFactory(
                new ChoiceEnumeration().add(APPLY_PATCH).add(CANCEL),
                MessageDialogFactory.getImageForType(5),
                title,
                message);
    }

    /**
     * Same as the one-argument overload, but with a help id and help title added to the dialog.
     */
    public static  IPartFactory acceptFailedPart(String message, String helpId, String helpTitle) {
        String title = Messages.AcceptFailedPart_3;
        return new MessageDialogFactory(
                new ChoiceEnumeration().add(APPLY_PATCH).add(CANCEL),
                MessageDialogFactory.getImageForType(5),
                title,
                message,
                helpId,
                helpTitle);
    }

    public static IPartFactory acceptFailedUnknownPart() {
        return acceptFailedPart(Messages.AcceptFailedPart_4);
    }

    /**
     * The n-way fork dialog and its resume variant share the OK-only layout and help id; they
     * differ only in title, message and help title.
     */
    public static  IPartFactory acceptFailedNWayForkPart() {

    	ChoiceValue choice = new ChoiceValue(IDialogConstants.OK_LABEL, new Integer(1));
    	return new MessageDialogFactory(
    			new ChoiceEnumeration().add(choice),
    			MessageDialogFactory.getImageForType(4),
    			Messages.AcceptFailedPart_7,
    			Messages.AcceptFailedPart_8,
    			"com.ibm.team.filesystem.ide.ui.action_acceptall", //$NON-NLS-1$
    			Messages.AcceptFailedPart_9);
    }
    
    public static IPartFactory acceptFailedResumeNWayForkPart() {
        ChoiceValue choice = new ChoiceValue(IDialogConstants.OK_LABEL, new Integer(1));
        return new MessageDialogFactory(
        		new ChoiceEnumeration().add(choice),
        		MessageDialogFactory.getImageForType(4),
        		Messages.AcceptFailedPart_10,
        		Messages.AcceptFailedPart_11,
        		"com.ibm.team.filesystem.ide.ui.action_acceptall", //$NON-NLS-1$
        		Messages.AcceptFailedPart_12);
    }
}
