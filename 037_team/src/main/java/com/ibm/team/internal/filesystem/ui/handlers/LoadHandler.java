package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.ide.ui.internal.actions.file.LoadFileAction;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

/**
 * Handles loading selected {@link CombinedChangeSetsItemEntry} in a {@link ChangeSummaryView}.
 *
 */
public class LoadHandler extends AbstractWrapperHandler {
    /**
     * Selected entries get the default file, folder or symbolic link wrappers before loading.
     */
    @Override
    protected AbstractActionDelegate createActionDelegate() {
        return new LoadFileAction();

    }
}
