/*
 * Builds the leading cell of a plan grid row: a drag handle and checkbox for non-group rows, plus
 * a toolbar holding a drop-down action. The constructor chooses the drop-down's default action and
 * its popup-menu builder from the kind of row element. Plan elements get a large menu of create,
 * edit, refresh, indent, move, modify, rank and link actions, and group elements get a small one.
 * Each menu is built by an anonymous IPopupMenuCreator from the plan mode, sort mode and dynamic
 * label parameters captured from the tab at construction. doCreateCellContent later renders the
 * toolbar filled in the constructor, and keyboard focus calls are delegated to that toolbar.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.ui.internal.sorting.RankingPlanItemSorter;
import com.ibm.team.apt.shared.ui.internal.viewmodes.TreeViewMode;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.editor.actions.AssignToOwnerAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.CreateIterationAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.DeleteDraftItemAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.DiscardChangesAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.DynamicLabelParameters;
import com.ibm.team.apt.web.ui.internal.editor.actions.EditWorkItemAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.PlanSelectionAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.PlannedForAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.RankAboveAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.RefreshGroupAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.RefreshWorkItemAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.RemoveRankAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.WorkItemMenuAction;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.apt.web.ui.internal.editor.items.actions.DemoteAction;
import com.ibm.team.apt.web.ui.internal.editor.items.actions.MoveAboveAction;
import com.ibm.team.apt.web.ui.internal.editor.items.actions.MoveBelowAction;
import com.ibm.team.apt.web.ui.internal.editor.items.actions.MoveIntoAction;
import com.ibm.team.apt.web.ui.internal.editor.items.actions.PromoteAction;
import com.ibm.team.apt.web.ui.internal.util.DragDropUtil;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IFocusElementProvider;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.SelectionCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.RowDragGadget;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.rtc.foundation.web.ui.toolbar.Separator;

/**
 * Selection cell whose toolbar actions depend on whether the row holds a plan element, a group
 * element, or both, in which case two drop-downs are added.
 */
