/*
 * Builds the header of the workspace, stream or snapshot editor on top of ScmItemEditorHeader,
 * taking its title, image, dirty state and menu and drag targets from a shared
 * TeamPlaceWorkingCopy. The constructor builds the header and registers a menu listener that
 * removes a fixed set of action ids each time the header menu opens; dispose removes that listener
 * before disposing the superclass. Menu and drag support are requested only for an existing item,
 * not during creation. Both resolve the same element: a snapshot wrapper when the working copy
 * shows a snapshot, otherwise the workspace wrapper.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

public class TeamPlaceHeader extends ScmItemEditorHeader {
	private TeamPlaceWorkingCopy fTeamPlaceWorkingCopy;
	/**
	 * Runs each time the header menu is about to show and takes these action ids out of it through
	 * removeUnwantedMenus.
	 */
	private IMenuListener fMenuListener = new IMenuListener() {
		public void menuAboutToShow(IMenuManager manager) {
			String [] actionsToRemove = { 
					"com.ibm.team.filesystem.ui.actions.teamplace.RenameAbstractPlaceWrapperAction",
					"com.ibm.team.filesystem.ui.actions.teamplace.OpenSnapshotAction", 
					"com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper.actions.ChangeSnapshotOwnerAction", 					
					"com.ibm.team.filesystem.actions.compareWorkspaces2", 
					"com.ibm.team.filesystem.actions.CompareSnapshotAction", 
					"com.ibm.team.filesystem.actions.addToFolder", 
					"com.ibm.team.filesystem.actions.removeFromFolder", 
					"com.ibm.team.filesystem.actions.moveToFolder", 
				};
			removeUnwantedMenus(manager, actionsToRemove);
		}
	};

	public TeamPlaceHeader(IEditorPart editor, IManagedForm header, TeamPlaceWorkingCopy workingCopy) {
		// The working copy field is assigned before createEditorHeader runs, so any override below
		// that it calls finds the field set.
		super(editor, header, workingCopy, new TeamPlaceNamePart(header, workingCopy));
		fTeamPlaceWorkingCopy = workingCopy;
		createEditorHeader();
		
		IMenuManager menuManager = getHeader().getForm().getForm().getMenuManager();
		// When the form has no menu manager, no listener is registered, and dispose makes the same
		// null check.
		if (menuManager != null) {
			menuManager.addMenuListener(fMenuListener);
		}
	}

	@Override
	public IChangeListener getDirtyListener() {
		return new IChangeListener() {
			public void changed(Object source, Object property) {
				// The property is compared by identity with the PROP_DIRTY constant, so only that
				// exact object triggers onDirtyStateChanged.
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
	
	@Override
	public boolean isMenuNeeded() {
		// The menu is requested only while it has not been created yet and only when editing an
		// existing item.
		if (!isMenuCreated() && !fTeamPlaceWorkingCopy.isCreation()) {
			return true;
		}
		return false;
	}
	
	@Override
	public ISelectionProvider getMenuSelectionProvider() {
		// The provider ignores listeners and setSelection; getSelection rebuilds the element on
		// each call, so the menu reflects the working copy's current state and gets an empty
		// selection when there is no element.
		return new ISelectionProvider() {
			public void addSelectionChangedListener(
					ISelectionChangedListener listener) {
			}
			public ISelection getSelection() {
				Object element = null;
				if (fTeamPlaceWorkingCopy.isSnapshot()) {
					IBaselineSet snapshot = fTeamPlaceWorkingCopy.getOriginalSnapshot();
					IWorkspace snapshotOwner = fTeamPlaceWorkingCopy.getOriginalSnapshotOwner();
					// A snapshot with no owning workspace is wrapped as RawSnapshotWrapper;
					// otherwise SnapshotWrapper pairs it with its owner.
					element = snapshotOwner == null ? new RawSnapshotWrapper(snapshot) : new SnapshotWrapper(snapshotOwner, snapshot);
				} else {
					element = fTeamPlaceWorkingCopy.getWorkspaceWrapper();
				}
				if (element != null) {
					return new StructuredSelection(element);
				} else {
					return StructuredSelection.EMPTY;
				}
			}
			public void removeSelectionChangedListener(
					ISelectionChangedListener listener) {
			}
			public void setSelection(ISelection selection) {
			}
		};
	}
	
	@Override
	public boolean isDragSupportNeeded() {
		if (!isDragSupportAdded() && !fTeamPlaceWorkingCopy.isCreation()) {
			return true;
		}
		return false;
	}
	
	@Override
	public Object getDragObject() {
		// Uses the same choice as the menu selection, but returns the element directly and may
		// return null.
		Object element = null;
		if (fTeamPlaceWorkingCopy.isSnapshot()) {
			IBaselineSet snapshot = fTeamPlaceWorkingCopy.getOriginalSnapshot();
			IWorkspace snapshotOwner = fTeamPlaceWorkingCopy.getOriginalSnapshotOwner();
			element = snapshotOwner == null ? new RawSnapshotWrapper(snapshot) : new SnapshotWrapper(snapshotOwner, snapshot);
		} else {
			element = fTeamPlaceWorkingCopy.getWorkspaceWrapper();
		}
		return element;
	}
	
	public void dispose() {
		// The menu listener is removed before super.dispose() so the menu stops referring to this
		// header.
		IMenuManager menuManager = getHeader().getForm().getForm().getMenuManager();
		if (menuManager != null) {
			menuManager.removeMenuListener(fMenuListener);
		}
		super.dispose();
	}
}
