/*
 * Grid cell that puts an expand/collapse tree twistie in front of a UI item's label. The
 * constructor works out the entry's depth by walking its parent entries in the view model and
 * registers a twistie for that depth as a child gadget. When the cell content is built, the
 * twistie gadget is placed first and the label from UIItemCell is added after it.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;

public class TreeUIItemCell extends UIItemCell {
    private TreeTwistie fTreeTwistie;

    public TreeUIItemCell(IUIItemHandle<? extends IUIItem> item, IViewEntry<? extends IMappable> entry,
            IPropertyColumn column, GridViewer viewer) {
        // The label decorator is null, so the label is undecorated. The entry is not passed up to
        // UIItemCell; only the twistie uses it.
        super(item, null, column, viewer);
        // With a null type, every non-root ancestor counts toward the indent level.
        fTreeTwistie = (TreeTwistie) registerChild(new TreeTwistie(getTreeLevel(entry, null), (IViewEntry) entry, (GridViewer) fViewer));
    }

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        // The twistie is placed before the call to super, so it comes ahead of the label in the
        // container.
        dojo.place(fTreeTwistie.createGadget(), cellContainer);
        super.doCreateCellContent(cellContainer);
    }

    /**
     * Counts ancestors of the entry until it reaches the root entry, or, when a type is given, an
     * ancestor of another type. The walk runs inside readModel so a reader is available. For
     * example, an entry whose parent sits directly under the root gets level 1, and a top-level
     * entry gets 0.
     */
    private static int getTreeLevel(final IViewEntry<? extends IMappable> entry, final Class< ? > type) {
        return entry.getModel().readModel(new IViewModelReadFunction<Integer, RuntimeException>() {

            @Override
            public Integer run(IViewModelReader readAccessor) throws RuntimeException {
                int i = 0;
                IViewEntry < ? > parent = readAccessor.getParent(entry);
                while (!parent.isRootEntry() && (type == null || EntryUtils.isType(parent, type))) {
                    i++;
                    parent = readAccessor.getParent(parent);
                }
                return i;
            }
        });
    }
}
