/*
 * Supplies the iteration plan editor's edit, outline and wiki actions as retarget actions, and
 * points them at whichever plan editor is active. The constructor builds three lists of
 * RetargetActions, each keyed by a command id. contributeToMenu places some of them in the Edit
 * menu and registers most as global action handlers. setActiveEditor records the editor and hooks
 * a part listener on its page. Each activation of that editor, and each refresh call for it, runs
 * bindActions, which activates the editor's context and pairs every retarget action with the
 * editor action of the same id through the handler service. Deactivation and dispose release those
 * handler and context activations.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.actions.RetargetAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * ActionBarContributor for the {@link IterationPlanEditor}
 *
 */
@SuppressWarnings("restriction")
public class IterationPlanEditorActionBarContributor extends EditorActionBarContributor {

    /**
     * Only events for the editor recorded by setActiveEditor matter; other parts passing through
     * the same page are ignored.
     */
    private final IPartListener fPartListener= new IPartListener() {

        public void partDeactivated(IWorkbenchPart part) {
            // Releasing handlers and context on deactivation stops the editor's command handlers
            // from answering key bindings while another part has focus.
            if (part == fActiveEditor) {
                deactivateHandlers();
                deactivateContext();
            }
        }

        public void partActivated(IWorkbenchPart part) {
            // Rebinding on every activation picks up the editor's current context id and actions,
            // which may have changed while it was inactive.
            if (part == fActiveEditor) {
                bindActions();
            }
        }

        public void partBroughtToTop(IWorkbenchPart part) {
        }

        public void partOpened(IWorkbenchPart part) {
        }

        public void partClosed(IWorkbenchPart part) {
        }
    };

    private static final String INSERT_GROUP = "com.ibm.team.apt.ide.ui.internal.insert"; //$NON-NLS-1$
    private static final String MOVE_GROUP = "com.ibm.team.apt.ide.ui.internal.move"; //$NON-NLS-1$
    private static final String INDENT_GROUP = "com.ibm.team.apt.ide.ui.internal.indent"; //$NON-NLS-1$

    /**
     * Set by setActiveEditor and never reset to null; bindActions and the part listener
     * dereference it without a null check.
     */
    private IterationPlanEditor fActiveEditor;
    /**
     * These three lists hold only RetargetAction instances; bindActions(List) casts each element
     * to RetargetAction.
     */
    private List<IAction> fCommonActions;
    private List<IAction> fOutlineActions;
    private List<IAction> fEditingActions;
    /**
     * Every activation created in bindActions(List) is collected here so deactivateHandlers can
     * release them all in one call.
     */
    private List<IHandlerActivation> fHandlerActivations = new ArrayList<IHandlerActivation>();
    /**
     * Null whenever no context is active; bindActions and deactivateContext use that null to
     * decide whether to activate or release one.
     */
    private IContextActivation fContextActivation;

    private RetargetAction fAddBelow;
   private RetargetAction fMoveUpAction;
    private RetargetAction fMoveDownAction;
    private RetargetAction fIncreaseIndentAction;
    private RetargetAction fDecreaseIndentAction;

    private RetargetAction fUndoAction;
    private RetargetAction fRedoAction;
    private RetargetAction fCutAction;
    private RetargetAction fCopyAction;
    private RetargetAction fPasteAction;
    private RetargetAction fPrintAction;
    private RetargetAction fSelectAllAction;
    private RetargetAction fFindAction;
    private RetargetAction fFindNextAction;
    private RetargetAction fFindPreviousAction;
    private RetargetAction fQuickFindNextAction;
    private RetargetAction fQuickFindPreviousAction;
    private RetargetAction fContentAssistAction;
    private RetargetAction fQuickAssistAction;
    private RetargetAction fDeleteLineAction;
    private RetargetAction fMoveLineUpAction;
    private RetargetAction fMoveLineDownAction;
    private RetargetAction fCopyLineUpAction;
    private RetargetAction fCopyLineDownAction;

