/*
 * Outline gadget for a group of GenericElement entries. It reuses GroupGadget with the given
 * collapsed and expanded images and fills the node with progress-group content built from the
 * entry.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupGadget;
import com.ibm.team.apt.internal.ide.ui.common.structure.GenericElement;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.swt.graphics.Image;

public class GenericGadget extends GroupGadget {
	
	/**
	 * Adds nothing to ProgressGroupNodeContent; it only binds the constructor to GenericElement
	 * entries.
	 */
	private static class NodeContent extends ProgressGroupNodeContent {
		public NodeContent(GTreeNode parent, IViewEntry<? extends GenericElement> groupEntry) {
			super(parent, groupEntry);
		}
	}

	public GenericGadget(ContentOutlineItem item, IViewEntry<? extends GenericElement> groupEntry, Image collapsed, Image expanded) {
		super(item, collapsed, expanded, 16777216);
		setContent(new NodeContent(this, groupEntry));
	}

}
