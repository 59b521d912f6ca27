/*
 * Holds the tag dialog strings, which NLS fills in the static block from the bundle named
 * BUNDLE_NAME by matching field names. getContentAssistMessage builds the content-assist hover
 * text by putting the key sequence currently bound to content assist into
 * PromptForTagDialog_HOVER_TEXT.
 */
package com.ibm.team.build.internal.ui.dialogs.tags;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Messages class.
 */
public class BuildUICategoryDialogMessages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.dialogs.tags.BuildUICategoryDialogMessages";//$NON-NLS-1$

    public static String PromptForTagDialog_HOVER_TEXT;
    public static String PromptForTagDialog_INVALID_TAG_MESSAGE;
    public static String PromptForTagDialog_TAG_INTRO;
    public static String PromptForTagDialog_TITLE;
    public static String TagContentProposalProvider_NO_TAGS;
    public static String TagContentProposalProvider_NULL_TAGS;
    public static String TagContentProposalProvider_JOB_NAME;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, BuildUICategoryDialogMessages.class);
        new BuildUICategoryDialogMessages();
    }

    private BuildUICategoryDialogMessages() {
    }
    
    public static String getContentAssistMessage() {
        IBindingService bindingService= (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        // Uses the first active binding for the standard content-assist command when there is one.
        TriggerSequence[] bindings= bindingService.getActiveBindingsFor("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
        String sequenceText;
        if(bindings.length>0) {
            sequenceText= bindings[0].format();
        } else { 
            // Without a binding, falls back to MOD1+Space, which is Ctrl+Space, or Command+Space
            // on macOS.
            sequenceText= KeyStroke.getInstance(SWT.MOD1,' ').format();
        }
        // The formatted key sequence is passed as the only binding argument of the hover text.
        return NLS.bind(PromptForTagDialog_HOVER_TEXT, sequenceText);
    }

}
