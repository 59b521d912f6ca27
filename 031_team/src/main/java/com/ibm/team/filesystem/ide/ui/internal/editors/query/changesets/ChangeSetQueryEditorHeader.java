package com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryNamePart;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchView;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * The header for the changeset query editor.
 * 
 */
public class ChangeSetQueryEditorHeader extends ScmQueryEditorHeader {

	/**
	 * Creates the header.
	 * 
	 * @param editor
	 *            the editor containing the header
	 * @param header
	 *            the header
	 * @param workingCopy
	 *            the working copy being edited
	 * @param uiContext
	 *            the UI context of the editor
	 */
	public ChangeSetQueryEditorHeader(IEditorPart editor, IManagedForm header, ChangeSetQueryWorkingCopy workingCopy, UIContext uiContext) {
		// The name part edits the same working copy and lives in the same header form.
		super(editor, header, workingCopy, new ScmQueryNamePart(header, workingCopy), uiContext);
	}

	// overrides
	@Override
	public String getTitleText() {
		return Messages.ChangeSetQueryEditorHeader_HEADER_TITLE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageDescriptor getTitleImageDescriptor() {
		return ImagePool.QUERY_CHANGE_SET;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Runs a changeset query.
	 */
	@Override
	protected void doRunQuery() {
		// Any other working copy type makes the query a no-op.
		if (!(getScmQueryWorkingCopy() instanceof ChangeSetQueryWorkingCopy))
			return; // should never happen

		ChangeSetQueryWorkingCopy workingCopy = (ChangeSetQueryWorkingCopy) getScmQueryWorkingCopy();
		UIContext uiContext = getUIContext();
		ChangeSetSearchCriteria searchCriteria = workingCopy.getChangeSetSearchCriteria();

		// With no UI context, or with criteria not yet built, the run does nothing and shows no
		// message.
		if (uiContext != null && searchCriteria != null) {
			AbstractSearchAction.openSearch(uiContext, ImagePool.QUERY_CHANGE_SET, searchCriteria, ChangeSetSearchView.class);
		}
	}

}
