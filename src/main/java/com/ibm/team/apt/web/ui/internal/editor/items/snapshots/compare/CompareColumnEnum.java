package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

/**
 * Fixed string ids for the compare-grid columns. CompareCell and CompareColumnHeaderGadget match a
 * column's id against these to choose its content and styling.
 */
public enum CompareColumnEnum {
	ATTRIBUTE_ID("com.ibm.team.apt.ui.snapshots.columns.compare.actions.attribute"), // $NON-NLS-1$

	COMPARISON_ID("com.ibm.team.apt.ui.snapshots.columns.compare.comparison"), // $NON-NLS-1$

	FIRST_SNAPSHOT_ID("com.ibm.team.apt.ui.snapshots.columns.compare.firstsnapshot"), // $NON-NLS-1$

	SECOND_SNAPSHOT_ID("com.ibm.team.apt.ui.snapshots.columns.compare.secondsnapshot"), // $NON-NLS-1$

	ADDED_ITEMS("com.ibm.team.apt.ui.snapshots.columns.compare.workitems.added"), // $NON-NLS-1$

	REMOVED_ITEMS("com.ibm.team.apt.ui.snapshots.columns.compare.workitems.removed"), // $NON-NLS-1$

	MODIFIED_ITEMS("com.ibm.team.apt.ui.snapshots.columns.compare.workitems.modified"), // $NON-NLS-1$

	GROUP_ID("com.ibm.team.apt.ui.snapshots.columns.compare.group"); // $NON-NLS-1$
		
		
		private final String fId;
		private CompareColumnEnum(String id) {
			fId = id;
		}
		
		/**
		 * Returns the id string that a column's getId() is compared against.
		 */
		public String getId() {
			return fId;
		}

}
