/*
 * Builds the lock query editor's header, with a lock query title and icon and a name part bound to
 * the working copy. Running the query takes the working copy's lock search criteria and opens them
 * in the lock search view.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.locks;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryNamePart;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchView;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Header of the Lock query editor, which contains the Lock query name.
 */
public class LockQueryEditorHeader extends ScmQueryEditorHeader {

    public LockQueryEditorHeader(IEditorPart editor, IManagedForm header, LockQueryWorkingCopy workingCopy, UIContext uiContext) {
        super(editor, header, workingCopy, new ScmQueryNamePart(header, workingCopy), uiContext);
    }

    @Override
    public String getTitleText() {
        return Messages.LockQueryEditorHeader_HEADER_TITLE;
    }

    @Override
    public ImageDescriptor getTitleImageDescriptor() {
        return ImagePool.QUERY_LOCK;
    }

    @Override
    protected void doRunQuery() {
        // Nothing runs when the working copy is not a lock working copy, or when the UI context or
        // criteria is null. LockQueryWorkingCopy returns null criteria whenever none are already
        // stored, so in that case no search view opens.
        if (getScmQueryWorkingCopy() instanceof LockQueryWorkingCopy) {
            LockQueryWorkingCopy lockQueryWorkingCopy = (LockQueryWorkingCopy) getScmQueryWorkingCopy();
            UIContext uiContext = getUIContext();
            LockSearchCriteria criteria = lockQueryWorkingCopy.getLockSearchCriteria();

            if (uiContext != null && criteria != null) {
                AbstractSearchAction.openSearch(uiContext, ImagePool.QUERY_LOCK, criteria, LockSearchView.class);
            }
        }
    }
}
