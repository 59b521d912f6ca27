/*
 * Sums the test, error and failure counts of a build result's JUnit test-suite contributions and
 * turns them into the build-result summary: a status, a formatted summary line and a link to the
 * JUnit page. initializeContributionProvider must run first, because getStatus, getSummaryText and
 * isSummaryLink read only the three counters it fills. All suites are fetched together in one
 * partial repository call that asks for only the three count properties.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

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

/**
 * Provides a JUnit tab to a build result.
 * 
 */
public class JUnitContributionProvider extends AbstractBuildResultContributionProvider {

    /**
     * Totals over all fetched suites. Each initialization sets them back to zero, so running it
     * again does not add to the old counts.
     */
    private int fTestCount;
    private int fErrorCount;
    private int fFailureCount;
    
    public JUnitContributionProvider(FormEditor buildEditor, String id, IBuildResultContext context) {
        super(buildEditor, id, context);
    }

    public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
        fTestCount = 0;
        fErrorCount = 0;
        fFailureCount = 0;
        ITeamRepository teamRepository = getBuildResultContext().getTeamRepository();
        
        List<IJUnitTestSuiteContributionHandle> testSuiteHandles = new ArrayList<IJUnitTestSuiteContributionHandle>();
        IBuildResultContribution[] contributions = getContributions();
        for (int i = 0; i < contributions.length; i++) {
            // The cast relies on every contribution carrying a JUnit test-suite handle; any other
            // extended contribution throws ClassCastException here.
            testSuiteHandles.add((IJUnitTestSuiteContributionHandle) contributions[i].getExtendedContribution());
        }
        // With no contributions the repository call is skipped and all counts stay zero, which
        // leads to the no-tests summary.
        if (contributions.length > 0) {
            List properties = Arrays.asList(new String[] { IJUnitTestSuiteContribution.PROPERTY_TEST_COUNT,
    			IJUnitTestSuiteContribution.PROPERTY_ERROR_COUNT,
            	IJUnitTestSuiteContribution.PROPERTY_FAILURE_COUNT, });
            List testSuites = teamRepository.itemManager().fetchPartialItems(testSuiteHandles, 0, properties, monitor);
			for (Object object : testSuites) {
            	// A null entry in the fetched list is skipped and adds nothing to the totals.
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
        // A single error or failure makes the status ERROR; zero tests gives OK.
        return (fErrorCount > 0 || fFailureCount > 0) ? BuildStatus.ERROR : BuildStatus.OK;
    }

    public String getSummaryText() {
        if (fTestCount > 0) {
            // Six arguments go in, in this order: tests, then failures, then errors, each as a
            // count followed by its singular or plural word. For example, 5 tests, 1 failure and 0
            // errors give "5", the plural test word, "1", the singular failure word, "0" and the
            // plural error word.
            return MessageFormat.format(
                    Messages.JUnitContributionProvider_SUMMARY_TEXT, new Object[]{String.valueOf(fTestCount), getTestString(), String.valueOf(fFailureCount), getFailureString(), String.valueOf(fErrorCount), getErrorString()});
        }
        return Messages.JUnitContributionProvider_NO_TESTS;
	}
    
    private String getTestString() {
		// Only a count of exactly one picks the singular word; zero and every other count use the
		// plural, and the same holds for failures and errors below.
		if (fTestCount == 1)
    		return Messages.JUnitContributionProvider_ONE_TEST;
    	return Messages.JUnitContributionProvider_MULTIPLE_TESTS;
	}
    
	private String getFailureString() {
    	if (fFailureCount == 1)
    		return Messages.JUnitContributionProvider_ONE_FAILURE;
    	return Messages.JUnitContributionProvider_MULTIPLE_FAILURES;
	}
    
    private String getErrorString() {
    	if (fErrorCount == 1)
    		return Messages.JUnitContributionProvider_ONE_ERROR;
    	return Messages.JUnitContributionProvider_MULTIPLE_ERRORS;
	}
    
    public String getSummaryTitle() {
        return Messages.JUnitContributionProvider_SUMMARY_TITLE;
    }
    
    public boolean isSummaryLink() {
        // The summary links to the JUnit page only when at least one test was counted.
        if (fTestCount > 0)
            return true;
        return false;
    }
    
    public void summaryLinkActivated() {
        getBuildResultEditor().setActivePage(getExtensionId());
    }

    public AbstractBuildResultPage getBuildResultPage() {
        return new JUnitResultsPage(getBuildResultEditor(), getExtensionId(), 
        		Messages.JUnitContributionProvider_PAGE_TITLE, getBuildResultContext());
    }

    public String[] getExtendedContributionIds() {
        return new String[] {IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID};
    } 
}
