/*
 * Supplies the search-criteria page of the baseline query editor. It turns the working copy's
 * original baseline search criteria DTO into an editable BaselineSearchCriteria, bound to the
 * page's default repository, and shows it in a BaselineSearchCriteriaPart.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQuerySearchCriteriaPage;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteriaPart;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;

import org.eclipse.ui.forms.editor.FormEditor;

public class BaselineQuerySearchCriteriaPage extends ScmQuerySearchCriteriaPage {

    public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.BaselineQueryEditor.SearchCriteriaPage"; //$NON-NLS-1$

    public BaselineQuerySearchCriteriaPage(FormEditor editor, BaselineQueryWorkingCopy workingCopy, IOperationRunner operationRunner) {
        super(editor, PAGE_ID, workingCopy, operationRunner);
    }

    @Override
    protected AbstractSearchCriteriaPart createSearchCriteriaPart(EditorPageControlSite site) {
        // The cast assumes the original criteria are baseline criteria; any other DTO type throws
        // ClassCastException here, before the part is built.
        IBaselineSearchCriteria searchCriteria = (IBaselineSearchCriteria) getWorkingCopy().getOriginalQuerySearchCriteria();
        BaselineSearchCriteria input = BaselineSearchCriteria.createFromSearchCriteriaDTO(getDefaultRepository(), searchCriteria);
        return new BaselineSearchCriteriaPart(site, input, false);
    }
}
