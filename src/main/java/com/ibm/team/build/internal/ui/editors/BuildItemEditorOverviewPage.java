package com.ibm.team.build.internal.ui.editors;

import com.ibm.team.ui.editor.TeamFormPage;

/**
 * Overview page for a build item in an editor
 */
public abstract class BuildItemEditorOverviewPage extends TeamFormPage {

    /**
     * Every overview page gets the same localized title.
     */
    public BuildItemEditorOverviewPage(BuildItemEditor formEditor, String id) {
        super(formEditor, id, Messages.BuildItemEditorOverviewPage_Title);
    }

}
