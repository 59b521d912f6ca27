/*
 * Shows a checkbox table of the removed-share elements held by the wizard input's dilemma handler
 * configuration, and lets the user mark each one for removal. Each check, select-all or
 * deselect-all updates the model first. It then asks the prepared load handler whether the load is
 * ready, and notifies the registered change listeners with an ERROR_MESSAGE event and then a
 * SELECTION event. When the input fires the dilemma-handler-configuration property, the table
 * reloads its rows and copies each element's removed flag back into the checkboxes. The part
 * unregisters from the input when its composite is disposed.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.DilemmaHandlerConfiguration.RemoveElement;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PreparedLoadHandler;
import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class LoadHandlerRemoveSharePart implements IPropertyChangeListener {
    
    /**
     * Root of the part, holding the table and the button column; getControl returns it, and its
     * disposal triggers unregistering from the input.
     */
    private Composite composite;
    
    /**
     * Handler taken from the input once at construction; calculateIsFinished queries it for
     * readiness, and deselect-all clears every removal choice through it.
     */
    private PreparedLoadHandler loadHandler;
    
    private LoadOperationInput loadOp;
    
    /**
     * Each row's data is a RemoveElement, and the row's check state is meant to mirror that
     * element's isRemoved flag.
     */
    private CheckboxTableViewer viewer;    
    
    /**
     * Provides the labels for removed shares in the table.
     */
    private static class RemoveShareLabelProvider extends BaseLabelProvider {
        
        /**
         * Elements that are not RemoveElement are left unlabeled; otherwise the text comes from
         * toString and the image from the share's workbench adapter, falling back to the generic
         * file system image when none is found.
         */
        @Override
        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof RemoveElement) {
                RemoveElement removedShare = (RemoveElement)element;
                label.setText(removedShare.toString());
                ImageDescriptor desc = getImageDescriptor(removedShare.getRemovedShare());
                if (desc == null) {
                    desc = UiPlugin.getFileSystemImageDescriptor(null);
                }
                label.setImage(getResources().createImageWithDefault(desc));
            }
        }
        
        /**
         * Adapts the share's shareable to an IResource and then to an IWorkbenchAdapter; returns
         * null if either adaptation yields nothing, and the caller substitutes a default image.
         */
        private ImageDescriptor getImageDescriptor(IRemovedShare removedShare) {
            IResource resource = (IResource)removedShare.getShare().getShareable().getAdapter(
                    IResource.class);
            if (resource != null) {
                IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter)resource.getAdapter(
                        IWorkbenchAdapter.class);
                if (wbAdapter != null) {
                    return wbAdapter.getImageDescriptor(resource);
                }
            }
            return null;
        }
    }
    
    
    /**
     * Listeners receive two kinds of event: SELECTION, whose source is the listener object that
     * fired it, and ERROR_MESSAGE, whose source is the current message string, possibly null.
     */
    private ChangeListenerList changeListenerList = new ChangeListenerList();
    public static final String SELECTION = "LoadHandlerRemovedSharePart SELECTION"; //$NON-NLS-1$
    private static final String ERROR_MESSAGE = "LoadHandlerRemovedSharePart ERROR_MESSAGE"; //$NON-NLS-1$
    /**
     * Null when the handler reports no problem, otherwise the message of the first status it
     * returned; recomputed by calculateIsFinished.
     */
    private String errorMessage;

    /**
     * Registered listeners get both SELECTION and ERROR_MESSAGE notifications.
     */
    public void add(IChangeListener l) {
        changeListenerList.add(l);
    }


    /**
     * The getElements cast below requires wizardInput to be a LoadWizardInput at run time, even
     * though the parameter is declared as LoadOperationInput; any other subtype fails with a
     * ClassCastException when the input is set.
     */
    public LoadHandlerRemoveSharePart(Composite parent, final LoadOperationInput wizardInput) {
        this.loadOp = wizardInput;
        this.loadHandler = wizardInput.getLoadDilemmaHandler();
        
        composite = new Composite(parent, SWT.NONE);
        
        // Ends property notifications once the widgets are disposed, so refresh is no longer
        // called on a dead viewer.
        composite.addDisposeListener(
            new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    loadOp.removePropertyChangeListener(LoadHandlerRemoveSharePart.this);
                }
            }
        );
        wizardInput.addPropertyChangeListener(this);
        
        viewer = CheckboxTableViewer.newCheckList(composite, SWT.CHECK | SWT.BORDER);
        final Table table = viewer.getTable();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
        
        viewer.setLabelProvider(new RemoveShareLabelProvider());
        viewer.setContentProvider(new IStructuredContentProvider() {
        
            public Object[] getElements(Object inputElement) {
                LoadWizardInput loadOperation = (LoadWizardInput)inputElement;
                return loadOperation.getDilemmaHandlerConfiguration().getRemovedElements().toArray();
            }
        
            public void dispose() {
            }
        
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
            
        });
        
        viewer.setSorter(new ViewerSorter());
        viewer.setInput(wizardInput);
        
        
        // Reacts only to checkbox toggles (detail SWT.CHECK) and ignores plain row selection. The
        // model is updated before the readiness check and the SELECTION event, so listeners that
        // read getErrorMessage or getSelectionCount see the new state.
        table.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                TableItem item = (TableItem)event.item;
                RemoveElement removeElement = (RemoveElement) item.getData();
                if (event.detail == SWT.CHECK)
                {
                    removeElement.setRemoved(item.getChecked());
                    calculateIsFinished();
                    changeListenerList.notifyListeners(this, SELECTION);
                }
            }
            
        });
        
        
        // buttons
        Composite buttons = new Composite(composite, SWT.NONE);
        
        // Sets both the widget check and the model flag on every row, so the table and the model
        // agree without a refresh.
        Button selectAllButton = new Button(buttons, SWT.PUSH);
        selectAllButton.setText(Messages.LoadHandlerRemoveSharePart_4);
        selectAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                for(TableItem item :  table.getItems()) {
                    RemoveElement removeElement = (RemoveElement) item.getData();
                    item.setChecked(true);
                    removeElement.setRemoved(true);
                }
                calculateIsFinished();
                changeListenerList.notifyListeners(this, SELECTION);
            }
        });
        
        // Unchecks every row, but resets the model through the handler's clearRemoveShare rather
        // than element by element.
        Button deselectAllButton = new Button(buttons, SWT.PUSH);
        deselectAllButton.setText(Messages.LoadHandlerRemoveSharePart_5);
        deselectAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                for(TableItem item :  table.getItems()) {
                    item.setChecked(false);
                }
                loadHandler.clearRemoveShare();
                calculateIsFinished();
                changeListenerList.notifyListeners(this, SELECTION);
            }
        });
        
        // The outer composite gets two columns, the table followed by the button composite, and
        // the table grabs all the extra space.
        Dialog.applyDialogFont(composite);
        GridLayoutFactory.fillDefaults().generateLayout(buttons);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
    }
    
    /**
     * Returns {checked, total}; for example, 5 rows with 2 checked gives {2, 5}, which is the pair
     * LoadWizard.selectionString formats.
     */
    public int[] getSelectionCount() {
        Table table = viewer.getTable();
        
        int[] count = new int[2];
        count[1] = table.getItemCount();
        
        for (TableItem item : table.getItems()) {
            if (item.getChecked())
                count[0]++;
        }
        return count;
    }
    
    public Control getControl() {
        return composite;
    }
    
    /**
     * Only the first failing status is surfaced. ERROR_MESSAGE is fired even when the message is
     * null, so listeners can clear an earlier error.
     */
    private void calculateIsFinished() {
        errorMessage = null;
        List<IStatus> stats = loadHandler.isPreparedForRemovedShares(loadOp.getLoadOperation());
        if (stats.size() > 0) {
            errorMessage = stats.get(0).getMessage();
        }
        changeListenerList.notifyListeners(errorMessage, ERROR_MESSAGE);
    }
    
    /**
     * Re-fetches the rows from the configuration, then sets each check from the model, so the
     * checks follow a configuration change made elsewhere.
     */
    private void refresh() {
        viewer.refresh();
        Table table = viewer.getTable();
        for (TableItem item : table.getItems()) {
            RemoveElement removeElement = (RemoveElement) item.getData();
            item.setChecked(removeElement.isRemoved());
        }
        calculateIsFinished();
        changeListenerList.notifyListeners(this, SELECTION);
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    /**
     * Property changes other than the dilemma handler configuration are ignored.
     */
    public void propertyChange(PropertyChangeEvent event) {
       if (event.getProperty().equals("com.ibm.team.filesystem.ide.ui.DilemmaHandlerConfigurationProperty"))  //$NON-NLS-1$
           refresh();
        
    }
}
