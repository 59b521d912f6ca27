/*
 * Builds the general information part of a build result summary as a two-column grid. Each row
 * pairs a label with a value: requester text, build definition link, build engine link, an
 * optional history link, an editable tags field and a full-width deletion-allowed check box. Edits
 * to the tags text or the check box are written into the summary page's working copy of the build
 * result and mark the page dirty. createContents must run before setTags, setDeletionAllowed or
 * the widget getters are used, because the widget fields are only assigned there. validate asks
 * the user to confirm any tags the proposal provider reports as new, and handleWorkingCopyUpdated
 * passes those tags to the provider's addTags.
 */
package com.ibm.team.build.internal.ui.editors.result.summary;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.actions.EditBuildDefinitionActionDelegate;
import com.ibm.team.build.internal.ui.actions.EditBuildEngineActionDelegate;
import com.ibm.team.build.internal.ui.editors.result.BuildDefinitionHistoryHyperlinkListener;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.helper.BuildResultTextHelper;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.helper.ContributorHelper;
import com.ibm.team.build.internal.ui.tags.TagContentProposalProvider;
import com.ibm.team.build.internal.ui.tags.TagsField;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Build Result Editor Summary section that displays information about the
 * requester, build engine and build definition
 */
public class GeneralInfoSummarySection extends AbstractSummarySectionContent {

    // The composite that contains all of the widgets created in this class
    private Composite fComposite;

    // Hyperlink that run the build definition editor
    private Hyperlink fDefinitionHyperlink;

    // Hyperlink that runs the build engine editor
    private Hyperlink fEngineHyperlink;

    // Hyperlink that runs the build definition history page
    private Hyperlink fBuildHistoryHyperlink;

    // Deletion Allowed check box
    private Button fDeletionAllowedButton;

    /**
     * Owner of the build result working copy that every edit in this section writes to, and of the
     * dirty flag those edits set.
     */
    private BuildResultSummaryPage fSummaryPage;

    private TagsField fTagsField;
    private TagContentProposalProvider fTagContentProposalProvider;
    /**
     * Set to true by typing in the tags field and by setTags. Nothing in this class sets it back
     * to false, so after the first tags edit every later validateTags call checks for new tags.
     */
    protected boolean fIsTagModified;
    private Text fTagsText;

    /**
     * Constructs an instance of this class with the supplied Form tool kit and
     * Editor Site
     *
     * @param toolkit
     *            Forms tool kit
     * @param editorSite
     *            current editor site.
     */
    public GeneralInfoSummarySection(BuildResultSummaryPage summaryPage, IBuildResultRecord buildResultRecord,
            FormToolkit toolkit, IEditorSite editorSite, ITeamRepository repository, IManagedForm managedForm) {
        // Only stores context here; no widgets exist until createContents is called.
        fSummaryPage = summaryPage;
        setFormToolkit(toolkit);
        setEditorSite(editorSite);
        setBuildResultRecord(buildResultRecord);
        setManagedForm(managedForm);
        setTeamRepository(repository);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.build.internal.ui.editors.result.summary.AbstractSummarySectionContent
     * #createContents(org.eclipse.ui.forms.widgets.Section)
     */
    @Override
    public void createContents(Section section) {
        FormToolkit toolkit = getFormToolkit();

        section.setText(BuildResultEditorMessages.GeneralInfoSummarySection_SECTION_TITLE);

        fComposite = toolkit.createComposite(section);
        // Two columns: each row below is a label followed by its value widget, so adding a row
        // needs exactly two controls or a span of 2.
        fComposite.setLayout(new GridLayout(2, false));
        fComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        section.setClient(fComposite);

        // Create the 'Requested by' label
        toolkit.createLabel(fComposite, BuildResultEditorMessages.GeneralInfoSummarySection_REQUESTED_BY_TEXT_LABEL);
        Text requestorText = BuildUIHelper.createNonEditableText(toolkit, fComposite, getRequestor(), SWT.NONE);
        requestorText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Create the 'Build Definition' hyperlink
        toolkit.createLabel(fComposite, BuildResultEditorMessages.GeneralInfoSummarySection_BUILD_DEFINITION_TEXT_LABEL);

        // When the record has no definition this stays null. The same value is used as the link
        // text and is handed to the history listener.
        final String buildDefinitionId = (getBuildResultRecord().getBuildDefinition() != null) ? getBuildResultRecord().getBuildDefinition().getId() : null;
        fDefinitionHyperlink = toolkit.createHyperlink(fComposite, buildDefinitionId, SWT.NONE);
        fDefinitionHyperlink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_CENTER, false, true));

