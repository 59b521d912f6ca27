package com.ibm.team.enterprise.metadata.ui.query.action;

/**
 * An action that opens the repository file of the current selection.
 */
public class ShowRepositoryFileAction extends OpenDefaultEditorAction {
    /**
     * Create this action. 
     */
    public ShowRepositoryFileAction() {
        super(Messages.ShowRepositoryFileAction_LABEL);
    }

    @Override
    public void run() {
        // Does nothing when there is no selection or it is empty.
        if (selection != null && !selection.isEmpty()) {
            openFileFromSelection(false);
        }
    }
}
