/*
 * Builds the search criteria page of the snapshot query editor. Its form part is filled from the
 * query's stored criteria, converted into the editable snapshot criteria object.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQuerySearchCriteriaPage;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteriaPart;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;

import org.eclipse.ui.forms.editor.FormEditor;

public class SnapshotQuerySearchCriteriaPage extends ScmQuerySearchCriteriaPage {

	public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.SnapshotQueryEditor.SearchCriteriaPage"; //$NON-NLS-1$

	public SnapshotQuerySearchCriteriaPage(FormEditor editor, SnapshotQueryWorkingCopy workingCopy, IOperationRunner runner) {
		super(editor, PAGE_ID, workingCopy, runner);
	}
	
	@Override
	protected AbstractSearchCriteriaPart createSearchCriteriaPart(EditorPageControlSite site) {
		// Starts from the criteria as originally stored, not from any edits. The cast assumes the
		// working copy holds baseline set criteria, and the DTO is converted with the default
		// repository into the criteria object that the part edits.
		IBaselineSetSearchCriteria searchCriteria = (IBaselineSetSearchCriteria) getWorkingCopy().getOriginalQuerySearchCriteria();
		SnapshotSearchCriteria input = SnapshotSearchCriteria.createFromSearchCriteriaDTO(getDefaultRepository(), searchCriteria);
		return new SnapshotSearchCriteriaPart(site, input);
	}
	
}
