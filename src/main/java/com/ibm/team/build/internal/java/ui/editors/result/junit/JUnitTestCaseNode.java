/*
 * Leaf row in the JUnit results tree for a single test case, created by JUnitTestClassNode when
 * that node expands. It wraps an IJUnitTestCase and turns its name, error and failure flags, time
 * and ordinal into text and numeric column values. Its icon is marked with ERROR status when the
 * case errored or failed. It also passes the case's error and failure content through as an
 * IJUnitRunErrorDetailProvider. The detail string is only held here: callers store it with
 * setDetailString, and nothing in this class computes it.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;
import com.ibm.team.repository.common.IContent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

public class JUnitTestCaseNode extends AbstractBuildTreeNode implements IJUnitRunErrorDetailProvider {

	/**
	 * Never null after construction, because the constructor rejects a null test case; every
	 * getter below reads from it directly.
	 */
	private IJUnitTestCase fTestCase = null;
	/**
	 * Stays null until setDetailString is called.
	 */
	private String fDetailString = null;
	
	public JUnitTestCaseNode(JUnitTestClassNode parentNode, IJUnitTestCase testCase) {
		super(parentNode);
		
		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		ValidationHelper.validateNotNull("testCase", testCase); //$NON-NLS-1$
		
		fTestCase = testCase;
	}

	public IJUnitTestCase getTestCase() {
		return fTestCase;
	}
	
	/**
	 * There is nothing to fetch, so this returns null; hasChildren returns false to match, which
	 * keeps the node a leaf.
	 */
	public Object[] doFetchChildren(IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Only column 0 gets an icon. The shared test icon is given ERROR status when the case has
	 * either an error or a failure, and OK otherwise.
	 */
	public Image getColumnImage(int columnIndex) {
		if(columnIndex == 0) {
			Image newImage = BuildUIPlugin.getImage("icons/obj16/test_obj.gif");//$NON-NLS-1$
			BuildStatus status = BuildStatus.OK;
			if(fTestCase.isError() || fTestCase.isFailure()) {
				status = BuildStatus.ERROR;
			}
			return BuildCompositeImageRegistry.getImage(newImage, status);
		}
		return null;
	}

	public String getColumnText(int columnIndex) {
		switch(columnIndex) {
			case 0:
				return getJUnitName();
			case 1:
				// Column 1 is the test count, and a single case always counts as one test.
				return "1"; // we don't need to look this up, otherwise it wouldn't be in the list //$NON-NLS-1$
			case 2:
				// The failure and error columns hold a 0 or 1 flag for this one case, where class
				// and suite rows show totals.
				return (isFailure()) ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
			case 3:
				return (isError()) ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
			case 4:
				return TimeFormatHelper.formatAbbreviatedTime(getTimeTaken());
			case 5:
				// The ordinal is padded with four trailing spaces in the text form only;
				// getColumnAsLong returns the bare number.
				return Integer.toString(fTestCase.getOrdinal())+"    "; //$NON-NLS-1$
			default:
				return null;
		}
	}

	/**
	 * Numeric form of columns 1 to 5. Column 0, the name, and any unknown index return null.
	 */
	public Long getColumnAsLong(int columnIndex) {
		switch(columnIndex) {
			case 1:
				return 1L; // we don't need to look this up, otherwise it wouldn't be in the list
			case 2:
				// A conditional of 1L and the int 0 has type long, so either branch is boxed to a
				// Long.
				return(isFailure()) ? 1L : 0;
			case 3:
				return (isError()) ? 1L : 0;
			case 4:
				return getTimeTaken();
			case 5:
				return Long.valueOf(fTestCase.getOrdinal());
			default:
				return null;
		}
	}
	
	public boolean hasChildren() {
		return false;
	}

	public boolean hasProblems() {
		if(fTestCase.isError() || fTestCase.isFailure()) {
			return true;
		}
		return false;
	}

	/**
	 * The row's node name is the test class name, not the method name, which comes from
	 * getJUnitName.
	 */
	public String getNodeName() {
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

	public String getDetailString() {
		return fDetailString;
	}

	public void setDetailString(String detailString) {
		fDetailString = detailString;
	}

}
