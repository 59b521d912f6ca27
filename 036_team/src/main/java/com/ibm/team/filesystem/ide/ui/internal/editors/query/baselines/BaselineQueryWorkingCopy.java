/*
 * Holds the editable state behind a baseline query editor, on top of ScmQueryWorkingCopy. It
 * accepts only a BaselineQueryEditorInput and exposes the query wrapper and search criteria in
 * their baseline types. It also decides whether the query may be saved: validateForSave applies
 * the inherited rules first, then the baseline criteria, and names a missing component when that
 * is the gap. The two operation factories supply the create and edit operations for the query
 * item.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryWorkingCopy;
import com.ibm.team.filesystem.ui.operations.query.CreateQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditBaselineQueryOperation;
import com.ibm.team.filesystem.ui.operations.query.EditQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.NewBaselineQueryOperation;
import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public class BaselineQueryWorkingCopy extends ScmQueryWorkingCopy {

    /**
     * Constructor
     * 
     * @param editorInput The {@link BaselineQueryEditorInput}
     * @param runner The {@link IOperationRunner} used when performing content
     *            assists and saving
     * @param shell The {@link Shell} handed to the working copy
     */
    public BaselineQueryWorkingCopy(Object editorInput, IOperationRunner runner, Shell shell) {
        super(editorInput, Messages.BaselineQueryWorkingCopy_WORKING_COPY_NAME, runner, shell);
    }

    /**
     * Any other input throws IllegalArgumentException, including null, because instanceof is false
     * for null.
     */
    protected void validateEditorInputType(Object editorInput) throws IllegalArgumentException {
        if (!(editorInput instanceof BaselineQueryEditorInput))
            throw new IllegalArgumentException(Messages.BaselineQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG);
    }

    public BaselineQueryWrapper getBaselineQueryWrapper() {
        return (BaselineQueryWrapper) getQueryItemWrapper();
    }

    public String getNewQueryName() {
        return Messages.BaselineQueryWorkingCopy_NEW_QUERY_NAME;
    }

    public AbstractSearchInput getQuerySearchCriteria() {
        // A criteria object already held in fQuerySearchCriteria wins. Otherwise a new one is
        // built from the original repository and DTO on each call and is not stored, so edits to
        // that returned object are not kept here. The result is null when either the repository or
        // the DTO is missing.
        if (fQuerySearchCriteria != null)
            return fQuerySearchCriteria;

        ITeamRepository originalRepo = getOriginalRepository();
        IBaselineSearchCriteria originalSearchCriteria = getOriginalBaselineSearchCriteria();
        if (originalRepo != null && originalSearchCriteria != null) {
            return BaselineSearchCriteria.createFromSearchCriteriaDTO(originalRepo, originalSearchCriteria);
        }
        return null;
    }

    public BaselineSearchCriteria getBaselineSearchCriteria() {
        return (BaselineSearchCriteria) getQuerySearchCriteria();
    }

    public IBaselineSearchCriteria getOriginalBaselineSearchCriteria() {
        return (IBaselineSearchCriteria) getOriginalQuerySearchCriteria();
    }

    public IStatus validateForSave() {
        // When the inherited status is not OK it is returned as is, so its problem is reported
        // before any baseline check runs.
        if (!super.validateForSave().isOK()) {
            return super.validateForSave();
        }
        if (!isSearchCriteriaValid()) {
            // Example: criteria present with a null component handle give the missing-component
            // message. Criteria that have a component but are still invalid, or null criteria,
            // give the incomplete message.
            String message;
            BaselineSearchCriteria criteria = getBaselineSearchCriteria();
            if (criteria != null && criteria.getComponentHandle() == null) {
                message = Messages.BaselineQueryWorkingCopy_SEARCH_CRITERIA_MISSING_COMP_MSG;
            } else {
                message = Messages.BaselineQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG;
            }
            return StatusUtil.newStatus(this, message);
        }

        return Status.OK_STATUS;
    }

    public boolean isSearchCriteriaValid() {
        // Valid only when the inherited check passes, baseline criteria exist and they report
        // themselves valid; null criteria count as invalid.
        if (!super.isSearchCriteriaValid()) {
            return false;
        }
        BaselineSearchCriteria criteria = getBaselineSearchCriteria();
        return (criteria == null) ? false : criteria.isValid();
    }

    @Override
    public CreateQueryItemOperation getNewScmQueryOperation() {
        return new NewBaselineQueryOperation(this);
    }

    @Override
    public EditQueryItemOperation getEditScmQueryOperation() {
        return new EditBaselineQueryOperation(this);
    }
}
