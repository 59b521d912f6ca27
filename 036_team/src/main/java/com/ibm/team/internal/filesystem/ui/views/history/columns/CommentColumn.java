/*
 * A history-table column, built as a label column over history entries, whose hover shows the
 * entry itself. Its default visibility follows the view input's comment-column flag.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;

public class CommentColumn extends LabelColumn<IHistoryEntry> implements IHistoryViewColumn {

    public CommentColumn(SimpleTableViewer<IHistoryEntry> viewer, String commentLabel, int listHistory) {
        super(viewer, commentLabel, listHistory);
        // The hover conversion returns the history entry unchanged, so whatever renders the hover
        // receives the whole entry rather than a derived value.
        setHoverProvider(new IConversion<IHistoryEntry, Object>() {
            public Object createAdapter(IHistoryEntry historyEntry) {
                return historyEntry;
            }
        });
    }

    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowCommentColumn();
    }

}
