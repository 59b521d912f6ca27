/*
 * Top row of the JUnit results tree for one test suite contribution of a build result. Its label
 * and time come from the build result contribution, and its counts come from the suite
 * contribution. When it expands, it fetches the complete suite item, then fetches the suite's test
 * classes with only the properties in PARTIAL_TEST_CLASS_PROPERTIES, and wraps each class in a
 * JUnitTestClassNode. Those class nodes fetch their full items later. As an error detail provider,
 * it reports an error raised by the suite itself through the suite's error data. It never reports
 * a failure of its own.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

public class JUnitTestSuiteNode extends AbstractBuildTreeNode implements IJUnitRunErrorDetailProvider {
	
	/**
	 * These are the only test class properties that the partial fetch loads. JUnitTestClassNode
	 * reads just these before it expands, so a new column that needs another class property must
	 * add that property here. The list is filled once, in the static block below.
	 */
	private static final List PARTIAL_TEST_CLASS_PROPERTIES = new LinkedList();
	
	static {
		PARTIAL_TEST_CLASS_PROPERTIES.add(IJUnitTestClass.PROPERTY_CLASS_NAME);
		PARTIAL_TEST_CLASS_PROPERTIES.add(IJUnitTestClass.PROPERTY_ERROR_COUNT);
		PARTIAL_TEST_CLASS_PROPERTIES.add(IJUnitTestClass.PROPERTY_FAILURE_COUNT);
		PARTIAL_TEST_CLASS_PROPERTIES.add(IJUnitTestClass.PROPERTY_TEST_COUNT);
		PARTIAL_TEST_CLASS_PROPERTIES.add(IJUnitTestClass.PROPERTY_TIME_TAKEN);
		PARTIAL_TEST_CLASS_PROPERTIES.add(IJUnitTestClass.PROPERTY_ORDINAL);
		
	}
	/**
	 * Detail text for the detail provider; null until setDetailString is called.
	 */
	private String fProblemString;
	private IJUnitTestSuiteContribution fTestSuiteContribution;
	private IBuildResultContribution fBuildResultContribution;
	
	public JUnitTestSuiteNode(IDeferredBuildTreeNode parentNode, IBuildResultContribution buildResultContribution, IJUnitTestSuiteContribution testSuite) {
		super(parentNode);
		
		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildResultContribution", buildResultContribution); //$NON-NLS-1$
		ValidationHelper.validateNotNull("testSuite", testSuite); //$NON-NLS-1$
		
		fBuildResultContribution = buildResultContribution;
		fTestSuiteContribution = testSuite;
	}

	public IJUnitTestSuiteContribution getTestSuiteContribution() {
		return fTestSuiteContribution;
	}
	
	public IBuildResultContribution getBuildResultContribution() {
		return fBuildResultContribution;
	}

	
	/**
	 * Before the children are fetched, the node offers an expander only when the suite has no
	 * error data of its own. After the fetch, the answer is whether any test class nodes were
	 * actually produced.
	 */
	public boolean hasChildren() {
		// Check for a test suite throwing an error that isn't included in the test classes.
		if(getChildren() != null) {
			if(getChildren().length > 0) {
				return true;
			}
			return false;
		} else {
			if(fTestSuiteContribution.getErrorData() == null ) {
				return true;
			}
			return false;
		}
	}

	protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository teamRepository = (ITeamRepository)fTestSuiteContribution.getOrigin();
		// The complete item replaces the held one so that getTestClasses returns the class list,
		// and later reads use the complete item.
		fTestSuiteContribution = (IJUnitTestSuiteContribution)teamRepository.itemManager().fetchCompleteItem(fTestSuiteContribution, 
															0, monitor);
		List testClassHandles = fTestSuiteContribution.getTestClasses();
		// Only the listed properties are loaded for each class, which keeps a large suite cheap to
		// expand. Each returned item becomes one class node, in list order.
		List fetchedTestClasses = teamRepository.itemManager().fetchPartialItems(testClassHandles, 
												0, 
												PARTIAL_TEST_CLASS_PROPERTIES, 
												monitor);
		JUnitTestClassNode[] testClasses = new JUnitTestClassNode[fetchedTestClasses.size()];
		int i = 0;
		for(Object testClass : fetchedTestClasses) {
			testClasses[i++] = new JUnitTestClassNode(this, (IJUnitTestClass)testClass);
		}
		return testClasses;
	}

	public Image getColumnImage(int columnIndex) {
		if(columnIndex == 0) {
			Image newImage = BuildUIPlugin.getImage("icons/obj16/test_obj.gif");//$NON-NLS-1$
			BuildStatus status = BuildStatus.OK;
			// The icon follows the error and failure counts only; isError checks the error data
			// instead.
			if(fTestSuiteContribution.getErrorCount() > 0 || fTestSuiteContribution.getFailureCount() > 0) {
				status = BuildStatus.ERROR;
			}
			return BuildCompositeImageRegistry.getImage(newImage, status);
		}
		return null;
	}

	public String getColumnText(int columnIndex) {
		switch(columnIndex) {
			case 0:
				// The label comes from the build result contribution, while getNodeName uses the
				// suite class name.
				return fBuildResultContribution.getLabel();
			case 1:
				return Integer.toString(fTestSuiteContribution.getTestCount());
			case 2:
				return Integer.toString(fTestSuiteContribution.getFailureCount());
			case 3:
				return Integer.toString(fTestSuiteContribution.getErrorCount());
			case 4:
				// Time is taken from the build result contribution, not the suite contribution;
				// getTimeTaken does the same.
				return TimeFormatHelper.formatAbbreviatedTime(fBuildResultContribution.getTimeTaken());
			// A suite row has no ordinal column, so column 5 falls through to null here and in
			// getColumnAsLong.
			default:
				return null;
		}
	}
	
	public Long getColumnAsLong(int columnIndex) {
		switch(columnIndex) {
			case 1:
				return Long.valueOf(fTestSuiteContribution.getTestCount());
			case 2:
				return Long.valueOf(fTestSuiteContribution.getFailureCount());
			case 3:
				return Long.valueOf(fTestSuiteContribution.getErrorCount());
			case 4:
				return Long.valueOf(fBuildResultContribution.getTimeTaken());
			default:
				return null;
		}
	}
	
	public boolean hasProblems() {
		if(fTestSuiteContribution.getErrorCount() > 0 || fTestSuiteContribution.getFailureCount() > 0) {
			return true;
		}
		return false;
	}


	public String getJUnitName() {
		return ""; //$NON-NLS-1$
	}

	public String getNodeName() {
		return getJUnitClassName();
	}

	public String getJUnitClassName() {
		return fTestSuiteContribution.getTestSuiteClassName();
	}

	/**
	 * True when the suite carries its own error data, whatever its error count.
	 */
	public boolean isError() {
		if(fTestSuiteContribution.getErrorData() != null) {
			return true;
		}
		return false;
	}

	public boolean isFailure() {
		return false;
	}

	public IContent getErrorData() {
		return fTestSuiteContribution.getErrorData();
	}

	/**
	 * Always null, matching isFailure, which is always false for a suite.
	 */
	public IContent getFailureData() {
		return null;
	}

	public long getTimeTaken() {
		return fBuildResultContribution.getTimeTaken();
	}

	public String getDetailString() {
		return fProblemString;
	}

	public void setDetailString(String detailString) {
		fProblemString = detailString;
	}

}
