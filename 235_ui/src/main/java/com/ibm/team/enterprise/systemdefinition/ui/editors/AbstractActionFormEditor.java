package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.editors.AbstractMessageFormEditor;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.RefreshEditorAction;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.SaveEditorAction;
import com.ibm.team.enterprise.systemdefinition.ui.util.HeaderMessageHyperlinkListener;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.Form;

/**
 * A form editor with functionality for saving and refreshing the editor's
 * contents. Subclasses will be responsible for implementing the abstract methods
 * necessary to save to and refresh from the team repository.
 * 
 */
public abstract class AbstractActionFormEditor extends AbstractMessageFormEditor {
	/** Flag indicating whether this editor has been disposed. */
	protected boolean fIsDisposed = false;

	/** Action for saving the editor's contents. */
	private SaveEditorAction fSaveAction;

	/** Action for refreshing the editor's contents. */
	protected RefreshEditorAction fRefreshAction;

	/** Counter for the number of currently running background operations. */
	protected int fBusyCount;

	/**
	 * Flag indicating if an attempt to save this editor was made.
	 */
	protected boolean fSaveAttempted;

	/**
	 * Returns true if this editor is for the creation of a new system definition.
	 * Returns false if an editor has an existing system definition as its input.
	 * 
	 * @return true if this editor is for the creation of a new system definition.
	 *         Returns false if an editor has an existing system definition as its
	 *         input
	 */
	public abstract boolean isNewItem();

	/**
	 * Returns the initial header text for this editor.
	 * 
	 * @return the initial header text for this editor
	 */
	protected abstract String getHeaderTitleText();

	/**
	 * Returns the initial header icon for this editor.
	 * 
	 * @return the initial header icon for this editor
	 */
	protected abstract Image getHeaderTitleImage();

	/**
	 * Refreshes the system definition viewed or edited by this editor.
	 */
	public abstract void refreshSystemDefinition();

	/**
	 * Returns a string describing the system definition type.
	 * 
	 * @return a string describing the system definition type
	 */
	public abstract String getSystemDefinitionTypeName();

	/**
	 * Create and return a hyperlink listener for the messages displayed in the
	 * Message Manager.
	 * 
	 * @return a hyperlink listener for the messages displayed in the Message
	 *         Manager
	 */
	protected abstract HeaderMessageHyperlinkListener getMessageHyperlinkListener();

	/**
	 * Returns an array of this editor's pages.
	 * 
	 * @return an array of this editor's pages
	 */
	protected abstract IFormPage[] getPages();

	/**
	 * Initializes the Header form with the editor icon and name. Also adds
	 * a refresh and save action to the header form's tool bar.
	 * 
	 * @param headerForm Header form managed form
	 */
	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		// Initialize header with editor icon and name
		Form form = headerForm.getForm().getForm();
		form.setText(getHeaderTitleText());
		form.setImage(getHeaderTitleImage());

		// Add the following to the tool bar:
		// -Refresh button
		// -Save Button
		IToolBarManager toolBarManager = form.getToolBarManager();
		// A new item has no saved definition to reload, so refresh starts disabled.
		fRefreshAction = new RefreshEditorAction(this, form.getShell());
		// the refresh button starts disabled for a new item
		if (isNewItem()) {
			fRefreshAction.setEnabled(false);
		}
		toolBarManager.add(fRefreshAction);
		// The save action is added after refresh, so it appears to the right of it. Both must be
		// added before updateToolBar for them to show.
		fSaveAction = new SaveEditorAction(this);
		toolBarManager.add(fSaveAction);

		// Update the tool bar
		updateToolBar(form);

		// Add a dirty property listener, used to determine when it makes sense
		// to enable/disable the save button in the tool bar
		addPropertyListener(new DirtyPropertyListener());

		// Initialize the Message Manager
		fMessageManager = headerForm.getMessageManager();
		// Message decorations are placed at the top-left of the decorated controls.
		fMessageManager.setDecorationPosition(SWT.TOP | SWT.LEFT);

