/*
 * Orders rows of the build report tree for column sorting, using the column index and sort
 * direction held by the base comparator. Leaf rows compare one field of their build file, chosen
 * by column. Timestamp, maximum return code and reason code compare as numbers, while paths and
 * language name compare as text. Other rows compare project names, and the result is negated
 * unless the direction is SWT.UP.
 */
package com.ibm.team.enterprise.build.ui.editors.result.internal;

import com.ibm.team.enterprise.build.common.buildreport.IReportBuildFile;
import com.ibm.team.enterprise.build.ui.editors.buildmap.AbstractBuildMapComparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;

public class BuildReportTreeViewerComparator extends AbstractBuildMapComparator {

	public BuildReportTreeViewerComparator(int colIndex, int sortDir) {
		super(colIndex, sortDir);
	}

	@Override
	public int compare(Viewer viewer, Object sourceCol, Object targetCol) {
		int result = 0;

		// The kind of the source decides the branch; the target is cast to that same node type.
		if (sourceCol instanceof BuildReportTreeLeafNode) {
			IReportBuildFile sourceFile = ((BuildReportTreeLeafNode) sourceCol).getReportBuildFile();
			IReportBuildFile targetFile = ((BuildReportTreeLeafNode) targetCol).getReportBuildFile();

			if (5 == fColIndex) { // timestamp
				result = compareNumVal(sourceFile.getOutputTimestamp(), targetFile.getOutputTimestamp());
			} else if (6 == fColIndex) { // MaxRC
				result = compareNumVal(sourceFile.getMaxRC(), targetFile.getMaxRC());
			} else if (1 == fColIndex) { // buildReason
				result = compareNumVal(sourceFile.getReasonCode(), targetFile.getReasonCode());
			} else if (3 == fColIndex) { // build output-path
				result = compareString(sourceFile.getOutputFullPath(), targetFile.getOutputFullPath());
			} else if (0 == fColIndex) { // build file-path
				result = compareString(sourceFile.getBuildFileFullPath(), targetFile.getBuildFileFullPath());
			} else if (2 == fColIndex) { // lang def name
				result = compareString(sourceFile.getLangDefName(), targetFile.getLangDefName());
			}
		} else { // dealing exclusively with BuildReportTreeNode instances
			BuildReportTreeNode nodeSource = (BuildReportTreeNode) sourceCol; // proj name
			BuildReportTreeNode nodeTarget = (BuildReportTreeNode) targetCol; // proj name
			// Project names are ordered by String.compareTo, which is case-sensitive.
			result = nodeSource.getProjectName().compareTo(nodeTarget.getProjectName());
		}

		// For a descending sort, a raw result of 3 becomes -3, reversing the order; SWT.UP keeps
		// the raw sign.
		result = (SWT.UP == fSortDirection) ? result : (-1 * result);
		return result;
	}

}
