/*
 * Provides the shared save, dirty-state and message handling for contributor resource editor
 * pages. Subclasses set fResourceFormPart and fInformationBar while building their content. Saving
 * runs the part's save on a workbench progress thread and clears the dirty flag only when the save
 * succeeds. The dirty flag fires a property change only when its value flips. The information bar
 * shows either a transient validation message or, when none is given, the remembered permanent
 * message.
 */
package com.ibm.team.apt.internal.ide.ui.resource;

import com.ibm.team.apt.internal.ide.ui.resource.parts.AbstractContributorResourceFormPart;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationBar;
import com.ibm.team.ui.editor.TeamFormPage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;

public abstract class AbstractContributorResourceFormPage extends TeamFormPage {

	/**
	 * Set by subclasses, and while it is null doSave does nothing.
	 */
	protected AbstractContributorResourceFormPart fResourceFormPart;
	private boolean fDirty = false;
	protected InformationBar fInformationBar;
	/**
	 * Remembered permanent message and its type, which setValidationMessage restores when the
	 * validation message is null; -1 marks that none was set.
	 */
	private String fInformationMessage = null;
	private int fInformationType = -1;

	protected AbstractContributorResourceFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	protected AbstractContributorResourceFormPage(String id, String title) {
		super(id, title);
	}

	public void doSave(IProgressMonitor monitor) {
		if (fResourceFormPart != null && isDirty()) {
			// A one-element array lets the anonymous runnable hand the save result back to this
			// method.
			final boolean[] result = new boolean[1];

			runLongOperation(new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
					result[0] = fResourceFormPart.save(pm);
				}
			});
			if (result[0]) {
				setDirty(false);
			} else {
				// A failed save leaves the page dirty and marks the caller's monitor as canceled.
				monitor.setCanceled(true);
			}
		}
	}

	public final boolean isDirty() {
		return fDirty;
	}

	/**
	 * Runs the given long-running runnable on a thread other than the main thread.
	 * 
	 * @param runnable
	 * @throws OperationCanceledException when the user canceled the run. 
	 */
	protected final void runLongOperation(IRunnableWithProgress runnable) {
		Assert.isNotNull(runnable);
		try {
			// Runs forked and cancelable through the workbench window, so checked exceptions from
			// the runnable arrive wrapped in InvocationTargetException.
			getSite().getWorkbenchWindow().run(true, true, runnable);
		} catch (InvocationTargetException e) {
			// Unwraps the target so runtime exceptions and errors reach the caller unchanged. Any
			// other checked cause, or a missing cause, is wrapped in UndeclaredThrowableException.
			if (e.getTargetException() instanceof RuntimeException)
				throw (RuntimeException) e.getTargetException();
			else if (e.getTargetException() instanceof Error)
				throw (Error) e.getTargetException();
			else
				throw new UndeclaredThrowableException(e.getTargetException() != null ? e.getTargetException() : e);
		} catch (InterruptedException e) {
			// Interruption becomes an OperationCanceledException that carries the same message.
			throw new OperationCanceledException(e.getMessage());
		}
	}

	public final void setDirty(boolean dirty) {
		// XOR is true only when the flag changes, so setting dirty twice in a row fires one
		// notification.
		final boolean needsCommandUpdate = fDirty ^ dirty;
		fDirty = dirty;
		if (needsCommandUpdate) {
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	/**
	 * Sets the permanent information-bar message.
	 * 
	 * @param message      Information message
	 * @param messageType  Type of Message
	 * @see  {@link IMessageProvider}
	 */
	public final void setPermanentMessage(String message, int messageType) {
		// Until the information bar exists, the call is ignored and the message is not remembered.
		if (fInformationBar != null) {
			fInformationMessage = message;
			fInformationType = messageType;
			fInformationBar.setMessage(message, messageType);
		}
	}

	/**
	 * Sets the information-bar message. If message is null, the permanent message is shown instead.
	 * 
	 * @param message
	 * @param messageType
	 */
	public final void setValidationMessage(String message, int messageType) {
		if (fInformationBar != null) {
			// A null message falls back to the permanent one. If there is neither, the bar is
			// cleared with NONE.
			if (message != null) {
				fInformationBar.setMessage(message, messageType);
			} else if (fInformationMessage != null) {
				fInformationBar.setMessage(fInformationMessage, fInformationType);
			} else {
				fInformationBar.setMessage(null, IMessageProvider.NONE);
			}
		}
	}

}
