/*
 * Wraps one team repository as an editor input, with a fixed localized name and tooltip. It always
 * reports that it exists, and it supplies no image, persistable element or adapter, so the
 * workbench cannot save it to reopen the editor later.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class StreamVisualizationEditorInput implements IEditorInput {
	private final ITeamRepository repository;

	public StreamVisualizationEditorInput(ITeamRepository repo) {
		this.repository = repo;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return Messages.StreamVisualizationEditorInput_0;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return Messages.StreamVisualizationEditorInput_1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Returns the repository passed to the constructor; it is never reassigned.
	 */
	public ITeamRepository getRepository() {
		return repository;
	}
}
