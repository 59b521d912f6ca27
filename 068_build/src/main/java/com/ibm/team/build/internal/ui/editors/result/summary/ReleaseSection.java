/*
 * Shows, inside a build result's summary page, the release linked to that build and lets the user
 * create one. createContents shows a pending label and schedules a background job that loads the
 * build definition's project area and the release whose artifact is this build result. UI-thread
 * callbacks then replace the label with a link to the release or a "create release" link. A
 * confirmed creation dialog only marks the page dirty and edits the general section's tags. The
 * release itself is created in a second job from postSave, saved, and tied to the build's snapshot
 * when one exists. fReleaseLabel and fReleaseHyperlink are swapped in place, each time in the same
 * composite.
 */
package com.ibm.team.build.internal.ui.editors.result.summary;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.CreateReleaseDialog;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Release section.
 * 
 */
public class ReleaseSection extends AbstractSummarySectionContent {

    /**
     * Page id handed to the project area editor, so that the browse link opens the editor on its
     * release page.
     */
    private static final String RELEASE_PAGE_ID = "com.ibm.team.workitem.deliverable"; //$NON-NLS-1$

    /**
     * Written by the background jobs in fetchRelease and createRelease, and read later by the
     * browse link listener; the link only works once one of them has stored it.
     */
    private IProjectAreaHandle fReleaseProjectArea;

    /**
     * Set to true once the user confirms the create dialog; postSave reads it to decide whether to
     * start the creation job.
     */
    protected boolean fShouldCreateRelease;

    /**
     * Kept so that dispose can cancel a fetch that is still running.
     */
    private Job fFetchReleaseJob;

    private Job fCreateReleaseJob;

    private BuildResultSummaryPage fSummaryPage;

    private GeneralInfoSummarySection fGeneralInfoSection;

    private Composite fReleaseComposite;

    /**
     * Held after the dialog closes, so that createRelease can still read the release name and
     * private flag when it runs later in the background.
     */
    private CreateReleaseDialog fCreateReleaseDialog;

    /**
     * The widget that currently shows either the browse link or the create link, depending on
     * which handler ran last.
     */
    protected ImageHyperlink fReleaseHyperlink;

    /**
     * The text that is showing at the moment (pending, creating, error or the chosen name); each
     * handler disposes it before adding the next widget.
     */
    protected Label fReleaseLabel;

    public ReleaseSection(BuildResultSummaryPage summaryPage, GeneralInfoSummarySection generalInfoSummarySection,
            IBuildResultRecord buildResultRecord, FormToolkit formToolkit, IEditorSite editorSite,
            ITeamRepository repository, IManagedForm managedForm) {

        // Only stores collaborators; no widgets are built until createContents.
        fSummaryPage = summaryPage;
        fGeneralInfoSection = generalInfoSummarySection;
        setFormToolkit(formToolkit);
        setEditorSite(editorSite);
        setBuildResultRecord(buildResultRecord);
        setManagedForm(managedForm);
        setTeamRepository(repository);
    }

    public void createContents(Section section) {
        FormToolkit toolkit = getFormToolkit();
        section.setText(BuildResultEditorMessages.ReleaseSection_SECTION_TITLE);
        section.setDescription(BuildResultEditorMessages.ReleaseSection_SECTION_DESCRIPTION);

        // One-column grid that fills the section, so that each label or link replacing another
        // stacks in a single column.
        fReleaseComposite = toolkit.createComposite(section);
        fReleaseComposite.setLayout(new GridLayout(1, false));
        fReleaseComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        section.setClient(fReleaseComposite);

        // Starts the lookup at once, so the section opens with the pending label and fills in when
        // the job reports back.
        fetchReleaseInBackground();
    }

    /**
     * Cancels any job that is still running, so it stops doing work for a closed editor; callbacks
     * that are already queued still check whether the composite is disposed.
     */
    public void dispose() {
        if (fFetchReleaseJob != null) {
            fFetchReleaseJob.cancel();
        }
        if (fCreateReleaseJob != null) {
            fCreateReleaseJob.cancel();
        }
    }

    /**
     * Builds a message dialog with one OK button, which is also the default (index 0).
     */
    protected MessageDialog getDialog(Shell shell, String title, String message, int kind) {
        return new MessageDialog(shell, title, null, message, kind, new String[] { IDialogConstants.OK_LABEL }, 0);
    }

    protected void postSave() {
        // Creation waits until the page has been saved, so a release is made only for a save the
        // user actually committed.
        if (fShouldCreateRelease) {
            // async create release
            createReleaseInBackground();
        }
    }

