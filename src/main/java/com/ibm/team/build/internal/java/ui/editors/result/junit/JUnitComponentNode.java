/*
 * Row for one component in the JUnit result tree. It collects the contributions and fetched suites
 * that the root assigns to it, then shows their sums (tests, failures, errors, time), with an icon
 * marked ERROR when any contribution has error status. Its children are built on demand, one suite
 * node per added pair. The two lists stay index-aligned because addContribution appends to both
 * together.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * Represents the node in the tree that represents a component.
 * 
 */
public class JUnitComponentNode extends AbstractBuildTreeNode {
	/**
	 * Parallel to fTestSuites: entry i of each list came from the same addContribution call.
	 */
	private List<IBuildResultContribution> fBuildResultContributions =  new ArrayList<IBuildResultContribution>();
	private List<IJUnitTestSuiteContribution> fTestSuites = new ArrayList<IJUnitTestSuiteContribution>();
	private String fComponentName;

	

	public JUnitComponentNode(JUnitBuildResultNode parentNode, String componentName) {
		super(parentNode);
		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		// A null component name is allowed; getNodeName then shows the no-component label.
		fComponentName = componentName;
	}

	/**
	 * Adds contributions as they come in, rather than providing them all upfront.
	 */
	public void addContribution(IBuildResultContribution contribution, IJUnitTestSuiteContribution testSuite) {
		fBuildResultContributions.add(contribution);
		fTestSuites.add(testSuite);
	}

	public boolean hasChildren() {
		return true;
	}

	protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
		// Fresh suite nodes are built from the lists as they stand at fetch time, so pairs added
		// later appear only after a later fetch.
		JUnitTestSuiteNode[] testSuiteNodes = new JUnitTestSuiteNode[fTestSuites.size()];
		for (int i=0; i<fTestSuites.size(); i++) {
			IJUnitTestSuiteContribution testSuite = fTestSuites.get(i);
			testSuiteNodes[i] = new JUnitTestSuiteNode(this, fBuildResultContributions.get(i), testSuite);
		}
		return testSuiteNodes;
	}

	public Image getColumnImage(int columnIndex) {
		if (columnIndex == 0) {
			Image image = BuildUIPlugin.getImage("icons/obj16/component_obj.gif"); //$NON-NLS-1$
			BuildStatus status = BuildStatus.OK;
			// The icon's status comes from each contribution's own status, while hasProblems looks
			// at the suite counts.
			if (componentContainsErrors()) {
				status = BuildStatus.ERROR;
			}
			return BuildCompositeImageRegistry.getImage(image, status);
		}
		return null;
	}

	private boolean componentContainsErrors() {
		for (IBuildResultContribution contribution : fBuildResultContributions) {
			if (contribution.getStatus() == BuildStatus.ERROR) {
				return true;
			}
		}
		return false;
	}

	public String getColumnText(int columnIndex) {
		// Column 0 holds the name, 1 the tests, 2 the failures, 3 the errors and 4 the summed time
		// taken in abbreviated form; other indexes give null.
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
			
		default:
			return null;
		}
	}

	private int getTestCount() {
		int testCount = 0;
		// Sums are recomputed on every call. For example, suites with 3 and 4 tests show 7.
		for (IJUnitTestSuiteContribution testSuite : fTestSuites) {
			testCount += testSuite.getTestCount();
		}
		return testCount;
	}

	private int getFailureCount() {
		int failureCount = 0;
		for (IJUnitTestSuiteContribution testSuite : fTestSuites) {
			failureCount += testSuite.getFailureCount();
		}
		return failureCount;
	}

	private int getErrorCount() {
		int errorCount = 0;
		for (IJUnitTestSuiteContribution testSuite : fTestSuites) {
			errorCount += testSuite.getErrorCount();
		}
		return errorCount;
	}

	private long getTimeTaken() {
		long timeTaken = 0;
		// The time is summed from the build-result contributions, not from the suites.
		for (IBuildResultContribution contribution : fBuildResultContributions) {
			timeTaken += contribution.getTimeTaken();
		}
		return timeTaken;
	}

	public Long getColumnAsLong(int columnIndex) {
		switch (columnIndex) {
		case 1:
			return (long) this.getTestCount();
		case 2:
			return (long) this.getFailureCount();
		case 3:
			return (long) this.getErrorCount();
		case 4:
			return (long) this.getTimeTaken();
		default:
			return null;
		}
	}

	public boolean hasProblems() {
		// Both failures and errors count as problems; a component with no suites has none.
		if (getErrorCount() > 0 || getFailureCount() > 0)
			return true;
		return false;
	}

	public String getNodeName() {
		// A null name and an empty name both show the shared no-component label.
		if (fComponentName == null || fComponentName.equals(""))  //$NON-NLS-1$
			return BuildResultEditorMessages.NO_COMPONENT_LABEL;
		return fComponentName;
	}
}
