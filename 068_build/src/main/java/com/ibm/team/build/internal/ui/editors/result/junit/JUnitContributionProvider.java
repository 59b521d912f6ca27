/*
 * Produces the JUnit summary shown in the build result editor. initializeContributionProvider
 * resets the totals, then sums the test, error and failure counts over all suites fetched in one
 * partial fetch. getStatus, getSummaryText and isSummaryLink read those totals, so they reflect
 * only the most recent initialization. Activating the summary link switches the editor to the page
 * that getBuildResultPage creates under the same extension id.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContributionHandle;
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

public class JUnitContributionProvider extends
		AbstractBuildResultContributionProvider {

	/**
	 * Totals across all suites. They stay 0 until initialization, and again if there are no
	 * contributions.
	 */
	private int fTestCount;
	private int fErrorCount;
	private int fFailureCount;

	public JUnitContributionProvider(FormEditor buildEditor, String id,
			IBuildResultContext context) {
		super(buildEditor, id, context);
	}

	public void initializeContributionProvider(IProgressMonitor monitor)
			throws Exception {

		// Resetting first means that initializing again replaces the totals instead of adding to
		// them.
		fTestCount = 0;
		fErrorCount = 0;
		fFailureCount = 0;

		ITeamRepository teamRepository = getBuildResultContext()
				.getTeamRepository();

		List<IJUnitTestSuiteContributionHandle> testSuiteHandles = new ArrayList<IJUnitTestSuiteContributionHandle>();
		IBuildResultContribution[] contributions = getContributions();
		for (int i = 0; i < contributions.length; i++) {
			testSuiteHandles
					.add((IJUnitTestSuiteContributionHandle) contributions[i]
							.getExtendedContribution());
		}

		// With no contributions the fetch is skipped, leaving every count at 0 and the summary at
		// the no-tests text.
		if (contributions.length > 0) {
			// Only the three count properties are fetched, which is all this provider reads.
			List properties = Arrays
					.asList(new String[] {
							IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT,
							IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT,
							IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT });

			List testSuites = teamRepository.itemManager().fetchPartialItems(
					testSuiteHandles, 0, properties, monitor);
			for (Object object : testSuites) {
				// Null entries in the fetched list are skipped and add nothing to the totals.
				if (object != null) {
					IJUnitTestSuiteContribution testSuite = (IJUnitTestSuiteContribution) object;
					fTestCount += testSuite.getTestCount();
					fErrorCount += testSuite.getErrorCount();
					fFailureCount += testSuite.getFailureCount();
				}
			}
		}
	}

	public BuildStatus getStatus() {
		// Failures are treated like errors, and there is no warning state. For example, 10 tests
		// with 0 errors and 1 failure give ERROR.
		if (fErrorCount > 0 || fFailureCount > 0) {
			return BuildStatus.ERROR;
		}

		return BuildStatus.OK;
	}

	public String getSummaryText() {
		// Example: 1 test, 0 failures and 2 errors pass "1", ONE_TEST, "0", MULTIPLE_FAILURES, "2"
		// and MULTIPLE_ERRORS. A count of 0 takes the plural form because only exactly 1 takes the
		// singular.
		if (fTestCount > 0) {
			return MessageFormat.format(
					Messages.JUnitContributionProvider_SUMMARY_TEXT,
					String.valueOf(fTestCount), getTestString(),
					String.valueOf(fFailureCount), getFailureString(),
					String.valueOf(fErrorCount), getErrorString());
		}
		return Messages.JUnitContributionProvider_NO_TESTS;
	}

	private String getTestString() {
		if (fTestCount == 1) {
			return Messages.JUnitContributionProvider_ONE_TEST;
		} else {
			return Messages.JUnitContributionProvider_MULTIPLE_TESTS;
		}
	}

	private String getFailureString() {
		if (fFailureCount == 1) {
			return Messages.JUnitContributionProvider_ONE_FAILURE;
		} else {
			return Messages.JUnitContributionProvider_MULTIPLE_FAILURES;
		}
	}

	private String getErrorString() {
		if (fErrorCount == 1) {
			return Messages.JUnitContributionProvider_ONE_ERROR;
		} else {
			return Messages.JUnitContributionProvider_MULTIPLE_ERRORS;
		}
	}

	public String getSummaryTitle() {
		return Messages.JUnitContributionProvider_SUMMARY_TITLE;
	}

	public boolean isSummaryLink() {
		// The link appears only when at least one test was counted.
		if (fTestCount > 0) {
			return true;
		}

		return false;
	}

	public void summaryLinkActivated() {
		// The page is selected by the extension id, the same id passed to JUnitResultsPage in
		// getBuildResultPage.
		getBuildResultEditor().setActivePage(getExtensionId());
	}

	public AbstractBuildResultPage getBuildResultPage() {
		return new JUnitResultsPage(getBuildResultEditor(), getExtensionId(),
				Messages.JUnitContributionProvider_PAGE_TITLE,
				getBuildResultContext());
	}

	public String[] getExtendedContributionIds() {
		return new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID };
	}

}
