/*
 * Shows one checkbox row per stream property map, checking a row when its "scanFlag" value is
 * "true". Streams arrive either through the constructor or later through
 * handleScanningStatusFinished, which replaces the input and rechecks rows unless the table is
 * already disposed. setInitialSelectedStreams then adds checks for rows whose "UUID" matches a
 * given workspace and marks the page complete only if some row is checked. The owning wizard reads
 * the check states through getViewer.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SetStreamScanningFirstPage extends WizardPage {

	private CheckboxTableViewer fViewer;
	private ViewerSorter fViewerSorter;
	/**
	 * May be null until the scanning status has been fetched; the content provider then shows a
	 * placeholder row.
	 */
	private List<Map<String, String>> streams;

	public SetStreamScanningFirstPage(String pageName, List<Map<String, String>> streams) {
		super(pageName);
		// Complete from the start because validatePage always returns true.
		setPageComplete(true);
		this.streams = streams;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	public void createControl(Composite ancestor) {

		Composite composite = new Composite(ancestor, SWT.NONE);
		composite.setFont(ancestor.getFont());
		composite.setLayout(new GridLayout());
		GridDataFactory.swtDefaults().applyTo(composite);

		Label label = new Label(composite, SWT.LEFT);
		label.setText(Messages.SetStreamScanningWizardTable);
		GridDataFactory.swtDefaults().indent(0, 0).applyTo(label);

		fViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).indent(5, 0).applyTo(fViewer.getTable());
		fViewer.setContentProvider(new SetStreamScanningContentProvider());
		fViewer.setLabelProvider(new SetStreamScanningLabelProvider());
		fViewer.setInput(streams);
		if (streams != null) {
		    fViewer.setCheckedElements(getStreamsSetForScanning(streams));
        }
		fViewer.setSorter(getSorter());
		// validatePage returns true, so this keeps the page complete regardless of how many rows
		// are checked.
		setPageComplete(validatePage());
		setErrorMessage(null);
		setMessage(null);

		setControl(composite);
	}

	public void handleScanningStatusFinished(List<Map<String, String>> newStreams) {
		this.streams = newStreams;
		// If called before createControl, only the list is stored; createControl later shows it.
		if (fViewer != null) {
			if (fViewer.getControl().isDisposed())
				return;
			fViewer.setInput(streams);
			if (streams != null) {
				fViewer.setCheckedElements(getStreamsSetForScanning(streams));
			}
		}
	}

	private Object[] getStreamsSetForScanning(List<Map<String, String>> streams) {
        List<Map<String, String>> selectedList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < streams.size(); i++) {
            // Every map must carry a "scanFlag" entry, and only the exact string "true" checks the
            // row.
            if (streams.get(i).get("scanFlag").equals("true")) {
                selectedList.add(streams.get(i));
            }
        }
        return selectedList.toArray();
    }

    protected boolean validatePage() {
	    return true;
	}

	public CheckboxTableViewer getViewer() {
		return fViewer;
	}

	private ViewerSorter getSorter() {
		if (fViewerSorter == null) {
			fViewerSorter = new StreamViewerSorter();
		}

		return fViewerSorter;
	}
	
	 public void setInitialSelectedStreams(List<IWorkspace> initialSelectedStreams) {
         if (initialSelectedStreams != null && fViewer != null && !fViewer.getTable().isDisposed()){
	         Map<String,String> item;
	         // Only adds checks and never clears them, so rows already checked from "scanFlag"
	         // stay checked.
	         int num = fViewer.getTable().getItemCount();
	         for (int i = 0; i < num; i++) {
	             item = (Map<String, String>) fViewer.getElementAt(i);
	             if (isInTheList(initialSelectedStreams,item.get("UUID"))) {
	                 fViewer.setChecked(fViewer.getElementAt(i), true);
	             }
	         }
         }    
         if (fViewer != null && !fViewer.getTable().isDisposed()) {
             setPageComplete(fViewer.getCheckedElements().length > 0);
         }
	 }

    private boolean isInTheList(List<IWorkspace> initialSelectedStreams, String uuid) {
        // A row without a "UUID" entry never matches.
        if (uuid == null)
            return false;
        for (IWorkspace initialSelectedStream:initialSelectedStreams) {
            if (initialSelectedStream.getItemId().getUuidValue().equals(uuid))
                return true;
        }
        return  false;
    }

}
