/*
 * Supplies the build result editor's summary entry for the mandatory subset the build used.
 * initializeContributionProvider reads the label, url and transitory flag from the first matching
 * contribution, and the summary getters report that label under a fixed title with INFO status.
 * The entry acts as a link only for a non-transitory contribution with a url. Activating it
 * fetches the subset in a background Job and opens it for editing through a UIJob; on any failure
 * it logs the exception and shows an error dialog.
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

/**
 * Provides the summary information for the buildable units subset that was used by the build engine in
 * the build report editor.
 */
public class MandatorySubsetContributionProvider extends AbstractBuildResultContributionProvider {

    private final static String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$

    /**
     * Contributions returned by getContributions; only the first one is read.
     */
    private IBuildResultContribution[] fContributions;
    private String subsetLabel = ZERO_LENGTH_STRING;
    private String url = ZERO_LENGTH_STRING;
    /**
     * False until initialization reads a true property; a transitory subset gets a wrapped label
     * and never becomes a link.
     */
    private boolean isTransitory;

    public MandatorySubsetContributionProvider(FormEditor buildEditor, String extensionId,
            IBuildResultContext buildResultContext) {
        super(buildEditor, extensionId, buildResultContext);
    }

    public String[] getExtendedContributionIds() {
        // The single extended contribution id this provider handles.
        String[] artifactContributionIds = { "com.ibm.team.enterprise.build.mandatorySubset" }; //$NON-NLS-1$
        return artifactContributionIds;
    }

    public AbstractBuildResultPage getBuildResultPage() {
        // The provider contributes no page of its own; it only supplies summary text.
        return null;
    }

    @Override
    public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
        fContributions = getContributions();
        if (fContributions != null && fContributions.length > 0) {
            IBuildResultContribution contribution = fContributions[0];
            subsetLabel = contribution.getLabel();
            url = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
            // Boolean.parseBoolean yields true only for the text true in any case, so a missing
            // property leaves the subset non-transitory.
            isTransitory = Boolean.parseBoolean(contribution
                    .getExtendedContributionProperty("team.enterprise.build.ant.mandatorySubsetIsTransitory")); //$NON-NLS-1$
            // A transitory subset shows its label inside the TRANSITORY_LABEL message instead of
            // on its own.
            if (isTransitory) {
                subsetLabel = NLS.bind(Messages.MandatorySubsetBuildResultColumn_TRANSITORY_LABEL, subsetLabel);
            }
        }
    }

    @Override
    public String getSummaryText() {
        return subsetLabel;
    }

    @Override
    public String getSummaryTitle() {
        return Messages.MandatorySubsetContributionProvider_SUMMARY_TITLE;
    }

    @Override
    public BuildStatus getStatus() {
        return BuildStatus.INFO;
    }

    @Override
    public boolean isSummaryLink() {
        // Uses the same test as summaryLinkActivated, so activation does nothing unless the entry
        // is shown as a link.
        if (url != null && url.length() > 0 && !isTransitory) {
            return true;
        }
        return false;
    }

    @Override
    public void summaryLinkActivated() {
        if (url != null && url.length() > 0 && !isTransitory) {
            // The subset lookup goes through the repository client library, so it runs in a
            // background Job, while the edit action is started from a UIJob.
            Job summaryJob = new Job(ZERO_LENGTH_STRING) {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        final IBuildableSubsetClient subsetClient = (IBuildableSubsetClient) getBuildResultContext()
                                .getTeamRepository().getClientLibrary(IBuildableSubsetClient.class);
                        // Looks up the subset item by the url stored during initialization.
                        final ISubset subset = subsetClient.getSubsetItem(url);
                        new UIJob(ZERO_LENGTH_STRING) {

                            @Override
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                EditSubsetActionDelegate.run(subset, getBuildResultContext().getTeamRepository(),
                                        getBuildResultContext().getBuildResultRecord().getProjectArea(),
                                        getBuildResultEditor().getSite().getPage());
                                return Status.OK_STATUS;
                            }
                        }.schedule();
                    } catch (final Exception e) {
                        // Any failure in the lookup or its setup is logged, then reported in an
                        // error dialog on the UI thread that names the subset label.
                        Activator.getDefault().logError(e);
                        new UIJob(ZERO_LENGTH_STRING) {

                            @Override
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                IStatus status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
                                        Messages.BuildSubsetContributionProvider_ERROR_OPENING_SUBSET_MSG_REASON, e);
                                ErrorDialog.openError(getBuildResultEditor().getSite().getShell(),
                                        Messages.BuildSubsetContributionProvider_ERROR_OPENING_SUBSET_TITLE, NLS.bind(
                                                Messages.BuildSubsetContributionProvider_ERROR_OPENING_SUBSET_MSG,
                                                subsetLabel), status);
                                return Status.OK_STATUS;
                            }
                        }.schedule();
                    }
                    // The background job reports OK even after a failure; the error surfaces only
                    // through the log and the dialog.
                    return Status.OK_STATUS;
                }
            };
            summaryJob.schedule();
        }
    }

}
