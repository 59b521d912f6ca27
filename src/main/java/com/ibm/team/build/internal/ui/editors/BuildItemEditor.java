package com.ibm.team.build.internal.ui.editors;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJobContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.Form;

/**
 * Abstract superclass for an editor on a Build item.
 * <p>
 * Primarily provide function normally required by subclasses. This includes:
 * <ul>
 *  <li>create the editor header and toolbar.
 *  <li>handle saving the editor.
 *  <li>handle refreshing the build item.
 *  <li>track the editor dirty property and header messages.
 * </ul>
 * </p>
 */
public abstract class BuildItemEditor extends TeamFormEditor {

	private SaveEditorAction fSaveAction;

	protected RefreshEditorAction fRefreshAction;

	/**
	 * Non-null once 'refreshBuildItem' has been called.
	 */
	private RefreshBuildItemJob fRefreshBuildItemJob;

	/**
	 * Count of the outstanding number of times the editor has been set to 'busy'.
	 */
	protected int fBusyCount;

	/**
	 * True once 'dispose' is called.
	 */
	private boolean fIsDisposed = false;

	/**
	 * Form message manager.
	 */
	protected IMessageManager fMessageManager;

	/**
	 * List of error message IDs for errors added during editor creation/refresh. At the beginning of every refresh call these messages will be removed so that they can be re-created as necessary.
	 */
	protected List<Object> fLifecycleErrorMessages = new LinkedList<Object>();

	/**
	 * Get the Build item associated with this editor if one exists.
	 * 
	 * @return IBuildItem associated with this editor, may be <code>null</code> when a new item is being created for example.
	 */
	public abstract IItem getBuildItem();

	/**
	 * 
	 * @return true if the underlying build item does not exist (either being created or has been deleted).
	 */
	protected abstract boolean isNewItem();

	/**
	 * Get the Team Repository associated with this editor.
	 * 
	 * @return ITeamRepository associated with this editor, may be <code>null</code> when none is currently associated.
	 */
	public abstract ITeamRepository getTeamRepository();

	/**
	 * Get the name of the Build item type this editor is for.
	 */
	protected String getBuildItemTypeName() {
		return Messages.BuildItemEditor_ITEM_NAME;
	}

	/**
	 * Create the form header contents: title, image, refresh and save actions, drag support and the message manager.
	 */
	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		Form form = headerForm.getForm ().getForm();
		form.setText(getHeaderTitleText());
		form.setImage(getHeaderTitleImage());

		/* Configure the tool bar.
		 */
		IToolBarManager toolBarManager = form.getToolBarManager();

		// Refresh starts disabled for a new item, since there is nothing stored yet to reload.
		fRefreshAction = new RefreshEditorAction(this, form.getShell());
		if (isNewItem()) {
			fRefreshAction.setEnabled(false);
		}
		toolBarManager.add(fRefreshAction);

		fSaveAction = new SaveEditorAction(this);
		toolBarManager.add(fSaveAction);
		
		// Called after both actions are added so that they show in the header tool bar.
		updateToolBar(form);

		BuildItemEditorTitleDragSupport dragSupport = new BuildItemEditorTitleDragSupport(this);
		form.addTitleDragSupport(DND.DROP_LINK, dragSupport.getTransferTypes(), dragSupport);
		
		// Registered after fSaveAction is created, so the listener always finds a save action to
		// update.
		addPropertyListener(new DirtyPropertyListener());
		
