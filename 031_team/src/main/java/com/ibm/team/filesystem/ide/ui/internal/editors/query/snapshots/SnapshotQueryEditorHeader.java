/*
 * Provides the header of the snapshot query editor: a name field bound to the working copy, a
 * fixed title and icon, and the action that runs the query. Running the query takes the working
 * copy's current snapshot criteria and opens them in the snapshot search view.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.snapshots;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryNamePart;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchView;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

public class SnapshotQueryEditorHeader extends ScmQueryEditorHeader {

	public SnapshotQueryEditorHeader(IEditorPart editor, IManagedForm header, SnapshotQueryWorkingCopy workingCopy, UIContext uiContext) {
		super(editor, header, workingCopy, new ScmQueryNamePart(header, workingCopy), uiContext);
	}

	@Override
	public String getTitleText() {
		return Messages.SnapshotQueryEditorHeader_HEADER_TITLE;
	}

	@Override
	public ImageDescriptor getTitleImageDescriptor() {
		return ImagePool.QUERY_SNAPSHOT;
	}

	@Override
	protected void doRunQuery() {
		// Does nothing unless the working copy is a snapshot one, a UI context exists and criteria
		// are available. getSnapshotSearchCriteria returns null when there are neither edited
		// criteria nor stored criteria with their repository, so an incomplete query is ignored
		// without any message.
		if (getScmQueryWorkingCopy() instanceof SnapshotQueryWorkingCopy){			
			SnapshotQueryWorkingCopy workingCopy = (SnapshotQueryWorkingCopy) getScmQueryWorkingCopy();
			UIContext uiContext = getUIContext();
			SnapshotSearchCriteria searchCriteria = workingCopy.getSnapshotSearchCriteria();
			if (uiContext != null && searchCriteria != null){
				AbstractSearchAction.openSearch(uiContext, ImagePool.QUERY_SNAPSHOT, searchCriteria, SnapshotSearchView.class);
			}
		}
	}

}
