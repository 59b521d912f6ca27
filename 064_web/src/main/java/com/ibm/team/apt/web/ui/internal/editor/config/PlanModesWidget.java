/*
 * Drives the plan-view strip above a planned-items grid. It holds a "View As:" combo box of plan
 * views, a toolbar of view actions (create, edit, duplicate, copy from another plan, delete or
 * revert, persist column widths), an "Exclude" filter drop-down, a debounced text filter and a
 * label with excluded and selected counts. Picking a view in the combo calls
 * PlanEditor.updateViewOptions. Editing opens PlanModeConfigWidget; on finish the edited view
 * replaces the old one in the ResolvedPlanModeList input, is written into a SharedPlanModeDTO and
 * recorded in fDirtyPlanModes. One save runnable then saves the dirty views first and the plan
 * record after them. postCreate must run before setInput, reveal or update, because it creates the
 * combo box and the actions those methods use.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.Function;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IColorizeDescription;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IFilterDescription;
import com.ibm.team.apt.api.common.planning.IGroupModeDescription;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.planning.ISharedPlanMode;
import com.ibm.team.apt.api.common.planning.ISortModeDescription;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.FinallyFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.filters.QuickQueryTextFilter;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.apt.web.client.PseudoRandomUUID;
import com.ibm.team.apt.web.client.internal.dto.ColorizeDTO;
import com.ibm.team.apt.web.client.internal.dto.ColumnDescriptorDTO;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanDTO;
import com.ibm.team.apt.web.client.internal.dto.ParameterDTO;
import com.ibm.team.apt.web.client.internal.dto.SharedPlanModeDTO;
import com.ibm.team.apt.web.client.internal.items.planning.ColumnDescription;
import com.ibm.team.apt.web.client.internal.items.planning.FilterDescription;
import com.ibm.team.apt.web.client.internal.items.planning.SortModeDescription;
import com.ibm.team.apt.web.client.internal.items.planning.ViewModeDescription;
import com.ibm.team.apt.web.client.internal.util.ArrayUtil;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.calm.PlanPickerContent;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanItemRow;
import com.ibm.team.apt.web.ui.internal.editor.ISaveResult;
import com.ibm.team.apt.web.ui.internal.editor.ISaveRunnable;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.RefreshManager;
import com.ibm.team.apt.web.ui.internal.editor.actions.MassSelectionAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.Separator;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.apt.web.ui.internal.widgets.ComboBox;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.ToolbarManager;

import java.util.List;

/**
 * The nested action and widget classes each keep a reference back to this widget and read its
 * package-level fields (combo box, input, client, tabs) directly. They therefore only work once
 * postCreate has built those fields.
 */
public class PlanModesWidget extends _Widget implements _Templated {

	/**
	 * Creates a new shared plan view in the item store with a single Summary column, adds it to
	 * the input list, opens it in the editor and switches the plan editor to it.
	 */
	public static class CreatePlanModeAction extends AbstractAction {

		/**
		 * Uses the class's type name as the action id, so the id stays unique among toolbar items
		 * without a hand-written constant.
		 */
		private static final String ID = Types.getName(CreatePlanModeAction.class);

		private final PlanModesWidget fOuter;

		public CreatePlanModeAction(final PlanModesWidget outer) {
			this.fOuter = outer;

			// Always enabled: creating a view does not depend on the current combo selection.
			setCanHandle(true);
			setChecked(false);
			setName("Create View"); //$NON-NLS-1$
			setIcon(PlanImagePool.NEW_PLAN_MODE);
		}

		@Override
		public String getId() {
			return ID;
		}

		@Override
		public void handle() {
			PlanningItemStore itemStore = PlanningClient2.getInstance().getItemStore();

			// newItem gives an unsaved item, so the resulting plan mode reports isNew().
			// cancelEditPlanMode and DeletePlanModeAction use that to drop it locally instead of
			// asking the server.
			ISharedPlanMode planMode = (ISharedPlanMode)itemStore.newItem(ItemType.SharedPlanModeDesc);

			SharedPlanModeDTO updates = new SharedPlanModeDTO();
			updates.label = "New View"; //$NON-NLS-1$
			// The random UUID becomes both the plan mode id in the item store and the planMode
			// view option set at the end of handle(), so the editor switches to exactly this view.
			updates.id = PseudoRandomUUID.generate().getUuidValue();

			// create a column with the Summary attribute
			ColumnDescriptorDTO summaryColumn = new ColumnDescriptorDTO();
			IPlanningAttribute<?> summaryAttribute = fOuter.fPlannedItemsTab.getPlanModel().findAttribute(IPlanItem.SUMMARY);
			// The column stores the handle value string of the Summary attribute's description,
			// which is the same form checkPlanMode writes back into ColumnDescriptorDTO.attribute.
			summaryColumn.attribute = UIItemHandle.itemHandleFor(summaryAttribute.getDescription()).getHandleValue();
			// With a single column the width "100" matches what SaveColumnsLayoutAction produces,
			// since it scales widths to a total of 100.
			summaryColumn.width = "100"; //$NON-NLS-1$

			updates.columns = new ColumnDescriptorDTO[] { summaryColumn };

			// updateItem returns the updated item, so planMode is reassigned to pick up the label,
			// id and column set just applied.
			planMode = (ISharedPlanMode)itemStore.updateItem(planMode, updates);

			// The resolved plan mode gets its column descriptions separately from the DTO. This
			// mirrors the one Summary column so the grid can show it before any save.
			Object[] columnDescriptions = new Object[] {
					new ColumnDescription(summaryColumn.width, summaryColumn.attribute)
			};

			ResolvedPlanMode resolvedPlanMode = new ResolvedPlanMode(planMode, columnDescriptions);
			// Adding to the input list first lets later lookups by id (replacePlanMode,
			// getPlanModeByItemId) find the new view while it is being edited.
			fOuter.getInput().addPlanMode(resolvedPlanMode);
			// startEditPlanMode also reveals the view here, because the plan mode is new.
			fOuter.startEditPlanMode(resolvedPlanMode);

			// switch to this new plan mode
			PlannedItemsTab.PlannedItemsTabOptions newOptions = new PlannedItemsTab.PlannedItemsTabOptions();
			newOptions.planMode = updates.id;
			fOuter.fPlanEditor.updateViewOptions(newOptions);
		}

		public int getStyle() {
			return 1;
		}
	}

	/**
	 * Toggles the view editor open or closed for the view selected in the combo box. It also
	 * listens to the combo so its label and enablement follow the selection.
	 */
	public static class EditPlanModeAction extends AbstractAction implements ComboBox.ISelectionListener {

		public static final String ID= "apt.web.actions.EditPlanMode"; //$NON-NLS-1$

		private final ComboBox fPlanModeSelection;
		private final PlanModesWidget fOuter;

		public EditPlanModeAction(final PlanModesWidget outer) {
			this.fOuter = outer;
			// The combo box must already exist; PlanModesAction builds this action in postCreate
			// only after fPlanModeSelection has been created.
			this.fPlanModeSelection = outer.fPlanModeSelection;
			this.fPlanModeSelection.getListener().addListener(this);

			setChecked(false);
			setName("Edit"); //$NON-NLS-1$
			setIcon(PlanImagePool.EDIT_PLAN_MODE);
		}

		@Override
		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}

		@Override
		public void handle() {
			// toggle
			boolean checked = isChecked();
			if (checked) {
				fOuter.cancelEditPlanMode();
			} else {
				// The selected combo entry is mapped back to its resolved plan mode by item id, so
				// the edit data is fetched for the resolved object and not for the raw combo
				// entry.
				ResolvedPlanMode planMode = this.fOuter.fInput.getPlanModeByItemId(this.fPlanModeSelection.getSelected().getItemId());
				fOuter.startEditPlanMode(planMode);
			}
			// Flips the toggle right away; startEditPlanMode later sets the same state again
			// through PlanModesAction.setChecked(true) when the edit data arrives.
			setChecked(!checked);
		}

