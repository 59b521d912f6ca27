/*
 * Shows a plan element's tags attribute, a String array, as one comma-separated label, and treats
 * an empty array as a default value in addition to whatever the base class counts as default.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class TagsCell extends AttributeCell {

	public TagsCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}

	@Override
	protected boolean isDefaultValue(Object value) {
		return super.isDefaultValue(value) || ((String[]) value).length == 0;
	}

	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer, Object value) {
		String[] tags = (String[]) value;
		String text = ""; //$NON-NLS-1$
		// Each tag after the first is prefixed with ", ", so ["a", "b", "c"] becomes "a, b, c".
		for (int i = 0; i < tags.length; i++) {
			text += (i == 0 ? "" : ", ") + tags[i]; //$NON-NLS-1$ //$NON-NLS-2$
		}
		cellContainer.appendChild(createLabel(text));
	}

}
