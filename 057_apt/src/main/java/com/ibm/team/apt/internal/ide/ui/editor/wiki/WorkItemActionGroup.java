/*
 * Adds three work-item actions (insert a link, create a work item, find similar items) to the base
 * wiki actions and places them in the viewer's context menu and toolbar. initActions builds them
 * after the base actions and stores each in fActions under its command definition id. The fill
 * methods then request them with those same ids, so initActions has to run first. The editor
 * supplies the project area used for linking and is passed to the create action.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.ui.editor.IterationPlanEditor;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.ExtractWorkItemAction;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.FindSimilarWorkItemsAction;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.InsertWorkItemLinkAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;

public class WorkItemActionGroup extends WikiActionGroup
{
    
    /**
     * Name of the separator group that collects the work-item entries in the context menu.
     */
    public static final String GROUP_WORKITEM = "workItem"; //$NON-NLS-1$
    private IterationPlanEditor fEditor;

    public WorkItemActionGroup(WikiViewer viewer, IterationPlanEditor editor)
    {
        super(viewer);
        this.fEditor = editor;
    }
    
    /**
     * The editor's iteration plan data must already be available, because its project area is read
     * here when the link action is built.
     */
    public void initActions()
    {
        super.initActions();
        
        Action action;
        
        action = new InsertWorkItemLinkAction(fViewer, fEditor.getIterationPlanData().getProjectArea());
        action.setActionDefinitionId("com.ibm.team.apt.actions.iterationPlan.wiki.addWorkItemLink"); //$NON-NLS-1$
        fActions.put("com.ibm.team.apt.actions.iterationPlan.wiki.addWorkItemLink", action); //$NON-NLS-1$
        
        action = new ExtractWorkItemAction(fEditor, fViewer);
        action.setActionDefinitionId("com.ibm.team.apt.actions.iterationPlan.wiki.createWorkItem"); //$NON-NLS-1$
        fActions.put("com.ibm.team.apt.actions.iterationPlan.wiki.createWorkItem", action); //$NON-NLS-1$
        
        action = new FindSimilarWorkItemsAction(fViewer);
        action.setActionDefinitionId("com.ibm.team.apt.actions.iterationPlan.wiki.findSimilarWorkItems"); //$NON-NLS-1$
        fActions.put("com.ibm.team.apt.actions.iterationPlan.wiki.findSimilarWorkItems", action); //$NON-NLS-1$
    }
    
    /**
     * The work-item group is added and filled before super.fillContextMenu runs, so these entries
     * come ahead of anything the base group adds.
     */
    public void fillContextMenu(IMenuManager menu)
    {
        menu.add(new Separator(GROUP_WORKITEM));
        menu.appendToGroup(GROUP_WORKITEM, getAction("com.ibm.team.apt.actions.iterationPlan.wiki.addWorkItemLink")); //$NON-NLS-1$
        menu.appendToGroup(GROUP_WORKITEM, getAction("com.ibm.team.apt.actions.iterationPlan.wiki.createWorkItem")); //$NON-NLS-1$
        menu.appendToGroup(GROUP_WORKITEM, getAction("com.ibm.team.apt.actions.iterationPlan.wiki.findSimilarWorkItems")); //$NON-NLS-1$
        
        super.fillContextMenu(menu);
    }
    
    /**
     * The base toolbar items are added first, followed only by the insert-link action.
     */
    public void fillLocalToolBar(ToolBarManager toolBar)
    {
        super.fillLocalToolBar(toolBar);
        toolBar.add(getAction("com.ibm.team.apt.actions.iterationPlan.wiki.addWorkItemLink")); //$NON-NLS-1$
    }

}
