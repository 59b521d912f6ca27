/*
 * Supplies the header of the baseline editor: the title, the icon, a name part for the baseline,
 * and the right-click menu and drag source for the baseline being edited. The constructor builds
 * the header and then hooks a listener onto the form's menu that removes the open-baseline action
 * each time the menu is shown. dispose unhooks that listener. The menu and drag support are
 * offered only for an existing baseline, not while one is being created. Both use the working
 * copy's baseline wrapper, which the selection provider returns as a single selection or as an
 * empty one.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.baseline;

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

public class BaselineEditorHeader extends ScmItemEditorHeader {
	
	private BaselineEditorWorkingCopy fBaselineWorkingCopy;
	
	public BaselineEditorHeader(IEditorPart part, IManagedForm header, BaselineEditorWorkingCopy baselineWC) {
		super(part, header, baselineWC, new BaselineNamePart(header, baselineWC));
		fBaselineWorkingCopy = baselineWC;
		// fMenuListener is an instance field initializer, so it has already run after super() and
		// is non-null by the time it is registered here.
		createEditorHeader();
		IMenuManager menuManager = getHeader().getForm().getForm().getMenuManager();
		if (menuManager != null) {
			menuManager.addMenuListener(fMenuListener);
		}
	}

	@Override
	public IChangeListener getDirtyListener() {
		return new IChangeListener() {
			public void changed(Object source, Object property) {
				// The property is compared by identity, so only the PROP_DIRTY constant object
				// itself triggers a dirty-state refresh.
				if (property == BaselineEditorWorkingCopy.PROP_DIRTY) {
					onDirtyStateChanged();
				}
			}
		};
	}

	@Override
	public String getTitleText() {
		return Messages.BaselineEditorHeader_HeaderTitle;
	}

	@Override
	public ImageDescriptor getTitleImageDescriptor() {
		return ImagePool.BASELINE;
	}

	@Override
	public boolean isMenuNeeded() {
		// Returns true only once: after the menu is created, isMenuCreated() makes this false, and
		// a creation working copy never gets a menu.
		if (!isMenuCreated() && !fBaselineWorkingCopy.isCreation()) {
			return true;
		}
		return false;
	}

	@Override
	public ISelectionProvider getMenuSelectionProvider() {
		return new ISelectionProvider() {
			
			public void setSelection(ISelection selection) {
			    // do nothing
			}
			
			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			    // do nothing
			}
			
			// The menu's target is read on every call, so it follows whatever wrapper the working
			// copy holds at that moment.
			public ISelection getSelection() {
				if (fBaselineWorkingCopy.getBaselineWrapper() != null) {
					return new StructuredSelection(fBaselineWorkingCopy.getBaselineWrapper());
				} else {
					return StructuredSelection.EMPTY;
				}
			}
			
			public void addSelectionChangedListener(ISelectionChangedListener listener) {
			    // do nothing
			}
		};
	}

	@Override
	public boolean isDragSupportNeeded() {
		// Uses the same rule as isMenuNeeded: drag support is added at most once and never for a
		// baseline being created.
		if (!isDragSupportAdded() && !fBaselineWorkingCopy.isCreation()) {
			return true;
		}
		return false;
	}

	@Override
	public Object getDragObject() {
		return fBaselineWorkingCopy.getBaselineWrapper();
	}
	
	@Override
	public void dispose() {
		// Removes the listener from the same menu manager it was added to in the constructor,
		// using the same null guard.
		IMenuManager menuManager = getHeader().getForm().getForm().getMenuManager();
		if (menuManager != null) {
			menuManager.removeMenuListener(fMenuListener);
		}
		super.dispose();
	}
	
	
	/**
	 * Listener which removes the open baseline menu from this editor's
	 * right-click menu.
	 */
	private IMenuListener fMenuListener = new IMenuListener() {
		public void menuAboutToShow(IMenuManager manager) {
			// Runs before every display of the menu, so the action is removed even when menu
			// contributions add it again.
			manager.remove("com.ibm.team.internal.filesystem.ui.openactions.OpenBaselineAction");
		}
	};
}
