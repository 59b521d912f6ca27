/*
 * Makes a constraint date cell read-only while the row's constraint type is missing or is the
 * as-soon-as-possible literal; in every other case DateCell's own rule decides.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class ConstraintDateCell extends DateCell {
	/**
	 * Literal id of the constraint type under which the constraint date is not editable.
	 */
	public static final String AS_SOON_AS_POSSIBLE = "constraintEnum.literal.asap"; //$NON-NLS-1$

	public ConstraintDateCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}

	@Override
	protected boolean attributeIsReadOnly() {
		// Only the constraint date attribute gets the extra check; any other attribute goes
		// straight to the parent's result.
		if (fAttribute.getId() == IPlanItem.CONSTRAINT_DATE.getId()) {
			IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
			IEnumerationElement value = (IEnumerationElement) planElement.getAttributeValue(IPlanItem.CONSTRAINT_TYPE);
			if (value == null || value.getLiteralId() == AS_SOON_AS_POSSIBLE) {
				return true;
			}
		}
		return super.attributeIsReadOnly();
	}
}
