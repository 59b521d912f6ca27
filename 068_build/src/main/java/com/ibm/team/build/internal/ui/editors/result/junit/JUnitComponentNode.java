/*
 * Groups the test suites that share one component name under the JUnit root. The root fills it
 * through addContribution, which pairs each contribution with its fetched suite in two parallel
 * lists, and doFetchChildren turns each pair into a test suite node. Column values are sums
 * recomputed on every call. Test, failure and error counts are summed over the suites, and time
 * taken is summed over the contributions.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.helper.TimeFormatHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

public class JUnitComponentNode extends AbstractBuildTreeNode {

	/**
	 * This list and fTestSuites are parallel: index i of each belongs to the same suite. Only
	 * addContribution appends, and it adds to both, so the two lists stay the same length.
	 */
	private List<IBuildResultContribution> fBuildResultContributions = new ArrayList<IBuildResultContribution>();
	private List<IJUnitTestSuiteContribution> fTestSuites = new ArrayList<IJUnitTestSuiteContribution>();
	/**
	 * A null or "" name is shown as the no-component label.
	 */
	private String fComponentName;

	public JUnitComponentNode(JUnitBuildResultNode parentNode,
			String componentName) {
		super(parentNode);

		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		fComponentName = componentName;
	}

	public void addContribution(IBuildResultContribution contribution,
			IJUnitTestSuiteContribution testSuite) {
		fBuildResultContributions.add(contribution);
		fTestSuites.add(testSuite);
	}

	public boolean hasChildren() {
		return true;
	}

	protected Object[] doFetchChildren(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// One child per stored pair, in the order the pairs were added.
		JUnitTestSuiteNode[] testSuiteNodes = new JUnitTestSuiteNode[fTestSuites
				.size()];
		for (int i = 0; i < fTestSuites.size(); i++) {
			IJUnitTestSuiteContribution testSuite = (IJUnitTestSuiteContribution) fTestSuites
					.get(i);
			testSuiteNodes[i] = new JUnitTestSuiteNode(this,
					fBuildResultContributions.get(i), testSuite);
		}

		return testSuiteNodes;
	}

	public Image getColumnImage(int columnIndex) {

		if (columnIndex == 0) {
			Image image = BuildUIPlugin
					.getImage("icons/obj16/component_obj.gif"); //$NON-NLS-1$
			BuildStatus status = BuildStatus.OK;
			// The icon follows the contributions' own status, not the suite counts. So a suite
			// with failures whose contribution status is not ERROR gets an OK icon while
			// hasProblems returns true.
			if (componentContainsErrors()) {
				status = BuildStatus.ERROR;
			}
			return BuildCompositeImageRegistry.getImage(image, status);
		}

		return null;
	}

	private boolean componentContainsErrors() {

		for (Iterator iterator = fBuildResultContributions.iterator(); iterator
				.hasNext();) {
			IBuildResultContribution contribution = (IBuildResultContribution) iterator
					.next();
			if (contribution.getStatus() == BuildStatus.ERROR) {
				return true;
			}
		}

		return false;
	}

	public String getColumnText(int columnIndex) {

		// Column layout: 0 is the name, 1 tests, 2 failures, 3 errors and 4 the formatted total
		// time; other indexes give null.
		switch (columnIndex) {
		case 0:
			return getNodeName();
		case 1:
			return Integer.toString(getTestCount());
		case 2:
			return Integer.toString(getFailureCount());
		case 3:
			return Integer.toString(getErrorCount());
		case 4:
			return TimeFormatHelper.formatAbbreviatedTime(getTimeTaken());
		}
		return null;
	}

	private int getTestCount() {

		int testCount = 0;
		for (Iterator iterator = fTestSuites.iterator(); iterator.hasNext();) {
			IJUnitTestSuiteContribution testSuite = (IJUnitTestSuiteContribution) iterator
					.next();
			// A plain sum; for example, suites with 3 and 5 tests give 8.
			testCount += testSuite.getTestCount();
		}

		return testCount;
	}

	private int getFailureCount() {

		int failureCount = 0;
		for (Iterator iterator = fTestSuites.iterator(); iterator.hasNext();) {
			IJUnitTestSuiteContribution testSuite = (IJUnitTestSuiteContribution) iterator
					.next();
			failureCount += testSuite.getFailureCount();

		}

		return failureCount;
	}

	private int getErrorCount() {

		int errorCount = 0;
		for (Iterator iterator = fTestSuites.iterator(); iterator.hasNext();) {
			IJUnitTestSuiteContribution testSuite = (IJUnitTestSuiteContribution) iterator
					.next();
			errorCount += testSuite.getErrorCount();
		}

		return errorCount;
	}

	private long getTimeTaken() {

		long timeTaken = 0;
		for (Iterator iterator = fBuildResultContributions.iterator(); iterator
				.hasNext();) {
			IBuildResultContribution contribution = (IBuildResultContribution) iterator
					.next();
			timeTaken += contribution.getTimeTaken();
		}

		return timeTaken;
	}

	public int getColumnAsInt(int columnIndex) {
		switch (columnIndex) {
		case 1:
			return getTestCount();
		case 2:
			return getFailureCount();
		case 3:
			return getErrorCount();
		case 4:
			// The long total is cast to int, which truncates totals above Integer.MAX_VALUE.
			return (int) getTimeTaken();
		}
		return 0;
	}

	public boolean hasProblems() {
		// Errors and failures both count as problems; zero of each gives false.
		if (getErrorCount() > 0 || getFailureCount() > 0) {
			return true;
		}
		return false;
	}

	public String getNodeName() {

		// The check is on the raw name, so both null and "" map to the same label.
		if (fComponentName == null || fComponentName.equals("")) { //$NON-NLS-1$
			return BuildResultEditorMessages.NO_COMPONENT_LABEL;
		} else {
			return fComponentName;
		}
	}

}
