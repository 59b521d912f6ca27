/*
 * Decides on and runs the navigator menu actions for build engine nodes. canDoOperation and
 * doOperation both require a non-empty selection made only of engine query nodes. Delete works on
 * any number of them, while the open action needs exactly one. Deleting hands the selected engines
 * to a delete action delegate, and opening shows the node's query in the Build Query view.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.ui.actions.DeleteBuildEngineActionDelegate;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Handles menu operations unique to build engines
 */
public class BuildEngineMenuOperationTarget implements IMenuOperationTarget {

    @Override
    public boolean canDoOperation(String actionId, IStructuredSelection selection) {
        if (isSelectionOfBuildEngines(selection)) {
            if (actionId.equals(IMenuOperationTarget.DELETE)) {
                return true;
            }
            // The open action is offered only for a single engine, since only the first selected
            // node is ever opened.
            if (actionId.equals("jazz.open")) { //$NON-NLS-1$
                if (selection.size() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
        if (isSelectionOfBuildEngines(selection)) {
            if (actionId.equals(IMenuOperationTarget.DELETE)) {
                deleteBuildEngines(selection);
            } else if (actionId.equals("jazz.open")) { //$NON-NLS-1$
                showBuildResults(selection, site);
            }
        }
    }

    @Override
    public String getLabel(String actionId) {
        // Only the open action gets its own label; every other id returns null.
        if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
            return Messages.BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILDS_FOR_ENGINE;
        }
        return null;
    }

    private boolean isSelectionOfBuildEngines(IStructuredSelection selection) {
        // An empty selection is refused, and a single node of any other type makes the whole
        // selection fail.
        if (selection.size() > 0) {
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                Object object = iterator.next();
                if (!(object instanceof BuildEngineQueryNode)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void deleteBuildEngines(IStructuredSelection selection) {
        List<IBuildEngine> enginesToDelete = new ArrayList<IBuildEngine>();
        for (final Iterator i = selection.iterator(); i.hasNext();) {
            BuildEngineQueryNode node = (BuildEngineQueryNode) i.next();
            // Each node contributes the engine from its current status record, so the delegate
            // receives engines rather than tree nodes.
            enginesToDelete.add(node.getBuildEngineStatusRecord().getBuildEngine());
        }
        DeleteBuildEngineActionDelegate delegate = getDeleteEngineAction();
        delegate.selectionChanged(null, new StructuredSelection(enginesToDelete));
        // The delegate is primed through selectionChanged before run, and both calls receive a
        // null action.
        delegate.run(null);
    }

    protected DeleteBuildEngineActionDelegate getDeleteEngineAction() {
        return new DeleteBuildEngineActionDelegate();
    }

    private void showBuildResults(IStructuredSelection selection, IWorkbenchSite site) {
        BuildEngineQueryNode node = (BuildEngineQueryNode) selection.getFirstElement();
        node.open(site);
    }

}
