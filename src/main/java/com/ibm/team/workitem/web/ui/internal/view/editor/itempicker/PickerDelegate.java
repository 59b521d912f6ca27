/*
 * Opens the matching item picker dialog for a PickerContext and adapts its result for the caller.
 * openDialog picks a picker by context.id, copies the relevant context fields into that picker's
 * parameter object and constructs the picker. Each picker's result callback comes from _wrap. That
 * callback either is the caller's function passed through, or, when context.useModel is set, one
 * that converts every picked ModifiedItem into a model Item with a per-picker IConverter. Only the
 * work item branch keeps a handle on its picker, so it can destroy the widget when the dialog
 * closes.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.rtc.foundation.web.api.process.model.ProcessArea;
import com.ibm.team.rtc.foundation.web.api.process.model.ProjectArea;
import com.ibm.team.rtc.foundation.web.api.process.model.TeamArea;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.web.model.Category;
import com.ibm.team.workitem.web.model.WorkItem;

public class PickerDelegate extends _Widget implements IPickerProvider{

	@Stub
	public static enum PickerId {
		@Inline("\"com.ibm.team.workitem.web.ui.internal.editor.itempicker.CategoryItemPicker\"") CATEGORY,
		@Inline("\"com.ibm.team.workitem.web.ui.internal.editor.itempicker.ContributorPicker\"") CONTRIBUTOR,
		@Inline("\"com.ibm.team.workitem.web.ui.internal.editor.itempicker.SelectWorkitemPicker\"") WORKITEM,
		@Inline("\"com.ibm.team.workitem.web.ui.internal.editor.itempicker.TargetPicker\"") TARGET,
		@Inline("\"com.ibm.team.workitem.web.ui.internal.editor.itempicker.ProjectAreaPicker\"") PROJECT_AREA,
		@Inline("\"com.ibm.team.workitem.web.ui.internal.editor.itempicker.ProcessAreaItemPicker\"") PROCESS_AREA,
		@Inline("\"com.ibm.team.workitem.web.ui.internal.editor.itempicker.TeamAreaItemPicker\"") TEAM_AREA
	}

	/**
	 * Turns one picked ModifiedItem into the matching model Item; each branch of openDialog
	 * supplies its own builder.
	 */
	private static interface IConverter extends IJSFunction {
        public abstract Item convert(ModifiedItem item);
	}


	@Override
	public void openDialog(final PickerContext context, IJSFunction closeCallBack){
		// An id that matches none of the branches opens nothing, and closeCallBack is never
		// called.
		PickerId id = context.id;
		if (id == PickerId.CATEGORY){
			CategoryItemPicker.CategoryItemParam param = new CategoryItemPicker.CategoryItemParam();
			param.projectAreaId = context.projectAreaId;
			param.onCloseCallback = _wrap(context.useModel, closeCallBack, new IConverter() {

				@Override
				public Item convert(ModifiedItem item) {
					return new Category.CategoryBuilder(item.itemId).label(item.name).build();
				}
			});
			param.attributeLabel = context.attributeLabel;
			new CategoryItemPicker(param);
		}else if (id == PickerId.CONTRIBUTOR){
			// The contributor picker takes its result through onOkCallback rather than
			// onCloseCallback, and allows a single choice regardless of context.allowMultiples.
			ContributorItemPicker.ContributorItemPickerParam param = new ContributorItemPicker.ContributorItemPickerParam();
			param.allowsMultiple = false;
			param.onOkCallback = _wrap(context.useModel, closeCallBack, new IConverter() {

				@Override
				public Item convert(ModifiedItem item) {
					return new Contributor.ContributorBuilder(item.itemId).label(item.name).build();
				}
			});
			new ContributorItemPicker(param);
		}else if (id == PickerId.WORKITEM){
			WorkItemPicker.WorkItemPickerParam param = new WorkItemPicker.WorkItemPickerParam();
			param.allowsMultiple = context.allowMultiples;
			param.allowsNew = context.allowsNew;
			param.exclusionList = context.exclusionList;
			param.onCloseCallback = _wrap(context.useModel, closeCallBack, new IConverter() {

				@Override
				public Item convert(ModifiedItem item) {
					// The cast holds because WorkItemPicker reports each selection as a
					// ModifiedWorkItem; the summary is parsed as XML text and the numeric id and
					// url are carried over.
					WorkItemPicker.ModifiedWorkItem workItem = (WorkItemPicker.ModifiedWorkItem)item;
					return new WorkItem.WorkItemBuilder(item.itemId).id(workItem.id).summary(XMLString.createFromXMLText(item.name)).url(workItem.url).build();
				}
			});

			// The close callback is built before the picker exists, so it reads the picker through
			// this holder, which is filled once the constructor returns.
			ScopeVariable<_Widget> picker = new ScopeVariable<_Widget>(null);
			param.onPickerClosedCallback = new IPickerProvider.IOnPickerClosedCallback() {

				@Override
				public void onPickerClosed() {
					// Clearing the holder after destroying makes a repeated close notification do
					// nothing.
					if (picker.value != null){
						picker.value.destroy(false);
						picker.value = null;
					}

				}
			};
			picker.value = new WorkItemPicker(param);

		}
		else if (id == PickerId.TARGET){
			// The TARGET id opens the iteration picker, scoped to the context's project area.
			IterationItemPicker.IterationItemParam param = new IterationItemPicker.IterationItemParam();
			param.projectAreaId = context.projectAreaId;
			param.onCloseCallback = _wrap(context.useModel, closeCallBack, new IConverter() {

				@Override
				public Item convert(ModifiedItem item) {
					return new Iteration.IterationBuilder(item.itemId).label(item.name).build();
				}
			});
			param.attributeLabel = context.attributeLabel;
			new IterationItemPicker(param);
		}
		else if (id == PickerId.PROJECT_AREA){
			ProjectAreaItemPicker.ProjectAreaParam param = new ProjectAreaItemPicker.ProjectAreaParam();
			// Archived project areas are hidden, and the context's project area is passed as the
			// picker's project area id.
			param.hideArchivedProjects = true;
			param.onlyArchivedProjects = false;
			param.projectAreaItemId = context.projectAreaId;
			param.attributeLabel = context.attributeLabel;
			param.onCloseCallback = _wrap(context.useModel, closeCallBack, new IConverter() {

				@Override
				public Item convert(ModifiedItem item) {
					return new ProjectArea.ProjectAreaBuilder(item.itemId).label(item.name).build();
				}
			});
			new ProjectAreaItemPicker(param);
		}
		else if (id == PickerId.TEAM_AREA){
			// TEAM_AREA and PROCESS_AREA share ProcessAreaItemPicker; here allowProjectArea is
			// false and results become TeamArea items, whereas PROCESS_AREA sets it true and
			// builds ProcessArea items.
			ProcessAreaItemPicker.ProcessAreaParam param = new ProcessAreaItemPicker.ProcessAreaParam();
			param.allowProjectArea = false;
			param.onCloseCallBack = _wrap(context.useModel, closeCallBack, new IConverter() {

				@Override
				public Item convert(ModifiedItem item) {
					return new TeamArea.TeamAreaBuilder(item.itemId).label(item.name).build();
				}
			});
			new ProcessAreaItemPicker(param);
		}
		else if (id == PickerId.PROCESS_AREA){
			ProcessAreaItemPicker.ProcessAreaParam param = new ProcessAreaItemPicker.ProcessAreaParam();
			param.allowProjectArea = true;
			param.onCloseCallBack = _wrap(context.useModel, closeCallBack, new IConverter() {

				@Override
				public Item convert(ModifiedItem item) {
					return new ProcessArea.ProcessAreaBuilder(item.itemId).label(item.name).build();
				}
			});
			new ProcessAreaItemPicker(param);
		}
	}


	/**
	 * Without useModel the caller's function is returned as is and receives the raw ModifiedItem
	 * array. With useModel, closeCallBack must accept an Item array, since it is invoked as
	 * IOnCloseCallback2.
	 */
	private IOnCloseCallback _wrap(boolean useModel, final IJSFunction closeCallBack, final IConverter converter){
		if (!useModel)
			return (IOnCloseCallback) closeCallBack;

		// Converts the picked items into model items before handing them on
		return new IOnCloseCallback() {

			@Override
			public void onClose(JSArray<ModifiedItem> value) {
				Item[] converted = new Item[0];
				// Items are converted in picked order, so a two-item selection gives a two-element
				// Item array in the same order.
				for (int i = 0 ; i < value.length ; i++){
					JSArrays.push(converted, converter.convert(value.get(i)), new Item[0]);
				}

				((IOnCloseCallback2)closeCallBack).onClose(converted);
			}
		};
	}
}
