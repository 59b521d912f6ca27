/*
 * Removes a column description from the plan mode shown in a grid viewer and rescales the widths
 * of the columns that remain. The constructor keeps the first column from being removed. handle()
 * does the removal and all width replacements inside a single modifyMany call on the plan mode.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.web.client.internal.util.ArrayUtil;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class RemoveColumnAction extends RemoveConfigurationElementAction {

	public RemoveColumnAction(GridViewer viewer, Object element) {
		super(viewer, element);
		IColumnDescription[] columns = getPlanMode().getConfigurationElements(IColumnDescription.class);
		if (fElement instanceof IColumnDescription) {
			// The first column can't be removed, and with no columns the action stays enabled. An
			// element that is not a column keeps the enablement the superclass set from its null
			// check.
			setCanHandle(columns.length <= 0 || columns[0].getIdentifier() != ((IColumnDescription)fElement).getIdentifier());
		} 
	}
	
	@Override
	public void handle() {
		
		ResolvedPlanMode.IPlanModeUpdater updater = new ResolvedPlanMode.IPlanModeUpdater() {
			
			@Override
			public void update(ResolvedPlanMode planMode) {
				
				planMode.removeConfigurationElement(fElement);
				IColumnDescription[] columns = planMode.getConfigurationElements(IColumnDescription.class);
				IColumnDescription[] finalColumns = JSArrays.create();
				int[] widths = new int[]{};
				int totalWidth = 0;
				for (int i = 0; i < columns.length; i++) {
					IColumnDescription column = columns[i];
					// Widths are held as strings, so each one is parsed to add to the total and to
					// collect the widths of the columns that are kept.
					int width = JSNumbers.parseInt(column.getWidth());
					totalWidth += width;
					if (columns[i] != fElement) {
						JSArrays.pushInt(widths, width, new int[]{});
						JSArrays.push(finalColumns, column);
					}
				}
				
				// The kept widths and the summed total go to ArrayUtil.normalize. Afterwards
				// widths[i] matches finalColumns[i] by index, because the same loop filled both
				// arrays in the same order.
				ArrayUtil.normalize(widths, totalWidth);
				for (int i = 0; i < finalColumns.length; i++) {
					IColumnDescription column = finalColumns[i];
					// Columns are replaced with width-adjusted clones, not changed in place.
					IColumnDescription newColumn = column.cloneWithWidth(JSNumbers.toString(widths[i]));
					planMode.replaceConfigurationElement(column, newColumn);
				}
			}
		};

		getPlanMode().modifyMany(updater);
	}

}
