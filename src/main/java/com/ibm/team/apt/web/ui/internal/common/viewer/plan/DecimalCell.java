/*
 * Shows and edits a decimal attribute of a plan element as a number cell. A single formatter,
 * limited to four fraction digits, renders the stored value and also checks, parses and reformats
 * text typed in the in-place editor before it is written back to the row's plan element.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.web.ui.internal.DecimalFormat;

/**
 * Number cell for decimal values instead of integers.
 */
public class DecimalCell extends NumberCell {
    private DecimalFormat _formatter;
    /**
     * Kept with its BigDecimal type so the edit handler can store a parsed decimal without a cast.
     */
    private IPlanningAttribute<BigDecimal> _fAttribute;

    public DecimalCell(IPlanningAttribute<BigDecimal> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
        super(attribute, column, rowEntry, viewer);
        _fAttribute = attribute;
        _formatter = new DecimalFormat();
        // Show at most four fraction digits.
        _formatter.setMaximumFractionDigits(4);
    }

    public InPlaceLabelEditor.IInPlaceInputChanged createInPlaceInputChangedHandler() {
        return new InPlaceLabelEditor.IInPlaceInputChanged() {
            public String textChanged(String newValue, String oldValue) {
                newValue = dojo.trim(newValue);
                String result = null;
                // Text the formatter rejects falls through to the null return without touching the
                // attribute.
                if (_formatter.isValid(newValue)) {
                    BigDecimal decimal = _formatter.parse(newValue);
                    result = _formatter.format(decimal);
                    // Only a result that differs from oldValue under != is written to the
                    // attribute, and the reformatted text is returned for display; otherwise null
                    // is returned.
                    if (result != oldValue) {
                       _fAttribute.setValue((IPlanElement) fRowEntry.getElement(), decimal);
                       return result;
                    }
                    
                }
                return null;
            }
        };
    }
    
    protected String getFormattedValue() {
        return _formatter.format((BigDecimal) getAttributeValue());
    }
    
    protected DecimalFormat getNumberFormat() {
        return _formatter;
    }
}
