package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.EntryTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;

public class SnapshotRow extends GridRow {
    
    public static class UnsavedTag extends EntryTag<String> {

        /**
         * Shared instance
         */
        public static final UnsavedTag INSTANCE = new UnsavedTag();

        private UnsavedTag() {
            super("UnsavedItem");
        }
    }

    /**
     * The raw cast adapts the wildcard entry to GridRow's constructor.
     */
    public SnapshotRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
        super((IViewEntry) entry, entryColumn, readAccessor, gadgetFactory, viewer);
    }

    @Override
    protected HTMLElement doCreateContent() {
        // The super call builds fContentElement, so the style must be applied after it.
        super.doCreateContent();
        updateStyle();
        return fContentElement;
    }

    private void updateStyle() {
        if (fContentElement != null) {
            // Turns the "unsaved" CSS class on or off to match whether the entry carries the
            // shared UnsavedTag. The null check skips rows whose content was not created.
            dojo.toggleClass(fContentElement, "unsaved", fViewEntry.hasTag(UnsavedTag.INSTANCE));
        }
    }
}
