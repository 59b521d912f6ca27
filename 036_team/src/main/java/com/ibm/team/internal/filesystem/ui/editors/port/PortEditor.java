/*
 * Shows port information for one component of a workspace connection, using two form pages: the
 * current port and the pending ports. The pages share the PortEditorInput and a job runner. init
 * stores the input and registers two listeners. One watches workspace items, the other watches the
 * connection's "components" property. Either listener closes the editor without saving once the
 * input's workspace is deleted or its component is removed from that workspace.
 * createPageContainer builds the resource manager and job runner, and addPages hands that runner
 * to both pages. dispose unregisters both listeners. The editor is never dirty and rejects saving.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PortEditor extends TeamFormEditor implements IListener {

	/**
	 * Editor id passed to openEditor by open.
	 */
	public static final String ID = "com.ibm.team.filesystem.ide.ui.PortEditor"; //$NON-NLS-1$
	
	/**
	 * Shared by both pages for their background operations; its reportProblem override turns
	 * failures into an error dialog.
	 */
	private PartSiteJobRunner fRunner;
	
	private ResourceManager fResources;

	private PortEditorInput fEditorInput;
	
	private CurrentPortPage fCurrentPortPage;
	private PendingPortsPage fPendingPortsPage;

	/**
	 * Reacts to workspace item changes by closing the editor when the input's workspace has been
	 * deleted.
	 */
	private ISharedItemChangeListener fItemListener = new ISharedItemChangeListener() {
		
		public void itemsChanged(List events) {
			for (Object objectEvent : events) {
				if (!(objectEvent instanceof ISharedItemChangeEvent)) {
					continue;
				}
				
				final ISharedItemChangeEvent event = (ISharedItemChangeEvent)objectEvent;
				if (event.getSharedItem().getItemType() != IWorkspace.ITEM_TYPE) {
					continue;
				}
				
				if (fEditorInput == null) {
					continue;
				}

				IWorkspace ws = fEditorInput.getWorkspace().getResolvedWorkspace();
				// A deletion shows up as an event with a before state but no after state; items
				// are compared by item id against the connection's resolved workspace.
				if (event.getSharedItem().sameItemId(ws) &&
					event.getBeforeState() != null &&
					event.getAfterState() == null) {
					close(false);
					// The editor is closing, so the remaining events are not examined.
					break;
				}

			}			
		}
	};
	
	public static void open(IWorkbenchPage page, PortEditorInput input) {
		open(page, input, null);
	}

	/**
	 * Opens the editor, or activates one whose input is equal, then switches pages only when
	 * pageID is one of the two page class names; null or any other id leaves the page selection
	 * alone, and an open failure is logged rather than thrown.
	 */
	public static void open(IWorkbenchPage page, PortEditorInput input, String pageID) {
		try {
			IEditorPart editorPart = page.openEditor(input, ID);
			if (("com.ibm.team.internal.filesystem.ui.editors.port.CurrentPortPage".equals(pageID) ||
				 "com.ibm.team.internal.filesystem.ui.editors.port.PendingPortsPage".equals(pageID))
				&&
				editorPart != null &&
				editorPart instanceof PortEditor) {
				
				PortEditor editor = (PortEditor)editorPart;
				editor.setActivePage(pageID);
			}
				 
		} catch (PartInitException e) {
			StatusUtil.log(PortEditor.class, e);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
		
		// Any input other than a PortEditorInput fails here with a ClassCastException.
		fEditorInput = (PortEditorInput)input;
		IWorkspaceConnection wc = fEditorInput.getWorkspace();
		
		// Both registrations are undone in dispose with the same item type, listener and property
		// name.
		wc.teamRepository().itemManager().addItemChangeListener(IWorkspace.ITEM_TYPE, fItemListener);
		wc.addGenericListener("components", this); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormEditor#createToolkit(org.eclipse.swt.widgets.Display)
	 */
	protected FormToolkit createToolkit(Display display) {
		return new FileSystemEditorToolkit(UiPlugin.getDefault().getSharedFormColors(display));
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormEditor#createHeaderContents(org.eclipse.ui.forms.IManagedForm)
	 */
	protected void createHeaderContents(IManagedForm headerForm) {
		/*
		 * Nothing to do.
		 */
	}

	protected Composite createPageContainer(Composite parent) {
		final Display display = parent.getDisplay();
		fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
		
		fRunner = new PartSiteJobRunner(getSite(), false) {
			protected boolean reportProblem(final String opName, Operation op, final IStatus reason) {
				// The dialog is posted to the display's UI thread, and the parent check skips it
				// if the editor was closed before the runnable ran.
				display.asyncExec(new Runnable() {
					
					public void run() {
						if (!parent.isDisposed()) {
							IStatus adjustedReason = reason;
							
							ErrorDialog.openError(
								PortEditor.this.getSite().getShell(),
								NLS.bind(Messages.PortEditor_JOB_RUNNER_ERROR_MESSAGE, opName),
								null,
								adjustedReason);
						}
					}
				});
				return false;
			}
		};
		
		// With an input this binds the component name into the title message; without one the
		// default name is used.
		setPartName(getEditorName());		
		setTitleImage(fResources.createImageWithDefault(ImagePool.PORT_EDITOR_ICON));

		return super.createPageContainer(parent);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormEditor#addPages()
	 */
	protected void addPages() {
		// One try covers both pages, so if the current-port page fails to initialise the
		// pending-ports page is not added either, and the failure is only logged.
		try {
			fCurrentPortPage = new CurrentPortPage(this, fEditorInput, fRunner);
			addPage(fCurrentPortPage);
			
			fPendingPortsPage = new PendingPortsPage(this, fEditorInput, fRunner);
			addPage(fPendingPortsPage);
		} 
		catch (PartInitException e) {
			StatusUtil.log(this, e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormEditor#setFocus()
	 */
	public void setFocus() {
		super.setFocus();
		// The page is null if addPages failed or after dispose.
		if (fCurrentPortPage != null) {
			fCurrentPortPage.setFocus();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty() {
		// There is nothing to save, so the editor is never dirty and doSave and doSaveAs throw.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs() {
		throw new UnsupportedOperationException();	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormEditor#dispose()
	 */
	public void dispose() {
		fRunner = null;
		fResources = null;
		
		// Unregisters the listeners added in init; the input is null only if init never ran.
		if (fEditorInput != null) {
			IWorkspaceConnection wc = fEditorInput.getWorkspace();
			wc.teamRepository().itemManager().removeItemChangeListener(IWorkspace.ITEM_TYPE, fItemListener);
			wc.removeGenericListener("components", this); //$NON-NLS-1$
		}
		fItemListener = null;
		

		fCurrentPortPage = null;
		fPendingPortsPage = null;
		super.dispose();
	}

	/**
	 * Closes the editor when the input's workspace connection reports a "components" change whose
	 * old value is the input's component and whose new value is null, meaning the component was
	 * removed; events for other connections or components are ignored.
	 */
	public void handleEvents(List events) {
		if (fEditorInput == null) {
			return;
		}
		
		IWorkspaceConnection workspace = fEditorInput.getWorkspace();
		IComponent component = fEditorInput.getComponent();
		
		for (Object object : events) {
			if (object instanceof IPropertyChangeEvent) {
				IPropertyChangeEvent event = (IPropertyChangeEvent)object;
				if ("components".equals(event.getProperty())) { //$NON-NLS-1$
					Object affectedObject = event.getObject();
					
					if (affectedObject instanceof IWorkspaceConnection && workspace.equals((IWorkspaceConnection)affectedObject)) {
						Object oldValue = event.getOldValue();
						Object newValue = event.getNewValue();
	
						if (oldValue instanceof IComponentHandle) {
							if( component.sameItemId((IComponentHandle)oldValue) && newValue == null) {
								close(false);
								// Returning right after close keeps later events from being
								// handled by a closing editor.
								return;	// exit out of method loop since we need to close
							}
						}
					}
				}
			}
		}
	}

	public PortEditorInput getPortEditorInput() {
		return fEditorInput;
	}

	public String getEditorName() {
		if (fEditorInput == null) {
			return Messages.PortEditor_EDITOR_NAME_DEFAULT;
		}
		return NLS.bind(Messages.PortEditor_EDITOR_NAME, fEditorInput.getComponent().getName());
	}
	
	public CurrentPortPage getCurrentPortPage() {
		return fCurrentPortPage;
	}
	
	public PendingPortsPage getPendingPortsPage() {
		return fPendingPortsPage;
	}
}