public class PlanActionCell extends SelectionCell implements
		IFocusElementProvider {

	/**
	 * Registered as a child gadget in the constructor, filled with drop-down actions there, and
	 * only turned into HTML in doCreateCellContent.
	 */
	private final ToolbarGadget fToolbarGadget;
	private final PlannedItemsTab fPlannedItemsTab;

	public PlanActionCell(final IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, final GridViewer viewer,
			final PlannedItemsTab plannedItemsTab) {
		super(column, (IViewEntry) rowEntry, viewer,
				DragDropUtil.PlanElementDragDataProvider);

		fPlannedItemsTab = plannedItemsTab;
		// These tab settings are read once here and captured by the popup creators, so later menus
		// use the values from construction time.
		final IViewEntryComparator sortMode = fPlannedItemsTab.getSortMode();
		final ResolvedPlanMode planMode = fPlannedItemsTab.getPlanMode();
		final DynamicLabelParameters params = fPlannedItemsTab
				.getDynamicLabelParameters();
		// The parent's element decides whether OSLC link creation targets the parent's selection
		// or the row's own work item menu.
		final Object rowEntryParent = EntryUtils.getParent(rowEntry)
				.getElement();
		fToolbarGadget = registerChild(new ToolbarGadget(viewer));
		IMappable element = rowEntry.getElement();
		if (element instanceof IPlanElement) {
			final WorkItemMenuAction workItemMenuAction = new WorkItemMenuAction(
					fPlannedItemsTab, fPlannedItemsTab, viewer.getViewModel(),
					rowEntry, false, params);

			final DeleteDraftItemAction deleteAction = new DeleteDraftItemAction(
					(IViewEntry<? extends IMappable>) rowEntry, viewer.getViewModel());

			// Builds a fresh menu each time fill is called, grouped by named separators in a fixed
			// order: new, open, edit, indent, move, modify, rank, link, then policy contributions.
			IPopupMenuCreator popupMenuCreator = new IPopupMenuCreator() {
				public void fill(final IPopupMenuManager manager) {
					manager.addItem(new Separator("group.new")); //$NON-NLS-1$
					// Only tree view mode offers the label-dependent create entries, and only when
					// params exist and are visible; other modes fall through to the plain work
					// item menu action.
					if (viewer.getViewModel().getModelTransformer() instanceof com.ibm.team.apt.shared.ui.internal.viewmodes.TreeViewMode) {
						if (params != null && params.fIsVisible) {
							// A non-OSLC link type gets two work item menu actions, built with the
							// boolean flag false and then true.
							if (!params.fIsOslcLinkType) {
								manager.addAction(workItemMenuAction);
								manager.addAction(new WorkItemMenuAction(
										fPlannedItemsTab, fPlannedItemsTab,
										viewer.getViewModel(), rowEntry, true,
										params));
							} else {
								// With an OSLC link type, a plan-element parent yields a
								// CreateLinkAction over the parent's selected elements; otherwise
								// the shared work item action is used.
								if (!(rowEntryParent instanceof IPlanElement)) {
									manager.addAction(workItemMenuAction);
								} else {
									manager.addAction(new CreateLinkAction(
											fPlannedItemsTab.getLinkType(),
											Endpoint.Target, fPlannedItemsTab,
											(IPlanElement[]) PlanSelectionAction
													.getSelectedElementsFor(
															EntryUtils
																	.getParent(rowEntry))
													.toArray(), params, false));
								}
								// Added in every OSLC case, linking from the elements selected for
								// this row.
								manager.addAction(new CreateLinkAction(
										fPlannedItemsTab.getLinkType(),
										Endpoint.Target, fPlannedItemsTab,
										(IPlanElement[]) PlanSelectionAction.getSelectedElementsFor(
												rowEntry).toArray(),
										params, true));
							}
						}
					} else {
						manager.addAction(workItemMenuAction);
					}

					manager.addItem(new Separator("group.open")); //$NON-NLS-1$
					manager.addAction(new EditPopupAction(
							new EditWorkItemAction(viewer,
									(IPlanElement) element,
									fPlannedItemsTab)));
					manager.addItem(new Separator("group.edit")); //$NON-NLS-1$
					// New refresh and discard actions are built on each fill, so canHandle
					// reflects the row's state when the menu opens rather than at construction.
					RefreshWorkItemAction refreshAction = new RefreshWorkItemAction(
							rowEntry, viewer.getViewModel(), fPlannedItemsTab);
					if (refreshAction.canHandle()) {
						manager.addItem(refreshAction);
					}
					DiscardChangesAction discardAction = new DiscardChangesAction(
							rowEntry);
					if (discardAction.canHandle()) {
						manager.addItem(discardAction);
					}
					// The delete action is shared with the default toolbar action but still only
					// listed when it can handle the row.
					if (deleteAction.canHandle()) {
						manager.addItem(deleteAction);
					}
					manager.addItem(new Separator("group.indent")); //$NON-NLS-1$
					// Promote and demote appear only outside flat view mode and only when the
					// label parameters' id equals PARENT_CHILD_ID; null params skip them.
					if (!planMode.isFlatViewMode()
							&& (params != null)
							&& params.getId()
									.equals(PARENT_CHILD_ID)) {
						manager.addAction(new PromoteAction(fRowEntry));
						manager.addAction(new DemoteAction(fRowEntry));
					}
					manager.addItem(new Separator("group.move")); //$NON-NLS-1$
					manager.addAction(new MoveAboveAction(fRowEntry));
					manager.addAction(new MoveBelowAction(fRowEntry));
					manager.addAction(new MoveIntoAction(fRowEntry));
					manager.addItem(new Separator("group.modify")); //$NON-NLS-1$
					manager.addAction(new PlannedForAction(
							rowEntry, fPlannedItemsTab));
					manager.addAction(new AssignToOwnerAction(
							(IViewEntry<? extends IMappable>) rowEntry));
					manager.addItem(new Separator("group.modify.rank")); //$NON-NLS-1$
					manager.addAction(new RemoveRankAction(fRowEntry, planMode,
							sortMode));
					// Rank above is omitted when the current sort is a RankingPlanItemSorter.
					if (!(sortMode instanceof RankingPlanItemSorter)) {
						manager.addAction(new RankAboveAction(fRowEntry,
								planMode));
					}
					manager.addItem(new Separator("group.link")); //$NON-NLS-1$
					manager.addAction(new LinkAction(fPlannedItemsTab, fRowEntry));

					// The model's modification policy appends its own actions last, after every
					// built-in group.
					IViewModel viewModel = rowEntry.getModel();
					viewModel.getModificationPolicy().contributePopupActions(manager,
							(IViewEntry<? extends IMappable>) rowEntry);
				}
			};

			IPlanElement planElement = (IPlanElement)element;
			IPlanItem planItem = (IPlanItem)planElement.getAdapter(IPlanItem.class);
			// Non-null only for an OSLC link type under a plan-element parent, mirroring the
			// menu's parent-link case.
			CreateLinkAction createItemAction = null;
			if (rowEntryParent instanceof IPlanElement) {
				if (params != null && params.fIsOslcLinkType) {
					if (rowEntry != null) {
						createItemAction = new CreateLinkAction(
									fPlannedItemsTab.getLinkType(),
									Endpoint.Target, fPlannedItemsTab,
									(IPlanElement[]) PlanSelectionAction.getSelectedElementsFor(
											EntryUtils.getParent(rowEntry)).toArray(),
									params, false);
					}
				}
			}
			// Default action precedence: a draft item gets delete; otherwise the parent link
			// action if one was built; otherwise the work item menu. For example, a saved item
			// under a plan element with an OSLC link type defaults to the CreateLinkAction.
			IAction action = isDraftItem(planItem) ? deleteAction : (createItemAction != null ? createItemAction : workItemMenuAction);
			DropDownAction dropDownAction = new DropDownAction(action,
					popupMenuCreator);
			fToolbarGadget.addAction(dropDownAction);
		} 
		// Separate check rather than else, so an element that is both kinds receives both
		// drop-downs.
		if (element instanceof IGroupElement) {
			IGroupElement groupElement = (IGroupElement)element;
			final IUIItem uiItem = (IUIItem) groupElement.getAdapter(IUIItem.class);
			final WorkItemMenuAction workItemMenuAction = new WorkItemMenuAction(
					fPlannedItemsTab, fPlannedItemsTab, viewer.getViewModel(),
					rowEntry, false, fPlannedItemsTab.getDynamicLabelParameters());
			DropDownAction action = new DropDownAction(workItemMenuAction, new IPopupMenuCreator(){
				public void fill(final IPopupMenuManager manager) {
					manager.addItem(new Separator("group.new")); //$NON-NLS-1$
					manager.addAction(workItemMenuAction);
					manager.addItem(new Separator("group.move")); //$NON-NLS-1$
					manager.addAction(new MoveIntoAction(fRowEntry));
					// Iteration creation is offered only in a traditional process and only when
					// the group's UI item is an IIteration, which the cast on the next lines
					// relies on.
					if (isTraditionalProcess()) {
						if (isIterationGroupMode(uiItem)) {
							manager.addItem(new Separator("group.iteration")); //$NON-NLS-1$
							manager.addAction(new CreateIterationAction(fPlannedItemsTab, (IPlanModel)viewer.getViewModel().getInput(), (IIteration)uiItem));
						}
					}
					// Unlike the plan element menu's refresh, this one is added without a
					// canHandle check.
					RefreshGroupAction refreshGroupAction = new RefreshGroupAction(fRowEntry, viewer.getViewModel(), fPlannedItemsTab);
					manager.addItem(refreshGroupAction);
				}
				
			});
			fToolbarGadget.addAction(action);

		}
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// Group rows get only the toolbar; other rows get a drag gadget and a checkbox placed
		// before it.
		IMappable element = fRowEntry.getElement();
	
		dojo.addClass(cellContainer, "selection PlanActionCell"); //$NON-NLS-1$
		if (!(element instanceof IGroupElement)) {
			dojo.place(registerChild((new RowDragGadget(fRowEntry, fViewer,
					DragDropUtil.PlanElementDragDataProvider)))
					.createGadget(), cellContainer);
			dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("checkbox"), cellContainer);
		}
		dojo.addClass(cellContainer, "toolbar"); //$NON-NLS-1$
		HTMLElement toolbar = fToolbarGadget.createGadget();
		if (element instanceof IGroupElement) {
			// Group toolbars are marked to float right instead of following the checkbox.
			dojo.addClass(toolbar, "float-group-toolbar-right"); //$NON-NLS-1$
		}
		dojo.place(toolbar, cellContainer);
		// Rows tagged with RevealTag lose the "selection" class added above; all others keep it.
		dojo.toggleClass(cellContainer, "selection", !fRowEntry.hasTag(PlanItemRow.RevealTag.INSTANCE)); //$NON-NLS-1$

	}

	/**
	 * Walks from the view model's input to its IResolvedPlan adapter, the plan record's project
	 * area, and that area's project configuration to read the process nature.
	 */
	private boolean isTraditionalProcess() {
		IPlanModel planModel = (IPlanModel) fRowEntry.getModel().getInput();
		IUIItemHandle<IProjectArea> info = ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
		IProjectConfiguration projectConfiguration = PlanningClient2
				.getInstance().getProjectConfiguration(info);
		IProcessNature processNature = projectConfiguration.getProcessNature();
		return processNature.isTraditional();
		
	}
	private boolean isIterationGroupMode(IUIItem uiItem) {
		return uiItem instanceof IIteration; 	}
	
	/**
	 * Matched against the dynamic label parameters' id to enable promote and demote.
	 */
	private static final String PARENT_CHILD_ID = "planning/source/com.ibm.team.workitem.linktype.parentworkitem"; //$NON-NLS-1$

	/**
	 * Delegates focus movement to the toolbar, so the drop-down actions are the cell's only focus
	 * targets.
	 */
	public boolean nextFocusElement(boolean reset, boolean leftToRight) {
		return fToolbarGadget.nextFocusElement(reset, leftToRight);
	}

	public HTMLElement getFocusElement() {
		return fToolbarGadget.getFocusElement();
	}
	/**
	 * A draft is a plan item whose work item reports isNew; a null plan item or null work item
	 * counts as not a draft.
	 */
	private boolean isDraftItem(IPlanItem planItem) {
		if (planItem != null && planItem.getWorkItem() != null && planItem.getWorkItem().isNew()) {
			return true;
		}
		return false;
	}
	
}
