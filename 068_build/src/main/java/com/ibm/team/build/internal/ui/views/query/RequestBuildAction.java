/*
 * Opens a RequestBuildDialog prefilled with a build definition. run() takes the definition from
 * the first selected BuildQueryRow, or, when no row is selected, from the first definition handle
 * of the viewer's by-definition query. It then builds the dialog through the overridable
 * createDialog, which attaches the workbench part site. Subclasses change the label through
 * getActionText and can replace run().
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.query.BuildQueryResult;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

public class RequestBuildAction extends Action {

    /**
     * May be null. When it is not null, the fallback in run() treats it as a TableViewer whose
     * input is a BuildQueryViewInput.
     */
    private final ISelectionProvider fSelectionProvider;
    private final Shell fShell;
    private final IWorkbenchPartSite fPartSite;

    public RequestBuildAction(ISelectionProvider selectionProvider, Shell shell, boolean showIcon, IWorkbenchPartSite partSite) {
        // Only the shell is checked here; the selection provider and part site may be null.
        ValidationHelper.validateNotNull("shell", shell); //$NON-NLS-1$
        fSelectionProvider = selectionProvider;
        fShell = shell;
        fPartSite = partSite;

        // getActionText is overridable and is called during construction, so an override should
        // not depend on subclass fields.
        setText(getActionText());
        setToolTipText(getActionText());
        if (showIcon) {
            setImageDescriptor(BuildUIPlugin.getImageDescriptor("icons/elcl16/rquebuild.gif")); //$NON-NLS-1$
        }
        setEnabled(true);
    }

    protected String getActionText() {
        return BuildUIQueryMessages.BuildQueryView_ActionText_RequestBuild;
    }
    
    @Override
    public void run() {
        
        // if a build query row is not selected, then the build definition
        // is taken from the first definition of the viewer's query
        IBuildDefinition buildDefinition = null;
        IStructuredSelection selection = getSelection();
        // Only the first selected element is used; the rest of a multi-selection is ignored.
        if(selection.getFirstElement() instanceof BuildQueryRow) {
            BuildQueryRow buildQueryRow = (BuildQueryRow)selection.getFirstElement();
            buildDefinition = buildQueryRow.getBuildDefinition();
        }
        else if(fSelectionProvider!= null) {
            // Reached when nothing is selected or the first element is not a row. It assumes that
            // any non-null provider is a TableViewer.
            TableViewer tableViewer = (TableViewer)fSelectionProvider;
            BuildQueryViewInput element = (BuildQueryViewInput)tableViewer.getInput();
            if(element != null) {
                BuildQueryResult result = element.getBuildQueryResult();
                if(result != null) {
                    BuildQuery query = result.getBuildQuery();
                    if(query != null) {
                        if(query instanceof BuildQueryByDefinition){
                            BuildQueryByDefinition byDefinitionQuery = (BuildQueryByDefinition)query;
                            // Takes the first handle of the query and casts it to
                            // IBuildDefinition. For any other query type, the definition stays
                            // null.
                            buildDefinition = (IBuildDefinition)byDefinitionQuery.getBuildDefinitionHandles().get(0);
                        }
                    }
                }
            }
        }

        // The dialog opens even when no definition was found, receiving null.
        RequestBuildDialog dialog = createDialog(getShell(), buildDefinition);
        dialog.open();
    }

    /**
     * Never returns null: a missing provider or a non-structured selection gives
     * StructuredSelection.EMPTY, whose getFirstElement() is null and fails the instanceof test in
     * run().
     */
    protected IStructuredSelection getSelection() {
        if (fSelectionProvider == null) {
            return StructuredSelection.EMPTY;
        }
        ISelection selection = fSelectionProvider.getSelection();
        if (selection instanceof IStructuredSelection)
            return (IStructuredSelection) selection;
        return StructuredSelection.EMPTY;
    }

    protected Shell getShell() {
        return fShell;
    }

    /**
     * Overridable factory that also passes the stored part site to the dialog.
     */
    protected RequestBuildDialog createDialog(Shell shell, IBuildDefinition buildDefinition) {
        RequestBuildDialog requestBuildDialog = new RequestBuildDialog(shell, buildDefinition);
        requestBuildDialog.setWorkbenchPartSite(fPartSite);
        return requestBuildDialog;
    }
    
    protected IWorkbenchPartSite getWorkbenchPartSite() {
        return fPartSite;
    }
}
