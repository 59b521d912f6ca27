/*
 * Edits a process aspect setting that holds a set of SCM streams, shown by name in a list and
 * saved as their item UUIDs. restoreState keeps the saved memento child, and createControl builds
 * the list with Add and Remove buttons, then fills the list by matching the saved UUIDs against
 * every stream in the repository. saveState writes the current list back as a comma-separated UUID
 * string. Each entry's UUID is attached to the list as SWT widget data keyed by the stream's
 * display name. The repository's streams are fetched once, in a modal background operation, and
 * cached in a field shared by the restore path and the Add button.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.enterprise.process.ui.ProcessUIActivator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor for the ProcessAspect corresponding to the
 * prevent deliveries process aspect.
 */
public class PreventDeliveryEditor extends OperationDetailsAspectEditor {
   
    /**
     * Shows stream names; each name is also the key under which that stream's UUID is stored with
     * setData, which saveState, addStreamToUI and removeStreamFromUI all rely on.
     */
    private List streamList;
    private Button addButton;
    private Button removeButton;
    private ITeamRepository repository;
    /**
     * The "streams" child handed to restoreState, held until createControl reads it; null when
     * nothing was restored.
     */
    private IMemento previousStreamsElement;

    /**
     * Lazy cache of every stream in the repository, filled by getAllStreams; null until the first
     * fetch.
     */
    private java.util.List<IWorkspace> streams;
   
