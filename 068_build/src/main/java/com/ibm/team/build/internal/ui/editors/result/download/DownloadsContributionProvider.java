package com.ibm.team.build.internal.ui.editors.result.download;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * The <b>DownloadsContributionProvider</b> class is used to gather the
 * artifact extended contributions and create a
 * {@link ArtifactsDownloadPage} to be inserted into the JBE.
 *
 */
public class DownloadsContributionProvider extends AbstractBuildResultContributionProvider {

	/**
	 * Extended contributions to display in the downloads page.
	 */
	private IBuildResultContribution[] fContributions;

	/**
	 * Constructor to create a DownloadsContributionProvider object.
	 *
	 * @param buildEditor
	 *            the JBE that the page will be inserted into
	 * @param id
	 *            the id to be assigned to the page
	 * @param buildResultPageInput
	 *            the context for build result data
	 */
	public DownloadsContributionProvider(FormEditor buildEditor, String id,
			IBuildResultContext buildResultPageInput) {
		super(buildEditor, id, buildResultPageInput);
	}

	@Override
	public void initializeContributionProvider(IProgressMonitor monitor)
			throws Exception {
		// get each artifact contribution and save it for later.
		fContributions = getContributions();
	}

	@Override
	public BuildStatus getStatus() {
		// Always INFO, whatever the statuses of the artifacts themselves.
		return BuildStatus.INFO;
	}

	@Override
	public String[] getExtendedContributionIds() {
		// We care about Artifact contributions
		return new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID };
	}

	@Override
	public String getSummaryText() {
		if (fContributions.length > 0) {
			// For 3 contributions this binds "3" together with the multiple-downloads wording.
			return NLS.bind(Messages.DownloadsContributionProvider_SUMMARY_TEXT,
					String.valueOf(fContributions.length), getSummaryString());
		}
		return Messages.DownloadsContributionProvider_NO_DOWNLOADS;
	}

	private String getSummaryString() {
		if (fContributions.length == 1) {
			return Messages.DownloadsContributionProvider_ONE_DOWNLOAD;
		}
		return Messages.DownloadsContributionProvider_MULTIPLE_DOWNLOADS;
	}

	@Override
	public boolean isSummaryLink() {
		// The summary is a link only when there is at least one download to open.
		if (fContributions.length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void summaryLinkActivated() {
		// The page is created with the extension id as its id, so activating that id opens the
		// downloads page.
		getBuildResultEditor().setActivePage(
				getExtensionId());
	}

	@Override
	public String getSummaryTitle() {
		return Messages.DownloadsContributionProvider_SUMMARY_TITLE;
	}

	@Override
	public AbstractBuildResultPage getBuildResultPage() {
		// A new page is created on every call.
		return new ArtifactsDownloadPage(getBuildResultEditor(), getExtensionId(),
				Messages.DownloadsContributionProvider_PAGE_TITLE, getBuildResultContext());
	}
}
