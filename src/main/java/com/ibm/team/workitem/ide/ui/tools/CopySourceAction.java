/*
 * Editor action that copies the selected range of the active viewer part's styled document to the
 * clipboard as HTML source text. When the editor becomes active it is adapted to a ViewerPane.
 * update enables the action only while that pane's active part shows an IStyledDocument with a
 * text selection of at least one character. init, setActiveEditor and selectionChanged each call
 * update, and run calls it again before doing anything.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

public class CopySourceAction extends ActionDelegate implements IEditorActionDelegate {
    
    /**
     * Pane of the current editor. It is null when there is no editor, when the editor does not
     * adapt to ViewerPane, or after dispose.
     */
    private ViewerPane fViewerPane;
    
    @Override
    public void run(IAction action) {
        // Enablement is recomputed here because the pane's state may have changed since the last
        // update. Once the action is enabled, the casts below are known to hold.
        update(action);
        if (!action.isEnabled())
            return;

        ViewerPart part = fViewerPane.getActiveViewerPart();
        IStyledDocument document = (IStyledDocument)part.getInput();
        ITextSelection selection = (ITextSelection)part.getSelection();
        try {
            // Offset and length come straight from the text selection. A range outside the
            // document raises BadLocationException, which is only printed and leaves the clipboard
            // unchanged.
            XMLString source = document.getHTML(selection.getOffset(), selection.getLength());            
            setClipboardContents(source);
            
        } catch (BadLocationException x) {
            x.printStackTrace();
        }
    }
    
    private void setClipboardContents(XMLString source) {
        // The clipboard is bound to the current thread's display and is released in the finally
        // block whether or not setting the contents succeeds.
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            // Only the XML text of the HTML source is copied, as plain text.
            Object[] toCopy = new Object[]{ source.getXMLText() };
            Transfer[] transfers = new Transfer[]{ TextTransfer.getInstance() };
            clipboard.setContents(toCopy, transfers);
        } finally {
            clipboard.dispose();
        }
    }

    
    // ----- ActionDelegate -----
    
    public void init(IAction action) {
        super.init(action);
        // The action stays disabled here unless a viewer pane was already set by setActiveEditor.
        update(action);
    }

    
    // ----- IEditorActionDelegate -----
    
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // A null editor clears the pane, which makes update disable the action.
        if (targetEditor != null)
            fViewerPane = (ViewerPane)targetEditor.getAdapter(ViewerPane.class);
        else
            fViewerPane = null;
        update(action);
    }
    
    
    // ----- IActionDelegate -----
    
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);        
        update(action);
    }


    // ----- Local -----
    
    private void update(IAction action) {
        if (fViewerPane == null) {
            action.setEnabled(false);
            return;
        }
        
        ViewerPart part = fViewerPane.getActiveViewerPart();
        if (part != null && part.getInput() instanceof IStyledDocument &&
                part.getSelection() instanceof ITextSelection &&
                ((ITextSelection)part.getSelection()).getLength() >= 1) {
            action.setEnabled(true);
            return;
        }

        action.setEnabled(false);
    }
    
    public void dispose() {
        fViewerPane = null;
        super.dispose();
    }
    
}
