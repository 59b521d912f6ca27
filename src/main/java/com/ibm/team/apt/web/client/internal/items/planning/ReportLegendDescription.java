package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.planning.IReportDescription.IReportLegendDescription;

/**
 * One legend entry of a report: the name of its icon and its label.
 */
public class ReportLegendDescription extends DojoObject implements IReportLegendDescription {

	private final String fIconName;
	private final String fLabel;

	public ReportLegendDescription(String iconName, String label) {
		fIconName = iconName;
		fLabel = label;
	}

	public String getIconName() {
		return fIconName;
	}

	public String getLabel() {
		return fLabel;
	}
}
