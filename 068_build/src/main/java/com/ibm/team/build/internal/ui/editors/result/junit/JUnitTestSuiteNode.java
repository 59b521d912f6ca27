package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;
import com.ibm.team.build.internal.ui.editors.result.IDeferredBuildTreeNode;
import com.ibm.team.build.internal.ui.helper.TimeFormatHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * Tree node for one JUnit test suite. Its children are test class nodes fetched from the
 * repository on demand, and it supplies the suite's own run error data to the detail view.
 */
public class JUnitTestSuiteNode
        extends AbstractBuildTreeNode
        implements IJUnitRunErrorDetailProvider {

	/**
	 * Only these properties are requested when the child test classes are fetched. A
	 * JUnitTestClassNode that reads any other property of its IJUnitTestClass gets data that was
	 * never fetched.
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
     * The detailed problem text set for this node, or <code>null</code> if 
     * none has been set yet.
     */
    private String                      fProblemString;

    /**
     * The test suite contribution associated with this node.
     */
    private IJUnitTestSuiteContribution fTestSuiteContribution;

    /**
     * The build result contribution associated with this node.
     */
    private IBuildResultContribution    fBuildResultContribution;

    /**
     * Create a junit test suite node, a child of <code>parentNode</code>, associated with the
     * testSuite <code>testSuite</code>.
     * 
     * @param parentNode
     *            The parent tree node.
     * @param buildResultContribution
     *            The build result contribution associated with the test suite.
     * @param testSuite
     *            Content for this junit test suite node. This contribution should have all top level
     *            properties populated.
     */
    public JUnitTestSuiteNode(IDeferredBuildTreeNode parentNode,
            IBuildResultContribution buildResultContribution, 
            IJUnitTestSuiteContribution testSuite) {
        super(parentNode);
        ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildResultContribution", buildResultContribution); //$NON-NLS-1$
        ValidationHelper.validateNotNull("testSuite", testSuite); //$NON-NLS-1$
        fBuildResultContribution = buildResultContribution;
        fTestSuiteContribution = testSuite;
    }

    /**
     * Get the test suite contribution.
     * 
     * @return The test suite contribution.
     */
    public IJUnitTestSuiteContribution getTestSuiteContribution() {
        return fTestSuiteContribution;
    }

    /**
     * Gets the build result contribution associated with the test suite contribution.
     * 
     * @return The build result contribution associated with the test suite.
     */
    public IBuildResultContribution getBuildResultContribution() {
        return fBuildResultContribution;
    }

    /**
     * Returns true if fetched child test class nodes exist. If children have not
     * been fetched yet, returns <code>true</code> unless the suite has run error data.
     */
    public boolean hasChildren() {
        /* 
         * Did we fetch our children yet?
         */
    	if (getChildren() != null) {
            // Yes we did
    		if (getChildren().length > 0) {
    			return true;
    		} else {
    			return false;
    		}
        } else {
            /*
             * Not sure if we have children, we have to assume we do (except
             * when the suite has run error data).  It's not worth a round trip to the
             * server.
             */
            if (fTestSuiteContribution.getErrorData() == null) {
                // There are no run errors
                return true;
            } else {
                // If the suite has run error data, it is shown without an expander, without asking
                // the server.
                return false;
            }
        }
    }
    
    
    /**
     * The constructor only needs top-level properties, so the complete suite item is fetched here
     * before its test class list is read. One child node is created per fetched class, in the
     * order the item manager returns them.
     */
    protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
    	ITeamRepository teamRepository = (ITeamRepository) fTestSuiteContribution.getOrigin();
    	// Later getters read this complete item, not the one passed to the constructor.
    	fTestSuiteContribution = (IJUnitTestSuiteContribution) teamRepository.itemManager().fetchCompleteItem(fTestSuiteContribution, 0, monitor);
    	List testClassHandles = fTestSuiteContribution.getTestClasses();
    	List fetchedTestClasses = teamRepository.itemManager().fetchPartialItems(testClassHandles, 0, PARTIAL_TEST_CLASS_PROPERTIES, monitor);
    	JUnitTestClassNode[] testClasses = new JUnitTestClassNode[fetchedTestClasses.size()];
    	int i=0;
    	for (Iterator testClassesIt = fetchedTestClasses.iterator(); testClassesIt.hasNext();) {
    		testClasses[i++] = new JUnitTestClassNode(this, (IJUnitTestClass) testClassesIt.next());
    	}
    	return testClasses;
    }
    
    public Image getColumnImage(int columnIndex) {
        /* Prepare the image based on the status */
        if (columnIndex == 0) {
            Image newImage = BuildUIPlugin.getImage("icons/view16/junit.gif"); //$NON-NLS-1$
            BuildStatus status = BuildStatus.OK;
            // Any error or failure makes the suite icon show the error decoration; otherwise it
            // gets the OK decoration.
            if ((fTestSuiteContribution.getErrorCount() > 0)
                    || (fTestSuiteContribution.getFailureCount() > 0)) {
                status = BuildStatus.ERROR;
            }
            return BuildCompositeImageRegistry.getImage(newImage, status);
        } else {
            return null;
        }
    }
    
    public String getColumnText(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return fBuildResultContribution.getLabel();

        case 1:
            return Integer.toString(fTestSuiteContribution.getTestCount());

        case 2:
            return Integer.toString(fTestSuiteContribution.getFailureCount());

        case 3:
            return Integer.toString(fTestSuiteContribution.getErrorCount());

        case 4:
            // Time taken comes from the build result contribution, not from the suite
            // contribution.
            return TimeFormatHelper.formatAbbreviatedTime(fBuildResultContribution.getTimeTaken());

        default:
            return null;
        }
    }
    
    /**
     * Numeric counterpart of getColumnText for the same column indices. Column 0 is the text
     * label, so it yields 0.
     */
    public int getColumnAsInt(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return 0;

        case 1:
            return fTestSuiteContribution.getTestCount();

        case 2:
            return fTestSuiteContribution.getFailureCount();

        case 3:
            return fTestSuiteContribution.getErrorCount();

        case 4:
            // The narrowing cast keeps only the low 32 bits, so times above Integer.MAX_VALUE
            // wrap.
            return (int) fBuildResultContribution.getTimeTaken();

        default:
            return 0;
        }
    }

    public boolean hasProblems() {
        return (fTestSuiteContribution.getErrorCount() > 0)
                || (fTestSuiteContribution.getFailureCount() > 0);
    }
    
    /**
     * A suite has no test method, so its JUnit name is empty.
     */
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
     * True only when the suite carries run error data, regardless of its error and failure counts.
     * hasProblems, by contrast, looks at the counts.
     */
    public boolean isError() {
        if (fTestSuiteContribution.getErrorData() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Failures are reported by the child test class and test case nodes, never by the suite.
     */
    public boolean isFailure() {
        return false;
    }

    public IContent getErrorData() {
        return fTestSuiteContribution.getErrorData();
    }

    public IContent getFailureData() {
        /*
         * Test suite handles failures via their child test classes and
         * test cases.
         */
        return null;
    }

    public long getTimeTaken() {
        return fBuildResultContribution.getTimeTaken();
    }
    
    
    /**
     * Null until setDetailString is called; this node never computes the text itself.
     */
    public String getDetailString() {
        return fProblemString;
    }

    
    public void setDetailString(String detailString) {
        fProblemString = detailString;
    }

}
