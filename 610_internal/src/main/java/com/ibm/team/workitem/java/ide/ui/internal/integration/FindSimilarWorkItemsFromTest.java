/*
 * Supplies the inputs for a search for similar work items from a selected JUnit test case: a fixed
 * query title, a summary naming the test class and method, and the test's failure trace as
 * content. Both extract methods depend on getTestCaseElement and return null when the first
 * selected element is not a test case.
 */
package com.ibm.team.workitem.java.ide.ui.internal.integration;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.integration.FindSimilarWorkItemsAction;

import org.eclipse.jdt.junit.model.ITestCaseElement;
import org.eclipse.jdt.junit.model.ITestElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class FindSimilarWorkItemsFromTest extends FindSimilarWorkItemsAction {

	protected String getQueryTitle() {
		return Messages.FindSimilarWorkItemsFromTest_SIMILAR_WI_TEST;
	}
	
	/**
	 * Gives the same kind of "test failed" wording built from class and method names, or null if
	 * no test case is selected.
	 */
	protected String extractSummary(ISelection selection) {
		ITestCaseElement element = getTestCaseElement(selection);
		if (element != null) {
			return NLS.bind(Messages.FindSimilarWorkItemsFromTest_TEST_FAILED, element.getTestClassName(), element.getTestMethodName());
		}
		return null;
	}
	
	/**
	 * Null also when the test case has no failure trace.
	 */
	protected String extractContent(ISelection selection) {
		ITestCaseElement element = getTestCaseElement(selection);
		if (element == null) {
			return null;
		}
		ITestElement.FailureTrace failureTrace = element.getFailureTrace();
		if (failureTrace == null) {
			return null;
		}
		return failureTrace.getTrace();
	}

	/**
	 * Always enabled, whatever is selected.
	 */
	protected void updateEnablement(IAction action, ISelection selection) {
		action.setEnabled(true);
	}

	/**
	 * Looks only at the first element of a structured selection.
	 */
	private ITestCaseElement getTestCaseElement(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof ITestCaseElement) {
				return (ITestCaseElement) element;
			}
		}
		return null;
	}
}
