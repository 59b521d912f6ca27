/*
 * Base for build tree nodes whose children are loaded on demand. fetchChildren delegates the
 * actual load to the subclass's doFetchChildren, caches the result, and turns a repository failure
 * into an error dialog plus log entry. getChildren returns the cached array, which stays null
 * until the first fetch, so callers can tell a node that was never fetched from one that was.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractBuildTreeNode implements IDeferredBuildTreeNode {

    private IDeferredBuildTreeNode fParentNode;
    /**
     * Null means not yet fetched; after fetchChildren it is never null.
     */
    protected Object[] fChildren;

    public AbstractBuildTreeNode(IDeferredBuildTreeNode parentNode) {
        fParentNode = parentNode;
    }

    public IDeferredBuildTreeNode getParentNode() {
        return fParentNode;
    }

    public Object[] fetchChildren(IProgressMonitor monitor) {
        // Clearing first keeps an earlier result from surviving a failed fetch.
        fChildren = null;

        try {
            // delegate fetching to subclasses
            fChildren = doFetchChildren(monitor);
        } catch (TeamRepositoryException exception) {
            // The error is shown to the user and logged, and the node then ends up with no
            // children.
            showErrorDialog(BuildResultEditorMessages.ERROR_FETCHING_BUILD_RESULT_DATA, exception);
            BuildUIPlugin.log(exception);
        }

        // A failed fetch or a subclass returning null both become an empty array, so the node
        // counts as fetched with nothing in it.
        if (fChildren == null) {
            fChildren = new Object[0];
        }

        return fChildren;
    }

    /*
     * Fetch the children of this node.
     */
    abstract protected Object[] doFetchChildren(IProgressMonitor monitor) throws TeamRepositoryException;

    public Object[] getChildren() {
        return fChildren;
    }

    protected void showErrorDialog(String message, Exception exception) {
        BuildUIHelper.showErrorDialog(message, null, exception);
    }
}
