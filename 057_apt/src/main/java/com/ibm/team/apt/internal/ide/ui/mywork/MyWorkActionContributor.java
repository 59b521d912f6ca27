/*
 * Creates a fixed list of retarget actions for a My Work view and registers each one once as the
 * view's global action handler under its own id. Later it points each action at a concrete Action
 * taken from the active plan section or, failing that, from the quick query bar. setActiveSection
 * records which section counts. refresh(section) rebinds only for that section: it drops the
 * previous handler activations, switches the key-binding context and activates new handlers.
 * fHandlerActivations and fContextActivation hold what the last bind activated, so that the next
 * bind or dispose can undo it.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.actions.RetargetAction;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

public class MyWorkActionContributor {

    private final IViewSite fViewSite;
    private final QuickQueryBar fQuickQueryBar;

    /**
     * Kept in construction order; contributeToActionBar and bindActions walk this list, so an
     * action is only registered and bound if it was added here.
     */
    private final List<RetargetAction> fActions;
    /**
     * Stays null until setActiveSection is called; bindActions dereferences it, so a non-null
     * section must be recorded before a matching refresh.
     */
    private AbstractPlanSection fActiveSection;
    /**
     * Activations from the last bind only, deactivated as one batch and then cleared.
     */
    private List<IHandlerActivation> fHandlerActivations;
    /**
     * Null whenever no context is active; at most one context is held at a time.
     */
    private IContextActivation fContextActivation;
    private RetargetAction fAddBelow;
    private RetargetAction fMoveUpAction;
    private RetargetAction fMoveDownAction;
    private RetargetAction fSelectAllAction;
    private RetargetAction fFindAction;
    private RetargetAction fFindNextAction;
    private RetargetAction fFindPreviousAction;
    private RetargetAction fQuickFilter;
    private RetargetAction fQuickColorize;
    private RetargetAction fQuickColorizeColor;
    private RetargetAction fExpandPlanningTools;
    private RetargetAction fShowDetails;
    private RetargetAction fShowNews;
    private RetargetAction fAddToMyPlan;

    public MyWorkActionContributor(IViewSite viewSite, QuickQueryBar quickQueryBar) {
        fActions = new ArrayList<RetargetAction>();
        fHandlerActivations = new ArrayList<IHandlerActivation>();
        fViewSite = viewSite;
        fQuickQueryBar = quickQueryBar;

        // The id serves three purposes: the global action handler key, the command id passed to
        // activateHandler, and the lookup key that section and quick query bar answer in
        // getAction.
        fAddBelow = new RetargetAction(Messages.MyWorkActionContributor_ADD_TASK_BELOW,
                ImagePool.ITEM_ADD_BELOW_DISABLED, "com.ibm.team.apt.actions.iterationPlan.add.below"); //$NON-NLS-1$
        fActions.add(fAddBelow);

        fMoveUpAction = new RetargetAction(Messages.MyWorkActionContributor_MOVE_ITEM_UP,
                ImagePool.ITEM_MOVE_UP_DISABLED, "com.ibm.team.apt.actions.iterationPlan.move.up"); //$NON-NLS-1$
        fActions.add(fMoveUpAction);

        fMoveDownAction = new RetargetAction(Messages.MyWorkActionContributor_MOVE_ITEM_DOWN,
                ImagePool.ITEM_MOVE_DOWN_DISABLED, "com.ibm.team.apt.actions.iterationPlan.move.down"); //$NON-NLS-1$
        fActions.add(fMoveDownAction);

        // Uses the workbench's standard Select All id, so the workbench's own Select All command
        // reaches this view; it is created without an image.
        fSelectAllAction = new RetargetAction(Messages.MyWorkActionContributor_SELECT_ALL, null, ActionFactory.SELECT_ALL
                .getId());
        fActions.add(fSelectAllAction);

        fExpandPlanningTools = new RetargetAction(Messages.MyWorkActionContributor_EXPAND_PLANNING_TOOLS,
                ImagePool.ITEM_ADD_ABOVE_DISABLED, "com.ibm.team.apt.actions.myWork.expandPlanningTools"); //$NON-NLS-1$
        fActions.add(fExpandPlanningTools);

        fShowDetails = new RetargetAction(Messages.MyWorkActionContributor_SHOW_DETAILS, ImagePool.QUICKFILTER_FILTER,
                "com.ibm.team.apt.actions.myWork.showDetails"); //$NON-NLS-1$
        fActions.add(fShowDetails);

        fShowNews = new RetargetAction(Messages.MyWorkActionContributor_SHOW_NEWS, ImagePool.QUICKFILTER_FILTER,
                "com.ibm.team.apt.actions.myWork.showNews"); //$NON-NLS-1$
        fActions.add(fShowNews);

        fAddToMyPlan = new RetargetAction(Messages.MyWorkActionContributor_ACCEPT_WORK, ImagePool.QUICKFILTER_FILTER,
                "com.ibm.team.apt.actions.myWork.acceptWork"); //$NON-NLS-1$
        fActions.add(fAddToMyPlan);

        // Find, next and previous also reuse standard workbench ids rather than view-specific
        // ones.
        fFindAction = new RetargetAction(Messages.MyWorkActionContributor_FIND, ImagePool.QUICKFILTER_FIND,
                ActionFactory.FIND.getId());
        fActions.add(fFindAction);

        fFindNextAction = new RetargetAction(Messages.MyWorkActionContributor_FIND_NEXT,
                ImagePool.QUICKFILTER_FIND_NEXT, ActionFactory.NEXT.getId());
        fActions.add(fFindNextAction);

        fFindPreviousAction = new RetargetAction(Messages.MyWorkActionContributor_FIND_PREVIOUS,
                ImagePool.QUICKFILTER_FIND_PREVIOUS, ActionFactory.PREVIOUS.getId());
        fActions.add(fFindPreviousAction);

        fQuickFilter = new RetargetAction(Messages.MyWorkActionContributor_QUICK_FILTER, ImagePool.QUICKFILTER_FILTER,
                "com.ibm.team.apt.actions.quickquery.filter"); //$NON-NLS-1$
        fActions.add(fQuickFilter);

        fQuickColorize = new RetargetAction(Messages.MyWorkActionContributor_QUICK_COLORIZE,
                ImagePool.QUICKFILTER_COLORIZE, "com.ibm.team.apt.actions.quickquery.colorize"); //$NON-NLS-1$
        fActions.add(fQuickColorize);

        fQuickColorizeColor = new RetargetAction(Messages.MyWorkActionContributor_QUICK_COLORIZE_COLOR, null,
                "com.ibm.team.apt.actions.quickquery.colorize.color"); //$NON-NLS-1$
        fActions.add(fQuickColorizeColor);
    }

    /**
     * Call once after construction; the retarget actions themselves become the handlers, and their
     * real targets arrive later through bindActions. updateActionBars makes menus and toolbars
     * pick up the new handlers.
     */
    public void contributeToActionBar() {
        IActionBars actionBars = fViewSite.getActionBars();
        for (RetargetAction action : fActions) {
            actionBars.setGlobalActionHandler(action.getId(), action);
        }

        actionBars.updateActionBars();
    }

    /**
     * Shares the lock with refresh, so recording a section and checking it cannot interleave.
     */
    public synchronized void setActiveSection(AbstractPlanSection section) {
        fActiveSection = section;
    }

    /**
     * Identity check: after setActiveSection(B), a late refresh(A) returns without binding, so a
     * section that is no longer active cannot take over the actions.
     */
    public synchronized void refresh(AbstractPlanSection activeSection) {
        if (fActiveSection != activeSection)
            return;
        bindActions();
    }

    /**
     * Undoes both kinds of activation made by bindActions; the action bar registrations are not
     * touched.
     */
    public void dispose() {
        deactivateHandlers();
        deactivateContext();
    }

    private void deactivateHandlers() {
        IHandlerService service = getService(IHandlerService.class);
        service.deactivateHandlers(fHandlerActivations);
        // Clearing ensures no activation is deactivated twice on a later bind or dispose.
        fHandlerActivations.clear();
    }

    private void deactivateContext() {
        if (fContextActivation == null)
            return;

        IContextService service = getService(IContextService.class);
        service.deactivateContext(fContextActivation);
        fContextActivation = null;
    }

    /**
     * Old handlers go first so the previous section's handlers are not left active under the same
     * command ids. The context is kept when its id is unchanged. When a different id arrives, the
     * old context is replaced. When the new id is null, the old context is dropped, since
     * equals(null) is false, and no new one is activated.
     */
    private void bindActions() {
        deactivateHandlers();
        String contextId = fActiveSection.getContextId();
        if (fContextActivation != null && !fContextActivation.getContextId().equals(contextId)) {
            deactivateContext();
        }
        if (fContextActivation == null && contextId != null) {
            IContextService service = getService(IContextService.class);
            fContextActivation = service.activateContext(contextId);
        }
        bindActions(fActions);
    }

    /**
     * A found Action becomes the retarget's delegate and is also activated through an
     * ActionHandler under the same id, so key bindings reach it. Without one, the delegate is
     * reset to null.
     */
    private void bindActions(Collection<RetargetAction> actions) {
        IHandlerService handlerService = getService(IHandlerService.class);
        for (RetargetAction action : actions) {
            Action handledAction = getAction(action.getId());
            if (handledAction != null) {
                action.setHandler(handledAction);
                IHandlerActivation activation = handlerService.activateHandler(action.getId(), new ActionHandler(
                        handledAction));
                fHandlerActivations.add(activation);
            } else {
                action.setHandler(null);
            }
        }
    }

    /**
     * When both supply the same id, the section's action wins over the quick query bar's.
     */
    private Action getAction(String id) {
        Action action = fActiveSection.getAction(id);
        if (action == null) {
            action = fQuickQueryBar.getAction(id);
        }
        return action;
    }

    /**
     * The cast is unchecked; the service comes from the action bars' service locator.
     */
    private <T> T getService(Class<T> clazz) {
        return (T) fViewSite.getActionBars().getServiceLocator().getService(clazz);
    }
}
