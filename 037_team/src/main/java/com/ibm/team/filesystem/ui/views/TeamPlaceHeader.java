/*
 * Builds the header of the workspace and stream editor on top of ScmItemEditorHeader, with a name
 * part tied to the same working copy. The title text and image come from the working copy, and a
 * listener refreshes the header when the working copy's dirty state changes. For an existing place
 * it also offers a context menu and drag support; both are skipped in creation mode. The menu
 * selection and the drag object come from the same rule: a snapshot as a wrapper, otherwise the
 * workspace wrapper.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineSet;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

public class TeamPlaceHeader extends ScmItemEditorHeader {

	private TeamPlaceWorkingCopy fTeamPlaceWorkingCopy;

	public TeamPlaceHeader(IEditorPart editor, IManagedForm managedForm, TeamPlaceWorkingCopy teamPlaceWorkingCopy) {
		super(editor, managedForm, teamPlaceWorkingCopy, new TeamPlaceNamePart(managedForm, teamPlaceWorkingCopy));

		// The field is set before createEditorHeader so the overridden methods below can read it
		// if header creation calls them.
		fTeamPlaceWorkingCopy = teamPlaceWorkingCopy;
		createEditorHeader();
	}

	@Override
	public IChangeListener getDirtyListener() {
		return new IChangeListener() {
			public void changed(Object source, Object property) {
				// The property is compared by identity, so only the PROP_DIRTY constant itself
				// triggers an update.
				if (property == TeamPlaceWorkingCopy.PROP_DIRTY) {
					onDirtyStateChanged();
				}
			}
		};
	}

	@Override
	public String getTitleText() {
		return fTeamPlaceWorkingCopy.getMode().getType().getHeaderText();
	}

	@Override
	public ImageDescriptor getTitleImageDescriptor() {
		return fTeamPlaceWorkingCopy.getNameableImage();
	}
	
	public boolean isMenuNeeded() {
		// A menu is added at most once, and never for a place that does not exist yet.
		return (!isMenuCreated() && !fTeamPlaceWorkingCopy.isCreation());
	}

	public ISelectionProvider getMenuSelectionProvider() {
		// A read-only provider whose selection is rebuilt from the working copy on every call, so
		// it needs no change listeners and ignores setSelection.
		return new ISelectionProvider() {

			public ISelection getSelection() {
				Object element = null;
				if (fTeamPlaceWorkingCopy.isSnapshot()) {
					IBaselineSet snapshot = fTeamPlaceWorkingCopy.getOriginalSnapshot();
					IWorkspaceConnection snapshotWorkspaceConnection = fTeamPlaceWorkingCopy.getOriginalSnapshotWorkspaceConnection();
					// With a workspace connection for the snapshot a full SnapshotWrapper is
					// built; without one the snapshot is wrapped on its own.
					element = snapshotWorkspaceConnection == null ? new RawSnapshotWrapper(snapshot)
							: new SnapshotWrapper(snapshotWorkspaceConnection, snapshot);
				} else {
					element = fTeamPlaceWorkingCopy.getWorkspaceWrapper();
				}
				// A non-snapshot working copy with no workspace wrapper yields an empty selection.
				if (element != null) {
					return new StructuredSelection(element);
				}
				return StructuredSelection.EMPTY;
			}

			public void addSelectionChangedListener(ISelectionChangedListener listener) {
				/* ignore */
			}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
				/* ignore */
			}

			public void setSelection(ISelection selection) {
				/* ignore */
			}
		};
	}

	public boolean isDragSupportNeeded() {
		// As for the menu, drag support is added once and only for a place that already exists.
		return (!isDragSupportAdded() && !fTeamPlaceWorkingCopy.isCreation());
	}
	
	@Override
	public Object getDragObject() {
		Object element = null;
		if (fTeamPlaceWorkingCopy.isSnapshot()) {
			IBaselineSet snapshot = fTeamPlaceWorkingCopy.getOriginalSnapshot();
			IWorkspaceConnection snapshotWorkspaceConnection = fTeamPlaceWorkingCopy.getOriginalSnapshotWorkspaceConnection();
			element = snapshotWorkspaceConnection == null ? new RawSnapshotWrapper(snapshot)
					: new SnapshotWrapper(snapshotWorkspaceConnection, snapshot);
		} else {
			element = fTeamPlaceWorkingCopy.getWorkspaceWrapper();
		}
		// Unlike the menu selection, a missing workspace wrapper is returned here as null.
		return element;
	}
}
