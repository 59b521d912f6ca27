/*
 * Provides a dashboard preference editor for choosing a single plan. createChooser loads the
 * project area named by the settings' scope id, then opens a plan picker dialog. The picker's
 * single selection is returned as a handle value under the Plan preference key. getLabel turns a
 * stored handle value into a read-only text input showing the plan's label, using a cache that
 * item store callbacks fill.
 */
package com.ibm.team.apt.web.ui.internal.viewlet;

import com.ibm.jdojo.dashboard.web.ui.CustomPreferenceProvider;
import com.ibm.jdojo.dashboard.web.ui.Viewlet;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.ui.internal.calm.PlanPickerContent;

class PlanChooserWidget extends CustomPreferenceProvider {

	private final PlanningItemStore fItemStore;
	/**
	 * Keyed by the handle's string form; entries are added by getLabel's callback and never
	 * removed.
	 */
	private final JSMap<IUIItem> fItemCache;
	private PlanPickerContent fPlanPickerContent;
	private Dialog fDialog;

	public PlanChooserWidget() {
		super();
		fItemStore = PlanningClient2.getInstance().getItemStore();
		fItemCache = new JSMap<IUIItem>();
	}


	@Override
	public String getLoadingLabel() {
		return Messages.ItemPreferenceWidget_NONE;
	}

	/**
	 * Asks the store for the item and then reads the cache. If the callback has already stored the
	 * item, its label is escaped and bound into the input markup.
	 */
	@Override
	public String getLabel(Object value) {
		if (value == null) {
			return null;
		}
		final String handleValue = String.valueOf(value);
		IUIItemHandle<IUIItem> handle = UIItemHandle.fromHandle(handleValue);
		Future<IUIItem, Object> future = new Future<IUIItem, Object>();
		future.setCallback(new IFuture.IResultCallback<IUIItem>() {
			@Override
			public void call(IUIItem result) {
				PlanChooserWidget.this.fItemCache.put(handleValue, result);
			}
		});
		fItemStore.withItem(handle, future, new Flag[0]);
		IUIItem uiItem = fItemCache.get(handleValue);
		// Null is returned while no item is cached for this handle, so the label appears only once
		// the store has delivered the item.
		if (uiItem == null) {
			return null;
		}
		// Double quotes become &#34; because the value attribute is double-quoted.
		return NLS.bind("<input type=\"text\" readonly=\"readonly\" value=\"${0}\" />", JSStrings.replace(uiItem.getLabel(), new JSRegExp("/\"/g"), "&#34;"), new Object[0]); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The dialog is built inside the project area callback because the picker needs the area's
	 * label. A failed lookup goes to onError and no dialog opens.
	 */
	@Override
	public void createChooser(final IChooserCallback onOk, final Viewlet.ViewletSettings settings,
			Viewlet viewlet) {

		IUIItemHandle<IProjectArea> projectHandle = UIItemHandle.itemHandleFrom(ItemType.ProjectArea, settings.scopeItemId);
		final PlanChooserWidget widget = this;
		IFuture<IProjectArea, Object> onProjectArea = new Future<IProjectArea, Object>();
		onProjectArea.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(widget, "onError")); //$NON-NLS-1$
		onProjectArea.setCallback(new IFuture.IResultCallback<IProjectArea>() {

			@Override
			public void call(IProjectArea projectArea) {
				PlanPickerContent.PlanPickerContentParams params = new PlanPickerContent.PlanPickerContentParams();
				params.onCloseCallback = new PlanPickerContent.IOnCloseCallback() {
					@Override
					public void onClose(PlanPickerContent.PlanPickerResult[] resultArray, String status) {
						// Only exactly one result is saved; a null, empty or multiple result saves
						// nothing, but the dialog still closes.
						if (resultArray != null && resultArray.length == 1) {
							onOk.onOk(resultArray[0].handleValue, Preferences.Plan.fqn());
						}
						fDialog.close(null);
					}
				};
				params.projectAreaId = settings.scopeItemId;
				params.projectAreaName = projectArea.getLabel();
				// Single selection matches the check above, which accepts only one result.
				params.allowMultipleSelection = false;
				
				fPlanPickerContent = new PlanPickerContent(params);
				Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();
				dialogParams.primaryTitle = Messages.PlanChooserWidget_PLAN_CHOOSER_TITLE;
				dialogParams.contentNode = fPlanPickerContent.domNode;
				fDialog = new Dialog(dialogParams);
			}
		});

		PlanningClient2.getInstance().getItemStore().withItem(projectHandle, onProjectArea, new Flag[0]);
	}

	/**
	 * Reached by name through Functions.getFunction as the project area lookup's error callback;
	 * it only logs.
	 */
	private void onError(final Object error) {
		Console.log(error);
	}
}
