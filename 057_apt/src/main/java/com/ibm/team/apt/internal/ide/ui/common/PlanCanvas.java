/*
 * Outline canvas that carries the plan's outline settings and adds select-all. selectAll clears
 * the selection and anchors the range at the first top-level item. It then marks each visible item
 * without notifying and sends one final selection update.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModelCanvas;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;

import org.eclipse.swt.widgets.Composite;

public abstract class PlanCanvas extends OutlineModelCanvas {

	private final IOutlineSettings fSettings;
	
	public PlanCanvas(Composite parent, int style, IOutlineSettings settings) {
		super(parent, style);
		fSettings = settings;
	}
	
	public IOutlineSettings getSettings() {
		return fSettings;
	}
	
	public void selectAll() {
		clearSelection();
		fRangeSelectionStart = null;
		for (OutlineItem child : getRootItem().getItems()) {
			if (fRangeSelectionStart == null) {
				fRangeSelectionStart = child;
			}
			doSelectAllRecursive(child);
		}
		updateSelection(null, null, true);
	}
	
	private void doSelectAllRecursive(OutlineItem item) {
		updateSelection(item, null, false);
		// Children of collapsed items are skipped, so only rows that are currently shown are
		// selected.
		if (item.getExpanded()) {
			for (OutlineItem child : item.getItems()) {
				doSelectAllRecursive(child);
			}
		}
	}

}
