/*
 * Shows a build subset contribution in a build result editor's summary, and opens the subset for
 * editing when its summary link is clicked. initializeContributionProvider must run first: it
 * copies the label and URL property of the first contribution into fields that getSummaryText,
 * isSummaryLink and summaryLinkActivated read. Activating the link fetches the subset item through
 * the repository's buildable subset client in a background job, then hands it to
 * EditSubsetActionDelegate in a UI job. A failure is logged and shown in an error dialog, also
 * from a UI job.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.subset.EditSubsetActionDelegate;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.internal.common.NLS;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.progress.UIJob;

public class BuildSubsetContributionProvider extends AbstractBuildResultContributionProvider {

    private static final String ZERO_LENGTH_STRING = "";//$NON-NLS-1$

    private IBuildResultContribution[] fContributions;
    private String label = ZERO_LENGTH_STRING;
    private String url = ZERO_LENGTH_STRING;

    public BuildSubsetContributionProvider(FormEditor buildEditor, String extensionId, IBuildResultContext context) {
        super(buildEditor, extensionId, context);
    }

    /**
     * Ties this provider to contributions of the buildSubset extended contribution type.
     */
    public String[] getExtendedContributionIds() {
        return new String[] { "com.ibm.team.enterprise.build.buildSubset" }; //$NON-NLS-1$
    }

    public AbstractBuildResultPage getBuildResultPage() {
        return null;
    }

    @Override
    public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
        fContributions = getContributions();
        // Only the first contribution is used; with none, label and URL keep their defaults, so
        // the summary shows no text and isSummaryLink reports no link.
        if (fContributions != null && fContributions.length > 0) {
            IBuildResultContribution contribution = fContributions[0];
            label = contribution.getLabel();
            // This URL is the key that summaryLinkActivated later passes to getSubsetItem to fetch
            // the subset.
            url = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
        }
    }

    @Override
    public String getSummaryText() {
        return label;
    }

    @Override
    public String getSummaryTitle() {
        return Messages.BuildSubsetContributionProvider_SUMMARY_TITLE;
    }

    @Override
    public BuildStatus getStatus() {
        // Status is fixed at INFO whatever the contributions hold.
        return BuildStatus.INFO;
    }

    @Override
    public boolean isSummaryLink() {
        // Null and zero-length URLs both mean no link; summaryLinkActivated repeats the same check
        // before doing any work.
        if (url != null && url.length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void summaryLinkActivated() {
        if (url != null && url.length() > 0) {
            // The subset lookup is a repository call, so it runs in a background Job off the UI
            // thread; opening the editor and showing the dialog are pushed back through UIJobs
            // because SWT widgets must only be touched from the UI thread.
            new Job(ZERO_LENGTH_STRING) {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        IBuildableSubsetClient client = (IBuildableSubsetClient) getBuildResultContext().getTeamRepository().getClientLibrary(IBuildableSubsetClient.class);
                        // The subset is final so the UI job below can capture it.
                        final ISubset subset = client.getSubsetItem(url);

                        new UIJob(ZERO_LENGTH_STRING) {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                EditSubsetActionDelegate.run(subset, getBuildResultContext().getTeamRepository(), getBuildResultContext().getBuildResultRecord().getProjectArea(), getBuildResultEditor().getSite().getPage());
                                return Status.OK_STATUS;
                            }
                        }.schedule();
                    } catch (final Exception e) {
                        // The error is logged first, then the dialog names the subset by its label
                        // and carries the exception as detail in the ERROR status.
                        Activator.getDefault().logError(e);
                        new UIJob(ZERO_LENGTH_STRING) {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                IStatus status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", Messages.BuildSubsetContributionProvider_ERROR_OPENING_SUBSET_MSG_REASON, e); //$NON-NLS-1$
                                ErrorDialog.openError(getBuildResultEditor().getSite().getShell(), Messages.BuildSubsetContributionProvider_ERROR_OPENING_SUBSET_TITLE, NLS.bind(Messages.BuildSubsetContributionProvider_ERROR_OPENING_SUBSET_MSG, label), status);
                                return Status.OK_STATUS;
                            }
                        }.schedule();
                    }
                    // OK is returned on both paths; a failure surfaces only through the log entry
                    // and error dialog above.
                    return Status.OK_STATUS;
                }
            }.schedule();
        }
    }
}
