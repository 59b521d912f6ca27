/*
 * Builds the search criteria page of the change set query editor. createSearchCriteriaPart returns
 * a change set criteria part for the given control site. That part's input always holds the
 * default repository, and it also holds the working copy's original criteria when there are any.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQuerySearchCriteriaPage;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteriaPart;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * The search criteria page for the changeset query editor.
 * 
 */
public class ChangeSetQuerySearchCriteriaPage extends ScmQuerySearchCriteriaPage {

	/**
	 * The ID of the ChangeSetQuerySearchCriteriaPage.
	 */
	public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.ChangeSetQueryEditor.SearchCriteriaPage"; //$NON-NLS-1$

	public ChangeSetQuerySearchCriteriaPage(FormEditor editor, ChangeSetQueryWorkingCopy workingCopy, IOperationRunner runner) {
		super(editor, PAGE_ID, workingCopy, runner);
	}

	/**
	 * @see com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQuerySearchCriteriaPage#createSearchCriteriaPart(com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQuerySearchCriteriaPage.EditorPageControlSite)
	 */
	@Override
	protected AbstractSearchCriteriaPart createSearchCriteriaPart(EditorPageControlSite site) {
		ChangeSetSearchCriteriaPart.Input input = new ChangeSetSearchCriteriaPart.Input();
		input.setRepository(getDefaultRepository());
		// The cast expects the working copy's original criteria to be change set criteria. When
		// they are null, setSearchCriteria is skipped, and the part starts with only the
		// repository set.
		IChangeSetSearchCriteria searchCriteria = (IChangeSetSearchCriteria) getWorkingCopy()
				.getOriginalQuerySearchCriteria();
		if (searchCriteria != null) {
			input.setSearchCriteria(searchCriteria);
		}
		return new ChangeSetSearchCriteriaPart(site, input);
	}

}
