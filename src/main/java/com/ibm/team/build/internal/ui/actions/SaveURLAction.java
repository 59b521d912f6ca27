/*
 * Saves what a URL points to into a user-chosen file through the URL helper, using the given shell
 * as parent.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.helper.URLHelper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to save the contents of a URL to a user specified file.
 */
public class SaveURLAction extends Action implements IAction {

    private String fUrl;
    private Shell fShell;

    public SaveURLAction(String url, Shell shell){
        super();
        fUrl = url;
        fShell = shell;
    }

	@Override
    public void run() {
        saveURLToFile(fUrl, fShell);
    }

    /**
     * Uses the stored url and shell fields; run passes those same fields, so both routes save the
     * same URL.
     */
    protected void saveURLToFile(String url, Shell shell) {
        URLHelper.saveURLToFile(fUrl, fShell);
    }

    /**
     * The label and tooltip come from overridden getters rather than from the Action's stored
     * text.
     */
    @Override
    public String getText(){
        return BuildUIActionMessages.SaveURLAction_SAVE_LINK_AS;
    }

    @Override
    public String getToolTipText() {
        return BuildUIActionMessages.SaveURLAction_SAVE_AS_TOOLTIP;
    }

}
