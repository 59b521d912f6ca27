/*
 * Each instance is a leaf node in the compile results tree and stands for one compiled source file
 * (ICompileSource). It supplies the name, error-count and warning-count cells using the column
 * indexes defined by CompileResultsPage. The page's filters use hasProblems, hasErrors and
 * hasWarnings to decide whether the node is shown. As a detail provider, it formats the source's
 * errors or warnings into the text shown under the tree.
 */
package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class CompileSourceNode extends AbstractCompileTreeNode implements IComplexCompileDetailProvider {
	
	private ICompileSource fCompileSource;

	public CompileSourceNode(CompilePackageNode parentNode, ICompileSource compileSource) {
		super(parentNode);
		// The parent is handed to the superclass before either argument goes through the not-null
		// check, and only the compile source is kept in a field.
		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		ValidationHelper.validateNotNull("compileSource", compileSource); //$NON-NLS-1$
		fCompileSource= compileSource;
	}
	
	public ICompileSource getCompileSource() {
		return fCompileSource;
	}

	@Override
	protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
		// The node has no children, which matches hasChildren returning false.
		return null;
	}

	public Image getColumnImage(int columnIndex) {
		if (columnIndex == 0) {
			ISharedImages sharedImages = JavaUI.getSharedImages();
			Image newImage= sharedImages.getImage(ISharedImages.IMG_OBJS_CUNIT);
			// The overlay status is picked by overwriting: warnings raise it to WARNING, then
			// errors raise it to ERROR. For example, 2 warnings and 1 error give ERROR, and 0 of
			// each stay OK.
			BuildStatus status= BuildStatus.OK;
			if (fCompileSource.getWarningCount() > 0) {
				status= BuildStatus.WARNING;
			}
			if (fCompileSource.getErrorCount() > 0) {
				status= BuildStatus.ERROR;
			}
			return BuildCompositeImageRegistry.getImage(newImage, status, false);
		}
		return null;
	}

	public String getColumnText(int index) {
		switch(index) {
			case 0:
				return fCompileSource.getSourceName();
			// The cases use the page's column constants so cells line up with the header. Any
			// other index, such as TIME_TAKEN_COLUMN_INDEX, gets null.
			case CompileResultsPage.ERROR_COUNT_COLUMN_INDEX:
				return Integer.toString(fCompileSource.getErrorCount());
			case CompileResultsPage.WARNING_COUNT_COLUMN_INDEX:
				return Integer.toString(fCompileSource.getWarningCount());
			default:
				return null;
		}
	}
	
	/**
	 * This gives the numeric value for a column. The name column and any other non-count column
	 * return 0.
	 */
	public int getColumnAsInt(int index) {
		switch(index) {
			case CompileResultsPage.ERROR_COUNT_COLUMN_INDEX:
				return fCompileSource.getErrorCount();
			case CompileResultsPage.WARNING_COUNT_COLUMN_INDEX:
				return fCompileSource.getWarningCount();
			default:
				return 0;
		}
	}

	public boolean hasChildren() {
		return false;
	}

	public String getNodeName() {
		return fCompileSource.getSourceName();
	}

	/**
	 * This is true when the source has at least one error or warning. The page's success filter
	 * hides nodes for which it returns false.
	 */
	public boolean hasProblems() {
		if (fCompileSource.getErrorCount() > 0 || fCompileSource.getWarningCount() > 0) {
			return true;
		}
		return false;
	}

	/*
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileDetailProvider#hasWarnings()
	 */
	public boolean hasWarnings() {
		if (fCompileSource.getWarningCount() > 0) {
			return true;
		}
		return false;
	}

	/*
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileDetailProvider#hasErrors()
	 */
	public boolean hasErrors() {
		if (fCompileSource.getErrorCount() > 0) {
			return true;
		}
		return false;
	}

	public ICompileProblem[] getErrors(IProgressMonitor monitor) throws TeamRepositoryException {
		List<ICompileProblem> errors= fCompileSource.getErrors();
		return errors.toArray(new ICompileProblem[errors.size()]);
	}

	public ICompileProblem[] getWarnings(IProgressMonitor monitor) throws TeamRepositoryException {
		List<ICompileProblem> warnings = fCompileSource.getWarnings();
		return warnings.toArray(new ICompileProblem[warnings.size()]);
	}

	public String getErrorDetails(IProgressMonitor monitor) throws TeamRepositoryException {
		return getDetails("ERROR", fCompileSource.getErrors()); //$NON-NLS-1$
	}

	public String getWarningDetails(IProgressMonitor monitor) throws TeamRepositoryException {
		return getDetails("WARNING", fCompileSource.getWarnings()); //$NON-NLS-1$
	}
	
	/**
	 * Every problem adds one line built from the bound message, then a marker line, then a blank
	 * line. The marker has sourceStart+4 spaces and sourceEnd-sourceStart+1 carets, because the
	 * loop runs while the count is still at least 0. For start 3 and end 5 that is 7 spaces and 3
	 * carets. An empty collection gives an empty string.
	 */
	private String getDetails(String type, Collection problems) {
		StringBuffer details= new StringBuffer();
		Iterator itr = problems.iterator();
		while(itr.hasNext()) {
			ICompileProblem problem= (ICompileProblem)itr.next();
			details.append(NLS.bind(Messages.CompileSourceNode_PROBLEM_STRING, 
					new String[] {String.valueOf(problem.getLineNumber()), type, problem.getMessageText(), problem.getSourceText()}));
			int spaces = problem.getSourceStart()+4;
			while (spaces-- > 0) {
				details.append(' '); //$NON-NLS-1$
			}
			int carets = problem.getSourceEnd() - problem.getSourceStart();
			while (carets-- >= 0) {
				details.append('^'); //$NON-NLS-1$
			}
			details.append('\n'); //$NON-NLS-1$
			details.append('\n'); //$NON-NLS-1$
		}
		return new String(details);
	}
}
