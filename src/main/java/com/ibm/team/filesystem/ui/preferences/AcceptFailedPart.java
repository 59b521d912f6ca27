package com.ibm.team.filesystem.ui.preferences;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.viewers.ChoiceEnumeration;
import com.ibm.team.repository.rcp.ui.internal.viewers.ChoiceValue;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Factories for the dialogs shown when an accept fails. Each call builds a new factory. The
 * listener compares a dialog's result with the value of APPLY_PATCH to decide whether to apply
 * incoming activities as patches.
 */
public class AcceptFailedPart {

	/**
	 * These are not final. Reassigning them changes the buttons of every dialog built afterwards
	 * and what the listener treats as the apply choice.
	 */
	public static ChoiceValue APPLY_PATCH = MessageDialogFactory.OKAY;
	public static ChoiceValue CANCEL = MessageDialogFactory.CANCEL;

    /**
     * Create a dialog to notify a user a content accept failed because there are gaps in the baseline 
     * sequence.
     * @return The factory for this dialog.
     */
	public static IPartFactory acceptFailedGapsPart()
	{
		String title = Messages.AcceptFailedPart_0;
		String message = Messages.AcceptFailedPart_HELP_TEXT_CONTENT_ACCEPT;
        // The same help id is used by the resume gaps dialog, so the two should be kept in step.
        String helpId = "com.ibm.team.filesystem.ide.ui.action_contentacceptandpatches"; //$NON-NLS-1$
        return acceptFailedPart(title, helpId, message);
	}

    /**
     * Create a re-trigger dialog to notify a user a content accept failed because there are gaps in the baseline 
     * sequence.
     * @return The factory for this dialog.
     */
	public static IPartFactory acceptFailedResumeGapsPart()
	{
        // Resume dialogs only inform the user, so they offer a single OK choice whose result
        // carries the value 1.
        ChoiceValue NOTHING = new ChoiceValue(IDialogConstants.OK_LABEL, new Integer(1));
        
		return new MessageDialogFactory(new ChoiceEnumeration().add(NOTHING),
										MessageDialogFactory.getImageForType(1), 
                Messages.AcceptFailedPart_5, 
                Messages.AcceptFailedPart_6,
                "com.ibm.team.filesystem.ide.ui.action_contentacceptandpatches", //$NON-NLS-1$
                Messages.AcceptFailedPart_HELP_TEXT_CONTENT_ACCEPT);
	}
	
    /**
     * Create a dialog to notify a user accept failed for the user's active components.
     * @return The factory for this dialog.
     */
	public static IPartFactory acceptFailedYourActivePart()
	{
		return acceptFailedPart(Messages.AcceptFailedPart_1);
	}

    /**
     * Create a dialog to notify a user accept failed for the active component.
     * @return The factory for this dialog.
     */
	public static IPartFactory acceptFailedActivePart()
	{
		return acceptFailedPart(Messages.AcceptFailedPart_2);
	}
	
    /**
     * Create notification dialog for accept failure.
     */	
	public static IPartFactory acceptFailedPart(String message)
	{
		String title = Messages.AcceptFailedPart_3;
		// Offers apply-patch first, then cancel. This overload has no help id or help text, unlike
		// the three-argument one.
		return new MessageDialogFactory(new ChoiceEnumeration().add(APPLY_PATCH).add(CANCEL),
										MessageDialogFactory.getImageForType(5), 
										title, message);
	}

	public static IPartFactory acceptFailedPart(String message, String helpId, String helpMessage)
	{
		String title = Messages.AcceptFailedPart_3;
		
		return new MessageDialogFactory(new ChoiceEnumeration().add(APPLY_PATCH).add(CANCEL),
										MessageDialogFactory.getImageForType(5), 
										title, message, helpId, helpMessage);
	}
	
    /**
     * Create notification dialog for accept failure due to unknown failure.
     */	
	public static IPartFactory acceptFailedUnknownPart()
	{
		return acceptFailedPart(Messages.AcceptFailedPart_4);
	}
	
    /**
     * Create a dialog to notify a user a content accept failed because there is a fork in the baseline
     * sequence.
     * @return The factory for this dialog.
     */
	public static IPartFactory acceptFailedNWayForkPart()
	{
        // Fork dialogs offer no apply-patch choice, only OK. This differs from the gaps dialog,
        // whose apply result triggers patching.
        ChoiceValue NOTHING = new ChoiceValue(IDialogConstants.OK_LABEL, new Integer(1));
        return new MessageDialogFactory(new ChoiceEnumeration().add(NOTHING),
                        MessageDialogFactory.getImageForType(5),
                        Messages.AcceptFailedPart_7, // title
                        Messages.AcceptFailedPart_8, // message
                        "com.ibm.team.filesystem.ide.ui.action_acceptall",
                        Messages.AcceptFailedPart_9);
	}

    /**
     * Create a re-trigger dialog to notify a user a content accept failed because there is a fork in the
     * baseline sequence.
     * @return The factory for this dialog.
     */
	public static IPartFactory acceptFailedResumeNWayForkPart()
	{
        ChoiceValue NOTHING = new ChoiceValue(IDialogConstants.OK_LABEL, new Integer(1));
        
		return new MessageDialogFactory(new ChoiceEnumeration().add(NOTHING),
                MessageDialogFactory.getImageForType(5), 
                Messages.AcceptFailedPart_10, 
                Messages.AcceptFailedPart_11,
                "com.ibm.team.filesystem.ide.ui.action_acceptall",Messages.AcceptFailedPart_12); //$NON-NLS-1$
	}

}
