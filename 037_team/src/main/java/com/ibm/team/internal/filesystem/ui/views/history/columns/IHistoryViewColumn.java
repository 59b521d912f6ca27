package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;

/**
 * A column of the history view that decides whether it is shown by default
 * for a given input.
 */
public interface IHistoryViewColumn {
    /**
     * Returns whether this column starts visible for the given input.
     */
    public boolean getDefaultVisible(AbstractHistoryViewInput input);
}
