/*
 * Leaf row in the build result's compile tree that stands for one compile contribution. It shows
 * the label, the error count and the warning count as columns, with an icon marked by severity.
 * The label comes from the build-result contribution. The counts come from the compile
 * contribution, along with stored error and warning content, which getErrorDetails and
 * getWarningDetails read from the repository as text. The node reports no children.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * Provides the tree node for the Build Result Editor
 * 
 */
public class SimpleCompileContributionNode extends AbstractCompileTreeNode implements ICompileDetailProvider { 
	
	private ICompileContribution fCompileContribution;
    private IBuildResultContribution fBuildResultContribution;
	
	public SimpleCompileContributionNode(ICompileTreeNode parentNode, IBuildResultContribution buildResultContribution, ICompileContribution compileContribution) {
		super(parentNode);
        // The three arguments are checked for null after the super call, and only then stored, so
        // the other methods use the fields without checking them again.
        ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildResultContribution", buildResultContribution); //$NON-NLS-1$
        ValidationHelper.validateNotNull("compileContribution", compileContribution); //$NON-NLS-1$
        fBuildResultContribution = buildResultContribution;
		fCompileContribution = compileContribution;
	}

	/**
	 * @see com.ibm.team.build.internal.java.ui.editors.result.compile.AbstractCompileTreeNode#hasChildren()
	 */
	public boolean hasChildren() {
		return false;
	}

	/**
	 * @throws TeamRepositoryException
	 * @see com.ibm.team.build.internal.java.ui.editors.result.compile.AbstractCompileTreeNode#doFetchChildren(IProgressMonitor)
	 */

	protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException {
		// Returns null, matching hasChildren, which reports no children.
		return null;
	}

	/**
	 * Returns the image to show in the first column.
	 * 
	 * @see IBuildResultTreeNode#getColumnImage(int)
	 */
	public Image getColumnImage(int columnIndex) {
		if (columnIndex == 0) {
			
			Image newImage = BuildUIPlugin.getImage("icons/view16/compile.gif"); //$NON-NLS-1$
	        // The status starts at OK, moves to WARNING if there are warnings, then to ERROR if
	        // there are errors. The later, more severe check wins, so 2 errors with 5 warnings
	        // give ERROR.
	        BuildStatus status = BuildStatus.OK;
	        if (fCompileContribution.getWarningCount() > 0) {
	        	status = BuildStatus.WARNING;
	        }
	        if (fCompileContribution.getErrorCount() > 0) {
	        	status = BuildStatus.ERROR;
	        }
	        
	        
	        // The compile icon is combined with the chosen severity by the image registry.
	        return BuildCompositeImageRegistry.getImage(newImage, status, false);
		}
		return null;
	}
	
	/**
	 * Returns the content to show in the specified column.
	 * 
	 * @see IBuildResultTreeNode#getColumnText(int)
	 */
	public String getColumnText(int columnIndex) {
        // Column 0 holds the label, column 1 the error count and column 2 the warning count; any
        // other index gives null.
        switch (columnIndex) {
            case 0:
                return getNodeName();
            case 1:
            	return Integer.toString(fCompileContribution.getErrorCount());
            case 2:
            	return Integer.toString(fCompileContribution.getWarningCount());
            default:
				return null;
		}
	}
	
	/**
	 * Returns the content of columns with numeric values.
	 * 
	 * @see IBuildResultTreeNode#getColumnAsLong(int)
	 */
	public Long getColumnAsLong(int columnIndex) {
	    // Numeric form of columns 1 and 2 only. Column 0 is text, so it returns null like any
	    // unknown index.
	    switch (columnIndex) {
		    case 1:
		    	return (long)fCompileContribution.getErrorCount();
		    case 2:
		    	return (long)fCompileContribution.getWarningCount();
		    default:
				return null;
	    }
	}

	
	/**
	 * True when either count is positive, so warnings alone already count as problems.
	 */
	public boolean hasProblems() {
		if (fCompileContribution.getErrorCount() > 0 || fCompileContribution.getWarningCount() > 0)
			return true;
		return false;
	}

	public String getNodeName() {
		return fBuildResultContribution.getLabel();
	}
	
	public boolean hasWarnings() {
		if (fCompileContribution.getWarningCount() > 0)
			return true;
		return false;
	}
	
	public boolean hasErrors(){
		if (fCompileContribution.getErrorCount() > 0)
			return true;
		return false;
	}

	public String getErrorDetails(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fCompileContribution.getErrors() != null) {
			// The compile contribution's origin is cast to the team repository that the stored
			// content is read from. Missing content gives null, not an empty string.
			return ContentUtil.contentToString((ITeamRepository)fCompileContribution.getOrigin(), fCompileContribution.getErrors(), monitor);
		}
		return null;
	}
	
	public String getWarningDetails(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fCompileContribution.getWarnings() != null) {
			return ContentUtil.contentToString((ITeamRepository)fCompileContribution.getOrigin(), fCompileContribution.getWarnings(), monitor);
		}
		return null;
	}
}
