/*
 * Provides a text input for a decimal query value. The trimmed text is checked against a shared
 * DecimalFormat. When it is valid and non-empty, it is parsed into a BigDecimal and returned as a
 * single UIItemDTO: the id is the decimal's string representation and the label is the formatted
 * text. Loading a selection writes that label back into the field, so shown text passes through
 * the same format.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.DecimalFormat;

public class DecimalWidget extends TextWidget {

    private final DecimalFormat _format = new DecimalFormat(null);

    public DecimalWidget(TextWidgetParams params) {
        super(params);
    }

    public void postCreate() {

        super.postCreate();
        _enableTooltip("Please enter a valid decimal number.<br/>The number cannot have more than 24 significant digits and more than 4 fraction digits");
    }

    public UIItemDTO[] getValues() {

        JSArray<UIItemDTO> selection = new JSArray<UIItemDTO>();
        if (_validateInput()) {
            String value = _getValue();
            // A blank field passes through here as an empty array rather than an item with an
            // empty id.
            if (value.length() > 0) {
                BigDecimal decimal = _format.parse(value);
                if (value != null) {
                    UIItemDTO dto = new UIItemDTO();
                    dto.id = decimal.getStringRepresentation();
                    dto.label = _format.format(decimal);
                    selection.push(dto);
                }
            }
        }

        return (UIItemDTO[]) selection.toArray();
    }

    protected boolean _validateInput() {
        String value = _getValue();

        return _format.isValid(value);
    }

    private String _getValue() {
        return dojo.trim(getTextInput().value);
    }

    /*
     * Sets a value into the text widget
     */
    protected void _setValues(UIItemDTO[] selection) {
        if (selection != null && selection.length > 0) {
            // Only the first entry is shown. A null or empty selection leaves the current text
            // untouched.
            getTextInput().value = selection[0].label;
        }
    }
}