        // The definition is read from the record again when the link is clicked, not captured at
        // creation time.
        fDefinitionHyperlink.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(HyperlinkEvent e)
            {
                EditBuildDefinitionActionDelegate.run(getBuildResultRecord().getBuildDefinition(), getEditorSite().getPage());
            }
        });

        // Create the 'Build Engine' hyperlink
        toolkit.createLabel(fComposite, BuildResultEditorMessages.GeneralInfoSummarySection_ENGINE_INTRO_TEXT);

        fEngineHyperlink = toolkit.createHyperlink(fComposite, getBuildEngineText(), SWT.NONE);
        fEngineHyperlink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_CENTER, false, true));

        // With no engine, no listener is added and the link is shown as plain black,
        // non-underlined, disabled text holding the fallback message from getBuildEngineText.
        if (getBuildResultRecord().getBuildEngine() != null)
        {
            fEngineHyperlink.addHyperlinkListener(new HyperlinkAdapter()
            {
                public void linkActivated(HyperlinkEvent e)
                {
                    EditBuildEngineActionDelegate.run(getBuildResultRecord().getBuildEngine(), getEditorSite().getPage());
                }
            });
        }
        else
        {
            fEngineHyperlink.setForeground(fComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK));
            fEngineHyperlink.setUnderlined(false);
            fEngineHyperlink.setEnabled(false);
        }

        // Create the 'Build History' hyperlink
        int count = getBuildResultRecord().getBuildCount();

        // The history row appears only for counts above 1. With a count of 1 or 0, no label or
        // link is created, so fBuildHistoryHyperlink stays null and getBuildHistoryHyperlink
        // returns null.
        if (count > 1)
        {
            toolkit.createLabel(fComposite, BuildResultEditorMessages.GeneralInfoSummarySection_BUILD_HISTORY_LABEL);

            fBuildHistoryHyperlink = toolkit.createHyperlink(fComposite, NLS.bind(BuildResultEditorMessages.GeneralInfoSummarySection_HISTORY_LINK_TEXT, Integer.valueOf(count)),
                    SWT.NONE);
            fBuildHistoryHyperlink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_CENTER, false, true));

            fBuildHistoryHyperlink.addHyperlinkListener(new BuildDefinitionHistoryHyperlinkListener(buildDefinitionId,
                    getBuildResultRecord().getBuildDefinition(), getTeamRepository(), getEditorSite().getPage()));
        }

        // Tags
        fTagsText = createTagsField(fComposite, toolkit);

        // Create Deletion Allowed check box
        fDeletionAllowedButton = toolkit.createButton(fComposite, BuildResultEditorMessages.GeneralInfoSummarySection_DELETION_ALLOWED_CHECKBOX_LABEL, SWT.CHECK);
        fDeletionAllowedButton.setToolTipText(BuildResultEditorMessages.GeneralInfoSummarySection_DELETION_ALLOWED_CHECKBOX_TOOLTIP);
        GridData gridData = new GridData();
        // Spanning both columns puts the check box on its own row instead of in the label column.
        gridData.horizontalSpan = 2;
        fDeletionAllowedButton.setLayoutData(gridData);
        // The initial state comes from the record's build result, not from the page's working
        // copy.
        fDeletionAllowedButton.setSelection(getBuildResultRecord().getBuildResult().isDeleteAllowed());
        fDeletionAllowedButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Each toggle copies the check box state into the working copy before marking the
                // page dirty, so the saved value follows the widget.
                IBuildResult buildResult = fSummaryPage.getBuildResultWorkingCopy();
                buildResult.setDeleteAllowed(fDeletionAllowedButton.getSelection());
                fSummaryPage.setDirtyFlag();
            }
        });
    }

    /**
     * Sets whether deletion of the build result is allowed
     *
     * @param isAllowed
     *            flag whether deletion of the build result is allowed
     */
    protected void setDeletionAllowed(boolean isAllowed)
    {
        // Programmatic counterpart of the check box listener: it updates the working copy and
        // dirty flag, then mirrors the value in the button. The button only exists after
        // createContents.
        IBuildResult buildResult = fSummaryPage.getBuildResultWorkingCopy();
        buildResult.setDeleteAllowed(isAllowed);
        fSummaryPage.setDirtyFlag();
        getDeletionAllowedButton().setSelection(isAllowed);
    }

    protected String getTags()
    {
        // Reads from the working copy and trims it, so " a b " comes back as "a b".
        return fSummaryPage.getBuildResultWorkingCopy().getTags().trim();
    }

    protected void setTags(String tags)
    {
        IBuildResult buildResult = fSummaryPage.getBuildResultWorkingCopy();
        // Both the model and the text get the trimmed value. setText also fires the tags modify
        // listener, which writes the same trimmed text again and sets the same flags.
        buildResult.setTags(tags.trim());
        fTagsText.setText(tags.trim());

        fIsTagModified = true;
        fSummaryPage.setDirtyFlag();
    }

    /**
     * Helper method that determines the text to render in the 'Requestor' field
     *
     * @return text label for the requestor field in the summary page
     */
    protected String getRequestor()
    {
        // Fallback shown when the build is not scheduled and the record has no requestor.
        String requestor = BuildResultEditorMessages.GeneralInfoSummarySection_UNKNOWN;

        // For scheduled builds the fixed scheduled-build text is used, even if a requestor is
        // stored.
        if (getBuildResultRecord().isScheduledBuild())
        {
            requestor = BuildResultTextHelper.getScheduledBuildRequestorText();
        }
        else
        {
            IContributor requestorValue = getBuildResultRecord().getRequestor();
            if (requestorValue != null)
            {
                requestor = ContributorHelper.getContributorLabelText(requestorValue);
            }
        }

        return requestor;
    }

    /**
     * Helper method that determines the 'Build Engine' label
     *
     * @return the build engine id, or a fallback text if there is no build engine
     */
    protected String getBuildEngineText()
    {
        // The engine id becomes the link text. Without an engine, the fallback message is shown in
        // a disabled link.
        IBuildEngine buildEngine = getBuildResultRecord().getBuildEngine();

        if (buildEngine != null)
        {
            return buildEngine.getId();
        }

        return BuildResultEditorMessages.GeneralInfoSummarySection_NO_BUILD_ENGINE;
    }

    @Override
    public void dispose()
    {
        // Null when createContents never ran, in which case there is nothing to release.
        if (fTagsField != null)
        {
            fTagsField.dispose();
        }
    }

    /**
     * Creates a widget for modifying tags on the build result
     */
    protected Text createTagsField(Composite parent, FormToolkit toolkit)
    {
        Label l = toolkit.createLabel(parent, BuildResultEditorMessages.GeneralInfoSummarySection_TAGS_LABEL);
        l.setLayoutData(new GridData(SWT.LEFT, SWT.BEGINNING, false, false));

        // The initial text comes from getBuildResult, untrimmed, rather than from the page's
        // working copy.
        Text tagsText = toolkit.createText(parent, getBuildResult().getTags());

        // Width hint of 150 pixels while grabbing the spare horizontal space of the second column.
        GridDataFactory.fillDefaults().hint(150, SWT.DEFAULT).grab(true, false).applyTo(tagsText);

        tagsText.addModifyListener(createTagsTextModifyListener(tagsText));

        // The provider must be set before the TagsField is built, since the field receives it.
        // validateTags and addNewTagsIfNecessary do nothing while it is null.
        setTagContentProposalProvider(createTagContentProposalProvider());
        setTagsField(new TagsField(tagsText, fTagContentProposalProvider));

        return tagsText;
    }

    protected TagContentProposalProvider createTagContentProposalProvider()
    {
        return new TagContentProposalProvider(getTeamRepository(), getBuildResultRecord().getProjectArea());
    }

    protected ModifyListener createTagsTextModifyListener(final Text tagsText)
    {
        return new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                IBuildResult buildResult = fSummaryPage.getBuildResultWorkingCopy();
                // Each text change writes the trimmed text into the working copy, so the model
                // never holds leading or trailing blanks from this field.
                buildResult.setTags(tagsText.getText().trim());

                fIsTagModified = true;
                fSummaryPage.setDirtyFlag();
            }
        };
    }

    protected Hyperlink getBuildEngineHyperlink()
    {
        return fEngineHyperlink;
    }

    protected Hyperlink getBuildHistoryHyperlink()
    {
        return fBuildHistoryHyperlink;
    }

    protected Button getDeletionAllowedButton()
    {
        return fDeletionAllowedButton;
    }

    /**
     * Gets the composite that contains all of the widgets created in this class
     *
     * @return composite
     */
    public Composite getComposite()
    {
        return fComposite;
    }

    protected TagsField getTagsField()
    {
        return fTagsField;
    }

    protected void setTagsField(TagsField tagsField)
    {
        this.fTagsField = tagsField;
    }

    public boolean validate()
    {
        return validateTags();
    }

    private boolean validateTags()
    {
        // With no provider or no tag edits the section counts as valid without asking the user.
        if (fTagContentProposalProvider == null || !fIsTagModified)
        {
            return true;
        }

        String comment = fSummaryPage.getBuildResultWorkingCopy().getTags();
        // Tags in the working copy that the provider reports as new; an empty result means nothing
        // needs confirming.
        String[] newTags = fTagContentProposalProvider.getNewTags(comment);

        if (newTags.length == 0)
        {
            return true;
        }

        String message;

        if (newTags.length != 1)
        {
            // Each new tag is formatted with the tag-substring message, given the tag and a space.
            // The final two characters of the joined text are then removed before it goes into the
            // multiple-tags prompt.
            StringBuffer tags = new StringBuffer();
            for (String tag : newTags)
            {
                tags.append(NLS.bind(BuildResultEditorMessages.GeneralInfoSummarySection_TAG_SUBSTRING, tag, " ")); //$NON-NLS-1$
            }
            tags = tags.delete(tags.length() - 2, tags.length());

            message = NLS.bind(BuildResultEditorMessages.GeneralInfoSummarySection_CREATE_MULTIPLE_TAGS_PROMPT, tags);
        }
        else
        {
            message = NLS.bind(BuildResultEditorMessages.GeneralInfoSummarySection_CREATE_ONE_TAG_PROMPT, newTags[0]);
        }

        // Button index 0 is Yes. Any other result, No or a dialog closed without a button, makes
        // validation fail.
        int result = showMessageDialog(getEditorSite().getShell(), message);

        if (result == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Opens a message dialog with buttons 'Yes' and 'No'. The message with
     * parameter is used as the message.
     *
     * @return 0 if the dialog was submitted with the 'Yes' button
     */
    protected int showMessageDialog(Shell shell, String message)
    {
        // Warning dialog with no title image. Buttons are Yes at index 0 and No at index 1, and
        // index 1 is the default button, so pressing Enter declines.
        MessageDialog md = new MessageDialog(shell, BuildResultEditorMessages.GeneralInfoSummarySection_TAG_DIALOG_TITLE, null,

            message,

            MessageDialog.WARNING,

            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },

            1);
        // Returns the index of the pressed button, which validateTags compares against 0.
        return md.open();
    }

    protected boolean isTagModified()
    {
        return fIsTagModified;
    }

    protected void setTagContentProposalProvider(
        TagContentProposalProvider tagContentProposalProvider)
    {
        this.fTagContentProposalProvider = tagContentProposalProvider;
    }

    protected void handleWorkingCopyUpdated() {
        // Runs the new-tag registration whenever the page reports that its working copy was
        // updated.
        addNewTagsIfNecessary();
    }

    protected void addNewTagsIfNecessary()
    {
        if (fTagContentProposalProvider != null)
        {
            String tags = fSummaryPage.getBuildResultWorkingCopy().getTags();
            String[] newTags = fTagContentProposalProvider.getNewTags(tags);
            // Passes the tags reported as new to the provider's addTags.
            fTagContentProposalProvider.addTags(newTags);
        }
    }

}
