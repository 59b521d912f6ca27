/*
 * Copies the whole text of a source viewer's document to the system clipboard and shows a busy
 * cursor while it works. The viewer is fixed at construction. The owner calls update() to switch
 * the action on only when the document holds some text.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.internal.ui.helper.ClipboardHelper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * An action that copies the source viewer's document to the clipboard.
 */
public class CopyToClipboardAction extends Action implements IUpdate {

    private SourceViewer fViewer;

    /**
     * Constructor for <code>CopyToClipboardAction</code>.
     * @param viewer the source viewer
     */
    public CopyToClipboardAction(SourceViewer viewer) {
        fViewer = viewer;
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        // Display.getCurrent() is non-null only on a UI thread, so run() is expected to be called
        // from one.
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
            public void run() {
                ClipboardHelper.getDefault().copyTextToClipboard(getStackTrace(), getViewer().getControl().getDisplay());
            }
        });
    }

    private String getStackTrace() {
        return getViewer().getDocument().get();
    }


    protected SourceViewer getViewer() {
        return fViewer;
    }

    /**
     * @see org.eclipse.ui.texteditor.IUpdate#update()
     */
    public void update() {
        // The whole document is read again on each call, so the enabled state matches the text at
        // that moment and not at construction.
        setEnabled(getStackTrace().length() != 0);
    }
}
