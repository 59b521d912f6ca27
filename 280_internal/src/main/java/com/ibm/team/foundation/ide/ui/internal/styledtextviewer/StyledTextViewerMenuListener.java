/*
 * Fills the context menu of a source viewer each time the menu is about to open, adding undo, cut,
 * copy and paste actions in a fixed order of named groups. The viewer is fetched from the shared
 * support object on every call, so the menu follows the viewer's editability at that moment. Undo,
 * cut and paste are added only when the viewer is editable, while copy is added in every case.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ClipboardOperationAction;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerUndoAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * The listener for the context menu.
 */
public class StyledTextViewerMenuListener implements IMenuListener {

    private StyledTextViewerSupport fViewerSupport;
    
    public StyledTextViewerMenuListener(StyledTextViewerSupport viewerSupport) {
        fViewerSupport = viewerSupport;
    }

    public void menuAboutToShow(IMenuManager manager) {
        // Read anew on each opening rather than cached, so a viewer that switches between
        // read-only and editable gets the matching menu.
        final ISourceViewer viewer = fViewerSupport.getSourceViewer();
        
        // The separators and markers are added even when their actions are not, so the named
        // groups exist in the same order for a read-only viewer.
        manager.add(new Separator("group.undo")); //$NON-NLS-1$ 
        if (viewer.isEditable()) {
            // The cast requires the source viewer to also be a JFace Viewer; it is wrapped in a
            // ViewerPart with an empty string for the undo action.
            manager.add(new ViewerUndoAction(
                    Messages.StyledTextViewerMenuListener_M_UNDO,
                    Messages.StyledTextViewerMenuListener_UNDO,
                    "org.eclipse.ui.edit.undo", //$NON-NLS-1$
                    null,
                    new ViewerPart((Viewer) viewer, ""))); //$NON-NLS-1$ 
        }

        manager.add(new Separator("group.copy")); //$NON-NLS-1$ 
        if (viewer.isEditable())
            manager.add(new ClipboardOperationAction(
                    Messages.StyledTextViewerMenuListener_CUT,
                    ITextEditorActionConstants.CUT, 
                    null,
                    viewer, 
                    ITextOperationTarget.CUT));
        
        manager.add(new ClipboardOperationAction(
                Messages.StyledTextViewerMenuListener_COPY,
                ITextEditorActionConstants.COPY, 
                null,
                viewer, 
                ITextOperationTarget.COPY));
        
        // The "copy" and "paste" markers sit after their actions, giving insertion points for
        // further items at those places.
        manager.add(new GroupMarker("copy")); //$NON-NLS-1$ 

        if (viewer.isEditable())
            manager.add(new ClipboardOperationAction(
                    Messages.StyledTextViewerMenuListener_PASTE,
                    ITextEditorActionConstants.PASTE, 
                    null,
                    viewer, 
                    ITextOperationTarget.PASTE));
        
        manager.add(new GroupMarker("paste")); //$NON-NLS-1$ 
        
        // Added last, so anything contributed to "additions" appears after all the built-in edit
        // actions.
        manager.add(new Separator("additions")); //$NON-NLS-1$ 
    }

    public StyledTextViewerSupport getViewerSupport() {
        return fViewerSupport;
    }

}
