/*
 * Leaf node of the JUnit results tree that wraps one IJUnitTestCase and answers the page's column
 * queries from it: text for display, integer values for the same columns, and a status-decorated
 * icon for the name column. hasProblems is true only for a failed or errored case, so the page's
 * success filter keeps these nodes when it is on. Because getJUnitName returns the test's own
 * name, the page opens the test method source for this node rather than just the class.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;
import com.ibm.team.build.internal.ui.helper.TimeFormatHelper;
import com.ibm.team.repository.common.IContent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * Node of the JUnit Result tree to represent a single test case.
 */
public class JUnitTestCaseNode extends AbstractBuildTreeNode implements IJUnitRunErrorDetailProvider {

	/**
	 * construct a JUnitTestCaseNode
	 */
	public JUnitTestCaseNode(final JUnitTestClassNode parentNode, final IJUnitTestCase testCase) {
		// Java requires the super call first, so the null checks below run only after the parent
		// has been handed to the base class.
		super(parentNode);

		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		ValidationHelper.validateNotNull("testCase", testCase); //$NON-NLS-1$
		fTestCase = testCase;

	}

	/**
	 * Field initializers run right after super() and before the rest of the constructor body, so
	 * this null is overwritten at once by the assignment in the constructor.
	 */
	private IJUnitTestCase fTestCase = null;

	/**
	 * @return the JUnitTestCase associated with this node
	 */
	public IJUnitTestCase getTestCase() {
		return fTestCase;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#doFetchChildren(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public Object[] doFetchChildren(IProgressMonitor monitor) {
		// the JUnitTestCase node has no children
		return null;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#getColumnImage(int)
	 */
	public Image getColumnImage(int columnIndex) {
		// only the name column has an image
		if (columnIndex == 0) {
			Image newImage = BuildUIPlugin.getImage("icons/view16/junit.gif");//$NON-NLS-1$
			BuildStatus status = BuildStatus.OK;
			// A case that is either an error or a failure gets the ERROR overlay; a passing case
			// keeps OK.
			if (fTestCase.isError() || fTestCase.isFailure()) {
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
			result = fTestCase.getName();
			break;
		case JUnitResultsPage.TEST_COUNT_COLUMN_INDEX:
			// A single test case always counts as one test.
			result = "1";//$NON-NLS-1$
			break;
		case JUnitResultsPage.FAILURE_COUNT_COLUMN_INDEX:
			result = fTestCase.isFailure() ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case JUnitResultsPage.ERROR_COUNT_COLUMN_INDEX:
			result = fTestCase.isError() ? "1" : "0";//$NON-NLS-1$ //$NON-NLS-2$
			break;
		case JUnitResultsPage.TIME_TAKEN_COLUMN_INDEX:
			result = TimeFormatHelper.formatAbbreviatedTime(fTestCase.getTimeTaken());
			break;
		// Example: ordinal 7 yields the text "7    ".
		case JUnitResultsPage.RUN_ORDER_COLUMN_INDEX:// Pad with 4 spaces to assist visual alignment
			result = Integer.toString(fTestCase.getOrdinal()) + "    "; //$NON-NLS-1$
			break;
		default:
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getColumnAsInt(final int columnIndex) {
		// Columns without an integer meaning, including the name column, yield 0.
		int result = 0;
		switch (columnIndex) {
		case JUnitResultsPage.TEST_COUNT_COLUMN_INDEX:
			result = 1;
			break;
		case JUnitResultsPage.FAILURE_COUNT_COLUMN_INDEX:
			result = fTestCase.isFailure() ? 1 : 0;
			break;
		case JUnitResultsPage.ERROR_COUNT_COLUMN_INDEX:
			result = fTestCase.isError() ? 1 : 0;
			break;
		case JUnitResultsPage.TIME_TAKEN_COLUMN_INDEX:
			// The long time value is narrowed to int here.
			result = (int) fTestCase.getTimeTaken();
			break;
		case JUnitResultsPage.RUN_ORDER_COLUMN_INDEX:
			result = fTestCase.getOrdinal();
			break;
		default:
		}
		return result;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode#hasChildren()
	 */
	public boolean hasChildren() {
		return false;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#hasProblems()
	 */
	public boolean hasProblems() {
		if (fTestCase.isError() || fTestCase.isFailure()) {
			return true;
		}
		return false;
	}

	public String getNodeName() {
		// Reports the class name, not the test method name, as the node name.
		return getJUnitClassName();
	}

	public String getJUnitClassName() {
		return fTestCase.getClassName();
	}
	
	public IContent getErrorData() {
		return fTestCase.getErrorData();
	}
	
	public IContent getFailureData() {
		return fTestCase.getFailureData();
	}

	public String getJUnitName() {
		return fTestCase.getName();
	}

	public long getTimeTaken() {
		return fTestCase.getTimeTaken();
	}

	public boolean isError() {
		return fTestCase.isError();
	}

	public boolean isFailure() {
		return fTestCase.isFailure();
	}

	/**
	 * Stays null until setDetailString is called; this node never fills it itself.
	 */
	private String fDetailString = null;

	public String getDetailString() {
		return fDetailString;
	}

	public void setDetailString(String detailString) {
		fDetailString = detailString;
	}
}
