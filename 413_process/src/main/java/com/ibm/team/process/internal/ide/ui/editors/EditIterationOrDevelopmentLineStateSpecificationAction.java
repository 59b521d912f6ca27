/*
 * Opens the process specification source page at the element that matches the selected iteration
 * or development line. Both run and selectedElementsChanged do the same lookup: they build the
 * selection's "id" attribute path and search the team configuration element for it. The action is
 * enabled only when exactly one element is selected and that lookup finds a match. Running it
 * switches the editor to the specification page and highlights the match's text range in the
 * source page.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Sets the process specification source page active and navigates to the state element of the selected
 * iteration or development line
 */
public class EditIterationOrDevelopmentLineStateSpecificationAction extends ProcessSourceAction {

    private final AbstractProcessItemEditor fEditor;

    public EditIterationOrDevelopmentLineStateSpecificationAction(AbstractProcessItemEditor editor, TreeViewer viewer, IProcessModelProvider editorModelProvider) {
        super(Messages.EditIterationOrDevelopmentLineStateSpecificationAction_0, viewer, editorModelProvider);
        setImageFile("icons/copied/obj16/file_obj.gif"); //$NON-NLS-1$
        setToolTipText(Messages.EditIterationOrDevelopmentLineStateSpecificationAction_2);
        fEditor = editor;
    }

    public void run() {
        final AbstractElement selection = getSelectedElement();
        if (selection != null) {
            TeamConfigurationElement teamConfiguration = getTeamConfigurationElement();
            if (teamConfiguration != null) {
                IPath idPath = computeAttributePath(selection, "id"); //$NON-NLS-1$
                AbstractElement specification = findElement(teamConfiguration, idPath, "id"); //$NON-NLS-1$
                if (specification != null) {
                    // The page switch comes before getSourcePage, so the source page is fetched
                    // only after it is active; if that page is not a text editor, nothing is
                    // selected.
                    fEditor.setActivePage("com.ibm.team.process.ProcessSpecificationEditor"); //$NON-NLS-1$
                    IEditorPart editorPart = fEditor.getSourcePage();
                    if (editorPart instanceof ITextEditor) {
                        ITextEditor e = (ITextEditor) editorPart;
                        e.selectAndReveal(specification.getSelectionStartOffset(), specification.getSelectionLength());
                    }
                }
            }
        }
    }

    protected void selectedElementsChanged(AbstractElement[] elements) {
        boolean enabled = false;
        // Zero or several selected elements disable the action, as does a failed lookup, so run
        // normally starts with one match.
        if (elements.length == 1) {
            TeamConfigurationElement teamConfiguration = getTeamConfigurationElement();
            if (teamConfiguration != null) {
                IPath idPath = computeAttributePath(elements[0], "id"); //$NON-NLS-1$
                AbstractElement specification = findElement(teamConfiguration, idPath, "id"); //$NON-NLS-1$
                enabled = specification != null;
            }
        }
        setEnabled(enabled);
    }
}
