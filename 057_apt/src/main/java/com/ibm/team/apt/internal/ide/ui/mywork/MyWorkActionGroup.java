/*
 * Builds and owns the actions for a My Work section and adds the enabled ones to its context menu.
 * The constructor creates each action and registers it as a listener on the view model's selection
 * provider. Actions with an id are also stored in a map for lookup by id. Current-work sections
 * also get a quick-add action activated through the site's handler service. inputChanged must be
 * called whenever the viewer input changes: it moves a plan listener that refreshes the move up
 * and down actions, and creates the assign menu factory only for personal plans. dispose removes
 * the plan listener and the selection listeners of the mapped actions.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.ide.ui.actions.AssignActionFactory;
import com.ibm.team.apt.internal.ide.ui.actions.ContinueWorkMenuAction;
import com.ibm.team.apt.internal.ide.ui.actions.DeleteDraftItemAction;
import com.ibm.team.apt.internal.ide.ui.actions.MovePlanItemDownAction;
import com.ibm.team.apt.internal.ide.ui.actions.MovePlanItemUpAction;
import com.ibm.team.apt.internal.ide.ui.actions.OpenAbsenceAction;
import com.ibm.team.apt.internal.ide.ui.actions.OpenPlanItemAction;
import com.ibm.team.apt.internal.ide.ui.actions.PlanViewModelAction;
import com.ibm.team.apt.internal.ide.ui.actions.RevertPlanItemAction;
import com.ibm.team.apt.internal.ide.ui.actions.SelectAllAction;
import com.ibm.team.apt.internal.ide.ui.actions.WorkItemTypeSelectionAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.handlers.IHandlerService;

public class MyWorkActionGroup extends ActionGroup {

    private IWorkbenchSite fSite;
    private ResolvedPersonalPlan fPlan;
    private UpdateListener fUpdateListener;
    
    private ContinueWorkMenuAction fContinueWorkAction;
    private AssignActionFactory fAssignActionFactory;

    private OpenAbsenceAction fOpenAbsenceAction;
    private SelectAllAction fSelectAllAction;
    private OpenPlanItemAction fOpenPlanItemAction;
    private ExpandPlanningContolsAction fExpandPlanningToolsAction;
    private ShowDetailsAction fShowDetailsAction;
    private ShowRecentNewsAction fShowNewsAction;
    private RevertPlanItemAction fRevertPlanItemAction;
    private DeleteDraftItemAction fDeleteDraftItemAction;
    private IHandlerService fHandlerService;
    private WorkItemTypeSelectionAction fWorkItemSelectionAction;
    private MovePlanItemUpAction fMovePlanItemUpAction;
	private MovePlanItemDownAction fMovePlanItemDownAction;
	private AcceptWorkAction fAcceptWorkAction;

    /**
     * Maps an action id to its action; only actions given a non-null id are put here, so only
     * these are found by getAction and getActions.
     */
    private Map<String, Action> fActions;
    /**
     * The selection provider read from this model at construction is used for every listener added
     * and removed here.
     */
    private final PlanViewModel fViewModel;
    private ISelectionProvider fSelectionProvider;

    private final AbstractPlanItemViewerSection fSection;

    /**
     * Listens to the current personal plan and refreshes the move up and down actions when an
     * item's sequence value changes.
     */
    private class UpdateListener implements IPlanElementListener {
        public void planElementChanged(final IPlanElementChangeEvent event) {
            event.getDelta().accept(new IPlanElementDeltaVisitor() {
                public boolean visit(IPlanElementDelta delta) {
                    // Returning false once a sequence change is found stops the visit of that
                    // delta's children; other deltas return true so the walk goes deeper.
                    if (delta.isChanged() && delta.getAttributeDelta(PlanItem.SEQUENCE_VALUE) != null) {
                        // The updates are queued with asyncExec so they run on the display thread
                        // of the site's shell.
                        fSite.getShell().getDisplay().asyncExec(new Runnable(){
							public void run() {
								fMovePlanItemUpAction.update();
	                            fMovePlanItemDownAction.update();
							}
                        });
                    	return false;
                    }
                    return true;
                }
            });
        }

    }

    public MyWorkActionGroup(IWorkbenchSite site, PlanViewModel viewModel,
            AbstractPlanItemViewerSection section) {
        super();

        fSite = site;
        fViewModel = viewModel;
        fSection = section;

        fSelectionProvider = viewModel.getSelectionProvider();

        fUpdateListener = new UpdateListener();

        fActions = new HashMap<String, Action>();

        fOpenPlanItemAction = new OpenPlanItemAction(fSite, viewModel);
        initAction(fOpenPlanItemAction, "com.ibm.team.apt.actions.myWork.openWorkItem");

        fOpenAbsenceAction = new OpenAbsenceAction(fSite, viewModel);
        initAction(fOpenAbsenceAction, null);

        fSelectAllAction = new SelectAllAction(fSite, viewModel);
        initAction(fSelectAllAction, ActionFactory.SELECT_ALL.getId());

        fExpandPlanningToolsAction = new ExpandPlanningContolsAction(fSite, viewModel);
        initAction(fExpandPlanningToolsAction, "com.ibm.team.apt.actions.myWork.expandPlanningTools");

        fShowDetailsAction = new ShowDetailsAction(fSite, viewModel, section);
        initAction(fShowDetailsAction, "com.ibm.team.apt.actions.myWork.showDetails");

        fShowNewsAction = new ShowRecentNewsAction(fSite, viewModel, section);
        initAction(fShowNewsAction, "com.ibm.team.apt.actions.myWork.showNews");

        fRevertPlanItemAction = new RevertPlanItemAction(fSite, viewModel);
        initAction(fRevertPlanItemAction, null);

        fDeleteDraftItemAction = new DeleteDraftItemAction(fSite, viewModel);
        initAction(fDeleteDraftItemAction, null);

        fMovePlanItemUpAction = new MovePlanItemUpAction(fSite, viewModel);
        initAction(fMovePlanItemUpAction, "com.ibm.team.apt.actions.iterationPlan.move.up");

        fMovePlanItemDownAction = new MovePlanItemDownAction(fSite, viewModel);
        initAction(fMovePlanItemDownAction, "com.ibm.team.apt.actions.iterationPlan.move.down");

        fContinueWorkAction = new ContinueWorkMenuAction(fSite, viewModel);
        initAction(fContinueWorkAction, null);

        fAcceptWorkAction = new AcceptWorkAction(fSite, viewModel);
        initAction(fAcceptWorkAction, "com.ibm.team.apt.actions.myWork.acceptWork");

        // The quick-add action is created for the current-work section only.
        if (section instanceof SectionCurrentWork) {
            installQuickAccessAction();
        }
    }

    private void installQuickAccessAction() {
        // If the site offers no handler service, no quick-add action is created, and the later
        // null checks on it skip menu building and deactivation.
        fHandlerService = (IHandlerService) fSite.getService(IHandlerService.class);
        if (fHandlerService != null) {
            fWorkItemSelectionAction = new WorkItemTypeSelectionAction(fSite, fViewModel,
                    "com.ibm.team.apt.actions.iterationPlan.add.below");
            fWorkItemSelectionAction.activate(fHandlerService);
            fSelectionProvider.addSelectionChangedListener(fWorkItemSelectionAction);
            // Storing it under its definition id makes it reachable through getAction and includes
            // it in the listener removal done by dispose.
            fActions.put(fWorkItemSelectionAction.getActionDefinitionId(), fWorkItemSelectionAction);
        }
    }

    /**
     * The listener is removed from the old plan before the field is cleared, so an earlier plan
     * stops notifying this group. Any input that is not a ResolvedPersonalPlan leaves both the
     * plan and the assign factory null.
     */
    public void inputChanged(Object oldInput, Object newInput) {
        if (fPlan != null) {
            fPlan.removeListener(fUpdateListener);
        }

        fPlan = null;
        fAssignActionFactory = null;
        
        if (newInput instanceof ResolvedPersonalPlan) {
            fPlan = (ResolvedPersonalPlan) newInput;
            fPlan.addListener(fUpdateListener);
            // A non-null assign factory is what fillContextMenu uses to decide whether to add the
            // accept action and the planning, category and tag menus.
            fAssignActionFactory = new AssignActionFactory(fSite, fViewModel);
        }
    }

    public Action getAction(String id) {
        return fActions.get(id);
    }

    /**
     * The order of the returned array follows the HashMap and is not defined.
     */
    public Action[] getActions() {
        Collection values = fActions.values();
        return (Action[]) values.toArray(new Action[values.size()]);
    }

    /**
     * Registers the action for selection changes, sets both its definition id and its id to the
     * same value and computes its enabled state once. A null id clears both ids and keeps the
     * action out of the map.
     */
    private void initAction(PlanViewModelAction<?> action, String id) {
        fSelectionProvider.addSelectionChangedListener(action);
        action.setActionDefinitionId(id);
        action.setId(id);
        action.update();
        if (id != null) {
            fActions.put(id, action);
        }
    }

    /**
     * The menu must already define the groups group.open, group.schedule and group.edit, because
     * JFace appendToGroup throws IllegalArgumentException for an unknown group.
     */
    public void fillContextMenu(IMenuManager menu) {
        super.fillContextMenu(menu);

        addAction(menu, fOpenAbsenceAction, "group.open");
        addAction(menu, fOpenPlanItemAction, "group.open");
        addAction(menu, fShowDetailsAction, "group.open");
        addAction(menu, fShowNewsAction, "group.open");
        
        addAction(menu, fRevertPlanItemAction, "group.open");
        addAction(menu, fDeleteDraftItemAction, "group.open");

        // Only current-work and future or past work sections get the expand planning tools entry.
        if (fSection instanceof SectionCurrentWork || fSection instanceof SectionMyFuturePastWork) {
            addAction(menu, fExpandPlanningToolsAction, "group.schedule");
        }

        // The continue work action contributes a whole submenu, which is added only when the
        // action reports itself enabled.
        if (fContinueWorkAction.isEnabled()) {
            menu.appendToGroup("group.schedule", fContinueWorkAction.getMenuManager());
        }

        // The assign factory exists only while the input is a personal plan, so the accept action
        // and the three assign submenus appear only then.
        if (fAssignActionFactory != null) {
            addAction(menu, fAcceptWorkAction, "group.schedule");
            menu.appendToGroup("group.schedule", fAssignActionFactory.getPlanningMenu());
            menu.appendToGroup("group.schedule", fAssignActionFactory.getAssignCategoryMenu());
            menu.appendToGroup("group.schedule", fAssignActionFactory.getAssignTagMenu());
        }
        
        // The quick-add action builds its own submenu from the menu. When that returns null,
        // nothing is added.
        if (fWorkItemSelectionAction != null) {
            IMenuManager addItemMenu = fWorkItemSelectionAction.buildContextMenu(menu);
            if (addItemMenu != null) {
                menu.appendToGroup("group.edit", addItemMenu);
            }
        }

        addAction(menu, fMovePlanItemUpAction, "group.edit");
        addAction(menu, fMovePlanItemDownAction, "group.edit");
    }

    /**
     * Refreshes the enabled state first so the check uses the current selection. Disabled actions
     * are left out of the menu rather than shown greyed. Returns 1 if the action was added and 0
     * otherwise.
     */
    private int addAction(IMenuManager menu, PlanViewModelAction<?> action, String groupName) {
        action.update();
        if (!action.isEnabled())
            return 0;
        menu.appendToGroup(groupName, action);
        return 1;
    }

    public void dispose() {
        super.dispose();

        if (fPlan != null) {
            fPlan.removeListener(fUpdateListener);
        }

        // Only actions in the map are visited here, and each one that is a selection listener is
        // removed from the selection provider.
        for (Iterator iter = fActions.values().iterator(); iter.hasNext();) {
            Action action = (Action) iter.next();
            if (action instanceof ISelectionChangedListener) {
                disposeAction((ISelectionChangedListener) action);
            }
        }

        if (fHandlerService != null) {
            fWorkItemSelectionAction.deactivate(fHandlerService);
        }
    }

    private void disposeAction(ISelectionChangedListener action) {
        if (action != null) {
            fSelectionProvider.removeSelectionChangedListener(action);
        }
        if (fHandlerService != null && fWorkItemSelectionAction != null) {
            fWorkItemSelectionAction.deactivate(fHandlerService);
        }
    }

}
