/*
 * Binds a process item working copy to a multi-page editor and saves it. When the input changes,
 * listeners are attached to the working copy and to its name document: name edits update the part
 * name, and working-copy events refresh the dirty state, close the editor or post a warning.
 * doSave calls editorAboutToBeSaved, saves the working copy under a progress monitor and calls
 * processItemSaved, then saves each form page and passes the collected status to editorSaved.
 * While fSavingStatusMessage is non-null, setStatus holds on to the most severe status reported
 * instead of showing it.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.common.service.ProcessDataValidationException;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.internal.ide.ui.editors.form.ProcessConfigurationPage;
import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceEditor;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Common base for editors working on process items. Keeps the part name and
 * title image in sync with the working copy and handles saving it.
 */
public abstract class AbstractProcessItemEditor extends AbstractItemEditor {
	
	public static final String PROCESS_CONFIGURATION_ID = "processConfiguration"; //$NON-NLS-1$
	public static final String LINKS_ID = "links"; //$NON-NLS-1$
	
	/**
	 * Fixed page positions. The getters below return null when the editor has fewer pages than
	 * these indices, and a page of another type at these positions would fail the cast.
	 */
	public final int CONFIG_PAGE_INDEX = 2;
	public final int SOURCE_PAGE_INDEX = 3;
	
	protected NamePart fNamePart;
	
