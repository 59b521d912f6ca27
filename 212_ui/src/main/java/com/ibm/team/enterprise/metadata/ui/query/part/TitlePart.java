/*
 * Drives the header of a SharedHeaderFormEditor: it sets the header title and image, registers a
 * context menu, and adds Run, Save and Save Copy buttons to the header toolbar. It also shows
 * IStatus messages whose hyperlink opens an error dialog. init must be called first, because it
 * stores the editor and header form that the other methods use. setInput later swaps the input and
 * refreshes the title. setStatus replaces any earlier message and its hyperlink listener, so one
 * status listener at most stays attached. Subclasses can override getName, getImage and
 * checkSaveButtonEnablement.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.ui.query.action.RunAction;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.jface.JazzResources;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;

/**
 * Header title of the query editor with its run and save actions.
 */
public class TitlePart {

	/**
	 * Null until setInput receives a QueryEditorInput; the Run button reads the query, repository
	 * and project area from it, and getImage yields no image while it is null.
	 */
	private QueryEditorInput input;
	private SharedHeaderFormEditor editor;
	private Form titleForm;
	/**
	 * The listener attached to the header form for the status currently shown, or null when none
	 * is shown.
	 */
	private IHyperlinkListener hyperlinkListener;
	/**
	 * Created in init with titleForm as owner, so images it allocates are released when that form
	 * is disposed.
	 */
	private ResourceManager resourceManager;

	/**
	 * Selection provider for the title context menu; always provides an
	 * empty selection.
	 */
	private class TitleSelectionProvider implements ISelectionProvider {

		/**
		 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
		}

		/**
		 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
		 */
		public ISelection getSelection() {
			final Object selection = null;
			return selection != null ? new StructuredSelection(selection) : StructuredSelection.EMPTY;
		}

		/**
		 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		}

		/**
		 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
		 */
		public void setSelection(ISelection selection) {
		}
	}

	/**
	 * Built once per shown status; the dialog it opens uses the values captured at construction,
	 * not any later status.
	 */
	private static class ShowStatusListener extends HyperlinkAdapter {

		private Shell parentShell;
		private String title;
		private String message;
		private IStatus status;

		public ShowStatusListener(Shell parentShell, String title, IStatus status) {
			super();
			this.parentShell = parentShell;
			this.title = title;
			// The dialog headline keeps the original message. The detail status takes the
			// exception's message when it is non-empty, otherwise Messages.INTERNAL_ERROR, and
			// copies severity, plugin, code and exception. Example: message "Query failed" with
			// exception text "timeout" shows "Query failed" over the detail "timeout".
			this.message = status.getMessage();
			String details = null;
			if ((status.getException() != null) && (status.getException().getMessage() != null)
					&& (status.getException().getMessage().length() > 0))
				details = status.getException().getMessage();
			else
				details = Messages.INTERNAL_ERROR;
			this.status = new Status(status.getSeverity(), status.getPlugin(), status.getCode(), details,
					status.getException());
		}

		public void linkActivated(HyperlinkEvent e) {
			openDialog();
		}

		public void openDialog() {
			ErrorDialog.openError(parentShell, title, message, status);
		}
	}

	public void init(SharedHeaderFormEditor editor) {
		this.editor = editor;

		// The resource manager is created before updateTitle, so setImage allocates through the
		// form-owned manager instead of the ownerless fallback in getResourceManager.
		titleForm = editor.getHeaderForm().getForm().getForm();
		resourceManager = new LocalResourceManager(JFaceResources.getResources(), titleForm);
		updateTitle();

		createContextMenu(titleForm);
		createActionArea(titleForm);
	}

	/**
	 * Create a context menu for the editor.
	 */
	private void createContextMenu(Form form) {
		IMenuManager menuMgr = form.getMenuManager();
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$
		// With remove-all-when-shown the menu is emptied each time it opens, so the listener
		// re-adds the "additions" separator on every show; the one added above lasts only until
		// the first show.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		// Registration under the editor site's id lets the workbench contribute items into the
		// "additions" group; it happens only if the form's manager is a MenuManager.
		if (menuMgr instanceof MenuManager) {
			editor.getSite().registerContextMenu(editor.getSite().getId(), (MenuManager) menuMgr,
					new TitleSelectionProvider());
		}
	}

