/*
 * Lets rows of the build query table be dragged as links, handing the drag the build results
 * behind the selected rows instead of the rows themselves.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DND;

public class BuildQueryViewDragSupport extends ViewerDragSupport {

    public BuildQueryViewDragSupport(TableViewer buildQueryTableViewer) {
        // DND.DROP_LINK is the only drag operation offered.
        super(buildQueryTableViewer, DND.DROP_LINK);
    }

    /**
     * Elements that are not BuildQueryRow are dropped. Null is returned when nothing is left, for
     * example a selection that is not structured or has no rows.
     */
    @Override
    protected ISelection convertSelection(ISelection selection) {
        List<IBuildResult> buildResults = new ArrayList<IBuildResult>();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            for (Object element : structuredSelection.toArray()) {
                if (element instanceof BuildQueryRow) {
                    BuildQueryRow row = (BuildQueryRow) element;
                    buildResults.add(row.getBuildResult());
                }
            }
        }
        if (buildResults.isEmpty()) {
            return null;
        }
        return new StructuredSelection(buildResults);
    }

}
