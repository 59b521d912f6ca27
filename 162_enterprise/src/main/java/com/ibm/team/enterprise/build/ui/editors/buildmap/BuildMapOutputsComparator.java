/*
 * Sorts rows of the build map outputs table by the selected column and direction. Column 0
 * compares the generated full path, column 1 the resource definition ID, and column 2 the
 * timestamp. Any other column index, a null element, or an element that is not an IBuildFile
 * compares as 0.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;

public class BuildMapOutputsComparator extends AbstractBuildMapComparator{
    
    public BuildMapOutputsComparator(int colIndex, int sortDirection){
        super(colIndex, sortDirection);
    }
    
    @Override
    public int compare(Viewer viewer, Object sourceCol, Object targetCol) {
        int result = 0;
        //return zero for null
        if(sourceCol == null || targetCol == null)
        {
            // Returns before the direction flip, so null elements stay equal whatever the
            // direction.
            return result;
        }
        //return zero if they are not instance of IBuildFile
        if(sourceCol instanceof IBuildFile && targetCol instanceof IBuildFile)
        {
            IBuildFile sourceFile = (IBuildFile)sourceCol;
            IBuildFile targetFile = (IBuildFile)targetCol;
            
            // The indexes match the column order that BuildMapOutputsPage uses for its outputs
            // table.
            if(fColIndex == 0)
            {
                //compare full path
                String sourceFullPath = BuildReportUtil.generateBuildFileFullPath(sourceFile.getBuildPath(), sourceFile.getBuildFile(), sourceFile.getOutputType(), sourceFile.getSequential(), sourceFile.isHFS());
                String targetFullPath = BuildReportUtil.generateBuildFileFullPath(targetFile.getBuildPath(), targetFile.getBuildFile(), targetFile.getOutputType(), targetFile.getSequential(), targetFile.isHFS());
                result = compareString(sourceFullPath, targetFullPath);
            }
            else if(1 == fColIndex)
            {
                //compare Resource Definition
                result = compareString(sourceFile.getResourceDefinitionID(), targetFile.getResourceDefinitionID());
            }
            else if(2 == fColIndex)
            {
                //compare Last Modified
                result = compareNumVal(sourceFile.getTimestamp(), targetFile.getTimestamp());                
            }
        }
        
        // Only SWT.UP keeps the raw order. Any other direction negates it, so a raw -1 becomes 1,
        // and 0 stays 0.
        result = (fSortDirection == SWT.UP)? result: result*(-1);
        return result;
    }    

}
