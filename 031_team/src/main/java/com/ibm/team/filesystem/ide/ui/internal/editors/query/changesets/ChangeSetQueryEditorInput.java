package com.ibm.team.filesystem.ide.ui.internal.editors.query.changesets;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetQueryWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The changeset query editor input.
 * 
 */
public class ChangeSetQueryEditorInput extends ScmQueryEditorInput {

	/**
	 * Create a changeset query editor input for a new changeset query.
	 * 
	 * @return the editor input instance for a new changeset query.
	 */
	public static ChangeSetQueryEditorInput newChangeSetQuery() {
		return new ChangeSetQueryEditorInput();
	}

	/**
	 * Create a changeset query editor input for editing a changeset query.
	 * 
	 * @return the editor input instance for editing a changeset query.
	 */
	public static ChangeSetQueryEditorInput newForEdit(ChangeSetQueryWrapper changeSetQueryWrapper) {
		return new ChangeSetQueryEditorInput(changeSetQueryWrapper);
	}

	/**
	 * Callers must go through the factory methods, so a query is either new or backed by a
	 * wrapper.
	 */
	private ChangeSetQueryEditorInput() {
		super();
	}

	private ChangeSetQueryEditorInput(ChangeSetQueryWrapper changeSetQueryWrapper) {
		super(changeSetQueryWrapper);
	}
	
	public String getName() {
		// No wrapper means an unsaved query, which shows the generic new query title.
		if (getQueryItemWrapper() != null) {
			return getQueryItemWrapper().getQueryItem().getName();
		} 
		return Messages.ChangeSetQueryEditorInput_NEW_QUERY_TITLE;
	}
	
	public String getToolTipText() {
		// The tooltip follows the same rule as getName.
		if (getQueryItemWrapper() != null) {
			return getQueryItemWrapper().getQueryItem().getName();
		} 
		return Messages.ChangeSetQueryEditorInput_NEW_QUERY_TITLE;
	}
	
	public ImageDescriptor getImageDescriptor() {
		return ImagePool.QUERY_CHANGE_SET;
	}

}