    private RetargetAction fCreateWorkItemLinkAction;
    private RetargetAction fExtractWorkItemAction;
    private RetargetAction fFindSimilarWorkItemsAction;

    private IMenuManager fAddWorkItemMenu;

    /**
     * Each action's id is also the key later passed to the editor's getAction and to the handler
     * service, so an action only works when the editor exposes an action under the same id.
     */
    public IterationPlanEditorActionBarContributor() {
        fCommonActions= new ArrayList<IAction>();
        fOutlineActions= new ArrayList<IAction>();
        fEditingActions= new ArrayList<IAction>();

        // The add, move and indent actions are identified by plan-specific command ids; the
        // editing actions further down reuse workbench and text editor ids so the standard key
        // bindings reach them.
        fAddBelow = new RetargetAction(
                Messages.IterationPlanEditorActionBarContributor_ADD_TASK_BELOW,
                ImagePool.ITEM_ADD_BELOW_DISABLED,
                "com.ibm.team.apt.actions.iterationPlan.add.below" //$NON-NLS-1$
        );
        fCommonActions.add(fAddBelow);
        fMoveUpAction = new RetargetAction(
                Messages.IterationPlanEditorActionBarContributor_MOVE_ITEM_UP,
                ImagePool.ITEM_MOVE_UP_DISABLED,
                "com.ibm.team.apt.actions.iterationPlan.move.up"); //$NON-NLS-1$
        fCommonActions.add(fMoveUpAction);
        fMoveDownAction = new RetargetAction(
                Messages.IterationPlanEditorActionBarContributor_MOVE_ITEM_DOWN,
                ImagePool.ITEM_MOVE_DOWN_DISABLED,
                "com.ibm.team.apt.actions.iterationPlan.move.down"); //$NON-NLS-1$
        fCommonActions.add(fMoveDownAction);

        fIncreaseIndentAction = new RetargetAction(
                Messages.IterationPlanEditorActionBarContributor_DEMOTE,
                ImagePool.ITEM_INDENT_INC_DISABLED,
                "com.ibm.team.apt.actions.iterationPlan.increaseIndent"); //$NON-NLS-1$
        fOutlineActions.add(fIncreaseIndentAction);
        fDecreaseIndentAction = new RetargetAction(
                Messages.IterationPlanEditorActionBarContributor_PROMOTE,
                ImagePool.ITEM_INDENT_DEC_DISABLED,
                "com.ibm.team.apt.actions.iterationPlan.decreaseIndent"); //$NON-NLS-1$
        fOutlineActions.add(fDecreaseIndentAction);

        fUndoAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_UNDO, null, ActionFactory.UNDO.getId());
        fEditingActions.add(fUndoAction);
        fRedoAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_REDO, null, ActionFactory.REDO.getId());
        fEditingActions.add(fRedoAction);

        fCutAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_CUT, null, ActionFactory.CUT.getId());
        fEditingActions.add(fCutAction);
        fCopyAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_COPY, null, ActionFactory.COPY.getId());
        fEditingActions.add(fCopyAction);
        fPasteAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_PASTE, null, ActionFactory.PASTE.getId());
        fEditingActions.add(fPasteAction);
        fPrintAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_PRINT, null, ActionFactory.PRINT.getId());
        fEditingActions.add(fPrintAction);
        fSelectAllAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_SELECT_ALL, null, ActionFactory.SELECT_ALL.getId());
        fEditingActions.add(fSelectAllAction);
        fFindAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_FIND, null, ActionFactory.FIND.getId());
        fEditingActions.add(fFindAction);
        fFindNextAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_FIND_NEXT, null, "org.eclipse.ui.edit.findNext"); //$NON-NLS-1$
        fEditingActions.add(fFindNextAction);
        fFindPreviousAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_FIND_PREVIOUS, null, "org.eclipse.ui.edit.findPrevious"); //$NON-NLS-1$
        fEditingActions.add(fFindPreviousAction);
        // Next and previous in quick find use the workbench NEXT and PREVIOUS ids, separate from
        // the find next and find previous ids above.
        fQuickFindNextAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_FIND_NEXT, ImagePool.QUICKFILTER_FIND_PREVIOUS, ActionFactory.NEXT.getId());
        fEditingActions.add(fQuickFindNextAction);
        fQuickFindPreviousAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_FIND_PREVIOUS, ImagePool.QUICKFILTER_FIND_PREVIOUS, ActionFactory.PREVIOUS.getId());
        fEditingActions.add(fQuickFindPreviousAction);
        fContentAssistAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_CONTENT_ASSIST, null, "org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
        fEditingActions.add(fContentAssistAction);
        fQuickAssistAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_QUICK_ASSIST, null, "org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals"); //$NON-NLS-1$
        fEditingActions.add(fQuickAssistAction);
        fDeleteLineAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_DELETE_LINE, null, "org.eclipse.ui.edit.text.delete.line"); //$NON-NLS-1$
        fEditingActions.add(fDeleteLineAction);
        fMoveLineUpAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_MOVE_LINE_UP, null, "org.eclipse.ui.edit.text.moveLineUp"); //$NON-NLS-1$
        fEditingActions.add(fMoveLineUpAction);
        fMoveLineDownAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_MOVE_LINE_DOWN, null, "org.eclipse.ui.edit.text.moveLineDown"); //$NON-NLS-1$
        fEditingActions.add(fMoveLineDownAction);
        fCopyLineUpAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_COPY_LINE_UP, null, "org.eclipse.ui.edit.text.copyLineUp"); //$NON-NLS-1$
        fEditingActions.add(fCopyLineUpAction);
        fCopyLineDownAction= new RetargetAction(Messages.IterationPlanEditorActionBarContributor_COPY_LINE_DOWN, null, "org.eclipse.ui.edit.text.copyLineDown"); //$NON-NLS-1$
        fEditingActions.add(fCopyLineDownAction);


        // The three wiki actions are bound in bindActions like the others but get no global action
        // handler in contributeToMenu.
        fCreateWorkItemLinkAction = new RetargetAction(
                Messages.IterationPlanEditorActionBarContributor_CREATE_WORK_ITEM_LINK, ImagePool.INSERT_LINK,
                "com.ibm.team.apt.actions.iterationPlan.wiki.addWorkItemLink"); //$NON-NLS-1$
        fEditingActions.add(fCreateWorkItemLinkAction);

        fExtractWorkItemAction = new RetargetAction(
                Messages.IterationPlanEditorActionBarContributor_EXTRACT_WORK_ITEM, com.ibm.team.workitem.rcp.ui.ImagePool.WORKITEM_CREATE,
                "com.ibm.team.apt.actions.iterationPlan.wiki.createWorkItem"); //$NON-NLS-1$
        fEditingActions.add(fExtractWorkItemAction);

        fFindSimilarWorkItemsAction= new RetargetAction(
                Messages.IterationPlanEditorActionBarContributor_FIND_SIMILAR_WORK_ITEMS, null,
                "com.ibm.team.apt.actions.iterationPlan.wiki.findSimilarWorkItems"); //$NON-NLS-1$
        fEditingActions.add(fFindSimilarWorkItemsAction);

    }

    /*
     * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToMenu(org.eclipse.jface.action.IMenuManager)
     */
    @Override
    public void contributeToMenu(IMenuManager menu) {
        // Runs after the superclass contribution; the Edit menu is looked up by its path "edit"
        // and is expected to exist.
        super.contributeToMenu(menu);

        IMenuManager editMenu= menu.findMenuUsingPath("edit"); //$NON-NLS-1$
        // Inserting find next after FIND and then find previous after find next's id yields the
        // order Find, Find Next, Find Previous.
        editMenu.insertAfter(ITextEditorActionConstants.FIND, fFindNextAction);
        editMenu.insertAfter(fFindNextAction.getId(), fFindPreviousAction);

        // The separator starts the "group.assist" group so content assist can be appended to it on
        // the next line.
        addOrInsert(editMenu, new Separator("group.assist")); //$NON-NLS-1$
        editMenu.appendToGroup("group.assist", fContentAssistAction); //$NON-NLS-1$

        // Each handler is registered under the action's own id; fAddBelow and the three wiki
        // actions are not registered here.
        IActionBars actionBars= getActionBars();
        actionBars.setGlobalActionHandler(fMoveUpAction.getId(), fMoveUpAction);
        actionBars.setGlobalActionHandler(fMoveDownAction.getId(), fMoveDownAction);
        actionBars.setGlobalActionHandler(fIncreaseIndentAction.getId(), fIncreaseIndentAction);
        actionBars.setGlobalActionHandler(fDecreaseIndentAction.getId(), fDecreaseIndentAction);
        actionBars.setGlobalActionHandler(fUndoAction.getId(), fUndoAction);
        actionBars.setGlobalActionHandler(fRedoAction.getId(), fRedoAction);
        actionBars.setGlobalActionHandler(fCutAction.getId(), fCutAction);
        actionBars.setGlobalActionHandler(fCopyAction.getId(), fCopyAction);
        actionBars.setGlobalActionHandler(fPasteAction.getId(), fPasteAction);
        actionBars.setGlobalActionHandler(fPrintAction.getId(), fPrintAction);
        actionBars.setGlobalActionHandler(fSelectAllAction.getId(), fSelectAllAction);
        actionBars.setGlobalActionHandler(fFindAction.getId(), fFindAction);
        actionBars.setGlobalActionHandler(fFindNextAction.getId(), fFindNextAction);
        actionBars.setGlobalActionHandler(fFindPreviousAction.getId(), fFindPreviousAction);
        actionBars.setGlobalActionHandler(fQuickFindNextAction.getId(), fQuickFindNextAction);
        actionBars.setGlobalActionHandler(fQuickFindPreviousAction.getId(), fQuickFindPreviousAction);
        actionBars.setGlobalActionHandler(fContentAssistAction.getId(), fContentAssistAction);
        actionBars.setGlobalActionHandler(fQuickAssistAction.getId(), fQuickAssistAction);
        actionBars.setGlobalActionHandler(fDeleteLineAction.getId(), fDeleteLineAction);
        actionBars.setGlobalActionHandler(fMoveLineUpAction.getId(), fMoveLineUpAction);
        actionBars.setGlobalActionHandler(fMoveLineDownAction.getId(), fMoveLineDownAction);
        actionBars.setGlobalActionHandler(fCopyLineUpAction.getId(), fCopyLineUpAction);
        actionBars.setGlobalActionHandler(fCopyLineDownAction.getId(), fCopyLineDownAction);

        // Pushes the newly registered global handlers to the menus and toolbars.
        actionBars.updateActionBars();
    }

    /**
     * Adds the item at the end of the menu when none with its id exists yet; otherwise places it
     * directly after the existing item with that id.
     */
    private void addOrInsert(IContributionManager menu, IContributionItem item) {
        String id= item.getId();
        if (menu.find(id) == null) {
            menu.add(item);
        } else {
            menu.insertAfter(id, item);
        }
    }

    /**
     * Expects an IterationPlanEditor; any other editor type fails the cast. Synchronized together
     * with refresh, so a refresh cannot run while the active editor is being swapped.
     */
    @Override
    public synchronized void setActiveEditor(IEditorPart targetEditor) {
        super.setActiveEditor(targetEditor);
        fActiveEditor= (IterationPlanEditor) targetEditor;
        // Removing before adding keeps a single registration of the listener when editors on the
        // same page are activated in turn.
        fActiveEditor.getEditorSite().getPage().removePartListener(fPartListener);
        fActiveEditor.getEditorSite().getPage().addPartListener(fPartListener);
    }

    /*
     * @see org.eclipse.ui.part.EditorActionBarContributor#dispose()
     */
    @Override
    public void dispose() {
        // Only the page of the last active editor had the listener added by this contributor.
        if (fActiveEditor != null) {
            fActiveEditor.getEditorSite().getPage().removePartListener(fPartListener);
        }
        super.dispose();
        // Handler and context activations are released after the superclass dispose.
        deactivateHandlers();
        deactivateContext();
    }

    /**
     * Safe to call with nothing recorded: deactivating an empty list changes nothing and the clear
     * then leaves it empty.
     */
    private void deactivateHandlers() {
        IHandlerService handlerService = (IHandlerService)
            getActionBars().getServiceLocator().getService(IHandlerService.class);
        handlerService.deactivateHandlers(fHandlerActivations);
        // Clearing prevents released activations from being deactivated again on the next call.
        fHandlerActivations.clear();
    }

    private void deactivateContext() {
        // Returns early when no context is active, so repeated deactivation from the part listener
        // and dispose does nothing.
        if (fContextActivation == null) {
            return;
        }

        IContextService contextService = (IContextService)
            getActionBars().getServiceLocator().getService(IContextService.class);
        contextService.deactivateContext(fContextActivation);
        // Reset so the next bindActions activates the editor's context again.
        fContextActivation = null;
    }

    /**
     * Lets an editor ask for its context and handlers to be rebound; a call from any editor other
     * than the active one is ignored.
     */
    public synchronized void refresh(IterationPlanEditor editor) {
        if (fActiveEditor != editor) {
            return;
        }
        bindActions();

    }

    /**
     * Activates the active editor's context and binds its actions as handlers.
     */
    private void bindActions() {
        // Old handler activations are dropped first, otherwise each rebind would stack another
        // activation for the same command id.
        deactivateHandlers();
        String contextId = fActiveEditor.getContextId();
        IContextService contextService = (IContextService)
        getActionBars().getServiceLocator().getService(IContextService.class);
        // Example: if context "A" is active and the editor now reports "B", "A" is released and
        // "B" activated below; if the editor reports null, "A" is released and nothing is
        // activated; if it still reports "A", the activation is kept.
        if (fContextActivation != null && !fContextActivation.getContextId().equals(contextId)) {
            deactivateContext();
        }

        if (fContextActivation == null && contextId != null) {
            fContextActivation = contextService.activateContext(contextId);
        }
        // Every list goes through the same binding, so the order here only fixes the order in
        // which activations are recorded.
        bindActions(fCommonActions);
        bindActions(fOutlineActions);
        bindActions(fEditingActions);
    }

    /**
     * For each retarget action, looks up the active editor's action with the same id; if one
     * exists it becomes the retarget action's handler and is also activated as a command handler,
     * otherwise the handler is set to null.
     */
    private void bindActions(List actions) {
        IHandlerService handlerService = (IHandlerService)
        getActionBars().getServiceLocator().getService(IHandlerService.class);
        Iterator iter = actions.iterator();
        while (iter.hasNext()) {
            RetargetAction action = (RetargetAction) iter.next();
            // The id is the link between the two sides: the editor must return its action under
            // exactly the command id given in the constructor.
            Action handler= fActiveEditor.getAction(action.getId());
            if (handler != null) {
                action.setHandler(handler);
                // Wrapping the editor action in an ActionHandler makes the command reachable by
                // key binding under the same id as the menu entry.
                IHandlerActivation activation = handlerService.activateHandler(
                        action.getId(),
                        new ActionHandler(handler));
                // Recorded so the next deactivateHandlers releases this activation.
                fHandlerActivations.add(activation);
            } else {
                // Clearing the handler stops the retarget action from still pointing at an action
                // taken from an editor bound earlier.
                action.setHandler(null);
            }
        }
    }
}
