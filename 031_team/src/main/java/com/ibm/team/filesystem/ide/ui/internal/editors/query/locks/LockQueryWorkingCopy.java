/*
 * Holds the editable state of a lock query and exposes its repository and lock search criteria as
 * lock types to the editor's pages and header. Only LockQueryEditorInput is accepted. Search
 * criteria come back only when already stored in the inherited field. Otherwise the result is
 * null, which makes validateForSave report incomplete criteria and makes the header skip running
 * the query.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.locks;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.operations.query.CreateQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditQueryItemOperation;
import com.ibm.team.filesystem.ui.wrapper.LockQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteria;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public class LockQueryWorkingCopy extends ScmQueryWorkingCopy {


    public LockQueryWorkingCopy(Object editorInput, IOperationRunner opRunner, Shell shell) {
        super(editorInput, Messages.LockQueryWorkingCopy_WORKING_COPY_NAME, opRunner, shell);
    }

    @Override
    protected void validateEditorInputType(Object editorInput) throws IllegalArgumentException {
        // Any input other than LockQueryEditorInput is rejected with an IllegalArgumentException
        // that carries a localized message.
        if (!(editorInput instanceof LockQueryEditorInput))
            throw new IllegalArgumentException(Messages.LockQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG);
    }

    public LockQueryWrapper getLockQueryWrapper() {
        return (LockQueryWrapper)getQueryItemWrapper();
    }

    @Override
    public String getNewQueryName() {
        return Messages.LockQueryWorkingCopy_NEW_QUERY_NAME;
    }

    @Override
    public AbstractSearchInput getQuerySearchCriteria() {
        if (fQuerySearchCriteria != null)
            return fQuerySearchCriteria;

        // These calls read the saved repository and criteria through the base class, and their
        // results are not kept here.
        getOriginalRepository();
        getOriginalLockSearchCriteria();

        // Lock queries cannot be created or edited, so no search criteria are built.
        return null;
    }

    /**
     * The cast assumes that any stored criteria object is a LockSearchCriteria, and null passes
     * through unchanged.
     */
    public LockSearchCriteria getLockSearchCriteria() {
        return (LockSearchCriteria) getQuerySearchCriteria();
    }

    public ILockSearchCriteria getOriginalLockSearchCriteria() {
        return (ILockSearchCriteria) getOriginalQuerySearchCriteria();
    }

    @Override
    public IStatus validateForSave() {
        // Base validation failures are reported first. After that, missing lock criteria yields an
        // error status, so a working copy with no stored criteria never passes validation.
        if (!super.validateForSave().isOK())
            return super.validateForSave();

        if (getLockSearchCriteria() == null)
            return StatusUtil.newStatus(this, Messages.LockQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG);
        return Status.OK_STATUS;
    }

    @Override
    public CreateQueryItemOperation getNewScmQueryOperation() {
        // TODO: Currently there is no way of creating or editing a lock query.
        return null;
    }

    @Override
    public EditQueryItemOperation getEditScmQueryOperation() {
        // TODO: Currently there is no way of creating or editing a lock query.
        return null;
    }
}
