/*
 * Opens the picker dialogs used by attribute editors and turns what the user picks into model
 * objects for the caller's callback. A launcher keeps the work item proxy it was built with and
 * uses it for the project area id, the attribute models and the value-set pickers. launchDialog
 * maps a DialogType to one of the create methods. Most create methods wrap the caller's callback
 * in an adapter that turns picker ModifiedItems, which carry an item id and a name, into
 * Contributor, ProcessArea, ProjectArea or WorkItem objects. Only the work item picker and the
 * enumeration dialog keep a reference to the dialog they construct.
 */
package com.ibm.team.workitem.web.mvvm.dialog;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.model.Location;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.api.process.model.ProcessArea;
import com.ibm.team.rtc.foundation.web.api.process.model.ProjectArea;
import com.ibm.team.rtc.foundation.web.api.process.model.TeamArea;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.api.common.ILiteral;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.ui.internal.view.common.ButtonDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.ItemPickerDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.AbstractFilteredListDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.ContributorItemPicker;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.ProjectAreaItemPicker;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.WorkItemPicker;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.MultiInputContent;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.ValueSetPickerContent;

public class DialogLauncher extends DojoObject {

	/**
	 * Proxy shared by every dialog this launcher opens: read for the project area id and attribute
	 * value sets, and passed on to value-set pickers.
	 */
	private WorkItemProxy _workingCopy;
	

	public DialogLauncher(WorkItemProxy workingCopy) {
		this._workingCopy = workingCopy;
	}
	
	public enum DialogType {PICKER_CONTENT,PROCESS_AREA_PICKER, PROJECT_AREA, TEAM_AREA, WORKITEM, CONTRIBUTOR, ITEM};

	/**
	 * allowMultiple is always true here, and attributeLabel is used only for ITEM; PICKER_CONTENT
	 * and null match no branch and open nothing.
	 */
	public void launchDialog(DialogType dialogType, String attributeLabel, final IPickerProvider.IOnCloseCallback2 onCloseCallback) {
		boolean allowMultiple = true;
		// PROCESS_AREA_PICKER requests both team and project areas, PROJECT_AREA only projects,
		// and TEAM_AREA only teams.
		if (dialogType == DialogType.PROCESS_AREA_PICKER)
			createProcessAreaDialog(true, true, onCloseCallback, allowMultiple);
		else if (dialogType == DialogType.PROJECT_AREA)
			createProcessAreaDialog(false, true, onCloseCallback, allowMultiple);
		else if (dialogType == DialogType.TEAM_AREA)
			createProcessAreaDialog(true, false, onCloseCallback, allowMultiple);
		else if (dialogType == DialogType.WORKITEM)
			createWorkItemPickerDialog(onCloseCallback, allowMultiple);
		else if (dialogType == DialogType.CONTRIBUTOR)
			createContributorDialog(onCloseCallback, allowMultiple);
		else if (dialogType == DialogType.ITEM)
			createItemDialog(attributeLabel, onCloseCallback);
	}

	/**
	 * The caller's callback goes to the item picker unwrapped, so it receives whatever that picker
	 * produces.
	 */
	public void createItemDialog(String title, IPickerProvider.IOnCloseCallback2 onCloseCallback) {
		new ItemPickerDialog(new ItemPickerDialog.ItemPickerDialogParams()
			.attributeLabel(title)
			.projectAreaId(this._workingCopy.getProjectAreaItemId())
			.onCloseCallback(onCloseCallback)
			.useModel(true));
	}
	
	public void createContributorDialog(IPickerProvider.IOnCloseCallback2 onCloseCallback, boolean allowMultipleSelections) {
		// Each picked item becomes a Contributor with its id and its name as label, in the order
		// the picker returns them.
		IPickerProvider.IOnCloseCallback callBack = new IPickerProvider.IOnCloseCallback(){
			@Override
			public void onClose(JSArray<IPickerProvider.ModifiedItem> items) {
				// Starting from an empty array means a close with no picks reaches the caller as
				// an empty array.
				Contributor[] ret = new Contributor[0];
				for (IPickerProvider.ModifiedItem item : (IPickerProvider.ModifiedItem[]) items.toArray()) {
					JSArrays.push(ret, (Contributor)new Contributor.ContributorBuilder(item.itemId).label(item.name).build(), new Contributor[0]);
				}
				onCloseCallback.onClose(ret);
			}};
		ContributorItemPicker.ContributorItemPickerParam param = new ContributorItemPicker.ContributorItemPickerParam();
		param.allowsMultiple = allowMultipleSelections;
		param.onOkCallback = callBack;
		new ContributorItemPicker(param);
	}
	
