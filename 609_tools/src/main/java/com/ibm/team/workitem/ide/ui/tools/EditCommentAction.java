/*
 * Lets the user edit the text of one work item comment from a comments viewer inside an editor.
 * setActiveEditor, init and selectionChanged each recompute whether the action is enabled by
 * calling update. update requires a viewer pane from the editor, an active viewer part whose input
 * is a CommentsDocument, and a text selection. run repeats that check, finds the comment at the
 * caret offset and opens EditCommentDialog on it. The dialog fills a text box with the comment's
 * content and writes the edited text back into the same comment object when OK is pressed.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.ide.ui.internal.editor.CommentsDocument;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

public class EditCommentAction extends ActionDelegate implements IEditorActionDelegate {

    /**
     * Pane adapted from the current editor; it is null when there is no editor or the editor
     * offers no ViewerPane, and update then keeps the action disabled.
     */
    private ViewerPane fViewerPane;
    
    /**
     * Resizable dialog for one comment's content; it casts the IComment to the internal Comment
     * class both to read and to write the text.
     */
    public static class EditCommentDialog extends Dialog {

        private String fTitle;
        private Text fText;
        private IComment fComment;

        public EditCommentDialog(Shell parentShell, String title, IComment comment) {
            super(parentShell);
            setShellStyle(getShellStyle() | SWT.RESIZE);
            fTitle = title;
            fComment = comment;
        }
        
        @Override
        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);
            fText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
            fText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            return composite;
        }
        
        @Override
        public void create() {
            super.create();
            // The text is filled here, not in the constructor, because fText only exists after
            // super.create() has run createDialogArea.
            fText.setText(((Comment) fComment).getContent());
        }
        
        /**
         * Copies the edited text into the comment before super.okPressed() closes the dialog,
         * while the text widget can still be read; Cancel leaves the comment unchanged.
         */
        @Override
        protected void okPressed() {
            ((Comment) fComment).setContent(fText.getText());
            super.okPressed();
        }
        
        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(fTitle);
        }
        
        @Override
        protected Point getInitialSize() {
            Point size = super.getInitialSize();
            // Enforces a 300x300 minimum, so a computed size of 200x450 becomes 300x450.
            return new Point(Math.max(size.x, 300), Math.max(size.y, 300));
        }

    }

    @SuppressWarnings("restriction")
    public void run(IAction action) {
        // State is checked again because the active viewer part or the selection may have changed
        // since the last update.
        update(action);
        if (!action.isEnabled()) {
            return;
        }
        ViewerPart viewerPart = fViewerPane.getActiveViewerPart();
        CommentsDocument document = (CommentsDocument) viewerPart.getInput();
        ITextSelection selection = (ITextSelection) viewerPart.getSelection();
        // Length 0 asks only for the comments at the caret offset; when several match, the first
        // one is edited.
        List<IComment> comments = document.getComments(selection.getOffset(), 0);
        if (comments.isEmpty()) {
            return;
        }
        IComment comment = comments.get(0);
        // The comment's position among the owning work item's internal comments gives the 1-based
        // number in the title, so index 0 becomes "Edit Comment 1".
        int index = ((WorkItem)((EObject) comment).eContainer()).getInternalComments().indexOf(comment);
        EditCommentDialog dialog = new EditCommentDialog(viewerPart.getControl().getShell(), "Edit Comment " + (index+1), comment); //$NON-NLS-1$
        dialog.open();
    }

    public void init(IAction action) {
        super.init(action);
        update(action);
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        if (targetEditor != null) {
            fViewerPane = (ViewerPane) targetEditor.getAdapter(ViewerPane.class);
        } else {
            fViewerPane = null;
        }
        update(action);
    }

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        update(action);
    }

    private void update(IAction action) {
        if (fViewerPane == null) {
            action.setEnabled(false);
            return;
        }
        ViewerPart viewerPart = fViewerPane.getActiveViewerPart();
        if (viewerPart == null || !(viewerPart.getInput() instanceof CommentsDocument) ||  !(viewerPart.getSelection() instanceof ITextSelection)) {
            action.setEnabled(false);
            return;
        }
        action.setEnabled(true);
    }

    public void dispose() {
        fViewerPane = null;
        super.dispose();
    }
}
