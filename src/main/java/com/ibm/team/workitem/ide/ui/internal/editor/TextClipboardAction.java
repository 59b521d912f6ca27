/*
 * Connects a plain SWT text widget to the workbench cut, copy and paste commands. One action class
 * uses its command id to pick the clipboard operation, and static installers register it with a
 * handler updater.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.HandlerUpdater;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.texteditor.IUpdate;

public class TextClipboardAction extends Action implements IUpdate {

    private Text fText;

    public TextClipboardAction(String commandId, Text text) {
        fText= text;
        setActionDefinitionId(commandId);
    }

    @Override
    public void run() {
        // Any command id other than these three makes run do nothing.
        if ("org.eclipse.ui.edit.cut".equals(getActionDefinitionId())) {//$NON-NLS-1$
            fText.cut();
        } else if ("org.eclipse.ui.edit.copy".equals(getActionDefinitionId()))//$NON-NLS-1$
            fText.copy();
        else if ("org.eclipse.ui.edit.paste".equals(getActionDefinitionId()))//$NON-NLS-1$
            fText.paste();

    }
    public void update() {
        // Paste stays enabled whatever the selection; cut and copy need at least one selected
        // character.
        setEnabled("org.eclipse.ui.edit.paste".equals(getActionDefinitionId()) || fText.getSelectionCount() > 0);//$NON-NLS-1$
    }
    public static void installCut(Text text, HandlerUpdater handlerUpdater) {
        TextClipboardAction action= new TextClipboardAction("org.eclipse.ui.edit.cut", text);//$NON-NLS-1$
        handlerUpdater.addAction(action);
        // Unlike installPaste, this also passes the action to updateSelectionChanged right after
        // registering it.
        handlerUpdater.updateSelectionChanged(action);
    }

    public static void installCopy(Text text, HandlerUpdater handlerUpdater) {
        TextClipboardAction action= new TextClipboardAction("org.eclipse.ui.edit.copy", text);//$NON-NLS-1$
        handlerUpdater.addAction(action);
        handlerUpdater.updateSelectionChanged(action);
    }
    public static void installPaste(Text text, HandlerUpdater handlerUpdater) {
        TextClipboardAction action= new TextClipboardAction("org.eclipse.ui.edit.paste", text);//$NON-NLS-1$
        handlerUpdater.addAction(action);
    }
}
