package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.WorkflowInfosAttribute;
import com.ibm.team.apt.web.ui.internal.common.viewer.dnd.PlanEditorNativeReferenceDropResponse;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.DropStatusNotifier;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.EmptyPlanPlaceholderGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.GroupHeaderContainerGadget;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.apt.web.ui.internal.util.DragAndDropContentsException;
import com.ibm.team.apt.web.ui.internal.util.DragDropUtil;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableCell;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.NativeDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ViewEntryDragData;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.util.JsonIO;

import java.util.Arrays;
import java.util.List;

/**
 * Helper class for Boards to manage the Drag and Drop interactions.
 * 
 * TODO: Tie it in with the "bordered" domain in IGadgetProducer to know when the PlanEditor is in use or not.
 * TODO: Use the TableGadget to "auto-reveal" drop targets.
 * 
 */
public abstract class BoardMoveHelper extends DojoObject {

	public static final String DRAG_TEXT = "Text";
	public static final String DRAG_WORK_ITEM_ID = "WorkItem_ID";
	public static final String DRAG_WORK_ITEM_URI = "WorkItem_URI";
	public static final String DRAG_WORK_ITEM_STATE = "WorkItem_State";
	public static final String DRAG_WORK_ITEM = "WorkItem";
	public static final String DRAG_WORK_ITEM_ACTIONS = "WorkItem_Actions";
	public static final String DRAG_WORKFLOW_ACTION = "WorkFlow_Action";
	public static final String DRAG_WORKFLOW_FINAL_STATE = "WorkFlow_Final_State";

	private static final String INVALID_DROP_CSS_CLASS = "invalid-drop";
	private static final String START_STATE_CSS_CLASS = "drag-start";
	private static final String VALID_DROP_CSS_CLASS = "valid-drop";

	private SetStatePopUp fLastPopup;

	protected BoardMoveHelper() {
	}

