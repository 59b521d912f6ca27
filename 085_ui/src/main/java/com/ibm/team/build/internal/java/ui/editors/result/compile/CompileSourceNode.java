/*
 * Represents one compiled source file as a leaf of the compile results tree, wrapping an
 * ICompileSource. It supplies the label text and icon for each column, the problem flags that the
 * page's filters and selection listener test, and the error and warning data that the detail block
 * shows. Counts and problem lists are read from the wrapped source on every call rather than
 * stored in the node. getDetails turns a list of problems into readable text, with a line of
 * carets under each problem's source text.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class CompileSourceNode extends AbstractCompileTreeNode implements IComplexCompileDetailProvider {
	/**
	 * Never null after construction: the constructor validates it.
	 */
	private ICompileSource fCompileSource;

	/**
	 * Creates a new CompileSourceNode for the given compilation result data.
	 * 
	 */
	public CompileSourceNode(CompilePackageNode parentNode, ICompileSource compileSource) {
		super(parentNode);
		// The Java rules put super first, so the superclass receives parentNode before this null
		// check runs.
		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		ValidationHelper.validateNotNull("compileSource", compileSource); //$NON-NLS-1$		
		fCompileSource = compileSource;
	}

	public ICompileSource getCompileSource() {
		return fCompileSource;
	}
	
	@Override
	protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
		// A source node is a leaf: it has no children to fetch, and hasChildren returns false.
		return null;
	}

	@Override
	public Image getColumnImage(int columnIndex) {
		if (columnIndex == 0) {
			// Looks up the editor registry's icon for the file name, so the icon follows the file
			// type.
			ImageDescriptor imageDesc = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(getCompileSource().getSourceName());
			Image newImage = BuildUIPlugin.getImage(imageDesc);

			// The status rises from OK to WARNING to ERROR, and errors override warnings: a file
			// with 2 warnings and 1 error gets the ERROR overlay.
			BuildStatus status = BuildStatus.OK;
			if (fCompileSource.getWarningCount() > 0) {
				status = BuildStatus.WARNING;
			}
			if (fCompileSource.getErrorCount() > 0) {
				status = BuildStatus.ERROR;
			}
			return BuildCompositeImageRegistry.getImage(newImage, status, false);
		}
		return null;
	}

	@Override
	public String getColumnText(int columnIndex) {
		// Column 0 shows the file name and the two count columns show decimal counts; any other
		// index gets null.
		switch (columnIndex) {			
		case 0 : return fCompileSource.getSourceName();
		case CompileResultsPage.ERROR_COUNT_COLUMN_INDEX: return Integer.toString(fCompileSource.getErrorCount());
		case CompileResultsPage.WARNING_COUNT_COLUMN_INDEX: return Integer.toString(fCompileSource.getWarningCount());
		}
		return null;
	}

	/**
	 * Gives numeric values for the two count columns only; the name column and any other index
	 * return null.
	 */
	public Long getColumnAsLong(int columnIndex) {
		switch (columnIndex) {			
		case CompileResultsPage.ERROR_COUNT_COLUMN_INDEX: return (long)fCompileSource.getErrorCount();
		case CompileResultsPage.WARNING_COUNT_COLUMN_INDEX: return (long)fCompileSource.getWarningCount();
		}
		return null;
	}

	@Override
	public boolean hasChildren(){
		return false;
	}

	@Override
	public String getNodeName() {
		return fCompileSource.getSourceName();
	}

	@Override
	public boolean hasProblems() {
		// True when the file has at least one error or one warning, which is what the success
		// filter keeps.
		if (fCompileSource.getErrorCount() > 0 || fCompileSource.getWarningCount() > 0){
			return true;
		} else {
			return false;
		}
	}

	/* (overridden)
	 * @see com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileTreeNode#hasWarnings()
	 */
	@Override
	public boolean hasWarnings() {
		if ( fCompileSource.getWarningCount() > 0 ){
			return true;
		} else {
			return false;
		}
	}

	/* (overridden)
	 * @see com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileTreeNode#hasErrors()
	 */
	@Override
	public boolean hasErrors() {
		if ( fCompileSource.getErrorCount() > 0 ){
			return true;
		} else {
			return false;
		}
	}

	/* (overridden)
	 * @see com.ibm.team.build.internal.java.ui.editors.result.compile.IComplexCompileDetailProvider#getErrors(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public ICompileProblem[] getErrors(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Copies the source's error list into an array; an empty list gives an empty array.
		List<ICompileProblem> errors = fCompileSource.getErrors();
		return errors.toArray(new ICompileProblem[errors.size()]);
	}

	/* (overridden)
	 * @see com.ibm.team.build.internal.java.ui.editors.result.compile.IComplexCompileDetailProvider#getWarnings(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public ICompileProblem[] getWarnings(IProgressMonitor monitor)
			throws TeamRepositoryException {
		List<ICompileProblem> warnings = fCompileSource.getWarnings();
		return warnings.toArray(new ICompileProblem[warnings.size()]);
	}

	/* (overridden)
	 * @see com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileDetailProvider#getErrorDetails(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public String getErrorDetails(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// The literal type "ERROR" is inserted into each problem line; getWarningDetails uses
		// "WARNING".
		return getDetails("ERROR", fCompileSource.getErrors()); //$NON-NLS-1$
	}

	/* (overridden)
	 * @see com.ibm.team.build.internal.java.ui.editors.result.compile.ICompileDetailProvider#getWarningDetails(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public String getWarningDetails(IProgressMonitor monitor)
			throws TeamRepositoryException {
		return getDetails("WARNING", fCompileSource.getWarnings()); //$NON-NLS-1$
	}

	/**
	 * Each problem gives one line bound from the message pattern, with the line number, type,
	 * message and source text. Under it comes a line of carets that marks the problem's span. An
	 * empty collection yields an empty string.
	 */
	private String getDetails(String type, Collection problems){
		StringBuffer details = new StringBuffer();
		for (Iterator it = problems.iterator(); it.hasNext(); ){
			ICompileProblem problem = (ICompileProblem)it.next();
			details.append(NLS.bind(Messages.CompileSourceNode_PROBLEM_STRING,
					new String[]{String.valueOf(problem.getLineNumber()), type, problem.getMessageText(), problem.getSourceText()}));
			// The spaces equal the source start plus 4; for a start of 10, the carets begin after
			// 14 spaces.
			int spaces = problem.getSourceStart() + 4; // the problem string is indented by 4
			while (spaces-- > 0){
				details.append(' ');
			}
			// The loop runs carets + 1 times, so a span from 10 to 14 draws 5 carets and a span of
			// one position (start equals end) draws 1.
			int carets = problem.getSourceEnd() - problem.getSourceStart();
			while (carets-- >= 0){
				details.append('^');
			}
			// Two newlines end each problem's caret line and leave a blank line before the next
			// problem.
			details.append('\n');
			details.append('\n');
		}
		return new String(details);
	}

}
