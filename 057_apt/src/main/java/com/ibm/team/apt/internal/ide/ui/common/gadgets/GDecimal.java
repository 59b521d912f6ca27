/*
 * Status line item that shows a decimal attribute of a plan item as locale-formatted text, with
 * the attribute's icon, and is enabled only when the attribute is writable.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.math.BigDecimal;

public class GDecimal extends GStatusLineItem {

	public GDecimal(GStatusLine statusLine, PlanItem planItem,
			IPlanningAttribute attribute,
			IPlanningAttributeIdentifier attributeIdentifier, int state) {
		super(
				statusLine,
				null,
				AttributeUtils.getIcon(planItem, attribute, statusLine.getOutlineResources()),
				getText(planItem, attributeIdentifier),
				planItem,
				attributeIdentifier,
				attribute.isReadOnly(),
				state);
		setEnabled(!attribute.isReadOnly());
	}
	
	/**
	 * Reads the attribute as a BigDecimal and formats it with the decimal format from
	 * LocalizationContext.createDecimalFormat(null).
	 */
	private static String getText(PlanItem planItem, IPlanningAttributeIdentifier attributeIdentifier) {
		BigDecimal date = (BigDecimal) planItem.getAttributeValue(attributeIdentifier);
		return LocalizationContext.createDecimalFormat(null).format(date);
	}

}