	/**
	 * Creates a team area and/or project area item picker.
	 * @param teamAreas flag whether team areas should be included.
	 */
	public void createProcessAreaDialog(final boolean teamAreas, final boolean projectAreas, final IPickerProvider.IOnCloseCallback2 onCloseCallback, boolean allowMultiple) {
		// Each invocation delivers a one-element array. projectAreas is tested first, so with both
		// flags set, as for PROCESS_AREA_PICKER, the item is built as a ProjectArea.
		CallBacks.ICallback<IPickerProvider.ModifiedItem> callBack = new CallBacks.ICallback<IPickerProvider.ModifiedItem>(){
			@Override
			public void invokeCallback(IPickerProvider.ModifiedItem item) {
				ProcessArea processArea;
				if (projectAreas)
					processArea = (ProcessArea) new ProjectArea.ProjectAreaBuilder(item.itemId).label(item.name).build();
				else if (teamAreas)
					processArea = (ProcessArea) new TeamArea.TeamAreaBuilder(item.itemId).label(item.name).build();
				else
					processArea = (ProcessArea) new ProcessArea.ProcessAreaBuilder(item.itemId).label(item.name).build();
				onCloseCallback.onClose(new Item[] {processArea});
			}
		};
		
		ProcessDialogLauncher.ProcessAreaSelectionParams params = new ProcessDialogLauncher.ProcessAreaSelectionParams();
		
		params.teams = teamAreas;
		params.projects = projectAreas;
		// The same adapter serves close and OK, so the caller's callback runs for either outcome.
		params.onClose = callBack;
		params.onOk = callBack;
		
		ProcessDialogLauncher.createProcessAreaItemDialog(params);
	}
	
	/**
	 * Single-selection project area picker that hides archived projects; a null result reaches
	 * onDialogClose as an empty array.
	 */
	public void createProjectAreaDialog(String title, final IPickerProvider.IOnCloseCallback2 onDialogClose) {
		IPickerProvider.IOnCloseCallback callBack = new IPickerProvider.IOnCloseCallback() {
			@Override
			public void onClose(JSArray<IPickerProvider.ModifiedItem> value) {
				ProjectArea[] projectArea = new ProjectArea[0];
				if (value != null) {
					for (IPickerProvider.ModifiedItem item : (IPickerProvider.ModifiedItem[]) value.toArray())
						JSArrays.push(projectArea, (ProjectArea) new ProjectArea.ProjectAreaBuilder(item.itemId).label(item.name).build(), new ProjectArea[0]);
				}
				onDialogClose.onClose(projectArea);
			}};
		ProjectAreaItemPicker.ProjectAreaParam params = new ProjectAreaItemPicker.ProjectAreaParam();
		params.hideArchivedProjects = true;
		params.onlyArchivedProjects = false;
		params.allowMultipleSelections = false;
		params.projectAreaItemId = _workingCopy.getProjectAreaItemId();
		params.attributeLabel = title;
		params.onCloseCallback = callBack;
		new ProjectAreaItemPicker(params);
	}
	
	public void createWorkItemPickerDialog(final IPickerProvider.IOnCloseCallback2 closeCallBack, boolean allowMultiple) {
		IPickerProvider.IOnCloseCallback callBack = new IPickerProvider.IOnCloseCallback() {
			public void onClose(JSArray<IPickerProvider.ModifiedItem> values) {
				WorkItem[] workItems = new WorkItem[0];
				for (IPickerProvider.ModifiedItem value : (IPickerProvider.ModifiedItem[]) values.toArray()) {
					// Each item is cast to ModifiedWorkItem to read its id and url; the name is
					// parsed as XML text into the summary, and the location gets a null first
					// argument and the url.
					WorkItem workItem = (WorkItem) new WorkItem.WorkItemBuilder(value.itemId).id(((WorkItemPicker.ModifiedWorkItem)value).id).summary(XMLString.createFromXMLText(value.name)).location(new Location(null, ((WorkItemPicker.ModifiedWorkItem)value).url)).build();
					JSArrays.push(workItems, workItem, new WorkItem[0]);
				}
				closeCallBack.onClose(workItems);
			}
		};
		// The holder lets the closed callback, which is created before the picker, destroy the
		// picker later. The null check makes a second close, or one arriving before the assignment
		// at the end, do nothing.
		ScopeVariable<_Widget> picker = new ScopeVariable<_Widget>(null);
		WorkItemPicker.WorkItemPickerParam param = new WorkItemPicker.WorkItemPickerParam();
		param.allowsMultiple = allowMultiple;
		param.onCloseCallback = callBack;
		param.onPickerClosedCallback = new IPickerProvider.IOnPickerClosedCallback() {
			@Override
			public void onPickerClosed() {
				if (picker.value != null)
					picker.value.destroy(false);
				picker.value = null;
			}};
		picker.value = new WorkItemPicker(param);
	}
	
