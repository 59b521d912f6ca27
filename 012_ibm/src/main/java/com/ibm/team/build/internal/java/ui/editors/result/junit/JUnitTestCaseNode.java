/*
 * Wraps one JUnit test case as a leaf row of the results tree. Its column text, numbers and icon
 * are all read from the wrapped IJUnitTestCase. It also holds an optional detail string that is
 * set from outside. When a test is opened, the results page reads that string to find a source
 * location.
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
    private IJUnitTestCase fTestCase = null;
    private String fDetailString = null;

    /**
     * The parent goes to the superclass constructor before the null checks on both arguments run.
     */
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
     * A test case is a leaf, so it fetches no children and returns null instead of an empty array.
     * hasChildren agrees by always returning false.
     */
    public Object[] doFetchChildren(IProgressMonitor monitor) {
        return null;
    }

    /**
     * Only the name column has an image. The test icon gets an ERROR overlay when the case errored
     * or failed, and an OK overlay otherwise.
     */
    public Image getColumnImage(int columnIndex) {
        if (columnIndex == 0) {
            Image newImage = BuildUIPlugin.getImage("icons/obj16/test_obj.gif"); //$NON-NLS-1$
            BuildStatus status = BuildStatus.OK;
            if (fTestCase.isError() || fTestCase.isFailure()) {
                status = BuildStatus.ERROR;
            }
            return BuildCompositeImageRegistry.getImage(newImage, status);
        }
        return null;
    }

    /**
     * Indices 1 to 5 match the page's column index constants. A test case always counts as one
     * test. Its failure and error counts are 1 or 0 from its own flags, so a failed case shows
     * "1", "1", "0". The run order is padded with four trailing spaces. Any other index yields
     * null.
     */
    public String getColumnText(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getJUnitName();
            case 1:
                return "1"; //$NON-NLS-1$
            case 2:
                return isFailure()?"1":"0"; //$NON-NLS-1$ //$NON-NLS-2$
			case 3:
				return isError()?"1":"0"; //$NON-NLS-1$ //$NON-NLS-2$
			case 4:
				return TimeFormatHelper.formatAbbreviatedTime(getTimeTaken());
			case 5:
				return Integer.toString(fTestCase.getOrdinal()) + "    "; //$NON-NLS-1$
		} 
        return null;
    }

    /**
     * These are the numeric forms of columns 1 to 5; for example, ordinal 7 gives 7L. Column 0 and
     * unknown indices give null.
     */
    public Long getColumnAsLong(int columnIndex) {
        switch (columnIndex) {
            case 1:
                return 1L;
            case 2:
                return isFailure()?1L:0L;
			case 3:
				return isError()?1L:0L;
			case 4:
				return getTimeTaken();
			case 5:
				return Long.valueOf(fTestCase.getOrdinal());
        } 
        return null;
    }

    public boolean hasChildren() {
        return false;
    }

    /**
     * A case has problems under the same error-or-failure test that picks the ERROR icon.
     */
    public boolean hasProblems() {
        if (fTestCase.isError() || fTestCase.isFailure()) {
            return true;
        }
        return false;
    }

    /**
     * The node name is the class name, while column 0 shows the test method name.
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

	/**
	 * This stays null until setDetailString is called. While it is null, opening the test uses
	 * only the class and test names.
	 */
	public String getDetailString() {
		return fDetailString;
	}

	public void setDetailString(String detailString) {
		fDetailString = detailString;
	}
}
