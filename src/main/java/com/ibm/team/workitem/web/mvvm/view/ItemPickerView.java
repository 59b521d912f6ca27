/*
 * Picker view for Item values that shows the chosen item's label as plain text.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.ui.views.PickerView;

public class ItemPickerView extends PickerView<Item> {

	public static class ItemPickerViewParams extends PickerViewParams {
	}

	public ItemPickerView(ItemPickerViewParams params, HTMLElement domNode) {
		super(params, domNode);
	}

	@Override
	protected void _render(Item value) {
		// Position only replaces the value element's children, so each render leaves just the
		// current label; a text node keeps the label from being parsed as markup.
		dojo.place(dojo.doc.createTextNode(value.getLabel()), this._valueElement, dojo.Position.only);
	}
}