	public void createPickerDialog(String attributeId, AbstractFilteredListDialog.AbstractFilteredListDialogParams listDialogParams) {
		ValueSetPickerContent.ValueSetParam pickerParameters = new ValueSetPickerContent.ValueSetParam();
		// The list-dialog params are mixed in first, so workingCopy and attributeId set afterwards
		// override any same-named values they carry.
		dojo.mixin(pickerParameters, listDialogParams);
		pickerParameters.workingCopy = _workingCopy;
		pickerParameters.attributeId = attributeId;
		new ValueSetPickerContent(pickerParameters);
	}

	/**
	 * Fixed options: multiple selection and no sorting. The caller's callback receives the raw
	 * ModifiedItems, with no conversion.
	 */
	public void createValueSetPickerDialog(String attributeId, String attributeLabel, IPickerProvider.IOnCloseCallback callBack) {
		ValueSetPickerContent.ValueSetParam pickerParameters = new ValueSetPickerContent.ValueSetParam();
		pickerParameters.workingCopy = _workingCopy;
		pickerParameters.attributeId = attributeId;
		pickerParameters.attributeLabel = attributeLabel;
		pickerParameters.allowMultipleSelections = true;
		pickerParameters.sortOrder = ListBox.SortOrder.NONE;
		pickerParameters.onCloseCallback = callBack;
		new ValueSetPickerContent(pickerParameters);
	}
	
	public void createEnumerationListPicker(String attributeId, final IList<ILiteral> currentValues, final CallBacks.ICallback<ILiteral[]> onOkCallback) {
		// inherited scope variables are final
		ScopeVariable<ButtonDialog> buttonDialog = new ScopeVariable<ButtonDialog>(null);
		final MultiInputContent.MultiInputContentParameters<ILiteral> params = new MultiInputContent.MultiInputContentParameters<ILiteral>();
		params.labelProvider = new MultiInputContent.ILabelProvider<ILiteral>(){
			@Override
			public String getLabel(ILiteral item) {
				return item.getLabel();
			}};
		params.filter = new MultiInputContent.IFilter<ILiteral>() {
			@Override
			public boolean filter(ILiteral item) {
				// Reports true for a literal that is already among currentValues.
				return currentValues.contains(item);
			}};
		params.onInputChanged = new MultiInputContent.IInputChangeHandler() {
			@Override
			public void handle() {
				buttonDialog.value.validate();
			}};

		// The choices are the value set of the working copy's attribute model for attributeId.
		params.valueSet = (ILiteral[]) this._workingCopy.getWorkingCopy().getAttributeModel(attributeId).getAttributeValueSet().toArray();
		final MultiInputContent<ILiteral> content = new MultiInputContent<ILiteral>(params);
		ButtonDialog.ButtonDialogParameters dialogParams = ButtonDialog.createParameters();
		dialogParams.primaryTitle = "Choose Enumeration Literals";
		dialogParams.dialogContent = content;
		dialogParams.onOk = new ButtonDialog.IOKHandler() {
			@Override
			public void handle() {
				// Null entries are dropped before the callback, so an input of [a, null, b] is
				// delivered as [a, b].
				onOkCallback.invokeCallback((ILiteral[]) dojo.filter((ILiteral[])content.getInput(), new dojo.Selector<ILiteral>() {
					@Override
					public boolean select(ILiteral item, int idx, ILiteral[] vals) {
						if (item != null)
							return true;
						return false;
					}}));
			}};
		dialogParams.validator = new ButtonDialog.IValidationCallback() {
			@Override
			public boolean isValid() {
				// OK is allowed only when the input has at least one entry; null or empty input
				// keeps it invalid.
				ILiteral[] input = (ILiteral[]) content.getInput();
				if ((input == null) || (input.length <= 0))
					return false;
				return true;
			}};
		buttonDialog.value = new ButtonDialog(dialogParams);
	}

}
