/*
 * Supplies the build result editor's summary entry and page for log contributions.
 * initializeContributionProvider caches the contributions once, and getStatus, getSummaryText and
 * isSummaryLink all read that cached array, so it must run before any of them. Activating the
 * summary link switches the editor to the page registered under this provider's extension id, and
 * getBuildResultPage builds that page as a LogsPage.
 */
package com.ibm.team.build.internal.ui.editors.result.log;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.forms.editor.FormEditor;

public class LogContributionProvider extends AbstractBuildResultContributionProvider {

	/**
	 * Null until initializeContributionProvider runs; the status and summary methods read it
	 * without a null check.
	 */
	private IBuildResultContribution[] fContributions;

	public LogContributionProvider(FormEditor buildEditor, String extensionId, IBuildResultContext context) {
		super(buildEditor, extensionId, context);
	}

	public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
		fContributions = getContributions();
	}

	/**
	 * Calculates the worst contribution status for Logs
	 */
	public BuildStatus getStatus() {
		// Starting from INFO means an empty array yields INFO; each contribution whose status
		// isMoreSevere than the current worst replaces it, leaving the most severe one seen.
		BuildStatus worstStatus = BuildStatus.INFO;
		for (IBuildResultContribution contribution : fContributions) {
			if (contribution.getStatus().isMoreSevere(worstStatus)) {
				worstStatus = contribution.getStatus();
			}
		}
		return worstStatus;
	}

	public String getSummaryText() {
		if (fContributions.length > 0) {

			// The count goes in as a string, paired with the singular or plural log word; three
			// contributions give "3" with the MULTIPLE_LOGS text.
			return MessageFormat.format(Messages.LogContributionProvider_SUMMARY_TEXT, String
					.valueOf(fContributions.length), getLogString());
		} else {
			return Messages.LogContributionProvider_NO_LOGS;
		}
	}

	private String getLogString() {
		// Only a count of exactly one takes the singular form, since the caller already handles
		// zero.
		if (fContributions.length == 1) {
			return Messages.LogContributionProvider_ONE_LOG;
		}
		return Messages.LogContributionProvider_MULTIPLE_LOGS;
	}

	public String[] getExtendedContributionIds() {
		return new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID };
	}

	public boolean isSummaryLink() {
		// if we have logs, the link should show
		if (fContributions.length > 0) {
			return true;
		}
		return false;
	}

	public void summaryLinkActivated() {
		getBuildResultEditor().setActivePage(getExtensionId());
	}

	public String getSummaryTitle() {
		return Messages.LogContributionProvider_SUMMARY_TITLE;
	}

	public AbstractBuildResultPage getBuildResultPage() {
		return new LogsPage(getBuildResultEditor(), getExtensionId(), Messages.LogContributionProvider_PAGE_TITLE,
				getBuildResultContext());
	}
}
