/*
 * Sortable tree for luw packaged objects that combines the Unix label and content providers with a
 * three-column layout of file name, directory and modification time.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTree;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class PackagedObjectsUnixTree extends AutomationSortableTree {

	/**
	 * Matches the build-result set exactly, so the flag does not change the layout.
	 */
	private final static String[] columnNamesWorkItem =
		{
			Messages.FILENAME_COLUMN_TEXT,
			Messages.DIRECTORY_COLUMN_TEXT,
			Messages.LAST_MODIFIED_TIME_COLUMN_TEXT
		};

	private final static int[] columnWidthsWorkItem =
		{
			34, 33, 33
		};

	private final static String[] columnNamesBuildResult =
		{
			Messages.FILENAME_COLUMN_TEXT,
			Messages.DIRECTORY_COLUMN_TEXT,
			Messages.LAST_MODIFIED_TIME_COLUMN_TEXT
		};

	/**
	 * Widths 34 + 33 + 33 add to 100.
	 */
	private final static int[] columnWidthsBuildResult =
		{
			34, 33, 33
		};

	/**
	 * The page passes false; the input is handed to the superclass unchanged.
	 */
	public PackagedObjectsUnixTree(FormToolkit toolkit,
			boolean isWorkItemTable, Object input) {

		super(toolkit, new PackagedObjectsUnixLabelProvider(),
				new PackagedObjectsUnixContentProvider(),
				(isWorkItemTable ? columnNamesWorkItem : columnNamesBuildResult),
				(isWorkItemTable ? columnWidthsWorkItem : columnWidthsBuildResult),
				input);
	}
}