		// Add a message hyperlink listener for the header messages
		form.addMessageHyperlinkListener(getMessageHyperlinkListener());
	}

	/**
	 * Returns this editor's refresh action.
	 * 
	 * @return refresh action
	 */
	protected RefreshEditorAction getRefreshEditorAction() {
		return fRefreshAction;
	}

	/**
	 * Returns this editor's save action.
	 * 
	 * @return save action
	 */
	protected SaveEditorAction getSaveEditorAction() {
		return fSaveAction;
	}

	/**
	 * Updates this editor's tool bar.
	 * 
	 * @param form managed form
	 */
	protected void updateToolBar(Form form) {
		form.updateToolBar();
	}

	/**
	 * This method is called after the item has been successfully refreshed.
	 * Subclasses dispose all editor sections in this method.
	 */
	protected abstract void disposeEditorSections();

	/**
	 * Acts on changes to the dirty state of the editor. Used to enable/disable the
	 * save button in the tool bar.
	 */
	protected class DirtyPropertyListener implements IPropertyListener {
		@Override
		public void propertyChanged(Object source, int propertyId) {
			if (source instanceof IEditorPart) {
				// Only dirty-state changes re-evaluate save enablement. This listener is added
				// after fSaveAction is created, so the save action is never null here.
				if (propertyId == PROP_DIRTY) {
					getSaveEditorAction().updateEnabledState();
				}
			}
		}
	}

	/**
	 * When the refresh is complete, this method will be called. If the refresh
	 * succeeded, the editor sections are disposed and handleRefreshComplete is
	 * called.
	 * 
	 * @param refreshStatus status of the refresh
	 */
	public void internalHandleRefreshComplete(IStatus refreshStatus) {
		// On a failed refresh the existing sections are kept. Sections are disposed before
		// handleRefreshComplete so the subclass rebuilds from an empty editor.
		if (refreshStatus.isOK()) {
			disposeEditorSections();
			handleRefreshComplete();
		}
	}

	/**
	 * This method will be called after the editor has refreshed successfully.
	 * Subclasses will provide implementation.
	 */
	protected abstract void handleRefreshComplete();

	/**
	 * Set the open editor's state to busy so operations that can be slow can run
	 * asynchronously.
	 * 
	 * @param isBusy true if the editor should be put into busy state
	 */
	public void setBusy(boolean isBusy) {
		// The busy flag on the form changes only when the count crosses between 0 and 1. Two
		// overlapping operations raise the count to 2, and the first setBusy(false) leaves the
		// form busy at 1. After disposal the count stays frozen.
		if (!isDisposed()) {
			if (fBusyCount == 0 && isBusy) {
				getHeaderForm().getForm().setBusy(true);
			} else if (fBusyCount == 1 && !isBusy) {
				getHeaderForm().getForm().setBusy(false);
			}
			if (isBusy) {
				fBusyCount++;
			} else if (fBusyCount > 0)
				fBusyCount--;
		}

		// This runs even after disposal, so both actions always re-evaluate their enabled state
		// against the current busy count.
		getSaveEditorAction().updateEnabledState();
		getRefreshEditorAction().updateEnabledState();
	}

	/**
	 * Returns true if this editor is busy.
	 * 
	 * @return true if this editor is busy
	 */
	public boolean isBusy() {
		if (fBusyCount > 0)
			return true;
		else
			return false;
	}

	/**
	 * Saves the editor's contents.
	 * 
	 * @param monitor progress monitor
	 * @throws TeamRepositoryException
	 */
	protected abstract void performSave(IProgressMonitor monitor)
			throws TeamRepositoryException, OperationCanceledException;

	/**
	 * Runs the save runnable forked and cancelable in the workbench window.
	 */
	protected void invokeSaveRunnable(IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		// Forking runs the runnable outside the UI thread, so performSave must not touch widgets
		// directly. The second flag lets the user cancel through the progress monitor.
		getSite().getWorkbenchWindow().run(true, true, runnable);
	}

	/**
	 * This method is called by the Save Action before the item is saved.
	 * 
	 * @return boolean telling the SaveAction to proceed. Subclasses will determine
	 *         the rules for returning the boolean
	 */
	protected boolean preSave() {
		// Returning false stops the save action before anything is saved.
		return true;
	}

	/**
	 * This method is called by the Save Action after the item has been saved.
	 * 
	 * @param saveSucceeded indicating if the save succeeded
	 */
	protected void postSave(boolean saveSucceeded) {
		// Subclasses implement
	}

	/**
	 * Creates the runnable that performs the team repository item save by calling
	 * performSave.
	 * 
	 * @return IRunnableWithProgress runnable that saves the item
	 */
	protected IRunnableWithProgress createSaveItemRunnable() {
		return new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					performSave(monitor);
				} catch (TeamRepositoryException e) {
					// run may throw only InvocationTargetException or InterruptedException, so the
					// checked repository exception is wrapped. The unchecked
					// OperationCanceledException passes through unwrapped.
					throw new InvocationTargetException(e);
				}
			}
		};
	}

	/**
	 * Does nothing after the save job has finished.
	 */
	protected void handleSaveJobFinished(IStatus status) {
	}

	/**
	 * Save as is not allowed.
	 */
	public boolean isSaveAsAllowed() {
		// Because this returns false, the workbench offers no Save As and doSaveAs is never
		// reached through it.
		return false;
	}

	/**
	 * Do nothing. Save as is not allowed.
	 */
	public void doSaveAs() {
	}

	/**
	 * Do nothing. Adding other pages is not allowed.
	 */
	@Override
	protected void addPages() {
	}

	/**
	 * Returns true if this editor has been disposed.
	 * 
	 * @return true if this editor has been disposed
	 */
	public boolean isDisposed() {
		return fIsDisposed;
	}

	/**
	 * Mark the editor as dirty. Called by implementations when changes to the model
	 * are made.
	 * 
	 * @param dirty true if the editor is now dirty
	 */
	public abstract void setDirty(boolean dirty);

	/**
	 * Fires the editor's dirty property change.
	 */
	public void fireDirtyPropertyChangeEvent() {
		// DirtyPropertyListener reacts to this event by updating the save button.
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * Returns true if an attempt to save this editor's contents was made.
	 * 
	 * @return true if an attempt to save this editor's contents was made
	 */
	public boolean isSaveAttempted() {
		return fSaveAttempted;
	}
}
