/*
 * Creates and owns the workbench actions for a plan item outline and builds its context menu from
 * them. The constructor makes each action from the site and view model. Selection-driven actions
 * are registered as listeners on the model's selection provider, and every action given an id is
 * stored in a map that getAction and getActions read. fillContextMenu adds only enabled actions,
 * grouped by separators, and adds folder submenus only in folder group mode. The assignment
 * submenus come from a factory that inputChanged recreates for each new input. dispose removes the
 * mapped actions as listeners and deactivates the quick-access handler.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.common.LegacyHelper;
import com.ibm.team.apt.internal.ide.ui.actions.AddSiblingFolderAction;
import com.ibm.team.apt.internal.ide.ui.actions.AddWorkItemsFromTemplateAction;
import com.ibm.team.apt.internal.ide.ui.actions.AssignActionFactory;
import com.ibm.team.apt.internal.ide.ui.actions.ContinueWorkMenuAction;
import com.ibm.team.apt.internal.ide.ui.actions.DeleteDraftItemAction;
import com.ibm.team.apt.internal.ide.ui.actions.DeleteFolderAction;
import com.ibm.team.apt.internal.ide.ui.actions.MovePlanItemDownAction;
import com.ibm.team.apt.internal.ide.ui.actions.MovePlanItemUpAction;
import com.ibm.team.apt.internal.ide.ui.actions.OpenAbsenceAction;
import com.ibm.team.apt.internal.ide.ui.actions.OpenPlanAction;
import com.ibm.team.apt.internal.ide.ui.actions.PlanViewModelAction;
import com.ibm.team.apt.internal.ide.ui.actions.RenameFolderAction;
import com.ibm.team.apt.internal.ide.ui.actions.RevertPlanItemAction;
import com.ibm.team.apt.internal.ide.ui.actions.SelectAllAction;
import com.ibm.team.apt.internal.ide.ui.actions.WorkItemTypeSelectionAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.FolderElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.JavaScriptPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.CopyTextAction;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.CutTextAction;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IPlanOutlineSettings;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.MyFolderItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PasteTextAction;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutlineViewer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.handlers.IHandlerService;

public class PlanItemActionGroup extends ActionGroup {
	
	private IWorkbenchSite fSite;
	private AssignActionFactory fAssignActionFactory;
	private OpenPlanAction fOpenPlanAction;
	private OpenAbsenceAction fOpenAbsenceAction;
	private SelectAllAction fSelectAllAction;
	private RevertPlanItemAction fRevertPlanItemAction;
	private IHandlerService fHandlerService;
	private WorkItemTypeSelectionAction fWorkItemSelectionAction;
	private MovePlanItemUpAction fMovePlanItemUpAction;
	private MovePlanItemDownAction fMovePlanItemDownAction;
	private IncreaseIndentAction fIncreaseIndentAction;
	private DecreaseIndentAction fDecreaseIndentAction;
	private DeleteDraftItemAction fDeleteDraftItemAction;
	private StartEditSessionAction fStartEditSessionAction;
	private CancelEditSessionAction fCancelEditSessionAction;
	private StopEditSessionAction fStopEditSessionAction;
	private CutTextAction fCutAction;
	private CopyTextAction fCopyAction;
	private PasteTextAction fPasteAction;
	private AddSiblingFolderAction fAddSiblingFolderAction;
	private RenameFolderAction fRenameFolderAction;
	private DeleteFolderAction fDeleteFolderAction;
	private ContinueWorkMenuAction fContinueWorkAction;
	private AddWorkItemsFromTemplateAction fAddWorkItemsFromTemplateAction;
	/**
	 * Keyed by the id passed to initAction or initTextAction. Actions created with a null id are
	 * never stored, so getAction cannot return them.
	 */
	private Map<String, Action> fActions;
	private final PlanViewModel fViewModel;
	private ISelectionProvider fSelectionProvider;

	public PlanItemActionGroup(IWorkbenchSite site, PlanViewModel viewModel) {
		fSite= site;
		fViewModel= viewModel;
		fActions= new HashMap<String, Action>();
		// Must be assigned before the first initAction call, because initAction adds each action
		// as a listener on this provider.
		fSelectionProvider = viewModel.getSelectionProvider();
		
		fRevertPlanItemAction= new RevertPlanItemAction(fSite, viewModel);
		initAction(fRevertPlanItemAction, null);
		
		fSelectAllAction= new SelectAllAction(fSite, viewModel);
		// Stored under the workbench's standard Select All id, so callers can look it up by that
		// global action id.
		initAction(fSelectAllAction, ActionFactory.SELECT_ALL.getId());
		
		fOpenPlanAction= new OpenPlanAction(fSite, viewModel);
		initAction(fOpenPlanAction, null);
		
		fOpenAbsenceAction= new OpenAbsenceAction(fSite, viewModel);
		initAction(fOpenAbsenceAction, null);
		
		fMovePlanItemUpAction= new MovePlanItemUpAction(fSite, viewModel);
		initAction(fMovePlanItemUpAction, "com.ibm.team.apt.actions.iterationPlan.move.up"); //$NON-NLS-1$
		
		fMovePlanItemDownAction= new MovePlanItemDownAction(fSite, viewModel);
		initAction(fMovePlanItemDownAction, "com.ibm.team.apt.actions.iterationPlan.move.down"); //$NON-NLS-1$
		
		fIncreaseIndentAction= new IncreaseIndentAction(fSite, viewModel);
		initAction(fIncreaseIndentAction, "com.ibm.team.apt.actions.iterationPlan.increaseIndent"); //$NON-NLS-1$
		
		fDecreaseIndentAction= new DecreaseIndentAction(fSite, viewModel);
		initAction(fDecreaseIndentAction, "com.ibm.team.apt.actions.iterationPlan.decreaseIndent"); //$NON-NLS-1$
		
		fDeleteDraftItemAction= new DeleteDraftItemAction(fSite, viewModel);
		initAction(fDeleteDraftItemAction, null);
		
		fStartEditSessionAction= new StartEditSessionAction(fSite, viewModel);
		initAction(fStartEditSessionAction, "com.ibm.team.apt.actions.iterationPlan.startEditSession"); //$NON-NLS-1$
		
		fCancelEditSessionAction= new CancelEditSessionAction(fSite, viewModel);
		initAction(fCancelEditSessionAction, "com.ibm.team.apt.actions.iterationPlan.cancelEditSession"); //$NON-NLS-1$

		fStopEditSessionAction= new StopEditSessionAction(fSite, viewModel);
		initAction(fStopEditSessionAction, "com.ibm.team.apt.actions.iterationPlan.stopEditSession"); //$NON-NLS-1$
		
		// The view model's viewer is cast to PlanItemOutlineViewer here. These three actions go
		// through initTextAction, so they are not selection listeners and are not updated here.
		fCutAction= new CutTextAction((PlanItemOutlineViewer)viewModel.getViewer());
		initTextAction(fCutAction, ActionFactory.CUT.getId());

		fCopyAction= new CopyTextAction((PlanItemOutlineViewer)viewModel.getViewer());
		initTextAction(fCopyAction, ActionFactory.COPY.getId());

		fPasteAction= new PasteTextAction((PlanItemOutlineViewer)viewModel.getViewer());
		initTextAction(fPasteAction, ActionFactory.PASTE.getId());

		
		fAddSiblingFolderAction= new AddSiblingFolderAction(fSite, viewModel);
		initAction(fAddSiblingFolderAction, null);
		
		fDeleteFolderAction= new DeleteFolderAction(fSite, viewModel);
		initAction(fDeleteFolderAction, null);
		
		fRenameFolderAction= new RenameFolderAction(fSite, viewModel);
		initAction(fRenameFolderAction, null);
		
		fContinueWorkAction = new ContinueWorkMenuAction(fSite, viewModel);
		initAction(fContinueWorkAction, null);
		
		fAddWorkItemsFromTemplateAction = new AddWorkItemsFromTemplateAction(fSite, viewModel);
		initAction(fAddWorkItemsFromTemplateAction, null);
		
		// Runs last, after all menu actions exist.
		installQuickAccessAction();
	}
	
	/**
	 * The factory is cleared on every input change and rebuilt only when the new input is a
	 * ResolvedIterationPlan. For any other input, fillContextMenu leaves out the assign submenus.
	 */
	public void inputChanged(Object oldInput, Object newInput) {
		fAssignActionFactory= null;
		if (newInput instanceof ResolvedIterationPlan) {
			fAssignActionFactory= new AssignActionFactory(fSite, fViewModel);
		}
	}


	/**
	 * Returns null for an unknown id.
	 */
	public Action getAction(String id) {
		return fActions.get(id);
	}
	
	/**
	 * Returns a new array in HashMap iteration order, not creation order.
	 */
	public Action[] getActions() {
		Collection values= fActions.values();
		return (Action[])values.toArray(new Action[values.size()]);
	}	
	
	/**
	 * When the site provides no IHandlerService, no quick-access action is created or activated,
	 * and dispose skips deactivation.
	 */
	private void installQuickAccessAction() {
		fHandlerService = (IHandlerService) fSite.getService(IHandlerService.class);
		if (fHandlerService != null) {
			fWorkItemSelectionAction= new WorkItemTypeSelectionAction(
					fSite, fViewModel,  "com.ibm.team.apt.actions.iterationPlan.add.below"); //$NON-NLS-1$
			fWorkItemSelectionAction.activate(fHandlerService);
		}
	}
	
	/**
	 * Registers the action for selection changes and uses the same id as both command definition
	 * id and action id. It then calls update() so enablement matches the current selection before
	 * first use. The action goes into the map only when id is non-null.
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
	 * Sets ids only. No listener is registered and no update is forced, so enablement is left to
	 * the text action itself.
	 */
	private void initTextAction(Action action, String id) {
		action.setActionDefinitionId(id);
		action.setId(id);
		if (id != null) {
			fActions.put(id, action);
		}
	}

	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);
		// Settings may be null. Every use below checks for null first.
		IPlanOutlineSettings settings= (IPlanOutlineSettings) fViewModel.getViewer().getSettings();

		addAction(menu, fOpenPlanAction);
		addAction(menu, fOpenAbsenceAction);
		addAction(menu, fRevertPlanItemAction);
		addAction(menu, fDeleteDraftItemAction);
		// Refreshed right before its enabled check, so the menu reflects state at open time rather
		// than at the last selection change.
		fStartEditSessionAction.update();
		addAction(menu, fStartEditSessionAction);
		
		menu.add(new Separator());
		// buildContextMenu may return null, and in that case no add-item submenu is shown.
		IMenuManager addItemMenu = fWorkItemSelectionAction.buildContextMenu(menu);
		if (addItemMenu != null) {
			menu.add(addItemMenu);
		}
		addAction(menu, fAddWorkItemsFromTemplateAction);
		
		// Computed once. It gates both the My Folders submenu and the move-to-folder submenu
		// further down.
		boolean myFolderMode= settings != null && LegacyHelper.isFolderGroupMode(settings.getGroupMode());
		if (myFolderMode) {
			menu.add(new Separator());
			
			IMenuManager folderMenu= new MenuManager(Messages.PlanItemActionGroup_MENU_MY_FOLDERS);
			// Counts the actions addAction accepted. For example, if only rename is enabled, added
			// becomes 1 and the submenu is shown. If all three are disabled, added stays 0 and the
			// submenu is dropped.
			int added= 0;
			
			added += addAction(folderMenu, fAddSiblingFolderAction);
			added += addAction(folderMenu, fDeleteFolderAction);
			added += addAction(folderMenu, fRenameFolderAction);

			if (added > 0) {
				menu.add(folderMenu);
			}
		}
		
		menu.add(new Separator());
		if (fContinueWorkAction.isEnabled()) {
			menu.add(fContinueWorkAction.getMenuManager());
		}
		
		if (fAssignActionFactory != null && fAssignActionFactory.isEnabled()) {
			// The TIMELINE group mode gets the planning menu in place of the target menu. The
			// owner, category and tag menus follow in either case.
			if (settings != null && "TIMELINE".equals(settings.getGroupMode().getId())) //$NON-NLS-1$
				menu.add(fAssignActionFactory.getPlanningMenu());
			else
				menu.add(fAssignActionFactory.getAssignTargetMenu());
			menu.add(fAssignActionFactory.getAssignOwnerMenu());
			menu.add(fAssignActionFactory.getAssignCategoryMenu());
			menu.add(fAssignActionFactory.getAssignTagMenu());
		}
		
		if (myFolderMode) {
			IMenuManager assignToFolderMenu = buildAssignToFolderMenu(menu);
			if (assignToFolderMenu != null) {
				menu.add(assignToFolderMenu);
			}
		}
		
		menu.add(new Separator());
		addAction(menu, fMovePlanItemUpAction);
		addAction(menu, fMovePlanItemDownAction);
		
		menu.add(new Separator());
		addAction(menu, fIncreaseIndentAction);
		addAction(menu, fDecreaseIndentAction);
	}

	/**
	 * Returns 1 when the action was added and 0 when it was skipped as disabled, so callers can
	 * sum the results.
	 */
	private int addAction(IMenuManager menu, IAction action) {
		if (!action.isEnabled())
			return 0;
		
		menu.add(action);
		return 1;
	}
	
	/**
	 * Only actions in fActions are visited. Each one that is a selection listener is removed from
	 * the provider the constructor registered it with.
	 */
	public void dispose() {
		super.dispose();
		Iterator iter= fActions.values().iterator();
		while (iter.hasNext()) {
			Action action= (Action) iter.next();
			if (action instanceof ISelectionChangedListener) {
				disposeAction((ISelectionChangedListener)action);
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
	}
	
	/**
	 * One instance is built per folder for the move-to-folder submenu. It is checked when exactly
	 * one selected item already has that folder as its folder attribute value. Running it hands
	 * the folder and the selection to the folder move policy.
	 */
	private static class AssignToGroupFolderAction extends PlanViewModelAction<IterationPlanItem> {
		
		private IViewEntry<FolderElement> fFolder;
		
		public AssignToGroupFolderAction(IWorkbenchSite site, PlanViewModel viewModel, IViewEntry<FolderElement> folder, String text) {
			super(site, viewModel, IterationPlanItem.class, ONE_OR_MORE);
			fFolder= folder;
			setText(text);
		}
		
		/**
		 * Rejects progress plan items.
		 */
		protected boolean checkElement(IViewEntry<IterationPlanItem> selectedEntry) {
			return !selectedEntry.getElement().isProgressPlanItem();
		}
		
		protected void updateAction(Collection<IViewEntry<IterationPlanItem>> selectedEntries) {
			boolean checked= false;
			
			// The check mark is shown only for a single selection. With two or more items, checked
			// stays false.
			if (selectedEntries.size() == 1) {
				IterationPlanItem item= EntryUtils.firstEntry(selectedEntries).getElement();
					
				PlanModelTransformer modelTransformer= (PlanModelTransformer) getPlanViewModel().getModelTransformer();
				// Only the JavaScript transformer exposes the group provider that yields the
				// folder attribute. With any other transformer the action stays unchecked.
				if (modelTransformer instanceof JavaScriptPlanModelTransformer) {
					MyFolderItemMovePolicy.FolderGroupProvider folderGroupProvider= ((JavaScriptPlanModelTransformer)modelTransformer).getGroupProvider().createSpecificProxy(MyFolderItemMovePolicy.FolderGroupProvider.class);
					
					IPlanningAttribute folderAttribute= folderGroupProvider.__getFolderAttribute();
					if (folderAttribute != null) {
						// The folder id is the receiver of equals, so a null attribute value
						// simply gives false.
						if (fFolder.getElement().getId().equals(folderAttribute.getValue(item))) {
							checked= true;
						}
					}
				}
			}
			setChecked(checked);
		}

		/**
		 * Assumes the outline's move policy is a MyFolderItemMovePolicy. This action is only
		 * created while folder group mode is on.
		 */
		public void run(Collection<IViewEntry<IterationPlanItem>> selectedEntries) {
			((MyFolderItemMovePolicy)getPlanViewModel().getOutlineSettings().getItemMovePolicy()).adopt(fFolder, selectedEntries);
		}

	}
	
	/**
	 * Walks the content tree inside a model read and adds one AssignToGroupFolderAction per folder
	 * whose action is enabled. Returns the submenu, or null when no action was added.
	 */
	private IMenuManager buildAssignToFolderMenu(IMenuManager parent) {
		final IMenuManager result = new MenuManager(Messages.PlanItemActionGroup_MENU_MOVE_TO_FOLDER);
		Boolean showMenu = (Boolean) fViewModel.readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				// The walk starts at -1, so the root sits at -1 and top-level folders at 0 get no
				// indentation prefix. A folder nested one level deeper gets indent 1 and one
				// indentation string before its label.
				return buildMenu(readAccessor.getRootEntry(IViewModel.Domain.Content), readAccessor.getEntryNavigator(true), -1);
			}
			
			private boolean buildMenu(IViewEntry<?> entry, IViewModelNavigator navigator, int indent) {
				boolean created= false;
				
				// Only the root and folder entries have their children visited. Any other entry
				// ends the walk on its branch.
				boolean visit= false;
				if (entry.isRootEntry()) {
					
					visit= true;
				}
				else if (entry.getElement() instanceof FolderElement) {
					FolderElement folder= (FolderElement) entry.getElement();
					
					StringBuilder label= new StringBuilder();
					for (int i= indent; i > 0; --i) {
						label.append(Messages.PlanItemActionGroup_MENUITEM_FOLDER_INDENTATION);
					}
					label.append(folder.getLabel());
					
					AssignToGroupFolderAction action= new AssignToGroupFolderAction(fSite, fViewModel, (IViewEntry<FolderElement>) entry, label.toString());
					action.update();
					if (action.isEnabled()) {
						result.add(action);
						created= true;
					}
					
					visit= true;
				}
				
				if (visit) {
					List<IViewEntry<?>> children= navigator.childEntries(entry);
					
					for (IViewEntry<?> child : children) {
						// Recurses whether or not this folder's own action was enabled. The OR
						// makes the result true if any folder in the subtree added an action.
						created |= buildMenu(child, navigator, indent+1);
					}
					
				}
				return created;
			}
		});
		
		// The returned menu already holds the actions that were added during the walk.
		return showMenu.booleanValue() ? result : null;
	}
	
}
