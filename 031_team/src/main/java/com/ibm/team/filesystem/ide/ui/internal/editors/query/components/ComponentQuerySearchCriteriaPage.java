/*
 * Builds the criteria page's search part, seeded from the query's originally saved criteria. The
 * name filter defaults to an empty string and the owner to a null team-area item. When saved
 * criteria exist, their partial name and first owner replace these defaults. A
 * ComponentSearchCriteriaPart is then created for the default repository.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.components;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQuerySearchCriteriaPage;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteriaPart;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.List;

import org.eclipse.ui.forms.editor.FormEditor;

public class ComponentQuerySearchCriteriaPage extends ScmQuerySearchCriteriaPage {
	public final static String PAGE_ID = ComponentQueryEditor.ID
			+ ".SearchCriteriaPage"; //$NON-NLS-1$

	public ComponentQuerySearchCriteriaPage(FormEditor editor,
			ComponentQueryWorkingCopy workingCopy, IOperationRunner runner) {
		super(editor, PAGE_ID, workingCopy, runner);
	}

	protected AbstractSearchCriteriaPart createSearchCriteriaPart(
			EditorPageControlSite site) {

		String partialName = ""; //$NON-NLS-1$
		ItemId<? extends IAuditable> owner = ItemId
				.getNullItem(ITeamArea.ITEM_TYPE);

		// The cast assumes the saved criteria are component criteria; when none are saved, the
		// defaults stand.
		IComponentSearchCriteria searchCriteria = (IComponentSearchCriteria) getWorkingCopy()
				.getOriginalQuerySearchCriteria();

		if (searchCriteria != null) {
			if (searchCriteria.getPartialName() != null) {
				partialName = searchCriteria.getPartialName();
			}

			List<IAuditableHandle> owners = searchCriteria
					.getFilterByOwnerOptional();
			// Only the first owner in the filter list is carried over; a null or empty list, or a
			// null first entry, keeps the null team-area owner.
			if (owners != null && owners.size() > 0 && owners.get(0) != null) {
				owner = ItemId.create(owners.get(0));
			}
		}

		ComponentSearchCriteriaPart.Input input = new ComponentSearchCriteriaPart.Input(
				getDefaultRepository(), false, partialName, owner);
		return new ComponentSearchCriteriaPart(site, input);
	}
}
