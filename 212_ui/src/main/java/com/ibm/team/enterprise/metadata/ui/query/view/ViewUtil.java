package com.ibm.team.enterprise.metadata.ui.query.view;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.ui.query.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.ui.query.navigator.SharedQueriesNodeEE;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Static helpers for the Metadata Query View, refreshing the Team Artifacts navigator, reading
 * result bindings and closing editors.
 */
public class ViewUtil {
    /**
     * The view ID for the Metadata Query View
     */
    private static final String QUERY_VIEW_ID = "com.ibm.team.enterprise.metadata.ui.query.view.QueryView"; //$NON-NLS-1$

    private static final String TEAM_ARTIFACTS_VIEW_ID = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator"; //$NON-NLS-1$

    /**
     * Open the Metadata Query View
     * 
     * @return the query view, or null if it could not be opened
     */
    public static final QueryView openQueryView() {
        try {
            // showView opens the view or brings it forward. The cast relies on QUERY_VIEW_ID being
            // registered with a QueryView class.
            final QueryView queryView =
                    (QueryView) MetadataUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView(QUERY_VIEW_ID);
            return queryView;
        } catch (PartInitException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Refresh with the currently selected Shared Queries node
     */
    public static void refreshTeamArtifacts() {
        refreshTeamArtifacts(null); // no input so use current selection
    }

    /**
     * Refresh the Shared Queries node in the Team Artifacts view
     * 
     * @param input
     */
    public static void refreshTeamArtifacts(QueryEditorInput input) {
        try {
            final TeamArtifactsNavigator teamArtifactsNavigator =
                    (TeamArtifactsNavigator) MetadataUIPlugin
                        .getDefault()
                        .getWorkbench()
                        .getActiveWorkbenchWindow()
                        .getActivePage()
                        .findView(TEAM_ARTIFACTS_VIEW_ID);
            // findView returns null when the navigator is not open in the active page, and then
            // nothing is refreshed.
            if (teamArtifactsNavigator == null)
                return;

            // Set selection
            if (input == null) { // Update to current selection
                ISelection selection = teamArtifactsNavigator.getSite().getSelectionProvider().getSelection();
                // Only a first element that is the Shared Queries node or one of its queries leads
                // to a refresh. Empty or other selections are ignored.
                if (selection instanceof IStructuredSelection) { // Select Shared Queries or a child query
                    Object firstSelectedElement = ((IStructuredSelection) selection).getFirstElement();
                    if ((firstSelectedElement instanceof SharedQueriesNodeEE)
                            || (firstSelectedElement instanceof QueryNodeEE))
                        refreshQueries((IEnterpriseExtensionsNode) firstSelectedElement, teamArtifactsNavigator);
                    // else do nothing
                }
            } else { // Update to the Shared Queries node of the input's project area
                IEnterpriseExtensionsNode sharedQueriesNode = null;
                // Looks through the project area's "SourceCodeData" children for the Shared
                // Queries node by id. The loop stops at the first match.
                final Iterator<IEnterpriseExtensionsNode> enterpriseNodeIter =
                        EnterpriseExtensionsDomainRegistry.getInstance().getChildrenNodes(input.getProjectArea(),
                            "SourceCodeData", null); //$NON-NLS-1$
                while (sharedQueriesNode == null && enterpriseNodeIter.hasNext()) {
                    final IEnterpriseExtensionsNode node = enterpriseNodeIter.next();
                    if (node.getId().equals("com.ibm.team.enterprise.metadata.ui.query.sharedqueries")) //$NON-NLS-1$
                        sharedQueriesNode = node;
                }
                if (sharedQueriesNode != null)
                    refreshQueries(sharedQueriesNode, teamArtifactsNavigator);
            }

        } catch (Exception e) {
            // Any failure, including a missing active window or page, is printed and swallowed, so
            // callers never see an exception.
            e.printStackTrace();
        }
    }

    /**
     * A query node is replaced by its parent, which is cast to the Shared Queries node. The
     * navigator selects that node before refreshing. Other node types do nothing.
     */
    private static void refreshQueries(IEnterpriseExtensionsNode eeNode, final TeamArtifactsNavigator teamArtifactsNavigator) {
        SharedQueriesNodeEE selectedNode = null;
        if (eeNode instanceof QueryNodeEE)
            selectedNode = (SharedQueriesNodeEE) ((QueryNodeEE) eeNode).getParent();
        else if (eeNode instanceof SharedQueriesNodeEE)
            selectedNode = (SharedQueriesNodeEE) eeNode;

        if (selectedNode != null) {
            IStructuredSelection newSelection = new StructuredSelection(selectedNode);
            teamArtifactsNavigator.getSite().getSelectionProvider().setSelection(newSelection);
            teamArtifactsNavigator.refresh();
        }
    }

    /**
     * Get the value for a binding name in a SelectResult.
     * 
     * @param record
     * @param bindingName
     * @return the value of the first matching binding, or an empty string if none matches
     */
    public static String getBindingValue(final SelectResult record, final String bindingName) {
        String value = "";

        // Names are compared exactly and case-sensitively. The record and its bindings must be
        // non-null.
        for (final Iterator<Binding> iter = record.getBindings().iterator(); iter.hasNext();) {
            final Binding binding = iter.next();
            if (binding.getName().equals(bindingName)) {
                value = binding.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Close editors
     * 
     * @param editorNames
     *            the names of the editors
     */
    public static void forceCloseEditors(final String[] editorNames) {
        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        final IEditorReference[] views = page.getEditorReferences();
        for (final IEditorReference view : views) {
            for (String name : editorNames) {
                // Every open editor whose title equals any of the given names is closed.
                // References with no name are skipped.
                if (view.getName() != null && view.getName().equals(name)) {
                    // getEditor(false) does not restore an editor, so it yields null for one not
                    // yet restored. Such an editor is left open.
                    forceCloseEditor(page, view.getEditor(false));
                }
            }
        }
    }

    /**
     * Close an editor without saving
     * 
     * @param page
     *            the page
     * @param editor
     *            the editor to close
     */
    public static void forceCloseEditor(final IWorkbenchPage page, final IEditorPart editor) {
        try {
            // Closes without saving, so unsaved changes are discarded. Any exception from closing
            // is ignored.
            if (editor != null) {
                page.closeEditor(editor, false);
            }
        } catch (Exception e) {
        }
    }
}
