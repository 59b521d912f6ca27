/*
 * Describes what a workspace or stream editor should open: an existing place to edit, or a new or
 * duplicated place to create. Static factories fix the stream and creation flags, then fluent
 * setters add the repository, place, owner, read scope or source snapshot and return the same
 * instance for chaining. equals lets the workbench reuse an open editor for the same workspace or
 * stream, while inputs for creation never match another input. The input is never persisted and
 * adapts to nothing.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

@SuppressWarnings("unchecked")
public class TeamPlaceEditorInput
	implements
		IEditorInput
		 {

	private ITeamRepository repository;
	private AbstractWrapper owner;
	private AbstractPlaceWrapper place;
	/**
	 * True for new and duplicated places; such inputs are equal only to themselves.
	 */
	private boolean creation;
	private boolean showCollaborations;
	private boolean isStream;
	private IBaselineSet snapshot;
	private WorkspaceComponentWrapper componentToSelect;
	private IReadScope readScope;

	/**
	 * An input for a new workspace, with no place or repository yet.
	 */
	public static TeamPlaceEditorInput newWorkspace() {
		return new TeamPlaceEditorInput(false, true);
	}

	public static TeamPlaceEditorInput newStream() {
		return new TeamPlaceEditorInput(true, true);
	}

	public static TeamPlaceEditorInput newForEdit(AbstractPlaceWrapper element) {
		// The stream flag comes from the wrapped workspace, so one factory serves both workspaces
		// and streams.
		final boolean isStream = element.getWorkspace().isStream();
		return new TeamPlaceEditorInput(isStream, false).setRepository(element.getRepository())
				.setPlace(element);
	}

	/**
	 * Like newForEdit but marked as creation, so a duplicate never reuses an open editor for the
	 * source place.
	 */
	public static TeamPlaceEditorInput newForDuplicate(AbstractPlaceWrapper element){
		final boolean isStream = element.getWorkspace().isStream();
		return new TeamPlaceEditorInput(isStream, true).setRepository(element.getRepository())
				.setPlace(element);
	}


	public final TeamPlaceEditorInput setOriginalSnapshot(IBaselineSet snapshot) {
		this.snapshot = snapshot;
		// The repository is taken from the snapshot's origin and replaces any repository set
		// earlier, so order matters when combined with setRepository.
		this.repository = (ITeamRepository) snapshot.getOrigin();
		return this;
	}

	public final TeamPlaceEditorInput setPlace(AbstractPlaceWrapper element) {
		this.place = element;
		return this;
	}

	/**
	 * Private so inputs are built only through the factories above.
	 */
	private TeamPlaceEditorInput(boolean isStream, boolean isCreation) {
		this.creation = isCreation;
		this.isStream = isStream;
	}

	public final TeamPlaceEditorInput setRepository(ITeamRepository repo) {
		this.repository = repo;
		return this;
	}

	public final TeamPlaceEditorInput setOwner(AbstractWrapper owner) {
		this.owner = owner;
		return this;
	}


	public final TeamPlaceEditorInput setReadScope(IReadScope readScope) {
		this.readScope = readScope;
		return this;
	}
	
	public boolean isStream() {
		return isStream;
	}

	public boolean isCreation() {
		return creation;
	}

	public AbstractWrapper getOwner() {
		return owner;
	}

	public AbstractPlaceWrapper getPlace() {
		return place;
	}

	public IBaselineSet getOriginalSnapshot() {
		return snapshot;
	}

	public ITeamRepository getRepository() {
		return repository;
	}

	public boolean getShowCollaborations() {
		return showCollaborations;
	}
	
	public IReadScope getReadScope() {
		return readScope;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same constants as Boolean.hashCode, 1231 for true and 1237 for false.
		result = prime * result + (creation ? 1231 : 1237);
		result = prime * result + ((owner == null) ? 0 : owner.hashCode());
		result = prime * result + ((place == null) ? 0 : place.hashCode());
		result = prime * result
				+ ((repository == null) ? 0 : repository.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final TeamPlaceEditorInput other = (TeamPlaceEditorInput) obj;
		// Creation inputs never match another instance, so each new or duplicate request opens its
		// own editor.
		if (creation || other.creation) {
			return false;
		}
		if (place == null) {
			if (other.place != null)
				return false;
		} else if (other.place == null){
			return false;
		} else if (!place.getWorkspace().sameItemId(other.place.getWorkspace())) {
			return false;
		}
		// The owner is compared only when neither input has a place, since a place already
		// identifies the editor.
		if (place == null) {
			if (owner == null) {
				if (other.owner != null)
					return false;
			} else if (!owner.equals(other.owner))
				return false;
		}

		if (repository == null) {
			if (other.repository != null)
				return false;
		} else if (!repository.equals(other.repository))
			return false;
		return true;
	}


	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		// Chooses the icon from the stream flag even when no place is set yet.
		return isStream ? ImagePool.STREAM : ImagePool.WORKSPACE;
	}

	public String getName() {
		// An existing place shows its workspace name; a new one shows a generic new-stream or
		// new-workspace label.
		if (place != null) {
			return place.getWorkspace().getName();
		}
		return isStream ? Messages.TeamPlaceEditorInput_newStream : Messages.TeamPlaceEditorInput_newWorkspace;
	}

	/**
	 * Returning null means the editor is not restored after a restart.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public WorkspaceComponentWrapper getComponentToSelect() {
		return componentToSelect;
	}

	public void setComponentToSelect(WorkspaceComponentWrapper componentToSelect) {
		this.componentToSelect = componentToSelect;
	}

}
