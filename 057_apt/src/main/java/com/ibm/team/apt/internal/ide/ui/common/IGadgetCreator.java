/*
 * Contract that GadgetFactory indexes by getEntryType. Each creator builds the tree node for
 * entries whose element has that type.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public interface IGadgetCreator<T> {
	public Class<T> getEntryType();
	public GTreeNode<?> createGadget(ContentOutlineItem outlineItem, IViewEntry<T> entry);
}
