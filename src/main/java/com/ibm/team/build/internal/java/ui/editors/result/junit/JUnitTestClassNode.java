/*
 * Middle row of the JUnit results tree for one test class, created by JUnitTestSuiteNode from a
 * partially fetched item. Before expansion, its columns read only the class name, counts, time and
 * ordinal, which that partial fetch loads. When the node expands, doFetchChildren fetches the
 * complete item from the repository it came from and replaces the held item. It then wraps each of
 * the item's test cases in a JUnitTestCaseNode whose parent is this node.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

public class JUnitTestClassNode extends AbstractBuildTreeNode implements IJUnitDetailProvider {
	
	/**
	 * At first this is the partial item, which holds only the properties listed in
	 * JUnitTestSuiteNode.PARTIAL_TEST_CLASS_PROPERTIES. Any getter used before expansion must stay
	 * within those properties.
	 */
	private IJUnitTestClass fTestClass = null;
	
	public JUnitTestClassNode(JUnitTestSuiteNode parentNode, IJUnitTestClass testClass) {
		super(parentNode);

		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		ValidationHelper.validateNotNull("testClass", testClass); //$NON-NLS-1$
		
		fTestClass = testClass;
	}

	/**
	 * Answers true without fetching anything, so an expander is shown even before the test cases
	 * are loaded.
	 */
	public boolean hasChildren() {
		return true;
	}
	
	protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
		// The cast requires the item's origin to be an ITeamRepository; otherwise it throws a
		// ClassCastException.
		ITeamRepository teamRepository = (ITeamRepository)fTestClass.getOrigin();
		// Reassigning the field means every later read uses the complete item, which includes the
		// test case list that the partial item lacks.
		fTestClass = (IJUnitTestClass)teamRepository.itemManager().fetchCompleteItem(fTestClass, 
															0, monitor);
		List testCases = fTestClass.getTestCases();
		// The array is sized to the list, and the cases are wrapped in list order.
		JUnitTestCaseNode[] testCaseNodes = new JUnitTestCaseNode[testCases.size()];
		int i = 0;
		for(Object testCase : testCases) {
			testCaseNodes[i++] = new JUnitTestCaseNode(this, (IJUnitTestCase)testCase);
		}
		return testCaseNodes;
	}

	public Image getColumnImage(int columnIndex) {
		if(columnIndex == 0) {
			Image newImage = BuildUIPlugin.getImage("icons/obj16/test_obj.gif");//$NON-NLS-1$
			BuildStatus status = BuildStatus.OK;
			// The icon shows ERROR when the class counts at least one error or at least one
			// failure.
			if(fTestClass.getErrorCount() > 0 || fTestClass.getFailureCount() > 0) {
				status = BuildStatus.ERROR;
			}
			return BuildCompositeImageRegistry.getImage(newImage, status);
		}
		return null;
	}

	public String getColumnText(int columnIndex) {
		switch(columnIndex) {
			case 0:
				return fTestClass.getClassName();
			case 1:
				return Integer.toString(fTestClass.getTestCount());
			case 2:
				return Integer.toString(fTestClass.getFailureCount());
			case 3:
				return Integer.toString(fTestClass.getErrorCount());
			case 4:
				return TimeFormatHelper.formatAbbreviatedTime(fTestClass.getTimeTaken());
			case 5:
				// Unlike the case row, the class ordinal has no padding.
				return Integer.toString(fTestClass.getOrdinal());
			default:
				return null;
		}
	}
	
	public Long getColumnAsLong(int columnIndex) {
		switch(columnIndex) {
			case 1:
				return Long.valueOf(fTestClass.getTestCount());
			case 2:
				return Long.valueOf(fTestClass.getFailureCount());
			case 3:
				return Long.valueOf(fTestClass.getErrorCount());
			case 4:
				return Long.valueOf(fTestClass.getTimeTaken());
			case 5:
				return Long.valueOf(fTestClass.getOrdinal());
			default:
				return null;
		}
	}
	
	public boolean hasProblems() {
		if(fTestClass.getErrorCount() > 0 || fTestClass.getFailureCount() > 0) {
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
		// A class row has no method name, so its name column text comes from getColumnText
		// instead.
		return ""; //$NON-NLS-1$
	}

	public long getTimeTaken() {
		return fTestClass.getTimeTaken();
	}
}
