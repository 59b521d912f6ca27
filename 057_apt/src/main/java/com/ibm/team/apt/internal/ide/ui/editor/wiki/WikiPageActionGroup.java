package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.ui.editor.IterationPlanEditor;
import com.ibm.team.apt.internal.ide.ui.editor.WikiFormPage2;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.InsertAttachmentAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;

/**
 * WikiPageActionGroup adds the wiki page actions to the work item actions and context menu.
 *
 */
public class WikiPageActionGroup extends WorkItemActionGroup {

    public static final String GROUP = "__wikipage"; //$NON-NLS-1$
    private final WikiFormPage2 fPage;

    /**
     * Constructor.
     *
     * @param page the form page, cannot be null
     */
    public WikiPageActionGroup(WikiFormPage2 page) {
        super(page.getViewer(), (IterationPlanEditor) page.getEditor());
        fPage =page;
    }

    @Override
    public void initActions() {
       super.initActions();
       Action action = new InsertAttachmentAction(fPage);
       // The definition id is also the key in fActions. fillContextMenu looks the action up by
       // this same string and casts it to InsertAttachmentAction.
       action.setActionDefinitionId("com.ibm.team.apt.actions.iterationPlan.wiki.attchmentLink"); //$NON-NLS-1$
       fActions.put(action.getActionDefinitionId(), action);
    }

    /**
     * Fills the work item's context menu with actions.
     *
     * @param menu menu manager
     */
    @Override
    public void fillContextMenu(IMenuManager menu) {
        // Must run first: it has to create the "workItem" group that the attachment menu is
        // appended to.
        super.fillContextMenu(menu);
        InsertAttachmentAction action = (InsertAttachmentAction) getAction("com.ibm.team.apt.actions.iterationPlan.wiki.attchmentLink"); //$NON-NLS-1$
        menu.appendToGroup("workItem", action.getMenuManager()); //$NON-NLS-1$
    }

}
