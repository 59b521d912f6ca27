/*
 * Provides an abstract action that opens a dialog for editing one plan element's work item, plus
 * two nested actions that close that dialog. The constructor takes the plan editor's save action
 * and save manager from the service provider, and fixes the action's name and enablement from the
 * element's summary and the current selection. handle fetches the work item's working-copy proxy,
 * marks the action checked and opens the dialog from the subclass's factory. The nested actions
 * confirm or cancel the inline content, close the dialog and uncheck the parent, so handle can
 * open it again.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent;

import java.util.List;

public abstract class AbstractEditWorkItemAction extends AbstractAction implements IPlanningAttributeDependent {
	protected static final String EVENT_WORKITEM_EDITOR_CHANGED = "workitem/editorChanged";
	
	/**
	 * The presentation string for the editor layout
	 */
	protected static final String EDITOR_PRESENTATION = "com.ibm.team.apt.ui.internal.previewPane";

	/**
	 * The fields are shared with the nested actions. handle sets fWorkItemProxy and fDialog, and
	 * the nested actions read them through their back reference.
	 */
	protected IViewModel fViewModel;
	protected IPlanElement fPlanElement;
	protected SavePlanAction fSavePlanAction;
	protected SaveManager fSaveManager;
	protected WorkItemProxy fWorkItemProxy;
	protected InlineWorkItemContent fInlineWorkItemContent;
	protected Dialog fDialog;
	/**
	 * Computed once in the constructor, so the action's name does not follow later summary edits.
	 */
	protected final String fSummaryForTitle;
	
	/**
	 * "Save and Close" always confirms the inline content, whatever the auto-save setting.
	 */
	protected static class SaveWorkItemAction extends AbstractAction {
		public static final String ID = Types.getName(SaveWorkItemAction.class);
		private final AbstractEditWorkItemAction fAction;

		public SaveWorkItemAction(AbstractEditWorkItemAction action) {
			this.fAction = action;
			setName("Save and Close");
		}
		
		@Override
		public String getId() {
			return ID;
		}

		@Override
		public void handle() {
			// The use count on the working-copy proxy is raised before handleOk confirms the
			// content.
			this.fAction.fWorkItemProxy.incrementUseCount();
			this.fAction.fInlineWorkItemContent.handleOk(null);
			this.fAction.fDialog.close(null);
			// Unchecking last clears the guard in the parent's handle, so the dialog can be
			// reopened.
			this.fAction.setChecked(false);
		}

		public int getStyle() {
			return 2;
		}
	};
	
	/**
	 * "Close" saves only when auto-save is on and the plan has unsaved changes; otherwise it
	 * cancels the inline edits.
	 */
	protected static class CommitWorkItemAction extends AbstractAction {
		public static final String ID = Types.getName(CommitWorkItemAction.class);
		private final AbstractEditWorkItemAction fAction;

		public CommitWorkItemAction(AbstractEditWorkItemAction action) {
			this.fAction = action;
			setName("Close");
			setCanHandle(true);
		}
		
		@Override
		public String getId() {
			return ID;
		}

		@Override
		public void handle() {
			this.fAction.handleSaveOnCloseIfAutoSave();
			this.fAction.fDialog.close(null);
			this.fAction.setChecked(false);
		}

		public int getStyle() {
			return 2;
		}
	};

	public AbstractEditWorkItemAction(IViewModel viewModel, IPlanElement planElement, IServiceProvider serviceProvider) {
		this.fViewModel = viewModel;
		this.fPlanElement = planElement;
		// The provider must be a PlannedItemsTab; any other type fails this cast with a
		// ClassCastException.
		PlanEditor planEditor = ((PlannedItemsTab)serviceProvider).getPlanEditor();
		this.fSavePlanAction = planEditor.getSaveAction();
		this.fSaveManager = planEditor.getSaveManager();
		this.fSummaryForTitle = getSummaryForTitle(planElement);
		/*
		 * fSummaryForTitle MUST be initialized before generateName(), or title will be wrong
		 */
		getSummaryForTitle(planElement);
		setIcon(EditorActionsImagePool.EDIT_WORK_ITEM);
		// Enablement is evaluated once, against the selection at construction time.
		setCanHandle(computeCanHandle());

		IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
		// Existing work items get "Edit '<summary>'..."; new ones, and elements with no plan item,
		// get the default name.
		String name = generateName(planElement, planItem, "Edit New Work Item");
		setName(name);
	}

	/**
	 * In auto-save mode, unsaved plan changes are first pushed through by confirming the inline
	 * content, then the save action's listener is registered. removeUnsavedChangesStateListener
	 * below applies the same auto-save condition.
	 */
	protected void addUnsavedChangesStateListener() {
		if (fSavePlanAction.usesAutoSave()) {
			if (fSaveManager.hasUnsavedChanges()) {
				fInlineWorkItemContent.handleOk(null);
			}
			fSaveManager.addUnsavedChangesStateListener(fSavePlanAction.getUnsavedChangesStateListener());
		}
	}

	/**
	 * Returns true only for a plan item that is either the sole selection, matched by identifier,
	 * or no selection at all. For example, an empty selection gives true, two selected rows give
	 * false, and one row with a different identifier gives false.
	 */
	private boolean computeCanHandle() {
		if (!PlanSelectionAction.allPlanItems(JSArray.create(fPlanElement))) {
			return false;
		}
		final List<?> selectedElements = fViewModel.getSelectedElements();
		if (selectedElements.size() > 1) {
			return false;
		}

		if (selectedElements.size() == 0) {
			// no selected item means: select this item automatically after executing the action
			return true;
		}
		final Object element = selectedElements.get(0);
		if (!(element instanceof IPlanElement)) {
			return false;
		}

		if (((IPlanElement) element).getIdentifier().equals(fPlanElement.getIdentifier())) {
			return true;
		}
		return false;
	}

	private String generateName(IPlanElement planElement, IPlanItem planItem, String defaultName) {
		if (planItem != null) {
			if (!planItem.getWorkItem().isNew()) {
				return NLS.bind("Edit '${0}'...", fSummaryForTitle);
			}
		}
		return defaultName;
	}

	/**
	 * A change to the summary, id or dirty state marks this action as dependent on those planning
	 * attributes.
	 */
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] { IPlanItem.SUMMARY, IPlanItem.ID, IPlanItem.DIRTY };
	}

	public Dialog getDialog() {
		return fDialog;
	}
	
	public int getStyle() {
		return 1;
	}

	@Override
	public abstract String getId();

	protected abstract IDialogFactory getDialogFactory();
	/**
	 * A null summary becomes an empty string. A non-String value would fail the cast.
	 */
	private String getSummaryForTitle(IPlanElement planElement) {
		Object summary = planElement.getAttributeValue(IPlanItem.SUMMARY);
		if (summary == null)
			summary = "";
		return (String) summary;
		
	}

	@Override
	public void handle() {
		// While the dialog is open the action stays checked, so a repeated invocation does
		// nothing.
		if(this.isChecked()){
			return;
		}
		
		final IPlanItem planItem = (IPlanItem) fPlanElement.getAdapter(IPlanItem.class);
		this.fWorkItemProxy = (WorkItemProxy) planItem.getWorkItem().getWorkingCopyObject(WorkItemProxy.class);

		
		// open up the inline creation dialog
		this.setChecked(true);
		fDialog = getDialogFactory().openWorkItemCreationDialog();
	}

	protected void handleSaveOnCloseIfAutoSave() {
		if (fSavePlanAction.usesAutoSave() && fSaveManager.hasUnsavedChanges()) {
			fInlineWorkItemContent.handleOk(null);
		} else {
			fInlineWorkItemContent.handleCancel(null);
		}
	}

	protected void removeUnsavedChangesStateListener() {
		if (fSavePlanAction.usesAutoSave()) {
			fSaveManager.removeUnsavedChangesStateListener(fSavePlanAction.getUnsavedChangesStateListener());
		}
	}
}
