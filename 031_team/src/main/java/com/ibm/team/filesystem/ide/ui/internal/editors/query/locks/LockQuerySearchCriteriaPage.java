/*
 * Supplies the lock query editor's search criteria page, whose criteria part starts from the
 * default repository and the query's saved lock criteria.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.locks;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQuerySearchCriteriaPage;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteriaPart;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.ui.forms.editor.FormEditor;

public class LockQuerySearchCriteriaPage extends ScmQuerySearchCriteriaPage {

    public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.LockQueryEditor.SearchCriteriaPage"; //$NON-NLS-1$

    public LockQuerySearchCriteriaPage(FormEditor editor, LockQueryWorkingCopy workingCopy, IOperationRunner operationRunner) {
        super(editor, PAGE_ID, workingCopy, operationRunner);
    }

    @Override
    protected AbstractSearchCriteriaPart createSearchCriteriaPart(EditorPageControlSite localSite) {
        // The input starts with the default repository. When the query has saved criteria, their
        // components, contributor and streams are copied in, so for a new query only the
        // repository is set. The saved criteria are cast to ILockSearchCriteria, so a working copy
        // holding another criteria type fails here with a ClassCastException.
        LockSearchCriteriaPart.Input input = new LockSearchCriteriaPart.Input(getDefaultRepository());
        ILockSearchCriteria originalSearchCriteria = (ILockSearchCriteria) getWorkingCopy().getOriginalQuerySearchCriteria();
        if (originalSearchCriteria != null) {
            input.setComponents(originalSearchCriteria.getComponents());
            input.setContributor(ItemId.create(originalSearchCriteria.getContributor()));
            input.setStreams(originalSearchCriteria.getStreams());
        }
        return new LockSearchCriteriaPart(localSite, input);
    }
}
