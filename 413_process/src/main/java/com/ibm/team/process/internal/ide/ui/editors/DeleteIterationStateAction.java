/*
 * Deletes the selected iterations and development lines from the process state source after the
 * user confirms. run() first drops any selected element whose ancestor is also selected. It then
 * builds a confirmation text from the single remaining element's name, or from the count when
 * there are several. Each element's text span is removed from the state model document in one
 * MultiTextEdit. When a settings model handle exists, the same elements are matched by id inside
 * the team configuration and removed from the settings document the same way.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * An action on the editor's tree viewer; selectedElementsChanged keeps it enabled only while
 * something is selected.
 */
public class DeleteIterationStateAction extends ProcessSourceAction {

    public DeleteIterationStateAction(TreeViewer treeViewer, IProcessModelProvider editorModelProvider) {
        super(Messages.DeleteIterationStateAction_0, treeViewer, editorModelProvider);
        
        setImageFile("icons/copied/etool16/delete_edit.gif"); //$NON-NLS-1$
        setToolTipText(Messages.DeleteIterationStateAction_2);
    }

    public void run() {
        // Without a state model there is no document to edit, so the action does nothing.
        if (getStateModelHandle() == null) {
            return;
        }
        
        // Nested selections are collapsed first so that no removal covers text inside another
        // removal, since a MultiTextEdit does not accept overlapping children.
        AbstractElement[] elementsToDelete = getElementsToDelete(getSelectedElements());
        if (elementsToDelete.length > 0) {
            
            // Show confirmation dialog
            String confirmTitle = null;
            String confirmMessage = null;
            // With one element the message names it; if that element is neither an iteration nor a
            // development line, title and message stay null. With several, only the count is
            // bound, e.g. three elements bind "3".
            if (elementsToDelete.length == 1) {
                AbstractElement element = elementsToDelete[0];
                if (element instanceof IIterationState) {
                    IIterationState iteration = (IIterationState) element;
                    confirmTitle = Messages.DeleteIterationStateAction_3;
                    confirmMessage = NLS.bind(Messages.DeleteIterationStateAction_4, getLabel(iteration));
                } else if (element instanceof IDevelopmentLineState) {
                    IDevelopmentLineState line = (IDevelopmentLineState) element;
                    confirmTitle = Messages.DeleteIterationStateAction_5;
                    confirmMessage = NLS.bind(Messages.DeleteIterationStateAction_6, getLabel(line));
                }
            } else {
                confirmTitle = Messages.DeleteIterationStateAction_7;
                confirmMessage = NLS.bind(Messages.DeleteIterationStateAction_8, Integer.toString(elementsToDelete.length));
            }
            // openConfirm returns false on Cancel or when the dialog is closed, and then nothing
            // is changed.
            if (!MessageDialog.openConfirm(getShell(), confirmTitle, confirmMessage)) {
                return;
            }
            
            // Delete from state model document
            try {
                IDocument document = getStateModelHandle().getDocument();
                // All removals go into one MultiTextEdit so every child's offsets refer to the
                // document before any change; applying them one by one would shift the offsets of
                // later elements.
                MultiTextEdit multiTextEdit = new MultiTextEdit(); 
                for (int i = 0; i < elementsToDelete.length; i++) {
                    multiTextEdit.addChild(createReplaceEdit(elementsToDelete[i], document));
                }
                multiTextEdit.apply(document);
                
                // Delete from settings model document if present
                if (getSettingsModelHandle() != null) {
                    document = getSettingsModelHandle().getDocument();
                    
                    // Settings elements are looked up with the element objects gathered before the
                    // state edit; a null result (no team configuration or no id match) ends the
                    // run without touching the settings document.
                    AbstractElement[] settingsElementsToDelete = getSettingsElementsToDelete(elementsToDelete);
                    if (settingsElementsToDelete == null) {
                        return;
                    }
                    multiTextEdit = new MultiTextEdit();
                    for (int i = 0; i < settingsElementsToDelete.length; i++) {
                        multiTextEdit.addChild(createReplaceEdit(settingsElementsToDelete[i], document));
                    }
                    multiTextEdit.apply(document);
                }
            } catch (BadLocationException e) {
                ProcessIdeUIPlugin.getDefault().log(e);
                ErrorDialog.openError(getShell(), 
                    Messages.DeleteIterationStateAction_9, 
                    null,
                    new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.DeleteIterationStateAction_10, e)); //$NON-NLS-1$
            }               
        }
    }

    /**
     * Falls back to the iteration id when the name is null or only whitespace, so a blank name is
     * not shown in the confirmation.
     */
    private String getLabel(IIterationState iteration) {
        String label = iteration.getIterationName();
        if (label == null || label.trim().length() == 0) {
            label = iteration.getId();
        }
        return label;
    }

    /**
     * Same fallback as for iterations: a null or blank line name is replaced by the line id.
     */
    private String getLabel(IDevelopmentLineState line) {
        String label = line.getDevelopmentLineName();
        if (label == null || label.trim().length() == 0) {
            label = line.getId();
        }
        return label;
    }

    /**
     * Maps each state element to the team configuration element whose id attribute matches, using
     * computeAttributePath and findElement from the superclass. Elements without a match are
     * skipped. The method returns null rather than an empty array when there is no team
     * configuration or nothing matches, which run() treats as nothing to delete.
     */
    private AbstractElement[] getSettingsElementsToDelete(AbstractElement[] elementsToDelete) {
        TeamConfigurationElement teamConfiguration = getTeamConfigurationElement();
        if (teamConfiguration == null) {
            return null;
        }
        
        // Find the matching elements by id
        ArrayList settingsElements = new ArrayList();
        for (int i = 0; i < elementsToDelete.length; i++) {
            AbstractElement element = elementsToDelete[i];
            IPath idPath = computeAttributePath(element, "id"); //$NON-NLS-1$
            AbstractElement stateElement = findElement(teamConfiguration, idPath, "id"); //$NON-NLS-1$
            if (stateElement != null) {
                settingsElements.add(stateElement);
            }
        }
        if (settingsElements.isEmpty()) {
            return null;
        }
        return (AbstractElement[]) settingsElements.toArray(new AbstractElement[settingsElements.size()]);
    }

    private AbstractElement[] getElementsToDelete(AbstractElement[] selectedElements) {
        ArrayList elementsToDelete = new ArrayList(selectedElements.length);
        elementsToDelete.addAll(Arrays.asList(selectedElements));
        
        // Remove selected elements which are inside another selection
        for (int i = 0; i < selectedElements.length; i++) {
            AbstractElement selection = selectedElements[i];
            AbstractElement parent = selection.getParentElement();
            while (parent != null) {
                boolean found = false;
                // Matching uses equals; the break right after remove stops the iterator from being
                // advanced over the changed list.
                for (Iterator e2 = elementsToDelete.iterator(); e2.hasNext(); ) {
                    AbstractElement deletable = (AbstractElement) e2.next();
                    if (deletable.equals(parent)) {
                        elementsToDelete.remove(selection);
                        found = true;
                        break;
                    }
                }

                if (found) 
                    break;
                
                parent = parent.getParentElement();
            }
        }

        return (AbstractElement[]) elementsToDelete.toArray(new AbstractElement[elementsToDelete.size()]);
    }
    
    /**
     * Widens the element's span so that deleting it leaves no blank line. If only whitespace
     * precedes it on its first line, the start moves to that line's start. If only whitespace
     * follows it on its last line, the end moves past that whitespace and the line delimiter.
     * Example: an element at offsets 2 to 17 on a 17-character line ending in "\n", with spaces
     * before it, becomes a ReplaceEdit at 0 of length 18.
     */
    private ReplaceEdit createReplaceEdit(AbstractElement element, IDocument document) throws BadLocationException {
        // Adapt the start and end positions if the element is on its own lines
        int startOffset = element.getStartOffset();
        int endOffset = element.getEndOffset();
        
        int lineOffset = document.getLineOffset(document.getLineOfOffset(startOffset));
        String indent = document.get(lineOffset, startOffset - lineOffset);
        if (indent.trim().length() == 0) {
            startOffset = lineOffset;
        }
        
        int line = document.getLineOfOffset(endOffset);
        IRegion lineInformation = document.getLineInformation(line);
        int lineEndOffset = (lineInformation.getOffset() + lineInformation.getLength());
        String tail = document.get(endOffset, lineEndOffset - endOffset);
        // getLineDelimiter returns null for the document's last line when it has no delimiter, so
        // only the trailing whitespace is removed there.
        if (tail.trim().length() == 0) {
            endOffset += tail.length();
            String lineDelimiter = document.getLineDelimiter(line);
            if (lineDelimiter != null) {
                endOffset += lineDelimiter.length();
            }
        }
        return new ReplaceEdit(startOffset, endOffset - startOffset, ""); //$NON-NLS-1$
    }
 
    /**
     * The action is enabled only while at least one element is selected.
     */
    protected void selectedElementsChanged(AbstractElement[] selectedElements) {
        boolean enabled = selectedElements.length > 0;
        setEnabled(enabled);
    }

}
