/*
 * Builds the criteria part shown on the first page of the baseline query editor. It starts from
 * fresh criteria for the default repository. When the working copy holds the original criteria of
 * a saved query, it copies them field by field into the UI-side BaselineSearchCriteria before
 * handing that to a BaselineSearchCriteriaPart.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQuerySearchCriteriaPage;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteriaPart;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.internal.dto.NameFilter;

import java.util.List;

import org.eclipse.ui.forms.editor.FormEditor;

public class BaselineQuerySearchCriteriaPage extends ScmQuerySearchCriteriaPage {

    public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.BaselineQueryEditor.SearchCriteriaPage"; //$NON-NLS-1$

    public BaselineQuerySearchCriteriaPage(final FormEditor formEditor, BaselineQueryWorkingCopy workingCopy, IOperationRunner runner) {
        super(formEditor, PAGE_ID, workingCopy, runner);
    }
 
    protected AbstractSearchCriteriaPart createSearchCriteriaPart(EditorPageControlSite site) {
    	// The original criteria come back as a generic type and are cast, so the working copy must
    	// hold baseline criteria here or a ClassCastException follows.
    	IBaselineSearchCriteria searchCriteriaDTO = (IBaselineSearchCriteria)getWorkingCopy().getOriginalQuerySearchCriteria();
        BaselineSearchCriteria searchCriteria;        
    	searchCriteria = BaselineSearchCriteria.create(getDefaultRepository());
    	// For a new query there is nothing to copy, so the part receives the fresh criteria
    	// unchanged.
    	if(searchCriteriaDTO != null) {
	    	searchCriteria.setRepo(getDefaultRepository());	        
	        searchCriteria.setComponentHandle(searchCriteriaDTO.getRequiredComponent());
	        NameFilter nameFilter = searchCriteriaDTO.getOptionalNameFilter();
	        // Full text is set only when a name filter with a pattern exists; otherwise the fresh
	        // criteria keep their own default.
	        if(nameFilter != null && nameFilter.getMatchPattern() != null) {
	        	searchCriteria.setFullText(nameFilter.getMatchPattern());
	        }
	        // Both date bounds are passed through as stored, null included, since they are
	        // optional.
	        searchCriteria.setModifiedBefore(searchCriteriaDTO.getModifiedBeforeOptional());
	        searchCriteria.setModifiedAfter(searchCriteriaDTO.getModifiedAfterOptional());
			// only single contributor handle
			List<IContributorHandle> creators = searchCriteriaDTO.getFilterByCreatorOptional();
			// The UI criteria hold one creator, so only the first stored entry is used: for
			// creators [a, b] only a is applied, and an empty list or a null first entry leaves
			// the creator unset.
			if(creators != null && creators.size() > 0 && creators.get(0) != null) {
					searchCriteria.setCreatorHandle((IContributorHandle) creators.get(0));
			}
    	} 
        return new BaselineSearchCriteriaPart(site, searchCriteria);
    }

}