	private void createActionArea(Form titleForm) {
		IToolBarManager toolBarManager = titleForm.getToolBarManager();
		
		// A ControlContribution builds its button only when the toolbar is rendered, which
		// titleForm.updateToolBar triggers below.
		final ControlContribution run = new ControlContribution("run") {//$NON-NLS-1$

			@Override
			protected Control createControl(Composite parent) {
				final Button button = editor.getToolkit().createButton(parent, Messages.TitlePart_RUN, SWT.PUSH);
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Each click makes a new RunAction, gives it the editor's part, then calls
						// selectionChanged three times with one-element selections in order
						// (query, repository, project area), and finally runs it. input must be
						// set by then.
						final RunAction runAction = new RunAction();
						runAction.setActivePart(getEditor().getSite().getPart());
						runAction.selectionChanged(new StructuredSelection(input.getMetadataQuery()));
						runAction.selectionChanged(new StructuredSelection(input.getTeamRepository()));
						runAction.selectionChanged(new StructuredSelection(input.getProjectArea()));
						runAction.run();
					}
				});
				return button;
			}
		};
		toolBarManager.add(run);
		
		// Add Save
		final ControlContribution save = new ControlContribution("save") {//$NON-NLS-1$
			@Override
			protected Control createControl(Composite parent) {
				final Button button = editor.getToolkit().createButton(parent, Messages.TitlePart_SAVE, SWT.PUSH);
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Passing false saves without asking the user for confirmation.
						editor.getSite().getPage().saveEditor(editor, false);
					}
				});
				// Rechecked on every dirty-state change: enabled only when the editor is dirty and
				// checkSaveButtonEnablement agrees; the initial state set below depends on
				// dirtiness alone.
				editor.addPropertyListener(new IPropertyListener() {
					public void propertyChanged(Object source, int propId) {
						if (source instanceof IEditorPart && propId == IEditorPart.PROP_DIRTY) {
							button.setEnabled(editor.isDirty() && checkSaveButtonEnablement());
						}
					}
				});
				button.setEnabled(editor.isDirty());
				return button;
			}
		};
		toolBarManager.add(save);
		
		// Save Copy
		final ControlContribution saveCopy = new ControlContribution("saveCopy") {//$NON-NLS-1$
			@Override
			protected Control createControl(Composite parent) {
				final Button button = editor.getToolkit().createButton(parent, Messages.TitlePart_SAVE_COPY, SWT.PUSH);
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						editor.doSaveAs();
					}
				});
				// Save Copy follows isSaveAsAllowed, set when created and rechecked on each
				// dirty-state change.
				editor.addPropertyListener(new IPropertyListener() {
					public void propertyChanged(Object source, int propId) {
						if (source instanceof IEditorPart && propId == IEditorPart.PROP_DIRTY) {
							button.setEnabled(editor.isSaveAsAllowed());
						}
					}
				});
				button.setEnabled(editor.isSaveAsAllowed());
				return button;
			}
		};
		toolBarManager.add(saveCopy);
		
		titleForm.updateToolBar();
	}

	protected void updateTitle() {
		setImage(getImage());
		setTitle(getName());
	}

	/**
	 * A null descriptor leaves the current image as it is; otherwise the image is resolved through
	 * the resource manager and the form's busy indicator is turned off.
	 */
	protected void setImage(ImageDescriptor imageDescriptor) {
		if (imageDescriptor != null) {
			Image image = JazzResources.getImageWithDefault(getResourceManager(), imageDescriptor);
			setBusy(false, image);
		}
	}

	/**
	 * A null text is always passed on; a non-null text equal to the current one skips a redundant
	 * setText.
	 */
	protected void setTitle(String text) {
		// Only set the text when it differs from the current one.
		if (text == null || !text.equals(titleForm.getText())) {
			titleForm.setText(text);
		}
	}

	private void setBusy(boolean isBusy, Image image) {
		titleForm.setBusy(isBusy);
		titleForm.setImage(image);
	}

	/**
	 * Fallback for calls before init: this manager has no owner widget, so nothing disposes it
	 * with the form.
	 */
	private ResourceManager getResourceManager() {
		if (resourceManager == null)
			resourceManager = new LocalResourceManager(JFaceResources.getResources());
		return resourceManager;
	}

	/**
	 * Any non-QueryEditorInput clears the input; the title text is reset, but the image stays as
	 * it was, because setImage ignores null.
	 */
	public void setInput(Object input){
		if (input instanceof QueryEditorInput) {
			this.input = (QueryEditorInput)input;
		}else{
			this.input = null;
		}
		updateTitle();
	}

	/**
	 * Existing messages and the old hyperlink listener are removed first, so a null or OK status
	 * leaves the header empty.
	 */
	public void setStatus(String title, IStatus status) {
		IMessageManager messageManager = editor.getHeaderForm().getMessageManager();
		messageManager.removeAllMessages();

		if (hyperlinkListener != null) {
			titleForm.removeMessageHyperlinkListener(hyperlinkListener);
			hyperlinkListener = null;
		}
		if (status != null) {
			showStatus(messageManager, title, status);
		}
	}

	public void clearStatus() {
		setStatus("", null); //$NON-NLS-1$
	}

	private void showStatus(IMessageManager messageManager, String title, IStatus status) {
		// An OK status shows nothing and attaches no listener.
		if (status.isOK())
			return;
		hyperlinkListener = new ShowStatusListener(editor.getSite().getShell(), title, status);
		titleForm.addMessageHyperlinkListener(hyperlinkListener);
		// The status object is the message key and the title is the text shown in the header.
		messageManager.addMessage(status, title, null, getMessageType(status));
	}


	private int getMessageType(IStatus status)
	{
		// CANCEL is shown as an error, and any severity not listed keeps NONE.
		int type = IMessageProvider.NONE;
		switch (status.getSeverity())
		{
			case IStatus.OK:
				type = IMessageProvider.NONE;
				break;

			case IStatus.WARNING:
				type = IMessageProvider.WARNING;
				break;

			case IStatus.ERROR:
			case IStatus.CANCEL:
				type = IMessageProvider.ERROR;
				break;

			case IStatus.INFO:
				type = IMessageProvider.INFORMATION;
				break;
		}
		return type;
	}

	public void dispose() {
		if (hyperlinkListener != null) {
			hyperlinkListener = null;
		}
	}

	protected SharedHeaderFormEditor getEditor() {
		return editor;
	}

	protected String getName() {
		return Messages.TitlePart_NAME_LABEL;
	}

	protected ImageDescriptor getImage() {
		return input != null ? input.getImageDescriptor() : null;
	}

	/**
	 * Hook for subclasses; the default true lets Save enable whenever the editor becomes dirty.
	 */
	protected boolean checkSaveButtonEnablement() {
		return true;
	}
}
