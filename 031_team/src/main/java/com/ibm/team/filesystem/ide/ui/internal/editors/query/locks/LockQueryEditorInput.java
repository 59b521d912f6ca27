/*
 * Describes what the lock query editor opens: either a new lock query or an existing one wrapped
 * for editing, and instances come only from the two factory methods. The name and tooltip come
 * from the wrapped query item's name, falling back to a fixed new-query title when nothing is
 * wrapped.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.locks;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ui.wrapper.LockQueryWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;

public class LockQueryEditorInput extends ScmQueryEditorInput {

    /**
     * Creates an input with no wrapped query item, so its name and tooltip show the new-query
     * title.
     */
    public static LockQueryEditorInput newLockQuery() {
        return new LockQueryEditorInput();
    }

    public static LockQueryEditorInput newForEdit(LockQueryWrapper lockQueryWrapper) {
        return new LockQueryEditorInput(lockQueryWrapper);
    }

    private LockQueryEditorInput() {
        super();
    }

    private LockQueryEditorInput(LockQueryWrapper lockQueryWrapper) {
        super(lockQueryWrapper);
    }

    @Override
    public String getName() {
        if (getQueryItemWrapper() != null)
            return getQueryItemWrapper().getQueryItem().getName();
        return Messages.LockQueryEditorInput_NEW_QUERY_TITLE;
    }

    public String getToolTipText() {
        if (getQueryItemWrapper() != null)
            return getQueryItemWrapper().getQueryItem().getName();
        return Messages.LockQueryEditorInput_NEW_QUERY_TITLE;
    }

    public ImageDescriptor getImageDescriptor() {
        return ImagePool.QUERY_LOCK;
    }

}
