/*
 * Base workbench part that hosts an AbstractPart: createPartControl builds a private site over the
 * parent and hands it to the subclass's createPart. That site sends input adds and removals to an
 * InputManager, and copies name, description, image and tooltip onto both this workbench part and
 * the wrapped site. Saveable lifecycle events from the manager recompute a cached dirty flag, then
 * go to the workbench with this part as source, and any veto is passed back. Saving hands all
 * manager inputs to WorkingCopies.performSave.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.INameable;
import com.ibm.team.repository.rcp.ui.parts.IPartSite;
import com.ibm.team.repository.rcp.ui.parts.PartSiteDecorator;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.WorkingCopies;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablesLifecycleListener;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.SaveablesLifecycleEvent;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Convenience base class for creating editor or view parts whose
 * dirty state is aggregated from its inputs.
 */
public abstract class PartHost extends WorkbenchPart implements ISaveablesSource {

	private Composite control;
	private AbstractPart part;
	private ISaveablesLifecycleListener saveablesListener;
	private InputManager manager = new InputManager();
	/**
	 * Events reach the workbench only once setSite has supplied its listener and createPart has
	 * returned; events raised while the hosted part is built only update the dirty flag.
	 */
	private ISaveablesLifecycleListener managerListener = new ISaveablesLifecycleListener() {
		public void handleLifecycleEvent(SaveablesLifecycleEvent event) {
			recomputeDirtyState();
			if (saveablesListener != null && part != null) {
				// only send notification if it is initialized
				SaveablesLifecycleEvent saveablesLifecycleEvent = new SaveablesLifecycleEvent(PartHost.this, event.getEventType(), event.getSaveables(), event
						.isForce());
				saveablesListener.handleLifecycleEvent(saveablesLifecycleEvent);
				// Copying the veto back lets a refusal by the workbench reach whoever raised the
				// manager event.
				if (saveablesLifecycleEvent.isVeto()) {
					event.setVeto(true);
				}
			}
		}
	};

	private class PartSite extends PartSiteDecorator implements INameable {

		/**
		 * The previous descriptor is released only after the new image has been created and set as
		 * the title image.
		 */
		private ImageDescriptor lastImage;

		public PartSite(Composite parent) {
			super(Parts.createSite(parent, PartHost.this));
		}

		public void setName(String newName) {
			// Line breaks become spaces, so "a\r\nb" becomes "a b".
			newName = stripNewlines(newName);
			PartHost.this.setPartName(newName);
			getOriginal().getNameable().setName(newName);
		}

		public void setContentDescription(String contentDescription) {
			contentDescription = stripNewlines(contentDescription);
			PartHost.this.setContentDescription(contentDescription);
			getOriginal().getNameable().setContentDescription(contentDescription);
		}

		public void setImage(ImageDescriptor theImage) {
			Image img = getResources().createImageWithDefault(theImage);
			PartHost.this.setTitleImage(img);
			if (lastImage != null) {
				getResources().destroyImage(lastImage);
			}
			lastImage = theImage;
			getOriginal().getNameable().setImage(theImage);
		}

		public void setTooltip(String toolTip) {
			PartHost.this.setTitleToolTip(toolTip);
			getOriginal().getNameable().setTooltip(toolTip);
		}

		public void addInput(IWorkingCopy newInput) {
			manager.addInput(newInput);
		}

		public boolean removeInput(IWorkingCopy toRemove, boolean force) {
			return manager.removeInput(toRemove, force);
		}

		public INameable getNameable() {
			return this;
		}

		/**
		 * The site's memento comes from getSavedState, which subclasses can override.
		 */
		public IMemento getMemento() {
			return getSavedState();
		}
	}

	private static String stripNewlines(String original) {
		return replaceLineEnding(original, " "); //$NON-NLS-1$
	}

	private static String replaceLineEnding(String original, String lineEnding) {
		// Replacing "\r\n" first turns a CRLF pair into one space rather than two.
		return original.replace("\r\n", lineEnding).replace("\r", lineEnding).replace("\n", lineEnding); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	protected PartHost() {
		manager.addListener(managerListener);
	}

	/**
	 * Default state is an empty root named "empty"; subclasses override this to supply real state.
	 */
	protected IMemento getSavedState() {
		return XMLMemento.createWriteRoot("empty"); //$NON-NLS-1$
	}

	protected void setSite(IWorkbenchPartSite site) {
		super.setSite(site);
		// The workbench saveables listener stays null until the site is set, which the check in
		// managerListener relies on.
		saveablesListener = (ISaveablesLifecycleListener) site.getService(ISaveablesLifecycleListener.class);
	}

	public IEditorSite getEditorSite() {
		return (IEditorSite) getSite();
	}

	public void doSave(IProgressMonitor monitor) {
		WorkingCopies.performSave(getSite().getShell(), manager.getInputs(), monitor);
	}

	protected void recomputeDirtyState() {
		boolean newDirtyState = false;
		Saveable[] saveables = getSaveables();
		for (int i = 0; i < saveables.length; i++) {
			Saveable saveable = saveables[i];
			if (saveable.isDirty()) {
				newDirtyState = true;
			}
		}
		// The hook fires only on a real change: if one of two saveables turns dirty it fires; if
		// the second then turns dirty too it does not.
		if (newDirtyState != cachedDirtyState) {
			cachedDirtyState = newDirtyState;
			dirtyStateChanged();
		}
	}

	/**
	 * Hook for subclasses, called after cachedDirtyState has been updated.
	 */
	protected void dirtyStateChanged() {
	}

	private boolean cachedDirtyState;

	public boolean isDirty() {
		return cachedDirtyState;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Final, so subclasses supply their content only through createPart and always get the
	 * decorated site.
	 */
	public final void createPartControl(Composite parent) {
		control = parent;
		IPartSite site = new PartSite(parent);
		part = createPart(site, parent);
	}

	protected abstract AbstractPart createPart(IPartSite site, Composite parent);

	public void setFocus() {
		control.setFocus();
	}

	public Saveable[] getActiveSaveables() {
		return manager.getActiveSaveables();
	}

	public Saveable[] getSaveables() {
		return manager.getSaveables();
	}

	public void dispose() {
		// The listener is detached before disposing the manager, so events raised during teardown
		// no longer recompute dirty state or reach the workbench.
		manager.removeListener(managerListener);
		manager.dispose();
		super.dispose();
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// The hosted part gets the first chance to supply an adapter; the workbench part's own
		// lookup is the fallback.
		Object result = Adapters.getAdapter(part, adapter);
		if (result != null) {
			return result;
		}
		return super.getAdapter(adapter);
	}
}
