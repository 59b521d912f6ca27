/*
 * Orders the rows of the unresolved build inputs viewer, each an IBuildFile, by the column in
 * fColIndex. Column 0 sorts by full build path, 1 by SCM location and 2 by type. Any other column,
 * or any pair that is not two IBuildFile objects, compares as 0. The result is negated unless the
 * direction is SWT.UP.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;

/**
 * This class implements a comparator for unresolved build inputs build maps property tab
 */
public class BuildMapInputsUnresolvedComparator extends AbstractBuildMapComparator {

	public BuildMapInputsUnresolvedComparator(int colIndex, int sortDirection) {
		super(colIndex, sortDirection);
	}

	@Override
	public int compare(Viewer viewer, Object sourceCol, Object targetCol) {
		int result = 0;
		if (sourceCol != null && targetCol != null && sourceCol instanceof IBuildFile && targetCol instanceof IBuildFile) {
			IBuildFile sourceFile = (IBuildFile) sourceCol;
			IBuildFile targetFile = (IBuildFile) targetCol;
			// The full path combines build path, file name, output type, sequential flag and HFS
			// flag, in the same way as the resolved inputs comparator.
			if (fColIndex == 0) {
				String sourceFullPath = BuildReportUtil.generateBuildFileFullPath(sourceFile.getBuildPath(),
						sourceFile.getBuildFile(), sourceFile.getOutputType(), sourceFile.getSequential(), sourceFile.isHFS());
				String targetFullPath = BuildReportUtil.generateBuildFileFullPath(targetFile.getBuildPath(),
						targetFile.getBuildFile(), targetFile.getOutputType(), targetFile.getSequential(), targetFile.isHFS());
				result = compareString(sourceFullPath, targetFullPath);
			} else if (1 == fColIndex) { // load from
				result = compareString(sourceFile.getSCMLocation(), targetFile.getSCMLocation());
			} else if (2 == fColIndex) { // Type
				result = compareString(sourceFile.getType(), targetFile.getType());
			}
		}
		// Negating 0 keeps unmatched pairs equal in either sort direction.
		result =  fSortDirection == SWT.UP ? result : result * -1;
		return result;
	}
}
