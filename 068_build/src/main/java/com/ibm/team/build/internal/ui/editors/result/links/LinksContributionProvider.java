/*
 * Supplies the summary entry and the page for a build result's link contributions.
 * initializeContributionProvider fetches the contributions once and keeps them in fContributions.
 * getSummaryText and isSummaryLink read that array, so initialization must run first or they fail
 * on a null array. The summary always reports INFO, and its text and link depend only on how many
 * contributions exist. Activating the summary link switches the editor to the page whose id is
 * this provider's extension id, which getBuildResultPage builds as a LinksPage.
 */
package com.ibm.team.build.internal.ui.editors.result.links;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * A contribution handler for links build result contributions.
 */
public class LinksContributionProvider extends AbstractBuildResultContributionProvider {

	/**
	 * Contributions cached at initialization; null until initializeContributionProvider runs.
	 */
	private IBuildResultContribution[] fContributions;

	public LinksContributionProvider(FormEditor buildEditor, String extensionId, IBuildResultContext buildResultContext) {
		super(buildEditor, extensionId, buildResultContext);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#initializeContributionProvider(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
		fContributions = getContributions();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getStatus()
	 */
	public BuildStatus getStatus() {
		// Reports INFO whatever the statuses of the individual contributions are.
		return BuildStatus.INFO;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getSummaryText()
	 */
	public String getSummaryText() {
		// Chooses the message by count: with 3 contributions the multiple-contributions text is
		// bound with 3, with 1 the singular text is used, and with 0 the empty text.
		if (fContributions.length > 1) {
			return NLS.bind(Messages.LinksContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS,
					Integer.valueOf(fContributions.length));
		} else if (fContributions.length == 1) {
			return Messages.LinksContributionProvider_SUMMARY_TEXT_SINGLE_CONTRIBUTION;
		} else {
			return Messages.LinksContributionProvider_SUMMARY_TEXT_NO_CONTRIBUTIONS;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getExtendedContributionIds()
	 */
	public String[] getExtendedContributionIds() {
		return new String[] {IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID};
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#isSummaryLink()
	 */
	public boolean isSummaryLink() {
		// The summary becomes a link only when there is at least one contribution to show.
		if (fContributions.length > 0) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#summaryLinkActivated()
	 */
	public void summaryLinkActivated() {
		// bring the associated editor page to the foreground
		getBuildResultEditor().setActivePage(getExtensionId());
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getSummaryTitle()
	 */
	public String getSummaryTitle() {
		return Messages.LinksContributionProvider_SUMMARY_TITLE;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getBuildResultPage()
	 */
	public AbstractBuildResultPage getBuildResultPage() {
		// Builds a new page on each call, passing this provider's extended contribution ids.
		return new LinksPage(getBuildResultEditor(), getExtensionId(), Messages.LinksContributionProvider_PAGE_TITLE, getExtendedContributionIds(), getBuildResultContext());
	}
}