	protected void setCrossPlanDragData(final TaskNote note, final NativeDragHelper.DragObject data) {

		final ViewModel viewModel = (ViewModel) getViewModel(note);
		viewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				List<IViewEntry<?>> workItems = readAccessor.getElementEntries(note.getWorkItem());

				ViewEntryDragData dragData = null;

				// If the drag data is attached to a work item in the current
				// plan, create a ViewEntryDragData from
				// that entry so that items can be re-ordered in the current
				// plan
				for (IViewEntry<?> workItem : workItems) {
					// When several entries carry the primary-location tag, the last one wins, and
					// the drag data then holds that single entry.
					if (workItem.hasTag(PrimaryLocationTag.INSTANCE)) {
						dragData = new ViewEntryDragData(Arrays.asList(workItem), viewModel.getViewer());
					}
				}

				// If the drag data was not attached to a work item in the
				// current plan, create a ViewEntryDragData from
				// all of the entries associated with the work item so that the
				// work item can be added to the current plan
				// from another plan
				if (dragData == null) {
					// With no primary entry, every entry of the work item is dragged, which lets
					// the target add the item from another plan.
					dragData = new ViewEntryDragData(workItems, viewModel.getViewer());
				}

				JSMap<Object> map = DragDropUtil.PlanElementDragDataProvider.getNativeDragData(dragData);
				// A null map adds no native keys, and the board keys set afterwards still make the
				// drag usable within this board.
				if (map != null) {
					for (String key : map.keys()) {
						data.setData(key, map.get(key));
					}
				}
				return null;
			}
		});

	}

	protected void setDragData(final PlanElement planElement, final NativeDragHelper.DragObject data) {
		final IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);

		data.setData(DRAG_WORK_ITEM, planElement);
		data.setData(DRAG_WORK_ITEM_ID, planItem.getId());
		data.setData(DRAG_WORK_ITEM_URI, planItem.getUri());

		if (planItem.getWorkflowState() != null) {

			// DRAG_TEXT is only set outside IE.
			if (!dojo.isIE()) {
				data.setData(DRAG_TEXT, new StringBuilder().append(planItem.getId()).append(": ").append(planItem.getSummary()).toString());
			}

			final WorkflowInfosAttribute infosAttribute = (WorkflowInfosAttribute) planElement.getPlanModel().findAttribute(IPlanModel.WORKFLOW_INFOS);
			final IWorkflowInfo info = infosAttribute.getWorkflow(planElement);
			final JSArray<JSMap<Object>> actions = new JSArray<JSMap<Object>>();

			for (IUIItemHandle<IWorkflowAction> actionHandle : info.getActions()) {
				IWorkflowAction action = infosAttribute.getResolvedAction(actionHandle);
				if (action != null) {
					for (IUIItemHandle<IWorkflowState> startState : action.getStartStates()) {
						// An action qualifies when one of its start states has the same item id as
						// the item's current state.
						if (startState.getItemId() == planItem.getWorkflowState().getItemId()) {
							JSMap<Object> actionMap = new JSMap<Object>();
							actionMap.put(DRAG_WORKFLOW_ACTION, action);
							// The target state is resolved here so that getWorkFlowAction can test
							// it against a cell without resolving it again.
							actionMap.put(DRAG_WORKFLOW_FINAL_STATE, infosAttribute.getResolvedState(action.getEndState()));
							actions.push(actionMap);
							// Stops after the first matching start state so that each action is
							// added at most once.
							break;
						}
					}

				}
			}

			data.setData(DRAG_WORK_ITEM_ACTIONS, actions);
			data.setData(DRAG_WORK_ITEM_STATE, planItem.getWorkflowState());

		} else {

			// With no workflow state, the only candidate is the action already stored in the
			// element's WORKFLOW_ACTION attribute.
			final WorkflowInfosAttribute infosAttribute = (WorkflowInfosAttribute) planElement.getPlanModel().findAttribute(IPlanModel.WORKFLOW_INFOS);
			final IWorkflowAction action = (IWorkflowAction) planElement.getAttributeValue(IPlanItem.WORKFLOW_ACTION);
			final JSArray<JSMap<Object>> actions = new JSArray<JSMap<Object>>();
			JSMap<Object> actionMap = new JSMap<Object>();
			actionMap.put(DRAG_WORKFLOW_ACTION, action);
			actionMap.put(DRAG_WORKFLOW_FINAL_STATE, infosAttribute.getResolvedState(action.getEndState()));
			actions.push(actionMap);

			data.setData(DRAG_WORK_ITEM_ACTIONS, actions);
			// A null state keeps getWorkFlowAction from offering a "keep current state" entry for
			// this item.
			data.setData(DRAG_WORK_ITEM_STATE, null);

		}
	}

	protected void setDragFeedback(final IHTMLGadget gadget, final NativeDragHelper.DragObject data) {

		TableRow lastRow = null;
		// Marks every cell of the board: the source cell as the start, and every other cell as a
		// valid or invalid target for this drag.
		for (final AbstractBoardCellGadget cell : ((AbstractBoardViewer) ((ViewModel) getViewModel(gadget)).getViewer()).getAllCells()) {

			if (gadget.getParent() == cell) {
				dojo.addClass(cell.getHTMLElement(), START_STATE_CSS_CLASS);
			}

			if (cell.canDrop(data)) {
				dojo.addClass(cell.getHTMLElement(), VALID_DROP_CSS_CLASS);
			} else {
				dojo.addClass(cell.getHTMLElement(), INVALID_DROP_CSS_CLASS);
			}

			if (dojo.isIE()) {

				// Force the size because it seems to shrink the divs in IE
				// during drag and drop
				TableRow currentRow = ((TableCell) cell.getParent()).getRow();
				// The height is reset only for the first cell of each run of cells sharing a row,
				// because lastRow tracks the previous cell's row.
				if (currentRow != lastRow) {
					cell.setCellHeight();
				}
				lastRow = currentRow;
			}

		}

	}

	protected boolean doesWorkflowContainState(final AbstractBoardCellGadget gadget, final NativeDragHelper.DragObject data) {
		final PlanElement element = (PlanElement) data.getData(DRAG_WORK_ITEM);
		if (element != null) {
			final WorkflowInfosAttribute infosAttribute = (WorkflowInfosAttribute) element.getPlanModel().findAttribute(IPlanModel.WORKFLOW_INFOS);
			final IWorkflowInfo info = infosAttribute.getWorkflow(element);
			// True as soon as any state of the item's workflow is known to the cell, whether or
			// not it is reachable.
			for (final IUIItemHandle<IWorkflowState> dragStateHandle : info.getStates()) {
				IWorkflowState state = gadget.getState(dragStateHandle.getItemId());
				if (state != null) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Gets a list of work flow actions for given cell and drag data. If legal states array is null, returns an empty
	 * array, otherwise, returns a list of all legal actions. A null action means the item keeps its current state.
	 */
	protected IWorkflowAction[] getWorkFlowAction(AbstractBoardCellGadget gadget, final NativeDragHelper.DragObject data) {
		final PlanElement element = (PlanElement) data.getData(DRAG_WORK_ITEM);
		if (element != null) {
			JSArray<JSMap<Object>> legalStates = (JSArray<JSMap<Object>>) data.getData(DRAG_WORK_ITEM_ACTIONS);
			if (legalStates != null) {
				JSArray<IWorkflowAction> actions = new JSArray<IWorkflowAction>();

				// If we have a state, first check to see if it is legal
				if (data.getData(DRAG_WORK_ITEM_STATE) != null) {
					IWorkflowState currentState = (IWorkflowState) data.getData(DRAG_WORK_ITEM_STATE);
					if (gadget.getState(currentState.getItemId()) != null) {
						// A null entry means "keep the current state". It is pushed before the
						// transitions, so it is always actions[0] when the current state fits the
						// cell. For example, a cell holding the current state and one reachable
						// state gives [null, action], and setWorkflowAction then keeps the state.
						actions.push(null);
					}
				}

				// Next check and register all other legal states
				for (JSMap<Object> state : legalStates.toArray()) {
					// Each entry was built by setDragData and pairs an action with its resolved
					// final state. An entry counts only when the cell accepts that final state.
					if (state != null && gadget.getState(((IWorkflowState) state.get(DRAG_WORKFLOW_FINAL_STATE)).getItemId()) != null) {
						actions.push((IWorkflowAction) state.get(DRAG_WORKFLOW_ACTION));
					}
				}

				return actions.toArray();
			}

		}
		// An empty result when there is no board element or no action list, so canDropWorkflow
		// reports false.
		return new JSArray<IWorkflowAction>().toArray();

	}

	public boolean canDrag(TaskNote note) {

		// Read-only notes cannot be dragged. All other notes can.
		if (note.isReadOnly()) {
			return false;
		}
		return true;
	}

	public void onDrag(TaskNote note, NativeDragHelper.DragObject data) {
		// Closes any popup left from an earlier drop so that it cannot act on the data of the new
		// drag.
		if (fLastPopup != null) {
			fLastPopup.close();
			fLastPopup = null;
		}
		// Order matters: the native cross-plan keys go in first, then the board keys, and feedback
		// comes last because the cell checks in setDragFeedback read DRAG_WORK_ITEM and
		// DRAG_WORK_ITEM_ACTIONS.
		setCrossPlanDragData(note, data);
		setDragData(note.getWorkItem(), data);
		setDragFeedback(note, data);
	}

	/**
	 * Checks to see if a work item can be dropped on a given cell by checking its work flows
	 */
	protected boolean canDropWorkflow(final AbstractBoardCellGadget gadget, final NativeDragHelper.DragObject data) {
		if (getWorkFlowAction(gadget, data).length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if there are any issues with changing the Group for this data node. Returns true if there is no
	 * group.
	 */
	protected boolean doCanDropGroup(final GroupHeaderContainerGadget group, final IViewModel viewModel, final NativeDragHelper.DragObject data) {
		if (group != null) {

			// TODO: If we had a way to get from the data node to the viewModel
			// efficiently, we could make this code completely generic.
			AbstractBoardViewer viewer = (AbstractBoardViewer) ((ViewModel) viewModel).getViewer();
			final IGroupProvider provider = viewer.getPlanMode().getGroupProvider();

			return viewModel.readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {

				public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
					List<IViewEntry<?>> workItems = readAccessor.getElementEntries(data.getData(DRAG_WORK_ITEM));

					if (provider instanceof IMoveHandler) {
						// Asks whether the dragged entries may become children of the group
						// header's entry.
						final MoveRequest request = new MoveRequest(workItems, group.getViewEntry(), IModificationPolicy.Location.Child);

						// Check to see if we can do this operation
						IMoveHandler.IMoveResponse response = ((IMoveHandler) provider).canMove(request, readAccessor);
						// A missing response counts as allowed. A provider that is not an
						// IMoveHandler always refuses.
						if (response == null || response.canMove()) {
							return true;
						}
					}
					return false;

				}
			});

		} else {
			// Cells with no group impose no group constraint.
			return true;
		}
	}

	/**
	 * A null result means the drop is allowed. Any string is the reason shown for refusing it.
	 */
	public String canCrossPlanDrop(IHTMLGadget gadget, final NativeDragHelper.DragObject data) {
		// Cross plan drops are always allowed
		return null;
	}

	/**
	 * Checks to see if there are any issues with dropping a given card on a cell, checking its state and group.
	 */
	public String canDrop(final AbstractBoardCellGadget gadget, final NativeDragHelper.DragObject data) {

		// Checks run from cheapest to most specific, and the first failure's message is returned.
		if (getViewer(gadget).isReadOnly()) {
			return "Board is Read-Only";
		}

		final PlanElement element = (PlanElement) data.getData(DRAG_WORK_ITEM);
		if (element == null) {
			// No DRAG_WORK_ITEM means the drag did not start on a card of this board, so only the
			// cross-plan rule applies.
			return canCrossPlanDrop(gadget, data);
		} else {

			// Check to see if source element's work flow states can even exist
			// in a target board cell
			if (!doesWorkflowContainState(gadget, data)) {
				return "Unsupported State";
			}

			// Check to see if we can perform the work flow action described
			// from one cell to another
			if (!canDropWorkflow(gadget, data)) {
				return "Unsupported State Transition";
			}

			// Check to see if auto group will disallow this drop
			if (!doCanDropGroup(gadget.getGroup(), getViewModel(gadget), data)) {
				return "Unsupported Group Transition";
			}
		}

		return null;
	}

	/**
	 * Checks to see if there are any issues with changing the Group for this group header.
	 */
	public String canDropGroup(final GroupHeaderContainerGadget group, final NativeDragHelper.DragObject data) {

		if (getViewer(group.getBoard()).isReadOnly()) {
			return "Board is Read-Only";
		}

		final PlanElement element = (PlanElement) data.getData(DRAG_WORK_ITEM);
		if (element == null) {
			return canCrossPlanDrop(group, data);
		}

		// Check to see if auto group will disallow this drop
		if (!doCanDropGroup(group, group.getViewModel(), data)) {
			return "Unsupported Group Transition";
		}

		return null;
	}

	public String canPlanDrop(final BoardCrossPlanDropOverlay gadget, final NativeDragHelper.DragObject data) {

		if (getViewer(gadget).isReadOnly()) {
			return "Board is Read-Only";
		}

		return canCrossPlanDrop(gadget, data);
	}

	public String canDropPlan(final EmptyPlanPlaceholderGadget gadget, final NativeDragHelper.DragObject data) {

		if (getViewer(gadget).isReadOnly()) {
			return "Board is Read-Only";
		}

		return canCrossPlanDrop(gadget, data);
	}

	/**
	 * Private implementation of an IMoveRequest
	 */
	private static class MoveRequest extends DojoObject implements IMoveHandler.IMoveRequest {

		private final List<IViewEntry<?>> fSource;
		private final IViewEntry<?> fTargetEntry;
		private final IModificationPolicy.Location fLocation;

		public MoveRequest(List<IViewEntry<?>> source, IViewEntry<?> targetEntry, IModificationPolicy.Location location) {
			fSource = source;
			fTargetEntry = targetEntry;
			fLocation = location;
		}

		public List<IViewEntry<?>> getSource() {
			return fSource;
		}

		public IViewEntry<?> getTarget() {
			return fTargetEntry;
		}

		public IModificationPolicy.Location getLocation() {
			return fLocation;
		}

	};

	protected void forceWorkflowAction(IViewModelUpdater updateAccessor, IWorkflowAction action, final NativeDragHelper.DragObject data) {

		final PlanElement element = (PlanElement) data.getData(DRAG_WORK_ITEM);

		final IWorkflowAction oldAction = (IWorkflowAction) element.getAttributeValue(IPlanItem.WORKFLOW_ACTION);

		// FIXME: Shouldn't need the get ID check
		if ((oldAction == null && action != null) || (oldAction != null && action == null) || (oldAction != null && action != null && oldAction.getId() != action.getId())) {
			element.setAttributeValue(IPlanItem.WORKFLOW_ACTION, action);
		}
	}

	protected boolean setWorkflowAction(IViewModelUpdater updateAccessor, final AbstractBoardCellGadget gadget, final NativeDragHelper.DragObject data) {

		IWorkflowAction[] actions = getWorkFlowAction(gadget, data);
		if (actions.length > 0) {

			// The element is looked up by URI in the cell's own plan model, not taken from
			// DRAG_WORK_ITEM.
			final PlanElement element = (PlanElement) gadget.getModel().getPlanElementByUri((String) data.getData(DRAG_WORK_ITEM_URI));
			final IWorkflowAction oldAction = (IWorkflowAction) element.getAttributeValue(IPlanItem.WORKFLOW_ACTION);
			// FIXME: Shouldn't need the get ID check
			if ((oldAction == null && actions[0] != null) || (oldAction != null && actions[0] == null) || (oldAction != null && actions[0] != null && oldAction.getId() != actions[0].getId())) {
				element.setAttributeValue(IPlanItem.WORKFLOW_ACTION, actions[0]);
			}

		}
		// Always true, so onDrop always goes on to setGroup.
		return true;
	}

	protected void setGroup(IViewModelUpdater updateAccessor, final GroupHeaderContainerGadget group, final IViewModel viewModel, final NativeDragHelper.DragObject data) {

		if (group != null) {
			PlanElement element = (PlanElement) data.getData(DRAG_WORK_ITEM);
			if (element != null) {

				// TODO: If we had a way to get from the data node to the viewModel
				// efficiently, we could make this code completely generic.
				AbstractBoardViewer viewer = (AbstractBoardViewer) ((ViewModel) viewModel).getViewer();
				final IGroupProvider provider = viewer.getPlanMode().getGroupProvider();

				List<IViewEntry<?>> workItems = updateAccessor.getElementEntries(element);
				final MoveRequest request = new MoveRequest(workItems, group.getViewEntry(), IModificationPolicy.Location.Child);

				// Check to see if we can do this operation
				IMoveHandler.IMoveResponse response = ((IMoveHandler) provider).canMove(request, updateAccessor);
				// The move is applied only on a non-null response that allows it. In
				// doCanDropGroup, a null response counts as allowed.
				if (response != null && response.canMove()) {
					((IMoveHandler) provider).move(response, updateAccessor);
				}
			}
		}
	}

	protected PlanEditorNativeReferenceDropResponse getDropResponse(final NativeDragHelper.DragObject data) {
		// Create a helper object that gives feedback to the user in case the native drag data cannot be dropped into
		// the current plan
		final DropStatusNotifier notifier = new DropStatusNotifier();

		// Create an object to resolve the native drag data dropped on the plan into plan items, dependencies, etc.
		return new PlanEditorNativeReferenceDropResponse(new NativeDragData(data.getEvent()), IModificationPolicy.Location.Child, notifier);
	}

	protected void setPlan(IViewModelUpdater updateAccessor, final AbstractBoardCellGadget gadget, final NativeDragHelper.DragObject data) {
		final PlanModel planModel = (PlanModel) gadget.getModel();
		final ViewModel viewModel = (ViewModel) getViewModel(gadget);
		doSetPlan(updateAccessor, planModel, viewModel, data, null);
	}

	protected void setPlanFromGroup(IViewModelUpdater updateAccessor, final GroupHeaderContainerGadget group, final NativeDragHelper.DragObject data) {
		final PlanModel planModel = (PlanModel) group.getPlanModel();
		final ViewModel viewModel = (ViewModel) group.getViewModel();
		doSetPlan(updateAccessor, planModel, viewModel, data, null);
	}

	protected void doSetPlan(IViewModelUpdater updateAccessor, final PlanModel planModel, final ViewModel viewModel, final NativeDragHelper.DragObject data,
			final IViewModelUpdateFunction<Void, Exception> updateFunction) {
		final PlanEditorNativeReferenceDropResponse dropResponse = getDropResponse(data);

		// Runs after the drop response has been applied. It performs the optional follow-up update
		// and reports any failure as a drop notification.
		final IFuture.IResultCallback<Void> callback = new IFuture.IResultCallback<Void>() {

			public void call(Void result) {
				try {
					if (updateFunction != null) {
						viewModel.updateModel(updateFunction);
					}
				} catch (Exception e) {
					if (PlanningUtil.isDebugMode()) {
						Console.debug(NLS.bind("Error handling native drop: ${0}", JsonIO.stringify(e)));
					}
					// do not display generic exception message to user.
					// a more specific exception may exist (e.g. DragAndDropContentsException)
					String msg = "Only work items from plans can be moved to a plan.";
					// A DragAndDropContentsException message is shown as is. Any other error gets
					// the fixed text, with details only in debug mode.
					if (e instanceof DragAndDropContentsException) {
						msg = e.getMessage();
					}
					new DropStatusNotifier().showDropNotification(msg);
				}
			}

		};

		AbstractBoardViewer viewer = ((AbstractBoardViewer) viewModel.getViewer());
		IPlanningAttributeDependent planningAttributeDependent = viewer.getPlanningAttributeDependent();
		// Without a planning attribute dependent, the native drop is not applied at all. The
		// dependent is expected to be a PlannedItemsTab, which supplies the progress service.
		if (planningAttributeDependent != null) {
			dropResponse.apply(null, planModel, null, viewModel, planningAttributeDependent, ((PlannedItemsTab) planningAttributeDependent).getPlanEditor().getService(
					IProgressService.class), callback);
		}
	}

	public void onWorkflowSet(final AbstractBoardCellGadget gadget, final IWorkflowAction action, final NativeDragHelper.DragObject data) {

		getViewModel(gadget).updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

				PlanElement element = (PlanElement) data.getData(DRAG_WORK_ITEM);

				if (element != null) {

					// Uses the action passed in by the caller, which may be any of the legal
					// actions, rather than the first one as onDrop does.
					forceWorkflowAction(updateAccessor, action, data);
					setGroup(updateAccessor, gadget.getGroup(), getViewModel(gadget), data);

				} else {

					// A drag with no board element is resolved as a native cross-plan drop into
					// this cell's plan.
					setPlan(updateAccessor, gadget, data);
				}
				return null;
			}
		});

	}

	/**
	 * Handles an on drop call by setting the State and Group. Both actions can be undone.
	 */
	public void onDrop(final AbstractBoardCellGadget gadget, final NativeDragHelper.DragObject data) {

		getViewModel(gadget).updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

				PlanElement element = (PlanElement) data.getData(DRAG_WORK_ITEM);

				if (element != null) {

					// State is set before group, within the same model update.
					if (setWorkflowAction(updateAccessor, gadget, data)) {
						setGroup(updateAccessor, gadget.getGroup(), getViewModel(gadget), data);
					}

				} else {

					setPlan(updateAccessor, gadget, data);
				}
				return null;
			}
		});
	}

	public void onDropGroup(final GroupHeaderContainerGadget group, final IViewModel viewModel, final NativeDragHelper.DragObject data) {
		viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				PlanElement element = (PlanElement) data.getData(DRAG_WORK_ITEM);
				if (element != null) {

					setGroup(updateAccessor, group, viewModel, data);

				} else {
					// Native data dropped on a group header goes into the header's plan.
					setPlanFromGroup(updateAccessor, group, data);
				}
				return null;
			}
		});

	}

	public void onPlanDrop(final BoardCrossPlanDropOverlay gadget, final NativeDragHelper.DragObject data) {

		getViewModel(gadget).updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

				final PlanModel planModel = (PlanModel) gadget.getModel();
				final ViewModel viewModel = (ViewModel) getViewModel(gadget);
				doSetPlan(updateAccessor, planModel, viewModel, data, null);

				return null;
			}
		});

	}

	public void onDropPlan(final EmptyPlanPlaceholderGadget gadget, final NativeDragHelper.DragObject data) {

		getViewModel(gadget).updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

				final PlanModel planModel = (PlanModel) gadget.getModel();
				final ViewModel viewModel = (ViewModel) getViewModel(gadget);
				doSetPlan(updateAccessor, planModel, viewModel, data, null);

				return null;
			}
		});
	}

	public void onDragEnd(IHTMLGadget gadget, NativeDragHelper.DragObject data) {
		for (final AbstractBoardCellGadget cell : ((AbstractBoardViewer) ((ViewModel) getViewModel(gadget)).getViewer()).getAllCells()) {
			// Removes every feedback class added by setDragFeedback, on every cell, whatever the
			// drop outcome.
			dojo.removeClass(cell.getHTMLElement(), START_STATE_CSS_CLASS);
			dojo.removeClass(cell.getHTMLElement(), VALID_DROP_CSS_CLASS);
			dojo.removeClass(cell.getHTMLElement(), INVALID_DROP_CSS_CLASS);
		}

	}

	/**
	 * Walks up the gadget parents to the board viewer and returns its view model, or null if none is found.
	 */
	protected static IViewModel getViewModel(IHTMLGadget gadget) {

		// Climbs parents until the parent is the viewer or is no longer a gadget. The view model
		// is returned only when the viewer was reached.
		while (gadget != null && !(gadget.getParent() instanceof IViewModelViewer)) {
			if (gadget.getParent() instanceof IHTMLGadget) {
				gadget = (IHTMLGadget) gadget.getParent();
			} else {
				break;
			}
		}
		if (gadget.getParent() instanceof IViewModelViewer) {
			// The viewer found is assumed to be an AbstractBoardViewer.
			return ((AbstractBoardViewer) gadget.getParent()).getViewModel();
		}

		return null;
	}

	protected static AbstractBoardViewer getViewer(IHTMLGadget gadget) {

		// Same walk as getViewModel, but returns the viewer itself, or null when the walk stops
		// first.
		while (gadget != null && !(gadget.getParent() instanceof IViewModelViewer)) {
			if (gadget.getParent() instanceof IHTMLGadget) {
				gadget = (IHTMLGadget) gadget.getParent();
			} else {
				break;
			}
		}
		if (gadget.getParent() instanceof IViewModelViewer) {
			return (AbstractBoardViewer) gadget.getParent();
		}

		return null;
	}
}
