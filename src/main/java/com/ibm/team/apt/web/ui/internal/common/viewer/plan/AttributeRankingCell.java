/*
 * A variant of the attribute cell that renders an empty value as a single dash instead of the
 * inherited default text. Non-empty values go through the same doCreateAttributeCellContent path
 * as in the superclass.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * Attribute cell that shows '-' for empty values.
 */
public class AttributeRankingCell extends AttributeCell {

    public AttributeRankingCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
        super(attribute, column, rowEntry, viewer);
    }

    /**
     * Unlike the superclass, labelElement is not cleared here, so it keeps the dash span from
     * createLabel and later direction changes still style it.
     */
    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
    	dojo.addClass(cellContainer, "attribute");
    	Object value = getAttributeValue();
    	// With the inherited isDefaultValue, only a null value takes this branch.
    	if (isDefaultValue(value)) {
    		// adapted from superclass, but with label value '-'
        	dojo.place(createLabel("-"), cellContainer);    		
    	} else {
    		doCreateAttributeCellContent(cellContainer, value);
    	}
    }
}
