/*
 * Draws a tag group as a centered tree node with collapsed and expanded images, whose content is
 * the group's progress-aware node content.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupGadget;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.TagElement;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public class TagGadget extends GroupGadget {

    /**
     * Adds nothing to ProgressGroupNodeContent; it only ties that content to a tag group entry.
     */
    private static class NodeContent extends ProgressGroupNodeContent {
        
        public NodeContent(GTreeNode parent, OutlineEntry<TagElement> groupEntry) {
            super(parent, groupEntry);
        }
    }
    
    public TagGadget(ContentOutlineItem item, OutlineEntry<TagElement> groupEntry, Image collapsed, Image expanded) {
        super(item, collapsed, expanded, SWT.CENTER);

        // Content is set after the superclass constructor runs, because the content takes this
        // node as its parent.
        setContent(new NodeContent(this, groupEntry));
    }
}
