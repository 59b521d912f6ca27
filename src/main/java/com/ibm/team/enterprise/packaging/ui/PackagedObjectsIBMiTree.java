/*
 * Sortable tree for ibmi packaged objects, wiring the IBMi label and content providers to one of
 * two column sets that a flag chooses.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTree;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class PackagedObjectsIBMiTree extends AutomationSortableTree {

	/**
	 * Work-item layout: name, type, subtype, library and modified time, five widths of 20 adding
	 * to 100.
	 */
	private final static String[] columnNamesWorkItem =
		{
			Messages.OBJECT_NAME_COLUMN_TEXT,
			Messages.OBJECT_TYPE_COLUMN_TEXT,
			Messages.OBJECT_SUBTYPE_COLUMN_TEXT,
			Messages.LIBRARY_COLUMN_TEXT,
			Messages.LAST_MODIFIED_TIME_COLUMN_TEXT
		};

	private final static int[] columnWidthsWorkItem =
		{
			20, 20, 20, 20, 20
		};

	/**
	 * Build-result layout adds a work item number column; widths 20 + 5 × 16 add to 100.
	 */
	private final static String[] columnNamesBuildResult =
		{
			Messages.OBJECT_NAME_COLUMN_TEXT,
			Messages.OBJECT_TYPE_COLUMN_TEXT,
			Messages.OBJECT_SUBTYPE_COLUMN_TEXT,
			Messages.LIBRARY_COLUMN_TEXT,
			Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
			Messages.WORK_ITEM_NUMBER_COLUMN_TEXT
		};

	private final static int[] columnWidthsBuildResult =
		{
			20, 16, 16, 16, 16, 16
		};

	/**
	 * The flag picks names and widths together, so each names array must keep the same length as
	 * its widths array; the page passes false.
	 */
	public PackagedObjectsIBMiTree(FormToolkit toolkit,
			boolean isWorkItemTable, Object input) {
		super(toolkit, new PackagedObjectsIBMiLabelProvider(),
				new PackagedObjectsIBMiContentProvider(),
				(isWorkItemTable ? columnNamesWorkItem : columnNamesBuildResult),
				(isWorkItemTable ? columnWidthsWorkItem : columnWidthsBuildResult),
				input);
	}
}
