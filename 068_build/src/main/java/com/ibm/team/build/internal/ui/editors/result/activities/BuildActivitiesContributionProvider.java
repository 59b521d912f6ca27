package com.ibm.team.build.internal.ui.editors.result.activities;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Provides information about the build activities for the build result summary page.
 */
public class BuildActivitiesContributionProvider extends AbstractBuildResultContributionProvider {

    /**
     * Stays null until initializeContributionProvider runs, and isContributionPresent reports no
     * contribution while it is null.
     */
    private IBuildActivity[] fBuildActivities;
    private BuildActivitiesPage fActivitiesPage;
    /**
     * Nonzero only for a completed build. It drives the status, whether the summary shows, and the
     * summary text.
     */
    private int fIncompleteActivityCount = 0;

    /**
     * Constructor
     * 
     * @param buildEditor
     *            The editor for which the contribution is created.
     * @param id
     *            The id of this extension.
     * @param context
     *            The <code>IBuildResultContext</code> that holds the team repository, the build result and items related to
     *            the build.
     */
    public BuildActivitiesContributionProvider(FormEditor buildEditor, String id, IBuildResultContext context) {
        super(buildEditor, id, context);
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#initializeContributionProvider()
     */
    public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
        fBuildActivities = getBuildActivities(monitor);

        // Reset on every initialization so a repeated run does not keep a count from an earlier
        // state. An in-progress build always reports OK and hides its summary.
        fIncompleteActivityCount = 0;
        if (getBuildResultContext().getBuildResult().getState() == BuildState.COMPLETED) {
            fIncompleteActivityCount = countIncompleteActivities(fBuildActivities);
        }

        /* refresh the activities page content if necessary */
        if (fActivitiesPage != null) {
            // Once created, the page holds the array it was given, so a reload must pass it the
            // new one.
            resetActivitiesInBuildActivitiesPage(fBuildActivities);
        }
    }

    /**
     * Counts only the deepest incomplete activities. An incomplete parent with two incomplete
     * children gives 2, not 3. An incomplete parent whose children are all complete gives 1. An
     * empty array gives 0.
     */
    private int countIncompleteActivities(IBuildActivity[] buildActivities) {
        int numIncomplete = 0;
        for (IBuildActivity activity : buildActivities) {
            int numIncompleteChildren = countIncompleteActivities(activity.getChildActivities());
            numIncomplete += numIncompleteChildren;

            // only count leaf activities, if one of the children is active, then
            // it will mark the whole parent as active - we don't want the incomplete
            // count to be double counting the same activity
            if (numIncompleteChildren == 0 && !activity.isComplete()) {
                numIncomplete++;
            }
        }

        return numIncomplete;
    }

    protected IBuildActivity[] getBuildActivities(IProgressMonitor monitor) throws Exception {
        ITeamRepository teamRepository = getBuildResultContext().getTeamRepository();
        ITeamBuildClient teamBuildClient = (ITeamBuildClient) teamRepository.getClientLibrary(ITeamBuildClient.class);
        return teamBuildClient.getBuildActivities(getBuildResultContext().getBuildResult(), monitor);
    }

    protected void resetActivitiesInBuildActivitiesPage(IBuildActivity[] activities) {
        fActivitiesPage.setBuildActivities(activities);
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#isContributionPresent()
     */
    public boolean isContributionPresent() {
        // Both null (not yet initialized) and an empty list mean no contribution.
        return fBuildActivities == null ? false : fBuildActivities.length > 0;
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getStatus()
     */
    public BuildStatus getStatus() {
        return fIncompleteActivityCount == 0 ? BuildStatus.OK : BuildStatus.WARNING;
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#shouldHideSummary()
     */
    public boolean shouldHideSummary() {
        // The summary is shown only when at least one activity in a completed build is incomplete.
        if (fIncompleteActivityCount == 0) {
            return true;
        }

        return false;
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getSummaryTitle()
     */
    public String getSummaryTitle() {
        return Messages.BuildActivitiesContributionProvider_SUMMARY_TITLE;
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getSummaryText()
     */
    public String getSummaryText() {
        // The incomplete count is bound to the message's first argument.
        return NLS.bind(Messages.BuildActivitiesContributionProvider_SUMMARY_TEXT, fIncompleteActivityCount);
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#isSummaryLink()
     */
    public boolean isSummaryLink() {
        return true;
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#summaryLinkActivated()
     */
    public void summaryLinkActivated() {
        getBuildResultEditor().setActivePage(getExtensionId());
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getExtendedContributionIds()
     */
    public String[] getExtendedContributionIds() {
        return new String[0];
    }

    /*
     * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getBuildResultPage()
     */
    public AbstractBuildResultPage getBuildResultPage() {
        // Created once and reused afterwards. It captures fBuildActivities at this point, and the
        // page's root node rejects null, so this should follow initializeContributionProvider.
        if (fActivitiesPage == null) {
            fActivitiesPage = new BuildActivitiesPage(getBuildResultEditor(), getExtensionId(), Messages.BuildActivitiesContributionProvider_PAGE_TITLE, getBuildResultContext(),
                    fBuildActivities);

        }
        return fActivitiesPage;
    }
}
