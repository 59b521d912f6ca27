/*
 * Labels each history entry through a HistoryEntryLabelProvider built on the viewer's known
 * elements and the given operation runner. Default visibility follows the input's show-comment
 * flag.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryEntryLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

/**
 * The comment column for a history pane.
 */
public class CommentColumn extends LabelColumn<IHistoryEntry> implements IHistoryViewColumn {

    public CommentColumn(SimpleTableViewer<IHistoryEntry> viewer, String name, int width, IOperationRunner runner) {
        super(viewer, name, width, new HistoryEntryLabelProvider(viewer.getKnownElements(), runner));
        // The hover provider passes the whole entry through unchanged, so hover content is built
        // from the entry itself rather than from the label text.
        setHoverProvider(new IConversion<IHistoryEntry, Object>() {
            @Override
            public Object createAdapter(IHistoryEntry historyEntry) {
                return historyEntry;
            }
        });
    }

    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowCommentColumn();
    }

}
