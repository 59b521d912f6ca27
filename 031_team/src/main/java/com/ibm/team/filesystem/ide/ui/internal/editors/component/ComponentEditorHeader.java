/*
 * Header for the component editor, built on the working copy with a ComponentNamePart showing the
 * name. The constructor creates the banner and hooks a menu listener that strips the rename,
 * set-owner and visibility actions from the header's context menu; dispose unhooks it. A menu and
 * drag support are offered only once, and only when an existing component is edited. The menu
 * selection and the dragged object are both the working copy's component wrapper.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.component;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Editor header for a component editor.
 */
public class ComponentEditorHeader extends ScmItemEditorHeader {
	private ComponentWorkingCopy fComponentWorkingCopy;
	/**
	 * The listener runs each time the menu is about to show, so the three actions are removed
	 * whenever they are added again.
	 */
	private IMenuListener fMenuListener = new IMenuListener() {
		public void menuAboutToShow(IMenuManager manager) {
			manager.remove("com.ibm.team.filesystem.actions.renamecomponent"); //$NON-NLS-1$
			manager.remove("com.ibm.team.filesystem.actions.setowner"); //$NON-NLS-1$
			manager.remove("com.ibm.team.filesystem.actions.changevisibilitycomponent"); //$NON-NLS-1$
		}
	};

	/**
	 * Creates a header control appropriate for a component editor.
	 * 
	 * @param editor
	 * @param header
	 * @param workingCopy
	 */
	public ComponentEditorHeader(IEditorPart editor, IManagedForm header, ComponentWorkingCopy workingCopy) {
		super(editor, header, 
			 workingCopy, 
			 new ComponentNamePart(header, workingCopy));
		fComponentWorkingCopy = workingCopy;
		
		// Add the banner to the editor header form
		createEditorHeader();
		
		// Add ability to manage the items when a context 
		// menu is activated in this editor header
		IMenuManager menuManager = getHeader().getForm().getForm().getMenuManager();
		// With no menu manager, no listener is added; dispose makes the same check before removing
		// it.
		if (menuManager != null) {
			menuManager.addMenuListener(fMenuListener);
		}
	}
	
	public IChangeListener getDirtyListener() {
		// Each call returns a new listener. It reacts only to PROP_DIRTY and ignores other
		// property changes.
		return new IChangeListener() {
			public void changed(Object source, Object property) {
				if (property == ComponentWorkingCopy.PROP_DIRTY)
					onDirtyStateChanged();
			}
		};
	}

	public String getTitleText() {
		return Messages.ComponentEditorHeader_HeaderTitle;
	}

	public ImageDescriptor getTitleImageDescriptor() {
		return ImagePool.COMPONENT;
	}
	
	public boolean isMenuNeeded() {
		// No menu is needed when one already exists or when a new component is being created.
		if (isMenuCreated() || fComponentWorkingCopy.isCreation())
			return false;
		return true;
	}
	
	public ISelectionProvider getMenuSelectionProvider() {
		ISelectionProvider selectionProvider = new ISelectionProvider() {
			public ISelection getSelection() {
				// The selection is computed on each call, so it follows the wrapper, and it is
				// empty while there is none. The listener and setter methods do nothing because
				// the selection never changes through this provider.
				if (fComponentWorkingCopy.getComponentWrapper() != null) {
					return new StructuredSelection(fComponentWorkingCopy.getComponentWrapper());
				}
				return StructuredSelection.EMPTY;
			}
			public void addSelectionChangedListener(ISelectionChangedListener listener) {}
			public void removeSelectionChangedListener(ISelectionChangedListener listener) {}
			public void setSelection(ISelection selection) {}
		};
		return selectionProvider;
	}
	
	public boolean isDragSupportNeeded() {
		// Drag support is added at most once and never while creating, when getDragObject could
		// return no wrapper.
		if (isDragSupportAdded() || fComponentWorkingCopy.isCreation())
			return false;
		return true;
	}
	
	public Object getDragObject() {
		return fComponentWorkingCopy.getComponentWrapper();
	}
	
	public void dispose() {
		// Remove the menu listener which may be holding onto the component editor
		IMenuManager menuManager = getHeader().getForm().getForm().getMenuManager();
		if (menuManager != null) {
			menuManager.removeMenuListener(fMenuListener);
		}
		super.dispose();
	}
}
