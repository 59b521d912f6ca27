/*
 * Prompts for exactly one tag through an InputDialog whose validator rejects any trimmed text that
 * TagsHelper does not accept as a single tag. createDialogArea adds tag content assist (TagsField)
 * and a hint decoration to the dialog's text field. When OK is pressed, the trimmed text is stored
 * in fTag before the dialog closes, and getTags returns it afterward.
 */
package com.ibm.team.build.internal.ui.dialogs.tags;

import com.ibm.team.build.internal.common.helper.TagsHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.tags.TagContentProposalProvider;
import com.ibm.team.build.internal.ui.tags.TagsField;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog that prompts for a single tag.
 */
public class PromptForTagDialog extends InputDialog {

    /**
     * Validator for new tags to be added
     */
    static class SingleTagValidator implements IInputValidator {

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
         */
        public String isValid(String newText) {
            // Trims first, so surrounding spaces never make input invalid; returning null marks
            // the text valid, while a message marks it invalid and InputDialog disables OK.
            if (!TagsHelper.isOnlyOneTag(newText.trim()))
                return BuildUICategoryDialogMessages.PromptForTagDialog_INVALID_TAG_MESSAGE;
            return null;
        }

    }

    /**
     * Holds no state, so one instance serves every dialog.
     */
    private static IInputValidator SINGLE_TAG = new SingleTagValidator();

    private String fTag;
    private TagContentProposalProvider fTagProvider;
    private TagsField fTagsField;

    /**
     * Constructs a new dialog
     * 
     * @param parentShell
     *            shell to parent this dialog on
     * @param tagProvider
     *            tag content proposal provider
     */
    public PromptForTagDialog(Shell parentShell, TagContentProposalProvider tagProvider) {
        // Starts with empty text.
        super(parentShell,
                BuildUICategoryDialogMessages.PromptForTagDialog_TITLE,
                BuildUICategoryDialogMessages.PromptForTagDialog_TAG_INTRO,
                "", SINGLE_TAG); //$NON-NLS-1$
        ValidationHelper.validateNotNull("tagProvider", tagProvider); //$NON-NLS-1$
        fTagProvider = tagProvider;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Control control = super.createDialogArea(parent);
        // getText only returns the field after super.createDialogArea has created it, so this
        // order must stay.
        fTagsField = new TagsField(getText(), fTagProvider);
        ControlDecoration decoration = new ControlDecoration(getText(), SWT.TOP | SWT.LEFT);
        // Shows the standard content-proposal icon at the field's top left, with the key-binding
        // hint as its hover text.
        decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_CONTENT_PROPOSAL").getImage()); //$NON-NLS-1$
        decoration.setDescriptionText(BuildUICategoryDialogMessages.getContentAssistMessage());
        PlatformUI.getWorkbench().getHelpSystem().setHelp(control, "com.ibm.team.build.ui.dialog_tag"); //$NON-NLS-1$
        return control;
    }

    /**
     * Returns an empty string, never null, when no tag has been stored.
     */
    public String getTags() {
        return fTag == null ? "" : fTag; //$NON-NLS-1$
    }

    /**
     * Only stores the value; it does not fill the text field, and okPressed replaces it.
     */
    public void setTags(String tags) {
        fTag = tags;
    }

    @Override
    protected void okPressed() {
        // The text must be read before super.okPressed closes the dialog and disposes its widgets.
        fTag = getText().getText().trim();
        fTagsField.dispose();
        super.okPressed();
    }

    /**
     * Returns the text field of the dialog.
     */
    public Text getTagText() {
        // Same field as getText, made public for callers outside the dialog.
        return super.getText();
    }
}
