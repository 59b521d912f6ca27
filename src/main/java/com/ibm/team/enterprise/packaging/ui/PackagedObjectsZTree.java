/*
 * Sortable tree for zos packaged objects that pairs the shared z label provider with this
 * package's content provider and a shiplist or work-item column set.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTree;
import com.ibm.team.enterprise.automation.ui.table.AutomationZTreeLabelProvider;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class PackagedObjectsZTree extends AutomationSortableTree {

	/**
	 * Shiplist layout: PDS member, PDS, modified time and change type, four widths of 25 adding to
	 * 100.
	 */
	private final static String[] columnNamesShiplist =
		{
			Messages.PDS_MEMBER_COLUMN_TEXT,
			Messages.PDS_COLUMN_TEXT,
			Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
			Messages.TYPE_OF_CHANGE_COLUMN_TEXT
		};

	/**
	 * The work-item layout adds a work item number column, with five widths of 20.
	 */
	private final static String[] columnNamesWorkItem =
		{
				Messages.PDS_MEMBER_COLUMN_TEXT,
				Messages.PDS_COLUMN_TEXT,
				Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
				Messages.TYPE_OF_CHANGE_COLUMN_TEXT,
				Messages.WORK_ITEM_NUMBER_COLUMN_TEXT
	};

	private final static int[] columnWidthsShiplist =
		{
			25, 25, 25, 25
		};

	private final static int[] columnWidthsWorkItem =
		{
			20, 20, 20, 20, 20
		};

	/**
	 * The flag picks names and widths together, so each paired array must keep the same length.
	 */
	public PackagedObjectsZTree(FormToolkit toolkit,
			boolean isZosWorkItemPackaging, Object input) {
		super(toolkit, new AutomationZTreeLabelProvider(),
				new PackagedObjectsZContentProvider(),
				(isZosWorkItemPackaging ? columnNamesWorkItem : columnNamesShiplist),
				(isZosWorkItemPackaging ? columnWidthsWorkItem : columnWidthsShiplist),
				input);
	}
}
