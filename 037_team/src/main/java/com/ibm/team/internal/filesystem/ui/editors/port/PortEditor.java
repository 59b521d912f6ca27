/*
 * Form editor that shows a CurrentPortPage and a PendingPortsPage for the workspace connection and
 * component carried by its PortEditorInput. init stores the input and registers two listeners: one
 * on the connection's repository item manager and one on the connection itself. dispose removes
 * both with the same arguments. The editor closes itself, without saving, when its workspace item
 * is deleted or when its component is removed from the workspace's components. createPageContainer
 * runs before addPages, so the job runner the pages share exists when they are built. Nothing is
 * ever saved: the editor is never dirty and both save methods throw.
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
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PortEditor extends TeamFormEditor implements IListener {
    /**
     * Editor id passed to openEditor by open; it must match the id under which this editor is
     * registered with the workbench.
     */
    public static final String ID =
            "com.ibm.team.filesystem.ide.ui.PortEditor"; //$NON-NLS-1$

    private PartSiteJobRunner fRunner;
    private ResourceManager fResources;
    /**
     * Set in init and read by both listeners, the pages and getEditorName; it is null before init,
     * which the listeners and dispose check.
     */
    private PortEditorInput fEditorInput;
    private CurrentPortPage fCurrentPortPage;
    private PendingPortsPage fPendingPortsPage;

    // Item listener
    private ISharedItemChangeListener fItemListener = new ISharedItemChangeListener() {
        // Scans the batch for the deletion of this editor's workspace. An event counts only if it
        // is an ISharedItemChangeEvent on a workspace item with the same item id, a before state
        // and no after state. Other events are skipped, as is every event while the input is null.
        // The first match closes the editor and ends the scan.
        public void itemsChanged(List events) {
            for (Object event : events) {
                if (!(event instanceof ISharedItemChangeEvent))
                    continue;
                ISharedItemChangeEvent changeEvent = (ISharedItemChangeEvent) event;
                if (changeEvent.getSharedItem().getItemType() != IWorkspace.ITEM_TYPE)
                    continue;
                if (fEditorInput == null)
                    continue;
                // Resolved again for each event, so the id comparison uses the connection's
                // current workspace item.
                IWorkspace workspace = fEditorInput.getWorkspace()
                        .getResolvedWorkspace();
                if (changeEvent.getSharedItem().sameItemId(workspace)) {
                    if (changeEvent.getBeforeState() != null
                            && changeEvent.getAfterState() == null) {
                        // false closes without a save prompt, which fits an editor that is never
                        // dirty.
                        close(false);
                        return;
                    }
                }
            }
        }
    };

    /**
     * Opens the editor for input on page, or activates an open editor with an equal input. A
     * PartInitException is only logged, so callers get no sign of failure.
     */
    public static void open(IWorkbenchPage page, PortEditorInput input) {
        try {
            page.openEditor(input, ID);
        } catch (PartInitException e) {
            StatusUtil.log(PortEditor.class, e);
        }
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        setSite(site);
        setInput(input);
        // The input must be a PortEditorInput; it is kept typed for the listeners, the pages and
        // getEditorName.
        fEditorInput = (PortEditorInput) input;
        IWorkspaceConnection wc = fEditorInput.getWorkspace();
        // Registers for every workspace item in the repository, not just this one, so the item
        // listener filters by id.
        wc.teamRepository().itemManager()
                .addItemChangeListener(IWorkspace.ITEM_TYPE, fItemListener);
        // Changes to the connection's "components" property reach handleEvents through this
        // registration.
        wc.addGenericListener("components", this); //$NON-NLS-1$
    }

    @Override
    protected FormToolkit createToolkit(Display display) {
        return new FileSystemEditorToolkit(UiPlugin.getDefault()
                .getSharedFormColors(display));
    }

    @Override
    protected void createHeaderContents(IManagedForm headerForm) {
    }

    @Override
    protected Composite createPageContainer(Composite parent) {
        final Display display = parent.getDisplay();
        // The manager is tied to parent, so images it creates, such as the title image, are freed
        // when parent is disposed.
        fResources = new LocalResourceManager(JFaceResources.getResources(),
                parent);
        fRunner = new PartSiteJobRunner(getSite(), false) {
            @Override
            protected boolean reportProblem(final String opName,
                    Operation op, final IStatus reason) {
                // asyncExec runs the dialog on the display's UI thread. The isDisposed check skips
                // it if the editor's controls are gone by then.
                display.asyncExec(new Runnable() {
                    public void run() {
                        if (!parent.isDisposed()) {
                            ErrorDialog.openError(PortEditor.this.getSite().getShell(),
                                    NLS.bind(
                                            Messages.PortEditor_JOB_RUNNER_ERROR_MESSAGE,
                                            opName), null, reason);
                        }
                    }
                });
                return false;
            }
        };
        // Set here, after init, so getEditorName can use the input's component name.
        setPartName(getEditorName());
        setTitleImage(fResources
                .createImageWithDefault(ImagePool.PORT_EDITOR_ICON));
        return super.createPageContainer(parent);
    }

    @Override
    protected void addPages() {
        try {
            // Both pages get the same input and runner, and the current port page is added first.
            // On a PartInitException the error is logged, and pages added before the failure stay.
            fCurrentPortPage = new CurrentPortPage(this, fEditorInput, fRunner);
            addPage(fCurrentPortPage);

            fPendingPortsPage = new PendingPortsPage(this, fEditorInput, fRunner);
            addPage(fPendingPortsPage);
        } catch (PartInitException e) {
            StatusUtil.log(this, e);
        }
    }

    @Override
    public void setFocus() {
        super.setFocus();
        // Null if addPages failed before creating the page.
        if (fCurrentPortPage != null)
            fCurrentPortPage.setFocus();
    }

    @Override
    public boolean isDirty() {
        // Never dirty, so the workbench has nothing to save; doSave and doSaveAs throw if called
        // anyway.
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void doSaveAs() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        fRunner = null;
        fResources = null;
        // Skipped if init never ran. Removal uses the same item type, listener and property name
        // as init.
        if (fEditorInput != null) {
            IWorkspaceConnection wc = fEditorInput.getWorkspace();
            wc.teamRepository().itemManager()
                    .removeItemChangeListener(IWorkspace.ITEM_TYPE,
                            fItemListener);
            wc.removeGenericListener("components", //$NON-NLS-1$
                    this);
        }
        fItemListener = null;
        fCurrentPortPage = null;
        fPendingPortsPage = null;
        super.dispose();
    }

    /**
     * Closes the editor when this connection reports that the input's component was removed. The
     * event must be a "components" property change on a connection equal to this editor's
     * workspace. Its old value must be a handle with the component's item id, and its new value
     * must be null. Additions, where the old value is not a handle, and events from other
     * connections are ignored. The first match closes the editor and returns.
     */
    public void handleEvents(List events) {
    	if (fEditorInput != null) {
    		IWorkspaceConnection workspace = fEditorInput.getWorkspace();
    		IComponent component = fEditorInput.getComponent();
    		for (Object object : events) {
    			if (object instanceof IPropertyChangeEvent) {
    				IPropertyChangeEvent event = (IPropertyChangeEvent) object;
    				if ("components".equals(event //$NON-NLS-1$
    						.getProperty())) {
    					Object affectedObject = event.getObject();
    					if (affectedObject instanceof IWorkspaceConnection) {
    						if (workspace
    								.equals((IWorkspaceConnection) affectedObject)) {
    							Object oldValue = event.getOldValue();
    							Object newValue = event.getNewValue();
    							if (oldValue instanceof IComponentHandle) {
    								if (component
    										.sameItemId((IComponentHandle) oldValue)) {
    									if (newValue == null) {
                                            close(false);
                                            return;
    									}
    								}
    							}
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

    /**
     * Falls back to the default name before an input is set. Otherwise it binds the component's
     * name into the editor-name message.
     */
    public String getEditorName() {
        if (fEditorInput == null)
            return Messages.PortEditor_EDITOR_NAME_DEFAULT;
        return NLS.bind(Messages.PortEditor_EDITOR_NAME, fEditorInput
                .getComponent().getName());
    }

	public CurrentPortPage getCurrentPortPage() {
		return fCurrentPortPage;
	}

	public PendingPortsPage getPendingPortsPage() {
		return fPendingPortsPage;
	}
}