    private void fetchReleaseInBackground() {
        FormToolkit toolkit = getManagedForm().getToolkit();
        // Placeholder that is shown until the job finishes; handleAsyncReleaseFound,
        // handleAsyncReleaseNotFound or handleFetchError later disposes it.
        fReleaseLabel = toolkit.createLabel(fReleaseComposite, BuildResultEditorMessages.ReleaseSection_PENDING);

        String jobName = NLS.bind(BuildResultEditorMessages.ReleaseSection_FETCHING_RELEASE, getBuildResult()
                .getLabel());
        // runProtected does the blocking repository calls off the UI thread, and jobFinished
        // reacts only to ERROR severity, because success is reported by fetchRelease itself.
        fFetchReleaseJob = new TeamBuildJob(jobName, true, getTeamRepository()) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                fetchRelease(monitor);
                return Status.OK_STATUS;
            }

            protected void jobFinished(IStatus status) {
                if (status.getSeverity() == IStatus.ERROR) {
                    // isExpectedStatus decides whether the failure is shown as a warning label or
                    // as an error label.
                    boolean warning = isExpectedStatus(status);
                    handleFetchError(status, warning);
                }
            }
        };
        fFetchReleaseJob.schedule();
    }

    /**
     * Handle error. Replace label in UI thread. Subclasses may override.
     * @param warning true iff only a warning
     */
    protected void handleFetchError(IStatus errorStatus, final boolean warning) {
        // The job finishes off the UI thread, so the widget swap is posted to the display thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // By the time this runs the editor may have closed; touching disposed widgets
                // would throw, so the swap is skipped.
                if (!fReleaseComposite.isDisposed()) {
                    fReleaseLabel.dispose();
                    FormToolkit toolkit = getManagedForm().getToolkit();
                    String label = warning ? BuildResultEditorMessages.ReleaseSection_WARNING_LABEL
                            : BuildResultEditorMessages.ReleaseSection_ERROR_LABEL;
                    fReleaseLabel = toolkit.createLabel(fReleaseComposite, label);
                    fReleaseComposite.pack(true);
                }
            }
        });
    }

    /**
     * Sync fetch release contributions. Assumes call on background thread.
     * 
     * @param monitor the progress monitor
     * 
     * @throws TeamRepositoryException if failure occurs fetching releases.
     */
    protected void fetchRelease(IProgressMonitor monitor) throws TeamRepositoryException {
        final ITeamRepository teamRepository = getTeamRepository();
        // The release is created in, and browsed from, the project area that owns the build
        // definition's process area.
        IProcessAreaHandle processAreaHandle = getBuildResultRecord().getBuildDefinition().getProcessArea();
        // Two units of work: one for fetching the process area and one for searching deliverables.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        IProcessArea processArea = (IProcessArea) teamRepository.itemManager().fetchCompleteItem(processAreaHandle,
                IItemManager.DEFAULT, subMonitor.newChild(1));
        // Stored before the search so that the browse link can open the right project area once a
        // release is found.
        fReleaseProjectArea = processArea.getProjectArea();

        IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        final List<IDeliverable> deliverables = workItemClient.findDeliverablesByArtifact(getBuildResult(),
                IDeliverable.FULL_PROFILE, subMonitor.newChild(1));

        // If several releases reference this build, only the first in the list is shown; an empty
        // list leads to the create link.
        if (deliverables.size() > 0) {
            // The list is final so the runnable can read it on the UI thread after this method has
            // returned.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    handleAsyncReleaseFound(deliverables.get(0));
                }
            });
        } else {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    handleAsyncReleaseNotFound();
                }
            });
        }
    }

    private void createReleaseInBackground() {
        // show progress label, then create the release in a background job
        fReleaseLabel.dispose();
        FormToolkit toolkit = getManagedForm().getToolkit();
        // Replaces the name label from the dialog with a "creating" message while the job runs.
        fReleaseLabel = toolkit.createLabel(fReleaseComposite, BuildResultEditorMessages.ReleaseSection_CREATING_RELEASE);
        fReleaseComposite.pack(true);

        String jobName = NLS.bind(BuildResultEditorMessages.ReleaseSection_CREATING_RELEASE_JOB, getBuildResult()
                .getLabel());
        // Shares the fetch's error path, so a failed creation also replaces the current label with
        // the warning or error label.
        fCreateReleaseJob = new TeamBuildJob(jobName, true, getTeamRepository()) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                createRelease(monitor);
                return Status.OK_STATUS;
            }

            protected void jobFinished(IStatus status) {
                if (status.getSeverity() == IStatus.ERROR) {
                    boolean expected = isExpectedStatus(status);
                    handleFetchError(status, expected);
                }
            }
        };
        fCreateReleaseJob.schedule();
    }

    protected void createRelease(IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository teamRepository = getTeamRepository();
        IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        final IDeliverable deliverable;

        // Four units: fetch the process area, create the deliverable, save it, and associate it
        // with the snapshot.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 4);

        /* Determine the project area for the build definition. */
        IProcessAreaHandle processAreaHandle = getBuildResultRecord().getBuildDefinition().getProcessArea();
        // The project area is fetched again here, because this job does not rely on the fetch job
        // having set fReleaseProjectArea.
        IProcessArea processArea = (IProcessArea) teamRepository.itemManager().fetchCompleteItem(processAreaHandle,
                IItemManager.DEFAULT, subMonitor.newChild(1));
        fReleaseProjectArea = processArea.getProjectArea();

        // The name comes from the dialog the user confirmed before saving; fCreateReleaseDialog
        // must be set, which is done only in handleReleaseCreationHyperlinkActivated.
        deliverable = workItemClient.createDeliverable(fReleaseProjectArea, fCreateReleaseDialog.getReleaseName(),
                subMonitor.newChild(1));
        deliverable.setArtifact(getBuildResult());
        deliverable.setCreationDate(new Timestamp(System.currentTimeMillis()));
        deliverable.setName(fCreateReleaseDialog.getReleaseName());
        // Plain-text description built from the definition id and the build label, then converted
        // to the XML string form the deliverable stores.
        deliverable.setHTMLDescription(XMLString.createFromPlainText(NLS.bind(
                BuildResultEditorMessages.ReleaseSection_RELEASE_DESCRIPTION, getBuildResultRecord()
                        .getBuildDefinition().getId(), getBuildResult().getLabel())));
        // A release marked private in the dialog is stored as filtered.
        deliverable.setFiltered(fCreateReleaseDialog.isReleasePrivate());

        // Saved before the snapshot association so that the association refers to a stored
        // release.
        workItemClient.saveDeliverable(deliverable, subMonitor.newChild(1));

        /* Associate the release with the build snapshot. */
        associateReleaseToBuildSnapshot(deliverable, subMonitor.newChild(1));

        // Shows the new release as a browse link on the UI thread, as if the fetch had found it.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                handleAsyncReleaseFound(deliverable);
            }
        });
    }

    /**
     * Associate the given release with the build snapshot for the specified build result.
     * 
     * @param release The release.
     * @param monitor The Progress Monitor.
     */
    protected void associateReleaseToBuildSnapshot(IDeliverableHandle release, IProgressMonitor monitor) {
        // One unit for looking up the snapshot and one for making the association.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        IBaselineSetHandle snapshot = null;

        snapshot = getSnapshotContribution(getTeamRepository(), getBuildResult(), progress.newChild(1));
        // Builds without a snapshot contribution, or a lookup that failed, give null; the release
        // is then saved but left unlinked.
        if (snapshot != null) {
            SourceControlUtility.associateReleaseToSnapshot(getTeamRepository(), snapshot, release, null, progress
                    .newChild(1));
        }
    }

    /**
     * Get the snapshot contribution (if present) from the build result.
     * 
     * @param teamRepository
     *            The team repository.
     * @param buildResultHandle
     *            The build result handle.
     * @param monitor
     *            The progress monitor.
     * @return The currently associated baseline set or
     *         <code>null</code>
     */
    protected IBaselineSet getSnapshotContribution(ITeamRepository teamRepository,
            IBuildResultHandle buildResultHandle, IProgressMonitor monitor) {
        IBaselineSet baselineSet = null;

        try {
            final ITeamBuildClient client = (ITeamBuildClient) getTeamRepository().getClientLibrary(
                    ITeamBuildClient.class);
            // Asks only for contributions of type "buildSnapshot"; when several are returned, the
            // first one is used.
            IBuildResultContribution[] snapshotContribution = client.getBuildResultContributions(buildResultHandle,
                    new String[] { "buildSnapshot" }, monitor); //$NON-NLS-1$
            if (snapshotContribution.length > 0) {
                IBaselineSetHandle baselineSetHandle = (IBaselineSetHandle) snapshotContribution[0]
                        .getExtendedContribution();
                baselineSet = (IBaselineSet) getTeamRepository().itemManager().fetchCompleteItem(baselineSetHandle,
                        IItemManager.REFRESH, monitor);
            }
        } catch (Exception e) {
            /* Ignore - the baseline set will not be associated */
        }
        // Null when no contribution exists or when any exception occurred above.
        return baselineSet;
    }

    /**
     * handle release found. Assumes call in UI thread
     * 
     * @param deliverable the deliverable
     */
    protected void handleAsyncReleaseFound(IDeliverable deliverable) {
        // Runs from asyncExec, so the editor may already be closed; nothing is changed if the
        // composite is disposed.
        if (!fReleaseComposite.isDisposed()) {
            fReleaseLabel.dispose();
            FormToolkit toolkit = getManagedForm().getToolkit();
            String hyperlinkText = null;
            // Archived releases get their own link text, so the user can see that the release is
            // archived.
            if(deliverable.isArchived()){
                hyperlinkText = NLS.bind(BuildResultEditorMessages.ReleaseSection_RELEASE_LINK_ARCHIVED, deliverable.getName());
            } else{
                hyperlinkText = NLS.bind(BuildResultEditorMessages.ReleaseSection_RELEASE_LINK, deliverable.getName());
            }
            fReleaseHyperlink = toolkit.createImageHyperlink(fReleaseComposite, SWT.NONE);
            fReleaseHyperlink.setText(hyperlinkText);
            fReleaseHyperlink.setImage(BuildUIPlugin.getImage("icons/obj16/release.gif")); //$NON-NLS-1$
            // Clicking opens the release page in the project area editor, using
            // fReleaseProjectArea stored earlier.
            fReleaseHyperlink.addHyperlinkListener(getReleaseBrowseHyperlinkListener());
            fReleaseHyperlink.setToolTipText(BuildResultEditorMessages.ReleaseSection_LINK_TOOLTIP);
            fReleaseComposite.pack(true);
        }
    }

    /**
     * handle release not found. Assumes call in UI thread
     */
    protected void handleAsyncReleaseNotFound() {
        if (!fReleaseComposite.isDisposed()) {
            fReleaseLabel.dispose();
            FormToolkit toolkit = getManagedForm().getToolkit();
            fReleaseHyperlink = toolkit.createImageHyperlink(fReleaseComposite, SWT.NONE);
            fReleaseHyperlink.setText(BuildResultEditorMessages.ReleaseSection_CREATE_RELEASE_LINK);
            fReleaseHyperlink.setImage(BuildUIPlugin.getImage("icons/elcl16/crt_release.gif")); //$NON-NLS-1$
            // Clicking opens the creation dialog rather than creating anything straight away.
            fReleaseHyperlink.addHyperlinkListener(getReleaseCreationHyperlinkListener());
            fReleaseComposite.pack(true);
        }
    }

    protected IHyperlinkListener getReleaseBrowseHyperlinkListener() {
        return new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // Uses the active page of the active workbench window to open the project area
                // editor.
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                EditorUtilities.openProjectAreaEditor(page, fReleaseProjectArea, RELEASE_PAGE_ID);
            }
        };
    }

    protected IHyperlinkListener getReleaseCreationHyperlinkListener() {
        return new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                handleReleaseCreationHyperlinkActivated();
            }
        };
    }

    /**
     * Handle the user pressing the create release hyperlink. Assumes call in UI thread.
     */
    private void handleReleaseCreationHyperlinkActivated() {
        fCreateReleaseDialog = getReleaseDialog();
        // Cancel leaves the create link in place and changes nothing.
        if (fCreateReleaseDialog.open() == Window.OK) {
            fShouldCreateRelease = true;
            // replace link with text
            fReleaseHyperlink.dispose();
            FormToolkit toolkit = getManagedForm().getToolkit();
            fReleaseLabel = toolkit.createLabel(fReleaseComposite, NLS.bind(
                    BuildResultEditorMessages.ReleaseSection_RELEASE_LINK, fCreateReleaseDialog.getReleaseName()));
            fReleaseComposite.pack(true);
            // Deleting the build result is blocked once a release is pending against it.
            fGeneralInfoSection.setDeletionAllowed(false);

            String tag = fCreateReleaseDialog.getBuildTag();
            // A blank or whitespace-only tag is skipped. Otherwise it is appended after a space:
            // tags "nightly" and tag "rc1" give "nightly rc1", and empty tags give " rc1".
            if (tag.trim().length() > 0) {
                String tags = fGeneralInfoSection.getTags();
                tags += " " + tag; //$NON-NLS-1$
                fGeneralInfoSection.setTags(tags);
            }
            // Marking the page dirty is what lets a later save reach postSave, and postSave then
            // starts the creation job.
            fSummaryPage.setDirtyFlag();
        }
    }

    protected CreateReleaseDialog getReleaseDialog() {
        // The build label is passed to the dialog, which can use it as the starting value.
        return new CreateReleaseDialog(fReleaseComposite.getShell(), getBuildResult().getLabel());
    }
}
