/*
 * Base for multi-page editors of repository items that open with a placeholder input and build
 * their real pages once the item has loaded in the background. On the first setInput a plain item
 * input is swapped for its future. addPages then registers the editor as that future's loading
 * listener and shows only the overview page. loadingCompleted later installs the loaded input,
 * runs addPages again to add the form pages and re-initialises the overview page. A repository
 * listener closes the editor when the item's repository is removed, or, if the editor has unsaved
 * changes, stores a message that setFocus turns into a close confirmation.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.outline.MultiPageContentOutlinePage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IShowInTargetList;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public abstract class AbstractItemEditor extends TeamFormEditor implements IBackgroundLoadingListener {

	private MultiPageContentOutlinePage fContentOutlinePage;
	/**
	 * Registered in setInput once a non-future item input is set, and removed in dispose; it acts
	 * only when the removed repository is the origin of the edited item's handle.
	 */
	private ITeamRepositoryService.IRepositoryServiceListener fRepositoryListener= new ITeamRepositoryService.IRepositoryServiceListener() {
		public void addedRepository(ITeamRepository repository) {
			// ignore
		}

		public void removedRepository(ITeamRepository repository) {
			IEditorInput editorInput= getEditorInput();
			if (editorInput instanceof AbstractItemEditorInput) {
				AbstractItemEditorInput input= (AbstractItemEditorInput) editorInput;
				IItemHandle handle= input.getItemHandle();
				if (handle != null) {
					ITeamRepository repo= (ITeamRepository) handle.getOrigin();
					// A dirty editor is not closed at once; the message is kept so that setFocus
					// can ask the user before unsaved changes are dropped.
					if (repo.equals(repository)) {
						if (isDirty())
							fPromptToCloseMessage= Messages.AbstractItemEditor_0;
						else
							close(false);
					}
				}
			}
		}
	};
	/**
	 * Non-null means a close confirmation is pending; setFocus shows it once and then clears it.
	 */
	protected String fPromptToCloseMessage= null;

	protected abstract ProcessItemOverviewPage createOverviewPage();
	protected abstract String getOverviewPageId();
	protected abstract void addFormPages();
	protected abstract IContentOutlinePage getContentOutlineForPage(int pageIndex);
	protected abstract String[] computeShowInTargetIds();

	public abstract void setStatus(String statusMessage, IStatus status);
	
	public void doSaveAs() {
		throw new UnsupportedOperationException();
	}

    public boolean isSaveAsAllowed() {
        return false;
    }
    
    /**
     * Called on the UI thread by the input future when loading ends; a null input means loading
     * produced no editor input, so the editor closes without saving.
     */
    public final void loadingCompleted(final IEditorInput input) {
        // Ignore calls made while the editor is not usable,
        // e.g. when the container has already been disposed.
        final Composite container = getContainer();
        if ( container==null || container.isDisposed() )
            return;
        
        if (input == null) {
			close(false);
			return;
		}
		
		// The overview page was added by the first addPages call while the future was the input,
		// so it is expected to exist here.
		ProcessItemOverviewPage page= (ProcessItemOverviewPage) findPage(getOverviewPageId());
		
		/*
		 * The overview page ignores input changes while the editor input is replaced.
		 */
        page.setIgnoreInputChange(true);
        // The flag is reset in finally, so a failing setInput does not leave the overview page
        // ignoring later input changes.
        try {
            setInput(input);
        }
        finally {
            page.setIgnoreInputChange(false);
        }
		// With the loaded input now set, addPages takes one of the non-future branches and adds
		// the form pages.
		addPages();
		
		// Re-initialising the overview page lets it pick up the loaded input whose change it
		// ignored during setInput.
		page.init(getEditorSite(), getEditorInput());
		
		firePropertyChange(IEditorPart.PROP_INPUT);
	}
	
	/**
	 * Chooses pages by the input's runtime type; the status input and future are both
	 * AbstractItemEditorInput subclasses, so they must be tested before the general item input
	 * branch.
	 */
	protected void addPages() {
		IEditorInput input= getEditorInput();
		if (input instanceof AbstractItemEditorInputFuture) {
			AbstractItemEditorInputFuture future= (AbstractItemEditorInputFuture) input;
            // The first registration starts the background load; the future calls loadingCompleted
            // later, which runs this method again with the loaded input.
            future.addLoadingListener(this);
            try {
                addPage(createOverviewPage());
            } catch(PartInitException x) {
                ProcessIdeUIPlugin.getDefault().log(x);
            }
            // A placeholder part name is used until the loaded input provides the real one.
            setPartName(Messages.AbstractItemEditor_1);
        }
        else if (input instanceof ProcessItemEditorErrorInput) {
            // An error input adds no pages at all; only the status and the part name are set.
            setStatus(Messages.AbstractItemEditor_2, ((ProcessItemEditorErrorInput)input).getStatus());
            setPartName(input.getName());
        }
		else if (input instanceof AbstractItemEditorStatusInput) {
			IStatus status= ((AbstractItemEditorStatusInput) input).getStatus();
			// A status input without a status still gets the full set of form pages.
			if (status != null)
				setStatus(status.getMessage(), status);
			addFormPages();
			setPartName(input.getName());
			setActivePage(getFirstActivePageId());
		} else if (input instanceof AbstractItemEditorInput) {
			addFormPages();
			setPartName(input.getName());
			setActivePage(getFirstActivePageId());
		}
	}

	/**
	 * The id comes from the editor input and is null when the input was built with the
	 * one-argument constructor.
	 */
	private String getFirstActivePageId() {
		AbstractItemEditorInput editorInput= (AbstractItemEditorInput) getEditorInput();
		return editorInput.getActivePageId();
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IContentOutlinePage.class)
			return getOutlinePage();
		if (adapter == IShowInTargetList.class)
			return new IShowInTargetList() {
				public String[] getShowInTargetIds() {
					return computeShowInTargetIds();
				}				
			};
		return super.getAdapter(adapter);
	}
	
	/**
	 * The outline is created lazily on the first request and wraps the outline of the page active
	 * at that moment; later page switches go through updateOutlinePage.
	 */
	private IContentOutlinePage getOutlinePage() {
		if (fContentOutlinePage == null) {
			IContentOutlinePage page = getContentOutlineForPage(getActivePage());
			fContentOutlinePage= new MultiPageContentOutlinePage(page);
 		}
 		return fContentOutlinePage;
	}
		
	/*
	 * @see MultiPageEditorPart#pageChange(int)
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		updateOutlinePage(newPageIndex);
	}

	/**
	 * Nothing happens before anyone has asked for the outline, because the wrapper does not exist
	 * yet.
	 */
	private void updateOutlinePage(int newPageIndex) {
		if (fContentOutlinePage != null) {
			IContentOutlinePage page= getContentOutlineForPage(newPageIndex);
			fContentOutlinePage.setPageActive(page);
		}
	}
	
	public void dispose() {
		// The listener is removed first, so a repository removal during disposal no longer tries
		// to close this editor.
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepositoryListener);
		super.dispose();
	}
	
	/**
	 * Only the very first input, set while the editor has none, is replaced by its future; a later
	 * input, such as the loaded one from loadingCompleted, is set as given.
	 */
	protected void setInput(IEditorInput input) {
		IEditorInput editorInput= getEditorInput();
		if (editorInput == null && input instanceof AbstractItemEditorInput && !(input instanceof AbstractItemEditorInputFuture)) {
			AbstractItemEditorInput piei= (AbstractItemEditorInput) input;
			input= piei.createFuture();
		}
		super.setInput(input);
		editorInput= getEditorInput();
		// The listener is attached only for a non-future input, so it is added when the loaded
		// input arrives rather than while the placeholder is shown.
		if (editorInput instanceof AbstractItemEditorInput && !(input instanceof AbstractItemEditorInputFuture))
			TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepositoryListener);
	}

	/**
	 * Dirty if either the input's own state reports changes (the working copy for a process item
	 * input) or the superclass reports a dirty page.
	 */
	public boolean isDirty() {
		IEditorInput editorInput= getEditorInput();
		if (editorInput instanceof ProcessItemEditorInput) {
			boolean workingCopyIsDirty= false;
			ProcessItemEditorInput piei= (ProcessItemEditorInput) editorInput;
			IProcessItemWorkingCopy workingCopy= piei.getWorkingCopy();
			workingCopyIsDirty= workingCopy.isDirty();
			if (workingCopyIsDirty || super.isDirty())
				return true;
			return false;
		} else if (editorInput instanceof AbstractItemEditorInput) {
			boolean dirty = ((AbstractItemEditorInput)editorInput).isDirty();
			if (dirty || super.isDirty()) {
				return true;
			} else {
				return false;
			}
		}
		return super.isDirty();
	}

	/**
	 * Returns null for page indices beyond the current page count.
	 */
	public IEditorPart getEditor(int pageIndex) {
		// super.getEditor is called only for an index below the page count; for example, an index
		// of 3 with one page returns null.
		if (pageIndex < getPageCount()) {
			return super.getEditor(pageIndex);
		}
		return null;
	}
	
	public void setFocus() {
		super.setFocus();
		// The prompt waits until the editor gains focus; the message is cleared whether or not the
		// user confirms, so it is shown only once.
		if (fPromptToCloseMessage != null) {
			if (MessageDialog.openConfirm(getContainer().getShell(), Messages.AbstractItemEditor_3, fPromptToCloseMessage)) {
				close(false);
			}
			fPromptToCloseMessage= null;
		}
	}
	
	protected void runLongOperation(IRunnableWithProgress runnable) {
		try {
			// Runs the runnable forked and cancelable in the workbench window's progress context.
			getSite().getWorkbenchWindow().run(true, true, runnable);
		} catch (InvocationTargetException x) {
			// Rethrow the target exception unchecked
			if (x.getTargetException() instanceof RuntimeException) {
				throw (RuntimeException) x.getTargetException();
			} else if (x.getTargetException() instanceof Error) {
				throw (Error) x.getTargetException();
			} else {
				// A checked exception is wrapped so that callers need not declare it; its message
				// is carried over.
				throw new UndeclaredThrowableException(x.getTargetException(), x.getTargetException().getMessage());
			}
		} catch (InterruptedException x) {
			// User cancellation surfaces as OperationCanceledException, with the interruption
			// message.
			throw new OperationCanceledException(x.getMessage());
		}
	}
	
    /**
     * Status widgets must be updated on the UI thread, so the update is queued and may run after
     * this method returns.
     */
    protected void asyncSetStatus(final String statusMessage, final IStatus status) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                setStatus(statusMessage, status);
            }
        });
    }
    
    /**
     * Reports an error status, then aborts the caller by always throwing
     * OperationCanceledException; the summary is cut at its first line break.
     */
    public void asyncSetStatus(String summary, String message) {
        asyncSetStatus(pruneStatusMessage(summary), new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.OK, message, null)); //$NON-NLS-1$
        throw new OperationCanceledException();
    }

    /**
     * The exception's message is used when it has non-blank text, and in that case the exception
     * is dropped from the status; only a null or blank message makes the status carry the
     * exception together with defaultMessage. The method always ends by throwing
     * OperationCanceledException.
     */
    public void asyncSetStatus(Throwable exception, String defaultMessage) {
        String msg= exception.getMessage();
        if (msg != null && msg.trim().length() != 0) {
            exception= null;
        } else {
            msg= defaultMessage;
        }
        asyncSetStatus(pruneStatusMessage(msg), new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.OK, msg, exception)); //$NON-NLS-1$
        throw new OperationCanceledException();
    }
    
    /**
     * Keeps only the text before the first newline or carriage return and binds it into a message
     * template; for example, "Failed\nat x" becomes the template filled with "Failed". Text
     * without a line break is returned unchanged.
     */
    private String pruneStatusMessage(String statusMessage) {
        int[] info= TextUtilities.indexOf(new String[] {"\n", "\r"}, statusMessage, 0); //$NON-NLS-1$ //$NON-NLS-2$
        if (info[0] > -1)
            statusMessage= NLS.bind(Messages.AbstractItemEditor_4, statusMessage.substring(0, info[0])); 
        return statusMessage;
    }

}
