package com.ibm.team.build.internal.ui.dialogs.definitions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.BuildDefinitionLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Custom selection dialog to choose one or more build definitions. Fetches the
 * build definitions in a background job so user isn't blocked.
 */
public class BuildDefinitionSelectionDialog extends ElementListSelectionDialog {

    protected Job fFetchingJob;

    /**
     * Set by the fetch job through setFetchingDone. Until then, handleSelectionChanged keeps OK
     * disabled.
     */
    private boolean fFetchingDone;

    public BuildDefinitionSelectionDialog(Shell parent, boolean isMultiSelectAllowed) {
        super(parent, new BuildDefinitionLabelProvider(false));

        String title = BuildDefinitionDialogMessages.BuildDefinitionSelectionDialog_TITLE;
        String message = createMessageString(isMultiSelectAllowed);

        init(title, message, isMultiSelectAllowed);
    }

    public BuildDefinitionSelectionDialog(Shell parent, String title, String message, boolean isMultiSelectAllowed, boolean showRepository) {
        super(parent, new BuildDefinitionLabelProvider(showRepository));

        init(title, message, isMultiSelectAllowed);
    }

    protected void init(String title, String message, boolean isMultiSelectAllowed) {
        setTitle(title);
        setMessage(message);
        setStatusLineAboveButtons(true);
        setMultipleSelection(isMultiSelectAllowed);
        setEmptyListMessage(BuildDefinitionDialogMessages.BuildDefinitionSelectionDialog_NO_BUILDS_FOUND_MESSAGE);
        // createFetchJob is called while the constructor runs. An override therefore cannot rely
        // on its own subclass field initializers.
        fFetchingJob = createFetchJob();
    }

    private String createMessageString(boolean isMultiSelectAllowed) {
        return isMultiSelectAllowed 
                ? BuildDefinitionDialogMessages.BuildDefinitionSelectionDialog_PROMPT_MULTI_SELECT 
                : BuildDefinitionDialogMessages.BuildDefinitionSelectionDialog_PROMPT_SINGLE_SELECT;
    }

    /**
     * Subclasses can override (for example, if only a single repository should
     * be fetched from)
     * 
     * @return
     */
    protected Job createFetchJob() {
        return new FetchBuildDefinitionsInConnectedProjectAreasJob(this);
    }

    /**
     * Handles the received elements for the selection. May provide a subclass
     * with an opportunity to perform additional filtering of the results.
     */
    public void setListElements(Object[] elements) {
        super.setListElements(elements);
    }

    /**
     * fStatus is the status shown through setStatus. fRealStatus is the last status from the
     * dialog's own validation.
     */
    IStatus fStatus = null;
    IStatus fRealStatus = null;

    /**
     * Updates the dialog's status line and enablement based on the given status.
     * Remembers the given status as the real status, which is used for button
     * enablement when a status set through {@link #setStatus(IStatus)} is shown.
     */
    @Override
    protected void updateStatus(IStatus status) {
        fRealStatus = status;
        super.updateStatus(status);
    }

    /**
     * Sets the actual status, to allow for validation.
     * 
     * @param status
     */
    protected void setStatus(IStatus status) {
        // Calls the superclass directly rather than the override, so fRealStatus keeps the
        // validation result.
        super.updateStatus(status);
        fStatus = status;

    }

    protected void handleSelectionChanged() {
        if (fFetchingDone) {
            super.handleSelectionChanged();

            // Once setStatus has been used, its status is shown in place of the validation
            // message. Button enablement still follows the validation result.
            if (fStatus != null) {
                super.updateStatus(fStatus);
                // Update button enablement based on real status
                updateButtonsEnableState(fRealStatus);
            }
        } else {
            // While fetching, the list holds only the placeholder message, so OK stays disabled to
            // prevent it from being returned as a selection.
            getOkButton().setEnabled(false);
        }
    }

    /**
     * Starts the job to fetch results and opens the dialog.
     */
    public int open() {
        // The placeholder message fills the list until the job supplies the build definitions.
        fFetchingJob.schedule();
        setElements(new Object[] { BuildDefinitionDialogMessages.BuildDefinitionSelectionDialog_FETCHING_MESSAGE });
        return super.open();
    }

    public boolean close() {
        // Cancels the job on every close, so a fetch still running does not continue after the
        // dialog is gone.
        fFetchingJob.cancel();
        return super.close();
    }

    public void setFetchingDone() {
        fFetchingDone = true;
    }

    public boolean isFetchingDone() {
        return fFetchingDone;
    }

    /**
     * Convenience method to return a single selected build definition
     * 
     * @return
     */
    public IBuildDefinition getFirstSelectedBuildDefinition() {
        // Returns null when nothing was selected.
        return (IBuildDefinition) getFirstResult();
    }

    /**
     * return multiple selected build definitions
     * 
     * @return list of selected build definitions
     */
    public List<IBuildDefinition> getSelectedBuildDefinitions() {
        List<IBuildDefinition> buildDefinitionHandles = new ArrayList<IBuildDefinition>();
        for (Object object : getSelectedElements()) {
            // Every selected element must be an IBuildDefinition, or the cast fails. The list is
            // empty when nothing is selected.
            buildDefinitionHandles.add((IBuildDefinition) object);
        }
        return buildDefinitionHandles;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // Registers this dialog's help context on the parent composite before the superclass fills
        // it.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.dialog_builddefinition"); //$NON-NLS-1$
        return super.createDialogArea(parent);
    }
}
