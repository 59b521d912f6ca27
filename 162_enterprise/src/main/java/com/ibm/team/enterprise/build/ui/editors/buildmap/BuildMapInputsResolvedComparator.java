/*
 * Orders the rows of a resolved build inputs viewer by the column in fColIndex, then reverses the
 * sign unless the direction is SWT.UP. A row can be a plain IBuildFile, a ResolvedInputNode that
 * wraps one, or a ResolvedInputRootNode group row. Group rows compare by project name. The other
 * two kinds unwrap to an IBuildFile and compare on the field for that column, using compareString
 * from the superclass.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;

/**
 * This class implements a comparator for resolved build inputs build maps property tab 
 */
public class BuildMapInputsResolvedComparator extends AbstractBuildMapComparator {

	public BuildMapInputsResolvedComparator(int colIndex, int sortDirection) {
		super(colIndex, sortDirection);
	}

	@Override
	public int compare(Viewer viewer, Object sourceCol, Object targetCol) {
		int result = 0;
		// Both arguments must be IBuildFile objects or both ResolvedInputNode rows. Any other pair
		// falls through to the root node test, and if that test also fails the pair compares as 0.
		if ((sourceCol != null && targetCol != null && sourceCol instanceof IBuildFile && targetCol instanceof IBuildFile)
				|| (sourceCol instanceof ResolvedInputNode && targetCol instanceof ResolvedInputNode)) {
			IBuildFile sourceFile = null;
			IBuildFile targetFile = null;
			// Unwrapping the node lets both row kinds share the column comparisons below.
			if (sourceCol instanceof IBuildFile) {
				sourceFile = (IBuildFile) sourceCol;
				targetFile = (IBuildFile) targetCol;
			} else if (sourceCol instanceof ResolvedInputNode) {
				sourceFile = ((ResolvedInputNode) sourceCol).getBuildFile();
				targetFile = ((ResolvedInputNode) targetCol).getBuildFile();
			}
			// Column 0 sorts on the full path built from five fields rather than on the name
			// alone. A column index above 3 leaves the result at 0.
			if (fColIndex == 0) {
				String sourceFullPath = BuildReportUtil.generateBuildFileFullPath(sourceFile.getBuildPath(),
						sourceFile.getBuildFile(), sourceFile.getOutputType(), sourceFile.getSequential(),sourceFile.isHFS());
				String targetFullPath = BuildReportUtil.generateBuildFileFullPath(targetFile.getBuildPath(),
						targetFile.getBuildFile(), targetFile.getOutputType(), targetFile.getSequential(), targetFile.isHFS());
				result = compareString(sourceFullPath, targetFullPath);
			} else if (1 == fColIndex) { // load from
				result = compareString(sourceFile.getSCMLocation(), targetFile.getSCMLocation());
			} else if (2 == fColIndex) { // Type
				result = compareString(sourceFile.getType(), targetFile.getType());
			} else if (3 == fColIndex) { // version
				result = compareString(sourceFile.getUserPropertyValue("versionID"), //$NON-NLS-1$
						targetFile.getUserPropertyValue("versionID")); //$NON-NLS-1$
			} 
		} else if (sourceCol instanceof ResolvedInputRootNode) {
			ResolvedInputRootNode nodeSource = (ResolvedInputRootNode) sourceCol;
			ResolvedInputRootNode nodeTarget = (ResolvedInputRootNode) targetCol;
			// Root rows use String.compareTo directly instead of compareString.
			result = nodeSource.getProjectName().compareTo(nodeTarget.getProjectName());
		}
		// For any direction other than SWT.UP the raw result is negated. For example, -3 becomes
		// 3, so the source row is placed after the target.
		result = fSortDirection == SWT.UP ? result : result * -1;
		return result;
	}
}
