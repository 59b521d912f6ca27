/*
 * Provides the plan editor's view bar. It holds a combo box of plan views, a toolbar of view
 * actions (create, edit, duplicate, copy from another plan, delete or revert, persist column
 * widths, exclude filters), a delayed text filter and an item count label. Picking a view in the
 * combo box resolves it if needed and passes it to the editor through view options. Edit actions
 * open the separate config widget, and finishing an edit rewrites the shared plan mode through the
 * item store. Changed modes collect in a dirty map, and one save runnable saves them all before
 * the plan record. postCreate must run before setInput, setStaticInput or reveal, and
 * setConfigWidget must be called before any edit or update.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dojox.html.entities;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventListener;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.internal.IFuture;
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
import com.ibm.team.apt.shared.client.internal.RankingMode;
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
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.ToolbarManager;

import java.util.List;

public class PlanModesWidget extends _Widget implements _Templated {
	
	/**
	 * Menu action that creates a shared plan view labeled "New View" with a fresh random id and
	 * one summary column. It adds the view to the widget's input, opens it in the config widget
	 * and switches the editor to it.
	 */
	public static class CreatePlanModeAction extends AbstractAction {

		private final static String ID = Types.getName(CreatePlanModeAction.class);
		private final PlanModesWidget fOuter;

		public CreatePlanModeAction(PlanModesWidget outer) {
			fOuter= outer;
			setCanHandle(true);
			setChecked(false);
			setName("Create View"); //$NON-NLS-1$
			setIcon(PlanImagePool.NEW_PLAN_MODE);
		}

		public String getId() {
			return ID;
		}

		public void handle() {
			PlanningItemStore itemStore= PlanningClient2.getInstance().getItemStore();
			ISharedPlanMode planMode= (ISharedPlanMode) itemStore.newItem(ItemType.SharedPlanModeDesc);
			// initialize plan mode
			SharedPlanModeDTO updates= new SharedPlanModeDTO();
			updates.label= "New View"; //$NON-NLS-1$
			updates.id= PseudoRandomUUID.generate().getUuidValue();
			// initialize column descriptors with the summary column
			ColumnDescriptorDTO summaryColumn= new ColumnDescriptorDTO();
			// The summary attribute is found in the current plan model. The new column stores the
			// handle value of that attribute's description and a width of "100".
			IPlanningAttribute<?> summaryAttribute= fOuter.fPlannedItemsTab.getPlanModel().findAttribute(IPlanItem.SUMMARY);
			summaryColumn.attribute= UIItemHandle.itemHandleFor(summaryAttribute.getDescription()).getHandleValue();
			summaryColumn.width= "100"; //$NON-NLS-1$
			updates.columns= new ColumnDescriptorDTO[] { summaryColumn };
			// The item returned by updateItem replaces the blank one, so the resolved mode below
			// wraps the item that carries the label, id and columns.
			planMode= (ISharedPlanMode) itemStore.updateItem(planMode, updates);
			// The resolved mode is built locally from the new item and a single ColumnDescription
			// with the same width and attribute handle as the DTO column.
			ResolvedPlanMode resolvedPlanMode= new ResolvedPlanMode(planMode, new Object[] { new ColumnDescription(summaryColumn.width, summaryColumn.attribute) });
			// The mode is added to the input before editing starts. Lookups by item id, and the
			// removal of a still-new mode in cancelEditPlanMode, can then find it.
			fOuter.getInput().addPlanMode(resolvedPlanMode);
			fOuter.startEditPlanMode(resolvedPlanMode);

			PlannedItemsTab.PlannedItemsTabOptions options = new PlannedItemsTab.PlannedItemsTabOptions();
			// The view options point at the generated id, which is the id of the new view, so the
			// editor switches to it.
			options.planMode = updates.id;
			fOuter.fPlanEditor.updateViewOptions(options);
		}

		public int getStyle() {
			return 1;
		}
	}

	/**
	 * Toggle for the view selected in the combo box. When unchecked it opens that view in the
	 * config widget, and when checked it cancels the edit. It listens to combo box selection to
	 * set its enabled state and its label.
	 */
	public static class EditPlanModeAction extends AbstractAction implements ComboBox.ISelectionListener {
		public final static String ID = "apt.web.actions.EditPlanMode"; //$NON-NLS-1$
		private final ComboBox fPlanModeSelection;
		private final PlanModesWidget fOuter;

		public EditPlanModeAction(PlanModesWidget outer) {
			fOuter= outer;
			fPlanModeSelection= outer.fPlanModeSelection;
			// Registering with the combo box keeps canHandle and the name current as the selection
			// changes.
			fPlanModeSelection.getListener().addListener(this);
			setChecked(false);
			setName("Edit"); //$NON-NLS-1$
			setIcon(PlanImagePool.EDIT_PLAN_MODE);
		}

		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}
		
		public void handle() {
			boolean checked = isChecked();
			if (checked) {
				fOuter.cancelEditPlanMode();
			} else {
				// handle expects a combo selection. onSelection disables the action whenever the
				// entry is null.
				ResolvedPlanMode planMode= fOuter.fInput.getPlanModeByItemId(fPlanModeSelection.getSelected().getItemId());
				fOuter.startEditPlanMode(planMode);
			}
			// The flag is flipped after the call, so it matches whether the config widget is open.
			// PlanModesAction.setChecked also writes this flag.
			setChecked(! checked);
		}
		
		public void onSelection(IUIItem entry) {
			setCanHandle(entry != null);
			if (entry != null) {
				// The view label is HTML-entity encoded before it goes into the action name, so
				// markup characters in a label show as text.
				String encodedLabel = entities.encode(entry.getLabel());
				setName(NLS.bind("Edit \"${0}\" View", encodedLabel)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Action that duplicates the selected view through duplicatePlanMode. It is enabled only while
	 * the combo box has a selection.
	 */
	public static class CopyPlanModeAction extends AbstractAction implements ComboBox.ISelectionListener {
		public final static String ID = "apt.web.actions.CopyPlanMode"; //$NON-NLS-1$
		private final ComboBox fPlanModeSelection;
		private final PlanModesWidget fOuter;

		public CopyPlanModeAction(PlanModesWidget outer) {
			fOuter= outer;
			fPlanModeSelection= outer.fPlanModeSelection;
			fPlanModeSelection.getListener().addListener(this);
			setChecked(false);
			setName("Duplicate"); //$NON-NLS-1$
			setIcon(PlanImagePool.COPY_PLAN_MODE);
		}

		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}
		
		public void handle() {
			ResolvedPlanMode originalResolvedPlanMode= fOuter.fInput.getPlanModeByItemId(fPlanModeSelection.getSelected().getItemId());
			fOuter.duplicatePlanMode(originalResolvedPlanMode);
		}
		
		public void onSelection(IUIItem entry) {
			setCanHandle(entry != null);
			if (entry != null) {
				String encodedLabel = entities.encode(entry.getLabel());
				setName(NLS.bind("Duplicate \"${0}\" View", encodedLabel)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	/**
	 * Opens a dialog with a plan picker for the plan's project area. When the picker closes with a
	 * plan mode, PlanPickerCloseCallback closes fDialog and duplicates that mode into this plan
	 * through fOuter. For that reason both fields are package-visible.
	 */
	public static class CopyPlanModeFromAnotherPlanAction extends AbstractAction implements ComboBox.ISelectionListener {

		public final static String ID = "apt.web.actions.CopyPlanModeFromAnotherPlan"; //$NON-NLS-1$
		private final ComboBox fPlanModeSelection;
		final PlanModesWidget fOuter;
		Dialog fDialog;
		PlanPickerContent fPlanPickerContent;

		public CopyPlanModeFromAnotherPlanAction(PlanModesWidget outer) {
			fOuter= outer;
			fPlanModeSelection= outer.fPlanModeSelection;
			fPlanModeSelection.getListener().addListener(this);
			setChecked(false);
			setName("Copy Plan View"); //$NON-NLS-1$
			setIcon(PlanImagePool.COPY_ANOTHER_PLAN_MODE);
		}
		
		public String getId() {
			return ID;
		}
		
		public int getStyle() {
			return 1;
		}
		
		public void handle() {
			// The project area handle is built from the current plan record's project area item id
			// and resolved asynchronously by the item store. Errors go to the widget's private
			// onError, which is fetched by name.
			IUIItemHandle<IProjectArea> projectHandle = UIItemHandle.itemHandleFrom(ItemType.ProjectArea, fOuter.fPlanEditor.getPlanRecord().getProjectArea().getItemId());
			IFuture<IProjectArea, Object> onProjectArea = new Future<IProjectArea, Object>();
			onProjectArea.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(fOuter, "onError")); //$NON-NLS-1$
			onProjectArea.setCallback(new IFuture.IResultCallback<IProjectArea>() {
				public void call(IProjectArea projectArea) {
					// The combo selection is read when the project area arrives, not when the
					// action was clicked, and is handed to the picker as the original plan mode.
					ResolvedPlanMode originalPlanMode = fOuter.fInput.getPlanModeByItemId(fPlanModeSelection.getSelected().getItemId());
					fPlanPickerContent = new PlanPickerContent(PlanningClient2.EDITOR, projectArea, new PlanPickerCloseCallback(CopyPlanModeFromAnotherPlanAction.this), null);
					fPlanPickerContent.setOriginalPlanMode(originalPlanMode);
					
					fDialog = new Dialog(new Dialog.DialogAttrs()
					    .title("Copy View")
					    .content(fPlanPickerContent));
					fDialog.show();
				}
			});
			PlanningClient2.getInstance().getItemStore().withItem(projectHandle, onProjectArea);
		}
		
		public void onSelection(IUIItem entry) {
			setCanHandle(entry != null);
			if (entry != null) {
				String encodedLabel = entities.encode(entry.getLabel());
				setName(NLS.bind("Copy From Another Plan...", encodedLabel)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	/**
	 * Deletes the selected view, or reverts it when it is not an original plan mode; the name and
	 * the confirmation text switch on isOriginalPlanMode. fPlanMode holds the affected mode
	 * between handle and the asynchronous onPlanModeDelete.
	 */
	static class DeletePlanModeAction extends AbstractAction implements ComboBox.ISelectionListener {
		public final static String ID = "apt.web.actions.DeletePlanMode"; //$NON-NLS-1$
		private final ComboBox fPlanModeSelection;
		private final PlanModesWidget fOuter;
		private ResolvedPlanMode fPlanMode;

		public DeletePlanModeAction(PlanModesWidget outer) {
			fOuter= outer;
			fPlanModeSelection= outer.fPlanModeSelection;
			fPlanModeSelection.getListener().addListener(this);
			setName("Delete"); //$NON-NLS-1$ 
			setIcon(PlanImagePool.DELETE);
		}

		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}

		public void onSelection(IUIItem entry) {
			// Only shared plan mode entries enable the action. The name is still refreshed
			// whenever the selected entry resolves to a mode in the input.
			setCanHandle(entry.getItemType() == ItemType.SharedPlanModeDesc);
			ResolvedPlanMode planMode = fOuter.fInput.getPlanModeByItemId(fPlanModeSelection.getSelected().getItemId());
			if (planMode != null) {
				String label = planMode.isOriginalPlanMode() ? "Delete \"${0}\" View" : "Revert \"${0}\" View"; //$NON-NLS-1$ //$NON-NLS-2$

				String encodedLabel = entities.encode(entry.getLabel());
				setName(NLS.bind(label, encodedLabel));
			}
		}		

		public void handle() {
			fPlanMode= fOuter.fInput.getPlanModeByItemId(fPlanModeSelection.getSelected().getItemId());
			String question= fPlanMode.isOriginalPlanMode() ? "Proceed with deleting the plan view '${0}'?" //$NON-NLS-1$
					: "Proceed with reverting the plan view '${0}'?"; //$NON-NLS-1$
			// A native browser confirm asks the user. Cancelling returns before any state changes.
			boolean answer= BrowserEnvironment.window.confirm(NLS.bind(question, fPlanModeSelection.getSelected().getLabel()));
			if (!answer) {
				return;
			}
			// The mode is dropped from the dirty map first, so a pending save does not also save
			// the view being deleted.
			fOuter.fDirtyPlanModes.remove(fPlanMode.getPlanMode().getId());

			// A mode that was never saved has nothing to delete on the server. It takes the
			// null-result path of onPlanModeDelete: it is removed from the list and the first
			// combo entry is selected.
			if (fPlanMode.getPlanMode().isNew()) {
				onPlanModeDelete(null);
				return;
			}

			IFuture<ResolvedPlanMode, Object> future= new Future<ResolvedPlanMode, Object>();
			future.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(fOuter, "onError")); //$NON-NLS-1$
			// The success callback is fetched by name so that it runs with this action as its
			// receiver.
			future.setCallback((IFuture.IResultCallback<ResolvedPlanMode>) Functions.getFunction(this, "onPlanModeDelete")); //$NON-NLS-1$
			fOuter.fPlanModeClient.deletePlanMode(fPlanMode, future);
		}
		
		/**
		 * Finishes a delete or a revert. A non-null mode is treated as the reverted replacement:
		 * it takes the old entry's place and the tab re-applies options with refresh on. A null
		 * mode removes the entry and explicitly selects the first remaining combo entry, through
		 * doSelectedView, which resolves that entry first if it is not resolved yet.
		 */
		private void onPlanModeDelete(ResolvedPlanMode planMode) {
			PlannedItemsTab.PlannedItemsTabOptions options = new PlannedItemsTab.PlannedItemsTabOptions();
			options.refresh = true;

			if (planMode != null) {
				fOuter.fInput.replacePlanMode(fPlanMode, planMode);
				options.planMode = planMode.getPlanMode().getId();
				fOuter.fPlannedItemsTab.applyViewOptions(options);
			} else {
				// revert to the first one
				fOuter.fInput.removePlanMode(fPlanMode);
				// explicit plan view selection
				IUIItem selectedItem = fOuter.fPlanModeSelection.getEntries()[0];
				options.planMode = selectedItem.getItemId();
				fOuter.doSelectedView(selectedItem, options);
			}
		}
		
	}

	/**
	 * Toolbar drop-down that groups the five view actions into a popup menu. Its default action is
	 * the edit toggle, and its checked state is kept equal to that toggle's.
	 */
	private static class PlanModesAction extends AbstractAction implements IPopupMenuItem {
		
		private final static String ID = Types.getName(PlanModesAction.class);
		private final CreatePlanModeAction fCreatePlanModeAction;
		private final EditPlanModeAction fEditPlanModeAction;
		private final CopyPlanModeAction fCopyPlanModeAction;
		private final CopyPlanModeFromAnotherPlanAction fCopyFromPlanModeAction;
		private final DeletePlanModeAction fDeletePlanModeAction;

		public PlanModesAction(PlanModesWidget fOuter) {
			fCreatePlanModeAction= new CreatePlanModeAction(fOuter);
			fEditPlanModeAction= new EditPlanModeAction(fOuter);
			fCopyPlanModeAction= new CopyPlanModeAction(fOuter);
			fCopyFromPlanModeAction= new CopyPlanModeFromAnotherPlanAction(fOuter);
			fDeletePlanModeAction= new DeletePlanModeAction(fOuter);
			setCanHandle(true);
			setChecked(false);
			setName("Edit Plan View"); //$NON-NLS-1$
			setIcon(PlanImagePool.EDIT_PLAN_MODE);
		}

		public String getId() {
			return ID;
		}

		/**
		 * Does nothing itself; the popup items and the default edit action carry the behavior.
		 */
		public void handle() {
			
		}

		public int getStyle() {
			return 8;
		}

		public IAbstractItem getDefaultAction() {
			return fEditPlanModeAction;
		}

		public IPopupMenuManager getPopupMenu() {
			// A new menu manager is built on every call, but it reuses the same action instances.
			// Their enabled state and names therefore come from their own selection listeners.
			IPopupMenuManager popupMenuManager= new SimplePopupMenuManager();
			popupMenuManager.addItem(fCreatePlanModeAction);
			popupMenuManager.addItem(fEditPlanModeAction);
			popupMenuManager.addItem(fCopyPlanModeAction);
			popupMenuManager.addItem(fCopyFromPlanModeAction);
			popupMenuManager.addItem(fDeletePlanModeAction);
			return popupMenuManager;
		}
		
		/**
		 * Forwarding keeps the edit toggle's flag equal to this item's. After finishPlanModeEdit
		 * or update sets this item, the edit action's handle then chooses correctly between cancel
		 * and start.
		 */
		public void setChecked(boolean checked) {
			super.setChecked(checked);
			fEditPlanModeAction.setChecked(checked);
		}
	}
	
	/**
	 * The "Exclude" drop-down. It lists the project area's filters that are not instance based,
	 * set once from the collection fetched in postCreate, plus the current view's instance-based
	 * filters, and it toggles them on the current resolved mode. It is enabled only when the
	 * filter list and a current mode both exist and the config widget is hidden.
	 */
	static class QuickFilterPlanModeAction extends AbstractAction implements IPopupMenuItem {
		
		private final static String ID= Types.getName(QuickFilterPlanModeAction.class);

		private final PlanModesWidget fOuter;
		private FilterToggleAction[] fAvailableFilters;
		private FilterToggleAction[] fAvailableInstanceFilters;
		private IFilterDescription[] fCurrentFilters;
		private ResolvedPlanMode fCurrentPlanMode;

		public QuickFilterPlanModeAction(PlanModesWidget outer) {
			fOuter= outer;
			setCanHandle(false);
			setChecked(false);
			setName("Exclude"); //$NON-NLS-1$
			setIcon(PlanImagePool.FILTER);
		}

		public String getId() {
			return ID;
		}

		public void handle() {
		}
		public int getStyle() {
			return 40;
		}
		
		/**
		 * Called from reveal and updateWithPlanMode. Instance-based filters are rebuilt from the
		 * new mode on every call and named after their "expression" parameter, with an empty
		 * string when it is missing. For example, expression "x" gives "Expression - 'x'". These
		 * entries are disabled, so they show their state but cannot be toggled here.
		 */
		void setCurrentPlanMode(ResolvedPlanMode planMode) {
			fCurrentPlanMode= planMode;
			updateEnabled();
			// update available instance filters
			fAvailableInstanceFilters= new FilterToggleAction[0];
			IFilterDescription[] filters= planMode.getConfigurationElements(IFilterDescription.class);
			for (IFilterDescription filter : filters) {
				if (ResolvedPlanMode.isInstanceBased(filter)) {
					FilterToggleAction action= new FilterToggleAction(this, filter);
					String expression= filter.getParameter("expression"); //$NON-NLS-1$
					if (expression == null) {
						expression= ""; //$NON-NLS-1$
					}
					action.setName(NLS.bind("Expression - '${1}'", filter.getLabel(), expression)); //$NON-NLS-1$
					action.setCanHandle(false);
					JSArrays.push(fAvailableInstanceFilters, action);
				}
			}
			updateChecked();
		}
		
		public IPopupMenuManager getPopupMenu() {
			IPopupMenuManager result= new SimplePopupMenuManager();
			fillPopup(result);
			return result;
		}

		/**
		 * Archived filters are listed only when the current mode already uses them, which still
		 * lets that mode turn them off. A separator comes before the instance-based filters.
		 */
		void fillPopup(IPopupMenuManager manager) {
			fetchCurrentFilters();
			for (FilterToggleAction filter : fAvailableFilters) {
				IFilterDescription filterDesc= filter.getFilterDescription();
				if (isCurrentFilter(filterDesc) || !filterDesc.isArchived()) {
					manager.addAction(filter);
				}
			}
			manager.addItem(new Separator(null));
			for (FilterToggleAction filter : fAvailableInstanceFilters) {
				manager.addAction(filter);
			}
		}

		/**
		 * Instance-based items are skipped here because setCurrentPlanMode supplies those from the
		 * current mode.
		 */
		void setAvailableFilters(IUIItem[] result) {
			fAvailableFilters= new FilterToggleAction[0];
			for (IUIItem item : result) {
				if (!ResolvedPlanMode.isInstanceBased(item)) {
					JSArrays.push(fAvailableFilters, new FilterToggleAction(this, (IFilterDescription) item));
				}
			}
			updateEnabled();
		}

		/**
		 * Matches by filter id, not by object, against the list last fetched from the current
		 * mode.
		 */
		boolean isCurrentFilter(IFilterDescription filterDesc) {
			for (IFilterDescription filter : fCurrentFilters) {
				if (filter.getId() == filterDesc.getId()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * The cached list is re-read after adding or removing, so the next isCurrentFilter call
		 * and each toggle's isChecked see the change.
		 */
		void toggleFilter(IFilterDescription filterDesc) {
			if (isCurrentFilter(filterDesc)) {
				fCurrentPlanMode.removeConfigurationElement(filterDesc);
			} else {
				fCurrentPlanMode.addConfigurationElement(filterDesc);
			}
			fetchCurrentFilters();
		}
		
		private void fetchCurrentFilters() {
			fCurrentFilters= fCurrentPlanMode.getConfigurationElements(IFilterDescription.class);
		}

		private void updateEnabled() {
			// Requires both a loaded filter list and a current mode, and stays disabled while the
			// config widget is visible.
			this.setCanHandle(fAvailableFilters != null && fCurrentPlanMode != null && !fOuter.fConfigWidget.isVisible());
		}

		/**
		 * Copies the current membership into the checked flag of every toggle in both lists.
		 */
		public void updateChecked() {
			fetchCurrentFilters();
			for (FilterToggleAction filter : fAvailableFilters) {
				filter.setChecked(isCurrentFilter(filter.fFilterDesc));
			}
			for (FilterToggleAction filter : fAvailableInstanceFilters) {
				filter.setChecked(isCurrentFilter(filter.fFilterDesc));
			}
		}

		public IAbstractItem getDefaultAction() {
			return null;
		}
	}
	
	/**
	 * Search box that filters the planned items by free text. Key presses are delayed by 600 ms,
	 * then the trimmed text becomes the QuickQueryTextFilter expression and the view model
	 * refreshes its filters. The box stays disabled until the plan model has initialized the
	 * attributes the filter depends on. The text "Type to Filter" is also the reset value, and
	 * fIsFilterReset records whether the box is in that state.
	 */
	static class QuickQueryTextField extends _Widget implements PlanEditor.IPlanLoadListener {
 
		final PlanModesWidget fOuter;
		HTMLInputElement fTextField;
		/**
		 * Id of the pending delay timer, or null when none is scheduled.
		 */
		Integer timeoutId;
		QuickQueryTextFilter fTextFilter;
		boolean fIsFilterReset = true;
		/**
		 * Last applied trimmed text; an empty string after a reset.
		 */
		String fFilterValue;

		private static class QuickQueryTextFieldParams extends _Widget._WidgetParameters {
			public PlanModesWidget fOuter;

			public QuickQueryTextFieldParams(PlanModesWidget fOuter) {
				this.fOuter = fOuter;
			}
		}

		public QuickQueryTextField(QuickQueryTextFieldParams params) {
			super(params);
			fOuter= params.fOuter;
			fTextFilter= new QuickQueryTextFilter();
		}

		@Override
		public void postCreate() {
			super.postCreate();
			
			fTextField = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs()
			    .type("search") //$NON-NLS-1$
			    .disabled(true)
			    .title("Filter Items")); //$NON-NLS-1$
			dojo.attr(fTextField, "placeholder", "Type to Filter"); //$NON-NLS-1$ //$NON-NLS-2$
			dijit.setWaiState(fTextField, "label", "Filter Items"); //$NON-NLS-1$ //$NON-NLS-2$
			domNode.appendChild(fTextField);
			// Clicking while the reset text is shown clears it and removes the disabled styling,
			// so the user types into an empty box.
			connect(fTextField, MouseEventType.CLICK, new EventListener() {
				public void doEvent(Event e) {
					if (fTextField.value == "Type to Filter") { //$NON-NLS-1$
						fTextField.value = ""; //$NON-NLS-1$
						dojo.removeClass(fTextField, "conditionFilterDisabled"); //$NON-NLS-1$
					}
				}
			});
			connect(fTextField, KeyboardEventType.KEY_PRESS, new EventListener() {
				public void doEvent(Event e) {
					onChange();
				}
			});
			// Leaving the box with no applied text restores the reset text and styling.
			connect(fTextField, EventType.BLUR, new EventListener() {
				public void doEvent(Event e) {
					if (fFilterValue == "" || fFilterValue == null) { //$NON-NLS-1$
						resetFilter();
					}
				}
			});
			// Registers for plan loads so the filter's attributes can be initialized once a plan
			// model exists.
			fOuter.fPlannedItemsTab.getPlanEditor().withPlanModel(this);
		}

		public void resetFilter() {
			if (fTextField != null) {
				fTextField.value = "Type to Filter"; //$NON-NLS-1$
				fFilterValue = ""; //$NON-NLS-1$
				dojo.addClass(fTextField, "conditionFilterDisabled"); //$NON-NLS-1$
				fIsFilterReset = true;
			}
		}
		
		public void onBeforePlanLoad() {
		}

		/**
		 * Re-applies the current keyword whenever a plan element is created, so new items are
		 * filtered too. It then initializes the filter's dependent attributes for all elements.
		 * Only success enables the box; errors are dropped and leave it disabled.
		 */
		public void onPlanLoaded(IPlanModel planModel) {
			planModel.addCreationListener(new IPlanElement.IPlanElementCreationListener() {
				public void onCreate(IPlanElement item) {
					updateKeyword(fFilterValue);
				}
			});
			
			IFuture.IResultCallback<Void> onSuccess= new IFuture.IResultCallback<Void>() {
				public void call(Void otherwise) {
					fTextField.disabled= false;
				}};
			IFuture.IResultCallback<Object> onError=  new IFuture.IResultCallback<Object>() {
				public void call(Object otherwise) {
					// errors are ignored
			}};
			planModel.initialize(fTextFilter.getDependentAttributes(), planModel.getAllPlanElements(), Future.newInstance(onSuccess, onError, null));
		}

		/**
		 * Each key press clears the previous timer and schedules a new one, so only the last press
		 * within 600 ms takes effect. For example, typing "abc" quickly applies "abc" once, 600 ms
		 * after the "c". If the box still shows the reset text, the stored value is kept but is
		 * applied again.
		 */
		final void onChange() {
			BrowserEnvironment.window.clearTimeout(timeoutId);
			timeoutId = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() { public void run() {
				if (fTextField.value != "Type to Filter") { //$NON-NLS-1$
					if (fIsFilterReset) {
						dojo.removeClass(fTextField, "conditionFilterDisabled"); //$NON-NLS-1$
					}
					fFilterValue = dojo.trim(fTextField.value);
					fIsFilterReset = false;
				}
				updateKeyword(fFilterValue);
				timeoutId= null;
			}}, 600);
		}

		public void updateKeyword(String keyword) {
			fTextFilter.setExpression(keyword);
			fOuter.fPlannedItemsTab.getViewModel().refreshFilters();
		}

		/**
		 * Called after an explicit rank is applied. It restores the reset text and applies an
		 * empty keyword.
		 */
		public void clearFilter() {
			resetFilter();
			updateKeyword(""); //$NON-NLS-1$
		}
	}

	/**
	 * Menu entry for one filter. isChecked is computed live from the owning action's current
	 * filters instead of from a stored flag, and handle toggles the filter on the current mode.
	 * The entry's id is the filter description's id.
	 */
	static class FilterToggleAction extends AbstractAction {
		private final QuickFilterPlanModeAction fOuter;
		private final IFilterDescription fFilterDesc;

		FilterToggleAction(QuickFilterPlanModeAction outer, IFilterDescription filterDesc) {
			fOuter= outer;
			fFilterDesc= filterDesc;
			setName(filterDesc.getLabel());
			setCanHandle(true);
		}

		public String getId() {
			return fFilterDesc.getId();
		}

		public boolean isChecked() {
			return fOuter.isCurrentFilter(fFilterDesc);
		}

		public void handle() {
			fOuter.toggleFilter(fFilterDesc);
		}

		public int getStyle() {
			return 4;
		}

		public IFilterDescription getFilterDescription() {
			return fFilterDesc;
		}

	}

	
	/**
	 * Label that shows counts such as "(3 items excluded, all items selected)". The total and
	 * excluded counts are recomputed after each view model update, and the selected count on each
	 * selection change. Each count is cached, so either event can redraw the full text.
	 */
	static class InfoWidget extends _Widget implements IViewModel.ISelectionChangeListener {
		private static final String COMMA_SPACE= ", "; //$NON-NLS-1$
		private static final String SPACE= " "; //$NON-NLS-1$
		final PlanModesWidget fOuter;
		private HTMLElement fLabel;
		private int fTotalItems;
		private int fVisibleItems;
		private int fSelectedItems;
		private IViewModel.IPostUpdateRunnerHandle fPostUpdateRunnable;

		public static class InfoWidgetParameters extends _Widget._WidgetParameters {
			public PlanModesWidget outer;
			public InfoWidgetParameters(PlanModesWidget outer) {
				this.outer = outer;
			}
		}

		public InfoWidget(InfoWidgetParameters args) {
			super(args);
			fOuter= args.outer;
			fSelectedItems= 0;
			fVisibleItems= 0;
			fTotalItems= 0;
		}

		@Override
		public void postCreate() {
			super.postCreate();
			fLabel= (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs(), domNode);
			final ViewModel viewModel= fOuter.fPlannedItemsTab.getViewModel();
			fPostUpdateRunnable= viewModel.addPostUpdateRunnable(new IViewModelUpdateFunction<Void, RuntimeException>() {
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
			    	// A read pass over all entries. Index 0 counts entries whose element is a plan
			    	// element, and index 1 counts those of them that are not visible.
			    	final int[] totalAndVisible= fOuter.fPlannedItemsTab.getViewModel().readModel(new IViewModelReadFunction<int[], RuntimeException>() {

						public int[] run(IViewModelReader readAccessor) throws RuntimeException {
							final int[] totalAndVisible= new int[2];
							readAccessor.accept(new IViewEntryVisitor() {

								public boolean visit(IViewEntry<?> entry) {
									if (entry.getElement() instanceof IPlanElement) {
										totalAndVisible[0] += 1;
										if (!entry.isVisible()) {
											totalAndVisible[1] += 1;
										}
									}
									return true;
								}
							}, null);
							return totalAndVisible;
						}
			    	});
					// The excluded count comes from the view model's filtered set and includes
					// only entries whose plan element adapts to a plan item.
					JSMap<IViewEntry<?>> filteredItems= viewModel.getFilteredSet();
					int modelFilteredItems= 0;
					for (IViewEntry<?> entry : filteredItems.values()) {
						Object element= entry.getElement();
						if (element instanceof IPlanElement) {
							if (((IPlanElement)element).getAdapter(IPlanItem.class) instanceof IPlanItem) {
								modelFilteredItems++;
							}
						}
					}
					update(totalAndVisible[0], modelFilteredItems, null);
					return null;
				}
			}, false);
			viewModel.addSelectionListener(this);
		}

		@Override
		public void destroy(boolean preserveDom) {
			// Removing the post-update runnable stops the view model from calling into this widget
			// after it is destroyed.
			if (fPostUpdateRunnable != null) {
				fOuter.fPlannedItemsTab.getViewModel().removePostUpdateRunnable(fPostUpdateRunnable);
			}
			super.destroy(preserveDom);
		}

		/**
		 * A selected entry counts when its gadget is a plan item row or when it has no gadget, so
		 * entries drawn by other gadget types are left out.
		 */
		public void selectionChanged(List<IViewEntry<?>> selectedEntries) {
			int selectedEntriesSize= 0;
			for (IViewEntry<?> entry : selectedEntries) {
				GridViewer viewer= (GridViewer)fOuter.fPlannedItemsTab.getViewModel().getViewer();
				ViewEntryGadget viewEntryGadget= viewer.getViewEntryGadget(entry);
				if (viewEntryGadget == null || (Object) viewEntryGadget instanceof PlanItemRow) {
					selectedEntriesSize++;
				}
			}
			update(null, null, selectedEntriesSize);
		}

		/**
		 * A null argument keeps the cached value, so each listener updates only its own count.
		 * Each part reads "all items" when its count equals a non-zero total, "1 item" for one, "N
		 * items" above one, and is left out at zero. The label is emptied when both parts are left
		 * out. Example: total 10, excluded 10, selected 2 gives "(all items excluded, 2 items
		 * selected)".
		 */
		final void update(Integer total, Integer visible, Integer selected) {
			if (total != null) {
				fTotalItems= total;
			}
			if (visible != null) {
				fVisibleItems= visible;
			}
			if (selected != null) {
				fSelectedItems= selected;
			}
			String filteredPart;
			String selectedPart;
			if (fTotalItems > 0 && fTotalItems == fVisibleItems) {
				filteredPart= join(SPACE, "all items", "excluded"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (fVisibleItems == 1) {
				filteredPart= join(SPACE, "1 item", "excluded"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (fVisibleItems > 0) {
				filteredPart= join(SPACE, NLS.bind("${0} items", fVisibleItems), "excluded"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				filteredPart= null;
			}
			if (fTotalItems > 0 && fTotalItems == fSelectedItems) {
				selectedPart= join(SPACE, "all items", "selected"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (fSelectedItems == 1) {
				selectedPart= join(SPACE, "1 item", "selected"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (fSelectedItems > 0) {
				selectedPart= join(SPACE, NLS.bind("${0} items", fSelectedItems), "selected"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				selectedPart= null;
			}
			String infoString;
			if (filteredPart != null && selectedPart != null) {
				infoString= join(COMMA_SPACE, filteredPart, selectedPart);
			} else if (filteredPart != null) {
				infoString= filteredPart;
			} else if (selectedPart != null) {
				infoString= selectedPart;
			} else {
				infoString= null;
			}
			if (infoString != null) {
				// Position.only replaces any text already in the label.
				dojo.place(dojo.doc.createTextNode(NLS.bind("(${0})", infoString)), fLabel, dojo.Position.only); //$NON-NLS-1$
			} else {
				dojo.empty(fLabel);
			}
		}

		private static String join(String sep, String...strings) {
			return JSArrays.join(strings, sep);
		}
	}

	/**
	 * Constructor parameters. All three are copied into final fields when the widget is
	 * constructed, so they must be set beforehand.
	 */
	public static class PlanModesWidgetParams extends _Widget._WidgetParameters {
		public PlanEditor planEditor;
		public PlannedItemsTab plannedItemsTab;
		public PlanModeClient planModeClient;
	}
	
	/**
	 * Location of the widget's HTML template. The ft* elements below are read here but never
	 * assigned, so they must be filled from that template.
	 */
	@InitializeInPrototype
	String templatePath= dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/config/templates/PlanModesWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$

	HTMLElement ftMassSelectToolbar;
	HTMLElement ftLabel;
	HTMLElement ftSelection;
	HTMLElement ftToolbar;
	HTMLElement ftFilter;	
	HTMLElement ftInfo;

	private ResolvedPlanMode.ResolvedPlanModeList fInput;
	/**
	 * Keeps the combo box in step with the input list. Change type 1 adds the mode's item and
	 * reveals it, type 2 removes it, and other types are ignored. Events that arrive while no
	 * input is set are dropped.
	 */
	private final ResolvedPlanMode.IResolvedPlanModeListener fPlanModeListListener= new ResolvedPlanMode.IResolvedPlanModeListener() {
		public void onChanged(int type, ResolvedPlanMode resolvedPlanMode) {
			ResolvedPlanMode.ResolvedPlanModeList input= getInput();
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
			}
		}
	};
	final PlanEditor fPlanEditor;
	final PlannedItemsTab fPlannedItemsTab;
	public final PlanModeClient fPlanModeClient;
	private PlanModeConfigWidget fConfigWidget;
	private ComboBox fPlanModeSelection;
	/**
	 * Set while reveal changes the combo selection in code, so the selection listener does not
	 * treat the change as a user choice and re-apply view options.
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
	 * Plan modes with unsaved changes, keyed by plan mode id. checkPlanMode fills it,
	 * replacePlanMode drains it after each save, and the delete action prunes it.
	 */
	private final JSMap<IPlanMode> fDirtyPlanModes;
	/**
	 * The registered save runnable, or null when none is pending. setNeedsSave registers at most
	 * one, and it is cleared after a save succeeds or fails and on every editor refresh.
	 */
	private ISaveRunnable fSaveRunnable;
	/**
	 * Plan record captured by planModeChanged. When it is set, the save runnable also saves the
	 * record.
	 */
	private IPlanRecord fCurrentPlanRecord;
	private ResolvedPlanMode fCurrentResolvedPlanMode;
	/**
	 * Last mode swapped in from a save result. It is re-applied to the tab after the whole save
	 * finishes.
	 */
	private ResolvedPlanMode fPlanModeToReveal;
	private SaveColumnsLayoutAction fSaveColumnsLayoutAction;
	private RefreshManager.IRefreshParticipant fRefreshParticipant;
	private MassSelectionAction fMassSelectionAction;
	private dojo.SubscribeHandle fRankAppliedHandle;

	public PlanModesWidget(PlanModesWidgetParams params) {
		super(params);
		fPlanEditor= params.planEditor;
		fPlannedItemsTab= params.plannedItemsTab;
		fPlanModeClient= params.planModeClient;
		fIgnoreSelectionEvent= false;
		fItemStore= PlanningClient2.getInstance().getItemStore();
		fDirtyPlanModes= new JSMap<IPlanMode>();
	}
	
	public void setConfigWidget(PlanModeConfigWidget planModeConfigWidget) {
		fConfigWidget= planModeConfigWidget;
	}

	public ResolvedPlanMode.ResolvedPlanModeList getInput() {
		return fInput;
	}

	/**
	 * Moves the change listener from the old list to the new one and refills the combo box with
	 * every mode of the new list. The previous current mode is selected again only if an entry
	 * with the same item id is still there. A null input just leaves the combo box empty.
	 */
	public void setInput(ResolvedPlanMode.ResolvedPlanModeList input) {
		if (fInput != null) {
			fInput.getListeners().removeListener(fPlanModeListListener);
		}
		this.fInput= input;
		fPlanModeSelection.removeAll();
		if (fInput != null) {
			fInput.getListeners().addListener(fPlanModeListListener);
			ResolvedPlanMode[] planModes= fInput.getPlanModes();
			IUIItem[] entries= (IUIItem[])dojo.map(planModes, new dojo.Mapper<ResolvedPlanMode,IUIItem>() {public IUIItem map(ResolvedPlanMode element, int index, ResolvedPlanMode[] array) {
					return element.getPlanMode();
				}});
			fPlanModeSelection.add(entries);
			if (fCurrentResolvedPlanMode != null) {
				final String currentId= fCurrentResolvedPlanMode.getPlanMode().getItemId();
				boolean currentPlanModeStillExists = dojo.some(planModes, new dojo.Selector<ResolvedPlanMode>() { public boolean select(ResolvedPlanMode planMode, int index, ResolvedPlanMode[] array) {
					if (planMode.getPlanMode().getItemId() == currentId)
						return true;
					return false;
				}});
				if (currentPlanModeStillExists) {
					fPlanModeSelection.setSelected(fCurrentResolvedPlanMode.getPlanMode());
				}
			}
		}
	}

	/**
	 * Returns handles for the entries currently in the combo box, with each entry treated as a
	 * plan mode.
	 */
	public IUIItemHandle<IPlanMode>[] getPlanViewHandles() {
		return (IUIItemHandle<IPlanMode>[]) dojo.map(fPlanModeSelection.getEntries(), new dojo.Mapper<IUIItem, IUIItemHandle<IPlanMode>>() {
			public IUIItemHandle<IPlanMode> map(IUIItem element, int index, IUIItem[] array) {
				return UIItemHandle.itemHandleFor((IPlanMode) element);
			}
		});
	}

	/**
	 * set input that should not be modified
	 */
	public void setStaticInput(ResolvedPlanMode.ResolvedPlanModeList newResolvedPlanMode, IUIItem[] simplePlanViews) {
		// Like setInput, except the combo box is filled from the given simple plan view items and
		// not from the list's modes. Entries can therefore exist that the list has not resolved;
		// doSelectedView resolves those when they are picked.
		if (fInput != null) {
			fInput.getListeners().removeListener(fPlanModeListListener);
		}
		this.fInput = newResolvedPlanMode;
		fPlanModeSelection.removeAll();
		if (fInput != null) {
			fInput.getListeners().addListener(fPlanModeListListener);
			fPlanModeSelection.add(simplePlanViews);
			if (fCurrentResolvedPlanMode != null) {
				final String currentId = fCurrentResolvedPlanMode.getPlanMode().getItemId();
				boolean currentPlanModeStillExists = dojo.some(simplePlanViews, new dojo.Selector<IUIItem>() {
					public boolean select(IUIItem planMode, int index, IUIItem[] array) {
						if (planMode.getItemId() == currentId)
							return true;
						return false;
					}
				});
				if (currentPlanModeStillExists) {
					fPlanModeSelection.setSelected(fCurrentResolvedPlanMode.getPlanMode());
				}
			}
		}
	}

	/**
	 * Loads the mode's edit data under the tab's progress service. When the data arrives, it adds
	 * the quick query definition and plan model, applies the edited mode to the tab, shows the
	 * config widget with that data and checks the edit toggle. Load errors go to onError.
	 */
	void startEditPlanMode(final ResolvedPlanMode planMode) {
		// $this captures the widget so onError can be looked up by name inside the anonymous
		// runnable.
		final PlanModesWidget $this= this;
		IProgressService service= (IProgressService) fPlannedItemsTab.getService(IProgressService.class);
		service.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {

			public Void run(IProgressMonitor monitor) throws RuntimeException {
				monitor.beginTask("Loading Edit Data", 1);
				final IFuture.IResultCallback<Object> errCallback= (IFuture.IResultCallback<Object>) Functions.getFunction($this, "onError"); //$NON-NLS-1$
				IFuture.IResultCallback<PlanModeConfigWidget.PlanModeEditData> callback= new IFuture.IResultCallback<PlanModeConfigWidget.PlanModeEditData>() {
					public void call(PlanModeConfigWidget.PlanModeEditData result) {
						result.quickQueryDefinition= fPlannedItemsTab.getQuickQueryDefinition();
						result.planModel= fPlannedItemsTab.getPlanModel();
						fPlannedItemsTab.applyPlanMode(result.planMode, true);
						fConfigWidget.setVisible(true);
						fConfigWidget.setInput(result);
						fQuickFilterAction.updateEnabled();
						fPlanModesAction.setChecked(true);
					}
				};
				IFuture<PlanModeConfigWidget.PlanModeEditData, Object> onEditData= Future.newInstance(callback, errCallback, monitor);
				fPlanModeClient.fetchPlanModeEditData(planMode, onEditData);
				return null;
			}

		});
		if (planMode.getPlanMode().isNew()) {
			// force revealing new plan view entry for users
			reveal(planMode);
		}
	}

	/**
	 * Hides the config widget and shows again the view that was being edited. A mode that was
	 * never saved is removed from the input instead, and the list's default mode is shown. update
	 * first syncs selection and action states from the combo box, then the chosen mode is
	 * revealed.
	 */
	void cancelEditPlanMode() {
		fConfigWidget.setVisible(false);
		PlanModeConfigWidget.PlanModeEditData editData= fConfigWidget.getInput();
		ResolvedPlanMode toReveal;
		if (editData.originalPlanMode.getPlanMode().isNew()) {
			fInput.removePlanMode(editData.originalPlanMode);
			toReveal= fInput.getDefaultPlanMode();
		} else {
			toReveal= editData.originalPlanMode;
		}
		fPlannedItemsTab.applyPlanMode(toReveal, true);
		update();
		reveal(toReveal);
	}

	/**
	 * Called when the config widget completes an edit. It records and queues the new mode, closes
	 * the editor, and clears the edit toggle and filter enablement.
	 */
	void finishPlanModeEdit(ResolvedPlanMode originalPlanMode, ResolvedPlanMode newPlanMode) {
		planModeChanged(originalPlanMode, newPlanMode);
		fConfigWidget.setVisible(false);
		fPlanModesAction.setChecked(false);
		fQuickFilterAction.updateEnabled();
	}

	/**
	 * Replaces the mode in the input and makes it current, and captures the plan record so the
	 * save includes it. It then queues the mode and any default-view change for saving, and
	 * applies and reveals the new mode. SaveColumnsLayoutAction also calls it with the same mode
	 * as old and new.
	 */
	private void planModeChanged(ResolvedPlanMode originalPlanMode, ResolvedPlanMode newPlanMode) {
		getInput().replacePlanMode(originalPlanMode, newPlanMode);
		this.fCurrentResolvedPlanMode= newPlanMode;
		fCurrentPlanRecord= this.fPlannedItemsTab.getPlanEditor().getPlanRecord();
		checkPlanMode();
		checkDefaultPlanMode();
		fPlannedItemsTab.applyPlanMode(newPlanMode, true);
		update();
		reveal(newPlanMode);
	}

	/**
	 * If the config widget changed the default view, the new default's id is written into the plan
	 * record through the item store and a save is scheduled.
	 */
	private void checkDefaultPlanMode() {
		if (fConfigWidget.defaultPlanModeIsDirty()) {
			IterationPlanDTO iterationUpdates = new IterationPlanDTO();
			iterationUpdates.defaultPlanMode = fConfigWidget.getCurrentDefaultPlanMode().getPlanMode().getId();
			fItemStore.updateItem(fCurrentPlanRecord, iterationUpdates);
			setNeedsSave();
		}
	}

	/**
	 * Only a dirty mode is turned into a DTO. The plan type is fetched first, because plain
	 * PlanModeDesc items and new modes are scoped to its id.
	 */
	private void checkPlanMode() {
		if (fCurrentResolvedPlanMode.isDirty()) {

			Future<IPlanType, Object> onPlanType= new Future<IPlanType, Object>();
			onPlanType.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(this, "onError"));
			onPlanType.setCallback(new IFuture.IResultCallback<IPlanType>() {
				public void call(IPlanType planType) {

					// Every section starts null or empty, and the loop below fills only what the
					// mode holds now.
					SharedPlanModeDTO updates= new SharedPlanModeDTO();
					updates.barMode= null;
					updates.viewMode= null;
					updates.groupMode= null;
					updates.sortMode= null;
					updates.filters= JSArrays.<ConfigurationDTO>create();
					updates.columns= JSArrays.<ColumnDescriptorDTO>create();
					updates.colors= JSArrays.<ColorizeDTO>create();
					updates.checks= JSArrays.<String>create();

					// preserve plan mode label
					updates.label= fCurrentResolvedPlanMode.getLabel();
					// Each configuration element goes to its DTO slot by type. View, sort and
					// filter elements reuse their source DTO. The group mode and checked
					// attributes become item handle strings. Columns and colorings are copied
					// field by field, and bars store their identifier. For single-valued kinds, a
					// later element overwrites an earlier one.
					for (Object element : fCurrentResolvedPlanMode.getAllConfigurationElements()) {
						if (element instanceof IViewModeDescription) {
							updates.viewMode= (ConfigurationDTO) (Object) ((ViewModeDescription)element).getSource();	
						} else if (element instanceof IGroupModeDescription) {
							updates.groupMode= UIItemHandle.itemHandleFor((IGroupModeDescription)element).getHandleValue();
						} else if (element instanceof ISortModeDescription) {
							updates.sortMode= (ConfigurationDTO) (Object) ((SortModeDescription)element).getSource();
						} else if (element instanceof IFilterDescription) {
							JSArrays.push(updates.filters, (ConfigurationDTO) (Object) ((FilterDescription)element).getSource());
						} else if (element instanceof IColumnDescription) {
							IColumnDescription desc= (IColumnDescription) element;
							ColumnDescriptorDTO dto= new ColumnDescriptorDTO();
							dto.attribute= desc.getAttribute().getHandleValue();
							// A width that is JavaScript undefined is stored as null.
							dto.width= (desc.getWidth() != Undefined.VALUE()) ? (desc.getWidth()) : null;
							dto.parameters= new ParameterDTO[0];
							String[] keys= desc.getParameterKeys();
							// Each column parameter key is copied with its value, so a column with
							// keys a and b gets two ParameterDTO entries in the same order.
							for (int i= 0; i < keys.length; i++) {
								ParameterDTO param= new ParameterDTO();
								param.key= keys[i];
			            		param.value= desc.getParameter(keys[i]);
								JSArrays.push(dto.parameters, param);
							}
							JSArrays.push(updates.columns, dto);
						} else if (element instanceof IPlanningAttributeDescription) {
							String handleValue= UIItemHandle.itemHandleFor((IPlanningAttributeDescription)element).getHandleValue();
							JSArrays.push(updates.checks, handleValue);
						} else if (element instanceof IColorizeDescription) {
							IColorizeDescription desc= (IColorizeDescription) element;
							ColorizeDTO dto= new ColorizeDTO();
							dto.color= desc.getColor();
							dto.enabled= desc.isEnabled();
							dto.expression= desc.getExpression();
							dto.label= desc.getLabel();
							dto.priority= desc.getPriority();
							JSArrays.push(updates.colors, dto);
						} else if (element instanceof Bars) {
							updates.barMode = ((Bars)element).getIdentifier();
						}
					}

					String projectAreaId= fPlannedItemsTab.getPlanEditor().getPlanRecord().getProjectArea().getItemId();
					// Defaults fill the required modes when no element supplied them: the backlog
					// view mode, no grouping (as a group mode handle scoped to the project area)
					// and creation sort.
					if (updates.viewMode == null) {
						updates.viewMode= new ConfigurationDTO();
						updates.viewMode.id= "com.ibm.team.apt.internal.viewmode.backlog";
					}
					if (updates.groupMode == null) {
						updates.groupMode= UIItemHandle.itemHandleFrom(ItemType.GroupModeDesc, CombinedIdentifier.of(projectAreaId, "com.ibm.team.apt.groupmode.none")).getHandleValue();
					}
					if (updates.sortMode == null) {
						updates.sortMode= new ConfigurationDTO();
						updates.sortMode.id= "com.ibm.team.apt.sortmode.creation";
					}
					IPlanMode planMode = fCurrentResolvedPlanMode.getPlanMode();
					// Owner and scope are set only for plain plan mode items or new ones, using
					// the plan record's owner and the plan type id.
					if (planMode.getItemType() == ItemType.PlanModeDesc || planMode.isNew()) {
						updates.owner= fCurrentPlanRecord.getOwner().getHandleValue();
						updates.scope = planType.getId();
					}
					// The mode is queued by id before its item is updated. A second change to the
					// same mode only overwrites that entry.
					fDirtyPlanModes.put(planMode.getId(), planMode);

		    		PlanningItemStore store= PlanningClient2.getInstance().getItemStore();
					store.updateItem(planMode, updates);
					setNeedsSave();
				}
			});

			fItemStore.withItem(fCurrentPlanRecord.getPlanType(), onPlanType);
		}
	}

	/**
	 * Registers at most one save runnable with the save manager until it finishes. When it runs,
	 * it sends a save for every dirty mode and joins them through a FinallyFuture, whose callback
	 * then saves the plan record if one was captured. With no dirty modes, only the plan record is
	 * saved.
	 */
	private void setNeedsSave() {
		if (fSaveRunnable != null) {
			return;
		}

		fSaveRunnable = new ISaveRunnable() {
			public void save(IProgressMonitor monitor, ISaveResult callback) {
				// Both flags are read when the save runs, not when the runnable was registered, so
				// changes made in between are included.
				final boolean shouldSavePlanRecord = fCurrentPlanRecord != null;
				final boolean shouldSavePlanModes = fDirtyPlanModes.keys().length > 0;

				IFuture.IResultCallback<Object> errorCallback = new IFuture.IResultCallback<Object>() {
					public void call(Object result) {
						onSaveError(callback, result);						
					}
				};

				IFuture<IPlanRecord, Object> onSavePlanRecord = new Future<IPlanRecord, Object>();
				onSavePlanRecord.setErrCallback(errorCallback);
				onSavePlanRecord.setCallback(new IFuture.IResultCallback<IPlanRecord>() {
					public void call(IPlanRecord result) {
						fPlannedItemsTab.getPlanEditor().updatePlanModel(result);
						onSaveSuccessful(callback);
					}
				});

				FinallyFuture<ResolvedPlanMode, Object> onSaveAllPlanModes = new FinallyFuture<ResolvedPlanMode, Object>();
				onSaveAllPlanModes.setErrCallback(errorCallback);
				onSaveAllPlanModes.setCallback(new IFuture.IResultCallback<ResolvedPlanMode>() {
					public void call(ResolvedPlanMode result) {
						if (shouldSavePlanRecord) {
							fItemStore.saveItem(fCurrentPlanRecord, onSavePlanRecord);
						} else {
							onSaveSuccessful(callback);
						}
					}
				});

				// Every per-mode future is registered with onSaveAllPlanModes through waitFor
				// before any save request is sent. Each success swaps the saved mode into the
				// input through replacePlanMode.
				JSMap<IFuture<ResolvedPlanMode, Object>> onEachSavePlanMode = new JSMap<IFuture<ResolvedPlanMode,Object>>();
				for (String key : fDirtyPlanModes.keys()) {
					IPlanMode oldPlanMode = fDirtyPlanModes.get(key);
					Future<ResolvedPlanMode, Object> onSavePlanMode = new Future<ResolvedPlanMode, Object>();
					onSavePlanMode.setCallback(getSavePlanModeCallback(oldPlanMode));
					onEachSavePlanMode.put(key, onSaveAllPlanModes.waitFor(onSavePlanMode));
				}

				if (shouldSavePlanModes) {
					for (String key : fDirtyPlanModes.keys()) {
						fPlanModeClient.savePlanMode(fDirtyPlanModes.get(key), onEachSavePlanMode.get(key));
					}
				} else if (shouldSavePlanRecord) {
					fItemStore.saveItem(fCurrentPlanRecord, onSavePlanRecord);
				}
			}
		};
		fPlannedItemsTab.getPlanEditor().getSaveManager().addSaveRunnable(fSaveRunnable);
	}

	private IFuture.IResultCallback<ResolvedPlanMode> getSavePlanModeCallback(final IPlanMode oldPlanMode) {
		return new IFuture.IResultCallback<ResolvedPlanMode>() {
			public void call(ResolvedPlanMode resolvedPlanMode) {
				replacePlanMode(resolvedPlanMode);
			}
		};
	}

	/**
	 * Removes the saved mode from the dirty map, swaps it into the input in place of the entry
	 * with the same id, and remembers it so onSaveSuccessful can re-apply it.
	 */
	public void replacePlanMode(ResolvedPlanMode resolvedPlanMode) {
		String resolvedPlanModeId = resolvedPlanMode.getPlanMode().getId();
		fDirtyPlanModes.remove(resolvedPlanModeId);
		ResolvedPlanMode.ResolvedPlanModeList list = getInput();
		list.replacePlanMode(list.getPlanMode(resolvedPlanModeId), resolvedPlanMode);
		fPlanModeToReveal= resolvedPlanMode;
	}

	/**
	 * Reports the error to the save manager and clears the runnable, so the next change registers
	 * a new one. Modes that were not saved stay in the dirty map.
	 */
	private void onSaveError(ISaveResult callback, Object result) {
		callback.saveCompleted(StatusUtil.error(result));
		fSaveRunnable = null;
	}

	/**
	 * Refreshes the combo state, re-applies the last saved mode to the tab, and clears the
	 * runnable before reporting OK.
	 */
	private void onSaveSuccessful(ISaveResult callback) {
		update();
		if (fPlanModeToReveal != null) {
			// restore plan mode selection after updates
			fPlannedItemsTab.applyPlanMode(fPlanModeToReveal, true);
			fPlanModeToReveal = null;
		}
		callback.saveCompleted(StatusUtil.ok());
		fSaveRunnable = null;
	}

	/**
	 * Resolves the combo box's selected entry against the input by plan mode id and reveals it. It
	 * then syncs the edit toggle with the config widget's visibility and updates the filter
	 * action's enabled state.
	 */
	public void update() {
		ResolvedPlanMode planMode= fInput.getPlanMode(getId(fPlanModeSelection.getSelected()));
		reveal(planMode);
		fPlanModesAction.setChecked(fConfigWidget.isVisible());
		fQuickFilterAction.updateEnabled();
	}

	/**
	 * Plan mode entries give their id directly. Other entries, such as lean plan views, carry a
	 * combined item id whose second part is the plan mode id.
	 */
	private String getId(IUIItem selected) {
		if (selected instanceof IPlanMode) {
			return ((IPlanMode)selected).getId();
		}
		return new CombinedIdentifier(selected.getItemId()).second();
	}

	/**
	 * Makes a mode current without firing the selection listener. A null mode falls back to the
	 * input's first mode, and with no input or an empty list nothing changes. The flag is reset in
	 * finally, so an exception from the combo box does not leave selection events ignored.
	 */
	public void reveal(ResolvedPlanMode planMode) {
		if (fInput == null || fInput.getPlanModes().length == 0) {
			return;
		}
		if (planMode == null) {
			planMode= fInput.getPlanModes()[0];
		}
		fCurrentResolvedPlanMode= planMode;
		fQuickFilterAction.setCurrentPlanMode(planMode);
		try {
			this.fIgnoreSelectionEvent= true;
			fPlanModeSelection.setSelected(planMode.getPlanMode());
		} finally {
			this.fIgnoreSelectionEvent= false;
		}
	}

	public void setEnabled(boolean value) {
		fPlanModeSelection.setEnabled(value);
	}

	public ToolbarManager getToolbarManager() {
		return fToolbarManager;
	}
	
	public SaveColumnsLayoutAction getSaveColumnsLayoutAction() {
		return fSaveColumnsLayoutAction;
	}

	/**
	 * While editing, the edit data is reloaded for the current mode. In either case the filter
	 * item is reset in the toolbar.
	 */
	public void refresh() {
		if (fConfigWidget.isVisible()) {
			startEditPlanMode(fCurrentResolvedPlanMode);
		}
		fToolbarManager.resetItem(fQuickFilterAction);
	}

	/**
	 * Reads the grid's current width for each column of the view, passes the widths through
	 * ArrayUtil.normalize with 100, and stores them as the plan mode's column widths. It then
	 * shows a message for three seconds and queues the mode for saving through planModeChanged.
	 */
	public static class SaveColumnsLayoutAction extends AbstractAction {
		private final static String ID= Types.getName(SaveColumnsLayoutAction.class);
		private final PlanModesWidget fOuter;
		
		public SaveColumnsLayoutAction(PlanModesWidget outer) {
			fOuter = outer;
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
		public int getStyle() {
			return 1;
		}
		
		@Override
		public void handle() {
			GridViewer gridViewer= getGridViewer();
			ResolvedPlanMode planMode= fOuter.fPlannedItemsTab.getPlanMode();
			final IColumnDescription[] columns= planMode.getConfigurationElements(IColumnDescription.class);
			final int[] widths= new int[columns.length];
			for (int i = 0; i < columns.length; i++) {
				// The grid column id comes from newFrom(1) on the attribute's combined item id.
				// Under explicit ranking the rank column appears in the grid under the new ranking
				// attribute, so that id is looked up instead.
				CombinedIdentifier identifier = new CombinedIdentifier(columns[i].getAttribute().getItemId());
				String attributeId = identifier.newFrom(1);
				// with explicit ranking the rank column is shown as the new ranking attribute
				boolean isExplicitRanking = RankingMode.isExplicitRanking(fOuter.fPlannedItemsTab.getPlanEditor().getPlanRecord().getRankingMode());
				if (isExplicitRanking && IPlanItem.HUMAN_READABLE_RANKING.getId().equals(attributeId)) {
					attributeId = IPlanItem.HUMAN_READABLE_NEW_RANKING.getId();
				}
				IColumn column= gridViewer.getColumn(attributeId);
				widths[i]= gridViewer.getColumnWidth(column);
			}
			ArrayUtil.normalize(widths, 100);
			ResolvedPlanMode.IPlanModeUpdater updater= new ResolvedPlanMode.IPlanModeUpdater() {
				public void execute(ISharedPlanMode.Internal internal) {
					ColumnDescriptor[] visibleColumns= internal.getColumns();
					// iterate over visible columns and set widths
					for (final ColumnDescriptor column : visibleColumns) {
						// The widths array matches columns by index. Each visible column
						// descriptor takes the width of the first column description equal to it.
						dojo.some(columns, new dojo.Selector<IColumnDescription>() { public boolean select(IColumnDescription element, int i, IColumnDescription[] items) {
							if (column.equals(element)) {
								column.setWidth(String.valueOf(widths[i]));
								return true;
							}
							return false;
						}});
					}
				}
			};
			planMode.modifyMany(updater);
			final IMessageService service= (IMessageService)PlanningClient2.getInstance().getService(IMessageService.class);
			Status status= new Status(Severity.NONE, "The column width adjustments are now set as default", null); //$NON-NLS-1$
			final IMessageService.MessageHandle handle= service.showMessage(status);
			BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() { public void run() {
				service.hideMessage(handle, true);
			}}, 3000);
			// Passing the same mode as old and new reuses the normal change path: it is queued for
			// saving if dirty, then re-applied and revealed.
			fOuter.planModeChanged(planMode, planMode);
		}
		
		private GridViewer getGridViewer() {
			return (GridViewer)fOuter.fPlannedItemsTab.getViewModel().getViewer();
		}
	}
	
	/**
	 * Builds the bar from the template attach points: the mass selection toolbar, the "View As:"
	 * label and combo box, the view toolbar (views menu, column widths, separator, filter menu),
	 * the text filter and the info label. It then fetches the project area's filter collection for
	 * the filter menu, registers a refresh participant and subscribes to the explicit-rank topic.
	 */
	@Override
	public void postCreate() {
		super.postCreate();

		fMassSelectionAction = new MassSelectionAction(new MassSelectionAction.MassSelectionActionAttrs(fPlannedItemsTab.getViewModel(), fPlannedItemsTab.getPlanEditor(), 
				(GridViewer)fPlannedItemsTab.getViewModel().getViewer()));
		fMassSelectToolbarManager = new SimpleToolbarManager();
		fMassSelectToolbarManager.addItem(fMassSelectionAction);
		fMassSelectToolbarManager.addItem(new Separator(null));
		fMassSelectToolbarManager.createToolbar(ftMassSelectToolbar);
		
		dojo.place(dojo.doc.createTextNode("View As:"), ftLabel, dojo.Position.only); //$NON-NLS-1$
		dojo.addClass(ftLabel, "sec-label");
		ComboBox.ComboBoxParameters params = new ComboBox.ComboBoxParameters();
		params.selectElement_ARIA_LABEL= "View As:"; //$NON-NLS-1$
		fPlanModeSelection= new ComboBox(params);
		// Handles user selections only. Selections made by reveal, and selections with no input or
		// entry, are ignored. In on-demand mode the entry may not be resolved yet, so
		// doSelectedView resolves it; a lean plan view's plan mode id is the second part of its
		// combined item id. Otherwise the entry must already resolve to a mode in the input.
		fPlanModeSelection.getListener().addListener(new ComboBox.ISelectionListener() {
			public void onSelection(IUIItem entry) {
				if (fIgnoreSelectionEvent || fInput == null || entry == null) {
					return;
				}
				if (PlanningUtil1.onDemand) {
					PlannedItemsTab.PlannedItemsTabOptions options= new PlannedItemsTab.PlannedItemsTabOptions();
					options.planMode= (ItemType.LeanPlanView == entry.getItemType()) ? new CombinedIdentifier(entry.getItemId()).second() : ((IConfigurationElement)entry).getId();
					doSelectedView(entry, options);
				} else {
					PlannedItemsTab.PlannedItemsTabOptions options= new PlannedItemsTab.PlannedItemsTabOptions();
					options.planMode= ((IConfigurationElement)entry).getId();
					ResolvedPlanMode planMode= fInput.getPlanModeByItemId(entry.getItemId());
					updateWithPlanMode(planMode, options);
				}
			}});
		dojo.place(fPlanModeSelection.domNode, ftSelection, dojo.Position.only);
		fToolbarManager= new ToolbarManager();

		fPlanModesAction= new PlanModesAction(this);
		fToolbarManager.addItem(fPlanModesAction);
		
		fSaveColumnsLayoutAction= new SaveColumnsLayoutAction(this);
		fToolbarManager.addItem(fSaveColumnsLayoutAction);
		
		fToolbarManager.addItem(new Separator(null));
		
		fQuickFilterAction= new QuickFilterPlanModeAction(this);
		fToolbarManager.addItem(fQuickFilterAction);
		
		fQuickQueryManager= new QuickQueryTextField(new QuickQueryTextField.QuickQueryTextFieldParams(this));
		dojo.place(fQuickQueryManager.domNode, ftFilter, dojo.Position.only);
		// resetFilter shows the reset text once the field's input element exists; it does nothing
		// while fTextField is null.
		fQuickQueryManager.resetFilter();
		
		dojo.addClass(ftFilter, "filter"); //$NON-NLS-1$

		IFuture.IResultCallback<IConfigurationElement[]> callback = new IFuture.IResultCallback<IConfigurationElement[]>() {
			public void call(IConfigurationElement[] result) {
				fQuickFilterAction.setAvailableFilters((IUIItem[]) (Object)result);
			}
		};
		IFuture<IConfigurationElement[], Object> onItems= Future.newInstance(
				callback, (IFuture.IResultCallback<Object>) Functions.getFunction(this, "onError"), null);
		IUIItemHandle[] handles= JSArrays.<IUIItemHandle>create();
		// The handle names the item collection of filter descriptions for the plan mode client's
		// project area. It is keyed by the project area id and the FilterDesc ordinal.
		JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedIdentifier.of(fPlanModeClient.getProjectArea().getItemId(), ItemType.FilterDesc.ordinal())));
		PlanningClient2.getInstance().getItemStore().withItemCollections(handles, onItems);
		fToolbarManager.create(ftToolbar);

		dojo.addClass(ftInfo, "sec-label");
		InfoWidget infoWidget = new InfoWidget(new InfoWidget.InfoWidgetParameters(this));
		dojo.place(infoWidget.domNode, ftInfo);
		fInfoToolbarManager = new SimpleToolbarManager();
		fInfoToolbarManager.addItem(new Separator(null));
		fInfoToolbarManager.createToolbar(ftInfo);

		fRefreshParticipant= new RefreshManager.IRefreshParticipant() {
			// On an editor refresh the pending save runnable is dropped and the refresh continues
			// at once. The dirty map is left as it is.
			public void doRefresh(IPlanRecord newPlanRecord, final IFuture<Void, Object> future) {
				fSaveRunnable= null;
				future.callback(null);
			}

		};
		fPlanEditor.getRefreshManager().addRefreshContributor(fRefreshParticipant);
			
		// clear filters after an explicit rank was applied
		fRankAppliedHandle = dojo.subscribe("rtc/plans/page/plan/explicitrank/applied", this, new dojo.ITopicListener() {
			public void topicInvoked(Object... args) {
				fQuickQueryManager.clearFilter();
			}
		});
	}

	/**
	 * Sends the options to the editor, reopens the config widget for the new mode if it was open,
	 * and points the filter menu at the mode.
	 */
	private void updateWithPlanMode(ResolvedPlanMode resolvedPlanMode,
			PlannedItemsTab.PlannedItemsTabOptions options) {
		fPlanEditor.updateViewOptions(options);
		// keep editing with the newly selected plan view
		if (fConfigWidget.isVisible()) {
			startEditPlanMode(resolvedPlanMode);
		}
		fQuickFilterAction.setCurrentPlanMode(resolvedPlanMode);
	}

	/**
	 * Tears down the toolbars, combo box and mass selection action, and unhooks the refresh
	 * participant and rank topic before the base destroy.
	 */
	public void destroy(boolean preserveDom) {
		fMassSelectToolbarManager.destroy(preserveDom);
		fToolbarManager.destroy();
		fInfoToolbarManager.destroy(preserveDom);
		fPlanModeSelection.destroy(preserveDom);
		fMassSelectionAction.destroy();
		fPlanEditor.getRefreshManager().removeRefreshContributor(fRefreshParticipant);
		if (fRankAppliedHandle != null) {
			dojo.unsubscribe(fRankAppliedHandle);
		}
		super.destroy(preserveDom);
	}

	/**
	 * Looked up by name from futures throughout the widget. It shows the error through the
	 * editor's message service.
	 */
	private void onError(Object error) {
		IMessageService service= (IMessageService) fPlannedItemsTab.getPlanEditor().getService(IMessageService.class);
		service.showMessage(StatusUtil.error(error));
	}

	/**
	 * If the input has no mode with the entry's item id, the entry is resolved as a plan mode
	 * description, added to the input and then applied. Otherwise it is applied at once. The same
	 * options object is used on the asynchronous path.
	 */
	private void doSelectedView(final IUIItem entry, final PlannedItemsTab.PlannedItemsTabOptions options) {
		assert entry != null;
		// retrieve selected plan view if not yet resolved and apply
		ResolvedPlanMode planMode= fInput.getPlanModeByItemId(entry.getItemId());
		if (planMode == null) {
			IFuture<ResolvedPlanMode, Object> onResolvedPlanMode= Future.newInstance(new IFuture.IResultCallback<ResolvedPlanMode>() {
				public void call(ResolvedPlanMode resolvedPlanMode) {
					fInput.addPlanMode(resolvedPlanMode);
					updateWithPlanMode(resolvedPlanMode, options);
				}
			}, (IFuture.IResultCallback<Object>) Functions.getFunction(this, "onError"), null);

			IUIItemHandle<IPlanMode> planModeHandle= UIItemHandle.itemHandleFrom(ItemType.PlanModeDesc, entry.getItemId());
			fPlanModeClient.resolvePlanViewDesc(planModeHandle, onResolvedPlanMode);
		} else {
			updateWithPlanMode(planMode, options);
		}
	}
	
	/**
	 * Creates a shared plan mode with a fresh random id, labeled from the original, for example
	 * "Backlog" becomes "Copy of Backlog". The copy gets every configuration element of the
	 * original, is added to the input and opened for editing, and the editor switches to its id.
	 */
	final void duplicatePlanMode(ResolvedPlanMode originalResolvedPlanMode) {
		PlanningItemStore itemStore= PlanningClient2.getInstance().getItemStore();
		ISharedPlanMode planMode= (ISharedPlanMode) itemStore.newItem(ItemType.SharedPlanModeDesc);
		// initialize plan mode
		SharedPlanModeDTO updates= new SharedPlanModeDTO();
		updates.label= NLS.bind("Copy of ${0}", originalResolvedPlanMode.getLabel()); //$NON-NLS-1$
		updates.id= PseudoRandomUUID.generate().getUuidValue();
		planMode= (ISharedPlanMode) itemStore.updateItem(planMode, updates);
		ResolvedPlanMode resolvedPlanMode= new ResolvedPlanMode(planMode, originalResolvedPlanMode.getAllConfigurationElements());
		getInput().addPlanMode(resolvedPlanMode);
		startEditPlanMode(resolvedPlanMode);

		PlannedItemsTab.PlannedItemsTabOptions options = new PlannedItemsTab.PlannedItemsTabOptions();
		options.planMode = updates.id;
		fPlanEditor.updateViewOptions(options);
	}
}
