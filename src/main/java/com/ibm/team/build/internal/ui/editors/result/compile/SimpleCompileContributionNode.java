/*
 * Represents one compile contribution as a leaf row in a compile results tree. The row shows the
 * label plus error and warning counts in three columns, and an icon marked OK, warning or error.
 * It also supplies the error or warning text on request. The constructor requires a non-null
 * parent and both contributions. Every later method reads live values from those two held objects,
 * and details are loaded through the contribution's origin repository using the caller's progress
 * monitor.
 */
package com.ibm.team.build.internal.ui.editors.result.compile;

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
 * Node for a simple compilation contribution
 * 
 * 
 */
public class SimpleCompileContributionNode extends AbstractCompileTreeNode
		implements ICompileDetailProvider {

	/**
	 * Supplies the error and warning counts and the handles to their detail content.
	 */
	private ICompileContribution fCompileContribution;

	/**
	 * Supplies only the label used as this node's name.
	 */
	private IBuildResultContribution fBuildResultContribution;

	/**
	 * Construct the node
	 * 
	 * @param parentNode
	 * @param buildResultContribution
	 * @param compileContribution
	 */
	public SimpleCompileContributionNode(ICompileTreeNode parentNode,
			IBuildResultContribution buildResultContribution,
			ICompileContribution compileContribution) {
		// Java requires the superclass constructor to run first, so these checks come after it and
		// guard only the fields assigned below.
		super(parentNode);

		ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildResultContribution", //$NON-NLS-1$
				buildResultContribution);
		ValidationHelper.validateNotNull("compileContribution", //$NON-NLS-1$
				compileContribution);

		fBuildResultContribution = buildResultContribution;
		fCompileContribution = compileContribution;
	}

	/**
	 * This node is always a leaf, which matches doFetchChildren returning null.
	 */
	public boolean hasChildren() {
		return false;
	}

	protected Object[] doFetchChildren(IProgressMonitor monitor)
			throws TeamRepositoryException {
		return null;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#getColumnImage(int)
	 */
	public Image getColumnImage(int columnIndex) {
		// Only the first column gets an icon; every other column returns null.
		if (columnIndex == 0) {
			Image newImage = BuildUIPlugin
					.getImage("icons/view16/compile.gif"); //$NON-NLS-1$
			// Status starts as OK and is raised in order, with errors checked last so they win: 2
			// errors and 5 warnings give ERROR, while 0 errors and 5 warnings give WARNING.
			BuildStatus status = BuildStatus.OK;
			if (fCompileContribution.getWarningCount() > 0) {
				status = BuildStatus.WARNING;
			}
			if (fCompileContribution.getErrorCount() > 0) {
				status = BuildStatus.ERROR;
			}
			return BuildCompositeImageRegistry.getImage(newImage, status, false);
		}

		return null;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#getColumnText(int)
	 */
	public String getColumnText(int columnIndex) {
		// Column 0 shows the label, column 1 the error count and column 2 the warning count, so 3
		// errors shows "3"; any other index yields null.
		switch (columnIndex) {
		case 0:
			return getNodeName();
		case 1:
			return Integer.toString(fCompileContribution.getErrorCount());
		case 2:
			return Integer.toString(fCompileContribution.getWarningCount());
		}
		return null;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#getColumnAsLong(int)
	 */
	public Long getColumnAsLong(int columnIndex) {
		// These are the same counts as getColumnText but widened to Long; columns other than 1 and
		// 2 give 0 rather than null.
		switch (columnIndex) {
		case 1:
			return (long) fCompileContribution.getErrorCount();
		case 2:
			return (long) fCompileContribution.getWarningCount();
		}
		return 0L;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.AbstractBuildTreeNode#hasProblems()
	 */
	public boolean hasProblems() {
		// This is true when either count is positive, the same as hasErrors() or hasWarnings().
		if (fCompileContribution.getErrorCount() > 0
				|| fCompileContribution.getWarningCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileDetailProvider#getNodeName()
	 */
	public String getNodeName() {

		return fBuildResultContribution.getLabel();
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileDetailProvider#hasWarnings()
	 */
	public boolean hasWarnings() {
		if (fCompileContribution.getWarningCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileDetailProvider#hasErrors()
	 */
	public boolean hasErrors() {
		if (fCompileContribution.getErrorCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileDetailProvider#getErrorDetails(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public String getErrorDetails(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// A null error content handle means there is nothing to load, so null is returned without
		// contacting the repository; otherwise the origin is cast to ITeamRepository, which throws
		// if it is some other type.
		if (fCompileContribution.getErrors() != null) {
			return ContentUtil.contentToString(
					(ITeamRepository) fCompileContribution.getOrigin(),
					fCompileContribution.getErrors(), monitor);
		}
		return null;
	}

	/**
	 * @see com.ibm.team.build.internal.ui.editors.result.compile.ICompileDetailProvider#getWarningDetails(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public String getWarningDetails(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// This mirrors getErrorDetails but reads the warning content handle.
		if (fCompileContribution.getWarnings() != null) {
			return ContentUtil.contentToString(
					(ITeamRepository) fCompileContribution.getOrigin(),
					fCompileContribution.getWarnings(), monitor);
		}
		return null;
	}

}
