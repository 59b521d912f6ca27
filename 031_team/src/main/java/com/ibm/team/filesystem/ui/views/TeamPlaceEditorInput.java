/*
 * Carries the parameters that open the workspace or stream editor: whether it creates a new item
 * or edits an existing place, whether it is a stream, and the repository. Optional extras include
 * an original snapshot, an owner, a read scope, a target folder and a component to preselect.
 * Instances come from the static factories and are completed with chained setters that return
 * this. equals lets edit inputs for the same workspace item and repository match, so the workbench
 * can reuse an open editor. Creation inputs never match another instance.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TeamPlaceEditorInput implements IEditorInput{

	private ITeamRepository repository;
	private AbstractWrapper owner;
	private AbstractPlaceWrapper place;
	private boolean creation;
	private boolean showCollaborations;
	private boolean isStream;
	private IBaselineSet snapshot;
	private WorkspaceComponentWrapper componentToSelect;
	private IReadScope readScope;
	private IItemContainer parentFolder;
    private boolean addToRootFolder = false;
	private IAuditable folderOwner;

	/**
	 * The creation factories leave the place and repository unset; getName then falls back to the
	 * "new stream" or "new workspace" label.
	 */
	public static TeamPlaceEditorInput newWorkspace() {
		return new TeamPlaceEditorInput(false, true);
	}

	public static TeamPlaceEditorInput newStream() {
		return new TeamPlaceEditorInput(true, true);
	}

	/**
	 * The stream flag is read from the wrapped workspace, and the place and repository are set
	 * from the same wrapper; newForDuplicate differs only in marking the input as a creation.
	 */
	public static TeamPlaceEditorInput newForEdit(AbstractPlaceWrapper element) {
		boolean isStream = element.getWorkspace().isStream();
		return new TeamPlaceEditorInput(isStream, false)
			.setRepository(element.getRepository())
			.setPlace(element);
	}
	
	public static TeamPlaceEditorInput newForDuplicate(AbstractPlaceWrapper element) {
		boolean isStream = element.getWorkspace().isStream();
		return new TeamPlaceEditorInput(isStream, true)
			.setRepository(element.getRepository())
			.setPlace(element);
	}

	/**
	 * Besides storing the snapshot, this overwrites the repository with the snapshot's origin, so
	 * it replaces any earlier setRepository value; the snapshot must be non-null.
	 */
	public final TeamPlaceEditorInput setOriginalSnapshot(IBaselineSet snapshot) {
		this.snapshot = snapshot;
		this.repository = (ITeamRepository) snapshot.getOrigin();
		return this;
	}

	public final TeamPlaceEditorInput setPlace(AbstractPlaceWrapper element) {
		this.place = element;
		return this;
	}
	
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
	
	public boolean isCreation(){
		return creation;
	}
	
	public AbstractWrapper getOwner(){
		return owner;
	}
	
	public AbstractPlaceWrapper getPlace(){
		return place;
	}

	public IItemContainer getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(IItemContainer parentFolder) {
		this.parentFolder = parentFolder;
	}

	public boolean shouldAddToRootFolder() {
		return addToRootFolder;
	}

	public void setAddToRootFolder(boolean shouldAddToRootFolder) {
		this.addToRootFolder = shouldAddToRootFolder;
	}

	public IAuditable getFolderOwner() {
		return folderOwner;
	}

	public void setFolderOwner(IAuditable folderOwner) {
		this.folderOwner = folderOwner;
	}

	
	public IBaselineSet getOriginalSnapshot(){
		return snapshot;
	}
	
	public ITeamRepository getRepository(){
		return repository;
	}
	
	public boolean getShowCollaborations(){
		return showCollaborations;
	}

	public IReadScope getReadScope() {
		return readScope;
	}
	
	@Override
	public int hashCode() {
		// The 1231 and 1237 values are Boolean.hashCode's constants; with creation false and every
		// field null, the steps give 31*1+1237=1268, then 39308, 1218548 and finally 37774988.
		final int prime = 31;
		int result = 1;
		result = prime * result + (creation ? 1231 : 1237);
		result = prime * result + ((owner == null) ? 0 : owner.hashCode());
		result = prime * result + ((place == null) ? 0 : place.hashCode());
		result = prime * result + ((repository == null) ? 0 : repository.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TeamPlaceEditorInput other = (TeamPlaceEditorInput) obj;
		// If either side is a creation input, two different instances are never equal, so each
		// new-item request gets its own editor.
		if (creation || other.creation)
			return false;
		if (place == null) {
			if (other.place != null)
				return false;
		} else if (other.place == null) {
			return false;
		} else {
			// Places are compared by the item id of their workspaces, not by wrapper equality, so
			// two wrappers of the same workspace match.
			if (!place.getWorkspace().sameItemId(other.place.getWorkspace())) {
				return false;
			}
		}
		// The owner counts only when there is no place; with a place, the workspace id alone
		// identifies the input.
		if (place == null) {
			if (owner == null) {
				if (other.owner != null) {
					return false;
				}
			} else if (!owner.equals(other.owner)) {
				return false;
			}
		}
		if (repository == null) {
			if (other.repository != null) {
				return false;
			}
		} else if (!repository.equals(other.repository)) {
			return false;
		}
		return true;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return isStream ? ImagePool.STREAM : ImagePool.WORKSPACE;
	}

	public String getName() {
		if (place != null) {
			return place.getWorkspace().getName();
		} else if (isStream) {
			return Messages.TeamPlaceEditorInput_newStream;
		} else {
			return Messages.TeamPlaceEditorInput_newWorkspace;
		}
	}

	/**
	 * Returning null means the editor is not persisted when the workbench closes.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	@SuppressWarnings("unchecked")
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
