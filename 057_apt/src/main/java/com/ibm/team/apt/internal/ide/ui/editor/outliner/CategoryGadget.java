/*
 * Builds the outline tree node for a category group. The gadget hands its collapsed and expanded
 * images and center alignment to GroupGadget, then installs progress-style content bound to the
 * category entry.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupGadget;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.CategoryElement;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public class CategoryGadget extends GroupGadget {

	private static class NodeContent extends ProgressGroupNodeContent {

		public NodeContent(GTreeNode parent, OutlineEntry<CategoryElement> groupEntry) {
			super(parent, groupEntry);
		}
	}

	public CategoryGadget(ContentOutlineItem item, OutlineEntry<CategoryElement> groupEntry, Image collapsed, Image expanded) {
		super(item, collapsed, expanded, SWT.CENTER);
		// The content takes this gadget as its parent node, so it can only be installed once the
		// superclass constructor has run.
		setContent(new NodeContent(this, groupEntry));
	}
}