	private class WorkingCopyListener implements IWorkingCopyListener {
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			handleWorkingCopyChangedEvent(event);
		}
	}
	
	private WorkingCopyListener fWorkingCopyListener = new WorkingCopyListener();
	
	protected String fSavingStatusMessage;
	private IStatus fSavingStatus;
	
	/**
	 * The label provider to get images of process items.
	 */
	private ProcessLabelProvider fLabelProvider = new ProcessLabelProvider();

	private IDocumentListener fNameChangeListener = new IDocumentListener() {

		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			setPartName(event.getDocument().get());
		}
		
	};
	
	protected AbstractProcessItemEditor() {
		super();
	}
	
	public String getTitleToolTip() {
		return getPartName();
	}
	
	public ProcessConfigurationPage getConfigurationPage() {
		if(CONFIG_PAGE_INDEX >= getPageCount()) {
			return null;
		}
		return (ProcessConfigurationPage) pages.get(CONFIG_PAGE_INDEX);
	}
	
	public AbstractProcessSourceEditor getSourcePage() {
		if(SOURCE_PAGE_INDEX >= getPageCount()) {
			return null;
		}
		return (AbstractProcessSourceEditor) getEditor(SOURCE_PAGE_INDEX);
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditor#setInput(org.eclipse.ui.IEditorInput)
	 */
	protected void setInput(IEditorInput input) {
		// Listeners are detached from the old working copy before super.setInput replaces it, so
		// the previous working copy stops notifying this editor.
		IEditorInput editorInput = getEditorInput();
		if (editorInput instanceof ProcessItemEditorInput) {
			ProcessItemEditorInput piei = (ProcessItemEditorInput) editorInput;
			IProcessItemWorkingCopy workingCopy = piei.getWorkingCopy();
			workingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			workingCopy.getName().removeDocumentListener(fNameChangeListener);
		}

		super.setInput(input);
		
		// The input is read again after super.setInput, since that call may have replaced or
		// rejected the new input.
		editorInput = getEditorInput();
		if (editorInput instanceof ProcessItemEditorInput) {
			ProcessItemEditorInput piei = (ProcessItemEditorInput) editorInput;
			IProcessItemWorkingCopy workingCopy = piei.getWorkingCopy();
			workingCopy.addWorkingCopyListener(fWorkingCopyListener);
			workingCopy.getName().addDocumentListener(fNameChangeListener);

			updateTitleImage(workingCopy);
			
		}
	}
		
	protected void updateTitleImage(IProcessItemWorkingCopy workingCopy) {
		setTitleImage(fLabelProvider.getImage(workingCopy.getUnderlyingProcessItem()));
	}

	public void dispose() {
		// The editor input is released before super.dispose().
		IEditorInput editorInput = getEditorInput();
		// The working-copy listener is removed before the input is released, so no events arrive
		// during or after the release.
		if (editorInput instanceof ProcessItemEditorInput) {
			ProcessItemEditorInput piei = (ProcessItemEditorInput) editorInput;
			IProcessItemWorkingCopy workingCopy = piei.getWorkingCopy();
			workingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			piei.release();
		}
		fLabelProvider.dispose();
		
		super.dispose();
	}
	
	protected void handleWorkingCopyChangedEvent(WorkingCopyChangeEvent event) {
		if ("dirtyState".equals(event.getProperty())) { //$NON-NLS-1$
			// A null current display means the event arrived off the UI thread. The dirty-state
			// refresh is then posted to the UI thread, and it is dropped if the shell is already
			// gone.
			if (Display.getCurrent() == null) {
				Shell shell = getEditorSite().getShell();
				if(shell == null || shell.isDisposed())
					return;

				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						editorDirtyStateChanged();
					}
				});
			} else
				editorDirtyStateChanged();
		}
		else if ("underlyingObject".equals(event.getProperty())) { //$NON-NLS-1$
			// An old value with no new value means the underlying item went away. The editor is
			// closed asynchronously without saving.
			if(event.getOldValue() != null && event.getNewValue() == null) {
				Display display = getSite().getShell().getDisplay();
				display.asyncExec(new Runnable() {
					public void run() {
						getSite().getPage().closeEditor(AbstractProcessItemEditor.this, false);
					}
				});
			}
		}
		else if ("underlyingObjectChangedInOtherPlace".equals(event.getProperty())) { //$NON-NLS-1$
			asyncSetStatus(Messages.AbstractProcessItemEditor_8, new Status(IStatus.WARNING, "com.ibm.team.process.ide.ui", 60000, null, null)); //$NON-NLS-1$
		}		

	}
	
	public void doSave(IProgressMonitor monitor) {
		SafeRunner.run(new ISafeRunnable() {
			public void run() throws Exception {
				// Run through SafeRunner so that an exception in a pre-save hook is logged but
				// does not stop the save.
				editorAboutToBeSaved();
			}
			public void handleException(Throwable exception) {
				// The exception already gets logged by #run
			}
		});
		
		IEditorInput editorInput = getEditorInput();
		if (editorInput instanceof ProcessItemEditorInput) {
			final ProcessItemEditorInput pdei = (ProcessItemEditorInput) editorInput;
			final IProcessItemWorkingCopy workingCopy = pdei.getWorkingCopy();
			runLongOperation(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					try {
						// The 200 progress units are split evenly: 100 for saving the working copy
						// and 100 for processItemSaved.
						monitor.beginTask(Messages.AbstractProcessItemEditor_7, 200);
						try {
							// A non-null message turns on buffering in setStatus for as long as
							// the save is running.
							fSavingStatusMessage = "";
							workingCopy.save(new SubProgressMonitor(monitor, 100));
							SafeRunner.run(new ISafeRunnable() {
								public void run() throws Exception {
									processItemSaved(new SubProgressMonitor(monitor, 100));
								}
								public void handleException(Throwable exception) {
									// The exception already gets logged by #run
								}
							});
						} finally {
							monitor.done();
						}
					} catch (LicenseNotGrantedException x) {
						// Each failure sets the message to null first, which ends buffering, so
						// later setStatus calls report on the name part directly.
						fSavingStatusMessage = null;
						asyncSetStatus(Messages.AbstractProcessItemEditor_0, Messages.AbstractProcessItemEditor_6); 
					} catch (StaleDataException x) {
						fSavingStatusMessage = null;
						asyncSetStatus(Messages.AbstractProcessItemEditor_1, Messages.AbstractProcessItemEditor_2); 
					} catch (ProcessDataValidationException x) {
						fSavingStatusMessage = null;
						asyncSetStatus(x, Messages.AbstractProcessItemEditor_3); 
					} catch (TeamOperationCanceledException x) {
						fSavingStatusMessage = null;
						String message = x.getMessage();
						asyncSetStatus(message, NLS.bind(Messages.AbstractProcessItemEditor_4, message)); 
					} catch (TeamRepositoryException x) {
						fSavingStatusMessage = null;
						asyncSetStatus(x, Messages.AbstractProcessItemEditor_5); 
					}
				}
			});

			// After saving, the part name is refreshed from the saved name document.
			IDocument name = workingCopy.getName();
			if (name != null) {
				setPartName(name.get()); 
			}
		}
		// notify pages
		Iterator iter = pages.iterator();
		while (iter.hasNext()) {
			Object page = iter.next();
			if (page instanceof IFormPage) {
				IFormPage formPage = (IFormPage) page;
				formPage.doSave(monitor);
			}
		}
		editorDirtyStateChanged();
		SafeRunner.run(new ISafeRunnable() {
			public void run() throws Exception {
				// editorSaved receives the most severe status buffered during the save, or null if
				// none was reported.
				editorSaved(fSavingStatus);
			}
			public void handleException(Throwable exception) {
				// The exception already gets logged by #run
			}
		});
		
		// We keep the status information during saving. After saving has completed it gets either cleared, 
		// or we report an update status message to the form or we remove the message again, 
		// but report some status at the form level.
		if (fSavingStatus == null) {
			fSavingStatusMessage = null;
			asyncSetStatus((String) null, (IStatus) null);
		}
		else if (fSavingStatusMessage.length() > 0) {
			asyncSetStatus(fSavingStatusMessage, fSavingStatus);
			fSavingStatusMessage = null;
			fSavingStatus = null;
		}
	}
	
	protected void editorAboutToBeSaved() {
		ProcessConfigurationPage configurationPage = getConfigurationPage();
		if(configurationPage != null) {
			configurationPage.editorAboutToBeSaved();
		}
	}
	
	protected void editorSaved(IStatus saveStatus) { }
	
	protected void processItemSaved(IProgressMonitor monitor) { }
	
	/**
	 * During a save, a status replaces the buffered one only if it is strictly more severe. For
	 * example, WARNING "a" followed by INFO "b" keeps "a", and a second WARNING keeps the first
	 * one. Outside a save, the status goes straight to the name part.
	 */
	public void setStatus(String statusMessage, IStatus status) {
		if (fSavingStatusMessage != null) {
			if (status != null && (fSavingStatus == null || status.getSeverity() > fSavingStatus.getSeverity())) {
				fSavingStatus = status;
				fSavingStatusMessage = statusMessage;
			}
		}
		else {
			fNamePart.updateStatus(statusMessage, status);
		}
	}

	public NamePart getNamePart() {
		return fNamePart;
	}

}
