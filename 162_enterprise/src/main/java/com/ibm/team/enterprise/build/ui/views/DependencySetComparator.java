/*
 * Orders IBuildFile rows by the column chosen at construction, using compareString from
 * AbstractBuildMapComparator on one text field per column. For columns 0 to 6 these fields are the
 * full build path from BuildReportUtil, the component, the project, the SCM location, the type,
 * and the "changed" and "versionID" user properties. The raw result is kept for SWT.UP and negated
 * for every other direction.
 */
package com.ibm.team.enterprise.build.ui.views;

import com.ibm.team.enterprise.build.ui.editors.buildmap.AbstractBuildMapComparator;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;

/**
 * Comparator for BuildDependencySets
 */
public class DependencySetComparator extends AbstractBuildMapComparator {

    /**
     * Constructor for DependencySetComparator.
     * @param columnIndex
     * @param sortDirection
     */
    public DependencySetComparator(int columnIndex, int sortDirection) {
        // The superclass stores the index and direction, and compare reads them as fColIndex and
        // fSortDirection.
        super(columnIndex, sortDirection);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Viewer viewer, Object sourceCol, Object targetCol) {
        // Nulls, pairs that are not both IBuildFile, and column indexes outside 0 to 6 all leave
        // the result at 0, so those pairs compare as equal.
        int result = 0;
        if (sourceCol != null && targetCol != null) {
            if (sourceCol instanceof IBuildFile && targetCol instanceof IBuildFile ) {
                IBuildFile sourceFile = (IBuildFile)sourceCol;
                IBuildFile targetFile = (IBuildFile)targetCol;
                switch (fColIndex) {
                case 0: {
                    // The full path is built from the path, file name, output type, sequential
                    // flag and HFS flag, so files that differ only in those flags can still sort
                    // apart.
                    String sourceFullPath = BuildReportUtil.generateBuildFileFullPath(sourceFile.getBuildPath(), sourceFile.getBuildFile(), sourceFile.getOutputType(), sourceFile.getSequential(), sourceFile.isHFS());
                    String targetFullPath = BuildReportUtil.generateBuildFileFullPath(targetFile.getBuildPath(), targetFile.getBuildFile(), targetFile.getOutputType(), targetFile.getSequential(), targetFile.isHFS());
                    result = compareString(sourceFullPath, targetFullPath);
                    break;
                }
                case 1: {
                    result = compareString(sourceFile.getComponentName(), targetFile.getComponentName());
                    break;
                }
                case 2: {
                    result = compareString(sourceFile.getProjectName(), targetFile.getProjectName());
                    break;
                }
                case 3: {
                    result = compareString(sourceFile.getSCMLocation(), targetFile.getSCMLocation());
                    break;
                }
                case 4: {
                    result = compareString(sourceFile.getType(), targetFile.getType());
                    break;
                }
                case 5: {
                    result = compareString(sourceFile.getUserPropertyValue("changed"), targetFile.getUserPropertyValue("changed"));
                    break;
                }
                case 6: {
                    result = compareString(sourceFile.getUserPropertyValue("versionID"), targetFile.getUserPropertyValue("versionID"));
                    break;
                }
                }
            }
        }
        // For example, a raw result of 3 stays 3 for SWT.UP but becomes -3 for SWT.DOWN, which
        // reverses that pair; a result of 0 stays 0.
        result = fSortDirection == SWT.UP ? result : result * -1;
        return result;
    }
}
