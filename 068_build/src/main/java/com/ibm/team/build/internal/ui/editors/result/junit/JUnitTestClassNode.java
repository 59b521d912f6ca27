/*
 * Interior node of the JUnit results tree for one IJUnitTestClass, sitting under a suite node and
 * creating one JUnitTestCaseNode child per test case. Its children are built lazily:
 * doFetchChildren first replaces the stored class with a fully fetched copy from the repository,
 * then wraps each test case. Column text, integer values and the icon come from the class's
 * aggregate counts and times. getJUnitName returns an empty string, which makes the page open the
 * class's Java source instead of a test method.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;
import com.ibm.team.build.internal.ui.helper.TimeFormatHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * Node of the JUnit Result tree to represent a single test class.
 */
public class JUnitTestClassNode extends AbstractBuildTreeNode implements IJUnitDetailProvider {

	/**
	 * construct a JUnitTestClassNode
	 * 
	 * @param parentNode the parent test suite node
	 * @param testClass the test class for this node
	 */
	public JUnitTestClassNode(final JUnitTestSuiteNode parentNode, final IJUnitTestClass testClass) {
		// Java requires the super call first, so the null checks below run only after the parent
		// has been handed to the base class.
		super(parentNode);

		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		ValidationHelper.validateNotNull("testClass", testClass); //$NON-NLS-1$
		fTestClass = testClass;

	}

	/**
	 * Field initializers run right after super() and before the rest of the constructor body, so
	 * this null is overwritten at once by the constructor; the field is later replaced again by
	 * doFetchChildren.
	 */
	private IJUnitTestClass fTestClass = null;

	/**
	 * {@inheritDoc}
	 */
	public boolean hasChildren() {
		// Reports children even before they are fetched, so the tree shows an expander; the fetch
		// may still return an empty array.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {

		// re-get the full model item (the origin may not contain all of the children and results)
		ITeamRepository teamRepository = (ITeamRepository) fTestClass.getOrigin();
		// The fully fetched item replaces the stored one, so every column query and count after
		// this uses the complete copy.
		fTestClass = (IJUnitTestClass) teamRepository.itemManager().fetchCompleteItem(fTestClass, 0, monitor);

		List testCases = fTestClass.getTestCases();
		// One node per test case, in list order, each with this node as its parent; an empty list
		// gives an empty array rather than null.
		JUnitTestCaseNode[] testCaseNodes = new JUnitTestCaseNode[testCases.size()];
		int i = 0;

		for (Object testCase : testCases) {
			testCaseNodes[i++] = new JUnitTestCaseNode(this, (IJUnitTestCase) testCase);
		}
		return testCaseNodes;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#getColumnImage(int)
	 */
	public Image getColumnImage(int columnIndex) {
		// only the name column has an image
		if (columnIndex == 0) {
			Image newImage = BuildUIPlugin.getImage("icons/view16/junit.gif");//$NON-NLS-1$
			BuildStatus status = BuildStatus.OK;
			// Any nonzero error or failure count marks the whole class with the ERROR overlay.
			if (fTestClass.getErrorCount() > 0 || fTestClass.getFailureCount() > 0) {
				status = BuildStatus.ERROR;
			}
			return BuildCompositeImageRegistry.getImage(newImage, status);
		}
		return null;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#getColumnText(int)
	 */
	public String getColumnText(int columnIndex) {
		String result = null;
		switch (columnIndex) {
		case 0:
			result = fTestClass.getClassName();
			break;
		case JUnitResultsPage.TEST_COUNT_COLUMN_INDEX:
			result = Integer.toString(fTestClass.getTestCount());
			break;
		case JUnitResultsPage.FAILURE_COUNT_COLUMN_INDEX:
			result = Integer.toString(fTestClass.getFailureCount());
			break;
		case JUnitResultsPage.ERROR_COUNT_COLUMN_INDEX:
			result = Integer.toString(fTestClass.getErrorCount());
			break;
		case JUnitResultsPage.TIME_TAKEN_COLUMN_INDEX:
			result = TimeFormatHelper.formatAbbreviatedTime(fTestClass.getTimeTaken());
			break;
		case JUnitResultsPage.RUN_ORDER_COLUMN_INDEX:
			// Unlike test case nodes, the class ordinal is not padded with trailing spaces.
			result = Integer.toString(fTestClass.getOrdinal());
			break;
		default:
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getColumnAsInt(final int columnIndex) {
		int result = 0;
		switch (columnIndex) {
		case JUnitResultsPage.TEST_COUNT_COLUMN_INDEX:
			result = fTestClass.getTestCount();
			break;
		case JUnitResultsPage.FAILURE_COUNT_COLUMN_INDEX:
			result = fTestClass.getFailureCount();
			break;
		case JUnitResultsPage.ERROR_COUNT_COLUMN_INDEX:
			result = fTestClass.getErrorCount();
			break;
		case JUnitResultsPage.TIME_TAKEN_COLUMN_INDEX:
			// The long time value is narrowed to int here.
			result = (int) fTestClass.getTimeTaken();
			break;
		case JUnitResultsPage.RUN_ORDER_COLUMN_INDEX:
			result = fTestClass.getOrdinal();
			break;
		default:
		}
		return result;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#hasProblems()
	 */
	public boolean hasProblems() {
		// True when at least one error or failure is counted, so the page's success filter keeps
		// this class when it is on.
		if (fTestClass.getErrorCount() > 0 || fTestClass.getFailureCount() > 0) {
			return true;
		}
		return false;
	}

	public String getNodeName() {
		return getJUnitClassName();
	}

	public String getJUnitClassName() {
		return fTestClass.getClassName();
	}	
	
	public String getJUnitName() {
		return "";
	}

	public long getTimeTaken() {
		return fTestClass.getTimeTaken();
	}
}
