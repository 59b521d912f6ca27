/*
 * Summarizes compile results for a build result editor. initializeContributionProvider gets the
 * context's contributions, fetches only their error and warning counts from the repository and
 * sums them into fields. getStatus, getSummaryText and isSummaryLink then read those fields, and
 * fContributions is only assigned during initialization, so it has to run before the summary
 * methods. Activating the summary link switches the editor to the page with this provider's
 * extension id, which getBuildResultPage builds as a CompileResultsPage.
 */
package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.repository.client.ITeamRepository;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.forms.editor.FormEditor;

public class CompileContributionProvider extends AbstractBuildResultContributionProvider {

	private int fErrorCount;
	private int fWarningCount;
	private IBuildResultContribution[] fContributions;

	public CompileContributionProvider(FormEditor buildEditor, String id, IBuildResultContext context) {
		super(buildEditor, id, context);
	}

	/**
	 * Resets both totals first, so calling this again recomputes the counts rather than adding to
	 * the old ones.
	 */
	public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
		// Fetch any error and warning counts from the compile contributions.
		fErrorCount = 0;
		fWarningCount = 0;
		// Start with no contributions.
		fContributions = new IBuildResultContribution[0];
		ITeamRepository teamRepository = getBuildResultContext().getTeamRepository();
		List<ICompileContributionHandle> compileHandles = new ArrayList<ICompileContributionHandle>();
		// Get the build result contributions from the context
		fContributions = getContributions();
		for (IBuildResultContribution contribution : fContributions) {
			// Each extended contribution is cast to a compile contribution handle, so the handle
			// list lines up one to one with fContributions.
			compileHandles.add((ICompileContributionHandle) contribution.getExtendedContribution());
		}
		// With no contributions the repository fetch is skipped, so both counts stay 0 and the
		// status is OK.
		if (fContributions.length > 0) {
			// Only the two count properties are requested, so the partial items carry nothing
			// else.
			List properties = Arrays.asList(ICompileContribution.PROPERTY_ERROR_COUNT,
					ICompileContribution.PROPERTY_WARNING_COUNT);
			List compiles = teamRepository.itemManager().fetchPartialItems(compileHandles, 0,
					properties, monitor);
			for (Object object : compiles) {
				// Null entries in the fetched list are skipped and add nothing to the totals.
				if (object != null) {
					ICompileContribution compile = (ICompileContribution) object;
					fErrorCount += compile.getErrorCount();
					fWarningCount += compile.getWarningCount();
				}
			}
		}
	}

	public BuildStatus getStatus() {
		// Errors win over warnings: 2 errors and 5 warnings give ERROR, while 0 errors and 5
		// warnings give WARNING.
		if (fErrorCount > 0) {
			return BuildStatus.ERROR;
		} else if (fWarningCount > 0) {
			return BuildStatus.WARNING;
		}
		return BuildStatus.OK;
	}

	public String getSummaryText() {
		if (fContributions.length > 0) {
			// For example, 1 error and 3 warnings pass "1", the singular error string, "3" and the
			// plural warnings string into the message pattern.
			return MessageFormat.format(Messages.CompileContributionProvider_SUMMARY_TEXT, String
					.valueOf(fErrorCount), getErrorString(), String.valueOf(fWarningCount), getWarningString());
		} else {
			return Messages.CompileContributionProvider_NO_COMPILES;
		}
	}

	/**
	 * Gets the correct warnings string. Can be singular or plural.
	 */
	private String getWarningString() {
		// Only exactly 1 takes the singular form, so a count of 0 uses the plural string.
		if (fWarningCount == 1) {
			return Messages.CompileContributionProvider_ONE_WARNING;
		} else {
			return Messages.CompileContributionProvider_MULTIPLE_WARNINGS;
		}
	}

	/**
	 * Gets the correct error string. Can be singular or plural.
	 */
	private String getErrorString() {
		if (fErrorCount == 1) {
			return Messages.CompileContributionProvider_ONE_ERROR;
		} else {
			return Messages.CompileContributionProvider_MULTIPLE_ERRORS;
		}
	}

	public String[] getExtendedContributionIds() {
		return new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID };
	}

	public boolean isSummaryLink() {
		// The summary acts as a link only when there is at least one contribution for the page to
		// show.
		if (fContributions.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void summaryLinkActivated() {
		getBuildResultEditor().setActivePage(getExtensionId());
	}

	public String getSummaryTitle() {
		return Messages.CompileContributionProvider_SUMMARY_TITLE;
	}

	public AbstractBuildResultPage getBuildResultPage() {
		return new CompileResultsPage(getBuildResultEditor(), getExtensionId(), Messages.CompileContributionProvider_PAGE_TITLE, getBuildResultContext());
	}
}
