/*
 * Sorts tree items so that the project's main development line comes before the other development
 * lines, fetching the working copy from the provider at each comparison.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLineHandle;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class DevelopmentLineComparator extends ViewerComparator {

    private final IIterationStructureWorkingCopyProvider fWorkingCopyProvider;

    public DevelopmentLineComparator(IIterationStructureWorkingCopyProvider workingCopyProvider) {
        fWorkingCopyProvider= workingCopyProvider;
    }

    /**
     * Returns -1 when the first handle is the project line and 1 when only the second is. Every
     * other pair compares equal, including non-line objects and the case of no working copy; e.g.
     * two ordinary lines give 0.
     */
    public int compare(Viewer viewer, Object obj1, Object obj2) {
        IIterationStructureWorkingCopy wc= fWorkingCopyProvider.getWorkingCopy();
        if (wc != null && obj1 instanceof IDevelopmentLineHandle && obj2 instanceof IDevelopmentLineHandle) {
            // main development line should be first in the list
            if (wc.isProjectDevelopmentLine((IDevelopmentLineHandle) obj1))
                return -1;
            else if (wc.isProjectDevelopmentLine((IDevelopmentLineHandle) obj2))
                return 1;
        }
        return 0;
    }

}