    @Override
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        // The repository is the origin of the project area handle, so the later stream search runs
        // against the repository that owns this project area.
        this.repository = (ITeamRepository) getProjectAreaHandle().getOrigin();
    }

    public boolean saveState(IMemento memento) {
        // For two entries whose data are u1 and u2 this builds "u1,u2"; the comma goes only
        // between entries, matching the split in createControl.
        StringBuffer buffer = new StringBuffer();
        String[] streams = streamList.getItems();
        if (streams != null && streams.length > 0) {
            for (Iterator<String> streamIterator = Arrays.asList(streams).iterator(); streamIterator.hasNext();) {
                buffer.append(streamList.getData(streamIterator.next()));
                if (streamIterator.hasNext()) {
                    buffer.append(',');
                }
            }
        }

        // The child is written even when the list is empty, so a saved state always has a "uuids"
        // value for createControl to read.
        IMemento streamsElement = memento.createChild("streams"); //$NON-NLS-1$
        streamsElement.putString("uuids", buffer.toString()); //$NON-NLS-1$
        return true;
    }

    public void restoreState(IMemento memento) {
        // keep the memento until the controls are created; the stream list
        // is restored in createControl
        this.previousStreamsElement = memento.getChild("streams"); //$NON-NLS-1$
    }
    
    public void createControl(Composite parent, FormToolkit toolkit) {

        final Shell parentShell = parent.getShell();
        
        // main form composite layout
        GridLayoutFactory.fillDefaults()
            .numColumns(2)
            .margins(0,0)
            .applyTo(parent);

        // Contains Description
        Label label = toolkit.createLabel(parent, Messages.PreventDeliveryEditor_STREAMS_LABEL);
        // The label spans both grid columns; the stream list then takes the first column and the
        // button composite the second.
        GridDataFactory.fillDefaults()
            .span(2, 1)
            .applyTo(label);

        // List of Streams
        streamList = new List(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        GridData gridData = GridDataFactory.fillDefaults()
                                           .grab(true, false)
                                           .create();
        gridData.heightHint = 30;
        gridData.widthHint = 100;
        streamList.setLayoutData(gridData);

        // populate list with previous saved settings
        if (previousStreamsElement != null) {
            String previousValue = previousStreamsElement.getString("uuids");  //$NON-NLS-1$
            if (previousValue != null) {
                // Retrieve all streams within the repository: do this once and iterate.  The returned
                // list is cached off so its a single hit for the cost of over the wire
                java.util.List<IWorkspace> streams = getAllStreams(repository, parent.getDisplay());

                // Each saved UUID is looked up in the fetched streams; one with no matching stream
                // yields null, which addStreamToUI ignores, so streams no longer in the repository
                // drop out of the list.
                String[] previousUuids = previousValue.split(","); //$NON-NLS-1$
                for (String previousUuid : previousUuids) {
                    IWorkspace stream = findStreamByUuid(streams, previousUuid);
                    addStreamToUI(stream);
                }

            }
        }

        // Buttons layout's vertically
        Composite buttonComposite = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(buttonComposite);

        // Add Button
        addButton = toolkit.createButton(buttonComposite, Messages.PreventDeliveryEditor_ADD_BTN_LABEL, SWT.PUSH);
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .applyTo(addButton);
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Retrieve all streams within the repository: if not yet already done, this will perform the necessary
                // over the wire call and cache the result off
                java.util.List<IWorkspace> streams = getAllStreams(repository, parentShell.getDisplay());

                StreamSelectionDialog dlg = new StreamSelectionDialog(parentShell);
                dlg.setMultipleSelection(true);
                // The dialog is offered the full cached stream list, including streams already
                // shown; addStreamToUI filters those out.
                dlg.setElements(streams.toArray());

                if (dlg.open() == Window.OK) {
                    java.util.List<IWorkspace> selectedStreams = dlg.getSelectedStreams();
                    if (selectedStreams != null && selectedStreams.size() > 0) {
                        // addStreamToUI returns true both for new streams and for ones already
                        // listed, so the editor is marked dirty whenever the dialog returns at
                        // least one non-null stream.
                        boolean dirty = false;
                        for (IWorkspace selectedStream : selectedStreams) {
                            if (addStreamToUI(selectedStream)) {
                                dirty = true;
                            }
                        }
                        if (dirty) {
                            setDirty();
                        }
                    }
                }
            }
        });

        // Remove Button
        removeButton = toolkit.createButton(buttonComposite, Messages.PreventDeliveryEditor_REMOVE_BTN_LABEL, SWT.PUSH);
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .applyTo(removeButton);
        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // getSelection returns display names, so each removal is done by name.
                String[] selectedStreams = streamList.getSelection();
                if (selectedStreams != null && selectedStreams.length > 0) {
                    for (String selectedStream : selectedStreams) {
                        removeStreamFromUI(selectedStream);
                    }
                    // Marked dirty only when something was selected; pressing Remove with no
                    // selection changes nothing.
                    setDirty();
                }
            }
        });
    }
   
    public void dispose() {}
    
    private IProjectAreaHandle getProjectAreaHandle() {
        // The working copy is cast to IProcessAreaWorkingCopy; a container of another type would
        // throw ClassCastException here.
        return ((IProcessAreaWorkingCopy)getAspect().getProcessContainerWorkingCopy()).getUnderlyingProcessArea()
                .getProjectArea();
    }

    private java.util.List<IWorkspace> getAllStreams(final ITeamRepository teamRepository, Display display) {

        // The runnable runs on a ModalContext thread; a TeamRepositoryException is wrapped in
        // InvocationTargetException, which ModalContext.run rethrows to the catch below.
        IRunnableWithProgress operation = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {

                    // kind 1 selects streams
                    IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance()
                                                                        .setKind(1);
                    IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(teamRepository);
                    // Integer.MAX_VALUE as the result limit asks for every matching stream.
                    java.util.List<IWorkspaceHandle> streamHandles = workspaceManager.findWorkspaces(criteria, Integer.MAX_VALUE, null);

                    // Appends into the streams field, which is assigned before the operation
                    // starts, so the field is never null here.
                    streams.addAll(teamRepository.itemManager().fetchCompleteItems(streamHandles, 0, null));

                } catch (TeamRepositoryException e) {
                    throw new InvocationTargetException(e);
                }
            }
        };

        // The list is created before the fetch, so a failed or partial fetch still leaves a
        // non-null cache and later calls return it without querying again.
        if (streams == null) {
           streams = new ArrayList<IWorkspace>();
           try {
               if (display == null) {
                   display = Display.getCurrent();
               }
               // Shows a wait cursor on the active shell; the finally block clears it whether the
               // fetch succeeds or fails.
               display.getActiveShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
    
               // Executes the Operation to retrieve all streams within
               // the repository.
               ModalContext.run(operation, true,
                   new NullProgressMonitor(), Display.getCurrent());
    
           } catch (Exception e) {
               // A failure is printed, shown in an error dialog with the exception message and
               // logged, and the method still returns the cached list.
               e.printStackTrace();
               String errorMessage = NLS.bind(Messages.PreventDeliveryEditor_ERROR_RETRIEVE_STREAMS, e.getMessage());
               MessageDialog.openError(display.getActiveShell(), Messages.PreventDeliveryEditor_ERROR_DIALOG_TITLE, 
                       errorMessage);
               ProcessUIActivator.logError(errorMessage, e);
           } finally {
               // this will set the cursor back to Mouse
               display.getActiveShell().setCursor(null);
           }
        }
        return streams;
    }

    /**
     * Returns false only for null and true both when the stream is added and when it is already
     * present; duplicates are detected by UUID, not by name.
     */
    private boolean addStreamToUI(IWorkspace stream) {
        if (stream == null) {
            return false;
        }

        String streamUuid = stream.getItemId().getUuidValue();
        for (int i=0; i < streamList.getItemCount(); i++) {
            String value = (String) streamList.getData(streamList.getItem(i));
            if (value.equals(streamUuid)) {
                // stream is already in the list
                return true;
            }
        }
        streamList.add(stream.getName());
        // The UUID is keyed by display name, so saveState and removeStreamFromUI find it through
        // the same name string.
        streamList.setData(stream.getName(), streamUuid);
        return true;
    }

    private void removeStreamFromUI(String stream) {
        streamList.remove(stream);
        // Clearing the data drops the name-to-UUID entry together with the list item.
        streamList.setData(stream, null);
    }

    /**
     * Linear search that returns the first stream whose UUID equals the given one, or null when
     * none does.
     */
    private IWorkspace findStreamByUuid(java.util.List<IWorkspace> streams, String uuid) {
        for (IWorkspace stream : streams) {
            if (stream.getItemId().getUuidValue().equals(uuid)) {
                return stream;
            }
        }
        return null;
    }

}
