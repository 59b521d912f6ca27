package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.List;

/**
 * This interface inject replacement target elements
 * s.t. UnscheduledItems group or UnassignedItems group.
 *
 */
public interface IDropTargetOverride {

	/**
	 * compute the replacement target 
	 * or simply return the given element
	 * if all != this
	 * @return the new drop target
	 */
	public IViewEntry<?> computeOverride(int x, int y, List<IViewEntry<?>> all);

}