		// This is the only place fMessageManager is assigned. The add and remove message methods
		// therefore require createHeaderContents to have run first.
		fMessageManager = headerForm.getMessageManager();
		fMessageManager.setDecorationPosition(SWT.LEFT | SWT.TOP);
		form.addMessageHyperlinkListener(new ErrorMessageHyperlinkListener(this));
	}

	/**
	 * 
	 * @return null if none or {@link #createHeaderContents(IManagedForm)} has not been called yet.
	 */
	protected RefreshEditorAction getRefreshEditorAction() {
		return fRefreshAction;
	}
	
    /**
     * 
     * @return null if none or {@link #createHeaderContents(IManagedForm)} has not been called yet.
     */
    protected SaveEditorAction getSaveEditorAction() {
        return fSaveAction;
    }

    /**
     * Update the form tool bar - called if tool bar contents are changed.
     * 
     * @param form the form containing the tool bar to update
     */
    protected void updateToolBar(Form form) {
		form.updateToolBar();		
	}

	/**
	 * Property listener that updates the enabled state of the Save editor action.
	 */
	protected class DirtyPropertyListener implements IPropertyListener {

		public void propertyChanged(Object source, int propertyId) {
			if (source instanceof IEditorPart
					&& propertyId == IEditorPart.PROP_DIRTY) {
				getSaveEditorAction().updateEnabledState();
			}
		}
	}
	
    public void addWarningMessage(Object key, String messageText, Control control, int targetPageIndex) {
        // The boxed page index becomes the message data. ErrorMessageHyperlinkListener treats
        // Integer data as a page to activate when the message is clicked.
        fMessageManager.addMessage(key, messageText, Integer.valueOf(targetPageIndex), IMessageProvider.WARNING, control);
    }

    public void addWarningMessage(Object key, String messageText, Control control) {
        fMessageManager.addMessage(key, messageText, null, IMessageProvider.WARNING, control);
    }
    
    public void addErrorMessage(Object key, String messageText, Control control, int targetPageIndex) {
        fMessageManager.addMessage(key, messageText, Integer.valueOf(targetPageIndex), IMessageProvider.ERROR, control);
    }

    public void addErrorMessage(Object key, String messageText, Control control) {
        fMessageManager.addMessage(key, messageText, null, IMessageProvider.ERROR, control);
    }

    public void addErrorMessage(Object key, String messageText, IStatus status) {
        // Only WARNING maps to a warning. Any other severity, including INFO and OK, is shown as
        // an error.
        int messageType = (status.getSeverity() == IStatus.WARNING) ?
                IMessageProvider.WARNING :
                    IMessageProvider.ERROR;
        // The status is stored as the message data, so clicking the message opens an error dialog
        // for it.
        fMessageManager.addMessage(key, messageText, status, messageType);
    }

    /**
     * Add an error 'lifecycle' message (i.e. this error message is tracked so that it can be removed during editor refresh and recreated - only use this for errors related to building the
     * editor).
     * 
     * @param key key
     * @param messageText message
     * @param status status
     */
    protected void addLifecycleErrorMessage(Object key, String messageText, IStatus status) {
        int messageType = (status.getSeverity() == IStatus.WARNING) ?
                IMessageProvider.WARNING :
                    IMessageProvider.ERROR;
        fMessageManager.addMessage(key, messageText, status, messageType);
        // The key is recorded so that the next refresh or save removes the message before the work
        // runs again.
        fLifecycleErrorMessages.add(key);
    }

    /**
     * Add an error 'lifecycle' message (i.e. this error message is tracked so that it can be removed during editor refresh and recreated - only use this for errors related to building the
     * editor).
     * 
     * @param key key
     * @param messageText message
     * @param messageType message type 
     */
    protected void addLifecycleErrorMessage(Object key, String messageText, int messageType) {
        fMessageManager.addMessage(key, messageText, null, messageType);
        // The key is tracked the same way as in the status overload, so refresh and save clear
        // this message too.
        fLifecycleErrorMessages.add(key);
    }

    public void removeErrorMessage(Object key) {
        removeMessage(key);
    }

    public void removeErrorMessage(Object key, Control control) {
        removeMessage(key, control);
    }
    
    public void removeMessage(Object key) {
        fMessageManager.removeMessage(key);
    }

    public void removeMessage(Object key, Control control) {
        fMessageManager.removeMessage(key, control);
    }

    /**
     * Provide the header title text for display in the header.
     * 
     * @return header text
     */
    protected abstract String getHeaderTitleText();

    /**
     * Provide the header title image for display in the header.
     */
    protected abstract Image getHeaderTitleImage();

    /**
     * Kickoff a refresh operation on the build item.
     */
    protected void refreshBuildItem() {
        /* Remove any existing lifecycle error messages (otherwise they will never be 'recreated' during a refresh).
         */ 
        removeLifecycleErrorMessages();

        /* Redraw the 'Save' button so that any highlighting is removed.
         */
        SaveEditorAction saveAction = getSaveEditorAction();
        if (saveAction != null) {
            Button saveButton = saveAction.getSaveButton();
            if (saveButton != null && !saveButton.isDisposed()) {
                saveButton.redraw();
            }
        }
        /* Start the build item refresh job.
         */
        fRefreshBuildItemJob = new RefreshBuildItemJob(this);
        fRefreshBuildItemJob.schedule();
    }

    private void removeLifecycleErrorMessages() {
        Iterator<Object> it = fLifecycleErrorMessages.iterator();
        while (it.hasNext()) {
            Object lifecycleErrorMessageKey = it.next();
            fMessageManager.removeMessage(lifecycleErrorMessageKey);
        }
        // The list is cleared so that each key is removed only once. Messages added after this
        // point are tracked anew.
        fLifecycleErrorMessages.clear();
    }

    /**
     * Dispose all of the editor UI elements in order to rebuild them after a refresh operation.
     * This needs to be done because a refresh would change the structure of the build item.
     */
    protected abstract void disposeEditorSections();

    /**
	 * Do the actual refresh of the build item.
	 * 
	 * @param monitor the progress monitor
	 * @throws TeamRepositoryException if a problem occurs refreshing the build item which should cause the job to fail
	 */
	protected abstract void refreshBuildItem(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Handle build item refresh job completion.
	 * 
	 * @param refreshStatus resulting status from the refresh operation
	 */
	protected void internalHandleRefreshComplete(IStatus refreshStatus) {
		// Sections are only rebuilt on an OK status. On failure the existing sections are left in
		// place.
		if (refreshStatus.isOK()) {
			// Sections are disposed before handleRefreshComplete so the subclass can rebuild them
			// from the refreshed item.
			disposeEditorSections();
            handleRefreshComplete();
		}
	}

    protected abstract void handleRefreshComplete();
    
    /**
     * Update the busy state count for the editor, when the count transitions to/from 0 update the editor state accordingly.
     * 
     * @param isBusy true if this call increments the busy count, false if this call decrements the busy count
     */
    protected void setBusy(boolean isBusy) {
        // Once disposed, the count and the header form are left untouched.
        if (!isDisposed()) {
            // The header busy indicator only changes on the 0→1 and 1→0 transitions. For example,
            // with three jobs running the count is 3, and the form stays busy until the last of
            // them decrements it.
            if (fBusyCount == 0 && isBusy) {
                getHeaderForm().getForm().setBusy(true);
            } else if (fBusyCount == 1 && !isBusy) {
                getHeaderForm().getForm().setBusy(false);
            }

            if (isBusy) {
                fBusyCount++;
            } else if (fBusyCount > 0) {
                fBusyCount--;
            }
        }
        getSaveEditorAction().updateEnabledState();
        getRefreshEditorAction().updateEnabledState();
    }
    
    protected boolean isBusy() {
        /*
         * Give the subclasses an encapsulated way to see if we're busy.
         */
        if (fBusyCount > 0) {
            return true;
        }
        return false;
    }
    
	/**
	 * Do the actual work of the save operation.
	 * 
	 * @param monitor the progress monitor
	 * 
	 * @throws TeamRepositoryException if the save operation experiences a problem which will cause the operation to fail
     * @throws OperationCanceledException if save is canceled before starting the "real" work (e.g. due to validation problems)
	 */
	protected abstract void performSave(IProgressMonitor monitor) throws TeamRepositoryException, OperationCanceledException;

	/**
	 * Handle performing the actual save of the editor.
	 * <p>
	 * Runs a save job, performing condition checking (in the UI thread) before invoking the save runnable, and waits for the job to finish.
	 * If the job does not finish with an OK status, the progress monitor is marked canceled.
	 * </p>
	 * 
	 * @param monitor the progress monitor
	 * @see #performSave(IProgressMonitor) subclass hook for performing the actual save operation
	 * @see #postSave(boolean) subclass hook for performing post save operations
	 */
	public void doSave(IProgressMonitor monitor) {

	    // A StaleDataException, meaning the item changed in the repository since it was loaded, is
	    // reported with the save-conflict message instead of the generic one.
	    TeamBuildJobContext saveContext = new TeamBuildJobContext() {
            protected String getStatusMessage(Throwable t) {
                if (t instanceof StaleDataException) {
                    return Messages.BuildItemEditor_ERROR_MESSAGE_SAVE_CONFLICT;
                }
                return super.getStatusMessage(t);
            }
        };

        String jobName = NLS.bind(Messages.BuildItemEditor_SAVE_JOB_NAME, getBuildItemTypeName());
		BuildItemEditorJob job = new BuildItemEditorJob(jobName, true, this, saveContext) {

		    protected String getShortName() {
		        return Messages.BuildItemEditor_SAVE_JOB_SHORT_NAME;
		    }

            protected String getHeaderMessageTitle(IStatus status) {
                if (status.getException() instanceof StaleDataException) {
                    return Messages.BuildItemEditor_ERROR_TITLE_SAVE_CONFLICT;
                }
                return super.getHeaderMessageTitle(status);
            }

            protected void internalRunProtected(IProgressMonitor monitor) throws Exception {
		        // This one-element array carries an exception out of the syncExec runnable to the
		        // job thread.
		        final Exception[] saveException = new Exception[1];
		        // The hooks run on the UI thread while the job thread waits for them to finish.
		        Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        // Messages from a previous failed save or refresh are cleared before the
                        // new attempt.
                        removeLifecycleErrorMessages();

                        IRunnableWithProgress runnable = createSaveBuildItemRunnable();
                        try {
                            // If either hook returns false, the save is reported as canceled and
                            // the job ends without an OK status.
                            if (preSave() && proceedWithSave()) {
                                invokeSaveRunnable(runnable);
                                postSave(true);
                            } else {
                                saveException[0] = new OperationCanceledException();
                            }
                        } catch (InvocationTargetException e) {
                            // postSave(false) is only called when performSave itself failed.
                            // Cancellation and interruption skip postSave entirely.
                            postSave(false);
                            // The wrapped cause is rethrown so that a StaleDataException reaches
                            // the context message and the header title.
                            saveException[0] = (Exception) e.getCause();
                        } catch (InterruptedException e) {
                            saveException[0] = new OperationCanceledException();
                        }
                    }
		        });
		        if (saveException[0] != null) {
		            // The exception is rethrown on the job thread so that it becomes the job's
		            // result status.
		            throw saveException[0];
		        }
		    }

		    protected void internalJobFinished(IStatus status) {
		        super.internalJobFinished(status);
		        handleSaveJobFinished(status);
		    }
		};
		// doSave blocks until the job ends, so the caller sees the outcome synchronously.
		job.schedule();
		try {
            job.join();
        } catch (InterruptedException e) {
        }
		if (!job.getStatus().isOK()) {
		    // A failed or canceled save is reported to the caller through the monitor.
		    monitor.setCanceled(true);
		}
	}

	/**
     * Subclass hook for invoking save.
     * 
     * @param saveRunnable
     * 
     * @throws InvocationTargetException 
     * @throws InterruptedException 
     */
    protected void invokeSaveRunnable(IRunnableWithProgress saveRunnable) throws InvocationTargetException, InterruptedException {
        // fork=true runs the runnable outside the UI thread, and cancelable=true lets the user
        // cancel it. This method is itself called from inside syncExec.
        getSite().getWorkbenchWindow().run(true, true, saveRunnable);
    }

    /**
     * Do any validations immediately before save starts.
     * Note: this is called inside 'syncExec'.
     * 
     * @return true if save should continue
     */
	protected boolean preSave() {
		return true;
	}

	/**
	 * Check whether save is appropriate, typically called before performing the save transaction.
     * Note: this is called inside 'syncExec'.
	 * 
	 * @return <code>true</code> if save should proceed, <code>false</code> if it should not
	 */
	protected boolean proceedWithSave() {
		return true;
	}

    /**
     * Do any necessary work after save has been executed.
     * Note: this is called inside 'syncExec'.
     * 
     * @param saveSucceeded true if save transaction succeeded, false if save failed.
     */
	protected void postSave(boolean saveSucceeded) {
	}

	/**
	 * Creates a new save IRunnableWithProgress which will do the actual save.
	 * 
	 * @return completely constructed save runnable to save this build item.
	 */
	protected IRunnableWithProgress createSaveBuildItemRunnable() {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					performSave(monitor);
				} catch (TeamRepositoryException e) {
					// The exception is wrapped to fit the IRunnableWithProgress signature and
					// unwrapped again in doSave.
					throw new InvocationTargetException(e);
				}
			}
		};
	}

    /**
     * Perform any required actions after the 'save' job has finished.
     * 
     * @param status job completion status
     */
	protected void handleSaveJobFinished(IStatus status) {
		// nothing to do by default
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs() {
		// Save As is not supported.
	}

	/**
	 * Check whether this editor has been disposed.
	 * 
	 * @return <code>true</code> if this editor has been disposed, otherwise <code>false</code>
	 */
	protected boolean isDisposed() {
		return fIsDisposed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.editor.FormEditor#dispose()
	 */
	public void dispose() {
		// The flag is set before canceling so that a job callback arriving afterwards sees the
		// editor as disposed.
		fIsDisposed = true;
		if (fRefreshBuildItemJob != null) {
			fRefreshBuildItemJob.cancel();
		}
		super.dispose();
	}
	
	/**
	 * Overridden as public so that code outside the editor hierarchy can set page images.
	 */
	@Override
	public void setPageImage(int pageIndex, Image image) {
		super.setPageImage(pageIndex, image);
	}
	
	protected IFormPage[] getPages() {
	    // Returns a fresh array copy of the pages list.
	    return (IFormPage[]) pages.toArray(new IFormPage[pages.size()]);
	}

	/**
	 * Declared in this package so that ErrorMessageHyperlinkListener can activate a page.
	 */
	@Override
	protected void setActivePage(int pageIndex) {
		super.setActivePage(pageIndex);
	}

	@Override
	protected Composite createPageContainer(Composite parent) {
		// Registers the subclass help context on the parent of all pages.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
		return super.createPageContainer(parent);
	}
	
	protected abstract String getHelpId();
}
