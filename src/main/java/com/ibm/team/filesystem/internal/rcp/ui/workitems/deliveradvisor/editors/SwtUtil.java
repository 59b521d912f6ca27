package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * Holds only static helpers; being abstract, it cannot be instantiated directly.
 */
public abstract class SwtUtil {

	/**
	 * Remove controls from a composite's tab order.
	 * <p>
	 * The controls to exclude may be descendants of the parent; composite children of the parent
	 * may also appear in the exclusion list (which would have the effect of removing them selectively).
	 *
	 * @param parent composite whose tab order will be updated
	 * @param toExclude array of controls to remove
	 */
	public static void removeFromTabOrder(Composite parent, Control... toExclude) {
		// Duplicates collapse in the set. An empty list still rewrites every tab list with
		// unchanged contents.
		HashSet<Control> toExcludeSet = new HashSet<Control>();
		for (Control c : toExclude) {
			toExcludeSet.add(c);
		}
		removeFromTabOrder(parent, toExcludeSet);
	}

	private static void removeFromTabOrder(Composite parent, HashSet<Control> toExcludeSet) {
		Control[] tabList = parent.getTabList();
		ArrayList<Control> finalList = new ArrayList<Control>(tabList.length);
		for (Control candidate : tabList) {
			if (!toExcludeSet.contains(candidate)) {
				finalList.add(candidate);
				// Excluded composites are not descended into, so their whole subtree leaves the
				// tab order. Kept composites are filtered recursively.
				if (candidate instanceof Composite) {
					removeFromTabOrder((Composite) candidate, toExcludeSet);
				}
			}
		}
		parent.setTabList(finalList.toArray(new Control[finalList.size()]));
	}

	/**
	 * Prevent the user from selecting any rows in the table.
	 *
	 * @param table the table whose selections are cleared
	 */
	public static void preventSelection(final Table table) {
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends this event only for user selection, so each click is undone right
				// after it happens.
				table.deselectAll();
			}
		});
	}

}
