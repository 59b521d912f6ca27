/*
 * Builds the wizard page where the user checks which scan-enabled streams to update, with a
 * further text label below the table. Only streams whose scanFlag is "true" are listed. The list
 * may be null at construction, in which case handleScanningStatusFinished supplies it once the
 * wizard's background query returns. The page is complete only while at least one row is checked,
 * and the wizard reads the checked rows through getViewer.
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UpdateStreamFirstPage extends WizardPage {
    
    private CheckboxTableViewer fViewer;
    private ViewerSorter fViewerSorter;
    private List<Map<String, String>> streams;

    public UpdateStreamFirstPage(String pageName, List<Map<String, String>> streams) {
        super(pageName);
        // createControl resets this to false, after which completeness follows the checked rows.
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
        // A null list gives the viewer no input, so the table stays empty until
        // handleScanningStatusFinished fills it.
        if (streams != null) {
            fViewer.setInput(getStreamsSetForScanning(streams));
        } else {
            fViewer.setInput(streams);
        }
        fViewer.addCheckStateListener(getCheckStateListener());
        fViewer.setSorter(getSorter());
        Label jazzAdminsLabel = new Label(composite, SWT.LEFT);
        jazzAdminsLabel.setText(Messages.UpdateStreamWizardRequiresJazzAdmins);
        
        // Set default UI state
        setPageComplete(false);
        setErrorMessage(null);
        setMessage(null);

        setControl(composite);
    }
    
    /**
     * The wizard invokes this on the UI thread after its query. The list is stored even before the
     * viewer exists, so createControl can use it later.
     */
    public void handleScanningStatusFinished(List<Map<String, String>> newStreams) {
        this.streams = newStreams;
        if (fViewer != null) {
            // Guard against cancel/close before job finishes.
            if (fViewer.getControl().isDisposed()) {
                return;
            }
            fViewer.setInput(getStreamsSetForScanning(streams));
        } 
    }

    private ICheckStateListener getCheckStateListener() {
        return new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                // The whole checked set is counted, not just the changed element, so the page
                // stays complete while any row remains checked.
                if (fViewer.getCheckedElements().length > 0) {
                    setPageComplete(true);
                } else {
                    setPageComplete(false);
                }
            }
        };
    }
    
    /**
     * Keeps, in order, the streams whose scanFlag equals "true"; each map must contain a scanFlag
     * entry. For example, flags "false", "true" yield a list holding only the second stream.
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

    public CheckboxTableViewer getViewer() {
        return fViewer;
    }

    private ViewerSorter getSorter() {
        // The sorter is built once on demand and reused afterwards.
        if (fViewerSorter == null) {
            fViewerSorter = new StreamViewerSorter();
        }
        return fViewerSorter;
    }
}
