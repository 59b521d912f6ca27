/*
 * Shows the given problem resolutions by label in a list dialog, with a read-only text area
 * beneath that shows the description of the first selected resolution. The content provider
 * returns the constructor's array whatever the input, and blank labels or descriptions are
 * replaced by message texts. After the dialog closes, getResolution returns the first chosen
 * resolution or null.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.IAdvisorProblemResolution;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Dialog to select a particular problem resolution.
 */
public class SelectProblemResolutionDialog extends ListDialog {

	private Text fText;
	
	public SelectProblemResolutionDialog(Shell parent, final IAdvisorProblemResolution[] resolutions) {
		super(parent);
		setTitle(Messages.SelectProblemResolutionDialog_0);
		setMessage(Messages.SelectProblemResolutionDialog_1);
		// The content provider ignores this object and always returns the resolutions array.
		setInput(new Object());
		setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			public void dispose() {
			}
			
			public Object[] getElements(Object inputElement) {
				return resolutions;
			}
		});
		setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IAdvisorProblemResolution) {
					IAdvisorProblemResolution resolution= (IAdvisorProblemResolution)element;
					String label= resolution.getLabel();
					// Null, empty or whitespace-only labels fall back to a message text.
					if (label == null || label.trim().length() == 0)
						label= Messages.SelectProblemResolutionDialog_2; 
					return label;
				}
				// Elements that are not resolutions use LabelProvider's default text.
				return super.getText(element);
			}
		});
	}

	protected Control createDialogArea(Composite container) {
		Composite parent= (Composite)super.createDialogArea(container);
		
		Label label= new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setText(Messages.SelectProblemResolutionDialog_3);
		
		fText= new Text(parent, SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		GridData gridData= new GridData(GridData.FILL_BOTH);
		// Gives the description area a height hint of 100 pixels so longer text has room to wrap.
		gridData.heightHint= 100;
		fText.setLayoutData(gridData);
		fText.setFont(container.getFont());
		
		// Only the first selected element is described; an empty selection leaves the previous
		// text in place.
		getTableViewer().addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection= (IStructuredSelection)event.getSelection();
				Object element= selection.getFirstElement();
				if (element instanceof IAdvisorProblemResolution) {
					IAdvisorProblemResolution resolution= (IAdvisorProblemResolution)element;
					String description= resolution.getDescription();
					// A missing or blank description is replaced by a message text so the area is
					// never left stale.
					if (description == null || description.trim().length() == 0)
						description= Messages.SelectProblemResolutionDialog_4; 
					fText.setText(description);
				}
			}
		});
		
		return parent;
	}
	
	/**
	 * Returns the selected problem resolution.
	 */
	public IAdvisorProblemResolution getResolution() {
		// getResult is null or empty when nothing was chosen, such as after Cancel, so null is
		// returned then.
		Object[] result= getResult();
		if (result != null && result.length > 0)
			return (IAdvisorProblemResolution)result[0];
		return null;
	}
}
