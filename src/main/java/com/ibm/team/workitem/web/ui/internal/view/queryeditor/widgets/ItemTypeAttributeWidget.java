/*
 * Provides a list-valued query widget whose entries come from an item picker rather than typed
 * text. _openAddDialog opens an ItemPickerDialog scoped to the current project area and titled
 * with the attribute's label. When the dialog closes, its callback passes the picked items to
 * _handleSelectedValue. That method maps each item's itemId and name to a UIItemDTO id and label,
 * then appends them through _addValues.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.editor.ItemPickerDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;

public class ItemTypeAttributeWidget extends AbstractListAttributeWidget {

    public static class ItemTypeAttributeWidgettParams extends AbstractListAttributeWidgetParams {
    }

    public ItemTypeAttributeWidget(ItemTypeAttributeWidgettParams params) {
        super(params);
    }

    protected void _openAddDialog() {

        ItemPickerDialog.ItemPickerDialogParams pickerParam = new ItemPickerDialog.ItemPickerDialogParams();
        pickerParam.projectAreaId = _getProjectAreaItemId();
        pickerParam.attributeLabel = _getPresentation().getAttribute().getLabel();
        pickerParam.onCloseCallback = new IPickerProvider.IOnCloseCallback() {

            public void onClose(JSArray<IPickerProvider.ModifiedItem> value) {

                _handleSelectedValue(value);
            }
        };

        // The dialog instance is not kept, so picked items reach this widget only through
        // onCloseCallback.
        new ItemPickerDialog(pickerParam);
    }

    protected void _handleSelectedValue(JSArray<IPickerProvider.ModifiedItem> values) {

        // A null array adds nothing, while an empty array still reaches _addValues with no items.
        if (values == null) {
            return;
        }

        JSArray<UIItemDTO> items = JSArray.create();

        for (int i = 0; i < values.length; ++i) {
            UIItemDTO item = new UIItemDTO();
            item.id = values.get(i).itemId;
            item.label = values.get(i).name;
            items.push(item);
        }

        _addValues((UIItemDTO[]) items.toArray(), false);

    }

}
