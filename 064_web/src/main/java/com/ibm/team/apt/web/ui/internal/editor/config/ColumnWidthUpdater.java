/*
 * Applies saved column widths to a plan mode. Each column description is paired with the width at
 * the same index and cloned with that width written as a string. The clone then replaces the
 * original description in the plan mode.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.planning.IColumnDescription;

class ColumnWidthUpdater implements ResolvedPlanMode.IPlanModeUpdater {

	final PlanModesWidget.SaveColumnsLayoutAction owner;

	ColumnWidthUpdater(PlanModesWidget.SaveColumnsLayoutAction action,
			IColumnDescription[] descriptions, int[] is) {
		this.owner = action;
		columns = descriptions;
		widths = is;
	}

	private final IColumnDescription[] columns;
	private final int[] widths;

	public void update(ResolvedPlanMode planMode) {
		// The loop runs for the length of the column array, so the width array must hold at least
		// that many entries; index i of one array always pairs with index i of the other.
		for (int i = 0; i < columns.length; i++) {
			IColumnDescription newColumn = columns[i]
					.cloneWithWidth(JSNumbers.toString(widths[i]));

			planMode.replaceConfigurationElement(
					columns[i], newColumn);
		}
	}
}
