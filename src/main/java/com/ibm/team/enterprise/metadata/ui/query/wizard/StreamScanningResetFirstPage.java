/*
 * Builds the wizard page where the user checks which scan-enabled streams to act on and picks one
 * of three actions with radio buttons. The stream list may arrive after the page exists. The
 * constructor stores whatever list the wizard holds, createControl shows only its rows whose
 * scanFlag is "true", and handleScanningStatusFinished replaces the input once the background
 * query returns. The check-state listener makes the page complete only while at least one row is
 * checked, and the selection listener keeps resetType matched to the selected radio. The wizard
 * reads both back through getfViewer and getResetType.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StreamScanningResetFirstPage extends WizardPage {

    private CheckboxTableViewer fViewer;
    private ViewerSorter fViewerSorter;
    private List<Map<String, String>> streams;
    private Button deleteMetadata;
    private Button resetMetadata;
    private Button unlockStream;
    /**
     * Holds one of the RESET_TYPE_* constants. createControl sets it to RESET_TYPE_RESCAN, and
     * after that only a radio button becoming selected changes it.
     */
    private int resetType;
    public static final int RESET_TYPE_DELETE = 0;
    public static final int RESET_TYPE_RESCAN = 1;
    public static final int RESET_TYPE_UNLOCK = 2;

    public StreamScanningResetFirstPage(String pageName, List<Map<String, String>> streams) {
        super(pageName);
        // createControl sets this back to false, so the page stays incomplete until a row is
        // checked.
        setPageComplete(true);
        this.streams = streams;
    }

    @Override
    public void createControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        composite.setLayout(new GridLayout());
        GridDataFactory.swtDefaults().applyTo(composite);

        Label label = new Label(composite, SWT.LEFT);
        label.setText(Messages.SetStreamScanningWizardTable);

        fViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).indent(5, 0)
                .applyTo(fViewer.getTable());
        fViewer.setContentProvider(new SetStreamScanningContentProvider());
        fViewer.setLabelProvider(new SetStreamScanningLabelProvider());
        // A null list leaves the viewer with no input, so the table starts empty until
        // handleScanningStatusFinished supplies rows.
        if (streams != null) {
            fViewer.setInput(getStreamsSetForScanning(streams));
        } else {
            fViewer.setInput(streams);
        }
        fViewer.addCheckStateListener(getCheckStateListener());
        fViewer.setSorter(getSorter());

        resetMetadata = new Button(composite, SWT.RADIO);
        resetMetadata.addSelectionListener(selectionListener);
        String resetButtonText = Messages.StreamScanningResetWizardResetButton;
        resetMetadata.setText(resetButtonText);
        resetMetadata.setFont(parent.getFont());

        deleteMetadata = new Button(composite, SWT.RADIO);
        deleteMetadata.addSelectionListener(selectionListener);
        String deleteButtonText = Messages.StreamScanningResetWizardDeleteButton;
        deleteMetadata.setText(deleteButtonText);
        deleteMetadata.setFont(parent.getFont());

        unlockStream = new Button(composite, SWT.RADIO);
        unlockStream.addSelectionListener(selectionListener);
        String unlockButtonText = Messages.StreamScanningResetWizardUnlockButton;
        unlockStream.setText(unlockButtonText);
        unlockStream.setFont(parent.getFont());

        // Set default UI state
        resetType = RESET_TYPE_RESCAN;
        // These flags must agree with resetType set just above, because the selection listener
        // only reacts to later clicks and would not correct a mismatch.
        deleteMetadata.setSelection(false);
        resetMetadata.setSelection(true);
        unlockStream.setSelection(false);
        // No row is checked yet, so finishing is blocked until the check-state listener sees one.
        setPageComplete(false);
        setErrorMessage(null);
        setMessage(null);

        setControl(composite);
    }

    /**
     * All three radios share this listener. SWT sends widgetSelected both to the radio losing
     * selection and to the one gaining it, so only the button whose getSelection() is true updates
     * resetType.
     */
    private SelectionListener selectionListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            Button button = (Button) e.widget;
            if (button.getSelection()) {
                if (button == resetMetadata) {
                    resetType = RESET_TYPE_RESCAN;
                } else if (button == unlockStream) {
                    resetType = RESET_TYPE_UNLOCK;
                } else if (button == deleteMetadata) {
                    resetType = RESET_TYPE_DELETE;
                }
            }
        }
    };

    private ICheckStateListener getCheckStateListener() {
        return new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                // The test uses the whole checked set rather than the event's single element, so
                // unchecking one of two checked rows keeps the page complete.
                if (fViewer.getCheckedElements().length > 0) {
                    setPageComplete(true);
                } else {
                    setPageComplete(false);
                }
            }
        };
    }
    
    /**
     * Keeps, in input order, only the streams whose scanFlag value equals the string "true". Every
     * map must carry a scanFlag entry, since equals is called on it. For example, flags "true",
     * "false", "true" give a two-item list of the first and third streams.
     */
    private List<Map<String, String>> getStreamsSetForScanning(List<Map<String, String>> streams) {
        
        ArrayList<Map<String, String>> selectedList = new ArrayList<Map<String, String>> ();
        
        for (int i = 0; i < streams.size(); i++) {
            if (streams.get(i).get("scanFlag").equals("true")) {
                selectedList.add(streams.get(i));
            }
        }
        return selectedList;
        
    }

    protected boolean validatePage() {
        return true;
    }

    public CheckboxTableViewer getfViewer() {
        return fViewer;
    }
    
    public int getResetType() {
        return resetType;
    }

    private ViewerSorter getSorter() {
        // The sorter is created on first use and cached, so repeated calls share one instance.
        if (fViewerSorter == null) {
            fViewerSorter = new StreamViewerSorter();
        }
        return fViewerSorter;
    }
    
    /**
     * The wizard calls this on the UI thread when its status query ends. The list is stored even
     * if no viewer exists yet, so a later createControl will show it.
     */
    public void handleScanningStatusFinished(List<Map<String, String>> newStreams) {
        this.streams = newStreams;
        if (fViewer != null) {
        	// Guard against cancel/close before job finishes.
        	if (fViewer.getControl().isDisposed()) {
        		return;
        	}
            // The new list is filtered the same way as in createControl before it replaces the
            // table rows.
            fViewer.setInput(getStreamsSetForScanning(streams));
        } 
    }
}