		/**
		 * With no selection there is nothing to edit, so the action is disabled; otherwise the
		 * label names the view, e.g. a selected "Backlog" entry gives Edit "Backlog" View.
		 */
		public void onSelection(IUIItem entry) {
			setCanHandle(entry != null);

			if (entry != null) {
				String name = NLS.bind( //
						"Edit \"${0}\" View", //$NON-NLS-1$
						entry.getLabel());
				setName(name);
			}
		}

	}

	/**
	 * Duplicates the view selected in the combo box into this plan through duplicatePlanMode,
	 * which adds the copy and opens it in the editor.
	 */
	public static class CopyPlanModeAction extends AbstractAction implements ComboBox.ISelectionListener {

		public static final String ID= "apt.web.actions.CopyPlanMode"; //$NON-NLS-1$

		private final ComboBox fPlanModeSelection;
		private final PlanModesWidget fOuter;

		public CopyPlanModeAction(final PlanModesWidget outer) {
			this.fOuter = outer;
			this.fPlanModeSelection = outer.fPlanModeSelection;
			this.fPlanModeSelection.getListener().addListener(this);

			setChecked(false);
			setName("Duplicate"); //$NON-NLS-1$
			setIcon(PlanImagePool.COPY_PLAN_MODE);
		}

		@Override
		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}

		@Override
		public void handle() {
			// Resolves the selected entry by item id, so only views already in the input list can
			// be duplicated this way.
			ResolvedPlanMode originalResolvedPlanMode = this.fOuter.fInput.getPlanModeByItemId(this.fPlanModeSelection.getSelected().getItemId());
			fOuter.duplicatePlanMode(originalResolvedPlanMode);
		}

		public void onSelection(IUIItem entry) {
			setCanHandle(entry != null);

			if (entry != null) {
				String name = NLS.bind( //
						"Duplicate \"${0}\" View", //$NON-NLS-1$
						entry.getLabel());
				setName(name);
			}
		}

	}

	/**
	 * Lets the user pick a plan view from another plan and copies it into this plan. First the
	 * project area is loaded, then a plan picker dialog is shown; the picked view is resolved and
	 * passed to duplicatePlanMode.
	 */
	public static class CopyPlanModeFromAnotherPlanAction extends AbstractAction implements ComboBox.ISelectionListener {

		public static final String ID= "apt.web.actions.CopyPlanModeFromAnotherPlan"; //$NON-NLS-1$

		private final ComboBox fPlanModeSelection;
		final PlanModesWidget fOuter;
		/**
		 * Holds the open picker dialog between showDialog and the pick callback so the dialog can
		 * be destroyed once a view is chosen.
		 */
		Dialog fDialog;
		PlanPickerContent fPlanPickerContent;

		public CopyPlanModeFromAnotherPlanAction(final PlanModesWidget outer) {
			this.fOuter = outer;
			this.fPlanModeSelection = outer.fPlanModeSelection;
			this.fPlanModeSelection.getListener().addListener(this);

			setChecked(false);
			setName("Copy Plan View"); //$NON-NLS-1$
			setIcon(PlanImagePool.COPY_ANOTHER_PLAN_MODE);
		}

		@Override
		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}

		@Override
		public void handle() {
			// The project area handle is built from the current plan record's project area id;
			// loading it gates opening the picker.
			IUIItemHandle<IProjectArea> projectHandle =
					UIItemHandle.itemHandleFrom(ItemType.ProjectArea,
							fOuter.fPlanEditor.getPlanRecord().getProjectArea().getItemId());

			PlanModesWidget outerWidget = fOuter;
			IFuture<IProjectArea, Object> onProjectArea = new Future<IProjectArea, Object>();
			// Errors are routed by name to the widget's private onError, so renaming onError would
			// silently break this error path.
			onProjectArea.setErrCallback((IFuture.IResultCallback) Functions.getFunction(outerWidget, "onError")); //$NON-NLS-1$
			onProjectArea.setCallback(new IFuture.IResultCallback<IProjectArea>() {
				@Override
				public void call(IProjectArea result) {
					// let the user pick the view to copy
					CopyPlanModeFromAnotherPlanAction.this.fPlanPickerContent = new PlanPickerContent();
					CopyPlanModeFromAnotherPlanAction.this.fPlanPickerContent.getListener().addListener(new PlanPickerContent.IPlanPickedListener() {
						public void onPlanPicked(IUIItem planView) {
							// The dialog is destroyed and the field cleared before resolving the
							// picked view, so a second pick cannot reach a dialog that is already
							// gone.
							Dialog dialog = CopyPlanModeFromAnotherPlanAction.this.fDialog;
							if (dialog != null) {
								dialog.destroy();
								CopyPlanModeFromAnotherPlanAction.this.fDialog = null;
							}

							final PlanModesWidget outer = CopyPlanModeFromAnotherPlanAction.this.fOuter;
							// The picked entry's item id is turned into a PlanModeDesc handle so
							// the plan mode client can resolve its full configuration before
							// duplicating.
							IUIItemHandle<IPlanMode> handle = UIItemHandle.itemHandleFrom(ItemType.PlanModeDesc, planView.getItemId());
							IFuture<ResolvedPlanMode, Object> onPlanMode = Future.newInstance(new IFuture.IResultCallback<ResolvedPlanMode>() {
								public void call(ResolvedPlanMode resolvedPlanMode) {
									outer.duplicatePlanMode(resolvedPlanMode);
								}
							}, (IFuture.IResultCallback) Functions.getFunction(outer, "onError"), null); //$NON-NLS-1$
							outer.fPlanModeClient.resolvePlanViewDesc(handle, onPlanMode);
						}
					});

					// showDialog is called after the pick listener is registered, and its dialog
					// is stored in fDialog; the listener reads that field only when a pick
					// happens.
					CopyPlanModeFromAnotherPlanAction.this.fDialog = CopyPlanModeFromAnotherPlanAction.this.fPlanPickerContent.showDialog("View to Copy From"); //$NON-NLS-1$
				}
			});

			// withItem delivers the project area to onProjectArea, whose callback then builds and
			// shows the picker.
			PlanningClient2.getInstance().getItemStore().withItem(projectHandle, onProjectArea);
		}

		public void onSelection(IUIItem entry) {
			setCanHandle(entry != null);

			if (entry != null) {
				// The template has no ${0} placeholder, so the bound label does not appear and the
				// name stays the same for every selection.
				String name = NLS.bind(
						"Copy From Another Plan...",  //$NON-NLS-1$
						entry.getLabel());
				setName(name);
			}
		}

	}

	/**
	 * Deletes the selected shared view, or reverts it when it is not the original. Views that were
	 * never saved are dropped from the input without any server call.
	 */
	static class DeletePlanModeAction extends AbstractAction implements ComboBox.ISelectionListener {

		public static final String ID= "apt.web.actions.DeletePlanMode"; //$NON-NLS-1$

		private final ComboBox fPlanModeSelection;
		private final PlanModesWidget fOuter;
		/**
		 * Remembers the plan mode chosen in handle() so the asynchronous onPlanModeDelete callback
		 * knows which entry to replace or remove.
		 */
		private ResolvedPlanMode fPlanMode;

		public DeletePlanModeAction(final PlanModesWidget outer) {
			this.fOuter = outer;

			this.fPlanModeSelection = outer.fPlanModeSelection;
			this.fPlanModeSelection.getListener().addListener(this);

			setName("Delete"); //$NON-NLS-1$
			setIcon(PlanImagePool.DELETE);
		}

		@Override
		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}

		public void onSelection(IUIItem entry) {
			// delete is only enabled for shared plan views
			setCanHandle(entry.getItemType() == ItemType.SharedPlanModeDesc);

			// The label depends on the resolved plan mode: isOriginalPlanMode() picks Delete,
			// otherwise Revert; a view not yet resolved keeps the previous name.
			ResolvedPlanMode planMode = this.fOuter.fInput.getPlanModeByItemId(this.fPlanModeSelection.getSelected().getItemId());
			if (planMode != null) {
				// original, shared plan view gets deleted
				// non-shared plan view get reverted
				String label = planMode.isOriginalPlanMode() ? "Delete \"${0}\" View" : "Revert \"${0}\" View"; //$NON-NLS-1$ //$NON-NLS-2$

				String name = NLS.bind( //
						label,
						entry.getLabel());
				setName(name);
			}
		}

		@Override
		public void handle() {
			// Read again at click time rather than from onSelection, so it reflects the current
			// combo selection.
			this.fPlanMode = this.fOuter.fInput.getPlanModeByItemId(this.fPlanModeSelection.getSelected().getItemId());

			String question = this.fPlanMode.isOriginalPlanMode() ?
					"Proceed with deleting the plan view '${0}'?" : //$NON-NLS-1$
						"Proceed with reverting the plan view '${0}'?"; //$NON-NLS-1$

			// original, shared plan view gets deleted
			// non-shared plan view get reverted
			boolean answer = BrowserEnvironment.window.confirm( //
					NLS.bind(question,
							this.fPlanModeSelection.getSelected().getLabel()));
			// A cancelled browser confirm ends the action before any state changes.
			if (!answer) {
				return;
			}

			// Dropping the id from the dirty map first keeps a pending save runnable from saving a
			// view that is about to be deleted or reverted.
			this.fOuter.fDirtyPlanModes.remove(this.fPlanMode.getPlanMode().getId());

			// A view still marked new never reached the server, so it is removed locally by
			// calling the callback with null directly.
			if (this.fPlanMode.getPlanMode().isNew()) {
				onPlanModeDelete(null);
			} else {
				Future<ResolvedPlanMode, Object> future = new Future<ResolvedPlanMode, Object>();
				future.setErrCallback((IFuture.IResultCallback) Functions.getFunction(this.fOuter, "onError")); //$NON-NLS-1$

				// The callback is looked up by name; that is why onPlanModeDelete carries
				// @SuppressWarnings("unused").
				future.setCallback((IFuture.IResultCallback) Functions.getFunction(this, "onPlanModeDelete")); //$NON-NLS-1$
				this.fOuter.fPlanModeClient.deletePlanMode(this.fPlanMode, future);
			}
		}

		@SuppressWarnings("unused")
		private void onPlanModeDelete(ResolvedPlanMode planMode) {
			PlannedItemsTab.PlannedItemsTabOptions options = new PlannedItemsTab.PlannedItemsTabOptions();
			options.refresh = true;

			if (planMode != null) {
				this.fOuter.fInput.replacePlanMode(this.fPlanMode, planMode);
				options.planMode = planMode.getPlanMode().getId();
				fOuter.fPlannedItemsTab.applyViewOptions(options);
			} else {
				// this will remove the dropdown option
				this.fOuter.fInput.removePlanMode(this.fPlanMode);
				// After removal the first combo entry becomes the selection, and its item id is
				// used as the planMode option for doSelectedView.
				IUIItem selectedItem = this.fOuter.fPlanModeSelection.getEntries()[0];
				options.planMode = selectedItem.getItemId();
				this.fOuter.doSelectedView(selectedItem, options);
			}
		}
	}

	/**
	 * Toolbar drop-down that groups the five view actions; clicking the button itself runs the
	 * default edit action.
	 */
	private static class PlanModesAction extends AbstractAction implements IPopupMenuItem {

		private static final String ID = Types.getName(PlanModesAction.class);

		private final CreatePlanModeAction fCreatePlanModeAction;
		private final EditPlanModeAction fEditPlanModeAction;
		private final CopyPlanModeAction fCopyPlanModeAction;
		private final CopyPlanModeFromAnotherPlanAction fCopyFromPlanModeAction;
		private final DeletePlanModeAction fDeletePlanModeAction;

		/**
		 * Each sub-action registers itself with the combo box in its constructor, so the combo
		 * must exist before this is built.
		 */
		public PlanModesAction(PlanModesWidget fOuter) {
			this.fCreatePlanModeAction = new CreatePlanModeAction(fOuter);
			this.fEditPlanModeAction = new EditPlanModeAction(fOuter);
			this.fCopyPlanModeAction = new CopyPlanModeAction(fOuter);
			this.fCopyFromPlanModeAction = new CopyPlanModeFromAnotherPlanAction(fOuter);
			this.fDeletePlanModeAction = new DeletePlanModeAction(fOuter);

			setCanHandle(true);
			setChecked(false);
			setName("Edit Plan View"); //$NON-NLS-1$
			setIcon(PlanImagePool.EDIT_PLAN_MODE);
		}

		@Override
		public String getId() {
			return ID;
		}

		@Override
		public void handle() {
			// no-op
		}

		public int getStyle() {
			return 8;
		}

		public IAbstractItem getDefaultAction() {
			return this.fEditPlanModeAction;
		}

		public IPopupMenuManager getPopupMenu() {
			// A new popup manager is built on each request, holding the same action instances
			// every time.
			IPopupMenuManager popupMenuManager = new SimplePopupMenuManager();

			popupMenuManager.addItem(this.fCreatePlanModeAction);

			popupMenuManager.addItem(this.fEditPlanModeAction);
			popupMenuManager.addItem(this.fCopyPlanModeAction);
			popupMenuManager.addItem(this.fCopyFromPlanModeAction);
			popupMenuManager.addItem(this.fDeletePlanModeAction);

			return popupMenuManager;
		}

		/**
		 * Keeps the nested edit action's toggle state in step with this button, so opening or
		 * closing the editor from elsewhere is reflected in the Edit entry.
		 */
		@Override
		public void setChecked(boolean checked) {
			super.setChecked(checked);
			this.fEditPlanModeAction.setChecked(checked);
		}
	}

	/**
	 * Takes the grid's current column widths, scales them to a total of 100, stores them in the
	 * current view's column descriptions and marks the view changed so the next save persists
	 * them.
	 */
	public static class SaveColumnsLayoutAction extends AbstractAction {

		private static final String ID = Types.getName(SaveColumnsLayoutAction.class);

		private final PlanModesWidget fOuter;

		public SaveColumnsLayoutAction(final PlanModesWidget outer) {
			this.fOuter = outer;

			setName("Persist Current Column Widths"); //$NON-NLS-1$
			setIcon(PlanImagePool.SET_COLUMN);
			setChecked(false);
			setCanHandle(true);
		}

		@Override
		public String getId() {
			return ID;
		}

		@Override
		public void handle() {
			GridViewer gridViewer = getGridViewer();

			ResolvedPlanMode planMode = this.fOuter.fPlannedItemsTab.getPlanMode();
			IColumnDescription[] columns = planMode.getConfigurationElements(IColumnDescription.class);

			int[] widths = new int[columns.length];
			for (int i = 0; i < columns.length; i++) {
				// The grid column is looked up by the identifier newFrom(1) derives from the
				// attribute's combined item id, which has to match the grid's column ids.
				CombinedIdentifier identifier = new CombinedIdentifier(columns[i].getAttribute().getItemId());
				String attributeId = identifier.newFrom(1);
				IColumn column = gridViewer.getColumn(attributeId);
				// widths[i] is read in the order of the columns array, so each width lines up with
				// the description it is written back to.
				widths[i] = gridViewer.getColumnWidth(column);
			}

			// normalize the widths to 100%
			ArrayUtil.normalize(widths, 100);

			// The updater closes over columns and widths, so it writes exactly the values measured
			// above into each IColumnDescription as strings.
			ResolvedPlanMode.IPlanModeUpdater updater = new ResolvedPlanMode.IPlanModeUpdater() {
				public void modify(ISharedPlanMode modifiablePlanMode) {
					for (int i = 0; i < columns.length; i++) {
						IColumnDescription desc = columns[i];
						desc.setWidth(Integer.toString(widths[i]));
					}
				}
			};

			planMode.modifyMany(updater);

			// notify the user
			final IMessageService service = (IMessageService) PlanningClient2.getInstance().getService(IMessageService.class);
			final IMessageService.MessageHandle handle = service.showMessage(new Status(Severity.NONE, "The column width adjustments are now set as default", null)); //$NON-NLS-1$

			// The confirmation message is hidden again after 3000 ms.
			BrowserEnvironment.window.setTimeout(new Function() {
				public void apply() {
					service.hideMessage(handle);
				}
			}, 3000);

			// notify the content to properly save the changes
			this.fOuter.planModeChanged(planMode, planMode);
		}

		private GridViewer getGridViewer() {
			return (GridViewer) this.fOuter.fPlannedItemsTab.getViewModel().getViewer();
		}

		public int getStyle() {
			return 1;
		}

	}

	/**
	 * "Exclude" drop-down that lists filter descriptions as check items. Toggling one adds or
	 * removes that filter in the current plan mode. Project-wide filters come from
	 * setAvailableFilters; instance-based filters come from the plan mode itself.
	 */
	static class QuickFilterPlanModeAction extends AbstractAction implements IPopupMenuItem {

		private static final String ID = Types.getName(QuickFilterPlanModeAction.class);

		private final PlanModesWidget fOuter;

		private FilterToggleAction[] fAvailableFilters;
		private FilterToggleAction[] fAvailableInstanceFilters;
		private IFilterDescription[] fCurrentFilters;
		private ResolvedPlanMode fCurrentPlanMode;

		public QuickFilterPlanModeAction(PlanModesWidget outer) {
			this.fOuter = outer;

			// Starts disabled; updateEnabled turns it on only once available filters are loaded, a
			// plan mode is set and the view editor is hidden.
			setCanHandle(false);
			setChecked(false);
			setName("Exclude"); //$NON-NLS-1$
			setIcon(PlanImagePool.FILTER);
		}

		@Override
		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 40;
		}

		@Override
		public void handle() {
			// no-op, see getPopupMenu
		}

		/**
		 * Called on every reveal or view switch: it stores the plan mode, recomputes enablement,
		 * and rebuilds the instance-based filter entries from the view's own filters.
		 */
		void setCurrentPlanMode(ResolvedPlanMode planMode) {
			this.fCurrentPlanMode = planMode;
			updateEnabled();

			this.fAvailableInstanceFilters = new FilterToggleAction[0];
			IFilterDescription[] filters = planMode.getConfigurationElements(IFilterDescription.class);
			for (IFilterDescription filter : filters) {
				if (ResolvedPlanMode.isInstanceBased(filter)) {
					FilterToggleAction action = new FilterToggleAction(this, filter);
					// A filter without an expression parameter shows an empty expression, giving
					// Expression - ''; only ${1} is used, so the filter label does not appear.
					String expression = filter.getParameter("expression"); //$NON-NLS-1$
					if (expression == null) {
						expression = ""; //$NON-NLS-1$
					}
					action.setName(NLS.bind(
									"Expression - '${1}'", //$NON-NLS-1$
									filter.getLabel(), expression));
					// Instance-based entries are listed for information but disabled, so they
					// cannot be toggled from this menu.
					action.setCanHandle(false);
					JSArrays.push(this.fAvailableInstanceFilters, action);
				}
			}
			updateChecked();
		}

		@Override
		public IAbstractItem getDefaultAction() {
			return null;
		}

		@Override
		public IPopupMenuManager getPopupMenu() {
			IPopupMenuManager result = new SimplePopupMenuManager();
			fillPopup(result);
			return result;
		}

		void fillPopup(IPopupMenuManager manager) {
			// Current filters are fetched first so isCurrentFilter reflects the plan mode at the
			// moment the menu opens.
			fetchCurrentFilters();

			for (FilterToggleAction filter : this.fAvailableFilters) {
				IFilterDescription filterDesc = filter.getFilterDescription();
				// show not archived filters or filters currently applied to the plan
				if (isCurrentFilter(filterDesc) || !filterDesc.isArchived()) {
					manager .addAction(filter);
				}
			}

			manager.addItem(new Separator(null));

			for (FilterToggleAction filter : this.fAvailableInstanceFilters) {
				manager.addAction(filter);
			}
		}

		/**
		 * Only filters that are not instance-based are kept; instance-based ones come from the
		 * plan mode in setCurrentPlanMode.
		 */
		void setAvailableFilters(IUIItem[] result) {
			this.fAvailableFilters = new FilterToggleAction[0];
			for (IUIItem item : result) {
				if (!ResolvedPlanMode.isInstanceBased(item)) {
					JSArrays.push(this.fAvailableFilters, new FilterToggleAction(this, (IFilterDescription)item));
				}
			}
			updateEnabled();
		}

		boolean isCurrentFilter(IFilterDescription filterDesc) {
			for (IFilterDescription filter : this.fCurrentFilters) {
				if (filter.getId() == filterDesc.getId()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Applied filters are removed and the others are added, then the cached current filters
		 * are refreshed so the next isCurrentFilter call sees the change.
		 */
		void toggleFilter(IFilterDescription filterDesc) {
			if (isCurrentFilter(filterDesc)) {
				this.fCurrentPlanMode.removeConfigurationElement(filterDesc);
				updateFilterToggleAction(filterDesc, false);
			} else {
				this.fCurrentPlanMode.addConfigurationElement(filterDesc);
				updateFilterToggleAction(filterDesc, true);
			}
			fetchCurrentFilters();
		}

		private void updateFilterToggleAction(IFilterDescription filterDesc, boolean isChecked) {
			// Only available filters matched by object identity get their check mark updated;
			// instance-based entries are not touched here.
			if (this.fCurrentFilters != null) {
				for (FilterToggleAction filter : this.fAvailableFilters) {
					if (filter.fFilterDesc == filterDesc) {
						filter.setChecked(isChecked);
					}
				}
			}
		}

		private void fetchCurrentFilters() {
			this.fCurrentFilters = this.fCurrentPlanMode.getConfigurationElements(IFilterDescription.class);
		}

		private void updateEnabled() {
			// Disabled while the config widget is visible, so filters are not toggled on a view
			// that is being edited.
			setCanHandle(this.fAvailableFilters != null && this.fCurrentPlanMode != null && !this.fOuter.fConfigWidget.isVisible());
		}

		public void updateChecked() {
			fetchCurrentFilters();
			for (FilterToggleAction filter : this.fAvailableFilters) {
				filter.setChecked(isCurrentFilter(filter.fFilterDesc));
			}
			for (FilterToggleAction filter : this.fAvailableInstanceFilters) {
				filter.setChecked(isCurrentFilter(filter.fFilterDesc));
			}
		}
	}

	/**
	 * Search box that filters the grid by typed text. Clicks and key presses are debounced to one
	 * update 600 ms after the last event; the text is set as the QuickQueryTextFilter expression
	 * and the view model's filters are refreshed.
	 */
	static class QuickQueryTextField extends _Widget implements PlanEditor.IPlanLoadListener {

		private static class QuickQueryTextFieldParams extends _WidgetParameters {
			public PlanModesWidget fOuter;

			public QuickQueryTextFieldParams(PlanModesWidget fOuter) {
				this.fOuter = fOuter;
			}
		}

		final PlanModesWidget fOuter;
		HTMLInputElement fTextField;
		/**
		 * Id of the pending debounce timeout, cleared on each new event so only the last one
		 * fires.
		 */
		Integer timeoutId;
		final QuickQueryTextFilter fTextFilter;
		/**
		 * While true, losing focus resets the field's display back to the placeholder state.
		 */
		boolean fIsFilterReset = true;
		String fFilterValue;

		public QuickQueryTextField(QuickQueryTextFieldParams params) {
			super(params);
			this.fOuter = params.fOuter;
			this.fTextFilter = new QuickQueryTextFilter();
		}

		@Override
		public void postCreate() {
			super.postCreate();
			// The input starts disabled and is enabled only after onPlanLoaded has initialized the
			// plan model with the attributes the text filter depends on.
			HTMLInputElement.HTMLInputElementAttrs iAttrs = new HTMLInputElement.HTMLInputElementAttrs().type("search").disabled(true).title("Filter Items"); //$NON-NLS-1$ //$NON-NLS-2$
			fTextField = (HTMLInputElement) dojo.create(HTMLTags.INPUT, iAttrs);
			dojo.attr(fTextField, "placeholder", "Type to Filter"); //$NON-NLS-1$ //$NON-NLS-2$
			dijit.setWaiState(fTextField, "label", "Filter Items"); //$NON-NLS-1$ //$NON-NLS-2$
			domNode.appendChild(fTextField);

			Function onSearchClear = new Function() {
				public void apply() {
					onChange();
				}
			};

			// A click, such as the search field's clear control, re-runs onChange so an emptied
			// field also resets the filter after the delay.
			connect(fTextField, MouseEventType.CLICK, onSearchClear);

			Function onSearchStart = new Function() {
				public void apply() {
					onChange();
				}
			};

			connect(fTextField, KeyboardEventType.KEY_PRESS, onSearchStart);

			Function onSearchReset = new Function() {
				public void apply() {
					if (QuickQueryTextField.this.fIsFilterReset) {
						resetFilter();
					}
				}
			};

			connect(fTextField, EventType.BLUR, onSearchReset);

			// Registers this field as a plan-load listener so onPlanLoaded runs once the plan
			// model is available.
			this.fOuter.fPlannedItemsTab.getPlanEditor().withPlanModel(this);
		}

		@SuppressWarnings("unused")
		public void resetFilter() {
			if (this.fTextField != null) {
				this.fTextField.value = "Type to Filter"; //$NON-NLS-1$
				this.fFilterValue = ""; //$NON-NLS-1$
				dojo.addClass(this.fTextField, "conditionFilterDisabled"); //$NON-NLS-1$
				this.fIsFilterReset = true;
			}
		}

		public void onBeforePlanLoad() {
			// no op
		}

		public void onPlanLoaded(final IPlanModel planModel) {
			// Newly created items trigger a filter refresh so they are matched against the current
			// text at once.
			planModel.addCreationListener(new IPlanModel.ICreationListener() {
				public void onCreated(IUIItem newElement) {
					QuickQueryTextField.this.fOuter.fPlannedItemsTab.getViewModel().refreshFilters();
				}
			});

			final IFuture.IResultCallback<Void> onSuccess = new IFuture.IResultCallback<Void>() {
				public void call(Void result) {
					QuickQueryTextField.this.fTextField.disabled = false;
				}
			};

			IFuture.IResultCallback<Object> onError = new IFuture.IResultCallback<Object>() {
				public void call(Object result) {
					QuickQueryTextField.this.fOuter.onError(result);
				}
			};

			// The model loads the filter's dependent attributes for all plan elements; only when
			// that succeeds is the field enabled, and errors go to the widget's onError.
			planModel.initialize(this.fTextFilter.getDependentAttributes(),
					planModel.getAllPlanElements(),
					Future.newInstance(onSuccess, onError, null));
		}

		@SuppressWarnings("unused")
		final void onChange() {
			BrowserEnvironment.window.clearTimeout(this.timeoutId);
			timeoutId = BrowserEnvironment.window.setTimeout(new Function() {
				public void apply() {
					updateKeyword(QuickQueryTextField.this.fTextField.value);
				}
			}, 600);
		}

		public void updateKeyword(String keyword) {
			this.fTextFilter.setExpression(keyword);
			this.fOuter.fPlannedItemsTab.getViewModel().refreshFilters();
		}

		/**
		 * Used when the explicit-rank topic fires: it shows the placeholder again and sets an
		 * empty expression so every item passes the text filter.
		 */
		public void clearFilter() {
			resetFilter();
			updateKeyword(""); //$NON-NLS-1$
		}
	}

	/**
	 * Check item for one filter description; its id is the filter id and its checked state is
	 * computed from the parent's current filters.
	 */
	static class FilterToggleAction extends AbstractAction {
		private final QuickFilterPlanModeAction fOuter;
		private final IFilterDescription fFilterDesc;

		FilterToggleAction(QuickFilterPlanModeAction outer, IFilterDescription filterDesc) {
			this.fOuter = outer;
			this.fFilterDesc = filterDesc;
			setName(filterDesc.getLabel());
			setCanHandle(true);
		}

		@Override
		public String getId() {
			return this.fFilterDesc.getId();
		}

		@Override
		public boolean isChecked() {
			return this.fOuter.isCurrentFilter(this.fFilterDesc);
		}

		@Override
		public void handle() {
			this.fOuter.toggleFilter(this.fFilterDesc);
		}

		public int getStyle() {
			return 4;
		}

		public IFilterDescription getFilterDescription() {
			return this.fFilterDesc;
		}
	}

	/**
	 * Shows "(N items excluded, M items selected)" next to the toolbar. The totals come from a
	 * view-model post-update hook and the selection count from the selection listener.
	 */
	static class InfoWidget extends _Widget implements IViewModel.ISelectionChangeListener {

		private static final String COMMA_SPACE = ", "; //$NON-NLS-1$
		private static final String SPACE = " "; //$NON-NLS-1$
		final PlanModesWidget fOuter;
		private HTMLElement fLabel;
		private int fTotalItems;
		private int fFilteredItemsCount;
		private int fSelectedItems;
		/**
		 * Handle kept so destroy can unregister the post-update hook from the view model.
		 */
		private IViewModel.IPostUpdateRunnerHandle fPostUpdateRunnable;

		public static class InfoWidgetParameters extends _WidgetParameters {
			public PlanModesWidget outer;

			public InfoWidgetParameters(PlanModesWidget outer) {
				this.outer = outer;
			}
		}

		public InfoWidget(InfoWidgetParameters args) {
			super(args);
			fOuter = args.outer;
			fSelectedItems = 0;
			fFilteredItemsCount = 0;
			fTotalItems = 0;
		}

		@Override
		public void postCreate() {
			super.postCreate();
			this.fLabel = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs(), domNode);
			final ViewModel viewModel = this.fOuter.fPlannedItemsTab.getViewModel();
			this.fPostUpdateRunnable = viewModel.addPostUpdateRunnable(new IViewModel.IPostUpdateRunnable() {
				public void postUpdate() {
					// After each view-model update the total and filtered counts are refreshed;
					// passing null for selected keeps the last selection count.
					update(Integer.valueOf(viewModel.getTotalEntryCount()), Integer.valueOf(viewModel.getFilteredEntries().size()), null);
				}
			}, false);
			viewModel.addSelectionListener(this);
		}

		@Override
		public void destroy(boolean preserveDom) {
			// The post-update hook is removed before the DOM is torn down so it cannot write into
			// a destroyed label.
			if (this.fPostUpdateRunnable != null) {
				this.fOuter.fPlannedItemsTab.getViewModel().removePostUpdateRunnable(this.fPostUpdateRunnable);
			}
			super.destroy(preserveDom);
		}

		public void selectionChanged(List<IViewEntry<?>> selectedEntries) {
			int selectedEntriesSize = 0;
			for(IViewEntry<?> entry: selectedEntries) {
				GridViewer viewer = (GridViewer)this.fOuter.fPlannedItemsTab.getViewModel().getViewer();
				ViewEntryGadget viewEntryGadget = viewer.getViewEntryGadget(entry);
				// Entries rendered by a gadget other than PlanItemRow are skipped; entries without
				// a gadget are still counted.
				if (viewEntryGadget != null && ! (viewEntryGadget instanceof PlanItemRow)) {
					continue;
				}
				selectedEntriesSize++;
			}
			update(null, null, Integer.valueOf(selectedEntriesSize));
		}

		/**
		 * A null argument keeps the stored value. For example, total 10 with 10 filtered gives
		 * "all items excluded"; 3 filtered and 1 selected gives "(3 items excluded, 1 item
		 * selected)"; when both counts are 0 the label is emptied.
		 */
		final void update(Integer total, Integer filteredCount, Integer selected) {
			if (total != null) {
				this.fTotalItems = total.intValue();
			}
			if (filteredCount != null) {
				this.fFilteredItemsCount = filteredCount.intValue();
			}
			if (selected != null) {
				this.fSelectedItems = selected.intValue();
			}
			String filteredPart = null;
			String selectedPart = null;

			// filteredPart
			if (this.fTotalItems > 0 && this.fTotalItems == this.fFilteredItemsCount) {
				filteredPart = join(SPACE, "all items", "excluded"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (this.fFilteredItemsCount == 1) {
				filteredPart = join(SPACE, "1 item", "excluded"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (this.fFilteredItemsCount > 0) {
				filteredPart = join(SPACE, NLS.bind("${0} items", this.fFilteredItemsCount), //$NON-NLS-1$
						"excluded"); //$NON-NLS-1$
			}

			// selectedPart
			if (this.fTotalItems > 0 && this.fTotalItems == this.fSelectedItems) {
				selectedPart = join(SPACE, "all items", "selected"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (this.fSelectedItems == 1) {
				selectedPart = join(SPACE, "1 item", "selected"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (this.fSelectedItems > 0) {
				selectedPart = join(SPACE, NLS.bind("${0} items", this.fSelectedItems), //$NON-NLS-1$
						"selected"); //$NON-NLS-1$
			}

			// info string
			String infoString = null;
			if (filteredPart != null && selectedPart != null) {
				infoString = join(COMMA_SPACE, filteredPart, selectedPart);
			} else if (filteredPart != null) {
				infoString = filteredPart;
			} else if (selectedPart != null) {
				infoString = selectedPart;
			}

			if (infoString != null) {
				// Position.only replaces the label's contents, so repeated updates do not pile up
				// text nodes.
				dojo.place(dojo.doc.createTextNode(NLS.bind("(${0})", infoString)), this.fLabel, dojo.Position.only); //$NON-NLS-1$
			} else {
				dojo.empty(this.fLabel);
			}
		}

		private static String join(String sep, String... strings) {
			return JSArrays.join(strings, sep);
		}
	}

	/**
	 * Constructor arguments: the plan editor, the planned-items tab whose view model and grid this
	 * widget drives, and the client used to resolve, fetch, save and delete plan views.
	 */
	public static class PlanModesWidgetParams extends _WidgetParameters {
		public PlanEditor planEditor;
		public PlannedItemsTab plannedItemsTab;
		public PlanModeClient planModeClient;
	}

	/**
	 * Template location resolved against the module; the template fills the ft* attach-point
	 * elements used in postCreate.
	 */
	@InitializeInPrototype
	String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/config/templates/PlanModesWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$

	HTMLElement ftMassSelectToolbar;
	HTMLElement ftLabel;

	HTMLElement ftSelection;
	HTMLElement ftToolbar;
	HTMLElement ftFilter;
	HTMLElement ftInfo;

	private ResolvedPlanMode.ResolvedPlanModeList fInput;

	/**
	 * Keeps the combo box in step with the input list: change type 1 appends the view and reveals
	 * it, type 2 removes its entry, and other types are ignored.
	 */
	private final ResolvedPlanMode.IResolvedPlanModeListener fPlanModeListListener = new ResolvedPlanMode.IResolvedPlanModeListener() {
		public void onChanged(int type, ResolvedPlanMode resolvedPlanMode) {
			ResolvedPlanMode.ResolvedPlanModeList input = getInput();

			// nothing to update while there is no input yet
			if (input == null) {
				return;
			}

			switch (type) {
			case 1:
				fPlanModeSelection.add(new IUIItem[] { resolvedPlanMode.getPlanMode() });
				reveal(resolvedPlanMode);
				break;

			case 2:
				fPlanModeSelection.remove(resolvedPlanMode.getPlanMode());
				break;

			default:
				break;
			}

		}
	};

	final PlanEditor fPlanEditor;

	final PlannedItemsTab fPlannedItemsTab;
	public final PlanModeClient fPlanModeClient;
	private PlanModeConfigWidget fConfigWidget;
	private ComboBox fPlanModeSelection;
	/**
	 * Set only while reveal selects an entry in code, so the combo listener does not treat that as
	 * a user switch and call updateViewOptions again.
	 */
	private boolean fIgnoreSelectionEvent;
	private ToolbarManager fToolbarManager;
	private SimpleToolbarManager fMassSelectToolbarManager;
	private SimpleToolbarManager fInfoToolbarManager;
	private QuickFilterPlanModeAction fQuickFilterAction;
	private QuickQueryTextField fQuickQueryManager;
	private PlanModesAction fPlanModesAction;
	private final PlanningItemStore fItemStore;
	/**
	 * Plan modes waiting to be saved, keyed by plan mode id. checkPlanMode adds entries; a
	 * successful save (replacePlanMode) or a delete removes them.
	 */
	private final JSMap<IPlanMode> fDirtyPlanModes;
	/**
	 * Non-null while a save runnable is registered with the save manager. It is cleared on save
	 * success or error and on refresh, so setNeedsSave registers a new one next time.
	 */
	private ISaveRunnable fSaveRunnable;
	/**
	 * Set by planModeChanged; the save runnable reads it to decide whether the plan record must be
	 * saved after the views.
	 */
	private boolean fIsPlanModeChanged;
	private ResolvedPlanMode fCurrentResolvedPlanMode;
	/**
	 * A view replaced by a completed save; onSaveSuccessful applies it to the tab and then clears
	 * it.
	 */
	private ResolvedPlanMode fPlanModeToReveal;
	private SaveColumnsLayoutAction fSaveColumnsLayoutAction;
	private RefreshManager.IRefreshParticipant fRefreshParticipant;
	private MassSelectionAction fMassSelectionAction;
	private dojo.SubscribeHandle fRankAppliedHandle;

	public PlanModesWidget(PlanModesWidgetParams params) {
		super(params);
		this.fPlanEditor = params.planEditor;
		this.fPlannedItemsTab = params.plannedItemsTab;
		this.fPlanModeClient = params.planModeClient;
		this.fIgnoreSelectionEvent = false;

		this.fItemStore = PlanningClient2.getInstance().getItemStore();

		this.fDirtyPlanModes = new JSMap<IPlanMode>();
	}

	public void setConfigWidget(PlanModeConfigWidget planModeConfigWidget) {
		this.fConfigWidget = planModeConfigWidget;
	}

	public ResolvedPlanMode.ResolvedPlanModeList getInput() {
		return this.fInput;
	}

	/**
	 * Moves the list listener from the old input to the new one and refills the combo from its
	 * resolved views. The previous selection is restored only if a view with the same item id is
	 * still present.
	 */
	public void setInput(ResolvedPlanMode.ResolvedPlanModeList input) {
		if (this.fInput != null) {
			this.fInput.getListeners().removeListener(this.fPlanModeListListener);
		}

		this.fInput = input;
		// The combo is cleared before the null check, so a null input leaves an empty combo.
		this.fPlanModeSelection.removeAll();

		if (this.fInput != null) {
			this.fInput.getListeners().addListener(this.fPlanModeListListener);

			ResolvedPlanMode[] planModes = this.fInput.getPlanModes();
			IUIItem[] entries = (IUIItem[]) dojo.map(planModes, new dojo.Mapper<ResolvedPlanMode, IUIItem>() {
				public IUIItem map(ResolvedPlanMode element, int index, ResolvedPlanMode[] array) {
					return element.getPlanMode();
				}
			});
			this.fPlanModeSelection.add(entries);

			// try to restore previous selection if the plan changed and we 
			// have still access to that plan view
			if (this.fCurrentResolvedPlanMode != null) {
				final String currentId = this.fCurrentResolvedPlanMode.getPlanMode().getItemId();

				boolean currentPlanModeStillExists = dojo.some(planModes, new dojo.Selector<ResolvedPlanMode>() {
					public boolean select(ResolvedPlanMode planMode, int index, ResolvedPlanMode[] array) {
						if (planMode.getPlanMode().getItemId() == currentId) {
							return true;
						}
						return false;
					}
				});
				if (currentPlanModeStillExists) {
					this.fPlanModeSelection.setSelected(this.fCurrentResolvedPlanMode.getPlanMode());
				}
			}
		}
	}

	/**
	 * Converts every combo entry into an IPlanMode handle; entries are cast, so they must be
	 * IPlanMode items.
	 */
	public IUIItemHandle<IPlanMode>[] getPlanViewHandles() {
		return (IUIItemHandle[]) dojo.map(this.fPlanModeSelection.getEntries(), new dojo.Mapper<IUIItem, IUIItemHandle<IPlanMode>>() {
			public IUIItemHandle<IPlanMode> map(IUIItem element, int index, IUIItem[] array) {
				return UIItemHandle.itemHandleFor((IPlanMode)element);
			}
		});
	}

	/**
	 * Like setInput, but the combo shows a separate list of simple plan views that may not be
	 * resolved yet; doSelectedView resolves them when one is picked.
	 */
	public void setStaticInput(ResolvedPlanMode.ResolvedPlanModeList newResolvedPlanMode, IUIItem[] simplePlanViews) {
		if (this.fInput != null) {
			this.fInput.getListeners().removeListener(this.fPlanModeListListener);
		}

		this.fInput = newResolvedPlanMode;
		this.fPlanModeSelection.removeAll();

		if (this.fInput != null) {
			this.fInput.getListeners().addListener(this.fPlanModeListListener);

			this.fPlanModeSelection.add(simplePlanViews);

			// try to restore previous selection if the plan changed and we 
			// have still access to that plan view
			if (this.fCurrentResolvedPlanMode != null) {
				final String currentId = this.fCurrentResolvedPlanMode.getPlanMode().getItemId();

				boolean currentPlanModeStillExists = dojo.some(simplePlanViews, new dojo.Selector<IUIItem>() {
					public boolean select(IUIItem planMode, int index, IUIItem[] array) {
						if (planMode.getItemId() == currentId) {
							return true;
						}
						return false;
					}
				});
				if (currentPlanModeStillExists) {
					this.fPlanModeSelection.setSelected(this.fCurrentResolvedPlanMode.getPlanMode());
				}
			}
		}
	}

	/**
	 * Runs under the progress service. It asks the plan mode client for edit data and, when it
	 * arrives, adds the tab's quick query and plan model, reapplies the view, shows the config
	 * widget and updates toolbar state.
	 */
	void startEditPlanMode(final ResolvedPlanMode planMode) {
		final PlanModesWidget widget = this;

		IProgressService service = this.fPlannedItemsTab.getService(IProgressService.class);
		service.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
			public Void run(IProgressMonitor monitor) throws RuntimeException {
				monitor.beginTask("Loading Edit Data", 1); //$NON-NLS-1$

				IFuture.IResultCallback<Object> errCallback = (IFuture.IResultCallback) Functions.getFunction(widget, "onError"); //$NON-NLS-1$

				IFuture.IResultCallback<PlanModeConfigWidget.PlanModeEditData> callback = new IFuture.IResultCallback<PlanModeConfigWidget.PlanModeEditData>() {
					public void call(PlanModeConfigWidget.PlanModeEditData result) {
						result.quickQueryDefinition = PlanModesWidget.this.fPlannedItemsTab.getQuickQueryDefinition();
						result.planModel = PlanModesWidget.this.fPlannedItemsTab.getPlanModel();

						// ensure we have the latest plan mode state
						PlanModesWidget.this.fPlannedItemsTab.applyPlanMode(result.planMode, true);

						PlanModesWidget.this.fConfigWidget.setVisible(true);
						PlanModesWidget.this.fConfigWidget.setInput(result);

						// updateEnabled runs after the config widget becomes visible, which
						// disables the quick filter while editing.
						PlanModesWidget.this.fQuickFilterAction.updateEnabled();
						PlanModesWidget.this.fPlanModesAction.setChecked(true);
					}
				};

				IFuture<PlanModeConfigWidget.PlanModeEditData, Object> onEditData = Future.newInstance(callback, errCallback, monitor);
				// The plan type comes from the plan record behind the tab's plan model and is
				// passed to fetchPlanModeEditData.
				IPlanRecord planRecord = ((IResolvedPlan) PlanModesWidget.this.fPlannedItemsTab.getPlanModel().getAdapter(IResolvedPlan.class)).getPlanRecord();

				PlanModesWidget.this.fPlanModeClient.fetchPlanModeEditData(planMode, onEditData, planRecord.getPlanType());

				return null;
			}
		});

		// A new view is revealed at once, before its edit data arrives, so the combo already shows
		// it selected.
		if (planMode.getPlanMode().isNew()) {
			reveal(planMode);
		}
	}

	/**
	 * Hides the editor and discards preview changes: a new, unsaved view is removed from the input
	 * and the default view is shown; otherwise the original view is applied again.
	 */
	void cancelEditPlanMode() {
		this.fConfigWidget.setVisible(false);

		PlanModeConfigWidget.PlanModeEditData editData = this.fConfigWidget.getInput();

		ResolvedPlanMode toReveal;
		// Reads the config widget's input, so this needs a completed startEditPlanMode callback to
		// have set it.
		if (editData.originalPlanMode.getPlanMode().isNew()) {
			// drop the unsaved new plan mode
			this.fInput.removePlanMode(editData.originalPlanMode);
			toReveal = this.fInput.getDefaultPlanMode();
		} else {
			toReveal = editData.originalPlanMode;
		}

		this.fPlannedItemsTab.applyPlanMode(toReveal, true);
		update();
		reveal(toReveal);
	}

	/**
	 * Commits an edit through planModeChanged, then closes the editor and releases the toolbar
	 * toggle and quick filter.
	 */
	void finishPlanModeEdit(ResolvedPlanMode originalPlanMode, ResolvedPlanMode newPlanMode) {
		planModeChanged(originalPlanMode, newPlanMode);

		this.fConfigWidget.setVisible(false);
		this.fPlanModesAction.setChecked(false);
		this.fQuickFilterAction.updateEnabled();
	}

	/**
	 * Order matters: the current view is set before checkPlanMode, which serializes
	 * fCurrentResolvedPlanMode, and the flag is set before a save runnable can read it.
	 */
	private void planModeChanged(ResolvedPlanMode originalPlanMode, ResolvedPlanMode newPlanMode) {
		getInput().replacePlanMode(originalPlanMode, newPlanMode);
		this.fCurrentResolvedPlanMode = newPlanMode;
		this.fIsPlanModeChanged = true;

		checkPlanMode();
		checkDefaultPlanMode();

		this.fPlannedItemsTab.applyPlanMode(newPlanMode, true);

		update();
		reveal(newPlanMode);
	}

	private IPlanRecord getCurrentPlanRecord() {
		return this.fPlannedItemsTab.getPlanEditor().getPlanRecord();
	}

	/**
	 * When the config widget reports a changed default view, its id is written to the plan
	 * record's defaultPlanMode through the item store and a save is scheduled.
	 */
	private void checkDefaultPlanMode() {
		if (this.fConfigWidget.defaultPlanModeIsDirty()) {
			IterationPlanDTO iterationUpdates = new IterationPlanDTO();
			iterationUpdates.defaultPlanMode = this.fConfigWidget.getCurrentDefaultPlanMode().getPlanMode().getId();

			this.fItemStore.updateItem(getCurrentPlanRecord(), iterationUpdates);
			setNeedsSave();
		}
	}

	/**
	 * Only dirty views are serialized. After the plan type loads, a complete SharedPlanModeDTO is
	 * rebuilt from the view's configuration elements, recorded as dirty and pushed to the item
	 * store.
	 */
	private void checkPlanMode() {
		if (this.fCurrentResolvedPlanMode.isDirty()) {
			Future<IPlanType, Object> onPlanType = new Future<IPlanType, Object>();
			onPlanType.setErrCallback((IFuture.IResultCallback) Functions.getFunction(this, "onError")); //$NON-NLS-1$

			onPlanType.setCallback(new IFuture.IResultCallback<IPlanType>() {
				public void call(IPlanType planType) {
					SharedPlanModeDTO updates = new SharedPlanModeDTO();
					// unset all existing values
					updates.barMode = null;
					updates.viewMode = null;
					updates.groupMode = null;
					updates.sortMode = null;

					updates.filters = (ConfigurationDTO[]) JSArrays.create();
					updates.columns = (ColumnDescriptorDTO[]) JSArrays.create();
					updates.colors = (ColorizeDTO[]) JSArrays.create();
					updates.checks = (String[]) JSArrays.create();

					updates.label = PlanModesWidget.this.fCurrentResolvedPlanMode.getLabel();

					// Each configuration element is mapped by type: single modes overwrite their
					// field, while filters, columns, colors and checked attributes are appended in
					// element order.
					for (Object element : PlanModesWidget.this.fCurrentResolvedPlanMode.getAllConfigurationElements()) {
						if (element instanceof IViewModeDescription) {
							updates.viewMode = (ConfigurationDTO)(Object)((ViewModeDescription)element).getSource();
						} else if (element instanceof IGroupModeDescription) {
							updates.groupMode = UIItemHandle.itemHandleFor((IGroupModeDescription)element).getHandleValue();
						} else if (element instanceof ISortModeDescription) {
							updates.sortMode = (ConfigurationDTO)(Object)((SortModeDescription)element).getSource();
						} else if (element instanceof IFilterDescription) {
							JSArrays.push(updates.filters, (ConfigurationDTO)(Object)((FilterDescription)element).getSource());
						} else if (element instanceof IColumnDescription) {
							IColumnDescription desc = (IColumnDescription)element;
							ColumnDescriptorDTO dto = new ColumnDescriptorDTO();
							dto.attribute = desc.getAttribute().getHandleValue();
							// An undefined width is sent as null rather than as the undefined
							// value.
							dto.width = desc.getWidth() != Undefined.VALUE() ? desc.getWidth() : null;

							// Every parameter key of the column is copied as a key/value
							// ParameterDTO.
							dto.parameters = new ParameterDTO[0];
							String[] keys = desc.getParameterKeys();
							for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
								ParameterDTO param = new ParameterDTO();
								param.key = keys[keyIndex];
								param.value = desc.getParameter(keys[keyIndex]);
								JSArrays.push(dto.parameters, param);
							}

							JSArrays.push(updates.columns, dto);
						} else if (element instanceof IPlanningAttributeDescription) {
							String handleValue = UIItemHandle.itemHandleFor((IPlanningAttributeDescription)element).getHandleValue();
							JSArrays.push(updates.checks, handleValue);
						} else if (element instanceof IColorizeDescription) {
							IColorizeDescription desc = (IColorizeDescription)element;
							ColorizeDTO dto = new ColorizeDTO();
							dto.color = desc.getColor();
							dto.enabled = desc.isEnabled();
							dto.expression = desc.getExpression();
							dto.label = desc.getLabel();
							dto.priority = desc.getPriority();
							JSArrays.push(updates.colors, dto);
						} else if (element instanceof Bars) {
							updates.barMode = ((Bars)element).getIdentifier();
						}
					}

					// fix the default values
					String projectAreaId = PlanModesWidget.this.fPlannedItemsTab.getPlanEditor().getPlanRecord().getProjectArea().getItemId();
					// Modes missing from the view get fixed defaults: the backlog view mode, the
					// "none" group mode scoped to the plan's project area, and the creation sort
					// mode.
					if (updates.viewMode == null) {
						updates.viewMode = new ConfigurationDTO();
						updates.viewMode.id = "com.ibm.team.apt.internal.viewmode.backlog"; //$NON-NLS-1$
					}
					if (updates.groupMode == null) {
						updates.groupMode = UIItemHandle.itemHandleFrom(ItemType.GroupModeDesc, CombinedIdentifier.of(projectAreaId, "com.ibm.team.apt.groupmode.none")) //$NON-NLS-1$
								.getHandleValue();
					}
					if (updates.sortMode == null) {
						updates.sortMode = new ConfigurationDTO();
						updates.sortMode.id = "com.ibm.team.apt.sortmode.creation"; //$NON-NLS-1$
					}

					IPlanMode planMode = PlanModesWidget.this.fCurrentResolvedPlanMode.getPlanMode();
					// Non-shared PlanModeDesc views and new views get the plan record's owner and
					// the plan type id as scope.
					if (planMode.getItemType() == ItemType.PlanModeDesc || planMode.isNew()) {
						updates.owner = getCurrentPlanRecord().getOwner().getHandleValue();
						updates.scope = planType.getId();
					}
					// The view is stored as dirty under its id before the item store update, so a
					// save started later includes it.
					PlanModesWidget.this.fDirtyPlanModes.put(planMode.getId(), planMode);
					PlanningItemStore itemStore = PlanningClient2.getInstance().getItemStore();
					itemStore.updateItem(planMode, updates);

					setNeedsSave();
				}
			});

			this.fItemStore.withItem(getCurrentPlanRecord().getPlanType(), onPlanType);
		}
	}

	/**
	 * Registers at most one save runnable until it completes. Later changes use the same runnable,
	 * because it reads the dirty map and the flag only when save is called.
	 */
	private void setNeedsSave() {
		if (this.fSaveRunnable != null) {
			return;
		}

		// create the save runnable only once until it completes
		this.fSaveRunnable = new ISaveRunnable() {

			public void save(final IProgressMonitor monitor, final ISaveResult callback) {
				// Both flags are captured when the save starts; changes made while the save runs
				// are not part of this pass.
				final boolean shouldSavePlanRecord = PlanModesWidget.this.fIsPlanModeChanged;
				final boolean shouldSavePlanModes = PlanModesWidget.this.fDirtyPlanModes.keys().length > 0;

				IFuture.IResultCallback<Object> errorCallback = new IFuture.IResultCallback<Object>() {
					public void call(Object result) {
						onSaveError(callback, result);
					}
				};
				IFuture<IPlanRecord, Object> onSavePlanRecord = new Future<IPlanRecord, Object>();
				onSavePlanRecord.setErrCallback(errorCallback);
				onSavePlanRecord.setCallback(new IFuture.IResultCallback<IPlanRecord>() {
					public void call(IPlanRecord result) {
						PlanModesWidget.this.fPlannedItemsTab.getPlanEditor().updatePlanModel(result);
						onSaveSuccessful(callback);
					}
				});

				// The aggregate future fires once every waited-for view save completes; then the
				// plan record is saved if needed, otherwise success is reported.
				FinallyFuture<ResolvedPlanMode, Object> onSaveAllPlanModes = new FinallyFuture<ResolvedPlanMode, Object>();
				onSaveAllPlanModes.setErrCallback(errorCallback);
				onSaveAllPlanModes.setCallback(new IFuture.IResultCallback<ResolvedPlanMode>() {
					public void call(ResolvedPlanMode result) {
						if (shouldSavePlanRecord) {
							PlanModesWidget.this.fItemStore.saveItem(
									PlanModesWidget.this.fPlannedItemsTab.getPlanEditor().getPlanRecord(),
									onSavePlanRecord);
						} else {
							onSaveSuccessful(callback);
						}
					}
				});

				// wait for each plan mode to be saved before saving the plan record
				JSMap<IFuture<ResolvedPlanMode, Object>> onEachSavePlanMode = new JSMap<IFuture<ResolvedPlanMode, Object>>();
				// A future is registered through waitFor for every dirty view before the first
				// savePlanMode call is issued.
				for (String key : PlanModesWidget.this.fDirtyPlanModes.keys()) {
					IPlanMode oldPlanMode = PlanModesWidget.this.fDirtyPlanModes.get(key);

					Future<ResolvedPlanMode, Object> onSavePlanMode = new Future<ResolvedPlanMode, Object>();
					// Each successful view save replaces the list entry and removes it from the
					// dirty map through replacePlanMode.
					onSavePlanMode.setCallback(getSavePlanModeCallback(oldPlanMode));

					onEachSavePlanMode.put(key, onSaveAllPlanModes.waitFor(onSavePlanMode));
				}

				if (shouldSavePlanModes) {
					for (String key : PlanModesWidget.this.fDirtyPlanModes.keys()) {
						PlanModesWidget.this.fPlanModeClient.savePlanMode(PlanModesWidget.this.fDirtyPlanModes.get(key),
								onEachSavePlanMode.get(key));
					}
				} else {
					// With no dirty views, the plan record is saved directly without waiting on
					// the aggregate future.
					if (shouldSavePlanRecord) {
						PlanModesWidget.this.fItemStore.saveItem(
								PlanModesWidget.this.fPlannedItemsTab.getPlanEditor().getPlanRecord(), onSavePlanRecord);
					}
				}
			}
		};

		// The runnable is handed to the plan editor's save manager, which calls save with a
		// monitor and a result callback.
		this.fPlannedItemsTab.getPlanEditor().getSaveManager().addSaveRunnable(this.fSaveRunnable);
	}

	private IFuture.IResultCallback<ResolvedPlanMode> getSavePlanModeCallback(final IPlanMode oldPlanMode) {
		return new IFuture.IResultCallback<ResolvedPlanMode>() {
			public void call(ResolvedPlanMode resolvedPlanMode) {
				replacePlanMode(resolvedPlanMode);
			}
		};
	}

	/**
	 * Called after a view is saved: it clears the dirty entry, swaps the returned view into the
	 * list under the same id and remembers it to be applied once the save finishes.
	 */
	public void replacePlanMode(ResolvedPlanMode resolvedPlanMode) {
		String resolvedPlanModeId = resolvedPlanMode.getPlanMode().getId();

		// remove the plan mode before from dirty
		this.fDirtyPlanModes.remove(resolvedPlanModeId);

		// replace with new plan mode (in case the plan mode was manipulated)
		ResolvedPlanMode.ResolvedPlanModeList list = getInput();
		list.replacePlanMode(list.getPlanMode(resolvedPlanModeId), resolvedPlanMode);
		this.fPlanModeToReveal = resolvedPlanMode;
	}

	/**
	 * Reports the error status and clears the runnable so the next change registers a new save.
	 */
	private void onSaveError(ISaveResult callback, Object result) {
		callback.saveCompleted(StatusUtil.error(result));
		this.fSaveRunnable = null;
	}

	/**
	 * Refreshes the selection, applies a view replaced by the save, reports success and clears the
	 * runnable for the next change.
	 */
	private void onSaveSuccessful(ISaveResult callback) {
		update();

		if (this.fPlanModeToReveal != null) {
			this.fPlannedItemsTab.applyPlanMode(this.fPlanModeToReveal, true);
			this.fPlanModeToReveal = null;
		}

		callback.saveCompleted(StatusUtil.ok());
		this.fSaveRunnable = null;
	}

	/**
	 * Maps the combo selection to its resolved view and reveals it (falling back to the first
	 * view), then syncs the toolbar toggle and quick filter enablement with the editor's
	 * visibility.
	 */
	public void update() {
		ResolvedPlanMode planMode = this.fInput.getPlanMode(getId(this.fPlanModeSelection.getSelected()));
		reveal(planMode);
		this.fPlanModesAction.setChecked(this.fConfigWidget.isVisible());
		this.fQuickFilterAction.updateEnabled();
	}

	/**
	 * Plan mode entries give their own id; other entries, such as lean plan views, carry a
	 * combined item id whose second part is the view id.
	 */
	private String getId(IUIItem selected) {
		if (selected instanceof IPlanMode) {
			return ((IPlanMode)selected).getId();
		}
		return new CombinedIdentifier(selected.getItemId()).second();
	}

	/**
	 * Makes a view current: it updates the quick filter and selects it in the combo without firing
	 * the selection handler. A null view falls back to the first view in the list.
	 */
	public void reveal(ResolvedPlanMode planMode) {
		// in case no plan mode exists or they are not yet loaded, simply do nothing
		if (this.fInput == null || this.fInput.getPlanModes().length == 0) {
			return;
		}

		if (planMode == null) {
			planMode = this.fInput.getPlanModes()[0];
		}
		this.fCurrentResolvedPlanMode = planMode;
		this.fQuickFilterAction.setCurrentPlanMode(planMode);
		try {
			// The finally block clears the flag even if setSelected throws, so later user
			// selections are not ignored.
			this.fIgnoreSelectionEvent = true;
			this.fPlanModeSelection.setSelected(planMode.getPlanMode());
		} finally {
			this.fIgnoreSelectionEvent = false;
		}
	}

	public void setEnabled(boolean value) {
		this.fPlanModeSelection.setEnabled(value);
	}

	public ToolbarManager getToolbarManager() {
		return this.fToolbarManager;
	}

	public SaveColumnsLayoutAction getSaveColumnsLayoutAction() {
		return this.fSaveColumnsLayoutAction;
	}

	/**
	 * Reloads edit data for the current view if the editor is open, and rebuilds the quick
	 * filter's toolbar item.
	 */
	public void refresh() {
		if (this.fConfigWidget.isVisible()) {
			startEditPlanMode(this.fCurrentResolvedPlanMode);
		}

		this.fToolbarManager.resetItem(this.fQuickFilterAction);
	}

	/**
	 * Builds the strip in dependency order: mass selection toolbar, label, combo, then the actions
	 * that register with the combo, then the quick filter and its filter loading, the info label,
	 * a refresh hook and a topic subscription.
	 */
	@Override
	public void postCreate() {
		super.postCreate();

		this.fMassSelectionAction = new MassSelectionAction(
				new MassSelectionAction.MassSelectionActionAttrs(
						this.fPlannedItemsTab.getViewModel(), this.fPlannedItemsTab.getPlanEditor(),
						(GridViewer) this.fPlannedItemsTab.getViewModel().getViewer()));

		// create toolbar
		this.fMassSelectToolbarManager = new SimpleToolbarManager();
		this.fMassSelectToolbarManager.addItem(this.fMassSelectionAction);
		this.fMassSelectToolbarManager.addItem(new Separator(null));
		this.fMassSelectToolbarManager.createToolbar(this.ftMassSelectToolbar);

		dojo.place(dojo.doc.createTextNode("View As:"), this.ftLabel, dojo.Position.only); //$NON-NLS-1$
		dojo.addClass(this.ftLabel, "sec-label"); //$NON-NLS-1$

		ComboBox.ComboBoxParameters params = new ComboBox.ComboBoxParameters();
		params.selectElement_ARIA_LABEL = "View As:"; //$NON-NLS-1$
		this.fPlanModeSelection = new ComboBox(params);

		this.fPlanModeSelection.getListener().addListener(new ComboBox.ISelectionListener() {
			public void onSelection(IUIItem entry) {
				// Events are ignored while reveal is selecting, before an input exists, and for a
				// cleared selection.
				if (PlanModesWidget.this.fIgnoreSelectionEvent || PlanModesWidget.this.fInput == null || entry == null) {
					return;
				}

				// In on-demand mode, lean plan views store the view id in the second part of their
				// combined item id, and unresolved views are resolved through doSelectedView.
				// Otherwise the entry is assumed to be resolved already.
				if (PlanningUtil1.onDemand) {
					PlannedItemsTab.PlannedItemsTabOptions options = new PlannedItemsTab.PlannedItemsTabOptions();
					options.planMode = ItemType.LeanPlanView == entry.getItemType() ? new CombinedIdentifier(entry.getItemId()).second() : ((IConfigurationElement)entry).getId();

					doSelectedView(entry, options);
				} else {
					PlannedItemsTab.PlannedItemsTabOptions options = new PlannedItemsTab.PlannedItemsTabOptions();
					options.planMode = ((IConfigurationElement)entry).getId();
					ResolvedPlanMode planMode = PlanModesWidget.this.fInput.getPlanModeByItemId(entry.getItemId());

					updateWithPlanMode(planMode, options);
				}
			}
		});
		dojo.place(this.fPlanModeSelection.domNode, this.ftSelection, dojo.Position.only);

		this.fToolbarManager = new ToolbarManager();

		this.fPlanModesAction = new PlanModesAction(this);
		this.fToolbarManager.addItem(this.fPlanModesAction);

		this.fSaveColumnsLayoutAction = new SaveColumnsLayoutAction(this);
		this.fToolbarManager.addItem(this.fSaveColumnsLayoutAction);

		this.fToolbarManager.addItem(new Separator(null));

		this.fQuickFilterAction = new QuickFilterPlanModeAction(this);
		this.fToolbarManager.addItem(this.fQuickFilterAction);

		this.fQuickQueryManager = new QuickQueryTextField(new QuickQueryTextField.QuickQueryTextFieldParams(this));
		dojo.place(this.fQuickQueryManager.domNode, this.ftFilter, dojo.Position.only);
		// Shows the placeholder state from the start.
		this.fQuickQueryManager.resetFilter();
		dojo.addClass(this.ftFilter, "filter"); //$NON-NLS-1$

		IFuture.IResultCallback<IConfigurationElement[]> callback = new IFuture.IResultCallback<IConfigurationElement[]>() {
			public void call(IConfigurationElement[] result) {
				PlanModesWidget.this.fQuickFilterAction.setAvailableFilters((IUIItem[]) (Object) result);
			}
		};
		IFuture<IConfigurationElement[], Object> onItems = Future.newInstance(callback, (IFuture.IResultCallback) Functions.getFunction(this, "onError"), null); //$NON-NLS-1$

		IUIItemHandle[] handles = (IUIItemHandle[]) JSArrays.create();

		// Requests the project area's collection of filter descriptions, keyed by the FilterDesc
		// ordinal; the result fills the "Exclude" menu.
		JSArrays.push(handles,
				UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedIdentifier.of(this.fPlanModeClient.getProjectArea().getItemId(), Integer.valueOf(ItemType.FilterDesc.ordinal()))));
		PlanningClient2.getInstance().getItemStore().withItemCollections(handles, onItems);

		this.fToolbarManager.create(this.ftToolbar);

		dojo.addClass(this.ftInfo, "sec-label"); //$NON-NLS-1$
		InfoWidget infoWidget = new InfoWidget(new InfoWidget.InfoWidgetParameters(this));
		dojo.place(infoWidget.domNode, this.ftInfo);

		this.fInfoToolbarManager = new SimpleToolbarManager();
		this.fInfoToolbarManager.addItem(new Separator(null));
		this.fInfoToolbarManager.createToolbar(this.ftInfo);

        // On an editor refresh any pending save runnable is dropped and the refresh continues
        // right away.
        this.fRefreshParticipant = new RefreshManager.IRefreshParticipant() {
            public void doRefresh(IPlanRecord newPlanRecord, IFuture<Void, Object> future) {
            	PlanModesWidget.this.fSaveRunnable = null;
            	future.callback(null);
            }
        };
        this.fPlanEditor.getRefreshManager().addRefreshContributor(this.fRefreshParticipant);

        // When an explicit rank is applied, the text filter is cleared so every item is visible
        // again.
        this.fRankAppliedHandle = dojo.subscribe("rtc/plans/page/plan/explicitrank/applied", this, new dojo.ITopicListener() { //$NON-NLS-1$
			public void topicInvoked(Object... args) {

				PlanModesWidget.this.fQuickQueryManager.clearFilter();
			}});
	}

	/**
	 * Switches the editor to the view options, reloads edit data if the editor is open and points
	 * the quick filter at the new view.
	 */
	private void updateWithPlanMode(ResolvedPlanMode resolvedPlanMode, PlannedItemsTab.PlannedItemsTabOptions options) {
		this.fPlanEditor.updateViewOptions(options);

		if (this.fConfigWidget.isVisible()) {
			startEditPlanMode(resolvedPlanMode);
		}

		this.fQuickFilterAction.setCurrentPlanMode(resolvedPlanMode);
	}

	/**
	 * Tears down toolbars, the combo, the mass selection action, the refresh hook and the topic
	 * subscription before the widget itself.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		this.fMassSelectToolbarManager.destroy(preserveDom);
		this.fToolbarManager.destroy();
		this.fInfoToolbarManager.destroy(preserveDom);

		this.fPlanModeSelection.destroy(preserveDom);
		this.fMassSelectionAction.destroy();

        this.fPlanEditor.getRefreshManager().removeRefreshContributor(this.fRefreshParticipant);

		if (this.fRankAppliedHandle != null) {
			dojo.unsubscribe(this.fRankAppliedHandle);
		}
		super.destroy(preserveDom);
	}

	/**
	 * Reached only by name through Functions.getFunction, hence the unused warning suppression; it
	 * shows the error through the editor's message service.
	 */
	@SuppressWarnings("unused")
	private void onError(Object error) {
		IMessageService service = this.fPlannedItemsTab.getPlanEditor().getService(IMessageService.class);
		service.showMessage(StatusUtil.error(error));
	}

	/**
	 * A view not yet in the input is resolved as a PlanModeDesc from the entry's item id and added
	 * to the input before switching; a resolved view switches at once.
	 */
	private void doSelectedView(final IUIItem entry, final PlannedItemsTab.PlannedItemsTabOptions options) {
		assert entry != null;

		ResolvedPlanMode planMode = this.fInput.getPlanModeByItemId(entry.getItemId());
		if (planMode == null) {
			// the selected plan view is not resolved yet
			IFuture.IResultCallback<ResolvedPlanMode> callback = new IFuture.IResultCallback<ResolvedPlanMode>() {
				public void call(ResolvedPlanMode resolvedPlanMode) {
					PlanModesWidget.this.fInput.addPlanMode(resolvedPlanMode);
					updateWithPlanMode(resolvedPlanMode, options);
				}
			};
			IFuture<ResolvedPlanMode, Object> onResolvedPlanMode = Future.newInstance(callback, (IFuture.IResultCallback) Functions.getFunction(this, "onError"), null); //$NON-NLS-1$

			IUIItemHandle<IPlanMode> planModeHandle = UIItemHandle.itemHandleFrom(ItemType.PlanModeDesc, entry.getItemId());
			this.fPlanModeClient.resolvePlanViewDesc(planModeHandle, onResolvedPlanMode);
		} else {
			updateWithPlanMode(planMode, options);
		}
	}

	/**
	 * Adds a duplicate of the given view to the input, opens it in the editor and switches the
	 * plan editor to the copy's id.
	 */
	final void duplicatePlanMode(ResolvedPlanMode originalMode) {
		ResolvedPlanMode resolvedPlanMode = originalMode.duplicate();
		getInput().addPlanMode(resolvedPlanMode);

		startEditPlanMode(resolvedPlanMode);

		PlannedItemsTab.PlannedItemsTabOptions options = new PlannedItemsTab.PlannedItemsTabOptions();
		options.planMode = resolvedPlanMode.getPlanMode().getId();
		this.fPlanEditor.updateViewOptions(options);
	}

}
