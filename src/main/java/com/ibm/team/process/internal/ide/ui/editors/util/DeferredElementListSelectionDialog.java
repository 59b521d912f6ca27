package com.ibm.team.process.internal.ide.ui.editors.util;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Implemantation of a list selection dialog that allows to defer the fetching of elements
 * in an asynchronous job. A text label can also be added to the dialog (via setMessage(String)).
 */
public class DeferredElementListSelectionDialog extends ListDialog {

    private Job fFetchingJob;
    private boolean fFetchingDone;    
    private ViewerComparator fComparator;
    private ArrayContentProvider fContentProvider;
    private Object[] fElements;

	/**
	 * Creates a new dialog
	 * 
	 * @param fetchingJob the fetching job that performs the fetching (is started in
	 * 					  createDialogArea()). <code>null</code> allowed.
	 * @param parent the parent shell of the dialog, or <code>null</code> to create a top-level shell
	 * @param labelProvider the label provider to use to present the elements in this 
	 * 						dialog.
	 */
	public DeferredElementListSelectionDialog(Job fetchingJob, Shell parent, ILabelProvider labelProvider) {
		super(parent);		
		setLabelProvider(labelProvider);
		fContentProvider= new ArrayContentProvider();
		setContentProvider(fContentProvider);
        fFetchingJob = fetchingJob;
	}
		
    public void setComparator(ViewerComparator comparator) {
        fComparator = comparator;
    }
	
	@Override
    protected Control createDialogArea(Composite container) {
	    // The job is started before the table exists, so results may arrive through setElements
	    // either before or after the viewer is created.
	    if (fFetchingJob != null)
	        fFetchingJob.schedule();
        Control control = super.createDialogArea(container);
        TableViewer tableViewer = getTableViewer();
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtons();
            }
        });
        if (fComparator != null)
            tableViewer.setComparator(fComparator);
        // Elements delivered before the dialog area existed were buffered in fElements and are
        // applied now.
        if (fElements != null) {
            tableViewer.setInput(fElements);
        }
        tableViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			
			@Override
			public void getName(AccessibleEvent e) {
				e.result = getMessage();
			}
		});
        return control;
    }
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
    protected Control createContents(Composite parent) {
		Control control= super.createContents(parent);
		// Runs after the buttons are created so OK starts disabled until fetching is done and a
		// valid selection exists.
		updateButtons();
		return control;
	}	
	
	/*
	 * @see Dialog#createMessageArea(Composite)
	 */
	@Override
    protected Label createMessageArea(Composite composite) {
		// create message
		Label label= new Label(composite, SWT.WRAP);
		if (getMessage() != null) {
			label.setText(getMessage());
		}
		label.setFont(composite.getFont());
		GridData data= new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint= convertWidthInCharsToPixels(getWidthInChars());
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Enables/disables the button depending on the selection.
	 */
	protected void updateButtons() {
		// OK needs fetching done, exactly one selected element, and that element not a String,
		// because Strings are placeholder entries.
		IStructuredSelection selection= (IStructuredSelection)getTableViewer().getSelection();		
		//do not allow String objects. Dummy computed element such "computing filing information"
		getOkButton().setEnabled(
		        fFetchingDone && selection.size() == 1 && !(selection.getFirstElement() instanceof String)); 
	}
	
	/*
	 * @see Dialog#okPressed()
	 */
    @Override
    protected void okPressed() {		
		// OK is honoured only while the button is enabled, so every path into okPressed obeys the
		// same selection rules.
		if (getOkButton().isEnabled())
		    super.okPressed();
	}

	@Override
	public boolean close() {
	    // A pending fetch is cancelled so it does not keep running for a closed dialog.
	    if (fFetchingJob != null)
	        fFetchingJob.cancel();
	    return super.close();
	}
	
	protected boolean isFetchingDone() {
	    // Without a job, fetching counts as done. updateButtons reads fFetchingDone directly,
	    // though, so OK still needs setFetchingDone.
	    if (fFetchingJob != null && fFetchingDone == false) 
	        return false;
	    return true;
	}
	
	public void setFetchingDone() {
	    // Buttons are not refreshed here; the new state takes effect on the next updateButtons
	    // call.
	    fFetchingDone = true;
	}
	   
	protected void setFetchingJob(Job job) {
	    fFetchingJob = job;
	    // A new job resets the flag, so OK stays disabled until that job reports completion.
	    fFetchingDone = false;
	}
	
	public void setElements(Object[] elements) {
	    fElements = elements;
	    TableViewer tableViewer = getTableViewer();
	    // The viewer is null before createDialogArea; the buffered fElements are applied there
	    // instead.
	    if (tableViewer != null) {
	        tableViewer.setInput(elements);
	    }
	}
	
	public Object getFirstResult() {
	    Object[] result = getResult();
	    // Null when the dialog was cancelled or nothing was selected.
	    if (result != null && result.length > 0) {
	        return result[0];
	    }
	    return null;
	}
}
