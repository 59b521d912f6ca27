package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the system definition mapping editor: the repository whose mappings it edits. Two
 * inputs of the same repository are equal, so the workbench opens one mapping editor per
 * repository.
 */
public class SystemDefinitionMappingEditorInput implements IEditorInput {

	/**
	 * The id of the system definition mapping editor (chosen: no file gives it).
	 */
	public static final String EDITOR_ID = "com.ibm.team.enterprise.systemdefinition.ui.editors.systemDefinitionMappingEditor"; //$NON-NLS-1$

	private final ITeamRepository fRepository;

	public SystemDefinitionMappingEditorInput(ITeamRepository repository) {
		fRepository = repository;
	}

	public ITeamRepository getRepository() {
		return fRepository;
	}

	public String getEditorId() {
		return EDITOR_ID;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return Messages.SystemDefinitionMappingEditorInput_LABEL;
	}

	/**
	 * The input is not restored when the workbench restarts.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return Messages.SystemDefinitionMappingEditorInput_LABEL;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SystemDefinitionMappingEditorInput)) {
			return false;
		}
		ITeamRepository other = ((SystemDefinitionMappingEditorInput) obj).fRepository;
		return fRepository == null ? other == null : fRepository.equals(other);
	}

	@Override
	public int hashCode() {
		return fRepository == null ? 0 : fRepository.hashCode();
	}
}
